/*
 * Brackets a request: onStart before sending, onFinish once it ends or is not sent.
 */
package com.fenlavia.qmykl.newnetframwork.callback;

public interface LifecycleCallback {
     void onStart();
     void onFinish();
}
