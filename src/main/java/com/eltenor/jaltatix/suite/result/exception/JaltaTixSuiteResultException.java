/*
 * Carries a numeric error code and a text for failures in verifying tokens and reading result
 * data. A static table maps each code constant to a default text. Callers either pass a code
 * alone, which is looked up in the table, or supply their own text. getMessage joins code and text
 * into one line such as "[1002] Error Message : Verify fail, token expired".
 */
package com.eltenor.jaltatix.suite.result.exception;

import java.util.HashMap;
import java.util.Map;

public class JaltaTixSuiteResultException extends Exception {

    /**
     * Codes in the 1000s are verification failures. 2001, 3001, 4001, 5001 and 5002 cover key
     * spec, result data, token, key file and key string problems, as their table texts say.
     */
    public static final int ERROR_VERIFY_FAIL = 1001;
    public static final int ERROR_VERIFY_FAIL_EXPIRED_TOKEN = 1002;
    public static final int ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY_SPEC = 1003;
    public static final int ERROR_VERIFY_FAIL_UNSUPPORTED_JWT_ALGORITHM = 1004;
    public static final int ERROR_VERIFY_FAIL_NOT_INIT_SIGNATURE = 1005;
    public static final int ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY = 1006;
    public static final int ERROR_VERIFY_FAIL_BY_FOLDER = 1007;
    public static final int ERROR_INVALID_PUBLIC_KEY_SPEC = 2001;
    public static final int ERROR_INVALID_RESULT_DATA = 3001;
    public static final int ERROR_INVALID_JWT = 4001;
    public static final int ERROR_INVALID_PUBLIC_PEM_FILE = 5001;
    public static final int ERROR_INVALID_ARGUMENT = 5002;

    /**
     * Filled once in the static block and only read afterwards. getErrorMessage supplies a
     * fallback text for codes with no entry.
     */
    private static final Map<Integer, String> errorMessages = new HashMap<Integer, String>();

    static {
        errorMessages.put(ERROR_VERIFY_FAIL, "JWT verify fail");
        errorMessages.put(ERROR_VERIFY_FAIL_EXPIRED_TOKEN, "Verify fail, token expired");
        errorMessages.put(ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY_SPEC, "Verify fail, invalid public key spec");
        errorMessages.put(ERROR_VERIFY_FAIL_UNSUPPORTED_JWT_ALGORITHM, "Verify fail, unsupported JWT algorithm");
        errorMessages.put(ERROR_VERIFY_FAIL_NOT_INIT_SIGNATURE, "Verify fail, signature object not initialized");
        errorMessages.put(ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY, "Verify fail, Invalid PublicKey");
        errorMessages.put(ERROR_VERIFY_FAIL_BY_FOLDER, "Verify fail, for all pem file in folder");
        errorMessages.put(ERROR_INVALID_PUBLIC_KEY_SPEC, "Invalid pub key spec");
        errorMessages.put(ERROR_INVALID_RESULT_DATA, "This result data is not accepted into JaltaTixSuite");
        errorMessages.put(ERROR_INVALID_JWT, "This token is invalid JWT spec");
        errorMessages.put(ERROR_INVALID_PUBLIC_PEM_FILE, "This file is not public pem file");
        errorMessages.put(ERROR_INVALID_ARGUMENT, "decode fail, unsupported pub key string");
    }

    private int errorCode;
    private String errorMessage;

    /**
     * Leaves errorCode at its default 0, so getMessage reads "[0] Error Message : " followed by
     * the given text.
     */
    public JaltaTixSuiteResultException(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public JaltaTixSuiteResultException(int errorCode) {
        super();
        this.errorCode = errorCode;
        // A code with no table entry, such as 9999, gets the text "unknown error code".
        this.errorMessage = getErrorMessage(this.errorCode);
    }

    public JaltaTixSuiteResultException(int errorCode, String errorMessage) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The cause goes to the superclass, so getCause and printed stack traces show the underlying
     * failure.
     */
    public JaltaTixSuiteResultException(int errorCode, String errorMessage, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Looks up whatever code is passed rather than this instance's own code, so it acts as a plain
     * table lookup.
     */
    public String getErrorMessage(int errorCode) {
        return errorMessages.getOrDefault(errorCode , "unknown error code");
    }

    @Override
    public String getMessage() {
        StringBuilder stringBuilder = new StringBuilder().append( "[").append(this.errorCode).append("] Error Message : ");
        // A null text, which the text-taking constructors allow, is printed as "unknown error
        // code".
        return stringBuilder.append(this.errorMessage==null ? "unknown error code" : this.errorMessage).toString();
    }
}
