// Stand-in for the key-storage SDK's exception (com.raonsecure.ksw, a vendor SDK not available
// in this build): a message and an error code.
package com.raonsecure.ksw;

public class RSKSWException extends Exception {
    private static final long serialVersionUID = 1L;

    public int errorCode;

    public RSKSWException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
