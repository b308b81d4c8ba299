/*
 * Holds fixed error message texts, some in English and some in Korean, as public constants for
 * callers to show or log. decodeString is separate from them: it reverses a per-character XOR over
 * a whole string and uses none of the constants.
 */
package com.priretec.onepass.pattern.core;

public class PatternErrorMessages {
    public static final String hashCreateError = "failed to create HASH";
    public static final String srCreateError = "failed to create SR";
    public static final String patternDecryptError = "failed to Decrypt Pattern";
    public static final String keyMissingError = "no Key Value";
    public static final String decryptError = "failed to Decrypt";
    public static final String keyStoreError = "failed to create craete Key Store Instance";
    public static final String base64EncodeError = "failed to Base64 Encoding";
    public static final String keyDeleteError = "failed to delete KEY";
    public static final String fileSaveError = "파일 저장에 실패했습니다";
    public static final String sqlCloseError = "failed to Close SQL";
    public static final String sqlOpenError = "failed to Open SQL";
    public static final String patternEncryptError = "failed to Encrypt Pattern";
    public static final String dataDeleteError = "failed to Delete Data";
    public static final String internalError = "내부 오류입니다";
    public static final String dataFileMissingError = "데이터 파일이 존재하지 않습니다";
    public static final String encryptError = "failed to Encrypt";
    public static final String base64DecodeError = "failed to Base64 Decoding";
    public static final String dataInsertError = "failed to Insert Data";
    public static final String dbTableError = "filaed to generate DB Table";
    public static final String unregisteredDataError = "등록된 데이터가 없습니다";
    public static final String noRegisteredDataError = "no Registered Data";
    public static final String keyCreateError = "failed to create KEY";
    public static final String fileLoadError = "파일 로딩에 실패했습니다";

    public PatternErrorMessages() {
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x5f and 0x74.
    public static String decodeString(String encoded) {
        int position = encoded.length();
        char[] decoded = new char[position];
        // position now holds the last index. An empty input gives -1, so the loop never runs and
        // an empty string is returned.
        --position;

        for(int index = position; index >= 0; --index) {
            char current = encoded.charAt(index);
            position = index - 1;
            // The keys are paired from the end of the string. For a 3-char input, index 2 uses 95,
            // index 1 uses 116 and index 0 uses 95. So the length's parity decides which key the
            // first character gets.
            decoded[index] = (char)(current ^ 95);
            // With an odd length the last step reaches index 0, which has no left neighbour, so
            // the loop stops before reading index -1.
            if (position < 0) {
                break;
            }

            decoded[position] = (char)(encoded.charAt(position) ^ 116);
            // Together with the loop's own decrement, this moves two positions per pass. Because
            // XOR undoes itself, running the method on its own output gives back the input.
            index = index - 1;
        }

        return new String(decoded);
    }
}
