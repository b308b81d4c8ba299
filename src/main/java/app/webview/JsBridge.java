/*
 * Pushes native results into a WebView page. Each send method fills a JSONObject whose keys come
 * from string resources of the stored Context, and wraps it in a javascript: URL that calls a
 * named page function with the object as its argument. It then loads that URL and logs through
 * logResponse. The Context and WebView are fixed at construction and shared by all sends.
 * org.json's checked JSONException is rethrown unwrapped, except in sendLocation, which declares
 * it.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import app.settings2.LoginPrefs;

public final class JsBridge {
    public final Context context;
    /**
     * Log tag used by logResponse, set to the class's simple name.
     */
    public final String tag;
    public final WebView webView;

    // Checks the value against fixed longitude or latitude bounds.
    public static final boolean isValidCoordinate(double value, boolean isLongitude) {
        return isLongitude ? 124.6d <= value && value <= 131.87d : 33.06d <= value && value <= 38.62d;
    }

    public JsBridge(Context context, WebView webView) {
        // Only the WebView is checked. A null Context is accepted here but makes every send method
        // fail at getString.
        Intrinsics.checkNotNullParameter(webView, "webView");
        this.context = context;
        this.webView = webView;
        this.tag = JsBridge.class.getSimpleName();
        new Gson();
    }

    public final void sendLocation(double longitude, double latitude) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // An out-of-range coordinate is sent as the integer 0 instead of its value. For longitude
        // 200.0 the page sees 0, while a valid latitude in the same call is still sent as a
        // double.
        jSONObject.put(this.context.getString(2131820735), isValidCoordinate(longitude, true) ? (Object) Double.valueOf(longitude) : Integer.valueOf(0));
        jSONObject.put(this.context.getString(2131820734), isValidCoordinate(latitude, false) ? (Object) Double.valueOf(latitude) : Integer.valueOf(0));
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:responseLocation(");
        sb.append(jSONObject);
        sb.append(")");
        // WebView methods must be called on the thread that created the view, so callers of every
        // send method need to be on that thread.
        this.webView.loadUrl(sb.toString());
        logResponse("responseLocation - " + jSONObject);
    }

    public final void sendPermissionLocation(boolean granted) {
        try {
            JSONObject jSONObject = new JSONObject();
            // The flag goes as the string "true" or "false", not as a JSON boolean.
            jSONObject.put(this.context.getString(2131820747), String.valueOf(granted));
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responsePermissionLocation(");
            sb.append(jSONObject);
            sb.append(")");
            this.webView.loadUrl(sb.toString());
            logResponse("responsePermissionLocation - " + jSONObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendSaveLoginInfo() {
        try {
            JSONObject jSONObject = new JSONObject();
            // Always reports the string "true"; this method has no failure case.
            jSONObject.put(this.context.getString(2131820770), String.valueOf(true));
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responseSaveLoginInfo(");
            sb.append(jSONObject);
            sb.append(")");
            this.webView.loadUrl(sb.toString());
            logResponse("responseSaveLoginInfo - " + jSONObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendLoginBefore(String userId, String userPw, boolean firstOption, boolean secondOption, String keypadCipher, String keyPadSecure, int keypadValue) {
        try {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(userPw, "userPw");
            Intrinsics.checkNotNullParameter(keypadCipher, "keypadCipher");
            Intrinsics.checkNotNullParameter(keyPadSecure, "keyPadSecure");
            // The four String arguments are null-checked first, so a null throws before anything
            // reaches the page. The two boolean options go as strings and keypadValue as a JSON
            // number.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(this.context.getString(2131820768), userId);
            jSONObject.put(this.context.getString(2131820769), userPw);
            jSONObject.put(this.context.getString(2131820720), String.valueOf(firstOption));
            jSONObject.put(this.context.getString(2131820723), String.valueOf(secondOption));
            jSONObject.put(this.context.getString(2131820731), keypadCipher);
            jSONObject.put(this.context.getString(2131820733), keyPadSecure);
            jSONObject.put(this.context.getString(2131820732), keypadValue);
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responseLoginBefore(");
            sb.append(jSONObject);
            sb.append(")");
            this.webView.loadUrl(sb.toString());
            // Only the function name is logged, so the credential fields in the object are not
            // written to the log.
            logResponse("responseLoginBefore");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendLoginInfo(String userId, String userPw, boolean autoLogin, boolean bioLogin, String keypadCipher, String keyPadSecure, int keypadValue) {
        try {
            // Builds the same keys as sendLoginBefore but checks no arguments. org.json's put
            // removes a key whose value is null, so a null userId just leaves that key out of the
            // object.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(this.context.getString(2131820768), userId);
            jSONObject.put(this.context.getString(2131820769), userPw);
            jSONObject.put(this.context.getString(2131820720), String.valueOf(autoLogin));
            jSONObject.put(this.context.getString(2131820723), String.valueOf(bioLogin));
            jSONObject.put(this.context.getString(2131820731), keypadCipher);
            jSONObject.put(this.context.getString(2131820733), keyPadSecure);
            jSONObject.put(this.context.getString(2131820732), keypadValue);
            this.webView.loadUrl("javascript:responseLoginInfo(" + jSONObject + ")");
            logResponse("responseLoginInfo");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendAuthResult(String type, String successYn, String data) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(this.context.getString(2131820766), type);
            jSONObject.put(this.context.getString(2131820765), successYn);
            jSONObject.put(this.context.getString(2131820727), data);
            this.webView.loadUrl("javascript:responseAuthResult(" + jSONObject + ")");
            logResponse("responseAuthResult - " + jSONObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendBioLoginSave() {
        try {
            JSONObject jSONObject = new JSONObject();
            // Reports the bio-login setting as stored in LoginPrefs at the moment of the call, as
            // "true" or "false".
            jSONObject.put(this.context.getString(2131820763), String.valueOf(LoginPrefs.INSTANCE.isBioLogin()));
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responseSaveBioLogin(");
            sb.append(jSONObject);
            sb.append(")");
            this.webView.loadUrl(sb.toString());
            logResponse("responseSaveBioLogin : " + jSONObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendTransKey(int keypadValue, String type, String keypadCipher, byte[] keyPadSecure) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(this.context.getString(2131820766), type);
            jSONObject.put(this.context.getString(2131820731), keypadCipher);
            String encodedSecure = "nosecure";
            if (keyPadSecure != null && (encodedSecure = Base64.encodeToString(keyPadSecure, 3)) == null) {
                encodedSecure = "nosecure";
            }
            jSONObject.put(this.context.getString(2131820733), encodedSecure);
            // Unlike the login sends, keypadValue goes as a string here, so 4 becomes "4".
            jSONObject.put(this.context.getString(2131820732), String.valueOf(keypadValue));
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responseTransKey(");
            sb.append(jSONObject);
            sb.append(")");
            this.webView.loadUrl(sb.toString());
            // Only the type is logged, not the cipher or the secure value.
            logResponse("responseTransKey - " + type);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void logResponse(String str) {
        String str2 = this.tag;
        StringBuilder sb = new StringBuilder();
        // The Korean prefix reads "JavaScript response - " and marks every bridge reply in the
        // info log.
        sb.append("자바스크립트 응답 - ");
        sb.append(str);
        Log.i(str2, sb.toString());
    }

    // Lets a checked exception propagate without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
