/*
 * Hosts a MainProcessor inside an activity. onCreate sets a layout that an intent extra can
 * choose, registers a lifecycle observer, creates the controller, gives it the
 * ActivityFinishHandler and passes it the launching intent. A message to that handler releases and
 * clears the controller and then finishes. When the observer reports the app going to the
 * background, onStopBackground unregisters it, calls onLogSent and finishes. A weak static
 * reference to the latest created instance is published through getInstance.
 */
package com.priretec.onepass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.lifecycle.IOPLifeCycleListener;
import com.priretec.onepass.common.lifecycle.OPLifeCycle;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;

import java.lang.ref.WeakReference;

public class OPBackgroundActivity extends OPBaseActivity implements IOPLifeCycleListener {

    private static final String LOG_TAG = "";
    private OPLifeCycle lifeCycle = null; //!< 라이프사이클 관찰자
    private OPHandler handler = new ActivityFinishHandler(this);
    private MainProcessor controller = null;
    private ResultReceiver resultReceiver = null;
    /**
     * Held weakly so the static field does not keep a finished activity alive; each onCreate
     * overwrites it, so it names the most recently created instance.
     */
    private static WeakReference<OPBackgroundActivity> instance;


    public static final String DEFAULT_TEXT = "";

    /**
     * Static accessors that ActivityFinishHandler uses to read and clear the private controller;
     * setController returns the value it stored.
     */
    public static MainProcessor getController(OPBackgroundActivity b) {
        return b.controller;
    }

    public static MainProcessor setController(OPBackgroundActivity b, MainProcessor controller) {
        b.controller = controller;
        return controller;
    }

    public static WeakReference getInstance() { return instance; }

    /****************************************************************************************************************
     * Life Cycle Method
     ****************************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(LOG_TAG, ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""));
        applyContentLayout();

        this.lifeCycle = new OPLifeCycle(this);
        this.lifeCycle.addObserver();

        controller = new MainProcessor();

        // The handler is attached before the intent is passed on, so it is already in place while
        // handleIntent runs.
        controller.setHandler(handler);

        controller.handleIntent(getIntent(), this);

        OPBackgroundActivity.instance = new WeakReference<OPBackgroundActivity>(OPBackgroundActivity.this);
        OnePassLogger.d(LOG_TAG, ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            OPLoggerManager logger = OPLoggerManager.getInstance(AuthPubKey.unscramble(""));
            // The logger's dialog is dismissed only while it reports processing, and only while a
            // controller exists; ActivityFinishHandler sets that field to null.
            if (logger.isProcessing()) logger.dismissDialog();
        }
    }

    @Override
    public void onStopBackground(boolean state) {
        OnePassLogger.i(LOG_TAG, AuthPubKey.unscramble(""), ObjectCheck.xorDecode(""));
        if(lifeCycle != null) lifeCycle.removeObserver();
        if(controller != null) {
            controller.onLogSent();
        }
        finish();
        OnePassLogger.i(LOG_TAG, AuthPubKey.unscramble(""), ObjectCheck.xorDecode(""));
    }

    /****************************************************************************************************************
     * Func Method
     ****************************************************************************************************************/

    public static void sendFinishMessage() {
        // Static, so callers need no activity instance; it posts an empty message with what 0 to a
        // new FinishMessageHandler.
        new FinishMessageHandler().sendEmptyMessage(0);
    }

    private void applyContentLayout() {
        OnePassLogger.d(LOG_TAG, ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""));
        int resourceId = RaonUtil.getResourceId(ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""), this);
        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra(ObjectCheck.xorDecode(""))) {
                int type = intent.getIntExtra(AuthPubKey.unscramble(""), 0);
                // Same as type != 0: an extra of 5 or -2 replaces the looked-up id, while 0 (also
                // the default when the extra cannot be read as an int) keeps it.
                if(type > 0 || type < 0) resourceId = type;
            }
        }
        // Non-negative ids are set directly; among negative ids only -2 loads a second looked-up
        // layout, and any other negative value leaves no content view set.
        if(resourceId >= 0) {
            setContentView(resourceId);
        } else {
            if(resourceId == -2) setContentView(RaonUtil.getResourceId(ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""), this));
        }
        OnePassLogger.d(LOG_TAG, ObjectCheck.xorDecode(""), AuthPubKey.unscramble(""));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Suppresses the transition animation for every activity started with the two-argument
        // form.
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(0, 0);
    }

}
