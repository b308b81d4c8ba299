/*
 * Provides a stable device identifier, kept in a static cache and persisted in the app's default
 * SharedPreferences. getDeviceID returns the cached value if it is set and otherwise loads the
 * stored one. Only when nothing is stored does it derive a new UUID and save it, so later loads
 * return the same value. setDeviceID replaces only the in-memory cache.
 */
package com.priretec.onepass.common.util;

import app.util.GeneralUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.util.UUID;

public class OPDeviceManager {

    private static final String TAG = "OPDeviceManager";
    private static final String PREF_KEY_DEVICE_ID = "onepass_deviceid";

    private static String deviceId = "";

    private static void savePreference(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putString(key, value);
        // commit writes synchronously, so the id is on disk before getDeviceID returns.
        ed.commit();
        OnePassLogger.i(TAG,OPByteUtils.decodeString(""), OPUIDesign.decodeString("" ) +key+ OPByteUtils.decodeString("" ) +value);
    }

    private static String loadPreference(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = "";
        // A missing key yields an empty string, which getDeviceID treats as nothing stored.
        if (prefs.contains(key)) {
            value = prefs.getString(key, "");
        }
        OnePassLogger.i(TAG, OPUIDesign.decodeString(""), OPByteUtils.decodeString("") + key + OPUIDesign.decodeString("" ) + value);
        return value;
    }

    public static String getDeviceID(Context context) {
        if(OPByteUtils.isEmpty(deviceId) == false) {
            GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, OPByteUtils.decodeString("") ), deviceId, TAG, OPUIDesign.decodeString(""));
            return deviceId;
        }

        deviceId = loadPreference(PREF_KEY_DEVICE_ID, context);
        if (deviceId == null || deviceId.isEmpty()) {
            String androidID = Settings.Secure.getString(context.getContentResolver(), OPUIDesign.decodeString(""));
            UUID uuid;
            if (androidID != null && !OPByteUtils.decodeString("").equals(androidID)) {
                // A name-based UUID maps the same settings value to the same id on every
                // derivation; otherwise a random UUID is used instead.
                uuid = UUID.nameUUIDFromBytes(androidID.getBytes());
            } else {
                uuid = UUID.randomUUID();
            }

            deviceId = uuid.toString();
            savePreference(PREF_KEY_DEVICE_ID, deviceId, context);

        }

        GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, OPByteUtils.decodeString("") ), deviceId, TAG, OPUIDesign.decodeString(""));
        return deviceId;
    }

    public static void setDeviceID(String deviceId, Context context) {
        OnePassLogger.i(TAG, OPUIDesign.decodeString(""), OPByteUtils.decodeString("") + deviceId);
        // Not persisted: once the static field is lost, getDeviceID reloads the stored value
        // rather than this one.
        OPDeviceManager.deviceId = deviceId;
    }
}
