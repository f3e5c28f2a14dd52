/*
 * Shows a pushed message as a dialog-styled activity, or else relaunches the app. The notification
 * is cancelled first. Only extras with type 4 build the dialog and fill in its title and content.
 * A missing intent, missing extras or any other type goes straight to restartApp. Closing the
 * dialog also calls restartApp, which finishes this activity and starts the package's launch
 * intent.
 */
package com.fenlavia.qmykl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DialogViews;
import com.fenlavia.qmykl.util.NotificationHelper;

public class ActPushActivity extends ActBase {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationHelper.cancelNotification(ActPushActivity.this);
        if (null != getIntent()) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                int type = bundle.getInt("type");
                if(type ==  4){
                    View dialogView = DialogViews.buildConfirmDialog(ActPushActivity.this,false);
                    setContentView(dialogView);
                    WindowManager.LayoutParams params = getWindow().getAttributes();

                    float scrwidth = app.appContext.getInt("screen_width");
                    // The width is 300/375 of the stored screen width; for 750 px that gives 600
                    // px.
                    params.width = (int) (scrwidth * 300f / 375f); // 设置width
                    getWindow().setAttributes(params);
                    // 控件 id 由 DialogViews 在代码中设置
                    TextView okButton = (TextView) findViewById(2);
                    okButton.setText(R.string.ok);
                    ((LinearLayout) findViewById(5)).setOnClickListener(v -> onCloseClick(v));
                    String title = bundle.getString("title");
                    String content = bundle.getString("content");
                    // Falls back to the push SDK's own notification title and alert text only when
                    // both the title and content extras are null or empty; if just one of them is
                    // set, the other stays as it was.
                    if (AppUtil.isNullOrEmpty(title) && AppUtil.isNullOrEmpty(content)) {
                        // 推送详情
                        title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                        content = bundle.getString("cn.jpush.android.ALERT");
                    }
                    TextView titleTextView = (TextView) findViewById(4);
                    titleTextView.setText(title);
                    TextView contentTextView = (TextView) findViewById(1);
                    contentTextView.setText(content);

                }else{
                    restartApp();
                }
            }else{
                restartApp();
            }
        } else{
            restartApp();
        }
    }

    private void onCloseClick(View v) {
        restartApp();
    }

    public void restartApp(){
        // finish comes first, so this activity leaves the stack even when starting the launch
        // intent fails; such failures are printed and logged, not rethrown.
        finish();
        try {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            AppUtil.logDebug(e.getMessage());
        }
    }

}
