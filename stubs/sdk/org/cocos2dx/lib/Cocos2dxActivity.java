// Stand-in for the Cocos2d-x engine's activity (engine not rebuilt): a support FragmentActivity; GL-thread work runs on the UI thread.
package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
