/*
 * Process-wide tap throttle: one static timestamp, guarded by the class lock, is shared by every
 * caller.
 */
package com.fenlavia.qmykl.util;

import android.os.SystemClock;

/**
 * Debounce for taps: a tap is allowed when at least the given time has passed since the last
 * allowed one. One shared clock for all callers.
 */
public class ClickUtils {

    private static long lastClickTime = 0;

    public static boolean canClick() {
        return canClick(1000);
    }

    public static synchronized boolean canClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        // The first call always passes. With ms 1000, a tap 400 ms after the last allowed one is
        // refused and leaves the clock unchanged.
        if (lastClickTime != 0 && now - lastClickTime < ms) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
