package com.priretec.onepass.oms.asm.utility;

import android.content.Context;

import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.fido.common.ShortVector2;
import com.google.gson.Gson;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;

public class ASMInstaller {

    public static AuthenticatorInfo2 buildInstallRecord(AuthResponse recog, int maxTemplateEntries, String iconUrl, String asmVersions) {

        AuthenticatorInfo2 ainfo = new AuthenticatorInfo2();

        ainfo.setAaid(recog.getNonce());

        ShortVector2[] shortVectors = new ShortVector2[1];
        shortVectors[0] = new ShortVector2((short) 1, (short) 0);

        Gson gson = new Gson();
        String shortVectorStr = gson.toJson(shortVectors);
        ainfo.setDescription(shortVectorStr);
        ainfo.setRoamingAuthenticator(true);
        ainfo.setHasSettings(false);
        ainfo.setTitle("");
        ainfo.setAuthenticationAlg(recog.getResponseCode());
        String algsStr = gson.toJson(recog.getAlgorithms());
        ainfo.setTcContentType(algsStr);
        ainfo.setUserVerification(maxTemplateEntries);
        ainfo.setMatcherProtection(recog.getTimeout());
        ainfo.setTcDisplay(recog.getKeyLength());
        ainfo.setAuthenticatorIndex(recog.getCount());
        ainfo.setSecondFactorOnly(false);
        ainfo.setUserEnrolled(false);
        ainfo.setAssertionScheme(ShowMemory.decodeString(""));
        ainfo.setAttachmentHint(recog.getFlags());
        ainfo.setAttestationTypes(recog.getChallenge());

        String ainfoStr = gson.toJson(recog.getDescriptors());
        ainfo.setSupportedExtensionIds(ainfoStr);
        ainfo.setIcon(iconUrl);
        ainfo.setAsmVersions(asmVersions);
        ainfo.setAuthenticatorName(recog.getToken());

        return ainfo;
    }

    public static boolean install(Context context, AuthResponse recog, int maxTemplateEntries, String iconUrl, String asmVersions) {
        AuthenticatorInfo2 ainfo = buildInstallRecord(recog, maxTemplateEntries, iconUrl, asmVersions);

        if (ainfo == null) {
            return false;
        }

        AuthenticatorDatabase adb = AuthenticatorDatabase.getInstance(context);
        short maxKeyLen = adb.getShortValue();
        ainfo.setKeyProtection(maxKeyLen);

        if (!adb.insertItem(ainfo)) {
            return false;
        }

        // the stored index counter advances only after a successful insert
        short nextMax = (short)(maxKeyLen + 1);
        if (!adb.updateAllShort(nextMax)) {
            return false;
        }

        return true;
    }

    public static boolean uninstall(Context context, String aaid) {
        AuthenticatorDatabase adb = AuthenticatorDatabase.getInstance(context);

        if (!adb.deleteByName(aaid)) {
            return false;
        }

        return true;
    }

    public static String decodeString(String str) {
        int len = str.length();
        char[] result = new char[len];

        for (int i = len - 1; i >= 0; i--) {
            result[i] = (char) (str.charAt(i) ^ 'E');
            if (i - 1 < 0) break;
            i--;
            result[i] = (char) (str.charAt(i) ^ '\u0004');
        }

        return new String(result);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
