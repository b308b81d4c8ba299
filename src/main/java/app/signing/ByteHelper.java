/*
 * Gathers static helpers and a small object whose int type decides what construct() builds. The
 * DER readers check the expected tag byte at an offset, decode the length and return a DerElement.
 * Value readers set size to the whole element, while readSequence and readContextTag set it to the
 * header alone, so a caller adds size to step over a value or into a container. Other helpers
 * decode hex or text into y3.k_2 byte strings and delete emoji spans around a collapsed cursor.
 * One reads a style resource, and two check a package's single signing certificate against
 * KnownCertificates.
 */
package app.signing;

import app.attrs.StyleableIds;
import app.io.buffer.HexDigits;
import app.settings.AppUtils;
import checks.MessageText;
import crypto2.CryptoUtils;
import crypto2.MaskUtil;
import crypto2.SignatureException2;
import der.DerElement;
import emoji.EmojiGlyphSpan;
import events.Event;
import listeners.Listener;
import security.rootcheck.ErrorCallback;
import shape.FixedCornerSize;
import shape.ShapeModel;
import sqlite.OpenHelper;
import sqlite.OpenHelperConfiguration;
import sqlite.OpenHelperFactory;

import com.google.gson.internal.ObjectConstructor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

public class ByteHelper implements androidx.customview.widget.c_2, OpenHelperFactory, androidx.profileinstaller.d_2, ObjectConstructor, Listener, ErrorCallback {
    /**
     * Set once at construction; in this class it is read only by construct().
     */
    public final int type;

    public static ByteHelper instance;
    public static ByteHelper sharedInstance;
    public static ByteHelper defaultInstance;

    public static SecureRandom random;

    public ByteHelper(int i) {
        this.type = i;
    }

    /**
     * The view argument is ignored; only the type is kept.
     */
    public ByteHelper(View view, int i) {
        this.type = i;
    }

    /**
     * Reads a DER BIT STRING (tag 0x03). The value leaves out the leading unused-bits byte, and
     * size spans the tag, the length header and the content. Example: 03 03 00 AB CD at offset 0
     * gives length 2, value AB CD and size 5.
     */
    public static DerElement readBitString(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        if (data[pos] != 0x3) {
            throw new SignatureException2(CryptoUtils.unmaskName(""));
        }
        pos++;
        DerElement helper = readLength(pos, data);
        pos += helper.size;
        int unusedBits = data[pos];
        pos++;
        // the first content byte holds the unused-bit count, so it is not part of the value
        helper.length--;
        helper.value = new byte[helper.length];
        System.arraycopy(data, pos, helper.value, 0, helper.length);
        helper.size = pos + helper.length - offset;
        return helper;
    }


    /**
     * Checks tag 0x01 and a length byte of exactly 1, then steps over the single content byte, so
     * a successful result always has size 3 and no length is read through readLength.
     */
    public static DerElement readBoolean(int offset, byte[] data) throws SignatureException2 {
        DerElement helper = new DerElement();
        int pos = offset;
        if (data[pos] != 0x1) {
            throw new SignatureException2(MaskUtil.unmaskSerial(""));
        }
        pos++;
        if (data[pos] != 0x1) {
            throw new SignatureException2(CryptoUtils.unmaskName(""));
        }
        pos++;
        byte value = data[pos];
        pos++;


        helper.size = pos - offset;
        return helper;
    }

    /**
     * Reads a DER INTEGER (tag 0x02) as its raw content bytes, with any leading sign byte kept.
     * Example: 02 02 00 FF at offset 0 gives length 2, value 00 FF and size 4.
     */
    public static DerElement readInteger(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        if (data[pos] != 0x2) {
            throw new SignatureException2(MaskUtil.unmaskSerial(""));
        }
        pos++;
        DerElement helper = readLength(pos, data);
        pos += helper.size;
        helper.value = new byte[helper.length];
        System.arraycopy(data, pos, helper.value, 0, helper.length);
        // Moves pos past the content so the size computed below covers it; the bytes were already
        // copied above.
        for (int i = 1; i <= helper.length; i++) {
            byte value = data[pos++];
        }

        helper.size = pos - offset;
        return helper;
    }

    /**
     * Compares a[0..b-1] with c starting at c[acceptThreshold]. It returns the 1-based position of
     * the first differing byte, or 0 when all b bytes match. Example: a={1,2,3}, c={9,1,5,3},
     * acceptThreshold 1, b 3: a[0] matches c[1], a[1]=2 differs from c[2]=5, so the result is 2.
     */
    public static int firstMismatch(byte[] a, int acceptThreshold, int b, byte[] c) {
        int i = 0;
        while (i < b) {
            if (a[i] == c[i + acceptThreshold]) {
                i++;
                continue;
            } else {
                return i + 1;
            }
        }
        return 0;
    }

    // DER length: short form, or long form with one or two length bytes
    public static DerElement readLength(int offset, byte[] buffer) {
        // size counts only the length header bytes (1, 2 or 3), never the content that follows.
        DerElement helper = new DerElement();

        int val = buffer[offset] & 0xFF;
        int pos = offset;
        if (val < 0x80) {
            helper.length = val;
            pos++;
        } else if (val == 0x81) {
            helper.length = buffer[++pos] & 0xFF;
            pos++;
        } else {
            // Any first byte of 0x80 or above other than 0x81 is treated as two big-endian length
            // bytes. Example: 82 01 2C gives length 300 and size 3.
            helper.length = (buffer[++pos] & 0xFF) * (256);
            helper.length += (buffer[++pos] & 0xFF);
            pos++;
        }
        helper.size = pos - offset;
        return helper;
    }

    /**
     * XORs characters working back from the end, alternating keys: the last character with 'D',
     * the one before with '0', and so on. The key a position gets therefore depends on whether the
     * length is odd or even. Example: a two-character input uses '0' at index 0 and 'D' at index
     * 1.
     */
    public static String xorDecode(String input) {
        char[] output = new char[input.length()];
        for (int i = input.length() - 1; i >= 0; i--) {
            output[i] = (char) (input.charAt(i) ^ 'D');
            if (--i < 0) {
                break;
            }
            output[i] = (char) (input.charAt(i) ^ '0');
        }

        return new String(output);
    }

    /**
     * Throws through MessageText.checkArgument when styleResId is 0. The values read from the
     * style are not stored: the returned object carries only type 15, after each inset is passed
     * to MessageText.checkNonNegative.
     */
    public static ByteHelper fromStyleResource(Context context, int styleResId) {
        MessageText.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, StyleableIds.calendarItem);

        // Rect takes (left, top, right, bottom), so attribute 0 is left, 2 is top, 1 is right and
        // 3 is bottom.
        Rect rect = new Rect(obtainStyledAttributes.getDimensionPixelOffset(0, 0),
                obtainStyledAttributes.getDimensionPixelOffset(2, 0),
                obtainStyledAttributes.getDimensionPixelOffset(1, 0),
                obtainStyledAttributes.getDimensionPixelOffset(3, 0));
        AppUtils.getColorStateListFromArray(context, obtainStyledAttributes, 4);
        AppUtils.getColorStateListFromArray(context, obtainStyledAttributes, 9);
        AppUtils.getColorStateListFromArray(context, obtainStyledAttributes, 7);
        obtainStyledAttributes.getDimensionPixelSize(8, 0);
        ShapeModel.builder(context, obtainStyledAttributes.getResourceId(5, 0), obtainStyledAttributes.getResourceId(6, 0), new FixedCornerSize(0)).build();
        // Recycling must follow the last read; the TypedArray cannot be read after it.
        obtainStyledAttributes.recycle();
        ByteHelper style = new ByteHelper(15);
        MessageText.checkNonNegative(rect.left);
        MessageText.checkNonNegative(rect.top);
        MessageText.checkNonNegative(rect.right);
        MessageText.checkNonNegative(rect.bottom);
        return style;
    }

    /**
     * Requires an even length. Byte i combines character 2i as the high nibble with character 2i+1
     * as the low nibble, so a 6-character string yields 3 bytes.
     */
    public static y3.k_2 fromHex(String $this$decodeHex) {
        if (!($this$decodeHex.length() % 2 == 0)) {
            throw new IllegalArgumentException(("Unexpected hex string: " + $this$decodeHex).toString());
        }

        byte[] result = new byte[$this$decodeHex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte)((HexDigits.digitValue($this$decodeHex.charAt(i * 2)) <<
                    4) + HexDigits.digitValue($this$decodeHex.charAt(i * 2 + 1)));
        }
        return new y3.k_2(result);
    }

    /**
     * Returns after the header alone: length is the content length, and size is the tag byte plus
     * the length bytes, so a caller adds size to reach the first child. Example: 30 82 01 00 gives
     * length 256 and size 4.
     */
    public static DerElement readSequence(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        if (data[pos] != 0x30) {
            throw new SignatureException2(CryptoUtils.unmaskName(""));
        }
        pos++;
        DerElement helper = readLength(pos, data);
        helper.size += 1;
        return helper;
    }

    /**
     * Encodes with the charset c3.a_2.a and keeps the source string in field c of the result.
     */
    public static y3.k_2 stringToByteString(String kt) {
        V2.h.f(kt, "<this>");

        byte[] bytes = kt.getBytes(c3.a_2.a);
        V2.h.e(bytes, "this as java.lang.String).getBytes(charset)");
        y3.k_2 byteString = new y3.k_2(bytes);
        byteString.c = kt;
        return byteString;
    }

    /**
     * Same layout as readOid but for tag 0x04: value is the content bytes, and size spans header
     * and content.
     */
    public static DerElement readOctetString(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        if (data[pos] != 4) {
            throw new SignatureException2(MaskUtil.unmaskSerial(""));
        }
        pos++;
        DerElement helper = readLength(pos, data);
        pos += helper.size;
        helper.value = new byte[helper.length];
        System.arraycopy(data, pos, helper.value, 0, helper.length);
        helper.size = pos + helper.length - offset;
        return helper;
    }

    /**
     * Throws unless the top two bits of the tag byte are 10, which marks a context-specific tag.
     * Like readSequence, size covers only the header. Example: A3 05 at offset 0 gives tag 3,
     * length 5 and size 2.
     */
    public static DerElement readContextTag(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        int tagbyte = data[pos] & 0xFF;
        pos++;
        if (tagbyte >>> 6 != 0x2) {
            throw new SignatureException2(CryptoUtils.unmaskName(""));
        }
        if (tagbyte >>> 5 == 0x8) {
            tagbyte -= 0x80;
        } else {
            tagbyte -= 0x20 + 0x80;
        }
        DerElement helper = readLength(pos, data);
        helper.size += 1;
        helper.tag = tagbyte;
        return helper;
    }

    public static Path createLinePath(float f, float f1, float f2, float f3) {
        Path path = new Path();
        path.moveTo(f, f1);
        path.lineTo(f2, f3);
        return path;
    }

    /**
     * With deleteListItem, before and after count code points and are turned into char offsets by
     * the two helpers; otherwise they are char counts clamped to the text. Returns false and
     * changes nothing for null text, negative counts, a missing or non-collapsed selection, a
     * broken surrogate pair, or no EmojiGlyphSpan in range.
     */
    public static boolean deleteSpannedRange(androidx.emoji2.viewsintegration.d_2 inputConnection, Editable editable, int before, int after, boolean deleteListItem) {
        if (editable == null || before < 0 || after < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        if (deleteListItem) {
            int beforeIndex = findAffectiveStartIndex(editable, selectionStart, Math.max(before, 0));
            int afterIndex = findAffectiveEndIndex(editable, selectionEnd, Math.max(after, 0));
            if (beforeIndex == -1 || afterIndex == -1) {
                return false;
            }
            before = beforeIndex;
            after = afterIndex;
        } else {
            before = Math.max(selectionStart - before, 0);
            after = Math.min(selectionEnd + after, editable.length());
        }
        EmojiGlyphSpan[] si = editable.getSpans(before, after, EmojiGlyphSpan.class);
        if (si == null || si.length <= 0) {
            return false;
        }
        int firstSpanIndex = before;
        int lastSpanIndex = after;
        // Widens the range so that every overlapping span is removed whole. Example: cursor 5,
        // before 1, after 0 and a span over 2..6: the range 4..5 widens to 2..6.
        for (EmojiGlyphSpan spanStatus : si) {
            int spanStart = editable.getSpanStart(spanStatus);
            int spanEnd = editable.getSpanEnd(spanStatus);
            firstSpanIndex = Math.min(spanStart, firstSpanIndex);
            lastSpanIndex = Math.max(spanEnd, lastSpanIndex);
        }
        before = Math.max(firstSpanIndex, 0);
        after = Math.min(lastSpanIndex, editable.length());
        // The delete is wrapped in a batch edit so the input connection sees it as a single
        // change.
        inputConnection.beginBatchEdit();
        editable.delete(before, after);
        inputConnection.endBatchEdit();
        return true;
    }

    // walks back by code points; a broken surrogate pair yields -1
    private static int findAffectiveStartIndex(Editable editable, int currentStartIndex, int before) {
        if (currentStartIndex < 0 || editable.length() < currentStartIndex || before < 0) {
            return -1;
        }
        int charsDeleted = 0;
        int caretPos = currentStartIndex;
        boolean containsSupplementary = false;
        // Running off the start returns 0, unless a low surrogate is still waiting for its high
        // half. Example: 'a' plus a surrogate pair, cursor 3, before 1: the low surrogate at 2
        // sets the flag and the high one at 1 completes the code point, giving 1.
        while (true) {
            if (charsDeleted >= before) {
                currentStartIndex = caretPos;
                break;
            }
            caretPos--;
            if (caretPos < 0) {
                currentStartIndex = containsSupplementary ? -1 : 0;
                break;
            }
            char c = editable.charAt(caretPos);
            if (containsSupplementary) {
                if (!Character.isHighSurrogate(c)) {
                    currentStartIndex = -1;
                    break;
                }
                charsDeleted++;
                containsSupplementary = false;
            } else if (!Character.isSurrogate(c)) {
                charsDeleted++;
            } else if (Character.isHighSurrogate(c)) {
                currentStartIndex = -1;
                break;
            } else {
                containsSupplementary = true;
            }
        }
        return currentStartIndex;
    }

    // walks forward by code points; a broken surrogate pair yields -1
    private static int findAffectiveEndIndex(Editable editable, int currentEndIndex, int charsRequired) {
        if (currentEndIndex < 0 || editable.length() < currentEndIndex || charsRequired < 0) {
            return -1;
        }
        boolean containsSupplementary = false;
        // Example: cursor 0 before a surrogate pair and then 'b', charsRequired 1: the high
        // surrogate moves the end to 1 and the low one completes the code point at 2, so 2 is
        // returned.
        for (int count = currentEndIndex; charsRequired != 0; count++) {
            int textLimit = editable.length();
            if (count >= textLimit) {
                if (containsSupplementary) {
                    return -1;
                }
                break;
            }
            char c = editable.charAt(count);
            if (containsSupplementary) {
                if (!Character.isLowSurrogate(c)) {
                    return -1;
                }
                charsRequired--;
                currentEndIndex++;
                containsSupplementary = false;
            } else if (!Character.isSurrogate(c)) {
                charsRequired--;
                currentEndIndex++;
            } else if (Character.isLowSurrogate(c)) {
                return -1;
            } else {
                containsSupplementary = true;
                currentEndIndex++;
            }
        }

        return currentEndIndex;
    }

    /**
     * Reads a DER OBJECT IDENTIFIER (tag 0x06) as raw content bytes, without decoding its arcs.
     * Example: 06 03 2A 86 48 gives value 2A 86 48 and size 5.
     */
    public static DerElement readOid(int offset, byte[] data) throws SignatureException2 {
        int pos = offset;
        if (data[pos] != 0x6) {
            throw new SignatureException2(CryptoUtils.unmaskName(""));
        }
        pos++;
        DerElement helper = readLength(pos, data);
        pos += helper.size;
        helper.value = new byte[helper.length];
        System.arraycopy(data, pos, helper.value, 0, helper.length);
        helper.size = pos + helper.length - offset;
        return helper;
    }

    @Override
    public void a(Object o) {
        // fails on a null or foreign argument
        ((Event) o).getClass();
    }

    /**
     * Builds the framework helper from the configuration's context, name, callback and its two
     * recovery and storage flags.
     */
    @Override
    public OpenHelper create(OpenHelperConfiguration configuration) {
        return new androidx.sqlite.db.framework.g_2(configuration.context, configuration.name, configuration.callback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    }


    @Override
    public void d(int i, Serializable serializable) {
    }


    @Override
    public Object construct() {
        // Each call returns a new empty collection: 16 gives a LinkedHashSet, 17 an ArrayList, 18
        // a ConcurrentHashMap, and any other type a LinkedHashMap.
        switch (type) {
            case 16:
                return new LinkedHashSet();
            case 17:
                return new ArrayList();
            case 18:
                return new ConcurrentHashMap();
            default:
                return new LinkedHashMap();
        }
    }

    @Override
    public void f() {
    }

    @Override
    public void onError(int error, String msg) {

    }

    /**
     * The result is null or an element of allowedCertificates. A null signature array gives null,
     * and any count other than one (an empty array too) logs and gives null. A single signature is
     * compared via GoogleCertificate.equals: hash of its first 25 bytes first, then the full
     * bytes.
     */
    public static final GoogleCertificate findMatchingCertificate(PackageInfo packageInfo, GoogleCertificate... allowedCertificates) {
        GoogleCertificate packageCertificate = null;
        Signature[] signatureArr = packageInfo.signatures;
        if (signatureArr != null) {
            if (signatureArr.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            } else {
                packageCertificate = new StoredCertificate(packageInfo.signatures[0].toByteArray());
                for (int i = 0; i < allowedCertificates.length; i++) {
                    if (allowedCertificates[i].equals(packageCertificate)) {
                        return allowedCertificates[i];
                    }
                }
                return null;
            }
        }

        return packageCertificate;
    }

    public static final boolean isTrustedPackage(PackageInfo packageInfo) {
        // Play Store and Play services must be system apps to be matched against every known certificate
        boolean matchAll = true;
        if (packageInfo != null &&
                ("com.android.vending".equals(packageInfo.packageName) ||
                        "com.google.android.gms".equals(packageInfo.packageName))) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            matchAll = applicationInfo != null && (applicationInfo.flags &
                    (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        }

        // A null package or signature array gives false before any lookup. The two listed
        // packages, when not flagged as system apps, are matched only against the first known
        // certificate.
        return (packageInfo != null) &&
                (packageInfo.signatures != null) &&
                ((matchAll
                        ? findMatchingCertificate(packageInfo, KnownCertificates.certificates)
                        : findMatchingCertificate(packageInfo, KnownCertificates.certificates[0])) != null);
    }

}
