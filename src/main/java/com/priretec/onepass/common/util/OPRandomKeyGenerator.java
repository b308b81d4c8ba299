/*
 * Generates fixed-length string keys by mixing the clock with random longs from a helper and
 * rendering the result as decimal or hex. It then adds SecureRandom decimal digits until the
 * wanted length is reached. nextSeqNumberKey instead uses only the clock, and its calls are
 * serialized per instance and spaced by a sleep.
 */
package com.priretec.onepass.common.util;

import app.util.GeneralUtils;

import java.security.SecureRandom;

public class OPRandomKeyGenerator implements OPKeyGenerator {

    public OPRandomKeyGenerator() {
        super();
    }

    @Override
    public String nextNumberKey() {

        long len = (System.currentTimeMillis() & GeneralUtils.randomLong()) | GeneralUtils.randomLong();
        len = Math.abs(len ^ GeneralUtils.randomLong()) ;

        String input = Long.toString(len) ;
        int digit = 20;

        // A non-negative long has at most 19 decimal digits, so at least one random digit is
        // appended; a 5-digit value gets 15.
        while (input.length() < digit) {
            input = GeneralUtils.newBuilderInserting(0, input).append(new SecureRandom().nextInt(10)).toString();
        }

        return input ;
    }

    @Override
    public String nextKey() {
        long len = (System.currentTimeMillis() & GeneralUtils.randomLong()) | GeneralUtils.randomLong();
        len = len ^ GeneralUtils.randomLong() ;

        String input = Long.toHexString(len).toUpperCase() ;
        int digit = 20 ;
        // Hex text of a long is at most 16 characters, so the key ends in at least four decimal
        // digits.
        while(input.length() < digit){
            input = GeneralUtils.newBuilderInserting(0, input).append(new SecureRandom().nextInt(10)) .toString();
        }

        return input ;
    }

    @Override
    public synchronized String nextSeqNumberKey() {
        long len = 0L;
        try {
            // If the sleep is interrupted, len stays 0 and the key becomes "0" followed by 19
            // random digits.
            Thread.sleep(1);

            len = System.currentTimeMillis();

        } catch (InterruptedException e) {
        }
        String input = Long.toString(len);

        int digit = 20;
        while (input.length() < digit) {
            input = new StringBuilder().insert(0, input).append(new SecureRandom().nextInt(10)) .toString();
        }

        return input;
    }

    public String nextNumberKey(int digit) {

        long len = (System.currentTimeMillis() & GeneralUtils.randomLong()) | GeneralUtils.randomLong();
        len = Math.abs(len ^ GeneralUtils.randomLong()) ;

        String input = Long.toString(len) ;

        // Longer values are cut to their first digit characters rather than padded, so digit 0
        // yields an empty string.
        if (input.length() > digit) {
            return input.substring(0, digit) ;
        }

        while (input.length() < digit) {
            input = GeneralUtils.newBuilderInserting(0, input).append(new SecureRandom().nextInt(10)).toString();
        }

        return input ;
    }

}
