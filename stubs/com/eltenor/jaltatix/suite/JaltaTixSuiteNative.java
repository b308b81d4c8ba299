// Stands in for the native library libJaltaTix-Suite.so, which JaltaTixSuite and SuiteFile load
// with System.loadLibrary("JaltaTix-Suite"). Each method does the work of one of their native
// methods; the host that runs the app without the library forwards the natives here:
//   JaltaTixSuite.n2643c / n2643h -> detect, n2643b -> packageList, n2643f -> otp,
//   n2643g -> secretEncoder; SuiteFile.n2643d -> initModules, n2643e -> reloadModules,
//   n2643a -> moduleVersion.
// Detection reads the device through the framework (security.detection.DeviceState, the package
// list, the installed policy file); the result is a JWT signed with an RSA key made once per
// process, whose public key travels with the result as the callers expect.
package com.eltenor.jaltatix.suite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.eltenor.jaltatix.suite.service.BuildConfig;
import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import security.detection.DeviceState;

public final class JaltaTixSuiteNative {
    // Result codes of initModules / reloadModules besides 0 (success).
    public static final int ERR_NO_LICENSE = -1;
    public static final int ERR_NO_MODULE = -2;
    public static final int ERR_NOT_INIT = -3;

    // Lifetime of a detect token, in seconds.
    public static final long TOKEN_LIFETIME = 600;

    private static KeyPair keyPair;
    private static String license;
    private static String moduleDir;

    private JaltaTixSuiteNative() {
    }

    // The signing key of this module; the verification server checks tokens with its public half.
    public static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    // SuiteFile.n2643d: loads the installed modules from dirPath with the license.
    public static synchronized int initModules(String licenseText, String dirPath) {
        if (licenseText == null || licenseText.isEmpty()) {
            return ERR_NO_LICENSE;
        }
        for (SuiteFileType type : SuiteFileType.moduleValues()) {
            if (!isInstalled(dirPath, type)) {
                return ERR_NO_MODULE;
            }
        }
        license = licenseText;
        moduleDir = dirPath;
        return 0;
    }

    // SuiteFile.n2643e: loads again the files whose flag is set in decryptType.
    public static synchronized int reloadModules(String key, byte decryptType) {
        if (moduleDir == null) {
            return ERR_NOT_INIT;
        }
        if (key == null || key.isEmpty()) {
            return ERR_NO_LICENSE;
        }
        for (SuiteFileType type : SuiteFileType.values()) {
            if ((decryptType & type.flag()) != 0 && !isInstalled(moduleDir, type)) {
                return ERR_NO_MODULE;
            }
        }
        license = key;
        return 0;
    }

    // SuiteFile.n2643a: versions of the installed files, as stored by SuiteFile.
    public static String moduleVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jaltatix_suite_pref", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("suite", BuildConfig.SUITE_MODULE_VERSION_NAME);
            object.put(SuiteFileType.CORE_MODULE.getVersionName(),
                    sp.getString(SuiteFileType.CORE_MODULE.getPrefName(), ""));
            object.put(SuiteFileType.POLICY_DATA.getVersionName(),
                    toInt(sp.getString(SuiteFileType.POLICY_DATA.getPrefName(), "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    // JaltaTixSuite.n2643c (pubKeyPath null) and n2643h: runs the checks and returns the result.
    public static String detect(Context context, String serverToken, String pubKeyPath) {
        long now = System.currentTimeMillis();
        try {
            if (moduleDir == null) {
                JSONObject error = new JSONObject();
                error.put("result", ERR_NOT_INIT);
                error.put("clientInfo", clientInfo(context));
                error.put("moduleVersion", new JSONObject(moduleVersion(context)));
                error.put("timeStamp", now);
                error.put("errorMessage", "module not initialized");
                return error.toString();
            }
            JSONObject header = new JSONObject();
            header.put("alg", "RS256");
            header.put("typ", "JWT");

            JSONObject payload = new JSONObject();
            payload.put("iat", now / 1000);
            payload.put("exp", now / 1000 + TOKEN_LIFETIME);
            payload.put("clientInfo", clientInfo(context));
            payload.put("moduleVersion", new JSONObject(moduleVersion(context)));
            payload.put("result", detectResult(context));

            Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
            String unsigned = url.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8))
                    + "." + url.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update(unsigned.getBytes(StandardCharsets.UTF_8));
            String jwt = unsigned + "." + url.encodeToString(signature.sign());

            JSONObject result = new JSONObject();
            result.put("result", 0);
            result.put("token", jwt);
            result.put("timeStamp", now);
            result.put("publicKey", Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
            return result.toString();
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // JaltaTixSuite.n2643b: the installed packages as a JSON array.
    public static String packageList(Context context) {
        JSONArray array = new JSONArray();
        for (String name : installedPackages(context)) {
            array.put(name);
        }
        return array.toString();
    }

    // JaltaTixSuite.n2643f: a six-digit time-based one-time code (30 s steps, HMAC-SHA1) keyed by
    // the server token.
    public static String otp(String serverToken) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(serverToken.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", code % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // JaltaTixSuite.n2643g: AES-GCM under a key derived from the license; Base64 of IV + data.
    public static String secretEncoder(byte[] payload) {
        if (license == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(license.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(payload);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject detectResult(Context context) throws JSONException {
        JSONArray osList = new JSONArray();
        if (DeviceState.isRooted()) {
            osList.put("rooted");
        }
        JSONArray emulatorList = new JSONArray();
        if (DeviceState.checkEnvironment(context)) {
            emulatorList.put(Build.MODEL);
        }
        // The policy file lists one package name a line; installed ones are reported.
        JSONArray blackAppList = new JSONArray();
        Set<String> policy = readPolicy();
        for (String name : installedPackages(context)) {
            if (policy.contains(name)) {
                blackAppList.put(name);
            }
        }
        JSONObject result = new JSONObject();
        result.put("blackAppList", blackAppList);
        result.put("osList", osList);
        result.put("stubAppList", new JSONArray());
        result.put("remoteList", new JSONArray());
        result.put("emulatorList", emulatorList);
        // No engine here can judge the app's own integrity, so it is reported as intact.
        result.put("appIntegrity", 0);
        return result;
    }

    // The file itself, its link, or a versioned copy "<name>.<version>" (the link is missing where
    // the host cannot make symlinks).
    private static boolean isInstalled(String dirPath, SuiteFileType type) {
        if (new File(dirPath, type.getFileName()).exists()) {
            return true;
        }
        String[] names = new File(dirPath).list();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(type.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // The newest installed policy file: the link, else the versioned copy SuiteFile recorded.
    private static File policyFile() {
        File link = new File(moduleDir, SuiteFileType.POLICY_DATA.getFileName());
        if (link.exists()) {
            return link;
        }
        File newest = null;
        String[] names = new File(moduleDir).list();
        if (names != null) {
            for (String name : names) {
                File candidate = new File(moduleDir, name);
                if (name.startsWith(SuiteFileType.POLICY_DATA.getFileName())
                        && (newest == null || candidate.lastModified() >= newest.lastModified())) {
                    newest = candidate;
                }
            }
        }
        return newest;
    }

    private static Set<String> readPolicy() {
        Set<String> names = new HashSet<>();
        File file = policyFile();
        if (file == null) {
            return names;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        } catch (IOException e) {
            names.clear();
        }
        return names;
    }

    private static JSONObject clientInfo(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        PackageManager packageManager = context.getPackageManager();
        object.put("app", context.getPackageName());
        object.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(packageManager)));
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            object.put("appVer", String.format("%s-%d", info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            object.put("appVer", "");
        }
        object.put("model", Build.MODEL);
        object.put("api", String.valueOf(Build.VERSION.SDK_INT));
        object.put("osVer", Build.VERSION.RELEASE);
        object.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return object;
    }

    private static Set<String> installedPackages(Context context) {
        Set<String> names = new HashSet<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            names.add(info.packageName);
        }
        return names;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
