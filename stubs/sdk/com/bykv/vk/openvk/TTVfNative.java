// Stand-in for the closed CSJ ad SDK: splash and express loads report "no ad"; video loads deliver a video that plays through
// (a reward video for a moment of real time).
package com.bykv.vk.openvk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTVfNative {

    private static final int NO_AD = 1;
    private static final String NO_AD_MESSAGE = "no ad";
    private static final long PLAY_MILLIS = 2000;

    TTVfNative() {
    }

    public void loadSphVs(VfSlot slot, SphVfListener listener, int timeout) {
        post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadBnExpressVb(VfSlot slot, NtExpressVfListener listener) {
        post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadNtExpressVn(VfSlot slot, NtExpressVfListener listener) {
        post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadFullVideoVs(VfSlot slot, FullScreenVideoAdListener listener) {
        TTFullVideoObject video = new TTFullVideoObject();
        post(() -> listener.onFullVideoVsLoad(video));
        post(listener::onFullVideoCached);
    }

    public void loadRdVideoVr(VfSlot slot, RdVideoVfListener listener) {
        TTRdVideoObject video = new TTRdVideoObject(slot.rewardAmount, slot.rewardName);
        post(() -> listener.onRdVideoVrLoad(video));
        post(listener::onRdVideoCached);
    }

    static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Posts the steps once a reward video has played for a moment, as a real one takes its time. */
    static void postAfterPlaying(Runnable... steps) {
        new Thread(() -> {
            try {
                Thread.sleep(PLAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (Runnable step : steps) post(step);
        }).start();
    }

    public interface SphVfListener {

        void onError(int code, String message);

        void onTimeout();

        void onSphVsLoad(TTSphObject ad);
    }

    public interface NtExpressVfListener {

        void onError(int code, String message);

        void onNtExpressVnLoad(List<TTNtExpressObject> ads);
    }

    public interface FullScreenVideoAdListener {

        void onError(int code, String message);

        void onFullVideoVsLoad(TTFullVideoObject ad);

        void onFullVideoCached();
    }

    public interface RdVideoVfListener {

        void onError(int code, String message);

        void onRdVideoVrLoad(TTRdVideoObject ad);

        void onRdVideoCached();
    }
}
