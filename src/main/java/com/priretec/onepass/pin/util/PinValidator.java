/*
 * Static checks on keypad input, working on bytes or strings. They cover length and
 * character-class mix, strictly ascending or descending sequences, identical bytes, and runs of
 * consecutive or repeated characters, plus a decrypt helper built on app.keypad.KeyCipher. The
 * byte checks look only at the first length entries, and each returns a negative number when its
 * rule is hit.
 */
package com.priretec.onepass.pin.util;

import app.keypad.KeyCipher;

import com.priretec.onepass.pin.PinTextDecoder;

public class PinValidator {

    private StringBuffer buffer;

    /**
     * Returns -1 only when every byte is one more than the previous, with 9 followed by 0 counted
     * as a step. So "7890" counts as ascending, while "1235" returns 1.
     */
    private static int checkAscendingBytes(byte[] chars, int length) {
        for (int i = 1; i < length; i++) {
            // 9 다음의 0은 증가로 간주함
            if ((chars[i] == '0' && chars[i-1] == '9')) { continue; }
            if (chars[i] != chars[i-1] + 1) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * 대문자 갯수 검사
     *
     * @param chars 검사할 byte 배열
     * @param length 검사 길이
     * @return 대문자 갯수
     */
    private static int countUppercase(byte[] chars, int length) {
        int nUp=0;
        for(int i=0; i<length; i++) {
            if(chars[i] >= 'A' && chars[i] <= 'Z') nUp++;
        }
        return nUp;
    }

    /**
     * Requires at least 8 bytes (else -400), then the checkComplexity mix (else -404); 1 means
     * both passed.
     */
    private int validateBytes(byte[] chars, int length) {
        // 길이 검사
        if (length < 8) { return -400; }

        // 조합 검사
        if (checkComplexity(chars, length) < 0) { return -404; }

        return 1;
    }

    /**
     * Compares each byte with the first: -1 means all are equal, 1 means some differ. chars needs
     * at least one element, because chars[0] is read even when length is 0.
     */
    public static int allSameBytes(byte[] chars, int length) {
        int i, c = chars[0];
        for (i = 1; i < length; i++) {
            if (chars[i] != c){ return 1; }
        }
        return -1;
    }

    public static boolean isValidSequence(String key, int nSize){
        if( !hasAscendingRun(key, nSize) ){ return false; }
        if( !hasDescendingRun(key, nSize) ){ return false; }
        return true;
    }

    // 연속 증가 구간이 nSize 미만이면 true
    public static boolean hasAscendingRun(String sKey, int nSize){
        // Counts the current run of chars, each one above the last, resets to 1 on a break and
        // stops once the run reaches nSize. With nSize 3, "a12345" stops at "123" and returns
        // false, while "1325" returns true.
        int nCur = 1;
        for(int i=0; i<sKey.length(); ){
            char cKey = sKey.charAt(i++);
            if( i==sKey.length() ){ break; }
            if( (char)(cKey+1) == sKey.charAt(i) ){ nCur++; }
            else{ nCur = 1; }

            if( nCur >= nSize ){ break; }
        }
        return nCur < nSize;
    }

    // 연속 감소 구간이 nSize 미만이면 true
    public static boolean hasDescendingRun(String sKey, int nSize){
        int nCur = 1;
        for(int i=0; i<sKey.length(); ){
            char cKey = sKey.charAt(i++);
            if( i==sKey.length() ){ break; }
            if( (char)(cKey-1) == sKey.charAt(i) ){ nCur++; }
            else{ nCur = 1; }

            if( nCur >= nSize ){ break; }
        }
        return nCur < nSize;
    }

    // 같은 문자의 반복 구간이 nSize 미만이면 true
    public static boolean hasRepeatedRun(String sKey, int nSize){
        // Same scan as hasAscendingRun but counting equal neighbours, so "aaab" with nSize 3
        // returns false.
        int nCur = 1;
        for(int i=0; i<sKey.length(); ){
            char cKey = sKey.charAt(i++);
            if( i==sKey.length() ){ break; }
            if( cKey == sKey.charAt(i) ){ nCur++; }
            else{ nCur = 1; }

            if( nCur >= nSize ){ break; }
        }
        return nCur < nSize;
    }

    /**
     * encData를 key로 복호화한다.
     *
     * @param encData 복호화할 암호화된 데이터
     * @param key 복호화에 사용하는 key
     * @param seedLength 복호화 결과를 담을 버퍼의 길이
     * @return 복호화 된 데이터
     */
    public static byte[] decrypt(String encData, byte[] key, int seedLength) {
    	// Stays null if creating or keying the cipher throws before the buffer is allocated;
    	// exceptions are only printed, so callers must check for null.
    	byte[] rawKey1 = null;
        try {
            PinTextDecoder.decodeString("");
            KeyCipher seed1 = new KeyCipher();

            seed1.setKey(key);

            rawKey1 = new byte[seedLength];
            seed1.decryptKeyCodes(encData, rawKey1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawKey1;
    }

    /**
     * Mirror of checkAscendingBytes: returns -1 only when each byte is one less than the previous,
     * with 0 followed by 9 allowed, so "3210987" returns -1.
     */
    private static int checkDescendingBytes(byte[] chars, int length) {
        for (int i = 1; i < length; i++) {
            if( chars[i] == '9' && chars[i-1] == '0' ){ continue; }
            if (chars[i] != chars[i-1] - 1) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Needs at least one digit (else -1) and at least one ASCII letter of either case (else -2);
     * "abcdefgh" gives -1 and "12345678" gives -2.
     */
    public static int checkComplexity(byte[] chars, int length) {
        int nNu=countDigits(chars, length);
        int nUp=countUppercase(chars, length);
        int nDo=countLowercase(chars, length);
        if( nNu == 0 ){ return -1; }
        if( nUp == 0 && nDo == 0 ){ return -2; }

        return 1;
    }

    private static int countDigits(byte[] chars, int length) {
        int nNum=0;
        for(int i=0; i<length; i++) {
            if(chars[i] >= '0' && chars[i] <= '9') nNum++;
        }
        return nNum;
    }

    private static int countLowercase(byte[] chars, int length) {
        int nLow=0;
        for(int i=0; i<length; i++) {
            if(chars[i] >= 'a' && chars[i] <= 'z') nLow++;
        }
        return nLow;
    }

    /**
     * Returns -1 when the first length bytes form one ascending or one descending sequence, and 1
     * otherwise.
     */
    public static int checkNoSequence(byte[] chars, int length) {
        if (checkAscendingBytes(chars, length) < 0) {
            return -1;
        } else if (checkDescendingBytes(chars, length) < 0) {
            return -1;
        }
        return 1;
    }
}
