/*
 * Parses the server's version JSON into one Info per suite file type, giving downloadFile the
 * version, link, base URL and hash it uses to compare and fetch. Each type is looked up under its
 * getVersionName() key. Types absent from the JSON are left out of the map, so getVersionInfo
 * returns null for them. An entry that lacks its version, link or hash makes the constructor throw
 * JSONException.
 */
package com.eltenor.jaltatix.suite.update;

import android.os.Build;
import android.util.Log;

import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionData {

    /**
     * Holds one file type's entry; every Info built by one VersionData gets the same baseUrl.
     */
    public class Info {

        public SuiteFileType fileType;
        public String version;
        public String link;
        public String baseUrl;
        public String hash;

        public Info(SuiteFileType type){
            this.fileType = type;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public SuiteFileType getFileType() {
            return fileType;
        }

        public String getHash() {
            return hash;
        }

        public String getLink() {
            return link;
        }

        public String getVersion() {
            return version;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setFileType(SuiteFileType fileType) {
            this.fileType = fileType;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Tab-separated type, link, version and hash.
         */
        @Override
        public String toString(){
            StringBuilder stringBuilder = new StringBuilder()
                    .append(fileType.toString()).append("\t")
                    .append(link).append("\t")
                    .append(version);
            stringBuilder.append("\t").append(hash);
            return stringBuilder.toString();
        }
    }

    private HashMap<SuiteFileType,Info> infoMap;

    public VersionData(String version_data) throws JSONException {
        JSONObject jsonObject = new JSONObject(version_data);

        infoMap = new HashMap<SuiteFileType, Info>(5);

        // baseurl is read with optString, so its absence does not fail parsing; each Info gets the
        // same value.
        String baseUrl = jsonObject.optString("baseurl");
        for(SuiteFileType at : SuiteFileType.values()){

            JSONObject value = jsonObject.optJSONObject(at.getVersionName());

            if(value == null){
                Log.w("SuiteService Update", "not found data(" + at.getVersionName() + ") in version");
                continue;
            }

            Info info = new Info(at);
            info.setBaseUrl(baseUrl);
            // POLICY_DATA carries an integer "index" instead of a "version" string. It is stored
            // as decimal text, so 7 becomes "7", to match the comparison on the client side.
            if(at == SuiteFileType.POLICY_DATA){
                info.setVersion(Integer.toString(value.getInt("index")));
            }else{
                info.setVersion(value.getString("version"));
            }
            info.setLink(value.getString("link"));

            // hash is either a single value or an object keyed by ABI
            Object hashValue = value.get("hash");
            // When hash is an object, the entry under the device's first supported ABI is used,
            // and a missing ABI key throws JSONException.
            if(hashValue instanceof JSONObject){
                String abi = getAbi();
                JSONObject hashObject = (JSONObject)hashValue;
                info.setHash(hashObject.getString(abi));
            }else{
                info.setHash((String) hashValue);
            }

            infoMap.put(at,info);
        }
    }

    private String getAbi(){
        return Build.SUPPORTED_ABIS[0];
    }

    public Info getVersionInfo(SuiteFileType type){
        return infoMap.get(type);
    }
}
