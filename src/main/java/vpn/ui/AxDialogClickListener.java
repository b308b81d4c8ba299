/*
 * Dialog button handler for AxMainActivity in which kind picks the action. The actions are opening
 * notification, battery optimization or background data settings, sending a status broadcast,
 * stopping the VPN service, or handing control back to the calling app.
 */
package vpn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welvovio.sslvpncservice.AxMainActivity;
import com.welvovio.sslvpncservice.service.AxMainService;

public final class AxDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AxMainActivity activity;

    public AxDialogClickListener(AxMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AxMainActivity axMainActivity = activity;
        switch (kind) {
            case 0:
                int i = AxMainActivity.NONE;
                axMainActivity.getClass();
                // Opening notification settings is best effort: if the launch throws, the error is
                // printed and nothing more happens. Request code 1003 keeps this result apart from
                // the 1002 one below.
                try {
                    Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", axMainActivity.getPackageName());
                    axMainActivity.startActivityForResult(intent, 1003);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                int i2 = AxMainActivity.NONE;
                axMainActivity.broadcastStatus("fail_permission");
                axMainActivity.finish();
                return;
            case 2:
                // The disconnect request reaches AxMainService through the action extra; control
                // returns to the calling app even if starting the service throws.
                Intent intent2 = new Intent(axMainActivity.activity, AxMainService.class).putExtra("action", "disconnect");
                try {
                    axMainActivity.activity.startService(intent2);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                axMainActivity.returnToCallingApp();
                return;
            case 3:
                int i3 = AxMainActivity.NONE;
                axMainActivity.broadcastStatus("disconnected");
                axMainActivity.returnToCallingApp();
                return;
            case 4:
                Intent intent3 = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                axMainActivity.getClass();
                // Unlike kind 0, this launch is not wrapped in a try, so a failure to start it
                // propagates.
                axMainActivity.startActivityForResult(intent3, 1002);
                return;
            case 5:
                // The package URI narrows the settings screen to this app; the calling app is
                // resumed right after the launch, without waiting for a result.
                axMainActivity.startActivity(new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", Uri.parse("package:" + axMainActivity.getPackageName())));
                axMainActivity.returnToCallingApp();
                return;
            default:
                dialog.dismiss();
                int i4 = AxMainActivity.NONE;
                axMainActivity.returnToCallingApp();
                return;
        }
    }
}
