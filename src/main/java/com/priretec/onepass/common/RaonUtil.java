/*
 * Static helpers for the authentication library: JSON-to-Bundle conversion and JSON array sorting,
 * mapping a status message to a numeric code, reflective calls into classes loaded by name,
 * typeface and dimension helpers for views, and checks on the device brand, the calling user and
 * whether the app is in the foreground. The methods keep no shared mutable state; only the two
 * typeface methods read from OnePassSessionState. The reflective methods look up a class and a
 * method by name at run time and catch the resulting exceptions, so a missing class or method
 * yields a default result (false, null or a plain return) after logging instead of an exception to
 * the caller.
 */
package com.priretec.onepass.common;

import logging.ErrorLogger;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPCommonUtil;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.state.OnePassSessionState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; most log on entry and on every exit path, including early returns.
 */
public class RaonUtil {
    private static final String TAG = "RaonUtil";

    /**
     * Returns null when the text is not a JSON object; otherwise each top-level key becomes one
     * Bundle entry whose type is chosen from the value's shape.
     */
    private static Bundle jsonToBundle(String str) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        Bundle bundle;

        final JSONObject jobject;

        try {
            jobject = new JSONObject(str);
        } catch (JSONException e) {
            OnePassLogger.e(TAG, UAFDefine.d(""), StatusReport.d("") + e.getMessage());
            OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
            return null;
        }

        bundle = new Bundle();

        Iterator<String> it = jobject.keys();

        while (it.hasNext()) {
            String key = it.next();
            // optJSONArray gives null for non-array values, so the array branches below only run
            // for JSON arrays and everything else falls through to the string branch.
            JSONArray array = jobject.optJSONArray(key);
            String value = jobject.optString(key);

            // An empty array is stored as an empty String[], because with no first element there
            // is nothing to pick a type from.
            if (array != null && array.length() <= 0) {
                bundle.putStringArray(key, new String[0]);
            } else if (array != null && !Double.isNaN(array.optDouble(0))) {
                double[] arrDouble = new double[array.length()];
                for ( int i = 0; i <array.length(); i++ ) {
                    arrDouble[i] = array.optDouble(i);
                }

                bundle.putDoubleArray(key, arrDouble);
            } else if (array != null && array.optString(0) != null) {
                String[] arrString = new String[array.length()];
                for ( int i = 0; i <array.length(); i++ ) {
                    arrString[i] = array.optString(i);
                }

                bundle.putStringArray(key, arrString);
            } else if (value != null) {
                bundle.putString(key, value);
                continue;
            } else {
                bundle = null;
            }
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return bundle;
    }

    /**
     * Matches the message against a fixed set of names in two steps: the first switch finds which
     * name it is, the second maps groups of names to a code. A message that matches none gets the
     * default code with an extra log line.
     */
    public static int mapStringToCode(String message) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + message);

        // Index of the matched status report name, -1 if none matched
        int index = -1;

        // Switching on hashCode first and then confirming with equals picks the candidate in one
        // jump; the equals check is what actually decides the match, since different strings can
        // share a hash.
        switch (message.hashCode()) {
            case 50:
                if (message.equals("")) {
                    index = 0;
                }
                break;
            case 1537346:
                if (message.equals("")) {
                    index = 1;
                }
                break;
            case 52:
                if (message.equals("")) {
                    index = 2;
                }
                break;
            case 46912042:
                if (message.equals("")) {
                    index = 3;
                }
                break;
            case 48695:
                if (message.equals("")) {
                    index = 4;
                }
                break;
        }

        // Default code, kept for indices 0 and 1 and for unmatched messages; for example index 3
        // takes the next switch to case 3 and returns 25865.
        int statusCode = 25858;

        switch (index) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                statusCode = 25865;
                break;
            case 4:
                statusCode = 25866;
                break;
            default:
                OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
                break;
        }

        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + statusCode);
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return statusCode;
    }

    /**
     * Loads a class by name, creates it through its public no-argument constructor and calls a
     * method on it that takes a Context and returns a boolean; the result is true only when that
     * call returns true, and any exception gives false.
     */
    public static boolean isFeatureEnabled(Context context) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        boolean isSuccess = false;

        try {
            Class<?> onepassFeatureModuleCls = Class.forName(UAFDefine.d(""));

            Object onepassFeatureModule = onepassFeatureModuleCls.newInstance();

            if (onepassFeatureModule == null) {
                OnePassLogger.w(TAG, StatusReport.d(""), UAFDefine.d(""));
                OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
                return false;
            } else {
                Method configureFunc = onepassFeatureModule.getClass().getMethod(StatusReport.d(""), Context.class);

                if (configureFunc == null) {
                    OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
                } else {
                    // Casting the Object returned by invoke to boolean unboxes it; a non-Boolean
                    // result throws and is caught below, leaving isSuccess false.
                    boolean result = (boolean) configureFunc.invoke(onepassFeatureModule, context);

                    if(result) {
                        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
                    }

                    isSuccess = result;
                }
            }
        } catch (Exception ex) {
            OnePassLogger.e(TAG, UAFDefine.d(""), StatusReport.d("") + ex.getMessage());
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return isSuccess;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, e.g. 15 dp at
     * density 1.5 gives 22.5, returned as 22.
     */
    public static int dpToPx(Context context, int dp) {
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * getIdentifier takes the name first and the type second, the reverse of this method's
     * parameters, and returns 0 when no resource matches.
     */
    public static int getResourceId(String resType, String resName, Context context) {
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * Picks the title or body typeface from the session state; if the lookup throws or returns
     * null the view is left unchanged. A null view is skipped only after the lookup.
     */
    public static void applyTypeface(Context context, TextView view, boolean isTitle) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        Typeface userTypeface = null;
        try {
            if (isTitle) {
                userTypeface = OnePassSessionState.getTitleTypeface();
            } else {
                userTypeface = OnePassSessionState.getBodyTypeface();
            }
        } catch(Exception ex) {
            String methodName = UAFDefine.d("");
            ErrorLogger.appendErrorAndLog(ex, new StringBuilder().insert(0, StatusReport.d("")), TAG, methodName);
        }

        if (userTypeface == null) {
            OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
            OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
            return;
        }

        if (view != null) {
            view.setTypeface(userTypeface);
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
    }

    /**
     * Walks the view tree depth first and sets the typeface on every TextView, including
     * subclasses such as Button and EditText. When no typeface is passed the title typeface is
     * used, and the resolved one is handed to each recursive call so the session lookup happens
     * only at the top level.
     */
    public static void applyTypefaceRecursive(Context context, ViewGroup rootLayout, Typeface userTypeface) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        if (rootLayout == null) {
            OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
            OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
            return;
        }

        if (userTypeface == null) {
            try {
                userTypeface = OnePassSessionState.getTitleTypeface();
            } catch(Exception ex) {
                String methodName = UAFDefine.d("");
                ErrorLogger.appendErrorAndLog(ex, new StringBuilder().insert(0, StatusReport.d("")), TAG, methodName);
            }
        }

        if (userTypeface == null) {
            OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
            OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
            return;
        }

        // Apply user typeface to all view recursively
        int numView = rootLayout.getChildCount();
        for (int i = 0; i < numView; i++) {
            View vChild = rootLayout.getChildAt(i);

            // The TextView test comes first; only views that are not TextViews are checked for
            // children, so a TextView's typeface is set but nothing below it is visited.
            if (vChild instanceof TextView) {
                ((TextView)vChild).setTypeface(userTypeface);
            } else if (vChild instanceof ViewGroup) {
                applyTypefaceRecursive(context, (ViewGroup) vChild, userTypeface);
            }
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
    }

    /**
     * Gets a singleton through a static method found by name, calls its Context initializer, and
     * only when that returns 0 creates a second class and calls a Context method on it. Any
     * non-zero result is logged and nothing more is done; the finally block logs the exit on every
     * path, including the early returns.
     */
    public static void initSecurityModule(Context context) {
        OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
        try {
            Class<?> securityModuleClass = Class.forName(StatusReport.d(""));
            Method getInstance = securityModuleClass.getMethod(UAFDefine.d(""));
            if (getInstance == null) {
                OnePassLogger.w(TAG, StatusReport.d(""), UAFDefine.d(""));
                OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
                return;
            }

            // For a static method invoke ignores the receiver, so passing the Class object here
            // has no effect on which instance is returned.
            Object securityModule = getInstance.invoke(securityModuleClass);
            if (securityModule == null) {
                OnePassLogger.w(TAG, StatusReport.d(""), UAFDefine.d(""));
                OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
                return;
            }

            Method init = securityModule.getClass().getMethod(StatusReport.d(""), Context.class);
            if (init == null) {
                OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
                OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
                return;
            }

            // The initializer's Integer result is unboxed here; a null or non-Integer result
            // throws and ends in the catch block.
            int initResult = (int) init.invoke(securityModule, context);
            // The trusted module is only unlocked when the security module initialized successfully
            if (initResult == 0) {
                Class<?> trustedModuleClass = Class.forName(UAFDefine.d(""));
                Object trustedModule = trustedModuleClass.newInstance();

                if (trustedModule == null) {
                    OnePassLogger.w(TAG, StatusReport.d(""), UAFDefine.d(""));
                    OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
                    return;
                }

                Method unlockMethod = trustedModule.getClass().getMethod(StatusReport.d(""), Context.class);

                if (unlockMethod == null) {
                    OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
                    OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
                    return;
                }

                unlockMethod.invoke(trustedModuleClass, context);
                return;
            }

            OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + initResult);
            OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
        } catch(Exception ex) {
            OnePassLogger.e(TAG, UAFDefine.d(""), StatusReport.d("") + ex.getMessage());
        } finally {
            OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        }
    }

    /**
     * Copies the objects into a list, sorts them with JsonKeyComparator on the given key and
     * returns a new array, leaving jArr unchanged. If any element is not a JSON object the whole
     * method returns null rather than a partial result.
     */
    public static JSONArray sortJsonArray(JSONArray jArr, String keyToSort)
    {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + jArr);
        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + keyToSort);

        ArrayList<JSONObject> arrList = new ArrayList<>();
        for (int i=0; i<jArr.length(); i++)
            try {
                arrList.add(jArr.getJSONObject(i));
            } catch (JSONException e) {
                OnePassLogger.e(TAG, UAFDefine.d(""), StatusReport.d("") + e.getMessage());
                OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
                return null;
            }

        // Collections.sort is stable, so objects the comparator treats as equal keep their
        // original relative order.
        Collections.sort(arrList, new JsonKeyComparator(keyToSort));
        JSONArray sortedJsonArray = new JSONArray(arrList);

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return sortedJsonArray;
    }

    public static void startTiming(String message) {
        OPCommonUtil.checkTimeStart(message);
    }

    public static void endTiming(String message) {
        OPCommonUtil.checkTimeEnd(message);
    }

    /**
     * Starts from true and turns false when any running process with foreground importance lists
     * this app's package; processes at other importance levels are ignored.
     */
    public static boolean isAppInBackground(Context context) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(UAFDefine.d(""));
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        OnePassLogger.i(TAG, StatusReport.d(""), UAFDefine.d("") + isInBackground);
        OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
        return isInBackground;
    }

    /**
     * Writes the receiver into a Parcel and reads it back, producing a new ResultReceiver that
     * carries the parceled binder, so results sent through the copy are delivered to the original
     * receiver.
     */
    public static ResultReceiver copyResultReceiver(ResultReceiver orgRr) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        Parcel parcel = Parcel.obtain();
        orgRr.writeToParcel(parcel, 0);
        // The Parcel must be rewound to 0 before reading, otherwise createFromParcel would start
        // at the end of the written data.
        parcel.setDataPosition(0);
        ResultReceiver copiedResultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        // recycle returns the Parcel to the pool; it must not be touched after this, which is why
        // the copy is created first.
        parcel.recycle();

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return copiedResultReceiver;
    }

    /**
     * True when the brand or the manufacturer equals its expected name ignoring case; either null
     * value gives false.
     */
    public static boolean isBrandMatched() {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        String brandName = Build.BRAND;
        String manufacturerName = Build.MANUFACTURER;

        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + brandName);
        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + manufacturerName);

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        if (brandName == null || manufacturerName == null) {
            return false;
        }

        return ((brandName.compareToIgnoreCase(UAFDefine.d("")) == 0) || (manufacturerName.compareToIgnoreCase(StatusReport.d("")) == 0));
    }

    /**
     * Integer division by 100000 turns the calling uid into its Android user id, e.g. uid 19510123
     * gives user 195 and is restricted, while uid 10123 gives user 0 and is not. Only user ids 195
     * to 199 are treated as restricted; 100 to 194 only add a log line.
     */
    public static boolean isCallerRestricted() {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        boolean isRestricted = false;

        int callerUid = Binder.getCallingUid();
        int callerUserId = callerUid / 100000;

        OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d("") + callerUserId);
        if (callerUserId >= 100 && callerUserId < 200) {
            OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
            if (callerUserId >= 195) {
                OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
                isRestricted = true;
            }
        } else {
            OnePassLogger.i(TAG, UAFDefine.d(""), StatusReport.d(""));
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return isRestricted;
    }

    /**
     * Calls a method by name on a helper created through its no-argument constructor, passing the
     * bytes and the fixed value 4, and returns its String result. Returns null if the class, the
     * method or the call fails, or if the result is not a String, which makes the cast throw and
     * be caught.
     */
    public static String convertBytesToString(byte[] bytesToConvert) {
        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));

        String asm = null;

        try {
            Class<?> rsaHelper = Class.forName(UAFDefine.d(""));
            Object helperModule = rsaHelper.newInstance();

            if (helperModule == null) {
                OnePassLogger.w(TAG, StatusReport.d(""), UAFDefine.d(""));
                OnePassLogger.d(TAG, StatusReport.d(""), UAFDefine.d(""));
                return asm;
            }

            Method convertFunc = helperModule.getClass().getMethod(StatusReport.d(""), new Class[] { byte[].class, int.class });

            if (convertFunc == null) {
                OnePassLogger.w(TAG, UAFDefine.d(""), StatusReport.d(""));
                OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
                return asm;
            }

            asm = (String)convertFunc.invoke(helperModule, bytesToConvert, 4);
        } catch(Exception ex) {
            OnePassLogger.e(TAG, UAFDefine.d(""), StatusReport.d("") + ex.getMessage());
        }

        OnePassLogger.d(TAG, UAFDefine.d(""), StatusReport.d(""));
        return asm;
    }
}
