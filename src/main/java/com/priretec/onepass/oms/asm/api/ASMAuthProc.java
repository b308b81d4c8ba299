package com.priretec.onepass.oms.asm.api;

import android.os.Handler;

/**
 * Base of the ASM's Authenticate handler: like ASMRegProc for Register, a Handler that runs the
 * request's stages as messages on the creating thread's looper.
 */
public class ASMAuthProc extends Handler {

    public ASMAuthProc() {
    }
}
