/*
 * Holds a request's service id, handler, context and session key. The fields are public and can
 * also be set through the setters, which store the values unchecked.
 */
package com.priretec.onepass;

import android.content.Context;

import com.priretec.onepass.common.handler.OPHandler;

public class RequestSettings {

    public String serviceId;
    public OPHandler handler;
    public Context context;
    public String sessionKey;

    public RequestSettings() {
    }

    public void setServiceId(String id) {
        this.serviceId = id;
    }

    public void setHandler(OPHandler someHandler) {
        this.handler = someHandler;
    }

    public void setContext(Context someContext) {
        this.context = someContext;
    }

    public void setSessionKey(String someKey) {
        this.sessionKey = someKey;
    }
}
