/*
 * Interface for HTTP outcomes: a status code with its message, or a result message.
 */
package com.priretec.onepass.fido.client.https;

public interface IHTTPCallback {
    void onResponse(int status, String message);
    void onResult(String message);
}
