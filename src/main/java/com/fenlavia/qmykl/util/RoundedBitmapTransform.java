/*
 * Glide bitmap transformation that redraws each loaded image into a same-sized copy with rounded
 * corners. The radius is fixed in pixels at construction and is also folded into the cache id, so
 * transforms with different radii are cached separately.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Glide的圆角图片变换
 */
public class RoundedBitmapTransform  extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    /**
     * 圆角半径
     */
    private float cornerRadius;

    public RoundedBitmapTransform(Context context, int cornerRadiusDp) {
        super(context);
        // Converts dp to px with system density. Each instance keeps its own radius for drawing and
        // getId.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * cornerRadiusDp;
    }


    /**
     * The target width and height are ignored; the output always matches the input bitmap's size.
     */
    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int width, int height) {
        return roundBitmap(pool, toTransform);
    }


    private Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        // A pooled ARGB_8888 bitmap of matching size is reused when one is available, otherwise a
        // new one is allocated.
        Bitmap result = pool.get(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bmp,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
        // The shader paints the source only inside the rounded rectangle, so the corners outside
        // it are left undrawn.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Example: 8dp at density 3 gives a radius of 24, so the id ends in 24.
        return getClass().getName() + Math.round(cornerRadius);
    }

}
