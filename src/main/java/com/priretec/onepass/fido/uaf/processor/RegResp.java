/*
 * Parses and holds a registration response. parseRegResponse reads JSON into a
 * RegistrationResponse, validates it, requires the header op to be Reg, and decodes and validates
 * the final challenge params. It then copies the registration assertions into a local list and has
 * each one parse itself, turning every failure into UAFException 101400. The remaining readers use
 * the parsed response or the list, so they need parseRegResponse to have run. verifyServerData
 * compares the header's server data with a ServerData built from the final challenge.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;
import com.priretec.onepass.fido.uaf.protocol.ServerData;

import java.util.ArrayList;
import java.util.Map;

public class RegResp {

    private RegistrationResponse regResp = null;
    private boolean pathValidationOn = true;
    private boolean channelBindingOn = true;
    private FinalChallengeParams fcp;
    private FinalChallengeParams fcpFromServer;
    private Map<String, MetadataStatement> mStatements;
    /**
     * Appended to on each parse and never cleared, so reparsing with the same object accumulates
     * assertions.
     */
    private ArrayList<AuthenticatorRegistrationAssertion> assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
    private Policy serverPolicy;

    /**
     * Reads the response's array, not the local list, and throws NullPointerException before
     * parseRegResponse has set regResp.
     */
    public int getAuthenticatorCount() {
        return this.regResp.getAssertions().length;
    }
    
    public void parseRegResponse(String message) throws UAFException {

        this.regResp = new RegistrationResponse();
        try {
            this.regResp.fromJson(message);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
        try {
            this.regResp.validate();
        } catch (InvalidException ex) {
            throw new UAFException(101400, ex.getMessage());
        }
        // The op must be exactly "Reg"; the comparison is case-sensitive, and a null op throws
        // before it.
        if (!this.regResp.getHeader().getOp().equals("Reg")) {
        	throw new UAFException(101400, ErrorCode.decodeString(""));
        }
        String fcParamsBase64 = this.regResp.getFcParams();
        this.fcp = new FinalChallengeParams();
        try {
            this.fcp.decode(fcParamsBase64);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }

        try {
            this.fcp.validate();
        } catch (InvalidException e) {
            throw new UAFException(101400, e.getMessage());
        }
        // Rejects an empty assertion array before any assertions are added.
        if (getAuthenticatorCount() == 0) {
        	throw new UAFException(101400, MetadataTOCPayload.decodeString(""));
        }
        addAssertions(this.regResp.getAssertions());
        // All assertions are appended before any is parsed, so on failure the list already holds
        // the whole batch.
        checkAssertions();
    }

    public String getAppId() {
        return this.regResp.getHeader().getServerData();
    }

    public void disableChannelBinding() {
        this.channelBindingOn = false;
    }

    /**
     * Stops at the first assertion whose parseAssertion returns false; returns 0 once all pass,
     * including for an empty list.
     */
    public int checkAssertions() throws UAFException {
        for (int i = 0; i < this.assertions.size(); i++) {
            if (!this.assertions.get(i).parseAssertion())
                throw new UAFException(101400, ErrorCode.decodeString(""));
        }
        return 0;
    }

    /**
     * Returns 201491 when the ServerData built from authenticatedServerData and the final
     * challenge fails to verify the header's server data against serverData, else 0.
     */
    public int verifyServerData(String authenticatedServerData, String serverData) {
        ServerData svrData = new ServerData(authenticatedServerData, getFinalChallenge());
        if (!svrData.verify(regResp.getHeader().getServerData(), serverData))
            return 201491;
        return 0;
    }

    public void setFcpFromServer(FinalChallengeParams fcp_from_server) {
        this.fcpFromServer = fcp_from_server;
    }

    public FinalChallengeParams getFcp() {
        return this.fcp;
    }

    public void setServerPolicy(Policy serverPolicy) {
        this.serverPolicy = serverPolicy;
    }

    /**
     * Private here, so only parseRegResponse adds assertions to the list.
     */
    private void addAssertions(AuthenticatorRegistrationAssertion[] asmAssertions) {
        for (int i = 0; i < asmAssertions.length; i++) {
            assertions.add(asmAssertions[i]);
        }
    }

    public void setMetadataStatements(Map<String, MetadataStatement> metadata_statements) {
        this.mStatements = metadata_statements;
    }

    /**
     * One entry is added per held assertion, in list order.
     */
    public AAIDList getAaidList() {
        AAIDList aaidList = new AAIDList();
        for (int i = 0; i < assertions.size(); i++) {
            aaidList.add(assertions.get(i).getAaid());
        }
        return aaidList;
    }

    public String getFinalChallenge() {
        return this.fcp.getChallenge();
    }

    // True if any code masked with the status code yields 15879 or 15880.
    public boolean containsMatchingCode(short[] codes, short asmStatusCode) {
        // Returns false for an empty array. With asmStatusCode of -1 (all bits set), each code is
        // compared unchanged.
        for (int i = 0; i < codes.length; i++) {
            short code = codes[i];
            if ((code & asmStatusCode) == 15879 ||
                    (code & asmStatusCode) == 15880)
                return true;
        }
        return false;
    }

    /**
     * True whenever the header holds any non-null server data.
     */
    public boolean hasBinding() {
        return regResp.getHeader().getServerData() != null;
    }

    /**
     * Copies the list into a new array on each call.
     */
    public AuthenticatorRegistrationAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
    }

    public void disablePathValidation() {
        this.pathValidationOn = false;
    }

    public String getUsername() {
        return this.regResp.getHeader().getAppID();
    }
}
