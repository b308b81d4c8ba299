/*
 * Mutable holder for one job. Plain fields are set one by one, while the two arrays are filled
 * from JSON text, one element at a time: each object is turned back into a string for its own
 * fromJSON. The two array setters differ on bad input. setMultiSignDataFromJSON catches any
 * failure and sets its field to null, while setAppendJobList throws and keeps the list it had
 * before.
 */
package com.priretec.onepass.struct;

import com.priretec.onepass.context.MultiSignDataContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One job of the server's job list (Reg, Auth, Dereg, p7Sign, tokenSave, tokenSelect, complete...)
 * with the data that job needs. JobListManager fills it from the list.
 */
public class InfoJob {
    private String mainJob;
    private String job;
    private String fidoClientType;
    private String issueType;
    private String transaction;
    private String[] transactionList;
    private String transType;
    private byte[] signReqDt;
    private MultiSignDataContext[] multiSignData;
    private AppendJob[] appendJobList;

    public String getMainJob() {
        return mainJob;
    }

    public void setMainJob(String mainJob) {
        this.mainJob = mainJob;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getFidoClientType() {
        return fidoClientType;
    }

    public void setFidoClientType(String fidoClientType) {
        this.fidoClientType = fidoClientType;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public byte[] getSignReqDt() {
        return signReqDt;
    }

    /**
     * The setter stores the reference and the getter returns the same array, so changes a caller
     * makes to it show up here.
     */
    public void setSignReqDt(byte[] signReqDt) {
        this.signReqDt = signReqDt;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    /** Reads the multiSignData array of the job list; an unreadable array leaves none. */
    public void setMultiSignDataFromJSON(String json) {
        try {
            // Text that is not a JSON array throws here and lands in the catch, so the field
            // becomes null.
            JSONArray array = new JSONArray(json);
            MultiSignDataContext[] list = new MultiSignDataContext[array.length()];
            // For a two-element array whose second object fails to parse, the field ends as null
            // rather than a one-element list, because it is assigned only after the loop finishes.
            for (int i = 0; i < list.length; i++) {
                list[i] = MultiSignDataContext.fromJSON(array.getJSONObject(i).toString());
            }
            this.multiSignData = list;
        } catch (Exception e) {
            this.multiSignData = null;
        }
    }

    public AppendJob[] getAppendJobList() {
        return appendJobList;
    }

    /** Reads the appendJobLists array (already sorted by order). */
    public void setAppendJobList(JSONArray array) throws JSONException {
        // If getJSONObject or AppendJob.fromJSON throws partway through, the field is never
        // reached, so the previous appendJobList stays in place.
        AppendJob[] list = new AppendJob[array.length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = AppendJob.fromJSON(array.getJSONObject(i).toString());
        }
        this.appendJobList = list;
    }
}
