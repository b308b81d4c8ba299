package com.eltenor.jaltatix.suite.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.eltenor.jaltatix.suite.service";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v1.5.4";
  public static final String SUITE_MODULE_VERSION_NAME = "2.12.1";
}
