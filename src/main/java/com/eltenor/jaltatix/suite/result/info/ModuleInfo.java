/*
 * Reads module version information from JSON into string fields and one integer policy data
 * version, keeping the source text for toString. A non-empty "core" version replaces the separate
 * policy, blackApp, os and remote versions, which are then set to empty. Those four keys are read
 * only when core is missing or empty. Every key falls back to the empty string or 0, so only
 * unparseable text in the String constructor raises an unchecked RuntimeException.
 */
package com.eltenor.jaltatix.suite.result.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    private String moduleInfo;
    private String suiteVersion;
    private String remoteModuleVersion;
    private String policyModuleVersion;
    private String blackAppModuleVersion;
    private String osModuleVersion;
    private String coreModuleVersion;
    private int policyDataVersion;

    public ModuleInfo(String moduleInfo) {
        this.moduleInfo = moduleInfo;
        JSONObject obj;
        try {
            // Parsed apart from the key reads, so a bad text fails at once while each key below
            // falls back on its own.
            obj = new JSONObject(moduleInfo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try{
            // A missing suite version becomes the empty string, never null.
            this.suiteVersion = obj.getString("suite");
        }catch (JSONException e){
            this.suiteVersion = "";
        }

        try{
            this.coreModuleVersion = obj.getString("core");
        }catch (JSONException e){
            this.coreModuleVersion = "";
        }
        // Comparing with the literal also covers the missing-key fallback. {"core":"2"} sets the
        // four module fields to empty, while {"policy":"1"} with no core reads them and gives a
        // policy version of "1".
        if("".equals(this.coreModuleVersion)){
            try{
                this.policyModuleVersion = obj.getString("policy");
            }catch (JSONException e){
                this.policyModuleVersion = "";
            }
            try{
                this.blackAppModuleVersion = obj.getString("blackApp");
            }catch (JSONException e){
                this.blackAppModuleVersion = "";
            }
            try{
                this.osModuleVersion = obj.getString("os");
            }catch (JSONException e){
                this.osModuleVersion = "";
            }
            try{
                this.remoteModuleVersion = obj.getString("remote");
            }catch (JSONException e){
                this.remoteModuleVersion = "";
            }
        }else{
            // Set to empty rather than read, even if the JSON also carries these keys.
            this.policyModuleVersion = "";
            this.blackAppModuleVersion = "";
            this.osModuleVersion = "";
            this.remoteModuleVersion = "";
        }
        try{
            // 0 stands for both a missing and an unreadable policyData value.
            this.policyDataVersion = obj.getInt("policyData");
        }catch (JSONException e){
            this.policyDataVersion = 0;
        }
    }

    public ModuleInfo(JSONObject jobj) {
        // toString returns this serialized form. The key rules below match the String constructor
        // exactly.
        this.moduleInfo = jobj.toString();
        try{
            this.suiteVersion = jobj.getString("suite");
        }catch (JSONException e){
            this.suiteVersion = "";
        }
        try{
            this.coreModuleVersion = jobj.getString("core");
        }catch (JSONException e){
            this.coreModuleVersion = "";
        }
        // Same core-versus-module choice as in the String constructor.
        if("".equals(this.coreModuleVersion)){
            try{
                this.policyModuleVersion = jobj.getString("policy");
            }catch (JSONException e){
                this.policyModuleVersion = "";
            }
            try{
                this.blackAppModuleVersion = jobj.getString("blackApp");
            }catch (JSONException e){
                this.blackAppModuleVersion = "";
            }
            try{
                this.osModuleVersion = jobj.getString("os");
            }catch (JSONException e){
                this.osModuleVersion = "";
            }
            try{
                this.remoteModuleVersion = jobj.getString("remote");
            }catch (JSONException e){
                this.remoteModuleVersion = "";
            }
        }else{
            this.policyModuleVersion = "";
            this.blackAppModuleVersion = "";
            this.osModuleVersion = "";
            this.remoteModuleVersion = "";
        }
        try{
            this.policyDataVersion = jobj.getInt("policyData");
        }catch (JSONException e){
            this.policyDataVersion = 0;
        }
    }

    /**
     * Returns the empty string whenever a non-empty core version was present, since the
     * constructors set it to empty in that case.
     */
    @Deprecated
    public String getBlackAppModuleVersion() {
        return this.blackAppModuleVersion;
    }

    /**
     * When this returns a non-empty value, the four deprecated getters all return empty strings.
     */
    public String getCoreModuleVersion() {
        return this.coreModuleVersion;
    }

    @Deprecated
    public String getOsModuleVersion() {
        return this.osModuleVersion;
    }

    public int getPolicyDataVersion() {
        return this.policyDataVersion;
    }

    @Deprecated
    public String getPolicyModuleVersion() {
        return this.policyModuleVersion;
    }

    @Deprecated
    public String getRemoteModuleVersion() {
        return this.remoteModuleVersion;
    }

    public String getSuiteVersion() {
        return this.suiteVersion;
    }

    @Override
    public String toString(){
        // Returns the text given to the constructor, or the serialized form of the object given.
        return this.moduleInfo;
    }
}
