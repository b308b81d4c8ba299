/*
 * Build-time constants for the common package: package name, build type, flavor, variant and a
 * debug flag.
 */
package com.priretec.onepass.common;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;

public final class BuildConfig2 {
  public static final String PACKAGE_NAME = "com.priretec.onepass.common";
  /**
   * Boolean.parseBoolean gives true only for the decoded text "true" in any case; any other text,
   * or null, gives false.
   */
  public static final boolean DEBUG_MODE = Boolean.parseBoolean(AcceptedAaidInfo.decode(""));
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final String VARIANT = "";
}
