/*
 * Static entry points to the Config singleton. init stores the application context and returns
 * Config so that setApiHost and markReady can be chained. getValue reads values through Config's
 * ready check.
 */
package com.fenlavia.qmykl.newnetframwork.config;

import android.content.Context;

public class ConfigHelper {
    public static Config init(Context context) {
        Config.getInstance().getValues().put(ConfigKeys.APPLICATION_CONTEXT.name(), context.getApplicationContext());
        return Config.getInstance();
    }

    public static Config getConfig() {
        return Config.getInstance();
    }
    public static <T> T getValue(Object key) {
        return getConfig().getValue(key);
    }
}
