/*
 * Holds the application context set by SdkInitializer.init, along with argument checks that throw
 * IllegalArgumentException carrying the given message. It also cleans up the download directory.
 * getApplication returns null until setApplication runs, so anything that reads it, such as the
 * PrefsStore constructor, must come after init.
 */
package com.fenlavia.xianwan.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenlavia.qmykl.util.Logger;

import java.io.File;

public class CommonUtils {

    private static Application app;

    public static void setApplication(Application application) {
        app = application;
    }

    public static Context getApplication() {
        return app;
    }

    public static void checkNotNull(Object object, String errorMessage) {
        if (object == null) {
            fail(errorMessage);
        }
    }

    public static void checkNotEmpty(String str, String errorMessage) {
        if (TextUtils.isEmpty(str)) {
            fail(errorMessage);
        }
    }

    public static void fail(String errorMessage) {
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * 清空文件夹的旧文件
     */
    public static void clearOldFiles(Context context) {
        Log.d("Utils", "delete: ");
        String path = AppUtils.getAppDir(context);
        File file = new File(path);
        // A missing path or a plain file returns at once. Only files directly inside the directory
        // are considered, and subdirectories and their contents are left alone.
        if (!file.isDirectory()) return;

        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                File child = listFiles[i];
                Log.d("Utils", "delete: " + child.getPath() + child.getName() + "   lastModified " + child.lastModified());
                if (child.isFile() && child.exists()) {
                    // Files last modified three or more whole days ago are deleted. For example, a
                    // file modified 71 hours ago gives 2 days and is kept. A failed delete is
                    // ignored.
                    if (CommonUtils.daysBetween(child.lastModified(), System.currentTimeMillis()) >= 3) {
                        Logger.logMessage("delete", child.getName() + "删除成功");
                        //noinspection ResultOfMethodCallIgnored
                        child.delete();
                    }

                }
            }
        }

    }

    public static int daysBetween(long start, long end) {
        // Integer division truncates to whole days, so 86,399,999 ms counts as 0 days. A start
        // later than end gives a negative count.
        return Integer.parseInt(String.valueOf((end - start) / (1000 * 60 * 60 * 24)));
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String defaultIfNull(String str, String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
