/*
 * Receives a successful result: a raw String, a JSONObject or a JSONArray.
 */
package com.fenlavia.qmykl.newnetframwork.callback;

public interface DataCallback<T> {
     void onData(T data);
}
