package com.fenlavia.qmykl.share;

import org.json.JSONObject;

/**
 * ShareHelper calls this only after a union id or open id was found, with keys openid, sex,
 * nickname, headPic and unionid.
 */
public interface UserInfoCallback {
    /**
     * 获取到用户信息回调
     *
     * @param userInfo 用户信息的json对象
     */
    void onUserInfo(JSONObject userInfo);
}
