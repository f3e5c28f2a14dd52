// Stand-in for the closed GDT ad SDK: a reward video that loads at once and whose show plays for a moment, then
// reports the reward and close; a run may have the user close the next video at once, without reward.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {

    private static final long PLAY_MILLIS = 2000;
    private final RewardVideoADListener listener;
    /**
     * Not in the GDT API: the next showAD then closes without reward and clears the flag.
     */
    public static boolean closeEarly;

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
        if (closeEarly) {
            closeEarly = false;
            post(listener::onADClose);
            return;
        }
        new Thread(() -> {   // the video plays for a moment of real time, as a real one takes its time
            try {
                Thread.sleep(PLAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            post(listener::onReward);
            post(listener::onVideoComplete);
            post(listener::onADClose);
        }).start();
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
