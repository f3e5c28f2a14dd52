// Stand-in for the closed CSJ ad SDK: the "dislike" answer of an express ad.
package com.bykv.vk.openvk;

public interface TTVfDislike {

    interface DislikeInteractionCallback {

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
