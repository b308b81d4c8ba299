/*
 * Static helpers used across the app: picking a keypad view by type code, reading and writing
 * boolean flags in shared preferences, HMAC and PBKDF2 key derivation, index and range checks that
 * build descriptive exception messages, zip extraction kept inside a target directory, and
 * starting the VPN activity with credentials. The class is abstract and declares seven callbacks
 * for subclasses to implement. Everything else is static and needs no instance. Static fields hold
 * shared state: the cached reflective trace handle and tag, the display user name, the VPN server
 * URL and a connected-status flag. The connect and status methods update these fields before they
 * start the VPN activity.
 */
package app.util4;

import app.common.CommonUtils;
import crypto2.CryptoUtils;
import app.keypad.KeypadSettings;
import app.keypad.KeypadView;
import app.keypad.KeyCipher;
import app.keypad.NumericKeypad;
import app.keypad.SdkCompat;
import app.keypad.SecureKeypad;
import app.keypad.StandardKeypad;
import app.keypad.XorDecoder;
import app.logging.Logger2;
import app.settings2.LoginPrefs;
import app.settings.AppUtils;
import app.settings.PatternMatcher;
import app.text.ByteUtil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.welvovio.sslvpncservice.AxMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses supply the seven abstract callbacks; every other member is static and is called
 * without an instance.
 */
public abstract class AppHelper {
    /**
     * Holds the platform's TRACE_TAG_APP value once isTraceEnabled has read it by reflection; it
     * is passed to the cached isTagEnabledMethod on every reflective call.
     */
    public static long traceTagApp;
    /**
     * Null until isTraceEnabled finds isTagEnabled by reflection. While it is null, isTraceEnabled
     * first tries the public Trace.isEnabled.
     */
    public static Method isTagEnabledMethod;
    public static SecretKeySpec hmacKey;
    public static boolean vpnFlag = false;
    public static final int MODE_DEFAULT = 0;
    /**
     * Display name shown for the session; connectAsGuest, connectAsUser and showConnectedStatus
     * overwrite it from string resources, so it reads "GUEST" only until one of them runs.
     */
    public static String userName = "GUEST";
    // The VPN config server; a run points it at this machine with -Demergency.vpn.url=...
    public static String vpnServerUrl = System.getProperty("emergency.vpn.url", "https://203.0.113.10:9000");
    public abstract void onSocketEvent(n.f first, n.f second);

    public abstract void onThreadChanged(n.f node, Thread thread);

    public abstract void onStateChanged(boolean value);

    public abstract void onEnabledChanged(boolean value);

    public abstract boolean onCheck(n.g_2 owner, n.c_2 expected, n.c_2 update);

    public abstract boolean onCompare(n.g_2 owner, Object expected, Object update);

    public abstract boolean onPairCheck(n.g_2 owner, n.f expected, n.f update);

    /**
     * Maps a type code to a keypad: 1 gives NumericKeypad, 2 gives SecureKeypad, and 0 or any
     * other value, for example 5, gives StandardKeypad; context, settings and the flag reach each
     * constructor unchanged.
     */
    public static KeypadView createByType(int i, Context context, KeypadSettings keypadSettings, boolean z) {
        if (i != 0) {
            if (i == 1) {
                NumericKeypad numericKeypad = new NumericKeypad(context, keypadSettings, z);
                AppUtils.decodeXorB("");
                int versionFlag = SdkCompat.versionFlag;
                return numericKeypad;
            } else if (i != 2) {
                return new StandardKeypad(context, keypadSettings, z);
            } else {
                SecureKeypad secureKeypad = new SecureKeypad(context, keypadSettings, z);
                // The secure keypad's aspect ratio, character index, key count and widths are
                // reset to zero right after construction, before the caller sees the view.
                secureKeypad.aspectRatio2 = 0.0d;
                secureKeypad.charIndex = 0;
                secureKeypad.keysAdded = 0;
                secureKeypad.columnWidth = 0.0f;
                secureKeypad.keyWidth = 0.0f;
                CompositeHelper.xorDecode("");
                int versionFlag = SdkCompat.versionFlag;
                return secureKeypad;
            }
        } else {
            return new StandardKeypad(context, keypadSettings, z);
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity appears. A chain
     * ending in a non-Activity context makes the cast throw ClassCastException, while a null
     * context falls through both instanceof tests and returns null.
     */
    public static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * Counts both Java whitespace and Unicode space separators, so a no-break space (U+00A0),
     * which isWhitespace rejects, is still blank.
     */
    public static final boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    // Walks the string from the end, XOR-ing characters alternately with 5 and 14.
    public static String unscramble(String str) {
        int length = str.length();
        char[] cArr = new char[length];
        int i = length - 1;
        int i2 = i;
        // Parity is counted from the end, so the last character always uses 5. For length 3,
        // indexes 2 and 0 use 5 and index 1 uses 14. Output length equals input length, and an
        // empty input gives an empty string.
        while (true) {
            if (i2 < 0) {
                break;
            }
            char charAt = str.charAt(i2);
            int i3 = i2 - 1;
            cArr[i2] = (char) (charAt ^ 5);
            if (i3 < 0) {
                break;
            }
            i2 -= 2;
            cArr[i3] = (char) (str.charAt(i3) ^ 14);
        }
        return new String(cArr);
    }

    /**
     * Commits synchronously, so the boolean is on disk when the method returns.
     */
    public static void saveFlag(Context context, boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences(CommonUtils.xorDecodeC(""), 0).edit();
        edit.putBoolean(XorDecoder.decode(""), z);
        edit.commit();
    }

    /**
     * Defaults to true when the key is absent. The catch also yields true if getBoolean throws,
     * for example with ClassCastException when the stored value is not a boolean.
     */
    public static boolean loadFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(XorDecoder.decode(""), 0);
        boolean z = true;
        try {
            z = sharedPreferences.getBoolean(CommonUtils.xorDecodeC(""), true);
            return z;
        } catch (Exception e) {
            return z;
        }
    }

    // HMAC construction over the first 16 key bytes, padded to a 64-byte block.
    public static byte[] hmacDigest(String str, byte[] bArr) {
        // Only bArr[0..15] are read, so the key array needs at least 16 bytes or the copy throws
        // ArrayIndexOutOfBoundsException; bytes 16 to 63 of the padded key stay zero.
        int versionFlag = SdkCompat.versionFlag;
        byte[] bArr2 = new byte[64];
        byte[] bArr3 = new byte[64];
        byte[] bArr4 = new byte[64];
        CompositeHelper compositeHelper = new CompositeHelper(2);
        for (int i = 0; i < 16; i++) {
            bArr4[i] = bArr[i];
        }
        for (int i2 = 16; i2 < 64; i2++) {
            bArr4[i2] = 0;
        }
        // Inner pad is key XOR 0x36 (54) and outer pad is key XOR 0x5c (92), the two HMAC pad
        // constants.
        for (int i3 = 0; i3 < 64; i3++) {
            bArr2[i3] = (byte) (bArr4[i3] ^ 54);
            bArr3[i3] = (byte) (bArr4[i3] ^ 92);
        }
        // The message bytes come from String.getBytes in the platform default charset. The outer
        // hash covers the outer pad followed by the inner digest.
        byte[] sha1 = compositeHelper.sha1(Logger2.concatBytes(bArr2, str.getBytes()));
        return compositeHelper.sha1(Logger2.concatBytes(bArr3, sha1));
    }

    /**
     * Collections.singletonList gives an immutable one-element list and accepts null as the
     * element.
     */
    public static List singletonOf(Object obj) {
        List singletonList = Collections.singletonList(obj);
        V2.h.e(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static void walkToRoot(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * PBKDF2 with HmacSHA1 and a fixed 16-byte output: bArr is the MAC key (password), bArr2 the
     * salt, i the iteration count. With the 20-byte SHA-1 MAC, ceil(16/20) = 1 block and length =
     * 16 - 0 = 16, so one truncated block fills the result.
     */
    public static byte[] pbkdf2HmacSha1(byte[] bArr, byte[] bArr2, int i) {
        try {
            Mac instance = Mac.getInstance("HmacSHA1");
            instance.init(new SecretKeySpec(bArr, "HmacSHA1"));
            byte[] bArr3 = new byte[16];
            int macLength = instance.getMacLength();
            // This is the derived-key length limit (2^32 - 1) * hLen; a fixed 16-byte output
            // passes for any positive MAC length.
            if (16 <= (Math.pow(2.0d, 32.0d) - 1.0d) * macLength) {
                byte[] bArr4 = new byte[macLength];
                byte[] bArr5 = new byte[macLength];
                byte[] bArr6 = new byte[bArr2.length + 4];
                int ceil = (int) Math.ceil((double) bArr3.length / macLength);
                int length = bArr3.length - ((ceil - 1) * macLength);
                System.arraycopy(bArr2, 0, bArr6, 0, bArr2.length);
                int i3 = 1;
                while (i3 <= ceil) {
                    // Appends the block index after the salt as a 4-byte big-endian counter; for
                    // block 1 the trailing bytes are 00 00 00 01.
                    bArr6[bArr2.length] = (byte) ((i3 >> 24) & 255);
                    bArr6[bArr2.length + 1] = (byte) ((i3 >> 16) & 255);
                    bArr6[bArr2.length + 2] = (byte) ((i3 >> 8) & 255);
                    bArr6[bArr2.length + 3] = (byte) (i3 & 255);
                    // U1 is the MAC of salt plus counter. doFinal writes into bArr4 and resets the
                    // Mac, which keeps its key for the next update.
                    instance.update(bArr6);
                    instance.doFinal(bArr4, 0);
                    System.arraycopy(bArr4, 0, bArr5, 0, macLength);
                    // Each further round MACs the previous U and XORs it into the accumulator
                    // bArr5; an iteration count of 1 or less leaves only U1.
                    for (int i4 = 1; i4 < i; i4++) {
                        instance.update(bArr4);
                        instance.doFinal(bArr4, 0);
                        for (int i5 = 0; i5 < macLength; i5++) {
                            bArr5[i5] = (byte) (bArr5[i5] ^ bArr4[i5]);
                        }
                    }
                    // Earlier blocks copy macLength bytes; the last block copies only `length`
                    // bytes, so the output is exactly 16 bytes.
                    System.arraycopy(bArr5, 0, bArr3, (i3 - 1) * macLength, i3 == ceil ? length : macLength);
                    i3++;
                }
                return bArr3;
            }
            throw new GeneralSecurityException(ByteUtil.textOf(""));
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException, for example HmacSHA1 missing or the key rejected by
            // init, leaves unchecked through sneakyThrow; the throw keyword only tells the
            // compiler this path ends.
            throw sneakyThrow(e);
        }
    }

    /**
     * The inner stream wrapper and the returned outer object share one y3.x_2 instance built from
     * this socket.
     */
    public static final y3.c_2 openSocketOutput(Socket socket) throws IOException {
        Logger logger = y3.p_2.a;
        y3.x_2 socketWrapper = new y3.x_2(socket);
        OutputStream outputStream = socket.getOutputStream();
        V2.h.e(outputStream, "getOutputStream(...)");
        y3.c_2 sink = new y3.c_2(outputStream, socketWrapper);
        return new y3.c_2(socketWrapper, sink);
    }

    /**
     * As in openSocketOutput, one y3.x_2 built from the socket is shared by the inner and outer
     * objects, which are built with the integer arguments 1 and 0 respectively.
     */
    public static final y3.d_2 openSocketInput(Socket socket) throws IOException {
        Logger logger = y3.p_2.a;
        y3.x_2 socketWrapper = new y3.x_2(socket);
        InputStream inputStream = socket.getInputStream();
        V2.h.e(inputStream, "getInputStream(...)");
        y3.d_2 source = new y3.d_2(inputStream, 1, socketWrapper);
        return new y3.d_2(socketWrapper, 0, source);
    }

    /**
     * Passes only when 0 <= i < i2. A negative index is reported before a negative size is
     * checked, so (-1, -2) raises IndexOutOfBoundsException about the index. A non-negative index
     * with a negative size raises IllegalArgumentException "negative size: " plus the size.
     */
    public static void checkIndex(int i, int i2) {
        String str;
        if (i < 0 || i >= i2) {
            if (i < 0) {
                str = Logger2.format("%s (%s) must not be negative", "index", i);
            } else if (i2 >= 0) {
                str = Logger2.format("%s (%s) must be less than size (%s)", "index", i, i2);
            } else {
                StringBuilder sb = new StringBuilder(String.valueOf(i2).length() + 15);
                sb.append("negative size: ");
                sb.append(i2);
                throw new IllegalArgumentException(sb.toString());
            }
            throw new IndexOutOfBoundsException(str);
        }
    }

    /**
     * Accepts 0 <= start <= end <= size. The start is blamed first if it is negative or past size,
     * then the end, and otherwise end < start. For example (6, 7, 5) blames start, and (3, 2, 5)
     * reports end below start.
     */
    public static void checkFromToRange(int i, int i2, int i3) {
        String str;
        if (i < 0 || i2 < i || i2 > i3) {
            if (i < 0 || i > i3) {
                str = outOfBoundsMessage(i, i3, "start index");
            } else if (i2 < 0 || i2 > i3) {
                str = outOfBoundsMessage(i2, i3, "end index");
            } else {
                str = Logger2.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(i2), Integer.valueOf(i));
            }
            throw new IndexOutOfBoundsException(str);
        }
    }

    /**
     * Builds the message for a value outside [0, size]. When the value is non-negative and size is
     * negative it throws IllegalArgumentException itself; (0, -1) from checkFromToRange ends
     * there.
     */
    public static String outOfBoundsMessage(int i, int i2, String str) {
        if (i < 0) {
            return Logger2.format("%s (%s) must not be negative", str, i);
        }
        if (i2 >= 0) {
            return Logger2.format("%s (%s) must not be greater than size (%s)", str, i, i2);
        }
        StringBuilder sb = new StringBuilder(String.valueOf(i2).length() + 15);
        sb.append("negative size: ");
        sb.append(i2);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void logCaller() {
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        String className = stackTraceElement.getClassName();
        className.substring(className.lastIndexOf(46) + 1);
        stackTraceElement.getMethodName();
        stackTraceElement.getLineNumber();
    }

    /**
     * Returns early when both throwables are the same object, because Throwable.addSuppressed
     * throws IllegalArgumentException on self-suppression.
     */
    public static void addSuppressedException(Throwable th, Throwable th2) {
        V2.h.f(th, "<this>");
        V2.h.f(th2, "exception");
        if (th == th2) {
            return;
        }
        Integer apiVersion = Q2.a_2.a;
        // The reflective route runs only when Q2.a_2.a is non-null and below 19; a null handle in
        // P2.a_2.a makes it do nothing. A null value or 19 and above calls addSuppressed directly.
        if (apiVersion != null && apiVersion.intValue() < 19) {
            // Older platforms: call addSuppressed through the cached reflective handle.
            Method addSuppressed = P2.a_2.a;
            if (addSuppressed != null) {
                try {
                    addSuppressed.invoke(th, th2);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw sneakyThrow(e);
                }
            }
        } else {
            th.addSuppressed(th2);
        }
    }

    /**
     * Uses apply, which writes asynchronously, unlike the commit in saveFlag; isFirstUpdate reads
     * the same file and key.
     */
    public static void setFirstUpdateFlag(Context context, boolean z) {
        V2.h.g(context, CryptoUtils.unmaskCode(""));
        CryptoUtils.unmaskCode("");
        CryptoUtils.unmaskValue("");
        SharedPreferences.Editor edit = context.getSharedPreferences("smartmedic_pref", 0).edit();
        edit.putBoolean("IS_FIRST_UPDATE", z);
        edit.apply();
    }

    /**
     * Both paths are canonicalised first, which resolves "..", "." and symbolic links, so an entry
     * like "../x" is compared in resolved form. A false result from c3.n_2.R(file, base, false)
     * throws a plain Exception; the unzip callers catch it and skip the entry.
     */
    public static void checkPathWithin(File file, String str) throws Exception {
        String canonicalPath = new File(str).getCanonicalPath();
        String canonicalPath2 = file.getCanonicalPath();
        V2.h.b(canonicalPath2, Logger2.tag(""));
        V2.h.b(canonicalPath, CryptoUtils.unmaskLabel(""));
        if (!c3.n_2.R(canonicalPath2, canonicalPath, false)) {
            String message = String.format(Logger2.tag(""), Arrays.copyOf(new Object[]{canonicalPath}, 1));
            CryptoUtils.unmaskLabel("");
            throw new Exception(message);
        }
    }

    /**
     * Extracts every entry of the archive at str into directory str2 and creates the directory if
     * missing. Each entry's target and its parent pass checkPathWithin first; an entry failing
     * either check is logged and skipped while later entries continue.
     */
    public static void unzipFile(String str, String str2) {
        CryptoUtils.unmaskLabel("");
        Logger2.tag("");
        File file = new File(str2);
        try {
            checkPathWithin(file, str2);
        } catch (Exception e) {
            CryptoUtils.unmaskLabel("");
            org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, Logger2.tag("")), "");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        // One 1 KB buffer is reused for every entry's copy loop.
        byte[] bArr = new byte[1024];
        try {
            FileInputStream fileInputStream = new FileInputStream(str);
            try {
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                try {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    while (nextEntry != null) {
                        String name = nextEntry.getName();
                        File file3 = new File(str2 + File.separator + name);
                        try {
                            checkPathWithin(file3, str2);
                        } catch (Exception e2) {
                            CryptoUtils.unmaskLabel("");
                            Logger2.debug("", new StringBuilder().insert(0, Logger2.tag(""))
                                    .append(e2.getMessage()).toString());
                            // Entries resolving outside the target directory are skipped.
                            nextEntry = zipInputStream.getNextEntry();
                            continue;
                        }
                        File file4 = new File(file3.getParent());
                        try {
                            checkPathWithin(file4, str2);
                        } catch (Exception e3) {
                            CryptoUtils.unmaskLabel("");
                            Logger2.debug("", new StringBuilder().insert(0, Logger2.tag(""))
                                    .append(e3.getMessage()).toString());
                            nextEntry = zipInputStream.getNextEntry();
                            continue;
                        }
                        file4.mkdirs();
                        // FileOutputStream truncates an existing file, so a later entry with the
                        // same name overwrites an earlier one.
                        FileOutputStream fileOutputStream = new FileOutputStream(file3);
                        try {
                            while (true) {
                                // read returns -1 at the end of the current entry, so the loop
                                // stops at the entry boundary and getNextEntry moves on.
                                int read = zipInputStream.read(bArr);
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(bArr, 0, read);
                            }
                        } catch (Throwable th3) {
                            // Each stream is handed to CommonUtils.closeFinally with the pending
                            // throwable before rethrowing; the zip and file streams below repeat
                            // this pattern.
                            CommonUtils.closeFinally(fileOutputStream, th3);
                            throw th3;
                        }
                        fileOutputStream.close();
                        nextEntry = zipInputStream.getNextEntry();
                    }
                } catch (Throwable th2) {
                    CommonUtils.closeFinally(zipInputStream, th2);
                    throw th2;
                }
                zipInputStream.close();
            } catch (Throwable th) {
                CommonUtils.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
        } catch (IOException e4) {
            CryptoUtils.unmaskLabel("");
            Logger2.debug("", new StringBuilder().insert(0, Logger2.tag("")).append(e4.getMessage()).toString());
        }
    }

    /**
     * Same loop as unzipFile, but every entry is written to the single path str2 + separator +
     * str3, so each entry replaces the previous one and the file ends with the last entry's bytes.
     * The path check does not depend on the entry, so a rejected str3 skips every entry.
     */
    public static void extractZipEntry(String str, String str2, String str3) {
        CryptoUtils.unmaskLabel("");
        Logger2.tag("");
        CryptoUtils.unmaskLabel("");
        File file = new File(str2);
        try {
            checkPathWithin(file, str2);
        } catch (Exception e) {
            Logger2.tag("");
            org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, CryptoUtils.unmaskLabel("")), "");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        byte[] bArr = new byte[1024];
        try {
            FileInputStream fileInputStream = new FileInputStream(str);
            try {
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                try {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    while (nextEntry != null) {
                        File file3 = new File(str2 + File.separator + str3);
                        try {
                            checkPathWithin(file3, str2);
                        } catch (Exception e2) {
                            Logger2.tag("");
                            Logger2.debug("", new StringBuilder().insert(0, CryptoUtils.unmaskLabel(""))
                                    .append(e2.getMessage()).toString());
                            nextEntry = zipInputStream.getNextEntry();
                            continue;
                        }
                        File file4 = new File(file3.getParent());
                        try {
                            checkPathWithin(file4, str2);
                        } catch (Exception e3) {
                            Logger2.tag("");
                            Logger2.debug("", new StringBuilder().insert(0, CryptoUtils.unmaskLabel(""))
                                    .append(e3.getMessage()).toString());
                            nextEntry = zipInputStream.getNextEntry();
                            continue;
                        }
                        file4.mkdirs();
                        FileOutputStream fileOutputStream = new FileOutputStream(file3);
                        try {
                            while (true) {
                                int read = zipInputStream.read(bArr);
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(bArr, 0, read);
                            }
                        } catch (Throwable th3) {
                            CommonUtils.closeFinally(fileOutputStream, th3);
                            throw th3;
                        }
                        fileOutputStream.close();
                        nextEntry = zipInputStream.getNextEntry();
                    }
                } catch (Throwable th2) {
                    CommonUtils.closeFinally(zipInputStream, th2);
                    throw th2;
                }
                zipInputStream.close();
            } catch (Throwable th) {
                CommonUtils.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
        } catch (IOException e4) {
            Logger2.tag("");
            Logger2.debug("", new StringBuilder().insert(0, CryptoUtils.unmaskLabel("")).append(e4.getMessage()).toString());
        }
    }

    /**
     * Returns true when the key was never written, as on first launch or after app data is
     * cleared, and also when the read throws.
     */
    public static boolean isFirstUpdate(Context context) {
        V2.h.g(context, CryptoUtils.unmaskValue(""));
        CryptoUtils.unmaskCode("");
        CryptoUtils.unmaskValue("");
        SharedPreferences sharedPreferences = context.getSharedPreferences("smartmedic_pref", 0);
        try {
            return sharedPreferences.getBoolean("IS_FIRST_UPDATE", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Accepts radix 2 to 36 inclusive, the range Character.digit and Integer.parseInt support; 1
     * or 37 throws IllegalArgumentException with the rejected value in the message.
     */
    public static void checkRadix(int i) {
        if (2 > i || i >= 37) {
            StringBuilder sb = new StringBuilder();
            sb.append("radix ");
            sb.append(i);
            sb.append(" was not in valid range ");
            sb.append(new Z2.c_2(2, 36, 1));
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * The single-argument URLEncoder.encode uses the platform default charset and turns spaces
     * into "+", so the receiving activity gets encoded user id and password. jsonurl is read from
     * vpnServerUrl at call time, so reassigning the field affects later calls.
     */
    public static void startVpnActivity(Context context, String str, String str2) {
        Intent intent = new Intent(context, AxMainActivity.class);
        intent.putExtra("action", "connect");
        intent.putExtra("userid", URLEncoder.encode(str));
        intent.putExtra("password", URLEncoder.encode(str2));
        intent.putExtra("jsonurl", vpnServerUrl);
        intent.putExtra("usessl", "1");
        intent.putExtra("return_package", context.getPackageName());
        intent.putExtra("return_activity", "");
        context.startActivity(intent);
    }

    /**
     * Sets userName from a string resource, then connects with the fixed user id "guest" and an
     * empty password.
     */
    public static void connectAsGuest(Context context) {
        userName = context.getString(2131821174);
        Log.d("", "" + userName);
        String str2 = "";
        startVpnActivity(context, "guest", str2);
    }

    /**
     * "".concat(id) gives a string with id's content, which is passed with the password unchanged;
     * userName comes from the resource that showConnectedStatus also picks for auto-login.
     */
    public static void connectAsUser(Context context, String id, String password) {
        V2.h.f(id, "");
        userName = context.getString(2131821175);
        Log.d("", "" + userName);
        String str4 = "".concat(id);
        startVpnActivity(context, str4, password);
    }

    // True if str equals str2, or is a single balanced parenthesized group whose trimmed content equals str2.
    public static boolean matchesParenthesized(String str, String str2) {
        V2.h.f(str, "current");
        if (str.equals(str2)) {
            return true;
        }
        // An empty str only matches an empty str2, which the equals test above already handled.
        if (str.length() == 0) {
            return false;
        }
        int i2 = 0;
        int i3 = 0;
        // i3 is the current index and i2 the nesting depth. The first character must be '(', and
        // depth returning to 0 before the last character means more than one group, so "(a)(b)"
        // fails at index 2.
        for (int i4 = 0; i4 < str.length(); i4++) {
            char charAt = str.charAt(i4);
            int i5 = i3 + 1;
            if (i3 == 0 && charAt != '(') {
                return false;
            }
            if (charAt == '(') {
                i2++;
            } else if (charAt == ')') {
                i2--;
                if (i2 == 0 && i3 != str.length() - 1) {
                    return false;
                }
            }
            i3 = i5;
        }
        // Unbalanced input such as "((a)" ends with depth 1 and fails here.
        if (i2 != 0) {
            return false;
        }
        // The characters between the outer parentheses go through c3.f.j0 and are compared with
        // str2.
        String substring = str.substring(1, str.length() - 1);
        V2.h.e(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return V2.h.a(c3.f.j0(substring).toString(), str2);
    }

    /**
     * With ignoreCase, characters are compared as upper case and then as lower case of those upper
     * forms. The Kelvin sign U+212A and 'k' differ in upper case but both lower-case to 'k', so
     * they match at the second step.
     */
    public static final boolean charsEqual(char c, char c2, boolean z) {
        if (c == c2) {
            return true;
        }
        if (!z) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    public static final s0.j_2 toMetadata(s0.o_2 workSpec) {
        V2.h.f(workSpec, "<this>");
        return new s0.j_2(workSpec.a, workSpec.t);
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale; a Turkish locale would map "I"
     * to a dotless i.
     */
    public static l3.s_2 parseMediaType(String str) {
        V2.h.f(str, "<this>");
        Matcher matcher = l3.s_2.d.matcher(str);
        // The type/subtype pattern must match at the start via lookingAt; unmatched input throws
        // IllegalArgumentException with the whole string quoted.
        if (!matcher.lookingAt()) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("No subtype found for: \"");
            sb2.append(str);
            sb2.append('\"');
            throw new IllegalArgumentException(sb2.toString().toString());
        }
        String group = matcher.group(1);
        V2.h.e(group, "typeSubtype.group(1)");
        Locale locale = Locale.US;
        V2.h.e(locale, "");
        String lowerCase = group.toLowerCase(locale);
        V2.h.e(lowerCase, "this as java.lang.String).toLowerCase(locale)");
        String group2 = matcher.group(2);
        V2.h.e(group2, "typeSubtype.group(2)");
        V2.h.e(group2.toLowerCase(locale), "this as java.lang.String).toLowerCase(locale)");
        ArrayList arrayList = new ArrayList();
        Matcher matcher2 = l3.s_2.e.matcher(str);
        int end = matcher.end();
        // The parameter pattern is applied repeatedly from the end of the previous match, and text
        // where it cannot match at that position throws. A match with no name in group 1 only
        // advances the position.
        while (end < str.length()) {
            matcher2.region(end, str.length());
            if (!matcher2.lookingAt()) {
                String substring = str.substring(end);
                V2.h.e(substring, "this as java.lang.String).substring(startIndex)");
                StringBuilder sb = new StringBuilder();
                sb.append("Parameter is not formatted correctly: \"");
                sb.append(substring);
                sb.append("\" for: \"");
                sb.append(str);
                sb.append("\"");
                throw new IllegalArgumentException(sb.toString().toString());
            }
            String group3 = matcher2.group(1);
            if (group3 == null) {
                end = matcher2.end();
                continue;
            }
            String group4 = matcher2.group(2);
            // The value comes from group 2, or group 3 when group 2 is null. A group 2 value
            // longer than two characters that passes the c3.n_2.R and c3.n_2.M checks against "'"
            // loses its first and last characters.
            if (group4 == null) {
                group4 = matcher2.group(3);
            } else if (c3.n_2.R(group4, "'", false) && c3.n_2.M(group4, "'") && group4.length() > 2) {
                group4 = group4.substring(1, group4.length() - 1);
                V2.h.e(group4, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            }
            arrayList.add(group3);
            arrayList.add(group4);
            end = matcher2.end();
        }
        // Parameters are stored flat as alternating name and value, for example [charset, utf-8].
        return new l3.s_2(str, lowerCase, (String[]) arrayList.toArray(new String[0]));
    }

    /**
     * Returns "" when decryptKeyCodes reports failure or when anything throws, including a
     * negative i (NegativeArraySizeException) or bad Base64. On success the string is built from
     * all i bytes of the buffer.
     */
    public static final String decodePlainData(String str, int i, String str2) {
        V2.h.f(str, "<this>");
        V2.h.f(str2, "secure");
        try {
            KeyCipher keyCipher = new KeyCipher();
            // Base64 flag 3 combines NO_PADDING (1) and NO_WRAP (2).
            keyCipher.setKey(Base64.decode(str2, 3));
            byte[] bArr = new byte[i];
            if (keyCipher.decryptKeyCodes(str, bArr)) {
                Charset charset = c3.a_2.a;
                Log.d("TranskeyExt - getPlainData", "getPlainData - ");
                return new String(bArr, charset);
            }
            Log.d("TranskeyExt - getPlainData", "");
            return "";
        } catch (Exception e) {
            Log.e("TranskeyExt - getPlainData", "");
            return "";
        }
    }

    // Last element of the progression from i towards i2 with step i3.
    public static final int progressionEnd(int i, int i2, int i3) {
        // Positive step, 1 to 11 by 3: i6 = 2, i7 = 1, i8 = 1, result 10, the last of 1, 4, 7, 10.
        // Remainders are shifted non-negative, so -4 % 3 = -1 becomes 2. Working on remainder
        // differences avoids computing i2 - i, which could overflow int.
        if (i3 > 0) {
            if (i < i2) {
                int i6 = i2 % i3;
                if (i6 < 0) {
                    i6 += i3;
                }
                int i7 = i % i3;
                if (i7 < 0) {
                    i7 += i3;
                }
                int i8 = (i6 - i7) % i3;
                return i2 - (i8 >= 0 ? i8 : i8 + i3);
            }
            // When start is not below end, the end is returned as is, whether the progression is
            // empty or holds one element.
            return i2;
        } else if (i3 >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            // Negative step, 10 down to 2 by -3: i10 = 1, i11 = 2, i12 = -1 becomes 2, so the
            // result is 2 + 2 = 4, the last of 10, 7, 4.
            if (i <= i2) {
                return i2;
            }
            int i9 = -i3;
            int i10 = i % i9;
            if (i10 < 0) {
                i10 += i9;
            }
            int i11 = i2 % i9;
            if (i11 < 0) {
                i11 += i9;
            }
            int i12 = (i10 - i11) % i9;
            return (i12 >= 0 ? i12 : i12 + i9) + i2;
        }
    }

    /**
     * The holder's value field caches the wrapper. It is reused when its field a equals the given
     * database; otherwise a new wrapper for sQLiteDatabase replaces it and is returned.
     */
    public static androidx.sqlite.db.framework.c_2 getSupportDb(PatternMatcher patternMatcher, SQLiteDatabase sQLiteDatabase) {
        V2.h.f(patternMatcher, "refHolder");
        androidx.sqlite.db.framework.c_2 current = (androidx.sqlite.db.framework.c_2) patternMatcher.value;
        if (current != null && current.a.equals(sQLiteDatabase)) {
            return current;
        }
        androidx.sqlite.db.framework.c_2 created = new androidx.sqlite.db.framework.c_2(sQLiteDatabase);
        patternMatcher.value = created;
        return created;
    }

    /**
     * Returns true only when the error has a cause and a non-null message, and that message passes
     * c3.f.T with "getsockname failed".
     */
    public static final boolean isGetsockNameFailure(AssertionError assertionError) {
        Logger logger = y3.p_2.a;
        boolean z = false;
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            if (message == null ? false : c3.f.T(message, "getsockname failed")) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Null, a String that is empty after trim, and an empty Map, List or Object[] count as empty;
     * any other value, including an empty Set or a primitive array, does not. trim only removes
     * characters up to U+0020, so a string of no-break spaces is not empty.
     */
    public static boolean isEmptyValue(Object obj) {
        if (obj == null) {
            return true;
        }
        if ((obj instanceof String) && ((String) obj).trim().length() == 0) {
            return true;
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        if (obj instanceof List) {
            return ((List) obj).isEmpty();
        }
        if (!(obj instanceof Object[])) {
            return false;
        }
        if (((Object[]) obj).length == 0) {
            return true;
        }
        return false;
    }

    /**
     * While no reflective handle is cached, the public Trace.isEnabled is tried first. On
     * platforms without it, the NoSuchMethodError or NoClassDefFoundError falls through to the
     * reflective route.
     */
    public static boolean isTraceEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
        }
        try {
            // The field and method are looked up once and cached. If the lookup fails, the handle
            // stays null and the next call tries again.
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong((Object) null);
                Method declaredMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
                isTagEnabledMethod = declaredMethod;
            }
            return ((Boolean) isTagEnabledMethod.invoke((Object) null, new Object[]{traceTagApp})).booleanValue();
        } catch (Exception e2) {
            // Exceptions thrown inside isTagEnabled propagate: runtime ones as they are, checked
            // ones wrapped in RuntimeException. A failure to find or access the members is logged
            // at verbose level and reported as false.
            if (e2 instanceof InvocationTargetException) {
                Throwable cause = e2.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e2);
            return false;
        }
    }

    /**
     * Marks the connection as shown and picks the auto-login or guest name resource according to
     * LoginPrefs. It then starts the VPN activity with action "connected_status" and no
     * credentials.
     */
    public static void showConnectedStatus(Context context) {
        V2.h.f(context, "context");
        connectedStatus = true;
        if (LoginPrefs.INSTANCE.isAutoLogin()) {
            userName = context.getString(2131821175);
        } else {
            userName = context.getString(2131821174);
        }
        Log.d("", "" + userName);
        Intent intent = new Intent(context, AxMainActivity.class);
        intent.putExtra("action", "connected_status");
        context.startActivity(intent);
    }

    /**
     * Only showConnectedStatus writes this field in this class, and only ever sets it to true.
     */
    public static boolean connectedStatus = false;

    /**
     * Interfaces whose display name fails the c3.f.T test, or whose c3.n_2.P result does not parse
     * as an integer, are skipped. The first non-loopback IPv4 address on a remaining interface
     * returns true.
     */
    public static boolean hasIpv4Address() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            V2.h.c(networkInterfaces);
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nextElement = networkInterfaces.nextElement();
                String displayName = nextElement.getDisplayName();
                if (displayName == null || !c3.f.T(displayName, "")) {
                    continue;
                }
                try {
                    Integer.parseInt(c3.n_2.P(displayName, "", ""));
                } catch (Exception e) {
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = nextElement.getInetAddresses();
                V2.h.c(inetAddresses);
                while (inetAddresses.hasMoreElements()) {
                    InetAddress nextElement2 = inetAddresses.nextElement();
                    if (!nextElement2.isLoopbackAddress() && (nextElement2 instanceof Inet4Address)) {
                        return true;
                    }
                }
            }
        } catch (Exception e2) {
            // An exception while enumerating interfaces is printed and the method reports false.
            e2.printStackTrace();
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed, and
        // the erased cast leaves the original checked exception unchanged as it propagates.
        throw (T) thrown;
    }
}
