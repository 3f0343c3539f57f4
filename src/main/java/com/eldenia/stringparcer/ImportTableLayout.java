/*
 * A TableLayout that draws red vertical marker pairs at stored pixel x positions and turns each
 * position into a character column by dividing it by the width of one monospace glyph. The
 * positions form a stack: createNewLine pushes, deleteLine pops the last, setLinePosition replaces
 * the last one, and removeAllViews clears them along with the rows. Each change calls invalidate,
 * so dispatchDraw repaints the markers over the child rows.
 */
package com.eldenia.stringparcer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ImportTableLayout extends TableLayout {
	public	Paint			paint;
	/**
	 * Marker x positions in pixels, in the order they were added; the last entry is the one
	 * deleteLine and setLinePosition act on.
	 */
	public ArrayList<Float>		delimArray;
	public	int				w;
	public	float			scale;
	public	float			symbolWidth;

	
	public	ImportTableLayout(Context context) {
		super(context);
		
		delimArray = new ArrayList<Float>();
		w = 2;
		symbolWidth = 19;
		
		paint = new Paint();
	}
	
	public	ImportTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		delimArray = new ArrayList<Float>();
		w = 2;
		symbolWidth = 19;
		
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		
		scale = getContext().getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * scale);

		TextView tv = new TextView(context);
		tv.setTypeface(Typeface.MONOSPACE);
		
		// Column width is the measured width of "1" in a TextView's default paint with the
		// monospace typeface, so every glyph is taken to be this wide.
		symbolWidth = tv.getPaint().measureText("1");	
	}
	
	public	void	createNewLine(float position) {
		delimArray.add(position);

		invalidate();
	}
	
	public	void	deleteLine() {
		if (delimArray.size() > 0) {
			delimArray.remove(delimArray.size() - 1);
			
			invalidate();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		
		delimArray.clear();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
	    super.dispatchDraw(canvas);
		
	    for (Float pos: delimArray) {
	    	// Two lines w pixels either side of the position, leaving a 4 px gap centred on it.
	    	canvas.drawLine(pos - w, 0, pos - w, canvas.getHeight(), paint);
	    	canvas.drawLine(pos + w, 0, pos + w, canvas.getHeight(), paint);
	    	
	    	// The label is the column number drawn right of the marker; e.g. pos 95 with
	    	// symbolWidth 9.5 gives Math.round(10.0) = 10.
	    	canvas.drawText(String.valueOf(Math.round(pos / symbolWidth)), pos + w, 20 * scale, paint);
	    }
	    
	}
	
	public	void			setLinePosition(float pos) {
		// With an empty list this only adds, so the first call behaves like createNewLine.
		if (delimArray.size() > 0)
			delimArray.remove(delimArray.size() - 1);
		
		delimArray.add(pos);
		
		invalidate();		
	}
	
	public	ArrayList<Integer>	getDelimiterValues() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		for (Float value : delimArray) {
			// Same rounding as the drawn labels, so the returned columns match what the user sees.
			Integer intVal = Math.round(value / symbolWidth);
			
			result.add(intVal);
		}
		
		return result;
	}
}
