/*
 * Parses and holds an authentication response. parseAuthResponse reads JSON into an
 * AuthenticationResponse, validates it and its header, decodes and validates the final challenge
 * params, and copies the sign assertions into a local list. It then has each of those assertions
 * parse itself. Afterwards the getters expose the assertions as arrays, AAID lists or maps, and
 * verifyServerData checks the header's server data against the decoded final challenge. Getters
 * that read authResp or fcp need parseAuthResponse to have run first, or they dereference null.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.AuthCriteria;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.ServerData;
import com.priretec.onepass.fido.uaf.protocol.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthResp {
    private AuthenticationResponse authResp = null;
    private boolean channelBindingOn = true;

    /**
     * Filled by addAssertions and never cleared, so calling parseAuthResponse twice on one object
     * keeps the earlier assertions as well.
     */
    private ArrayList<AuthenticatorSignAssertion> assertions = new ArrayList<>();

    private FinalChallengeParams fcp;
    private Map<String, AuthPubKey> pubkeyMap;
    private FinalChallengeParams fcpFromServer;
    private byte[][] cachedTRHashList;
    private Map<String, MetadataStatement> mStatements;

    /**
     * Stops at the first assertion whose parseAssertion returns false and throws 101400. It
     * returns 0 when all parse, including when the list is empty.
     */
    public int checkAssertions() throws UAFException {
        for (int i = 0; i < assertions.size(); i++) {
            if (!assertions.get(i).parseAssertion())
                throw new UAFException(101400, AuthCriteria.decodeString(""));
        }

        return 0;
    }

    /**
     * Steps run in order, each throwing 101400 on failure: JSON parse, structural validation, the
     * header op check, params decode, params validation, the non-empty assertion check, then
     * assertion parsing.
     */
    public void parseAuthResponse(String message) throws UAFException {
        this.authResp = new AuthenticationResponse();
        try {
            this.authResp.fromJson(message);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
        try {
            this.authResp.validate();
        } catch (InvalidException ex) {
            throw new UAFException(101400, ex.getMessage());
        }
        if (!this.authResp.getHeader().getOp().equals("")) {
            throw new UAFException(101400, UAFMessage.decodeXorString(""));
        }

        String fcParamsBase64 = this.authResp.getFcParams();

        // fcp is replaced before decoding, so after a failed decode it no longer holds a previous
        // response's params.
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

        // An empty assertion array is rejected here, before anything is added to the list.
        if (getAuthenticatorCount() == 0) {
            throw new UAFException(101400, AuthCriteria.decodeString(""));
        }

        addAssertions(this.authResp.getAssertions());

        //check if all assertions are parsed successfully
        checkAssertions();
    }

    public void setPubkeyMap(Map<String, AuthPubKey> pub_key_map) {
        this.pubkeyMap = pub_key_map;
    }

    public String getFinalChallenge() {
        return this.fcp.getChallenge();
    }

    public void setFcpFromServer(FinalChallengeParams fcp_from_server) {
        this.fcpFromServer = fcp_from_server;
    }

    public void setMetadataStatements(
            Map<String, MetadataStatement> metadata_statements) {
        this.mStatements = metadata_statements;
    }

    /**
     * Stores two hashes per transaction, content hash then image hash. For 3 transactions the
     * cache has 6 entries, with transaction i at indexes 2i and 2i+1. A null array leaves the
     * previous cache unchanged.
     */
    public void cacheTransactionHashes(Transaction[] transactions) {
        if (transactions != null) {
            ArrayList<byte[]> hashList = new ArrayList<>();
            for (int i = 0; i < transactions.length; i++) {
                hashList.add(transactions[i].getContentHash());
                hashList.add(transactions[i].getImageHash());
            }
            this.cachedTRHashList = hashList.toArray(new byte[hashList.size()][]);
        }
    }

    /**
     * Copies the list into a new array on each call, so changing the array does not alter the held
     * assertions.
     */
    public AuthenticatorSignAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
    }

    public String getUsername() {
        return this.authResp.getHeader().getAppID();
    }

    public FinalChallengeParams getFcp() {
        return this.fcp;
    }

    public int getAuthenticatorCount() {
        return this.authResp.getAssertions().length;
    }

    public AAIDList getAaidList() {
        AAIDList aaidList = new AAIDList();
        for (int i = 0; i < assertions.size(); i++) {
            aaidList.add(assertions.get(i).getAuthAssertionString());
        }

        return aaidList;
    }

    /**
     * Returns null rather than an empty array when there are no assertions.
     */
    public String[] getAssertionStrings() {

        if (assertions.size() < 1) {
            return null;
        }
        String[] assertionStrings = new String[assertions.size()];
        for (int i = 0; i < assertions.size(); i++) {
            assertionStrings[i] = assertions.get(i).getAuthAssertionBase64();
        }
        return assertionStrings;
    }

    /**
     * Keyed by the assertion string. If two assertions share one, the later base64 value
     * overwrites the earlier, so the map can have fewer entries than assertions.
     */
    public Map<String, String> getAssertionMap() {
        Map<String, String> assertionMap = new HashMap<>();
        for (int i = 0; i < assertions.size(); i++) {
            assertionMap.put(assertions.get(i).getAuthAssertionString(), assertions.get(i).getAuthAssertionBase64());
        }
        return assertionMap;
    }

    /**
     * Builds ServerData from the supplied authenticated data and the final challenge from fcp,
     * then verifies it against the header's server data. Returns 201491 on mismatch and 0 on
     * success.
     */
    public int verifyServerData(String authenticatedServerData, String serverData) {
        ServerData svrData = new ServerData(authenticatedServerData, getFinalChallenge());
        if (!svrData.verify(authResp.getHeader().getServerData(), serverData))
            return 201491;
        return 0;
    }

    /**
     * True whenever the header carries any non-null server data, whatever its contents.
     */
    public boolean hasBinding() {
        return authResp.getHeader().getServerData() != null;
    }

    public void addAssertions(AuthenticatorSignAssertion[] asmAssertions) {
        for (int i = 0; i < asmAssertions.length; i++) {
            assertions.add(asmAssertions[i]);
        }
    }

    public void disableChannelBinding() {
        this.channelBindingOn = false;
    }

    public String getFacetId() {
        return authResp.getHeader().getServerData();
    }
}
