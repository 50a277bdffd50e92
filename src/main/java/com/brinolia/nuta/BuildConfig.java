package com.brinolia.nuta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brinolia.nuta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 9108;
  public static final String VERSION_NAME = "9.1.8";
  public static final String BASE_URL = "https://merchant.example/";
  public static final String CLIENT_KEY = "VT-CLIENT-production-client-key";
}
