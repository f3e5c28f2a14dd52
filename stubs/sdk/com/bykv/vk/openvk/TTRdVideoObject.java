// Stand-in for the closed CSJ ad SDK: a reward video whose show reports shown, then, after playing for a
// moment, complete, verified and closed.
package com.bykv.vk.openvk;

import android.app.Activity;

public class TTRdVideoObject {

    private final int rewardAmount;
    private final String rewardName;
    private RdVrInteractionListener listener;

    TTRdVideoObject(int rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public void setRdVrInteractionListener(RdVrInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no video is shown, unlike the real SDK, and the reward is always
     * verified, using the amount and name given at construction.
     */
    public void showRdVideoVr(Activity activity) {
        RdVrInteractionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        TTVfNative.post(listener::onShow);
        TTVfNative.postAfterPlaying(listener::onVideoComplete,
                () -> listener.onRdVerify(true, rewardAmount, rewardName, 0, ""), listener::onClose);
    }

    public interface RdVrInteractionListener {

        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onVideoError();

        void onRdVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMessage);

        void onSkippedVideo();
    }
}
