/*
 * Interface that the context classes implement, carrying one shared request-type constant.
 */
package com.priretec.onepass.context;

public abstract interface CommonContext {
    public static final String BIZ_REQ_TYPE = "app";
}
