/*
 * Shows short toasts for numeric message codes. Calls to showToast made off the main thread are
 * forwarded as an empty message to a ToastHandler on the main looper. The enabled flag silences
 * showToast for every code, and errorToastsEnabled additionally silences codes 5 and 14.
 */
package app.toast;

import app.settings.ToastHandler;

import V2.h;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import common.AppUtils;

import java.util.ArrayList;

import app.text.MessageText;

public abstract class ToastUtils {
   public static boolean showInfoToasts;
   public static boolean showDebugToasts;
   public static boolean enabled = true;
   public static boolean errorToastsEnabled = true;
   public static int lastState = -1;
   public static int lastCode = -1;

   static {
      new ArrayList<>();
   }

   public static final void showToast(Context context, int code) {
      AppUtils.xorDecodeA("");
      // When disabled, nothing is shown or queued, whatever the code.
      if (enabled) {
         // toasts must be shown on the main thread
         if (h.a(Looper.myLooper(), Looper.getMainLooper())) {
            // Already on the main thread, so the toast is shown directly without a handler hop.
            showToastForCode(context, code);
         } else {
            (new ToastHandler(context, Looper.getMainLooper())).sendEmptyMessage(code);
         }
      }
   }

   public static void showToastForCode(Context context, int code) {
      String str;
      // Only codes 5, 9, 10 and 12 to 15 produce a toast, each with duration 0
      // (Toast.LENGTH_SHORT); any other code returns silently. Example: code 14 with
      // errorToastsEnabled false shows nothing, while code 12 shows regardless.
      if (code != 5) {
         if (code != 9) {
            if (code != 10) {
               switch (code) {
                  case 12:
                     str = AppUtils.xorDecodeA("");
                     Toast.makeText(context, str, 0).show();
                     return;
                  case 13:
                     str = MessageText.decode("");
                     Toast.makeText(context, str, 0).show();
                     return;
                  case 14:
                     if (!errorToastsEnabled) {
                        return;
                     }

                     str = AppUtils.xorDecodeA("");
                     Toast.makeText(context, str, 0).show();
                     return;
                  case 15:
                     str = MessageText.decode("");
                     Toast.makeText(context, str, 0).show();
                     return;
                  default:
                     return;
               }
            }

            // Reached only for code 10; its text comes from MessageText rather than AppUtils.
            str = MessageText.decode("");
            Toast.makeText(context, str, 0).show();
         } else {
            str = AppUtils.xorDecodeA("");
            Toast.makeText(context, str, 0).show();
         }
      } else if (errorToastsEnabled) {
         str = MessageText.decode("");
         Toast.makeText(context, str, 0).show();
      }
   }
}
