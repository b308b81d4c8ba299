package com.priretec.onepass.oms.internal.text;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class SettingsLabels {
    private SettingsLabels() {
    }

    public static String decode(String value) {
        return value;
    }
}
