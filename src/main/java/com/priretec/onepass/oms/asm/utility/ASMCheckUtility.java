package com.priretec.onepass.oms.asm.utility;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.core.text.GetInfoLabels;

public class ASMCheckUtility {
    private static final String TAG = "ASMCheckUtility";

    private static int countUpperCase(byte[] bytes, int length) {
        int count = 0;
        for(int i = 0; i < length; ++i) {
            if(bytes[i] >= (byte)0x41 && bytes[i] <= (byte)0x5A) {
                ++count;
            }
        }
        return count;
    }

    private static int countLowerCase(byte[] bytes, int length) {
        int count = 0;
        for(int i = 0; i < length; ++i) {
            if(bytes[i] >= (byte)0x61 && bytes[i] <= (byte)0x7A) {
                ++count;
            }
        }
        return count;
    }

    private static int countDigits(byte[] bytes, int length) {
        int count = 0;
        for(int i = 0; i < length; ++i) {
            if(bytes[i] >= (byte)0x30 && bytes[i] <= (byte)0x39) {
                ++count;
            }
        }
        return count;
    }

    private static int checkAscending(byte[] bytes, int length) {//연속 순서 검사
        for(int i = 1; i < length; ++i) {
            if(!(bytes[i] == (byte)0x30 && bytes[i - 1] == (byte)0x39)) {
                if(bytes[i] != bytes[i - 1] + 1) {
                    return 1;
                }
            }
        }
        return -1;
    }

    private static int checkDescending(byte[] bytes, int length) {//역순서 검사
        for(int i = 1; i < length; ++i) {
            if(!(bytes[i] == (byte)0x39 && bytes[i - 1] == (byte)0x30)) {
                if(bytes[i] != bytes[i - 1] - 1) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /*
     * 길이: 최소 8글자 이상, 영어+숫자 조합 여부 확인.
     * return: -400: 길이 부족, -404: 조합 오류, 1: 정상
     */
    private int checkMinLengthCombi(byte[] bytes, int length) {
        if(length < 8) {
            return -400;
        }
        else{
            if(checkEngNumCombi(bytes, length) < 0) {
                return -404;
            }
        }
        return 1;
    }

    //return :  -1:숫자 없음, -2: 영문 없음
    public static int checkEngNumCombi(byte[] bytes, int length) {//영문, 숫자 조합 확인.
        boolean checkNum = false;
        boolean checkEng = false;

        checkNum = countDigits(bytes, length)<=0?false:true; //숫자 카운트 확인
        checkEng = countUpperCase(bytes, length)<=0?false:true; //영문 카운트 확인
        checkEng |= countLowerCase(bytes, length)<=0?false:true; //영문 카운트 확인

        //숫자가 0이면, -1:숫자 없음
        if(!checkNum) { //숫자 없음, 오류
            return -1;
        }
        if(!(checkEng)) { //영문 없음, 오류
            return -2;
        }

        return 1; //OK
    }

    //숫자인 패스워드인지 확인
    //param: byte_value: array, data_length: input data[byte] length
    //return value: true:숫자, false: 숫자 아님.
    public static boolean checkNumToByteArray(byte[] byte_value, int data_length) {//숫자인 패스워드인지 확인
        int count = 0;
        for(int i = 0; i < data_length; ++i) {
            boolean checkNum = byte_value[i] >= (byte)0x30 && byte_value[i] <= (byte)0x39;
            if(checkNum) {
                ++count; //숫자 카운트
            }
            else {
                continue; //숫자 아닌 문자 카운트 X
            }
        }
        OnePassLogger.i(TAG, GetInfoLabels.decode(""), LocalFailCountContext.decode("")+data_length+GetInfoLabels.decode("")+count);
        if(data_length == count)
            return true;

        return false;
    }

    //오름차순, 내림차순 패턴 여부 PW인지 확인
    //param: byte_value: array, data_length: input data[byte] length
    //return value: 1:연속 패턴 없음 정상. -1: 연속 패턴 있음.
    public static int checkSeq(byte[] byte_value, int data_length) {//연속 순서 패턴, 역순서 확인
        //오름차순 패턴 확인: 123, abc ...
        if(checkAscending(byte_value, data_length) < 0) {
            return -1;
        }
        //내림차순 패턴 확인: dcb, 4321 ...
        if(checkDescending(byte_value, data_length) < 0) {
            return -1;
        }

        return 1; //OK
    }

    //오름차순, 내림차순 패턴 여부 PW인지 확인
    //param: byte_value: array, data_length: 허용하지 않는 연속 길이
    //return value: true:연속 패턴 없음 정상. false: 연속 패턴 있음.
    public static boolean checkSeqA(byte[] byte_value, int data_length) {//연속 순서 패턴, 역순서 확인
        return passwd_count(byte_value, data_length) & passwd_count_rv(byte_value, data_length);
    }

    //모두 동일한 패턴 여부 PW인지 확인
    //param: byte_value: array, data_length: input data[byte] length
    //return value: 1:모두 동일패턴 없음 정상. -1: 모두 동일패턴 있음.
    public static int checkUni(byte[] byte_value, int data_length) {
        byte ch = byte_value[0];
        for(int i = 1; i < data_length; ++i){
            if(byte_value[i] != ch){
                return 1;//OK
            }
        }
        return -1; //error
    }

    /* param: pt_password = password, pt_length = 허용하지 않는 연속 길이 */
    // 연속된 문자열(오름차순) 확인
    // return: 연속 길이가 pt_length 미만이면 true
    public static boolean passwd_count(byte[] pt_password, int pt_length) {
        int i;
        int    pword_len = pt_password.length;
        int    cnt = 1;

        for (i = 0; i < pword_len; ) {
            char c1 = (char) pt_password[i];
            i++;
            if (i == pword_len) {
                break;
            }

            char c2 = (char) pt_password[i];
            if ((char)(c1 + 1) == c2) {
                cnt++;
            } else {
                cnt = 1;
            }

            if (cnt >= pt_length) {
                break;
            }
        }

        return (cnt < pt_length) ? true : false;
    }

    /* param: pt_password = password, pt_length = 허용하지 않는 연속 길이 */
    // 연속된 문자열(내림차순) 확인
    // return: 연속 길이가 pt_length 미만이면 true, 비어 있으면 false
    public static boolean passwd_count_rv(byte[] pt_password, int pt_length) {

        if (pt_password == null || pt_password.length <= 0) {
            return false;
        }

        int i;
        int pword_len = pt_password.length;
        int cnt = 1;

        for (i = 0; i < pword_len; ) {
            char c1 = (char) pt_password[i];
            i++;
            if (i == pword_len) {
                break;
            }

            char c2 = (char) pt_password[i];
            if ((char)(c1 - 1) == c2) {
                cnt++;
            } else {
                cnt = 1;
            }

            if (cnt >= pt_length) {
                break;
            }
        }

        return (cnt < pt_length) ? true : false;
    }

    /* param: pt_password = password, pt_length = 허용하지 않는 연속 길이 */
    // 같은 글자가 연속으로 나오는지 확인
    // return: 연속 길이가 pt_length 미만이면 true, 비어 있으면 false
    public static boolean passwd_count_same(byte[] pt_password, int pt_length) {

        if (pt_password == null || pt_password.length <= 0) {
            return false;
        }

        int i;
        int pword_len = pt_password.length;
        int cnt = 1;

        for (i = 0; i < pword_len; ) {
            char c1 = (char) pt_password[i];
            i++;
            if (i == pword_len) {
                break;
            }

            char c2 = (char) pt_password[i];
            if (c1 == c2) {
                cnt++;
            } else {
                cnt = 1;
            }

            if (cnt >= pt_length) {
                break;
            }
        }

        return (cnt < pt_length) ? true : false;
    }
}
