package com.priretec.onepass.fido.util;

/**
 * Debug switch of the ASM handlers' extra logging (off in release).
 */
public final class DebugFlags {
    public static final boolean enabled = false;

    private DebugFlags() {
    }
}
