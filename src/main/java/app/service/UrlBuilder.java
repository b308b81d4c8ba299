/*
 * Static helpers that turn a VPN server's JSON login data into stored client settings and request
 * strings. applyAutoExecuteSettings goes through the auto-execute URL entries and replaces
 * placeholder parameters with stored user data or device values. It encrypts those values through
 * encryptAndEncode or encryptAndEncodeSimple, which take cipher and key size from getCipherSuite
 * and getKeySize, then saves GET or POST redirect data. Other methods store group, password-policy
 * and welcome-page data, check login time windows and the minimum OS version, build cookie
 * parameter text and device-info JSON, and split routes around excluded addresses. The shared
 * state is the VpnSettings preference store, written through putEncryptedString or its editor and
 * read through getDecryptedPref.
 */
package app.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.util.AppUtil;
import app.net.util.IpRange;
import app.net.util.VpnSettings;
import app.util.GeneralUtils;
import app.util4.AppHelper;
import cipher.CipherSpec;
import crypto.CipherEngine;

/**
 * Declared abstract and holding only static methods, so callers use it without creating an
 * instance.
 */
public abstract class UrlBuilder {

    /**
     * Required keys are the two flags, the delay, the URL array, each entry's Key and each
     * parameter's Algorithm. A missing one throws JSONException, which ends the whole method
     * quietly, and entries saved before that point stay saved. A non-numeric flag throws
     * NumberFormatException, which the final catch does not handle, so it reaches the caller.
     */
    public static void applyAutoExecuteSettings(String mappingIp, JSONObject ares) {
        // 자동실행 URL: UseAutoExecuteSettingUrl == 1 인 경우에만 처리
        // Method 0 항목은 UseAutoExecuteSettingAutorun == 1 인 경우 첫 항목만 처리
        String key, iv;
        boolean mode, hash;
        boolean padding;
        // position starts at 0 and becomes 1 once a Method 0 entry has been stored, which limits
        // GET-style entries to the first one.
        int autorun, useUrl, position = 0;
        JSONArray urlArray;

        try {
            autorun = Integer.valueOf(ares.getString("UseAutoExecuteSettingAutorun"));
            useUrl = Integer.valueOf(ares.getString("UseAutoExecuteSettingUrl"));

            // The delay is stored before the useUrl check, so it is saved even when URL handling
            // is off.
            VpnSettings.putEncryptedString("redirect_delay", ares.getString("AutoExecuteSettingUrlDelay"));
            urlArray = ares.getJSONArray("AutoExecuteSettingUrl");
            // Entries are handled only when UseAutoExecuteSettingUrl parses to 1; any other value
            // leaves every redirect preference untouched.
            if (urlArray != null && useUrl == 1) {
                for (int i = 0; i < urlArray.length(); i++) {
                    JSONObject autoAction = urlArray.getJSONObject(i);
                    String url = "";
                    try {
                        // If the URL cannot be read or decoded, url stays empty and any query
                        // parameters are appended to an empty string.
                        url = URLDecoder.decode(autoAction.getString("URL"), "utf-8");
                    } catch (Exception e1) {
                    }
                    key = autoAction.getString("Key");
                    // Method falls back to "0" (query-string style) when the key is missing,
                    // because getString throws and the empty catch keeps the default.
                    String method = "0";
                    try {
                        method = autoAction.getString("Method");
                        if (method == null) {
                            method = "0";
                        }
                    } catch (Exception e) {
                    }

                    // A Method 0 entry is handled only when autorun is 1 and no Method 0 entry has
                    // been stored yet. Other methods always pass this test. Example: with autorun
                    // 1 and entries whose methods are 0, 0 and 1, the first and third are handled
                    // and the second is skipped.
                    if ((method.equals("0")) && (autorun != 1 || position != 0)) {
                    } else {
                        // Defaults before reading the entry: IV path off, hashing of key and IV
                        // on, padding off, no IV.
                        iv = null;
                        mode = false;
                        hash = true;
                        padding = false;
                        // All four settings are read in one try, so the first missing or
                        // non-numeric field leaves it and every later field at its default.
                        try {
                            if (Integer.valueOf(autoAction.getString("Mode")) == 1) {
                                mode = true;
                            }
                            if (Integer.valueOf(autoAction.getString("Hash")) == 0) {
                                hash = false;
                            }

                            iv = autoAction.getString("");
                            if (Integer.valueOf(autoAction.getString("Padding")) == 0) {
                                padding = false;
                            } else {
                                padding = true;
                            }
                        } catch (Exception e2) {
                        }

                        // Param is optional. Without it, params stays an empty array and the URL
                        // keeps no query string.
                        JSONArray paramArray = null;
                        try {
                            paramArray = autoAction.getJSONArray("Param");
                        } catch (JSONException e) {
                        }
                        JSONArray params = new JSONArray();
                        if (paramArray != null) {
                            for (int t = 0; t < paramArray.length(); t++) {
                                JSONObject autoActionParam = paramArray.getJSONObject(t);
                                String autoActionParamName = "";
                                String autoActionParamValue = "";
                                try {
                                    // If decoding fails, the pair keeps whatever was assigned
                                    // before the failure. A bad Value therefore leaves the decoded
                                    // Name with an empty value.
                                    autoActionParamName = URLDecoder.decode(autoActionParam.getString("Name"), "utf-8");
                                    autoActionParamValue = URLDecoder.decode(autoActionParam.getString("Value"), "utf-8");
                                } catch (Exception e) {
                                }
                                // Algorithm is read outside any local try, so a parameter without
                                // it ends the whole method through the outer JSONException catch.
                                String paramAlgorithm = autoActionParam.getString("Algorithm");
                                // Only the first matching branch of this chain applies. Known
                                // tokens are replaced by stored preferences, the current time, the
                                // mapping IP or the tunnel MAC, and a {MAC} parameter is left out
                                // entirely.
                                if (autoActionParamValue.equals("")) {
                                    autoActionParamValue = VpnSettings.getDecryptedPref("userId");
                                } else if (autoActionParamValue.equals("")) {
                                    autoActionParamValue = VpnSettings.getDecryptedPref("password");
                                } else if (autoActionParamValue.equals("{TIME}")) {
                                    // {TIME} becomes whole seconds since the epoch, for example
                                    // 1234567890123 ms gives "1234567890".
                                    autoActionParamValue = String.valueOf((System.currentTimeMillis()) / 1000);
                                } else if (autoActionParamValue.equals("{NAME}")) {
                                    autoActionParamValue = VpnSettings.getDecryptedPref("userName");
                                } else if (autoActionParamValue.equals("{GROUP}")) {
                                    autoActionParamValue = VpnSettings.getDecryptedPref("groupName");
                                } else if (autoActionParamValue.equals("{MAC}")) {
                                    // {MAC} 파라미터는 전달하지 않음
                                    continue;
                                } else if (autoActionParamValue.equals("")) {
                                    autoActionParamValue = AxMainService.clientIp;
                                } else if (autoActionParamValue.equals("{VIP}")) {
                                    autoActionParamValue = mappingIp;
                                } else if (autoActionParamValue.equals("{VMAC}")) {
                                    // The MAC's first 12 characters are lowercased and split into
                                    // 4-character groups, for example "AABBCCDDEEFF" gives
                                    // "aabb.ccdd.eeff". A shorter MAC throws
                                    // StringIndexOutOfBoundsException, which the JSONException
                                    // catch does not handle.
                                    String mac = VpnSettings.getMacAddress().substring(0, 12).toLowerCase();
                                    autoActionParamValue = mac.substring(0, 4) + "." + mac.substring(4, 8) + "." + mac.substring(8, 12);
                                }
                                String paramString = "";
                                try {
                                    // A value is encrypted only when Algorithm is non-empty, not
                                    // "NONE", and the value itself is non-empty. Otherwise it is
                                    // only URL-encoded. Both encryption helpers already URL-encode
                                    // their Base64 output, so paramString is query-safe either
                                    // way, and any failure leaves it empty.
                                    if (paramAlgorithm != null && paramAlgorithm.length() > 0 && !paramAlgorithm.equals("NONE") && autoActionParamValue.length() > 0) {
                                        if (mode)
                                            paramString = encryptAndEncode(paramAlgorithm, key, autoActionParamValue, iv, hash, padding);
                                        else
                                            paramString = encryptAndEncodeSimple(paramAlgorithm, key, autoActionParamValue, hash, padding);
                                    } else
                                        paramString = URLEncoder.encode(autoActionParamValue, "utf-8");
                                } catch (Exception e) {
                                }

                                if (method.equals("0")) {

                                    try {
                                        // The first parameter index opens the query with "?" and
                                        // later ones use "&". Only the name is encoded here
                                        // because the value was encoded above. Example: url "/p"
                                        // with a=1 and b=2 gives "/p?a=1&b=2".
                                        url += (t == 0 ? "?" : "&") + URLEncoder.encode(autoActionParamName, "utf-8") + "=" + paramString;
                                    } catch (Exception e) {
                                    }

                                    if (url.substring(url.length() - 3, url.length()).equals("")) {
                                        url = url.substring(0, url.length() - 3);
                                    }
                                } else {
                                    // For any method other than 0, each parameter becomes its own
                                    // one-key object, for example [{"a":"1"},{"b":"2"}], with the
                                    // value already encoded.
                                    JSONObject jObject = new JSONObject();
                                    jObject.put(autoActionParamName, paramString);
                                    params.put(jObject);
                                }
                            }
                        }

                        // POST entries are appended to the stored lists with "#-#" between them.
                        // The nth URL in redirect_url_post therefore pairs with the nth JSON block
                        // in redirect_url_postdata, and both lists must grow together. This method
                        // never clears them.
                        if (method.equals("1")) {
                            String str = VpnSettings.getDecryptedPref("redirect_url_post");
                            if (str.length() > 0) str += "#-#";
                            url = str + url;
                            VpnSettings.putEncryptedString("redirect_url_post", url);
                            str = VpnSettings.getDecryptedPref("redirect_url_postdata");
                            if (str.length() > 0) str += "#-#";
                            str += params.toString();
                            VpnSettings.putEncryptedString("redirect_url_postdata", str);
                        } else {
                            // Any method other than 1 overwrites redirect_url, so only the last
                            // such entry survives. A method other than 0 or 1 collects its
                            // parameters into params but stores only the bare URL here.
                            VpnSettings.putEncryptedString("redirect_url", url);
                        }

                        // Marks the GET slot as used so later Method 0 entries are skipped by the
                        // check above.
                        if (method.equals("0")) {
                            position = 1;
                        }
                    }
                }
            }
        } catch (JSONException je) {
        }
    }

    /**
     * Maps an algorithm name to a CipherSpec key size; the earlier branches are tested first and
     * win.
     */
    public static CipherSpec getKeySize(String scipher) {
        CipherSpec cipherSpec = CipherSpec.KEY_128;
        if (scipher.contains(""))
            cipherSpec = CipherSpec.KEY_192;
        else if (scipher.contains("SEED"))
            cipherSpec = CipherSpec.KEY_128;
        else {
            // For names that reach this branch, the text after the first "-" is parsed as the key
            // length, for example "AES-256" gives 256. Non-numeric text throws
            // NumberFormatException; the encryption helpers catch it and return an empty string.
            int nKeySize = Integer.valueOf(scipher.substring(scipher.indexOf("-") + 1, scipher.length()));
            // Only 128, 192 and 256 are recognised; any other number, such as 512, falls back to
            // KEY_128.
            switch (nKeySize) {
                case 128:
                    cipherSpec = CipherSpec.KEY_128;
                    break;
                case 192:
                    cipherSpec = CipherSpec.KEY_192;
                    break;
                case 256:
                    cipherSpec = CipherSpec.KEY_256;
                    break;
                default:
                    cipherSpec = CipherSpec.KEY_128;
                    break;
            }
        }
        return cipherSpec;
    }

    /**
     * MAC 주소 앞 12자리를 xxxx.xxxx.xxxx 형태로 변경
     */
    public static String getTunnelMacAddress() {
        // Needs a MAC string of at least 12 characters; "AABBCCDDEEFF" becomes "aabb.ccdd.eeff".
        String deviceMac = VpnSettings.getMacAddress().substring(0, 12).toLowerCase();
        return deviceMac.substring(0, 4) + "." + deviceMac.substring(4, 8) + "." + deviceMac.substring(8, 12);
    }

    /**
     * Returns true when any window in allowTimeArray covers the current weekday and time, and
     * false when windows exist but none matches. When alIsLogin is true, each matching window
     * writes its end time and the alert text to preferences, so the last match in array order is
     * what remains stored.
     */
    public static boolean isAllowedTime(JSONArray allowTimeArray, String allowTimeAlert, boolean alIsLogin) {
        // A null or empty array means no time restriction, so access is allowed.
        if (allowTimeArray == null)
            return true;

        if (allowTimeArray.length() == 0)
            return true;

        // Starts false, so when every entry is skipped for the wrong day or a bad format, the
        // result is a denial.
        boolean isAllowTime = false;
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
        String curTime = sdf.format(new Date());
        // 허용시간 조회, Calendar 요일은 일요일 1 ~ 토요일 7 이므로 1을 빼서 0 ~ 6 으로 비교함.
        try {
            // The day field is matched by substring against the weekday number 0 to 6, so a field
            // listing several digits covers several days.
            for (int i = 0; i < allowTimeArray.length(); i++) {
                JSONObject allowTime = allowTimeArray.getJSONObject(i);
                if ((allowTime.getString("").contains(String.valueOf(dayOfWeek - 1)))) {
                    String strATstart = allowTime.getString("sTime");
                    String strATend = allowTime.getString("eTime");
                    String[] curTimeArr = curTime.split(":");
                    String allowTimeStart[] = strATstart.split(":");
                    String allowTimeEnd[] = strATend.split(":");

                    // Entries whose current, start or end time does not split into exactly two
                    // parts on ":" are skipped rather than treated as errors.
                    if (curTimeArr == null || curTimeArr.length != 2)
                        continue;

                    if (allowTimeStart == null || allowTimeStart.length != 2)
                        continue;

                    if (allowTimeEnd == null || allowTimeEnd.length != 2)
                        continue;

                    int curHour = Integer.valueOf(curTimeArr[0]);
                    int curMin = Integer.valueOf(curTimeArr[1]);
                    int allowTimeStartHour = Integer.valueOf(allowTimeStart[0]);
                    int allowTimeStartMin = Integer.valueOf(allowTimeStart[1]);
                    int allowTimeEndHour = Integer.valueOf(allowTimeEnd[0]);
                    int allowTimeEndMin = Integer.valueOf(allowTimeEnd[1]);

                    // Both ends are inclusive. For a window of 09:00 to 18:00, the time 18:00
                    // passes, while 08:59 and 18:01 are rejected. A window whose end is earlier
                    // than its start, such as 22:00 to 02:00, matches no time.
                    if (curHour < allowTimeStartHour)
                        continue;
                    else
                        if (curHour == allowTimeStartHour && curMin < allowTimeStartMin)
                            continue;

                    if (curHour > allowTimeEndHour)
                        continue;
                    else
                        if ((curHour == allowTimeEndHour) && (curMin > allowTimeEndMin))
                            continue;

                    isAllowTime = true;
                    // Only login checks record the window. Other callers get the boolean result
                    // without touching preferences.
                    if (alIsLogin == true) {
                        if (allowTimeAlert == null)
                            allowTimeAlert = "";

                        // A null alert is stored as an empty string. Each match commits right away
                        // instead of batching.
                        VpnSettings.editor.putString("allowTimeEnd", strATend);
                        VpnSettings.editor.putString("allowTimeAlert", allowTimeAlert);
                        VpnSettings.editor.commit();
                    }
                }
            }
        } catch (Exception ex) {
            // Any parse or JSON error in any entry makes the whole check allow access, not just
            // skip that entry.
            AppHelper.logCaller();
            return true;
        }

        return isAllowTime;
    }

    /**
     * Tests run in order and the first substring match wins, so a name containing several tokens
     * takes the earliest one. A name matching none keeps the AES default.
     */
    public static CipherSpec getCipherSuite(String scipher) {
        CipherSpec cipherSpec = CipherSpec.AES;
        if (scipher.contains("AES"))
            cipherSpec = CipherSpec.AES;
        else if (scipher.contains(""))
            cipherSpec = CipherSpec.TRIPLE_DES;
        else if (scipher.contains("SEED"))
            cipherSpec = CipherSpec.SEED;
        else if (scipher.contains("ARIA"))
            cipherSpec = CipherSpec.ARIA;
        else if (scipher.contains(""))
            cipherSpec = CipherSpec.LEA;
        else if (scipher.contains("SHA-256"))
            cipherSpec = CipherSpec.SHA_256;
        return cipherSpec;
    }

    public static void saveGroupInfo(JSONObject jObject) {
        // urlJson is true when no "jsonurl" value is stored, and in that case the three fields are
        // written even when they are all empty.
        boolean urlJson = VpnSettings.getDecryptedPref("jsonurl").length() == 0;

        String groupurl, group_ini = "", realname = "";
        try {
            groupurl = URLDecoder.decode(jObject.getString("url_group"), "utf-8");

            // group_ini and realname share one try, so a missing group_ini also leaves realname
            // empty. If url_group fails to read or decode, groupurl becomes empty.
            try {
                group_ini = jObject.getString("group_ini");
                realname = URLDecoder.decode(jObject.getString("realname"), "utf-8");
            } catch (Exception e) {
            }
        } catch (Exception e) {
            groupurl = "";
        }

        // When jsonurl is set, existing values are replaced only if the response has a group or
        // real name, so empty data cannot clear them in that case.
        if (urlJson || groupurl.length() > 0 || realname.length() > 0) {
            try {
                VpnSettings.putEncryptedString("groupName", groupurl);                    //그룹명
                VpnSettings.putEncryptedString("userName", realname);                //realname
                VpnSettings.putEncryptedString("groupFileExist", group_ini);        //그룹 파일 존재 여부
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both preferences fall back to -1 and 0 on any failure. Because pwchange_dur is parsed and
     * committed before remain_time, a bad remain_time still overwrites the parsed alert days with
     * -1 in the catch.
     */
    public static void savePasswordChangeSettings(JSONObject jObject) {
        try {
            String pwalert = jObject.getString("pwchange_dur");
            String remain_time = jObject.getString("remain_time");

            // Both values must be plain integers, for example "30" and "86400". Text such as "30d"
            // sends execution to the catch.
            int daypwalert = Integer.valueOf(pwalert);
            VpnSettings.editor.putInt("alertChangePasswd", daypwalert);
            VpnSettings.editor.commit();
            long remainedChangePasswd = Long.valueOf(remain_time);
            VpnSettings.editor.putLong("remainedChangePasswd", remainedChangePasswd);
            VpnSettings.editor.commit();
        } catch (Exception e) {
            VpnSettings.editor.putInt("alertChangePasswd", -1);
            VpnSettings.editor.commit();
            VpnSettings.editor.putLong("remainedChangePasswd", 0);
            VpnSettings.editor.commit();
        }

    }

    /**
     * Returns fpwchange as read, or null when the key is missing because getString throws before
     * assignment.
     */
    public static String saveForcePasswordChange(JSONObject jObject) {

        String fpwchange = null;
        try {

            // fpwchange is stored before pwrule is read, so a missing pwrule leaves the new
            // force-change flag saved and password_rule unchanged.
            fpwchange = jObject.getString("fpwchange");
            if (fpwchange == null) {
                SharedPreferences prefs = VpnSettings.prefs;
            } else
                VpnSettings.putEncryptedString("forceChangePassword", fpwchange);

            // An empty pwrule is stored as an empty string, which clears any previous rule.
            String pwrule = jObject.getString("pwrule");
            if (pwrule == null || pwrule.length() == 0) {
                VpnSettings.putEncryptedString("password_rule", "");
            } else
                VpnSettings.putEncryptedString("password_rule", pwrule);
        } catch (Exception e) {
        }

        // The return depends only on fpwchange; a failure while reading pwrule does not change it.
        return fpwchange;

    }

    /**
     * Returns the parsed welcome array, or an empty array on any failure, and mirrors the result
     * into the welcome_url preference.
     */
    public static JSONArray saveWelcomeUrl(JSONObject jObject) {

        JSONArray jsonArrayWelcome = new JSONArray();
        try {
            // The welcome value arrives URL-encoded and must decode to JSON array text, for
            // example "%5B%5D" decodes to "[]".
            String welcomeUrl = URLDecoder.decode(jObject.getString("welcome"), "utf-8");
            // If decoding works but the text is not a JSON array, jsonArrayWelcome keeps its empty
            // initial value and the catch clears the preference.
            jsonArrayWelcome = new JSONArray(welcomeUrl);
            if (jsonArrayWelcome.length() > 0) {
                VpnSettings.putEncryptedString("welcome_url", jsonArrayWelcome.toString());
            } else {
                VpnSettings.putEncryptedString("welcome_url", "");
            }
        } catch (Exception e) {
            // Errors clear welcome_url instead of keeping an earlier value, so a bad response
            // removes the stored welcome page.
            VpnSettings.putEncryptedString("welcome_url", "");
        }

        return jsonArrayWelcome;

    }

    /**
     * Builds comma-separated key:value fragments, meant to sit inside braces as object text.
     * Response headers are used when there is at least one, and the cookie list is used only when
     * there are none.
     */
    public static String buildCookieParams(List<Cookie> paramsList, Header[] headers) {
        String params_str = "";
        // With headers present, paramsList is not read, so it may be null only in this case.
        if (headers != null && headers.length > 0) {
            JSONObject secretObject = null;
            for (int i = 0; i < headers.length; i++) {
                // Each header value is split at its first "=", so "a=b=c" gives key "a" and value
                // "b=c".
                int firstPos = headers[i].getValue().indexOf("=");
                String key = headers[i].getValue().substring(0, firstPos);
                String value = headers[i].getValue().substring(firstPos + 1,
                        headers[i].getValue().length());

                // Decoding and then re-encoding err_msg gives it one uniform encoding, for example
                // "a%20b" becomes "a b" and then "a+b". A decoding failure leaves an empty value.
                if (key.equals("err_msg")) {
                    if (value != null && value.length() > 0) {

                        try {
                            // A malformed escape makes URLDecoder throw IllegalArgumentException,
                            // which this UnsupportedEncodingException catch does not handle.
                            value = URLDecoder.decode(value, "utf-8");
                            value = URLEncoder.encode(value, "utf-8");

                        } catch (UnsupportedEncodingException e) {
                            value = "";
                        }
                    }
                }

                // The pair is checked by parsing it as a one-entry object. The org.json parser
                // accepts unquoted keys and values, but a value containing a comma or brace fails,
                // and that pair is dropped.
                try {
                    secretObject = new JSONObject("{" + key + ":" + value + "}");
                } catch (Exception e) {
                    continue;
                }

                if (params_str.length() > 0)
                    params_str = params_str.concat(",");

                params_str = params_str + key;

                // motd, username and empty values are wrapped in quotes so they come out as JSON
                // strings, for example motd:"hi". Other values stay raw, so numbers and booleans
                // keep their type.
                if (key.equals("motd") || key.equals("username"))
                    value = GeneralUtils.concatStrings("\"", value, "\"");
                else if (value == null || value.length() == 0)
                    value = GeneralUtils.concatStrings("\"", value, "\"");

                params_str += ":" + value;
            }
        } else {
            // Cookie path: cookies with a null value are skipped, and each remaining name is
            // followed directly by the text built in cookie_value.
            for (int i = 0; i < paramsList.size(); i++) {
                if (paramsList.get(i).getValue() != null) {
                    String cookie_value = "";
                    if (paramsList.get(i).getName().equals("motd")
                            || paramsList.get(i).getName().equals("username")
                            || paramsList.get(i).getValue().equals(""))
                        cookie_value += paramsList.get(i).getValue() + "\"";
                    else if (paramsList.get(i).getName().equals("err_msg")) {
                        // err_msg gets the same decode-then-encode normalisation as on the header
                        // path. On failure the encoded text stays empty, giving err_msg:"".
                        String ssllcoken_err_msg = paramsList.get(i).getValue();
                        String encode_err_msg = "";
                        try {
                            String decode_err_msg = URLDecoder.decode(ssllcoken_err_msg,
                                    "utf-8");
                            encode_err_msg = URLEncoder.encode(decode_err_msg,
                                    "utf-8");
                        } catch (Exception e) {
                        }

                        // For err_msg, cookie_value carries its own ":" and quotes, so the name
                        // can be joined to it directly.
                        cookie_value = GeneralUtils.concatStrings(":\"", encode_err_msg, "\"");
                    } else
                        cookie_value += paramsList.get(i).getValue();

                    JSONObject secretObject = null;
                    try {
                        // Uses the same lenient parse check as the header path; fragments that do
                        // not parse are left out of the result.
                        secretObject = new JSONObject("{"
                                + paramsList.get(i).getName() + cookie_value + "}");
                    } catch (Exception e) {
                        continue;
                    }

                    // A comma goes in only between fragments, so the result has no leading or
                    // trailing comma, and it stays empty when nothing passes.
                    if (params_str.length() > 0)
                        params_str = params_str.concat(",");

                    params_str = params_str + paramsList.get(i).getName() + cookie_value;


                }
            }
        }

        return params_str;
    }

    /**
     * Compares the device OS release with the Version of each Type "3" entry. It returns that
     * entry's Msg, or "invalidOS" when Msg is empty, if the device is at or below the server
     * version as defined by the checks below. Otherwise, or on any error, it returns null.
     */
    public static String findMatchingVersionMessage(JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Entries of other types are ignored, and the search moves on to later Type
                    // "3" entries when a comparison does not return.
                    if (obj.getString("Type").equals("3")) {
                        String mobileVersion = Build.VERSION.RELEASE;
                        String serverVersion = obj.getString("Version").replace(" ", "");
                        // A Type "3" entry with a blank Version ends the whole search with null,
                        // even if later entries would match.
                        if (serverVersion.length() == 0)
                            return null;

                        String msg = null;
                        try {
                            msg = obj.getString("Msg");
                        } catch (Exception e) {
                        }

                        // A bare major version gets ".0", so "9" becomes "9.0" and both sides have
                        // at least two parts for the index-1 comparison.
                        if (!mobileVersion.contains(".")) {
                            mobileVersion += ".0";
                        }

                        if (!serverVersion.contains(".")) {
                            serverVersion += ".0";
                        }

                        AppHelper.logCaller();

                        String[] arrMobileVersion = mobileVersion.split("\\.");
                        String[] arrServerVersion = serverVersion.split("\\.");

                        // A higher server major version blocks right away, for example server "8"
                        // against device "7.1". A lower server major, such as "9.1" against device
                        // "10", matches nothing and the loop goes on.
                        if (Integer.valueOf(arrServerVersion[0]) > Integer.valueOf(arrMobileVersion[0]))
                            return (msg == null || msg.length() == 0 ? "invalidOS" : msg);
                        else {
                            // With equal majors, a higher server minor blocks, for example server
                            // "11.1" against device "11".
                            if (Integer.valueOf(arrServerVersion[0]) == Integer.valueOf((arrMobileVersion[0]))) {
                                if (Integer.valueOf(arrServerVersion[1]) > Integer.valueOf((arrMobileVersion[1])))
                                    return (msg == null || msg.length() == 0 ? "invalidOS" : msg);
                                else {
                                    if (Integer.valueOf(arrServerVersion[1]) == Integer.valueOf((arrMobileVersion[1]))) {
                                        // With equal major and minor, a two-part device version or
                                        // a zero patch blocks, so server "9.0" against device "9"
                                        // returns the message.
                                        if (arrMobileVersion.length == 2 || Integer.valueOf(arrMobileVersion[2]) == 0)
                                            return (msg == null || msg.length() == 0 ? "invalidOS" : msg);

                                        // Otherwise the server patch must be at least the device
                                        // patch, so server "9.0.3" blocks device "9.0.2" but not
                                        // "9.0.5". A two-part server version never blocks a
                                        // three-part device version with a nonzero patch.
                                        if (arrServerVersion.length >= 3 && Integer.valueOf(arrServerVersion[2]) >= Integer.valueOf((arrMobileVersion[2])))
                                            return (msg == null || msg.length() == 0 ? "invalidOS" : msg);
                                    }

                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                // Errors are printed and the method returns null, so a malformed entry counts the
                // same as no restriction.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Collects device details into a JSON object. A JSONException stops filling, and the fields
     * added so far are returned.
     */
    public static JSONObject buildDeviceInfo(Context context, String realIp, String tunnelIp) {
        String defaultBrowser = "";
        try {
            Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            // If no activity handles the http view intent, resolveInfo is null and the catch
            // leaves defaultBrowser empty.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(httpIntent, 65536);
            defaultBrowser = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
        }

        // Fields are added in order, so after a failure the returned object holds only the fields
        // before it.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("cpu", android.os.Build.BOARD);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            // Total memory is first divided by 1024*1024 in integer arithmetic and then by 1000 as
            // a float. For example 4,000,000,000 bytes gives 3814 and then 3.814.
            deviceInfo.put("memory", String.format("", ((float) (memoryInfo.totalMem / (1024 * 1024)) / 1000)));
            deviceInfo.put("", "Android " + android.os.Build.VERSION.RELEASE + "(SDK " + Build.VERSION.SDK_INT + ")");

            String sLanguage = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            deviceInfo.put("language", (sLanguage.equals("") ? "Korean" : "English"));
            deviceInfo.put("browser", AppUtil.getBrowserInfo(context, defaultBrowser));
            deviceInfo.put("real-ip", realIp);
            deviceInfo.put("tunnel-ip", tunnelIp);
            deviceInfo.put("tunnel-mac", getTunnelMacAddress());
            deviceInfo.put("dev-id", AppUtil.getDeviceUuid().toLowerCase());
        } catch (JSONException ex) {
        }


        return deviceInfo;
    }

    /**
     * Returns CIDR strings that cover ip/addrNetmask with the excluded entries cut out. The first
     * exclusion inside the route splits it into a block before and a block after the excluded
     * range. Each later exclusion is tested against the pieces made so far. If none conflicts, the
     * route is returned unchanged. On any exception the error is logged and the pieces collected
     * so far are returned.
     */
    public static ArrayList addRoutes(String ip, int addrNetmask, JSONArray excludeList) {
        ArrayList returnList = new ArrayList();
        boolean isConflict = false;

        try {

            String addIp = ip + "/" + String.valueOf(addrNetmask);

            // Single-host routes (prefix 32 or more) are returned as they are, with no exclusion
            // checks.
            if (addrNetmask >= 32) {
                returnList.add(addIp);
                return returnList;
            }

            IpRange ipAdd = new IpRange(addIp);
            // With isLittleEndian set to true, each position ternary below reduces to first or
            // last.
            ipAdd.isLittleEndian = true;

            String strExclude = "";
            for (int p = 0; p < excludeList.length(); p++) {
                // Backslashes and a "/32" suffix are stripped only for the containment test. The
                // range itself is built from the original entry.
                strExclude = excludeList.getString(p).replace("\\", "").replace("/32", "");

                // Only the first conflicting exclusion is checked against the original route;
                // after it, isConflict sends every later exclusion to the per-piece loop.
                if (!isConflict) {
                    if (ipAdd.isInRange(strExclude)) {

                        IpRange ipRec = new IpRange(excludeList.getString(p));
                        ipRec.isLittleEndian = true;
                        String add1 = "";
                        String add2 = "";
                        String rec1 = "";
                        String rec2 = "";

                        int pos1, pos2;
                        // add1 and add2 come from the route's first and last positions and mark
                        // the outer ends of the two remaining pieces.
                        pos1 = ipAdd.isLittleEndian ? ipAdd.first : (ipAdd.last - ipAdd.first > 1) ? ipAdd.first + 1 : 0;
                        add1 = IpRange.format(ipAdd, IpRange.toOctets(ipAdd, pos1));
                        pos2 = ipAdd.isLittleEndian ? ipAdd.last : (ipAdd.last - ipAdd.first > 1) ? ipAdd.last - 1 : 0;
                        add2 = IpRange.format(ipAdd, IpRange.toOctets(ipAdd, pos2));
                        // rec1 is one position below the excluded range's first position, except
                        // when that position is 0, where it stays 0.
                        pos1 = ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0;
                        if (pos1 == 0)
                            pos2 = ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0;
                        else
                            pos2 = (ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0) - 1;
                        rec1 = IpRange.format(ipRec, IpRange.toOctets(ipRec, pos2));

                        // rec2 is one position above the excluded range's last position. The -1
                        // branch keeps that position unchanged instead.
                        pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                        if (pos2 == -1)
                            pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                        else {
                            pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                            pos2++;
                        }
                        rec2 = IpRange.format(ipRec, IpRange.toOctets(ipRec, pos2));

                        ArrayList list1, list2;
                        // The route is rebuilt as two spans, from the route start to just before
                        // the exclusion and from just after it to the route end. Each span is
                        // converted to CIDR blocks, and a null result from either side is left
                        // out.
                        list1 = IpRange.rangeToCidrs(add1, rec1);
                        list2 = IpRange.rangeToCidrs(rec2, add2);

                        ArrayList<String> listAll = null;
                        // list1 is extended in place with list2, so listAll and list1 are the same
                        // list.
                        if (list1 != null) {
                            listAll = list1;
                            if (list2 != null && list2.size() > 0) {
                                for (int k = 0; k < list2.size(); k++) {
                                    listAll.add((String) list2.get(k));
                                }
                            }
                        } else {
                            if (list2 != null)
                                listAll = list2;
                        }

                        if (listAll != null && listAll.size() > 0) {
                            for (int k = 0; k < listAll.size(); k++) {
                                returnList.add(listAll.get(k));
                            }
                        }

                        // Records that the original route has been split, so it is not added again
                        // at the end.
                        isConflict = true;
                    }
                } else {
                    // The loop bound reads returnList.size() on every pass, so pieces appended by
                    // a split are tested against the same exclusion later in this pass.
                    for (int m = 0; m < returnList.size(); m++) {
                        IpRange ipAdd2 = new IpRange((String) returnList.get(m));
                        ipAdd2.isLittleEndian = true;
                        if (ipAdd2.isInRange(strExclude)) {

                            IpRange ipRec = new IpRange(excludeList.getString(p));
                            ipRec.isLittleEndian = true;
                            String add1 = "";
                            String add2 = "";
                            String rec1 = "";
                            String rec2 = "";
                            int pos1, pos2;

                            pos1 = ipAdd2.isLittleEndian ? ipAdd2.first : (ipAdd2.last - ipAdd2.first > 1) ? ipAdd2.first + 1 : 0;
                            add1 = IpRange.format(ipAdd2, IpRange.toOctets(ipAdd2, pos1));
                            pos2 = ipAdd2.isLittleEndian ? ipAdd2.last : (ipAdd2.last - ipAdd2.first > 1) ? ipAdd2.last - 1 : 0;
                            add2 = IpRange.format(ipAdd2, IpRange.toOctets(ipAdd2, pos2));
                            pos1 = ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0;
                            if (pos1 == 0)
                                pos2 = ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0;
                            else
                                pos2 = (ipRec.isLittleEndian ? ipRec.first : (ipRec.last - ipRec.first > 1) ? ipRec.first + 1 : 0) - 1;

                            rec1 = IpRange.format(ipRec, IpRange.toOctets(ipRec, pos2));

                            pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                            if (pos2 == -1)
                                pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                            else {
                                pos2 = ipRec.isLittleEndian ? ipRec.last : (ipRec.last - ipRec.first > 1) ? ipRec.last - 1 : 0;
                                pos2++;
                            }
                            rec2 = IpRange.format(ipRec, IpRange.toOctets(ipRec, pos2));

                            ArrayList list1, list2;
                            list1 = IpRange.rangeToCidrs(add1, rec1);
                            list2 = IpRange.rangeToCidrs(rec2, add2);

                            ArrayList listAll = null;
                            if (list1 != null) {
                                listAll = list1;
                                if (list2 != null && list2.size() > 0) {
                                    for (int k = 0; k < list2.size(); k++) {
                                        listAll.add((String) list2.get(k));
                                    }
                                }
                            } else {
                                if (list2 != null)
                                    listAll = list2;
                            }

                            // The piece that holds the exclusion is removed before its
                            // replacements are appended to the end of the list.
                            returnList.remove(m);

                            if (listAll != null && listAll.size() > 0) {
                                for (int k = 0; k < listAll.size(); k++) {
                                    returnList.add((String) listAll.get(k));
                                }
                            }
                        }
                    }
                }
            }

            // With no conflicting exclusion, the route is kept whole.
            if (!isConflict) {
                returnList.add(addIp);
            }
        } catch (Exception e) {
            // The tag is empty, and the message names the route that failed.
            Log.e("", new StringBuilder("add routing error ").append(ip).append(" / ").append(String.valueOf(addrNetmask)).toString());
        }

        return returnList;
    }

    public static JSONObject buildInstallMessages(JSONArray appList, JSONObject settings) {
        // Null or empty inputs produce null, not an empty object.
        if (appList == null || appList.length() == 0 || settings == null || settings.length() == 0)
            return null;

        JSONArray allowInstallNameList = new JSONArray();
        JSONArray allowInstallOrList = new JSONArray();
        JSONArray allowInstallMessageList = new JSONArray();
        JSONObject retJson = new JSONObject();

        try {
            // InstallProcessMsgAndroid must be an array; if it is missing, the catch returns null.
            JSONArray messages = settings.getJSONArray("InstallProcessMsgAndroid");
            JSONObject obj = appList.getJSONObject(0);
            int j = 0;

            // Notify and Redirect are read only from the first app entry, even when that entry is
            // not Type 3.
            String notify = obj.getString("Notify");
            String redirect = obj.getString("Redirect");

            for (int i = 0; i < appList.length(); i++) {
                JSONObject object = appList.getJSONObject(i);
                String type = object.getString("Type");

                // Messages are taken in order as matching apps are found, so the second Type 3 app
                // gets the second message. Fewer messages than matching apps makes getString
                // throw, and the method returns null. A non-numeric Type also ends in null.
                if (type == null || Integer.valueOf(type) == 3) {
                    String name = object.getString("Name");
                    String or = object.getString("");
                    // j counts only matching entries, so skipped types do not use up messages.
                    String message = messages.getString(j++);

                    if (name == null)
                        name = "";

                    if (or == null)
                        or = "";

                    if (message == null)
                        message = "";

                    allowInstallNameList.put(name);
                    allowInstallOrList.put(or);
                    allowInstallMessageList.put(message);
                }
            }

            // Each list is stored as JSON array text, not as a nested array. With no Type 3 apps
            // the result is null.
            if (allowInstallNameList.length() != 0) {
                retJson.put("nameList", allowInstallNameList.toString());
                retJson.put("messageList", allowInstallMessageList.toString());
                retJson.put("orList", allowInstallOrList.toString());
                retJson.put("notify", notify);
                retJson.put("redirect", redirect);
            } else
                return null;
        } catch (Exception ex) {
            // Any failure is logged with its caller and turned into null, so callers cannot tell
            // bad data from having no installable apps.
            AppHelper.logCaller();
            return null;
        }
        return retJson;
    }

    /**
     * Encrypts plain with the IV path of CipherEngine and returns the result as URL-encoded
     * Base64. Any failure, or a missing key when hashing is off, gives an empty string.
     */
    public static String encryptAndEncode(String algorithm, String key, String plain, String iv, boolean hash, boolean padding) {
        try {
            CipherEngine ce = new CipherEngine();
            byte[] byKey = null, byIv = null;
            byte[] byPlain, byResult;

            // With hash on, the key always passes through CipherEngine.sha256, and the IV does
            // only when it is non-empty. With hash off, the raw UTF-8 key is passed through
            // padOrTruncate to 32 bytes and the IV is used as raw UTF-8 bytes.
            if (hash) {
                if (iv != null && iv.length() > 0) {
                    byIv = CipherEngine.sha256(iv);
                }
                byKey = CipherEngine.sha256(key);
            } else {
                // With hash off, an empty or null key leaves byKey null, so no encryption happens
                // and an empty string is returned.
                if (key != null && key.length() > 0) {
                    if (iv != null && iv.length() > 0)
                        byIv = iv.getBytes("UTF-8");

                    byKey = CipherEngine.padOrTruncate(key.getBytes("UTF-8"), 32);
                }
            }

            // Cipher suite and key size both come from the same algorithm name, so a name such as
            // "AES-256" sets both.
            if (byKey != null) {
                ce.initWithKey(UrlBuilder.getCipherSuite(algorithm), UrlBuilder.getKeySize(algorithm), byKey);
                // getBytes without a charset uses the platform default, which is UTF-8 on Android.
                byPlain = plain.getBytes();
                byResult = ce.encryptCbc(byPlain, byIv, padding);

                // NO_WRAP keeps the Base64 on one line, and URL encoding then escapes "+", "/" and
                // "=" so the text can go directly into a query string.
                return URLEncoder.encode(Base64.encodeToString(byResult, Base64.NO_WRAP), "utf-8");
            }
        } catch (Exception e) {
        }

        return "";
    }

    public static String encryptAndEncodeSimple(String algorithm, String key, String plain, boolean hash, boolean padding) {
        try {

            CipherEngine ce = new CipherEngine();
            byte[] byKey = null;
            byte[] byPlain, byResult;

            // Key handling matches encryptAndEncode, but no IV is involved here.
            if (hash) {
                byKey = CipherEngine.sha256(key);
            } else {
                if (key != null && key.length() > 0) {
                    byKey = CipherEngine.padOrTruncate(key.getBytes("UTF-8"), 32);
                }
            }

            if (byKey != null) {
                ce.initWithKey(UrlBuilder.getCipherSuite(algorithm), UrlBuilder.getKeySize(algorithm), byKey);
                byPlain = plain.getBytes();
                // Uses the engine's ECB call, so equal plaintexts under the same key give equal
                // output. The result is encoded the same way as in encryptAndEncode.
                byResult = ce.encryptEcb(byPlain, padding);

                return URLEncoder.encode(Base64.encodeToString(byResult, Base64.NO_WRAP), "utf-8");
            }

        } catch (Exception e) {
        }
        return "";
    }
}
