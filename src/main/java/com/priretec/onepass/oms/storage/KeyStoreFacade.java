/*
 * Provides static shortcuts that get an AuthManager from AuthManager.getInstance for the given
 * context and hand it a request to add or delete an authenticator record. The boolean from
 * AuthManager is passed back unchanged.
 */
package com.priretec.onepass.oms.storage;

import android.content.Context;

import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.oms.model.AuthManager;

public class KeyStoreFacade {

    /**
     * All arguments are forwarded as they are to addAuthenticator, and true comes back exactly
     * when it reports success.
     */
    public static boolean saveKeyHandle(Context context, AuthResponse authResponse, byte[] authenticatorId, byte[][] nonces, byte[] ME_id, short number, byte flag, short count){
        AuthManager authManager = AuthManager.getInstance(context);
        if(!authManager.addAuthenticator(authResponse, authenticatorId, nonces, ME_id, number, flag, count)) {
            return false;
        }
        return true;
    }

    /**
     * The record to delete is chosen by ME_id alone.
     */
    public static boolean removeKey(Context context, byte[] ME_id){
        AuthManager authManager;

        authManager = AuthManager.getInstance(context);
        if(!authManager.deleteAuthenticator(ME_id)) {
            return false;
        }

        return true;
    }

}
