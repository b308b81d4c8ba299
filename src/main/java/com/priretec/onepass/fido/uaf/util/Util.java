package com.priretec.onepass.fido.uaf.util;

import com.google.gson.Gson;

/**
 * The shared Gson of the UAF protocol classes.
 */
public final class Util {
    public static final Gson gson = new Gson();

    private Util() {
    }
}
