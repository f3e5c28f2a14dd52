/*
 * Binds a phone number to the signed-in account using an SMS code. The two input fields feed the
 * inherited phone and verifyCode fields through InputWatcher, which enables the submit button only
 * while both are non-empty. The get-code button passes the typed phone to the inherited sendCode.
 * submitBind posts tel and code. On success it stores the number on the cached User, stops the
 * countdown timer, broadcasts "reset_peroninfo" through EventBus, and closes the screen once the
 * success dialog is dismissed.
 */
package com.fenlavia.qmykl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.dialog.BindPhoneSuccessDialog;
import com.fenlavia.qmykl.base.BaseVerifycodeActivity;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import java.util.HashMap;

public class BindTelphoneActivity extends BaseVerifycodeActivity {

    TextView postButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews, which ends by resuming a running countdown.
        countdownHandler = new CountdownHandler(this);
        setContentView(R.layout.activity_bindtelphone);
        setTitleText("绑定手机号");
        setStatusBar(true,R.color.white);
        initViews();
    }

    private void initViews(){
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        postButton = (TextView) findViewById(R.id.tv_post);
        sendCodeButton = (TextView) findViewById(R.id.tv_getcode);

        // Starts disabled; only InputWatcher turns it on, once both fields hold text.
        postButton.setEnabled(false);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed number into the inherited phone field right before sendCode
                // runs, since the watcher may not have fired for the latest edit.
                phone = phoneEdit.getText().toString();
                sendCode();
            }
        });

        // Index 0 makes the watcher update phone and index 1 updates verifyCode; any other index
        // would update neither.
        phoneEdit.addTextChangedListener(new InputWatcher(0));
        codeEdit.addTextChangedListener(new InputWatcher(1));

        restoreCountdown();
    }


    private void submitBind(){
        // Reads both fields again so the request uses the current text rather than the watcher
        // copies; only the code is trimmed.
        phone = phoneEdit.getText().toString();
        verifyCode = codeEdit.getText().toString().trim();

        // The empty checks come before any UI change, so an early return leaves the button enabled
        // and shows no progress dialog.
        if(AppUtil.isNullOrEmpty(phone)){
            app.showToast("请填写手机号并获取验证码！");
            return;
        }
        if(AppUtil.isNullOrEmpty(verifyCode)){
            app.showToast("请填写手机验证码！");
            return;
        }
        // Disabled while the request is in flight so a second tap cannot send another bind; each
        // of the three callbacks below re-enables it.
        postButton.setEnabled(false);

        hideKeyboard();
        app.showProgressDialog("友情提示","正在提交...",true);

        HashMap<String,String> params = new HashMap<>();
        params.put("tel",phone);
        params.put("code",verifyCode);

        HttpClient.getInstance(context)
                .post(3, "https://api.sample-game.example/app-game/api/v1/public/users/tel/bind",params,new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.log("bind/opt:" + result);
                        // Writes the new number onto the cached User and stores it back through
                        // setUser.
                        User user = app.appContext.getUserInfo();
                        user.setMobile(phone);
                        app.appContext.setUser(user);
                        // Once bound, the countdown is cancelled and nulled so onDestroy finds
                        // nothing left to cancel, and the entry stored under phoneKey is removed.
                        if(timer != null){
                            timer.cancel();
                            timer = null;
                        }
                        app.appContext.remove(phoneKey);

                        EventBus.getInstance().post("reset_peroninfo");

                        postButton.setEnabled(true);
                        app.dismissProgress();
                        BindPhoneSuccessDialog successDialog = new BindPhoneSuccessDialog(BindTelphoneActivity.this);
                        successDialog.show();
                        // The screen closes only after the user dismisses the success dialog, not
                        // when the request returns.
                        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String errorMessage) {
                        app.showToastWithOptions(errorMessage,Toast.LENGTH_SHORT,true);
                        app.dismissProgress();
                        postButton.setEnabled(true);
                    }

                    @Override
                    public void onNetError(String msg) {
                        app.dismissProgress();
                        postButton.setEnabled(true);
                    }
                });
    }


    /**
     * Shared by both inputs; index picks which inherited field receives the latest text.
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
            Logger.log("afterTextChanged" + s.toString());

            if(index == 0){
                phone = s.toString();
            }else if(index == 1){
                verifyCode = s.toString();
            }

            // Both values are compared untrimmed, so a code of only spaces still enables the
            // button; submitBind then trims it before its own empty check.
            if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)){
                postButton.setEnabled(false);
            }else{
                postButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so it does not keep ticking after the activity is gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
