package com.fenlavia.qmykl.util;

import android.os.Environment;

public class GlobalConfig {
    /**
     * A single shared ApiConfig; getApiHost reads its baseUrl.
     */
    public static final ApiConfig apiConfig = new ApiConfig();

    public static String getApiHost(){
        return apiConfig.baseUrl;
    }

    //获取SDCARD保存文件的根目录，在类初始化时赋值
    public static String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";

    //应用数据缓存目录
    public static String cachedPath = "";
}
