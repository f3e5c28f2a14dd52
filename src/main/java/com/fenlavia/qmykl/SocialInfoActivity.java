/*
 * Lets the user edit and submit a WeChat ID and QQ number as a pair. On create it fills both
 * fields from the cached user. Two text watchers then keep the wechat and qq fields in step with
 * the inputs, and enable the submit button only while both are non-empty and qq has at least five
 * characters. Submitting checks that rule again, skips the request when nothing differs from the
 * cached user, and posts both values. On success the cached user is updated and the screen closes
 * once the confirmation dialog is dismissed.
 */
package com.fenlavia.qmykl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SocialInfoActivity extends ActBase implements View.OnClickListener {
    /**
     * Current text of the WeChat and QQ inputs, or null until filled from the cache or first
     * edited; the TextUtils.isEmpty checks treat null as empty.
     */
    private String wechat, qq;
    TextView submitButton;
    EditText nameInput,numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialinfo);
        setTitleText("绑定微信");
        rightButton.setText("隐私");
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        initViews();
    }
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        numberInput = (EditText) findViewById(R.id.et_number);
        submitButton = (TextView) findViewById(R.id.tv_post);
        submitButton.setEnabled(false);//初始为不可提交
        submitButton.setOnClickListener(this);

        User user = app.appContext.getUserInfo();
        // Fills a field only when the cached value is not null or null-like text as judged by
        // AppUtil; otherwise the matching field stays null.
        if(!AppUtil.isNullOrNullText(user.getWx())){
            nameInput.setText(user.getWx());
            // Places the cursor after the prefilled text.
            nameInput.setSelection(user.getWx().length());
            wechat = user.getWx();
        }
        if(!AppUtil.isNullOrNullText(user.getQq())){
            numberInput.setText(user.getQq());
            numberInput.setSelection(user.getQq().length());
            qq = user.getQq();
        }
        //对于输入监听数据的处理
        nameInput.addTextChangedListener(new InputWatcher(0));
        // The watchers are attached after prefilling, so the setText calls above do not fire them,
        // which is why the button state is worked out explicitly below.
        numberInput.addTextChangedListener(new InputWatcher(1));

        // Example: wechat "abc" with qq "1234" leaves the button disabled, while qq "12345"
        // enables it; the watcher and submitBinding use the same rule.
        if(TextUtils.isEmpty(wechat) || TextUtils.isEmpty(qq) || qq.length() < 5){
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Index 0 sends text into wechat and any other index into qq, and both then run the same
     * enabling check.
     */
    private class InputWatcher implements TextWatcher{
        int index;
        InputWatcher(int index){
            this.index = index;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log("afterTextChanged"+s.toString());
            // The whole current text replaces the field on every edit, so the fields always match
            // the inputs.
            if(index == 0){
                wechat = s.toString();
            }else {
                qq = s.toString();
            }

            if (TextUtils.isEmpty(wechat) || TextUtils.isEmpty(qq) || qq.length() < 5){
                submitButton.setEnabled(false);
            }else {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the social privacy screen when the clicked view's id is text_other.
            case R.id.text_other:
                MobclickAgent.onEvent(this, "me_grtx_szys");
                startActivity(new Intent(this,SocialPrivacyActivity.class));
                break;
            case R.id.tv_post:
                submitBinding();
                break;
        }
    }


    //返回键事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after super.onBackPressed has started finishing the activity.
        MobclickAgent.onEvent(this, "me_grtx_szsj_fh");
    }

    private void submitBinding(){
        // Repeats the button's rule here so that the request is sent only with valid values,
        // whatever enabled the call.
        if (!TextUtils.isEmpty(wechat) && !TextUtils.isEmpty(qq) && qq.length() >= 5) {
            User user = app.appContext.getUserInfo();
            // Skips the network call when both values equal the cached ones, such as untouched
            // prefilled fields.
            if(wechat.equals(user.getWx()) && qq.equals(user.getQq())){
                app.showToast("没有修改任何信息");
                return;
            }

            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("wx", wechat);
            maps.put("qq", qq);
            // Disabled while the request runs so that it cannot be sent twice; each of the three
            // callbacks enables it again.
            submitButton.setEnabled(false);
            app.showProgressDialog("友情提示", "正在提交...", true);
            HttpClient.getInstance(this).post(3,
                    "https://api.example/game/api/v1/public/users/privacy/bind", maps, new NetCallbacks.Callback() {
                        @Override
                        public void onSuccess(String data) {
                            Logger.log("SET_SOCIALINFO:" + data);
                            MobclickAgent.onEvent(SocialInfoActivity.this, "me_grtx_szsj_save");
                            // Writes the submitted values into the cached user, so the no-change
                            // check and later screens see them.
                            User updated = app.appContext.getUserInfo();
                            updated.setWx(wechat);
                            updated.setQq(qq);
                            app.appContext.setUser(updated);
                            submitButton.setEnabled(true);
                            app.dismissProgress();
                            MessageDialog dialog = new MessageDialog(SocialInfoActivity.this, "提示", "资料保存成功", true);
                            dialog.show();
                            // The activity finishes only after the success dialog has been
                            // dismissed.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            app.showToastWithOptions(msg, 0, true);
                            app.dismissProgress();
                            submitButton.setEnabled(true);
                        }

                        @Override
                        public void onNetError(String msg) {
                            app.dismissProgress();
                            submitButton.setEnabled(true);
                        }
                    });

        } else {
            app.showToast("请输入正确的微信号和QQ号");
        }

    }
}
