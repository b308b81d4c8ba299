/*
 * A single BroadcastReceiver in which kind picks one of four reactions, each casting owner to the
 * object it drives. Kind 0 reads VPN status broadcasts for AxMainActivity and then schedules a
 * delayed task, closes the task's activities or restarts VPN preparation. Kind 1 hands off to the
 * owner's c. Kind 2 turns charging, battery and storage broadcasts into a Boolean state on a
 * TrackerSource chosen by its type. Any other kind refreshes a BackgroundScanActivity
 * notification, depending on whether the database holds entries.
 */
package vpn.ui;

import app.database.DatabaseHelper;

import app.settings.AppUtils;

import app.settings.TaskRunnable;

import kotlin.jvm.internal.Intrinsics;

import worker.Logger2;

import tracker.BatteryLevelTracker;
import tracker.ChargingTracker;
import tracker.StorageTracker;
import tracker.TrackerSource;

import text.StringDecoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;

import androidx.appcompat.app.A_2;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.welvovio.sslvpncservice.AxMainActivity;

public final class AxBroadcastReceiver extends BroadcastReceiver {

    public final int kind;
    public final Object owner;

    public AxBroadcastReceiver(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object obj = owner;
        switch (kind) {
            case 0:
                // Broadcasts with no intent, no extras or a different action are dropped before
                // any status is read, so later code can use extras without more null checks.
                if (intent == null) {
                    return;
                }
                BaseBundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null || !action.equals("com.welvovio.sslvpn.localStatus")) {
                    return;
                }
                String string = extras.getString("localStatus");
                int i = AxMainActivity.NONE;
                AxMainActivity axMainActivity = (AxMainActivity) obj;
                if (string != null && string.equals("finish")) {
                    String string2 = extras.getString("FindProcessMsgAndroid");
                    String string3 = extras.getString("finishDelay");
                    // finishDelay is a decimal string of milliseconds, so "1500" delays the task
                    // by 1.5 seconds; without it the delay is 0. The Handler is bound to the
                    // looper of the thread running onReceive.
                    new Handler().postDelayed(new TaskRunnable(this, string2, 4, false), string3 == null ? 0 : Integer.valueOf(string3).intValue());
                    return;
                }
                if (string != null && string.equals("updateUIResult")) {
                    String string4 = extras.getString("err_code");
                    // Only err_code "0" closes this activity and every activity below it in the
                    // task; any other code, or none, starts VPN preparation again.
                    if (string4 != null && string4.equals("0")) {
                        axMainActivity.finishAffinity();
                        return;
                    } else {
                        axMainActivity.prepareVpn();
                        return;
                    }
                }
                // Any other localStatus, including a missing one, is ignored.
                return;
            case 1:
                ((A_2) obj).c();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                TrackerSource tracker = (TrackerSource) obj;
                // Type 0 tracks charging, type 1 battery level and every other type storage. In
                // each, TRUE means the good condition and FALSE the bad one, and actions outside
                // the listed pairs leave the state unchanged.
                switch (tracker.type) {
                    case 0:
                        String action2 = intent.getAction();
                        if (action2 == null) {
                            return;
                        }
                        Logger2.get().debug(ChargingTracker.TAG, "Received ".concat(action2));
                        // Both the CHARGING/DISCHARGING actions and the power
                        // connected/disconnected actions are accepted, so either source sets the
                        // same state.
                        switch (action2) {
                            case "android.os.action.CHARGING":
                                tracker.setState(Boolean.TRUE);
                                return;
                            case "android.os.action.DISCHARGING":
                                tracker.setState(Boolean.FALSE);
                                return;
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(Boolean.TRUE);
                                return;
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                tracker.setState(Boolean.FALSE);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        if (intent.getAction() == null) {
                            return;
                        }
                        Logger2.get().debug(BatteryLevelTracker.TAG, "Received " + intent.getAction());
                        String action3 = intent.getAction();
                        if (action3 != null) {
                            // The hash switch only narrows the candidates and the equals check
                            // decides, so another action that shares a hash returns without
                            // changing state.
                            switch (action3.hashCode()) {
                                case -1980154005:
                                    if (action3.equals("android.intent.action.BATTERY_OKAY")) {
                                        tracker.setState(Boolean.TRUE);
                                        return;
                                    }
                                    return;
                                case 490310653:
                                    if (action3.equals("android.intent.action.BATTERY_LOW")) {
                                        tracker.setState(Boolean.FALSE);
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    default:
                        if (intent.getAction() == null) {
                            return;
                        }
                        Logger2.get().debug(StorageTracker.TAG, "Received " + intent.getAction());
                        String action4 = intent.getAction();
                        if (action4 != null) {
                            switch (action4.hashCode()) {
                                case -1181163412:
                                    if (action4.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                                        tracker.setState(Boolean.FALSE);
                                        return;
                                    }
                                    return;
                                case -730838620:
                                    if (action4.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                        tracker.setState(Boolean.TRUE);
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                }
            default:
                Intrinsics.checkNotNullExpressionValue(intent, AppUtils.decodeXorA(""));
                String action5 = intent.getAction();
                // The action is matched by hash and then compared exactly with a decoded string;
                // only that action triggers the refresh, and everything else returns.
                if (action5 != null && action5.hashCode() == -1858789552 && action5.equals(StringDecoder.decode(""))) {
                    BackgroundScanActivity backgroundScanActivity = (BackgroundScanActivity) obj;
                    Context applicationContext = backgroundScanActivity.getApplicationContext();
                    Intrinsics.checkNotNull(applicationContext, AppUtils.decodeXorA(""));
                    // A database with at least one entry leads to the result notification and an
                    // empty one to the scan notification, so the notification follows the stored
                    // data at the moment of the broadcast.
                    if (DatabaseHelper.guard.getInstance(applicationContext).listAllEntries().size() > 0) {
                        backgroundScanActivity.postResultNotification();
                        return;
                    } else {
                        backgroundScanActivity.postScanNotification();
                        return;
                    }
                }
                return;
        }
    }
}
