/*
 * Holds the request values shared by the parameter classes as protected fields, read through
 * public getters. There are no setters, so subclass builders in this package fill a new object by
 * assigning the fields directly. Any field a builder does not assign keeps its Java default: null,
 * 0 or false.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;

public class OPRequestBaseParams {

    /**
     * トークン保存キー
     **/
    protected String tokenKey;

    protected String svcTranId;

    /**
     * トランザクションID
     **/
    protected String trId;

    protected String topsUrl;

    protected String userId;

    protected String tranData;

    protected String verifyType;

    /**
     * サービスID
     */
    protected String svcId;

    protected String siteId;

    protected String uId;

    protected OnePassManager.ResponseCallback responseCallback;

    protected String[] aaids;

    protected byte[] tokenData;

    /**
     * The int default 0 equals LoadingViewType.DEFAULT, so a request whose builder never sets this
     * value reads as DEFAULT.
     */
    protected int loadingViewResId;

    public boolean isEnableCustomView() {
        return enableCustomView;
    }

    protected boolean enableCustomView = false;

    protected byte[][] plainDataToCompare;

    protected String[] localAaidAllowedList = null;

    protected OPAsmListUIListener asmListUIListener = null;

    protected int what;

    /**
     * Returns the stored array itself, not a copy, so changes made through the returned reference
     * are seen by this object too.
     */
    public String[] getAaids() {
        return aaids;
    }

    public OPAsmListUIListener getAsmListUIListener() {
        return asmListUIListener;
    }

    public int getLoadingViewResId() {
        return loadingViewResId;
    }

    public String[] getLocalAaidAllowedList() {
        return localAaidAllowedList;
    }

    public byte[][] getPlainDataToCompare() {
        return plainDataToCompare;
    }

    public OnePassManager.ResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getSvcTranId() {
        return svcTranId;
    }

    public byte[] getTokenData() {
        return tokenData;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public String getTopsUrl() {
        return topsUrl;
    }

    public String getTrId() {
        return trId;
    }

    public String getTranData() {
        return tranData;
    }

    public String getUId() {
        return uId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public int getWhat() {
        return what;
    }

    public interface LoadingViewType {
        int DEFAULT = 0;
        int TRANSLUCENT = -2;
        int TRANSPARENT = -1;
    }
}
