package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keypad layout helpers: the store of the blank-key positions a keypad was laid out with (so a
 * rebuilt keypad keeps its layout), the function-key row builder, and the holder of the keypad's
 * hidden strings.
 */
public final class ByteUtil {
    private static final String PREFS_NAME = "keypad_layout";
    private static final String SPECIAL_KEY = "special_positions";
    private static final String SPECIAL_LENGTH_KEY = "special_length";

    private ByteUtil() {
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    /** The positions stored under key, or an empty list. */
    public static ArrayList<Integer> loadIntList(Context context, String key) {
        String stored = context.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
        ArrayList<Integer> list = new ArrayList<>();
        if (stored.length() > 0) {
            for (String item : stored.split(",")) {
                list.add(Integer.valueOf(item));
            }
        }
        return list;
    }

    public static void saveIntList(Context context, String key, List<Integer> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(key, join(list));
        editor.commit();
    }

    /** Stores the symbol keypad's positions with the length of the special-character set they fit. */
    public static void saveIntListWithLength(Context context, List<Integer> list, int length) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(SPECIAL_KEY, join(list));
        editor.putInt(SPECIAL_LENGTH_KEY, length);
        editor.commit();
    }

    /** The (slot, key code) pairs of a function-key row, in insertion order. */
    public static int[][] toKeyRows(Map<Integer, Integer> layout) {
        int[][] rows = new int[layout.size()][];
        int i = 0;
        for (Map.Entry<Integer, Integer> entry : layout.entrySet()) {
            rows[i++] = new int[]{entry.getKey(), entry.getValue()};
        }
        return rows;
    }

    private static String join(List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        for (Integer value : list) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
