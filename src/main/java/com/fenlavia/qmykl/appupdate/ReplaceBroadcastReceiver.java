/*
 * Handles package install and removal broadcasts by comparing the affected package name with names
 * stored in the AppContext. An install stores the name under "startPackageName" and, when it
 * matches the "TQBPackage" value and is not the plugin package, posts "update_working_finish" on
 * the EventBus. Removing the plugin package clears its stored bean and shows a toast.
 */
package com.fenlavia.qmykl.appupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.Logger;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

    private Context context;
    public ReplaceBroadcastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("ReplaceBroadcastReceiver action：" + action);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            AppContext appContext = (AppContext) context.getApplicationContext();
            // For package broadcasts the data is a package: URI, and its scheme-specific part is
            // the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            appContext.putString("startPackageName", packageName);
            Logger.log("新增包名：" + packageName);
            // The event fires only for the update target, so installing the plugin package never
            // counts as a finished update.
            if (!appContext.getString("PluginPackage").equals(packageName) && packageName.equals(appContext.getString("TQBPackage"))) { // App安装完成
                EventBus.getInstance().post("update_working_finish");
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            AppContext appContext = (AppContext) context.getApplicationContext();
            if (appContext.getString("PluginPackage").equals(packageName)) {
                // Setting "PluginBean" to null drops the stored plugin data once its package is
                // gone.
                appContext.putSerializable("PluginBean", null);
                Toast.makeText(context, "钥匙卸载成功！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
