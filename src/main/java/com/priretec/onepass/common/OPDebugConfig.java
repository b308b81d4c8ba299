package com.priretec.onepass.common;

/**
 * Build-time debug switch of the SDK (the release build has it off).
 */
public final class OPDebugConfig {
    public static final boolean isDebug = false;

    private OPDebugConfig() {
    }
}
