/*
 * Draws a blue overlay on a SurfaceView: a horizontal and a vertical line through _laserPosition,
 * plus one diagonal corner to corner. _laserPosition must be assigned before the view draws.
 */
package com.eldenia.jmate.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class JMateSurfaceView extends SurfaceView
{
	/**
	 * Crosshair center in view pixel coordinates; onDraw reads it on every draw.
	 */
	public Point _laserPosition;
	
	public JMateSurfaceView(Context context) 
	{
		super(context);
	}
	
	public JMateSurfaceView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }
	
	public JMateSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
        super(context, attrs, defStyleAttr);
    }
	
	@Override
	public void onDraw (Canvas canvas)
	{
		super.onDraw(canvas);
		
		// A 3 px blue stroke paint is built anew on each draw.
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(3);
	    paint.setStyle(Paint.Style.STROKE);
	    
	    //draw crosshair lines
	    canvas.drawLine(0, _laserPosition.y, getWidth(), _laserPosition.y, paint);
	    canvas.drawLine(_laserPosition.x, 0, _laserPosition.x, getHeight(), paint);
	    // The diagonal runs from the top-left corner (0, 0) to the bottom-right corner and does
	    // not depend on _laserPosition.
	    canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
	}

}
