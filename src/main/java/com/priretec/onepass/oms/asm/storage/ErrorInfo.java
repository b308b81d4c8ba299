/*
 * Holds one short error code and renders it between two pieces of decoded text for display or
 * logging.
 */
package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

public class ErrorInfo {
    private short code;

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder();
        // The code prints as its decimal value, and it is 0 if setCode was never called.
        msg.append(GetRegistrationsOut.decode("")).append(code).append(TokenTable.decodeString(""));
        return msg.toString();
    }
}
