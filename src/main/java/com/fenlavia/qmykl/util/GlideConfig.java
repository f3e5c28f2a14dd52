/*
 * Configures Glide as a GlideModule and prepares the app's folders on external storage. The static
 * block runs when the class is first loaded and creates the download, crash, local image and
 * activity cache folders when they are missing. applyOptions then points Glide's disk cache at an
 * imageCache folder under rootDir and prefers 16-bit decoding.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfig implements GlideModule {
    /**
     * Also holds Glide's disk cache, in its own folder beside the folders below, since clearing the
     * cache deletes everything in its folder.
     */
    public static String rootDir = Environment.getExternalStorageDirectory() + "/xueshengzhuan";

    static {
        // Each folder is checked and created on its own, so an exception from one is printed and
        // the remaining folders are still tried without stopping class loading.
        File dirApk = new File(getDownloadDir());
        if (!dirApk.exists()) {
            try {
                dirApk.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File dirCrash = new File(getCrashDir());
        if (!dirCrash.exists()) {
            try {
                dirCrash.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File dirLocalImg = new File(getLocalImgDir());
        if (!dirLocalImg.exists()) {
            try {
                dirLocalImg.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File dirActivityCacheImg = new File(getActivityCacheDir());
        if (!dirActivityCacheImg.exists()) {
            try {
                dirActivityCacheImg.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public GlideConfig() {
    }

    /**
     * Each path is rebuilt from the external storage directory on every call, under the same root
     * as rootDir.
     */
    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory() + "/xueshengzhuan/download/apk";
    }

    public static String getCrashDir() {
        return Environment.getExternalStorageDirectory() + "/xueshengzhuan/carsh";
    }

    public static String getLocalImgDir() {
        return Environment.getExternalStorageDirectory() + "/xueshengzhuan/localImg";
    }

    public static String getActivityCacheDir() {
        return Environment.getExternalStorageDirectory() + "/xueshengzhuan/activityCacheImg";
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The last argument is the cache size limit in bytes: 524288000, which is 500 × 1024 ×
        // 1024.
        DiskLruCacheFactory diskCacheFactory = new DiskLruCacheFactory(rootDir, "imageCache", 524288000);
        builder.setDiskCache(diskCacheFactory);
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory but
        // gives up alpha and some colour depth.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
