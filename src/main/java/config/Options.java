/*
 * Bundles settings into an immutable value. Five flags are fixed to true by their initializers.
 * The other fields come either from an eighteen-argument constructor or from a short constructor
 * that fills most slots with constants and lets a mask override three of the given flags. equals
 * and hashCode cover every field, label and tag included, and toString builds its text from field
 * values and separator calls to MaskUtil and CryptoUtils. The static XOR helper is independent of
 * any instance.
 */
package config;

import V2.h;

import crypto2.CryptoUtils;
import crypto2.MaskUtil;

public final class Options {

    /**
     * This field, like secure, cached, active and persistent, is final with an initializer. No
     * constructor can set it, so it is true in every instance and equals always finds these five
     * equal.
     */
    public final boolean enabled = true;
    public final boolean verbose;
    public final boolean secure = true;
    public final boolean keepAlive;
    public final boolean strict;
    public final boolean compressed;
    public final boolean retryable;
    public final boolean logging;
    public final boolean tracked;
    public final int timeoutMillis;
    public final int maxRetries;
    public final boolean cached = true;
    public final boolean buffered;
    public final boolean pooled;
    public final boolean reusable;
    public final boolean active = true;
    public final boolean persistent = true;
    public final boolean shared;
    public final boolean lazy;
    public final String label;
    public final String tag;
    public final int priority;
    public final boolean trusted;

    // XOR with two alternating keys, walking from the last char towards the first
    public static String unscramble(String s) {
        int n = s.length();
        char[] buf = new char[n];
        int i = n - 1;
        // Same end-to-start pairing as the Bounds helper, with keys 0x29 and 0x17. For a 4-char
        // string, indices 3 and 1 get 0x29 and indices 2 and 0 get 0x17.
        while (i >= 0) {
            buf[i] = (char) (s.charAt(i) ^ 0x29);
            int j = i - 1;
            if (j < 0) break;
            i -= 2;
            buf[j] = (char) (s.charAt(j) ^ 0x17);
        }
        return new String(buf);
    }

    /**
     * Copies each argument into the field of the same name without checks, so label and tag may be
     * null and the ints may be zero or negative.
     */
    public Options(
            boolean verbose,
            boolean keepAlive,
            boolean strict,
            boolean compressed,
            boolean retryable,
            boolean logging,
            boolean tracked,
            int timeoutMillis,
            int maxRetries,
            boolean buffered,
            boolean pooled,
            boolean reusable,
            boolean shared,
            boolean lazy,
            String label,
            String tag,
            int priority,
            boolean trusted
    ) {
        this.verbose = verbose;
        this.keepAlive = keepAlive;
        this.strict = strict;
        this.compressed = compressed;
        this.retryable = retryable;
        this.logging = logging;
        this.tracked = tracked;
        this.timeoutMillis = timeoutMillis;
        this.maxRetries = maxRetries;
        this.buffered = buffered;
        this.pooled = pooled;
        this.reusable = reusable;
        this.shared = shared;
        this.lazy = lazy;
        this.label = label;
        this.tag = tag;
        this.priority = priority;
        this.trusted = trusted;
    }

    // mask bits 0x2, 0x20 and 0x2000 replace verbose, compressed and pooled with their defaults
    public Options(int mask, boolean verbose, boolean compressed, boolean pooled) {
        // A set bit wins over the argument and an unset bit passes it through. Mask 0x22 with
        // verbose=true, compressed=false, pooled=true gives verbose=false, compressed=true,
        // pooled=true, and mask 0 keeps all three arguments. Every other slot is constant:
        // keepAlive, strict, buffered, shared and lazy are true, timeoutMillis and maxRetries are
        // 0, label and tag are null, and priority is 1.
        this(
                (mask & 2) != 0 ? false : verbose,
                true,
                true,
                (mask & 0x20) != 0 ? true : compressed,
                false,
                false,
                false,
                0,
                0,
                true,
                (mask & 0x2000) != 0 ? false : pooled,
                false,
                true,
                true,
                null,
                null,
                1,
                false
        );
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Options)) return false;
        Options options = (Options) o;
        // Primitives are compared with == and the two strings with h.a, in declaration order,
        // stopping at the first mismatch.
        return enabled == options.enabled
                && verbose == options.verbose
                && secure == options.secure
                && keepAlive == options.keepAlive
                && strict == options.strict
                && compressed == options.compressed
                && retryable == options.retryable
                && logging == options.logging
                && tracked == options.tracked
                && timeoutMillis == options.timeoutMillis
                && maxRetries == options.maxRetries
                && cached == options.cached
                && buffered == options.buffered
                && pooled == options.pooled
                && reusable == options.reusable
                && active == options.active
                && persistent == options.persistent
                && shared == options.shared
                && lazy == options.lazy
                && h.a(label, options.label)
                && h.a(tag, options.tag)
                && priority == options.priority
                && trusted == options.trusted;
    }

    // the larger multipliers account for constant false/null entries that hash to zero
    @Override
    public final int hashCode() {
        // Folds the fields in declaration order using int arithmetic that wraps silently on
        // overflow. The constant true flags still add 1 at their steps, so they shift the result
        // but never tell two instances apart.
        int result = enabled ? 1 : 0;
        result = result * 31 + (verbose ? 1 : 0);
        result = result * 31 + (secure ? 1 : 0);
        result = result * 31 + (keepAlive ? 1 : 0);
        result = result * 31 + (strict ? 1 : 0);
        result = result * 31 + (compressed ? 1 : 0);
        result = result * 31 + (retryable ? 1 : 0);
        result = result * 31 + (logging ? 1 : 0);
        result = result * 31 + (tracked ? 1 : 0);
        result = result * 31 + Integer.hashCode(timeoutMillis);
        result = result * 31 + Integer.hashCode(maxRetries);
        result = result * 31 + (cached ? 1 : 0);
        result = result * 31 + (buffered ? 1 : 0);
        result = result * 31 + (pooled ? 1 : 0);
        // 961 is 31 squared and 29791 is 31 cubed, so each of these steps scales the running value
        // as two or three ordinary steps would.
        result = result * 961 + (reusable ? 1 : 0);
        result = result * 961 + (active ? 1 : 0);
        result = result * 31 + (persistent ? 1 : 0);
        result = result * 961 + (shared ? 1 : 0);
        result = result * 31 + (lazy ? 1 : 0);
        result = result * 31 + (label != null ? label.hashCode() : 0);
        result = result * 31 + (tag != null ? tag.hashCode() : 0);
        result = result * 31 + Integer.hashCode(priority);
        result = result * 29791 + (trusted ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        // Builds the text by plain concatenation, alternating separator calls to MaskUtil and
        // CryptoUtils between values. Booleans and ints print in Java's true/false and decimal
        // forms, and a null label or tag prints as null.
        return MaskUtil.decode("")
                + enabled + CryptoUtils.decodeOptionsText("") + verbose
                + MaskUtil.decode("") + secure + CryptoUtils.decodeOptionsText("") + keepAlive
                + MaskUtil.decode("") + strict
                + CryptoUtils.decodeOptionsText("") + compressed
                + MaskUtil.decode("") + retryable
                + CryptoUtils.decodeOptionsText("") + logging
                + MaskUtil.decode("") + tracked
                + CryptoUtils.decodeOptionsText("") + timeoutMillis
                + MaskUtil.decode("") + maxRetries
                + CryptoUtils.decodeOptionsText("") + cached
                + MaskUtil.decode("") + buffered
                + CryptoUtils.decodeOptionsText("") + pooled
                + MaskUtil.decode("") + false
                + CryptoUtils.decodeOptionsText("") + reusable
                + MaskUtil.decode("") + false
                + CryptoUtils.decodeOptionsText("") + active
                + MaskUtil.decode("") + persistent
                + CryptoUtils.decodeOptionsText("") + false
                + MaskUtil.decode("") + shared
                + CryptoUtils.decodeOptionsText("") + lazy
                + MaskUtil.decode("") + label
                + CryptoUtils.decodeOptionsText("")
                + tag
                + MaskUtil.decode("")
                + priority
                + CryptoUtils.decodeOptionsText("") + false
                + MaskUtil.decode("") + null
                + CryptoUtils.decodeOptionsText("") + trusted
                + MaskUtil.decode("");
    }
}
