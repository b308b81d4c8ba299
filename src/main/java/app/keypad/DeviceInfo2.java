/*
 * Reads the device's OS major version, screen pixel size, orientation and density, then maps the
 * width and height pair onto a numbered resolution bucket and a readable label. detectScreen fills
 * the public fields in one pass and must be called with a Context before they hold anything but
 * their defaults. The static decodeString helper is shared by other keypad classes to turn stored
 * strings into their plain form.
 */
package app.keypad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import app.codec.ByteUtil;

/**
 * Device information: screen dimensions, density, OS version.
 */
public final class DeviceInfo2 {
    /**
     * Text chosen from densityBucket at the end of detectScreen.
     */
    public String label;
    /**
     * sdkVersion starts at 2 and keeps that value unless the leading part of the release string
     * parses as an integer; densityBucket is 0 for unrecognised sizes.
     */
    public int width, height, densityBucket, sdkVersion = 2;
    /**
     * Copied from the resources' DisplayMetrics; densityDpi is an int there and is widened to
     * float here.
     */
    public float densityDpi, scaledDensity;
    public boolean portrait;

    /**
     * Walks from the last character towards the first in steps of two, XORing each visited
     * character with 0x61 and the one before it with 0x1A; for a three-character input, positions
     * 2 and 0 use 0x61 and position 1 uses 0x1A. Because XOR undoes itself, passing the result
     * through again gives back the input.
     */
    public static String decodeString(String s) {
        char[] value = new char[s.length()];
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            value[i] = (char) (s.charAt(i) ^ 0x61);
            if (i - 1 < 0)
                break;
            value[i-1] = (char) (s.charAt(i - 1) ^ 0x1A);
        }
        return new String(value);
    }

    /**
     * Detect screen size, density, and orientation.
     */
    public final void detectScreen(Context context) {
        // Takes the first piece of Build.VERSION.RELEASE, split by the separator ByteUtil.decode
        // yields, as the major version; a non-numeric piece makes Integer.valueOf throw
        // NumberFormatException, which is caught, so sdkVersion keeps its earlier value.
        try {
            String deviceSystemVersion = new String(Build.VERSION.RELEASE);
            String[] currentOsVersion = deviceSystemVersion.split(ByteUtil.decode(""));
            if (currentOsVersion != null && currentOsVersion.length > 0) {
                sdkVersion = Integer.valueOf(currentOsVersion[0]);
            }
        } catch (Exception e) {
            decodeString("");
            e.getStackTrace().toString();
            int versionFlag = SdkCompat.versionFlag;
        }

        // The raw display size follows the current rotation, so the same screen reports 240x400 in
        // portrait and 400x240 in landscape; the switch below lists both orders for that reason.
        WindowManager wm        = (WindowManager) context.getSystemService(
                ByteUtil.decode(""));
        Display       display   = wm.getDefaultDisplay();

        width                   = display.getWidth ();
        height                  = display.getHeight();

        // True only for ORIENTATION_PORTRAIT; landscape and undefined orientations both give
        // false.
        portrait                = context.getResources().
                getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        densityDpi              = context.getResources().getDisplayMetrics().densityDpi ;
        scaledDensity           = context.getResources().getDisplayMetrics().scaledDensity;

        // Zero means no known size matched; each case sets a bucket only on an exact width and
        // height pair, e.g. 480x854 and 854x480 both give 6.
        densityBucket = 0;
        switch (width) {
            case 240:
                if (height == 400)
                    densityBucket = 2;
                else if (height == 432)
                    densityBucket = 3;
                else if (height == 320)
                    densityBucket = 1;
                break;
            case 320:
                if (height == 480)
                    densityBucket = 4;
                else if (height == 240)
                    densityBucket = 1;
                break;
            case 400:
                if (height == 240)
                    densityBucket = 2;
                break;
            case 432:
                if (height == 240)
                    densityBucket = 3;
                break;
            case 480:
                if (height == 800)
                    densityBucket = 5;
                else if (height == 854)
                    densityBucket = 6;
                else if (height == 320)
                    densityBucket = 4;
                break;
            case 540:
                if (height == 960)
                    densityBucket = 7;
                break;
            case 600:
                if (height == 1024)
                    densityBucket = 8;
                break;
            // Widths 720, 768 and 800 share one rule, so 720x1280 and 800x1232 both land in bucket
            // 9, and 768x1024 lands in bucket 11.
            case 720:
            case 768:
            case 800:
                if (height == 480)
                    densityBucket = 5;
                else if (height == 1280 || height == 1232)
                    densityBucket = 9;
                else if (height == 1024)
                    densityBucket = 11;
                break;
            case 854:
                if (height == 480)
                    densityBucket = 6;
                break;
            case 960:
                if (height == 540)
                    densityBucket = 7;
                break;
            case 1024:
                if (height == 600)
                    densityBucket = 8;
                else if (height == 768)
                    densityBucket = 11;
                break;
            case 1280:
                if (height == 800 || height == 752 || height == 720)
                    densityBucket = 9;
                break;
            default:
                densityBucket = 0;
                break;
        }
        // Any unmatched size with a side over 1024 becomes bucket 10, e.g. 1080x1920; smaller
        // unmatched sizes such as 360x640 stay 0.
        if (densityBucket == 0 && (width > 1024 || height > 1024))
            densityBucket = 10;

        // Buckets 10 and 0 have no case of their own, so both take the default label.
        switch (densityBucket) {
            case 1:  label = "RES 240x320 device(ex. Sony X10...)"; break;
            case 2:  label = ""; break;
            case 3:  label = ""; break;
            case 4:  label = "RES 320x480 device(ex. Optimus One...)"; break;
            case 5:  label = "RES 480x800 device(ex. Galaxy S...)"; break;
            case 6:  label = "RES 480x854 device(ex. Motoroi...)"; break;
            case 7:  label = "RES 540x960 device(ex. Atrix...)"; break;
            case 8:  label = "RES 600x1024 device(ex. Galaxy Tab...)"; break;
            case 9:  label = "RES 800x1280 device(ex. Motorola Xoom...)"; break;
            case 11: label = "RES 768x1024 device(ex. Motorola Xoom...)"; break;
            default: label = "unknown device"; break;
        }
        new StringBuilder().insert(0, decodeString("")).append(label);
        int versionFlag = SdkCompat.versionFlag;
        new StringBuilder().insert(0, ByteUtil.decode("")).append(densityBucket);
        new StringBuilder().insert(0, decodeString("")).append(portrait);
        new StringBuilder().insert(0, ByteUtil.decode(""))
                .append(width)
                .append(decodeString(""))
                .append(height)
                .append(ByteUtil.decode(""));
        new StringBuilder().insert(0, decodeString("")).append(densityDpi);
    }
}
