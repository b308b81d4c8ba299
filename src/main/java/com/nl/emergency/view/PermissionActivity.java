/*
 * Shows the permission screen, or closes it when the first-entry flag is already cleared.
 * setupWindowInsets checks LoginPrefs.isFirstEnter. If it is false, it calls resetFirstEnter and
 * finishes, returning to the activity below. If it is true, it stores this activity in the
 * binding's mActivity and refreshes with dirty flag 1L. initViews does nothing.
 */
package com.nl.emergency.view;

import I2.g_2;

import app.ui.base.BaseBindingActivity;

import databinding.ActivityPermissionBinding;
import databinding.ActivityPermissionBindingImpl;

import android.util.Log;

import com.nl.emergency.R;

import app.location.ComponentFactory;

import app.settings2.LoginPrefs;

/*
    권한 화면
 */
public final class PermissionActivity extends BaseBindingActivity<ActivityPermissionBinding> {

    public static final int defaultState = 0;

    /**
     * ComponentFactory takes the selector first (7 here), the reverse of ServiceFactory's argument
     * order.
     */
    public final g_2 permissionViewModelLazy =
            new g_2(new ComponentFactory(7, this));
            
    public PermissionActivity() {
        super(R.layout.activity_permission);
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void setupWindowInsets() {
        super.setupWindowInsets();

        // 메인으로 이동
        Log.i(logTag, "권한 화면 실행 - " + LoginPrefs.INSTANCE.isFirstEnter());
        if (!LoginPrefs.INSTANCE.isFirstEnter()) {
            Log.d(logTag, "메인화면으로 이동");
            LoginPrefs.INSTANCE.resetFirstEnter();
            finish();
            return;
        }
        // 바인딩 변수에 액티비티 연결
        ActivityPermissionBindingImpl bindingImpl = (ActivityPermissionBindingImpl) getBinding();
        bindingImpl.mActivity = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 1L;
        }
        androidx.databinding.a_2 callbacks;
        synchronized (bindingImpl) {
            callbacks = bindingImpl.a;
        }
        if (callbacks != null) {
            callbacks.d(bindingImpl, 4, null);
        }
        bindingImpl.f();
    }
}
