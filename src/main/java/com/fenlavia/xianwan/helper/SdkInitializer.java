/*
 * Sets up the SDK once from the host application. After checking its arguments, it stores the
 * application for CommonUtils, initialises FileDownloader, and saves the app id and secret in
 * Credentials. AdPageLauncher.buildLink and the download service depend on all of these.
 */
package com.fenlavia.xianwan.helper;

import android.app.Application;

import com.fenlavia.xianwan.utils.CommonUtils;
import com.fenlavia.xianwan.utils.Credentials;
import com.liulishuo.filedownloader.FileDownloader;

public class SdkInitializer {

    private static Application application;

    public static void setDebug(boolean isDebug) {
    }

    public static void init(Application application, String appId, String appSecret) {
        CommonUtils.checkNotNull(application, "application is null, please check.");
        CommonUtils.checkNotEmpty(appId, "appId is empty, please check.");
        CommonUtils.checkNotEmpty(appSecret, "application is empty, please check.");
        SdkInitializer.application = application;
        CommonUtils.setApplication(application);
        FileDownloader.setup(application);
        Credentials.setAppId(appId);
        Credentials.setAppSecret(appSecret);
    }
}
