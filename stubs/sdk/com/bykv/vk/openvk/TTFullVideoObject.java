// Stand-in for the closed CSJ ad SDK: a full-screen video whose show reports shown, complete and closed.
package com.bykv.vk.openvk;

import android.app.Activity;

public class TTFullVideoObject {

    private FullVideoVsInteractionListener listener;

    TTFullVideoObject() {
    }

    public void setFullScreenVideoAdInteractionListener(FullVideoVsInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity, scene and scene name are ignored and nothing is shown, unlike the real SDK;
     * the stub only posts the three callbacks.
     */
    public void showFullVideoVs(Activity activity, TTVfConstant.RitScenes scene, String sceneName) {
        FullVideoVsInteractionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        TTVfNative.post(listener::onShow);
        TTVfNative.post(listener::onVideoComplete);
        TTVfNative.post(listener::onClose);
    }

    public interface FullVideoVsInteractionListener {

        void onShow();

        void onVideoBarClick();

        void onClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
