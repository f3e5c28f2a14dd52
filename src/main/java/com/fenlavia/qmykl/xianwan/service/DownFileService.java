/*
 * Runs APK downloads on an IntentService worker thread. start packs a package name and a download
 * URL into an intent, and onHandleIntent checks both before handing them to download. download
 * builds a FileDownloader task tagged with the package name. The task's listener forwards
 * progress, completion and failure to the single static listener, which the web page's JS bridge
 * registers, so only one receiver gets events at a time. Old files in the download directory are
 * pruned once per process, on the first download intent handled.
 */
package com.fenlavia.qmykl.xianwan.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.xianwan.utils.AppUtils;
import com.fenlavia.xianwan.utils.CommonUtils;
import com.fenlavia.xianwan.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownFileService extends IntentService {

    /**
     * Static because the service is created anew for each intent, so it reaches whichever receiver
     * was set last. While it is null, events are dropped, but a paused task is still restarted.
     */
    public static DownloadListener listener;

    private String downloadPath;

    private BaseDownloadTask task;

    public DownFileService() {
        super("DownLoadService");
    }

    public static void start(Context context, String packageName, String downloadName) {
        Intent intent = new Intent(context, DownFileService.class);
        intent.setAction("com.xianwan.action.DOWNLOAD");
        intent.putExtra("package_name", packageName);
        intent.putExtra("download_name", downloadName);
        context.startService(intent);
    }

    /**
     * Process-wide flag. The old-file sweep runs on the first download intent handled, whether or
     * not that intent's extras were valid, and not again until the process restarts.
     */
    private static boolean cleanedUp;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if ("com.xianwan.action.DOWNLOAD".equals(intent.getAction())) {
            String packageName = intent.getStringExtra("package_name");
            String downloadName = intent.getStringExtra("download_name");
            // If either extra is missing or empty, a toast is shown instead of a download.
            // ToastUtils posts to the main thread, so this worker-thread call still displays it.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(downloadName)) {
                ToastUtils.show(getApplicationContext(), "下载地址出错");
            } else {
                download(packageName, downloadName);
            }

            if (!cleanedUp) {
                cleanedUp = true;
                CommonUtils.clearOldFiles(getApplicationContext());
            }
        }
    }

    private void download(final String packageName, String downloadName) {
        // This is the same directory that CommonUtils.clearOldFiles sweeps, so APKs saved here
        // three or more days ago are deleted on a later first run.
        downloadPath = AppUtils.getAppDir(getApplicationContext());
        File file = new File(downloadPath);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        // setPath with true treats downloadPath as a directory and lets the library choose the
        // file name. The package name tag is what progress and error report back, so the receiver
        // can match events to the app it asked for. Progress callbacks are capped at 300 per task,
        // and the task retries twice on its own before error fires.
        task = FileDownloader.getImpl().create(downloadName).setPath(downloadPath, true).setTag(packageName)
                .setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setAutoRetryTimes(2).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("DownFileService", "paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (listener == null || task == null) return;
                        Logger.logMessage("DownFileService", "progress: ->soFarBytes->" + soFarBytes + " totalBytes->" + totalBytes);
                        // Percent is soFarBytes scaled to 0..100; for example, 2,500,000 of
                        // 10,000,000 bytes gives 25. The receiver ignores values outside 1..100.
                        listener.progress(task.getTag().toString(), (int) (soFarBytes * 100.0 / totalBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d("DownFileService", "completed: ");
                        if (listener != null)
                            listener.completed(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (task != null) {
                            Log.d("DownFileService", "paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                            // A paused task is reused and started again at once, so any pause is
                            // turned straight into a restart while this listener is attached.
                            task.reuse();
                            task.start();
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable throwable) {
                        // Reached after the two automatic retries are used up. The tag gives the
                        // receiver the package name to match against.
                        if (listener == null || task == null) return;
                        Log.d("DownFileService", "paused: " + task.getUrl() + "\n Throwable->" + throwable);
                        listener.failed(task.getTag().toString(), throwable);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d("DownFileService", "warn: " + task.getUrl());
                    }
                });
        // start returns at once and the library runs the download, so callbacks keep arriving
        // through the static listener after onHandleIntent returns.
        task.start();
    }

    /**
     * Receiver contract. progress and failed identify the download by its package-name tag, while
     * completed gets the whole task so it can read the saved file's directory and name.
     */
    public interface DownloadListener {
        void completed(BaseDownloadTask task);

        void progress(String packageName, int percent);

        void failed(String packageName, Throwable throwable);
    }
}
