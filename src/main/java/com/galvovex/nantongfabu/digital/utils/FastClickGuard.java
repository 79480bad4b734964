/*
 * One process-wide timestamp is shared by every caller, so a tap on any screen counts against taps
 * on all of them.
 */
package com.galvovex.nantongfabu.digital.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps.
 */
public class FastClickGuard {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = Long.MIN_VALUE;

    /**
     * True when the last call was less than MIN_INTERVAL_MS ago.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 1000 and 1300 ms: 1000 > 800, so the second is fast; a third at 1900
        // is not, as 1300 is not above 1400. Every call moves the timestamp, so taps kept under
        // 500 ms apart are all dropped; the initial MIN_VALUE never counts.
        boolean fast = lastClickTime <= now && lastClickTime > now - MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
