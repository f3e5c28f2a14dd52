package com.fenlavia.qmykl.duoyougame;

import android.os.Bundle;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.R;

/**
 * Opened by a working-tab banner whose type is not 0, with no extras: a titled web screen.
 * Nothing in the app names the page it shows, so it loads none.
 */
public class WebViewActivity extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwweb);
        setTitleText("游戏");
    }
}
