/*
 * Builds and parses the framed messages of a certificate-transfer exchange. Every outgoing message
 * starts with a 21-byte header (a carrier byte and a space-padded 20-byte phone number) and goes
 * through KSClient.encrypt; every reply is first unwrapped with KSClient.decrypt. parseHeader or
 * handleResponse must store the peer's public key and sign mode before buildRsaRequest or
 * buildEmeRequest can run. Those builders pick a random seed and derive from it the SEED key, IV
 * and MAC key that every later seedEncrypt, seedDecrypt and verifyMac call reads from instance
 * fields. parseKeyResponse or parseTypedResponse then fills the key lists by response type, and
 * signFile signs with them and packs the result into one encrypted upload.
 */
package com.priretec.onepass.common.crypto.ks;

import util.StringBuilders;

import android.content.Context;

import com.priretec.onepass.common.error.OPResultCode;

/**
 * Holds the state of one exchange in instance fields, so one object should serve one exchange from
 * header parsing through signing.
 */
public class KSHsm {
    private static final int KEY_BYTES = 32;

    private static final int DIGEST_SIZE = 20;

    private static final String EMPTY_TEXT = "";

    /**
     * Wraps and unwraps the outer layer of every message and computes the MAC that verifyMac
     * compares.
     */
    private KSClient client = null;

    /**
     * Session MAC key, copied from bytes 32 to 51 of the 60-byte digest chain in deriveKeys.
     */
    private byte[] macKey = null;

    /**
     * Session SEED key, copied from bytes 16 to 31 of the digest chain in deriveKeys.
     */
    private byte[] cipherKey = null;

    /**
     * Session CBC IV, copied from the first 16 bytes of the digest chain in deriveKeys.
     */
    private byte[] cipherIv = null;

    /**
     * Raw entry table from the last header parse; a zero table length leaves the previous value in
     * place.
     */
    private byte[] tableData;

    /**
     * Last byte of the most recent handleResponse plaintext, which chooses between parsing and an
     * error code.
     */
    private byte statusCode;

    /**
     * First byte of a header reply; signFile calls pkcs1Sign when it is 1 and pkcs1SignOther for
     * any other value.
     */
    protected byte signMode;

    /**
     * Length of the public key in the last header reply, read from its bytes 1 and 2 as a
     * big-endian value.
     */
    private int dataLength;

    /**
     * Single keys (types -1, 1, 2, 3) or counted keys (types 17, 18, 19) taken from a key
     * response.
     */
    protected byte[][] keyList;

    /**
     * 20-byte keys from types 4 and 20, used by signFile when the certificate key gives a 128-byte
     * block.
     */
    protected byte[][] keyListPrimary;

    /**
     * 32-byte keys from types 4 and 20, used by signFile when the certificate key gives a 256-byte
     * block.
     */
    protected byte[][] keyListAlt;

    /**
     * Key count read from byte 2 of the key payload for types 17 to 20; the single-key types leave
     * it unchanged.
     */
    protected int keyCount;

    /**
     * Second length-prefixed field of a MAC-checked reply, stored only after the MAC matches.
     */
    byte[] tagData;

    /**
     * Entries split out of the header table, each without its closing ';'.
     */
    protected byte[][] entries;

    protected int entryCount;

    /**
     * Set to -102 only when signFile fails signing or private-key decryption; nothing shown resets
     * it to 0.
     */
    protected int errorCode = 0;

    /**
     * Type byte of the last key response; parseKeyBlocks and signFile both switch on it, so the
     * two switches must stay in step.
     */
    protected byte responseType;

    /**
     * Peer public key from the last header reply; the request builders read it to size and wrap
     * the seed.
     */
    private byte[] publicKey;

    /**
     * First length-prefixed field of a MAC-checked reply, stored only after the MAC matches.
     */
    byte[] headerBlob;

    /**
     * Payload of the last parseBlob call.
     */
    protected byte[] extraBlob;

    /**
     * Length-prefixed data that follows the keys in response types 3, 4, 19 and 20.
     */
    protected byte[] trailerBlob;

    /**
     * Last value read by getPhoneBytes.
     */
    private String phoneNumber;

    /**
     * Sets no phone info, so getPhoneBytes uses whatever KSPhoneInfo already holds.
     */
    public KSHsm() {
        // The key buffers are sized to match the 16-, 16- and 20-byte copies deriveKeys makes into
        // them.
        this.client = new KSClient();
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[20];
    }

    // Decodes a string whose characters are XOR-masked with alternating keys.
    public static String decryptString(String paramString) {
        // Works backwards from the last character, alternating masks: in a 3-character input,
        // indices 2 and 0 use 0x25 and index 1 uses 0x77, so which mask a character gets depends
        // on its distance from the end. An empty input returns an empty string at once.
        char[] arrayOfChar = new char[paramString.length()];
        for (int i = -1 + arrayOfChar.length; ; i--) {
            if (i < 0)
                return new String(arrayOfChar);
            int j = paramString.charAt(i);
            int k = i - 1;
            arrayOfChar[i] = ((char) (j ^ 0x25));
            if (k < 0)
                break;
            arrayOfChar[k] = ((char) (paramString.charAt(k) ^ 0x77));
            i = k;
        }
        return new String(arrayOfChar);
    }

    /**
     * Returns the 21-byte header followed by five zero bytes, 26 bytes in all.
     */
    public byte[] buildPaddedHeader() {
        byte[] arrayOfByte1 = buildTelecomHeader();
        byte[] arrayOfByte2 = new byte[5 + arrayOfByte1.length];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, arrayOfByte1.length);
        return arrayOfByte2;
    }

    /**
     * Applies only the outer KSClient layer, with no SEED step and no header.
     */
    public byte[] encryptData(byte[] paramArrayOfByte) throws KSException {
        return this.client.encrypt(paramArrayOfByte);
    }

    public byte[] decryptData(byte[] paramArrayOfByte) throws KSException {
        return this.client.decrypt(paramArrayOfByte);
    }

    /**
     * Returns 0 for an empty reply and -1 for any content; a null array throws
     * NullPointerException when its length is read.
     */
    public int decodePutEM(byte[] paramArrayOfByte) {
        int result;
        if (paramArrayOfByte.length == 0)
            result = 0;
        else
            result = -1;
        return result;
    }

    /**
     * Framed as 21 header bytes, tag byte 89, a 2-byte block size, the wrapped seed block, a
     * 1-byte length and the SEED-encrypted phone bytes, which is j + 25 + that length. With a
     * 256-byte block and 32 bytes of ciphertext the frame is 313 bytes.
     */
    public byte[] buildRsaRequest() throws KSException {
        byte[] arrayOfByte1 = buildTelecomHeader();
        // Forty-eight random bytes go through deriveKeys and are also the plaintext wrapped under
        // the peer key, so both sides can reach the same session keys.
        byte[] arrayOfByte2 = new KSRand().getRandByte(48);
        deriveKeys(arrayOfByte2);
        int j;
        // A key whose nWordSize exceeds 33 gets a 256-byte block and any other key a 128-byte
        // block.
        if (new KSPkcs1PublicKey(this.publicKey).nWordSize > 33) {
            j = 256;
        } else {
            j = 128;
        }
        byte[] arrayOfByte4 = new byte[j];
        // A nonzero native result is only logged; the method goes on with the buffer as the native
        // call left it.
        if (KSNative.nativeEmeEncrypt(arrayOfByte4, this.publicKey, this.publicKey.length, arrayOfByte2, arrayOfByte2.length) != 0) {
            KSLogger.error(OPResultCode.decodeString(""));
        }
        byte[] arrayOfByte5 = getPhoneBytes();
        // The 20 phone bytes pad to 32 bytes (20 % 16 = 4, so 12 pad bytes), which fits the single
        // length byte below.
        byte[] arrayOfByte6 = seedEncrypt(arrayOfByte5);
        byte[] arrayOfByte7 = new byte[j + 25 + arrayOfByte6.length];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte7, 0, arrayOfByte1.length);
        int k = arrayOfByte1.length;
        arrayOfByte7[k] = 89;
        int m = k + 1;
        arrayOfByte7[m] = ((byte) (0xFF & j >> 8));
        int n = m + 1;
        arrayOfByte7[n] = ((byte) (j & 0xFF));
        System.arraycopy(arrayOfByte4, 0, arrayOfByte7, n + 1, j);
        int i1 = n + 1 + j;
        arrayOfByte7[i1] = ((byte) arrayOfByte6.length);
        System.arraycopy(arrayOfByte6, 0, arrayOfByte7, i1 + 1, arrayOfByte6.length);
        return this.client.encrypt(arrayOfByte7);
    }

    /**
     * Reads two files named from the given path plus suffixes: the first is key data that
     * KSPkcs8Util decrypts with the password, the second is an X.509 certificate whose key size
     * sets the signature length k. It signs according to responseType, appends the certificate and
     * the decrypted key's random value, SEED-encrypts that block and frames it after the header.
     * It needs a key response parsed first and returns null on any failure.
     */
    public byte[] signFile(String paramString, byte[] paramArrayOfByte) throws KSException {
        byte[] arrayOfByte1 = null;
        byte[] arrayOfByte2 = buildTelecomHeader();
        byte[] arrayOfByte3 = KSUtil.readFile(StringBuilders.insertAt(0, paramString)
                .append(KSCertificateManager.decodeString("")).toString());
        KSLogger.printHex(OPResultCode.decodeString(""), arrayOfByte3);
        byte[] arrayOfByte4 = KSUtil.readFile(paramString + KSCertificateManager.decodeString(""));
        KSPkcs1PublicKey publicKey = new KSX509Util(arrayOfByte4).getPkcs1PublicKey();
        int k;
        if (publicKey.nWordSize > 33) {
            k = 256;
        } else {
            k = 128;
        }
        try {
            KSLogger.d(OPResultCode.decodeString(""), KSCertificateManager.decodeString("") + this.responseType);
            KSLogger.d(OPResultCode.decodeString(""), KSCertificateManager.decodeString("") + String.valueOf(this.signMode));
            // The cases match the layouts parseKeyBlocks stores: -1 sends the raw key file, 1 to 3
            // and 4 sign once, and 17 to 20 sign once per key. Any other type leaves the result
            // null, so the method returns null later without setting errorCode.
            switch (this.responseType) {
                default:
                    break;
                case -1:
                    arrayOfByte1 = new byte[arrayOfByte3.length];
                    System.arraycopy(arrayOfByte3, 0, arrayOfByte1, 0, arrayOfByte3.length);
                    break;
                case 1:
                case 2:
                case 3:
                    if (this.signMode == 1) {
                        arrayOfByte1 = KSCms.pkcs1Sign(this.keyList[0], paramString, paramArrayOfByte, k, false);
                    } else {
                        arrayOfByte1 = KSCms.pkcs1SignOther(this.keyList[0], paramString, paramArrayOfByte, k, false);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                    // Packs the signatures as a count byte and then, for each one, a 2-byte
                    // big-endian length and its bytes. Two 256-byte signatures give 1 + 2 × 258 =
                    // 517 bytes, the first three being 2, 0x01, 0x00.
                    byte[][] arrayOfByte7 = new byte[this.keyCount][];
                    int i12 = 0;
                    for (int i13 = 0; i13 < this.keyCount; i13++) {
                        if (this.signMode == 1) {
                            arrayOfByte7[i13] = KSCms.pkcs1Sign(this.keyList[i13], paramString, paramArrayOfByte, k, false);
                        } else {
                            arrayOfByte7[i13] = KSCms.pkcs1SignOther(this.keyList[i13], paramString, paramArrayOfByte, k, false);
                        }
                        i12 += 2 + arrayOfByte7[i13].length;
                    }
                    int i14 = 0;
                    int i15 = 1;
                    arrayOfByte1 = new byte[i12 + 1];
                    arrayOfByte1[0] = ((byte) this.keyCount);
                    while (i14 < this.keyCount) {
                        int i16 = i15 + 1;
                        arrayOfByte1[i15] = ((byte) (0xFF & arrayOfByte7[i14].length >>> 8));
                        int i17 = i16 + 1;
                        arrayOfByte1[i16] = ((byte) (arrayOfByte7[i14].length & 0xFF));
                        System.arraycopy(arrayOfByte7[i14], 0, arrayOfByte1, i17, arrayOfByte7[i14].length);
                        i15 = i17 + arrayOfByte7[i14].length;
                        i14++;
                    }
                    break;
                case 20:
                    byte[][] arrayOfByte3x = new byte[this.keyCount][];
                    int k12 = 0;
                    for (int k13 = 0; k13 < this.keyCount; k13++) {
                        if (this.signMode == 1) {
                            // Types 20 and 4 choose the 20-byte or the 32-byte key list by the
                            // same k that sets the signature size.
                            byte[] arrayOfByte6x = k == 128 ? this.keyListPrimary[k13] : this.keyListAlt[k13];
                            arrayOfByte3x[k13] = KSCms.pkcs1Sign(arrayOfByte6x, paramString, paramArrayOfByte, k, true);
                        } else {
                            byte[] arrayOfByte6x = k == 128 ? this.keyListPrimary[k13] : this.keyListAlt[k13];
                            arrayOfByte3x[k13] = KSCms.pkcs1SignOther(arrayOfByte6x, paramString, paramArrayOfByte, k, true);
                        }
                        k12 += 2 + arrayOfByte3x[k13].length;
                    }
                    int k14 = 0;
                    int k15 = 1;
                    arrayOfByte1 = new byte[k12 + 1];
                    arrayOfByte1[0] = ((byte) this.keyCount);
                    while (k14 < this.keyCount) {
                        int k16 = k15 + 1;
                        arrayOfByte1[k15] = ((byte) (0xFF & arrayOfByte3x[k14].length >>> 8));
                        int k17 = k16 + 1;
                        arrayOfByte1[k16] = ((byte) (arrayOfByte3x[k14].length & 0xFF));
                        System.arraycopy(arrayOfByte3x[k14], 0, arrayOfByte1, k17, arrayOfByte3x[k14].length);
                        k15 = k17 + arrayOfByte3x[k14].length;
                        k14++;
                    }
                    break;
                case 4:
                    if (this.signMode == 1) {
                        byte[] arrayOfByte6x = k == 128 ? this.keyListPrimary[0] : this.keyListAlt[0];
                        arrayOfByte1 = KSCms.pkcs1Sign(arrayOfByte6x, paramString, paramArrayOfByte, k, true);
                    } else {
                        byte[] arrayOfByte6x = k == 128 ? this.keyListPrimary[0] : this.keyListAlt[0];
                        arrayOfByte1 = KSCms.pkcs1SignOther(arrayOfByte6x, paramString, paramArrayOfByte, k, true);
                    }
                    break;
            }
        } catch (Exception localException) {
            KSLogger.d(OPResultCode.decodeString(""), KSCertificateManager.decodeString(""));
            this.errorCode = -102;
            return null;
        }
        KSPkcs8Util util = new KSPkcs8Util();
        try {
            // Runs after signing because the signing calls above also receive the password array;
            // the wipe below then zeroes the caller's array, so the caller cannot reuse it.
            util.getDecryptedPrivateKey(arrayOfByte3, paramArrayOfByte);
            // Wipe the password once the private key has been decrypted.
            if (paramArrayOfByte != null && paramArrayOfByte.length > 0) {
                for (int i2 = 0; i2 < paramArrayOfByte.length; i2++) {
                    paramArrayOfByte[i2] = 0;
                }
            }
        } catch (Exception localException) {
            KSLogger.d(OPResultCode.decodeString(""), KSCertificateManager.decodeString(""));
            this.errorCode = -102;
            return null;
        }
        byte[] arrayOfByte5 = util.decryptedKey.getRandom();
        if (arrayOfByte1 == null)
            return null;
        // Inner block: 2-byte signature length, signatures, 2-byte certificate length,
        // certificate, 1-byte random length, random. The SEED ciphertext then gets the 21-byte
        // header and a 2-byte length in front, hence j + 23.
        byte[] arrayOfByte6 = new byte[4 + arrayOfByte1.length + arrayOfByte4.length + 1 + arrayOfByte5.length];
        arrayOfByte6[0] = ((byte) (0xFF & arrayOfByte1.length >>> 8));
        arrayOfByte6[1] = ((byte) (arrayOfByte1.length & 0xFF));
        System.arraycopy(arrayOfByte1, 0, arrayOfByte6, 2, arrayOfByte1.length);
        int m = 2 + arrayOfByte1.length;
        arrayOfByte6[m] = ((byte) (0xFF & arrayOfByte4.length >>> 8));
        int n = m + 1;
        arrayOfByte6[n] = ((byte) (arrayOfByte4.length & 0xFF));
        System.arraycopy(arrayOfByte4, 0, arrayOfByte6, n + 1, arrayOfByte4.length);
        int i1 = n + 1 + arrayOfByte4.length;
        arrayOfByte6[i1] = ((byte) (arrayOfByte5.length & 0xFF));
        System.arraycopy(arrayOfByte5, 0, arrayOfByte6, i1 + 1, arrayOfByte5.length);
        byte[] arrayOfByte7 = seedEncrypt(arrayOfByte6);
        int j = arrayOfByte7.length;
        byte[] arrayOfByte8 = new byte[j + 23];
        System.arraycopy(arrayOfByte2, 0, arrayOfByte8, 0, arrayOfByte2.length);
        int i = arrayOfByte2.length;
        arrayOfByte8[i] = ((byte) (0xFF & j >>> 8));
        arrayOfByte8[(i + 1)] = ((byte) (j & 0xFF));
        System.arraycopy(arrayOfByte7, 0, arrayOfByte8, i + 2, arrayOfByte7.length);
        return this.client.encrypt(arrayOfByte8);
    }

    /**
     * Stores device phone info from the Android context before any header is built.
     */
    public KSHsm(Context paramAnonymousContext) {
        this.client = new KSClient();
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[20];
        KSPhoneInfo.setPhoneInfo(paramAnonymousContext);
    }

    /**
     * Stores the given phone number through KSPhoneInfo instead of reading it from the device.
     */
    public KSHsm(String paramAnonymousString, Context paramAnonymousContext) {
        this.client = new KSClient();
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[20];
        KSPhoneInfo.setPhoneNumber(paramAnonymousString, paramAnonymousContext);
    }

    /**
     * Sends only the 21-byte header; encryptUserId and encryptHeader send the same bytes.
     */
    public byte[] encryptInfo() throws KSException {
        byte[] arrayOfByte = buildTelecomHeader();
        return this.client.encrypt(arrayOfByte);
    }

    /**
     * Returns -101 when the first plaintext byte is 1 and 0 for any other value.
     */
    public int checkBlocked(byte[] paramArrayOfByte) throws KSException {
        int i = 0;
        byte[] arrayOfByte = this.client.decrypt(paramArrayOfByte);
        if (arrayOfByte[0] == 1)
            i = -101;
        return i;
    }

    /**
     * Reads a 2-byte big-endian length and copies that many following bytes: 00 03 AA BB CC stores
     * AA BB CC. It returns -1 when the reply is null, shorter than 2 bytes or shorter than its
     * stated length, leaving extraBlob unchanged.
     */
    public int parseBlob(byte[] paramArrayOfByte) throws KSException {
        byte[] arrayOfByte = this.client.decrypt(paramArrayOfByte);
        if (arrayOfByte == null || arrayOfByte.length < 2)
            return -1;
        int i = ((0xFF & arrayOfByte[0]) << 8) + (0xFF & arrayOfByte[1]);
        if (arrayOfByte.length - 2 < i)
            return -1;
        this.extraBlob = new byte[i];
        System.arraycopy(arrayOfByte, 2, this.extraBlob, 0, i);
        return 0;
    }

    /**
     * After the outer layer, byte 0 is the response type, bytes 1 and 2 are skipped and the rest
     * is SEED-CBC data under the session keys, so a request builder must already have run
     * deriveKeys.
     */
    public void parseKeyResponse(byte[] paramArrayOfByte) throws KSException {
        byte[] temp = this.client.decrypt(paramArrayOfByte);
        byte[] arrayOfByte = new byte[temp.length - 3];
        System.arraycopy(temp, 3, arrayOfByte, 0, temp.length - 3);
        byte[] arrayOfByte2 = seedDecrypt(arrayOfByte);
        // Set before parseKeyBlocks, which switches on it; a 0xFF type byte becomes -1 and matches
        // that case.
        this.responseType = ((byte) (0xFF & temp[0]));
        parseKeyBlocks(arrayOfByte2);
        KSLogger.d("", OPResultCode.decodeString("") + arrayOfByte2);
    }

    /**
     * Same frame as buildRsaRequest except that the tag byte after the header is 78.
     */
    public byte[] buildEmeRequest() throws KSException {
        byte[] arrayOfByte1 = buildTelecomHeader();
        byte[] arrayOfByte2 = new KSRand().getRandByte(48);
        deriveKeys(arrayOfByte2);
        int j;
        if (new KSPkcs1PublicKey(this.publicKey).nWordSize > 33) {
            j = 256;
        } else {
            j = 128;
        }
        byte[] arrayOfByte4 = new byte[j];
        if (KSNative.nativeEmeEncrypt(arrayOfByte4, this.publicKey, this.publicKey.length, arrayOfByte2, arrayOfByte2.length) != 0) {
            KSLogger.error(KSCertificateManager.decodeString(""));
        }
        byte[] arrayOfByte5 = getPhoneBytes();
        byte[] arrayOfByte6 = seedEncrypt(arrayOfByte5);
        byte[] arrayOfByte7 = new byte[j + 25 + arrayOfByte6.length];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte7, 0, arrayOfByte1.length);
        int k = arrayOfByte1.length;
        arrayOfByte7[k] = 78;
        int m = k + 1;
        arrayOfByte7[m] = ((byte) (0xFF & j >> 8));
        int n = m + 1;
        arrayOfByte7[n] = ((byte) (j & 0xFF));
        System.arraycopy(arrayOfByte4, 0, arrayOfByte7, n + 1, j);
        int i1 = n + 1 + j;
        arrayOfByte7[i1] = ((byte) arrayOfByte6.length);
        System.arraycopy(arrayOfByte6, 0, arrayOfByte7, i1 + 1, arrayOfByte6.length);
        return this.client.encrypt(arrayOfByte7);
    }

    /**
     * Reads the SEED-decrypted payload by type, with all lengths 2-byte big-endian. Types -1, 1
     * and 2 hold one length-prefixed key, and type 3 adds a trailer. Types 17 and 18 put a count
     * at byte 2 and then the keys, and type 19 adds a trailer. Type 20 uses fixed 54-byte entries,
     * and type 4 one fixed entry with its trailer. The padding that seedDecrypt leaves at the end
     * is ignored because every read follows these lengths.
     */
    private void parseKeyBlocks(byte[] paramArrayOfByte) {
        KSLogger.d("", OPResultCode.decodeString("") + paramArrayOfByte);
        switch (this.responseType) {
            default:
                return;
            case -1:
            case 1:
            case 2:
                this.keyList = new byte[1][];
                int i1 = ((0xFF & paramArrayOfByte[0]) << 8) + (0xFF & paramArrayOfByte[1]);
                this.keyList[0] = new byte[i1];
                System.arraycopy(paramArrayOfByte, 2, this.keyList[0], 0, i1);
                KSLogger.d("", KSCertificateManager.decodeString("") + this.keyList);
                return;
            case 3:
                this.keyList = new byte[1][];
                int m = ((paramArrayOfByte[0] & 0xFF) << 8) + (paramArrayOfByte[1] & 0xFF);
                this.keyList[0] = new byte[m];
                System.arraycopy(paramArrayOfByte, 2, this.keyList[0], 0, m);
                KSLogger.d("", OPResultCode.decodeString("") + this.keyList);
                // The trailer length sits right after the key, at offset 2 + m.
                int n = ((paramArrayOfByte[2 + m] & 0xFF) << 8) + (paramArrayOfByte[(m + 3)] & 0xFF);
                this.trailerBlob = new byte[n];
                System.arraycopy(paramArrayOfByte, m + 4, this.trailerBlob, 0, n);
                KSLogger.d("", KSCertificateManager.decodeString("") + this.trailerBlob);
                return;
            case 17:
            case 18:
                // Bytes 0 and 1 are skipped; the count is one byte, so at most 255 keys.
                this.keyCount = (paramArrayOfByte[2] & 0xFF);
                this.keyList = new byte[this.keyCount][];
                int i18 = 3;
                for (int i19 = 0; i19 < this.keyCount; i19++) {
                    int k = ((paramArrayOfByte[i18] & 0xFF) << 8) + (paramArrayOfByte[(i18 + 1)] & 0xFF);
                    this.keyList[i19] = new byte[k];
                    System.arraycopy(paramArrayOfByte, i18 + 2, this.keyList[i19], 0, k);
                    i18 += 2 + k;
                }
                KSLogger.d("", KSCertificateManager.decodeString("") + this.keyList);
                return;
            case 19:
                this.keyCount = (paramArrayOfByte[2] & 0xFF);
                this.keyList = new byte[this.keyCount][];
                int i15 = 3;
                for (int i16 = 0; i16 < this.keyCount; i16++) {
                    int k = ((paramArrayOfByte[i15] & 0xFF) << 8) + (paramArrayOfByte[(i15 + 1)] & 0xFF);
                    this.keyList[i16] = new byte[k];
                    System.arraycopy(paramArrayOfByte, i15 + 2, this.keyList[i16], 0, k);
                    i15 += 2 + k;
                }
                KSLogger.d("", OPResultCode.decodeString("") + this.keyList);
                int i17 = ((paramArrayOfByte[i15] & 0xFF) << 8) + (paramArrayOfByte[(i15 + 1)] & 0xFF);
                this.trailerBlob = new byte[i17];
                System.arraycopy(paramArrayOfByte, i15 + 2, this.trailerBlob, 0, i17);
                KSLogger.d("", KSCertificateManager.decodeString("") + this.trailerBlob);
                return;
            case 20:
                this.keyCount = (paramArrayOfByte[2] & 0xFF);
                this.keyListPrimary = new byte[this.keyCount][];
                this.keyListAlt = new byte[this.keyCount][];
                int i12 = 3;
                for (int i13 = 0; i13 < this.keyCount; i13++) {
                    // Each entry: 2 bytes of header, a 20-byte key and a 32-byte key.
                    this.keyListPrimary[i13] = new byte[20];
                    System.arraycopy(paramArrayOfByte, i12 + 2, this.keyListPrimary[i13], 0, 20);
                    this.keyListAlt[i13] = new byte[32];
                    System.arraycopy(paramArrayOfByte, i12 + 22, this.keyListAlt[i13], 0, 32);
                    i12 += 54;
                }
                KSLogger.d("", OPResultCode.decodeString("") + this.keyListPrimary);
                KSLogger.d("", KSCertificateManager.decodeString("") + this.keyListAlt);
                int i14 = ((paramArrayOfByte[i12] & 0xFF) << 8) + (paramArrayOfByte[(i12 + 1)] & 0xFF);
                this.trailerBlob = new byte[i14];
                System.arraycopy(paramArrayOfByte, i12 + 2, this.trailerBlob, 0, i14);
                KSLogger.d("", OPResultCode.decodeString("") + this.trailerBlob);
                return;
            case 4:
                this.keyListPrimary = new byte[1][];
                this.keyListAlt = new byte[1][];
                this.keyListPrimary[0] = new byte[20];
                this.keyListAlt[0] = new byte[32];
                // Fixed offsets: the 20-byte key at 2 to 21, the 32-byte key at 22 to 53, the
                // trailer length at 54 and 55, and the trailer from 56.
                System.arraycopy(paramArrayOfByte, 2, this.keyListPrimary[0], 0, 20);
                System.arraycopy(paramArrayOfByte, 22, this.keyListAlt[0], 0, 32);
                KSLogger.d("", OPResultCode.decodeString("") + this.keyListPrimary);
                KSLogger.d("", KSCertificateManager.decodeString("") + this.keyListAlt);
                int i9 = ((paramArrayOfByte[54] & 0xFF) << 8) + (paramArrayOfByte[55] & 0xFF);
                this.trailerBlob = new byte[i9];
                System.arraycopy(paramArrayOfByte, 56, this.trailerBlob, 0, i9);
                KSLogger.d("", OPResultCode.decodeString("") + this.trailerBlob);
        }
    }

    /**
     * Unwraps and decrypts the same way as parseKeyResponse, with more logging.
     */
    public void parseTypedResponse(byte[] paramArrayOfByte) throws KSException {
        byte[] temp = this.client.decrypt(paramArrayOfByte);
        byte[] arrayOfByte = new byte[temp.length - 3];
        KSLogger.d("", OPResultCode.decodeString("") + temp);
        System.arraycopy(temp, 3, arrayOfByte, 0, temp.length - 3);
        byte[] arrayOfByte2 = seedDecrypt(arrayOfByte);
        this.responseType = ((byte) (0xFF & temp[0]));
        KSLogger.d("", KSCertificateManager.decodeString("") + this.responseType);
        parseKeyBlocks(arrayOfByte2);
        KSLogger.d("", OPResultCode.decodeString("") + arrayOfByte2);
    }

    public byte[] encryptUserId() throws KSException {
        byte[] arrayOfByte = buildTelecomHeader();
        return this.client.encrypt(arrayOfByte);
    }

    /**
     * Frames the string's bytes in the platform default charset as header, 2-byte length and data,
     * so "abc" becomes 21 + 2 + 3 = 26 bytes. A null string sends the header with a zero length,
     * 23 bytes.
     */
    public byte[] encryptMessage(String paramString) throws KSException {
        byte[] arrayOfByte1 = buildTelecomHeader();
        if (paramString != null) {
            byte[] arrayOfByte2 = paramString.getBytes();
            KSLogger.trace(KSCertificateManager.decodeString("") + paramString);
            KSLogger.trace(OPResultCode.decodeString("") + arrayOfByte1.length);
            int i = arrayOfByte2.length + 23;
            byte[] arrayOfByte3 = new byte[i];
            System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 0, arrayOfByte1.length);
            int j = arrayOfByte1.length;
            arrayOfByte3[j] = ((byte) (0xFF & arrayOfByte2.length >> 8));
            arrayOfByte3[(j + 1)] = ((byte) (arrayOfByte2.length & 0xFF));
            System.arraycopy(arrayOfByte2, 0, arrayOfByte3, j + 2, arrayOfByte2.length);
            KSLogger.trace(KSCertificateManager.decodeString("") + arrayOfByte2.length);
            KSLogger.trace(OPResultCode.decodeString("") + i);
            return this.client.encrypt(arrayOfByte3);
        }
        KSLogger.trace(KSCertificateManager.decodeString("") + paramString);
        KSLogger.trace(OPResultCode.decodeString("") + arrayOfByte1.length);
        byte[] arrayOfByte3 = new byte[23];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 0, arrayOfByte1.length);
        int j = arrayOfByte1.length;
        arrayOfByte3[j] = 0;
        arrayOfByte3[(j + 1)] = 0;
        return this.client.encrypt(arrayOfByte3);
    }

    /**
     * The file content is SEED-encrypted with the session keys, so deriveKeys must have run first;
     * the frame is header, 2-byte ciphertext length and ciphertext.
     */
    public byte[] encryptFile(String paramString) throws KSException {
        byte[] arrayOfByte1 = buildTelecomHeader();
        byte[] arrayOfByte2 = KSUtil.readFile(StringBuilders.insertAt(0, paramString)
                .append(KSCertificateManager.decodeString("")).toString());
        byte[] arrayOfByte3 = seedEncrypt(arrayOfByte2);
        byte[] arrayOfByte4 = new byte[arrayOfByte1.length + arrayOfByte3.length + 2];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte4, 0, arrayOfByte1.length);
        int i = arrayOfByte1.length;
        arrayOfByte4[i] = ((byte) (0xFF & arrayOfByte3.length >> 8));
        arrayOfByte4[(i + 1)] = ((byte) (arrayOfByte3.length & 0xFF));
        System.arraycopy(arrayOfByte3, 0, arrayOfByte4, i + 2, arrayOfByte3.length);
        return this.client.encrypt(arrayOfByte4);
    }

    /**
     * Layout: byte 0 is the sign mode, bytes 1 and 2 give the public key length, then the key,
     * then a 2-byte table length and the table. The table's bytes 0 and 1 give the entry count,
     * byte 2 is skipped, and the entries follow.
     */
    public void parseHeader(byte[] paramArrayOfByte) throws KSException {
        byte[] arrayOfByte = this.client.decrypt(paramArrayOfByte);
        KSLogger.printHex(OPResultCode.decodeString(""), arrayOfByte);
        this.signMode = arrayOfByte[0];
        KSLogger.trace(KSCertificateManager.decodeString("") + arrayOfByte);
        KSLogger.trace(OPResultCode.decodeString("") + this.signMode);
        this.dataLength = ((0xFF & arrayOfByte[1]) << 8) + (0xFF & arrayOfByte[2]);
        KSLogger.trace(KSCertificateManager.decodeString("") + this.dataLength);
        this.publicKey = new byte[this.dataLength];
        System.arraycopy(arrayOfByte, 3, this.publicKey, 0, this.dataLength);
        int i = 3 + this.dataLength;
        int j = ((0xFF & arrayOfByte[i]) << 8) + (0xFF & arrayOfByte[(i + 1)]);
        KSLogger.trace(OPResultCode.decodeString("") + j);
        if (j != 0) {
            int k = i + 2;
            this.tableData = new byte[j];
            System.arraycopy(arrayOfByte, k, this.tableData, 0, j);
        } else {
            KSLogger.trace(KSCertificateManager.decodeString(""));
        }
        if (j != 0) {
            // With count 2 and entry bytes "a;b;c;d;", the scan stops after the ';' at index 3 and
            // again at index 7, giving "a;b" and "c;d"; the closing ';' of each is dropped by the
            // -1.
            this.entryCount = ((0xFF & this.tableData[0]) << 8) + (0xFF & this.tableData[1]);
            this.entries = new byte[this.entryCount][];
            byte[] arrayOfByte2 = new byte[-3 + this.tableData.length];
            System.arraycopy(this.tableData, 3, arrayOfByte2, 0, arrayOfByte2.length);
            int i3 = 0;
            for (int i4 = 0; i4 < this.entryCount; i4++) {
                // An entry ends after its second ';'.
                int i5 = 0;
                int i6 = i3;
                while (i5 < 2) {
                    if (arrayOfByte2[i6] == 59)
                        i5++;
                    i6++;
                }
                this.entries[i4] = new byte[-1 + (i6 - i3)];
                System.arraycopy(arrayOfByte2, i3, this.entries[i4], 0, -1 + (i6 - i3));
                i3 = i6;
            }
            return;
        }
        // Only entryCount is reset here; entries and tableData keep values from any earlier reply.
        this.entryCount = 0;
    }

    /**
     * The last plaintext byte is a status: 2 to 6 map to -501, -502, -504, -505 and -506, 7 falls
     * out of the switch to -507, and every other value is parsed like parseHeader and returns 0.
     */
    public int handleResponse(byte[] paramArrayOfByte) throws KSException {
        byte[] arrayOfByte = this.client.decrypt(paramArrayOfByte);
        KSLogger.printHex(KSCertificateManager.decodeString(""), arrayOfByte);
        KSLogger.trace(OPResultCode.decodeString("") + (arrayOfByte.length - 1));
        KSLogger.trace(KSCertificateManager.decodeString("") + arrayOfByte.length);
        // The status byte is read from the end, so the header fields before it keep the offsets
        // used in parseHeader.
        this.statusCode = arrayOfByte[(arrayOfByte.length - 1)];
        KSLogger.trace(OPResultCode.decodeString("") + this.statusCode);
        switch (this.statusCode) {
            default:
                this.signMode = arrayOfByte[0];
                KSLogger.trace(KSCertificateManager.decodeString("") + this.signMode);
                int i = ((0xFF & arrayOfByte[1]) << 8) + (0xFF & arrayOfByte[2]);
                this.dataLength = i;
                KSLogger.trace(OPResultCode.decodeString("") + i);
                this.publicKey = new byte[this.dataLength];
                System.arraycopy(arrayOfByte, 3, this.publicKey, 0, this.dataLength);
                int j = 3 + this.dataLength;
                int k = ((0xFF & arrayOfByte[j]) << 8) + (0xFF & arrayOfByte[(j + 1)]);
                KSLogger.trace(KSCertificateManager.decodeString("") + k);
                if (k != 0) {
                    int i1 = j + 2;
                    this.tableData = new byte[k];
                    System.arraycopy(arrayOfByte, i1, this.tableData, 0, k);
                } else {
                    KSLogger.trace(OPResultCode.decodeString(""));
                }
                if (k != 0) {
                    this.entryCount = ((0xFF & this.tableData[0]) << 8) + (0xFF & this.tableData[1]);
                    this.entries = new byte[this.entryCount][];
                    byte[] arrayOfByte2 = new byte[-3 + this.tableData.length];
                    System.arraycopy(this.tableData, 3, arrayOfByte2, 0, arrayOfByte2.length);
                    int i2 = 0;
                    for (int i3 = 0; i3 < this.entryCount; i3++) {
                        // An entry ends after its second ';'.
                        int i4 = 0;
                        int i5 = i2;
                        while (i4 < 2) {
                            if (arrayOfByte2[i5] == 59)
                                i4++;
                            i5++;
                        }
                        this.entries[i3] = new byte[-1 + (i5 - i2)];
                        System.arraycopy(arrayOfByte2, i2, this.entries[i3], 0, -1 + (i5 - i2));
                        i2 = i5;
                    }
                } else {
                    // A zero-length table sets entryCount to 0 but leaves entries and tableData
                    // from any earlier reply.
                    this.entryCount = 0;
                }
                return 0;
            case 2:
                KSLogger.trace(KSCertificateManager.decodeString(""));
                return -501;
            case 3:
                KSLogger.trace(OPResultCode.decodeString(""));
                return -502;
            case 4:
                KSLogger.trace(KSCertificateManager.decodeString(""));
                return -504;
            case 5:
                KSLogger.trace(OPResultCode.decodeString(""));
                return -505;
            case 6:
                KSLogger.trace(KSCertificateManager.decodeString(""));
                return -506;
            case 7:
        }
        KSLogger.trace(OPResultCode.decodeString(""));
        return -507;
    }

    /**
     * Returns 0 until signFile fails, then -102.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Delegates the key-setup request entirely to KSClient.
     */
    public byte[] requestKeyInit() throws KSException {
        return this.client.keyInit();
    }

    /**
     * Passes the peer's reply to KSClient and returns its result unchanged.
     */
    public int finishKey(byte[] paramArrayOfByte) throws KSException {
        return this.client.keyFinal(paramArrayOfByte);
    }

    /**
     * After the outer layer, the first 2 bytes are dropped and the rest is SEED-decrypted. The
     * plaintext holds a 2-byte length j and j bytes, a 2-byte length k and k bytes, then a 1-byte
     * MAC length n and the MAC. The MAC covers the first m = j + 4 + k bytes: with j = 3 and k =
     * 2, m = 9, the MAC length is byte 9 and the MAC starts at byte 10. Any short input or
     * mismatch returns -105, and the fields are stored only on a match.
     */
    public int verifyMac(byte[] paramArrayOfByte) throws KSException {
        byte[] arrayOfByte1 = this.client.decrypt(paramArrayOfByte);
        if (arrayOfByte1 == null || arrayOfByte1.length < 2)
            return -105;
        byte[] arrayOfByte2 = new byte[-2 + arrayOfByte1.length];
        System.arraycopy(arrayOfByte1, 2, arrayOfByte2, 0, arrayOfByte1.length - 2);
        byte[] arrayOfByte3 = seedDecrypt(arrayOfByte2);
        if (arrayOfByte3 == null || arrayOfByte3.length < 2)
            return -105;
        int j = ((0xFF & arrayOfByte3[0]) << 8) + (0xFF & arrayOfByte3[1]);
        if (arrayOfByte3.length < j + 4)
            return -105;
        int k = ((0xFF & arrayOfByte3[(j + 2)]) << 8) + (0xFF & arrayOfByte3[(j + 3)]);
        int m = j + 4 + k;
        if (arrayOfByte3.length < m + 1)
            return -105;
        int n = 0xFF & arrayOfByte3[m];
        if (arrayOfByte3.length < m + 1 + n)
            return -105;
        byte[] arrayOfByte4 = new byte[n];
        System.arraycopy(arrayOfByte3, 1 + m, arrayOfByte4, 0, n);
        byte[] arrayOfByte5 = new byte[m];
        System.arraycopy(arrayOfByte3, 0, arrayOfByte5, 0, m);
        // Uses macKey from deriveKeys, so a request builder must have run in this object.
        byte[] arrayOfByte6 = this.client.getMac(this.macKey, arrayOfByte5);
        if (arrayOfByte6 == null || !equalBytes(arrayOfByte4, arrayOfByte6))
            return -105;
        this.headerBlob = new byte[j];
        System.arraycopy(arrayOfByte3, 2, this.headerBlob, 0, j);
        this.tagData = new byte[k];
        System.arraycopy(arrayOfByte3, j + 4, this.tagData, 0, k);
        return 0;
    }

    // Derives the IV, the SEED key and the MAC key from chained SHA-1 digests of the seed.
    private int deriveKeys(byte[] paramArrayOfByte) {
        KSSha1 localSha1 = new KSSha1();
        byte[] arrayOfByte1 = localSha1.digest(paramArrayOfByte);
        byte[] arrayOfByte2 = localSha1.digest(arrayOfByte1);
        byte[] arrayOfByte3 = localSha1.digest(arrayOfByte2);
        byte[] arrayOfByte4 = new byte[60];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte4, 0, 20);
        System.arraycopy(arrayOfByte2, 0, arrayOfByte4, 20, 20);
        System.arraycopy(arrayOfByte3, 0, arrayOfByte4, 40, 20);
        System.arraycopy(arrayOfByte4, 0, this.cipherIv, 0, 16);
        System.arraycopy(arrayOfByte4, 16, this.cipherKey, 0, 16);
        System.arraycopy(arrayOfByte4, 32, this.macKey, 0, 20);
        return 1;
    }

    /**
     * Returns false on a length mismatch and stops at the first differing byte.
     */
    private boolean equalBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        int j = paramArrayOfByte1.length;
        if (j != paramArrayOfByte2.length)
            return false;
        for (int i = 0; i < j; i++) {
            if (paramArrayOfByte1[i] != paramArrayOfByte2[i])
                return false;
        }
        return true;
    }

    /**
     * Starts from 20 spaces and copies the phone number over the front only when it is 10, 11 or
     * 12 bytes long; any other length leaves all 20 bytes as spaces.
     */
    private byte[] getPhoneBytes() {
        this.phoneNumber = KSPhoneInfo.getPhoneNumber();
        byte[] arrayOfByte1 = this.phoneNumber.getBytes();
        byte[] arrayOfByte2 = new byte[20];
        for (int i = 19; ; i--) {
            if (i < 0) {
                if (arrayOfByte1.length != 10) {
                    if (arrayOfByte1.length != 11) {
                        if (arrayOfByte1.length == 12)
                            System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 12);
                        return arrayOfByte2;
                    }
                    System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 11);
                    return arrayOfByte2;
                }
                System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, 10);
                return arrayOfByte2;
            }
            arrayOfByte2[i] = 32;
        }
    }

    public byte[] encryptHeader() throws KSException {
        byte[] header = buildTelecomHeader();
        return this.client.encrypt(header);
    }

    /**
     * Byte 0 is the carrier code from KSPhoneInfo and bytes 1 to 20 the padded phone number; the
     * 21-byte size accounts for the +23 and +25 frame sizes elsewhere.
     */
    private byte[] buildTelecomHeader() {
        byte[] phoneBytes = getPhoneBytes();
        byte[] telecomHeader = new byte[21];
        telecomHeader[0] = KSPhoneInfo.getTelecomCompany();
        System.arraycopy(phoneBytes, 0, telecomHeader, 1, 20);
        return telecomHeader;
    }

    /**
     * Returns the plaintext with its padding still attached, or null when decryption fails or
     * throws.
     */
    private byte[] seedDecrypt(byte[] paramArrayOfByte) {
        byte[] plainText = null;
        try {
            plainText = new KSSeed().CBCDecrypt(paramArrayOfByte, this.cipherKey, this.cipherIv);
            if (plainText == null)
                return null;
        } catch (Exception localException) {
            localException.toString();
        }
        if (plainText == null)
            return null;
        // Java bytes are signed, so only last bytes from 17 to 127 reach this log; values of 0x80
        // and above read as negative.
        if (plainText.length > 0 && plainText[(plainText.length - 1)] > 16)
            KSLogger.trace(OPResultCode.decodeString(""));
        return plainText;
    }

    /**
     * Pads with 1 to 16 copies of the pad length, adding a full block when the input is already a
     * multiple of 16: 20 bytes get 12 and 32 bytes get 16. Any exception from encryption returns
     * null.
     */
    private byte[] seedEncrypt(byte[] paramArrayOfByte) {
        int i = 16 - paramArrayOfByte.length % 16;
        byte[] arrayOfByte1 = new byte[i + paramArrayOfByte.length];
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte1, 0, paramArrayOfByte.length);
        for (int j = 0; j < i; j++) {
            arrayOfByte1[(j + paramArrayOfByte.length)] = ((byte) i);
        }
        try {
            return new KSSeed().CBCEncrypt(arrayOfByte1, this.cipherKey, this.cipherIv);
        } catch (Exception localException) {
            localException.toString();
            return null;
        }
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String a(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeText(String value) {
        return value;
    }
}
