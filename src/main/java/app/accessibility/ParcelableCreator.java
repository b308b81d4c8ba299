/*
 * Parcelable creator shared by several saved-state classes: the type code fixed at construction
 * picks which class to rebuild from a parcel and which array type newArray returns. Both
 * createFromParcel overloads follow the same table, the loader-less one passing a null class
 * loader, so a code added to one switch must be added to all three.
 */
package app.accessibility;

import app.material.MaterialSavedState;

import app.bundlestate.BundleSavedState;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.X0_2;

import com.google.android.material.search.c_2;
import com.google.android.material.sidesheet.i;

import L1.a_2;

import savedstate.SavedState;

import app.parcelstate.ParcelableState;

import app.value.ParcelableValue;

import app.fallback.ParcelableFallback;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
   /**
    * Codes 0 to 10 each name one class; any other value, including a negative one, falls to
    * ParcelableFallback. CheckedSavedState.CREATOR uses code 0.
    */
   public final int type;

   public ParcelableCreator(int type) {
      this.type = type;
   }

   @Override
   public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
      switch (this.type) {
         case 0:
            return new CheckedSavedState(parcel, loader);
         case 1:
            return new a_2(parcel, loader);
         case 2:
            return new MaterialSavedState(parcel, loader);
         case 3:
            // Type 3 expects a null nested state and returns the shared SavedState.EMPTY instance
            // rather than a new object; a non-null nested state is rejected with
            // IllegalStateException.
            if (parcel.readParcelable(loader) != null) {
               throw new IllegalStateException("superState must be null");
            } else {
               return SavedState.EMPTY;
            }
         case 4:
            return new BundleSavedState(parcel, loader);
         case 5:
            return new X0_2(parcel, loader);
         case 6:
            androidx.viewpager2.widget.c_2 state = new androidx.viewpager2.widget.c_2(parcel, loader);
            // Read after the constructor has consumed its part, in the order two ints then a
            // parcelable; this must match the order they were written in, or the values shift.
            state.a = parcel.readInt();
            state.b = parcel.readInt();
            state.c = parcel.readParcelable(loader);
            return state;
         case 7:
            return new c_2(parcel, loader);
         case 8:
            return new i(parcel, loader);
         case 9:
            return new ParcelableState(parcel, loader);
         case 10:
            return new ParcelableValue(parcel, loader);
         default:
            return new ParcelableFallback(parcel, loader);
      }
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      switch (this.type) {
         case 0:
            return new CheckedSavedState(parcel, (ClassLoader)null);
         case 1:
            return new a_2(parcel, (ClassLoader)null);
         case 2:
            return new MaterialSavedState(parcel, (ClassLoader)null);
         case 3:
            if (parcel.readParcelable((ClassLoader)null) != null) {
               throw new IllegalStateException("superState must be null");
            } else {
               return SavedState.EMPTY;
            }
         case 4:
            return new BundleSavedState(parcel, (ClassLoader)null);
         case 5:
            return new X0_2(parcel, (ClassLoader)null);
         case 6:
            androidx.viewpager2.widget.c_2 state = new androidx.viewpager2.widget.c_2(parcel, (ClassLoader)null);
            state.a = parcel.readInt();
            state.b = parcel.readInt();
            state.c = parcel.readParcelable((ClassLoader)null);
            return state;
         case 7:
            return new c_2(parcel, (ClassLoader)null);
         case 8:
            return new i(parcel, (ClassLoader)null);
         case 9:
            return new ParcelableState(parcel, (ClassLoader)null);
         case 10:
            return new ParcelableValue(parcel, (ClassLoader)null);
         default:
            return new ParcelableFallback(parcel, (ClassLoader)null);
      }
   }

   @Override
   public final Object[] newArray(int size) {
      switch (this.type) {
         case 0:
            return new CheckedSavedState[size];
         case 1:
            return new a_2[size];
         case 2:
            return new MaterialSavedState[size];
         case 3:
            return new SavedState[size];
         case 4:
            return new BundleSavedState[size];
         case 5:
            return new X0_2[size];
         case 6:
            return new androidx.viewpager2.widget.c_2[size];
         case 7:
            return new c_2[size];
         case 8:
            return new i[size];
         case 9:
            return new ParcelableState[size];
         case 10:
            return new ParcelableValue[size];
         default:
            return new ParcelableFallback[size];
      }
   }
}
