package com.zalvevia.kaoqin.main.view.calendar;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 日历手势监听: every callback does nothing and returns false, so a subclass overrides only the
 * gestures it wants (the calendars override onFling). onDown must stay false, otherwise the grid's
 * item clicks would no longer get through.
 */
public class MyGestureListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // false leaves scroll movements to the grid.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
