/*
 * Holds the key data for one authentication step as two separate arrays, raw key handles and their
 * key handle data, each set and read through plain accessors, alongside the AuthSignProcessor it
 * belongs to. toString joins both arrays using Arrays.toString.
 */
package com.priretec.onepass.oms.auth;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.storage.RawKeyHandle;
import com.priretec.onepass.oms.sign.KeyHandleData;

import java.util.Arrays;

class AuthDataHolder {
    private KeyHandleData[] keys;
    private RawKeyHandle[] items;

    /**
     * Fixed at construction; nothing in this class reads it.
     */
    final AuthSignProcessor owner;

    private AuthDataHolder(AuthSignProcessor obj) {
        this.owner = obj;
    }

    public RawKeyHandle[] getItems() {
        return this.items;
    }

    /**
     * The marker argument is never used or stored; only the owner reaches the private constructor.
     */
    public AuthDataHolder(AuthSignProcessor owner, AccessMarker marker) {
        this(owner);
    }

    public KeyHandleData[] getKeys() {
        return this.keys;
    }

    public void setItems(RawKeyHandle[] keyHandles) {
        this.items = keyHandles;
    }


    public void setKeys(KeyHandleData[] keyHandleDataArr) {
        this.keys = keyHandleDataArr;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an array that was never set, so this works before
        // either setter is called.
        return new StringBuilder().insert(0, AuthenticateIn.decode("")).append(Arrays.toString(this.items)).append(RequestServiceContext.decode("")).append(Arrays.toString(this.keys)).append(AuthenticateIn.decode("")).toString();
    }
}
