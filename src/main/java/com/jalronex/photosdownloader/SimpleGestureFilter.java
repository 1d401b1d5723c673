/*
 * Feeds an activity's touch events through a GestureDetector and turns its fling and double-tap
 * callbacks into calls on a SimpleGestureListener. The owner must pass each touch to onTouchEvent,
 * or nothing is reported.
 */
package com.jalronex.photosdownloader;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that an activity dispatches into horizontal swipes and double taps for its
 * SimpleGestureListener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private GestureDetector detector;
    private SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Negative means the finger moved left. For example, x going from 400 to 100 gives -300,
        // which is reported as SWIPE_LEFT.
        float distanceX = e2.getX() - e1.getX();
        // Only a mostly horizontal fling, far and fast enough, counts as a swipe.
        if (Math.abs(distanceX) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY
                || Math.abs(distanceX) < Math.abs(e2.getY() - e1.getY())) {
            // Returning false leaves the fling unconsumed, and the listener is not called.
            return false;
        }
        listener.onSwipe(distanceX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }

    interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
