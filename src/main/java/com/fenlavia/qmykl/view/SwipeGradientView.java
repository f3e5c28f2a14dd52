/*
 * Adds no drawing or behaviour to View. The constructors that take an AttributeSet only pass
 * through, which lets layout XML inflate it with its attributes.
 */
package com.fenlavia.qmykl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view placed over the game in the home layout; it draws only its XML background.
 */
public class SwipeGradientView extends View {

    public SwipeGradientView(Context context) {
        super(context);
    }

    public SwipeGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
