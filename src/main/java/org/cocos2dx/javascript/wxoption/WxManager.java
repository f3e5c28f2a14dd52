/*
 * Wraps the UMeng social SDK as one shared instance for WeChat login and link sharing. init must
 * run first, because authorize and doShare rely on the stored Activity and UMShareAPI. Login runs
 * in two stages: authorize starts OAuth through umAuthListener, whose completion requests the user
 * profile through getUserInfo, and that listener turns the profile map into a JSON object for the
 * login callback. Sharing builds a web link card and reports the outcome through umShareListener
 * to the share callback. Only one login callback and one share callback are kept, so each new call
 * replaces the earlier one.
 */
package org.cocos2dx.javascript.wxoption;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.json.JSONObject;

public class WxManager {
    /**
     * Set by the latest authorize call and read only when the profile lookup completes.
     */
    private WxLoginCallback mWxLoginCallback;
    private WxShareCallback mWxShareCallback;
    private Activity mActivity;
    /**
     * Stays null until init runs, so init has to come before authorize.
     */
    private UMShareAPI mShareAPI = null;

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static final WxManager ourInstance = new WxManager();

    public static WxManager getInstance() {
        return ourInstance;
    }

    private WxManager() {
    }

    public void init(Activity activity){
        mActivity=activity;
        mShareAPI = UMShareAPI.get(mActivity);
    }

    //微信登陆：
    public void authorize(WxLoginCallback callback) {
        mWxLoginCallback=callback;
        // The OAuth result goes to umAuthListener, not to the caller's callback.
        mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) { }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            if (platform != null) {
                // Second stage of login: the profile request goes to getUserInfo. If platform is
                // null, no lookup happens and the login callback never fires.
                mShareAPI.getPlatformInfo(mActivity, platform, getUserInfo);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancels are only logged, so the login callback gets no failure signal.
            System.out.println("umAuthListener onError:"+t.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            System.out.println("umAuthListener onCancel");
        }
    };

    private UMAuthListener getUserInfo = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            System.out.println("getUserInfo onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            System.out.println("getUserInfo onComplete");

            if(data!=null) {

                if (platform != null) {
                    // Only WeChat or QQ results are handled; any other platform produces no
                    // callback.
                    if ((platform == SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.QQ)) {

                        String openid;
                        String unionId = data.get("unionid");
                        // A missing or empty unionid falls back to openid, so the check below
                        // fails only when both are empty.
                        if(TextUtils.isEmpty(unionId)){
                            unionId = data.get("openid");
                        }

                        openid = data.get("openid");
                        String nickName = data.get("screen_name");
                        String headimgurl = data.get("profile_image_url");
                        String sex = data.get("gender");
                        // Gender maps "男" to "0" and "女" to "1". Anything else, including null,
                        // also becomes "1".
                        if("男".equals(sex)){
                            sex = "0";
                        }else if("女".equals(sex)){
                            sex = "1";
                        }else{
                            sex = "1";
                        }

                        if (!TextUtils.isEmpty(unionId)) {

                            // This string is built only for the log line and is not what the
                            // callback receives.
                            String json = "";
                            for (String key : data.keySet()) {
                                json += "\"" + key + "\":" + "\"" + data.get(key) + "\",";
                            }
                            // Drops the trailing comma. For a map holding openid "x", the text
                            // "openid":"x", becomes "openid":"x". The map cannot be empty here,
                            // because unionId was read from it.
                            json = json.substring(0, json.length() - 1);
                            json = "{" + json + "}";
                            System.out.println("getUserInfo json:" + json);

                            try {
                                // Renames SDK keys to the caller's names: screen_name becomes
                                // nickname and profile_image_url becomes headPic.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("openid",openid);
                                jsonObject.put("sex",sex);
                                jsonObject.put("nickname",nickName);
                                jsonObject.put("headPic",headimgurl);
                                jsonObject.put("unionid",unionId);
                                if(mWxLoginCallback!=null) {
                                    mWxLoginCallback.success(jsonObject);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            System.out.println("getUserInfo onError:"+t.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            System.out.println("getUserInfo onCancel:");
        }
    };

    //分享：
    public void doShare(SHARE_MEDIA shareMedia, String mSharedTitle, String mSharedContent, String mSharedImageUrl, String mJumpUrl, WxShareCallback callback) {

        // Replaces any earlier share callback, so only the latest share gets a result.
        mWxShareCallback=callback;

        // The image loads from mSharedImageUrl and serves as the link's thumbnail.
        UMImage image = new UMImage(mActivity, mSharedImageUrl);
        UMWeb web = new UMWeb(mJumpUrl);
        web.setTitle(mSharedTitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(mSharedContent);//描述

        // Without an Activity from init, nothing is shared and neither callback method fires.
        if(mActivity != null) {
            // The title is sent both as the share text and as the link card's title.
            new ShareAction(mActivity).setPlatform(shareMedia).withText(mSharedTitle).withMedia(web).setCallback(umShareListener).share();
        }
    }

    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            System.out.println("umShareListener 分享成功");

            if(mWxShareCallback!=null) {
                // onResult is the only path that reports success.
                mWxShareCallback.success();
            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            System.out.println("umShareListener 分享失败"+t.getLocalizedMessage());
            if(mWxShareCallback!=null) {
                // The error is logged first, then reported to the caller as fail with no details.
                mWxShareCallback.fail();
            }
        }
        // A cancelled share reports neither success nor fail.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };


}
