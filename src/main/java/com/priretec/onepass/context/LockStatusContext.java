package com.priretec.onepass.context;

import android.os.Bundle;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.util.OPGson;

/**
 * The local-authentication lock state the server keeps for a user: failures so far, failures
 * allowed, failure type, whether it is locked and until when.
 */
public class LockStatusContext implements CommonContext {
    private int authFailCnt;
    private int authFailAllowCnt;
    private int authFailType;
    private int lockStatus;
    private String lockTime;
    private String lockDt;

    public static LockStatusContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, LockStatusContext.class);
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /** Puts the state into bundle (a new one when null) under the OnePassManager.Key names. */
    public Bundle toBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(OnePassManager.Key.LOCALFAIL_COUNT, authFailCnt);
        bundle.putInt(OnePassManager.Key.LOCALFAIL_ALLOWCOUNT, authFailAllowCnt);
        bundle.putInt(OnePassManager.Key.LOCALFAIL_TYPE, authFailType);
        bundle.putString(OnePassManager.Key.LOCALFAIL_LOCKTIME, lockTime);
        bundle.putInt(OnePassManager.Key.LOCK_STATUS, lockStatus);
        bundle.putString(OnePassManager.Key.LOCK_TIME, lockDt);
        return bundle;
    }

    public int getAuthFailCnt() {
        return authFailCnt;
    }

    public int getAuthFailAllowCnt() {
        return authFailAllowCnt;
    }

    public int getAuthFailType() {
        return authFailType;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public String getLockTime() {
        return lockTime;
    }

    public String getLockDt() {
        return lockDt;
    }
}
