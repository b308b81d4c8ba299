/*
 * Reads a device detection report from JSON, made of five string lists of findings and one integer
 * integrity value. For each section, an authority flag records whether the report carried it. The
 * matching list or value defaults to empty or 0 when the key is missing or of the wrong type.
 * isDetected then reports whether any section found something. Both constructors apply the same
 * per-key rules; the String one adds an unchecked RuntimeException only when the text is not a
 * JSON object.
 */
package com.eltenor.jaltatix.suite.result.info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectResult {
    /**
     * Package-visible source text, kept as given or as the serialized object. No getter here
     * returns it.
     */
    String result;
    /**
     * Each flag is true only when its key was read successfully and otherwise keeps the field
     * default false. A section that is present but empty therefore still counts as supplied.
     */
    private boolean blackAppAuthority;
    private boolean osAuthority;
    private boolean stubAuthority;
    private boolean remoteAuthority;
    private boolean emulatorAuthority;
    private boolean appIntegrityAuthority;
    /**
     * Never null after construction, because a missing section is replaced by an empty list.
     */
    private ArrayList<String> blackAppList;
    private ArrayList<String> osList;
    private ArrayList<String> stubAppList;
    private ArrayList<String> emulatorList;
    private ArrayList<String> remoteList;
    /**
     * A nonzero value is an integrity finding for isDetected. 0 is both a clean result and the
     * missing-key default, so appIntegrityAuthority tells the two apart.
     */
    private int appIntegrity;

    public DetectResult(String detectResult){
        this.result = detectResult;
        try {
            JSONObject resultObj = new JSONObject(detectResult);
            try{
                // getJSONArray throws when the key is missing or not an array, which lands in the
                // catch and leaves the flag false. For example, {"blackAppList":[]} sets the flag
                // with an empty list, while {} leaves it false.
                this.blackAppList = this.parseList(resultObj.getJSONArray("blackAppList"));
                this.blackAppAuthority = true;
            }catch (JSONException e){
                this.blackAppList = new ArrayList<>(0);
            }
            try{
                this.osList = this.parseList(resultObj.getJSONArray("osList"));
                this.osAuthority = true;
            }catch (JSONException e){
                this.osList = new ArrayList<>(0);
            }
            try{
                this.stubAppList = this.parseList(resultObj.getJSONArray("stubAppList"));
                this.stubAuthority = true;
            }catch (JSONException e){
                this.stubAppList = new ArrayList<>(0);
            }
            try{
                this.remoteList = this.parseList(resultObj.getJSONArray("remoteList"));
                this.remoteAuthority = true;
            }catch (JSONException e){
                this.remoteList = new ArrayList<>(0);
            }
            try{
                this.emulatorList = this.parseList(resultObj.getJSONArray("emulatorList"));
                this.emulatorAuthority = true;
            }catch (JSONException e){
                this.emulatorList = new ArrayList<>(0);
            }
            try{
                // A missing or non-numeric value keeps 0 and leaves the flag false.
                this.appIntegrity = resultObj.getInt("appIntegrity");
                this.appIntegrityAuthority = true;
            }catch (JSONException e){
                this.appIntegrity = 0;
            }
        }catch (JSONException e){
            throw new RuntimeException(e);
        }
    }

    public DetectResult(JSONObject resultObj) {
        this.result = resultObj.toString();
        try{
            // Same per-key handling as the String constructor. With an object already parsed, no
            // failure here escapes the constructor.
            this.blackAppList = this.parseList(resultObj.getJSONArray("blackAppList"));
            this.blackAppAuthority = true;
        }catch (JSONException e){
            this.blackAppList = new ArrayList<>(0);
        }
        try{
            this.osList = this.parseList(resultObj.getJSONArray("osList"));
            this.osAuthority = true;
        }catch (JSONException e){
            this.osList = new ArrayList<>(0);
        }
        try{
            this.stubAppList = this.parseList(resultObj.getJSONArray("stubAppList"));
            this.stubAuthority = true;
        }catch (JSONException e){
            this.stubAppList = new ArrayList<>(0);
        }
        try{
            this.remoteList = this.parseList(resultObj.getJSONArray("remoteList"));
            this.remoteAuthority = true;
        }catch (JSONException e){
            this.remoteList = new ArrayList<>(0);
        }
        try{
            this.emulatorList = this.parseList(resultObj.getJSONArray("emulatorList"));
            this.emulatorAuthority = true;
        }catch (JSONException e){
            this.emulatorList = new ArrayList<>(0);
        }
        try{
            this.appIntegrity = resultObj.getInt("appIntegrity");
            this.appIntegrityAuthority = true;
        }catch (JSONException e){
            this.appIntegrity = 0;
        }
    }

    /**
     * Copies elements in order and stops at the first one getString rejects. The elements before
     * it are kept instead of the whole section failing. The list is sized to the array length up
     * front.
     */
    private ArrayList<String> parseList(JSONArray jArr){
        int size = jArr.length();
        ArrayList<String> lists = new ArrayList<String>(size);
        int idx=0;
        while(idx<size){
            try{
                lists.add(jArr.getString(idx));
            }catch (JSONException e){
                break;
            }
            idx++;
        }
        return lists;
    }

    public int getAppIntegrity() {
        return this.appIntegrity;
    }

    public ArrayList<String> getBlackAppList() {
        return this.blackAppList;
    }

    public ArrayList<String> getEmulatorList() {
        return this.emulatorList;
    }

    public ArrayList<String> getOsList() {
        return this.osList;
    }

    public ArrayList<String> getRemoteList() {
        return this.remoteList;
    }

    public ArrayList<String> getStubAppList() {
        return this.stubAppList;
    }

    public boolean isAppIntegrityAuthority() {
        return this.appIntegrityAuthority;
    }

    public boolean isBlackAppAuthority() {
        return this.blackAppAuthority;
    }

    /**
     * 하나라도 사용자 단말에서 탐지된 것이 있으면 true를 리턴한다.
     * @return boolean
     */
    public boolean isDetected() {
        // Checks sections in a fixed order and returns at the first hit. An osList of ["x"]
        // returns true without looking further, while all lists empty with appIntegrity 0 returns
        // false. Authority flags are not consulted, so an absent section counts as nothing found.
        if (0<this.osList.size())
            return true;
        if (0<this.blackAppList.size())
            return true;
        if (0<this.remoteList.size())
            return true;
        if (0<this.stubAppList.size())
            return true;
        if (0<this.emulatorList.size())
            return true;
        if (0!=this.appIntegrity)
            return true;
        return false;
    }

    public boolean isEmulatorAuthority() {
        return this.emulatorAuthority;
    }

    public boolean isOsAuthority() {
        return this.osAuthority;
    }

    public boolean isRemoteAuthority() {
        return this.remoteAuthority;
    }

    public boolean isStubAuthority() {
        return this.stubAuthority;
    }
}
