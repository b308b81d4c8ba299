/*
 * Holds fixed build constants for the PIN package as static final fields.
 */
package com.priretec.onepass.pin;

import com.priretec.onepass.pin.util.StringDecoder;

public final class PinBuildConfig {
  public static final String PACKAGE_NAME = "com.priretec.onepass.pin";


public static final String BUILD_TYPE = "debug";
public static final String FLAVOR = "";
/**
 * Boolean.parseBoolean yields true only for a case-insensitive "true" and false for anything else,
 * including null.
 */
public static final boolean DEBUG = Boolean.parseBoolean(StringDecoder.decodeString(""));

  public static final String VERSION_NAME = "";
}
