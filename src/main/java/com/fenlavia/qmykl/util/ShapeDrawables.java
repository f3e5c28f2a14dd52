package com.fenlavia.qmykl.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawables {

    /**
     * 创建圆角矩形的Drawable,支持单色
     * @param context Context
     * @param cornerRadius 圆角半径
     * @param solidColor 填充色
     * @param strokeWidth 描边
     * @param strokeColor 描边颜色
     */
    public static GradientDrawable createRoundRectDrawable(Context context, float cornerRadius, int solidColor, float strokeWidth, int strokeColor) {
        // Radius and stroke are given in dp and scaled by density. The stroke is truncated: 1.5dp
        // at density 1.5 is 2.25, which becomes 2 px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadius(cornerRadius * density);
        shape.setStroke((int) (strokeWidth * density), strokeColor);
        return shape;
    }



    /**
     * 创建按各角分别设置圆角的Drawable,支持单色
     * @param context Context
     * @param rids 各角圆角半径
     * @param solidColor 填充色
     * @param strokeWidth 描边
     * @param strokeColor 描边颜色
     */
    public static GradientDrawable createCornerRadiiDrawable(Context context, float[] rids, int solidColor, float strokeWidth, int strokeColor) {
        // Only the stroke width is scaled. The rids values go to setCornerRadii unchanged, in
        // pixels, as 8 values, two per corner, starting top-left and going clockwise.
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = strokeWidth * density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadii(rids);
        shape.setStroke((int) strokeWidth, strokeColor);
        return shape;
    }


}
