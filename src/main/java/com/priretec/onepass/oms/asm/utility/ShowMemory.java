/*
 * Logs memory figures under the ShowMemory tag: an opening debug line, two info lines whose
 * messages start with the caller's via label, then a closing debug line. The message text comes
 * from the XOR decoders in AuthenticateIn and KeyMaterial.
 */
package com.priretec.onepass.oms.asm.utility;

import android.os.Debug;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;

public class ShowMemory {

    private static final String TAG = "ShowMemory";

    public static void showMemoryStatusLog(String via) {
        OnePassLogger.d(TAG, AuthenticateIn.decodeString(""), KeyMaterial.decodeString(""));
        // maxMemory is the most heap the VM will try to use, not what is in use. Dividing by
        // 1024.0f turns bytes into KB, so 268435456 bytes gives 262144.0.
        double allocatedHeapSizeInKb = Runtime.getRuntime().maxMemory() / 1024.0f;
        // Bytes now allocated on the native heap, scaled to KB the same way.
        double nativeHeapSize = Debug.getNativeHeapAllocatedSize() / 1024.0f;
        OnePassLogger.i(TAG, AuthenticateIn.decodeString(""), new StringBuilder(0).append(via).append(KeyMaterial.decodeString("")).append(allocatedHeapSizeInKb).append(AuthenticateIn.decodeString("")).toString());
        OnePassLogger.i(TAG, KeyMaterial.decodeString(""), new StringBuilder(0).append(via).append(AuthenticateIn.decodeString("")).append(nativeHeapSize).append(KeyMaterial.decodeString("")).toString());
        OnePassLogger.d(TAG, AuthenticateIn.decodeString(""), KeyMaterial.decodeString(""));
    }

    public static String decodeString(String input) {
        int inputLength = input.length();
        char[] resultChars = new char[inputLength];
        int i = inputLength - 1;
        while (i >= 0) {
            // Works down from the end in pairs, XORing the last index with 0x14 and the one before
            // it with 'x'.
            resultChars[i] = (char) (input.charAt(i) ^ '\u0014');
            if (i - 1 < 0) break;
            resultChars[i - 1] = (char) (input.charAt(i - 1) ^ 'x');
            i -= 2;
        }
        return new String(resultChars);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
