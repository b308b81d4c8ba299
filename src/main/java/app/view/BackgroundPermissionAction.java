/*
 * Drives the location permission flow from MainActivity, with the constructor's argument order
 * choosing the branch: PermissionManager first gives kind 0, MainActivity first gives kind 1. Kind
 * 0 handles background location, either by requesting it or by sending the user to the app's
 * settings screen; kind 1 asks for location to be set to always allow and requests the permission.
 * The request paths hand the result to a PermissionCallback of matching kind, and the invoke
 * argument is never read.
 */
package app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.callback.ActionCallback;
import kotlin.Unit;
import common.PermissionManager;
import app.result.ActivityResultLauncher;
import com.nl.emergency.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BackgroundPermissionAction implements ActionCallback {
	public final int kind;
	public final PermissionManager permissionHelper;
	public final MainActivity activity;

	public BackgroundPermissionAction(PermissionManager permissionHelper, MainActivity mainActivity) {
		this.kind = 0;
		this.permissionHelper = permissionHelper;
		this.activity = mainActivity;
	}

	public BackgroundPermissionAction(MainActivity mainActivity, PermissionManager permissionHelper) {
		this.kind = 1;
		this.activity = mainActivity;
		this.permissionHelper = permissionHelper;
	}

	@Override
	public final Object invoke(Object obj) {
		Unit unit = Unit.INSTANCE;
		PermissionManager permissionHelper = this.permissionHelper;
		MainActivity mainActivity = this.activity;
		switch (this.kind) {
			case 0: {
				int state = MainActivity.defaultState;
				// Android 10 still allows requesting background location directly.
				if (Build.VERSION.SDK_INT == 29) {
					PermissionCallback callback = new PermissionCallback(mainActivity, 0);
					permissionHelper.requestPermission(permissionHelper.permission, callback);
				} else {
					// Outside SDK 29 the toast tells the user to set location to always allow by
					// hand, then the intent opens this app's details page in system settings.
					mainActivity.showToast("권한 > 위치에  항상 허용으로 설정해주세요.");
					Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
					ActivityResultLauncher activityResultLauncher = mainActivity.backgroundLocationResultLauncher;
					// The launcher must be registered before invoke runs; otherwise an
					// UninitializedPropertyAccessException is thrown.
					if (activityResultLauncher == null) {
						Intrinsics.throwUninitializedPropertyAccessException("backgroundLocationResultLauncher");
						throw null;
					}
					activityResultLauncher.launch(intent);
				}
				return unit;
			}
			default: {
				int state = MainActivity.defaultState;
				Log.d(mainActivity.logTag, "전반적인 권한 요청 허용 완료");
				mainActivity.showToast("위치 권한 접근을 '항상 허용'으로 설정해주세요.");
				// The kind 1 callback ignores the grant and notifies the web page instead.
				PermissionCallback responseAllBtn = new PermissionCallback(mainActivity, 1);
				permissionHelper.requestPermission(permissionHelper.permission, responseAllBtn);
				return unit;
			}
		}
	}
}
