package com.priretec.onepass.common.util;

import com.google.gson.Gson;

/**
 * The shared Gson of the context classes.
 */
public final class OPGson {
    public static final Gson gson = new Gson();

    private OPGson() {
    }
}
