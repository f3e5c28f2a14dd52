/*
 * Keys of Config's map: API_HOST is stored as the constant, APPLICATION_CONTEXT and CONFIG_READY
 * by name.
 */
package com.fenlavia.qmykl.newnetframwork.config;

public enum ConfigKeys {
    API_HOST,
    APPLICATION_CONTEXT,
    INTERCEPTOR,
    CONFIG_READY
}
