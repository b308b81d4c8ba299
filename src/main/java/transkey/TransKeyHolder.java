package transkey;

import bytes.ByteUtil;
import com.quarira.transkey.cmvp.TransKeyCMVP;
import app.keypad.SdkCompat;
import app.keypad.XorDecoder;

public final class TransKeyHolder {

    public static final TransKeyHolder INSTANCE;
    public static final int MODE;
    public static final int BLOCK_SIZE;

    public TransKeyCMVP transKey;

    static {
        TransKeyHolder holder = new TransKeyHolder();
        holder.transKey = null;
        ByteUtil.prepare("");
        XorDecoder.decode("");
        int flag = SdkCompat.versionFlag;
        holder.transKey = new TransKeyCMVP();
        INSTANCE = holder;
        MODE = 2;
        BLOCK_SIZE = 16;
    }
}
