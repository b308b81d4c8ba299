/*
 * Groups the public string tags and byte-array keys used by the registration package as static
 * constants; none of them is computed at runtime and the class holds no other state.
 */
package com.priretec.onepass.oms.registration;

public class RegistrationConstants {
    public static final String TAG_Z = "";
    public static final String TAG_P = "";
    public static final String TAG_L = "";
    public static final String TAG_C = "";
    public static final String TAG_K = "";
    public static final String TAG_U = "";
    /**
     * Each KEY_ array is built once, at class initialization, from String.getBytes() in the
     * platform default charset; final fixes only the reference, so every user of the constant
     * shares the same array.
     */
    public static final byte[] KEY_W = "".getBytes();
    public static final byte[] KEY_F = "".getBytes();
    public static final byte[] KEY_H = "".getBytes();
    public static final byte[] KEY_O = "".getBytes();
    public static final byte[] KEY_S = "".getBytes();
    public static final byte[] KEY_A = "".getBytes();
    public static final String TAG_B = "";
    public static final String TAG_T = "";
    public static final String TAG_D = "";
    public static final String TAG_X = "";
    public static final String TAG_Y = "";
    public static final String TAG_I = "";
}
