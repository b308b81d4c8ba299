package com.priretec.onepass.fido.client.com;

public interface UAFAPI {
    /**
     * Sets the UAF payload
     */
    void setPayload(String payload);

    /**
     * Get the UAF payload
     */
    String getPayload();
}
