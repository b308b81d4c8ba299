/*
 * Measures elapsed wall-clock time between named points for logging, and does so only when the
 * debug build flag is set or log writing is enabled. checkTimeStart records the current time under
 * a marker in a static map created on first use. checkTimeEnd looks that marker up, logs the
 * elapsed seconds and removes the entry, so each start is consumed by one end. An end with no
 * matching start, or with no map yet, only logs a warning.
 */
package com.priretec.onepass.common.util;

import com.priretec.onepass.common.BuildConfig2;
import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;

import java.util.HashMap;

public class OPCommonUtil {
    private static final String TAG = "OPCommonUtil";
    static private HashMap<String, Long> timeMarks;

    static public void checkTimeEnd(String marker) {
        if(BuildConfig2.DEBUG_MODE || OPLoggerManager.GetIsWritableLog() == true){
            if(timeMarks != null && marker != null && marker.isEmpty() == false) {
                Long startTime = timeMarks.get(marker);
                if(startTime != null) {
                    long endTime = System.currentTimeMillis();

                    // Milliseconds are divided by 1000 as a double before formatting, so a start
                    // at 1000 and an end at 3500 report 2.5 seconds.
                    OnePassLogger.i(
                            TAG,
                            KSCms.xorDecode(""),
                            String.format(CertInfo.unscramble(""), marker, String.format(CertInfo.unscramble(""), (double)(endTime - startTime)/1000 ))
                    );

                    // After removal, a second checkTimeEnd for the same name takes the warning
                    // branch unless checkTimeStart runs again.
                    timeMarks.remove(marker);

                }else{
                    OnePassLogger.w(
                            TAG,
                            CertInfo.unscramble(""),
                            KSCms.xorDecode("")
                    );
                }
            }else{
                OnePassLogger.w(
                        TAG,
                        CertInfo.unscramble(""),
                        KSCms.xorDecode("")
                );
            }
        }else{
            OnePassLogger.i(
                    TAG,
                    CertInfo.unscramble(""),
                    KSCms.xorDecode("")
            );
        }
    }

    static public void checkTimeStart(String marker) {
        if(BuildConfig2.DEBUG_MODE || OPLoggerManager.GetIsWritableLog() == true){
            if(marker != null && marker.isEmpty() == false) {
                if(timeMarks == null) {
                    timeMarks = new HashMap<>();
                }

                OnePassLogger.i(
                        TAG,
                        KSCms.xorDecode(""),
                        String.format(CertInfo.unscramble(""), marker)
                );

                long startTime =System.currentTimeMillis();
                // Starting the same marker twice overwrites the earlier time, so the measurement
                // runs from the latest start.
                timeMarks.put(marker, startTime);
            }else{
                OnePassLogger.w(
                        TAG,
                        KSCms.xorDecode(""),
                        CertInfo.unscramble("")
                );
            }
        }else{
            OnePassLogger.i(
                    TAG,
                    KSCms.xorDecode(""),
                    CertInfo.unscramble("")
            );
        }
    }
}
