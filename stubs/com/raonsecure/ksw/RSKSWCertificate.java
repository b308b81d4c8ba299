// Stand-in for the key-storage SDK's certificate reader (com.raonsecure.ksw, a vendor SDK not
// available in this build): parses the DER X.509 certificate with the platform's certificate
// factory and gives its subject, policy, issuer organisation, expiry and serial number.
package com.raonsecure.ksw;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.PolicyInformation;

public class RSKSWCertificate {
    private static final String CERTIFICATE_POLICIES = "2.5.29.32";

    private final X509Certificate certificate;

    public RSKSWCertificate(byte[] der, char[] password) throws RSKSWException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new RSKSWException(-1, e.getMessage());
        }
    }

    public String getSubjectDn() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** The first certificate policy OID, or "" when there is none. */
    public String getPolicy() {
        byte[] extension = certificate.getExtensionValue(CERTIFICATE_POLICIES);
        if (extension == null) {
            return "";
        }
        try {
            byte[] inner = org.spongycastle.asn1.ASN1OctetString.getInstance(extension).getOctets();
            CertificatePolicies policies = CertificatePolicies.getInstance(ASN1Sequence.getInstance(inner));
            PolicyInformation[] info = policies.getPolicyInformation();
            return info.length > 0 ? info[0].getPolicyIdentifier().getId() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The issuer's organisation (O), or "" when it has none. */
    public String getIssuerOrg() {
        X500Name issuer = X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded());
        RDN[] organisations = issuer.getRDNs(BCStyle.O);
        return organisations.length > 0 ? IETFUtils.valueToString(organisations[0].getFirst().getValue()) : "";
    }

    public String getNotAfterDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(certificate.getNotAfter());
    }

    public String getSerialNumber() {
        return certificate.getSerialNumber().toString(16);
    }
}
