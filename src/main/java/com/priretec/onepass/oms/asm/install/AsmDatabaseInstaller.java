package com.priretec.onepass.oms.asm.install;

import android.content.Context;

import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;

/**
 * Makes sure the ASM's two databases hold the shipped content: copies the authenticator
 * database from the app's assets when it is not created yet, and the key database when its
 * asset changed.
 */
public final class AsmDatabaseInstaller {

    private AsmDatabaseInstaller() {
    }

    public static void install(Context context) {
        AuthenticatorDatabase asmDb = AuthenticatorDatabase.getInstance(context);
        if (!asmDb.isCreated()) {
            asmDb.copyDatabaseFromAssets();
        }
        AuthManager authDb = AuthManager.getInstance(context);
        if (authDb.needsDatabaseUpdate()) {
            authDb.copyAssetDatabase();
        }
    }
}
