/*
 * Shows a fingerprint dialog that guards a keystore HMAC-SHA256 key, and reports one result bundle
 * back to the caller through a ResultReceiver. onCreate reads the request code, receiver and
 * on-screen strings from the launching Intent. It then checks for fingerprint hardware and
 * enrolled fingerprints, may swap in a caller-supplied key alias, and calls doProcess, which runs
 * startAuth for requests 1 and 2. startAuth makes sure the key exists (creating it when initCipher
 * reports 1), initialises mMac with it and shows FingerprintAuthenticationDialogFragment with a
 * CryptoObject wrapping that Mac. onOk signs the fixed MESSAGE; success, cancel, lockout and error
 * outcomes go through doFinish, which clears mResultReceiver so only the first outcome reaches the
 * caller.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import util.BundleHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.strings.GetRegistrationsLabels;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.support.strings.AsmStringLookupB;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Suppresses lint's NewApi warnings for the whole class, since FingerprintManager,
 * KeyGenParameterSpec and Context.getSystemService(Class) used below belong to API 23.
 */
@SuppressLint("NewApi")
public class FingerMainActivity extends ASMSuperProcessorActivity implements FingerPrintInterface {

    /**
     * Tag passed as the first argument of every OnePassLogger call in this class.
     */
    private final String CLASS_NAME = "FingerMainActivity";

    /**
     * Tag under which startAuth shows the fingerprint dialog with the FragmentManager.
     */
    private final String DIALOG_FRAGMENT_TAG = "myFragment";
    /**
     * Fixed input that onOk feeds to the HMAC; its platform-default-charset bytes are what gets
     * signed, so changing this string changes every success result the caller receives.
     */
    private final String MESSAGE = "secret message11";
    /**
     * Output of mMac.doFinal in onOk, 32 bytes for HMAC-SHA256, returned to the caller in the
     * success bundle.
     */
    byte[] mEncryptedMessage;
    Button deleteKeyButton;

    private KeyguardManager mKeyguardManager;

    private FingerprintManager mFingerprintManager;
    /**
     * Current dialog; each startAuth call replaces it and doFinish clears it, so onPause,
     * onWindowFocusChanged and the retry in onOk stop acting on it once a result is sent.
     */
    private FingerprintAuthenticationDialogFragment mFragment;

    Button okButton;

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    /**
     * Alias of the keystore entry that initCipher reads, createKey generates and deleteKey
     * removes; onCreate may replace it with a caller-supplied alias before any of those run.
     */
    private String KEY_NAME = "RAON_MFiNGER_WARP";

    /**
     * Request code from the "req" Intent extra; doProcess acts only on 1 and 2, and onOk sends its
     * result only while this is not -1, the default when the extra is absent.
     */
    int mCurrentRequest = -1;

    /**
     * HMAC-SHA256 Mac that initCipher initialises with the keystore key; the same instance goes
     * into the dialog's CryptoObject and is later used by onOk.
     */
    private Mac mMac;
    /**
     * Allows one retry: the first non-provider failure in onOk sets it and restarts
     * authentication, and a second one cancels; doProcess resets it.
     */
    private boolean mIsAuthFail = false;
    /**
     * Caller's result channel; doFinish sends once and then sets it to null, so later doFinish
     * calls return without sending or finishing.
     */
    private ResultReceiver mResultReceiver = null;
    /**
     * Strings read from the Intent in onCreate and handed to each dialog fragment that startAuth
     * creates.
     */
    private String[] mOnScreenList = null;
    /**
     * Shared design settings; setCustomTheme uses its layout resource when getFingerPrintView()
     * returns a positive id.
     */
    private OMSFingerPrintDesign mFingerPrintDesign = null;

    /**
     * Builds a result with the given code; resultMsg is added only when OPByteUtils.isEmpty
     * reports msg as non-empty, so the no-argument overload sends only resultCode -1.
     */
    @Override
    public void passError(int code, String msg) {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
        OnePassLogger.i(CLASS_NAME, methodName, GetRegistrationsLabels.decode("") + code);

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", code);
        if (!OPByteUtils.isEmpty(msg)) {
            resultInfo.putString("resultMsg", msg);
        }
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Generic failure used by several catch blocks: resultCode -1 with no message.
     */
    public void passError(){
        passError(-1, "");
    }

    /**
     * Sends the intent's extras, a Bundle holding the result bundle under "data", with code
     * ASMProcessorActivity.DIALOG_RESULT; with no receiver it returns early and the activity stays
     * open.
     */
    private void doFinish(Intent resultData) {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return;
        }

        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, resultData.getExtras());
        // Clearing the receiver before finish() lets only one outcome per receiver through; a
        // later one, such as onPause cancelling after onOk has already reported, is dropped by the
        // null check above.
        mFragment = null;
        mResultReceiver = null;

        finish();

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Clearing mIsAuthFail gives each new request a fresh retry in onOk; requests 1 and 2 both
     * start fingerprint authentication, and any other value, including the -1 default, does
     * nothing.
     */
    private void doProcess() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        mIsAuthFail = false;

        switch (mCurrentRequest) {
            case 1: {
                startAuth();
                break;
            }

            case 2: {
                startAuth();
                break;
            }

            default:
                break;
        }

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Returns 0 when mMac is ready, 1 when the key is missing or a listed keystore or crypto
     * exception occurs, and 255 for any other exception; startAuth treats 1 as "create the key and
     * retry", so an UnrecoverableKeyException also leads to a new key attempt under the same
     * alias.
     */
    @TargetApi(23)
    private int initCipher() {
        final String methodName = GetRegistrationsLabels.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, AsmStringLookupB.decode(""));

        try {

            // load(null) initialises the keystore without an input stream, which the Android
            // keystore needs before its entries can be read.
            mKeyStore.load(null);
            mMac = Mac.getInstance("HmacSHA256", GetRegistrationsLabels.decode(""));
            // Null password because Android keystore entries carry none; a missing alias yields
            // null rather than an exception, which is the return-1 path below.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            if (key == null) {
                OnePassLogger.w(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                return 1;
            }

            // If fingerprints were enrolled after the key was made, init throws
            // KeyPermanentlyInvalidatedException, an InvalidKeyException, so the result is 1 and
            // startAuth regenerates the key.
            mMac.init(key);

            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 0;
        } catch (KeyStoreException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (CertificateException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (UnrecoverableKeyException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (IOException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (NoSuchAlgorithmException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (InvalidKeyException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;

        } catch (ProviderException e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 1;
        } catch (Exception e) {

            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return 255;
        }
    }

    /**
     * True only when a FingerprintManager service exists and reports hardware; onCreate checks
     * enrolled fingerprints separately.
     */
    @TargetApi(23)
    private boolean isEnableOSFinger(Context context) {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        FingerprintManager fm = context.getSystemService(FingerprintManager.class);
        if (fm == null) {
            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return false;
        }
        OnePassLogger.i(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
        if (!fm.isHardwareDetected()) {
            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return false;
        }
        OnePassLogger.i(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
        return true;
    }

    /**
     * Inflates the design layout, or a default one when getFingerPrintView() is 0 or negative,
     * looks up a view in it, and switches the activity theme only if that view's background is a
     * ColorDrawable equal to a target color; the inflated layout is only inspected, never
     * attached.
     */
    private void setCustomTheme() {
        final String methodName = GetRegistrationsLabels.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, AsmStringLookupB.decode(""));

        LayoutInflater mLayoutLoader = null;
        mLayoutLoader = (LayoutInflater) getSystemService(GetRegistrationsLabels.decode(""));

        LinearLayout layout = null;
        // A positive id counts as a valid layout resource; 0, which getIdentifier returns for a
        // missing name, falls to the default layout.
        if (mFingerPrintDesign.getFingerPrintView() > 0) {
            layout = (LinearLayout) mLayoutLoader.inflate(mFingerPrintDesign.getFingerPrintView(), null);
        } else {
            layout = (LinearLayout) mLayoutLoader.inflate(getResourceId(AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("")), null);
        }

        View styleLayout = (View) layout.findViewById(getResourceId(AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("")));

        // A missing view, or a background that is not a ColorDrawable (such as a shape or image),
        // leaves the theme unchanged.
        if (styleLayout != null) {
            Drawable background = styleLayout.getBackground();
            if (background instanceof ColorDrawable) {
                int colorResult = ((ColorDrawable) background).getColor();
                int defColor = Color.parseColor(AsmStringLookupB.decode(""));
                int targetStyleColor = Color.parseColor(GetRegistrationsLabels.decode(""));
                if (colorResult == targetStyleColor) {
                    setTheme(getResourceId(AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("")));
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
    }

    /**
     * Generates an HMAC-SHA256 signing key in the keystore under KEY_NAME; on any failure it
     * reports 200244 with the exception text through passError and returns false, so the caller
     * must stop.
     */
    public boolean createKey() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
        try {
            mKeyStore.load(null);

            mKeyGenerator = KeyGenerator.getInstance("HmacSHA256", AsmStringLookupB.decode(""));

            // Set the alias of the entry in Android KeyStore where the key will
            // appear
            // and the constraints (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true);

            // Enrolling a new fingerprint permanently invalidates this key, so initCipher returns
            // 1 on the next run and a new key gets created.
            builder.setInvalidatedByBiometricEnrollment(true);

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();

            OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));
            return true;

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode("") + e.getMessage());
            passError(200244, e.toString());
            OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));
            return false;
        }
    }

    /**
     * Gives the same result as onCancel, resultCode 1.
     */
    public void dailogCancelEvent() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", 1);
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Removes KEY_NAME so that the next startAuth sees a missing key (initCipher returns 1) and
     * creates a fresh one; a failure reports -1 through passError.
     */
    public void deleteKey() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        try {

            mKeyStore.load(null);
            mKeyStore.deleteEntry(KEY_NAME);

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, methodName, GetRegistrationsLabels.decode("") + e.getMessage());
            passError();
        }

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

    }

    /**
     * Looks up a resource of the given type and name in this app's package;
     * Resources.getIdentifier takes the name first and the type second, so the order is swapped on
     * the way through, and 0 comes back when nothing matches.
     */
    @Override
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Reports resultCode -3.
     */
    public void keyNotFoundError() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", -3);
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * The superclass handling runs first; this override only adds logging and sends no result of
     * its own.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        final String methodName = AsmStringLookupB.decode("");
        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Reports resultCode 1; the cancel button, onPause and the second failure in onOk all end up
     * here.
     */
    @Override
    public void onCancel() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", 1);
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Has the single View parameter that android:onClick handlers need, and reports a cancel.
     */
    public void onClickCancel(View v) {
        onCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The Intent must carry "receiver" for any result to be delivered, and "req" set to 1 or 2 for
     * authentication to start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        setContentView(getResourceId(AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("")));

        mCurrentRequest = getIntent().getIntExtra("req", -1);
        mResultReceiver = getIntent().getParcelableExtra("receiver");
        mOnScreenList = getIntent().getStringArrayExtra(AsmStringLookupB.decode(""));
        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

        // Without fingerprint hardware, setup stops here before the keystore is opened or any
        // dialog is shown.
        if (!isEnableOSFinger(this)) {

            OnePassLogger.w(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));

            OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));

            return;
        }

        mKeyguardManager = (KeyguardManager) getSystemService(GetRegistrationsLabels.decode(""));
        if (mKeyguardManager == null) {
            OnePassLogger.w(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return;
        }

        mFingerprintManager = (FingerprintManager) getSystemService(AsmStringLookupB.decode(""));
        if (mFingerprintManager == null) {
            OnePassLogger.w(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));
            return;
        }

        // Runs after the service checks and before the keystore is opened.
        setCustomTheme();

        try {
            mKeyStore = KeyStore.getInstance(GetRegistrationsLabels.decode(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            passError();
        }
        // With no enrolled fingerprints it reports -1 through passError and stops before any key
        // is touched.
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            passError();
            OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
            return;
        }

        // A private-certificate authenticator may supply its own wrap key alias
        byte[] aaid = getIntent().getByteArrayExtra("aaid");

        // The aaid bytes become a String in the platform default charset for the check; only a
        // matching private-certificate authenticator that also sends "wrap_key" gets a different
        // alias, otherwise the class default stays.
        if (aaid != null && ASMUtility.isPrivateCertAuthnr(new String(aaid))) {
            Intent intent = getIntent();

            String tmp_wrap_key_alias = intent.getStringExtra("wrap_key");
            if (tmp_wrap_key_alias != null) {
                OnePassLogger.i(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                KEY_NAME = tmp_wrap_key_alias;
            }
        }
        // Must come after the alias choice, since startAuth and initCipher read KEY_NAME.
        doProcess();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
    }

    /**
     * Returns true without adding any menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Reports resultCode 200243.
     */
    @Override
    public void onLockout() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", 200243);
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Signs MESSAGE with the Mac and sends resultCode 0 with the HMAC bytes; a ProviderException
     * deletes the key and reports -2, and other failures retry authentication once and then
     * cancel.
     */
    @Override
    public void onOk() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();
        Bundle resultInfo = new Bundle();

        try {
            // Because the key requires user authentication, doFinal succeeds only on a Mac
            // authorised by a completed fingerprint authentication on its CryptoObject.
            mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
        } catch (ProviderException e) {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());

            // Deleting the key makes the next run regenerate it under the same alias.
            try {
                if (mKeyStore.containsAlias(KEY_NAME)) {
                    deleteKey();
                }
            } catch (Exception ee) {
                OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
                passError();
            }

            // Report a wrap key error so the caller can restart this activity
            if (mCurrentRequest != -1) {
                resultInfo.putInt("resultCode", -2);
                resultData.putExtra("data", resultInfo);
                mFragment = null;
                doFinish(resultData);
            }

            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return;
        } catch (Exception e) {
            BundleHelper.logError(e, new StringBuilder().insert(0, GetRegistrationsLabels.decode("")), CLASS_NAME, methodName);

            // For example, the first failure sets the flag and may show a new dialog; a second
            // failure before doProcess resets the flag goes to onCancel, resultCode 1.
            if (mIsAuthFail) {
                OnePassLogger.i(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
                onCancel();
                OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
                return;
            } else {
                mIsAuthFail = true;
            }

            // startAuth builds and shows a new fragment, which happens here only when the current
            // one exists and is no longer visible.
            if (mFragment != null && !mFragment.isVisible()) {
                startAuth();
            }

            OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
            return;
        }

        // A request of -1 produces no result bundle here, and doFinish is not called.
        if (mCurrentRequest != -1) {
            resultInfo.putInt("resultCode", 0);
            resultInfo.putByteArray(AsmStringLookupB.decode(""), mEncryptedMessage);

            resultData.putExtra("data", resultInfo);
            doFinish(resultData);
        }

        OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Leaving the screen while the dialog is showing dismisses it and reports a cancel (1); if the
     * fragment is visible but its dialog is missing or not showing, it returns early.
     */
    @Override
    public void onPause() {
        super.onPause();

        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        if (mFragment != null && mFragment.isVisible()) {
            if (mFragment.getDialog() == null || !mFragment.getDialog().isShowing()) {
                return;
            }
            mFragment.dismiss();

            onCancel();
        }

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

    }

    @Override
    public void onResume() {
        super.onResume();

        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

    }

    /**
     * Ties the fingerprint icon animation to window focus, starting it on gain and stopping it on
     * loss; does nothing before startAuth creates a fragment or when the fragment has no UI
     * helper.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mFragment != null) {
            FingerprintUiHelper fingerUIHelper = mFragment.getFingerprintUiHelper();
            if (fingerUIHelper != null) {
                if (hasFocus) {
                    fingerUIHelper.startIconAnimation();
                } else {
                    fingerUIHelper.stopIconAnimation();
                }
            }
        }
    }

    /**
     * Creates a new fragment on each call, replacing mFragment; result 0 shows the dialog at once,
     * 1 creates the key and retries initCipher once, showing the dialog only if that second
     * attempt returns 0, and any other value ends with wrapKeyError (-2).
     */
    public void startAuth() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        // The service is fetched again by name here, so this method does not rely on the instance
        // onCreate stored.
        mFingerprintManager = (FingerprintManager) getSystemService(AsmStringLookupB.decode(""));
        try {
            mKeyGenerator = KeyGenerator.getInstance("HmacSHA256", GetRegistrationsLabels.decode(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + e.getMessage());
            passError();
        }

        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setFingerprintManager(mFingerprintManager);

        int crypto_res = initCipher();

        OnePassLogger.i(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + crypto_res);
        switch (crypto_res) {
            case 0:
                OnePassLogger.i(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                // The CryptoObject wraps the same mMac that onOk later calls doFinal on.
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
                mFragment.setOnScreenList(mOnScreenList);
                // Not cancelable, so back presses and outside touches do not dismiss the dialog.
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                break;
            case 1:
                // |*** Finger Key 생성 부분 ***|
                if (!createKey()) {
                    // createKey has already reported 200244 through passError, so this branch only
                    // logs and returns.
                    OnePassLogger.w(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                    OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                    return;
                }

                crypto_res = initCipher();
                if (crypto_res != 0) {
                    OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                    // A freshly created key that still cannot be loaded is reported as a wrap key
                    // error, -2.
                    wrapKeyError();
                    OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                    return;
                }

                OnePassLogger.i(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
                mFragment.setOnScreenList(mOnScreenList);
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                break;
            default:
                // For example, initCipher returns 255 after an unexpected exception, so no key is
                // created and the caller gets -2.
                OnePassLogger.e(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode("") + crypto_res);
                wrapKeyError();
                OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), GetRegistrationsLabels.decode(""));
                return;
        }

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }

    /**
     * Reports resultCode -2, the same code onOk sends after a ProviderException.
     */
    public void wrapKeyError() {
        final String methodName = AsmStringLookupB.decode("");

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));

        Intent resultData = new Intent();

        Bundle resultInfo = new Bundle();
        resultInfo.putInt("resultCode", -2);
        resultData.putExtra("data", resultInfo);
        doFinish(resultData);

        OnePassLogger.d(CLASS_NAME, methodName, GetRegistrationsLabels.decode(""));
    }
}
