/*
 * Shares images through the Umeng ShareAction API, or by sending an ACTION_SEND intent straight to
 * fixed activities of an external app, and turns a platform login into a JSON user-info object.
 * init stores the activity, the UMShareAPI and the UiHelper that the share and profile paths read.
 * Share results come from the Umeng SDK into shareListener, which forwards them to whichever
 * ShareCallback the latest successful shareImage call stored. Login takes two steps: on success,
 * authListener asks UMShareAPI for the platform profile with userInfoListener, which builds the
 * JSON and passes it to userInfoCallback.
 */
package com.fenlavia.qmykl.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. init must run before sharing or the auth listeners, since they use
 * activity, shareApi and uiHelper.
 */
public class ShareHelper {

    /**
     * Set by the latest shareImage call whose bitmap decoded. shareListener reads it only when a
     * result arrives, so an earlier share that finishes late reports to the newer callback.
     */
    private ShareCallback shareCallback;

    private ShareHelper() {
    }

    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call
     * without locking.
     */
    private static final ShareHelper instance = new ShareHelper();

    public static ShareHelper getInstance() {

        return instance;
    }

    /**
     * Receives the JSON that userInfoListener builds; when it is null, the JSON is built and then
     * dropped.
     */
    private UserInfoCallback userInfoCallback;

    private Activity activity;
    private UMShareAPI shareApi = null;
    private UiHelper uiHelper;

    //友盟登录授权
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
            if (platform == null) {
                return;
            }

            // A successful authorization only starts the second step: the profile request reuses
            // the stored activity, and its result arrives in userInfoListener.
            shareApi.getPlatformInfo(activity, platform, userInfoListener);
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         * @param e 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable e) {
            Logger.log("umAuthListener onError:" + e.getLocalizedMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            Logger.log("umAuthListener onCancel");
        }
    };

    //友盟获取资料授权
    private UMAuthListener userInfoListener = new UMAuthListener() {

        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log("getUserInfo onStart");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
            Logger.log("getUserInfo onComplete");
            if (data == null || platform == null) {
                return;
            }

            // Only WEIXIN and QQ profiles become user info; every other platform stops here.
            if (platform != SHARE_MEDIA.WEIXIN && !platform.equals(SHARE_MEDIA.QQ)) {
                return;
            }


            // unionid is preferred and openid is the fallback. For data with openid "o1" and no
            // unionid, the JSON's unionid field becomes "o1".
            String uid = data.get("unionid");
            if (TextUtils.isEmpty(uid)) {
                uid = data.get("openid");
            }
            String openID = data.get("openid");
            String name = data.get("screen_name");
            String headImg = data.get("profile_image_url");
            String gender = data.get("gender");
            // Gender maps to "0" for 男 and to "1" for everything else, including 女, a missing
            // value or any other text.
            String sex = "1";
            if ("男".equals(gender)) {
                sex = "0";
            } else if ("女".equals(gender)) {
                sex = "1";
            }

            // Returning on a missing id also guarantees that data holds at least one key, so the
            // key list trimmed below is never empty.
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            // 只打印字段名，不打印token等敏感值
            String keyNames = "";
            for (Object key : data.keySet()) {
                keyNames += "\"" + key + "\",";
            }
            // Drops the trailing comma; for keys a and b the text becomes ["a","b"].
            keyNames = "[" + keyNames.substring(0, keyNames.length() - 1) + "]";
            Logger.log("getUserInfo keys:" + keyNames);

            // The catch below swallows both JSON errors and anything thrown by userInfoCallback.
            try {
                JSONObject userInfo = new JSONObject();
                userInfo.put("openid", openID);
                userInfo.put("sex", sex);
                userInfo.put("nickname", name);
                userInfo.put("headPic", headImg);
                userInfo.put("unionid", uid);
                if (userInfoCallback != null) {
                    userInfoCallback.onUserInfo(userInfo);
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         * @param e 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable e) {
            Logger.log("getUserInfo onError:" + e.getLocalizedMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param i 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            Logger.log("getUserInfo onCancel:");
        }
    };

    /**
     * Every shareImage call uses this same listener. Results go to the current shareCallback, and
     * onStart and onCancel report nothing, so a cancelled share calls neither success nor fail.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        /**
         * @desc 分享开始的回调
         * @param share_media 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        /**
         * @desc 分享成功的回调
         * @param share_media 平台名称
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.log("umShareListener 分享成功");
            if (shareCallback != null) {
                shareCallback.success();
            }
        }

        /**
         * @desc 分享失败的回调
         * @param share_media 平台名称
         * @param throwable 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Logger.log("umShareListener 分享失败" + throwable.getLocalizedMessage());
            if (shareCallback != null) {
                shareCallback.fail();
            }
        }

        /**
         * @desc 分享取消的回调
         * @param share_media 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * 初始化
     */
    public void init(Activity act) {
        // Replaces any earlier activity, so later shares and profile requests run against the most
        // recently given activity.
        this.activity = act;
        shareApi = UMShareAPI.get(act);
        uiHelper = new UiHelper(act);
    }

    /**
     * 分享图片
     */
    public void shareImage(SHARE_MEDIA platform, File sendImg, ShareCallback shareCallback) {
        // The file is decoded first, and sendImg must not be null. A missing or unreadable file
        // gives an IOException or a null bitmap, shows a toast and returns before the callback is
        // stored, so neither success nor fail is called.
        Bitmap decodeFileBitmap = null;
        try (FileInputStream fis = new FileInputStream(sendImg.getAbsolutePath())) {
            decodeFileBitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (decodeFileBitmap == null) {
            uiHelper.showToast("分享资源获取失败");
            return;
        }
        this.shareCallback = shareCallback;
        UMImage image = null;
        if (decodeFileBitmap != null) {
            // The same decoded bitmap serves as both the shared image and its thumbnail.
            image = new UMImage(activity, decodeFileBitmap);
            UMImage thumb = new UMImage(activity, decodeFileBitmap);
            image.setThumb(thumb);
        } else {
            image = new UMImage(activity, sendImg);
            UMImage thumb =
                    new UMImage(activity, sendImg);
            image.setThumb(thumb);
        }


        ShareAction shareAction = null;
        // The share starts only when init has set an activity; otherwise nothing is sent, although
        // the callback is already stored.
        if (activity != null) {
            shareAction = new ShareAction(activity).setPlatform(platform)
                    .withMedia(image).setCallback(shareListener);
        }

        if (shareAction != null) {
            shareAction.share();
        }
    }

    /**
     * Bypasses Umeng and sends the file straight to a fixed external activity: ShareImgUI for
     * WEIXIN and ShareToTimeLineUI for WEIXIN_CIRCLE. Any other platform, a missing file or a
     * missing activity does nothing, and no ShareCallback is told of the result.
     */
    public void shareToWeChat(SHARE_MEDIA platform, File sendImg, String slogan) {
        if (activity != null) {
            if (sendImg == null || !sendImg.exists()) {
                return;
            }
            if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(comp);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    Uri fileUri = null;
                    // Below Android N a plain file Uri is sent. From N on, a FileProvider content
                    // Uri is used, whose authority is the package name plus ".fileProvider"; if no
                    // declared provider matches, getUriForFile throws and the catch only logs it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(sendImg);
                    } else {
                        fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", sendImg);
                    }
                    intent.putExtra("Kdescription", "");
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // If the target activity is not installed, startActivity throws and the error
                    // is only logged.
                    activity.startActivity(intent);

                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
                try {
                    Intent it = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    it.setComponent(comp);
                    it.setAction(Intent.ACTION_SEND);
                    it.setType("image/*");


                    Uri fileUri = null;
                    // Same Uri choice as in the WEIXIN branch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(sendImg);
                    } else {
                        fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", sendImg);
                    }
                    it.putExtra("Kdescription", "");
                    it.putExtra(Intent.EXTRA_STREAM, fileUri);
                    activity.startActivity(it);

                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }
        }
    }
}
