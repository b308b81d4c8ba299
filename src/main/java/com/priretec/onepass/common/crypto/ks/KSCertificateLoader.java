/*
 * Collects certificates stored under a fixed root directory on external storage. Both
 * getUserCertificateList overloads first require the external storage state to equal a decoded
 * constant. They then call initDir so the directory tree exists, list every entry under the root,
 * and pass each entry's USER path to scanUserCertDir, which turns each readable entry there into a
 * KSCertificate. The overload taking a KSHsmNet then keeps only the certificates whose issuer
 * organisation and policy OID appear together in that object's acceptable list, as decided by
 * matchesPolicy.
 */
package com.priretec.onepass.common.crypto.ks;

import util.BytesEncoder;

import android.os.Environment;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.io.File;
import java.util.Vector;

/**
 * scan Certificate and return Cert list
 */

public class KSCertificateLoader implements KSCertificateDirectory {
    /**
     * Returns every certificate found, unfiltered; the result is empty when no USER directory
     * holds a readable entry.
     */
    public static Vector<KSCertificate> getUserCertificateList() throws KSException {
        if(!Environment.getExternalStorageState().equals(OPResultCode.decryptString(""))) {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        initDir(); // directory init
        Vector<KSCertificate> vCertList = new Vector<KSCertificate>();
        Vector<KSCertificate> vTempCertList = new Vector<KSCertificate>();

        File f = new File("/sdcard/NPKI");
        String strDirList[] = f.list();
        // Each root entry gives one path: a decoded prefix, the entry name, a decoded string and
        // USER. scanUserCertDir returns an empty vector for a path that does not exist, so entries
        // without such a folder add nothing.
        for(int i=0; i < strDirList.length; i++) {
            String strScanCertDir = OPResultCode.decryptString("") + strDirList[i] + OPUIDesign.decryptString("") + "USER";

            vTempCertList = scanUserCertDir(strScanCertDir);
            for(int j=0; j < vTempCertList.size(); j++) {
                vCertList.addElement(vTempCertList.elementAt(j));
            }
        }
        return vCertList;
    }

    /**
     * Runs the same scan as the unfiltered overload, then a second pass rereads each certificate
     * and applies matchesPolicy with the given KSHsmNet.
     */
    public static Vector<KSCertificate> getUserCertificateList(KSHsmNet cHsm) throws KSException {
        if (!Environment.getExternalStorageState().equals(OPResultCode.decryptString(""))) {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        initDir();

        Vector<KSCertificate> vCertificateList = null;
        Vector<KSCertificate> vFilteredCertificateList = null;
        Vector<KSCertificate> vTempCertificateList = null;

        vCertificateList = new Vector<KSCertificate>();
        vTempCertificateList = new Vector<KSCertificate>();
        vFilteredCertificateList = new Vector<KSCertificate>();

        File f = new File("/sdcard/NPKI");
        String strDirList[] = f.list();

        for (int i = 0; i < strDirList.length; i++) {
            String strScanCertDir = OPResultCode.decryptString("") + strDirList[i] + OPUIDesign.decryptString("")
                    + "USER";
            vTempCertificateList = scanUserCertDir(strScanCertDir);
            for (int j = 0; j < vTempCertificateList.size(); j++) {
                vCertificateList.addElement(vTempCertificateList.elementAt(j));
            }
        }

        // Each candidate is read from its path plus one decoded suffix for the policy test. A
        // match is rebuilt from the file at the path plus another decoded suffix, so the returned
        // objects are new instances, not the ones from the scan.
        for (int i = 0; i < vCertificateList.size(); i++) {
            KSCertificate cCert = (KSCertificate) vCertificateList.elementAt(i);
            String strCertificatePath = cCert.getPath();
            byte[] baCert = null;
            try {
                baCert = KSUtil.readFile(strCertificatePath + OPResultCode.decryptString(""));
                if ( matchesPolicy(baCert, cHsm) ){
                    vFilteredCertificateList.addElement(new KSCertificate(KSUtil
                            .readFile(strCertificatePath + OPUIDesign.decryptString("")), strCertificatePath));
                }
            } catch (Exception e) {
                // A read or parse failure drops only that certificate, so one bad file does not
                // empty the whole list.
                e.printStackTrace();
            }
        }
        return vFilteredCertificateList;
    }

    /**
     * Returns true when cHsm lists no policies, or when the certificate's issuer and policy OID
     * match one acceptable entry of cHsm.
     */
    private static boolean matchesPolicy(byte[] Cert, KSHsmNet cHsm) throws KSException {
        int iMaxOID = 0;
        iMaxOID = cHsm.getNumberOfPolicy();
        KSLogger.trace(OPResultCode.decryptString("") + iMaxOID);

        // No configured policy means no restriction, so the certificate is accepted without being
        // parsed.
        if ( iMaxOID == 0 ) {
            return true;
        }

        KSX509Util cX509 = new KSX509Util(Cert);
        byte[] bPolicyId = cX509.cert.certificatePolicies.policyId;
        // The name compared against each entry is the issuer organisation with a decoded string
        // appended.
        String strIssuerOrg = cX509.getIssuerOrg() + OPUIDesign.decryptString("");


        int iLocation = 0;
        byte[][] bAcceptTemp;

        bAcceptTemp = cHsm.getAcceptablelist();

        byte[] bCaName = null;
        byte[] bAcceptedPolicyId = null;

        for (int i = 0; i < iMaxOID; i++) {
            // each entry holds the issuer name and the policy id, split by ';'
            while (iLocation < bAcceptTemp[i].length && bAcceptTemp[i][iLocation] != (byte) 0x3b) {
                iLocation++;
            }
            // For an entry of bytes "AB;xyz" the scan stops at index 2. bCaName then gets the 2
            // bytes before the separator and bAcceptedPolicyId the 6 - 2 - 1 = 3 bytes after it.
            // Only the first ';' splits the entry; later ones stay in the policy part.
            bCaName = new byte[iLocation];
            bAcceptedPolicyId = new byte[bAcceptTemp[i].length - iLocation - 1];
            System.arraycopy(bAcceptTemp[i], 0, bCaName, 0, iLocation);
            System.arraycopy(bAcceptTemp[i], iLocation + 1, bAcceptedPolicyId, 0,
                    bAcceptTemp[i].length - iLocation - 1);

            // The name and the policy id must both match within the same entry; a name match
            // paired with another entry's policy id is not enough.
            if (new String(bCaName).compareTo(strIssuerOrg) == 0
                    && KSUtil.byteCmp(bAcceptedPolicyId, bPolicyId)) {
                return true;
            }
            // The scan index is shared across entries, so it must go back to 0 before the next
            // entry's separator search.
            iLocation = 0;
        }

        return false;
    }

    /**
     * Creates the root and a fixed set of issuer directories, each with a USER subfolder, skipping
     * any that already exist. File.mkdir makes only one level, so each parent is created before
     * its USER child.
     */
    public static void initDir() {
        File f = new File("/sdcard/NPKI");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/KISA");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/yessign");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/yessign/USER");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/SignKorea");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/SignKorea/USER");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/KICA");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/KICA/USER");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/CrossCert");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/CrossCert/USER");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/TradeSign");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/TradeSign/USER");
        if (!f.exists())
            f.mkdir();
        f = new File("");
        if (!f.exists())
            f.mkdir();
        f = new File("/sdcard/NPKI/NCASign/USER");
        if (!f.exists())
            f.mkdir();
    }

    /**
     * Builds one KSCertificate per entry in the given directory and returns an empty vector when
     * the directory does not exist.
     */
    public static Vector<KSCertificate> scanUserCertDir(String strDirName) {
        File f = new File(strDirName);
        Vector<KSCertificate> vCertList = new Vector<KSCertificate>();
        if (f.exists()) {
            String[] strFileList = f.list();
            for (String strFileName : strFileList) {
                // The path is built from the directory name, a decoded string and the entry name.
                // The bytes are read from that path plus a further decoded suffix, and
                // KSCertificate keeps the path without that suffix.
                String strCertFilePath = BytesEncoder.insert(0, strDirName).append(OPResultCode.decryptString(""))
                        .append(strFileName).toString();
                try {
                    byte[] baCert = KSUtil.readFile(strCertFilePath + OPUIDesign.decryptString(""));
                    vCertList.addElement(new KSCertificate(baCert, strCertFilePath));
                } catch (Exception e) {
                    // An entry that cannot be read or parsed is printed and skipped, so the rest
                    // of the directory is still scanned.
                    System.out.println(e);
                }
            }
        }
        return vCertList;
    }
}
