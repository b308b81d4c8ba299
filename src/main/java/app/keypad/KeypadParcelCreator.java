/*
 * Rebuilds a KeypadConfig (kind 2) or a KeypadState (any other kind) from a Parcel by reading
 * every field in one fixed sequence. Parcel data carries no field names, so this sequence must
 * match the writer's exactly. One read of the wrong type or in the wrong place shifts every later
 * field. Flags are read as one-element boolean arrays, and newArray returns an array typed by the
 * same kind.
 */
package app.keypad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of KeypadState (kind 1) and KeypadConfig (kind 2); reads the fields in the
 * order their writeToParcel writes them.
 */
@SuppressWarnings("rawtypes")
public final class KeypadParcelCreator implements Parcelable.Creator {
    public final int kind;

    public KeypadParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Only kind 2 yields a config; kind 1 and any unknown kind both produce a KeypadState.
        if (kind == 2) {
            KeypadConfig c = new KeypadConfig();
            c.priority = in.readInt();
            c.code = in.readInt();
            c.name = in.readString();
            c.index = in.readInt();
            c.level = in.readInt();
            c.focused = readBoolean(in);
            c.dismissed = readBoolean(in);
            c.url = in.readString();
            c.message = in.readString();
            c.label = in.readString();
            c.tag = in.readString();
            c.count = in.readInt();
            c.maxItems = in.readInt();
            c.summary = in.readString();
            c.busy = readBoolean(in);
            c.expanded = readBoolean(in);
            c.checked = readBoolean(in);
            c.optional = readBoolean(in);
            c.position = in.readInt();
            return c;
        }
        KeypadState s = new KeypadState();
        s.keyboardType = in.readInt();
        s.layoutId = in.readInt();
        s.rows = in.readInt();
        s.columns = in.readInt();
        s.timeout = in.readInt();
        s.title = in.readString();
        // readStringArray fills the array the new state already holds, so buttonLabels must exist
        // with exactly the written length; Parcel throws on a length mismatch.
        in.readStringArray(s.buttonLabels);
        s.prompt = in.readString();
        // createByteArray gives null when a null array was written, so payload may be null.
        s.payload = in.createByteArray();
        s.flags = in.readInt();
        s.keySize = in.readInt();
        s.padding = in.readInt();
        s.vibrate = readBoolean(in);
        s.sound = readBoolean(in);
        s.shuffled = readBoolean(in);
        s.hint = in.readString();
        s.subtitle = in.readString();
        s.inputText = in.readString();
        s.maxLength = in.readInt();
        s.pressCount = in.readInt();
        s.selectedIndex = in.readInt();
        s.scrollOffset = in.readInt();
        s.lastKey = in.readInt();
        s.secure = readBoolean(in);
        s.enabled = readBoolean(in);
        s.background = in.readString();
        s.delay = in.readInt();
        s.landscape = readBoolean(in);
        s.width = in.readInt();
        s.height = in.readInt();
        s.visible = readBoolean(in);
        s.highlighted = readBoolean(in);
        s.wide = readBoolean(in);
        s.density = in.readInt();
        s.closed = readBoolean(in);
        s.keyLabel = in.readString();
        s.hidden = readBoolean(in);
        s.fontSize = in.readInt();
        s.numeric = readBoolean(in);
        s.active = readBoolean(in);
        s.dirty = readBoolean(in);
        s.locked = readBoolean(in);
        s.gridGap = in.readInt();
        s.opacity = in.readInt();
        s.pressed = readBoolean(in);
        s.confirmed = readBoolean(in);
        return s;
    }

    @Override
    public Object[] newArray(int size) {
        // Kind 2 gives KeypadConfig arrays and anything else KeypadState arrays, the same split as
        // createFromParcel.
        return kind == 2 ? new KeypadConfig[size] : new KeypadState[size];
    }

    /** Reads a value written as a one-element boolean array. */
    private static boolean readBoolean(Parcel in) {
        // readBooleanArray copies into this array and requires the written length to be 1, so
        // every flag must have been written as a one-element array.
        boolean[] value = new boolean[1];
        in.readBooleanArray(value);
        return value[0];
    }
}
