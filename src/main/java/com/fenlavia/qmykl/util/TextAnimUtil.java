/*
 * Animates a number shown in a TextView from min to max over a set time, rewriting the text on
 * each frame. Each update builds a DecimalFormat from the requested decimals or pattern and turns
 * the animated fraction into a value with FloatEvaluator, so the animator's own value is not read.
 * ValueAnimator.start needs a thread with a Looper, normally the UI thread that owns the view.
 */
package com.fenlavia.qmykl.util;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TextAnimUtil {

    // 浮点格式数字动画
    public static void animateFloatWithPrefix(final TextView textView, final String prefix, final float min, final float max,
                                              final int decimals) {
        ValueAnimator floatAnim = ValueAnimator.ofFloat(min, max);
        floatAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: decimals 2 builds "##############0.00", so 3.14159 shows as "3.14",
                // while decimals 0 adds no separator and shows whole numbers. The fraction already
                // carries the default interpolator's easing, so the count speeds up and then slows
                // down.
                String formatText = "##############0";
                if (decimals > 0) {
                    formatText += ".";
                }
                for (int i = 0; i < decimals; i++) {
                    formatText += "0";
                }
                final FloatEvaluator floatEvaluator = new FloatEvaluator();
                final DecimalFormat df = new DecimalFormat(
                        formatText);
                float value = floatEvaluator.evaluate(
                        animation.getAnimatedFraction(), min, max);

                // A null textView is tolerated: the animation still runs, but nothing is written.
                if (textView != null) {
                    textView.setText(prefix + df.format(value));
                }
            }
        });
        floatAnim.setDuration(500);
        floatAnim.start();
    }

    // 浮点格式数字动画
    public static void animateFloat(final TextView textView, final float min, final float max, final int decimals) {
        // Runs for 500 ms and shows only the number; for example min 0, max 1.5 and decimals 1 end
        // on "1.5".
        ValueAnimator floatAnim = ValueAnimator.ofFloat(min, max);
        floatAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String formatText = "##############0";
                if (decimals > 0) {
                    formatText += ".";
                }
                for (int i = 0; i < decimals; i++) {
                    formatText += "0";
                }
                final FloatEvaluator floatEvaluator = new FloatEvaluator();
                final DecimalFormat df = new DecimalFormat(
                        formatText);
                float value = floatEvaluator.evaluate(
                        animation.getAnimatedFraction(), min, max);

                if (textView != null) {
                    textView.setText(df.format(value));
                }
            }
        });
        floatAnim.setDuration(500);
        floatAnim.start();
    }

    public static void animateInteger(final TextView textView, final int min, final int max) {
        // Groups thousands with no decimals, so 12345 ends as "12,345" after 500 ms in a locale
        // that groups with commas.
        animateIntegerWithPattern(textView, "###,###,###,###,###,###,###,##0", min, max, 500);
    }

    public static void animateIntegerWithPattern(final TextView textView, final String formatText, final int min, final int max,
                                                 final int duration) {
        // Example: min 0 and max 1000 at fraction 0.5 give 500.0, printed through formatText; a
        // pattern with no decimals rounds the float half-even.
        ValueAnimator floatAnim = ValueAnimator.ofInt(min, max);
        floatAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final FloatEvaluator floatEvaluator = new FloatEvaluator();
                final DecimalFormat df = new DecimalFormat(
                        formatText);
                float value = floatEvaluator.evaluate(
                        animation.getAnimatedFraction(), min, max);

                // Once the play time passes duration, max itself is shown as the final text.
                // Unlike the float versions, textView must not be null here.
                if (animation.getCurrentPlayTime() > duration) {
                    textView.setText(df.format(max));
                } else {
                    textView.setText(df.format(value));
                }
            }
        });
        floatAnim.setDuration(duration);
        floatAnim.start();
    }

}
