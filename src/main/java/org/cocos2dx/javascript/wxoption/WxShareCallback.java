/*
 * Tells WxManager's caller whether a share succeeded or failed.
 */
package org.cocos2dx.javascript.wxoption;

public interface WxShareCallback {
    void success();
    void fail();
}
