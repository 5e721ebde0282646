package com.quasaria.eggplant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.quasaria.eggplant";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yinyongbao";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.4.2";
}
