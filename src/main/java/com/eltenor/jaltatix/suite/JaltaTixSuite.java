/*
 * Wraps a native library, loaded once when the class initialises, behind a process-wide singleton
 * that getInstance(Context) creates from an Android Context. Construction reads the license asset
 * and obtains the SuiteFile, and detect() then initialises the suite modules with that license
 * before handing it to one of the native detect calls. It returns the native result string or, on
 * a SuiteServiceException, the exception's own result string. update() runs an UpdateChecker on a
 * background single-thread executor and reports result codes through the UpdateListener from
 * setUpdateCallBack, so that listener has to be set before any update call.
 */
package com.eltenor.jaltatix.suite;

import android.content.Context;
import android.util.Log;

import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException;
import com.eltenor.jaltatix.suite.service.module.SuiteFile;
import com.eltenor.jaltatix.suite.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JaltaTixSuite {

    private final String TAG = "JaltaTixSuite";
    private Context context;
    private UpdateListener updateListener;
    private UpdateChecker updateChecker;
    private String license;
    private String serverUrl;
    private SuiteFile suiteFile;
    private static JaltaTixSuite instance = null;
    public static final int UPDATE_SUCCESS = 0;

    private JaltaTixSuite() {
    }

    /**
     * Returns null until getInstance(Context) has created the singleton.
     */
    public static JaltaTixSuite getInstance() {
        return instance;
    }

    /**
     * Any exception from the native call is printed and becomes a null return rather than being
     * thrown.
     */
    public String detect(String serverToken) {
        try {
            return n2643c(serverToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void update() {
        // Uses a 5000 ms timeout, which lies inside the 1000 to 10000 range that update(int)
        // accepts.
        update(5000);
    }

    // control instance
    public static synchronized JaltaTixSuite getInstance(Context context)
            throws SuiteServiceException {

        Log.i("APPIRONSUITE", " - jaltaTixSuiteVersion : " + getVersionName() +
                ", suiteModuleVersion : " + getSuiteModuleVersionName());

        // Because the method is synchronized, concurrent first calls create only one instance;
        // once it exists, the Context passed on later calls is ignored.
        if (JaltaTixSuite.instance == null) {
            JaltaTixSuite.instance = new JaltaTixSuite(context);
        }

        return JaltaTixSuite.instance;
    }

    public String detect(String serverToken, String manifestPubKeyFilePath) {
        try {
            return n2643h(serverToken, manifestPubKeyFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void update(int timeOutMillies) {
        // An out-of-range timeout such as 500 or 20000 is never run: the listener gets code 11118
        // at once, on the calling thread.
        if (timeOutMillies < 1000 || timeOutMillies > 10000) {
            updateListener.onUpdateResult(11118);
        } else {
            try {
                updateChecker = UpdateChecker.getJaltaTixChecker(context, license,
                        timeOutMillies, serverUrl);

                updateChecker.setUpdateCheckerCallBack(new UpdateChecker.UpdateCheckerListener() {
                    @Override
                    public void onComplete(int resultCode) {
                        updateListener.onUpdateResult(resultCode);
                    }
                });

                // The checker runs as a task on a new single-thread executor, so update returns
                // before the check finishes and the result arrives later through the callback.
                ExecutorService threadPool = Executors.newSingleThreadExecutor();
                threadPool.submit(updateChecker);
            } catch (SuiteServiceException exception) {
                Log.w("SuiteService [3.0.1]", "run update error - " + exception.getMessage());
                // A SuiteServiceException raised while building the checker goes to the listener
                // as its error code, while any other exception is only logged and the listener
                // hears nothing.
                updateListener.onUpdateResult(exception.getErrCode());
            } catch (Exception exception) {
                Log.w("SuiteService [3.0.1]", exception);
            }
        }
    }

    public String detect() {
        try {
            suiteFile.initSuiteModules(license);
            // Instances built by the one-argument constructor, which getInstance(Context) uses,
            // keep serverUrl null and take the license-only native path; otherwise serverUrl goes
            // into the native call's public key path parameter.
            if (serverUrl == null) {
                return detect(license);
            }
            return detect(license, serverUrl);
        } catch (SuiteServiceException e) {
            Log.e(TAG, " - native detect exception " + e.getMessage());
            return e.toSuiteResult(context);
        }
    }

    static {
        // Runs when the class is initialised, so the library is present before any native method
        // can be called.
        System.loadLibrary("JaltaTix-Suite");
    }

    private native String n2643c(String server_token);

    private native String n2643h(String server_token, String pubkey_path);

    private native String n2643b();

    private native String n2643f(String serverToken);

    private native String n2643g(byte[] payload);


    private JaltaTixSuite(Context context)
            throws SuiteServiceException {

        this.context = context;
        this.updateListener = null;
        // readLicense throws SuiteServiceException when the asset cannot be read, so no instance
        // is created in that case.
        this.license = readLicense(context);
        this.serverUrl = null;

        suiteFile = SuiteFile.getInstance(context);
    }

    /**
     * Same as the one-argument constructor but keeps serverUrl, which detect() then passes to the
     * two-argument native detect.
     */
    private JaltaTixSuite(Context context, String serverUrl)
            throws SuiteServiceException {

        this.context = context;
        this.updateListener = null;
        this.license = readLicense(context);
        this.serverUrl = serverUrl;

        suiteFile = SuiteFile.getInstance(context);
    }

    private static String readLicense(Context context)
            throws SuiteServiceException {

        StringBuilder license = new StringBuilder();

        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = context.getAssets().open("jaltatix_suite_files/license.dat");
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            String str;
            while ((str = reader.readLine()) != null) {
                // Every line is re-terminated with '\n', so the result always ends in a newline
                // after any non-empty content, even if the file itself did not.
                license.append(str).append('\n');
            }
        } catch (IOException e) {
            // Any failure to open or read the asset becomes error 10409.
            throw new SuiteServiceException(10409, "not found license.dat");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return license.toString();
    }

    public String genOtp(String serverToken) {
        return n2643f(serverToken);
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getPackageList() {
        return n2643b();
    }

    public static String getSuiteModuleVersionName() {
        return "2.12.1";
    }

    public static String getVersionName() {
        return "";
    }

    public SuiteFile getSuiteFile() {
        return suiteFile;
    }

    public String secretEncoder(byte[] payload) {
        return n2643g(payload);
    }

    public void setUpdateCallBack(UpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Receives 11118 for a rejected timeout, a SuiteServiceException error code, or the code the
     * UpdateChecker completes with.
     */
    public interface UpdateListener {
        void onUpdateResult(int resultCode);
    }
}
