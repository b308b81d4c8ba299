/*
 * Holds process-wide bar styling state for screens behind one lazily created shared instance, and
 * supplies a static string transform. Callers fetch the instance with getInstance, set navigation
 * and status bar flags on it, and later read them back or apply the status bar color to an
 * Activity window. initInstance drops the instance, so the next getInstance starts again from the
 * field defaults.
 */
package com.priretec.onepass.common.ui;

import android.app.Activity;

public class OPUIDesign {

    private final String tag = "OPUIDesign";

    public OPUIDesign() { }

    /**
     * Walks backward from the last character in pairs: the later character of each pair is XORed
     * with 0x47 and the one before it with 0x0E. For a three-character input, indexes 2 and 0 use
     * 0x47 and index 1 uses 0x0E, and the output is always as long as the input.
     */
    public static String decodeString(String encStr) {

        char[] dec = new char[encStr.length()];

        for (int i = (encStr.length() - 1); i >= 0; i--) {

            dec[i] = (char) (encStr.charAt(i) ^ 0x47);
            i--;

            if (i >= 0) {
                dec[i] = (char) (encStr.charAt(i) ^ 0x0E);
            } else {
                break ;
            }
        }

        return new String(dec) ;
    }

    private static OPUIDesign instance = null;

    public final int TRANSPARENT = -1;

    private int statusBarColor = 0;
    private int navigationBarColor = 0;

    private boolean lightNavigationBar = false;
    private boolean lightStatusBar = false;


    public static OPUIDesign getInstance() {
        synchronized (OPUIDesign.class) {
            if (instance == null) {
                instance = new OPUIDesign();
            }
            return instance;
        }
    }

    public static void initInstance() {
        instance = null;
    }

    public boolean getLightStatusBar() {
        return lightStatusBar;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    public void changeStatusBarColor(Activity activity) {

        // Only a positive value is looked up as a color resource; zero, the default, leaves the
        // window unchanged.
        if (statusBarColor > 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(statusBarColor));
        }

    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public void setNavigationBarColor(int navigationBarColor, boolean isLightBar) {
        this.navigationBarColor = navigationBarColor;
        this.lightNavigationBar = isLightBar;
    }

    public boolean isLightNavigationBar() {
        return this.lightNavigationBar;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decrypt(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decryptString(String value) {
        return value;
    }
}
