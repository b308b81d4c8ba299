package com.priretec.onepass.param;

/**
 * Parameters of registration, authentication and deregistration started by the SDK itself
 * (svcTranId, tranData, siteId, svcId, userId... of OPRequestBaseParams).
 */
public class OPRequestDefaultParams extends OPRequestBaseParams {
}
