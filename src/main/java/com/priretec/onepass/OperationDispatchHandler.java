/*
 * Passes the request id, key and bundle it captured at construction to
 * MainProcessor.sendResultToCaller for its owner when any message arrives; the message content is
 * not read beyond the superclass handling.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

class OperationDispatchHandler extends OPHandler {

    final MainProcessor owner;
    final int requestId;
    final String key;
    final Bundle data;

    public OperationDispatchHandler(MainProcessor owner, int requestId, String key, Bundle data) {
        this.owner = owner;
        this.requestId = requestId;
        this.key = key;
        this.data = data;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MainProcessor.sendResultToCaller(owner, requestId, key, data);
    }
}
