package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.UAFArray;
import com.priretec.onepass.fido.uaf.util.Util;

public class OperationHeader implements UAFObject {
    private Version upv;
    private String op;
    private String appID;
    private String serverData;

    private Extension[] exts;

    private final int appIDSize = 512;

    private final int serverDataSize = 1536;

    /**
     * @return the appID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * @param appID the appID to set
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * @return the exts
     */
    public Extension[] getExts() {
        return exts;
    }

    /**
     * @return the op
     */
    public String getOp() {
        return op;
    }

    /**
     * @param serverData the serverData to set
     */
    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    /**
     * @return the serverData
     */
    public String getServerData() {
        return serverData;
    }

    /**
     * @param exts the exts to set
     */
    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * @param op the op to set
     */
    public void setOp(String op) {
        this.op = op;
    }

    public void addExt(Extension ext) {
        if (exts == null) {
            exts = new Extension[1];
            exts[0] = ext;
        } else {
            exts = (Extension[]) UAFArray.appendElement(ext, exts);
        }
    }

    @Override
    public String toJson() {
        return Util.gson.toJson(this);
    }

    @Override
    public void fromJson(String json) {
        OperationHeader o = Util.gson.fromJson(json, this.getClass());
        this.upv = o.getUpv();
        this.op = o.getOp();
        this.appID = o.getAppID();
        this.serverData = o.getServerData();

    }

    /**
     * @return the upv
     */
    public Version getUpv() {
        return upv;
    }

    /**
     * @param upv the upv to set
     */
    public void setUpv(Version upv) {
        this.upv = upv;
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck c = new ObjectCheck(this.getClass().getName());
        c.setObj(upv);
        c.checkNotNull();

        upv.validate();

        c.setObj(op);
        c.checkNotNull();
        c.checkNotEmpty();

        c.setObj(appID);
        // appID is optional, but limited in size when present
        if (appID != null) {
            c.checkMaxLength(appIDSize);
        }

        c.setObj(serverData);
        // serverData is optional, but limited in size when present
        if (serverData != null) {
            c.checkMaxLength(serverDataSize);
        }
    }

    public OperationHeader() {
        super();
        upv = new Version();
    }

}
