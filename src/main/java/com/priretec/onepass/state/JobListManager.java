/*
 * Turns a JSON array of job entries into an ordered array of InfoJob objects and then hands them
 * out one at a time. parseJobs sorts the entries by their "order" field, builds the jobs array and
 * sets jobCount. Each nextJob call then moves jobCursor forward and records the job it returned as
 * the current one. Labels, names and a source key are also stored here, but only mainJobName takes
 * part in parsing, and only if it is set before parseJobs runs.
 */
package com.priretec.onepass.state;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.TextResources;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.struct.InfoNotice;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {
    private static final String logTag = "OPJobListManager";
    public static final String COMPLETE_JOB = "complete";
    /**
     * Filled by parseJobs in ascending "order" sequence. It is null after reset and whenever the
     * last parse got an empty array.
     */
    public InfoJob[] jobs;
    /**
     * The count that parseJobs returns and that nextJob compares against. It is not cleared by
     * reset, and it drops to 0 when parsing throws.
     */
    private int jobCount;
    /**
     * Index of the next job that nextJob will hand out; it counts up from 0.
     */
    private int jobCursor;
    /**
     * Index of the job nextJob returned last, or -1 before any job has been handed out since the
     * last reset.
     */
    private int currentIndex;
    private String jobName;
    private String jobLabel;
    private String subJobName;
    private String label;
    /**
     * Copied into every InfoJob at parse time, so a later change does not reach jobs that were
     * already parsed.
     */
    private String mainJobName;
    private String sourceKey;
    /**
     * The keys below name the optional fields read from each job entry; only "job" is required by
     * parseJobs.
     */
    private final String appendJobListsKey = "appendJobLists";

    private final String jobKey = "job";
    private final String orderKey = "order";
    private final String fidoClientTypeKey = "fidoClientType";
    private final String transactionKey = "transaction";
    private final String transactionListKey = "transactionList";
    private final String transTypeKey = "transType";
    private final String signReqDtKey = "signReqDt";
    private final String multiSignDataKey = "multiSignData";
    private final String issueTypeKey = "issueType";

    public JobListManager() {
        reset();
    }

    /**
     * Clears the array and rewinds both indexes, but leaves jobCount and every name and label
     * untouched.
     */
    public void reset() {
        jobs = null;
        jobCursor = 0;
        currentIndex = -1;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String name) {
        jobName = name;
    }

    public String getSubJobName() {
        return subJobName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMainJobName() {
        return mainJobName;
    }

    public void setMainJobName(String mainJobName) {
        this.mainJobName = mainJobName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String key) {
        sourceKey = key;
    }

    public String getLocalizedMainJobName(Context context) {
        return TextResources.getText(mainJobName, context);
    }

    public String getJobLabel() {
        return jobLabel;
    }

    public void setJobLabel(String jobLabel) {
        this.jobLabel = jobLabel;
    }

    public int getJobCount() {
        return jobCount;
    }

    // Returns the next job, a "complete" marker once all jobs are handed out, or null when there are none
    public InfoJob nextJob() {
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
        InfoJob job = new InfoJob();
        // With jobCount 3, the first three calls return jobs[0], jobs[1] and jobs[2], and
        // currentIndex follows as 0, 1, 2.
        if (jobCount > jobCursor) {
            currentIndex = jobCursor;
            InfoJob[] jobArray = jobs;
            int i = jobCursor;
            jobCursor = i + 1;
            job = jobArray[i];
        } else if (jobCount == 0) {
            OnePassLogger.w(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
            return null;
        } else {
            OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
            job.setJob(COMPLETE_JOB);
        }
        if (job != null) {
            OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), String.valueOf(InfoNotice.decodeXorString("")) + job.getJob());
        }
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
        return job;
    }

    /**
     * Reads jobs.length, so it needs a parsed array. It returns null until nextJob has handed out
     * at least one job.
     */
    public InfoJob getCurrentJob() {
        return jobs.length > 0 && currentIndex >= 0 ? jobs[currentIndex] : null;
    }

    public InfoJob[] getJobs() {
        return jobs;
    }

    public int getJobCursor() {
        return jobCursor;
    }

    /**
     * Returns the number of jobs parsed, or 0 when the array is empty or parsing throws. Callers
     * then use nextJob to walk the result.
     */
    public int parseJobs(JSONArray jobsArray) {
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
        // On an empty input the method returns before reset, so jobs ends up null while the cursor
        // and currentIndex keep their old values.
        jobs = null;
        jobCount = jobsArray.length();
        if (jobCount <= 0) {
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
            return jobCount;
        }
        reset();
        try {
            JSONArray jsonArray = new JSONArray();
            // Entries are sorted by their "order" value before they are read, so the index in jobs
            // follows that order and not the order of the input array.
            JSONArray sortedJobs = RaonUtil.sortJsonArray(jobsArray, "order");
            int length = sortedJobs.length();
            jobs = new InfoJob[length];
            OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), String.valueOf(InfoNotice.decodeXorString("")) + length);
            for (int i = 0; i < length; i++) {
                InfoJob job = new InfoJob();
                job.setMainJob(mainJobName);
                // "job" is read with getString, so an entry without it throws JSONException. That
                // ends the loop and sends control to the catch below.
                job.setJob(sortedJobs.getJSONObject(i).getString(jobKey));
                if (sortedJobs.getJSONObject(i).has(fidoClientTypeKey)) {
                    job.setFidoClientType(sortedJobs.getJSONObject(i).getString(fidoClientTypeKey));
                }
                if (sortedJobs.getJSONObject(i).has(issueTypeKey)) {
                    job.setIssueType(sortedJobs.getJSONObject(i).getString(issueTypeKey));
                }
                if (sortedJobs.getJSONObject(i).has(appendJobListsKey)) {
                    // Nested job lists are stored already sorted by their own "order" fields.
                    job.setAppendJobList(RaonUtil.sortJsonArray(sortedJobs.getJSONObject(i).getJSONArray(appendJobListsKey), "order"));
                }
                if (sortedJobs.getJSONObject(i).has(transactionKey)) {
                    job.setTransaction(sortedJobs.getJSONObject(i).getString(transactionKey));
                }
                if (sortedJobs.getJSONObject(i).has(transactionListKey)) {
                    JSONArray transactionsArray = sortedJobs.getJSONObject(i).getJSONArray(transactionListKey);
                    int listSize = transactionsArray.length();
                    String[] transactionList = new String[listSize];
                    for (int j = 0; j < listSize; j++) {
                        // optString turns each element into text instead of failing on a value
                        // that is not a string.
                        transactionList[j] = transactionsArray.optString(j);
                    }
                    job.setTransactionList(transactionList);
                }
                if (sortedJobs.getJSONObject(i).has(transTypeKey)) {
                    job.setTransType(sortedJobs.getJSONObject(i).getString(transTypeKey));
                }
                if (sortedJobs.getJSONObject(i).has(signReqDtKey)) {
                    // Stored as bytes in the platform default charset, which is UTF-8 on Android.
                    job.setSignReqDt(sortedJobs.getJSONObject(i).getString(signReqDtKey).getBytes());
                }
                if (sortedJobs.getJSONObject(i).has(multiSignDataKey)) {
                    job.setMultiSignDataFromJSON(sortedJobs.getJSONObject(i).getString(multiSignDataKey));
                }
                jobs[i] = job;
            }
        } catch (JSONException e) {
            OnePassLogger.e(logTag, ObjectCheck.xorDecode(""), String.valueOf(InfoNotice.decodeXorString("")) + e.getMessage());
            // A zero count makes nextJob return null, even though jobs may still hold the entries
            // built before the exception.
            jobCount = 0;
        }
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), InfoNotice.decodeXorString(""));
        return jobCount;
    }

    public void setSubJobName(String value) {
        subJobName = value;
    }
}
