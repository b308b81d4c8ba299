package com.solrelia.smartmedic;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import com.solrelia.smartmedic.core.SmartMedicJni;

/**
 * The remote-control app check of the scan engine (ManagerController.d): the installed
 * remote-control apps the engine reports, as a set of package names.
 */
public final class ManagerController {
    public static final Companion d = new Companion();

    private ManagerController() {
    }

    public static final class Companion {
        private static Set<String> split(String list) {
            Set<String> packages = new LinkedHashSet<>();
            if (list != null) {
                for (String item : list.split("[,;\\s]+")) {
                    if (!item.isEmpty()) {
                        packages.add(item);
                    }
                }
            }
            return packages;
        }

        /** Remote-control apps installed on the device (looked up through source). */
        public final Set<String> checkRmControl(Context context, Object source, boolean includeSystem) {
            return split(SmartMedicJni.getInstance(context).checkRmAllPkg("", ""));
        }

        /** Remote-control apps of the engine's internal list. */
        public final Set<String> checkRmInternal(Context context) {
            return split(SmartMedicJni.getInstance(context).checkRmInternal());
        }
    }
}
