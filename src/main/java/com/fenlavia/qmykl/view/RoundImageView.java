/*
 * An ImageView that clips its drawing to an oval or a rounded rectangle, rebuilt on each onDraw
 * from the current size. Only the Context constructor exists, so the view is created in code and
 * configured with setType and setBorderRadius.
 */
package com.fenlavia.qmykl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle (type 0) or to rounded corners (type 1, radius in dp).
 */
public class RoundImageView extends ImageView {
    private int type;
    private int borderRadius = 10;
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setBorderRadius(int borderRadiusDp) {
        this.borderRadius = borderRadiusDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        if (type == 0) {
            // On a non-square view the oval becomes an ellipse, not a circle.
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            // Example: the default 10 dp at density 3 gives a 30 px corner radius.
            float radius = borderRadius * getResources().getDisplayMetrics().density;
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
