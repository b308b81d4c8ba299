/*
 * Turns the VPN module's status string into a call on the listener given at construction. It
 * clears AppHelper.connectedStatus for every recognized state except fail_permission. The flag is
 * read before it is cleared, so a status check that is pending when the broadcast arrives makes
 * "connected" report loggedIn true and makes "disconnected" call onVpnInit instead of
 * onVpnDisconnected.
 */
package vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util4.AppHelper;
import state.VpnStateListener;

/**
 * Receives the VPN module's status broadcast ("com.welvovio.sslvpn.connstatus", extra
 * connectedStatus) and tells the screen's listener. AppHelper.connectedStatus is set while a
 * status check is pending, so "disconnected" then means there is no VPN yet.
 */
public final class AppSettings extends BroadcastReceiver {
    public static final int status = 0;
    public final VpnStateListener listener;

    public AppSettings(VpnStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("connectedStatus");
        Log.d("AppSettings", "VPN status - " + state);
        // Broadcasts without the extra are ignored and leave the pending flag as it is.
        if (state == null) {
            return;
        }
        // Captured before any branch clears it; for example, with a check pending, "connected"
        // calls onVpnConnected(false, true).
        boolean statusCheck = AppHelper.connectedStatus;
        switch (state) {
            case "connected":
                AppHelper.connectedStatus = false;
                listener.onVpnConnected(false, statusCheck);
                break;
            case "disconnected":
                AppHelper.connectedStatus = false;
                if (statusCheck) {
                    listener.onVpnInit();
                } else {
                    listener.onVpnDisconnected(false);
                }
                break;
            case "find_other_vpn":
                AppHelper.connectedStatus = false;
                listener.onVpnDisconnected(true);
                break;
            // The flag stays set here, so a later "disconnected" still counts as the answer to the
            // status check.
            case "fail_permission":
                listener.onVpnRejected();
                break;
            default:
                break;
        }
    }
}
