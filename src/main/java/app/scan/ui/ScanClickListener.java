/*
 * Routes a View click to one of six handlers chosen by the integer kind fixed at construction,
 * casting the stored target to the type that handler needs. Kind 0 refreshes a fragment's scanner
 * and posts its progress handler to the UI thread, 1 flips a picker between modes 1 and 2, 2 may
 * cancel a bottom sheet, 3 forwards a back press, and 4 toggles a string flag in an adapter row
 * found through the clicked view's Integer tag. Any other kind shows an alert with two values read
 * from the secondary settings store. A kind paired with the wrong target type fails with
 * ClassCastException only when the click arrives.
 */
package app.scan.ui;

import app.settings.ConfigHolder;
import app.settings.SettingsIo;
import app.settings.SettingsManager;
import app.scan.ScanWorker;
import app.scan.dialog.DismissDialogListener;
import app.scan.dialog.MapListAdapter;
import app.strings.StringDecoder;
import app.toast.ContextHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ui.ScanFragment;

import java.util.Map;

public final class ScanClickListener implements View.OnClickListener {
   // kind selects which click handler this instance runs for target
   public final int kind;
   /**
    * Its runtime type must match what the chosen kind's branch casts to; nothing checks this
    * before onClick.
    */
   public final Object target;

   /**
    * Stores both values as given, so a mismatched pair is only discovered on the first click.
    */
   public ScanClickListener(int n, Object o) {
      this.kind = n;
      this.target = o;
   }

   @Override
   public final void onClick(View view) {
      Object target = this.target;
      switch (this.kind) {
         case 0:
            ScanFragment f = (ScanFragment)target;
            ScanWorker scanner = f.scanner;
            // A null scanner only skips the refresh; the progress handler is still posted
            // afterwards.
            if (scanner != null) {
               scanner.refreshStore();
            }

            Activity activity = f.getActivity();
            // A fragment detached from its activity has no host to post to, so this throws instead
            // of silently dropping the update.
            if (activity == null) {
               throw new I2.h(StringDecoder.xorDecodeA(""), 0);
            }

            ((UiScanActivity)activity).runOnUiThread(f.progressHandler);
            break;
         case 1:
            com.google.android.material.datepicker.k_2 picker = (com.google.android.material.datepicker.k_2)target;
            int prevMode = picker.f0;
            // Mode 2 becomes 1 and mode 1 becomes 2; any other current mode leaves the picker
            // unchanged.
            if (prevMode == 2) {
               picker.K(1);
            } else if (prevMode == 1) {
               picker.K(2);
            }
            break;
         case 2:
            BottomSheetDialog dialog = (BottomSheetDialog)target;
            // Cancels only when the dialog is showing and both fields j and k are true; otherwise
            // the click does nothing.
            if (dialog.j && dialog.isShowing() && dialog.k) {
               dialog.cancel();
            }
            break;
         case 3:
            ((BackgroundScanActivity)target).onBackPressed();
            break;
         case 4:
            V2.h.b(view, SettingsIo.decodeXorA(""));
            // The row position travels on the view's tag, so a view without a tag has no row to
            // update and the click throws.
            Object tag = view.getTag();
            if (tag == null) {
               throw new I2.h(StringDecoder.xorDecodeA(""), 0);
            }

            // Unboxing a tag that is not an Integer throws ClassCastException.
            int position = (Integer)tag;
            Map map = ((MapListAdapter)this.target).getItem(position);
            // Reads the row's flag by comparing its stored string with a fixed value, then writes
            // the opposite value back into the same map, so the adapter's row data changes in
            // place.
            boolean isEnabled = V2.h.a((String)map.get(SettingsIo.decodeXorA("")), StringDecoder.xorDecodeA(""));
            map.put(SettingsIo.decodeXorA(""), !isEnabled ? StringDecoder.xorDecodeA("") : SettingsIo.decodeXorA(""));
            boolean newStatus = V2.h.a((String)map.get(StringDecoder.xorDecodeA("")), SettingsIo.decodeXorA(""));
            // The selected state is read from the map after the write, so the view mirrors what
            // was just stored.
            view.setSelected(newStatus);
            break;
         default:
            // Fallback for every kind not matched above; target must be the scan activity.
            Context context = (UiScanActivity)target;
            Context appContext = context.getApplicationContext();
            V2.h.b(appContext, StringDecoder.xorDecodeA(""));
            int none = ContextHelper.NONE;
            StringDecoder.xorDecodeA("");
            SettingsManager settings = ConfigHolder.manager;
            // Both values come from the shared manager's secondary store, each fetched with a
            // freshly read application context.
            String serialB = settings.getSecondaryStore(appContext).getSerial();
            appContext = context.getApplicationContext();
            V2.h.b(appContext, SettingsIo.decodeXorC(""));
            StringDecoder.xorDecodeA("");
            String macAddr = settings.getSecondaryStore(appContext).getMacAddress();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(StringDecoder.xorDecodeA(""));
            DialogInterface.OnClickListener dismissListener = DismissDialogListener.instance;
            dialogBuilder.setPositiveButton(SettingsIo.decodeXorC(""), dismissListener);
            // The message is a fixed prefix, the serial, a separator and then the MAC address.
            dialogBuilder.setMessage(new StringBuilder().insert(0, StringDecoder.xorDecodeA("")).append(serialB).append(SettingsIo.decodeXorC("")).append(macAddr).toString());
            dialogBuilder.show();
      }

   }
}
