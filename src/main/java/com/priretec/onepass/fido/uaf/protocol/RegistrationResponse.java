/*
 * Holds a registration response: a header whose op is "Reg", a list of registration assertions and
 * an fcParams string. Assertions are appended one at a time or from an array, and are read back as
 * a list or as a fresh array; getFcParamsBytes hashes the fcParams text. Like the request, the
 * message travels as the only element of a JSON array. validate requires a valid header, a
 * non-empty fcParams and at least one assertion, and each assertion must validate.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class RegistrationResponse implements UAFObject {
    private static final String CLASS_NAME = "RegistrationResponse";
    private OperationHeader header;
    private ArrayList<AuthenticatorRegistrationAssertion> assertions;
    private String fcParams;


    public RegistrationResponse() {
        super();
        header = new OperationHeader();
        // init for response message
        header.setOp("Reg");
        // Starts empty so the add methods work on a new object.
        assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
    }

    // getter & setter
    public OperationHeader getHeader() {
        return header;
    }

    public String getFcParams() {
        return fcParams;
    }

    public ArrayList<AuthenticatorRegistrationAssertion> getAssertions() {
        return assertions;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public AuthenticatorRegistrationAssertion[] getAssertionArray() {
        // Copies the list into an array of exactly its size; later changes to the array do not
        // touch the list.
        return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
    }

    public void addAssertions(AuthenticatorRegistrationAssertion[] assertions) {

        for (int i = 0; i < assertions.length; i++) {
            this.assertions.add(assertions[i]);
        }
    }

    public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
        this.assertions.add(assertion);
    }

    /**
     * Returns the digest of the FCParams string.
     *
     * @return null if hashing fails.
     */
    public byte[] getFcParamsBytes() {
        try {
            // getBytes uses the platform default charset, so the digest covers the text in that
            // encoding.
            return CryptoHelper.hash(fcParams.getBytes());
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.xorDecode(""), e.getMessage());
            // Callers get null instead of an exception when hashing fails.
            return null;
        }
    }

    @Override
    public String toJson() {
        // serialized as a one-element array
        RegistrationResponse[] list = new RegistrationResponse[1];
        list[0] = this;
        return Util.gson.toJson(list);
    }

    @Override
    public void fromJson(String json) {
        RegistrationResponse p = Util.gson.fromJson(json, RegistrationResponse[].class)[0];
        this.header = p.getHeader();
        this.fcParams = p.getFcParams();
        // The parsed list replaces the current one, dropping any assertions added before.
        this.assertions = p.getAssertions();
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck c = new ObjectCheck(this.getClass().getName());
        c.setObj(header);
        c.checkNotNull();
        header.validate();

        c.setObj(fcParams);
        c.checkNotNull();
        c.checkNotEmpty();

        // at least one assertion is required
        if (assertions.size() == 0) {
            throw new InvalidException(208010, TrustedFacet.xorDecode(""));
        }

        // Assertions are checked in list order; the first one that throws stops validation.
        for (int i = 0; i < assertions.size(); i++) {
            assertions.get(i).validate();
        }
    }

}
