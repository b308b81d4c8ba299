package app.status;

import javax.crypto.spec.SecretKeySpec;

/**
 * Shared state of the VPN client's status reporting: the broadcast action the calling app listens
 * on (a launch parameter may replace it), and the 3DES key of the last decrypted deep link.
 */
public final class Logger2 {

    private Logger2() {
    }

    /** Action of the connection-status broadcasts; the receivers' filter uses the same text. */
    public static String ACTION = "com.welvovio.sslvpn.connstatus";

    /** Key of the last 3DES-encrypted deep link parameter (algorithm 4). */
    public static SecretKeySpec desKey;
}
