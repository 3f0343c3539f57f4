/*
 * Wraps the map screen and decides which touches reach the map logic. Touches on the toolbar
 * buttons, on clickable children of stringsLayout or actLayout, or on the view with id 1 go
 * straight to normal dispatch. Other touches are followed from press to release: a press on a
 * GripPoint inside drawView marks the gesture as a grip drag. Otherwise the map fragment, when it
 * is a TouchReactor, and the UpdateMapAfterUserInteraction host hear about the press, moves past
 * 15 pixels and the release. Every path ends in normal dispatch, so child views still receive
 * events.
 */
package com.eldenia.map;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

public class TouchableWrapper extends FrameLayout {
    /**
     * Holds the uptime in milliseconds of the last press, which is compared at release to tell a
     * long gesture from a quick tap.
     */
    public long lastTouched = 0;
    /**
     * Holds the press position in this view's coordinates, the origin for the 15-pixel move
     * threshold.
     */
    public double firstX = 0, firstY = 0;
    /**
     * Set on press when the press lands on a grip; move and release then skip the map callbacks
     * until the next press.
     */
    public boolean isOnGrip = false;

    public TouchableWrapper(Context context) {
        super(context);
        // This listener never consumes events; all handling happens in dispatchTouchEvent. This
        // constructor and the next leave updateMapAfterUserInterection null, so the map-update
        // callbacks are skipped.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Set only by the three-argument constructor.
     */
    public UpdateMapAfterUserInteraction updateMapAfterUserInterection;

    public TouchableWrapper(Context context,
                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The context must implement UpdateMapAfterUserInteraction; otherwise construction fails
        // with a ClassCastException naming the context.
        try {
            updateMapAfterUserInterection = (UpdateMapAfterUserInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInteraction");
        }
    }

    /**
     * Tests raw screen coordinates against the view's on-screen bounds with strict comparisons, so
     * edges count as outside. For a view at x 100 that is 50 wide, x 100 and 150 miss while 101
     * hits. A null view is never hit.
     */
    public static boolean isPointInsideView(double x, double y, View view){
        if(view == null) return false;
        int location[] = new int[2];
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each check below hands a touch that hits that control straight to normal dispatch,
        // skipping gesture tracking.
        View view = findViewById(1);
        if(view != null && isPointInsideView(ev.getRawX(), ev.getRawY(), view)){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.imageButton1))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.lineButton))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.areaButton))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.colorButton))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.textButton))){
            return super.dispatchTouchEvent(ev);
        }

        ViewGroup stringsRoot = (ViewGroup) findViewById(R.id.stringsLayout);
        if(stringsRoot != null){
            // Only clickable children count, so touches over plain labels still reach the map.
            for (int i = 0; i < stringsRoot.getChildCount(); i++) {
                View v = (View) stringsRoot.getChildAt(i);
                if(v.isClickable())
                    if(isPointInsideView(ev.getRawX(), ev.getRawY(), v)) {
                        return super.dispatchTouchEvent(ev);
                    }
            }
        }

        ViewGroup root = (ViewGroup) findViewById(R.id.actLayout);
        if(root != null){
            for (int i = 0; i < root.getChildCount(); i++) {
                View v = (View) root.getChildAt(i);
                if(v.isClickable())
                    if(isPointInsideView(ev.getRawX(), ev.getRawY(), v)) {
                        return super.dispatchTouchEvent(ev);
                    }
            }
        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.delButton))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.undoButton))){
            return super.dispatchTouchEvent(ev);

        }

        if(isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.polyButton))){
            return super.dispatchTouchEvent(ev);

        }

        // The action is compared without masking; only down, move and up are handled, and any
        // other value falls through to normal dispatch.
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                firstX = ev.getX();
                firstY = ev.getY();
                isOnGrip = false;
                // Only GripPoint children of drawView are tested; a hit hands the whole gesture to
                // the grip.
                FrameLayout mapCanvas = (FrameLayout) findViewById(R.id.drawView);
                int count = mapCanvas.getChildCount();
                for(int i = 0; i < count; i++){
                    View v = mapCanvas.getChildAt(i);
                    if(v instanceof GripPoint){
                        if(isPointInsideView(ev.getRawX(), ev.getRawY(), v) ) {
                            isOnGrip = true;

                            return super.dispatchTouchEvent(ev);
                        }
                    }
                }

                Fragment fragment = ((AppCompatActivity) (this.getContext())).getSupportFragmentManager().findFragmentById(R.id.map);
                if (fragment instanceof TouchReactor){
                    ((TouchReactor) fragment).onTouchDown( ev.getX(), ev.getY() );
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(isOnGrip) return super.dispatchTouchEvent(ev);

                // A move beyond 15 pixels on either axis counts as a drag: a press at (100, 100)
                // moved to (110, 116) qualifies on y. Every later move past the threshold repeats
                // both notifications.
                if( (Math.abs(ev.getX() - firstX) > 15) ||
                        (Math.abs(ev.getY() - firstY) > 15) )
                {
                    if(updateMapAfterUserInterection!=null) updateMapAfterUserInterection.onStartUserMoveAction();

                    Fragment fragment2 = ((AppCompatActivity) (this.getContext())).getSupportFragmentManager().findFragmentById(R.id.map);
                    if (fragment2 instanceof TouchReactor){
                        ((TouchReactor) fragment2).onTouchMove();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if(isOnGrip) return super.dispatchTouchEvent(ev);

                long now = SystemClock.uptimeMillis();
                // A gesture longer than 200 ms from the press triggers a map update; a quicker tap
                // does not, though the fragment still gets onTouchUp.
                if(now - lastTouched > 200){
                    if(updateMapAfterUserInterection!=null) updateMapAfterUserInterection.onUpdateMapAfterUserInteraction();
                }
                Fragment fragment2 = ((AppCompatActivity) (this.getContext())).getSupportFragmentManager().findFragmentById(R.id.map);
                if (fragment2 instanceof TouchReactor){
                    ((TouchReactor) fragment2).onTouchUp( ev.getX(), ev.getY() );
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


}
