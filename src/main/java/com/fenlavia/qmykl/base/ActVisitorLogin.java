/*
 * Runs WeChat login for a visitor account and turns the server's login reply into the stored user
 * session. startWxLogin starts OAuth through UMShareAPI, and PlatformAuthListener then asks for
 * the WeChat profile, which infoListener copies into thirdPartyInfo and prefs. Before the map is
 * handed to the registered WxInfoCallback, the "referer" pref is set, either from a cp#...#cp
 * clipboard text or from a server lookup on the unionid. loginVisitor posts the referer, device
 * fields and caller params, and a successful reply goes to handleLoginResult. That method stores
 * the User, fetches share URLs, caches the avatar and routes to onLoginFinished or MainActivity;
 * loginState records each outcome.
 */
package com.fenlavia.qmykl.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.ActSplash;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.GlobalConfig;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ClipboardUtil;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActVisitorLogin extends ActBase {
    /**
     * When true, navigateToMain does nothing, so a successful login outside ActSplash leaves this
     * activity open.
     */
    public boolean skipMain;

    /**
     * Login outcome: -1 before any attempt, 1 after a parsed login reply, 5 after a server failure
     * or an unparsable reply, and 0 after a network error.
     */
    public int loginState = -1;
    /**
     * Set when loginVisitor starts and used only to log how long the request took.
     */
    public long loginStartTime;

    /**
     * 获取第三方微信信息
     */
    public interface WxInfoCallback {
        /**
         * Gets the WeChat fields collected in thirdPartyInfo (openid, unionid, nickname, headPic,
         * sex), but only after the referer pref has been settled.
         */
        void onWxInfo(SHARE_MEDIA platform, HashMap<String, String> info);
    }

    /**
     * One map is reused across login attempts, and the same instance is passed to the callback. QQ
     * data would sit beside the WeChat keys under the userQQ.* prefix.
     */
    private HashMap<String, String> thirdPartyInfo = new HashMap<>();
    private UMShareAPI shareApi = null;
    private WxInfoCallback wxInfoCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareApi stays null until this runs, so startWxLogin and the listeners depend on
        // onCreate having completed.
        shareApi = UMShareAPI.get(this);
    }


    protected void navigateToMain() {
        if (!skipMain) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * handleLoginResult calls this instead of navigateToMain, and only when this instance is an
     * ActSplash.
     */
    public abstract void onLoginFinished();


    /**
     * 微信登录
     */
    protected void startWxLogin() {
        // OAuth is started only when the WeChat package is installed. Otherwise a toast is shown
        // and the loading dialog is never opened.
        if (AppUtil.isAppInstalled(getApplicationContext(), "com.tencent.mm")) {
            showLoading("登录中");
            // The loading dialog opened here stays up until an error, a cancel, or a later step in
            // the login chain hides it.
            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new PlatformAuthListener());
        } else {
            app.showToast("请先安装微信");
        }
    }

    /**
     * 授权回调
     */
    private class PlatformAuthListener implements UMAuthListener {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.log("onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A successful authorization is only the first step. The profile request for the same
            // platform reports to infoListener, which does the actual data handling.
            shareApi.getPlatformInfo(ActVisitorLogin.this, share_media, infoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            hideLoading();
            showToast("授权失败：" + throwable.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            hideLoading();
            showToast("取消授权");
        }
    }


    /**
     * 设置回调
     */
    public void setWxInfoCallback(WxInfoCallback wxInfoCallback) {
        this.wxInfoCallback = wxInfoCallback;
    }

    private UMAuthListener infoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.logWithTag("onStart", "onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.logWithTag("onComplete", "onComplete");
            // 只记录字段名，不记录授权数据本身
            Logger.logMessage("data>>", String.valueOf(data == null ? null : data.keySet()));
            // A null profile map skips all handling and only shows a failure toast before loading
            // is hidden.
            if (data != null) {

                // Only WeChat and QQ are handled. Any other non-null platform falls through to
                // hideLoading without a message.
                if (platform != null && (platform == SHARE_MEDIA.WEIXIN || platform.equals(SHARE_MEDIA.QQ))) {
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        thirdPartyInfo.put("openid", data.get("openid"));
                        thirdPartyInfo.put("unionid", data.get("unionid"));
                        String name = data.get("name");          //名称，昵称，名字
                        String screen_name = data.get("screen_name");   //昵称
                        thirdPartyInfo.put("nickname", name);
                        thirdPartyInfo.put("headPic", data.get("profile_image_url")); //头像
                        // Only the exact gender text 女 maps to "2". Anything else, including a
                        // missing gender, becomes "1".
                        thirdPartyInfo.put("sex", ("女".equals(data.get("gender")) ? "2" : "1")); //性别
                        app.appContext.putString("sex", ("女".equals(data.get("gender")) ? "2" : "1"));
                        app.appContext.putString("nick", name);
                        app.appContext.putString("headPic", data.get("profile_image_url"));

                        // With no registered callback the flow stops here: the profile is already
                        // in prefs, but the loading dialog stays visible.
                        if (wxInfoCallback == null) {
                            return;
                        }
                        // 读取剪贴板中的邀请信息
                        String clipText = ClipboardUtil.getText(ActVisitorLogin.this);

                        // For example, a clipboard text cp#12345#cp gives refererId 12345 once
                        // both markers are removed. Because replace removes every occurrence,
                        // marker text inside the id is removed as well.
                        if (!TextUtils.isEmpty(clipText) && clipText.startsWith("cp#") && clipText.endsWith("#cp")) {
                            String refererId = clipText.replace("cp#", "").replace("#cp","");
                            app.appContext.putString("referer", refererId);
                            HashMap<String,String>map = new HashMap<>();
                            map.put("clipText", clipText);
                            MobclickAgent.onEvent(ActVisitorLogin.this, "refererId_fromClip", map);
                            wxInfoCallback.onWxInfo(platform, thirdPartyInfo);
                        } else {
                            // 通过unionId查询所属refererId
                            queryReferer(platform, thirdPartyInfo);
                        }

                        // Returning here skips the hideLoading at the end of the method, so the
                        // callback's login flow is left to hide the dialog.
                        return;

                    }
                    // QQ
                    else {

                        // QQ fields are recorded under userQQ.* keys, but QQ login is then refused
                        // with a toast and the callback is never called.
                        thirdPartyInfo.put("userQQ.openid", data.get("openid"));
                        thirdPartyInfo.put("userQQ.unionid", data.get("unionid"));
                        thirdPartyInfo.put("userQQ.uid", data.get("uid")); //当前用户id
                        thirdPartyInfo.put("userQQ.name", data.get("name"));          //名称，昵称，名字
                        thirdPartyInfo.put("userQQ.screenName", data.get("screen_name"));   //昵称
                        thirdPartyInfo.put("userQQ.profileImageUrl", data.get("profile_image_url")); //头像
                        thirdPartyInfo.put("userQQ.iconUrl", data.get("iconurl")); //iconurl
                        thirdPartyInfo.put("userQQ.level", data.get("level")); //level
                        thirdPartyInfo.put("userQQ.vip", data.get("vip")); //vip
                        thirdPartyInfo.put("userQQ.gender", data.get("gender")); //性别
                        thirdPartyInfo.put("userQQ.city", data.get("city")); //城市
                        thirdPartyInfo.put("userQQ.province", data.get("province"));   //省份
                        thirdPartyInfo.put("userQQ.isYellowVip", data.get("is_yellow_vip"));     //是否为黄钻
                        thirdPartyInfo.put("userQQ.yellowVipLevel", data.get("yellow_vip_level"));     //黄钻等级
                        thirdPartyInfo.put("userQQ.isYellowYearVip", data.get("is_yellow_year_vip"));     //是否是年费黄钻
                        thirdPartyInfo.put("userQQ.expiration", data.get("expiration"));     //过期信息
                        thirdPartyInfo.put("userQQ.expirationIn", data.get("expires_in"));     //过期时间
                        thirdPartyInfo.put("userQQ.ret", data.get("ret"));
                        thirdPartyInfo.put("userQQ.msg", data.get("msg"));

                        hideLoading();
                        showToast("不能以其他方式登录");
                        return;
                    }
                }

            } else {
                showToast("授权成功--》获取用户信息失败");
            }
            hideLoading();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int act, Throwable err) {
            hideLoading();
            showToast("授权失败：" + err.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int act) {
            hideLoading();
            showToast("取消授权");
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up a referer already bound to this unionid. Every outcome ends in onWxInfo, so the
     * login always goes on, and only the stored "referer" can change.
     */
    private void queryReferer(final SHARE_MEDIA platform, final HashMap<String, String> thirdPartyInfo) {
        // Only the unionid is sent. If the WeChat profile had none, the map holds null for it.
        HashMap<String, String> params = new HashMap<>();
        params.put("unionid", thirdPartyInfo.get("unionid"));
        com.fenlavia.qmykl.util.netUtil.HttpClient.getInstance(this).post(0, "https://share.example/open/weixin/internal/data",
                params, new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        MobclickAgent.onEvent(ActVisitorLogin.this, "refererId_suc");
                        Logger.log("invite/data:" + response);
                        // The referer already in prefs, which the clipboard may have set, is the
                        // fallback value.
                        String selfInviteCode = app.appContext.getString("referer");
                        JSONObject obj = JsonUtil.getJsonObject(response, "userWeiXinInfo");
                        // 最终确定的refererId
                        String referer = selfInviteCode;
                        // 如果已经存在邀请的refererId, 使用获取的refererId
                        if (obj != null) {
                            // For example, if prefs hold abc and the reply has inviteRefererid
                            // 777, then 777 is stored. If the field is missing or empty, abc is
                            // written back unchanged.
                            if (obj.has("inviteRefererid")) {
                                String inviteRefererId = obj.optString("inviteRefererid");
                                if (!AppUtil.isNullOrEmpty(inviteRefererId)) {
                                    referer = inviteRefererId;
                                }
                            }
                        }
                        app.appContext.putString("referer", referer);
                        wxInfoCallback.onWxInfo(platform, thirdPartyInfo);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        // 使用主动邀请的refererId
                        // 如果查询refererId失败, 使用code和errorMsg
                        Map statisticsMap = new HashMap();
                        statisticsMap.put("code", String.valueOf(code));
                        statisticsMap.put("error", errorMsg);
                        MobclickAgent.onEvent(ActVisitorLogin.this, "refererId_codeError", statisticsMap);
                        // 执行登录流程
                        wxInfoCallback.onWxInfo(platform, thirdPartyInfo);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        Map statisticsMap = new HashMap();
                        statisticsMap.put("error", errorMsg);
                        MobclickAgent.onEvent(ActVisitorLogin.this, "refererId_netError", statisticsMap);
                        // 执行登录流程
                        wxInfoCallback.onWxInfo(platform, thirdPartyInfo);
                    }
                });
    }

    /**
     * Called after every successful login to refresh the share data in prefs. qq_url and desc are
     * stored even when empty, but url overwrites wx_erCodeUrl only when it is non-empty, so an
     * older value survives otherwise.
     */
    private void fetchShortShareUrl() {
        HashMap<String, String> params = new HashMap<>();
        com.fenlavia.qmykl.util.netUtil.HttpClient.getInstance(this).get(3, "https://api.example/game/api/v1/public/share/url/short", params
                , new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log("getShortShareUrl:" + response);
                        String shortUrl = JsonUtil.getString(response, "url");
                        String shareUrlForQq = JsonUtil.getString(response, "qq_url");
                        String shareContent = JsonUtil.getString(response, "desc");
                        app.appContext.putString("erCodeUrl", shareUrlForQq);
                                app.appContext.putString("wx_erCodeconetnt", shareContent);
                        if (!AppUtil.isNullOrEmpty(shortUrl)) {
                            app.appContext.putString("wx_erCodeUrl", shortUrl);
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        Logger.log("getShortShareUrl:" + errorMsg);
                        // The server message is shown to the user, although the login itself has
                        // already succeeded.
                        showToast(errorMsg);
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        Logger.log("getShortShareUrl:" + errorMsg);
                        showToast(errorMsg);
                    }
                });
    }

    private void cacheHeadPic(final User user) {
        // The file name is the hash of the avatar URL. An unchanged URL reuses the file already on
        // disk, while a new URL leads to a fresh download.
        if (!AppUtil.isNullOrEmpty(user.getHeadUrl())) {
            final String fileName = HashUtil.hash(user.getHeadUrl()) + ".jpg";
            File file = new File(GlobalConfig.externalStoragePath + "my_head_pic/" + fileName);
            if (file.exists()) {
                app.appContext.putString("UserHeadPic", file.getAbsolutePath());
            } else {
                // The download is asynchronous, so UserHeadPic is set only after Glide has decoded
                // and saved the bitmap. If no bitmap arrives, the pref keeps its previous value.
                Glide.with(this).load(user.getHeadUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (resource != null) {
                            File file = AppUtil.saveBitmap(ActVisitorLogin.this, fileName, "my_head_pic", resource, 100);
                            if (file != null && file.exists()) {
                                app.appContext.putString("UserHeadPic", file.getAbsolutePath());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The caller's params are merged last, so they override any default built here, such as
     * channel, os or pgType.
     */
    protected void loginVisitor(final HashMap<String, String> params) {
        loginStartTime = System.currentTimeMillis();
        String referer = app.appContext.getString("referer");
        // 用户登录
        final HashMap<String, String> loginParams = new HashMap<>();
        // 判断是refererId还是inviteCode
        if (AppUtil.isNumeric(referer)) {
            loginParams.put("referer", referer);
        } else {
            loginParams.put("ivtCode", referer);
        }
        loginParams.put("channel", app.appContext.getString("channel"));
        loginParams.put("os", "2");
        loginParams.put("imei", app.appContext.getString("imei"));
        // pgType is 0 except for one specific package name, which sends 2.
        loginParams.put("pgType", "0");
        if (getPackageName().equals("com.vellator.fanshop"))
            loginParams.put("pgType", "2");
        loginParams.putAll(params);

        com.fenlavia.qmykl.util.netUtil.HttpClient.getInstance(this).post(3, "https://api.example/game/api/v1/public/users/login/visitor", loginParams,
                new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        // openid and unionid come from the caller's params, so they are null in
                        // prefs if the caller did not pass them.
                        app.appContext.putString("openId_2", loginParams.get("openid"));
                        app.appContext.putString("unionId_2", loginParams.get("unionid"));
                        // 响应中含有登录token，不写入日志
                        Logger.log("lgnOrReg");
                        handleLoginResult(response, 1);
                        Logger.log("login take time=" + (System.currentTimeMillis() - loginStartTime));
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        Logger.logMessage("onFail>>", errorMsg);
                        loginState = 5;
                        // For code -10, errorMsg is read as JSON to get a new sn, which is saved
                        // as global_sn. The user sees a generic re-login toast instead of the raw
                        // message, and a parse error is ignored.
                        if (code == -10) {
                            try {
                                String newSn = JsonUtil.getString(errorMsg, "sn");
                                if (!AppUtil.isNullOrEmpty(newSn)) {
                                    app.appContext.putString("global_sn", newSn);
                                }
                                showToast("出现错误，请重新登录");
                            } catch (Exception e) {
                            }
                        }
                        hideLoading();
                        if (code != -10) {
                            showToast(errorMsg);

                        }
                    }

                    @Override
                    public void onNetError(String errorMsg) {
                        Logger.logMessage("LoginError>>", errorMsg);
                        // A network error uses state 0 so that it can be told apart from a
                        // server-side failure, which uses 5.
                        loginState = 0;
                        hideLoading();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * Parses a login response into prefs and the stored User. A response that is not JSON or has
     * no user object only shows a failure toast, hides loading and sets loginState 5.
     */
    public void handleLoginResult(String response, int loginType) {
        // login_time is written before parsing, so it changes even when the reply is rejected
        // below.
        app.appContext.putLong("login_time", System.currentTimeMillis());
        JSONObject obj = null;
        try {
            // A parse error leaves obj null, and the else branch then reports the failure.
            obj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj != null && obj.optJSONObject("user") != null) {
            // optDouble gives NaN when bdProfit is missing, and the float cast keeps NaN.
            double bdProfit = obj.optDouble("bdProfit");
            app.appContext.putFloat("bg_profit", (float) bdProfit);
            JSONObject objUser = obj.optJSONObject("user");
            JSONObject userCount = obj.optJSONObject("userCount");
            String token = objUser.optString("token");
            String alipay = objUser.optString("alipay");
            if (AppUtil.isNullOrEmpty(alipay)) {
                // A missing alipay value is replaced by a JSON text with an empty account and
                // accountName, so both lookups below still receive valid JSON.
                alipay = "{\"account\":\"\",\"accountName\":\"\"}";
            }
            app.appContext.putString("kldd_token", token);
            String userId = objUser.optString("id");
            app.appContext.putString("UserId", userId);
            String tmpNickName = objUser.optString("nickname");
            // For example, user id 42 with an empty nickname gets the display name 学生42.
            String userNickName = AppUtil.isNullOrEmpty(tmpNickName) ? "学生" + userId : tmpNickName;
            String userHeadPic = objUser.optString("headPic");
            User user = new User();
            user.setId(userId);
            user.setNickname(userNickName);
            user.setHeadUrl(userHeadPic);
            // Only the exact value "2" gives sex 2. Any other value or a missing one gives 1.
            user.setSex("2".equals(objUser.optString("sex")) ? 2 : 1);
            user.setReferer(objUser.optString("referer"));
            user.setAlipayAccount(JsonUtil.getString(alipay, "account"));
            user.setAlipayName(JsonUtil.getString(alipay, "accountName"));
            user.setMobile(objUser.optString("tel"));
            user.setRegDate(objUser.optLong("regDate"));
            user.setBalance(objUser.optDouble("balance"));
            user.setOutCash(objUser.optDouble("outCash"));
            user.setAuth(objUser.optInt("auth"));
            user.setRealName(objUser.optString("realName"));
            user.setWx(objUser.optString("wx"));
            String qq = objUser.optString("qq");
            user.setQq(AppUtil.isNullOrNullText(qq) ? "" : qq);
            String userInviteCode = objUser.optString("ivtCode");
            app.appContext.putString("UserInviteCode", userInviteCode);

            // userCount is optional. Without it, the counters keep whatever defaults User has.
            if (userCount != null) {
                user.setRefererVisible(userCount.optInt("refererVisible"));
                user.setRefererVisible2(userCount.optInt("refererVisible2"));
                user.setInviteVisible(userCount.optInt("inviteVisible"));
                user.setAdCount(userCount.optInt("adCount"));
                user.setDailyAdCount(userCount.optInt("dailyAdCount"));
                user.setCalcPower(userCount.optInt("calcPower"));
                user.setTreasureNum(userCount.optInt("treasureNum"));
                user.setKlbc(userCount.optDouble("klbc"));
                user.setLevel(userCount.optInt("lv"));
            }
            // The user is stored before the share and avatar requests start, and both of those run
            // asynchronously without holding up navigation.
            app.appContext.setUser(user);

            fetchShortShareUrl();
            cacheHeadPic(user);
            loginState = 1;
            hideLoading();
            // ActSplash decides for itself where to go through onLoginFinished. Every other
            // subclass goes to MainActivity unless skipMain is set.
            if (this instanceof ActSplash) {
                onLoginFinished();
            } else {
                navigateToMain();
            }
        } else {
            // A reply that is not JSON, or that lacks a user object, leaves prefs unchanged apart
            // from login_time.
            loginState = 5;
            app.showToast("登录失败，请稍后重试");
            hideLoading();
        }
    }
}
