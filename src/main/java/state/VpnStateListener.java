package state;

/** Hears the VPN's state as the VPN module reports it on its status broadcast. */
public interface VpnStateListener {
    /** The status check found no VPN: connect, as the user or as a guest. */
    void onVpnInit();

    /** The user refused the VPN permission. */
    void onVpnRejected();

    /** The VPN is up; loggedIn is true when it was already up at the status check. */
    void onVpnConnected(boolean reconnected, boolean loggedIn);

    /** The VPN went down; hasVpnIp is true when another VPN holds the device. */
    void onVpnDisconnected(boolean hasVpnIp);
}
