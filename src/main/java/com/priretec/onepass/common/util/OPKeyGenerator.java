package com.priretec.onepass.common.util;

/**
 * Generator of the SDK's random keys (session and callback keys).
 */
public interface OPKeyGenerator {
    String nextNumberKey();

    String nextKey();

    String nextSeqNumberKey();
}
