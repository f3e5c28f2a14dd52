/*
 * Converts between dp and pixels using the system display density, and reads screen and status-bar
 * sizes. Conversions round to the nearest whole number, and the size getters query the display or
 * resources on each call.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class DisplayUtil {

    private static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");

    private static Resources system = Resources.getSystem();

    /**
     * dp转px
     */
    public static int dpToPx(float dpVal) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5,
        // so 28px.
        return (int) (dpVal * system.getDisplayMetrics().density + 0.5f);
    }

    /**
     * px转dp
     */
    public static int pxToDp(float pxVal) {
        // Same rounding the other way: 28px at density 2.75 is about 10.18, and adding 0.5 then
        // truncating gives 10dp.
        return (int) (pxVal / system.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取状态栏高度,失败时返回75
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 75;
        try {
            // Reads the resource id of the internal status_bar_height dimension by reflection and
            // resolves it through the context's resources; any failure is printed and returns the
            // default of 75.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }


}
