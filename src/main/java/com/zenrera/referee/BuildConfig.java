package com.zenrera.referee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenrera.referee";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.6.16";
  public static final int VERSION_CODE = 3616;
}
