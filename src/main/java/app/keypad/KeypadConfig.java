/*
 * Parcelable bundle of keypad settings. writeToParcel writes the fields in a fixed sequence that
 * differs from their declaration order, and any reader must consume them in exactly that sequence.
 * Each boolean goes out as a one-element boolean array.
 */
package app.keypad;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeypadConfig implements Parcelable {

    /**
     * Shares KeypadParcelCreator with KeypadState, which passes 1 instead of 2.
     */
    public static final Creator<KeypadConfig> CREATOR = new KeypadParcelCreator(2);

    public String summary;
    public boolean focused;
    public boolean busy;
    public boolean checked;
    public boolean expanded;
    public int position;
    public int index;
    public int priority;
    public int code;
    public String tag;
    public int count;
    public String name;
    public boolean optional;
    public int level;
    public String label;
    public String message;
    public String url;
    public boolean dismissed;
    public int maxItems;

    public KeypadConfig() {
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Adding or reordering a write here shifts every later field for the reader, so the
        // creator must change in step.
        dest.writeInt(priority);
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeInt(level);
        // Wrapping the flag in an array means the reader needs an array read per flag, not a
        // single readInt.
        dest.writeBooleanArray(new boolean[] { focused });
        dest.writeBooleanArray(new boolean[] { dismissed });
        dest.writeString(url);
        dest.writeString(message);
        dest.writeString(label);
        dest.writeString(tag);
        dest.writeInt(count);
        dest.writeInt(maxItems);
        dest.writeString(summary);
        dest.writeBooleanArray(new boolean[] { busy });
        dest.writeBooleanArray(new boolean[] { expanded });
        dest.writeBooleanArray(new boolean[] { checked });
        dest.writeBooleanArray(new boolean[] { optional });
        dest.writeInt(position);
    }
}
