/*
 * Holds one process-wide TransKeyCMVP instance, created in the static initializer, together with a
 * fixed cipherMode of 2 and cipherType of 16.
 */
package transkey;

import bytes.ByteUtil;
import com.quarira.transkey.cmvp.TransKeyCMVP;
import app.keypad.SdkCompat;
import app.keypad.XorDecoder;

public final class TransKeyHolder {

    public static final TransKeyHolder INSTANCE;
    public static final int cipherMode;
    public static final int cipherType;

    public TransKeyCMVP transKey;

    static {
        TransKeyHolder holder = new TransKeyHolder();
        holder.transKey = null;
        // These helper calls run before the TransKeyCMVP is constructed, inside class
        // initialization.
        ByteUtil.prepare("");
        XorDecoder.decode("");
        int flag = SdkCompat.versionFlag;
        holder.transKey = new TransKeyCMVP();
        // INSTANCE is assigned only after its transKey is set, so any code that reads it sees a
        // non-null transKey.
        INSTANCE = holder;
        cipherMode = 2;
        cipherType = 16;
    }
}
