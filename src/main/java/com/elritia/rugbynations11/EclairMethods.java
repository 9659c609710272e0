/*
 * Thin static wrappers over the multi-pointer MotionEvent calls, each taking a pointer index, with
 * coordinates truncated toward zero to whole pixels.
 */
package com.elritia.rugbynations11;

import android.view.MotionEvent;

/** MotionEvent pointer calls that exist from API level 5 (Eclair) */
class EclairMethods {
    static int getPointerCount(MotionEvent ev) {
        return ev.getPointerCount();
    }

    static int getX(MotionEvent ev, int index) {
        return (int) ev.getX(index);
    }

    static int getY(MotionEvent ev, int index) {
        return (int) ev.getY(index);
    }

    static int getPointerId(MotionEvent ev, int index) {
        return ev.getPointerId(index);
    }
}
