/*
 * Static helpers for certificate bytes. serialNumber and parseCertificate each get a
 * CertificateFactory for a type name returned by a decoding call and parse the bytes into an
 * X509Certificate. On any failure they log and throw OPException 206039 with the cause's message.
 * xorDecode is a standalone character transform and is its own inverse, since applying it twice
 * returns the input.
 */
package com.priretec.onepass.token;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TokenCertificates {

    private static final String EMPTY = "";

    public static String defaultValue() {
        return null;
    }

    public static String xorDecode(String encoded) {
        char[] result = new char[encoded.length()];
        // Walks from the last character backwards, XOR-ing it with 'D', the one before with 'I',
        // and so on; for a three-character input, index 2 gets 'D', index 1 gets 'I' and index 0
        // gets 'D'.
        for (int i = encoded.length() - 1; i >= 0; i--) {
            char c = encoded.charAt(i);
            result[i--] = (char) (c ^ 'D');
            // Stops once an odd-length input runs out after a 'D' step, so the output always has
            // the input's length.
            if (i < 0) {
                break;
            }
            c = encoded.charAt(i);
            result[i] = (char) (c ^ 'I');
        }
        return new String(result);
    }

    public static String serialNumber(byte[] cert) throws OPException {
        String serialNumber = EMPTY;
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance(StatusReport.d(""));
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(in);
            // The serial number is returned as the decimal string of its BigInteger.
            serialNumber = x509Cert.getSerialNumber().toString();
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, MetadataTOCPayload.d(""), StatusReport.d("") + e.getMessage());
            throw new OPException(206039, e.getMessage());
        }
        return serialNumber;
    }

    public static X509Certificate parseCertificate(byte[] certLocs) throws OPException {
        X509Certificate cert = null;
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(certLocs);
            CertificateFactory cf = CertificateFactory.getInstance(MetadataTOCPayload.d(""));
            cert = (X509Certificate) cf.generateCertificate(in);
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, StatusReport.d("")
                    , MetadataTOCPayload.d("") + e.getMessage());
            throw new OPException(206039, e.getMessage());
        }
        return cert;
    }
}
