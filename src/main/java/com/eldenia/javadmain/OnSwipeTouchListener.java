/*
 * Turns touch events into callbacks for swipes in four directions. onTouch hands each event to a
 * GestureDetector whose inner GestureListener sorts flings by their main axis, distance and speed.
 * Subclasses must implement onSwipeUp and onSwipeDown, while onSwipeRight and onSwipeLeft do
 * nothing unless overridden.
 */
package com.eldenia.javadmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnSwipeTouchListener implements View.OnTouchListener {

	public GestureDetector gestureDetector;
	
    public OnSwipeTouchListener(Context c){
    	gestureDetector = new GestureDetector(c, new GestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final static float SWIPE_THRESHOLD = 100.0f;
        private final static float SWIPE_VELOCITY_THRESHOLD = 100.0f;

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture at its start; without it the detector would not
            // report the later fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	try {
        		float diffY = e2.getY() - e1.getY();
        		float diffX = e2.getX() - e1.getX();
                // The axis with the larger movement wins. For example, diffX=150, diffY=40 and
                // velocityX=300 both pass the 100 limits and call onSwipeRight. A fling of 80
                // pixels calls nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                        	onSwipeRight();
                        } else {
                        	onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	// Returns false even when a swipe callback ran, so the fling is not reported as
        	// consumed.
        	return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public abstract void onSwipeUp();

    public abstract void onSwipeDown();
}
