/*
 * Keeps one SharedPreferences file for the SDK behind a lazily created singleton. getInstance uses
 * double-checked locking on a volatile field, so concurrent first callers build only one instance.
 * Construction reads CommonUtils.getApplication, so SdkInitializer.init must have run first.
 */
package com.fenlavia.xianwan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences统一地方
 */

public class PrefsStore {


    private static volatile PrefsStore instance;
    private boolean useApply = false;
    private final SharedPreferences prefs;

    public PrefsStore() {
        prefs = CommonUtils
                .getApplication()
                .getSharedPreferences("xian_wan_sp_config_table", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        PrefsStore inst = instance;
        if (inst == null) {
            synchronized (PrefsStore.class) {
                inst = instance;
                if (inst == null) {
                    inst = new PrefsStore();
                    instance = inst;
                }
            }
        }
        return inst;
    }

    public void putString(String key, String value) {
        if (useApply) {
            prefs.edit().putString(key, value).apply();
        } else {
            // useApply starts false, so writes use commit, which blocks until the value is written
            // to disk.
            prefs.edit().putString(key, value).commit();
        }
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
