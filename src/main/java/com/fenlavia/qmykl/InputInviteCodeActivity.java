/*
 * A single-field form reused for three submissions, chosen by the title extra: real-name
 * verification, nickname change and referral-code binding. Callers use start or startFromExchange,
 * which pack labels, tips and flags into the intent. onCreate replaces the field defaults only for
 * extras that are present, then initViews wires the submit button. The button posts the trimmed
 * input to the endpoint that matches the title. On success, each submit updates the cached User
 * through app.appContext and posts an EventBus message so other screens refresh. On failure or a
 * network error, it hides loading and enables the button again.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import java.util.HashMap;

public class InputInviteCodeActivity extends ActBase{
    /**
     * Same as startFromExchange with fromExchange false. After a successful real-name save the
     * user sees a toast, and no exchange event is posted.
     */
    public static void start(Context context,String title,String content,String nickname,String infoHint,String btnText,boolean showTopTip,boolean showBottomTip){
        InputInviteCodeActivity.startFromExchange(context,title,content,nickname,infoHint,btnText,showTopTip,showBottomTip,false);
    }

    /**
     * The argument names do not match the extra keys. The content argument becomes the "info"
     * label above the field, and the nickname argument becomes the "content" extra used to
     * pre-fill the input.
     */
    public static void startFromExchange(Context context,String title,String content,String nickname,String infoHint,String btnText,boolean showTopTip,boolean showBottomTip,boolean fromExchange){
        Intent intent=new Intent(context,InputInviteCodeActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("info",content);
        intent.putExtra("content",nickname);
        intent.putExtra("infoHint",infoHint);
        intent.putExtra("btnText",btnText);
        intent.putExtra("showTopTip",showTopTip);
        intent.putExtra("showBottomTip",showBottomTip);
        intent.putExtra("fromExchange",fromExchange);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inputinvitecode);
        Intent intent=getIntent();
        // An extra put with a null value still counts as present here, so it replaces the default
        // with null. A null title then matches none of the three submissions.
        if(intent.hasExtra("title")){
            title=intent.getStringExtra("title");
        }
        if(intent.hasExtra("info")){
            info=intent.getStringExtra("info");
        }
        if(intent.hasExtra("infoHint")){
            infoHint=intent.getStringExtra("infoHint");
        }
        if(intent.hasExtra("btnText")){
            btnText=intent.getStringExtra("btnText");
        }
        showTopTip = intent.getBooleanExtra("showTopTip",false);
        showBottomTip = intent.getBooleanExtra("showBottomTip",false);
        fromExchange=intent.getBooleanExtra("fromExchange",false);
        if(intent.hasExtra("content")){
            content=intent.getStringExtra("content");
        }
        setTitleText(title);
        initViews();
    }

    /**
     * These defaults describe the referral-code form, which is what the screen shows when no
     * extras are passed.
     */
    String title="填写邀请码";
    String info="邀请码";
    String infoHint="请填写邀请码";
    String btnText="提交";
    String content="";
    boolean showTopTip = false,showBottomTip=false;
    boolean fromExchange=false;

    View contentLayout,authSuccessLayout;
    TextView infoView,topTipView,bottomTipView;
    EditText inputEdit;
    TextView postButton;

    private void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        authSuccessLayout = findViewById(R.id.ll_authalipay_suc);
        // For real-name verification, a cached user with getOutCash() above 0 sees the success
        // layout instead of the form. In that branch the input views are never looked up and no
        // click listener is set, so infoView, inputEdit and postButton stay null.
        if("实名认证".equals(title) && app.appContext.getUserInfo().getOutCash()>0){
            contentLayout.setVisibility(View.GONE);
            authSuccessLayout.setVisibility(View.VISIBLE);
        }else {
            contentLayout.setVisibility(View.VISIBLE);
            authSuccessLayout.setVisibility(View.GONE);
            infoView = (TextView)findViewById(R.id.tv_info);
            infoView.setText(info);
            topTipView = (TextView)findViewById(R.id.tv_top_tip);
            bottomTipView = (TextView)findViewById(R.id.tv_bottom_tip);
            inputEdit = (EditText)findViewById(R.id.et_name);
            // The prefill puts the cursor at the end of the existing text.
            if(!TextUtils.isEmpty(content)){
                inputEdit.setText(content);
                inputEdit.setSelection(content.length());
            }
            inputEdit.setHint(infoHint);
            postButton = (TextView)findViewById(R.id.tv_post);
            postButton.setText(btnText);
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // Input is trimmed first, and an empty result only shows a toast. Titles are
                    // compared by exact text, so a title matching none of the three sends nothing.
                    final String input=inputEdit.getText().toString().trim();
                    if(!AppUtil.isNullOrEmpty(input)){
                        if("实名认证".equals(title)){
                            submitRealName(input);
                         }

                        if("修改昵称".equals(title)){

                            submitNickname(input);
                        }

                        if("填写邀请码".equals(title)){
                            submitReferer(input);
                        }
                    }else {
                        app.showToast("信息输入有误");
                    }
                }
            });

            if(showTopTip){
                topTipView.setVisibility(View.VISIBLE);
            }
            if(showBottomTip) bottomTipView.setVisibility(View.VISIBLE);
        }

    }

    private void submitRealName(final String realName){
        HashMap<String,String> params=new HashMap<>();
        params.put("name",realName);
        // On success, the "auth" value from the response and the submitted name go into the cached
        // user, and "reset_peroninfo" is broadcast. When the screen was opened from the exchange
        // flow, "do_exchange" is posted instead of the toast so that flow can continue.
        HttpClient.getInstance(this).post(3, "https://api.game-server.example/game/api/v1/public/users/auth/real", params, new NetCallbacks.Callback(){

            @Override
            public void onSuccess(String jsonData) {
                Logger.log("SET_REALWX:"+jsonData);
                int auth=JsonUtil.getInt(jsonData,"auth");

                User user=app.appContext.getUserInfo();
                user.setAuth(auth);
                user.setRealName(realName);
                app.appContext.setUser(user);
                EventBus.getInstance().post("reset_peroninfo");
                postButton.setEnabled(true);
                hideLoading();
                finish();
                if(!fromExchange) app.showToast("保存成功，可以提现了");
                else EventBus.getInstance().post("do_exchange");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failures show the server's message. Network errors show nothing and only restore
                // the button.
                app.showToastWithOptions(errMsg,0,true);
                hideLoading();
                postButton.setEnabled(true);
            }

            @Override
            public void onNetError(String e) {
                hideLoading();
                postButton.setEnabled(true);
            }

        });
    }


    private void submitNickname(final String nickname){
        HashMap<String,String> params=new HashMap<>();
        params.put("nickname",nickname);
        HttpClient.getInstance(this).post(3, "https://api.game-server.example/game/api/v1/public/users/update/info", params, new NetCallbacks.Callback(){

            @Override
            public void onSuccess(String jsonData) {
                Logger.log("SET_NICKNAME:"+jsonData);
                User user=app.appContext.getUserInfo();
                user.setNickname(nickname);
                app.appContext.setUser(user);

                postButton.setEnabled(true);
                hideLoading();
                // The screen closes only when the confirmation dialog is dismissed, so the user
                // sees the result before leaving.
                EventBus.getInstance().post("reset_peroninfo_nickorqq");
                MessageDialog d=new MessageDialog(InputInviteCodeActivity.this,"昵称修改成功","");
                d.show();

                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                app.showToastWithOptions(errMsg,0,true);
                hideLoading();
                postButton.setEnabled(true);
            }

            @Override
            public void onNetError(String e) {
                hideLoading();
                postButton.setEnabled(true);
            }

        });
    }

    private void submitReferer(final String referer){
        HashMap<String,String> params=new HashMap<>();
        //判断是邀请码 还是邀请号码
        if(AppUtil.isNumeric(referer)){
            params.put("referer",referer);
        }else {
            params.put("ivtCode",referer);
        }

        HttpClient.getInstance(this).post(3, "https://api.game-server.example/game/api/v1/public/users/bindReferer", params, new NetCallbacks.Callback(){

            @Override
            public void onSuccess(String jsonData) {
                Logger.log("bindReferer:"+jsonData);
                User user=app.appContext.getUserInfo();
                // The cached user stores the raw input as the referer, even when it was sent to
                // the server as ivtCode.
                user.setReferer(referer);
                app.appContext.setUser(user);

                postButton.setEnabled(true);
                hideLoading();
                // "set_myyue" is broadcast so listeners can refresh after the referral is bound.
                // The screen then waits for the dialog to be dismissed before finishing.
                EventBus.getInstance().post("set_myyue");
                MessageDialog d=new MessageDialog(InputInviteCodeActivity.this,"邀请码设置成功","");
                d.show();
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });



            }

            @Override
            public void onFail(int errCode, String errMsg) {
                app.showToastWithOptions(errMsg,0,true);
                hideLoading();
                postButton.setEnabled(true);
            }

            @Override
            public void onNetError(String e) {
                hideLoading();
                postButton.setEnabled(true);
            }

        });
    }
}
