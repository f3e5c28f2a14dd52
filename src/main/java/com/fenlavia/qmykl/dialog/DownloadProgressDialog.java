/*
 * Shows download progress driven by broadcasts. register attaches a receiver to a host Activity. A
 * show_dialog broadcast creates and shows a non-cancelable dialog with the total size and title
 * from its extras. update_dialog broadcasts feed setProgress, and a cancel_dialog broadcast
 * dismisses the dialog. Views are bound in the constructor, so setTitleText and setProgress work
 * right after construction. setTotal must be called before setProgress because the percentage
 * divides by total.
 */
package com.fenlavia.qmykl.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.R;

import java.text.DecimalFormat;

public class DownloadProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView titleText, progressText;
    private Button cancelButton;
    private int progress;
    private int total;
    private DecimalFormat formatter = new DecimalFormat("0.0");

    public DownloadProgressDialog(Context cxt) {
        super(cxt, R.style.TransationDialog);
        setContentLayout(R.layout.layout_progress);
    }

    @Override
    protected void bindViews(View contentView) {
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        titleText = (TextView) findViewById(R.id.titleTv);
        progressText = (TextView) findViewById(R.id.progressTv);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not close the dialog; it disables itself and stores the isCancelDown
                // flag in app.appContext, and the dialog stays until a cancel_dialog broadcast
                // arrives.
                cancelButton.setEnabled(false);
                app.appContext.putBoolean("isCancelDown", true);
            }
        });
    }

    public DownloadProgressDialog setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The percentage is progress over total times 100, truncated: 512000 of 2097152 bytes
        // gives 24.
        progressBar.setProgress((int) (((double) progress / total) * 100));
        progressText.setText(formatProgress(progress, total));
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Each size is shown in K below 1024*1024 bytes and in M from there, with one decimal: 512000
     * and 2097152 give "500.0K/2.0M".
     */
    private String formatProgress(int progress, int total) {

        String result;
        if (progress < 1024 * 1024) {
            result = formatter.format((double) progress / 1024) + "K";
        } else {
            result = formatter.format((double) progress / 1024 / 1024) + "M";
        }
        if (total < 1024 * 1024) {
            result += "/" + formatter.format((double) total / 1024) + "K";
        } else {
            result += "/" + formatter.format((double) total / 1024 / 1024) + "M";
        }
        return result;
    }

    /**
     * Registers on the host a receiver that shows this dialog while DownloadService reports
     * show_dialog / update_dialog / cancel_dialog; the host unregisters the returned receiver.
     */
    public static BroadcastReceiver register(final Activity host) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private DownloadProgressDialog dialog;

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("show_dialog".equals(intent.getAction())) {
                    // Each show_dialog builds a new dialog and replaces the one the receiver
                    // holds.
                    dialog = new DownloadProgressDialog(host);
                    dialog.setTotal(intent.getIntExtra("updateTotalSize", 0));
                    dialog.setTitleText(intent.getStringExtra("title"));
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (dialog != null && "update_dialog".equals(intent.getAction())) {
                    // The progress value is read from the prograss extra, defaulting to 0.
                    dialog.setProgress(intent.getIntExtra("prograss", 0));
                } else if (dialog != null) {
                    // The filter admits only three actions, so this branch handles cancel_dialog;
                    // clearing the field means later updates are ignored until the next
                    // show_dialog.
                    dialog.dismiss();
                    dialog = null;
                }
            }
        };
        IntentFilter filter = new IntentFilter("show_dialog");
        filter.addAction("update_dialog");
        filter.addAction("cancel_dialog");
        host.registerReceiver(receiver, filter);
        return receiver;
    }
}
