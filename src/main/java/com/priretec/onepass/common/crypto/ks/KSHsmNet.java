/*
 * Talks to a remote key and certificate server over a KSNet socket using a framed binary protocol.
 * Each request builds its payload with an inherited encoding helper and wraps it with sendFrame (a
 * module byte plus a 16-bit length). It then reads one reply with getPhoneBytes and passes it to
 * an inherited parser, whose fields (responseType, keyList, trailerBlob, headerBlob, extraBlob,
 * entries) the getters read afterwards. Failures come back as negative codes: -101 for I/O errors,
 * -1 for other exceptions, -200 for an empty reply. closeHsmSocket drops the connection and clears
 * the initialized flag.
 */
package com.priretec.onepass.common.crypto.ks;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends KSHsm implements Parcelable {
    /**
     * Set by both constructors, so it holds the most recently constructed object; CREATOR hands
     * this back instead of rebuilding one from parcel data.
     */
    static KSHsmNet instance = null;
    private String host;
    public boolean mShouldRelay;
    private boolean initialized;
    /**
     * Stays null until ensureConnected or isPurpose opens it, and is null again after
     * closeHsmSocket; methods that skip ensureConnected need it opened first.
     */
    private KSNet socket = null;
    private int port;
    private KSCertificate relayCertificate;
    private String signatureCertPath;

    /**
     * createFromParcel reads nothing from the parcel, and writeToParcel writes nothing, so
     * unparcelling only works within the process that built the static instance.
     */
    public static final Parcelable.Creator<KSHsmNet> CREATOR = new Parcelable.Creator<KSHsmNet>() {
        @Override
        public KSHsmNet createFromParcel(Parcel in) {
            return instance;
        }

        @Override
        public KSHsmNet[] newArray(int size) {
            return new KSHsmNet[size];
        }
    };

    /**
     * Stores the address only; no connection is made until a request method needs one.
     */
    public KSHsmNet(String hostIP, int port, Context cContext) {
        super(cContext);

        this.host = hostIP;
        this.port = port;
        this.initialized = false;
        instance = this;
    }

    public KSHsmNet(String hostIP, int port, String dir, Context cContext) {
        super(dir, cContext);

        this.host = hostIP;
        this.port = port;
        this.initialized = false;
        instance = this;
    }

    /**
     * Opens the socket on first use. On the first call after construction or closeHsmSocket, it
     * also runs the key-init exchange twice, using the counts only for tracing, before marking the
     * connection initialized.
     */
    private void ensureConnected() throws Exception {
        if (socket == null) {
            socket = new KSNet(host, port);
        } else {
            KSLogger.trace(AcceptedAaidInfo.decrypt(""));
        }

        if (!initialized) {
            KSLogger.trace(OPUIDesign.decrypt(""));
            int count = queryCertificateCount();
            KSLogger.trace(AcceptedAaidInfo.decrypt("") + count);
            KSLogger.trace(OPUIDesign.decrypt(""));
            count = queryCertificateCount();
            KSLogger.trace(AcceptedAaidInfo.decrypt("") + count);
        } else {
            KSLogger.trace(AcceptedAaidInfo.decrypt(""));
        }

        // Set even when both count queries returned error codes; only an exception thrown above
        // leaves it false.
        initialized = true;
    }

    // Returns the number of unexpired user certificates, or a negative error code.
    public int getAcceptableList() {
        int rc = -1;

        try {
            rc = sendPolicyQuery();

            if (rc == 0) {
                Vector<KSCertificate> certificates = KSCertificateLoader.getUserCertificateList(this);
                int count = 0;
                for (int i = 0; i < certificates.size(); i++) {
                    KSCertificate cert = certificates.elementAt(i);
                    if (!cert.isExpired()) count++;
                }
                rc = count;
            }
        } catch (KSException e) {
            KSLogger.trace(e.toString());
            rc = -1;
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            rc = -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
            rc = -1;
        }

        return rc;
    }

    /**
     * Sends the encrypted id on module 0x6f and returns -1 if encoding gave nothing, or -200 on an
     * empty reply. Otherwise it returns whatever the response handler produced.
     */
    private int checkAcceptable(String vid) throws Exception {
        ensureConnected();

        byte[] qR = encryptPhoneNumber(vid);
        KSLogger.printHex(AcceptedAaidInfo.decrypt(""), qR);
        if (qR == null) {
            return -1;
        }
        sendFrame(qR, 0x6f);
        byte[] phoneBytes = this.getPhoneBytes();
        KSLogger.printHex(OPUIDesign.decrypt(""), phoneBytes);
        if (phoneBytes.length == 0) {
            return -200;
        }
        int result = handleResponse(phoneBytes);
        // Only these handler codes are passed on; every other handler result, including other
        // negatives, is reported as 0 (accepted).
        switch (result) {
            case -501:
            case -502:
            case -504:
            case -505:
            case -506:
            case -507:
                return result;
        }
        return 0;
    }

    /**
     * Runs the id check first and returns its nonzero code unchanged. Only on 0 does it count the
     * non-expired user certificates, so a success result of 0 can also mean no usable
     * certificates.
     */
    public int getAcceptableList(String vid) {
        int res = -1;
        try {
            res = checkAcceptable(vid);
            KSLogger.trace(AcceptedAaidInfo.decrypt("") + res + OPUIDesign.decrypt(""));
            if (res != 0) {
                KSLogger.trace(AcceptedAaidInfo.decrypt("") + res + OPUIDesign.decrypt(""));
                return res;
            }

            Vector<KSCertificate> certificates = KSCertificateLoader.getUserCertificateList(this);
            int count = 0;
            for (int i = 0; i < certificates.size(); i++) {
                KSCertificate cert = certificates.elementAt(i);
                if (!cert.isExpired()) count++;
            }
            if (res == 0) {
                return count;
            }
        } catch (KSException e) {
            KSLogger.trace(e.toString());
            return -1;
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            return -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
            return -1;
        }
        return res;
    }

    /**
     * Frame layout is module byte, big-endian 16-bit payload length, then the payload. For
     * example, a 300-byte payload on module 0x65 starts 0x65 0x01 0x2C. Lengths above 65535 keep
     * only their low 16 bits.
     */
    private void sendFrame(byte[] data, int module) throws IOException {
        byte[] frame = new byte[2 + 1 + data.length];

        frame[0] = (byte) module;
        int length = data.length;
        frame[1] = (byte) ((length >>> 8) & 0xFF);
        frame[2] = (byte) (length & 0xFF);

        System.arraycopy(data, 0, frame, 3, data.length);

        socket.write(frame);
    }

    /**
     * Reads one reply frame: a 3-byte header whose last two bytes give the payload length, then
     * exactly that many bytes.
     */
    private byte[] getPhoneBytes() throws Exception {
        byte[] prefix = new byte[3];

        socket.readFully(prefix);
        // Under protocol 0x4c, headers whose first byte is 0x0f are skipped and the next 3 bytes
        // are read in their place.
        if (KSPhoneInfo.Protocol == 0x4c) {
            while (prefix[0] == 0xf) {
                socket.readFully(prefix);
            }
        }
        KSLogger.printHex(AcceptedAaidInfo.decrypt(""), prefix);
        // Big-endian length, e.g. header bytes 0x01 0x00 give 256; anything above 8192 throws
        // before the buffer is allocated.
        int lengthOf = (prefix[1] & 0xff) * 256 + (prefix[2] & 0xff);
        if (lengthOf < 0 || lengthOf > 8192) {
            throw new Exception(OPUIDesign.decrypt("") + lengthOf);
        }
        byte[] phoneBytes = new byte[lengthOf];
        socket.readFully(phoneBytes);
        KSLogger.printHex(AcceptedAaidInfo.decrypt(""), phoneBytes);
        KSLogger.d("", OPUIDesign.decrypt("") + phoneBytes);
        return phoneBytes;
    }

    /**
     * Returns the inherited array itself, so callers see and can change the parser's entries;
     * getNumberOfPolicy gives how many are filled.
     */
    public byte[][] getAcceptablelist() {
        return super.entries;
    }

    public int getShouldShowSource() {
        KSLogger.trace(OPUIDesign.decrypt("") + responseType);
        return responseType;
    }

    /**
     * Requires an open socket, since it does not call ensureConnected. In sign mode 1 it sends
     * module 0x67 and builds text from the typed reply; in mode 2 it sends the encrypted user id
     * on module 0x0a and returns the extra blob; any other mode gives null.
     */
    public String getSource() throws Exception {
        String result;
        String tmp;

        if (signMode == 1) {
            byte[] qR;
            StringBuffer buffer = new StringBuffer();

            qR = encryptInfo();
            KSLogger.d("", AcceptedAaidInfo.decrypt("") + qR);
            sendFrame(qR, 0x67);
            byte[] phoneBytes = this.getPhoneBytes();
            KSLogger.d("", OPUIDesign.decrypt("") + phoneBytes);
            parseTypedResponse(phoneBytes);
            KSLogger.d("", AcceptedAaidInfo.decrypt("") + responseType);

            // Types -1, 1 and 2 use only the first key; 0x11 and 0x12 join keyCount keys with a
            // newline after each; 3, 4, 0x13 and 0x14 use the trailer blob. Any other type leaves
            // the buffer empty, so the result is "".
            switch (this.responseType) {
                case -1:
                case 1:
                case 2:
                    buffer.append(new String(keyList[0]));
                    KSLogger.d("", OPUIDesign.decrypt("") + keyList);
                    KSLogger.d("", AcceptedAaidInfo.decrypt("") + buffer);
                    break;

                case 0x11:
                case 0x12:
                    for (int i = 0; i < keyCount; i++) {
                        tmp = new String(keyList[i], AcceptedAaidInfo.decrypt(""));
                        buffer.append(tmp + "\n");
                    }
                    KSLogger.d("", OPUIDesign.decrypt("") + keyList);
                    KSLogger.d("", AcceptedAaidInfo.decrypt("") + buffer);
                    break;

                case 3:
                case 4:
                case 0x13:
                case 0x14:
                    buffer.append(new String(this.trailerBlob, OPUIDesign.decrypt("")));
                    KSLogger.d("", AcceptedAaidInfo.decrypt("") + this.trailerBlob);
                    KSLogger.d("", OPUIDesign.decrypt("") + buffer);
                    break;
            }

            result = buffer.toString();
        } else if (signMode == 2) {
            sendFrame(encryptUserId(), 0xa);
            byte[] phoneBytes = this.getPhoneBytes();

            super.parseBlob(phoneBytes);

            result = new String(super.extraBlob);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Sends nothing; it formats fields left by the last parsed reply, so it gives meaningful text
     * only after getSource or another exchange has filled them.
     */
    public String getPlainText() {
        String result;
        StringBuffer buffer = new StringBuffer();

        KSLogger.d("", AcceptedAaidInfo.decrypt("") + responseType);

        if (signMode == 1) {
            switch (responseType) {
                case -1:
                case 2:
                    try {
                        buffer.append(new String(keyList[0], OPUIDesign.decrypt("")));
                    } catch (UnsupportedEncodingException e) {
                        OnePassLogger.e("", AcceptedAaidInfo.decrypt(""), e.getMessage());
                    }
                    KSLogger.d("", OPUIDesign.decrypt("") + buffer);
                    break;

                // Unlike getSource, these types yield null rather than text.
                case 1:
                case 0x11:
                    return null;

                case 0x12:
                    for (int i = 0; i < keyCount; i++) {
                        try {
                            buffer.append(new String(keyList[i], OPUIDesign.decrypt("")) + '\n');
                        } catch (UnsupportedEncodingException e) {
                            OnePassLogger.e("", AcceptedAaidInfo.decrypt(""), e.getMessage());
                        }
                    }
                    break;

                case 3:
                case 4:
                case 0x13:
                case 0x14:
                    try {
                        buffer.append(new String(trailerBlob, AcceptedAaidInfo.decrypt("")));
                        KSLogger.d("", OPUIDesign.decrypt("") + buffer);
                    } catch (UnsupportedEncodingException e) {
                        OnePassLogger.e("", AcceptedAaidInfo.decrypt(""), e.getMessage());
                    }
                    break;

                // Unknown types fall through to an empty string, not null.
                default:
                    break;
            }
            KSLogger.d("", OPUIDesign.decrypt("") + buffer.toString());
            result = buffer.toString();
        } else if (signMode == 2) {
            result = new String(super.extraBlob);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns 0 on success, the password check's nonzero code, the inherited error code when
     * signing yields nothing, or -1 / -101 on exceptions.
     */
    public int putSignature(String passwd, byte[] signMsg) {
        int res = -1;
        byte[] qR;

        KSPkcs8Util util = new KSPkcs8Util();
        if (signMode == 1) {
            try {
                res = util.checkPassword(passwd, signMsg);
                KSLogger.d(OPUIDesign.decrypt(""), AcceptedAaidInfo.decrypt("") + res);
                if (res != 0) return res;

                // The password string itself is what getSignatureCertPath later returns.
                this.signatureCertPath = passwd;
                qR = signFile(passwd, signMsg);
                // The caller's message buffer is zeroed in place once signed, so callers must not
                // reuse its contents afterward.
                for (int i = 0; i < signMsg.length; i++) {
                    signMsg[i] = 0;
                }
                if (qR == null) {
                    KSLogger.d(OPUIDesign.decrypt(""), AcceptedAaidInfo.decrypt("") + super.errorCode);
                    return super.errorCode;
                }
                // In mode 1 the blocked-check result becomes the return value, via the check after
                // the try.
                sendFrame(qR, 0x69);
                res = checkBlocked(getPhoneBytes());
                KSLogger.d(OPUIDesign.decrypt(""), AcceptedAaidInfo.decrypt("") + res);
            } catch (KSException e) {
                KSLogger.trace(e.toString());
                return -1;
            } catch (IOException e) {
                KSLogger.trace(e.toString());
                return -101;
            } catch (Exception e) {
                KSLogger.trace(e.toString());
                return -1;
            }

        } else {
            // Other modes first send the encrypted file on module 0x0c and parse the key reply,
            // then sign and send on 0x69. The blocked-check result is not stored, so res stays at
            // the password check's 0.
            try {
                res = util.checkPassword(passwd, signMsg);
                KSLogger.d(OPUIDesign.decrypt(""), AcceptedAaidInfo.decrypt("") + res);
                if (res != 0) return res;
                qR = encryptFile(passwd);
                sendFrame(qR, 0xc);
                parseKeyResponse(getPhoneBytes());
                qR = signFile(passwd, signMsg);
                for (int i = 0; i < signMsg.length; i++) {
                    signMsg[i] = 0;
                }
                sendFrame(qR, 0x69);
                checkBlocked(getPhoneBytes());
            } catch (KSException e) {
                KSLogger.trace(e.toString());
                return -1;
            } catch (IOException e) {
                KSLogger.trace(e.toString());
                return -101;
            } catch (Exception e) {
                KSLogger.trace(e.toString());
                return -1;
            }
        }
        if (res != 0) {
            KSLogger.d(OPUIDesign.decrypt(""), AcceptedAaidInfo.decrypt("") + res);
            return res;
        }

        return 0;
    }

    public int getNumberOfPolicy() {
        return super.entryCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public String getSignatureCertPath() {
        return signatureCertPath;
    }

    /**
     * Sends the RSA request on module 0x66, verifies the reply's MAC, then stores the received
     * certificate. A failed store returns -100 and replaces the MAC result.
     */
    public int getCertificate() throws Exception {
        byte[] phoneBytes;

        sendFrame(buildRsaRequest(), 0x66);
        phoneBytes = getPhoneBytes();
        KSLogger.printHex(OPUIDesign.decrypt(""), phoneBytes);
        int res = verifyMac(phoneBytes);
        if (!saveCertificateFiles()) {
            return -100;
        }
        return res;
    }

    /**
     * Builds the target directory from the certificate issuer's organization and the subject DN,
     * writes headerBlob and tagData into it, then wipes both. Any exception is logged and reported
     * as false.
     */
    private boolean saveCertificateFiles() {
        try {
            KSX509Util x509Util = new KSX509Util(headerBlob);
            String public_file3 = new String(x509Util.issuer.getO());
            String public_file = "";
            if (public_file3.equals("")) {
                public_file = "";
            } else if (public_file3.equals("")) {
                public_file = "";
            } else if (public_file3.equals("")) {
                public_file = "";
            } else if (public_file3.equals("")) {
                public_file = "";
            } else if (public_file3.equals("")) {
                public_file = "";
            } else if (public_file3.equals("")) {
                public_file = "";
            } else {
                // Organization names outside the fixed list become a directory name, so a name
                // that could leave the base directory rejects the whole save.
                if (!isSinglePathComponent(public_file3)) {
                    return false;
                }
                public_file = AcceptedAaidInfo.decrypt("") + public_file3 + OPUIDesign.decrypt("") + "";
                File hF1 = new File(AcceptedAaidInfo.decrypt("") + public_file3);
                if (!hF1.exists()) {
                    hF1.mkdir();
                }
                File hF2 = new File(public_file);
                if (!hF2.exists()) {
                    hF2.mkdir();
                }
            }
            KSCertificateLoader.initDir();

            String subjectDn = String.valueOf(x509Util.getSubjectDn());
            // The subject DN becomes the last directory level and must pass the same check.
            if (!isSinglePathComponent(subjectDn)) {
                return false;
            }
            public_file = public_file + OPUIDesign.decrypt("") + subjectDn;

            File dir = new File(public_file);
            dir.mkdir();

            KSLogger.printHex(AcceptedAaidInfo.decrypt(""), headerBlob);
            KSLogger.printHex(OPUIDesign.decrypt(""), tagData);

            KSUtil.saveFileAppend(public_file + AcceptedAaidInfo.decrypt(""), headerBlob, false);
            KSUtil.saveFileAppend(public_file + OPUIDesign.decrypt(""), tagData, false);

            // Both buffers are zeroed and nulled after writing. A second save without a new
            // certificate reply throws on the null buffers and returns false.
            for (int i = 0, count = headerBlob.length; i < count; i++) headerBlob[i] = 0;
            KSLogger.printHex(AcceptedAaidInfo.decrypt(""), headerBlob);
            headerBlob = null;
            for (int i = 0, count = tagData.length; i < count; i++) tagData[i] = 0;
            KSLogger.printHex(OPUIDesign.decrypt(""), tagData);
            tagData = null;
        } catch (Exception e) {
            OnePassLogger.e("", AcceptedAaidInfo.decrypt(""), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * True only for a name with no slash, backslash, platform separator or NUL and not "." or
     * "..", e.g. "abc" passes but "a/b" and ".." fail.
     */
    private static boolean isSinglePathComponent(String name) {
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    /**
     * One key-init exchange on module 1. It returns -101 when no request could be built, otherwise
     * the value finishKey derives from the reply.
     */
    private int queryCertificateCount() throws Exception {
        byte[] c = requestKeyInit();
        int res = -1;

        if (c == null) return -101;
        sendFrame(c, 1);
        byte[] recv = this.getPhoneBytes();
        res = finishKey(recv);

        return res;
    }

    /**
     * Connects if needed, sends the encrypted header on module 0x65 and parses the reply header
     * into the inherited fields. It returns -1 if encoding gave nothing, -200 for an empty reply,
     * else 0.
     */
    private int sendPolicyQuery() throws Exception {
        ensureConnected();

        byte[] qR = encryptHeader();
        KSLogger.printHex(AcceptedAaidInfo.decrypt(""), qR);
        if (qR == null) return -1;
        sendFrame(qR, 0x65);
        byte[] phoneBytes = this.getPhoneBytes();
        KSLogger.printHex(OPUIDesign.decrypt(""), phoneBytes);
        if (phoneBytes.length == 0) return -200;
        super.parseHeader(phoneBytes);

        return 0;
    }

    /**
     * Assumes an open socket; with none, the null access is caught by the generic handler and
     * reported as -1.
     */
    public int putEM() {
        int res = 0;

        try {
            sendFrame(buildEmeRequest(), 0x66);
            byte[] phoneBytes = getPhoneBytes();
            res = decodePutEM(phoneBytes);
        } catch (KSException e) {
            KSLogger.trace(e.toString());
            res = -1;
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            res = -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
            res = -1;
        }

        return res;
    }

    /**
     * Opens the socket if absent but, unlike ensureConnected, skips the key-init exchange and
     * leaves initialized unchanged.
     */
    public byte isPurpose() throws Exception {
        if (socket == null) {
            socket = new KSNet(host, port);
        } else {
            KSLogger.trace(AcceptedAaidInfo.decrypt(""));
        }

        byte[] qR = buildPaddedHeader();
        KSLogger.printHex(OPUIDesign.decrypt(""), qR);
        sendFrame(qR, 2);

        byte[] phoneBytes = this.getPhoneBytes();
        KSLogger.printHex(AcceptedAaidInfo.decrypt(""), phoneBytes);

        // The reply must have at least 3 bytes, or the array access throws to the caller.
        return phoneBytes[2];
    }

    /**
     * Resets socket and initialized only if close succeeds; with no socket, the resulting
     * exception is caught, so nothing changes.
     */
    public void closeHsmSocket() {
        try {
            socket.close();
            socket = null;

            initialized = false;
        } catch (Exception e) {
            KSLogger.trace(OPUIDesign.decrypt(""));
        }
    }

    /**
     * Connects if needed, sends the encrypted data on module 0xe6 and returns the decrypted reply
     * payload.
     */
    public byte[] putMsgToBill(byte[] SDClient) throws Exception {
        ensureConnected();

        KSLogger.trace(OPUIDesign.decrypt(""));
        sendFrame(encryptData(SDClient), 0xe6);
        KSLogger.trace(AcceptedAaidInfo.decrypt(""));
        byte[] recv = decryptData(getPhoneBytes());

        KSLogger.trace(OPUIDesign.decrypt(""));
        return recv;
    }

    public boolean shouldDoRelay() {
        return mShouldRelay;
    }

    public KSCertificate getRelayCertificate() {
        return relayCertificate;
    }

    /**
     * Decodes with the platform default charset, unlike getPlainText which names its charset.
     */
    public String getAlternationSignsource() {
        return new String(trailerBlob);
    }
}
