/*
 * Holds a deregistration request. parseDeregRequest fills the held DeregistrationRequest from JSON
 * and wraps any failure as UAFException 101400; the getters then read its header and authenticator
 * list. validateAndGetAuthenticators validates before returning the list, whereas
 * getAuthenticators returns it unchecked.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;

public class DeregReq {

    /**
     * Created once per instance and filled in place by parseDeregRequest, so both request getters
     * return this same object.
     */
    private DeregistrationRequest deregReq = new DeregistrationRequest();

    public DeregistrationRequest getDeregistrationRequest() {
        return this.deregReq;
    }

    public DeregistrationRequest getRequest() {
        return this.deregReq;
    }

    public DeregisterAuthenticator[] validateAndGetAuthenticators()
            throws InvalidException {
        this.deregReq.validate();
        return this.deregReq.getAuthenticators();
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return this.deregReq.getAuthenticators();
    }

    public String getAppId() {
        return this.deregReq.getHeader().getAppID();
    }

    public void parseDeregRequest(String message) throws UAFException {
        try {
            this.deregReq.fromJson(message);

        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
    }

}
