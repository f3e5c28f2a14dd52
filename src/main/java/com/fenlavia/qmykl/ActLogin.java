/*
 * Presents the login screen, sizes its layout from the screen height, and offers one WeChat login
 * button plus links to the user agreement and privacy policy pages. A click goes ahead only once
 * the agreement checkbox is ticked. If the stored AGREE_PROTOCAL flag is unset, a protocol dialog
 * must be accepted first; accepting saves the flag, so later clicks skip the dialog. Login data
 * returned by the WeChat flow is passed to loginVisitor from the base class, and onLoginFinished
 * then moves on to the main screen. Activity results are forwarded to the social SDK through
 * onActivityResult.
 */
package com.fenlavia.qmykl;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.BaseDialog;
import com.fenlavia.qmykl.dialog.ProtocolDialog;
import com.fenlavia.qmykl.base.ActVisitorLogin;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class ActLogin extends ActVisitorLogin {

    private CheckBox agreeCheckBox;
    private int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBar(true,R.color.white);
        loginType = app.appContext.getInt("loginType");
        // 固定为微信登录（2：微信，3：QQ）
        loginType = 2;
        Intent mintent = getIntent();
        int statusOldUserVisible = app.appContext.getInt("status_old_user_visible");
        TextView connectServerTv = (TextView) findViewById(R.id.connectServerTv);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        ImageView wxLogoIv = (ImageView) findViewById(R.id.wxLogoIv);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) findViewById(R.id.img_toplogo).getLayoutParams();
        // Margins scale a design drawn for an 812-unit-tall screen to the real height; on a 1624
        // px screen the top logo gets 1624*95/812 = 190 px, and the lines below give the agreement
        // row 180 px above it and 90 px below it.
        topParams.topMargin = (int) ((DisplayUtil.getScreenHeight(ActLogin.this) * 95 * 1.0f / 812));
        LinearLayout.LayoutParams clParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_agree_protocal).getLayoutParams();
        clParams.topMargin = (int) ((DisplayUtil.getScreenHeight(ActLogin.this) * 90 * 1.0f / 812));
        clParams.bottomMargin = (int) ((DisplayUtil.getScreenHeight(ActLogin.this) * 45 * 1.0f / 812));
        TextView loginTypeTv = (TextView) findViewById(R.id.tv_login_name);
        // Any type other than 2 or 3 keeps this one-tap register label; type 3 shows the QQ label
        // and hides the logo image.
        String loginTypeStr = "一键注册";
        if(loginType == 2){
            loginTypeStr = "微信登录";
            wxLogoIv.setImageResource(R.mipmap.ic_wx);
        }else if(loginType == 3){
            loginTypeStr = "QQ登录";
            wxLogoIv.setVisibility(View.GONE);
        }
        loginTypeTv.setText(loginTypeStr);
        findViewById(R.id.wxLoginLayout).setOnClickListener(v -> onWxLoginClick(v));
        TextView oldUserLoginTv = (TextView) findViewById(R.id.oldUserLoginTv);
        oldUserLoginTv.setVisibility(View.GONE);
        oldUserLoginTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView agreementTv = (TextView) findViewById(R.id.agreementTv);
        TextView agreementTv2 = (TextView) findViewById(R.id.agreementTv2);
        agreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds is added as a query parameter, so each open
                // requests a different URL and a cached copy is not shown.
                openWebPage("http://cdn.portal.example/terms.html?t=" + System.currentTimeMillis(), "《用户协议》");
            }
        });
        agreementTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("http://cdn.portal.example/privacy.html?t=" + System.currentTimeMillis(), "《隐私政策》");
            }
        });
        initLoginBase();
    }

    private void onWxLoginClick(View v) {
        // Ticking the checkbox is required on every click, even when the protocol has been
        // accepted before.
        if(!agreeCheckBox.isChecked()){
            app.showToast("您需要阅读并同意《用户协议》和《隐私政策》");
            return;
        }
        // The click is counted as an analytics event tagged with the stored channel before either
        // branch runs.
        MobclickAgent.onEvent(this, "wxyjdl", app.appContext.getString("channel"));
        if (app.appContext.getBoolean("AGREE_PROTOCAL")) {
            setWxInfoCallback((media, data)->loginWithWxInfo(media, data));

            startWxLogin();
        } else {
            ProtocolDialog pd =  new ProtocolDialog(this);
            pd.setCallback(new BaseDialog.ResultCallback() {
                @Override
                public void onResult(int buttonResult, Bundle data) {
                    // Result 2 shows a notice and returns without saving the flag, so the next
                    // click shows the protocol dialog again.
                    if (buttonResult == 2) {
                        new ProtocolDialog(  ActLogin.this, "温馨提示",  "你需要同意<用户服务协议>才能使用APP", "我明白了",  "").show();
                        return;
                    }
                    app.appContext.putBoolean("AGREE_PROTOCAL", true);

                    // The handler is set before startWxLogin, so the user data that comes back
                    // from the WeChat flow goes to loginVisitor.
                    setWxInfoCallback((media, data1)->loginWithWxInfo(media, data1));

                    startWxLogin();

                }
                private void loginWithWxInfo(SHARE_MEDIA media, HashMap<String, String> data) {
                    loginVisitor(data);
                }
            });
            pd.show();
        }
    }

    private void loginWithWxInfo(SHARE_MEDIA media, HashMap<String, String> data) {
        loginVisitor(data);
    }

    private void openWebPage(String loadurl, String title) {
        startActivity(new Intent(getApplicationContext(), ActXHJ.class)
                .putExtra("loadurl", loadurl)
                .putExtra("title", title));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Hands the result to the share SDK so it can finish the WeChat authorization; any
            // exception is only printed.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // unregisterReceiver throws if loginReceiver is not currently registered, so this relies
        // on it having been registered earlier in the activity's life.
        unregisterReceiver(loginReceiver);
    }

    @Override
    public void onLoginFinished() {
        navigateToMain();
    }
}
