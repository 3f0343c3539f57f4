/*
 * A ScrollView that stops scrolling for gestures starting over its descendant with id
 * ChoosenImageView, so that view keeps the touch. On each intercepted event mScrollable is reset
 * to true, then isPointInsideView tests the touch point against the image's on-screen rectangle.
 * When the point is inside, the image gets focus and interception is declined; otherwise the
 * image's focus moves to the root view. onTouchEvent repeats the test for ACTION_DOWN only.
 */
package com.eldenia.photoaudio.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.eldenia.photoaudio.R;

public class LockableScrollView extends ScrollView
{
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    public boolean mScrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LockableScrollView(Context context)
    {
        super(context);
    }
    
    /**
     * All four edges are exclusive, so a point exactly on the border counts as outside. Example: a
     * view at screen (100,200) that is 50 wide and 40 tall contains (120,210) but not (100,210).
     */
    public static boolean isPointInsideView(double x, double y, View view){
        int location[] = new int[2];
        if(view == null)
        	return false;
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if(( x > viewX && x < (viewX + view.getWidth())) &&
                ( y > viewY && y < (viewY + view.getHeight()))){
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// The flag is reset on every intercepted event, so a lock set through setScrollingEnabled
    	// lasts only until the next event passes through here.
    	mScrollable = true;
    	View vV=findViewById(R.id.ChoosenImageView); 
        if(vV!=null){
        if (isPointInsideView(ev.getX(), ev.getY(),vV)) {
        	vV.requestFocus();
        	mScrollable = false;
        }
        else{
        	vV.clearFocus();
        	vV.getRootView().requestFocus();
        }
        }
        // When locked, the short-circuit skips ScrollView's own interception, and returning false
        // leaves the event to the children.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	int action = ev.getAction();
    	switch(action)
    	{
    	   case MotionEvent.ACTION_DOWN:
    		   mScrollable = true;
    	    	View vV=findViewById(R.id.ChoosenImageView); 
    	        if(vV!=null){
    	        if (isPointInsideView(ev.getX(), ev.getY(),vV)) {
    	        	mScrollable = false;
    	        }
    	        }
    	        // A down inside the image returns false without calling ScrollView, so this
    	        // gesture is not consumed here.
    	        return mScrollable && super.onTouchEvent(ev);
    	     default:
    	       // Moves, ups and other actions go straight to ScrollView with no image check.
    	       return super.onTouchEvent(ev);
    	}
    	
        
    }

    // Call this method to lock or unlock the scroll
    public void setScrollingEnabled(boolean enabled)
    {
        mScrollable = enabled;
    }
}
