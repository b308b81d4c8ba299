/*
 * Builds and checks a fixed four-byte exchange. createRequest emits the command bytes.
 * verifyResponse accepts a reply only if it is exactly four bytes long, echoes command number
 * 13313 in its first short and carries status 0 in its second. The two static methods share no
 * state, so either can be called on its own.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.utility.ShowMemory;

public class GetInfoCommand {

    private static final String LOG_TAG = "GetInfoCmd";

    public static byte[] createRequest() {
        OnePassLogger.d(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));

        // 4 bytes: command code 13313 at offset 0, zero at offset 2
        byte[] asmRequest = new byte[4];
        // 13313 is 0x3401, so the little-endian write puts byte 0x01 at index 0 and 0x34 at index
        // 1.
        ByteUtil.writeShortLE((short) 13313, asmRequest, 0);
        // A zero short is two zero bytes in either byte order, so indexes 2 and 3 both end up 0.
        ByteUtil.writeShort((short) 0, asmRequest, 2);

        OnePassLogger.d(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));
        return asmRequest;
    }

    public static boolean verifyResponse(byte[] asmResponse) throws StatusException {
        OnePassLogger.d(LOG_TAG, ShowMemory.decodeString(""), SPassAdditionalDataContext.decodeString(""));

        // This check runs before the try block, so a wrong length throws without the extra logging
        // in the catch. A null array fails here with NullPointerException.
        if (asmResponse.length != 4) {
            OnePassLogger.e(LOG_TAG, ShowMemory.decodeString(""), SPassAdditionalDataContext.decodeString(""));
            OnePassLogger.d(LOG_TAG, ShowMemory.decodeString(""), SPassAdditionalDataContext.decodeString(""));
            throw new StatusException(ShowMemory.decodeString(""));
        }

        try {
            int commandNumber = ByteUtil.readShortAt(asmResponse, 0);
            if (commandNumber != 13313) {
                OnePassLogger.e(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));
                OnePassLogger.d(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));
                throw new StatusException(SPassAdditionalDataContext.decodeString(""));
            }

            int statusCode = ByteUtil.readShort(asmResponse, 2);
            if (statusCode != 0) {
                OnePassLogger.e(LOG_TAG, ShowMemory.decodeString(""), SPassAdditionalDataContext.decodeString(""));
                OnePassLogger.d(LOG_TAG, ShowMemory.decodeString(""), SPassAdditionalDataContext.decodeString(""));
                throw new StatusException(ShowMemory.decodeString(""));
            }

            return true;

        } catch (StatusException ex) {
            OnePassLogger.e(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString("") + ex.getMessage());
            OnePassLogger.e(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));
            OnePassLogger.d(LOG_TAG, SPassAdditionalDataContext.decodeString(""), ShowMemory.decodeString(""));
            throw ex;
        }
    }

}
