/*
 * Re-establishes a session in two chained requests through HttpClient: a GET that returns a fresh
 * sn, then a visitor-login POST built from stored identity fields. The login response is parsed
 * into stored token, user id, clock offset and a User object before the caller's callback sees
 * success. A failure in either request goes to the same callback with its own code or message.
 * Only the first request shows toasts.
 */
package com.fenlavia.qmykl.util.netUtil;

import android.content.Context;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginService {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final LoginService INSTANCE = new LoginService();

    public static LoginService getInstance() {
        return INSTANCE;
    }

    private String pendingText = "";


    /**
     * The stored sn is dropped first, and the version response supplies its replacement before the
     * visitor login runs.
     */
    public void reLogin(final Context context, final NetCallbacks.Callback callback) {
        final UiHelper helper = new UiHelper(context);
        helper.appContext.remove("global_sn");
        HashMap<String, String> params = new HashMap<>();
        // The map is empty but not null, so get still fills in session and signing fields; 3 is
        // the timeout passed on to executeAt.
        HttpClient.getInstance(context).get(3, "https://api.app.example/game/api/v1/public/version/new", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String data) {
                Logger.logMessage("VERSION>>", data);
                // The sn is stored without a check before loginAsVisitor, whose POST reads it back
                // through HttpClient.post.
                String sn = JsonUtil.getString(data, "sn");
                helper.appContext.putString("global_sn", sn);
                loginAsVisitor(context, helper, callback);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Logger.logMessage("VERSION>>", errorMsg);
                helper.showToast(errorMsg);
                callback.onFail(errorCode, errorMsg);
            }

            @Override
            public void onNetError(String errorMsg) {
                helper.showToast(errorMsg);
                callback.onNetError(errorMsg);
            }
        });
    }

    /**
     * Collects stored identity and device values into one map and posts it; on success the
     * response is handed to saveLoginResult together with the caller's callback.
     */
    private void loginAsVisitor(final Context context, final UiHelper helper, final NetCallbacks.Callback callback) {
        String openId = helper.appContext.getString("openId_2");
        String unionId = helper.appContext.getString("unionId_2");
        HashMap<String, String> userParams = new HashMap<>();
        userParams.put("openid", openId);
        userParams.put("unionid", unionId);
        userParams.put("nickname", helper.appContext.getString("nick"));
        userParams.put("headPic", helper.appContext.getString("headPic"));
        userParams.put("sex", helper.appContext.getString("sex"));


        String referer = helper.appContext.getString("referer");
        HashMap<String, String> params = new HashMap<>();
        // When AppUtil.isNumeric accepts the stored referer it is sent under the referer key,
        // otherwise the same value is sent under ivtCode; only one of the two keys appears.
        if (AppUtil.isNumeric(referer)) {
            params.put("referer", referer);
        } else {
            params.put("ivtCode", referer);
        }
        params.put("channel", helper.appContext.getString("channel"));
        params.put("os", "2");
        params.put("imei", helper.appContext.getString("imei"));
        params.putAll(userParams);
        Logger.logMessage("loginByWxOrQQ", new Gson().toJson(params));
        HttpClient.getInstance(context).post(3, "https://api.app.example/game/api/v1/public/users/login/visitor", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String data) {
                saveLoginResult(data, helper, callback);

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Logger.logMessage("onFail>>", errorMsg);
                // For code -10 the error message is read as JSON for a new sn, which is stored
                // only if present; the failure is still forwarded, so the caller's request is not
                // retried here.
                if (errorCode == -10) {
                    try {
                        String sn = JsonUtil.getString(errorMsg, "sn");
                        if (!AppUtil.isNullOrNullText(sn)) {
                            helper.appContext.putString("global_sn", sn);
                        }
                    } catch (Exception e) {
                        // a message without a readable sn is ignored
                    }

                }
                callback.onFail(errorCode, errorMsg);
            }

            @Override
            public void onNetError(String errorMsg) {
                Logger.logMessage("LoginError>>", errorMsg);
                callback.onNetError(errorMsg);
            }
        });
    }


    /**
     * Everything runs inside one try, so a parse failure stops at the failing step, keeps whatever
     * was already stored, and still reports success with the raw data afterwards.
     */
    public void saveLoginResult(String data, UiHelper helper, NetCallbacks.Callback callback) {
        try {
            helper.appContext.putLong("login_time", System.currentTimeMillis());
            JSONObject json = new JSONObject(data);
            // A missing or non-positive sysTime falls back to now, giving an offset near 0; with a
            // local time of 1,000,500 and a server time of 1,000,000 the stored offset is 500,
            // which HttpClient later subtracts.
            long sysTime = json.optLong("sysTime");
            if (sysTime <= 0) sysTime = System.currentTimeMillis();
            long shijiancha = System.currentTimeMillis() - sysTime;
            helper.appContext.putLong("shijiancha", shijiancha);
            JSONObject user = json.optJSONObject("user");
            JSONObject userCount = json.optJSONObject("userCount");
            // getString throws when token is absent, and a missing user object makes this line
            // throw too; either way the catch skips the remaining fields and setUser.
            String token = user.getString("token");
            helper.appContext.putString("kldd_token", token);
            String userId = user.optString("id");
            helper.appContext.putString("UserId", userId);
            String nickname = user.optString("nickname");
            if (AppUtil.isNullOrNullText(nickname)) {
                // An empty nickname is replaced by the literal prefix followed by the user id.
                nickname = "学生" + userId;
            }
            String headPic = user.optString("headPic");
            User userInfo = new User();
            userInfo.setId(userId);
            userInfo.setNickname(nickname);
            userInfo.setHeadUrl(headPic);
            // Only the text "2" gives sex 2; any other value, including a missing one, gives 1.
            userInfo.setSex("2".equals(user.optString("sex")) ? 2 : 1);
            userInfo.setReferer(user.optString("referer"));
            userInfo.setMobile(user.optString("tel"));
            userInfo.setRegDate(user.optLong("regDate"));
            // balance, outCash and auth are read with the throwing getters, so a response without
            // them never reaches setUser.
            userInfo.setBalance(user.getDouble("balance"));
            userInfo.setOutCash(user.getDouble("outCash"));
            userInfo.setAuth(user.getInt("auth"));
            userInfo.setRealName(user.optString("realName"));
            userInfo.setWx(user.optString("wx"));
            String qq = user.optString("qq");
            // A qq value that AppUtil.isNullOrEmptyOrZeroText accepts is stored as an empty
            // string.
            if (AppUtil.isNullOrEmptyOrZeroText(qq)) qq = "";
            userInfo.setQq(qq);
            String ivtCode = user.optString("ivtCode");
            helper.appContext.putString("UserInviteCode", ivtCode);
            // A missing userCount object throws here, after the invite code is stored but before
            // setUser.
            userInfo.setRefererVisible(userCount.optInt("refererVisible"));
            userInfo.setRefererVisible2(userCount.optInt("refererVisible2"));
            userInfo.setInviteVisible(userCount.optInt("inviteVisible"));
            userInfo.setAdCount(userCount.optInt("adCount"));
            helper.appContext.setUser(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so the caller gets onSuccess whether or not parsing finished.
        callback.onSuccess(data);
    }

}
