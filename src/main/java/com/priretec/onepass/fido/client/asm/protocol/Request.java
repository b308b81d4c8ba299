package com.priretec.onepass.fido.client.asm.protocol;

/**
 * The FIDO UAF ASM request types; the ASM reads the name (case-insensitive) from the JSON.
 */
public enum Request {
    GetInfo,
    Register,
    Authenticate,
    Deregister,
    GetRegistrations,
    OpenSettings
}
