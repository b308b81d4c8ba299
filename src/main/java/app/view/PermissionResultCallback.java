/*
 * Single ActivityResultCallback shared by several launchers of MainActivity, with kind choosing
 * the reaction: re-checking the connection after a permission screen, passing secure keypad output
 * to the web bridge, starting capture protection, re-reading the location grant, or delivering
 * chosen files to the web view's file chooser. Only the last branch looks at the result code.
 */
package app.view;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import app.result.ActivityResult;
import app.result.ActivityResultCallback;
import app.util4.AppHelper;
import com.nl.emergency.util.solution.capture.AntiCapture;
import com.nl.emergency.view.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

// Handles the activity results of MainActivity; kind selects the launcher.
public final class PermissionResultCallback implements ActivityResultCallback {
	public final int kind;
	public final MainActivity activity;

	public PermissionResultCallback(MainActivity mainActivity, int kind) {
		this.kind = kind;
		this.activity = mainActivity;
	}

	@Override
	public final void onActivityResult(Object obj) {
		MainActivity mainActivity = this.activity;
		int kind = this.kind;
		ActivityResult result = (ActivityResult) obj;
		switch (kind) {
			case 0: {
				int state = MainActivity.defaultState;
				Log.d(mainActivity.logTag, "권한화면에서 메인화면으로 돌아옴");
				mainActivity.showMessage("잠시만 기다려주세요.");
				Log.d(mainActivity.logTag, "VPN 연결 여부 확인 요청 - permissionLauncher");
				AppHelper.showConnectedStatus(mainActivity);
				break;
			}
			case 1: {
				int state = MainActivity.defaultState;
				Log.e(mainActivity.logTag, "keyPadLauncher Result");
				Intent data2 = result.data;
				// Missing extras fall back to an empty cipher string and length 0, so sendTransKey
				// always gets a non-null string; the key array may still be null.
				String str = "";
				if (data2 != null) {
					String stringExtra = data2.getStringExtra("mTK_cipherData");
					if (stringExtra != null) {
						str = stringExtra;
					}
					byte[] byteArrayExtra = data2.getByteArrayExtra("mTK_secureKey");
					int intExtra = data2.getIntExtra("mTK_dataLength", 0);
					String str2 = mainActivity.logTag;
					Log.d(str2, "cipherData length : " + str.length() + " / iRealDataLength : " + intExtra);
					mainActivity.getMainViewModel().sendTransKey(intExtra, mainActivity.currentUrl, str, byteArrayExtra);
				} else {
					// With no result intent at all, an empty entry with length 0 and no key is
					// still sent, so sendTransKey is called on both paths.
					mainActivity.getMainViewModel().sendTransKey(0, mainActivity.currentUrl, "", null);
				}
				break;
			}
			case 2: {
				int state = MainActivity.defaultState;
				((AntiCapture) mainActivity.antiCaptureLazy.getValue()).startAntiCapture(mainActivity);
				break;
			}
			case 3: {
				int state = MainActivity.defaultState;
				// The result itself is ignored; the grant state is read again from
				// PermissionManager, so a change made while the user was away is picked up.
				boolean isGranted = mainActivity.getPermissionManager().isGranted(mainActivity.getPermissionManager().permission);
				mainActivity.getMainViewModel().sendPermissionLocation(isGranted);
				if (isGranted) {
					mainActivity.bindLocationService();
				}
				break;
			}
			default: {
				int state = MainActivity.defaultState;
				// -1 is Activity.RESULT_OK; any other code counts as a cancel and sends null.
				if (result.resultCode == -1) {
					Intent data = result.data;
					ClipData clipData = null;
					if (data != null) {
						clipData = data.getClipData();
					}
					ArrayList arrayList = new ArrayList();
					// URI sources are tried in order: multi-selection ClipData, then the single
					// data URI, then the camera file. Picking three images gives three URIs, and
					// an OK result with none of these delivers an empty array.
					if (clipData != null) {
						int itemCount = clipData.getItemCount();
						for (int i4 = 0; i4 < itemCount; i4++) {
							Uri uri = clipData.getItemAt(i4).getUri();
							Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
							arrayList.add(uri);
						}
					} else if ((data != null ? data.getData() : null) != null) {
						Uri data3 = data.getData();
						if (data3 != null) {
							arrayList.add(data3);
						}
					} else {
						// Fall back to the image taken with the camera.
						Uri uri2 = mainActivity.cameraImageUri;
						if (uri2 != null) {
							arrayList.add(uri2);
						}
					}
					ValueCallback valueCallback2 = mainActivity.filePathCallback;
					if (valueCallback2 != null) {
						valueCallback2.onReceiveValue(arrayList.toArray(new Uri[0]));
					}
				} else {
					ValueCallback valueCallback3 = mainActivity.filePathCallback;
					if (valueCallback3 != null) {
						valueCallback3.onReceiveValue(null);
					}
				}
				// Cleared on every path so a later result never reaches a callback that already
				// got its value.
				mainActivity.filePathCallback = null;
				break;
			}
		}
	}
}
