/*
 * Orders JSON objects by the string each one holds under a single fixed key, so lists of them can
 * be sorted with a Comparator.
 */
package com.priretec.onepass.common;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class JsonKeyComparator implements Comparator<JSONObject> {
    final String key;

    public JsonKeyComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(JSONObject a, JSONObject b) {
        String valA;
        String valB;

        // If either object lacks the key, getString throws, the error is logged and -1 is
        // returned, which puts a before b.
        try {
            valA = a.getString(key);
            valB = b.getString(key);
        } catch (JSONException e) {
            OnePassLogger.e("RaonUtil", MetadataTOCPayload.decode(""), TLVHelper.decode("") + e.getMessage());
            OnePassLogger.d("RaonUtil", MetadataTOCPayload.decode(""), TLVHelper.decode(""));
            return -1;
        }
        OnePassLogger.d("RaonUtil", MetadataTOCPayload.decode(""), TLVHelper.decode(""));
        // Lexicographic comparison, e.g. "abc" against "abd" gives a negative number.
        return valA.compareTo(valB);
    }
}
