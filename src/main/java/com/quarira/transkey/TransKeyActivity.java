package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.keypad.KeyCipher;
import app.keypad.KeypadSettings;
import app.keypad.ResultCallback;
import app.keypad.TransKeyView;

/**
 * The secure keypad screen. Started with the mTK_* option extras (ActionHandler case 7), it builds
 * the keypad settings from them, makes a fresh session key, shows a {@link TransKeyView} and
 * returns the view's result intent: RESULT_OK when input is completed, RESULT_CANCELED when it is
 * cancelled or the keypad view cannot be built.
 *
 * It also holds the key tables: for each keypad type (4 number, 5 lower case, 6 upper case,
 * 7 and 8 the second letter keypads, 9 symbols) the code of each key position, stored in the
 * permuted form that KeyCipher.permuteShort turns back into the character. A key block encrypts
 * (type + 1, position + 1); KeyCipher.decryptKeyCodes, TransKeyView, KeypadUtil and TransKeyCtrl
 * read the tables to turn a decrypted block into its character. The space key is always encrypted
 * as lower-case position 36.
 */
public class TransKeyActivity extends Activity implements ResultCallback {
    private static final String TAG = "TransKeyActivity";

    /** permuteShort is a bijection on 16 bits; this is its inverse. */
    private static final int[] UNPERMUTE = new int[0x10000];

    static {
        for (int value = 0; value < 0x10000; value++) {
            UNPERMUTE[KeyCipher.permuteShort(value)] = value;
        }
    }

    /** Type 4: number keys. */
    public static final int[] x = keyTable("1234567890");
    /** Type 5: lower-case keys, digits first; position 36 is the space key. */
    public static final int[] A = keyTable("1234567890qwertyuiopasdfghjklzxcvbnm ");
    /** Type 6: upper-case keys. */
    public static final int[] u = keyTable("1234567890QWERTYUIOPASDFGHJKLZXCVBNM ");
    /** Type 7: the second lower-case keypad (same characters, its own key images). */
    public static final int[] z = keyTable("1234567890qwertyuiopasdfghjklzxcvbnm ");
    /** Type 8: the second upper-case keypad. */
    public static final int[] v = keyTable("1234567890QWERTYUIOPASDFGHJKLZXCVBNM ");
    /** Type 9: symbol keys, digits first. */
    public static final int[] w = keyTable("1234567890!@#$%^&*()-_=+[]{}\\|;:'\",.<>/?~` ");
    /**
     * Type 10: read only by KeyCipher.decryptKeyCodes; no keypad of this version produces it, so
     * it mirrors the symbol keys.
     */
    public static final int[] y = keyTable("1234567890!@#$%^&*()-_=+[]{}\\|;:'\",.<>/?~` ");

    public TransKeyView keypadView;

    private static int[] keyTable(String characters) {
        int[] table = new int[characters.length()];
        for (int i = 0; i < table.length; i++) {
            table[i] = UNPERMUTE[characters.charAt(i)];
        }
        return table;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeypadSettings settings = new KeypadSettings(getIntent().getExtras());
        KeyCipher crypto = new KeyCipher();
        crypto.regenerateKey();
        try {
            TransKeyView view = new TransKeyView(this, crypto, settings);
            view.setWindow(getWindow());
            view.setTransKeyListener(this);
            setContentView(view);
            keypadView = view;
        } catch (RuntimeException e) {
            Log.e(TAG, "keypad view could not be built", e);
            cancel(new Intent());
        }
    }

    @Override
    public void done(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancel(Intent intent) {
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
