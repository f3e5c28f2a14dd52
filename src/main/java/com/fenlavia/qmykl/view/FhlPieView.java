/*
 * A custom view that draws a pie. setPercents stores four values and invalidates the view. onDraw
 * paints a full grey disc, then four coloured wedges clockwise from the top at 3.6 degrees per
 * percent. The wedges are clamped so their total never passes a full turn.
 */
package com.fenlavia.qmykl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of the guaranteed-dragon progress: the four parts (invites, ads, second-level invites,
 * team income) are whole percents of the full circle, drawn one after the other from the top;
 * the part not reached yet stays grey.
 */
public class FhlPieView extends View {

    private static final int COLOR_REST = 0xffeeeeee;
    private static final int[] COLORS = {0xffFF6829, 0xff24B58C, 0xffF5A623, 0xff137EE8};

    /**
     * Indexed to match COLORS; the values are percents, not fractions.
     */
    private final float[] percents = new float[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FhlPieView(Context context) {
        super(context);
    }

    public FhlPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FhlPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercents(int invite, int ad, int invite2, double accActive) {
        percents[0] = invite;
        percents[1] = ad;
        percents[2] = invite2;
        percents[3] = (float) accActive;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The pie uses the smaller side of the padded area and is centred in the larger one. For
        // example, a 300×200 area gives a 200 circle shifted 50 to the right.
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        rect.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_REST);
        canvas.drawOval(rect, paint);

        float start = -90f;
        for (int i = 0; i < percents.length; i++) {
            // Negative percents count as zero; 25 gives a 90 degree sweep.
            float sweep = Math.max(0f, percents[i]) * 3.6f;
            // Start is -90 (the top), so 270 completes the turn. For example, parts 60 and 50
            // sweep 216 degrees, then only 144 more, and every later part draws nothing.
            if (start + sweep > 270f) {
                sweep = 270f - start;
            }
            if (sweep <= 0f) {
                continue;
            }
            paint.setColor(COLORS[i]);
            canvas.drawArc(rect, start, sweep, true, paint);
            start += sweep;
        }
    }
}
