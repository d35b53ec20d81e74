package com.philips.dictation.speechlive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.philips.dictation.speechlive";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 178;
  public static final String VERSION_NAME = "2.0.6";
  public static final String API_SERVER_ENVIRONMENT = "production";
}
