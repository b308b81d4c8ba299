/*
 * Fragment for the scanning screen of UiScanActivity. onCreateView inflates the layout, starts a
 * spinning icon, fills the text views and creates ScanTask handlers for several message codes. It
 * also checks that the native library loaded, then builds a ScanWorker from the activity's Options
 * or defaults and starts a BackgroundTask on a new thread. The handler, dialogs and views are
 * public fields, and ScanTask, ScanMessageHandler and the listeners all receive this fragment.
 * createDialog builds the non-cancelable alert dialogs.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;

import app.asset.sync.AssetInstaller;
import resources.ResourceUtils;
import common.AppUtils;
import config.Options;
import app.keypad.BackgroundTask;
import app.scan.ui.DialogClickListener;
import app.scan.ui.ScanClickListener;
import app.scan.ui.ScanMessageHandler;
import app.scan.ui.ScanTask;
import app.scan.ScanWorker;
import text.MessageText;

public final class ScanFragment extends Fragment {
    public static final int NO_ERROR = 0;
    public final int requestCode = 939498;
    public final int permissionRequestCode = 95;

    /**
     * These are message codes for ScanTask. onCreateView builds tasks for the error, progress,
     * paused, finished, retry and abort codes.
     */
    public final int scanStartCode = 961;
    public final int scanStopCode = 962;
    public final int scanResultCode = 963;
    public final int scanErrorCode = 800;
    public final int scanProgressCode = 801;
    public final int scanPausedCode = 802;
    public final int scanResumedCode = 803;
    public final int scanFinishedCode = 804;
    public final int scanCancelledCode = 8041;
    public final int scanTimeoutCode = 8042;
    public final int scanBusyCode = 805;
    public final int scanRetryCode = 9001;
    public final int scanAbortCode = 9002;

    public ScanWorker scanner;
    /**
     * Bound to the main looper, so its messages run on the UI thread. It is created with the
     * fragment, before any view exists.
     */
    public final ScanMessageHandler mainHandler = new ScanMessageHandler(this, Looper.getMainLooper());
    public ProgressDialog progressDialog;
    public AlertDialog networkDialog;
    public AlertDialog errorDialog;
    public AlertDialog exitDialog;
    public TextView statusText;
    public ImageView spinnerImage;
    public ImageView bottomImage;

    /**
     * onCreateView assigns errorHandler, progressHandler, pauseHandler and finishHandler, and the
     * others start out null.
     */
    public ScanTask clickHandler;
    public ScanTask startHandler;
    public ScanTask cancelHandler;
    public ScanTask resultHandler;
    public ScanTask resumeHandler;
    public ScanTask pauseHandler;
    public ScanTask finishHandler;
    public ScanTask stopHandler;
    public ScanTask errorHandler;
    public ScanTask progressHandler;
    public ScanTask dismissHandler;

    public int retryCount;
    public String cacheKey;

    /**
     * Spins the view about its own centre over 3 seconds, repeating forever. CycleInterpolator(1)
     * shapes each pass as a sine wave, so the angle is 360·sin(2πt): it reaches 360° at a quarter
     * of the pass, swings back to −360° at three quarters, and returns to 0.
     */
    public static RotateAnimation createSpinAnimation() {
        RotateAnimation animation = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(3000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new CycleInterpolator(1.0f));
        return animation;
    }

    /**
     * Builds a non-cancelable dialog whose title and button labels are looked up by resource name.
     * A negative button is added only when negativeListener is non-null. The dialog is created but
     * not shown, so the caller must call show().
     */
    public static final AlertDialog createDialog(
            ScanFragment fragment,
            Activity activity,
            String titleName,
            String message,
            DialogClickListener positiveListener,
            DialogClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Context context1 = activity.getApplicationContext();
        Context context2 = activity.getApplicationContext();
        // titleName is a resource name; getResourceId turns it into an id, and getString resolves
        // that id to text.
        String titleValue = context1.getString(ResourceUtils.getResourceId(context2, AppUtils.decode(""), titleName));

        builder.setTitle(titleValue)
                .setMessage(message)
                .setCancelable(false);

        Context context3 = activity.getApplicationContext();
        String okName = fragment.getString(ResourceUtils.getResourceId(context3, AppUtils.decode(""), MessageText.decode("")));
        builder.setPositiveButton(okName, positiveListener);

        if (negativeListener != null) {
            Context context4 = activity.getApplicationContext();
            String cancelName = fragment.getString(ResourceUtils.getResourceId(context4, MessageText.decode(""), AppUtils.decode("")));
            builder.setNegativeButton(cancelName, negativeListener);
        }

        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each lookup prefers the container's context and falls back to the fragment's own context
        // when the fragment is inflated without a parent.
        Context context1 = container != null ? container.getContext() : null;
        if (context1 == null) {
            context1 = this.getContext();
        }
        View view = inflater.inflate(ResourceUtils.getResourceId(context1, AppUtils.decode(""), MessageText.decode("")), container, false);

        Context context2 = container != null ? container.getContext() : null;
        if (context2 == null) {
            context2 = this.getContext();
        }
        ImageView spinner = (ImageView) view.findViewById(ResourceUtils.getResourceId(context2, MessageText.decode(""), AppUtils.decode("")));
        spinnerImage = spinner;
        // spinnerImage is stored even when the view is missing, and the animation is attached only
        // if the view was found.
        if (spinner != null) {
            spinner.setAnimation(createSpinAnimation());
        }

        Context context3 = container != null ? container.getContext() : null;
        if (context3 == null) {
            context3 = this.getContext();
        }
        bottomImage = (ImageView) view.findViewById(ResourceUtils.getResourceId(context3, AppUtils.decode(""), MessageText.decode("")));

        Context context4 = container != null ? container.getContext() : null;
        if (context4 == null) {
            context4 = this.getContext();
        }
        // The layout must contain this view, because unlike the spinner and status views it is
        // used without a null check.
        TextView textView = (TextView) view.findViewById(ResourceUtils.getResourceId(context4, MessageText.decode(""), AppUtils.decode("")));

        UiScanActivity.Companion companion = UiScanActivity.Companion;
        Context context5 = container != null ? container.getContext() : null;
        if (context5 == null) {
            context5 = this.getContext();
        }
        textView.setText(companion.getStringfromHtmlById(context5, MessageText.decode("")));

        Context context6 = container != null ? container.getContext() : null;
        if (context6 == null) {
            context6 = this.getContext();
        }
        TextView status = (TextView) view.findViewById(ResourceUtils.getResourceId(context6, MessageText.decode(""), AppUtils.decode("")));
        statusText = status;
        if (status != null) {
            status.setText(MessageText.decode(""));
        }

        // Each ScanTask is built with this fragment and its message code.
        errorHandler = new ScanTask(this, scanErrorCode, "", 0);
        progressHandler = new ScanTask(this, scanProgressCode, "", 0);
        pauseHandler = new ScanTask(this, scanPausedCode, "", 0);
        finishHandler = new ScanTask(this, scanFinishedCode, "", 0);
        new ScanTask(this, scanRetryCode, "", 0);
        new ScanTask(this, scanAbortCode, "", 0);

        // The cast requires the host activity to be a UiScanActivity, and any other host throws
        // ClassCastException here.
        View logoView = ((UiScanActivity) this.getActivity()).logoView;
        if (logoView != null) {
            // The click listener is built with kind 0 and receives this fragment.
            logoView.setOnClickListener(new ScanClickListener(0, this));
        }

        try {
            Context context7 = container != null ? container.getContext() : null;
            if (context7 == null) {
                context7 = this.getContext();
            }
            // Failures while installing assets are caught here, so the rest of the view setup
            // still runs.
            AssetInstaller.initialize(context7);
        } catch (Exception e) {
            AppUtils.decode("");
            org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, MessageText.decode("")), "");
        }

        // If the native library has not loaded, the activity is sent result code 1000 with an
        // empty array and finished. The method still goes on to build the scanner and return the
        // view.
        if (!SmartMedicJni.loaded) {
            Activity act = this.getActivity();
            AppUtils.setResultAndBroadcast(act, new String[0], 1000);
            this.getActivity().finish();
        }

        Context appContext = this.getContext();
        Options options = ((UiScanActivity) this.getActivity()).scanConfig;
        // Fall back to default options when the activity provides none
        Options scanConfig = options == null ? new Options(268435455, false, false, false) : options;

        // ScanWorker receives mainHandler, whose messages are handled on the main thread.
        scanner = new ScanWorker(appContext, scanConfig, mainHandler);

        // The task runs on its own new thread, so onCreateView returns without waiting for it.
        BackgroundTask task = new BackgroundTask(4, this);
        (new Thread(task)).start();

        return view;
    }
}
