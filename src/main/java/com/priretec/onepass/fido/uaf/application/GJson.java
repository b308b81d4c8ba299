package com.priretec.onepass.fido.uaf.application;

import com.google.gson.Gson;

/**
 * The shared Gson of the UAF application messages.
 */
public final class GJson {
    public static final Gson gson = new Gson();

    private GJson() {
    }
}
