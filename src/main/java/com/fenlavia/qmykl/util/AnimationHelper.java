/*
 * Plays a short bounce on a view through one shared helper that is created on first use.
 */
package com.fenlavia.qmykl.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {

    private static AnimationHelper instance;

    public static AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    public void playBounce(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes go 0.9, 1.1, 0.9 and end at 1.0, so the view returns to its normal size; the
        // two animators run together for 400ms.
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",0.9f, 1.1f, 0.9f,1.0f);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",0.9f, 1.1f, 0.9f,1.0f);
        animatorSet.setDuration(400);
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.start();
    }
}
