package com.priretec.onepass.oms.protocol.transport;

import android.content.Context;

import com.priretec.onepass.oms.auth.OpenSettingsHandler;

/**
 * Hands an OpenSettings command to the in-process authenticator (OpenSettingsHandler) and returns
 * its response.
 */
public class SettingsTransport {

    public byte[] send(Context context, byte[] command) {
        return new OpenSettingsHandler().openSettings(context, command);
    }
}
