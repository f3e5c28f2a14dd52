/*
 * Offers an app update, then downloads and installs it. bindViews reads the download URL and
 * release notes from app.appContext. Pressing the update button hides the prompt, shows the
 * progress area and runs DownloadTask. The task streams the file on a background thread into the
 * download directory, named as the URL hash plus .apk. It publishes percentages to the progress
 * bar and posts size text to the UI thread, and progress 100 starts the installer and dismisses
 * the dialog. The context must be an Activity, since the task casts it to post work to the UI
 * thread.
 */
package com.fenlavia.qmykl.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.GlideConfig;
import com.fenlavia.qmykl.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionCheckDialog extends BaseDialog {
    TextView downloadingText, downloadValueText;
    TextView updateButton;
    boolean downloading = false;
    View layoutUpdate, layoutUpdate2, layoutDownloadView;
    ProgressBar progressBar;
    String downloadUrl;
    String updateContent;
    TextView updateContentText;
    /**
     * Set on the background thread by download and read on the UI thread by showProgress to
     * rebuild the same file path.
     */
    String currentUrl;

    public VersionCheckDialog(Context context) {
        // Uses the base theme MyDialogStyleBottom, though the window is then centred.
        super(context);
        setContentLayout(R.layout.dialog_version_check);
    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
         DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // This runs before bindViews, so the layout sizes there can scale from it.
        dialogWidth = (int) ((dm.widthPixels * 300f) / 375);
        lp.width = dialogWidth;
        window.setAttributes(lp);
    }

    @Override
    protected void bindViews(View contentView) {
        // A missing URL leaves the update button doing nothing, and missing notes keep the
        // layout's default text.
        downloadUrl = app.appContext.getString("download_url");
        updateContent = app.appContext.getString("androidNewContent");
        layoutUpdate = contentView.findViewById(R.id.layoutUpdate);
        layoutUpdate2 = contentView.findViewById(R.id.layoutUpdate2);
        ViewGroup.LayoutParams lp = layoutUpdate2.getLayoutParams();
        // The height keeps a 638:602 ratio to the dialog width, so an 864-pixel dialog gives 915
        // pixels.
        lp.height = (int) ((dialogWidth * 638f) / 602);//等比例放大
        layoutDownloadView = contentView.findViewById(R.id.layoutUpdateDownloadView);
        downloadValueText = contentView.findViewById(R.id.tvDownloadValue);
        updateButton = contentView.findViewById(R.id.tvUpdate);
        ViewGroup.LayoutParams lp2 = updateButton.getLayoutParams();
        // The button takes four fifths of the dialog width, 691 pixels for an 864-pixel dialog.
        lp2.width=(int) (dialogWidth*4f/5);
        ImageView closeButton = contentView.findViewById(R.id.imgCancel);
        progressBar = contentView.findViewById(R.id.progressBar);
        downloadingText = (TextView) contentView.findViewById(R.id.tvDownloaDing);
        updateContentText = (TextView) contentView.findViewById(R.id.tvUpdateContent);
        if (!TextUtils.isEmpty(updateContent)) {
            updateContentText.setText(updateContent);
        }
        closeButton.setOnClickListener(v -> onCancelClick(v));
        updateButton.setOnClickListener(v -> onUpdateClick(v));
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onUpdateClick(View v) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Disabling the button and cancel-on-back keeps a second download from starting; the
            // close icon still dismisses, and the download loop stops once the dialog is no longer
            // showing.
            updateButton.setEnabled(false);
            setCancelable(false);
            layoutDownloadView.setVisibility(View.VISIBLE);
            layoutUpdate.setVisibility(View.GONE);
            DownloadTask task = new DownloadTask();
            task.execute(downloadUrl);
        }
    }

    public class DownloadTask extends AsyncTask<String, Integer, String> {
        // Runs on the download thread: the toast and dismiss go to the UI thread.
        private void showFailure() {
            ((Activity) VersionCheckDialog.this.context).runOnUiThread(() -> {
                Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                dismiss();
            });
        }

        protected String download(String... urls) {
            currentUrl = urls[0];
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            try {
                URL url = new URL(currentUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Expect the response code 200 (Ok), before reading in the response data
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status returns the status line as the task result; this path does
                    // not call showFailure.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // Determine the file size for progress calculation
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The path must match the one rebuilt in showProgress; any old file is removed so
                // the new download starts from an empty file.
                File file = new File(GlideConfig.getDownloadDir(), "/" + HashUtil.hash(currentUrl) + ".apk");
                if (file.exists()) {
                   file.delete();
                }
                output = new FileOutputStream(file);
                byte[] data = new byte[4096];
                long total = 0;
                Activity activity = ((Activity) VersionCheckDialog.this.context);
                int count;
                while ((count = input.read(data)) != -1) {
                    // Stop when the task is cancelled or the dialog is gone
                    if (isCancelled()||!VersionCheckDialog.this.isShowing()) {
                        input.close();
                        // Stopping here returns before progress 100, so this path never starts the
                        // installer; the finally block still closes the streams and the
                        // connection.
                        return null;
                    }
                    total += count;
                    // 100 starts the installer, so it is published once the file is whole and closed
                    if (fileLength > 0 && total < fileLength) {
                        // With 10,000,000 bytes expected and 2,500,000 read, this publishes 25;
                        // nothing is published in the loop when the length is unknown or has been
                        // reached.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    // Write to file
                    output.write(data, 0, count);
                    // Copies for the lambda; the size label is updated after every chunk.
                    final long mTotalSize = total;
                    final int mFinalFileLength = fileLength;
                    activity.runOnUiThread(() -> updateProgressText(mTotalSize, mFinalFileLength));
                }
                output.close();
                // This is sent even when the server gave no length, so the install step runs for
                // every completed stream.
                publishProgress(100);
            } catch (Exception e) {
                showFailure();
                // A failure returns the exception text after the toast and dismissal have been
                // posted.
                return e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                    // A failure to close either stream also shows the failure toast and dismisses
                    // the dialog.
                    showFailure();
                }

                if (connection != null) {
                    connection.disconnect();
                }

            }
            return null;
        }

        @Override
        protected String doInBackground(String... urls) {
            return download(urls);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // AsyncTask delivers this on the UI thread, so showProgress may touch the views.
            showProgress(progress);
        }

        protected void showProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            if (VersionCheckDialog.this.progressBar != null) {
                Integer currentProgress = progress[0];
                VersionCheckDialog.this.progressBar.setProgress(currentProgress);
                // Only 100 finishes the download: the label, button and toast change, the
                // installer starts if the file exists, and the dialog closes either way.
                if (currentProgress == 100) {
                    VersionCheckDialog.this.downloadingText.setText("下载完成");
                    VersionCheckDialog.this.updateButton.setEnabled(true);
                    Toast.makeText(getContext(), "下载完成", Toast.LENGTH_SHORT).show();
                    if (!TextUtils.isEmpty(currentUrl)) {
                        File file = new File(GlideConfig.getDownloadDir(), "/" + HashUtil.hash(currentUrl) + ".apk");
                        if (file.exists()) {
                            Intent installApkIntent = AppUtil.getInstallApkIntent(getContext(), file);
                            // The intent is started from the dialog's context, which is the
                            // Activity.
                            VersionCheckDialog.this.context.startActivity(installApkIntent);
                        }

                    }
                    dismiss();
                }
            }
        }

        private void updateProgressText(long mTotalSize, int fileLength) {
            float currentSize = bytesToMegabytes(mTotalSize);
            float totalSize = bytesToMegabytes(fileLength);
            // For example, 1,500,000 of 5,000,000 bytes reads "1.44/4.77M".
            downloadValueText.setText(currentSize + "/" + totalSize + "M");
        }

    }

    /**
     * Divides by 1048576 to two decimals and rounds any remainder up: 1,500,000 bytes gives 1.44,
     * and 0 gives 0.0.
     */
    public static float bytesToMegabytes(long size) {
        BigDecimal bigDecimal = new BigDecimal(size);
        BigDecimal decimal = new BigDecimal(1048576);
        BigDecimal result = bigDecimal.divide(decimal, 2, BigDecimal.ROUND_UP);
        return result.floatValue();
    }
}
