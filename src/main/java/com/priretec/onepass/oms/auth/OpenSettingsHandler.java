/*
 * Handles the OpenSettings command. Any request that parses gets a response with code 6; nothing
 * else about the request or the Context affects the reply. If parsing fails, or the code-6
 * response cannot be serialized, buildCommand makes a response with result code 1 instead. That
 * fallback is null when it too cannot be serialized.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;
import com.priretec.onepass.oms.sign.DeregisterCmdResp;
import com.priretec.onepass.oms.core.sign.OpenSettingsRequest;
import com.priretec.onepass.oms.sign.OpenSettingsResponse;

/**
 * OpenSettings 명령을 처리하는 핸들러.
 */
public class OpenSettingsHandler {

    private static final String TAG = "Auth_OpenSettings";

    /** 주어진 결과 코드로 응답을 만든다. 직렬화에 실패하면 null */
    private static byte[] buildCommand(short result) {
        OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));
        OnePassLogger.i(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(result).toString());
        // Error replies use the DeregisterCmdResp format with a result code, not the
        // OpenSettingsResponse type used for success.
        DeregisterCmdResp response = new DeregisterCmdResp();
        response.setResultCode(result);

        byte[] bytes;
        try {
            bytes = response.toBytes();
        } catch (StatusException e) {
            OnePassLogger.e(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(e.getMessage()).toString());
            // Null goes straight back to openSettings, which returns it unchanged to its caller.
            bytes = null;
        }
        OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));

        return bytes;
    }

    /** 요청을 검증하고 코드 6의 응답을 만든다. 실패하면 결과 코드 1의 응답을 돌려준다 */
    public byte[] openSettings(Context context, byte[] request) {
        OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));
        OnePassLogger.i(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(ArrayCopier.toDisplayString(request)).toString());

        try {
            // The parsed request is discarded; this call serves only as validation through its
            // exception.
            OpenSettingsRequest.parse(request);
        } catch (StatusException e) {
            byte[] regCmdResponse = buildCommand((short)1);
            OnePassLogger.e(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(ArrayCopier.toDisplayString(regCmdResponse)).toString());
            OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));
            return regCmdResponse;
        }

        OpenSettingsResponse response = new OpenSettingsResponse();
        // Code 6 is the only success reply; the request's contents never change it.
        response.setCode((short) 6);

        try {
            byte[] openSettingsResponse = response.toBytes();
            OnePassLogger.i(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(ArrayCopier.toDisplayString(openSettingsResponse)).toString());
            OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));

            return openSettingsResponse;
        } catch (StatusException e) {
            // Reached only when the code-6 response fails to serialize; it answers with the same
            // code-1 reply as a parse failure.
            byte[] registerCmdResponse = buildCommand((short)1);
            OnePassLogger.e(TAG, Extension.decode(""), new StringBuilder().insert(0, KeyMaterial.decodeString("")).append(ArrayCopier.toDisplayString(registerCmdResponse)).toString());
            OnePassLogger.d(TAG, Extension.decode(""), KeyMaterial.decodeString(""));
            return registerCmdResponse;
        }

    }
}
