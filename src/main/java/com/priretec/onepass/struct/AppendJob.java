/*
 * Read-only view of one appended job. fromJSON lets the shared OPGson instance fill the private
 * fields, and there are no setters, so the values change only through a fresh parse. Fields
 * missing from the JSON keep their defaults: null, or 0 for order.
 */
package com.priretec.onepass.struct;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;

/**
 * A job appended to a main job in the server's job list (p7Sign, issueCert, revokeCert,
 * updateCert, bioTokenSelect), read from its JSON.
 */
public class AppendJob {
    private String job;
    /**
     * Position of this job among the appended jobs. InfoJob.setAppendJobList stores the list in
     * the order it is given and does not sort by this field.
     */
    private int order;
    private String transaction;
    private String[] transactionList;
    private MultiSignDataContext[] multiSignData;
    private AdditionalIssueInfoContext issueInfo;
    private AdditionalCertInfoContext[] certInfo;

    public static AppendJob fromJSON(String json) {
        return OPGson.gson.fromJson(json, AppendJob.class);
    }

    public String getJob() {
        return job;
    }

    public int getOrder() {
        return order;
    }

    public String getTransaction() {
        return transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public AdditionalIssueInfoContext getIssueInfo() {
        return issueInfo;
    }

    public AdditionalCertInfoContext[] getCertInfo() {
        return certInfo;
    }
}
