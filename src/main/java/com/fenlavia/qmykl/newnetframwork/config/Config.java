/*
 * Process-wide key-value store for network settings, read through ConfigHelper. All values live in
 * one static map. Every read fails until markReady stores true under the name of CONFIG_READY.
 */
package com.fenlavia.qmykl.newnetframwork.config;

import java.util.HashMap;

public class Config {
    public static final HashMap<Object, Object> values = new HashMap<>();

    /**
     * Runs once, on the first getInstance call, and seeds the ready flag as false.
     */
    private Config() {
        values.put(ConfigKeys.CONFIG_READY.name(), false);
    }

    public static Config getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final Config instance = new Config();
    }

    final HashMap<Object, Object> getValues() {
        return values;
    }

    // 返回自身，便于链式调用
    public final Config setApiHost(String apiHost) {
        // Stored under the enum constant itself, which is the key ApiClient reads; a String key
        // with the same name would not match.
        values.put(ConfigKeys.API_HOST, apiHost);
        return this;
    }

    public final void markReady() {
        values.put(ConfigKeys.CONFIG_READY.name(), true);
    }

    private void checkReady() {
        final boolean isReady = (boolean) values.get(ConfigKeys.CONFIG_READY.name());
        if (!isReady) {
            throw new RuntimeException("Configuration is not ready,call configure()");
        }
    }

    /**
     * Throws RuntimeException before markReady and NullPointerException for a missing key. The
     * cast is unchecked, so a wrong type fails only where the caller assigns the result.
     */
    final <T> T getValue(Object key) {
        checkReady();
        Object value = values.get(key);
        if (value == null) {
            throw new NullPointerException("getvalue is null");
        } else {
            return (T) value;
        }
    }

}
