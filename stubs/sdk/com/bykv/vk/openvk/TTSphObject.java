// Stand-in for the closed CSJ ad SDK: a splash ad (never delivered here: splash loads report "no ad").
package com.bykv.vk.openvk;

import android.view.View;

public interface TTSphObject {

    View getSplashView();

    void setSplashInteractionListener(VfInteractionListener listener);

    interface VfInteractionListener {

        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onSkip();

        void onTimeOver();
    }
}
