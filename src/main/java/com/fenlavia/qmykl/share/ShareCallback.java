/*
 * Pair of outcome callbacks that ShareHelper's shareListener calls when a share ends.
 */
package com.fenlavia.qmykl.share;

public interface ShareCallback {
    /**
     * 分享成功回调
     */
    void success();

    /**
     * 分享失败回调
     */
    void fail();
}
