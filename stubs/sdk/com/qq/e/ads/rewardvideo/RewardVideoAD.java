// Stand-in for the closed GDT ad SDK: a reward video that loads at once and whose show plays through to the reward and close.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        post(listener::onADLoad);
        post(listener::onVideoCached);
    }

    public void showAD() {
        post(listener::onADShow);
        post(listener::onADExpose);
        post(listener::onReward);
        post(listener::onVideoComplete);
        post(listener::onADClose);
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
