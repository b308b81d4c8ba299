package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;

/**
 * Sends DiscoveryProcessor's DISCOVER request to the in-process FIDO UAF client; the discovery
 * data comes back to the processor's DiscoveryResultHandler.
 */
class DiscoverySendHandler extends OPHandler {
    final DiscoveryProcessor owner;

    DiscoverySendHandler(DiscoveryProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        FidoClientManager client = new FidoClientManager(DiscoveryProcessor.getContext(owner));
        try {
            client.sendRequest(msg.getData(), msg.what, DiscoveryProcessor.getDiscoveryHandler(owner));
        } catch (OPException e) {
            DiscoveryProcessor.sendResult(owner, e.getCode(), e.getMessage());
        }
    }
}
