/*
 * Bridges the offer-wall web page and the app. Page script calls the @JavascriptInterface methods,
 * and results go back by loading javascript: URLs that call the page's CheckInstall_Return and
 * setProgress functions. Constructing an instance registers it as DownFileService's static
 * listener, and release removes it, so only the most recent instance receives download events. The
 * WebView and context are held weakly and checked for null before each use. WebView calls are
 * posted to the main thread because bridge and download callbacks arrive on other threads.
 */
package com.fenlavia.xianwan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.xianwan.config.AppConstants;
import com.fenlavia.qmykl.xianwan.service.DownFileService;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class JsInterface implements DownFileService.DownloadListener {

    private WeakReference<WebView> webView;

    private WeakReference<Context> context;

    public JsInterface(WebView webView, Context context) {
        this.webView = new WeakReference<>(webView);
        this.context = new WeakReference<>(context);
        // Replaces any earlier listener, so the page that created the latest instance is the one
        // that sees download events.
        DownFileService.listener = this;
    }

    public void release() {
        if (webView != null) {
            webView.clear();
        }
        if (context != null) {
            context.clear();
        }
        // Call release when the page goes away, so the service no longer holds this bridge and the
        // weak references are dropped.
        DownFileService.listener = null;
    }

    /**
     * Holds the package name from the latest CheckInstall call. InstallAPP sends it as the
     * download tag, and progress and failed drop events for any other package. The page therefore
     * has to call CheckInstall before InstallAPP.
     */
    private String packageName;

    @JavascriptInterface
    public void CheckInstall(final String packageName) {
        this.packageName = packageName;
        if (context.get() != null
                && context.get() instanceof ActBase) {
            UiHelper uiHelper = new UiHelper(context.get());
            // Only when the context is an ActBase, it records in the app's preferences that the
            // offer wall was used and resets the count to 0.
            uiHelper.appContext.putInt("hasPlayXW_Count", 0);
            uiHelper.appContext.putBoolean("hasPlayXW", true);
        }

        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context.get() == null) return;
                boolean installed = AppUtils.isAppInstalled(context.get(), packageName);
                if (webView.get() != null)
                    webView.get().loadUrl("javascript:CheckInstall_Return(" + (installed ? "1)" : "0)"));
            }
        });

    }

    @JavascriptInterface
    public void OpenAPP(final String packageName) {
        if (context.get() == null) return;
        AppUtils.launchApp(context.get(), packageName);
    }


    /**
     * 下载安装app
     *
     * @param downloadName 下载地址
     */
    @JavascriptInterface
    public void InstallAPP(String downloadName) {
        if (context.get() == null) return;
        if (TextUtils.isEmpty(downloadName)) {
            ToastUtils.show(context.get(), "下载地址出错");
            return;
        }

        // The storage check applies only on API 23 to 28. If any permission in
        // AppConstants.storagePermissions is missing, a dialog offers the settings screen and no
        // download starts.
        if (AppUtils.requiresStoragePermission() &&
                AppUtils.anyPermissionDenied(context.get(), AppConstants.storagePermissions)) {
            showPermissionDialog();
            return;
        }
        DownFileService.start(context.get(), packageName, downloadName);
    }

    /**
     * 打开浏览器进行下载/跳转
     * @param url 地址
     */
    @JavascriptInterface
    public void Browser(String url) {
        if (context.get() == null) return;
        AppUtils.openBrowser(context.get(), url);
    }

    private static String toJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private void showPermissionDialog() {
        if (context.get() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
        builder.setMessage("你还未获取存储权限哦，现在去获取？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing retries the download after the user comes back from settings. The page
                // must call InstallAPP again.
                AppUtils.openAppSettings(context.get());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void progress(final String pkg, final int percent) {
        Logger.logMessage("AndroidInterface", "progress: ->" + percent + "packName->" + pkg);
        // Drops events for other packages and percents outside 1..100, so 0% updates never reach
        // the page.
        if (!TextUtils.equals(packageName, pkg) || percent <= 0 || percent > 100)
            return;
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView.get() == null) return;
                webView.get().loadUrl("javascript:setProgress(" + toJsString(pkg) + "," + percent + ")");
            }
        });

    }

    @Override
    public void failed(final String pkg, Throwable throwable) {
        Logger.logMessage("AndroidInterface", "onFailed: ->" + throwable.getMessage());
        if (!TextUtils.equals(packageName, pkg)) return;
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView.get() == null) return;
                // -1 is the failure signal to setProgress, alongside 1..100 for progress and 100
                // for completion.
                webView.get().loadUrl("javascript:setProgress(" + toJsString(pkg) + ",-1)");
            }
        });
        if (context.get() == null) return;
        ToastUtils.show(context.get(), "下载失败");
    }

    @Override
    public void completed(final BaseDownloadTask task) {
        // Unlike progress and failed, completion is not filtered by packageName, so any finished
        // task updates the page and starts its install.
        if (task == null) return;
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView.get() == null) return;
                webView.get().loadUrl("javascript:setProgress(" + toJsString(task.getTag().toString()) + ",100)");
            }
        });
        String fileName = task.getFilename();
        String filePath = task.getPath();
        if (context.get() == null) return;

        // The file is the task's directory joined with the file name the downloader chose.
        // installApk returns quietly if that file does not exist.
        AppUtils.installApk(context.get(), new File(filePath, fileName));
    }
}
