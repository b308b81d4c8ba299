/*
 * Turns a keypad key position into a label string and derives a device-bound hex string from
 * telephony identifiers. keyLabel reads a value from one of TransKeyActivity's arrays, chosen by
 * group, passes it through KeyCipher.permuteShort to get a character, and picks a label template
 * by whether that character is lowercase, uppercase, a digit, whitespace or something else.
 * deviceHash feeds the SIM serial and device ID into DigestHelper.derive and hex-encodes the
 * 20-byte result.
 */
package app.keypad;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.TransKeyActivity;

import app.crypto.DigestHelper;
import app.util.GeneralUtils;
import app.util4.CompositeHelper;

/**
 * Keypad label and device identity utilities.
 */
public abstract class KeypadUtil {
    /** Label templates: lowercase, uppercase, digit and other keys. */
    public static final String[] labelTemplates = {
            DeviceInfo2.decodeString(""),
            CompositeHelper.xorDecode(""),
            DeviceInfo2.decodeString(""),
            CompositeHelper.xorDecode(""),
            DeviceInfo2.decodeString("")
    };

    /**
     * Returns the label for a keypad key at the given group and index.
     */
    public static String keyLabel(int group, int index) {
        // Index -4 is answered before any array lookup, so it never reaches the group arrays.
        if (index == -4) return CompositeHelper.xorDecode("");

        final int seedValue;
        switch (group) {
            // Groups 4 to 9 each read one array at index, so an index outside that array throws
            // ArrayIndexOutOfBoundsException; any other group uses seed 0.
            case 4:  seedValue = TransKeyActivity.x[index]; break;
            case 5:  seedValue = TransKeyActivity.A[index]; break;
            case 6:  seedValue = TransKeyActivity.u[index]; break;
            case 7:  seedValue = TransKeyActivity.z[index]; break;
            case 8:  seedValue = TransKeyActivity.v[index]; break;
            case 9:  seedValue = TransKeyActivity.w[index]; break;
            default: seedValue = 0; break;
        }

        // The char cast keeps only the low 16 bits of the permuted value before it is classified.
        int keyCode = (char) KeyCipher.permuteShort(seedValue);
        char keyChar = (char) keyCode;

        if (Character.isLowerCase(keyChar)) {
            // Letters are numbered by their offset from 'a' or 'A', so 'c' gives 2 with the first
            // template and 'C' gives 2 with the second.
            int texInd = keyCode - 'a';
            return GeneralUtils.insertAndAppend(0, texInd, labelTemplates[0], new StringBuilder());
        } else if (Character.isUpperCase(keyChar)) {
            int texInd = keyCode - 'A';
            return GeneralUtils.insertAndAppend(0, texInd, labelTemplates[1], new StringBuilder());
        } else if (Character.isDigit(keyChar)) {
            // Digits are numbered by key index, not by the digit's own value.
            int texInd = index;
            return GeneralUtils.insertAndAppend(0, texInd, labelTemplates[2], new StringBuilder());
        } else if (Character.isSpace(keyChar)) {
            return DeviceInfo2.decodeString("");
        } else if (index >= 10 && index < 21) {
            int texInd = index;
            return GeneralUtils.insertAndAppend(0, texInd, labelTemplates[2], new StringBuilder());
        } else {
            int texInd = (index >= 21) ? index - 11 : index;
            return GeneralUtils.insertAndAppend(0, texInd, labelTemplates[3], new StringBuilder());
        }
    }

    /**
     * Derives a device-specific hex string from the SIM serial number and device ID.
     */
    public static String deviceHash(final Context context) {
        // Both telephony getters require the phone-state permission; a null from either ends the
        // method with an empty string.
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(
                        CompositeHelper.xorDecode(""));
        String simSerial = tm.getSimSerialNumber();
        String imei      = tm.getDeviceId();
        String deviceHash  = "";

        if (simSerial == null) return deviceHash;
        if (imei      == null) return deviceHash;

        // Each identifier goes into a zero-filled buffer of at least 20 bytes: a 15-character ID
        // gives 20 bytes with five trailing zeros, and a 22-character serial gives 22 bytes.
        byte[] digest      = new byte[20];
        int    bytesNeeded = (simSerial.length() < 20) ? 20 : simSerial.length();
        byte[] digest1   = new byte[bytesNeeded];
        bytesNeeded      = (imei.length() < 20) ? 20 : imei.length();
        byte[] digest2   = new byte[bytesNeeded];
        // The copy length is the character count, which equals the byte count for ASCII
        // identifiers.
        System.arraycopy(simSerial.getBytes(), 0, digest1, 0, simSerial.length());
        System.arraycopy(imei.getBytes(),      0, digest2, 0, imei.length());

        // The 20 derived bytes land in digest, which toHex then renders as the returned string.
        DigestHelper.derive(
                digest,
                digest1,
                digest2,
                20
        );

        return KeyCipher.toHex(digest);
    }
}
