/*
 * Runs a scan flow inside one Activity. onCreate styles the status bar, loads the layout and calls
 * clearTable on the database helper. It then reads launch options from the intent into the boolean
 * and int fields, adjusts a few combinations, logs them and packs them into an Options object.
 * Next it either finishes at once with result 1000, when AppHelper.vpnFlag is set or isSupported
 * is false, or shows ScanFragment through switchFragment. switchFragment swaps one container
 * between the scan, malware-list and scan-result screens, and onBackPressed acts on whichever of
 * these is showing. A static ResultCallback, set through Companion, is shared by every instance.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import app.asset.sync.ResultCallback;

import app.database.DatabaseHelper;

import app.scan.ui.MalwareListFragment;
import app.scan.ui.ScanClickListener;
import ui.ScanFragment;
import app.scan.ui.ScanResultFragment;

import common.AppUtils;

import app.toast.ContextHelper;
import app.toast.ToastUtils;

import app.util4.AppHelper;

import config.Options;

import scan.ScanDataSource;

import callbacks.ActionCallback;

import V2.h;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;

import java.util.ArrayList;

import org.spongycastle.math.ec.a_2;

import resources.ResourceUtils;

import messages.Logger2;

public final class UiScanActivity extends Activity {

    /**
     * Tag passed to every Logger2.log call in onCreate; it is assigned once in the static block.
     */
    public static final String logTag;

    public static final Companion Companion = new Companion(null);
    /**
     * Static, so one listener is shared by all instances and outlives any single activity;
     * Companion.setScanResultListener replaces it and getScanResultListener returns it.
     */
    public static ResultCallback scanResultListener;
    /**
     * The field initializers below are only fallbacks until onCreate overwrites most of them from
     * intent extras, where each extra read supplies its own default.
     */
    public boolean showResult = true;
    public ImageView backButton;
    public ImageView logoView;
    /**
     * Set only by switchFragment for ids 9003 and 9004 and read by onBackPressed; it stays null
     * until a result screen has been created that way.
     */
    public ScanResultFragment scanFragment;


    public boolean isSupported;
    public boolean autoFinish;
    public boolean checkVirus;
    public boolean checkNetwork;
    public boolean checkApp;
    public boolean checkSystem;
    public boolean checkSecurity;
    public boolean checkMalware;
    public boolean checkSsl;
    public boolean checkPrivacy;
    public boolean showRootWarning;
    public boolean checkSu = true;
    public boolean checkUpdate;
    public boolean forceRestart;
    public boolean finishOnScan;
    public boolean skipScan;
    public boolean showDialog;
    /**
     * Built at the end of onCreate from the adjusted flags; nothing else in this class reads it.
     */
    public Options scanConfig;
    public String extraUrl = "";
    /**
     * Final and never read from the intent, so it only shows up in a log line written by onCreate.
     */
    public final String extraLabel = "";
    public int scanLevel = 1;
    public int resultCode = 0;
    public int scanMode = 0;
    public String extraSource = "";
    public boolean useDefaultUi;
    public boolean logEnabled = true;

    static {
        logTag = "";
    }


    @Keep
    public static final void SetScanListener(final ActionCallback listener) {
        UiScanActivity.Companion.SetScanListener(listener);
    }

    @Keep
    public static final void SetScanListener(final ResultCallback listener) {
        UiScanActivity.Companion.SetScanListener(listener);
    }

    @Override
    public final void onBackPressed() {
        // The current screen is found by looking up the fragment in the layout container resolved
        // at runtime, so the branch taken depends on the last switchFragment call.
        final FragmentManager fragmentManager = getFragmentManager();
        final Context appContext = getApplicationContext();
        final Fragment scanFragment = fragmentManager
                .findFragmentById(ResourceUtils.getResourceId(appContext,
                        a_2.b(appContext, "", ""), Logger2.decode("")));

        if (scanFragment instanceof ScanFragment) {
            // back is ignored while the scan screen is shown
        } else if (scanFragment instanceof MalwareListFragment) {
            // On the malware list, removeUninstalledPackages runs before the size check, so the
            // result code reflects the list after that call: any remaining entry gives 1100, none
            // gives 1000, and both paths finish the activity.
            final ScanDataSource dataSource = DatabaseHelper.guard;
            final Context storageContext = getApplicationContext();
            h.b(storageContext, AppUtils.decodeString(""));
            final DatabaseHelper storage = dataSource.getInstance(storageContext);
            final PackageManager pm = getPackageManager();
            h.b(pm, Logger2.decode(""));
            final Context entriesContext = getApplicationContext();
            h.b(entriesContext, AppUtils.decodeString(""));
            final ArrayList entries = dataSource.getInstance(entriesContext).listEntries();

            storage.removeUninstalledPackages(pm, entries);
            if (entries.size() > 0) {
                AppUtils.setResultAndBroadcast(this, new String[0], 1100);
                finish();
            } else {
                AppUtils.setResultAndBroadcast(this, new String[0], 1000);
                finish();
            }
        } else if (scanFragment instanceof ScanResultFragment) {
            // Uses the stored field rather than the fragment just found; back is handed to its
            // finishWithResult, and nothing happens if the field is null.
            final ScanResultFragment resultFragment = this.scanFragment;

            if (resultFragment != null) {
                resultFragment.finishWithResult();
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 9001 is the switchFragment id for the scan screen.
        final int ic = 9001;

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the setStatusBarColor call below to
        // take effect; the light-status-bar flag makes the status bar icons draw dark.
        getWindow().addFlags
                (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        final Window window = getWindow();
        h.b(window, Logger2.decode(""));
        View view = window.getDecorView();
        h.b(view, AppUtils.decodeString(""));
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        final Window statusWindow = getWindow();
        h.b(statusWindow, Logger2.decode(""));
        statusWindow.setStatusBarColor(
                Color.parseColor(
                        AppUtils.decodeString("")));

        final Context layoutContext = getApplicationContext();
        setContentView(ResourceUtils.getResourceId(layoutContext,
                a_2.b(layoutContext, "", ""), Logger2.decode("")));

        final Context backContext = getApplicationContext();
        this.backButton = (ImageView) findViewById(ResourceUtils.getResourceId(backContext,
                a_2.i(backContext, "", ""), AppUtils.decodeString("")));
        final Context logoContext = getApplicationContext();
        this.logoView = (ImageView) findViewById(ResourceUtils.getResourceId(logoContext,
                a_2.b(logoContext, "", ""), Logger2.decode("")));

        // The back button may be absent from the layout; when it is found, its clicks go to a
        // ScanClickListener built with 5 and this activity.
        if (this.backButton != null) {
            backButton.setOnClickListener(new ScanClickListener(5, this));
        }

        final Context dbContext = getApplicationContext();
        h.b(dbContext, AppUtils.decodeString(""));
        // clearTable runs on every create, before any extra is read or any screen is shown.
        DatabaseHelper.guard.getInstance(dbContext).clearTable();
        // Each extra read here overrides the field initializer. When a key is absent the second
        // argument is used, but getStringExtra returns null, so extraUrl and extraSource then
        // become null.
        this.showResult = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.checkNetwork = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);

        this.checkVirus = getIntent().getBooleanExtra(Logger2.decode(""), true);

        this.checkSsl = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.checkApp = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.checkSystem = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.scanMode = getIntent().getIntExtra(Logger2.decode(""), 0);
        this.isSupported = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.autoFinish = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.skipScan = getIntent().getBooleanExtra(AppUtils.decodeString(""), false);
        this.checkMalware = getIntent().getBooleanExtra(Logger2.decode(""), false);
        this.checkPrivacy = getIntent().getBooleanExtra(AppUtils.decodeString(""), false);
        this.showDialog = getIntent().getBooleanExtra(Logger2.decode(""), false);
        this.checkSecurity = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.showRootWarning = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.checkSu = getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.logEnabled = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.forceRestart = getIntent().getBooleanExtra(AppUtils.decodeString(""), false);
        this.finishOnScan = getIntent().getBooleanExtra(Logger2.decode(""), false);
        getIntent().getBooleanExtra(AppUtils.decodeString(""), true);
        this.checkUpdate = getIntent().getBooleanExtra(Logger2.decode(""), true);
        this.extraUrl = getIntent().getStringExtra(AppUtils.decodeString(""));
        this.scanLevel = getIntent().getIntExtra(Logger2.decode(""), 1);
        this.resultCode = getIntent().getIntExtra(AppUtils.decodeString(""), 0);
        this.extraSource = getIntent().getStringExtra(Logger2.decode(""));
        this.useDefaultUi = getIntent().getBooleanExtra(AppUtils.decodeString(""), false);

        // On x86 devices forceRestart is switched off before the combination check below, so that
        // check can never clear finishOnScan there.
        final boolean x86 = AppUtils.isX86Device(this);
        String logtag = UiScanActivity.logTag;
        if (x86) {
            this.forceRestart = false;
            h.b(logtag, Logger2.decode(""));
            Logger2.log(logtag, AppUtils.decodeString(""));
        }
        // finishOnScan is turned off only when forceRestart, finishOnScan and checkUpdate are all
        // true; forceRestart=true, finishOnScan=true, checkUpdate=false leaves finishOnScan true.
        if (this.forceRestart && this.finishOnScan && this.checkUpdate) {
            this.finishOnScan = false;
        }
        // These are static fields on ToastUtils, so the values stay set for the whole process,
        // even after this activity is gone.
        ToastUtils.enabled = this.checkSu;

        ToastUtils.errorToastsEnabled = this.logEnabled;

        // checkPrivacy is forced on when checkApp is the only one set among checkApp,
        // checkMalware, checkPrivacy and showDialog; with the extras' defaults (checkApp true, the
        // other three false) it becomes true.
        if (this.checkApp && !this.checkMalware && !this.checkPrivacy && !this.showDialog) {
            this.checkPrivacy = true;
        }

        h.b(logtag, Logger2.decode(""));

        final StringBuilder msgExtras = new StringBuilder()
                .insert(0, AppUtils.decodeString(""));
        int level = ContextHelper.NONE;

        Logger2.log(logtag, msgExtras.append(AppUtils.decodeString("")).toString());

        Logger2.decode("");
        // These log lines run after the adjustments above, so they record the effective values,
        // not the raw extras.
        Logger2.log(logtag, a_2.f(a_2.f(a_2.f(a_2.f(new StringBuilder()
                .insert(0, AppUtils.decodeString("")), this.checkNetwork, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkVirus, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkSsl, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkApp, logtag, "")
                .insert(0, AppUtils.decodeString("")).append(this.scanMode).toString());
        Logger2.decode("");
        Logger2.log(logtag, a_2.f(a_2.f(a_2.f(a_2.f(a_2.f(a_2.f(a_2.f(new StringBuilder()
                .insert(0, AppUtils.decodeString("")), this.isSupported, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.autoFinish, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.skipScan, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkSecurity, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.showRootWarning, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkSu, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.logEnabled, logtag, "")
                .insert(0, AppUtils.decodeString("")).append(false).toString());
        Logger2.decode("");
        Logger2.log(logtag, new StringBuilder()
                .insert(0, AppUtils.decodeString("")).append(this.extraLabel).toString());
        Logger2.decode("");
        Logger2.log(logtag, a_2.f(a_2.f(a_2.f(new StringBuilder()
                .insert(0, AppUtils.decodeString("")), this.forceRestart, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.finishOnScan, logtag, "")
                .insert(0, AppUtils.decodeString("")), this.checkUpdate, logtag, "")
                .insert(0, AppUtils.decodeString("")).append(this.showResult).toString());

        // Options takes its arguments by position and many are booleans, so reordering these
        // locals would silently swap options. checkNetwork, autoFinish, skipScan, showRootWarning,
        // checkSu, logEnabled, finishOnScan, checkUpdate and showResult are not passed, and two
        // positions get a literal false.
        boolean ch = this.checkApp;
        boolean isSu = this.isSupported;
        boolean chs = this.checkSystem;
        boolean chsm = this.checkMalware;
        boolean chsp = this.checkPrivacy;
        boolean sld = this.showDialog;
        int sls = this.resultCode;
        int sl = this.scanMode;
        boolean frs = this.forceRestart;
        boolean many = this.useDefaultUi;
        boolean sd = this.checkSecurity;
        String source = this.extraSource;
        boolean l = this.checkSsl;
        boolean virus = this.checkVirus;
        String url = this.extraUrl;
        int i = this.scanLevel;

        this.scanConfig = new Options(frs, isSu, ch,
                chs, chsm, chsp, sld, sls,
                sl, sd, false, false,
                virus, l, source, url, i, many);

        // AppHelper.vpnFlag is checked before isSupported, so it wins when both apply. Both exits
        // send result 1000 and finish without showing any screen; only the last branch shows the
        // scan screen.
        if (AppHelper.vpnFlag) {
            Context context = getApplicationContext();
            Toast.makeText(this, getString(ResourceUtils.getResourceId(context,
                    a_2.b(context, "", ""), Logger2.decode(""))), Toast.LENGTH_SHORT)
                    .show();
            AppUtils.setResultAndBroadcast(this, new String[0], 1000);
            finish();
        } else if (!this.isSupported) {
            final Context appContext = getApplicationContext();
            h.b(appContext, AppUtils.decodeString(""));
            ToastUtils.showToast(appContext, 5);
            AppUtils.setResultAndBroadcast(this, new String[0], 1000);
            finish();
        } else {
            this.switchFragment(ic, 0, null);
        }
    }

    /**
     * id picks the screen: 9001 scan, 9002 malware list, 9003 and 9004 both result; any other id
     * does nothing. highlightColor and indices are used only as the result fragment's arguments.
     * commitAllowingStateLoss does not throw if the activity's state was already saved, but the
     * change can then be lost on restore.
     */
    public final void switchFragment(int id, int highlightColor, int[] indices) {
        FragmentTransaction tr;
        Context context;

        switch (id) {
            case 9001:

                ImageView hiddenButton = this.backButton;

                if (hiddenButton != null) {
                    // 8 is View.GONE: the back button is hidden while scanning, in line with
                    // onBackPressed ignoring back on that screen.
                    hiddenButton.setVisibility(8);
                }

                tr = getFragmentManager().beginTransaction();
                context = getApplicationContext();
                tr = tr.replace(ResourceUtils.getResourceId(context,
                        a_2.b(context, "", ""),
                        Logger2.decode("")), new ScanFragment(), AppUtils.decodeString(""));

                tr.commitAllowingStateLoss();

                break;
            case 9002:

                ImageView shownButton = this.backButton;
                if (shownButton != null) {
                    // 0 is View.VISIBLE.
                    shownButton.setVisibility(0);
                }

                tr = getFragmentManager().beginTransaction();
                context = getApplicationContext();
                tr = tr.replace(ResourceUtils.getResourceId(context,
                        a_2.b(context, "", ""),
                        Logger2.decode("")), new MalwareListFragment(0), AppUtils.decodeString(""));
                tr.commitAllowingStateLoss();

                break;
            case 9003:
            case 9004:

                // A new result fragment is built on each call and stored in scanFragment,
                // replacing any earlier one, so onBackPressed always reaches the latest.
                final ScanResultFragment resultFragment = new ScanResultFragment();

                final Bundle args = new Bundle();

                args.putInt("", highlightColor);
                args.putIntArray("", indices);

                resultFragment.setArguments(args);
                scanFragment = resultFragment;

                ImageView resultButton = this.backButton;
                if (resultButton != null) {
                    resultButton.setVisibility(0);
                }

                tr = getFragmentManager().beginTransaction();
                context = getApplicationContext();

                tr = tr.replace(ResourceUtils.getResourceId(context,
                        a_2.b(context, "", ""),
                        Logger2.decode("")),
                        scanFragment, AppUtils.decodeString(""));

                tr.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Keep
    public static final class Companion {
        private Companion() {
        }

        /**
         * Called with null by the static initializer of UiScanActivity; the marker is ignored and
         * the call only chains to the private constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }


        @Keep
        public final void SetScanListener(final ActionCallback callback) {
            h.g(callback, Logger2.decode(""));
            setScanResultListener(
                    new ScanResultHandler(callback)
            );
        }

        @Keep
        public final void SetScanListener(final ResultCallback listener) {
            h.g(listener, AppUtils.decodeText(""));
            setScanResultListener(listener);
        }

        public final ResultCallback getScanResultListener() {
            return UiScanActivity.scanResultListener;
        }


        /**
         * Resolves the string resource called name at runtime, then parses it as HTML; the flags
         * overload of Html.fromHtml needs API level 24 or higher.
         */
        public final Spanned getStringfromHtmlById(final Context context, String name) {
            h.g(context, AppUtils.decodeText(""));
            h.g(name, Logger2.decode(""));
            Spanned formattedString;

            final String plainString = context.getString(
                    ResourceUtils.getResourceId(context, AppUtils.decodeText(""), name));

            h.b(plainString, Logger2.decode(""));

            formattedString = Html.fromHtml(plainString, Html.FROM_HTML_MODE_LEGACY);
            h.b(formattedString, AppUtils.decodeText(""));
            return formattedString;
        }

        /**
         * Parses name itself as HTML, without any resource lookup.
         */
        public final Spanned getStringfromHtmlByMsg(String name) {
            Spanned formattedString;

            formattedString = Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY);
            h.b(formattedString, AppUtils.decodeText(""));
            return formattedString;
        }

        /**
         * Writes the shared static field, so the last listener set wins for every instance.
         */
        public final void setScanResultListener(final ResultCallback listener) {
            UiScanActivity.scanResultListener = listener;
        }

    }
}
