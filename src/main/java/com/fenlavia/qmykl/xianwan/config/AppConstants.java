/*
 * Static ad-wall settings. They are public and non-final, so any code can change them at run time.
 */
package com.fenlavia.qmykl.xianwan.config;

import android.Manifest;

/**
 * Fixed values of the ad wall: AdPageLauncher.open requires userAgent and channelCode to be
 * non-empty; JsInterface asks for storagePermissions before a download (API 23–28).
 */
public class AppConstants {

    public static String userAgent = "xianwan";

    public static String channelCode = "xianwan";

    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
