/*
 * Lazily created single certificate manager for private certificates; all issuing, updating and
 * signing comes from OPCertManagerHelper.
 */
package com.priretec.onepass.biocertmanager;

import android.content.Context;

/**
 * The certificate manager of private certificates issued for a job; see OPCertManagerHelper.
 */
public class OPPrivateCertManager2 extends OPCertManagerHelper {
    private static OPPrivateCertManager2 instance;

    private OPPrivateCertManager2(Context context) {
        super(context);
    }

    public static synchronized OPPrivateCertManager2 getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance whatever context they pass; the application context
            // is kept when there is one.
            instance = new OPPrivateCertManager2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
