/*
 * Checked exception for suite service failures that carries an optional numeric error code. It can
 * turn itself into a JSON result string holding that code, the message, a timestamp and app and
 * device details. Constructors that take no code leave the code at 0, which toSuiteResult reports
 * as -100.
 */
package com.eltenor.jaltatix.suite.service.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SuiteServiceException extends Exception {

    /**
     * Stays 0 unless the (int, String) constructor is used.
     */
    private int errCode;

    public SuiteServiceException(String message) {
        super(message);
    }

    public SuiteServiceException(int errCode, String message){
        super(message);
        this.errCode = errCode;
    }

    public SuiteServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Gathers the package name, app label, version, device model, API level, OS release and
     * ANDROID_ID. A JSON error or a failed lookup of the app's own package is rethrown unchecked.
     */
    private JSONObject clientInfo(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("app", context.getPackageName());
            PackageManager packageManager = context.getPackageManager();
            object.put("appName",
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(
                            context.getPackageName(), 0)).toString());
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            object.put("appVer",
                    String.format("%s-%d", pInfo.versionName, pInfo.versionCode));
            object.put("model", Build.MODEL);
            object.put("api", Build.VERSION.SDK_INT);
            object.put("osVer", Build.VERSION.RELEASE);
            object.put("deviceId", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            return object;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public int getErrCode() {
        return this.errCode;
    }

    /**
     * Suite result 에 맞게 String 변환
     *
     * @param context Android application context
     */
    public String toSuiteResult(final Context context) {
        JSONObject object = new JSONObject();
        try {
            // A code of 0 means none was given, so new SuiteServiceException("x") reports -100,
            // while a code of 3 reports 3.
            if (this.errCode == 0) {
                object.put("result", -100);
            } else {
                object.put("result", this.errCode);
            }
            object.put("clientInfo", clientInfo(context));
            // The time in milliseconds when the result is built, not when the exception was
            // thrown.
            object.put("timeStamp", new Date().getTime());
            object.put("errorMessage", getMessage());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object.toString();
    }


}
