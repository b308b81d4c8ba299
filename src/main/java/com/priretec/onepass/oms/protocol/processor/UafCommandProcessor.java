package com.priretec.onepass.oms.protocol.processor;

import android.content.Context;

import com.priretec.onepass.oms.auth.GetInfoHandler;

/**
 * Hands a GetInfo command to the in-process authenticator (GetInfoHandler) and returns its
 * response.
 */
public class UafCommandProcessor {

    public byte[] process(Context context, byte[] command) {
        return new GetInfoHandler().getInfo(context, command);
    }
}
