/*
 * Parses a JSON result string and, when its "result" code is 0, the signed JWT it carries, then
 * checks that JWT's signature and expiry. The string constructors read "token", "timeStamp" and
 * "publicKey" from the outer JSON and build the inner Token, which splits, decodes and
 * header-checks the JWT and fills the date, expiry and info objects from its payload. They then
 * build the public key that verification uses. The path constructors instead take the argument as
 * the JWT itself and verify it against one PEM file, or against each file in a folder while
 * recording per-file status for getResultJson. Failures surface as JaltaTixSuiteResultException
 * codes, some thrown undeclared through sneakyThrow.
 */
package com.eltenor.jaltatix.suite.result;

import com.eltenor.jaltatix.suite.result.exception.JaltaTixSuiteResultException;
import com.eltenor.jaltatix.suite.result.info.ClientInfo;
import com.eltenor.jaltatix.suite.result.info.DetectResult;
import com.eltenor.jaltatix.suite.result.info.ModuleInfo;
import com.eltenor.jaltatix.suite.result.util.Base64;
import com.eltenor.jaltatix.suite.result.util.ReadFile;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JaltaTixSuiteResult {

    /**
     * Set only by parseSuiteResult, so getToken returns null for objects built by the path
     * constructors.
     */
    private String jwt;
    public Token token;
    private long timeStamp;
    private String publicKeyString;
    /**
     * Built from publicKeyString in parseSuiteResult and used by the no-argument Token.verify().
     */
    private PublicKey publicKey;

    private int resultCode;
    private ClientInfo clientInfo;
    private DetectResult detectResult;
    private ModuleInfo moduleInfo;
    /**
     * In seconds; for error results it comes from the millisecond timeStamp, so 12345 ms gives 12.
     */
    private long date;
    private long expDate;
    private String errorMessage;

    // Parse and verification failures are thrown as JaltaTixSuiteResultException (through sneakyThrow).
    public JaltaTixSuiteResult(String suiteResult) throws JaltaTixSuiteResultException {

        parseSuiteResult(suiteResult);

        // Only a success result carries a token, so error results skip both the signature and the
        // expiry check.
        if (resultCode == 0) {
            token.verify();
            token.checkExpDate();
        }
    }

    /**
     * For a success result the signature is always verified, but when isError is false an expired
     * token is still accepted.
     */
    public JaltaTixSuiteResult(String suiteResult, boolean isError) {

        parseSuiteResult(suiteResult);

        if (resultCode == 0) {
            token.verify();

            if (isError) token.checkExpDate();
        }
    }

    public JaltaTixSuiteResult(String suiteResult, String filePubKeyPath) throws JaltaTixSuiteResultException, IOException {
        // Here suiteResult is the JWT itself rather than the outer JSON, so resultCode stays 0 and
        // the error fields stay unset.
        token = new Token(suiteResult);


        File pemPath = new File(filePubKeyPath);
        // Any path that is not a regular file is handled as a directory of PEM files.
        if (pemPath.isFile()) {
            token.processByFile(filePubKeyPath);
        } else {
            token.processByFolder(filePubKeyPath);
        }

        // Reached only after verification succeeds, because both process methods throw on failure.
        token.checkExpDate();
    }

    public JaltaTixSuiteResult(String suiteResult, String filePubKeyPath, boolean isError) throws JaltaTixSuiteResultException, IOException {
        token = new Token(suiteResult);


        File pemPath = new File(filePubKeyPath);
        if (pemPath.isFile()) {
            token.processByFile(filePubKeyPath);
        } else {
            token.processByFolder(filePubKeyPath);
        }

        if (isError) token.checkExpDate();
    }


    private void parseJWT(String payload) {
        try {
            JSONObject payloadJson = new JSONObject(payload);
            this.date = payloadJson.getLong("");
            // Held in seconds, matching the comparison in checkExpDate.
            this.expDate = payloadJson.getLong("exp");
            this.clientInfo = new ClientInfo(payloadJson.getJSONObject("clientInfo"));
            this.moduleInfo = new ModuleInfo(payloadJson.getJSONObject("moduleVersion"));
            this.detectResult = new DetectResult(payloadJson.getJSONObject("result"));
        } catch (JSONException e) {
            // Payload JSON errors are wrapped unchecked, so they are not mapped to a result code
            // and pass through parseSuiteResult's catch clauses.
            throw new RuntimeException(e);
        }
    }

    private void parseSuiteResult(String suiteResult) {
        try {
            JSONObject suiteResultJson = new JSONObject(suiteResult);
            this.resultCode = suiteResultJson.getInt("result");


            if (this.resultCode == 0) {
                this.jwt = suiteResultJson.getString("token");
                this.timeStamp = suiteResultJson.getLong("timeStamp");
                this.publicKeyString = suiteResultJson.getString("publicKey");


                // The Token has to be built before the KeyFactory lookup, because its header check
                // is what sets keyAlg.
                this.token = new Token(this.jwt);

                KeyFactory keyFactory = KeyFactory.getInstance(token.keyAlg);
                // The key is expected as standard-alphabet Base64 of an X.509 encoded public key;
                // a spec the factory rejects maps to 2001.
                byte[] byte_pubkey = Base64.getDecoder().decode(publicKeyString);

                this.publicKey =
                        keyFactory.generatePublic(new X509EncodedKeySpec(byte_pubkey));
            } else {
                this.clientInfo = new ClientInfo(suiteResultJson.getJSONObject("clientInfo"));

                // moduleVersion is optional on error results and becomes null when absent, while a
                // missing clientInfo, timeStamp or errorMessage ends in error 3001.
                try {
                    this.moduleInfo = new ModuleInfo(suiteResultJson.getJSONObject("moduleVersion"));
                } catch (JSONException e) {
                    this.moduleInfo = null;
                }

                this.timeStamp = suiteResultJson.getLong("timeStamp");
                this.date = timeStamp / 1000;
                this.errorMessage = suiteResultJson.getString("errorMessage");
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            // Bad JSON or an unknown key algorithm maps to 3001, and exceptions raised by the
            // Token are rethrown unchanged.
            throw sneakyThrow(new JaltaTixSuiteResultException(3001));
        } catch (InvalidKeySpecException e) {
            throw sneakyThrow(new JaltaTixSuiteResultException(2001));
        } catch (JaltaTixSuiteResultException e) {
            throw sneakyThrow(e);
        }
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public long getDate() {
        return date;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getExpDate() {
        return expDate;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultJson() {
        JSONObject resultJson = new JSONObject();
        JSONArray fileResult = new JSONArray();
        // Needs a token that went through processByFolder, which fills the three parallel lists so
        // that index i in each refers to the same PEM file; the output looks like
        // {"fileResult":[{"file":...,"status":"0"}]}.
        for (int i = 0; i < token.getPubKeyStringList().size(); i++) {
            JSONObject fileInfo = new JSONObject();
            try {
                // A failed put is printed and that field is left out of the entry.
                fileInfo.put("file", token.getPemFiles()[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                fileInfo.put("status", token.getStatusList().get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fileResult.put(fileInfo);
        }
        try {
            resultJson.put("fileResult", fileResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    public String getToken() {
        return jwt;
    }


    public boolean isDetected() {
        // detectResult is set only from a success payload.
        return detectResult.isDetected();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter T lets a checked exception pass without a throws clause;
        // the RuntimeException return type lets callers write "throw sneakyThrow(...)" so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }

    /**
     * An inner, non-static class, so parseJWT fills the enclosing result and verify() uses the
     * enclosing publicKey.
     */
    public class Token {

        /**
         * Status recorded for a PEM file whose key verified the signature.
         */
        private static final String VERIFY_OK = "0";
        public String header;
        public String payload;
        public byte[] sign;
        public String jwt;
        public String keyAlg;
        public String signAlg;
        File[] pemFiles;

        List<String> pubKeyStringList;
        List<String> statusList;

        /**
         * A Base64 decoding failure maps to 5002 and a rejected key spec to 1003, while an unknown
         * algorithm is thrown unchecked; the signature check itself is done by verify(PublicKey).
         */
        public void verify(String pubKeyString) throws JaltaTixSuiteResultException {
            KeyFactory keyFactory = null;
            try {
                keyFactory = KeyFactory.getInstance(this.keyAlg);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }

            byte[] decoded = null;
            try {
                decoded = Base64.getDecoder().decode(pubKeyString);
            } catch (IllegalArgumentException e) {
                throw new JaltaTixSuiteResultException(5002);
            }
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);

            PublicKey publicKey = null;
            try {
                publicKey = keyFactory.generatePublic(keySpec);
                this.verify(publicKey);

            } catch (InvalidKeySpecException e) {
                throw new JaltaTixSuiteResultException(1003);
            }
        }

        private Token(String jwt) throws JaltaTixSuiteResultException {
            this.jwt = jwt;


            String[] parts = jwt.split("\\.");
            // split drops trailing empty strings, so both "a.b" and "a.b." give two parts and fail
            // with 4001.
            if (parts.length != 3) throw new JaltaTixSuiteResultException(4001);

            // JWT segments use the URL-safe Base64 alphabet; the header is checked before the
            // payload is decoded, so a bad header fails with 1004 first.
            Base64.Decoder dec = Base64.getUrlDecoder();
            this.header = new String(dec.decode(parts[0]));

            boolean chkHeaderBool = checkHeader(this.header);
            if (!chkHeaderBool)  throw new JaltaTixSuiteResultException(1004);

            this.payload = new String(dec.decode(parts[1]));
            this.sign = dec.decode(parts[2]);

            parseJWT(this.payload);
        }

        public void verify(PublicKey pubKey) {
            // The signed input is exactly the received "header.payload" text, that is everything
            // before the last dot, turned into bytes with the platform default charset.
            String unsignedJwt = jwt.substring(0, jwt.lastIndexOf('.'));
            byte[] jwtBytes = unsignedJwt.getBytes();

            try {
                Signature instance = Signature.getInstance(signAlg);
                instance.initVerify(pubKey);
                instance.update(jwtBytes);

                if (!instance.verify(sign)) {
                    // A signature that does not match gives 1001, an unusable key gives 1006 and a
                    // malformed signature gives 1005.
                    throw sneakyThrow(new JaltaTixSuiteResultException(1001));
                }

            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw sneakyThrow(new JaltaTixSuiteResultException(1006));
            } catch (SignatureException e) {
                throw sneakyThrow(new JaltaTixSuiteResultException(1005));
            }
        }

        public void verify() {
            verify(publicKey);
        }

        /**
         * As a side effect it sets keyAlg and signAlg, which the later KeyFactory and Signature
         * lookups depend on; a missing field or invalid JSON returns false.
         */
        private boolean checkHeader(String headerString) {
            try {
                JSONObject header = new JSONObject(headerString);


                if (header.getString("type").compareTo("") != 0)
                    return false;

                if (header.getString("").compareTo("") == 0) {
                    keyAlg = "RSA";
                    signAlg = "";
                } else if (header.getString("").compareTo("") == 0) {
                    keyAlg = "";
                    signAlg = "";
                } else {
                    return false;
                }

                return true;
            } catch (JSONException e) {
            }

            return false;
        }

        public void checkExpDate() {
            long currentTimeInMillis = System.currentTimeMillis();
            long currentTimeInSecond = currentTimeInMillis / 1000;

            // Comparison is in whole seconds and fails only when now is strictly past exp, so exp
            // 100 passes at second 100 and fails with 1002 at second 101.
            if (currentTimeInSecond > getExpDate()) {
                throw sneakyThrow(new JaltaTixSuiteResultException(1002));
            }
        }

        public File[] getPemFiles() {
            return pemFiles;
        }

        public List<String> getPubKeyStringList() {
            return pubKeyStringList;
        }

        public List<String> getStatusList() {
            return statusList;
        }

        public void processByFile(String filePubkeyPath) throws JaltaTixSuiteResultException, IOException {
            File file = new File(filePubkeyPath);
            String jwtPublicKey = new ReadFile().readPublicKeyPemFile(file.toString());
            verify(jwtPublicKey);
        }

        public void processByFolder(String folder) {
            File pem = new File(folder);
            pemFiles = pem.listFiles();

            pubKeyStringList = new ArrayList<>();
            statusList = new ArrayList<>();
            // All keys are read first, so one unreadable file aborts with its IOException before
            // any verification runs.
            for (int i = 0; i < pemFiles.length; i++) {
                String publicKey = null;
                try {
                    publicKey = new ReadFile().readPublicKeyPemFile(pemFiles[i].toString());
                    pubKeyStringList.add(publicKey);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }

            for (int i = 0; i < pubKeyStringList.size(); i++) {
                try {
                    verify(pubKeyStringList.get(i));
                    statusList.add(VERIFY_OK);
                } catch (Exception e) {
                    if (e instanceof JaltaTixSuiteResultException) {
                        statusList.add(e.getMessage());
                    } else {
                        statusList.add(e.getClass() + " :: " + e.getMessage());
                    }
                }
            }

            // One verified file is enough: with three files where only the second verifies, this
            // returns normally, and only when none verifies does it throw 1007.
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).equals(VERIFY_OK)) return;
            }
            throw sneakyThrow(new JaltaTixSuiteResultException(1007));
        }

        @Override
        public String toString() {
            return jwt;
        }
    }

}
