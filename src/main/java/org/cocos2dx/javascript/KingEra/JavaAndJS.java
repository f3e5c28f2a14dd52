/*
 * Bridges the Cocos2d-x JavaScript game and the Android host. JS calls the static callByJsType
 * with a type string and JSON text, and it dispatches to sharing, rewarded video ads, banner ads,
 * screen launches or user-data updates. Replies go back to JS as a
 * window["cc.native"].nativeCallBack(...) expression evaluated on the GL thread. All state sits on
 * one lazily created singleton: getInstance and init(activity) must run before any message, and
 * the banner and video views must be set before a banner_ad message. The ad listeners share the
 * failAdCount, canStatics and adIsShowed fields across requests.
 */
package org.cocos2dx.javascript.KingEra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlavia.qmykl.DailyGetGiftActivity;
import com.fenlavia.qmykl.FHLIntroduceActivity;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.dialog.HowToEarnDialog;
import com.fenlavia.qmykl.share.ShareCallback;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.share.ad.AdListener;
import com.fenlavia.qmykl.share.ad.CsjAdManager;
import com.fenlavia.qmykl.share.ad.RewardVideoManager;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.ui.activity.WithdrawalActivity;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ClickUtils;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaAndJS {

    Cocos2dxActivity activity;
    UiHelper app;
    /**
     * Picks between the two reward-video managers once the user's total ad count passes the stored
     * limit.
     */
    Random random = new Random();
    /**
     * Read directly by the static callByJsType, so the instance must already exist through
     * getInstance when JS sends its first message.
     */
    static JavaAndJS javaAndJS;
    /**
     * Shared by every video request and only reset to 0 when it reaches 2, so a count of 1 left by
     * an earlier request carries into the next one.
     */
    public int failAdCount = 0; //连续广告失败次数
    /**
     * Bound to the main looper in init and used only by the two delayed sendToJsType overloads.
     */
    private Handler mHandler;

    /**
     * Holds the regular banner; it is emptied before each new banner is shown and when banners are
     * hidden.
     */
    private FrameLayout bannerContainer;

    /**
     * Its visibility marks whether the video banner is currently on screen; the hide path checks
     * it before clearing mBannerContainerVideo.
     */
    private View rl_video;
    private FrameLayout mBannerContainerVideo;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static JavaAndJS getInstance() {
        if (javaAndJS == null) {
            javaAndJS = new JavaAndJS();
        }
        return javaAndJS;
    }

    /**
     * Must run before any callback. sendToJsType(type, status[, adSource]) posts through mHandler,
     * which only exists after this.
     */
    public void init(Cocos2dxActivity activity) {
        this.activity = activity;
        // app.appContext supplies the stored strings, numbers, flags and the User record that
        // every branch of callByJsType reads or writes.
        app = new UiHelper(activity);
        mHandler = new Handler(activity.getMainLooper());
    }

    public void setBannerContainer(FrameLayout bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    public void setRlVideo(View rl_video) {
        this.rl_video = rl_video;
    }

    public void setBannerContainerVideo(FrameLayout frameLayout) {
        this.mBannerContainerVideo = frameLayout;
    }

    /** js传来的函数 */
    public static void callByJsType(String type, String jsonParam) {
        // Dispatches on the exact type string; a type that matches no branch is only logged.
        Logger.log("java收到js消息1");
        Logger.log(type);
        Logger.log(jsonParam);
        // A parse failure leaves jsonObject null. video_ad then uses adtype 0, and banner_ad keeps
        // the defaults show "true" and newBanner "0".
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read on every message, though only video_ad uses it as the threshold above which the ad
        // source is chosen at random.
        final int adCountLimit = javaAndJS.app.appContext.getInt("version_adcount_limit");
        // Answers at once with the stored profile as msg, plus url_host and status 1, through the
        // JSONObject overload, which has no 500 ms delay.
        if (type.equals("wx_login")) {
            javaAndJS.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        String openId = javaAndJS.app.appContext.getString("openId_2");
                        String unionId = javaAndJS.app.appContext.getString("unionId_2");
                        String nick = javaAndJS.app.appContext.getString("nick");
                        String headPic = javaAndJS.app.appContext.getString("headPic");
                        String sex = javaAndJS.app.appContext.getString("sex");
                        JSONObject paramJO = new JSONObject();
                        paramJO.put("openid", openId);
                        paramJO.put("sex", sex);
                        paramJO.put("nickname", nick);
                        paramJO.put("headPic", headPic);
                        paramJO.put("unionid", unionId);
                        paramJO.put("userId", javaAndJS.app.appContext.getString("UserId"));
                        JSONObject paramABJO = new JSONObject();
                        paramABJO.put("msg", paramJO);
                        paramABJO.put("type", "wx_login");
                        paramABJO.put("url_host", "https://api.dino-game.example/game/");
                        paramABJO.put("status", 1);
                        javaAndJS.sendToJsType(paramABJO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("wx_friend_share".equals(type) || "bubble_share".equals(type)) {
            javaAndJS.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(javaAndJS.app.appContext.getString("erCodeUrl_image"));

                    if (!file.exists()) {
                        String fileName = HashUtil.hash(javaAndJS.app.appContext.getString("erCodeUrl")) + ".jpg";
                        Bitmap bitmap = AppUtil.getShareQrBitmap(javaAndJS.activity);
                        file = AppUtil.saveBitmap(javaAndJS.activity, fileName, "qmyl", bitmap, 100);
                    }else {
                        Logger.log("分享图片已下载");
                    }

                    // If saving returned null or no file exists, nothing is shared and no reply is
                    // sent to JS.
                    if (file != null && file.exists()) {
                        // Sharing requires the package com.tencent.mm to be installed; otherwise
                        // only a toast is shown and JS gets no reply.
                        if (AppUtil.isAppInstalled(javaAndJS.activity, "com.tencent.mm")) {
                            if ("wx_friend_share".equals(type)) {
                                javaAndJS.app.appContext.putString("wx_share_type", type);
                                javaAndJS.app.appContext.putBoolean("wx_friend_share_tag", true);
                                // Stores the current time minus the stored offset "shijiancha".
                                // For example, a time of 1,000,000 with an offset of 200 stores
                                // 999,800.
                                javaAndJS.app.appContext.putLong("wx_friend_share_time", System.currentTimeMillis() - javaAndJS.app.appContext.getLong("shijiancha"));
                                // This share has no callback, so no status reaches JS from this
                                // path. It only records the type, tag and time above.
                                ShareHelper.getInstance().shareToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE, file, javaAndJS.app.appContext.getString("wx_erCodeconetnt"));
                                MobclickAgent.onEvent(javaAndJS.activity, "sign_share");
                            } else {
                                // bubble_share copies the share text to the clipboard first, so it
                                // can be pasted after the image opens. The callback then reports
                                // status 1 or 0 through the delayed sendToJsType.
                                AppUtil.copyToClipboard(javaAndJS.activity, javaAndJS.app.appContext.getString("wx_erCodeconetnt"));
                                javaAndJS.app.showToastFor("分享语已复制到剪贴板", 1);
                                ShareHelper.getInstance().shareImage(SHARE_MEDIA.WEIXIN, file, new ShareCallback() {
                                    @Override
                                    public void success() {
                                        javaAndJS.sendToJsType(type, 1);
                                    }

                                    @Override
                                    public void fail() {
                                        javaAndJS.sendToJsType(type, 0);
                                    }
                                });
                            }
                        } else {
                            javaAndJS.app.showToast("未检测到微信客户端");
                        }
                    }
                }
            });
        } else if ("video_ad".equals(type)) {
            // Drops repeated taps; the log text gives the window as 1000 ms.
            if(!ClickUtils.canClick()){
                Logger.log("cannot click multitimes in 1000ms ");
                return;
            }
            // r is 0 or 1 and is drawn before the limit check, so the same value decides both the
            // video id swap and which manager runs first.
            final int r = javaAndJS.random.nextInt(2);
            final User user = javaAndJS.app.appContext.getUserInfo();
            String videoIdTemp = javaAndJS.app.appContext.getString("CSJVideoId");
            // Only when the user is over the limit and r is 0, the video id is replaced by a fixed
            // id for two specific package names. Any other package keeps CSJVideoId.
            if (user.getAdCount() > adCountLimit && r == 0) {
                String packName = javaAndJS.activity.getPackageName();
                if (packName.equals("com.qmyl.qifei")) {
                    videoIdTemp = "1091748848561221";
                } else if (packName.equals("com.vellator.fanshop")) {
                    videoIdTemp = "9021712130789526";
                }
            }

            // Appended to the analytics event names. For example, adtype 3 gives "csjvideo_error3"
            // and "csjvideo_complete3".
            final int finalAdtype = jsonObject != null && jsonObject.has("adtype") ? jsonObject.optInt("adtype") : 0;

            // Last fallback, reached only from adHandlerCallback's error. It counts the failure
            // and shows a toast but never retries, and on completion it grants the reward with
            // adSource 0.
            AdListener adHandlerCallbackCSJ2 = new AdListener() {
                @Override
                public void onAdError(int code, String msg, int channelVersion) {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_error" + finalAdtype);
                    javaAndJS.failAdCount++;
                    // A code of -1 shows the SDK's msg as it is; any other code shows the fixed
                    // text with the code appended.
                    javaAndJS.app.showToastWithOptions(code!=-1?"当前加载视频失败，请稍候再试:" + code : msg, 0, true);

                    if (javaAndJS.failAdCount >= 2) {
                        javaAndJS.failAdCount = 0;
                        //不处理了
                    }
                }

                @Override
                public void onAdShow() {
                    // Arms click reporting so that adclickStatics sends one report for this show.
                    javaAndJS.canStatics = true;
                }

                @Override
                public void onAdCompleted() {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_complete" + finalAdtype);
                    User user1 = javaAndJS.app.appContext.getUserInfo();
                    user1.setAdCount(user1.getAdCount() + 1);//总积累广告次数
                    // When isSameDaySinceLastCheck is false, the daily count is set to 0 rather than
                    // incremented.
                    if (AppUtil.isSameDaySinceLastCheck(javaAndJS.activity)) { //每日广告次数
                        // For example, a daily count of 4 on the same day becomes 5, while the
                        // first completion on a new day stores 0.
                        user1.setDailyAdCount(user1.getDailyAdCount() + 1);
                    } else {
                        user1.setDailyAdCount(0);
                    }
                    javaAndJS.app.appContext.setUser(user1);
                    // Goes through the 500 ms delayed overload; adSource 0 tells JS the reward
                    // came from a CsjAdManager listener.
                    javaAndJS.sendToJsType("video_ad", 1, 0);
                }

                @Override
                public void onAdClick() {
                    Logger.log("thread name:" + Thread.currentThread().getName());
                    javaAndJS.adclickStatics();
                }

                @Override
                public void onAdClose() {

                }
            };

            final String finalVideoId = videoIdTemp;
            // Listener for RewardVideoManager. Any error hands the request straight to
            // CsjAdManager with adHandlerCallbackCSJ2. The reward is granted in onAdClose rather
            // than onAdCompleted, and only after onAdShow.
            final AdListener adHandlerCallback = new AdListener() {
                @Override
                public void onAdError(int code, String msg, int channelVersion) {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_error" + finalAdtype);
                    //直接广点通失败一次就去穿山甲
                    javaAndJS.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CsjAdManager.getInstance().showRewardVideoAd(javaAndJS.activity, finalVideoId, adHandlerCallbackCSJ2);
                        }
                    });
                }

                @Override
                public void onAdShow() {
                    javaAndJS.canStatics = true;
                    // Only this listener sets the flag, and only its onAdClose reads it.
                    javaAndJS.adIsShowed = true;
                }

                @Override
                public void onAdCompleted() {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_complete" + finalAdtype);
                }

                @Override
                public void onAdClick() {
                    Logger.log("thread name:" + Thread.currentThread().getName());
                    javaAndJS.adclickStatics();
                }

                @Override
                public void onAdClose() {
                    // In that case there is no reward, no count change and no reply to JS.
                    if (!javaAndJS.adIsShowed) {
                        Logger.log("广点通没有展示广告就调用onAdClose，视为无效视频广告");
                        return;
                    }
                    // Cleared before the reward so that a later close without a new show is
                    // ignored.
                    javaAndJS.adIsShowed = false;
                    User user1 = javaAndJS.app.appContext.getUserInfo();
                    user1.setAdCount(user1.getAdCount() + 1);
                    if (AppUtil.isSameDaySinceLastCheck(javaAndJS.activity)) { //每日广告次数
                        user1.setDailyAdCount(user1.getDailyAdCount() + 1);
                    } else {
                        user1.setDailyAdCount(0);
                    }
                    javaAndJS.app.appContext.setUser(user1);
                    // adSource 1 marks a reward earned through RewardVideoManager.
                    javaAndJS.sendToJsType("video_ad", 1, 1);
                }
            };

            // Listener used when CsjAdManager is the first source. Its completion grants the same
            // reward as adHandlerCallbackCSJ2, and its error path decides between a retry and
            // giving up.
            final AdListener adHandlerCallbackCSJ = new AdListener() {
                @Override
                public void onAdError(int code, String msg, int channelVersion) {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_error" + finalAdtype);
                    // With this channel value and version_vivo not "true", the full-screen path at
                    // the bottom is in use, so an error only shows a toast and the counter is left
                    // unchanged.
                    if ("vivo".equals(javaAndJS.app.appContext.getString("channel")) && !"true".equals(javaAndJS.app.appContext.getString("version_vivo"))) {
                        javaAndJS.app.showToastWithOptions(code!=-1?"当前加载视频失败，请稍候再试:" + code : msg, 0, true);
                        return;
                    }
                    // With the counter at 0, the first failure raises it to 1 and retries through
                    // RewardVideoManager. If that fails too, adHandlerCallbackCSJ2 raises it to 2
                    // and resets it.
                    javaAndJS.failAdCount++;

                    if (javaAndJS.failAdCount >= 2) {
                        // Reached when the shared counter was already 1 from an earlier failure.
                        // The request ends with a toast and the counter returns to 0.
                        javaAndJS.app.showToastWithOptions(code!=-1?"当前加载视频失败，请稍候再试:" + code : msg, 0, true);
                        javaAndJS.failAdCount = 0;
                        //不处理了
                    } else {
                        javaAndJS.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RewardVideoManager.getInstance().showRewardVideoAd(javaAndJS.activity, finalVideoId, adHandlerCallback);
                            }
                        });
                    }
                }

                @Override
                public void onAdShow() {
                    javaAndJS.canStatics = true;
                }

                @Override
                public void onAdCompleted() {
                    MobclickAgent.onEvent(javaAndJS.activity, "csjvideo_complete" + finalAdtype);
                    User user1 = javaAndJS.app.appContext.getUserInfo();
                    user1.setAdCount(user1.getAdCount() + 1);//总积累广告次数
                    if (AppUtil.isSameDaySinceLastCheck(javaAndJS.activity)) { //每日广告次数
                        user1.setDailyAdCount(user1.getDailyAdCount() + 1);
                    } else {
                        user1.setDailyAdCount(0);
                    }
                    javaAndJS.app.appContext.setUser(user1);
                    javaAndJS.sendToJsType("video_ad", 1, 0);
                }

                @Override
                public void onAdClick() {
                    Logger.log("thread name:" + Thread.currentThread().getName());
                    javaAndJS.adclickStatics();
                }

                @Override
                public void onAdClose() {

                }
            };
            // This channel condition skips the reward-video managers and loads a full-screen video
            // through CsjAdManager instead. The return keeps the other branches from also starting
            // an ad.
            if ("vivo".equals(javaAndJS.app.appContext.getString("channel")) && !"true".equals(javaAndJS.app.appContext.getString("version_vivo"))) {
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //vivo先加载穿山甲全屏视频
                        CsjAdManager.getInstance().loadFullVideoAd(javaAndJS.activity,adHandlerCallbackCSJ);
                    }
                });
                return;
            }

            // When over the limit, r picks the first manager: 0 starts RewardVideoManager, 1
            // starts CsjAdManager. For example, with adCount 11, a limit of 10 and r = 1,
            // CsjAdManager runs first. At or under the limit, RewardVideoManager always runs
            // first.
            if (user.getAdCount() > adCountLimit) {//总观看次数
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (r == 0) {
                            RewardVideoManager.getInstance().showRewardVideoAd(javaAndJS.activity, finalVideoId, adHandlerCallback);
                        } else {
                            CsjAdManager.getInstance().showRewardVideoAd(javaAndJS.activity, finalVideoId, adHandlerCallbackCSJ);
                        }
                    }
                });
            } else {
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardVideoManager.getInstance().showRewardVideoAd(javaAndJS.activity, finalVideoId, adHandlerCallback);
                    }
                });
            }
            return;
        } else if ("banner_ad".equals(type)) {

            String appChannel = javaAndJS.app.appContext.getString("channel");
            // The "banhao" channel ignores banner messages entirely, with no reply to JS.
            if ("banhao".equals(appChannel)) return;

            String show = "true";
            String newBanner = "0";
            if (jsonObject != null) {
                // optString returns "" for a missing key. A message without show is therefore
                // treated as showing, and one without newBanner takes the regular-banner path.
                show = jsonObject.optString("show");
                newBanner = jsonObject.optString("newBanner");
            }

            // Hiding disables the banner, banner video and reward-video managers. On the UI thread
            // it hides the video banner if visible, emptying its container for newBanner "1" or
            // "2", and empties the regular container.
            if ("false".equals(show)) {
                CsjAdManager.getInstance().setBannerEnabled(false);
                CsjAdManager.getInstance().setBannerVideoEnabled(false);
                RewardVideoManager.getInstance().setEnabled(false);
                RewardVideoManager.getInstance().setLoaded(false);
                final String finalNewBanner1 = newBanner;
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //视频是可见的
                        if (javaAndJS.rl_video.getVisibility() == View.VISIBLE) {
                            if ("1".equals(finalNewBanner1) || "2".equals(finalNewBanner1)) {
                                javaAndJS.mBannerContainerVideo.removeAllViews();
                            }
                            javaAndJS.rl_video.setVisibility(View.GONE);
                        }
                        if (javaAndJS.bannerContainer.getChildCount() > 0) {
                            javaAndJS.bannerContainer.removeAllViews();
                        }
                    }
                });
                return;
            }

            // With newBanner "2" and show not "false", nothing else is done and JS gets no reply.
            if ("2".equals(newBanner)) return;

            // Reports status 0 on error and 1 on show, each after the 500 ms delay. Clicks, closes
            // and completions are not reported.
            AdListener adHandlerCallback = new AdListener() { //默认穿山甲
                @Override
                public void onAdError(int code, String msg, int channelVersion) {
                    javaAndJS.sendToJsType("banner_ad", 0);
                }

                @Override
                public void onAdShow() {
                    javaAndJS.sendToJsType("banner_ad", 1);
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {
                }

                @Override
                public void onAdCompleted() {
                }
            };
            javaAndJS.random.nextInt(2);
            // "1" enables the banner video; any other value enables the regular banner.
            if ("1".equals(newBanner)) {
                //请求新加载banner
                CsjAdManager.getInstance().setBannerVideoEnabled(true);
            } else {
                CsjAdManager.getInstance().setBannerEnabled(true);
            }

            final String finalNewBanner = newBanner;
            javaAndJS.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the regular banner first, so only one banner stays attached whichever
                    // path follows.
                    javaAndJS.bannerContainer.removeAllViews();
                    // The video path turns the regular banner and reward video off, shows the
                    // preloaded banner video with the listener and posts set_home_highlight. It
                    // then calls showBannerVideo, and returning skips the regular-banner calls.
                    if ("1".equals(finalNewBanner) || "2".equals(finalNewBanner)) { //竖屏视频,穿山甲用这个
                        CsjAdManager.getInstance().setBannerEnabled(false);
                        RewardVideoManager.getInstance().setEnabled(false);
                        CsjAdManager.getInstance().showPreloadedBannerVideo(javaAndJS.rl_video, javaAndJS.mBannerContainerVideo, adHandlerCallback);
                        EventBus.getInstance().post("set_home_highlight", 1);
                        CsjAdManager.getInstance().showBannerVideo(javaAndJS.activity, javaAndJS.rl_video, javaAndJS.mBannerContainerVideo, false);
                        return;
                    }
                    // Shows the current banner with the listener, then loads the next one into the
                    // same container.
                    CsjAdManager.getInstance().showBanner(javaAndJS.activity, javaAndJS.bannerContainer, adHandlerCallback);
                    CsjAdManager.getInstance().loadBanner(javaAndJS.activity, javaAndJS.bannerContainer);
                }
            });
            return;
        } else if ("how_to_play".equals(type)) {
            //玩法介绍
            javaAndJS.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the dialog must be created and shown there.
                    MobclickAgent.onEvent(javaAndJS.activity, "home_phb_zmw");
                    HowToEarnDialog dialog = new HowToEarnDialog(javaAndJS.activity);
                    dialog.show();
                }
            });
            return;

        } else if ("dinosaur_profit".equals(type)) {
            MobclickAgent.onEvent(javaAndJS.activity, "home_fhlsy");
            // startActivity is called on the calling thread, with no hop to the UI thread.
            javaAndJS.activity.startActivity(new Intent(javaAndJS.activity, FHLIntroduceActivity.class));
            return;
        } else if ("dinosaur_treasure".equals(type)) {
            //恐龙宝箱
            MobclickAgent.onEvent(javaAndJS.activity, "home_duobao");
            javaAndJS.activity.startActivity(new Intent(javaAndJS.activity, DailyGetGiftActivity.class));
            return;
        } else if ("update_msg".equals(type)) {
            // needUpdate becomes true only for fields copied into the User. bdProfit, sn,
            // taskUpdate and audio_switch are stored or posted separately and never trigger the
            // save.
            boolean needUpdate = false;
            User user = javaAndJS.app.appContext.getUserInfo();
            if (jsonObject.has("balance")) {
                needUpdate = true;
                user.setBalance(jsonObject.optDouble("balance"));
            }
            if (jsonObject.has("outCash")) {
                needUpdate = true;
                user.setOutCash(jsonObject.optDouble("outCash"));
            }
            if (jsonObject.has("calcPower")) {
                needUpdate = true;
                user.setCalcPower(jsonObject.optInt("calcPower"));
            }
            if (jsonObject.has("treasureNum")) {
                needUpdate = true;
                user.setTreasureNum(jsonObject.optInt("treasureNum"));
            }
            // bc
            if (jsonObject.has("klbc")) {
                double klbcNew = jsonObject.optDouble("klbc");
                // klbc and lv only ever grow. For example, a stored level of 5 ignores an incoming
                // lv of 4 but takes 6.
                if (klbcNew > user.getKlbc()) {
                    needUpdate = true;
                    user.setKlbc(klbcNew);
                }
            }
            // level
            if (jsonObject.has("lv")) {
                int level = jsonObject.optInt("lv");
                if (level > user.getLevel()) {
                    needUpdate = true;
                    user.setLevel(level);
                }
            }
            //背包收益变化
            if (jsonObject.has("bdProfit")) {
                // Narrowed from double to float because it is stored with putFloat.
                float f = (float) jsonObject.optDouble("bdProfit");
                javaAndJS.app.appContext.putFloat("bg_profit", f);
            }
            if (jsonObject.has("sn")) {
                String ss = jsonObject.optString("sn");
                javaAndJS.app.appContext.putString("global_sn", ss);
            }

            // Requires the string value "true"; any other value, or a missing key, posts nothing.
            if (jsonObject.has("taskUpdate") && "true".equals(jsonObject.optString("taskUpdate"))) {
                EventBus.getInstance().post("update_working", true, false);
            }

            // Saves the User and posts reset_peroninfo on the UI thread only when something
            // changed.
            if (needUpdate) {
                javaAndJS.app.appContext.setUser(user);
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post("reset_peroninfo");
                    }
                });
            }
            if (jsonObject.has("audio_switch")) {
                //音乐开关
                javaAndJS.app.appContext.putBoolean("voiceOpen", "true".equals(jsonObject.optString("audio_switch")));
                EventBus.getInstance().post("home_loginwx");
            }
        } else if ("wx_cashout".equals(type)) {
            // The balance update is optional. The withdrawal screen opens on every wx_cashout
            // message, with or without a balance.
            if (jsonObject != null && jsonObject.has("balance")) {
                double balance = jsonObject.optDouble("balance");
                User user1 = javaAndJS.app.appContext.getUserInfo();
                user1.setBalance(balance);
                javaAndJS.app.appContext.setUser(user1);
                javaAndJS.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post("reset_peroninfo");
                    }
                });
            }
            javaAndJS.activity.startActivity(new Intent(javaAndJS.activity, WithdrawalActivity.class));
        } else if ("dinosaur_screenshot".equals(type)) {
            //动态分享,截图
            EventBus.getInstance().post("take_screenshot");
            return;
        } else if ("splash_ad".equals(type)) {
            //开屏广告

        } else if ("game_login_succ".equals(type)) {
            //游戏界面初始化完毕
            EventBus.getInstance().post("login_game_suc");
        }else if("treasure_award".equals(type)){
            //宝箱奖励
            int status = jsonObject.optInt("status");
            String treasureAwardId = jsonObject.optString("treasureAwardId");
            // Only status 1 shows the toast and posts the award id; any other status does nothing.
            if(status == 1){
                //领取成功
                javaAndJS.app.showToast("领取成功");
                EventBus.getInstance().post("update_choujiang_wodecanyu",treasureAwardId);
            }
        }
    }

    /**
     * Armed by any listener's onAdShow and consumed by adclickStatics, so there is at most one
     * click report per show.
     */
    private boolean canStatics = false; //是否可以统计

    private boolean adIsShowed = false;

    /**
     * Returns at once unless a show armed it, then disarms it before the request. The GET carries
     * no parameters, and its result, failure or network error is only logged.
     */
    private void adclickStatics() {
        if (!canStatics) return;
        canStatics = false;
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(activity).get(3, "https://api.dino-game.example/game/api/p/partner/ad/call/click", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);
            }

            @Override
            public void onFail(int type, String content) {
                Logger.log("onFail:" + content);
            }

            @Override
            public void onNetError(String content) {
                Logger.log("onNetError:" + content);
            }
        });
    }

    /** 回传给js */
    public void sendToJsType(final JSONObject paramJson) {
        // Wraps the JSON text as window["cc.native"].nativeCallBack(<json>) and evaluates it on
        // the GL thread at once, with no delay. For example, {"type":"wx_login",...} becomes
        // window["cc.native"].nativeCallBack({"type":"wx_login",...}).
        Logger.log("开始回掉2");
        final String param = paramJson.toString();
        Logger.log(param);
        final String fn = "nativeCallBack";
        final String fnStr = String.format("window[\"cc.native\"].%s(%s)", fn, param);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("sendToJsType  Cocos2dxJavascriptJavaBridge.evalString(JSONObject param)");
                Cocos2dxJavascriptJavaBridge.evalString(fnStr);
            }
        });
    }

    /**
     * Evaluates the given string as JavaScript on the GL thread as it is, so the caller must pass
     * a complete JS expression rather than bare JSON.
     */
    public void sendToJs(final String json) {
        Logger.log("开始回掉2");
        Logger.log(json);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(json);
            }
        });
    }

    /**
     * Sends msg as the string "{}" rather than an object. For example, ("banner_ad", 1) produces
     * {"msg":"{}","type":"banner_ad","status":1}. The call runs after 500 ms through mHandler and
     * is skipped if activity is null by then.
     */
    public void sendToJsType(String type, int status) {
        Logger.log("开始回掉2");
        JSONObject paramJO = new JSONObject();
        try {
            paramJO.put("msg", "{}");
            paramJO.put("type", type);
            paramJO.put("status", status);
        } catch (Exception e) {

        }

        final String param = paramJO.toString();
        Logger.log(param);
        final String fn = "nativeCallBack";
        final String fnStr = String.format("window[\"cc.native\"].%s(%s)", fn, param);
        // The delay runs on the main looper; only then does the evaluation hop to the GL thread,
        // where the JS engine runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(fnStr);
                    }
                });
            }

        }, 500);

    }

    /**
     * Same as the two-argument overload, plus adSource. The video listeners pass 1 from the
     * RewardVideoManager path and 0 from the CsjAdManager paths.
     */
    public void sendToJsType(String type, int status, final int adSource) {
        Logger.log("开始回掉2");
        JSONObject paramJO = new JSONObject();
        try {
            paramJO.put("msg", "{}");
            paramJO.put("type", type);
            paramJO.put("status", status);
            paramJO.put("adSource", adSource);
        } catch (Exception e) {

        }
        final String param = paramJO.toString();
        Logger.log(param);
        final String fn = "nativeCallBack";
        final String fnStr = String.format("window[\"cc.native\"].%s(%s)", fn, param);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;

                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(fnStr);
                    }
                });
            }

        }, 500);
    }
}
