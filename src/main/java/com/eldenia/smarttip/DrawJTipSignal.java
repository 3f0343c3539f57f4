/*
 * Draws a horizontal bar gauge of one value against a zero reference within a min–max range.
 * setMag and setMags update those numbers under a shared lock and request a redraw. onDraw reads
 * them under the same lock and scales them to the view width. It then paints the background, an
 * outline, a bar from the zero mark to the value, the zero mark and the labels.
 */
package com.eldenia.smarttip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.utils.ThemeUtils;

public class DrawJTipSignal extends View {
	public Context _context;
	public Paint _paint;
	public Rect _rcBounds = new Rect();
	public Rect _rcAllGraphBounds = new Rect();
	public RectF _rcGraphBounds = new RectF();
	public RectF _rc0BarBounds = new RectF();
	public Rect _rcTextBounds = new Rect();
	public double _mag;
	public double _0Mag;
	public double _minMag, _maxMag;
	/**
	 * Lock shared by the setters and onDraw so the magnitudes are read as one set.
	 */
	public String _magMutex = new String("mutex");
	public boolean _magInit = false;
	/**
	 * Green, yellow and red groups of four, each brighter in turn, indexed by the value's share of
	 * the range above zero.
	 */
	public int COLORS[] = {Color.rgb(0, 64, 0), Color.rgb(0, 128, 0), Color.rgb(0, 192, 0), Color.rgb(0, 255, 0),
			Color.rgb(64, 64, 0), Color.rgb(128, 128, 0), Color.rgb(192, 192, 0), Color.rgb(255, 255, 0),
			Color.rgb(64, 0, 0), Color.rgb(128, 0, 0), Color.rgb(192, 0, 0), Color.rgb(255, 0, 0)};
	/**
	 * Smaller of the system display's width and height, in pixels.
	 */
	public static int getScreenSize() {
		int w = Resources.getSystem().getDisplayMetrics().widthPixels;
		int h = Resources.getSystem().getDisplayMetrics().heightPixels;
		return (w<h)? w : h;
	}
	public DrawJTipSignal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DrawJTipSignal(Context context) {
		super(context);
		init(context);
	}
	public DrawJTipSignal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		_context = context;
		_paint = new Paint();
		int color;
		if (ThemeUtils.isBlackTheme())
			color = Color.WHITE;
		else
			color = Color.BLACK;
		_paint.setColor(color);
		_magInit = false;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(_rcBounds);

		int color;
		int bkcolor;
		if (ThemeUtils.isBlackTheme())
			bkcolor = Color.BLACK;
		else
			bkcolor = Color.WHITE;
		if (ThemeUtils.isBlackTheme())
			color = Color.WHITE;
		else
			color = Color.BLACK;

		_paint.setColor(bkcolor);
		_paint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);
		
		_paint.setColor(color);
		_paint.setStyle(Style.STROKE);
		
		_rcAllGraphBounds.left = _rcBounds.left+2;
		_rcAllGraphBounds.right = _rcBounds.right-2;
		_rcAllGraphBounds.top = _rcBounds.top+2;
		_rcAllGraphBounds.bottom = _rcBounds.bottom-2;
		canvas.drawRect(_rcAllGraphBounds, _paint);
		
		float _0ValueX;
		float valueX;
		double d = 0;
		synchronized(_magMutex) {
			// Ranges of 0.0001 or less leave both positions at 0 and d at 0. Example: min 0, max
			// 100, zero 20, value 50 and width 400 give a zero mark at 80, d = 0.3 and a value
			// edge at 200.
			if (_maxMag - _minMag > 0.0001) {
				_0ValueX = (float)((_0Mag - _minMag)/(_maxMag-_minMag)*_rcBounds.width());
				valueX = 0;
				d = (_mag - _0Mag)/(_maxMag - _minMag);
				valueX = _0ValueX + (float)(_rcBounds.width()*d);
			}
			else {
				_0ValueX = 0;
				valueX = 0;
			}
		}
		// Sort the two positions so the rectangle is valid when the value is below zero too.
		_rcGraphBounds.left = (_0ValueX < valueX)? _0ValueX : valueX;
		_rcGraphBounds.right = (_0ValueX > valueX)? _0ValueX : valueX;
		_rcGraphBounds.top = _rcAllGraphBounds.top;
		_rcGraphBounds.bottom = _rcAllGraphBounds.bottom;
		_paint.setStyle(Style.FILL_AND_STROKE);
		if (d >= 0) {
			// d = 0.3 gives (int)3.6 = 3, the brightest green; d = 1 gives 12, which the modulo
			// turns into 0. Values below zero are grey.
			int id = (int)(COLORS.length*d);
			_paint.setColor(COLORS[id % COLORS.length]);
		}
		else
			_paint.setColor(Color.LTGRAY);
		canvas.drawRect(_rcGraphBounds, _paint);
		_rc0BarBounds.left = _0ValueX - 2;
		_rc0BarBounds.right = _0ValueX + 2;
		_rc0BarBounds.top = _rcAllGraphBounds.top;
		_rc0BarBounds.bottom = _rcAllGraphBounds.bottom;
		_paint.setColor(color);
		_paint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(_rc0BarBounds, _paint);
		
		// Labels need a range; min goes left, max right, zero on its mark and the value, in larger
		// text, in the centre, with sizes in raw pixels.
		if (_magInit) {
			// Draw mags
			_paint.setColor(color);
			_paint.setTextSize(20);;
			String txt;
			txt = String.format("%.0f", _minMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.left, _rcBounds.centerY()+_rcTextBounds.height(), _paint);
			txt = String.format("%.0f", _maxMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.right-_rcTextBounds.width(), _rcBounds.centerY()+_rcTextBounds.height(), _paint);
			txt = String.format("%.0f", _0Mag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _0ValueX-_rcTextBounds.width()/2, _rcBounds.centerY()+_rcTextBounds.height(), _paint);
			_paint.setTextSize(25);;
			txt = String.format("%.0f", _mag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.centerX()-_rcTextBounds.width()/2, _rcBounds.centerY()+_rcTextBounds.height(), _paint);
		}
	}
	/**
	 * Keeps the stored numbers, so only the labels disappear until the next setMag starts a new
	 * range.
	 */
	public void resetMag() {
		_magInit = false;
		invalidate();
	}
	/**
	 * The first value after init or resetMag becomes zero, min and max together; later values only
	 * widen the range.
	 */
	public void setMag(double mag) {
		synchronized(_magMutex) {
			_mag = mag;
			if (_magInit) {
				if (mag < _minMag)
					_minMag = mag;
				if (mag > _maxMag)
					_maxMag = mag;
			}
			else {
				_0Mag = _minMag = _maxMag = mag;
				_magInit = true;
			}
		}
		invalidate();
	}
	public void setMags(double mag, double zeroMag, double minMag, double maxMag) {
		synchronized(_magMutex) {_mag = mag;
		_0Mag = zeroMag;
		_minMag = minMag;
		_maxMag = maxMag;
		_magInit = true;
		}
		invalidate();
		
	}
}
