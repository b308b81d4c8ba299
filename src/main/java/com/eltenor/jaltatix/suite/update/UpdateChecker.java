/*
 * Checks a server for newer suite module files, installs them and reports the outcome through a
 * listener. A factory reads the server URL from the license text and pairs it with a URL builder.
 * run() then initializes the modules, fetches an index number and compares it with the one kept in
 * shared preferences. Only when the two differ does it fetch the version JSON and let downloadFile
 * fetch the files whose versions differ from the local ones. The stored index is advanced only
 * after downloadFile returns, so an interrupted update is tried again on the next run.
 */
package com.eltenor.jaltatix.suite.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;
import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException;
import com.eltenor.jaltatix.suite.service.module.SuiteFile;
import com.eltenor.jaltatix.suite.update.impl.UrlCombinerJaltaTix;
import com.eltenor.jaltatix.suite.update.impl.UrlCombinerCloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements Runnable{

    /**
     * Body for the index POST used with builders other than UrlCombinerJaltaTix; it is cleared
     * once an index is received, so a second run posts no body unless setData is called again.
     */
    private String data;
    /**
     * Milliseconds used as both connect and read timeout for GET requests; the factories that take
     * a timeout replace this default.
     */
    private int timeoutValue = 5000;

    public static UpdateChecker getJaltaTixChecker(Context context, String license) throws SuiteServiceException {
        String serverUrl = getServerUrlFromLicense(license);
        UrlCombinerJaltaTix urlCombiner = new UrlCombinerJaltaTix(context,serverUrl);
        return new UpdateChecker(context,license,urlCombiner);
    }

    public static UpdateChecker getJaltaTixChecker(Context context, String license, int timeoutValue) throws SuiteServiceException{
        String serverUrl = getServerUrlFromLicense(license);
        UrlCombinerJaltaTix urlCombiner = new UrlCombinerJaltaTix(context,serverUrl);
        return new UpdateChecker(context, license, urlCombiner, timeoutValue);
    }

    /**
     * A non-null customUrl replaces the license's server URL, yet the license is still parsed and
     * validated, so a license without a usable Server line throws even here.
     */
    public static UpdateChecker getJaltaTixChecker(Context context, String license, int timeoutValue, String customUrl) throws SuiteServiceException{
        String serverUrl = getServerUrlFromLicense(license);
        UrlCombinerJaltaTix urlCombiner;

        if(customUrl == null){
            urlCombiner = new UrlCombinerJaltaTix(context,serverUrl);
        }else{
            urlCombiner = new UrlCombinerJaltaTix(context,customUrl);
        }

        return new UpdateChecker(context, license, urlCombiner, timeoutValue);
    }

    /**
     * With the cloud builder, run() fetches the index with a POST carrying data instead of a GET.
     */
    public static UpdateChecker getCloudChecker(Context context, String license) throws SuiteServiceException{
        String serverUrl = getServerUrlFromLicense(license);
        UrlCombinerCloud urlCombiner = new UrlCombinerCloud(context,serverUrl);
        return new UpdateChecker(context, license, (UrlCombiner)urlCombiner);
    }

    /**
     * Returns the text after the first nine characters of the first line starting with "Server",
     * that is the six letters of "Server" plus three more. The scan stops at the first empty line,
     * so a Server line after it is not found. A read failure gives error 10416, and a URL that
     * fails urlValidator, including a null one when no line was found, gives 11117.
     */
    private static String getServerUrlFromLicense(String license) throws SuiteServiceException{
        BufferedReader bufferedReader = new BufferedReader(new StringReader(license));
        String serverUrl;
        try {
            String line;
            // stops at the "Server" line, at an empty line or at the end of the license
            for (line = bufferedReader.readLine();
                 ((line != null) && (!line.startsWith("Server")) && (line.length() > 0));
                 line = bufferedReader.readLine())
            {
            }
            if (line != null && line.startsWith("Server")) {
                serverUrl = line.substring(9);
            } else {
                serverUrl = null;
            }
        } catch (IOException e) {
            throw new SuiteServiceException(10416, "invalid license data (not found server info)");
        }
        if(!urlValidator(serverUrl)){
            throw new SuiteServiceException(11117, "invalid license data check server url : " + serverUrl);
        }
        return serverUrl;
    }

    /**
     * run() reports its outcomes through this listener, so it has to be set before run() starts.
     */
    public void setUpdateCheckerCallBack(UpdateCheckerListener callback){
        this.mListener = callback;
    }

    final String TAG = "JaltaTixSuite Update";

    private final Context context;
    private final String license;
    private final UrlCombiner urlCombiner;
    private UpdateCheckerListener mListener;
    private SuiteFile suiteFile;

    private UpdateChecker(Context context, String license, UrlCombiner urlCombiner){
        this.license = license;
        this.context = context;
        this.urlCombiner = urlCombiner;
        this.mListener = null;
        this.suiteFile = SuiteFile.getInstance(context);
    }

    /**
     * Same as the three-argument constructor, but with a caller-chosen timeout.
     */
    private UpdateChecker(Context context, String license, UrlCombiner urlCombiner, int timeoutValue){
        this.license = license;
        this.context = context;
        this.urlCombiner = urlCombiner;
        this.timeoutValue = timeoutValue;
        this.mListener = null;
        this.suiteFile = SuiteFile.getInstance(context);
    }

    /**
     * Returns the body of a GET response, or null on a non-200 status or on any IOException,
     * including a timeout after timeoutValue milliseconds.
     */
    private String processHttpGet(URL url){
        BufferedReader bufReader = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(this.timeoutValue);
            conn.setReadTimeout(this.timeoutValue);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);

            // Update 가 실패하더라도 문제를 막을수는 없다.
            // Log 만 남기고 넘어가자.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            StringBuffer strBuf = new StringBuffer();

            // Lines are joined without separators, so a body of "42" followed by a newline yields
            // "42", which Integer.parseInt in run() accepts.
            for (String line = bufReader.readLine(); ((line != null) ); line = bufReader.readLine()){
                strBuf.append(line);
            }
            return strBuf.toString();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Works like processHttpGet but sends body when it is non-null; a null result again means a
     * non-200 status or an IOException.
     */
    private String processHttpPost(URL url, String body) {
        BufferedReader bufReader = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);

            if(body != null)    {
                OutputStreamWriter outputWriter = new OutputStreamWriter(conn.getOutputStream());
                outputWriter.write(body);
                outputWriter.flush();
                outputWriter.close();
            }

            // Update 가 실패하더라도 문제를 막을수는 없다.
            // Log 만 남기고 넘어가자.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            StringBuffer strBuf = new StringBuffer();

            for (String line = bufReader.readLine(); ((line != null) ); line = bufReader.readLine()){
                strBuf.append(line);
            }
            return strBuf.toString();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }


    /**
     * Accepts a URL only if it both parses as java.net.URL and converts to a URI; toURI rejects
     * strings that URL accepts but that break URI syntax, such as ones containing a space.
     */
    private static boolean urlValidator(String url) {
        try {
            URL sUrl = new URL(url);
            sUrl.toURI();
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences("jaltatix_suite_pref", Context.MODE_PRIVATE);

        try {
            // Modules are initialized first; on failure the listener gets the module's own error
            // code and no network request is made.
            suiteFile.initSuiteModules(this.license);
        } catch (SuiteServiceException e) {
            mListener.onComplete(e.getErrCode());
            Log.e(TAG, "initialize module fail ");
            return;
        }

        String indexData;
        // The JaltaTix builder fetches the index with a GET; any other builder posts data.
        if(urlCombiner instanceof UrlCombinerJaltaTix){
            indexData = processHttpGet(urlCombiner.getIndexURL());
        }else{
            indexData = processHttpPost(urlCombiner.getIndexURL(),data);
        }
        if(indexData == null){
            // not yet connected network. set same to original index
            mListener.onComplete(11117);
            Log.e(TAG, "fail to get index data [" + urlCombiner.getIndexURL() + "]");
            return;
        }
        // Cleared only after a successful index fetch, so a failed attempt keeps the body for the
        // next try.
        data = null;

        // A device that has never updated compares against 0. For example, a stored 3 and a server
        // index of 3 end at once with code 0, while a server index of 4 goes on to the download.
        int origIdx = prefs.getInt("suite_update_index", 0);
        Log.d(TAG, origIdx + " - " + indexData);
        int newIdx;
        try {
            // The index body must be a plain decimal integer; anything else is reported as 11117,
            // the same as a failed fetch.
            newIdx = Integer.parseInt(indexData);
        }catch (NumberFormatException nfe){
            mListener.onComplete(11117);
            Log.e(TAG, " response from server : " + indexData);
            return;
        }
        if (origIdx == newIdx){
            mListener.onComplete(0);
            return;
        }

        Log.d(TAG, "update server index " + indexData); // new index

        Log.d(TAG, urlCombiner.getVersionURL().toString());
        // The version list is always fetched with a GET, whichever builder is in use.
        String version_data = processHttpGet(urlCombiner.getVersionURL());
        if(version_data == null){
            // not yet connected network. set same to original index
            mListener.onComplete(11116);
            Log.e(TAG, "fail to get version data [" + urlCombiner.getVersionURL() + "]");
            return;
        }
        Log.d(TAG, "update server version " + version_data);
        VersionData versionData;
        try {
            versionData = new VersionData(version_data);
        } catch (JSONException e) {
            mListener.onComplete(11116);
            e.printStackTrace();
            return;
        }

        try {
            // A SuiteServiceException from the downloads is reported as 11115 and leaves the
            // stored index unchanged.
            downloadFile(urlCombiner,versionData);
        } catch (SuiteServiceException e) {
            mListener.onComplete(11115);
            e.printStackTrace();
            return;
        }

        // commit() writes the new index synchronously before the success callback, so the next run
        // against the same server index stops early.
        prefs.edit().putInt("suite_update_index", newIdx).commit();
        mListener.onComplete(0);
    }

    public void setData(String data){
        this.data = data;
    }

    /**
     * Compares each file type listed by the server with the client's version JSON and downloads
     * the types that differ, collecting their flags so that all changed modules are reloaded in
     * one call.
     */
    private void downloadFile(UrlCombiner urlCombiner, VersionData versionData) throws SuiteServiceException {
        String jsonVersionData = suiteFile.getSuiteModuleVersion();
        Log.d(TAG, "client module version : " + jsonVersionData);
        HttpURLConnection conn = null;

        // Bit set of the downloaded types, built by ORing fileType.flag(); for example, flags 1
        // and 4 give 5.
        byte updateModuleFlag = 0;

        try{
            JSONObject newJsonVersionData = new JSONObject(jsonVersionData);
            for(SuiteFileType fileType : SuiteFileType.values()){

                VersionData.Info info = versionData.getVersionInfo(fileType);
                if(info == null) continue;

                String newVersion;
                // POLICY_DATA versions are integers on both sides and are turned into decimal
                // strings so they compare with the server's index as text.
                if(fileType == SuiteFileType.POLICY_DATA){
                    newVersion = Integer.toString(newJsonVersionData.getInt(fileType.getVersionName()));
                }else{
                    newVersion = newJsonVersionData.getString(fileType.getVersionName());
                }

                Log.d(TAG, info.getVersion() + "/" + newVersion);
                // Any difference starts a download, whether the server version is newer or older,
                // since only string equality is tested.
                if(info.getVersion().compareTo(newVersion) !=0){
                    URL targetURL = urlCombiner.getFileDownloadURL(info);
                    Log.d(TAG, "target URL > " + targetURL.toString());
                    conn = (HttpURLConnection)targetURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);

                    // Update 가 실패하더라도 문제를 막을수는 없다.
                    // Log 만 남기고 넘어가자.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = conn.getInputStream();
                        suiteFile.writeNewFile(fileType, info.getVersion(), info.getHash(), responseStream);
                        updateModuleFlag |= fileType.flag();
                        continue;
                    }else{
                        Log.w(TAG, "Update fail - " + targetURL.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if(conn != null) conn.disconnect();
        }

        // A failure to reload is only printed and does not change how downloadFile returns to
        // run().
        if(updateModuleFlag !=0){
            Log.d(TAG, "Update native Module" + updateModuleFlag);
            try {
                suiteFile.reloadSuiteModules(license,updateModuleFlag);
            } catch (SuiteServiceException e) {
                e.printStackTrace();
            }
            Log.d(TAG, " - Update native Module Res " + 0);
        }
    }

    public interface UpdateCheckerListener {
        /**
         * Callback function
         * @param errCode
         * <b>0</b> : no error
         * <b>11117</b> : fail to get index data from server (or network problem)
         * <b>11116</b> : fail to get version data from server (or network problem)
         * <b>11115</b> : fail to store downloaded file
         * otherwise : error code of the module initialization failure
         */
        void onComplete(int errCode);
    }
}
