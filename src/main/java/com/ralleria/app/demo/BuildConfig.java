package com.ralleria.app.demo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralleria.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "store360";
    public static final int VERSION_CODE = 97;
    public static final String VERSION_NAME = "2.5.3";
}
