/*
 * Parcelable record of a keypad's layout, input and display state. writeToParcel writes every
 * field in declaration order, and any reader must consume them in that same order. Strings, the
 * label array and the byte payload use Parcel's own encoders, and each boolean is written as a
 * one-element array.
 */
package app.keypad;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeypadState implements Parcelable {

    public static final Parcelable.Creator<KeypadState> CREATOR = new KeypadParcelCreator(1);

    public int keyboardType;
    public int layoutId;
    public int rows;
    public int columns;
    public int timeout;
    public String title;
    /**
     * Always has two slots; writeStringArray writes the array's length before the entries.
     */
    public String[] buttonLabels = new String[2];
    public String prompt = "";
    /**
     * Left null by the constructor, and writeByteArray records null as a null marker rather than
     * an empty array.
     */
    public byte[] payload;
    public int flags;
    public int keySize;
    public int padding;
    public boolean vibrate;
    public boolean sound;
    public boolean shuffled;
    public String hint;
    public String subtitle = "";
    public String inputText = "";
    public int maxLength;
    public int pressCount = 0;
    public int selectedIndex = 0;
    public int scrollOffset = 0;
    public int lastKey = 0;
    public boolean secure = false;
    public boolean enabled = false;
    public String background = "";
    public int delay = 0;
    public boolean landscape = false;
    public int width = 0;
    public int height = 0;
    public boolean visible = false;
    public boolean highlighted = false;
    public boolean wide;
    public int density = 0;
    public boolean closed;
    public String keyLabel;
    public boolean hidden = false;
    public int fontSize = 0;
    public boolean numeric = false;
    public boolean active = false;
    public boolean dirty = false;
    public boolean locked = false;
    public int gridGap = 0;
    public int opacity = 0;
    public boolean pressed;
    public boolean confirmed = false;

    public KeypadState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int parcelFlags) {
        dest.writeInt(keyboardType);
        dest.writeInt(layoutId);
        dest.writeInt(rows);
        dest.writeInt(columns);
        dest.writeInt(timeout);
        dest.writeString(title);
        dest.writeStringArray(buttonLabels);
        dest.writeString(prompt);
        dest.writeByteArray(payload);
        dest.writeInt(flags);
        dest.writeInt(keySize);
        dest.writeInt(padding);
        // Each boolean is written as a separate array, so the reader needs one array read per
        // flag.
        dest.writeBooleanArray(new boolean[] { vibrate });
        dest.writeBooleanArray(new boolean[] { sound });
        dest.writeBooleanArray(new boolean[] { shuffled });
        dest.writeString(hint);
        dest.writeString(subtitle);
        dest.writeString(inputText);
        dest.writeInt(maxLength);
        dest.writeInt(pressCount);
        dest.writeInt(selectedIndex);
        dest.writeInt(scrollOffset);
        dest.writeInt(lastKey);
        dest.writeBooleanArray(new boolean[] { secure });
        dest.writeBooleanArray(new boolean[] { enabled });
        dest.writeString(background);
        // Written as a plain int, so the reader must take an int here, between the background
        // string and the landscape flag.
        dest.writeInt(delay);
        dest.writeBooleanArray(new boolean[] { landscape });
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeBooleanArray(new boolean[] { visible });
        dest.writeBooleanArray(new boolean[] { highlighted });
        dest.writeBooleanArray(new boolean[] { wide });
        dest.writeInt(density);
        dest.writeBooleanArray(new boolean[] { closed });
        dest.writeString(keyLabel);
        dest.writeBooleanArray(new boolean[] { hidden });
        dest.writeInt(fontSize);
        dest.writeBooleanArray(new boolean[] { numeric });
        dest.writeBooleanArray(new boolean[] { active });
        dest.writeBooleanArray(new boolean[] { dirty });
        dest.writeBooleanArray(new boolean[] { locked });
        dest.writeInt(gridGap);
        dest.writeInt(opacity);
        dest.writeBooleanArray(new boolean[] { pressed });
        // This is the last value written, so the creator's final read must take this flag.
        dest.writeBooleanArray(new boolean[] { confirmed });
    }
}
