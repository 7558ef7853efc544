package ru.dalretra.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.dalretra.androidsub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freemium";
  public static final int VERSION_CODE = 398;
  public static final String VERSION_NAME = "4.8.3b1";
  public static final String GA_ID = "UA-00000000-0";
  public static final boolean HAS_BILLING = true;
  public static final boolean DEBUG_MODE = false;
}
