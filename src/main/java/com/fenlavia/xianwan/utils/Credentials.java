/*
 * Static holder for two strings. Both stay null until their setter runs, so readers must run after
 * initialisation, and a later set overwrites the earlier value.
 */
package com.fenlavia.xianwan.utils;

/**
 * The ad wall's app id and secret, set once by SdkInitializer.
 */
public class Credentials {
    private static String appId;
    private static String appSecret;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }

    public static String getAppSecret() {
        return appSecret;
    }
}
