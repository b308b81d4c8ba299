/*
 * Reacts to a screen broadcast according to the screenState it was created with, and acts only
 * when the screenOffDisconnect preference is on. For state 0 it records the screen as off and
 * schedules a ServiceTimerTask with code 2 to run ten seconds later. For any other state it
 * records the screen as on. When the apiConnect setting is true, it also cancels that timer and
 * reconnects if credentials are available and the service state is 0, 5 or 6. Reconnecting either
 * starts login from a stored JSON URL or starts the VPN service from the stored configuration.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.util.Timer;

import app.net.util.VpnSettings;
import app.util4.AppHelper;

public final class ScreenStateReceiver extends BroadcastReceiver {

	public final AxMainService service;
	public final int screenState;

	public ScreenStateReceiver(AxMainService service, int screenState) {
		this.screenState = screenState;
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The branch is fixed by the constructor argument, not by the intent's action, and default
		// covers every value other than 0.
		switch (screenState) {
			default:
				AppHelper.logCaller();

				boolean disconnectOffScreen = false;
				try {
					// Any exception while reading the preference leaves the flag false, so the
					// receiver does nothing.
					disconnectOffScreen = VpnSettings.prefs.getBoolean("screenOffDisconnect", false);
				}
				catch (Exception e) {
				}

				if (disconnectOffScreen) {
					service.screenOn = Boolean.valueOf(true);
					VpnSettings.putEncryptedString("screenOn", String.valueOf(service.screenOn));
					// Assigns and tests in one step. The stored apiConnect value, parsed by
					// Boolean.valueOf, is kept on the service, and only "true" in any letter case
					// continues.
					if ((service.apiConnected = Boolean.valueOf(VpnSettings.getDecryptedPref("apiConnect"))).booleanValue()) {
						// 화면 꺼짐 후 예약된 연결 해제를 취소함
						if (service.timer != null) {
							// Cancelling and purging stops the disconnect that the screen-off
							// branch scheduled, if it has not run yet.
							service.timer.cancel();
							service.timer.purge();
						}
						AppHelper.logCaller();

						// Credentials missing from memory are loaded from settings. If either is
						// still null or empty, the handler returns without reconnecting.
						if (service.userId == null) {
							service.userId = VpnSettings.getDecryptedPref("userId");
						}
						if (service.password == null) {
							service.password = VpnSettings.getDecryptedPref("password");
						}

						if (service.userId == null || service.password == null) {
							return;
						}
						else {
							if (service.userId.equals("") || service.password.equals("")) {
								return;
							}
						}

						// Reconnects only from states 0, 5 or 6; any other state is left alone.
						if (AxMainService.state == 0 || AxMainService.state == 5 || AxMainService.state == 6) {
							String jsonUrlOrConnUrl = VpnSettings.getDecryptedPref("jsonurl");
							if (jsonUrlOrConnUrl.length() > 0) {
								VpnSettings.putEncryptedString("userId", service.userId);
								VpnSettings.putEncryptedString("password", service.password);
								VpnSettings.putEncryptedString("clientStaticIp", "");

								// A JSON URL containing a space is treated as a bad setting: the
								// service fails and stops, and the state is set to 6 instead of
								// trying to log in.
								if (jsonUrlOrConnUrl.contains(" ")) {
									service.failAndStop("fail_setting");
									AxMainService.state = 6;
								}
								else {
									service.startLogin(jsonUrlOrConnUrl, 1);
								}
							}
							else if (!VpnSettings.isVpnConfigured()) {
								service.failAndStop("fail_setting");
								AxMainService.state = 6;
							}
							else {
								// Records the connect time and clears the route and static IP
								// entries before starting the VPN service.
								service.lastConnectTime = System.currentTimeMillis();

								VpnSettings.putEncryptedString("userId", service.userId);
								VpnSettings.putEncryptedString("password", service.password);
								VpnSettings.putEncryptedString("addRouteInfo", "");
								VpnSettings.putEncryptedString("clientStaticIp", "");

								service.startVpnService();
							}
						}
					}
				}
				break;

			case 0:
				AppHelper.logCaller();

				boolean disconnectOffScreenInitiate = false;
				try {
					disconnectOffScreenInitiate = VpnSettings.prefs.getBoolean("screenOffDisconnect", false);
					
				}
				catch (Exception e) {
				}

				if (disconnectOffScreenInitiate) {
					service.screenOn = Boolean.valueOf(false);
					VpnSettings.putEncryptedString("screenOn", String.valueOf(service.screenOn));
					// The delay 1 * 10 * 1000 is 10000 ms. The Timer is stored on the service so
					// the screen-on branch can cancel it.
					ServiceTimerTask task = new ServiceTimerTask(2, service);
					service.timer = new Timer();
					service.timer.schedule(task, 1 * 10 * 1000);
				}
				break;
		}
	}
}
