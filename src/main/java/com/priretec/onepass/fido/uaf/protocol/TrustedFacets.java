package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.Arrays;

/**
 * List of trusted facets, read from and written to JSON.
 */
public class TrustedFacets {

    private TrustedFacet[] trustedFacets;

    public static TrustedFacets fromJson(String jsonBuffer) {
        return Util.gson.fromJson(jsonBuffer, TrustedFacets.class);
    }

    public TrustedFacet[] getTrustedFacets() {
        return trustedFacets;
    }

    public void setTrustedFacets(TrustedFacet[] trustedFacets) {
        this.trustedFacets = trustedFacets;
    }

    public boolean containsFacetId(String thisFacetId) {
        if (trustedFacets == null) {
            return false;
        }
        for (int i = 0, len = trustedFacets.length; i < len; i++) {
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
        return RpContext.decodeXorString("") + Arrays.toString(trustedFacets) + UAFContext.decodeXorString("");
    }
}
