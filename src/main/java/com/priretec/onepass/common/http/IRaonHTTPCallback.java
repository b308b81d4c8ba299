package com.priretec.onepass.common.http;

/**
 * Result of a RaonHttpRequest.response call made with a callback: the reply body, the channel
 * bindings (or the posted data) and the reply's header value; or an error code and message.
 */
public interface IRaonHTTPCallback {
    void onSuccess(String response, String data, String headerValue);

    void onError(int errorCode, String errorMessage);
}
