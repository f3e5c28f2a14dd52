/*
 * Ad lifecycle events; in the shown callers, CsjAdManager passes type 1 to onAdError and
 * RewardVideoManager passes 2.
 */
package com.fenlavia.qmykl.share.ad;

/**
 * ad回调
 */
public interface AdListener {
    void onAdError(int code, String message, int type);

    /**
     * 点击了，或者打开了详情页，或者点击了下载等连接跳转
     */
    void onAdClick();

    /**
     * 准备不显示了，要关闭了
     */
    void onAdClose();

    /**
     * 播放完毕
     */
    void onAdCompleted();

    /**
     * 显示了
     */
    void onAdShow();
}
