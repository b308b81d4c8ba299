/*
 * Routes Android Handler messages from the scan code to the screen, service or worker that this
 * handler was built for, and turns each message code into UI updates, dialogs, result broadcasts
 * or reads of the stored scan results. Each constructor fixes handlerType and keeps its target
 * only through a WeakReference, so a message that arrives after the target has been collected does
 * nothing. handleMessage switches on handlerType: type 0 goes to dispatchFragmentMessage and type
 * 4 to dispatchBackgroundMessage. Types 1 and 2 act only on what 97, type 3 forwards dialog button
 * clicks, and the ScanActivity type is handled inline after the switch. The same what codes recur
 * across targets with parallel effects: 9 to 15 drive toasts and progress UI, 92 to 96 and 98
 * build a message from a resource string plus an optional two-part detail, 97 loads the stored
 * results, and 101 finishes with result code 1401.
 */
package app.scan.ui;

import app.asset.sync.ResultCallback;
import scan.ScanDataSource;
import app.database.DatabaseHelper;
import app.database.ResultSendThread;
import app.log.LogUtil;
import app.log.MessageText;
import resources.ResourceUtils;
import app.scan.dialog.ScanPermissionDialogListener;
import app.scan.dialog.DialogButtonClickListener;
import app.scan.dialog.ScanDialogClickListener;
import app.scan.dialog.ScanLogDialogListener;
import app.scan.dialog.ScanMessageDialogListener;
import app.settings.ConfigHolder;
import app.settings.SettingsIo;
import app.settings.SettingsManager;
import util.StringBuilders;
import kotlin.text.StringsKt;
import app.toast.ContextHelper;
import app.toast.ToastUtils;
import common.AppUtils;
import config.ScanConfig;
import org.spongycastle.math.ec.a_2;
import ui.ScanFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.service.RemoveNotificationService;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.WellaVik.mVaccine.b2b2c.worker.OnInstallWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor except the no-argument one takes a Looper, so messages for those targets run
 * on that Looper's thread. The no-argument form binds to the Looper of the thread that creates it,
 * and that thread must have one.
 */
public final class ScanMessageHandler extends Handler {
   // 0: ScanFragment, 1: OnInstallService, 2: OnInstallWorker, 3: dialog buttons,
   // 4: BackgroundScanActivity, 5: ScanActivity
   public final int handlerType;
   /**
    * Read at the start of each dispatch path, which returns early when the reference is cleared.
    * The no-argument constructor leaves this null, so for type 3 it must be assigned before a
    * button-click message arrives, because that branch passes targetRef.get() to the listener as
    * the dialog.
    */
   public WeakReference targetRef;

   /**
    * Type 3 has no target. Only what -1, -2, -3 and 1 have any effect, and each of them relies on
    * message.obj holding the right object.
    */
   public ScanMessageHandler() {
      super();
      this.handlerType = 3;
   }

   /**
    * Only what 97 is acted on for a worker target; every other code is ignored in the type 2
    * branch.
    */
   public ScanMessageHandler(OnInstallWorker worker, Looper looper) {
      super(looper);
      this.handlerType = 2;
      this.targetRef = new WeakReference<>(worker);
   }

   /**
    * Only what 97 is acted on for a service target, and after handling it the service's finishTask
    * is always called.
    */
   public ScanMessageHandler(OnInstallService service, Looper looper) {
      super(looper);
      this.handlerType = 1;
      this.targetRef = new WeakReference<>(service);
   }

   /**
    * The fragment's host activity must be a UiScanActivity, because dispatchFragmentMessage casts
    * getActivity() to that type in almost every case.
    */
   public ScanMessageHandler(ScanFragment fragment, Looper looper) {
      super(looper);
      this.handlerType = 0;
      this.targetRef = new WeakReference<>(fragment);
   }

   /**
    * ScanActivity messages are handled inline at the end of handleMessage, after the handlerType
    * switch falls through.
    */
   public ScanMessageHandler(ScanActivity activity, Looper looper) {
      super(looper);
      this.handlerType = 5;
      this.targetRef = new WeakReference<>(activity);
   }

   /**
    * BackgroundScanActivity messages go to dispatchBackgroundMessage, which handles more result
    * codes than the other targets.
    */
   public ScanMessageHandler(BackgroundScanActivity activity, Looper looper) {
      super(looper);
      this.handlerType = 4;
      this.targetRef = new WeakReference<>(activity);
   }

   /**
    * Most result cases here do not show dialogs directly. They build a ScanTask from a code field
    * and a text, store it in a field on the fragment, and post it with runOnUiThread, often only
    * when a flag on the host activity allows it. Other cases post existing Runnable fields of the
    * fragment or a ResultRunnable carrying a result code.
    */
   private final void dispatchFragmentMessage(Message message) {
      ScanFragment fragment = (ScanFragment) this.targetRef.get();
      // getActivity() returns null once the fragment is detached. Checking it here lets every case
      // below dereference and cast it without its own test.
      if (fragment == null || fragment.getActivity() == null) {
         return;
      }

      // Any message with obj set is treated as a progress update, whatever its what code. obj must
      // be a Bundle or the cast throws, and a Bundle without the progress key is consumed with no
      // effect.
      Object obj = message.obj;
      if (obj != null) {
         // progress update carried in the message bundle
         Bundle bundle = (Bundle) obj;
         if (bundle.containsKey(AppUtils.decodeString(""))) {
            int progress = bundle.getInt(MessageText.decodeString(""));
            ProgressDialog dialog = fragment.progressDialog;
            // The dialog is shown on the first update if it is hidden, so senders need not show it
            // themselves. No update is applied while the host activity is finishing.
            if (dialog != null && !((UiScanActivity) fragment.getActivity()).isFinishing()) {
               if (!dialog.isShowing()) {
                  dialog.show();
               }
               dialog.setProgress(progress);
            }
         }
         return;
      }

      switch (message.what) {
         case 0: {
            // Of the six values read, only the first int, the path and the retry counter are kept;
            // the other reads have no effect. retryCount is stored on the fragment because cases 5
            // and 97 later report it as the first count.
            int displayCount = message.getData().getInt(MessageText.decodeString(""));
            String path = message.getData().getString(AppUtils.decodeString(""));
            message.getData().getInt(MessageText.decodeString(""));
            fragment.retryCount = message.getData().getInt(AppUtils.decodeString(""));
            message.getData().getInt(MessageText.decodeString(""));
            message.getData().getInt(AppUtils.decodeString(""));
            // The count text shows the decimal form of displayCount, for example 42 becomes "42".
            // A ScanTask with scanResumedCode is posted only when retryCount is a multiple of ten
            // and the path is non-null: 0, 10 and 20 pass the test, 7 does not.
            TextView countText = fragment.statusText;
            if (countText != null) {
               countText.setText(displayCount + "");
            }
            // only every tenth scanned item is shown
            if (fragment.retryCount % 10 == 0 && path != null) {
               ((UiScanActivity) fragment.getActivity())
                       .runOnUiThread(new ScanTask(fragment, fragment.scanResumedCode, path, 0));
            }
            return;
         }
         case 3: {
            // Only re-enables the activity's logoView; no text or progress changes.
            View startButton = ((UiScanActivity) fragment.getActivity()).logoView;
            if (startButton != null) {
               startButton.setEnabled(true);
            }
            return;
         }
         case 5: {
            // Shows toast 5, then reports the stored retryCount as the first of three counts with
            // code 9003. The other two counts are always zero on this path.
            ToastUtils.showToast(fragment.getContext(), 5);
            int[] counts = {fragment.retryCount, 0, 0};
            ((UiScanActivity) fragment.getActivity())
                    .runOnUiThread(new ResultRunnable(fragment, 9003, 0, counts));
            return;
         }
         case 101:
            // Result code 1401 is broadcast with an empty string array before the host activity
            // finishes. The ScanActivity and background paths handle 101 in the same way.
            SettingsIo.setResultAndBroadcast(fragment.getActivity(), new String[0], 1401);
            fragment.getActivity().finish();
            return;
         case 200: {
            // cacheKey is overwritten with the latest detail, even when the task built below is
            // not posted.
            fragment.cacheKey = message.getData().getString(MessageText.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String string = fragment.getString(ResourceUtils.getResourceId(applicationContext,
                    AppUtils.decodeString(""), MessageText.decodeString("")));
            String detail = fragment.cacheKey;
            // A null or empty detail leaves the resource text unchanged. Otherwise a separator and
            // the detail are appended, so text T with detail D becomes T, separator, D.
            if (detail != null && detail.length() != 0) {
               string = StringBuilders.of(string).append(AppUtils.decodeString(""))
                       .append(fragment.cacheKey).toString();
            }
            // The task is always kept in stopHandler, but it is posted only when showDialog is set
            // on the host activity.
            fragment.stopHandler = new ScanTask(fragment, fragment.requestCode, string, 0);
            if (((UiScanActivity) fragment.getActivity()).showDialog) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.stopHandler);
            }
            return;
         }
         case 9:
            // Toasts 9 and 13 depend on checkUpdate, 14 is shown every time, and 15 depends on
            // showRootWarning.
            if (((UiScanActivity) fragment.getActivity()).checkUpdate) {
               ToastUtils.showToast(fragment.getContext(), 9);
            }
            return;
         case 10:
            // pauseHandler runs only when checkUpdate is set, but progressHandler is posted in
            // both cases. Case 11 posts progressHandler alone.
            if (((UiScanActivity) fragment.getActivity()).checkUpdate) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.pauseHandler);
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.progressHandler);
            return;
         case 11:
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.progressHandler);
            return;
         case 12:
            // errorHandler is posted only when finishOnScan is set; otherwise message 12 has no
            // effect.
            if (((UiScanActivity) fragment.getActivity()).finishOnScan) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.errorHandler);
            }
            return;
         case 13:
            if (((UiScanActivity) fragment.getActivity()).checkUpdate) {
               ToastUtils.showToast(fragment.getContext(), 13);
            }
            return;
         case 14:
            ToastUtils.showToast(fragment.getContext(), 14);
            return;
         case 15:
            if (((UiScanActivity) fragment.getActivity()).showRootWarning) {
               ToastUtils.showToast(fragment.getContext(), 15);
            }
            return;
         // No detail is read for 92. The task text is the resource string alone, built with
         // scanResultCode and posted without any flag check.
         case 92: {
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String string = fragment.getString(ResourceUtils.getResourceId(applicationContext,
                    AppUtils.decodeString(""), MessageText.decodeString("")));
            fragment.resultHandler = new ScanTask(fragment, fragment.scanResultCode, string, 0);
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.resultHandler);
            return;
         }
         // Cases 93, 94, 95, 96 and 98 share one pattern. Each reads the detail into cacheKey and
         // loads a resource string. If the detail splits into two non-empty leading parts, it
         // appends a prefix, the first part, a second separator and the second part. The result
         // goes into a ScanTask stored in a field specific to the case.
         case 93: {
            fragment.cacheKey = message.getData().getString(AppUtils.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String string = fragment.getString(ResourceUtils.getResourceId(applicationContext,
                    MessageText.decodeString(""), AppUtils.decodeString("")));
            String detail = fragment.cacheKey;
            if (detail != null && detail.length() != 0) {
               // With limit 0 the split keeps every part. list.get(1) requires the delimiter to
               // occur in the detail so that at least two parts exist. Parts after the second are
               // dropped: A, B and C joined by the delimiter give a text with A and B only.
               List list = StringsKt.split(detail, new String[]{MessageText.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     string = StringBuilders.of(string)
                             .append(AppUtils.decodeString(""))
                             .append((String) list.get(0))
                             .append(MessageText.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            // Posted without a flag check, unlike 95, 96 and 98, which check an activity flag
            // first.
            fragment.cancelHandler = new ScanTask(fragment, fragment.permissionRequestCode, string, 0);
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.cancelHandler);
            return;
         }
         case 94: {
            fragment.cacheKey = message.getData().getString(AppUtils.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            // The text is read through the application context rather than the fragment. Both go
            // through the same resource id lookup.
            Context resourceContext = fragment.getActivity().getApplicationContext();
            String string = applicationContext.getString(ResourceUtils.getResourceId(resourceContext,
                    AppUtils.decodeString(""), MessageText.decodeString("")));
            String detail = fragment.cacheKey;
            if (detail != null && detail.length() != 0) {
               List list = StringsKt.split(detail, new String[]{MessageText.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     string = StringBuilders.of(string)
                             .append(AppUtils.decodeString(""))
                             .append((String) list.get(0))
                             .append(MessageText.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            // Uses the same permissionRequestCode as 93 and 98. Only the field that holds the task
            // differs.
            fragment.resumeHandler = new ScanTask(fragment, fragment.permissionRequestCode, string, 0);
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.resumeHandler);
            return;
         }
         case 95: {
            // Built in the same way as 93, then stored with scanBusyCode.
            fragment.cacheKey = message.getData().getString(MessageText.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String string = fragment.getString(ResourceUtils.getResourceId(applicationContext,
                    AppUtils.decodeString(""), MessageText.decodeString("")));
            String detail = fragment.cacheKey;
            if (detail != null && detail.length() != 0) {
               List list = StringsKt.split(detail, new String[]{AppUtils.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     string = StringBuilders.of(string)
                             .append(MessageText.decodeString(""))
                             .append((String) list.get(0))
                             .append(AppUtils.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            fragment.dismissHandler = new ScanTask(fragment, fragment.scanBusyCode, string, 0);
            // dismissHandler is always stored but posted only when checkSecurity is set.
            if (((UiScanActivity) fragment.getActivity()).checkSecurity) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.dismissHandler);
            }
            return;
         }
         case 96: {
            fragment.cacheKey = message.getData().getString(AppUtils.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            String string = fragment.getString(ResourceUtils.getResourceId(applicationContext,
                    MessageText.decodeString(""), AppUtils.decodeString("")));
            String detail = fragment.cacheKey;
            if (detail != null && detail.length() != 0) {
               List list = StringsKt.split(detail, new String[]{MessageText.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     string = StringBuilders.of(string)
                             .append(AppUtils.decodeString(""))
                             .append((String) list.get(0))
                             .append(MessageText.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            fragment.startHandler = new ScanTask(fragment, fragment.scanStartCode, string, 0);
            // startHandler, built with scanStartCode, is posted only when autoFinish is set.
            if (((UiScanActivity) fragment.getActivity()).autoFinish) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.startHandler);
            }
            return;
         }
         case 97: {
            ArrayList list;
            // checkNetwork selects listAllEntries over listEntries. On this path the list is used
            // as returned: unlike the activity, service and worker paths, it is not passed to
            // removeUninstalledPackages.
            if (((UiScanActivity) fragment.getActivity()).checkNetwork) {
               ScanDataSource source = DatabaseHelper.guard;
               Context applicationContext = fragment.getActivity().getApplicationContext();
               list = source.getInstance(applicationContext).listAllEntries();
            } else {
               ScanDataSource source = DatabaseHelper.guard;
               Context applicationContext = fragment.getActivity().getApplicationContext();
               list = source.getInstance(applicationContext).listEntries();
            }
            // A non-empty list goes to the static result listener of UiScanActivity, if one is
            // registered, and then ResultRunnable code 9002 runs with no counts. An empty list
            // reports 9003 with the retry count, as case 5 does.
            if (list.size() > 0) {
               ResultCallback scanResultListener = UiScanActivity.Companion.getScanResultListener();
               if (scanResultListener != null) {
                  scanResultListener.onResult(list);
               }
               ((UiScanActivity) fragment.getActivity())
                       .runOnUiThread(new ResultRunnable(fragment, 9002, 0, null));
               return;
            }
            int[] counts = {fragment.retryCount, 0, 0};
            ((UiScanActivity) fragment.getActivity())
                    .runOnUiThread(new ResultRunnable(fragment, 9003, 0, counts));
            return;
         }
         case 98: {
            fragment.cacheKey = message.getData().getString(AppUtils.decodeString(""));
            Context applicationContext = fragment.getActivity().getApplicationContext();
            Context resourceContext = fragment.getActivity().getApplicationContext();
            String string = applicationContext.getString(ResourceUtils.getResourceId(resourceContext,
                    AppUtils.decodeString(""), MessageText.decodeString("")));
            String detail = fragment.cacheKey;
            if (detail != null && detail.length() != 0) {
               List list = StringsKt.split(detail, new String[]{MessageText.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     string = StringBuilders.of(string)
                             .append(AppUtils.decodeString(""))
                             .append((String) list.get(0))
                             .append(MessageText.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            // clickHandler is always stored but posted only when showResult is set.
            fragment.clickHandler = new ScanTask(fragment, fragment.permissionRequestCode, string, 0);
            if (((UiScanActivity) fragment.getActivity()).showResult) {
               ((UiScanActivity) fragment.getActivity()).runOnUiThread(fragment.clickHandler);
            }
            return;
         }
         default:
            return;
      }
   }

   /**
    * Most result cases follow one rule. When showDetails is false, the outcome is only broadcast
    * through setResultAndBroadcast with a code specific to the case. When it is true, any pending
    * toast is cancelled and an AlertDialog is built. If the activity is already finishing,
    * launchBackgroundScan is called with the same code and text instead of showing the dialog.
    */
   private final void dispatchBackgroundMessage(Message message) {
      BackgroundScanActivity activity = (BackgroundScanActivity) this.targetRef.get();
      if (activity == null) {
         return;
      }

      switch (message.what) {
         // Toast 5, result 1000 with no strings, the toast is cancelled, and then the activity
         // finishes.
         case 5:
            ToastUtils.showToast(activity.getApplicationContext(), 5);
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1000);
            BackgroundScanActivity.cancelToast();
            activity.finish();
            return;
         case 20:
            // Cancels the notification with id 12345; message 20 does nothing else.
            AppUtils.cancelNotification(activity.getApplicationContext(), 12345);
            return;
         case 200: {
            // Without showDetails, the detail is broadcast as the only string with code 1250 and
            // no dialog is built. The array holds null when the bundle lacks the key, because
            // Bundle.getString returns null for a missing key.
            String string = message.getData().getString(MessageText.decodeString(""));
            if (!activity.showDetails) {
               SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1250);
               return;
            }
            BackgroundScanActivity.cancelToast();
            String text = activity.getString(ResourceUtils.getResourceId(activity, SettingsIo.decodeText(""),
                    MessageText.decodeString("")));
            // A null or empty detail leaves the resource text unchanged. Otherwise a separator and
            // the detail are appended after it.
            if (string != null && string.length() != 0) {
               text = StringBuilders.of(text).append(MessageText.decodeString("")).append(string).toString();
            }
            String title = activity.getString(ResourceUtils.getResourceId(activity, SettingsIo.decodeText(""),
                    MessageText.decodeString("")));
            // The dialog is created and stored in dialogSecondary before the finishing check, so
            // the field is replaced even when the dialog is never shown. Because it is not
            // cancelable, only its positive button, handled by ScanPermissionDialogListener
            // variant 0 with the raw detail, closes it.
            activity.dialogSecondary = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity, MessageText.decodeString(""),
                            SettingsIo.decodeText(""))), new ScanPermissionDialogListener(activity, string, 0)).create();
            // A finishing activity gets no dialog; the result goes to launchBackgroundScan with
            // code 1250. The three-argument form is chosen only when the raw detail is non-null.
            if (activity.isFinishing()) {
               if (string != null) {
                  activity.launchBackgroundScan(1250, text, string);
                  return;
               }
               activity.launchBackgroundScan(1250, text);
               return;
            }
            Dialog errorDialog = activity.dialogSecondary;
            if (errorDialog != null) {
               errorDialog.show();
            }
            return;
         }
         case 9:
            if (activity.updateCheck) {
               ToastUtils.showToast(activity.getApplicationContext(), 9);
            }
            return;
         // With updateCheck set, a new spinner ProgressDialog (style 0) replaces whatever
         // progressDialog held before. If the activity is finishing, toast 10 is shown instead.
         // Without updateCheck nothing happens.
         case 10:
            if (activity.updateCheck) {
               (activity.progressDialog = new ProgressDialog(activity)).setProgressStyle(0);
               ProgressDialog dialog = activity.progressDialog;
               if (dialog != null) {
                  Context applicationContext = activity.getApplicationContext();
                  dialog.setMessage(activity.getString(ResourceUtils.getResourceId(applicationContext, SettingsIo.decodeText(""),
                          MessageText.decodeString(""))));
               }
               if (!activity.isFinishing()) {
                  Dialog shown = activity.progressDialog;
                  if (shown != null) {
                     shown.show();
                  }
                  return;
               }
               ToastUtils.showToast(activity.getApplicationContext(), 10);
            }
            return;
         case 11:
            // Dismisses whichever dialog progressDialog last referenced. The field is not cleared,
            // so it still points at the dismissed dialog afterwards.
            if (!activity.isFinishing()) {
               Dialog dialog = activity.progressDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }
            }
            activity.isFinishing();
            return;
         case 12:
            // Same as case 10, but gated by quickMode and with toast 12 as the fallback for a
            // finishing activity.
            if (activity.quickMode) {
               (activity.progressDialog = new ProgressDialog(activity)).setProgressStyle(0);
               ProgressDialog dialog = activity.progressDialog;
               if (dialog != null) {
                  Context applicationContext = activity.getApplicationContext();
                  dialog.setMessage(activity.getString(ResourceUtils.getResourceId(applicationContext, SettingsIo.decodeText(""),
                          MessageText.decodeString(""))));
               }
               if (!activity.isFinishing()) {
                  Dialog shown = activity.progressDialog;
                  if (shown != null) {
                     shown.show();
                  }
                  return;
               }
               ToastUtils.showToast(activity.getApplicationContext(), 12);
            }
            return;
         case 13:
            // Toast 13 needs updateCheck, 14 is shown every time, and 15 needs notifyEnabled.
            if (activity.updateCheck) {
               ToastUtils.showToast(activity.getApplicationContext(), 13);
            }
            return;
         case 14:
            ToastUtils.showToast(activity.getApplicationContext(), 14);
            return;
         case 15:
            if (activity.notifyEnabled) {
               ToastUtils.showToast(activity.getApplicationContext(), 15);
            }
            return;
         case 92: {
            // With showDetails, the message is the resource text alone, the title is labelText,
            // and ScanLogDialogListener variant 0 handles the button. A finishing activity instead
            // gets launchBackgroundScan with code 1240 and that text.
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               String string = activity.getString(ResourceUtils.getResourceId(activity, MessageText.decodeString(""),
                       SettingsIo.decodeText("")));
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(string).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               SettingsIo.decodeText(""), MessageText.decodeString(""))),
                               new ScanLogDialogListener(activity, 0)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               activity.launchBackgroundScan(1240, string);
               return;
            }
            // Without showDetails, only code 1240 is broadcast, with an empty array.
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1240);
            return;
         }
         case 93: {
            // The detail is built into the message by the split-and-append pattern of the fragment
            // path. The raw detail goes to ScanPermissionDialogListener variant 1. Variants 2 to 6
            // are used by 94, 95, 96 and 98 in that order, with 96 taking both 4 and 5.
            String string = message.getData().getString(SettingsIo.decodeText(""));
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               String text = activity.getString(ResourceUtils.getResourceId(activity,
                       MessageText.decodeString(""), SettingsIo.decodeText("")));
               if (string != null && string.length() != 0) {
                  List list = StringsKt.split(string, new String[]{SettingsIo.decodeText("")}, false, 0);
                  CharSequence first = (CharSequence) list.get(0);
                  if (first != null && first.length() != 0) {
                     CharSequence second = (CharSequence) list.get(1);
                     if (second != null && second.length() != 0) {
                        text = StringBuilders.of(text).append(MessageText.decodeString(""))
                                .append((String) list.get(0))
                                .append(SettingsIo.decodeText(""))
                                .append((String) list.get(1)).toString();
                     }
                  }
               }
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(text).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               MessageText.decodeString(""), SettingsIo.decodeText(""))),
                               new ScanPermissionDialogListener(activity, string, 1)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               if (string != null) {
                  activity.launchBackgroundScan(1200, text, string);
                  return;
               }
               activity.launchBackgroundScan(1200, text);
               return;
            }
            // Without showDetails the raw detail, possibly null, is broadcast with code 1200.
            // Cases 94 and 98 use the same code, while 95 and 96 use 1220 and 1210.
            SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1200);
            return;
         }
         case 94: {
            String string = message.getData().getString(MessageText.decodeString(""));
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               String text = activity.getString(ResourceUtils.getResourceId(activity, SettingsIo.decodeText(""),
                       MessageText.decodeString("")));
               if (string != null && string.length() != 0) {
                  List list = StringsKt.split(string, new String[]{MessageText.decodeString("")}, false, 0);
                  CharSequence first = (CharSequence) list.get(0);
                  if (first != null && first.length() != 0) {
                     CharSequence second = (CharSequence) list.get(1);
                     if (second != null && second.length() != 0) {
                        text = StringBuilders.of(text).append(SettingsIo.decodeText(""))
                                .append((String) list.get(0))
                                .append(MessageText.decodeString(""))
                                .append((String) list.get(1)).toString();
                     }
                  }
               }
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(text).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               SettingsIo.decodeText(""), MessageText.decodeString(""))),
                               new ScanPermissionDialogListener(activity, string, 2)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               if (string != null) {
                  activity.launchBackgroundScan(1200, text, string);
                  return;
               }
               activity.launchBackgroundScan(1200, text);
               return;
            }
            SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1200);
            return;
         }
         case 95: {
            String string = message.getData().getString(SettingsIo.decodeText(""));
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               // The base text here is activity.title rather than a resource string; the detail is
               // appended to it in the same way.
               String text = activity.title;
               if (string != null && string.length() != 0) {
                  List list = StringsKt.split(string, new String[]{MessageText.decodeString("")}, false, 0);
                  CharSequence first = (CharSequence) list.get(0);
                  if (first != null && first.length() != 0) {
                     CharSequence second = (CharSequence) list.get(1);
                     if (second != null && second.length() != 0) {
                        text = StringBuilders.of(text).append(SettingsIo.decodeText(""))
                                .append((String) list.get(0))
                                .append(MessageText.decodeString(""))
                                .append((String) list.get(1)).toString();
                     }
                  }
               }
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(text).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               SettingsIo.decodeText(""), MessageText.decodeString(""))),
                               new ScanPermissionDialogListener(activity, string, 3)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               if (string != null) {
                  activity.launchBackgroundScan(1220, text, string);
                  return;
               }
               activity.launchBackgroundScan(1220, text);
               return;
            }
            SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1220);
            return;
         }
         case 96: {
            String string = message.getData().getString(SettingsIo.decodeText(""));
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               // The base text is activity.subtitle, and this is the only background dialog with
               // two buttons: variant 4 for positive and variant 5 for negative. Both listeners
               // get the raw detail.
               String text = activity.subtitle;
               if (string != null && string.length() != 0) {
                  List list = StringsKt.split(string, new String[]{MessageText.decodeString("")}, false, 0);
                  CharSequence first = (CharSequence) list.get(0);
                  if (first != null && first.length() != 0) {
                     CharSequence second = (CharSequence) list.get(1);
                     if (second != null && second.length() != 0) {
                        text = StringBuilders.of(text).append(SettingsIo.decodeText(""))
                                .append((String) list.get(0))
                                .append(MessageText.decodeString(""))
                                .append((String) list.get(1)).toString();
                     }
                  }
               }
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(text).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               SettingsIo.decodeText(""), MessageText.decodeString(""))),
                               new ScanPermissionDialogListener(activity, string, 4))
                       .setNegativeButton(activity.getString(ResourceUtils.getResourceId(activity,
                               SettingsIo.decodeText(""), MessageText.decodeString(""))),
                               new ScanPermissionDialogListener(activity, string, 5)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               if (string != null) {
                  activity.launchBackgroundScan(1210, text, string);
                  return;
               }
               activity.launchBackgroundScan(1210, text);
               return;
            }
            SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1210);
            return;
         }
         case 97: {
            // Produces the final result list. checkRoot selects all entries or the default subset,
            // and the same list object is passed to removeUninstalledPackages with the
            // PackageManager before it is stored in appList. Two getInstance calls are made on the
            // data source, one for the helper and one for the listing.
            BackgroundScanActivity.cancelToast();
            Context applicationContext = activity.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            ArrayList list;
            if (activity.checkRoot) {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listAllEntries();
               helper.removeUninstalledPackages(packageManager, list);
            } else {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listEntries();
               helper.removeUninstalledPackages(packageManager, list);
            }
            activity.appList = list;
            // An empty list ends the run with code 1000 and finish. No report thread, no listener
            // call and no 1001 broadcast happen.
            if (list.isEmpty()) {
               SettingsIo.setResultAndBroadcast(activity, new String[0], 1000);
               activity.finish();
               return;
            }
            // A ResultSendThread starts only when extraText is non-null and not empty, appList is
            // non-null and logEnabled is set. It receives the same list that the listener gets
            // next.
            String reportTarget = activity.extraText;
            if (reportTarget != null) {
               ArrayList results = activity.appList;
               if (results != null && activity.logEnabled && !reportTarget.equalsIgnoreCase("")) {
                  new ResultSendThread(activity.getApplicationContext(), reportTarget, results).start();
               }
            }
            ArrayList results = activity.appList;
            if (results != null) {
               ResultCallback scanResultListener = BackgroundScanActivity.scanResultListener;
               if (scanResultListener != null) {
                  scanResultListener.onResult(results);
               }
            }
            // 1001 is broadcast for every non-empty result, whether or not details are shown.
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1001);
            // With showDetails, a notification is posted and dialogTertiary is built before the
            // display mode is checked. The field is therefore set even in display mode 1, where
            // the dialog is never shown. Its two buttons use ScanLogDialogListener variants 1 and
            // 2, with labels taken as plain strings rather than resources.
            if (activity.showDetails) {
               activity.postResultNotification();
               activity.dialogTertiary = new AlertDialog.Builder(activity)
                       .setTitle(activity.getString(ResourceUtils.getResourceId(activity,
                               MessageText.decodeString(""), SettingsIo.decodeText(""))))
                       .setMessage(activity.getString(ResourceUtils.getResourceId(activity,
                               MessageText.decodeString(""), SettingsIo.decodeText(""))))
                       .setCancelable(false)
                       .setPositiveButton(MessageText.decodeString(""), new ScanLogDialogListener(activity, 1))
                       .setNegativeButton(SettingsIo.decodeText(""),
                               new ScanLogDialogListener(activity, 2)).create();
               // In display mode 1 an Intent for BackgroundScan carries the activity's scan
               // settings to handleScanIntent. The second extra is always false and the rest copy
               // activity fields. Afterwards RemoveNotificationService starts only if
               // notifications are enabled; otherwise a debug line is logged and code 1300 is
               // broadcast.
               if (ScanConfig.displayMode == 1) {
                  Intent intent = new Intent(activity.getApplicationContext(), BackgroundScan.class);
                  intent.putExtra(MessageText.decodeString(""), activity.scanMode);
                  intent.putExtra(SettingsIo.decodeText(""), false);
                  intent.putExtra(MessageText.decodeString(""), activity.scanTarget);
                  intent.putExtra(SettingsIo.decodeText(""), activity.notifyFlag);
                  intent.putExtra(MessageText.decodeString(""), activity.delayedMessage);
                  intent.putExtra(SettingsIo.decodeText(""), activity.showDetails);
                  intent.putExtra(MessageText.decodeString(""), activity.checkRoot);
                  SettingsIo.handleScanIntent(activity, intent);
                  if (!ContextHelper.areNotificationsEnabled(activity.getApplicationContext())) {
                     LogUtil.debug(BackgroundScanActivity.TAG, MessageText.decodeString(""));
                     SettingsIo.setResultAndBroadcast(activity, new String[0], 1300);
                     return;
                  }
                  activity.startService(new Intent(activity.getApplicationContext(),
                          RemoveNotificationService.class));
                  return;
               }
               // Outside display mode 1, the finished-scan dialog is shown unless the activity is
               // finishing. In that case nothing further happens.
               if (!activity.isFinishing()) {
                  Dialog finishDialog = activity.dialogTertiary;
                  if (finishDialog != null) {
                     finishDialog.show();
                  }
               }
            }
            return;
         }
         case 98: {
            String string = message.getData().getString(MessageText.decodeString(""));
            // Unlike the other dialog cases, the text is built from activity.message before the
            // showDetails check, although it is used only inside that branch.
            String text = activity.message;
            if (string != null && string.length() != 0) {
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeText("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text).append(MessageText.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeText(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            // With showDetails, ScanPermissionDialogListener variant 6 handles the button, and a
            // finishing activity falls back to launchBackgroundScan with code 1200.
            if (activity.showDetails) {
               BackgroundScanActivity.cancelToast();
               activity.dialogAlert = new AlertDialog.Builder(activity).setTitle(activity.labelText)
                       .setMessage(text).setCancelable(false)
                       .setPositiveButton(activity.getString(ResourceUtils.getResourceId(activity,
                               MessageText.decodeString(""), SettingsIo.decodeText(""))),
                               new ScanPermissionDialogListener(activity, string, 6)).create();
               if (!activity.isFinishing()) {
                  Dialog alertDialog = activity.dialogAlert;
                  if (alertDialog != null) {
                     alertDialog.show();
                  }
                  return;
               }
               if (string != null) {
                  activity.launchBackgroundScan(1200, text, string);
                  return;
               }
               activity.launchBackgroundScan(1200, text);
               return;
            }
            SettingsIo.setResultAndBroadcast(activity, new String[]{string}, 1200);
            return;
         }
         case 99:
            // Cancels the toast, broadcasts 1100 with no strings, then finishes.
            BackgroundScanActivity.cancelToast();
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1100);
            activity.finish();
            return;
         case 100:
            // Finishes with code 1400 only when allowRetry is set; otherwise message 100 is
            // ignored.
            if (activity.allowRetry) {
               SettingsIo.setResultAndBroadcast(activity, new String[0], 1400);
               activity.finish();
            }
            return;
         case 101:
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1401);
            activity.finish();
            return;
         default:
            return;
      }
   }

   /**
    * settings is read from ConfigHolder once per message. Only the ScanActivity branch below uses
    * it, to fill version, date and pattern values.
    */
   @Override
   public final void handleMessage(Message message) {
      SettingsManager settings = ConfigHolder.manager;
      switch (this.handlerType) {
         case 0:
            this.dispatchFragmentMessage(message);
            return;
         case 1: {
            OnInstallService service = (OnInstallService) this.targetRef.get();
            // Acts only on what 97 while the service is alive. It lists and prunes the stored
            // entries like the background activity does. An empty list broadcasts 1000; a
            // non-empty one broadcasts 1001 and then passes a scan Intent with the service's
            // options to handleScanIntent. finishTask("") runs in both cases.
            if (service != null && message.what == 97) {
               Context applicationContext = service.getApplicationContext();
               PackageManager packageManager = applicationContext.getPackageManager();
               ArrayList list;
               if (service.includeAll) {
                  ScanDataSource source = DatabaseHelper.guard;
                  DatabaseHelper helper = source.getInstance(service.getApplicationContext());
                  list = source.getInstance(service.getApplicationContext()).listAllEntries();
                  helper.removeUninstalledPackages(packageManager, list);
               } else {
                  ScanDataSource source = DatabaseHelper.guard;
                  DatabaseHelper helper = source.getInstance(service.getApplicationContext());
                  list = source.getInstance(service.getApplicationContext()).listEntries();
                  helper.removeUninstalledPackages(packageManager, list);
               }
               if (list.size() < 1) {
                  SettingsIo.sendBroadcastResult(service.getApplicationContext(), 1000);
               } else {
                  // The Intent has no component or action set here. It carries five extras: the
                  // first is a fixed string value and the rest copy includeAll, scanOption,
                  // scanKey and scanTarget from the service.
                  Intent intent = new Intent();
                  intent.putExtra(MessageText.decodeString(""), LogUtil.decodeString(""));
                  intent.putExtra(MessageText.decodeString(""), service.includeAll);
                  intent.putExtra(LogUtil.decodeString(""), service.scanOption);
                  intent.putExtra(MessageText.decodeString(""), service.scanKey);
                  intent.putExtra(LogUtil.decodeString(""), service.scanTarget);
                  SettingsIo.sendBroadcastResult(service.getApplicationContext(), 1001);
                  SettingsIo.handleScanIntent(service, intent);
               }
               service.finishTask("");
            }
            return;
         }
         case 2: {
            OnInstallWorker worker = (OnInstallWorker) this.targetRef.get();
            // Mirrors the service branch, but uses the worker's own context instead of an
            // application context and ends with the argument-free finishTask.
            if (worker != null && message.what == 97) {
               Context context = worker.context;
               PackageManager packageManager = context.getPackageManager();
               ArrayList list;
               if (worker.includeAll) {
                  ScanDataSource source = DatabaseHelper.guard;
                  DatabaseHelper helper = source.getInstance(context);
                  list = source.getInstance(context).listAllEntries();
                  helper.removeUninstalledPackages(packageManager, list);
               } else {
                  ScanDataSource source = DatabaseHelper.guard;
                  DatabaseHelper helper = source.getInstance(context);
                  list = source.getInstance(context).listEntries();
                  helper.removeUninstalledPackages(packageManager, list);
               }
               // size() < 1 is the empty test. An empty list broadcasts 1000 and sends no Intent,
               // and the worker still finishes afterwards.
               if (list.size() < 1) {
                  SettingsIo.sendBroadcastResult(context, 1000);
               } else {
                  Intent intent = new Intent();
                  intent.putExtra(SettingsIo.decodeText(""), SettingsIo.decodeText(""));
                  intent.putExtra(SettingsIo.decodeText(""), worker.includeAll);
                  intent.putExtra(SettingsIo.decodeText(""), worker.scanOption);
                  intent.putExtra(SettingsIo.decodeText(""), worker.scanKey);
                  intent.putExtra(SettingsIo.decodeText(""), worker.scanTarget);
                  SettingsIo.sendBroadcastResult(context, 1001);
                  SettingsIo.handleScanIntent(context, intent);
               }
               worker.finishTask();
            }
            return;
         }
         case 3: {
            // dialog button messages: -1..-3 are button clicks, 1 dismisses
            int what = message.what;
            // -1, -2 and -3 are the DialogInterface ids for the positive, negative and neutral
            // buttons. For these, obj must be an OnClickListener and targetRef must point at the
            // dialog. For what 1, obj must be the DialogInterface itself; every other code is
            // ignored.
            if (what != -3 && what != -2 && what != -1) {
               if (what == 1) {
                  ((DialogInterface) message.obj).dismiss();
               }
            } else {
               ((DialogInterface.OnClickListener) message.obj)
                       .onClick((DialogInterface) this.targetRef.get(), message.what);
            }
            return;
         }
         case 4:
            this.dispatchBackgroundMessage(message);
            return;
         default:
            break;
      }

      // Only constructor type 5 reaches this point by design. Any other unmatched handlerType
      // would also fall through and cast the target to ScanActivity.
      ScanActivity activity = (ScanActivity) this.targetRef.get();
      if (activity == null) {
         return;
      }

      Object obj = message.obj;
      // As in the fragment path, a set obj marks a progress Bundle. Here, though, the dialog is
      // updated only while it is already showing; a progress message never shows it.
      if (obj != null) {
         Bundle bundle = (Bundle) obj;
         if (bundle.containsKey(LogUtil.decodeString(""))) {
            int progress = bundle.getInt(SettingsIo.decodeString(""));
            ProgressDialog progressDialog = activity.progressDialog;
            if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
               progressDialog.setProgress(progress);
            }
         }
         return;
      }

      switch (message.what) {
         case 0: {
            // Unless lockButton is set, every what 0 message fully re-enables the start button:
            // enabled, focusable, clickable and with sound effects on.
            if (!activity.lockButton) {
               View startButton = activity.startButton;
               if (startButton != null) {
                  startButton.setEnabled(true);
               }
               View focusButton = activity.startButton;
               if (focusButton != null) {
                  focusButton.setFocusable(true);
               }
               View clickButton = activity.startButton;
               if (clickButton != null) {
                  clickButton.setClickable(true);
               }
               View soundButton = activity.startButton;
               if (soundButton != null) {
                  soundButton.setSoundEffectsEnabled(true);
               }
            }
            // Reads the current path, the counts and the two prompt counters. Message.getData()
            // creates an empty Bundle when none was set, so a missing key reads as 0 or null.
            String string = message.getData().getString(LogUtil.decodeString(""));
            int total = message.getData().getInt(SettingsIo.decodeString(""));
            int scanned = message.getData().getInt(LogUtil.decodeString(""));
            int detected = message.getData().getInt(SettingsIo.decodeString(""));
            int detectedTotal = message.getData().getInt(LogUtil.decodeString(""));
            int promptLimit = message.getData().getInt(SettingsIo.decodeString(""));
            int promptCount = message.getData().getInt(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            // The progress wheel is looked up again on each message and stored back on the
            // activity, replacing any earlier reference.
            activity.progressWheel = (ProgressWheel) activity.findViewById(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            // Worked example: 25 scanned of 200 gives a ratio of 0.125, a wheel sweep of 45
            // degrees and percent 12. With a total of 0 the float division gives NaN when scanned
            // is 0, so percent becomes 0, or Infinity otherwise, so percent becomes
            // Integer.MAX_VALUE.
            float scannedValue = scanned;
            float totalValue = total;
            float ratio = scannedValue / totalValue;
            float degrees = 360 * ratio;
            // The int cast truncates toward zero, so a ratio of 0.999 shows 99 and the wheel text
            // reaches 100 only when scanned equals total.
            int percent = (int) (ratio * 100);
            String tag = ScanActivity.TAG;
            // Three debug lines record the percent, the scanned count and the total, each followed
            // by a fixed suffix.
            LogUtil.debug(tag, percent + SettingsIo.decodeString(""));
            LogUtil.debug(tag,
                    new StringBuilder().insert(0, String.valueOf(scannedValue))
                            .append(SettingsIo.decodeString("")).toString());
            LogUtil.debug(tag,
                    new StringBuilder().insert(0, String.valueOf(totalValue))
                            .append(SettingsIo.decodeString("")).toString());
            // The wheel takes degrees of sweep (0 to 360), while its text shows the truncated
            // percent.
            ProgressWheel progressWheel = activity.progressWheel;
            if (progressWheel != null) {
               progressWheel.setProgress(degrees);
            }
            ProgressWheel textWheel = activity.progressWheel;
            if (textWheel != null) {
               textWheel.setText(percent + "");
            }
            // long paths are shortened to their head and tail
            if (string == null) {
               string = "";
            } else if (string.length() > 28 && string.length() >= 15) {
               String head = string.substring(0, 10);
               String separator = LogUtil.decodeString("");
               String tail = string.substring(string.length() - 15);
               string = head + separator + tail;
            }
            // Each label is a localized prefix with a value appended. A null view is skipped, so a
            // layout missing one of them still updates the others.
            TextView fileText = activity.fileText;
            if (fileText != null) {
               StringBuilder builder = new StringBuilder();
               Context labelContext = activity.getApplicationContext();
               fileText.setText(builder.insert(0,
                       activity.getString(ResourceUtils.getResourceId(labelContext,
                               a_2.i(labelContext, "", ""), LogUtil.decodeString(""))))
                       .append(string).toString());
            }
            TextView scannedText = activity.scannedText;
            if (scannedText != null) {
               StringBuilder builder = new StringBuilder();
               Context labelContext = activity.getApplicationContext();
               scannedText.setText(builder.insert(0,
                       activity.getString(ResourceUtils.getResourceId(labelContext,
                               a_2.b(labelContext, "", ""), SettingsIo.decodeString(""))))
                       .append(scanned).toString());
            }
            // versionText shows the version name read from the secondary store on every message,
            // not the activity's cached versionName field.
            TextView versionText = activity.versionText;
            if (versionText != null) {
               StringBuilder builder = new StringBuilder();
               Context labelContext = activity.getApplicationContext();
               StringBuilder label = builder.insert(0,
                       activity.getString(ResourceUtils.getResourceId(labelContext,
                               a_2.i(labelContext, "", ""), LogUtil.decodeString(""))));
               Context settingsContext = activity.getApplicationContext();
               versionText.setText(label.append(settings.getSecondaryStore(settingsContext).getVersionName()).toString());
            }
            // showTotal picks the format. Without it only the detected count is shown. With it the
            // text is the detected count, a separator, detectedTotal and a closing suffix, so 3
            // and 120 give prefix, 3, separator, 120, suffix.
            if (!activity.showTotal) {
               TextView detectedText = activity.detectedText;
               if (detectedText != null) {
                  StringBuilder builder = new StringBuilder();
                  Context labelContext = activity.getApplicationContext();
                  detectedText.setText(builder.insert(0,
                          activity.getString(ResourceUtils.getResourceId(labelContext,
                                  a_2.i(labelContext, "", ""), LogUtil.decodeString(""))))
                          .append(detected).toString());
               }
            } else {
               TextView detectedText = activity.detectedText;
               if (detectedText != null) {
                  StringBuilder builder = new StringBuilder();
                  Context labelContext = activity.getApplicationContext();
                  detectedText.setText(builder.insert(0,
                          activity.getString(ResourceUtils.getResourceId(labelContext,
                                  a_2.b(labelContext, "", ""), SettingsIo.decodeString(""))))
                          .append(detected)
                          .append(LogUtil.decodeString("")).append(detectedTotal)
                          .append(SettingsIo.decodeString("")).toString());
               }
            }
            String versionName = activity.versionName;
            // These fields are filled from the secondary store only when they hold an empty
            // string. A null field stays null and a non-empty one keeps its value. patternVersion
            // is filled only when showTotal is set.
            if (versionName != null && versionName.length() == 0) {
               activity.versionName = settings.getSecondaryStore(activity.getApplicationContext()).getVersionName();
            }
            String updateDate = activity.updateDate;
            if (updateDate != null && updateDate.length() == 0) {
               activity.updateDate = settings.getSecondaryStore(activity.getApplicationContext()).getUpdateDate();
            }
            if (activity.showTotal) {
               String patternVersion = activity.patternVersion;
               if (patternVersion != null && patternVersion.length() == 0) {
                  activity.patternVersion = settings.getSecondaryStore(activity.getApplicationContext()).getPatternVersion();
               }
            }
            // The prompt opens at most once per activity, because promptShown is set before
            // showing. It also needs promptEnabled and promptAllowed, promptCount above 3 and
            // promptLimit below 90: a count of 4 with a limit of 50 opens it, while a count of 3
            // or a limit of 90 does not.
            if (activity.promptEnabled && !activity.promptShown && promptCount > 3 && promptLimit < 90
                    && activity.promptAllowed) {
               Dialog dialog = new Dialog(activity);
               activity.promptDialog = dialog;
               Context layoutContext = activity.getApplicationContext();
               dialog.setContentView(ResourceUtils.getResourceId(layoutContext,
                       a_2.b(layoutContext, "", ""), SettingsIo.decodeString("")));
               Window window = dialog.getWindow();
               if (window != null) {
                  // Clearing flag 2, WindowManager.LayoutParams.FLAG_DIM_BEHIND, leaves the
                  // activity undimmed. Setting flag 32, FLAG_NOT_TOUCH_MODAL, lets touches outside
                  // the dialog reach the activity beneath it.
                  window.clearFlags(2);
               }
               Window flagWindow = dialog.getWindow();
               if (flagWindow != null) {
                  flagWindow.setFlags(32, 32);
               }
               activity.promptShown = true;
               // On a finishing activity the dialog is not shown, yet promptShown stays true and
               // the view lookups and the delayed message below still run.
               if (!activity.isFinishing()) {
                  dialog.show();
               }
               Context textContext = activity.getApplicationContext();
               TextView messageView = (TextView) dialog.findViewById(ResourceUtils.getResourceId(textContext,
                       a_2.i(textContext, "", ""), LogUtil.decodeString("")));
               // Schedules an empty what 100 message on the activity's own handler field one
               // second later. Nothing is sent if that field is null.
               Handler handler = activity.handler;
               if (handler != null) {
                  handler.sendEmptyMessageDelayed(100, 1000L);
               }
               Context buttonContext = activity.getApplicationContext();
               Button button = (Button) dialog.findViewById(ResourceUtils.getResourceId(buttonContext,
                       a_2.b(buttonContext, "", ""), SettingsIo.decodeString("")));
               // The prompt button is kept on the activity and fully enabled. Its click listener
               // receives both the dialog and the activity.
               activity.promptButton = button;
               if (button != null) {
                  button.setEnabled(true);
               }
               View focusButton = activity.promptButton;
               if (focusButton != null) {
                  focusButton.setFocusable(true);
               }
               View clickButton = activity.promptButton;
               if (clickButton != null) {
                  clickButton.setClickable(true);
               }
               View soundButton = activity.promptButton;
               if (soundButton != null) {
                  soundButton.setSoundEffectsEnabled(true);
               }
               View listenedButton = activity.promptButton;
               if (listenedButton != null) {
                  listenedButton.setOnClickListener(new DialogButtonClickListener(dialog, activity));
               }
            }
            return;
         }
         case 3: {
            // Only sets the start button enabled, without the focus, click and sound changes that
            // case 0 applies.
            View startButton = activity.startButton;
            if (startButton != null) {
               startButton.setEnabled(true);
            }
            return;
         }
         case 5:
            // Toast 5, result 1000 and finish. Toasts in this branch use the base context rather
            // than the application context.
            ToastUtils.showToast(activity.getBaseContext(), 5);
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1000);
            activity.finish();
            return;
         case 101:
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1401);
            activity.finish();
            return;
         // The detail, when non-empty, is appended after a separator. The dialog uses
         // ScanMessageDialogListener variant 6 with the raw detail. Unlike the background path
         // there is no fallback: on a finishing activity the dialog is simply not shown.
         case 200: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            String messageText = string != null && string.length() != 0
                    ? StringBuilders.of(text).append(SettingsIo.decodeString("")).append(string).toString()
                    : text;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString("")))).setMessage(messageText)
                    .setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            Dialog dialog = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""), SettingsIo.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 6)).create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         case 9:
            ToastUtils.showToast(activity.getBaseContext(), 9);
            return;
         case 10:
            // With useUpdate, a horizontal ProgressDialog (style 1) replaces progressDialog, so
            // later progress bundles can set its bar. A finishing activity gets no dialog and no
            // toast.
            if (activity.useUpdate) {
               (activity.progressDialog = new ProgressDialog(activity)).setProgressStyle(1);
               ProgressDialog progressDialog = activity.progressDialog;
               if (progressDialog != null) {
                  Context applicationContext = activity.getApplicationContext();
                  progressDialog.setMessage(activity.getString(ResourceUtils.getResourceId(applicationContext,
                          a_2.i(applicationContext, "", ""),
                          LogUtil.decodeString(""))));
               }
               if (!activity.isFinishing()) {
                  Dialog shown = activity.progressDialog;
                  if (shown != null) {
                     shown.show();
                  }
               }
            }
            return;
         case 11:
            // Dismisses the last progressDialog unless the activity is finishing. The reference is
            // not cleared.
            if (!activity.isFinishing()) {
               Dialog progressDialog = activity.progressDialog;
               if (progressDialog != null) {
                  progressDialog.dismiss();
               }
            }
            return;
         case 12:
            // With useProgress, a spinner ProgressDialog (style 0) replaces progressDialog. As in
            // case 10, nothing stands in for it on a finishing activity.
            if (activity.useProgress) {
               (activity.progressDialog = new ProgressDialog(activity)).setProgressStyle(0);
               ProgressDialog progressDialog = activity.progressDialog;
               if (progressDialog != null) {
                  Context applicationContext = activity.getApplicationContext();
                  progressDialog.setMessage(activity.getString(ResourceUtils.getResourceId(applicationContext,
                          a_2.b(applicationContext, "", ""),
                          SettingsIo.decodeString(""))));
               }
               if (!activity.isFinishing()) {
                  Dialog shown = activity.progressDialog;
                  if (shown != null) {
                     shown.show();
                  }
               }
            }
            return;
         case 13:
            if (activity.useUpdate) {
               ToastUtils.showToast(activity.getBaseContext(), 13);
            }
            return;
         case 14:
            ToastUtils.showToast(activity.getBaseContext(), 14);
            return;
         case 15:
            if (activity.notifyFinish) {
               ToastUtils.showToast(activity.getBaseContext(), 15);
            }
            return;
         // Before the result list is built, an optional report is sent. When reportTarget is
         // non-null and not empty and sendReport is set, all entries are listed separately,
         // pruned, and sent by a ResultSendThread if any remain. That list does not depend on
         // includeAll.
         case 16: {
            Context applicationContext = activity.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            String reportTarget = activity.reportTarget;
            if (reportTarget != null && activity.sendReport && !reportTarget.equalsIgnoreCase("")) {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               PackageManager reportPackageManager = activity.getPackageManager();
               ArrayList reportList = source.getInstance(activity.getApplicationContext()).listAllEntries();
               helper.removeUninstalledPackages(reportPackageManager, reportList);
               if (reportList.size() > 0) {
                  new ResultSendThread(activity.getApplicationContext(), reportTarget, reportList).start();
               }
            }
            ArrayList list;
            // includeAll selects all entries or the default subset, and the same list object goes
            // to removeUninstalledPackages before it is checked.
            if (activity.includeAll) {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listAllEntries();
               helper.removeUninstalledPackages(packageManager, list);
            } else {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listEntries();
               helper.removeUninstalledPackages(packageManager, list);
            }
            // Non-empty results go to the static listener, if registered, and then showResult
            // receives the activity's resultData, not the list. An empty list broadcasts 1230 and
            // finishes, whereas case 97 uses 1000 for the same situation.
            if (!list.isEmpty()) {
               ResultCallback scanResultListener = ScanActivity.scanResultListener;
               if (scanResultListener != null) {
                  scanResultListener.onResult(list);
               }
               activity.showResult(activity.resultData);
               return;
            }
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1230);
            activity.finish();
            return;
         }
         // No detail is read. The message is a resource string, and ScanDialogClickListener
         // variant 0 handles the only button.
         case 92: {
            Context applicationContext = activity.getApplicationContext();
            String string = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.i(applicationContext, "", ""),
                    LogUtil.decodeString("")));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(string).setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            Dialog dialog = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""),
                    SettingsIo.decodeString(""))), new ScanDialogClickListener(activity, 0))
                    .create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         // Cases 93 to 96 and 98 here use the split-and-append pattern of the fragment path. They
         // differ only in the ScanMessageDialogListener variant: 4 for 93, 5 for 94, 1 for 95, 2
         // and 3 for 96, and 0 for 98.
         case 93: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            if (string != null && string.length() != 0) {
               // list.get(1) requires the delimiter to be present, so that the split yields at
               // least two parts; only the first two parts appear in the text.
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text)
                             .append(LogUtil.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(text).setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            Dialog dialog = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""),
                    SettingsIo.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 4)).create();
            // The dialog is shown only while the activity is not finishing; the created dialog is
            // not kept in any field.
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         case 94: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            if (string != null && string.length() != 0) {
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text)
                             .append(LogUtil.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(text).setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            Dialog dialog = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""),
                    SettingsIo.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 5)).create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         case 95: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            if (string != null && string.length() != 0) {
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text)
                             .append(LogUtil.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(text).setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            Dialog dialog = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""),
                    SettingsIo.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 1)).create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         // This is the only ScanActivity dialog with two buttons. The positive button uses variant
         // 2 and the negative uses variant 3, and both get the raw detail.
         case 96: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            if (string != null && string.length() != 0) {
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text)
                             .append(LogUtil.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            AlertDialog.Builder titledBuilder = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(text).setCancelable(false);
            Context buttonContext = activity.getApplicationContext();
            AlertDialog.Builder positiveBuilder = titledBuilder.setPositiveButton(activity.getString(ResourceUtils.getResourceId(buttonContext,
                    a_2.b(buttonContext, "", ""),
                    SettingsIo.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 2));
            Context negativeContext = activity.getApplicationContext();
            Dialog dialog = positiveBuilder.setNegativeButton(activity.getString(ResourceUtils.getResourceId(negativeContext,
                    a_2.i(negativeContext, "", ""),
                    LogUtil.decodeString(""))),
                    new ScanMessageDialogListener(activity, string, 3)).create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         // Same flow as case 16, with the same optional report, except that an empty result
         // broadcasts 1000 rather than 1230 before finishing.
         case 97: {
            Context applicationContext = activity.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            String reportTarget = activity.reportTarget;
            if (reportTarget != null && activity.sendReport
                    && !reportTarget.equalsIgnoreCase("")) {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               PackageManager reportPackageManager = activity.getPackageManager();
               ArrayList reportList = source.getInstance(activity.getApplicationContext()).listAllEntries();
               helper.removeUninstalledPackages(reportPackageManager, reportList);
               if (!reportList.isEmpty()) {
                  new ResultSendThread(activity.getApplicationContext(), reportTarget, reportList).start();
               }
            }
            ArrayList list;
            if (activity.includeAll) {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listAllEntries();
               helper.removeUninstalledPackages(packageManager, list);
            } else {
               ScanDataSource source = DatabaseHelper.guard;
               DatabaseHelper helper = source.getInstance(activity.getApplicationContext());
               list = source.getInstance(activity.getApplicationContext()).listEntries();
               helper.removeUninstalledPackages(packageManager, list);
            }
            if (!list.isEmpty()) {
               ResultCallback scanResultListener = ScanActivity.scanResultListener;
               if (scanResultListener != null) {
                  scanResultListener.onResult(list);
               }
               activity.showResult(activity.resultData);
               return;
            }
            // Reached only when pruning leaves no entries. No listener call or showResult happens.
            SettingsIo.setResultAndBroadcast(activity, new String[0], 1000);
            activity.finish();
            return;
         }
         // The dialog text is built in the same way as 93. The positive button label is a plain
         // string rather than a resource lookup, and listener variant 0 handles it.
         case 98: {
            String string = message.getData().getString(LogUtil.decodeString(""));
            Context applicationContext = activity.getApplicationContext();
            String text = activity.getString(ResourceUtils.getResourceId(applicationContext,
                    a_2.b(applicationContext, "", ""),
                    SettingsIo.decodeString("")));
            if (string != null && string.length() != 0) {
               List list = StringsKt.split(string, new String[]{SettingsIo.decodeString("")}, false, 0);
               CharSequence first = (CharSequence) list.get(0);
               if (first != null && first.length() != 0) {
                  CharSequence second = (CharSequence) list.get(1);
                  if (second != null && second.length() != 0) {
                     text = StringBuilders.of(text)
                             .append(LogUtil.decodeString(""))
                             .append((String) list.get(0))
                             .append(SettingsIo.decodeString(""))
                             .append((String) list.get(1)).toString();
                  }
               }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Context titleContext = activity.getApplicationContext();
            Dialog dialog = builder.setTitle(activity.getString(ResourceUtils.getResourceId(titleContext,
                    a_2.i(titleContext, "", ""),
                    LogUtil.decodeString(""))))
                    .setMessage(text).setCancelable(false)
                    .setPositiveButton(SettingsIo.decodeString(""),
                            new ScanMessageDialogListener(activity, string, 0)).create();
            if (!activity.isFinishing() && dialog != null) {
               dialog.show();
            }
            return;
         }
         // Any other what code, including 100, has no effect on the ScanActivity path.
         default:
            return;
      }
   }
}
