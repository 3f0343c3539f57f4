/*
 * Plots levels by compass heading as a fan of lines from the bottom centre of the view, for
 * headings 270 through 0 to 89. setValue fills 180 slots under a lock, with NaN for empty ones.
 * onDraw scales each level between the current min and max to the view height.
 */
package com.eldenia.smarttip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldenia.utils.ThemeUtils;

class DrawSmartTipCource extends ImageView {
	public Context _context;
	public boolean _isLandscape;
	public float _R;
	public Paint _paint = new Paint();

	public double _values[];
	public String _valueMutex = new String("");
	
	public Rect _rcBounds = new Rect();
	/**
	 * Resets all 180 slots to NaN, meaning no reading; called from init.
	 */
	public void clearValues() {
		synchronized(_valueMutex) {
			_values = new double[180];
			for (int i = 0; i < _values.length; ++i) {
				_values[i] = Double.NaN;
			}
		}
	}
	public DrawSmartTipCource(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DrawSmartTipCource(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		_context = context;
		int w, h;
		w = Resources.getSystem().getDisplayMetrics().widthPixels;
		h = Resources.getSystem().getDisplayMetrics().heightPixels;
		_isLandscape = w>=h;
		_R = (w<h)? (w/2) : (h/2);
		clearValues();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.getClipBounds(_rcBounds);
		boolean black = ThemeUtils.isBlackTheme();
		
		_paint.setColor(black? Color.BLACK : Color.WHITE);
		_paint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);
		
		float w = _rcBounds.width();
		float h = _rcBounds.height();
		// Radius is the view height, overriding the half-screen value set in init, so the longest
		// line reaches the top edge.
		_R = h;
		float cx = (_rcBounds.left + _rcBounds.right)/2.0f;
		float cy = _rcBounds.bottom;
		float x, y;
		float r;
		_paint.setColor(Color.GREEN);
		_paint.setStyle(Style.FILL_AND_STROKE);
		_paint.setStrokeWidth(8);
		
		synchronized(_valueMutex) {
			double min = 0, max = 0;
			// Stays true until the first stored value, which sets both min and max.
			boolean minMaxSet = true;
			for (int i = 0; i < 180; ++i) {
				if (Double.isNaN(_values[i]))
					continue;
				if (_values[i] < min || minMaxSet)
					min = _values[i];
				if (_values[i] > max || minMaxSet)
					max = _values[i];
				minMaxSet  = false;
			}
			
			if (!minMaxSet) {
				for (int i = 0; i < 180; ++i) {
					if (Double.isNaN(_values[i]))
						continue;
					// Slot i points at (180 - i) degrees: slot 0 left, 90 straight up, 179 almost
					// right. Example: level 2 at heading 270 and 6 at heading 0 give a zero-length
					// line left and a full-height line up.
					r = (float)(_R*((_values[i]-min)/(max-min)));
					double angle = (float)((180-i)*Math.PI/180);
					x = (float)(cx + r*Math.cos(angle));
					y = (float)(cy - r*Math.sin(angle));
					canvas.drawLine(cx, cy, x, y, _paint);
				}
			}
		}
	}
	
	public void setValue(int heading, double level) {
		synchronized(_valueMutex) {
			// Headings 270–360 fill slots 0–90, so 360 and 0 share slot 90; 0–89 fill 90–179;
			// other headings are ignored.
			if (heading >= 270 && heading <= 360) {
				_values[heading-270] = level;
			}
			if (heading >= 0 && heading < 90) {
				_values[heading+90] = level;
			}
		}
	}
}
