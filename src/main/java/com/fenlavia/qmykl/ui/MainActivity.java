package com.fenlavia.qmykl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.ActivityStack;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The main screen: the four tabs (game 0, working 1, income 2, mine 3) under one tab bar. Tabs are
 * shown and hidden, not replaced, so each keeps its state; the chosen tab is stored as tab_index.
 */
public class MainActivity extends Cocos2dxActivity {

    /**
     * An app download waiting to be started (extras DownUrl, ApkName, isShowProDialog,
     * isDeleteExist).
     */
    public Intent pendingIntent;
    private UiHelper app;
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = new UiHelper(this);
        ActivityStack.pushActivity(this);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_working),
                findViewById(R.id.tab_income), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> switchTab(index));
        }
        switchTab(0);
    }

    private Fragment createFragment(int index) {
        return null;
    }

    public void switchTab(int index) {
        app.appContext.putInt("tab_index", index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index && fragments[i] == null) {
                fragments[i] = createFragment(i);
                if (fragments[i] != null) transaction.add(R.id.main_content, fragments[i]);
            } else if (fragments[i] != null) {
                if (i == index) transaction.show(fragments[i]);
                else transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
