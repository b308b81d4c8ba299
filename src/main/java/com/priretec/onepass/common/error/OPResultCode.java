/*
 * Holds the integer result codes used across the app, the checks that sort a code into a numeric
 * range, and a small string routine. Error codes are mostly BASED_CODE plus an offset, which
 * places them in the 200000 to 299999 band that isAndroid accepts. UAF and ASM codes are written
 * as plain literals in the 2002xx and 208xxx to 209xxx stretches of that same band. The range
 * predicates are independent static tests with no shared state, so callers may apply them in any
 * order. decodeString reverses a two-key XOR, while the decode helpers return text unchanged.
 */
package com.priretec.onepass.common.error;

public class OPResultCode
{
    // 뒤에서부터 번갈아 0x55, 0x13 으로 XOR 하여 문자열을 복원한다.
    public static String decodeString(String s1)
    {
        // Keys are assigned by distance from the end: the last character takes 0x55 and the one
        // before it 0x13. For length 4 the indexes 3, 2, 1, 0 use 0x55, 0x13, 0x55, 0x13, and for
        // length 3 they use 0x55, 0x13, 0x55. Because XOR undoes itself, running the result
        // through again restores the input. A null argument throws NullPointerException at
        // s.length().
        String s = s1;
        String password = "";
        char[] a2 = new char[s.length()];
        for (int i=s.length() - 1; i >= 0; i-- )
        {
            a2[i] = (char)(s.charAt(i) ^ '\u0055');
            // The inner decrement takes the pair's second character within the same pass. When the
            // index just handled is 0, as with odd lengths, there is no partner, so the loop
            // breaks instead of stepping to -1.
            if (i - 1 >= 0)
            {
                i--;
                // '\23' is an octal escape with value 19, which is 0x13.
                a2[i] = (char)(s.charAt(i) ^ '\23');
            }
            else {
                break;
            }
        }
        // The loop above fills every slot of a2, so the result has the same length as the input; a
        // zero-length input skips both loops.
        for (char k : a2) {
            password += k;
        }
        return password;
    }

    // Android 코드 범위
    public static final int BASED_CODE = 200000;

    /**
     * Same value as SERVER_RESULTCODE_SUCCESS, so it passes isServerRange and isServer, not
     * isAndroid.
     */
    public static final int RESULT_OK = 101200;
    /**
     * 206000 is BASED_CODE plus 6000, inside the Android range.
     */
    public static final int ERROR_ACTIVITYRESULT_CANCEL = 206000;

    // 서버 범위 코드 범위
    public static final int SERVER_RESULT_CODE_OK = 100000;
    public final static String SERVER_RESULTCODE_OK = "";
    /**
     * 101200 passes both isServerRange and isServer.
     */
    public final static int    SERVER_RESULTCODE_SUCCESS = 101200;

    public static boolean isServerRange(int code)
    {
        // Half-open interval from 100000 to 199999, which accepts exactly the same codes as
        // isServer below.
        return (code >= OPResultCode.SERVER_RESULT_CODE_OK && code < OPResultCode.BASED_CODE);
    }
    public static boolean isAndroid(int code)
    {
        // Covers codes from BASED_CODE up to 299999. Every BASED_CODE-relative constant falls
        // here, and so does every literal UAF code below, from 200233 to 209255.
        return (code >= OPResultCode.BASED_CODE && code < 300000);
    }
    public static boolean isOMS(int code)
    {
        // Three-digit band from 200 to 299, which overlaps neither the server range nor the
        // Android range.
        return (code >= 200 && code < 300);
    }

    public static boolean isOther(int code)
    {
        // Any negative value. Zero, and so ERROR_UAF_NO_ERROR, matches none of these predicates.
        return (code < 0);
    }

    public static boolean isServer(int code)
    {
        return (code >= 100000 && code < 200000);
    }
    public static boolean isSpass(int code)
    {
        // 10000 to 29999 lies below the server range, so a code here is never also a server or
        // Android code.
        return (code >= 10000 && code < 30000);
    }

    /**
     * Each constant from here on is BASED_CODE plus an offset, for example 200000 + 6005 = 206005.
     * The offsets run from 243 up to 6200, so every one lands inside isAndroid's range.
     */
    public static final int ERROR_REQ_RESPONSE_NULL = BASED_CODE + 6005;
    public static final int ERROR_RES_RESPONSE_NULL = BASED_CODE + 6006;
    public static final int ERROR_REQRESVALUE_AUTH = BASED_CODE + 6008;
    public static final int ERROR_REQRESVALUE_REG = BASED_CODE + 6009;
    public static final int ERROR_REQRESVALUE_DEREG = BASED_CODE + 6010;

    public static final int ERROR_NO_AAIDINFO = BASED_CODE + 6012;

    public static final int ERROR_NETWORK = BASED_CODE + 6019;

    public static final int ERROR_SECURETOKEN_NULL = BASED_CODE + 6035;

    public static final int ERROR_CRYPTO_PBKDF2 = BASED_CODE + 6200;

    public static final int ERROR_AES_ENCRYPTION = BASED_CODE + 6094;

    public static final int ERROR_NOTFOUND_AUTHINFO = BASED_CODE + 6087;

    public static final int ERROR_BIOTOKEN_LOCALTOKEN_NULL = BASED_CODE + 6072;

    public static final int ERROR_SQLITEDB_GETFAIL = BASED_CODE + 6071;

    public static final int ERROR_CMP_ISSUE = BASED_CODE + 6061;

    public static final int ERROR_UPDATE_CERTIFICATE_NULL = BASED_CODE + 6104;

    public static final int ERROR_KEYSTORE_DECRYPTION = BASED_CODE + 6074;
    public static final int ERROR_KEYSTORE_ENCRYPTION = BASED_CODE + 6075;
    public static final int ERROR_KEYSTORE_DELETE = BASED_CODE + 6076;
    public static final int ERROR_KEYSTORE_GETPRIKEY = BASED_CODE + 6077;
    public static final int ERROR_KEYSTORE_GETPUBKEY = BASED_CODE + 6078;
    public static final int ERROR_UAFCLIENT_DISCFAIL = BASED_CODE + 6046;
    public static final int ERROR_UNSUPPORTEDENCODING = BASED_CODE + 6095;

    public static final int ERROR_TOKEN_STATUSFAIL = BASED_CODE + 6043;
    public static final int ERROR_EXCUTEJOB_FAIL = BASED_CODE + 6017;
    public static final int ERROR_UAFREQUEST_DECODING = BASED_CODE + 6003;
    public static final int ERROR_RETURNUAFREQUEST_NULL = BASED_CODE + 6004;

    public static final int ERROR_EXCUTEJOB_NULL = BASED_CODE + 6018;

    public static final int ERROR_TRANSACTION_NULL = BASED_CODE + 6079;
    public static final int ERROR_NOTDEFINED_JOBTYPE = BASED_CODE + 6045;
    public static final int ERROR_JSONPARSING = BASED_CODE + 6020;
    public static final int ERROR_AES_DECRYPTION = BASED_CODE + 6093;
    public static final int ERROR_SIGNDATA_NULL = BASED_CODE + 6098;
    public static final int ERROR_PUBKEY_PUREKEYPARSING = BASED_CODE + 6096;
    public static final int ERROR_PUBKEY_NULL = BASED_CODE + 6089;
    public static final int ERROR_NOTFOUND_OID = BASED_CODE + 6088;
    public static final int ERROR_ISSUED_CERTIFICATE_NULL = BASED_CODE + 6092;
    public static final int ERROR_ISSUEINFO_NULL = BASED_CODE + 6090;
    public static final int ERROR_NOTSUPPORTED = BASED_CODE + 6026;
    public static final int ERROR_PROTOCOL_NORECVDATA = BASED_CODE + 6021;
    public static final int ERROR_SECURETOKEN_MAC = BASED_CODE + 6040;
    public static final int ERROR_TOKEN_SERVERTOKEN = BASED_CODE + 6054;
    public static final int ERROR_MISSMATCH_ISSUTYPE = BASED_CODE + 6091;
    public static final int ERROR_ADDITIONALINFO_NULL = BASED_CODE + 6099;
    public static final int ERROR_NAMENOTFOUNDEXCEPTION =  BASED_CODE + 6024;
    public static final int ERROR_PDFSIGN_NULL =  BASED_CODE + 6083;
    public static final int ERROR_PDFSIGN_TOKENDATA_NULL =  BASED_CODE + 6084;
    public static final int ERROR_PDFSIGN_PUREKEY_NULL =  BASED_CODE + 6085;
    public static final int ERROR_PDFSIGN_CERTIFICATE_NULL =  BASED_CODE + 6086;
    public static final int ERROR_DISALLOWED_ISSUEPRICERT =  BASED_CODE + 6097;
    public static final int ERROR_DISCOVERY_FAIL =  BASED_CODE + 6027;
    public static final int ERROR_NOTDEFINE_CACODE =  BASED_CODE + 6080;
    public static final int ERROR_PARAM_INVALID =  BASED_CODE + 6028;
    public static final int ERROR_ALREADY_PROCESSING =  BASED_CODE + 6073;
    public static final int ERROR_DISMATCH_PLAIN =  BASED_CODE + 6057;
    /**
     * Offset 243 gives 200243, which sits among the ASM literals 200239 to 200253 further down
     * rather than with the 206xxx codes.
     */
    public static final int ERROR_UAF_ASM_LOCKOUT =  BASED_CODE + 243;

    public static final int ERROR_CMP_EXCEPTION =  BASED_CODE + 6059;
    public static final int ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND =  BASED_CODE + 6055;
    public static final int ERROR_CMP_PKCS8 =  BASED_CODE + 6060;
    public static final int ERROR_ALLOWEDLIST_NULL =  BASED_CODE + 6082;
    public static final int ERROR_TOKEN_COMBINE =  BASED_CODE + 6044;
    public static final int ERROR_P7SIGN_NULL =  BASED_CODE + 6062;
    public static final int ERROR_P7SIGN_PUREKEY_NULL =  BASED_CODE + 6066;
    public static final int ERROR_P7SIGN_TOKENDATA_NULL =  BASED_CODE + 6065;
    public static final int ERROR_P7SIGN_CERTIFICATE_NULL =  BASED_CODE + 6067;
    public static final int ERROR_P7SIGN_EXCEPTION =  BASED_CODE + 6063;
    public static final int ERROR_P7SIGN_RESPONSE =  BASED_CODE + 6064;
    public static final int ERROR_LOADINGFAIL_LIB =  BASED_CODE + 6058;
    public static final int ERROR_TOKEN_LOCALTOKEN =  BASED_CODE + 6053;
    public static final int ERROR_TOKEN_ENCDATA_NULL =  BASED_CODE + 6051;
    public static final int ERROR_TOKEN_ENCKEY_NULL =  BASED_CODE + 6052;
    public static final int ERROR_TOKEN_LOCALTOKEN_NULL =  BASED_CODE + 6056;
    public static final int ERROR_AAIDLIST_NULL =  BASED_CODE + 6029;
    public static final int ERROR_NORMAL_EXCEPTION =  BASED_CODE + 6039;
    public static final int ERROR_TOKEN_NOTEXISTS =  BASED_CODE + 6042;
    public static final int ERROR_TOKEN_ALREADYEXISTS =  BASED_CODE + 6041;
    public static final int ERROR_P7SIGN_VIEWPLAIN =  BASED_CODE + 6069;
    public static final int ERROR_UPDATECERT_CMP =  BASED_CODE + 6070;
    public static final int ERROR_PLAIN_NULL =  BASED_CODE + 6081;

    // UAF 범위
    // UAF 로 부터 받은 내용 중 결과 값

    // [정의 되지 않은 에러]
    public static final int ERROR_UAF_UNKNOWN = 209255;// [UAF] UNKNOWN
    // [오류 없음]
    public static final int ERROR_UAF_NO_ERROR = 0;// [UAF] OK
    // [어딘가 비어있을 때]
    public static final int ERROR_UAF_EMPTY_VALUE = 208008;// [UAF] 어딘가 null 이거나 내부적으로 빈 값.
    public static final int ERROR_UAF_MISSING_VALUE = 208010;// [UAF] 값을 찾을 수 없다.
    public static final int ERROR_UAF_NULL_VALUE = 208009;// [UAF] Null 포인터.
    // [값이 맞지 않을 때]
    public static final int ERROR_UAF_INVALID_VALUE = 208012;// [UAF] 벨류가 맞지 않다.
    public static final int ERROR_UAF_INVALID_JSON = 208013;// [UAF] JSON 값이 올바르지 않다.
    public static final int ERROR_UAF_INVALID_FACETID = 208014;// [UAF] Facet ID가 올바르지않다.
    // [사이즈 체크]
    public static final int ERROR_UAF_BUFFER_SIZE_OUT = 208011;// [UAF] 버퍼사이즈를 초과함.
    // [컨텐츠 타입]
    public static final int ERROR_UAF_ERROR_CONTENT_TYPE = 209010;// [UAF] 컨텐츠 타입 오류.
    // [채널 Redirect]
    public static final int ERROR_UAF_FAIL_REDIRECT = 209011;// [ACTIVITY] 이동 디렉션에 실패.
    // [수신받은 데이터]
    public static final int ERROR_UAF_NULL_RECVDATA = 209013;// [ACTIVITY] 수신 데이터가 null이다.
    // [UAF타입]
    public static final int ERROR_UAF_INVALID_UAFTYPE = 209020;// [ACTIVITY] UAF타입오류
    public static final int ERROR_UAF_INVALID_REQUESTCODE = 209021;// [ACTIVITY] 요청 코드 오류

    public static final int ERROR_UAF_NO_SUITABLE_AUTHNR = 209005;// [UAF] 적합한 인증장치 없음.
    // [ASM의 응답 메세지 error code]
    public static final int ERROR_UAF_NO_ADDITIONAL_AUTHNR = 209008;
    public static final int ERROR_UAF_PROTOCOL_ERROR = 209006;// [UAF] INVALID 요청 구조. SPEC참조.
    public static final int ERROR_UAF_UNTRUSTED_FACET_ID = 209007;// [UAF] FacetID를 확인할 수 없음.
    // [UAFRequest 내 필요한 값들이 null]
    public static final int ERROR_UAF_NULL_ASMMSG = 209016;// [UAF] 필요한 asmMessage가 null
    public static final int ERROR_UAF_NULL_FCP = 209017;// [UAF] 필요한 FinalChallengeParams값이 null
    public static final int ERROR_UAF_NULL_USERNAME_FC = 209019;// [UAF] 변환된 FinalChallengekey의
    // UserName이 null값이거나 존재하지않음.
    public static final int ERROR_UAF_ASM_NOTFOUND_PRIVATEKEY = 200239;
    public static final int ERROR_UAF_ASM_WRAPKEY = 200240;
    public static final int ERROR_UAF_ASM_TRYOVERED = 200241;
    public static final int ERROR_UAF_ASM_LICENSE = 200242;
    public static final int ERROR_UAF_ASM_KeystoreKeyGenFail = 200244;
    public static final int ERROR_UAF_ASM_KeystoreNoSuchAlgorithm = 200245;
    public static final int ERROR_UAF_ASM_KeystoreInvalidKey = 200246;
    public static final int ERROR_UAF_ASM_KeystoreKeyPermanentlyInvalidated = 200247;
    public static final int ERROR_UAF_ASM_KeystoreKeyNotFoundPrivateKey = 200248;
    public static final int ERROR_UAF_ASM_KeystoreUnrecoverableKey = 200249;
    public static final int ERROR_UAF_ASM_KeystoreException = 200250;
    /**
     * 200233 lies below the other Keystore codes, which run from 200244 to 200250.
     */
    public static final int ERROR_UAF_ASM_KeystoreSignatureException = 200233;
    public static final int ERROR_UAF_TIMEOVER = 200253;

    //user_canceled
    public final static int USER_CANCELLED          = 209003;

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        // Unlike decodeString, no character is altered; the same reference comes back, so a null
        // input gives null.
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decryptString(String value) {
        return value;
    }
}
