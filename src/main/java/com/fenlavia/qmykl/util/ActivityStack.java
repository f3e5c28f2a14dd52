/*
 * Keeps one process-wide stack of activities that callers push as they start, so code elsewhere
 * can finish some or all of them or close the app. The stack is a static field shared by every
 * caller. It iterates from the oldest push to the newest, and nothing stops the same activity from
 * being pushed twice.
 */
package com.fenlavia.qmykl.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.fenlavia.qmykl.ui.MainActivity;

import java.util.Stack;

public class ActivityStack {

    private static Stack<Activity> activityStack = new Stack<Activity>();

    public static int getActivityCount() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.size();
        }
        return 0;
    }

    public static void pushActivity(Activity activity) {
        activityStack.push(activity);
        printActivityStack();
    }

    public static void printActivityStack() {
        for (Activity activity : activityStack) {
            Logger.log("" + activity.getClass().getName());
        }
    }

    /**
     * 移除并结束指定的activity
     */
    public static void removeActivity(Activity activity) {
        // Stack.remove drops only the first matching entry, so an activity pushed twice keeps one
        // entry. finish is skipped when the activity is already finishing.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有activity
     */
    public static void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 依次结束栈顶的activity，直至MainActivity
     */
    public static void finishActivitiesUntilMain() {
        // Pops and finishes activities from the top until a MainActivity appears. That one is
        // pushed back, which logs the stack again. If no MainActivity exists, the stack ends
        // empty.
        Activity activity;
        while (true) {
            activity = activityStack.empty() ? null : activityStack.pop();
            if (activity == null || activity instanceof MainActivity) {
                break;
            }
            activity.finish();
        }
        if (activity != null) {
            pushActivity(activity);
        }
    }

    /**
     * 退出应用程序
     */
    public static void exitApp(Context context) {
        try {
            finishAllActivities();
            ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).killBackgroundProcesses(context
                    .getPackageName());

            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
