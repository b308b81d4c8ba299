package app.keypad;

import app.codec.ByteUtil;
import app.util4.AppHelper;

/**
 *  Version check flag.
 */
public abstract class SdkCompat {
    /**
     * 1 when the third part of the version string does not match the expected value, else 0.
     */
    public static final int versionFlag =
            !"4.6.0.66".split(AppHelper.unscramble(""))[2].
                    equals(ByteUtil.decode("")) ? 1 : 0;
}
