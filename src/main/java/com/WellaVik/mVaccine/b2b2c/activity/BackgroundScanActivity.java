/*
 * An Android activity that runs a background scan with little or no visible UI. onCreate reads
 * dozens of launch flags from the Intent into fields and copies some of them into static
 * ScanConfig values. It then builds an Options object and a ScanWorker tied to a main-looper
 * ScanMessageHandler, and calls startScan directly or after a notification-permission check.
 * startScan posts a progress notification and toast, updates the package database, and then either
 * signals the handler, starts ScanStopRunnable on a new thread, or hands a result back through
 * ResourceUtils.sendResult and finishes. The static toast, scanWorker and scanResultListener are
 * shared by every instance and reached by the Companion methods and cancelToast.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import common.AppUtils;
import common.ScanStatistics;
import common.StatisticsAccessor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.z_2;

import callbacks.ActionCallback;

import checks.NullChecks;

import text.StringDecoder;

import com.WellaVik.mVaccine.b2b2c.service.RemoveNotificationService;

import config.ScanConfig;

import app.scan.ScanWorker;
import app.scan.dialog.ScanStopRunnable;
import app.scan.ui.ScanClickListener;
import app.scan.ui.ScanMessageHandler;

import app.asset.sync.AssetInstaller;
import app.asset.sync.ResultCallback;
import app.database.DatabaseHelper;
import app.toast.ContextHelper;

import logging.LogUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import config.Options;

import resources.ResourceUtils;

import scan.PermissionGuideActivity;
import scan.ScanDataSource;

import text.StringMatcher;

import org.spongycastle.math.ec.a_2;

import vpn.ui.AxBroadcastReceiver;

import java.util.ArrayList;

public final class BackgroundScanActivity extends Activity {
    /**
     * Listener shared by all instances. Only the Companion SetScanListener overloads assign it,
     * either directly or by wrapping an ActionCallback in a ScanResultBridge.
     */
    public static ResultCallback scanResultListener;
    /**
     * The one toast shown by showToast, kept static so it lives across instances. While it is
     * non-null, showToast does nothing; cancelToast cancels it and sets it back to null so the
     * next showToast builds a new one.
     */
    public static Toast toast;
    /**
     * Worker built at the end of onCreate and replaced on every create. Companion.setRootFlag
     * writes its stage field only while it is non-null.
     */
    public static ScanWorker scanWorker;
    public static final Companion Companion = new Companion(null);
    public static final String TAG;

    /**
     * Package entries that startScan loads from DatabaseHelper after stale entries are removed. A
     * non-empty list makes startScan send message 0x61 to the handler.
     */
    public ArrayList appList;
    public ProgressDialog progressDialog;
    public boolean autoClose;
    public boolean finishOnEnd;
    public String scanTarget;
    public boolean delayedMessage;
    public TextView countView;
    /**
     * Set to true only after onCreate builds the full layout, which is when displayMode is 1 and
     * fromIntent is set. Until then onBackPressed ignores the back key.
     */
    public boolean backAllowed;
    public boolean logEnabled;
    public boolean rootRequested;
    public boolean notifyFlag;
    /**
     * Read from the Intent with a default of 0. onCreate turns the values 1 and 2 into 3 before
     * the value goes into Options.
     */
    public int scanMode;
    public boolean silentMode;
    public boolean showCount;
    public AlertDialog dialogAlert;
    public boolean showDetails;
    public int resultCode;
    public String packageFilter;
    public boolean wifiOnly;
    public AxBroadcastReceiver receiver;
    /**
     * Read from the Intent. In startScan it is one of the three flags that, when all false, lets
     * wifiOnly turn deepScan on.
     */
    public boolean scanFlag;
    public boolean notifyEnabled;
    public String targetPackage;
    public NotificationManager notificationManager;
    public boolean fullLog;
    public TextView resultView;
    /**
     * Handler on the main looper, created in onCreate before any other work. startScan,
     * postScanNotification and ScanWorker post their messages through it, so any code that sends
     * to it must run after onCreate.
     */
    public ScanMessageHandler handler;
    public AlertDialog dialogSecondary;
    /**
     * True when the launching Intent asked for the visible layout. It also decides whether
     * startScan shows its toast and notification and whether it finishes at the end.
     */
    public boolean fromIntent;
    public boolean updateCheck;
    public boolean extendedScan;
    public boolean deepScan;
    public boolean checkRoot;
    public AlertDialog dialogTertiary;
    public boolean autoScan;
    public boolean showNotification;
    public boolean vibrate;
    public boolean showToastFlag;
    public boolean keepAlive;
    public boolean allowRetry;
    public String title;
    public String subtitle;
    public String message;
    public String labelText;
    public boolean quickMode;
    public boolean showToastLong;
    public String extraText;
    public boolean exitOnFinish;
    public String scanLabel;
    public boolean useLegacy;
    public boolean verbose;
    public String logTag;
    public int scanLevel;

    static {
        LogUtils.decode("");
        // TAG is set once here and serves as the log tag for almost every debug and error call in
        // this class.
        TAG = "";
    }

    /**
     * Any field not given a value here starts as false, 0 or null. Most of these defaults are
     * later overwritten in onCreate with the Intent extra, using that call's own default value.
     */
    public BackgroundScanActivity() {
        super();

        showNotification = true;
        vibrate = true;
        showToastFlag = true;
        keepAlive = true;
        allowRetry = true;
        title = "";
        subtitle = "";
        message = "";
        labelText = "";
        quickMode = true;
        showToastLong = true;
        extraText = "";
        exitOnFinish = true;
        scanLabel = "";
        useLegacy = true;
        verbose = true;
        logTag = "";
        scanLevel = 1;
    }

    /**
     * Static entry point that forwards to the Companion, so Java callers do not need the Companion
     * instance.
     */
    @Keep
    public static final void SetScanListener(ActionCallback listener) {
        BackgroundScanActivity.Companion.SetScanListener(listener);
    }

    @Keep
    public static final void SetScanListener(ResultCallback listener) {
        BackgroundScanActivity.Companion.SetScanListener(listener);
    }

    /**
     * Lets the next showToast call create and show a fresh toast. Without this call, the static
     * toast stays non-null and showToast stays silent.
     */
    public static void cancelToast() {
        Toast current = BackgroundScanActivity.toast;
        if(current != null) {
            current.cancel();
            BackgroundScanActivity.toast = null;
        }
    }

    /**
     * Posts the "scan in progress" notification under id 12345 and cancels the result notification
     * under id 123456, which postResultNotification posts as 0x1E240. Its PendingIntent reopens
     * this activity with the current flags. It is only called from startScan when fromIntent is
     * false and the target does not match the decoded key.
     */
    public final void postScanNotification() {
        String titleKey = LogUtils.decode("");
        String titleText = this.getString(ResourceUtils.getResourceId(this, titleKey, AppUtils.decode("")));
        NullChecks.checkExpression(titleText, LogUtils.decode(""));
        String messageKey = AppUtils.decode("");
        String messageText = this.getString(ResourceUtils.getResourceId(this, messageKey, LogUtils.decode("")));
        NullChecks.checkExpression(messageText, AppUtils.decode(""));
        String descKey = LogUtils.decode("");
        String descText = this.getString(ResourceUtils.getResourceId(this, descKey, AppUtils.decode("")));
        NullChecks.checkExpression(descText, LogUtils.decode(""));
        // Tapping the notification relaunches this same activity. The extras copy the current
        // boolean settings so that onCreate can read them back.
        Intent intent = new Intent(this.getApplicationContext(), BackgroundScanActivity.class);
        intent.putExtra(AppUtils.decode(""), this.notifyEnabled);
        intent.putExtra(LogUtils.decode(""), this.useLegacy);
        intent.putExtra(AppUtils.decode(""), this.verbose);
        intent.putExtra(LogUtils.decode(""), this.wifiOnly);
        intent.putExtra(AppUtils.decode(""), this.checkRoot);
        intent.putExtra(LogUtils.decode(""), this.fullLog);
        intent.putExtra(AppUtils.decode(""), this.showDetails);
        intent.putExtra(LogUtils.decode(""), this.autoClose);
        intent.putExtra(AppUtils.decode(""), this.silentMode);
        intent.putExtra(LogUtils.decode(""), this.logEnabled);
        intent.putExtra(AppUtils.decode(""), this.deepScan);
        intent.putExtra(LogUtils.decode(""), this.rootRequested);
        intent.putExtra(AppUtils.decode(""), this.showNotification);
        intent.putExtra(LogUtils.decode(""), this.vibrate);
        intent.putExtra(AppUtils.decode(""), this.quickMode);
        intent.putExtra(LogUtils.decode(""), this.showCount);
        intent.putExtra(AppUtils.decode(""), this.showToastLong);
        intent.putExtra(LogUtils.decode(""), this.exitOnFinish);
        intent.putExtra(AppUtils.decode(""), this.autoScan);
        // This extra is always true, so the relaunched activity can be told apart from a first
        // launch.
        intent.putExtra(LogUtils.decode(""), true);
        // The combined flags reuse an existing task and instance: NEW_TASK is needed because the
        // intent starts from a notification, and CLEAR_TOP with SINGLE_TOP drops any activities
        // stacked above this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent that has the same
        // request code 0 and the same target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NullChecks.checkExpression(pendingIntent, AppUtils.decode(""));
        // When showNotification is false, the whole notification block is skipped, but the delayed
        // handler message below can still be sent.
        if(this.showNotification) {
            LogUtils.decode("");

            int sdkInt = Build.VERSION.SDK_INT;
            String iconLabel = AppUtils.decode("");

            String version = new StringBuilder().insert(0, LogUtils.decode("")).append(sdkInt).toString();
            LogUtils.debug(BackgroundScanActivity.TAG, version);

            Context appContext = this.getApplicationContext();
            NullChecks.checkExpression(appContext, AppUtils.decode(""));
            // The strings are passed in the order message, title, description, and the last
            // argument is false. postResultNotification passes them in the order title, message,
            // description with true, so check buildNotification's signature before changing either
            // call.
            Notification notification = AppUtils.buildNotification(appContext, pendingIntent, messageText, titleText, descText, ResourceUtils.getResourceId(this, LogUtils.decode(""), iconLabel), this.notifyFlag, this.silentMode, false);

            NotificationManager manager = (NotificationManager)this.getSystemService(AppUtils.decode(""));
            this.notificationManager = manager;
            if(manager != null) {
                // Posts the progress notification first and then clears the result notification
                // left by an earlier run, so only one of the two is shown at a time.
                manager.notify(12345, notification);
            }
            NotificationManager managerRef = this.notificationManager;
            if(managerRef != null) {
                managerRef.cancel(123456);
            }

            // Starts RemoveNotificationService after the notification is posted. It only runs when
            // showNotification is true.
            this.startService(new Intent(this.getApplicationContext(), RemoveNotificationService.class));
        }
        // When delayedMessage was set by the Intent, message 20 reaches the handler 2000 ms later.
        if(this.delayedMessage) {
            ScanMessageHandler handler = this.handler;
            if(handler != null) {
                handler.sendEmptyMessageDelayed(20, 2000L);
            }
        }
    }

    /**
     * Posts the result notification under id 0x1E240, which is 123456 in decimal, after cancelling
     * the progress notification under id 12345. Its PendingIntent opens ResultLogActivity with the
     * scan target and the current flags.
     */
    public final void postResultNotification() {
        String tagValue = LogUtils.decode("");
        String tagName = BackgroundScanActivity.TAG;
        LogUtils.debug(tagName, tagValue);
        String msgKey = AppUtils.decode("");
        String messageText = this.getString(ResourceUtils.getResourceId(this, msgKey, LogUtils.decode("")));
        NullChecks.checkExpression(messageText, AppUtils.decode(""));
        String titleKey = LogUtils.decode("");
        String titleText = this.getString(ResourceUtils.getResourceId(this, titleKey, AppUtils.decode("")));
        NullChecks.checkExpression(titleText, LogUtils.decode(""));
        String descKey = AppUtils.decode("");
        String descText = this.getString(ResourceUtils.getResourceId(this, descKey, LogUtils.decode("")));
        NullChecks.checkExpression(descText, AppUtils.decode(""));
        // Unlike postScanNotification, this PendingIntent targets ResultLogActivity. The request
        // code is 0 in both, but because the component differs, Android treats them as separate
        // PendingIntents.
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(LogUtils.decode(""), this.scanTarget);
        // This boolean extra is fixed at false here, while postScanNotification fixes its own
        // marker extra at true.
        intent.putExtra(AppUtils.decode(""), false);
        intent.putExtra(LogUtils.decode(""), this.notifyEnabled);
        intent.putExtra(AppUtils.decode(""), this.useLegacy);
        intent.putExtra(LogUtils.decode(""), this.verbose);
        intent.putExtra(AppUtils.decode(""), this.wifiOnly);
        intent.putExtra(LogUtils.decode(""), this.checkRoot);
        intent.putExtra(AppUtils.decode(""), this.fullLog);
        intent.putExtra(LogUtils.decode(""), this.showDetails);
        intent.putExtra(AppUtils.decode(""), this.autoClose);
        intent.putExtra(LogUtils.decode(""), this.silentMode);
        intent.putExtra(AppUtils.decode(""), this.logEnabled);
        intent.putExtra(LogUtils.decode(""), this.deepScan);
        intent.putExtra(AppUtils.decode(""), this.rootRequested);
        intent.putExtra(LogUtils.decode(""), this.showNotification);
        intent.putExtra(AppUtils.decode(""), this.vibrate);
        intent.putExtra(LogUtils.decode(""), this.notifyFlag);
        intent.putExtra(AppUtils.decode(""), this.delayedMessage);
        intent.putExtra(LogUtils.decode(""), this.showCount);
        intent.putExtra(AppUtils.decode(""), this.quickMode);
        // showNotification, vibrate and checkRoot are each put a second time under a different
        // decoded key.
        intent.putExtra(LogUtils.decode(""), this.showNotification);
        intent.putExtra(AppUtils.decode(""), this.vibrate);
        intent.putExtra(LogUtils.decode(""), this.checkRoot);
        intent.putExtra(AppUtils.decode(""), this.autoScan);
        intent.putExtra(LogUtils.decode(""), AppUtils.decode(""));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NullChecks.checkExpression(pendingIntent, LogUtils.decode(""));

        AppUtils.decode("");
        String version = LogUtils.decode("");

        Context appContext = this.getApplicationContext();
        NullChecks.checkExpression(appContext, AppUtils.decode(""));
        Notification notification = AppUtils.buildNotification(appContext, pendingIntent, titleText, messageText, descText, ResourceUtils.getResourceId(this, LogUtils.decode(""), version), this.notifyFlag, this.silentMode, true);
        NotificationManager manager = (NotificationManager)this.getSystemService(AppUtils.decode(""));
        this.notificationManager = manager;
        if(manager != null) {
            manager.cancel(12345);
        }
        NotificationManager managerRef = this.notificationManager;
        if(managerRef != null) {
            managerRef.notify(0x1E240, notification);
        }

        Context ctx = this.getApplicationContext();
        NullChecks.checkExpression(ctx, LogUtils.decode(""));
        // When notifications are blocked, the result goes back through sendResult with code 1300
        // and an empty array, and RemoveNotificationService is not started.
        if(!ContextHelper.areNotificationsEnabled(ctx)) {
            String verboseMsg = AppUtils.decode("");
            LogUtils.debug(tagName, verboseMsg);
            String[] perms = {};
            ResourceUtils.sendResult(this, perms, 1300);
            return;
        }
        this.startService(new Intent(this.getApplicationContext(), RemoveNotificationService.class));
    }

    /**
     * Shows a custom-layout toast centred on screen. Gravity 17 is Gravity.CENTER, and duration 1
     * is Toast.LENGTH_LONG. The duration argument is only written to the log and does not change
     * how long the toast shows. Nothing is shown while a previous toast is still held in the
     * static field.
     */
    public final void showToast(int layoutId, int duration) {
        String durationText = new StringBuilder().insert(0, LogUtils.decode("")).append(duration).toString();
        String tagVal = BackgroundScanActivity.TAG;
        LogUtils.debug(tagVal, durationText);
        try {
            if(BackgroundScanActivity.toast == null) {
                // The toast is stored statically before its view is inflated. If the inflation
                // throws OutOfMemoryError, the field keeps a toast that has no view, and later
                // calls skip it until cancelToast runs.
                BackgroundScanActivity.toast = new Toast(this.getApplicationContext());
                BackgroundScanActivity.toast.setView(LayoutInflater.from(this.getApplicationContext()).inflate(layoutId, null));
                if(BackgroundScanActivity.toast != null) {
                    BackgroundScanActivity.toast.setGravity(17, 0, 0);
                }
                if(BackgroundScanActivity.toast != null) {
                    BackgroundScanActivity.toast.setDuration(1);
                }
                Toast tempToast = BackgroundScanActivity.toast;
                if(tempToast != null) {
                    tempToast.show();
                }
            }
        }
        catch(OutOfMemoryError exception) {
            String memMsg = AppUtils.decode("");
            String errorMsg = new StringBuilder().insert(0, memMsg).append(exception.getMessage()).toString();
            LogUtils.error(tagVal, errorMsg);
        }
    }

    /**
     * Starts the BackgroundScan component with the scan target, the notification flags,
     * requestCode and extra. Only the first entry of providers is passed on, and nothing is added
     * when the varargs array is empty. After the launch it checks notification permission the same
     * way postResultNotification does.
     */
    public final void launchBackgroundScan(int requestCode, String extra, String... providers) {
        Intent intent = new Intent(this.getApplicationContext(), BackgroundScan.class);
        intent.putExtra(LogUtils.decode(""), true);
        intent.putExtra(AppUtils.decode(""), this.scanTarget);
        intent.putExtra(LogUtils.decode(""), false);
        intent.putExtra(AppUtils.decode(""), this.notifyFlag);
        intent.putExtra(LogUtils.decode(""), this.delayedMessage);
        intent.putExtra(AppUtils.decode(""), requestCode);
        intent.putExtra(LogUtils.decode(""), extra);
        intent.putExtra(AppUtils.decode(""), this.checkRoot);
        // requestCode 0x4B0, which is 1200, adds flag 0x4000000, which is
        // Intent.FLAG_ACTIVITY_CLEAR_TOP.
        if(requestCode == 0x4B0) {
            intent.addFlags(0x4000000);
        }

        if(providers.length != 0) {
            intent.putExtra(LogUtils.decode(""), providers[0]);
        }
        ResourceUtils.launch(this, intent);

        Context ctx = this.getApplicationContext();
        NullChecks.checkExpression(ctx, AppUtils.decode(""));
        if(!ContextHelper.areNotificationsEnabled(ctx)) {
            String verboseMsg = LogUtils.decode("");
            LogUtils.debug(BackgroundScanActivity.TAG, verboseMsg);
            String[] perms = {};
            ResourceUtils.sendResult(this, perms, 1300);
            return;
        }
        this.startService(new Intent(this.getApplicationContext(), RemoveNotificationService.class));
    }

    /**
     * Decides how a scan proceeds, in this order. First it normalises the target and may show the
     * toast and notification. If targetPackage matches, it records it in the database and signals
     * message 0x61, then returns. If assets are not ready and fromIntent is false, it starts
     * ScanStopRunnable and returns. Otherwise it loads package entries, then reports back through
     * sendResult with code 1000 and finishes, depending on displayMode and fromIntent.
     */
    public final void startScan() {
        String currentTarget = this.scanTarget;
        // A null target becomes "" so that the later comparisons and the Intent extras never see
        // null.
        if(currentTarget == null || NullChecks.areEqual(currentTarget, "")) {
            this.scanTarget = "";
        }
        // The toast and progress notification appear only for non-UI launches whose target differs
        // from the decoded key. A UI launch (fromIntent) skips both.
        if(!this.fromIntent && !NullChecks.areEqual(LogUtils.decode(""), this.scanTarget)) {
            if(this.showToastLong) {
                int layoutId;
                // ScanConfig.quickMode is the 1/0 copy of quickMode written in onCreate. The two
                // branches pick a layout and pass 2000 or 10000, but showToast only logs that
                // value.
                if(ScanConfig.quickMode == 1) {
                    layoutId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    long tdur = 2000L;
                    int dur = (int)tdur;
                    this.showToast(layoutId, dur);
                }
                else {
                    layoutId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    long tdur = 10000L;
                    int dur = (int)tdur;
                    this.showToast(layoutId, dur);
                }
            }
            else if(this.showToastFlag) {
                // This short plain toast (duration 0 is LENGTH_SHORT) is used only when the custom
                // long toast is turned off.
                Toast.makeText(this.getApplicationContext(), this.getString(ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""))), 0).show();
            }

            this.postScanNotification();
        }
        // With wifiOnly set and none of scanFlag, deepScan or rootRequested set, deepScan is
        // switched on. For example, the Intent defaults wifiOnly=true, scanFlag=false,
        // deepScan=false and rootRequested=false give deepScan=true. This happens after onCreate
        // has already copied deepScan into Options, so only later reads of the field see the
        // change.
        if(this.wifiOnly) {
            if(!this.scanFlag && !this.deepScan && !this.rootRequested) {
                this.deepScan = true;
            }
        }

        String pkg = this.targetPackage;
        // The target-package path needs a non-empty targetPackage that StringMatcher accepts. A
        // null packageFilter is looked up and stored as "".
        if(pkg != null && !NullChecks.areEqual("", pkg) && StringMatcher.matches(pkg, AppUtils.decode(""))) {
            ScanDataSource store = DatabaseHelper.guard;
            Context ctx = this.getApplicationContext();
            NullChecks.checkExpression(ctx, LogUtils.decode(""));
            DatabaseHelper db = store.getInstance(ctx);

            boolean hasTarget = db.containsEntry(this.packageFilter == null ? "" : this.packageFilter);
            // The insert is made only when no entry exists for packageFilter, so repeated launches
            // do not add the same record twice.
            if(!hasTarget) {
                Context secondCtx = this.getApplicationContext();
                NullChecks.checkExpression(secondCtx, AppUtils.decode(""));
                DatabaseHelper secondDb = store.getInstance(secondCtx);
                String inner = this.packageFilter != null ? this.packageFilter : "";
                secondDb.insertRecord(inner, pkg, LogUtils.decode(""));
            }
            ScanMessageHandler handler = this.handler;
            if(handler != null) {
                handler.sendEmptyMessage(0x61);
            }
            return;
        }
        String verboseMsg = AppUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, (verboseMsg + ScanConfig.displayMode));
        LogUtils.debug(BackgroundScanActivity.TAG, (LogUtils.decode("") + AssetInstaller.ready));
        // When assets are not ready and the launch is not from the UI, message 100 goes to the
        // handler, but only when wifiOnly is false and quickMode is true. ScanStopRunnable then
        // runs on a new thread and the method returns before any package list is loaded.
        if(!AssetInstaller.ready && !this.fromIntent) {
            if(!this.wifiOnly && this.quickMode) {
                ScanMessageHandler handler = this.handler;
                if(handler != null) {
                    handler.sendEmptyMessage(100);
                }
            }
            try {
                new Thread(ScanStopRunnable.instance).start();
                return;
            }
            catch(OutOfMemoryError exception) {
                String[] memPerms = {};
                ResourceUtils.sendResult(this, memPerms, 1000);
                this.finish();
                return;
            }
        }
        try {
            Context ctx = this.getApplicationContext();
            NullChecks.checkExpression(ctx, AppUtils.decode(""));
            PackageManager packageManager = ctx.getPackageManager();
            NullChecks.checkExpression(packageManager, LogUtils.decode(""));
            ArrayList roots;
            // checkRoot picks listAllEntries and otherwise listEntries. In both cases
            // removeUninstalledPackages is given the PackageManager and the same list, and the
            // result is kept in appList.
            if(this.checkRoot) {
                ScanDataSource store = DatabaseHelper.guard;
                Context dbContext = this.getApplicationContext();
                NullChecks.checkExpression(dbContext, AppUtils.decode(""));
                DatabaseHelper db = store.getInstance(dbContext);
                Context listContext = this.getApplicationContext();
                NullChecks.checkExpression(listContext, LogUtils.decode(""));
                roots = store.getInstance(listContext).listAllEntries();
                db.removeUninstalledPackages(packageManager, roots);
            }
            else {
                ScanDataSource store = DatabaseHelper.guard;
                Context dbContext = this.getApplicationContext();
                NullChecks.checkExpression(dbContext, AppUtils.decode(""));
                DatabaseHelper db = store.getInstance(dbContext);
                Context listContext = this.getApplicationContext();
                NullChecks.checkExpression(listContext, LogUtils.decode(""));
                roots = store.getInstance(listContext).listEntries();
                db.removeUninstalledPackages(packageManager, roots);
            }
            this.appList = roots;
        }
        catch(Exception exception) {
            String errorMsg = AppUtils.decode("");
            a_2.h(exception, new StringBuilder().insert(0, errorMsg), BackgroundScanActivity.TAG);
        }
        // finish() does not return from this method, so the displayMode and fromIntent checks
        // below still run after message 0x61 is sent.
        if(this.appList != null && !this.appList.isEmpty()) {
            ScanMessageHandler handler = this.handler;
            if(handler != null) {
                handler.sendEmptyMessage(0x61);
            }
            this.finish();
        }
        // displayMode 0 comes from autoScan being false in onCreate. In that case the caller gets
        // code 1000 and the activity finishes, even for a UI launch.
        if(ScanConfig.displayMode == 0) {
            String[] perms = {};
            ResourceUtils.sendResult(this, perms, 1000);
            this.finish();
            return;
        }
        // With displayMode 1 and fromIntent true, the activity stays open showing its layout.
        // Every other launch reports code 1000 and finishes.
        if(!this.fromIntent) {
            String[] perms = {};
            ResourceUtils.sendResult(this, perms, 1000);
            this.finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String codeMsg = LogUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, (codeMsg + resultCode));
        // Only request code 0x309 is handled. Its result code is passed on unchanged to whoever
        // started this activity, and then the activity closes.
        if(requestCode == 0x309) {
            this.setResult(resultCode);
            this.finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // The back key is ignored until the full layout has been built.
        if(this.backAllowed) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, which
        // is why it comes first. The zero transitions suppress the open animation.
        this.requestWindowFeature(1);
        this.overridePendingTransition(0, 0);
        Intent intent = this.getIntent();
        // With no Intent, nothing is set up: there is no handler, no worker and no scan.
        if(intent != null) {
            Looper looperRef = Looper.getMainLooper();
            NullChecks.checkExpression(looperRef, AppUtils.decode(""));
            this.handler = new ScanMessageHandler(this, looperRef);
            ScanDataSource store = DatabaseHelper.guard;
            Context initContext = this.getApplicationContext();
            NullChecks.checkExpression(initContext, LogUtils.decode(""));
            // Clears the DatabaseHelper table on every create with an Intent, before any flag is
            // read, so startScan starts from an empty table.
            store.getInstance(initContext).clearTable();
            this.exitOnFinish = intent.getBooleanExtra(AppUtils.decode(""), true);

            String labelKey = LogUtils.decode("");
            String labelText = this.getString(ResourceUtils.getResourceId(this, labelKey, AppUtils.decode("")));
            NullChecks.checkExpression(labelText, LogUtils.decode(""));
            this.labelText = labelText;
            // This early read of showCount decides only the statistics row built in the layout
            // below. It is read again from the Intent later and can then be cleared by the
            // restriction check.
            this.showCount = intent.getBooleanExtra(AppUtils.decode(""), false);
            this.fromIntent = intent.getBooleanExtra(LogUtils.decode(""), false);
            String logTag = BackgroundScanActivity.TAG;
            if(this.fromIntent) {
                // ScanConfig.displayMode is written further down in this method, so this check
                // sees the value left by an earlier create, or the static initial value on the
                // first one.
                int displayMode = ScanConfig.displayMode;
                if(displayMode == 1) {
                    // The theme is applied only when the resource lookup returns a non-zero id,
                    // since 0 means the resource was not found.
                    if(ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode("")) != 0) {
                        int themeId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                        this.setTheme(themeId);
                    }

                    int contentLayout = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    this.setContentView(contentLayout);

                    int titleId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    TextView titleView = (TextView)this.findViewById(titleId);

                    int iconId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    ImageView iconView = (ImageView)this.findViewById(iconId);

                    int backId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    RelativeLayout backButton = (RelativeLayout)this.findViewById(backId);
                    NullChecks.checkExpression(titleView, AppUtils.decode(""));
                    Context appContext = this.getApplicationContext();
                    NullChecks.checkExpression(appContext, LogUtils.decode(""));
                    z_2.a("");

                    PackageManager pm = appContext.getPackageManager();
                    ApplicationInfo appInfo;
                    try {
                        // If the package lookup fails, the error is logged and appInfo stays null,
                        // so the title falls back to the empty label.
                        appInfo = pm.getApplicationInfo(appContext.getApplicationInfo().packageName, 0);
                    }
                    catch(PackageManager.NameNotFoundException exception) {
                        ResourceUtils.decode("");
                        LogUtils.error("", new StringBuilder().insert(0, z_2.a("")).append(exception.getMessage()).toString());
                        appInfo = null;
                    }
                    CharSequence appName = "";
                    if(appInfo != null) {
                        appName = pm.getApplicationLabel(appInfo);
                    }
                    // getApplicationLabel's result is checked explicitly, and a null result throws
                    // NullPointerException.
                    if(appName == null) {
                        String nullMsg = ResourceUtils.decode("");
                        throw new NullPointerException(nullMsg);
                    }
                    titleView.setText(((String)appName));
                    iconView.setImageDrawable(this.getApplicationInfo().loadIcon(this.getPackageManager()));

                    // Code 3 tells the shared ScanClickListener which action this button runs.
                    backButton.setOnClickListener(new ScanClickListener(3, this));

                    StringBuilder netBuilder = new StringBuilder().insert(0, AppUtils.decode(""));
                    Context ctxRef = this.getApplicationContext();
                    NullChecks.checkExpression(ctxRef, LogUtils.decode(""));
                    z_2.a("");
                    // The service object is cast to ConnectivityManager, so the decoded name must
                    // be the connectivity service, and null is rejected with an exception first.
                    Object serviceObj = ctxRef.getSystemService(ResourceUtils.decode(""));
                    if(serviceObj == null) {
                        String nullMsg = z_2.a("");
                        throw new NullPointerException(nullMsg);
                    }

                    boolean hasNetwork;
                    NetworkInfo netInfo = ((ConnectivityManager)serviceObj).getActiveNetworkInfo();
                    // only Wi-Fi (1) and mobile (0) connections count as a network
                    if(netInfo != null && (netInfo.getType() == 1 || netInfo.getType() == 0)) {
                        hasNetwork = true;
                    }
                    else {
                        ResourceUtils.decode("");
                        LogUtils.debug("", z_2.a(""));
                        hasNetwork = false;
                    }
                    // hasNetwork is only written to the log and does not change what happens next.
                    LogUtils.debug(logTag, netBuilder.append(hasNetwork).toString());
                    int resultId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    this.resultView = (TextView)this.findViewById(resultId);
                    int countId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                    this.countView = (TextView)this.findViewById(countId);
                    if(this.showCount) {
                        int showId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                        TextView showTextView = (TextView)this.findViewById(showId);
                        if(showTextView != null) {
                            StringBuilder sb = new StringBuilder().insert(0, AppUtils.decode(""));
                            StatisticsAccessor dbRef = ScanStatistics.accessor;
                            Context ctx = this.getApplicationContext();
                            NullChecks.checkExpression(ctx, LogUtils.decode(""));
                            showTextView.setText(sb.append(((ScanStatistics)dbRef.getInstance(ctx)).getTotalCount()).toString());
                        }
                    }
                    else {
                        int hideId = ResourceUtils.getResourceId(this, AppUtils.decode(""), LogUtils.decode(""));
                        TextView hideTextView = (TextView)this.findViewById(hideId);
                        if(hideTextView != null) {
                            // Visibility 8 is View.GONE, so the hidden row takes no space in the
                            // layout.
                            hideTextView.setVisibility(8);
                        }
                    }

                    // The two counters are filled from ScanStatistics whether or not showCount is
                    // set, and each is skipped when its view is missing from the layout.
                    TextView infoTextView = this.countView;
                    if(infoTextView != null) {
                        StringBuilder sb = new StringBuilder().insert(0, AppUtils.decode(""));
                        StatisticsAccessor dbRef = ScanStatistics.accessor;
                        Context ctx = this.getApplicationContext();
                        NullChecks.checkExpression(ctx, LogUtils.decode(""));
                        infoTextView.setText(sb.append(((ScanStatistics)dbRef.getInstance(ctx)).getScannedCount()).toString());
                    }
                    TextView resultTextView = this.resultView;
                    if(resultTextView != null) {
                        StringBuilder sb = new StringBuilder().insert(0, AppUtils.decode(""));
                        StatisticsAccessor dbRef = ScanStatistics.accessor;
                        Context ctx = this.getApplicationContext();
                        NullChecks.checkExpression(ctx, LogUtils.decode(""));
                        resultTextView.setText(sb.append(((ScanStatistics)dbRef.getInstance(ctx)).getThreatCount()).toString());
                    }
                    this.backAllowed = true;
                }
                else if(displayMode == -1) {
                    this.finish();
                    Context appContext = this.getApplicationContext();
                    NullChecks.checkExpression(appContext, AppUtils.decode(""));
                    AppUtils.cancelNotification(appContext, 12345);
                }
            }
            this.notifyEnabled = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.autoClose = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.logEnabled = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.silentMode = intent.getBooleanExtra(AppUtils.decode(""), false);
            this.finishOnEnd = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.showNotification = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.vibrate = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.showToastFlag = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.keepAlive = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.showToastLong = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.autoScan = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.scanTarget = intent.getStringExtra(AppUtils.decode(""));
            this.packageFilter = intent.getStringExtra(LogUtils.decode(""));
            this.targetPackage = intent.getStringExtra(AppUtils.decode(""));
            this.updateCheck = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.extraText = intent.getStringExtra(AppUtils.decode(""));
            this.notifyFlag = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.delayedMessage = intent.getBooleanExtra(AppUtils.decode(""), false);
            this.wifiOnly = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.checkRoot = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.showDetails = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.scanFlag = intent.getBooleanExtra(AppUtils.decode(""), false);
            this.deepScan = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.rootRequested = intent.getBooleanExtra(AppUtils.decode(""), false);
            this.scanMode = intent.getIntExtra(LogUtils.decode(""), 0);
            this.resultCode = intent.getIntExtra(AppUtils.decode(""), 0);
            this.showCount = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.quickMode = intent.getBooleanExtra(AppUtils.decode(""), this.quickMode);
            this.extendedScan = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.allowRetry = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.fullLog = intent.getBooleanExtra(LogUtils.decode(""), false);
            this.useLegacy = intent.getBooleanExtra(AppUtils.decode(""), true);
            this.verbose = intent.getBooleanExtra(LogUtils.decode(""), true);
            this.scanLabel = intent.getStringExtra(AppUtils.decode(""));
            this.logTag = intent.getStringExtra(LogUtils.decode(""));
            this.scanLevel = intent.getIntExtra(AppUtils.decode(""), 1);
            intent.removeExtra(LogUtils.decode(""));
            String titleArg = intent.getStringExtra(AppUtils.decode(""));
            if(titleArg == null) {
                String resultKey = LogUtils.decode("");
                String resultText = this.getString(ResourceUtils.getResourceId(this, resultKey, AppUtils.decode("")));
                NullChecks.checkExpression(resultText, LogUtils.decode(""));
                titleArg = resultText;
            }
            this.title = titleArg;
            String subtitleArg = intent.getStringExtra(AppUtils.decode(""));
            if(subtitleArg == null) {
                String subKey = LogUtils.decode("");
                String subtitleText = this.getString(ResourceUtils.getResourceId(this, subKey, AppUtils.decode("")));
                NullChecks.checkExpression(subtitleText, LogUtils.decode(""));
                subtitleArg = subtitleText;
            }
            this.subtitle = subtitleArg;
            String messageArg = intent.getStringExtra(AppUtils.decode(""));
            if(messageArg == null) {
                String msgKey = LogUtils.decode("");
                String msgText = this.getString(ResourceUtils.getResourceId(this, msgKey, AppUtils.decode("")));
                NullChecks.checkExpression(msgText, LogUtils.decode(""));
                messageArg = msgText;
            }
            this.message = messageArg;
            int mode = this.scanMode;
            // Maps scanMode 1 and 2 to 3. Other values, including the default 0, pass through
            // unchanged.
            if(1 <= mode && 2 >= mode) {
                this.scanMode = 3;
            }
            boolean restrictive = AppUtils.isRestricted(this);
            String restrictMsg = AppUtils.decode("");
            LogUtils.debug(logTag, restrictMsg + restrictive);
            // A restricted context turns showCount off, and only after that does a still-set
            // showCount force quickMode to true. The order matters: with restriction on, quickMode
            // keeps its own value.
            if(restrictive) {
                this.showCount = false;
            }
            if(this.showCount) {
                this.quickMode = true;
            }

            // These static values outlive this instance. startScan reads displayMode and
            // quickMode, and the next onCreate's UI branch reads displayMode before this line
            // updates it.
            ScanConfig.displayMode = (this.autoScan ? 1 : 0);
            ScanConfig.toastEnabled = this.showToastFlag;
            ScanConfig.keepAlive = this.keepAlive;
            ScanConfig.quickMode = (this.quickMode ? 1 : 0);
            String keepMsg = LogUtils.decode("");
            int permissionStatus = ContextHelper.NONE;
            LogUtils.debug(logTag, keepMsg + LogUtils.decodeValue(""));
            String notifyMsg = AppUtils.decode("");
            LogUtils.debug(logTag, notifyMsg + this.notifyEnabled);
            String legacyMsg = LogUtils.decode("");
            LogUtils.debug(logTag, legacyMsg + this.useLegacy);
            String verboseMsg = AppUtils.decode("");
            LogUtils.debug(logTag, verboseMsg + this.verbose);
            String wifiMsg = LogUtils.decode("");
            LogUtils.debug(logTag, wifiMsg + this.wifiOnly);
            String detailsMsg = AppUtils.decode("");
            LogUtils.debug(logTag, detailsMsg + this.showDetails);
            String logMsg = LogUtils.decode("");
            LogUtils.debug(logTag, logMsg + this.fullLog);
            String autoMsg = AppUtils.decode("");
            LogUtils.debug(logTag, autoMsg + this.autoClose);
            String logEnabledMsg = LogUtils.decode("");
            LogUtils.debug(logTag, logEnabledMsg + this.logEnabled);
            String modeMsg = AppUtils.decode("");
            LogUtils.debug(logTag, modeMsg + this.silentMode);
            String finishMsg = LogUtils.decode("");
            LogUtils.debug(logTag, finishMsg + this.finishOnEnd);
            String showNotificationMsg = AppUtils.decode("");
            LogUtils.debug(logTag, showNotificationMsg + this.showNotification);
            String toastTag = LogUtils.decode("");
            LogUtils.debug(logTag, toastTag + this.showToastFlag);
            String keepAliveMsg = AppUtils.decode("");
            LogUtils.debug(logTag, keepAliveMsg + this.keepAlive);
            String toastFlagMsg = LogUtils.decode("");
            LogUtils.debug(logTag, toastFlagMsg + this.showToastFlag);
            String fromIntentMsg = AppUtils.decode("");
            LogUtils.debug(logTag, fromIntentMsg + this.fromIntent);
            String notifyFlagMsg = LogUtils.decode("");
            LogUtils.debug(logTag, notifyFlagMsg + this.notifyFlag);
            String delayedMsg = AppUtils.decode("");
            LogUtils.debug(logTag, delayedMsg + this.delayedMessage);
            String toastLongMsg = LogUtils.decode("");
            LogUtils.debug(logTag, toastLongMsg + this.showToastLong);
            String updateMsg = AppUtils.decode("");
            LogUtils.debug(logTag, updateMsg + this.updateCheck);
            String extraMsg = LogUtils.decode("");
            LogUtils.debug(logTag, extraMsg + this.extraText);
            String exitMsg = AppUtils.decode("");
            LogUtils.debug(logTag, exitMsg + this.exitOnFinish);
            boolean wifiOnlyFlag = this.wifiOnly;
            boolean showDetailsFlag = this.showDetails;
            boolean checkRootFlag = this.checkRoot;
            boolean scanFlagValue = this.scanFlag;
            boolean deepScanFlag = this.deepScan;
            boolean rootRequestedFlag = this.rootRequested;
            int scanModeValue = this.scanMode;
            int resultCodeValue = this.resultCode;
            boolean showCountFlag = this.showCount;
            boolean extendedScanFlag = this.extendedScan;
            boolean retryFlag = this.allowRetry;
            boolean fullLogFlag = this.fullLog;
            String scanLabelValue = this.scanLabel;
            boolean verboseFlag = this.verbose;
            boolean useLegacyFlag = this.useLegacy;
            String logTagValue = this.logTag;
            int logLevel = this.scanLevel;
            // Options receives a snapshot of the fields at this point. The argument fixed at false
            // has no field behind it. Later changes to the fields, such as startScan turning on
            // deepScan, do not reach the worker.
            Options scanOptions = new Options(showCountFlag, showDetailsFlag, wifiOnlyFlag, checkRootFlag, scanFlagValue, deepScanFlag, rootRequestedFlag, scanModeValue, resultCodeValue, retryFlag, false, fullLogFlag, useLegacyFlag, verboseFlag, scanLabelValue, logTagValue, logLevel, extendedScanFlag);
            ScanMessageHandler scanHandler = this.handler;
            // The handler was already created at the top of this block, so this fallback only
            // applies if that assignment is removed.
            if(scanHandler == null) {
                Looper looper = Looper.getMainLooper();
                NullChecks.checkExpression(looper, LogUtils.decode(""));
                scanHandler = new ScanMessageHandler(this, looper);
            }
            scanWorker = new ScanWorker(this, scanOptions, scanHandler);

            // On API 34 and above, a receiver registered at run time must declare whether it is
            // exported. Flag 4 is Context.RECEIVER_NOT_EXPORTED. onDestroy unregisters the
            // receiver only when this branch has set it.
            if(Build.VERSION.SDK_INT > 33) {
                IntentFilter filterRef = new IntentFilter();
                String refTag = AppUtils.decode("");
                filterRef.addAction(refTag);

                AxBroadcastReceiver receiver = new AxBroadcastReceiver(3, this);
                this.receiver = receiver;

                this.registerReceiver(receiver, filterRef, 4);
            }
            // While permissionGranted is false the scan starts at once. Once it is true,
            // notifications must also be enabled; otherwise the caller gets code 1300 and the scan
            // does not start.
            if(!ScanConfig.permissionGranted) {
                this.startScan();
                return;
            }
            Context appContext = this.getApplicationContext();
            NullChecks.checkExpression(appContext, LogUtils.decode(""));
            if(!ContextHelper.areNotificationsEnabled(appContext)) {
                String permMsg = AppUtils.decode("");
                LogUtils.debug(logTag, permMsg);
                String[] perms = {};
                ResourceUtils.sendResult(this, perms, 1300);
                return;
            }
            ScanConfig.permissionGranted = true;

            this.startScan();
        }
    }

    @Override
    public final void onDestroy() {
        String verboseMsg = AppUtils.decode("");
        String tagVal = BackgroundScanActivity.TAG;
        LogUtils.debug(tagVal, verboseMsg);
        Dialog dialog = this.progressDialog;
        if(dialog != null) {
            dialog.dismiss();
        }
        if(this.dialogSecondary != null) {
            Dialog secondary = this.dialogSecondary;
            if(secondary != null) {
                secondary.dismiss();
            }
        }
        if(this.dialogTertiary != null) {
            Dialog tertiary = this.dialogTertiary;
            if(tertiary != null) {
                tertiary.dismiss();
            }
        }
        if(this.dialogAlert != null) {
            Dialog alert = this.dialogAlert;
            if(alert != null) {
                alert.dismiss();
            }
        }
        if(this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        String transitionMsg = LogUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, transitionMsg);
        // Turning off the transition on pause, as in onCreate, keeps the activity from flashing an
        // animation as it comes and goes.
        this.overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NullChecks.checkParameter(permissions, LogUtils.decode(""));
        NullChecks.checkParameter(grantResults, AppUtils.decode(""));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 0x2FC9, an empty result or a first result other than PERMISSION_GRANTED (0)
        // clears the static flag, opens PermissionGuideActivity, reports code 1300 and closes. A
        // grant sets the flag and starts the scan.
        if(requestCode == 0x2FC9) {
            if(grantResults.length == 0 || grantResults[0] != 0) {
                ScanConfig.permissionGranted = false;
                this.startActivity(new Intent(this, PermissionGuideActivity.class));
                String[] perms = {};
                ResourceUtils.sendResult(this, perms, 1300);
                this.finish();
                return;
            }
            ScanConfig.permissionGranted = true;
            this.startScan();
        }
    }

    @Override
    public final void onRestart() {
        String transitionMsg = LogUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, transitionMsg);
        super.onRestart();
    }

    @Override
    public final void onResume() {
        String transitionMsg = AppUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, transitionMsg);
        super.onResume();
    }

    @Override
    public final void onStart() {
        String transitionMsg = AppUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, transitionMsg);
        super.onStart();
    }

    @Override
    public final void onStop() {
        String transitionMsg = LogUtils.decode("");
        LogUtils.debug(BackgroundScanActivity.TAG, transitionMsg);
        super.onStop();
    }

    @Keep
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Wraps the ActionCallback in a ScanResultBridge so that both overloads store the same
         * ResultCallback type. The last call of either overload wins.
         */
        @Keep
        public final void SetScanListener(ActionCallback listener) {
            NullChecks.checkParameter(listener, StringDecoder.decode(""));
            BackgroundScanActivity.scanResultListener = new ScanResultBridge(listener);
        }

        @Keep
        public final void SetScanListener(ResultCallback listener) {
            NullChecks.checkParameter(listener, LogUtils.decodeName(""));
            BackgroundScanActivity.scanResultListener = listener;
        }

        private Companion() {}

        /**
         * Writes flag into the current worker's stage field. The call does nothing when no worker
         * has been created yet, and it applies only to the worker from the latest onCreate.
         */
        public final void setRootFlag(int flag) {
            ScanWorker controllerRef = BackgroundScanActivity.scanWorker;
            if(controllerRef != null) {
                controllerRef.stage = flag;
            }
        }
    }
}
