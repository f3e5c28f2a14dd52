/*
 * Lets the user view and edit the Alipay name and account kept on the cached User, and sends
 * changes to the server. initViews relabels a generic two-field layout, pre-fills it from the
 * cached user and attaches an InputWatcher to each field. The watchers keep alipayName and
 * alipayAccount in step with the fields and enable the post button only while both pass the length
 * rule. submitBinding checks again, skips values that have not changed, posts the pair, and on
 * success writes them into the cached user, posts "reset_peroninfo" and closes once the success
 * dialog is dismissed.
 */
package com.fenlavia.qmykl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.dialog.MessageDialog;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AlipaySetActivity extends ActBase implements View.OnClickListener {
    TextView nameLabel;
    TextView accountLabel;
    TextView tipText;
    EditText nameEdit;
    EditText accountEdit;
    TextView postButton;

    /**
     * Mirror the two fields; each stays null until it is pre-filled from the user or edited.
     */
    private String alipayName;
    private String alipayAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialinfo);
        setTitleText("完善支付宝信息");
        initViews();
    }

    private void initViews() {
        nameLabel = (TextView) findViewById(R.id.tv_wx);
        accountLabel = (TextView) findViewById(R.id.tv_qq);
        tipText = (TextView) findViewById(R.id.tv_tip);
        nameEdit = (EditText) findViewById(R.id.et_name);
        accountEdit = (EditText) findViewById(R.id.et_number);
        postButton = (TextView) findViewById(R.id.tv_post);

        nameLabel.setText("支付宝姓名");
        // Removes any compound drawables the shared layout puts on the labels.
        nameLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        accountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        accountLabel.setText("支付宝账号");
        tipText.setText("支付宝提现需完善支付宝姓名和账号");
        nameEdit.setHint("请输入本人真实姓名");
        accountEdit.setHint("请输入支付宝账号");
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        postButton.setEnabled(false);
        postButton.setOnClickListener(this);

        User user = app.appContext.getUserInfo();

        // A stored value is pre-filled only if AppUtil.isNullOrNullText rejects it, and the cursor
        // is placed after the last character.
        if (!AppUtil.isNullOrNullText(user.getAlipayName())){
            nameEdit.setText(user.getAlipayName());
            nameEdit.setSelection(user.getAlipayName().length());
            alipayName = user.getAlipayName();
        }
        if (!AppUtil.isNullOrNullText(user.getAlipayAccount())){
            accountEdit.setText(user.getAlipayAccount());
            accountEdit.setSelection(user.getAlipayAccount().length());
            alipayAccount = user.getAlipayAccount();
        }

        // Watchers are added after the pre-fill, so the setText calls above do not run them; the
        // fields were already copied into alipayName and alipayAccount directly.
        nameEdit.addTextChangedListener(new InputWatcher(0));
        accountEdit.addTextChangedListener(new InputWatcher(1));


        // The initial state needs both values non-empty and an account of at least 5 characters;
        // for example, a stored account "abcd" leaves the button disabled until it is edited.
        if (TextUtils.isEmpty(alipayName)
                || TextUtils.isEmpty(alipayAccount)
                ||alipayAccount.length()<5) {
            postButton.setEnabled(false);
        }else {
            postButton.setEnabled(true);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_post:
                submitBinding();
                break;
            case R.id.text_other:
                MobclickAgent.onEvent(AlipaySetActivity.this, "me_grtx_szys");
                startActivity(new Intent(this, SocialPrivacyActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class InputWatcher implements TextWatcher{
        /**
         * 0 means the name field and 1 the account field.
         */
        int index;

        InputWatcher(int index) {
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
            if (index == 0){
                alipayName = s.toString();
            }else {
                alipayAccount = s.toString();
            }

            // While typing, the button is enabled once the name is non-empty and the account has
            // at least 2 characters; for example, "a" keeps it disabled and "ab" enables it.
            if (TextUtils.isEmpty(alipayName)
                    || TextUtils.isEmpty(alipayAccount)
                    ||alipayAccount.length()<2) {
                postButton.setEnabled(false);
            }else {
                postButton.setEnabled(true);
            }
        }
    }


    private void submitBinding() {
        // Checked again at submit, because the button state is only updated on edits and at start.
        if (TextUtils.isEmpty(alipayName)
                || TextUtils.isEmpty(alipayAccount)
                ||alipayAccount.length()<2
                ) {
            app.showToast("请输入正确的支付宝信息");
            return;
        }
        User user = app.appContext.getUserInfo();
        // String.equals returns false for a null argument, so a user with no stored Alipay values
        // always counts as changed.
        if (alipayName.equals(user.getAlipayName())
                && alipayAccount.equals(user.getAlipayAccount())) {
            app.showToast("没有修改任何信息");
            return;
        }
        // The server receives the name as "accountName" and the account as "account".
        HashMap<String, String> map = new HashMap<>();
        map.put("accountName", alipayName);
        map.put("account", alipayAccount);
        HttpClient.getInstance(this).post(3,"https://api.game-server.example/qmyl-game/api/v1/public/users/account/bindAlipay",
                map, new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.log("SET_SOCIALINFO:"+result);
                        MobclickAgent.onEvent(AlipaySetActivity.this, "me_grtx_szsj_save");
                        // The cached user is updated only after the server accepts the values, so
                        // a failed request leaves the stored values untouched.
                        User user = app.appContext.getUserInfo();
                        user.setAlipayName(alipayName);
                        user.setAlipayAccount(alipayAccount);
                        app.appContext.setUser(user);
                        postButton.setEnabled(true);
                        app.dismissProgress();
                        EventBus.getInstance().post("reset_peroninfo");
                        MessageDialog messageDialog = new MessageDialog(AlipaySetActivity.this, "提示", "支付宝信息设置成功");
                        messageDialog.show();
                        // The screen closes only when the success dialog is dismissed, not when it
                        // appears.
                        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AlipaySetActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int resultCode, String errorPrompt) {
                        // On a server error or a network error, the message is shown and the
                        // button re-enabled so the user can retry with the same values.
                        app.showToastWithOptions(errorPrompt, Toast.LENGTH_SHORT, true);
                        app.dismissProgress();
                        postButton.setEnabled(true);
                    }

                    @Override
                    public void onNetError(String errorPrompt) {
                        app.showToastWithOptions(errorPrompt, Toast.LENGTH_SHORT, true);
                        app.dismissProgress();
                        postButton.setEnabled(true);
                    }
                });

    }
}
