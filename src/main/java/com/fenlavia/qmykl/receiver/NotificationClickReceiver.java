/*
 * Turns a notification tap into an activity launch. It reads a NotifyBean extra from the
 * broadcast. When ActivityStack counts no activity, it starts the app's launcher activity carrying
 * that bean; otherwise NotificationHelper.buildLaunchIntent picks the target.
 */
package com.fenlavia.qmykl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlavia.qmykl.bean.NotifyBean;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NotificationHelper;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logMessage("NotificationClickReceiver", "userClick:我被点击啦！！！ ");
        try {

            NotifyBean notifyBean = (NotifyBean) intent.getSerializableExtra("notifyBean");
            // Taps that carry no bean are ignored, so no activity starts.
            if (notifyBean == null) return;

            // With no activity counted, the bean rides on the launcher intent so the app can act
            // on it once started.
            if (ActivityStack.getActivityCount() == 0){
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtra("notifyBean", notifyBean);
                // NEW_TASK is required because a receiver's context is not an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }else {
                Intent launchIntent = NotificationHelper.buildLaunchIntent(context, notifyBean);
                // A null intent from the helper means there is nothing to open.
                if (launchIntent == null) return;
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }catch (Exception ignored){}

    }
}
