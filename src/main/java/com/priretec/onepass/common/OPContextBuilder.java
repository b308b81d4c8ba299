/*
 * Collects an InfoJob's job names and a Bundle's values into one flat JSON object of strings, then
 * returns it as Base64URL text of its UTF-8 bytes. Null inputs are skipped rather than failing.
 */
package com.priretec.onepass.common;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.struct.InfoJob;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the customData of a custom challenge: a JSON object of the job and the given values,
 * Base64URL-encoded (CustomChallengeContext.getCustomDataMsg decodes it back).
 */
public final class OPContextBuilder {
    private static final String TAG = "OPContextBuilder";

    private OPContextBuilder() {
    }

    /**
     * Null infoJob and values give the encoding of "{}". A Bundle key "job" or "mainJob" replaces
     * that job entry, because the values are put after it.
     */
    public static String buildCustomData(InfoJob infoJob, Context context, Bundle values) {
        JSONObject data = new JSONObject();
        try {
            if (infoJob != null) {
                data.put("job", infoJob.getJob());
                if (infoJob.getMainJob() != null) {
                    data.put("mainJob", infoJob.getMainJob());
                }
            }
            if (values != null) {
                for (String key : values.keySet()) {
                    Object value = values.get(key);
                    if (value != null) {
                        // Every value is turned into text, so an array value lands as its
                        // type-and-hash text, not as its elements.
                        data.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // The entries put before the exception are still encoded and returned.
            OnePassLogger.e(TAG, "buildCustomData", String.valueOf(e.getMessage()));
        }
        return Base64URLHelper.encodeUrlToString(data.toString().getBytes(StandardCharsets.UTF_8));
    }
}
