/*
 * Receives the openid, sex, nickname, headPic and unionid JSON after login.
 */
package org.cocos2dx.javascript.wxoption;

import org.json.JSONObject;

public interface WxLoginCallback {
    void success(JSONObject json);
}
