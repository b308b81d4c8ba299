/*
 * Stateless static helpers of a few kinds: string-builder appends and inserts that return or log
 * the built text, mappings from small integer codes to names, view-visibility handling, ASN.1 and
 * provider-registration glue, and checks that throw. The visibility helpers form a pair:
 * computeEffectiveState turns a view's visibility and alpha into a state code, and applyVisibility
 * acts on a state code through the value StringBuilders.ordinal gives for it. Many builder helpers
 * mutate the caller's builder, so that builder keeps the added text after the call.
 */
package app.util;

import app.keypad.DeviceInfo2;

import R.I_2;

import V2.h;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.SecureRandom;

import util.StringBuilders;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

import crypto2.CryptoUtils;

import bytes.ByteUtil;

/**
 * Assorted one-line utility statements and simple wrappers.
 */
public abstract class GeneralUtils {

    /** Appends a suffix to a string builder and logs the result via {@code OnePassLogger.i}. */
    public static void appendAndLogInfo(StringBuilder sb, String suffix, String tag, String method) {
        // The suffix stays in the caller's builder after logging, so a later log from the same
        // builder repeats it.
        sb.append(suffix);
        OnePassLogger.i(tag, method, sb.toString());
    }

    /** Builder.append(DeviceInfo2.decodeString(s)).toString() */
    public static String appendTransformed(String s, StringBuilder sb) {
        // The returned string includes whatever the builder already held, not just the converted
        // text.
        sb.append(DeviceInfo2.decodeString(s));
        return sb.toString();
    }

    /** CryptoUtils.log(message); return new StringBuilder(); */
    public static StringBuilder logAndNewBuilder(String message) {
        // The logged message and the returned builder are unrelated; the builder is always new and
        // empty.
        CryptoUtils.log(message);
        return new StringBuilder();
    }

    /** Maps an operation value to its name. */
    public static String operationName(int op) {
        // Codes start at 1; 0 or any other unlisted value gives the literal text "null", not a
        // null reference.
        switch (op) {
            case 1:
                return "NONE";
            case 2:
                return "ADDING";
            case 3:
                return "REMOVING";
            default:
                return "null";
        }
    }

    /** Maps a visibility-state value to its name. */
    public static String visibilityName(int state) {
        // Codes 2, 3 and 4 are the values toVisibilityState produces; it never produces 1.
        switch (state) {
            case 1:
                return "REMOVED";
            case 2:
                return "VISIBLE";
            case 3:
                return "GONE";
            case 4:
                return "INVISIBLE";
            default:
                return "null";
        }
    }

    /** Maps a JSON token id to its name. */
    public static String jsonTokenName(int token) {
        // Ten consecutive codes from 1; anything outside 1 to 10 yields the string "null".
        switch (token) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }

    /** Applies a visibility-state value to a view, removing it from its parent for the first state. */
    public static final void applyVisibility(View view, int state) {
        // Branches test the result of StringBuilders.ordinal, not state itself; a result outside 0
        // to 3 leaves the view untouched.
        int v = StringBuilders.ordinal(state);
        if (v == 0) {
            // Removal needs a parent; a view with no parent is skipped without logging.
            ViewGroup container = (ViewGroup) view.getParent();
            if (container != null) {
                if (I_2.E(2)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + container);
                }
                container.removeView(view);
            }
        } else if (v == 1) {
            if (I_2.E(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
            }
            // 0, 8 and 4 in these calls are View.VISIBLE, View.GONE and View.INVISIBLE.
            view.setVisibility(0);
        } else if (v == 2) {
            if (I_2.E(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
            }
            view.setVisibility(8);
        } else if (v == 3) {
            if (I_2.E(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
            }
            view.setVisibility(4);
        }
    }

    /** sb.insert(startPos, insertText).append(appendValue).toString() */
    public static String insertAndAppend(int startPos, int appendValue, String insertText, StringBuilder sb) {
        // startPos must lie in 0 to sb.length() or StringIndexOutOfBoundsException is thrown; for
        // example, builder "ac" with insert(1, "b") and append 7 gives "abc7".
        return sb.insert(startPos, insertText).append(appendValue).toString();
    }

    /** Builder.append(i).toString() */
    public static String appendInt(int i, String prefix) {
        // For example, appendInt(5, "Unknown visibility ") returns "Unknown visibility 5";
        // toVisibilityState builds its error text this way.
        return new StringBuilder(prefix).append(i).toString();
    }

    /** Builder.insert(startPos, MetadataTOCPayload.d(value)).append(appendValue).toString() */
    public static String insertMetadataAndAppend(int startPos, String value, String appendValue, StringBuilder sb) {
        return sb.insert(startPos, MetadataTOCPayload.d(value)).append(appendValue).toString();
    }

    /** context.getString(op_p.d(resId, UAFDefine.d(xor), context)) */
    public static String getStringResource(Context context, String xor, String resId) {
        // The id returned by RaonUtil.getResourceId goes straight to getString, which throws
        // Resources.NotFoundException if no string has that id.
        int id = RaonUtil.getResourceId(resId, UAFDefine.d(xor), context);
        return context.getString(id);
    }

    /** Builder.append(ioException.getMessage()).toString() */
    public static String appendIoMessage(IOException ex, StringBuilder sb) {
        // A null message is appended as the four characters "null".
        sb.append(ex.getMessage());
        return sb.toString();
    }

    /** Builder.append(exception.getMessage()).toString() */
    public static String appendExceptionMessage(Exception ex, StringBuilder sb) {
        sb.append(ex.getMessage());
        return sb.toString();
    }

    /** new StringBuilder(a).append(idx).append(b).toString() */
    public static String concatWithInt(String a, int idx, String b) {
        // For example, concatWithInt("item[", 3, "]") gives "item[3]".
        return new StringBuilder(a).append(idx).append(b).toString();
    }

    /** new StringBuilder(a).append(x).append(b).append(y).toString() */
    public static String concatWithTwoInts(String a, int x, String b, int y) {
        return new StringBuilder(a).append(x).append(b).append(y).toString();
    }

    /** new StringBuilder(a).append(b).append(c).toString() */
    public static String concatStrings(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /** Builder.append(ByteUtil.translate(value)).toString() */
    public static String appendTranslated(String value, StringBuilder sb) {
        sb.append(ByteUtil.prepare(value));
        return sb.toString();
    }

    /** new StringBuilder().insert(startPos, value) */
    public static StringBuilder newBuilderInserting(int startPos, String value) {
        // On an empty builder only startPos 0 is valid; any other value throws
        // StringIndexOutOfBoundsException.
        return new StringBuilder().insert(startPos, value);
    }

    /** CryptoUtils.trace(text); return new StringBuilder(); */
    public static StringBuilder traceAndNewBuilder(String text) {
        CryptoUtils.trace(text);
        return new StringBuilder();
    }

    /** initial.append(oid); provider.addAlgorithm(initial.toString(), contents); return new StringBuilder(initialText); */
    public static StringBuilder appendAlgorithmAndRegister(StringBuilder initial, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String contents, String initialText) {
        // The algorithm key is the builder's existing text followed by the OID's dotted form; for
        // example, builder "prefix." with OID 1.2.3 gives the key "prefix.1.2.3".
        initial.append(oid);
        provider.addAlgorithm(initial.toString(), contents);
        // The returned builder starts from initialText and is separate from initial, which keeps
        // the appended OID.
        return new StringBuilder(initialText);
    }

    /** vector.add(new DERSequence(sequence)); return new ASN1EncodableVector(); */
    public static ASN1EncodableVector wrapSequence(ASN1EncodableVector sequence, ASN1EncodableVector vector) {
        // The finished vector becomes a single DER SEQUENCE element of vector; the returned empty
        // vector can collect the next sequence.
        vector.add(new DERSequence(sequence));
        return new ASN1EncodableVector();
    }

    /** Throws a NullPointerException when value == 0. */
    public static void checkNotZero(int value) {
        // Only 0 fails; any other value, negatives included, returns normally.
        if (value == 0) {
            NullPointerException e = new NullPointerException();
            h.j(e, h.class.getName());
            throw e;
        }
    }

    /** Throws a NullPointerException with a message built from the given text when value == 0. */
    public static void checkNotZeroWithMessage(int value, String message) {
        if (value == 0) {
            // Same zero-only test as checkNotZero, but the exception carries a message built from
            // the given text.
            NullPointerException e = new NullPointerException(h.i(message));
            h.j(e, h.class.getName());
            throw e;
        }
    }

    /** Builder.append(i).toString() followed by OnePassLogger.i(tag, method, message) */
    public static void appendIntAndLog(int i, String tag, String method, StringBuilder sb) {
        // The int is appended in decimal; for example, builder "count=" with 3 logs "count=3", and
        // the builder keeps the digits.
        sb.append(i);
        OnePassLogger.i(tag, method, sb.toString());
    }

    /** Builder.append(exception.getMessage()).toString() followed by OnePassLogger.e(tag, method, message) */
    public static void appendErrorAndLog(Exception ex, StringBuilder sb, String tag, String method) {
        // Logs at error level, unlike the info-level helpers above; a null message appears as
        // "null".
        sb.append(ex.getMessage());
        OnePassLogger.e(tag, method, sb.toString());
    }

    public static long multiplyAdd(long a, long b, long c, long d) {
        // Plain long arithmetic that wraps silently on overflow; for example, (2, 3, 4, 5) gives
        // 2*3+4+5 = 15.
        return a * b + c + d;
    }

    /** Generates a random long value. */
    public static long randomLong() {
        // Builds a new SecureRandom on each call; any 64-bit value, negative ones included, can be
        // returned.
        return new SecureRandom().nextLong();
    }

    public static int sumFour(int a, int b, int c, int d) {
        // Int addition wraps silently; for example, Integer.MAX_VALUE, 1, 0, 0 gives
        // Integer.MIN_VALUE.
        return a + b + c + d;
    }

    public static void assertNull(Object o) {
        // Passes only for null; any non-null object throws ClassCastException.
        if (o != null) {
            throw new ClassCastException();
        }
    }

    public static Gson createGson() {
        // Default Gson settings, with a new instance on each call.
        return new GsonBuilder().create();
    }

    /**
     * Maps a View visibility to its visibility-state value.
     */
    public static int toVisibilityState(int state) {
        // Accepts View.VISIBLE (0), INVISIBLE (4) and GONE (8), mapped to 2, 4 and 3, which
        // visibilityName names VISIBLE, INVISIBLE and GONE; any other value, such as 1, throws
        // IllegalArgumentException with "Unknown visibility 1".
        if (state == 0) {
            return 2;
        } else if (state == 4) {
            return 4;
        } else if (state == 8) {
            return 3;
        } else {
            throw new IllegalArgumentException(GeneralUtils.appendInt(state, "Unknown visibility "));
        }
    }

    /**
     * Returns the effective state
     */
    public static int computeEffectiveState(View view) {
        // A VISIBLE view with alpha exactly 0 counts as INVISIBLE (4); alpha 0.01 with visibility
        // 0 still gives 2.
        if (view.getAlpha() == 0.0F && view.getVisibility() == 0) {
            return 4;
        }
        // Otherwise the visibility alone decides, so a value other than 0, 4 or 8 throws from
        // toVisibilityState.
        return GeneralUtils.toVisibilityState(view.getVisibility());
    }

    /** new StringBuilder().insert(startPos, value); same as newBuilderInserting. */
    public static StringBuilder newBuilder(int startPos, String value) {
        return newBuilderInserting(startPos, value);
    }

    /** new StringBuilder().insert(startPos, value); same as newBuilderInserting. */
    public static StringBuilder builderOf(int startPos, String value) {
        return newBuilderInserting(startPos, value);
    }

    /** sb.insert(startPos, insertText).append(appendValue).toString() */
    public static String concat(int startPos, String insertText, String appendValue, StringBuilder sb) {
        return sb.insert(startPos, insertText).append(appendValue).toString();
    }

    /** Builder.append(i) followed by OnePassLogger.i(tag, method, message); same as appendIntAndLog. */
    public static void appendAndLog(int i, String tag, String method, StringBuilder sb) {
        appendIntAndLog(i, tag, method, sb);
    }

    /** Builder.append(suffix) followed by OnePassLogger.i(tag, method, message); same as appendAndLogInfo. */
    public static void appendAndLog(StringBuilder sb, String suffix, String tag, String method) {
        appendAndLogInfo(sb, suffix, tag, method);
    }
}
