package com.priretec.onepass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;

/**
 * Gets the UAF client's DISCOVER_RESULT: collects the device's authenticators, matches them with
 * the requested AAIDs and answers the caller; a failed discovery answers with its error code.
 */
class DiscoveryResultHandler extends OPHandler {
    final DiscoveryProcessor owner;

    DiscoveryResultHandler(DiscoveryProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        if (data.getInt("resultCode") != Activity.RESULT_OK) {
            // The UAF client puts the error code as a short or an int.
            Object errorCode = data.get("errorCode");
            DiscoveryProcessor.sendResult(owner, errorCode instanceof Number ? ((Number) errorCode).intValue() : 0,
                    data.getString("message"));
            return;
        }
        DiscoveryData discoveryData = DiscoveryData.fromJSON(data.getString("discoveryData"));
        DiscoveryProcessor.collectAaids(owner, discoveryData);
        DiscoveryProcessor.matchRequestedAuthenticators(owner, discoveryData);
        DiscoveryProcessor.sendResult(owner, 101200, "");
    }
}
