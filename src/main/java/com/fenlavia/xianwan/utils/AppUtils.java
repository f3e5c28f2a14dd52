/*
 * Collects the Android helpers the offer-wall flow needs: package checks and launching, APK
 * install, browser and settings intents, an image picker, main-thread posting, storage paths and
 * permission checks. getAppDir is shared: DownFileService saves APKs there, and
 * CommonUtils.clearOldFiles prunes it. installApk uses a content URI from XWProvider when both the
 * device and the app's target are Android N or later, since a file URI is refused there. Otherwise
 * it uses a plain file URI.
 */
package com.fenlavia.xianwan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class AppUtils {

    /**
     * 判断app是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {

        // getPackageInfo throws NameNotFoundException for a package that is absent, so the catch
        // gives the not-installed answer. The returned info itself is not needed.
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // Returns null when there is no telephony service or when the read throws, for example a
        // SecurityException without the phone-state permission. Callers must expect null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            return null;
        }
        return deviceId;

    }

    /**
     * 打开已经下载好的apk
     *
     * @param context 上下文
     * @param apkFile apk文件
     */
    public static void installApk(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int targetSdkVersion = applicationInfo.targetSdkVersion;
        Uri contentUri;
        // Both conditions are needed: the content-URI rule applies only when the device runs N or
        // later and the app targets N or later. The authority is the package name plus .provider,
        // which must match the authority declared for XWProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                targetSdkVersion >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".provider";
            contentUri = XWProvider.getUriForFile(context, authority, apkFile);
            // The grant flags let the installer read the content URI. NEW_TASK is set because the
            // caller's context need not be an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            String path = "file://" + apkFile.toString();
            contentUri = Uri.parse(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 包名 打开别的app
     */
    public static void launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package returns quietly after printing the stack trace. The toast below covers
        // an installed app that has no launch intent.
        if (packageInfo == null) return;

        Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(appIntent);
        } else {
            Toast.makeText(context, "手机还未安装该应用", Toast.LENGTH_SHORT).show();
        }

    }

    public static void openBrowser(Context context, String url) {
        // 设置intent的动作为弹出activity
        Intent chooseIntent = new Intent();
        chooseIntent.setAction(Intent.ACTION_VIEW);
        chooseIntent.setData(Uri.parse(url));
        // resolveActivity checks that some app can handle the URL before the chooser is built,
        // because startActivity with no match throws ActivityNotFoundException.
        if (chooseIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(chooseIntent, "请选择浏览器"));
        } else {
            Toast.makeText(context, "没有匹配的程序", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // Opens this app's own details screen, where the user can grant permissions. NO_HISTORY
        // and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list.
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void pickImage(Activity act, int requestCode) {
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        act.startActivityForResult(
                Intent.createChooser(i, "图片选择器"),
                requestCode);
    }

    private static Handler mainHandler;

    /**
     * Posts the runnable to the main looper's queue, so it runs later on the UI thread even when
     * called from the UI thread itself. The handler is created on first use.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Check if storage permission is required to read & write files from/to the storage.
     * This way, we don't request for permission if this is Android Q and above.
     *
     * @return True to request for read/write storage permission, false if otherwise.
     */
    public static boolean requiresStoragePermission() {
        // True only for API 23 to 28. Below 23, permissions are granted at install time. From 29,
        // getStorageDir returns the app-specific external directory, which needs no storage
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static String getStorageDir(Context context, String dirName) {
        // From Android Q the directory is app-specific and is removed along with the app. Earlier
        // versions use a folder directly under the shared external storage root, such as
        // <root>/51xianwan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //noinspection ConstantConditions
            return context.getApplicationContext().getExternalFilesDir(dirName).getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName;
        }
    }

    public static String getAppDir(Context context) {
        return getStorageDir(context, "51xianwan");
    }

    /**
     * Check if any of the specified permissions is missing.
     *
     * @param context     The context of the activity.
     * @param permissions The list of permissions to check.
     * @return True if any of the permissions is missing, false if otherwise.
     */
    public static boolean anyPermissionDenied(Context context, String... permissions) {
        // Stops at the first denied permission. An empty list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_DENIED;
    }

    public enum NetState {
        /**
         * 没有网络
         */
        NET_NO,
        /**
         * 2G
         */
        NET_2G,
        /**
         * 3G
         */
        NET_3G,
        /**
         * 4G
         */
        NET_4G,

        NET_WIFI,
        /**
         * 未知网络
         */
        NET_UNKNOWN,
        /**
         * 数据流量
         */
        NET_MOBILE
    }
}
