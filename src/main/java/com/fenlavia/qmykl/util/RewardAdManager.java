/*
 * Plays rewarded video ads from two SDKs through one shared singleton and reports an earned reward
 * through RewardCallback. playCsjRewardVideo and playGdtRewardVideo load an ad and show it at
 * once, calling their own callback on close only after a completion or reward event has set
 * rewardEarned. preloadVideo keeps a loaded CSJ ad for showPreloadedVideo and loads again after
 * each close, paying the callback from setCallback only while setRewardFlag has armed it. All
 * paths share rewardEarned and uiHelper, which each play or preload call replaces, so only one ad
 * should be in progress at a time.
 */
package com.fenlavia.qmykl.util;

import android.app.Activity;

import com.bykv.vk.openvk.TTRdVideoObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.fenlavia.qmykl.UiHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 激励视频广告管理器
 */
public class RewardAdManager {

    /**
     * Created eagerly; its fields keep their values across calls for the life of the process.
     */
    private static final RewardAdManager instance = new RewardAdManager();
    private TTRdVideoObject csjVideo;
    private boolean rewardEarned;
    /**
     * Set only by setCallback and read only by the preloaded ad's close handler; inside the play
     * methods the callback parameter shadows this field.
     */
    private RewardAdManager.RewardCallback callback;
    private TTVfNative csjNative;
    private RewardVideoAD gdtRewardAd;
    /**
     * Set by the GDT show event, so a close pays out only if the ad was actually displayed.
     */
    private boolean gdtAdShown;
    /**
     * Armed by setRewardFlag; the preloaded ad's close pays out only while it is true and then
     * clears it.
     */
    private boolean rewardFlag;
    private Activity preloadActivity;
    private TTRdVideoObject preloadedVideo;

    public static RewardAdManager getInstance() {
        return instance;
    }

    private RewardAdManager() {
    }

    /**
     * Replaced on every play or preload call; csjRewardSlot reads the user id through it, so it
     * must be set before that method runs.
     */
    private UiHelper uiHelper;

    /**
     * Builds the CSJ request with a reward of 3 元, orientation code 1, an accepted image size of
     * 1080x1920 and the stored UserId.
     */
    private VfSlot csjRewardSlot(String csjId) {
        return new VfSlot.Builder()
                .setCodeId(csjId)//广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(540*2, 960*2)
                .setRewardName("元") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(uiHelper.appContext.getString("UserId"))//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //屏幕方向
                .build();
    }

    public void playCsjRewardVideo(final Activity activity, final RewardAdManager.RewardCallback callback) {
        uiHelper = new UiHelper(activity);
        String csjId = uiHelper.appContext.getString("CSJVideoId");
        Logger.logMessage("playRewardAdVideo", csjId);
        // Each call creates a fresh loader from the application context.
        csjNative = TTVfSdk.getVfManager().createVfNative(activity.getApplicationContext());
        VfSlot adSlot = csjRewardSlot(csjId);
        csjNative.loadRdVideoVr(adSlot, new TTVfNative.RdVideoVfListener() {
            @Override
            public void onError(int code, String message) {
                // A load error only shows the SDK message as a toast; the callback is not called.
                uiHelper.showToast(message);
            }
            @Override
            public void onRdVideoVrLoad(TTRdVideoObject ad) {
                csjVideo = ad;
                csjVideo.setRdVrInteractionListener(new TTRdVideoObject.RdVrInteractionListener() {

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onVideoBarClick() {

                    }

                    @Override
                    public void onRdVerify(boolean rewordVerify, int rewordAmount, String rewordName, int errorCode, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                    @Override
                    public void onClose() {
                        // The callback gets the reward only if onVideoComplete fired before the
                        // close; closing early just resets the flag.
                        if(rewardEarned && callback != null){
                            callback.onRewardClosed();
                        }
                        rewardEarned = false;
                    }

                    @Override
                    public void onVideoComplete() {
                        rewardEarned = true;
                    }

                    @Override
                    public void onVideoError() {
                        uiHelper.showToast("rewardVideoAd error");
                    }
                });
                // The ad is shown right after loading, then the field is cleared so the same ad
                // object is not shown again.
                if (csjVideo != null) {
                    csjVideo.showRdVideoVr(activity);
                    csjVideo = null;
                }
            }

            @Override
            public void onRdVideoCached() {}
        });
    }

    public void playGdtRewardVideo(final Activity activity, final RewardAdManager.RewardCallback callback) {
        uiHelper = new UiHelper(activity);
        String gdtId = "YOUR_GDT_REWARD_VIDEO_ID";
        // One specific host package selects the second slot id.
        if(activity.getPackageName().equals("com.vellator.fanshop")){
            gdtId = "YOUR_GDT_REWARD_VIDEO_ID_2";
        }
        Logger.logMessage("playRewardAdVideo", gdtId);
        gdtRewardAd = new RewardVideoAD(activity, gdtId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Logger.log("广点通RewardVideoAd onADLoad");
                // Showing from onADLoad means the loadAD call below both loads and displays the
                // ad.
                gdtRewardAd.showAD();
            }
            @Override
            public void onADShow() {
                Logger.log("广点通RewardVideoAd onADShow");
                gdtAdShown = true;
            }
            @Override
            public void onADExpose() {
                Logger.log("广点通RewardVideoAd onADExpose");
            }
            @Override
            public void onReward() {
                Logger.log("广点通RewardVideoAd onReward");
                // Either onReward or onVideoComplete marks the reward as earned.
                rewardEarned = true;
            }
            @Override
            public void onADClick() {
                Logger.log("广点通RewardVideoAd onADClick");
            }
            @Override
            public void onVideoComplete() {
                Logger.log("广点通RewardVideoAd onVideoComplete");
                rewardEarned = true;
            }
            @Override
            public void onADClose() {
                Logger.log("广点通RewardVideoAd onADClose");
                // Pays only when the ad was shown and a reward event arrived; both flags reset on
                // every close so the next ad starts clear.
                if(gdtAdShown && rewardEarned && callback != null){
                    callback.onRewardClosed();
                }
                gdtAdShown = false;
                rewardEarned = false;
            }
            @Override
            public void onError(AdError adError) {
                // Errors go only to Logger, which discards them, so a failed GDT load produces no
                // toast and no callback.
                Logger.log("广点通RewardVideoAd adError："+adError.getErrorMsg());
            }
            @Override
            public void onVideoCached() {
            }
        });
        gdtRewardAd.loadAD();
    }

    /**
     * Loads a CSJ reward video and keeps it for showPreloadedVideo(); its close hands the reward to
     * the callback set with setCallback while the reward flag is set, then loads the next one.
     */
    public void preloadVideo(final Activity activity) {
        // Kept because showPreloadedVideo has no activity parameter and needs one to display the
        // ad.
        preloadActivity = activity;
        uiHelper = new UiHelper(activity);
        csjNative = TTVfSdk.getVfManager().createVfNative(activity.getApplicationContext());
        VfSlot adSlot = csjRewardSlot(uiHelper.appContext.getString("CSJVideoId"));
        csjNative.loadRdVideoVr(adSlot, new TTVfNative.RdVideoVfListener() {
            @Override
            public void onError(int code, String message) {
                Logger.logMessage("preloadVideo", message);
            }

            @Override
            public void onRdVideoVrLoad(TTRdVideoObject ad) {
                // Held until showPreloadedVideo consumes it; a later successful load overwrites
                // it.
                preloadedVideo = ad;
                ad.setRdVrInteractionListener(new TTRdVideoObject.RdVrInteractionListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onVideoBarClick() {
                    }

                    @Override
                    public void onRdVerify(boolean rewordVerify, int rewordAmount, String rewordName, int errorCode, String s1) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onClose() {
                        // All three must hold: the caller armed the flag, the video completed, and
                        // a callback has been set.
                        if (rewardFlag && rewardEarned && callback != null) {
                            callback.onRewardClosed();
                        }
                        rewardFlag = false;
                        rewardEarned = false;
                        // Loads again right after every close, reusing this call's activity, so
                        // another ad is ready for the next showPreloadedVideo.
                        preloadVideo(activity);
                    }

                    @Override
                    public void onVideoComplete() {
                        rewardEarned = true;
                    }

                    @Override
                    public void onVideoError() {
                        uiHelper.showToast("rewardVideoAd error");
                    }
                });
            }

            @Override
            public void onRdVideoCached() {}
        });
    }

    /**
     * Must be set true before the preloaded ad closes for its reward to be paid; every close
     * resets it to false.
     */
    public void setRewardFlag(boolean flag) {
        rewardFlag = flag;
    }

    public void setCallback(RewardAdManager.RewardCallback callback) {
        this.callback = callback;
    }

    /** Shows the preloaded reward video, once; nothing when none is loaded yet. */
    public void showPreloadedVideo() {
        if (preloadedVideo != null) {
            preloadedVideo.showRdVideoVr(preloadActivity);
            preloadedVideo = null;
        }
    }

    /**
     * 回调
     */
    public interface RewardCallback {
        /**
         * Called once for a closed ad, and only when a reward was earned for it.
         */
        void onRewardClosed();
    }
}
