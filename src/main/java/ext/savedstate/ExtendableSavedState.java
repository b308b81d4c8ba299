/*
 * Saved view state that carries a map of named Bundles alongside the parent state and moves that
 * map through a Parcel. The constructor and writeToParcel must agree on one layout: parent state,
 * entry count, key array, then bundle array, with keys and bundles paired by index.
 */
package ext.savedstate;

import app.accessibility.ParcelableCreator;

import collection.IndexedMap;

import savedstate.SavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends SavedState {

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ParcelableCreator(1);
    public final IndexedMap states;

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // This count sets the length of both arrays, and readStringArray and readTypedArray fill
        // arrays of exactly that length, so any change to the write order breaks restoring.
        int count = parcel.readInt();
        String[] keys = new String[count];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        states = new IndexedMap(count);
        for (int i = 0; i < count; i++) {
            states.put(keys[i], bundles[i]);
        }
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states="
                + states
                + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        IndexedMap states = this.states;
        int count = states.size;
        parcel.writeInt(count);
        // Keys and values are split into parallel arrays by index, so key i is restored next to
        // bundle i; an empty map writes a count of 0 and two empty arrays.
        String[] keys = new String[count];
        Bundle[] bundles = new Bundle[count];
        for (int i2 = 0; i2 < count; i2++) {
            keys[i2] = (String) states.keyAt(i2);
            bundles[i2] = (Bundle) states.valueAt(i2);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }
}
