/*
 * Holds overlay state shared across the map screen: the active editing action, a single stake
 * target overlay, and a snap point and snap line that show for one second. The setStake methods
 * reuse the current stake object when it already has the needed overlay type and otherwise replace
 * it, so one stake shape exists at a time. The show methods update snap state and use
 * invalidateDrawView to repaint, with a Timer hiding the marker again on the UI thread.
 */
package com.eldenia.map.overlays;

import android.app.Activity;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.R;
import com.eldenia.map.SnapLine;
import com.eldenia.map.SnapPoint;

import java.util.Timer;
import java.util.TimerTask;

public class OverlayManager {

    public static OverlayManager _instance = null;

    /**
     * Returns o as clazz, or null when o is null or of another type; the setStake methods use this
     * to decide whether the current stake object can be reused.
     */
    public static Object convertInstanceOfObject(Object o, Class clazz) {
        try {
            return clazz.cast(o);
        } catch(ClassCastException e) {
            return null;
        }
    }

    public BaseAction getActiveAction() {
        return activeAction;
    }
    /**
     * Passing null releases the current action's resources before dropping it; passing a non-null
     * action replaces the old one without calling freeResource on it.
     */
    public void setActiveAction(BaseAction action) {
        if (action==null && activeAction!=null) {
            activeAction.freeResource();
            activeAction = null;
        } else  activeAction=action;
    }

    public BaseAction activeAction=null;

    public OverlayObject getStakeObject() {
        return stakeObject;
    }

    public OverlayObject stakeObject=null;

    public SnapPoint snapPoint=new SnapPoint();

    public SnapPoint getSnapPoint() {
        return snapPoint;
    }

    public SnapLine snapLine=new SnapLine();

    public SnapLine getSnapLine() {
        return snapLine;
    }

    /**
     * The shared instance is created lazily on the first call.
     */
    public static OverlayManager getInstance() {
        if (_instance == null) _instance = new OverlayManager();
        return _instance;
    }

    /**
     * Invalidating schedules a redraw; the view is also made visible so overlays appear even if it
     * was hidden.
     */
    public void invalidateDrawView(Activity activity) {
        if (activity==null) return;
        View v = (View) activity.findViewById(R.id.drawView);
        if (v != null) {
            v.invalidate();
            v.setVisibility(View.VISIBLE);
        }
    }

    public void showSnapPoint(Activity myActivity, float xx, float yy) {
        snapPoint.x=xx;
        snapPoint.y=yy;
        snapPoint.visible=true;
        invalidateDrawView(myActivity);
        Activity activity=myActivity;
        Timer timer = new Timer();
        // After 1000 ms the timer thread posts to the UI thread, where views may be touched, then
        // hides the point and redraws. Each call starts its own timer, so an earlier call's timer
        // can hide a point shown by a later one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                 activity.runOnUiThread(new Runnable() {
                     public void run() {
                         snapPoint.visible=false;
                         invalidateDrawView(activity);
                     }
                 });
            }
        }, 1000);

    }

    public void showAlignmentLine(Activity myActivity, float baseX, float baseY, float xx, float yy) {
        snapLine.x=xx;
        snapLine.y=yy;
        snapLine.baseX=baseX;
        snapLine.baseY=baseY;
        // Without a separate reference point, the reference coincides with the base.
        snapLine.refX=baseX;
        snapLine.refY=baseY;
        snapLine.visible=true;
        Activity activity=myActivity;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        snapLine.visible=false;
                        invalidateDrawView(activity);
                    }
                });
            }
        }, 1000);

    }

    public void showAlignmentLine(Activity myActivity, float baseX, float baseY, float xx, float yy, float rx, float ry) {
        snapLine.x=xx;
        snapLine.y=yy;
        snapLine.baseX=baseX;
        snapLine.baseY=baseY;
        snapLine.refX=rx;
        snapLine.refY=ry;
        snapLine.visible=true;
        Activity activity=myActivity;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        snapLine.visible=false;
                        invalidateDrawView(activity);
                    }
                });
            }
        }, 1000);

    }

    public void setStakeLine(Coordinate s, Coordinate e) {
        // Null when there is no stake object or it is not a line; a new LineOverlay then replaces
        // whatever shape was there.
        LineOverlay lo = (LineOverlay) convertInstanceOfObject(stakeObject, LineOverlay.class);
        if (s != null && e != null) {
            if (lo == null) {
                lo = new LineOverlay();
                stakeObject = lo;
            }
            lo.setLineCoordinates(new Coordinate[]{s, e});
        } else {
            // With a missing endpoint only an existing line is hidden; a stake of another type is
            // left untouched.
            if (lo != null) lo.visible = false;
        }
    }

    public void setStakeCircle(Coordinate s, Coordinate e) {
        CircleOverlay cro = (CircleOverlay) convertInstanceOfObject(stakeObject, CircleOverlay.class);
        if (s != null && e != null) {
            if (cro == null) {
                cro = new CircleOverlay();
                stakeObject = cro;
            }
            cro.setCircleCoordinates(new Coordinate[]{s, e});
        } else {
            if (cro != null) cro.visible = false;
        }
    }

    public void setStakeTriangle(double[] verticesArray) {
        TriangleOverlay tri = (TriangleOverlay) convertInstanceOfObject(stakeObject, TriangleOverlay.class);
        // Needs at least nine values, read as three consecutive triples, one per vertex; values
        // past the ninth are ignored. Each vertex is tagged with the current csid from
        // ConvertAndFormat.
        if (verticesArray != null && verticesArray.length >= 9) {
            if (tri == null) {
                tri = new TriangleOverlay();
                stakeObject = tri;
            }
            tri.setTriangleCoordinates(new Coordinate[]{
                    new Coordinate(ConvertAndFormat.getInstance().getCWS().csid,verticesArray[0],verticesArray[1],verticesArray[2]),
                    new Coordinate(ConvertAndFormat.getInstance().getCWS().csid,verticesArray[3],verticesArray[4],verticesArray[5]),
                    new Coordinate(ConvertAndFormat.getInstance().getCWS().csid,verticesArray[6],verticesArray[7],verticesArray[8])});
        } else {
            if (tri != null) tri.visible = false;
        }
    }

    public void setStakeRoad(Coordinate[] centerline, Coordinate[] left, Coordinate[] right) {
        // Unlike the other setters, a new RoadOverlay is made on every call and becomes visible
        // even when some arrays are null; Draw skips those.
        RoadOverlay ro = new RoadOverlay();
        ro.setRoadCoordinates(centerline, left,right);
        stakeObject = ro;
    }
    public void setStakeArc(Coordinate s,Coordinate e,Coordinate m){
        ArcOverlay ar = (ArcOverlay) convertInstanceOfObject(stakeObject, ArcOverlay.class);
        if (s != null && e != null&&m!=null) {
            if (ar == null) {
                ar = new ArcOverlay();
                stakeObject = ar;
            }
            ar.setArcCoordinates(new Coordinate[]{s, e,m});
        } else {
            if (ar != null) ar.visible = false;
        }
    }

    /**
     * Drops the stake overlay entirely, whereas null arguments to the setters only hide it.
     */
    public void clearStakeTarget() {
        stakeObject=null;
    }
}
