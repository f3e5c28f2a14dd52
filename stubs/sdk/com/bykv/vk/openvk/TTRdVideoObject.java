// Stand-in for the closed CSJ ad SDK: a reward video whose show reports shown, complete, verified and closed.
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

    public void showRdVideoVr(Activity activity) {
        RdVrInteractionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        TTVfNative.post(listener::onShow);
        TTVfNative.post(listener::onVideoComplete);
        TTVfNative.post(() -> listener.onRdVerify(true, rewardAmount, rewardName, 0, ""));
        TTVfNative.post(listener::onClose);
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
