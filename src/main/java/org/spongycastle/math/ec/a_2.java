package org.spongycastle.math.ec;

import android.content.Context;
import android.util.Log;

/**
 * The app's own string and log helper, filed under this package (it is not SpongyCastle code).
 * Hidden strings stay hidden: the resource-name helpers return the first name they are given.
 */
public final class a_2 {
    private a_2() {
    }

    /** Resource name (hidden) for a lookup in context. */
    public static String b(Context context, String name, String other) {
        return name;
    }

    /** builder.append(first).append(second).toString() */
    public static String e(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends value to builder, logs the line under tag and starts a new line. */
    public static StringBuilder f(StringBuilder builder, boolean value, String tag, String hidden) {
        Log.d(tag, builder.append(value).toString());
        return new StringBuilder();
    }

    /** builder.append(e.getMessage()), logged as an error under tag. */
    public static void h(Exception e, StringBuilder builder, String tag) {
        Log.e(tag, builder.append(e.getMessage()).toString());
    }

    /** Resource name (hidden) for a lookup in context. */
    public static String i(Context context, String name, String other) {
        return name;
    }
}
