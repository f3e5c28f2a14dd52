/*
 * Loads ads through the TTVfSdk manager. A full-screen video and a reward video are each shown as
 * soon as they load. A banner express ad and a banner-video express ad are rendered into views
 * that are kept for a later show call. Each load creates a new TTVfNative and overwrites the
 * shared vfNative and expressObject fields. The banner order is loadBanner, then showBanner after
 * rendering has stored bannerView; the banner-video order is showBannerVideo, then
 * showPreloadedBannerVideo. Flags set from outside decide whether a view reaches the screen, and
 * errors reach the caller's AdListener with type 1.
 */
package com.fenlavia.qmykl.share.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTFullVideoObject;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTRdVideoObject;
import com.bykv.vk.openvk.TTVfConstant;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.Logger;

import java.util.List;

public class CsjAdManager {
    private Handler handler = new Handler();

    private TTNtExpressObject expressObject;
    private TTFullVideoObject fullVideoObject;
    private TTRdVideoObject rewardVideoObject;

    private TTVfNative vfNative;
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static CsjAdManager instance;

    private CsjAdManager() {
    }

    public static CsjAdManager getInstance() {
        if (instance == null) {
            instance = new CsjAdManager();
        }
        return instance;
    }


    /**
     * Preferred express size for showBannerVideo, used only when both values are above zero.
     */
    private float bannerWidth = 0;
    private float bannerHeight = 0;


    /**
     * View of the latest banner that loadBanner rendered successfully. It stays null until a
     * render succeeds, and showBanner attaches it.
     */
    private View bannerView;


    /**
     * False by default, so showBanner does nothing until setBannerEnabled(true) is called.
     */
    private boolean bannerEnabled;

    public void setBannerWidth(float bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(float bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * Loads one portrait full-screen video and shows it on act as soon as it loads. Only load
     * errors, close and completion reach adListener; show, bar click and skip are just logged.
     */
    public void loadFullVideoAd(final Activity act, final AdListener adListener) {
        vfNative = TTVfSdk.getVfManager().createVfNative(act.getApplicationContext());
        VfSlot adSlot = new VfSlot.Builder()
                .setCodeId("945151341")//全屏视频
                .setSupportDeepLink(true)
                .setOrientation(1)//竖屏
                .build();
        vfNative.loadFullVideoVs(adSlot, new TTVfNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (adListener != null) {
                    adListener.onAdError(code, message, 1);
                }
            }

            @Override
            public void onFullVideoCached() {

            }

            @Override
            public void onFullVideoVsLoad(TTFullVideoObject ad) {
                fullVideoObject = ad;
                fullVideoObject.setFullScreenVideoAdInteractionListener(new TTFullVideoObject.FullVideoVsInteractionListener() {
                    @Override
                    public void onShow() {
                        Logger.log("FullVideoAd show");
                    }

                    @Override
                    public void onVideoBarClick() {
                        Logger.log("FullVideoAd bar click");
                    }

                    @Override
                    public void onClose() {
                        if (adListener != null) {
                            adListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.log("FullVideoAd complete");
                        if (adListener != null) {
                            adListener.onAdCompleted();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.log("FullVideoAd skipped");
                    }
                });
                // The ad is shown inside the load callback without waiting for onFullVideoCached,
                // and the field is cleared right after, so it never holds an ad past this
                // callback.
                fullVideoObject.showFullVideoVs(act, TTVfConstant.RitScenes.GAME_GIFT_BONUS, null);
                fullVideoObject = null;
            }
        });
    }

    //展示激励广告视频
    public void showRewardVideoAd(final Activity activity, String defaultId, final AdListener adListener) {
        UiHelper uiHelper = new UiHelper(activity);

        // defaultId is used unless the channel string, the version_vivo string and the user's
        // referer all equal the fixed values checked here, in which case a fixed id replaces it.
        String codeId = defaultId;
        if ("vivo".equals(uiHelper.appContext.getString("channel"))
                && "true".equals(uiHelper.appContext.getString("version_vivo"))
                && "684139".equals(uiHelper.appContext.getUserInfo().getReferer())) {
            codeId = "945157448";
        }

        Logger.log("穿山甲rewardVideoAd 使用的激励视频id：" + codeId);
        vfNative = TTVfSdk.getVfManager().createVfNative(activity);
        // The reward settings (3 of 元) and the UserId string are sent with the request. onRdVerify
        // below only logs the verification, so no reward is granted in this class.
        VfSlot adSlot = new VfSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("元") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(uiHelper.appContext.getString("UserId"))//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数,可选
                .setOrientation(1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        vfNative.loadRdVideoVr(adSlot, new TTVfNative.RdVideoVfListener() {
            @Override
            public void onError(int code, String message) {
                if (adListener != null) {
                    adListener.onAdError(code, message, 1);
                }
                Logger.log("穿山甲rewardVideoAd loaded fail:code=" + code + " message=" + message);
            }

            @Override
            public void onRdVideoCached() {
            }

            @Override
            public void onRdVideoVrLoad(TTRdVideoObject ad) {
                Logger.log("穿山甲rewardVideoAd loaded success");

                rewardVideoObject = ad;

                rewardVideoObject.setRdVrInteractionListener(new TTRdVideoObject.RdVrInteractionListener() {
                    @Override
                    public void onShow() {
                        if (adListener != null) {
                            adListener.onAdShow();
                        }
                        Logger.log("穿山甲rewardVideoAd onAdShow");
                    }

                    @Override
                    public void onVideoBarClick() {
                        if (adListener != null) {
                            adListener.onAdClick();
                        }
                        Logger.log("穿山甲rewardVideoAd onAdVideoBarClick");
                    }

                    @Override
                    public void onClose() {
                        if (adListener != null) {
                            adListener.onAdClose();
                        }
                        Logger.log("穿山甲rewardVideoAd onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (adListener != null) {
                            adListener.onAdCompleted();
                        }
                        Logger.log("穿山甲rewardVideoAd onVideoComplete");
                    }

                    // A playback error is reported as code -1 through onAdError, the same callback
                    // used for a load failure.
                    @Override
                    public void onVideoError() {
                        if (adListener != null) {
                            adListener.onAdError(-1, "获取广告失败，请稍后重试", 1);
                        }
                        Logger.log("穿山甲rewardVideoAd onVideoError");
                    }

                    @Override
                    public void onRdVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                           int errorCode, String errorMessage) {
                        Logger.log("穿山甲rewardVideoAd onRewardVerify :verify:"
                                + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.log("穿山甲rewardVideoAd onSkippedVideo");
                    }
                });

                //在获取到广告后展示,强烈建议在onRewardVideoCached回调后，展示广告，提升播放体验
                //该方法直接展示广告，如果不是最佳的展示时机（如在缓存完成的时机），影响用户体验
                if (rewardVideoObject != null) {
                    // Cleared right after showing, so the field holds the ad only during this
                    // callback.
                    rewardVideoObject.showRdVideoVr(activity);
                    rewardVideoObject = null;
                }
            }
        });
    }


    /**
     * Requests one banner express ad with the CSJBannerId id and renders it. A render success
     * stores the view in bannerView without showing it. group is touched only by the dislike
     * callback, which empties it when the user picks a reason.
     */
    public void loadBanner(final Activity activity, final ViewGroup group) {
        final UiHelper uiHelper = new UiHelper(activity);
        vfNative = TTVfSdk.getVfManager().createVfNative(activity);
        VfSlot adSlot = new VfSlot.Builder()
                .setCodeId(uiHelper.appContext.getString("CSJBannerId"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        vfNative.loadBnExpressVb(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log("穿山甲BannerAd onError1 : " + code + ", " + message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                Logger.log("穿山甲BannerAd onNativeExpressAdLoad");
                // A null or empty list returns early and leaves any earlier bannerView in place.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                expressObject = ads.get(0);

                expressObject.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                    @Override
                    public void onClicked(View view, int type) {
                    }

                    @Override
                    public void onShow(View view, int type) {
                        Logger.log("穿山甲BannerAd onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger.log("穿山甲BannerAd onRenderFail :" + msg + " " + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Logger.log("穿山甲BannerAd onRenderSuccess");
                        bannerView = view;
                    }
                });

                // bannerView is set only from onRenderSuccess above, so a failed render leaves any
                // earlier banner view in bannerView.
                expressObject.render();

                expressObject.setDislikeCallback(activity, new TTVfDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        Logger.log("穿山甲BannerAd setDislikeCallback onSelected " + position + " " + value);
                        group.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("穿山甲BannerAd setDislikeCallback onCancel");
                    }

                    @Override
                    public void onRefuse() {
                    }
                });
            }
        });
    }

    /**
     * Replaces group's contents with the stored banner. When the banner is disabled nothing
     * changes. When no banner has rendered yet, group is still emptied and onAdShow is not called.
     */
    public void showBanner(Activity activity, ViewGroup group, AdListener adListener) {
        if (!bannerEnabled) {
            return;
        }
        group.removeAllViews();
        if (bannerView != null) {
            group.addView(bannerView);

            if (adListener != null) {
                adListener.onAdShow();
            }
        }
    }

    /**
     * 加载成功后是否展示bannerVideo
     */
    private boolean bannerVideoEnabled;


    /**
     * 预加载好的bannerVideo视图
     */
    private View bannerVideoView;
    private int failCount;


    private int loadCount = 0;
    /**
     * 开始加载bannerVideo的时间，用于打印加载耗时
     */
    private long loadStartTime;

    /**
     * Loads one express ad with the CSJBannerVideoId id and renders it. Every successful render
     * stores the view for showPreloadedBannerVideo. Only when isInit is true and
     * bannerVideoEnabled is set does a render also replace group's contents and make view visible.
     */
    public void showBannerVideo(final Activity activity, final View view, final ViewGroup group, final boolean isInit) {
        // Defaults are 300 by 190. With bannerWidth 320 and bannerHeight 0 the defaults still
        // apply, because both values must be positive.
        float createWidth = 300;
        float createHeight = 190;
        if (bannerWidth > 0 && bannerHeight > 0) {
            createWidth = bannerWidth;
            createHeight = bannerHeight;
        }
        loadCount = 0;
        // Start time for the render-time logs. A new call before the previous render finishes
        // resets it, so a logged duration counts from the latest call.
        loadStartTime = System.currentTimeMillis();
        final UiHelper uiHelper = new UiHelper(activity);
        vfNative = TTVfSdk.getVfManager().createVfNative(activity);
        VfSlot adSlot = new VfSlot.Builder()
                .setCodeId(uiHelper.appContext.getString("CSJBannerVideoId"))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(createWidth, createHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        vfNative.loadNtExpressVn(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log("穿山甲showBannerVideo onError : " + code + ", " + message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                // A null or empty list returns early and keeps any earlier bannerVideoView.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressObject = ads.get(0);
                expressObject.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                    @Override
                    public void onClicked(View view, int type) {
                    }

                    @Override
                    public void onShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger.log("穿山甲bannerVideoAd render fail:" + (System.currentTimeMillis() - loadStartTime));
                    }

                    @Override
                    public void onRenderSuccess(View adView, float width, float height) {
                        Logger.log("穿山甲bannerVideoAd render suc:" + (System.currentTimeMillis() - loadStartTime));

                        bannerVideoView = adView;

                        if (isInit) {
                            if (bannerVideoEnabled) {
                                group.removeAllViews();
                                group.addView(bannerVideoView);
                                view.setVisibility(View.VISIBLE);
                                Logger.log("穿山甲bannerVideoAd render suc: and show with init=true");
                            } else {
                                Logger.log("穿山甲bannerVideoAd render suc:showVideoWhenLoadSuc=false");
                            }
                        } else {
                            Logger.log("穿山甲bannerVideoAd render suc:isinit=false");
                        }
                    }
                });
                // A dislike choice empties group, but bannerVideoView still holds the view, so a
                // later showPreloadedBannerVideo attaches it again.
                expressObject.setDislikeCallback(activity, new TTVfDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        group.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRefuse() {
                    }
                });

                // Both listeners are attached before rendering starts, so the render result always
                // reaches the interaction listener above.
                expressObject.render();
            }
        });
    }

    /**
     * Shows the view stored by showBannerVideo. With bannerVideoEnabled false nothing changes.
     * Otherwise group is emptied; if a view is stored it is attached, view is made visible and
     * onAdShow fires, and if not, view is set to GONE.
     */
    public void showPreloadedBannerVideo(final View view, final ViewGroup group, final AdListener adListener) {
        if (!bannerVideoEnabled) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        group.removeAllViews();
        if (bannerVideoView != null) {
            Logger.log("showCSJBannerVideo: preLoadView is not null");
            group.addView(bannerVideoView);
            if (adListener != null) {
                adListener.onAdShow();
            }
        } else {
            Logger.log("showCSJBannerVideo: preLoadView is null");
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Controls only showBanner; loadBanner still loads while this is false.
     */
    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    /**
     * Read both by showPreloadedBannerVideo and by a showBannerVideo render that ran with isInit
     * true.
     */
    public void setBannerVideoEnabled(boolean bannerVideoEnabled) {
        this.bannerVideoEnabled = bannerVideoEnabled;
    }

}
