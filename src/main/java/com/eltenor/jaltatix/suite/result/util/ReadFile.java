/*
 * Loads a PEM public-key file as text and strips the BEGIN/END PUBLIC KEY markers, so that only
 * the base64 body is left as one unbroken string. If either marker is missing, it returns an error
 * message string instead of a key.
 */
package com.eltenor.jaltatix.suite.result.util;

import com.eltenor.jaltatix.suite.result.exception.JaltaTixSuiteResultException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadFile {

    public String readPublicKeyPemFile(final String pemFilePath) throws IOException {

        InputStream inputStream = null;
        BufferedReader br = null;

        try {
            File file = new File(pemFilePath);
            StringBuilder stringBuffer = new StringBuilder();
            inputStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            // readLine drops line terminators, so lines are joined with nothing between them; for
            // example, the body lines "AB", "CD" and "EF" become "ABCDEF".
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }

            String publicKey = stringBuffer.toString();

            // Both markers must be present; a file with only one of them, or neither, takes the
            // else branch.
            if (publicKey.contains("-----BEGIN PUBLIC KEY-----") && publicKey.contains("-----END PUBLIC KEY-----")) {
                publicKey = publicKey.replaceAll(System.getProperty("line.separator"), "")
                        .replaceAll("-----BEGIN PUBLIC KEY-----", "")
                        .replaceAll("-----END PUBLIC KEY-----", "");
            } else {
                // Rather than throwing, this returns the message of an exception built with code
                // 5001, so callers must tell a key apart from error text themselves.
                JaltaTixSuiteResultException ex = new JaltaTixSuiteResultException(5001);
                return ex.getMessage();
            }
            return publicKey;
        } finally {
            // The finally block runs on success, on the early error return, and when an
            // IOException escapes from reading.
            if (inputStream != null) {
                inputStream.close();
            }
            if (br != null) {
                br.close();
            }
        }
    }

}
