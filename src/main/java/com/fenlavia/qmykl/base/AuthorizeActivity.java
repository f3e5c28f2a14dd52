/*
 * Collects a WeChat or QQ profile through UMShareAPI. authListener turns a successful OAuth into a
 * profile request, and infoListener then copies the unionid, openid, screen name, avatar URL and
 * sex into private fields. onActivityResult passes results on to shareApi so the SDK can deliver
 * them to these listeners, and onPause hides any loading dialog.
 */
package com.fenlavia.qmykl.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.util.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 授权基类
 */
public abstract class AuthorizeActivity extends ActBase {
    private UMShareAPI shareApi = null;
    protected String authType = "0";
    private String screenName="";
    private String sex="";
    private String headPicUrl="";
    private String unionId="";
    private String openId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareApi stays null until this runs, so the listeners and onActivityResult depend on
        // onCreate having completed.
        shareApi = UMShareAPI.get(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
    }


    /**
     * 授权回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.log("onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            // A successful authorization only starts the profile request, and infoListener handles
            // what comes back.
            shareApi.getPlatformInfo(AuthorizeActivity.this, share_media, infoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            app.showToast("授权登录失败！");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            app.showToast("授权登录被取消！");
        }
    };
    /**
     * 授权成功后回调
     */
    private UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.logMessage("onStart", "onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.logMessage("onComplete", "onComplete");
            if (data != null) {
                // Only WeChat and QQ profiles are copied. Other platforms leave the fields as they
                // were.
                if (platform == SHARE_MEDIA.WEIXIN || platform.equals(SHARE_MEDIA.QQ)) {
                    unionId=data.get("unionid");
                    // When the profile has no unionid, the openid takes its place, so unionId is
                    // empty only when both are missing, which triggers the toast below.
                    if (TextUtils.isEmpty(unionId)) {
                        unionId=data.get("openid");
                    }
                    openId=data.get("openid");
                    screenName=data.get("screen_name");
                    headPicUrl=data.get("profile_image_url");
                    // Only the exact gender text 女 gives "2". Anything else, including a missing
                    // gender, gives "1".
                    sex="女".equals(data.get("gender"))?"2":"1";
                    if(TextUtils.isEmpty(unionId)){
                        app.showToast("授权登录失败=》获取用户信息失败,请重新授权");
                    }
                }

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int act, Throwable err) {
            app.showToast("授权登录失败=》获取用户信息失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int act) {
            app.showToast("授权登录被取消！");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from the SDK while it handles the result are printed and swallowed, so the
        // activity keeps running.
        try {
            //友盟授权回调
            shareApi.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
