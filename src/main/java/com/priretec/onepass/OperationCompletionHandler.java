/*
 * Finishes an operation when any message arrives. It calls MainProcessor.release2 on its owner,
 * clears the shared in-progress flag, and posts the request id, key and bundle it captured at
 * construction to the ResponseDispatcher, using the owner's context.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

class OperationCompletionHandler extends OPHandler {
    final MainProcessor owner;
    final ResponseDispatcher callback;
    final int requestId;
    final String key;
    final Bundle data;

    public OperationCompletionHandler(MainProcessor owner, ResponseDispatcher callback, int requestId, String key, Bundle data) {
        this.owner = owner;
        this.callback = callback;
        this.requestId = requestId;
        this.key = key;
        this.data = data;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MainProcessor.release2(owner);
        MainProcessor.setInProgress(false);
        callback.postResult(requestId, key, data, MainProcessor.getContext(owner));
    }
}
