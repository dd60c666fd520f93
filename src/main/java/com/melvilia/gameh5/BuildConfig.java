package com.melvilia.gameh5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvilia.matrix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "matrix";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "8.0.0";
  public static final String h5_url = "https://www.gamehub.example/";
  public static final String umengChannel = "matrix";
}
