/*
 * Keeps a pattern credential on the device: a random secret (SR) is encrypted under a key-store
 * key pair, and the pattern is combined with SR through SHA-256 and wrap-key encryption to give
 * the value that is saved and reported. reqRegister and reqBioRegister fetch or create the key and
 * SR and let verifyCredentials derive and save the record. reqLocalRemoteAuth decrypts SR and
 * calls matchCredentials, while reqLocalBioRemoteAuth recomputes the hash and hands it to a
 * PatternStrings request. The single instance from getInstance needs setAddInfo, setKeyID,
 * setAuthenPattern and the handler setters called first, and the sendResult flag stops a second
 * outcome being reported.
 */
package com.priretec.onepass.pattern.core;

import app.util.GeneralUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.widget.Toast;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.fido.util.log.LogMessageBuilder;
import com.priretec.onepass.oms.asm.utility.Base64URLHelper;
import com.priretec.onepass.pattern.PatternDlgHelper;
import com.priretec.onepass.pattern.PatternMessages;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.u.PatternRecord;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Most state belongs to the instance, but sendResult, patternDlgHelper and storage are static.
 * Every instance therefore shares one outcome flag, the last dialog helper set and the storage
 * object built by the most recent constructor.
 */
public class LockManager {
    public static final String BIO_PATTERN_AAID = "";
    public static final int METHOD_PATTERN = 1;
    public static final int METHOD_NONE = 0;
    private static final String TAG = PatternStrings.decode("");
    /**
     * Values stored in mode by the request methods: REGIST by registration, AUTH by
     * authentication, DEREG by deregistration and CHANGE by sendChangeRequest, readable through
     * getMode. MODE_REGIST and MODE_AUTH also travel as the first argument of patternResult.
     */
    public static final int MODE_REGIST = 4;
    public static final int MODE_AUTH = 5;
    public static final int MODE_DEREG = 6;
    public static final int MODE_CHANGE = 7;
    public static final int MODE_ERROR = 99;
    /**
     * Passed as the last argument of each PatternStrings.sendRequest call to tag the kind of
     * request. applyBioChange also uses STATUS_CHANGE_CONFIRM as the what field of its failure
     * Message, so a handler sees the same code for both the request and the local failure.
     */
    public static final int STATUS_REG = 1000;
    public static final int STATUS_AUTH = 1001;
    public static final int STATUS_DEREG = 1002;
    public static final int STATUS_CHANGE = 1003;
    public static final int STATUS_CHANGE_CONFIRM = 1004;
    public static final int STATUS_LOCK = 1005;
    public static final int STATUS_CHANGE_VERIFY = 1006;
    /**
     * Result kinds that sendTryCnt and sendCancel pass to patternResult. They share that first
     * argument with MODE_REGIST (4) and MODE_AUTH (5), so the values 2 and 3 have to stay distinct
     * from those for a listener to tell the cases apart.
     */
    public static final int OVER_COUNT = 2;
    public static final int USER_CANCEL = 3;
    public final static String KEY_LOCALFAILALLOWCNT = PatternRecord.decode("");
    public final static String KEY_LOCALFAILCNT = PatternStrings.decode("");
    public final static String KEY_LOCKSTATUS = PatternRecord.decode("");
    private static final String emptyKey = PatternRecord.decode("");
    /**
     * Static flag shared by every instance, even though most methods write it through this.
     * sendCancel and sendTryCnt notify only while it is false and then set it true, so at most one
     * of them reports per cycle. getInstance resets it to false on each call, and the flows set it
     * true while an outcome is pending or reported.
     */
    private static boolean sendResult = false;
    private static LockManager instance = null;
    /**
     * Static and set only by setPatternDlgSDKHelper. applyBioChange calls it without a null check,
     * so it must be set before a change is applied.
     */
    private static PatternDlgHelper patternDlgHelper;
    /**
     * Static and replaced by each constructor. Every page lookup and save in this class goes
     * through it, keyed by keyId.
     */
    private static PatternInfoHelper storage;
    /**
     * Built around this instance and given as the callback to the deregistration, change,
     * change-verify and confirm requests. The two bio flows also pass it to authentication and
     * registration, so their replies arrive here as well.
     */
    private OPHandler lockHandler;
    private Context context;
    private PatternDesign design;
    /**
     * Cached copy of the key-store alias names. isRegistered and hasKeyAlias read only this copy,
     * so loadAliases must run after any key is created or deleted, as createNewKeys and deleteKey
     * do.
     */
    private List<String> aliases;
    private KeyStore keyStore;
    /**
     * Receives the STATUS_CHANGE_CONFIRM failure message from applyBioChange. It is set by
     * setAuthenPatternHandler and used without a null check.
     */
    private Handler authenPatternHandler;
    private PatternMessages patternHelper;
    /**
     * No method in this class changes this from true. Every listener callback and request sent by
     * the local flows is gated on it.
     */
    private boolean notifyEnabled = true;
    /**
     * Text returned by getMessage. It is set to the helper's failure text when local
     * authentication or registration fails, and reset after success and after the bio flows
     * finish.
     */
    private String message = "";
    private int keyIndex = 0;
    /**
     * Key under which storage pages are found and saved. setKeyID changes it only for a non-empty
     * id.
     */
    private String keyId = "";
    /**
     * Listener for local outcomes, used by reqRegister, reqLocalRemoteAuth, sendCancel and
     * sendTryCnt. Each call sits in a try block, so a listener that was never set is logged rather
     * than thrown. In reqLocalRemoteAuth that failure also turns the result false.
     */
    private PatternResultListener authenPatternResult = null;
    private int wrongCount = 0;
    /**
     * Bundle from setAddInfo that supplies request fields and, during a change, receives the
     * values reqChange puts in. verifyCredentials and matchCredentials read one entry from it to
     * choose between the device-ID hash and the salt-only hash. Every flow reads it without a null
     * check, so it must be set first.
     */
    private Bundle addInfo = null;
    private Bundle pendingBundle = null;
    /**
     * Bytes of the latest derived credential, set by verifyCredentials and matchCredentials and
     * consumed by their callers straight after. The flows then drop the reference or overwrite the
     * bytes through clearBiodata.
     */
    private byte[] hashBytes;
    /**
     * Last bytes handed to authentication or registration, exposed through accessInputBio. Because
     * the bio flows pass hashBytes, this ends up holding the same array.
     */
    private byte[] inputBio = null;
    /**
     * After reqRegister or reqBioRegister this refers to the same array as hashBytes, so
     * clearBiodata overwrites both at once.
     */
    private byte[] biodata;
    /**
     * Last mode set by a request method or by setMode, and -1 until one runs.
     */
    private int mode = -1;
    private Handler handler;

    /**
     * Builds the design, message helper and storage before opening the key store. loadAliases runs
     * last because it reads keyStore. The platform key store needs load(null) before any lookup.
     * If that fails, only logs are written; later key-store calls throw inside their own try
     * blocks and the alias cache stays empty.
     */
    private LockManager(Context context) {
        this.lockHandler = new PatternCallbackHandler(this);

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        this.context = context;
        this.design = PatternDesign.getInstance(context);
        this.patternHelper = new PatternMessages(this.design, this.context);
        storage = new PatternInfoHelper(context, PatternStrings.decode(""), this.design.getDataMode());

        try {
            this.keyStore = KeyStore.getInstance(PatternRecord.decode(""));
            this.keyStore.load(null);
        } catch (Exception ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
        }

        loadAliases();

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    private LockManager(Context context, Handler cb) {
        this.lockHandler = new PatternCallbackHandler(this);

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        this.context = context;
        this.design = PatternDesign.getInstance(this.context);
        this.patternHelper = new PatternMessages(this.design, this.context);
        storage = new PatternInfoHelper(this.context, PatternRecord.decode(""), this.design.getDataMode());

        try {
            this.keyStore = KeyStore.getInstance(PatternStrings.decode(""));
            this.keyStore.load(null);
        } catch (Exception ex) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
        }

        loadAliases();

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Creates the instance on the first call under the class lock; later calls return that
     * instance and their context is not used. Each call, including repeat ones, resets the static
     * sendResult to false.
     */
    public static LockManager getInstance(Context context) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        synchronized (LockManager.class) {
            if (instance == null) {
                instance = new LockManager(context);
            }
            sendResult = false;
        }

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        return instance;
    }

    // Static accessors to private state
    public static Handler accessAuthenPatternHandler(LockManager manager) {
        return manager.authenPatternHandler;
    }

    public static PatternMessages accessPatternHelper(LockManager manager) {
        return manager.patternHelper;
    }

    /**
     * Sets the text that getMessage returns and echoes it back.
     */
    public static String accessSetMessage(LockManager manager, String message) {
        manager.message = message;
        return message;
    }

    /**
     * Lets code outside the class trigger applyBioChange. That method needs addInfo filled by
     * reqChange, a dialog helper and an authenPatternHandler.
     */
    public static void accessApplyBioChange(LockManager manager) {
        manager.applyBioChange();
    }

    /**
     * Writes the static flag that sendCancel and sendTryCnt test, and returns the value written.
     */
    public static boolean accessSetSendResult(boolean result) {
        LockManager.sendResult = result;
        return result;
    }

    public static byte[] accessInputBio(LockManager manager) {
        return manager.inputBio;
    }

    /**
     * Replaces the list instead of appending, so names never pile up across reloads. If the
     * enumeration throws partway, the list keeps the names read up to that point.
     */
    private void loadAliases() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        this.aliases = new ArrayList();

        try {
            Enumeration<String> aliases = this.keyStore.aliases();

            while (aliases.hasMoreElements()) {
                this.aliases.add(aliases.nextElement());
            }
        } catch (Exception e) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Fixed at METHOD_PATTERN, so the method check in isRegistered always passes.
     */
    private int getMethodType() {
        return METHOD_PATTERN;
    }

    /**
     * Removes one fixed alias and reloads the cache so that hasKeyAlias turns false. When
     * deleteEntry throws, the reload is skipped and the cached list still holds the old alias.
     */
    private void deleteKey() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        try {
            this.keyStore.deleteEntry(PatternRecord.decode(""));
            this.loadAliases();
        } catch (KeyStoreException ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
        } catch (Exception ex) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(ex, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    public void init(int userIndex) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithInt(0, userIndex, "", new StringBuilder()));
        storage.containsPageKey(userIndex);
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    public void init() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        storage.containsPageKey(keyId);
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Overwrites both arrays in place with 'A' (0x41) rather than dropping the references. Any
     * other holder of the same array, such as biodata sharing hashBytes after registration,
     * therefore loses the contents too. Callers that still need the bytes must copy them first, as
     * reqLocalRemoteAuth does with clone.
     */
    public void clearBiodata() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        try {
            if (this.hashBytes != null) {
                for(int i=0; i<this.hashBytes.length; i++) {
                    this.hashBytes[i] = (byte)('A');
                }
            }
            if (this.biodata != null) {
                for(int i=0; i<this.biodata.length; i++) {
                    this.biodata[i] = (byte)('A');
                }
            }
        } catch (Exception e) {
            String tag = PatternStrings.decode("");
            String caller = PatternRecord.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternStrings.decode("")), tag, caller);
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * True only when storage holds a record for keyId and the cached alias list is non-empty. Any
     * alias satisfies the check, not just the credential key, and a stale cache gives a stale
     * answer.
     */
    public boolean isRegistered() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        boolean result = false;

        int mode = getMethodType();

        if (mode == METHOD_PATTERN && storage.containsKey(keyId) && this.aliases.size() > 0) result = true;

        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + result);

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        return result;
    }

    /**
     * Checks the cached list, not the key store itself, so the answer reflects the last
     * loadAliases call.
     */
    private boolean hasKeyAlias() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        boolean result = this.aliases.contains(PatternRecord.decode(""));

        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + result);

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        return result;
    }

    /**
     * Draws 32 seed bytes and returns them as Base64 text without padding. For example, 32 bytes
     * give 43 data characters, since 32 × 4 / 3 rounds up to 43. Only an exception returns null.
     * An empty encoding returns an empty buffer, which the later SR checks in verifyCredentials
     * reject.
     */
    public StringBuffer makeSR() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        StringBuffer bufSR = new StringBuffer();

        try {
            SecureRandom randomSeed = new SecureRandom();
            byte[] seed = randomSeed.generateSeed(32);
            String newSR = Base64.encodeToString(seed, Base64.NO_PADDING);

            if (newSR != null && !newSR.equals("")) {
                OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                bufSR.setLength(0);
                bufSR.append(newSR);
            } else {
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        return bufSR;
    }

    /**
     * Generates the key pair only when the alias is absent, so it returns true both for a new key
     * and for an existing one; false means generation threw. The alias cache is reloaded only on
     * the success path, which is what lets hasKeyAlias see a new key.
     */
    public boolean createNewKeys() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        try {
            String alias = PatternStrings.decode("");

            // An existing alias skips generation, so its key pair, and any SR already encrypted
            // with it, stay usable.
            if (!this.keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 99);
                // generateKeyPair places the pair in the key store itself and the returned pair is
                // not kept. encryptWithCertificate and decryptWithPrivateKey later reach the key
                // by alias through keyStore.
                KeyPairGenerator gen = KeyPairGenerator.getInstance(PatternRecord.decode(""), PatternStrings.decode(""));
                // purpose 3: encrypt and decrypt
                gen.initialize(new KeyGenParameterSpec.Builder(PatternRecord.decode(""), 3)
                        .setDigests(PatternStrings.decode(""), PatternRecord.decode(""))
                        .setEncryptionPaddings(PatternStrings.decode("")).setKeySize(2048)
                        .setCertificateSubject(new X500Principal(PatternRecord.decode("")))
                        .build());
                gen.generateKeyPair();
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return false;
        }
        this.loadAliases();
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return true;
    }

    /**
     * Converts the chars to bytes, hashes them and zeroes that byte copy. The char array itself is
     * left for the caller to wipe, which hashWithDeviceId and hashWithSalt do after this returns.
     */
    public String getSHA256Hash(char[] data) {
        byte[] dataBuf = ByteUtils.charsToBytes(data);
        String hash = this.getSHA256Hash(dataBuf);
        ByteUtils.zeroBytes(dataBuf);
        return hash;
    }

    /**
     * Returns an empty string for null or empty input, null when hashing throws, and otherwise the
     * 32-byte digest as Base64 without padding, 43 characters. The input array is zeroed right
     * after hashing, so callers must not reuse it afterwards.
     */
    public String getSHA256Hash(byte[] data) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        if (data == null || data.length <= 0) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return "";
        }

        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + data);

        String result = null;

        try {
            byte[] hashedData = OPCryptoHelper.hashWithSHA256(data);
            ByteUtils.zeroBytes(data);
            result = Base64.encodeToString(hashedData, Base64.NO_PADDING);

        } catch (Exception ex) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        if (result == null) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        }

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        return result;
    }

    /**
     * Records the bytes and MODE_AUTH, then sends the bytes Base64URL-encoded along with four
     * addInfo entries under STATUS_AUTH. The reply goes to cb, which the local bio flow sets to
     * lockHandler.
     */
    public void authentication(byte[] bioData, Handler cb) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        this.inputBio = bioData;
        this.mode = MODE_AUTH;
        PatternStrings fidoMgr = new PatternStrings(this.context);
        fidoMgr.setCallback(cb);
        fidoMgr.sendRequest(Base64URLHelper.encodeToString(bioData)
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , STATUS_AUTH
        );
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Like authentication, but sends three addInfo entries under STATUS_REG and records
     * MODE_REGIST first.
     */
    public void registration(byte[] bioData, Handler cb) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        this.mode = MODE_REGIST;
        this.inputBio = bioData;

        PatternStrings fidoMgr = new PatternStrings(this.context);
        fidoMgr.setCallback(cb);
        fidoMgr.sendRequest(Base64URLHelper.encodeToString(bioData)
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , STATUS_REG
        );
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * Sends only addInfo entries and no credential bytes, and always answers to lockHandler.
     */
    public void deregistration() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        this.mode = MODE_DEREG;
        PatternStrings fidoMgr = new PatternStrings(this.context);
        fidoMgr.setCallback(lockHandler);
        fidoMgr.sendRequest(this.addInfo.getString("")
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , STATUS_DEREG
        );
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Order matters here. prepareSecret runs first because it may create the key and draw a new
     * SR. prepareSecretBuffer then returns either the stored encrypted SR or that new SR encrypted
     * under the key just made. The new pattern's hash is built from SR and the device ID. The
     * daid, hash, original pattern, SR and cipher go into addInfo before sendChangeRequest sends
     * the daid and hash.
     */
    public void reqChange(char[] _oriPattern, String daid, char[] _newPattern, String patternMessage) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        // Marks an outcome as pending, so sendCancel and sendTryCnt stay silent while the change
        // runs.
        this.sendResult = true;

        StringBuffer bufSR = this.prepareSecret();
        StringBuffer bufPatternCipher = this.prepareSecretBuffer(bufSR);
        String newPatternHash = buildHash(_newPattern, bufSR, bufPatternCipher);

        this.addInfo.putString(PatternRecord.decode(""), daid);
        this.addInfo.putString(PatternStrings.decode(""), newPatternHash);
        this.addInfo.putCharArray(PatternRecord.decode(""), _oriPattern);
        this.addInfo.putString(PatternStrings.decode(""), bufSR.toString());
        this.addInfo.putString(PatternRecord.decode(""), bufPatternCipher.toString());

        this.sendChangeRequest(daid.getBytes(), newPatternHash.getBytes(), patternMessage);
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Recomputes the new pattern's device-bound hash from the stored SR, the same way
     * loadBioAuthHash does. It then sends the Base64URL form of that hash text with the caller's
     * code under STATUS_CHANGE_VERIFY, and the reply goes to lockHandler.
     */
    public void reqChangeVerify(char[] newPat, String code) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        String hash = this.loadBioAuthHash(newPat);
        PatternStrings fidoMgr = new PatternStrings(this.context);
        fidoMgr.setCallback(lockHandler);
        fidoMgr.sendRequest(this.addInfo.getString("")
                , this.addInfo.getString("")
                , Base64URLHelper.encodeToString(hash.getBytes())
                , code
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , STATUS_CHANGE_VERIFY
        );
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Makes no local comparison. The pattern is turned into the same device-bound hash that
     * registration derives and is passed to authentication, whose answer returns through
     * lockHandler. sendResult stays false, so sendCancel and sendTryCnt can still report. A
     * missing record, or any exception such as a null hash from loadBioAuthHash, ends the method
     * before anything is sent.
     */
    public void reqLocalBioRemoteAuth(char[] pattern, boolean isRemoteAuth) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + isRemoteAuth);

        this.sendResult = false;

        if (pattern == null || pattern.length <= 0) {
            this.sendResult = false;
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }

        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + pattern);

        try {
            PatternRecord page = storage.findPage(keyId);

            if (page == null) {
                this.sendResult = false;
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return;
            }

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + page.getSr() + PatternStrings.decode("") + page.getHash());

            StringBuffer bufSR = new StringBuffer();

            String decryptedSR = this.decryptWithPrivateKey(PatternRecord.decode(""), page.getSr());

            bufSR.append(decryptedSR);

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            String authenticateValue = this.loadBioAuthHash(pattern);

            // hashBytes holds the ASCII bytes of the Base64 hash text, not the decoded digest, so
            // the request carries a Base64URL encoding of that text.
            this.hashBytes = authenticateValue.getBytes();

            String tmp = Base64.encodeToString(this.hashBytes, Base64.NO_PADDING);

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            if (this.notifyEnabled == true)
                this.authentication(this.hashBytes, this.lockHandler);

            // Overwrites the decrypted SR in the buffer before it goes out of scope. hashBytes is
            // only dereferenced here, because authentication kept the same array in inputBio.
            for (int i = 0; i < bufSR.length() - 1; i++) {
                bufSR.setCharAt(i, 'A');
            }
            this.hashBytes = null;
            this.message = "";
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Decrypts the stored SR and lets matchCredentials check the pattern against the record's hash
     * value. The return value is the match result, replaced by the listener's answer when
     * notifyResult is true. sendResult is set true first and set back to false on every early exit
     * and on a mismatch, which leaves cancel and over-count reporting open in those cases.
     */
    public boolean reqLocalRemoteAuth(char[] pattern, boolean notifyResult) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        this.sendResult = true;
        boolean result = false;
        if (pattern == null || pattern.length <= 0) {
            this.sendResult = false;
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return result;
        }
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + pattern);
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + notifyResult);

        try {
            PatternRecord page = storage.findPage(keyId);

            if (page == null) {
                this.sendResult = false;
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + page.getSr() + PatternRecord.decode("") + page.getHash());

            StringBuffer bufSR = new StringBuffer();

            String decryptedSR = this.decryptWithPrivateKey(PatternStrings.decode(""), page.getSr());

            bufSR.append(decryptedSR);

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            // The record's hash value, not the encrypted SR, is passed as PC. matchCredentials
            // treats it as the wrapped value to undo.
            boolean isMatched = this.matchCredentials(pattern, bufSR.toString(), page.getHash());
            result = isMatched;

            if (isMatched) {
                OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                this.message = "";

                if (notifyResult == true) {
                    OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    this.sendResult = result;
                    page.clear();

                    // matchCredentials sets hashBytes on every true return, so the clone always
                    // has a source. It must be taken before clearBiodata overwrites hashBytes in
                    // place with 'A'.
                    byte[] returncreditial = this.hashBytes.clone();
                    this.clearBiodata();
                    try {

                        String tmp = Base64.encodeToString(returncreditial, Base64.NO_PADDING);
                        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                        // The listener's answer becomes the method result. A listener that returns
                        // false, or throws, makes a matched pattern return false and resets the
                        // message.
                        if (this.notifyEnabled == true)
                            result = this.authenPatternResult.patternResult(MODE_AUTH, returncreditial, -1, null);
                    } catch (Exception e) {
                        OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
                        OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                        result = false;
                    }

                    if (result == false) {
                        this.message = "";
                    }

                    // Buffer clear
                    try {
                        for (int i = 0; i < bufSR.length() - 1; i++) {
                            bufSR.setCharAt(i, 'A');
                        }
                    } catch (Exception e) {
                        OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
                    }
                }
            } else {
                this.sendResult = false;
                OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                this.message = this.patternHelper.getAuthFailMessage();
            }

            // Both references are dropped on every path that reaches this point, matched or not.
            // After a notified match, clearBiodata has already overwritten the arrays.
            this.biodata = null;
            this.hashBytes = null;
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return false;
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        return result;
    }

    /**
     * Reuses the stored SR when both a record for keyId and the key alias exist, decrypting the
     * saved cipher. Otherwise it makes sure the key exists, draws a new SR and encrypts its raw
     * bytes. For example, a record without the alias takes the second branch, so a fresh key and
     * SR replace the old ones. verifyCredentials then derives and saves the record, and the
     * listener receives hashBytes with MODE_REGIST.
     */
    public boolean reqRegister(char[] pattern) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        this.sendResult = true;
        StringBuffer bufSR = new StringBuffer();
        StringBuffer bufPatternCipher = new StringBuffer();

        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            this.sendResult = false;
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + pattern);

        PatternRecord page = storage.findPage(keyId);
        boolean containedKey = hasKeyAlias();

        if (page != null && containedKey) {
            String savedData = page.getSr();

            bufPatternCipher.setLength(0);
            bufPatternCipher.append(savedData);

            String decryptedSR = this.decryptWithPrivateKey(PatternRecord.decode(""), bufPatternCipher.toString());
            bufSR.setLength(0);
            bufSR.append(decryptedSR);

            page.clear();
        } else {
            try {
                if (!containedKey) {
                    if (!this.createNewKeys()) {
                        this.sendResult = false;
                        OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), "");
                        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                        return false;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

            bufSR = this.makeSR();

            if (bufSR == null) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return false;
            }

            // makeSR returns Base64 text, and decoding it gives back the 32 raw bytes, which are
            // what gets encrypted. decryptWithPrivateKey re-encodes the decrypted bytes with the
            // same NO_PADDING flag, so later reads get the SR back in this same text form.
            byte[] decodedSr = Base64.decode(bufSR.toString(), Base64.NO_PADDING);

            String encryptedSR = this.encryptWithCertificate(PatternRecord.decode(""), decodedSr);

            if (encryptedSR == null || encryptedSR.equals("")) {
                this.sendResult = false;
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            bufPatternCipher.setLength(0);
            bufPatternCipher.append(encryptedSR);
        }

        boolean result = this.verifyCredentials(pattern, bufSR.toString(), bufPatternCipher.toString());

        if (result == false) {
            this.sendResult = false;
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        // biodata and hashBytes now share one array. Setting hashBytes to null later only drops
        // that reference, so getBiodata still returns the credential.
        this.biodata = this.hashBytes;

        // If the listener throws, result keeps the true from verifyCredentials, so the method
        // still reports success and sets sendResult true.
        try {

            String tmp = Base64.encodeToString(this.hashBytes, Base64.NO_PADDING);
            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            if (this.notifyEnabled == true) {
                result = this.authenPatternResult.patternResult(MODE_REGIST, this.hashBytes, -1, null);
            }
        } catch (Exception e) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }

        // Overwrites the SR and cipher copies held in the two buffers. The strings passed earlier
        // to verifyCredentials are separate objects and are not affected.
        try {
            for (int i = 0; i < bufSR.length() - 1; i++) {
                bufSR.setCharAt(i, 'A');
            }

            for (int i = 0; i < bufPatternCipher.length() - 1; i++) {
                bufPatternCipher.setCharAt(i, 'A');
            }
            this.hashBytes = null;
        } catch (Exception e) {
            String tag = PatternStrings.decode("");
            String caller = PatternRecord.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternStrings.decode("")), tag, caller);
        }

        if (result == false) {
            this.sendResult = false;
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            this.message = this.patternHelper.getRegisterFailMessage();
        }

        if (result == true) {
            this.message = "";
        }
        this.hashBytes = null;
        this.sendResult = result;
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + this.sendResult);

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return result;
    }

    /**
     * Runs the same key, SR and verifyCredentials steps as reqRegister, but hands the derived
     * credential to registration with lockHandler instead of calling the listener, and returns
     * nothing. sendResult is set false at the start and nothing in this method sets it true.
     */
    public void reqBioRegister(char[] pattern) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        this.sendResult = false;

        StringBuffer bufSR = new StringBuffer();
        StringBuffer bufPatternCipher = new StringBuffer();

        if (pattern == null || pattern.length <= 0) {
            this.sendResult = false;
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return;
        }

        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + pattern);

        PatternRecord page = storage.findPage(keyId);
        boolean containedKey = hasKeyAlias();

        if (page != null && containedKey) {
            String savedData = page.getSr();

            bufPatternCipher.setLength(0);
            bufPatternCipher.append(savedData);

            String decryptedSR = this.decryptWithPrivateKey(PatternStrings.decode(""), bufPatternCipher.toString());
            bufSR.setLength(0);
            bufSR.append(decryptedSR);

            page.clear();
        } else {
            try {
                if (!containedKey) {
                    if (!this.createNewKeys()) {
                        this.sendResult = false;
                        OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                        return;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return;
            }

            bufSR = this.makeSR();

            if (bufSR == null) {
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return;
            }

            byte[] decodedSr = Base64.decode(bufSR.toString(), Base64.NO_PADDING);

            String encryptedSR = this.encryptWithCertificate(PatternStrings.decode(""), decodedSr);

            if (encryptedSR == null || encryptedSR.equals("")) {
                this.sendResult = false;
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return;
            }
            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            bufPatternCipher.setLength(0);
            bufPatternCipher.append(encryptedSR);
        }

        boolean result = this.verifyCredentials(pattern, bufSR.toString(), bufPatternCipher.toString());

        if (result == false) {
            this.sendResult = false;
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }

        // As in reqRegister, biodata keeps the credential array after hashBytes is nulled below,
        // and the same array is also left in inputBio by registration.
        this.biodata = this.hashBytes;
        try {

            String tmp = Base64.encodeToString(this.hashBytes, Base64.NO_PADDING);
            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

            if (this.notifyEnabled == true) {
                this.registration(this.hashBytes, this.lockHandler);
            }
        } catch (Exception e) {
            String tag = PatternStrings.decode("");
            String caller = PatternRecord.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternStrings.decode("")), tag, caller);
        }

        try {
            for (int i = 0; i < bufSR.length() - 1; i++) {
                bufSR.setCharAt(i, 'A');
            }

            for (int i = 0; i < bufPatternCipher.length() - 1; i++) {
                bufPatternCipher.setCharAt(i, 'A');
            }
            this.hashBytes = null;
            this.message = "";
        } catch (Exception e) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Reads two addInfo entries and passes their bytes, with a third entry, to the dialog helper.
     * A result of 0 sends the confirmation request. Any other result becomes an error code: -1
     * maps to 257, -2 to 256 and anything else to 2. That code travels as text in a
     * STATUS_CHANGE_CONFIRM Message to authenPatternHandler; for example, -2 sends "256" alongside
     * the boolean false.
     */
    private void applyBioChange() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        String pattern = this.addInfo.getString(PatternRecord.decode(""));
        String oldAAID = this.addInfo.getString(PatternStrings.decode(""));

        int result = this.patternDlgHelper.changeBioInfo(pattern.getBytes(), oldAAID.getBytes(), "", this.addInfo.getString(""), this.context);

        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithInt(0, result, "", new StringBuilder()));

        if (result == 0)// success
        {
            this.sendChangeConfirm();
            return;
        }

        int errCode = 0;

        if (result == -1) {
            errCode = 257;
        } else if (result == -2) {
            errCode = 256;
        } else {
            errCode = 2;
        }

        Bundle bundle = new Bundle();
        Message msg = new Message();
        bundle.putString("", "" + errCode);
        bundle.putBoolean("", false);
        msg.setData(bundle);
        msg.what = LockManager.STATUS_CHANGE_CONFIRM;

        this.authenPatternHandler.obtainMessage();
        this.authenPatternHandler.sendMessage(msg);
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Reports USER_CANCEL only while no outcome has been reported and the wrong count differs from
     * the design maximum. For example, with a maximum of 5 and a count of 5 nothing is sent and
     * sendResult stays false, leaving sendTryCnt to report OVER_COUNT. With a count of 2 the
     * cancel is reported and sendResult turns true, so a repeat cancel is ignored.
     */
    public void sendCancel() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + this.sendResult);

        try {
            if (this.sendResult == false) {
                OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + this.getWrongCount() + PatternStrings.decode("") + (this.design.getMaxWrongCnt()));
                if (this.getWrongCount() != this.design.getMaxWrongCnt()) {
                    if (this.notifyEnabled == true) {
                        this.authenPatternResult.patternResult(USER_CANCEL, null, -1, null);
                    }
                    this.sendResult = true;
                }
            }
        } catch (Exception e) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Reports OVER_COUNT with the caller's bundle when nothing has been reported yet, then marks
     * the outcome as sent even when notification is off. If the listener throws, the flag stays as
     * it was.
     */
    public void sendTryCnt(Bundle bundle) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + bundle);
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + this.sendResult);

        try {
            if (this.sendResult == false) {
                if (this.notifyEnabled == true) {
                    this.authenPatternResult.patternResult(OVER_COUNT, null, -1, bundle);
                }
            }
            this.sendResult = true;
        } catch (Exception e) {
            String tag = PatternRecord.decode("");
            String caller = PatternStrings.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternRecord.decode("")), tag, caller);
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Logs its inputs and delegates to hashCredential. The result is therefore the device-bound
     * hash of the pattern with SR, and the cipher buffer only has to be non-empty.
     */
    private String buildHash(char[] _newPattern, StringBuffer bufSR, StringBuffer bufPatternCipher) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + _newPattern);
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + bufPatternCipher);
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        return hashCredential(_newPattern, bufSR.toString(), bufPatternCipher.toString());
    }

    /**
     * Passes _patternReg as the first argument of decryptWithWrapkey and _credential as the
     * second, the reverse of this method's own parameter order. Returns null on null input or on
     * any exception.
     */
    private byte[] unwrapKey(byte[] _credential, byte[] _patternReg) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (_credential == null || _credential.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (_patternReg == null || _patternReg.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        byte[] baseData;

        try {
            baseData = OPCryptoHelper.decryptWithWrapkey(_patternReg, _credential);
        } catch (Exception ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (baseData == null) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        return baseData;
    }

    /**
     * Returns null when the credential is empty or either string is empty. Past those checks only
     * the credential and SR feed the hash, through hashWithDeviceId. SR and PC must not be null,
     * since equals is called on them directly.
     */
    private String hashCredential(char[] credential, String SR, String PC) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (credential == null || credential.length <= 0) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (SR.equals("")) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (PC.equals("")) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        try {
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return this.hashWithDeviceId(credential, SR);
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }
    }

    // Hashes pattern + fixed separators + SR + device hash with SHA-256
    private String hashWithDeviceId(char[] credential, String SR) {
        char[] array = null;
        byte[] arrByte = null;

        // devHash is the Base64URL form of the device ID's bytes, so the same pattern and SR hash
        // differently on another device. The array is sized to hold the credential, the three
        // fixed separators, SR and devHash, placed in that order.
        String devHash = Base64URLHelper.encodeToString(OPDeviceManager.getDeviceID(this.context).getBytes());
        array = new char[credential.length + PatternRecord.decode("").toCharArray().length
                + PatternStrings.decode("").toCharArray().length + PatternRecord.decode("").toCharArray().length
                + SR.toCharArray().length + devHash.toCharArray().length];

        // idx tracks the next free slot. For a 4-character pattern the first separator starts at
        // index 4, and each later piece starts where the previous one ended.
        System.arraycopy(credential, 0, array, 0, credential.length);
        int idx = credential.length;

        System.arraycopy(PatternStrings.decode("").toCharArray(), 0, array, idx, PatternRecord.decode("").toCharArray().length);
        idx += PatternStrings.decode("").length();

        System.arraycopy(PatternRecord.decode("").toCharArray(), 0, array, idx, PatternStrings.decode("").toCharArray().length);
        idx += PatternRecord.decode("").toCharArray().length;

        System.arraycopy(PatternStrings.decode("").toCharArray(), 0, array, idx, PatternRecord.decode("").length());
        idx += PatternStrings.decode("").length();

        System.arraycopy(SR.toCharArray(), 0, array, idx, SR.toCharArray().length);
        idx += SR.toCharArray().length;

        System.arraycopy(devHash.toCharArray(), 0, array, idx, devHash.toCharArray().length);

        arrByte = ByteUtils.charsToBytes(array);

        new String(array);

        // getSHA256Hash makes and zeroes its own byte copy, and the assembled char array is wiped
        // here once the hash is computed.
        String tmpHash = this.getSHA256Hash(array);
        ByteUtils.wipeChars(array);
        ByteUtils.zeroBytes(arrByte);
        return tmpHash;
    }

    // Hashes pattern + fixed separators + SR with SHA-256
    private String hashWithSalt(char[] credential, String SR) {
        // Builds the same layout as hashWithDeviceId but without the device hash at the end. Its
        // result depends only on the pattern, the separators and SR, so it is the same on any
        // device.
        char[] array = null;
        byte[] arrByte = null;
        array = new char[credential.length + PatternRecord.decode("").toCharArray().length
                + PatternStrings.decode("").toCharArray().length + PatternRecord.decode("").toCharArray().length
                + SR.toCharArray().length];

        System.arraycopy(credential, 0, array, 0, credential.length);
        int idx = credential.length;

        System.arraycopy(PatternStrings.decode("").toCharArray(), 0, array, idx, PatternRecord.decode("").toCharArray().length);
        idx += PatternStrings.decode("").length();

        System.arraycopy(PatternRecord.decode("").toCharArray(), 0, array, idx, PatternStrings.decode("").toCharArray().length);
        idx += PatternRecord.decode("").toCharArray().length;

        System.arraycopy(PatternStrings.decode("").toCharArray(), 0, array, idx, PatternRecord.decode("").length());
        idx += PatternStrings.decode("").length();

        System.arraycopy(SR.toCharArray(), 0, array, idx, SR.toCharArray().length);

        arrByte = ByteUtils.charsToBytes(array);

        String tmpHash = this.getSHA256Hash(array);
        ByteUtils.wipeChars(array);
        ByteUtils.zeroBytes(arrByte);
        return tmpHash;
    }

    /**
     * Static counterpart of unwrapKey. It passes _wrapkey first and _credential second to
     * encryptWithWrapkey, and returns null on null input or any exception.
     */
    private static byte[] wrapKey(byte[] _credential, byte[] _wrapkey) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        if (_credential == null || _credential.equals("")) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        if (_wrapkey == null || _wrapkey.equals("")) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        byte[] baseData = null;

        try {
            baseData = OPCryptoHelper.encryptWithWrapkey(_wrapkey, _credential);
        } catch (Exception ex) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        if (baseData == null) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return baseData;
    }

    /**
     * Encrypts with the public key of the certificate stored under aliasName and returns Base64
     * without padding. If the alias is absent, getCertificate returns null, and the resulting
     * exception is caught and turned into null. An empty alias, null data or an empty encoding
     * also return null.
     */
    private String encryptWithCertificate(String aliasName, byte[] rawData) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        if (aliasName.equals("")) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        if (rawData == null) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }

        String encodedData = null;

        try {
            byte[] encryptedData = OPCryptoHelper.encryptWithRSAKey(rawData, this.keyStore.getCertificate(aliasName).getPublicKey());

            try {
                encodedData = Base64.encodeToString(encryptedData, Base64.NO_PADDING);

                if (encodedData == null || encodedData.equals("")) {
                    OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), "");
                    OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    return null;
                }
            } catch (Exception ex) {
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return null;
            }
        } catch (Exception ex) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithString(0, "", encodedData, new StringBuilder()));
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return encodedData;
    }

    /**
     * Inverse of encryptWithCertificate. It decodes the Base64 text, decrypts with the private key
     * under aliasName, passing no password, and re-encodes the plain bytes as Base64 without
     * padding, so an SR made by makeSR comes back in the same text form. If the alias is absent,
     * getKey returns null, and the exception that follows is caught.
     */
    private String decryptWithPrivateKey(String aliasName, String encryptedData) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (aliasName.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (encryptedData.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        String decodedData = null;

        try {
            PrivateKey privateKey = (PrivateKey) this.keyStore.getKey(aliasName, null);
            byte[] decryptedData = OPCryptoHelper.decryptWithRSAKey(Base64.decode(encryptedData, Base64.NO_PADDING), privateKey);

            try {
                decodedData = Base64.encodeToString(decryptedData, Base64.NO_PADDING);
                if (decodedData == null || decodedData.equals("")) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return null;
                }
            } catch (Exception ex) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return null;
            }

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        } catch (NullPointerException ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        } catch (Exception ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            Toast.makeText(this.context, PatternRecord.decode("") + ex.getMessage() + PatternStrings.decode(""), Toast.LENGTH_LONG).show();
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        return decodedData;
    }

    /**
     * Returns SR as Base64 text. It is decrypted from the stored record when both the record and
     * the key alias exist; otherwise it is freshly drawn by makeSR after making sure the key
     * exists. A new SR is not encrypted here; prepareSecretBuffer does that next. Returns null
     * when key creation or makeSR fails, and sets sendResult false on a key-creation failure.
     */
    private StringBuffer prepareSecret() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        StringBuffer bufSR = new StringBuffer();
        StringBuffer bufPatternCipher = new StringBuffer();

        PatternRecord page = storage.findPage(keyId);
        boolean containedKey = hasKeyAlias();
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + containedKey);

        if (page != null && containedKey) {
            String savedData = page.getSr();

            bufPatternCipher.setLength(0);
            bufPatternCipher.append(savedData);

            String decryptedSR = this.decryptWithPrivateKey(PatternRecord.decode(""), bufPatternCipher.toString());
            bufSR.setLength(0);
            bufSR.append(decryptedSR);

            page.clear();
        } else {
            try {
                if (!containedKey) {
                    if (!this.createNewKeys()) {
                        this.sendResult = false;
                        OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                        return null;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return null;
            }

            bufSR = this.makeSR();

            if (bufSR == null) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return null;
            }
            byte[] decodedSr = Base64.decode(bufSR.toString(), Base64.NO_PADDING);
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return bufSR;
    }

    /**
     * Returns the stored encrypted SR when both a record and the alias exist; otherwise it
     * encrypts the given SR under the key-store certificate. When prepareSecret has just created
     * the key, the alias check passes and only the absent record leads to the encrypt branch.
     * Returns null when key creation, the null-SR check or the encryption fails.
     */
    private StringBuffer prepareSecretBuffer(StringBuffer bufSR) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        StringBuffer bufPatternCipher = new StringBuffer();

        PatternRecord page = storage.findPage(keyId);
        boolean containedKey = hasKeyAlias();
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + containedKey);

        if (page != null && containedKey) {
            String savedData = page.getSr();
            bufPatternCipher.setLength(0);
            bufPatternCipher.append(savedData);
        } else {
            try {
                if (!containedKey) {
                    if (!this.createNewKeys()) {
                        this.sendResult = false;
                        OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), "");
                        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                        return null;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return null;
            }

            if (bufSR == null) {
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return null;
            }

            byte[] decodedSr = Base64.decode(bufSR.toString(), Base64.NO_PADDING);
            String encryptedSR = this.encryptWithCertificate(PatternStrings.decode(""), decodedSr);

            if (encryptedSR == null || encryptedSR.equals("")) {
                this.sendResult = false;
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return null;
            }

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            bufPatternCipher.setLength(0);
            bufPatternCipher.append(encryptedSR);
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        return bufPatternCipher;
    }

    /**
     * Derives and saves the credential record. The pattern is hashed with SR, with or without the
     * device hash according to an addInfo entry. SR's raw bytes are then encrypted with that hash
     * as the wrap key. The result serves as the key for a second encryption of SR, whose Base64
     * form is authenticateValue. Returns true only after storage.savePage succeeds.
     */
    private boolean verifyCredentials(char[] credential, String SR, String PC) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (credential == null || credential.length <= 0) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        if (SR.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        if (PC.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        try {
            String hmac = "";

            // An empty mode entry selects the device-bound hash. hashBytes is set here and set
            // again to the same value after wrapping.
            if ("".equals(addInfo.getString(""))) {
                hmac = this.hashWithDeviceId(credential, SR);
                hashBytes = hmac.getBytes();
            } else {
                hmac = this.hashWithSalt(credential, SR);
            }

            if (hmac == null || hmac.equals("")) {
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

            String authenticateValue = "";
            byte[] data;
            byte[] wrapKeyData;

            try {
                // Both strings are Base64 without padding. An SR from makeSR decodes to its 32
                // random bytes, and the hash decodes to its 32-byte digest.
                data = Base64.decode(SR, Base64.NO_PADDING);
                wrapKeyData = Base64.decode(hmac, Base64.NO_PADDING);

                if (data == null || data.equals("")) {
                    OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    return false;
                }

                if (wrapKeyData == null || wrapKeyData.equals("")) {
                    OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    return false;
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return false;
            }

            byte[] wrappedData = wrapKey(data, wrapKeyData);

            if (wrappedData == null) {
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return false;
            }

            String tmp2 = Base64.encodeToString(wrappedData, Base64.NO_PADDING);
            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

            // wrappedData is used as the key side of a second encryption here, not as data to
            // undo. The salt-mode record stores the Base64 of this result.
            byte[] decryptedData = wrapKey(data, wrappedData);

            // hashBytes ends as the bytes of the hash text in device-ID mode and as the first wrap
            // result in salt mode. These are the bytes the registration flows then report.
            if ("".equals(addInfo.getString(""))) {
                hashBytes = hmac.getBytes();
            } else {
                hashBytes = wrappedData;
            }

            try {
                authenticateValue = Base64.encodeToString(decryptedData, Base64.NO_PADDING);

                if (authenticateValue == null || authenticateValue.equals("")) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                }

                OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            } catch (Exception e) {
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return false;
            }

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            // A PatternRecord is built with -1 and 0 in its numeric slots, the current time
            // formatted with a fixed pattern, and PC, the encrypted SR, then saved for keyId.
            // Device-ID mode stores a fixed decoded value where salt mode stores
            // authenticateValue.
            long exDate = new Date().getTime();
            String exTime = new SimpleDateFormat(PatternStrings.decode("")).format(exDate);
            boolean result = false;

            try {
                if ("".equals(addInfo.getString(""))) {
                    result = storage.savePage(new PatternRecord(-1, keyId, PatternRecord.decode(""), PC, 0, exTime, PatternStrings.decode("")
                            , PatternRecord.decode(""), PatternStrings.decode("")));
                } else {
                    result = storage.savePage(new PatternRecord(-1, keyId, authenticateValue, PC, 0, exTime, PatternRecord.decode("")
                            , PatternStrings.decode(""), PatternRecord.decode("")));
                }

                if (result == false) {
                    OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                } else {
                    OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + PatternRecord.decode("") + PC);
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + e.getMessage());
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

        } catch (Exception ex) {
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return true;
    }

    /**
     * Recomputes the device-bound hash that verifyCredentials makes in device-ID mode. It decrypts
     * the stored SR and hands the pattern and SR to decryptKeyValue, which hashes rather than
     * decrypts. For the same pattern, device and SR the result equals the registration hash.
     * Returns null, and sets sendResult false, when no record exists for keyId; any exception also
     * returns null.
     */
    public String loadBioAuthHash(char[] pattern) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + pattern);
        try {
            PatternRecord page = storage.findPage(keyId);

            if (page == null) {
                this.sendResult = false;
                OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return null;
            }

            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + page.getSr() + PatternRecord.decode("") + page.getHash());

            StringBuffer bufSR = new StringBuffer();
            String encryptedSR = page.getSr();
            bufSR.append(this.decryptWithPrivateKey(PatternStrings.decode(""), encryptedSR));

            OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

            String newCredential = this.decryptKeyValue(pattern, bufSR.toString());

            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return newCredential;
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }
    }

    // Unwraps the stored verifier with SR and compares it with the hash of the input pattern
    private boolean matchCredentials(char[] credential, String SR, String PC) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (credential == null || credential.length <= 0) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        if (SR == null || SR.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        if (PC == null || PC.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return false;
        }

        try {
            String authenticateValue = "";
            byte[] data;
            byte[] wrapKeyData;

            try {
                // SR and PC are Base64-decoded, and two unwrapKey calls follow, the second using
                // the first result as its key side. A null from either call ends the check with
                // false.
                data = Base64.decode(SR, Base64.NO_PADDING);
                wrapKeyData = Base64.decode(PC, Base64.NO_PADDING);

                if (data == null || data.equals("")) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                }

                if (wrapKeyData == null || wrapKeyData.equals("")) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                }
            } catch (Exception ex) {
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + ex.getMessage());
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), "");
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }

            byte[] FinalResult;
            String SrBase64;

            try {
                FinalResult = this.unwrapKey(data, wrapKeyData);

                if (FinalResult == null) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                }

                byte[] unWrappedData = this.unwrapKey(data, FinalResult);

                if (unWrappedData == null) {
                    OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    return false;
                }

                SrBase64 = Base64.encodeToString(unWrappedData, Base64.NO_PADDING);
                OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

                if (SrBase64 == null || SrBase64.equals("")) {
                    OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                    OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                    return false;
                }
            } catch (Exception ex) {
                OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
                OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
                OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                return false;
            }

            // When the mode entry is empty, hashBytes is set to the device-bound hash of the input
            // and the method returns true at this point, so the salt comparison below is reached
            // only in salt mode.
            if ("".equals(addInfo.getString(""))) {
                hashBytes = this.hashWithDeviceId(credential, SR).getBytes();
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return true;
            }

            authenticateValue = this.hashWithSalt(credential, SR);

            if (authenticateValue == null || authenticateValue.equals("")) {
                OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
                OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
                return false;
            }
            OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

            boolean matched;

            // In salt mode the input's hashWithSalt text must equal the Base64 of the second
            // unwrap. On a match, hashBytes becomes the first unwrap result, which
            // reqLocalRemoteAuth clones and reports.
            if (authenticateValue.equals(SrBase64)) {
                hashBytes = FinalResult;
                matched = true;
            } else {
                matched = false;
            }
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return matched;
        } catch (Exception ex) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + ex.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return false;
        }
    }

    /**
     * Hashes rather than decrypts: it returns hashWithDeviceId of the pattern and the given SR
     * text. Returns null for an empty pattern, an empty cipher string or any exception; the cipher
     * text must not be null.
     */
    private String decryptKeyValue(char[] pattern, String cipher) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));

        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        if (cipher.equals("")) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return null;
        }

        String authenticateValue = "";

        try {
            authenticateValue = this.hashWithDeviceId(pattern, cipher);

            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

            return authenticateValue;
        } catch (Exception e) {
            OnePassLogger.e(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + e.getMessage());
            OnePassLogger.e(PatternStrings.decode(""), PatternRecord.decode(""), "");
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return null;
        }
    }

    /**
     * Sets MODE_CHANGE and sends the daid and new-pattern hash as Base64URL of their string bytes,
     * together with msg2 and four addInfo entries, tagged STATUS_CHANGE. The reply goes to
     * lockHandler.
     */
    private void sendChangeRequest(byte[] daid, byte[] newPattern, String msg2) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + msg2);
        this.mode = MODE_CHANGE;

        PatternStrings fidoMgr = new PatternStrings(this.context);

        fidoMgr.setCallback(lockHandler);
        fidoMgr.sendRequest(this.addInfo.getString("")
                , Base64URLHelper.encodeToString(daid)
                , Base64URLHelper.encodeToString(newPattern)
                , this.addInfo.getString("")
                , msg2
                , this.addInfo.getString("")
                , this.addInfo.getString("")
                , STATUS_CHANGE
        );
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * applyBioChange calls this only when the helper returns 0. It sends one addInfo entry tagged
     * STATUS_CHANGE_CONFIRM to lockHandler.
     */
    private void sendChangeConfirm() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));

        PatternStrings fidoMgr = new PatternStrings(this.context);
        fidoMgr.setCallback(lockHandler);
        fidoMgr.sendRequest(this.addInfo.getString("")
                , STATUS_CHANGE_CONFIRM
        );

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    public void setMode(int mode) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithInt(0, mode, "", new StringBuilder()));
        this.mode = mode;

        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * May return null when setAuthenPattern has not received a listener. The null case is only
     * logged.
     */
    public PatternResultListener getiAuthenPatternResult() {
        if (this.authenPatternResult == null) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        }
        return this.authenPatternResult;
    }

    /**
     * A null listener is ignored, and the earlier listener is kept.
     */
    public void setAuthenPattern(PatternResultListener pr) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        if (pr == null) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }

        this.authenPatternResult = pr;

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * Negative values are ignored, and the earlier index is kept.
     */
    public void setKeyIndex(int keyIndex) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        if (keyIndex < 0) {
            OnePassLogger.w(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + keyIndex);
            OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            return;
        }
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + keyIndex);
        this.keyIndex = keyIndex;

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * Returns the text left by the last flow: the helper's failure text after a failed
     * authentication or registration, or the reset value after success.
     */
    public String getMessage() {
        String tag = PatternStrings.decode("");
        String caller = PatternRecord.decode("");
        GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, PatternStrings.decode("")), this.message, tag, caller);

        return this.message;
    }

    /**
     * Keeps the caller's array without copying it, so a later clearBiodata overwrites the caller's
     * bytes as well.
     */
    public void setBiodata(byte[] data) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + this.biodata);

        this.biodata = data;

        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    public byte[] getBiodata() {
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + this.biodata);
        return this.biodata;
    }

    /**
     * A null or empty id is ignored and the earlier keyId is kept, so page lookups keep resolving
     * to the previous key.
     */
    public void setKeyID(String id) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        if (id == null || id.isEmpty()) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }

        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithString(0, "", id, new StringBuilder()));

        this.keyId = id;
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * Keeps the bundle by reference. reqChange writes its change values into the caller's own
     * bundle, and later changes the caller makes are seen by every flow.
     */
    public void setAddInfo(Bundle info) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + info);
        this.addInfo = info;
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * Clears storage before deleting the key, so if clearAll throws, the key is not deleted.
     * deleteKey reloads the alias cache, which makes hasKeyAlias reflect the removal.
     */
    public void initAll() {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        try {
            storage.clearAll();
            this.deleteKey();
        } catch (Exception e) {
            String tag = PatternStrings.decode("");
            String caller = PatternRecord.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternStrings.decode("")), tag, caller);
        }
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    /**
     * Negative counts are ignored. sendCancel compares the stored count with the design maximum to
     * decide whether a cancel is reported.
     */
    public void setWrongCount(int cnt) {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        if (cnt < 0) {
            OnePassLogger.w(PatternRecord.decode(""), PatternStrings.decode(""),
                    LogMessageBuilder.buildWithInt(0, cnt, "", new StringBuilder()));
            OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
            return;
        }
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""),
                LogMessageBuilder.buildWithInt(0, cnt, "", new StringBuilder()));
        this.wrongCount = cnt;
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    public int getWrongCount() {
        String givenName = PatternRecord.decode("");
        String addCallerName = PatternStrings.decode("");
        StringBuilder sb = new StringBuilder().insert(0, PatternRecord.decode(""));
        GeneralUtils.appendIntAndLog(this.wrongCount, givenName, addCallerName, sb);
        return this.wrongCount;
    }

    /**
     * Writes the static flag shared by every instance, the same one sendCancel and sendTryCnt test
     * before notifying.
     */
    public void setSendResult(boolean result) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        OnePassLogger.i(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode("") + result);
        this.sendResult = result;
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
    }

    public boolean isSendResult() {
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode("") + this.sendResult);
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
        return this.sendResult;
    }

    /**
     * Sets the static helper shared by every instance; applyBioChange uses it without a null
     * check.
     */
    public void setPatternDlgSDKHelper(PatternDlgHelper patternDlgHelper) {
        OnePassLogger.d(PatternRecord.decode(""), PatternStrings.decode(""), PatternRecord.decode(""));
        LockManager.patternDlgHelper = patternDlgHelper;
        OnePassLogger.d(PatternStrings.decode(""), PatternRecord.decode(""), PatternStrings.decode(""));
    }

    /**
     * No null check is made here; applyBioChange sends its failure Message to whatever handler was
     * set last.
     */
    public void setAuthenPatternHandler(Handler authenHandler) {
        this.authenPatternHandler = authenHandler;
    }
}
