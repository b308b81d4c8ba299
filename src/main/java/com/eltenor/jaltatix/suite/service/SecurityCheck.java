/*
 * Runs as an Android Service that takes a "license" extra from its start intent and runs suite
 * detection with it. onCreate obtains the JaltaTixSuite singleton, keeps its SuiteFile in a static
 * field and reads the bundled license asset. Detection depends on that state, so it only works
 * after onCreate. Each start calls detect, which reinitialises the modules with the bundled
 * license, then detects using the intent's license; suite errors come back as a JSON result
 * string. Binding returns null, and the static helpers for module init and result upload need no
 * running service.
 */
package com.eltenor.jaltatix.suite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.jaltatix.suite.JaltaTixSuite;
import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException;
import com.eltenor.jaltatix.suite.service.module.SuiteFile;
import com.eltenor.jaltatix.suite.update.ResultUploader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Suite 의 통합 Check 제공
 */
public class SecurityCheck extends Service {

    final String TAG = "SecurityCheck";

    JaltaTixSuite jaltaTixSuite;

    /**
     * Static, so it is shared across instances and overwritten on each onCreate.
     */
    private static SuiteFile suiteFile;

    private String localLicense;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.jaltaTixSuite = JaltaTixSuite.getInstance(getApplicationContext());
        } catch (SuiteServiceException e) {
            // If the suite cannot be created, service creation fails with an unchecked exception.
            throw new RuntimeException("JaltaTix suite not found application context", e);
        }
        suiteFile = JaltaTixSuite.getInstance().getSuiteFile();
        // 로컬 라이선스 파일 읽기
        try {
            // A missing or unreadable license asset also fails service creation.
            InputStream is = getAssets().open("jaltatix_suite_files/license.dat");
            this.localLicense = readAssetFile(is);
        } catch (IOException e) {
            throw new RuntimeException("JaltaTix suite not found license file", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is passed to the base class and no detection runs.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String license = intent.getStringExtra("license");
        detect(license);
        // The detect result is not used here; START_NOT_STICKY means the service is not recreated
        // after being killed until started again.
        return START_NOT_STICKY;
    }

    private String readAssetFile(InputStream is) throws IOException {

        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

        String line = "";
        while ((line = reader.readLine()) != null) {
            builder.append(line);
            // A newline follows every line, including the last, so the content "a\nb" comes back
            // as "a\nb\n".
            builder.append('\n');
        }
        reader.close();
        return builder.toString();
    }

    public static void initModule(Context context, String license) throws SuiteServiceException {
        SuiteFile.getInstance(context).initSuiteModules(license);
    }

    public String detect(String license) {
        try {
            // The modules always get the bundled license, while the license from the intent goes
            // to detection.
            suiteFile.initSuiteModules(this.localLicense);
            return this.jaltaTixSuite.detect(license);
        } catch (SuiteServiceException e) {
            Log.e(TAG, " - native detect exception " + e.getMessage());
            // Failures become a JSON result string, so detect returns a string rather than
            // throwing.
            return e.toSuiteResult(getApplicationContext());
        }
    }

    public static void uploadResult(String apiUrl, String jaltatixSuiteResult) {
        ResultUploader resultUploader = new ResultUploader(apiUrl, jaltatixSuiteResult);
        // Each call starts a new thread and returns at once, without waiting for or reporting the
        // outcome.
        Thread thread = new Thread(resultUploader);
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
