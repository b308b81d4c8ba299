/*
 * Reads the bundled license asset as text when the service is created, uses it to set up suite
 * modules, and then starts an update checker on a background thread. The text is kept in a field,
 * so bound clients get, through the binder's single call, the result of the inherited detect check
 * against it. A static path repeats the read and the update start for callers that only have a
 * Context, without a service instance.
 */
package com.eltenor.jaltatix.suite.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException;
import com.eltenor.jaltatix.suite.service.module.SuiteFile;
import com.eltenor.jaltatix.suite.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SuiteService extends SecurityCheck {
    /**
     * Set in onCreate from the asset text. It stays null if reading the asset fails, and detect
     * then passes null to the inherited check.
     */
    private String license;

    /**
     * Appends every line with a trailing newline, so text without a final newline gains one and an
     * empty stream yields an empty string. Closing the reader also closes the given stream.
     */
    private String readAssetFile(InputStream inputStream) throws IOException {
        StringBuilder jsonBuiler = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            jsonBuiler.append(line).append('\n');
        }
        reader.close();
        return jsonBuiler.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            InputStream suiteConfigStream = getAssets().open("jaltatix_suite_files/license.dat");
            this.license = readAssetFile(suiteConfigStream);

            // Module setup runs before the update checker is built, so an exception here means no
            // checker thread is started.
            SuiteFile.getInstance(getApplicationContext()).initSuiteModules(license);

            UpdateChecker jaltaTixChecker = UpdateChecker.getJaltaTixChecker(getApplicationContext(), license);
            // update check & running
            new Thread(jaltaTixChecker).start();
        } catch (IOException e) {
            // Each failure only logs a warning, so the service still comes up and detect stays
            // callable with whatever license holds.
            Log.w("SuiteService [3.0.1]", "fail to read license.dat file in 'jaltatix_suite_files'. pass update");
        } catch (SuiteServiceException e) {
            Log.w("SuiteService [3.0.1]", "Suite update error : " + e.getMessage());
        } catch (Exception e) {
            Log.w("SuiteService [3.0.1]", "Suite update error : " + e.getMessage());
        }
    }


    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    /**
     * Remote calls reach this stub on binder threads and read the license field that onCreate set.
     */
    IJaltatixSuiteInterface.Stub binder = new IJaltatixSuiteInterface.Stub() {
        @Override
        public String callJaltatix() {
            return SuiteService.this.detect();
        }
    };

    public String detect() {
        return super.detect(license);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Static counterpart of the instance reader for callers without a service. An IOException from
     * opening or reading becomes a SuiteServiceException.
     */
    private static String readAssetFile(Context context) throws SuiteServiceException {
        StringBuilder jsonBuiler = new StringBuilder();
        try {
            InputStream suiteConfigStream = context.getAssets().open("jaltatix_suite_files/license.dat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(suiteConfigStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuiler.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            throw new SuiteServiceException("not found license.dat");
        }
        return jsonBuiler.toString();
    }

    /**
     * Reads the license again on every call and starts a new checker thread each time. Exceptions
     * are logged, not thrown to the caller.
     */
    public static void runUpdate(Context context) {
        try {
            UpdateChecker jaltaTixChecker = UpdateChecker.getJaltaTixChecker(context, readAssetFile(context));
            new Thread(jaltaTixChecker).start();
        } catch (SuiteServiceException e) {
            Log.w("SuiteService [3.0.1]", "run update error - " + e.getMessage());
        } catch (Exception e) {
            Log.w("SuiteService [3.0.1]", e);
        }
    }

}
