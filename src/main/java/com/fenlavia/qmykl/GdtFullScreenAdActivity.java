/*
 * Shows a full-screen container layout that closes itself after 6 seconds. The back key is
 * swallowed while blockBack is true, and it starts true. onDestroy cancels the pending close and
 * clears the container.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class GdtFullScreenAdActivity extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdtfullscreen_ad);
        adContainer= (FrameLayout)findViewById(R.id.container);
        scheduleFinish();
    }

    FrameLayout adContainer;

    /**
     * The timer is posted only when the container view was found, so without it no automatic close
     * is scheduled.
     */
    private void scheduleFinish(){
        if (adContainer != null) {
            app.handler.postDelayed(finishRunnable,
                    6 * 1000);
        }
    }

    Runnable finishRunnable = new Runnable() {


        @Override
        public void run() {
            finish();
        }
    };

    boolean blockBack = true;// 为 true 时拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            // Returning true consumes the back key, so pressing back does not finish the activity.
            return blockBack?blockBack:super.onKeyDown(keyCode, event);
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable from the shared app handler stops it from calling finish after the
        // activity is already gone, for example when it is closed before 6 seconds.
        app.handler.removeCallbacks(finishRunnable);
        if (adContainer != null) adContainer.removeAllViews();

    }
}
