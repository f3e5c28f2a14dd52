/*
 * Receives a server-reported failure code and message from ResponseObserver.
 */
package com.fenlavia.qmykl.newnetframwork.callback;

public interface ErrorCallback {
    void onError(int code, String err);
}
