package com.priretec.onepass.oms.protocol.transport;

import android.content.Context;

import com.priretec.onepass.oms.auth.AuthDeregister;

/**
 * Hands a Deregister command to the in-process authenticator (AuthDeregister) and returns its
 * response.
 */
public class TaTransmitter {

    public byte[] transmit(Context context, byte[] command) {
        return new AuthDeregister().deregister(context, command);
    }
}
