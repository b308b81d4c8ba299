package cipher;

/**
 * The VPN client's cipher settings and login failure codes.
 *
 * <p>Algorithms pick the block cipher of {@link crypto.CipherEngine}; key sizes carry 1, 2 or 3
 * for 128, 192 or 256 bits ({@link #getValue()}); failure codes carry the number sent back to the
 * calling app as {@code code} of an {@code auth_failure} status ({@link #getCode()}); callback
 * codes are the numbers the tunnel service reports to AxMainService that are not string ids; frame
 * types go in the tunnel frame header ({@code app.protocol.KeyEncoder}).</p>
 */
public enum CipherSpec {
    AES(0),
    TRIPLE_DES(1),
    SEED(2),
    ARIA(3),
    LEA(4),
    /** A cipher-suite name that only names its digest. */
    SHA_256(5),

    KEY_128(1),
    KEY_192(2),
    KEY_256(3),

    /** Login refused without a reason the client knows. */
    GENERAL_FAILURE(1000),
    /** The login server could not be reached or did not answer. */
    SERVER_UNAVAILABLE(1020),

    /** Callback: the first of the server's login failure codes. */
    FAILURE_FIRST(1001),
    /** Callback: the last login failure code, shown with the server's own message. */
    FAILURE_LAST(1019),
    /** Callback: the tunnel service settled a login that was waiting on the user. */
    AUTH_RESULT(2000),

    /** Frame type of the keep-alive frame (data frames carry 0). */
    KEEP_ALIVE(1);

    private final int value;

    CipherSpec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    /**
     * The failure code of a server's {@code failreason}: the number it holds (e.g. "1001"), or the
     * {@link #GENERAL_FAILURE} code when it holds none.
     */
    public static int parseCode(String failReason) {
        if (failReason != null) {
            try {
                return Integer.parseInt(failReason.trim());
            } catch (NumberFormatException e) {
            }
        }
        return GENERAL_FAILURE.value;
    }
}
