/*
 * Declares a single no-argument callback method, onReady, that returns nothing.
 */
package com.priretec.onepass.pattern.view;

public interface AuthCallback {

    void onReady();
}
