/*
 * Shows a referring user's profile: avatar, nickname, masked phone, level, verification badge, and
 * WeChat/QQ contacts with copy buttons. bindViews fills every view from the RefererInfo passed in.
 * With a positive mode it also switches to a friends view, requests that user's invite counts from
 * the server and rewrites the counts line when the reply arrives. onClick logs an analytics event
 * for each button, then closes the dialog, opens the social-info settings screen or copies a
 * contact to the clipboard.
 */
package com.fenlavia.qmykl.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.SocialInfoActivity;
import com.fenlavia.qmykl.bean.RefererInfo;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MasterInfoDialog extends BaseDialog implements View.OnClickListener{

    View llQq,llWechat;
    TextView tvQq,tvWechat;

    ImageView imgHead;
    TextView tvNickname;
    ImageView imgIdentity;
    TextView tvPhone;
    TextView tvLevel;
    TextView tvDisciples;

    /**
     * Source of every displayed value; bindViews reads its fields with no null check, so it must
     * not be null.
     */
    RefererInfo referer;

    /**
     * Zero, as left by the two-argument constructor, keeps the default view; any positive value
     * turns on the friends view and the invite count request.
     */
    int mode;

    public MasterInfoDialog(Context context,RefererInfo referer){
        super(context,R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.referer = referer;
        setContentLayout(R.layout.dialog_myshifuinfo);
    }

    public MasterInfoDialog(Context context,RefererInfo referer,int mode){
        super(context,R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.referer = referer;
        this.mode = mode;
        setContentLayout(R.layout.dialog_myshifuinfo);
    }

    @Override
    protected void bindViews(View view) {

        TextView tvTopTitle = findViewById(R.id.tv_toptitle);

        llWechat = findViewById(R.id.ll_wx);
        llQq = findViewById(R.id.ll_qq);
        tvWechat = findViewById(R.id.tv_wx);
        tvQq = findViewById(R.id.tv_qq);

        // These placeholders stay unless the matching contact value passes its check below.
        tvWechat.setText("未设置");
        tvQq.setText("未设置");

        View tvCopyWx = findViewById(R.id.tv_copyWX);
        View tvCopyQq = findViewById(R.id.tv_copyQQ);

        // The copy buttons start hidden and are shown only for contacts that are present and
        // public.
        tvCopyWx.setVisibility(View.GONE);
        tvCopyQq.setVisibility(View.GONE);

        tvCopyWx.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context,
                30,0xff6cbd13,0,0));
        tvCopyQq.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context,
                30,0xff42a5f5,0,0));

        imgHead = findViewById(R.id.img_shifu_head);
        tvNickname = findViewById(R.id.tv_shifu_nike);
        imgIdentity = findViewById(R.id.img_shifu_identity);
        imgIdentity.setVisibility(View.GONE);
        tvPhone = findViewById(R.id.tv_shifu_phone);
        tvLevel = findViewById(R.id.tv_shifu_level);
        tvDisciples = findViewById(R.id.tv_tudi);

        ImageLoader.loadImage(context,referer.headPic,imgHead);
        tvPhone.setVisibility(View.GONE);
        if(!AppUtil.isNullOrNullText(referer.tel)){
            String inputText = referer.tel;
            // mask the middle four digits of the phone number
            String regex = "(\\d{3})\\d{4}(\\d{4})";
            String replacement = "$1****$2";
            // The pattern masks the middle four digits of an eleven-digit run, so "12345678901"
            // becomes "123****8901"; shorter digit runs are left unchanged, and any exception
            // leaves the text unmasked.
            try{
                inputText = inputText.replaceAll(regex,replacement);
            }catch (Exception e){
            }

            tvPhone.setText(inputText);
            tvPhone.setVisibility(View.VISIBLE);
        }
        tvNickname.setText(referer.nickname);
        tvLevel.setText("Lv." + referer.lv);
        // Only an auth value of exactly 1 shows the badge.
        if(referer.auth == 1){
            imgIdentity.setVisibility(View.VISIBLE);
        }

        TextView tvGotoSetting = findViewById(R.id.tv_goto_settingsocial);
        // setFlags replaces the paint flags with underline plus anti-aliasing, so the link text is
        // drawn underlined.
        tvGotoSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tvGotoSetting.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        tvCopyWx.setOnClickListener(this);
        tvCopyQq.setOnClickListener(this);


        if(!AppUtil.isNullOrNullText(referer.wx)){
            tvCopyWx.setVisibility(View.VISIBLE);
            tvWechat.setText(referer.wx);

        }
        // QQ goes through isNullOrEmptyOrZeroText, a different check from the one used for WeChat.
        if(!AppUtil.isNullOrEmptyOrZeroText(referer.qq)){
            tvCopyQq.setVisibility(View.VISIBLE);
            tvQq.setText(referer.qq);

        }

        // Runs after both contacts are filled in so that a closed privacy setting overrides them:
        // both show the not-public label and both copy buttons are hidden, even when values exist.
        if(!referer.privacyOpen){
            tvWechat.setText("未公开");
            tvQq.setText("未公开");
            tvCopyWx.setVisibility(View.GONE);
            tvCopyQq.setVisibility(View.GONE);
        }

        tvGotoSetting.setVisibility(View.VISIBLE);
        tvDisciples.setVisibility(View.GONE);
        if(mode > 0){
            tvTopTitle.setText("我的好友");
            tvGotoSetting.setVisibility(View.GONE);
            tvDisciples.setVisibility(View.VISIBLE);

            // Both counts show a bold green 0 until the request below answers.
            SpannableString num = new SpannableString(String.valueOf(0));
            num.setSpan(new ForegroundColorSpan(0xff24b58c),0,num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            num.setSpan(new StyleSpan(Typeface.BOLD),0,num.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvDisciples.setText("直邀好友:");
            tvDisciples.append(num);
            tvDisciples.append("   扩散好友:");
            SpannableString num2 = new SpannableString(String.valueOf(0));
            num2.setSpan(new ForegroundColorSpan(0xff24b58c),0,num2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            num2.setSpan(new StyleSpan(Typeface.BOLD),0,num2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDisciples.append(num2);

            // The referrer's id is sent as the queryUser parameter, and the reply is read for the
            // integer fields inviteNum1 (directly invited) and inviteNum2 (spread).
            HashMap<String, String> params = new HashMap<>();
            params.put("queryUser",referer.id);
            HttpClient.getInstance(context).get(3,
                    "https://api.app-server.example/game/api/v1/public/users/invite/num", params, new NetCallbacks.Callback() {
                        @Override
                        public void onSuccess(String s) {
                            Logger.log(s);
                            int num1 = JsonUtil.getInt(s,"inviteNum1");
                            int num2 = JsonUtil.getInt(s,"inviteNum2");


                            // setText clears the line before the appends, so the placeholder zeros
                            // are replaced rather than duplicated.
                            tvDisciples.setText("直邀好友:");
                            SpannableString num3 = new SpannableString(String.valueOf(num1));
                            num3.setSpan(new ForegroundColorSpan(0xff24b58c),0,num3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            num3.setSpan(new StyleSpan(Typeface.BOLD),0,num3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvDisciples.append(num3);

                            tvDisciples.append("   扩散好友:");
                            SpannableString num4 = new SpannableString(String.valueOf(num2));
                            num4.setSpan(new ForegroundColorSpan(0xff24b58c),0,num4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            num4.setSpan(new StyleSpan(Typeface.BOLD),0,num4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvDisciples.append(num4);

                        }

                        @Override
                        public void onFail(int i, String s) {

                            // A server-reported failure shows its message as a toast; a network
                            // error is only logged and leaves the zeros on screen.
                            app.showToast(s);
                        }

                        @Override
                        public void onNetError(String s) {

                            Logger.log(s);
                        }
                    });
        }

    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;

        // The width is 270/375 of the screen width, so 1080 px gives 777 px after the cast drops
        // the fraction.
        int dialogWidth = (int) (270 * getContext().getResources().getDisplayMetrics().widthPixels / 375f);
        attributes.width = dialogWidth;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

    }

    @Override
    public void onClick(View v) {
        // Each branch reports its own analytics event id before acting.
        switch (v.getId()){
            case R.id.tv_cancel:{
                MobclickAgent.onEvent(getContext(),"qst_wdyqr_lxta_close");
                dismiss();
            }break;
            // Opens the settings screen without dismissing, so the dialog stays open.
            case R.id.tv_goto_settingsocial:{
                MobclickAgent.onEvent(getContext(),"qst_wdyqr_lxta_rhsz");
                context.startActivity(new Intent(context, SocialInfoActivity.class));
                break;
            }
            case R.id.tv_copyWX:{
                MobclickAgent.onEvent(getContext(),"qst_wdyqr_lxta_fxwx");
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy buttons are visible only when the value passed its check and privacy is
                // open, so this copies the WeChat id being shown.
                clipboardManager.setText(referer.wx);
                app.showToast("微信号已复制");

                break;
            }
            case R.id.tv_copyQQ:{
                MobclickAgent.onEvent(getContext(),"qst_wdyqr_lxta_fxQQ");
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(referer.qq);
                app.showToast("QQ号已复制");

                break;
            }
        }
    }
}
