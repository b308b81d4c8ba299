/*
 * Handles two click actions for a MalwareListFragment, chosen by mode. Mode 0 loads the stored
 * entries from the DatabaseHelper and passes them, together with the package manager, to
 * removeUninstalledPackages. It then ends the activity with result code 1100 if the list is
 * non-empty and 1000 if it is empty. Any other mode copies the rows whose flag marks them as
 * selected into the fragment's pendingItems. It then starts one activity per pending item, each
 * for a result, using the item's index as the request code so each answer can be matched to its
 * item.
 */
package app.scan.ui;

import app.settings.AppUtils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import app.database.DatabaseHelper;
import scan.ScanDataSource;
import common.Logger2;
import common.MessageText;

import java.util.ArrayList;
import java.util.Map;

public final class ScanButtonListener implements View.OnClickListener {

    /**
     * 0 selects the database check-and-finish path. Any other value selects the pending-item
     * launch path.
     */
    public final int mode;

    public final MalwareListFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ScanDataSource helperSource = DatabaseHelper.guard;
                Fragment host = this.fragment;
                Context context = host.getActivity();
                V2.h.b(context, MessageText.decodeText(""));
                Context applicationContext = context.getApplicationContext();
                V2.h.b(applicationContext, common.AppUtils.xorDecodeA(""));
                DatabaseHelper helper = helperSource.getInstance(applicationContext);
                Context context2 = host.getContext();
                V2.h.b(context2, MessageText.decodeText(""));
                PackageManager packageManager = context2.getPackageManager();
                V2.h.b(packageManager, common.AppUtils.xorDecodeA(""));
                Context context3 = host.getActivity();
                V2.h.b(context3, MessageText.decodeText(""));
                Context applicationContext2 = context3.getApplicationContext();
                V2.h.b(applicationContext2, common.AppUtils.xorDecodeA(""));
                ArrayList listEntries = helperSource.getInstance(applicationContext2).listEntries();
                // The same list object passed in here is measured next, so the branch depends on
                // its size after removeUninstalledPackages has run.
                helper.removeUninstalledPackages(packageManager, listEntries);
                // Example: a list of size 2 at this point sends 1100, and a list of size 0 sends
                // 1000. Either way the activity is finished.
                if (listEntries.size() > 0) {
                    Activity activity = host.getActivity();
                    V2.h.b(activity, MessageText.decodeText(""));
                    AppUtils.setResultAndBroadcast(activity, new String[0], 1100);
                    host.getActivity().finish();
                } else {
                    Activity activity = host.getActivity();
                    V2.h.b(activity, common.AppUtils.xorDecodeA(""));
                    AppUtils.setResultAndBroadcast(activity, new String[0], 1000);
                    host.getActivity().finish();
                }
                return;
            }
            default: {
                MalwareListFragment host = this.fragment;
                ArrayList arrayList = host.installedApps;
                if (arrayList != null) {
                    // An empty list returns at once, before anything is launched. A null list
                    // falls through and still launches whatever is already in pendingItems.
                    if (arrayList.size() < 1) {
                        return;
                    }
                    for (Map map : (ArrayList<Map>) arrayList) {
                        if (V2.h.a((String) map.get(Logger2.decodeString("")), common.AppUtils.xorDecodeA(""))) {
                            ArrayList arrayList2 = host.pendingItems;
                            // If pendingItems is null, selected rows are not collected at all.
                            if (arrayList2 != null) {
                                arrayList2.add(map);
                            }
                        }
                    }
                }
                ArrayList arrayList3 = host.pendingItems;
                if (arrayList3 != null && arrayList3.size() > 0) {
                    int size = arrayList3.size();
                    // Each item's loop index is its request code. For example, the third pending
                    // item is started with code 2.
                    for (int i = 0; i < size; i++) {
                        Object obj = arrayList3.get(i);
                        V2.h.b(obj, Logger2.decodeString(""));
                        String str = (String) ((Map) obj).get(common.AppUtils.xorDecodeA(""));
                        Intent intent = new Intent(Logger2.decodeString(""));
                        // The intent's data URI is a fixed prefix followed by the string stored in
                        // the item's map.
                        intent.setData(Uri.parse(new StringBuilder().insert(0, common.AppUtils.xorDecodeA("")).append(str).toString()));
                        host.startActivityForResult(intent, i);
                    }
                }
                return;
            }
        }
    }

    public ScanButtonListener(MalwareListFragment malwareListFragment, int i) {
        this.mode = i;
        this.fragment = malwareListFragment;
    }
}
