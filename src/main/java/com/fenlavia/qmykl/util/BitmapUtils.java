/*
 * Renders a view into a bitmap of a given size: it measures and lays out the view at exactly w by
 * h, then copies its drawing cache.
 */
package com.fenlavia.qmykl.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;

public class BitmapUtils {
    @SuppressLint("ResourceAsColor")
    public static Bitmap createViewBitmap(View v,int w,int h){
        Bitmap bmp = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0,0,v.getMeasuredWidth(),v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        Bitmap bm=null;
        if(bitmap!=null){
            // The copy is needed because the cache bitmap belongs to the view and
            // destroyDrawingCache frees it; a null cache gives a null result.
            bm = Bitmap.createBitmap(bitmap,0,0,w,h);
            v.destroyDrawingCache();
        }
        return bm;
    }
}
