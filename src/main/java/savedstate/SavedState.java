/*
 * Base Android saved state that wraps a parent Parcelable state, using EMPTY as the marker for
 * having no parent. Reading from a Parcel turns a missing parent into EMPTY. The Parcelable
 * constructor rejects null and turns EMPTY back into null, so the two directions map between null
 * and EMPTY.
 */
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;
import app.accessibility.ParcelableCreator;

public abstract class SavedState implements Parcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(3);
    public static final BytesEncoder EMPTY = new BytesEncoder();
    public final Parcelable superState;

    public SavedState() {
        this.superState = null;
    }

    /**
     * The loader rebuilds the nested parent state stored by writeToParcel.
     */
    public SavedState(Parcel source, ClassLoader loader) {
        Parcelable readParcelable = source.readParcelable(loader);
        this.superState = readParcelable == null ? EMPTY : readParcelable;
    }

    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState == EMPTY ? null : superState;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent state is the only value written, matching the single readParcelable in the
        // Parcel constructor. A null parent written here reads back as EMPTY.
        out.writeParcelable(this.superState, flags);
    }
}
