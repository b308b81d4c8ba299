/*
 * Saved view state carrying one checked flag on top of the inherited state, parcelled after the
 * parent's data.
 */
package app.accessibility;

import android.os.Parcel;
import android.os.Parcelable;

import savedstate.SavedState;

public final class CheckedSavedState extends SavedState {
   public static final Parcelable.Creator<CheckedSavedState> CREATOR = new ParcelableCreator(0);
   public boolean checked;

   public CheckedSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // Read after super has consumed its part, matching the order in writeToParcel; only the
      // value 1 counts as checked.
      this.checked = parcel.readInt() == 1;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.checked ? 1 : 0);
   }

   public CheckedSavedState(Parcelable superState) {
      super(superState);
   }
}
