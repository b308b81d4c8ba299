package com.priretec.onepass.oms.asm;

/**
 * Constants of the ASM: the handler type of the keystore (TEE) fingerprint authenticator, and the
 * AAIDs of the authenticators that sign with a private certificate (none are configured).
 */
public final class ASMConst {
    public static final int TEE_HANDLER = 1;
    public static final String[] aaidsPrivAuthnr = {};

    private ASMConst() {
    }
}
