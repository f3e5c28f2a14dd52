/*
 * Declares the three-outcome callback that requests and logins report through.
 */
package com.fenlavia.qmykl.util.netUtil;

public class NetCallbacks {

    public interface Callback {

        void onSuccess(String data);

        void onFail(int errorCode, String errorMsg);

        void onNetError(String errorMsg);
    }


}
