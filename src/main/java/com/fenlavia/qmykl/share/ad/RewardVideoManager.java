/*
 * Loads a reward video through the RewardVideoAD class and shows it as soon as it loads. Its show,
 * click, completion, close and error events go to an AdListener, with errors tagged type 2. The
 * singleton is created lazily on the first getInstance call.
 */
package com.fenlavia.qmykl.share.ad;

import android.content.Context;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广告
 */
public class RewardVideoManager {
    private static final String TAG = "RewardVideoManager";
    float width, height;
    private RewardVideoAD rewardVideoAD;
    private boolean enabled;

    boolean loaded;
    private static RewardVideoManager instance;

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }


    /**
     * Loading starts at the end with loadAD and the ad is shown from onADLoad. onReward and
     * onADExpose are only logged, so the caller learns the outcome through onAdCompleted and
     * onAdClose.
     */
    public void showRewardVideoAd(final Context context, String codeId, final AdListener rewardVideoListener) {
        Logger.log("showRewardVideoAd use id:" + codeId);

        String channel = new UiHelper(context).appContext.getString("channel");
        // In the banhao channel the ad is skipped and the listener gets onAdClose at once, as if
        // the ad had closed. With a null listener the ad still loads.
        if ("banhao".equals(channel)&&rewardVideoListener!=null) {
            rewardVideoListener.onAdClose();
            return;
        }


        // The field is replaced on every call; onADLoad shows the object of its own call.
        final RewardVideoAD[] ownAd = new RewardVideoAD[1];
        ownAd[0] = rewardVideoAD = new RewardVideoAD(context, codeId, new RewardVideoADListener() {

            @Override
            public void onError(AdError adError) {
                Logger.log("广点通RewardVideoAd adError：" + adError.getErrorMsg());
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdError(adError.getErrorCode(), adError.getErrorMsg(), 2);
                }
            }

            @Override
            public void onADLoad() {
                Logger.log("广点通RewardVideoAd onADLoad");
                ownAd[0].showAD();
            }

            @Override
            public void onVideoCached() {


            }

            @Override
            public void onADShow() {
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdShow();
                }
                Logger.log("广点通RewardVideoAd onADShow");


            }

            @Override
            public void onADExpose() {
                Logger.log("广点通RewardVideoAd onADExpose");
            }

            @Override
            public void onReward() {
                Logger.log("广点通RewardVideoAd onReward");
            }

            @Override
            public void onADClick() {
                Logger.log("广点通RewardVideoAd onADClick");
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdClick();
                }
            }

            @Override
            public void onVideoComplete() {
                Logger.log("广点通RewardVideoAd onVideoComplete");
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdCompleted();
                }
            }

            @Override
            public void onADClose() {
                Logger.log("广点通RewardVideoAd onADClose");
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdClose();
                }
            }
        });

        // Loads through the field, which at this point still holds the object just created.
        rewardVideoAD.loadAD();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void release() {
    }
}
