/*
 * Reacts to a checkbox change in one of three ways, chosen by the mode given at construction, with
 * target cast to a different type in each. Mode 0 writes a flag into a single row map. Mode 1
 * writes the same flag into every map in the fragment's installedApps and then asks the adapter to
 * redraw. Any other mode finds a MapListAdapter item by the button's integer tag and writes into
 * that item. In every mode, the checked state picks one of two values stored under a fixed key.
 */
package app.scan.ui;

import app.settings.AppUtils;

import android.widget.CompoundButton;

import app.scan.dialog.MapListAdapter;
import common.Logger2;
import common.MessageText;

import java.util.ArrayList;
import java.util.Map;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The mode decides how target is cast, so pairing a mode with the wrong target type throws
     * ClassCastException on the first change.
     */
    public final int mode;

    public final Object target;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0: {
                Map map = (Map) this.target;
                String key = common.AppUtils.xorDecodeA("");
                String value;
                if (z) {
                    value = Logger2.decodeString("");
                } else {
                    value = common.AppUtils.xorDecodeA("");
                }
                map.put(key, value);
                return;
            }
            case 1: {
                AppListAdapter appListAdapter = (AppListAdapter) this.target;
                ArrayList arrayList = appListAdapter.fragment.installedApps;
                if (arrayList != null) {
                    // An empty list returns before notifyDataSetChanged. A null list skips the
                    // loop but still reaches the notify call.
                    if (arrayList.size() < 1) {
                        return;
                    }
                    for (Map map2 : (ArrayList<Map>) arrayList) {
                        String value;
                        if (z) {
                            value = MessageText.decodeText("");
                        } else {
                            value = AppUtils.decodeXorC("");
                        }
                        V2.h.b(map2, MessageText.decodeText(""));
                        map2.put(AppUtils.decodeXorC(""), value);
                    }
                }
                // Needed so the visible rows reread their maps and their checkboxes follow the
                // newly written value.
                appListAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                V2.h.b(compoundButton, Logger2.decodeString(""));
                // The button's tag must be the Integer position of the item. A null tag throws
                // I2.h, and a tag of any other type throws ClassCastException.
                Object tag = compoundButton.getTag();
                if (tag == null) {
                    throw new I2.h(AppUtils.decodeXorA(""), 0);
                }
                int intValue = ((Integer) tag).intValue();
                Map item = ((MapListAdapter) this.target).getItem(intValue);
                String decodeString = Logger2.decodeString("");
                String value;
                if (z) {
                    value = AppUtils.decodeXorA("");
                } else {
                    value = Logger2.decodeString("");
                }
                item.put(decodeString, value);
                return;
            }
        }
    }

    public CheckChangeListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
