/*
 * Runs one of seven actions chosen by the type fixed at construction, using target, extra and code
 * as that action's arguments. Type 0 drives a scan fragment's dialogs and spinner: code is
 * compared with the fragment's code fields in a fixed order, and the first match decides whether a
 * progress dialog, an error, network or exit dialog, an app icon or a spin animation is shown or
 * cleared. Types 2 and 3 deliver a result to a ResultDispatcher, types 1, 4 and 5 forward a single
 * call, and every other type goes to a BottomSheetBehavior. The two general constructors differ
 * only in parameter order, so callers must match the one they pick.
 */
package app.scan.ui;

import app.callbacks.CallbackEntry;
import app.callbacks.ResultCallback;
import app.intents.IntentReceiver;
import resources.ResourceUtils;
import app.results.ResultDispatcher;
import app.settings.SettingsIo;
import app.values.ResultHolder;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageItemInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.impl.foreground.SystemForegroundService;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ui.ScanFragment;

public final class ScanTask implements Runnable {
   // type selects the action run() performs; target, extra and code are its arguments
   public final int type;
   public final Object target;
   /**
    * Holds the per-action payload, such as a message string, package name, view, exception, result
    * holder or notification, depending on type and code.
    */
   public final Object extra;
   /**
    * Its meaning depends on type; for type 0 it is compared with the fragment's code fields,
    * elsewhere it is an id, style or request code passed through.
    */
   public final int code;

   /**
    * Parameter order here is target, code, extra, type.
    */
   public ScanTask(Object target, int code, Object extra, int type) {
      this.type = type;
      this.target = target;
      this.code = code;
      this.extra = extra;
   }

   /**
    * Sets the same fields as the first constructor but takes extra before target; swapping them
    * makes run() cast the wrong object.
    */
   public ScanTask(Object extra, Object target, int code, int type) {
      this.type = type;
      this.extra = extra;
      this.target = target;
      this.code = code;
   }

   /**
    * Fixes type to 6, which run() handles in its default branch with extra as the view and code as
    * the int argument.
    */
   public ScanTask(BottomSheetBehavior target, View extra, int code) {
      this.type = 6;
      this.target = target;
      this.extra = extra;
      this.code = code;
   }

   @Override
   public final void run() {
      int code = this.code;
      Object target = this.target;
      Object event = this.extra;
      switch (this.type) {
         case 0:
            ScanFragment f = (ScanFragment)target;
            // The codes are tested as an if-else chain, so if two fragment fields hold the same
            // value only the earlier branch ever runs.
            if (code == f.scanErrorCode) {
               Activity activity = f.getActivity();
               if (activity == null) {
                  throw new I2.h(SettingsIo.decodeXorC(""), 0);
               }

               // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner; the new dialog
               // is stored on the fragment so a later code can dismiss it.
               f.progressDialog = new ProgressDialog((UiScanActivity)activity);
               f.progressDialog.setProgressStyle(0);

               ProgressDialog progress = f.progressDialog;
               if (progress != null) {
                  Context context = f.getActivity();
                  V2.h.b(context, SettingsIo.decodeXorA(""));
                  Context appContext = context.getApplicationContext();
                  V2.h.b(appContext, SettingsIo.decodeXorC(""));
                  // The message text is found by looking up a resource id by name through
                  // ResourceUtils and then loading it with getString.
                  progress.setMessage(f.getString(ResourceUtils.getResourceId(appContext, SettingsIo.decodeXorA(""), SettingsIo.decodeXorC(""))));
               }

               Activity host = f.getActivity();
               if (host == null) {
                  throw new I2.h(SettingsIo.decodeXorA(""), 0);
               }

               // The dialog is shown only while the host activity is not finishing; otherwise it
               // is created and kept but never displayed.
               if (!((UiScanActivity)host).isFinishing()) {
                  Dialog dialog = f.progressDialog;
                  if (dialog != null) {
                     dialog.show();
                  }
               }
            } else if (code == f.scanProgressCode) {
               // Dismisses whichever progress dialog was created last; nothing happens if none
               // exists or the host is finishing.
               Activity activity = f.getActivity();
               if (activity == null) {
                  throw new I2.h(SettingsIo.decodeXorC(""), 0);
               }

               if (!((UiScanActivity)activity).isFinishing()) {
                  Dialog dialog = f.progressDialog;
                  if (dialog != null) {
                     dialog.dismiss();
                  }
               }
            } else if (code == f.scanPausedCode) {
               Activity activity = f.getActivity();
               if (activity == null) {
                  throw new I2.h(SettingsIo.decodeXorA(""), 0);
               }

               f.progressDialog = new ProgressDialog((UiScanActivity)activity);
               // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar instead of the spinner used for
               // scanErrorCode.
               f.progressDialog.setProgressStyle(1);

               ProgressDialog progress = f.progressDialog;
               if (progress != null) {
                  Context context = f.getActivity();
                  V2.h.b(context, SettingsIo.decodeXorC(""));
                  Context appContext = context.getApplicationContext();
                  V2.h.b(appContext, SettingsIo.decodeXorA(""));
                  progress.setMessage(f.getString(ResourceUtils.getResourceId(appContext, SettingsIo.decodeXorC(""), SettingsIo.decodeXorA(""))));
               }

               Activity host = f.getActivity();
               if (host == null) {
                  throw new I2.h(SettingsIo.decodeXorC(""), 0);
               }

               if (!((UiScanActivity)host).isFinishing()) {
                  Dialog dialog = f.progressDialog;
                  if (dialog != null) {
                     dialog.show();
                  }
               }
            } else {
               // The dialog branches below share one pattern: build a DialogClickListener carrying
               // the matched code, create the dialog with extra as its message, store it on the
               // fragment and show it unless the host is finishing.
               int errorCode = f.requestCode;
               if (code == errorCode) {
                  DialogClickListener listener = new DialogClickListener(f, errorCode);
                  Activity activity = f.getActivity();
                  V2.h.b(activity, SettingsIo.decodeXorA(""));
                  // extra must be a String here; the second listener is null, so this dialog gets
                  // only one listener.
                  f.errorDialog = ScanFragment.createDialog(f, activity, SettingsIo.decodeXorC(""), (String)event, listener, null);
                  Activity host = f.getActivity();
                  V2.h.b(host, SettingsIo.decodeXorA(""));
                  if (!host.isFinishing()) {
                     Dialog dialog = f.errorDialog;
                     if (dialog != null) {
                        dialog.show();
                     }
                  }
               } else {
                  errorCode = f.permissionRequestCode;
                  if (code == errorCode) {
                     DialogClickListener listener = new DialogClickListener(f, errorCode);
                     Activity activity = f.getActivity();
                     V2.h.b(activity, SettingsIo.decodeXorC(""));
                     f.errorDialog = ScanFragment.createDialog(f, activity, SettingsIo.decodeXorA(""), (String)event, listener, null);
                     Activity host = f.getActivity();
                     V2.h.b(host, SettingsIo.decodeXorC(""));
                     if (!host.isFinishing()) {
                        Dialog dialog = f.errorDialog;
                        if (dialog != null) {
                           dialog.show();
                        }
                     }
                  } else {
                     errorCode = f.scanStartCode;
                     if (code == errorCode) {
                        // Only this branch passes two listeners, one carrying scanStartCode and
                        // one carrying scanStopCode, so each choice reports a different code.
                        DialogClickListener firstListener = new DialogClickListener(f, errorCode);
                        errorCode = f.scanStopCode;
                        DialogClickListener secondListener = new DialogClickListener(f, errorCode);
                        Activity activity = f.getActivity();
                        V2.h.b(activity, SettingsIo.decodeXorA(""));
                        f.errorDialog = ScanFragment.createDialog(f, activity, SettingsIo.decodeXorC(""), (String)event, firstListener, secondListener);
                        Activity host = f.getActivity();
                        V2.h.b(host, SettingsIo.decodeXorA(""));
                        if (!host.isFinishing()) {
                           Dialog dialog = f.errorDialog;
                           if (dialog != null) {
                              dialog.show();
                           }
                        }
                     } else {
                        errorCode = f.scanResultCode;
                        if (code == errorCode) {
                           DialogClickListener listener = new DialogClickListener(f, errorCode);
                           Activity activity = f.getActivity();
                           V2.h.b(activity, SettingsIo.decodeXorC(""));
                           f.errorDialog = ScanFragment.createDialog(f, activity, SettingsIo.decodeXorA(""), (String)event, listener, null);
                           Activity host = f.getActivity();
                           V2.h.b(host, SettingsIo.decodeXorC(""));
                           if (!host.isFinishing()) {
                              Dialog dialog = f.errorDialog;
                              if (dialog != null) {
                                 dialog.show();
                              }
                           }
                        } else if (code == f.scanResumedCode) {
                           // extra is a package name here; that package's icon is loaded into
                           // bottomImage.
                           try {
                              Context activity = f.getActivity();
                              V2.h.b(activity, SettingsIo.decodeXorA(""));
                              Context appContext = activity.getApplicationContext();
                              V2.h.b(appContext, SettingsIo.decodeXorC(""));
                              // getPackageInfo throws NameNotFoundException for a package that is
                              // not installed, which the catch below absorbs.
                              PackageItemInfo appInfo = appContext.getPackageManager().getPackageInfo((String)event, 0).applicationInfo;
                              if (appInfo != null) {
                                 ImageView image = f.bottomImage;
                                 if (image != null) {
                                    Context host = f.getActivity();
                                    V2.h.b(host, SettingsIo.decodeXorA(""));
                                    Context hostAppContext = host.getApplicationContext();
                                    V2.h.b(hostAppContext, SettingsIo.decodeXorC(""));
                                    Drawable icon = appInfo.loadIcon(hostAppContext.getPackageManager());
                                    // A null icon throws, and the surrounding catch absorbs that
                                    // as well.
                                    if (icon == null) {
                                       throw new I2.h(SettingsIo.decodeXorA(""), 0);
                                    }

                                    image.setImageDrawable(icon);
                                 }
                              }
                           } catch (Exception error) {
                              // Any failure in the icon lookup ends here and is only reported, so
                              // bottomImage keeps its previous drawable.
                              errorCode = ScanFragment.NO_ERROR;
                              SettingsIo.decodeXorC("");
                              org.spongycastle.math.ec.a_2.h(error, new StringBuilder().insert(0, SettingsIo.decodeXorA("")), "");
                           }
                        } else if (code == f.scanFinishedCode) {
                           Context activity = f.getActivity();
                           V2.h.b(activity, SettingsIo.decodeXorC(""));
                           Context appContext = activity.getApplicationContext();
                           V2.h.b(appContext, SettingsIo.decodeXorA(""));
                           // Unlike the other dialog branches, the message comes from a string
                           // resource rather than extra.
                           String message = f.getString(ResourceUtils.getResourceId(appContext, SettingsIo.decodeXorC(""), SettingsIo.decodeXorA("")));
                           errorCode = f.scanCancelledCode;
                           DialogClickListener cancelledListener = new DialogClickListener(f, errorCode);
                           int timeoutCode = f.scanTimeoutCode;
                           DialogClickListener timeoutListener = new DialogClickListener(f, timeoutCode);
                           Activity host = f.getActivity();
                           V2.h.b(host, SettingsIo.decodeXorC(""));
                           // Stored as networkDialog, with one listener carrying scanCancelledCode
                           // and one carrying scanTimeoutCode.
                           f.networkDialog = ScanFragment.createDialog(f, host, SettingsIo.decodeXorA(""), message, cancelledListener, timeoutListener);
                           Activity shownHost = f.getActivity();
                           V2.h.b(shownHost, SettingsIo.decodeXorC(""));
                           if (!shownHost.isFinishing()) {
                              Dialog dialog = f.networkDialog;
                              if (dialog != null) {
                                 dialog.show();
                              }
                           }
                        } else if (code == f.scanRetryCode) {
                           // scanRetryCode stops the spinner's animation and scanAbortCode
                           // attaches a new one; both skip a null spinner.
                           View spinner = f.spinnerImage;
                           if (spinner != null) {
                              spinner.clearAnimation();
                           }
                        } else if (code == f.scanAbortCode) {
                           View spinner = f.spinnerImage;
                           if (spinner != null) {
                              spinner.setAnimation(ScanFragment.createSpinAnimation());
                           }
                        } else {
                           // Stored as exitDialog; a code matching none of the fields falls
                           // through the whole chain with no effect.
                           errorCode = f.scanBusyCode;
                           if (code == errorCode) {
                              DialogClickListener listener = new DialogClickListener(f, errorCode);
                              Activity activity = f.getActivity();
                              V2.h.b(activity, SettingsIo.decodeXorA(""));
                              f.exitDialog = ScanFragment.createDialog(f, activity, SettingsIo.decodeXorC(""), (String)event, listener, null);
                              Activity host = f.getActivity();
                              V2.h.b(host, SettingsIo.decodeXorA(""));
                              if (!host.isFinishing()) {
                                 Dialog dialog = f.exitDialog;
                                 if (dialog != null) {
                                    dialog.show();
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            break;
         // extra is the TextView, target the Typeface, and code the style, for example
         // Typeface.BOLD.
         case 1:
            ((TextView)event).setTypeface((Typeface)target, code);
            break;
         case 2:
            // The value is routed through the key registered for code; a code with no key drops
            // the result.
            Object obj = ((ResultHolder)event).value;
            ResultDispatcher dispatcher = (ResultDispatcher)target;
            String key = (String)dispatcher.keysByCode.get(code);
            if (key != null) {
               CallbackEntry registry2Kt = (CallbackEntry)dispatcher.callbacks.get(key);
               // With no callback registered for the key, the value is parked in pendingResults
               // and any cachedResults entry for that key is removed.
               if (registry2Kt == null) {
                  dispatcher.cachedResults.remove(key);
                  dispatcher.pendingResults.put(key, obj);
               } else {
                  ResultCallback callback = registry2Kt.callback;
                  // The callback fires only if the key was still in activeKeys; removing it first
                  // means a second result for the same key is not delivered unless the key is
                  // added again.
                  if (dispatcher.activeKeys.remove(key)) {
                     callback.onResult(obj);
                  }
               }
            }
            break;
         case 3:
            // Wraps the SendIntentException from extra in an Intent and dispatches it under code
            // with result code 0, the value of Activity.RESULT_CANCELED.
            Intent intent = new Intent().setAction("").putExtra("", (IntentSender.SendIntentException)event);
            ((ResultDispatcher)target).dispatchResult(code, 0, intent);
            break;
         // Here target is the Intent and extra the receiver; code is passed through unchanged.
         case 4:
            ((IntentReceiver)event).onIntent(code, (Intent)target);
            break;
         // target is the service and extra the Notification; code is passed along with it.
         case 5:
            ((SystemForegroundService)target).e.notify(code, (Notification)event);
            break;
         // Reached by the third constructor's type 6 and by any other unmatched type, so a wrong
         // type here fails with ClassCastException.
         default:
            ((BottomSheetBehavior)target).J((View)event, code, false);
      }

   }
}
