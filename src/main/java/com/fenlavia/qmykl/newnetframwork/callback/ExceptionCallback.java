/*
 * Receives exceptions; isNet is true only for connection, timeout and unknown-host failures.
 */
package com.fenlavia.qmykl.newnetframwork.callback;

public interface ExceptionCallback {
    /**
     * @param isNet 是否是网络问题
     */
    void onException(Throwable throwable, boolean isNet);
}
