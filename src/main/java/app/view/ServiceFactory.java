/*
 * No-argument callback that builds a new helper for MainActivity on each invoke, with kind
 * choosing which one: VPN settings, permission manager, location helper, anti-capture,
 * RalriLixUtil, web receiver, JS bridge, auth bridge, or download receiver. Kinds 0, 3 and 4 each
 * get their own new VpnEventHandler, so those helpers do not share one handler.
 */
package app.view;

import android.content.Context;
import android.webkit.WebView;

import app.callback.VoidCallback;
import app.device.LocationHelper;
import common.PermissionManager;
import vpn.AppSettings;
import app.webview.AuthBridge;
import app.webview.JsBridge;
import com.nl.emergency.receiver.DownloadCompleteReceiver;
import com.nl.emergency.util.solution.bio.RalriLixUtil;
import com.nl.emergency.util.solution.capture.AntiCapture;
import com.nl.emergency.util.webview.WebReceiver;
import com.nl.emergency.view.MainActivity;
import databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

// Creates the helper selected by kind for the given activity.
public final class ServiceFactory implements VoidCallback {
	public final int kind;
	public final MainActivity activity;

	public ServiceFactory(MainActivity mainActivity, int kind) {
		this.kind = kind;
		this.activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		MainActivity mainActivity = this.activity;
		switch (this.kind) {
			case 0: {
				int state = MainActivity.defaultState;
				VpnEventHandler actionType = new VpnEventHandler(mainActivity);
				return new AppSettings(actionType);
			}
			case 1: {
				int state = MainActivity.defaultState;
				return new PermissionManager(mainActivity);
			}
			case 2: {
				int state = MainActivity.defaultState;
				return new LocationHelper(mainActivity);
			}
			case 3: {
				int state = MainActivity.defaultState;
				VpnEventHandler actionType2 = new VpnEventHandler(mainActivity);
				return new AntiCapture(mainActivity, actionType2);
			}
			case 4: {
				int state = MainActivity.defaultState;
				VpnEventHandler actionType3 = new VpnEventHandler(mainActivity);
				return new RalriLixUtil(mainActivity, actionType3);
			}
			case 5: {
				int state = MainActivity.defaultState;
				return new WebReceiver(mainActivity);
			}
			case 6: {
				int state = MainActivity.defaultState;
				// Needs the activity's view binding to exist already, since the bridge is tied to
				// its wvMainA web view.
				WebView webView = ((ActivityMainBinding) mainActivity.getBinding()).wvMainA;
				Intrinsics.checkNotNullExpressionValue(webView, "wvMainA");
				return new JsBridge(mainActivity, webView);
			}
			case 7: {
				int state = MainActivity.defaultState;
				// The auth bridge wraps the activity's existing JsBridge from getMainViewModel
				// instead of creating one, so that bridge must be available first.
				JsBridge jsBridge = mainActivity.getMainViewModel();
				return new AuthBridge(mainActivity, jsBridge);
			}
			default: {
				int state = MainActivity.defaultState;
				// Any kind other than 0 to 7 lands here; the receiver gets the application
				// context, not the activity.
				Context applicationContext = mainActivity.getApplicationContext();
				Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
				return new DownloadCompleteReceiver(applicationContext);
			}
		}
	}
}
