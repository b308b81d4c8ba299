/*
 * Builds 20-character tokens. Each method starts from a base string: the hex or decimal form of a
 * clock value mixed with random longs, or the current time in milliseconds. It then pads that
 * string with random decimal digits from SecureRandom until it reaches TOKEN_LENGTH.
 */
package com.priretec.onepass.pin.util;

import app.util.GeneralUtils;

import java.security.SecureRandom;

public class TokenGenerator {
    public static final int TOKEN_LENGTH = 20;
    public static final int ID_LENGTH = 20;
    public static final int SEED_LENGTH = 20;

    public String nextHexToken() {
        int cnt = 0;
        String sRandNum = "";

        long num = ( System.currentTimeMillis() & GeneralUtils.randomLong() | GeneralUtils.randomLong() )   ^ GeneralUtils.randomLong() ;
        sRandNum = Long.toHexString( num ).toUpperCase();

        cnt = sRandNum.length();
        // A long prints as 1 to 16 hex digits, so this loop runs TOKEN_LENGTH minus that count
        // times; a 13-digit hex string gets 7 passes, reaching 20.
        while (cnt < TOKEN_LENGTH) {
            SecureRandom rand = new SecureRandom();
            sRandNum = GeneralUtils.newBuilderInserting(0, sRandNum).append(rand.nextInt(10)).toString();
            cnt++;
        }
        return sRandNum;
    }

    public String nextDecimalToken(){
        int cnt = 0;

        long num = ( System.currentTimeMillis() & GeneralUtils.randomLong() | GeneralUtils.randomLong() )   ^ GeneralUtils.randomLong() ;
        String sDecNum = Long.toString(  Math.abs(num) );

        cnt = sDecNum.length();
        // A 19-digit decimal value gets one pass, while shorter values get more until the count
        // reaches 20.
        while (cnt < TOKEN_LENGTH) {
            SecureRandom rand = new SecureRandom();
            sDecNum = GeneralUtils.newBuilderInserting(0, sDecNum).append(rand.nextInt(10)).toString();
            cnt++;
        }

        return sDecNum;
    }

    /**
     * 현재 시각에 랜덤 숫자를 덧붙여 숫자로만 된 토큰을 생성한다.
     */
    public synchronized String nextNumericToken() {
        // synchronized together with the 1 ms sleep keeps two calls on the same instance from
        // reading the same millisecond. A current 13-digit time gets 7 random digits appended. If
        // the sleep is interrupted, num stays 0 and the token is "0" followed by 19 digits.
        int cnt = 0;
        String sRandNum = "";

        long num = 0L;
        try {
            // 같은 시각 값이 나오지 않도록 1밀리 세컨드 sleep
            Thread.sleep(1);
            num = System.currentTimeMillis();
        } catch (InterruptedException e) {
        }

        sRandNum = Long.toString(num);

        cnt = sRandNum.length();

        while (cnt < TOKEN_LENGTH) {
            SecureRandom rand = new SecureRandom();
            sRandNum = new StringBuilder().insert(0,sRandNum).append(rand.nextInt(10)).toString();

            cnt++;
        }

        return sRandNum;
    }
}
