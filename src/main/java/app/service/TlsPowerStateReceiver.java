/*
 * Does the same three-mode routing as PowerStateReceiver, but for a DcubeVpnTlsService. Mode 0
 * reads the idle state from PowerManager, mode 1 triggers a reconnect with reason 1, and other
 * modes react to the screen turning on.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.net.util.NetUtils;

import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

public final class TlsPowerStateReceiver extends BroadcastReceiver
{
    public final DcubeVpnTlsService service;
    public final int mode;

    public TlsPowerStateReceiver(DcubeVpnTlsService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0: {
                PowerManager powerManager = (PowerManager)this.service.getSystemService("power");
                // The value is read fresh on every broadcast, so the field follows the device both
                // into and out of idle mode.
                this.service.deviceIdleMode = powerManager.isDeviceIdleMode();
                return;
            }
            case 1: {
                // The lifecycle flags keep a network change from starting a reconnect while the
                // service is already in a transition or has stopped.
                if (NetUtils.isNetworkStateChanged(this.service.context) && !this.service.connecting && !this.service.reconnecting && !this.service.disconnecting && !this.service.stopping && !this.service.stopped) {
                    this.service.reconnectReason = 1;
                    this.service.reconnectHandler.sendEmptyMessage(0);
                }
                return;
            }
            default: {
                // Only SCREEN_ON clears the flag; SCREEN_OFF and any other action are ignored.
                if (!intent.getAction().equals("android.intent.action.SCREEN_OFF") && intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    this.service.deviceIdleMode = false;
                }
            }
        }
    }
}
