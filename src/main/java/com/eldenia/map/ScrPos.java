/*
 * Places a single position marker on the map. Each added coordinate is appended to the inherited
 * coordList, and the last entry counts as the current position. When a map is present,
 * addCoordinate also moves a 60-pixel grip view, hosted in the drawView frame, to the end of the
 * marker's label leader so it can be dragged. Draw paints a circle, crosshair, leader and up to
 * three lines of formatted coordinate text at that point. freeResource takes the grip back out of
 * drawView.
 */
package com.eldenia.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

import java.util.ArrayList;

public class ScrPos extends BaseAction implements PosGripInterface {
    public Runnable addCompletion;
    public Context mContext;
    public MapComponent map;
    public ScrGrip grip;

    /**
     * The context must be an Activity whose layout holds drawView, and also a FragmentActivity.
     * The grip stays hidden until the first coordinate is placed, and it gets the "maptools"
     * fragment's touch handling only if that fragment exists at construction time.
     */
    public ScrPos(MapComponent map, Context context, Runnable addCompletion){
        super();
        this.addCompletion = addCompletion;
        this.mContext = context;
        this.map = map;
        grip = new ScrGrip(context, this);
        grip.setVisibility(View.INVISIBLE);
        FrameLayout mapCanvas = (FrameLayout) ((Activity) context).findViewById(R.id.drawView);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(60, 60);
        mapCanvas.addView(grip, layoutParams1);

        //Add touch
        Fragment fragment = ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("maptools");
        if(fragment != null) grip.setOnTouchListener((View.OnTouchListener)fragment);
    }

    /**
     * The index is ignored; every index answers with the latest position.
     */
    @Override
    public Coordinate getPosition(int index){
        return getPosition();
    }

    /**
     * Returns the most recently added coordinate, or null while none has been added.
     */
    public Coordinate getPosition(){
        if(coordList.size() > 0) return (Coordinate) coordList.get(coordList.size()-1);
        return null;
    }

    @Override
    public void addCoordinate(com.eldenia.cs.Coordinate pt) {
        coordList.add(pt);

        if(map != null){ //Not in stakeout mode

            Point pcr=map.convertToScreen(pt);
            // If the point cannot be projected, the method returns before the completion callback
            // runs.
            if(pcr==null) return;

            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(60, 60);

            Context mContext = this.mContext;

            float px = 1;
            if (mContext != null) {
                Resources r = mContext.getResources();
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
            }

            // The 30-pixel offset is half the 60-pixel grip, so the grip's center lands 50 dp
            // right of and 50 dp above the point, where Draw ends its diagonal leader. For
            // example, with px 2 and the point at (400, 600), both margins become 470 and the grip
            // centers on (500, 500).
            layoutParams1.leftMargin = pcr.x-30+(int)(50*px);
            layoutParams1.topMargin = pcr.y-30-(int)(50*px);
            grip.setLayoutParams(layoutParams1);
            grip.setVisibility(View.VISIBLE);
        }

        // This runs when no map is set, too.
        if(addCompletion!= null) addCompletion.run();
    }

    @Override
    public void setCoordinate(Coordinate pt, int index) {
        addCoordinate(pt);
    }

    @Override
    public Point getScrPosition(int index) {
        if(map != null)
            return map.convertToScreen(getPosition());

        return null;
    }

    @Override
    public void freeResource(){
        super.freeResource();

        //Remove grip
        FrameLayout mapCanvas = (FrameLayout) ((Activity) mContext).findViewById(R.id.drawView);
        mapCanvas.removeView(grip);
    }

    @Override
    public void Draw(Canvas canvas)
    {
        super.Draw(canvas);

        int cc = coordList.size();
        if(cc <= 0 || map==null){
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            Paint pPaint=new Paint();
            pPaint.setAntiAlias(true);
            pPaint.setColor(Color.BLUE);
            pPaint.setStrokeWidth(5);
            pPaint.setTextSize(50);
            for(Coordinate p: (ArrayList<Coordinate>) coordList){
                if(p==null) continue;
                p = p.clone();
                cws.toWGS84(p);
                Point pcr=map.convertToScreen(p);
                canvas.drawPoint(pcr.x, pcr.y, pPaint);
            }

            return;
        }

        Context mContext = this.mContext;
        float px = 1;
        if (mContext != null) {
            Resources r = mContext.getResources();
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        }

        Coordinate pt = (Coordinate) coordList.get(cc-1);
        Paint pPaint=new Paint();
        pPaint.setAntiAlias(true);
        pPaint.setColor(Color.RED);
        pPaint.setStyle(Paint.Style.STROKE);

        // The width is truncated to whole pixels, so a density of 2.625 gives a 2-pixel stroke.
        int strokei=(int) px;
        pPaint.setStrokeWidth(strokei);

        Point pcr=map.convertToScreen(pt);
        if(pcr==null) return;
        float radius = px*20;
        canvas.drawCircle(pcr.x, pcr.y, radius, pPaint);
        // del2 is 20 divided by the square root of two, so the leader starts on the circle's edge
        // at 45 degrees; del3 is where the leader ends and the underline begins.
        float del = px*5,
                del2 = 14.14f*px,
                del3 = 50*px;

        canvas.drawLine(pcr.x-del, pcr.y, pcr.x+del, pcr.y, pPaint); //horizontal
        canvas.drawLine(pcr.x, pcr.y-del, pcr.x, pcr.y+del, pPaint); //vertical
        canvas.drawLine(pcr.x+del2, pcr.y-del2, pcr.x+del3, pcr.y-del3, pPaint); //diagonal leader
        canvas.drawLine(pcr.x+del3, pcr.y-del3, pcr.x+100*px, pcr.y-del3, pPaint); //label underline

        // The text size equals the circle radius, 20 dp.
        pPaint.setTextSize(radius);
        pPaint.setStyle(Paint.Style.FILL);
        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        // The conversion works on a clone, so the stored coordinate is not passed to toCWS.
        Coordinate ptcws = pt.clone();
        cws.toCWS(ptcws);
        String infos[] = cws.coordinateToStrings(ptcws);

        // The first line sits 10 dp above the underline and the second just below it; the third,
        // below the center, is drawn only when the third coordinate component is nonzero.
        canvas.drawText(String.format("%s",infos[0]), pcr.x+del3, pcr.y-60*px, pPaint);
        canvas.drawText(String.format("%s",infos[1]), pcr.x+del3, pcr.y-25*px, pPaint);
        if(pt.c[2] != 0){
            canvas.drawText(String.format("%s",infos[2]), pcr.x+del3, pcr.y+px*10, pPaint);
        }
    }
}
