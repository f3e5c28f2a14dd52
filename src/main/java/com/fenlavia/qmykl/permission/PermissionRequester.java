/*
 * Requests Android runtime permissions through AndPermission and turns the result into a
 * two-method callback, with onSucceed leading to onGranted and onFailed to onDenied. The requester
 * registers itself as the library listener, so results arrive at these overrides, and each is
 * forwarded only when a callback was supplied and the request code matches.
 */
package com.fenlavia.qmykl.permission;

import android.content.Context;

import com.fenlavia.qmykl.util.Logger;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 动态申请权限实现类
 */
public class PermissionRequester implements PermissionListener {

    private Context context;
    /**
     * May be null; results are then only logged and nothing else happens.
     */
    private PermissionCallback callback;

    public PermissionRequester(Context context, PermissionCallback callback) {
        // Keeps the application context rather than the one passed in, so the requester holds no
        // reference to a short-lived screen context; a null context throws here.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * 动态申请权限
     * @param permissions 权限
     */
    public void requestPermissions(String... permissions) {
        // Request code 100 must match the checks in onSucceed and onFailed; results with any other code are
        // logged and ignored.
        AndPermission.with(context)
                .requestCode(100)
                .permission(permissions)
                .callback(this)
                .start();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        Logger.log("定位权限：onSucceed————" + requestCode);
        if (requestCode == 100 && callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        Logger.log("定位权限：onFailed——————" + requestCode);
        if (requestCode == 100 && callback != null) {
            callback.onDenied();
        }
    }

    public interface PermissionCallback {
        void onDenied();

        void onGranted();
    }
}
