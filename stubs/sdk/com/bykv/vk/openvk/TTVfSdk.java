// Stand-in for the closed CSJ ad SDK: init records nothing; the manager makes loaders that serve no ads.
package com.bykv.vk.openvk;

import android.content.Context;

public class TTVfSdk {

    private static final TTVfManager MANAGER = new TTVfManager();

    public static void init(Context context, TTVfConfig config) {
    }

    public static TTVfManager getVfManager() {
        return MANAGER;
    }
}
