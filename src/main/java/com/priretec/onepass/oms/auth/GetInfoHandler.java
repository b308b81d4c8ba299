/*
 * Answers two cases of the GetInfo command. A request that fails validation gets a response with
 * result code 1. A valid request gets a response with code 0 and kind 1 listing every registered
 * key from AuthManager. Each key becomes a RegistrationPacket: copyInfo first fills its fields and
 * tag list. fillDetails then uses the key handle that copyInfo stored to attach auth packets and,
 * below each one, device records. Lookup failures during this walk are logged and leave gaps
 * instead of failing the request, so only a serialization error turns success into code 1.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.protocol.MessageConstants;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.AuthPacket;
import com.priretec.onepass.oms.model.DeviceRecord;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.model.TokenColumns;
import com.priretec.onepass.oms.sign.FrameHeader;
import com.priretec.onepass.oms.sign.GetInfoCommand;
import com.priretec.onepass.oms.core.sign.GetInfoResponse;
import com.priretec.onepass.oms.sign.RegistrationEntry;
import com.priretec.onepass.oms.sign.RegistrationPacket;

/**
 * GetInfo 명령을 처리하는 핸들러.
 */
public class GetInfoHandler {

    private static final String TAG = "Auth_GetInfo";

    /**
     * Returns null when AuthManager has no key array, and an empty array when it has zero keys.
     */
    private static RegistrationPacket[] buildInfos(Context context) {
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        AuthManager authManager = AuthManager.getInstance(context);
        KeyInfo[] keys = authManager.getKeys();

        if (keys == null) {
            OnePassLogger.w(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return null;
        }

        // Output has one packet per key, in the same order as AuthManager returned them.
        RegistrationPacket[] infos = new RegistrationPacket[keys.length];
        int i = 0;
        while (i < keys.length) {
            infos[i] = new RegistrationPacket();
            // Must run before fillDetails, which reads back the serial set here as the lookup key.
            copyInfo(keys[i], infos[i]);
            fillDetails(authManager, infos[i]);
            i++;
        }
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        return infos;
    }

    /** 결과 코드 1의 응답을 만든다. 직렬화에 실패하면 null */
    private static byte[] buildInfoRequest() {
        // Shared fallback for both failure paths of getInfo; if even this code-1 response cannot
        // be serialized, the caller returns null.
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        GetInfoResponse response = new GetInfoResponse();
        response.setCode((short) 1);
        byte[] buffer;
        try {
            buffer = response.toBytes();
        } catch (StatusException e) {
            OnePassLogger.e(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(e.getMessage()).toString());
            buffer = null;
        }
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        return buffer;
    }

    /**
     * Copies KeyInfo getters into RegistrationPacket setters in a fixed pairing. This follows
     * position, not matching names: for example, getSizeBits goes to setSequence and getFailCount
     * to setTimeout. Keep the pairing when editing.
     */
    private static void copyInfo(KeyInfo info, RegistrationPacket table) {
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        table.setType(info.getType());
        table.setSerial(info.getKeyHandle());
        table.setSequence(info.getSizeBits());
        table.setFlags(info.getAlgorithm());
        table.setTimestamp(info.getTimeout());
        table.setLimit(info.getFlags());
        table.setTimeout(info.getFailCount());
        table.setMode(info.getMinLength());
        table.setStatus(info.getKeyLength());
        table.setOptionalData(info.getPublicKey());
        // The payload is always set to the shared empty array instead of being left unset.
        table.setPayload(MessageConstants.EMPTY_BYTES);

        // The tag list follows the two flags: enabled and locked gives {0x3e07, 0x3e08}; only
        // enabled gives {0x3e07}; only locked gives {0x3e08}; neither leaves setTagList uncalled.
        if (info.isEnabled() && info.isLocked()) {
            table.setTagList(new Short[]{0x3e07, 0x3e08});
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return;
        }

        if (info.isEnabled()) {
            table.setTagList(new Short[]{0x3e07});
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        } else if (info.isLocked()) {
            table.setTagList(new Short[]{0x3e08});
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        } else {
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        }
    }

    /**
     * Builds one FrameHeader per auth packet of this key and nests the device records under each.
     */
    private static void fillDetails(AuthManager authManager, RegistrationPacket packet) {
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        byte[] keyHandle = packet.getSerial();
        AuthPacket[] authPackets = null;
        try {
            authPackets = authManager.getAuthPackets(keyHandle);
        } catch (StatusException e) {
            OnePassLogger.e(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(e.getMessage()).toString());
        }

        // A thrown lookup and a null result are treated alike: the packet keeps no entries but
        // stays in the GetInfo output.
        if (authPackets == null) {
            OnePassLogger.w(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return;
        }

        FrameHeader[] frames = new FrameHeader[authPackets.length];
        int i = 0;
        while (i < authPackets.length) {
            frames[i] = new FrameHeader();
            // Like copyInfo, fields are paired by position, not by name; for example, getErrorCode
            // fills setSerialNumber.
            frames[i].setSerialNumber(authPackets[i].getErrorCode());
            frames[i].setToken(authPackets[i].getRetryCount());
            frames[i].setKind(authPackets[i].getKind());
            frames[i].setLevel(authPackets[i].getFlags());
            frames[i].setMode(authPackets[i].getStatus());
            frames[i].setCode(authPackets[i].getTypeCode());
            frames[i].setStatus(authPackets[i].getMode());

            DeviceRecord[] deviceRecords = null;
            try {
                // Device records are looked up by the auth packet's payload and sequence together.
                deviceRecords = authManager.getDeviceRecords(authPackets[i].getPayload(), authPackets[i].getSequence());
            } catch (StatusException e) {
                OnePassLogger.e(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
                OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(e.getMessage()).toString());
            }

            // If this lookup fails, only this frame lacks entries. For example, with two auth
            // packets where the second lookup throws, frames still has length 2 and frames[1] has
            // no entries.
            if (deviceRecords != null) {
                RegistrationEntry[] entries = new RegistrationEntry[deviceRecords.length];
                int j = 0;
                while (j < deviceRecords.length) {
                    entries[j] = new RegistrationEntry();
                    entries[j].setVersion(deviceRecords[j].getType());
                    entries[j].setLength(deviceRecords[j].getFlags());
                    entries[j].setCount(deviceRecords[j].getStatus());
                    j++;
                }
                frames[i].setEntries(entries);
            }

            i++;
        }
        packet.setEntries(frames);
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
    }

    /**
     * GetInfo 요청을 검증하고 인증기 정보를 담은 응답을 만든다. 실패하면 결과 코드 1의 응답을 돌려준다
     */
    public byte[] getInfo(Context context, byte[] request) {
        OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
        OnePassLogger.i(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(ArrayCopier.toDisplayString(request)).toString());
        GetInfoResponse response = new GetInfoResponse();

        try {
            // Only whether this throws matters; its return value is not used.
            GetInfoCommand.verifyResponse(request);
        } catch (StatusException e) {
            byte[] response1 = buildInfoRequest();
            OnePassLogger.i(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(ArrayCopier.toDisplayString(response1)).toString());
            OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return response1;
        }

        response.setKind((byte) 1);
        // May set null entries when AuthManager has no keys; the response is still sent with code
        // 0.
        response.setEntries(buildInfos(context));
        response.setCode((short) 0);

        try {
            byte[] response2 = response.toBytes();
            OnePassLogger.i(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(ArrayCopier.toDisplayString(response2)).toString());
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return response2;
        } catch (StatusException e) {
            // Serialization failure of the full response falls back to code 1, which is null if
            // that also fails.
            byte[] response3 = buildInfoRequest();
            OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(ArrayCopier.toDisplayString(response3)).toString());
            OnePassLogger.e(TAG, TokenColumns.decode(""), new StringBuilder().insert(0, SPassAdditionalDataContext.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, TokenColumns.decode(""), SPassAdditionalDataContext.decode(""));
            return response3;
        }
    }
}
