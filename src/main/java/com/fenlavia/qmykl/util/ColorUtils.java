/*
 * Replaces a colour's alpha and keeps its red, green and blue; for example, alpha 128 on
 * 0xFFFF0000 gives 0x80FF0000.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.graphics.Color;

public class ColorUtils {
    public static int getAlphaColor(Context context, int alpha, int resId) {
        int color = context.getResources().getColor(resId) ;
        color = setColorAlpha(alpha, color);
        return color;
    }

    public static int setColorAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
