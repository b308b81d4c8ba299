package com.priretec.onepass.common.crypto.ks;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone number and carrier of this device, as the KS HSM protocol sends them.
 *
 * <p>The carrier is sent as one byte. The code base only shows that 0x4C ('L') is one of the
 * values (KSHsmNet special-cases it); this class sends the carrier's initial in ASCII -
 * 'S' (SK Telecom, MCC/MNC 450-05/450-11), 'K' (KT, 450-02/04/08), 'L' (LG U+, 450-06) - and 0
 * when the carrier is unknown. That mapping is an inference, not taken from the SDK.
 */
public final class KSPhoneInfo {

    /** Carrier byte of the last {@link #setPhoneInfo}/{@link #setPhoneNumber} call. */
    public static byte Protocol = 0;

    private static String phoneNumber = "";

    private KSPhoneInfo() {
    }

    /** Reads the device's own number and carrier. Without READ_PHONE_STATE the number stays "". */
    public static void setPhoneInfo(Context context) {
        String number = null;
        TelephonyManager tm = telephony(context);
        if (tm != null) {
            try {
                number = tm.getLine1Number();
            } catch (SecurityException e) {
                number = null;
            }
        }
        phoneNumber = normalize(number);
        Protocol = carrier(tm);
    }

    /** Uses the given number; the carrier still comes from the device. */
    public static void setPhoneNumber(String number, Context context) {
        phoneNumber = normalize(number);
        Protocol = carrier(telephony(context));
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static byte getTelecomCompany() {
        return Protocol;
    }

    public static byte getProtocolHeader() {
        return Protocol;
    }

    private static TelephonyManager telephony(Context context) {
        if (context == null) {
            return null;
        }
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        return service instanceof TelephonyManager ? (TelephonyManager) service : null;
    }

    /** Digits only; a leading +82 country code becomes the domestic 0 prefix. */
    private static String normalize(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+82")) {
            digits = "0" + digits.substring(3);
        }
        return digits.replace("+", "");
    }

    private static byte carrier(TelephonyManager tm) {
        if (tm == null) {
            return 0;
        }
        String op = tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "45005":
            case "45011":
                return 'S';
            case "45002":
            case "45004":
            case "45008":
                return 'K';
            case "45006":
                return 'L';
            default:
                return 0;
        }
    }
}
