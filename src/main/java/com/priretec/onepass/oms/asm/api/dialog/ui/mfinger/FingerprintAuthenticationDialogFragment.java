/*
 * Shows a fingerprint dialog whose views are built in code and hands sensor work to
 * FingerprintUiHelper. The host sets the manager, crypto object, stage and on-screen list before
 * the dialog is shown, because onCreateView and onResume read them. Listening starts on every
 * resume in the auth stage and stops on every pause, so leaving and returning restarts it with the
 * same crypto object. All four outcomes, including the cancel button, dismiss the dialog first and
 * then forward the result to the host activity if it implements FingerPrintInterface.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The fingerprint dialog of the ASM's fingerprint screens: an icon, a title, a hint line and a
 * cancel button over FingerprintUiHelper, which listens on the sensor with the screen's crypto
 * object while the dialog is shown. The outcome goes to the screen (FingerPrintInterface).
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    /** What the dialog asks for. */
    public enum Stage {
        /**
         * The only stage, and the one in which onResume starts listening.
         */
        FINGERPRINT_AUTH
    }

    /**
     * Must be set before the view is created, since it is passed to the helper there.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Handed to the helper as given on each resume, even when null.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private Stage stage = Stage.FINGERPRINT_AUTH;
    /**
     * Only its emptiness matters: a non-empty list switches the helper into on-screen mode.
     */
    private String[] onScreenList;
    /**
     * Null until onCreateView runs, which is why onResume and onPause check it.
     */
    private FingerprintUiHelper fingerprintUiHelper;

    public void setFingerprintManager(FingerprintManager fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setOnScreenList(String[] onScreenList) {
        this.onScreenList = onScreenList;
    }

    /**
     * Returns null if the view has not been created yet.
     */
    public FingerprintUiHelper getFingerprintUiHelper() {
        return fingerprintUiHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(activity);
        TextView title = new TextView(activity);
        TextView hint = new TextView(activity);
        ImageView errorIcon = new ImageView(activity);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        // The views stack vertically in the order icon, title, error icon, hint, cancel.
        layout.addView(icon);
        layout.addView(title);
        layout.addView(errorIcon);
        layout.addView(hint);
        layout.addView(cancel);
        // The helper drives these views and reports back to this fragment through the Callback
        // methods below.
        fingerprintUiHelper = new FingerprintUiHelper(fingerprintManager, icon, title, hint, errorIcon, cancel,
                this, activity);
        fingerprintUiHelper.setOnScreen(onScreenList != null && onScreenList.length > 0);
        // The button uses the same path as a cancel reported by the helper.
        cancel.setOnClickListener(v -> onCancel());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stage == Stage.FINGERPRINT_AUTH && fingerprintUiHelper != null) {
            fingerprintUiHelper.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here means the sensor is not held while the dialog is hidden.
        if (fingerprintUiHelper != null) {
            fingerprintUiHelper.stopListening();
        }
    }

    private FingerPrintInterface screen() {
        Activity activity = getActivity();
        // Null when there is no host or the host does not implement the interface. In that case an
        // outcome only dismisses the dialog.
        return activity instanceof FingerPrintInterface ? (FingerPrintInterface) activity : null;
    }

    @Override
    public void onAuthenticated() {
        FingerPrintInterface screen = screen();
        // dismissAllowingStateLoss does not throw when the host's state has already been saved, as
        // it can be when a sensor result arrives late.
        dismissAllowingStateLoss();
        if (screen != null) {
            screen.onOk();
        }
    }

    @Override
    public void onError(int code, String message) {
        FingerPrintInterface screen = screen();
        dismissAllowingStateLoss();
        if (screen != null) {
            // The helper's code and message are passed on unchanged.
            screen.passError(code, message);
        }
    }

    @Override
    public void onLockout() {
        FingerPrintInterface screen = screen();
        dismissAllowingStateLoss();
        if (screen != null) {
            screen.onLockout();
        }
    }

    @Override
    public void onCancel() {
        FingerPrintInterface screen = screen();
        dismissAllowingStateLoss();
        if (screen != null) {
            screen.onCancel();
        }
    }
}
