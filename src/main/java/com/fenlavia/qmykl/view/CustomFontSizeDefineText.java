/*
 * A TextView that reads single-argument setTextSize values as dp instead of sp.
 */
package com.fenlavia.qmykl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose size is given in dp, so the system font scale does not change it.
 */
public class CustomFontSizeDefineText extends TextView {

    public CustomFontSizeDefineText(Context context) {
        super(context);
    }

    public CustomFontSizeDefineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextSize(float size) {
        // The call goes to the two-argument overload, which is not overridden, so it does not
        // recurse. For example, 14 becomes 14 dp.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
