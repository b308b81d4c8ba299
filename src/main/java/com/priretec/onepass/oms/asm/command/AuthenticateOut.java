/*
 * Holds an assertion string and its scheme and converts them to and from JSON with Gson. Parsing
 * goes through the shared Gson from BundleHelper, while toJson and toPrettyJson each build a new
 * default Gson.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.base.text.FidoStringLookup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;

import util.BundleHelper;

public class AuthenticateOut {
    private String assertion;
    private String assertionScheme;

    public AuthenticateOut() {
    }

    /**
     * A JsonSyntaxException becomes a plain Exception with a looked-up message and no cause
     * attached; null or empty input gives null rather than an exception.
     */
    public static AuthenticateOut fromJson(String json) throws Exception {
        Gson gson = BundleHelper.getGson();
        AuthenticateOut authOut = null;

        try {

            authOut = gson.fromJson(json, AuthenticateOut.class);

        } catch(JsonSyntaxException ex) {
            throw new Exception(FidoStringLookup.decode(""));
        }

        return authOut;
    }

    public String getAssertion() {
        return assertion;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    /**
     * Default Gson skips null fields, so an object with only the assertion set prints without an
     * assertionScheme member.
     */
    public String toPrettyJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();

        return gson.toJson(this);
    }

    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        return gson.toJson(this);
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    @Override
    public String toString() {
        // Inserting at index 0 of an empty builder acts like append, so the result reads label,
        // assertion, label, scheme, label.
        return new StringBuilder().insert(0, SPassAdditionalDataContext.decode(""))
                .append(assertion).append(FidoStringLookup.decode(""))
                .append(assertionScheme).append(SPassAdditionalDataContext.decode("")).toString();
    }
}
