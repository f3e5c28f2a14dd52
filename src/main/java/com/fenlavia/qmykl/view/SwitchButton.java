/*
 * A self-drawn toggle. performClick flips the state through toggle, which redraws and notifies the
 * listener. setChecked redraws only on a real change and never notifies, so code can restore a
 * saved state without firing the listener. The default size is 50×30 dp, and drawing uses the
 * padded area.
 */
package com.fenlavia.qmykl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob on the right
 * when on and on the left when off. A click toggles it and tells the listener; setChecked only
 * sets the state, without telling the listener.
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = 0xff24B58C;
    private static final int COLOR_OFF = 0xffdddddd;

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        // Every constructor chains to the three-argument one, so setClickable always runs.
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A clickable view turns taps into performClick, which is where the toggle happens.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener already sees the new
        // state.
        toggle();
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void toggle() {
        checked = !checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes an EXACTLY size as given, caps the default at an AT_MOST limit, and
        // keeps the default when UNSPECIFIED. At density 2 the default is 100×60 px.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The track ends are half-circles of radius h/2, and the knob centre sits one radius in
        // from the chosen end.
        float radius = h / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob is inset by h/15, but at least 2 px. For example, h 60 gives radius 30 and knob
        // radius 26.
        float knobRadius = radius - Math.max(2f, h / 15f);
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
