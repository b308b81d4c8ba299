package com.priretec.onepass.common;

import android.content.Context;

/**
 * Localized names of the SDK's jobs: the app's string resource of that name, else the name itself.
 */
public final class TextResources {

    private TextResources() {
    }

    public static String getText(String name, Context context) {
        if (name == null || name.isEmpty() || context == null) {
            return name;
        }
        int id = RaonUtil.getResourceId("string", name, context);
        return id != 0 ? context.getString(id) : name;
    }
}
