// Stand-in for the closed Umeng share SDK: sign-in answers with the profile the run hands in (setProfile), else cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private static volatile Map<String, String> profile;

    /**
     * The profile every sign-in answers with (keys as the platform gives them: openid, unionid,
     * screen_name, profile_image_url, gender, ...); null makes sign-in report cancel.
     */
    public static void setProfile(Map<String, String> profile) {
        UMShareAPI.profile = profile == null ? null : new HashMap<>(profile);
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> data = profile;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (data == null) {
                listener.onCancel(platform, action);
            } else {
                listener.onComplete(platform, action, new HashMap<>(data));
            }
        });
    }
}
