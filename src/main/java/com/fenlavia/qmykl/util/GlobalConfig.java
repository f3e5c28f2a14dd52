package com.fenlavia.qmykl.util;

import android.os.Environment;

public class GlobalConfig {
    /**
     * A single shared ApiConfig; getSettingsValue reads its baseUrl.
     */
    public static final ApiConfig settings = new ApiConfig();

    public static String getSettingsValue(){
        return settings.baseUrl;
    }

    //获取SDCARD保存文件的根目录，在类初始化时赋值
    public static String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";

    //应用数据缓存目录
    public static String cachedPath = "";
}
