// Stand-in for the closed CSJ ad SDK: an express (banner/native) ad (never delivered here: those loads report "no ad").
package com.bykv.vk.openvk;

import android.app.Activity;
import android.view.View;

public interface TTNtExpressObject {

    void setExpressInteractionListener(ExpressNtInteractionListener listener);

    void render();

    void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback);

    interface ExpressNtInteractionListener {

        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
