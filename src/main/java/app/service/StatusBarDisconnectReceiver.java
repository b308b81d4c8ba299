/*
 * Turns the notification's disconnect broadcast into a start request that asks AxMainService for
 * its "disconnect" action; null intents and other actions are ignored.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvovio.sslvpncservice.service.AxMainService;

/**
 * Receives the status-bar notification's disconnect button ("com.welvovio.vpn.statusbardisconnect")
 * and asks AxMainService to disconnect.
 */
public final class StatusBarDisconnectReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.welvovio.vpn.statusbardisconnect".equals(intent.getAction())) {
            return;
        }
        try {
            // Any exception from starting the service is printed and dropped, so the receiver
            // never throws back to the system.
            context.startService(new Intent(context, AxMainService.class).putExtra("action", "disconnect"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
