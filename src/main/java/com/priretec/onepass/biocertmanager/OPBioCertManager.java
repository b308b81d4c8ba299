package com.priretec.onepass.biocertmanager;

import android.content.Context;

/**
 * The bio certificate manager of the SDK's own (bio) certificates; see OPCertManagerHelper.
 */
public class OPBioCertManager extends OPCertManagerHelper {
    private static OPBioCertManager instance;

    public OPBioCertManager(Context context) {
        super(context);
    }

    public static synchronized OPBioCertManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioCertManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
