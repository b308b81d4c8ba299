/*
 * Abstract base for the builders of the index, version and download URLs. It holds the application
 * URL and the device and package details that subclasses put into those URLs.
 */
package com.eltenor.jaltatix.suite.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.URL;

public abstract class UrlCombiner{
    StringBuffer stringBuffer;
    String applicationUrl;

    String pkgName;
    String appVersion;

    public abstract URL getIndexURL();
    public abstract URL getVersionURL();
    public abstract URL getFileDownloadURL(VersionData.Info info);

    public abstract String generateApplicationUrl(String serverUrl);

    protected Context context;

    /**
     * generateApplicationUrl runs here, before any subclass constructor body, so it may use
     * context but not fields that a subclass sets in its own constructor.
     */
    public UrlCombiner(Context context, String url){
        this.context = context;
        this.applicationUrl = generateApplicationUrl(url);
        stringBuffer = new StringBuffer(this.applicationUrl);
    }

    public String getAbi(){
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * The device's first ABI with hyphens changed to underscores, so "arm64-v8a" becomes
     * "arm64_v8a".
     */
    public String getSuiteAbi(){
        return Build.SUPPORTED_ABIS[0].replace("-", "_");
    }

    /**
     * Computed once and cached as versionName-versionCode, for example "1.2-12".
     */
    public String getAppVersion(){
        if(appVersion == null){
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = String.format("%s-%d", pkgInfo.versionName, pkgInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return appVersion;
    }

    /**
     * Cuts the shared buffer back to the application URL and returns that same buffer for
     * appending. For a 20-character URL in a 31-character buffer the last 11 characters are
     * deleted, so each call discards whatever an earlier caller appended.
     */
    public StringBuffer getApplicationUrlBuffer(){
        return stringBuffer.delete(applicationUrl.length(),stringBuffer.length());
    }

    public String getDeviceID(){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName(){
        if(pkgName == null){
            pkgName = context.getPackageName();
        }
        return pkgName;
    }

}
