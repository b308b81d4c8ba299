/*
 * Holds a list of trusted facets read from JSON and answers whether a facet ID appears in any of
 * them. fromJson turns runtime errors from the parser into UAFException 208014, and
 * containsFacetId asks each facet in turn.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.Arrays;

/**
 * List of trusted facets, read from and written to JSON.
 */
public class TrustedFacets {

    private TrustedFacet[] trustedFacets;

    /**
     * Parses a trusted facet list.
     *
     * @throws UAFException 208014 (untrusted facet) when the JSON cannot be read
     */
    public static TrustedFacets fromJson(String jsonBuffer) throws UAFException {
        try {
            return Util.gson.fromJson(jsonBuffer, TrustedFacets.class);
        } catch (RuntimeException e) {
            // Gson's JsonSyntaxException and JsonIOException are RuntimeExceptions, so parse
            // errors land here with their message kept.
            throw new UAFException(208014, e.getMessage());
        }
    }

    public TrustedFacet[] getTrustedFacets() {
        return trustedFacets;
    }

    public void setTrustedFacets(TrustedFacet[] trustedFacets) {
        this.trustedFacets = trustedFacets;
    }

    public boolean containsFacetId(String thisFacetId) {
        // With no list, no facet ID matches.
        if (trustedFacets == null) {
            return false;
        }
        for (int i = 0, len = trustedFacets.length; i < len; i++) {
            // The search stops at the first facet whose ids contain the ID.
            if (trustedFacets[i].containsId(thisFacetId)) {
                return true;
            }
        }
        return false;
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    @Override
    public String toString() {
        // Arrays.toString prints each facet through its toString, or "null" when the array is
        // missing.
        return RpContext.decodeXorString("") + Arrays.toString(trustedFacets) + UAFContext.decodeXorString("");
    }
}
