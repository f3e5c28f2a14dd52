// Stand-in for the Cocos2d-x engine's JavaScript bridge (engine not rebuilt): each script is logged on one line, tag "cocos".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "cocos";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
