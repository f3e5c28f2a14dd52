// Stand-in for the closed CSJ ad SDK: the constants the app names.
package com.bykv.vk.openvk;

public class TTVfConstant {

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
