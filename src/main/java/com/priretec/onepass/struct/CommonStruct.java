package com.priretec.onepass.struct;

/**
 * Marker of the SDK's data structures that travel as JSON.
 */
public interface CommonStruct {
}
