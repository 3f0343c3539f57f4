/*
 * Draws a vertical bar gauge of one value against a zero reference within a min–max range, growing
 * upward from the zero mark. The setters update the numbers under a shared lock and request a
 * redraw. onDraw reads them under that lock and scales them to the view height. It paints the bar
 * in a theme-dependent colour and publishes that colour for getGraphColor under a second lock.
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

public class DrawJTipSignalVertical extends View {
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
	public String _magMutex = new String("mutex");
	public boolean _magInit = false;
	public int COLORSWHITE[] = {Color.rgb(0, 64, 0), Color.rgb(0, 128, 0), Color.rgb(0, 192, 0), Color.rgb(0, 255, 0),
			Color.rgb(64, 64, 0), Color.rgb(128, 128, 0), Color.rgb(192, 192, 0), Color.rgb(255, 255, 0),
			Color.rgb(64, 0, 0), Color.rgb(128, 0, 0), Color.rgb(192, 0, 0), Color.rgb(255, 0, 0)};
	/**
	 * Same groups as the light palette with brightness reversed inside each group, for the black
	 * theme.
	 */
	public int COLORSBLACK[] = {Color.rgb(0, 255, 0), Color.rgb(0, 192, 0), Color.rgb(0, 128, 0), Color.rgb(0, 64, 0),
			Color.rgb(255, 255, 0), Color.rgb(192, 192, 0), Color.rgb(128, 128, 0), Color.rgb(64, 64, 0),
			Color.rgb(255, 0, 0), Color.rgb(192, 0, 0), Color.rgb(128, 0, 0), Color.rgb(64, 0, 0)};
	public static int getScreenSize() {
		int w = Resources.getSystem().getDisplayMetrics().widthPixels;
		int h = Resources.getSystem().getDisplayMetrics().heightPixels;
		return (w<h)? w : h;
	}
	public float _density;
	/**
	 * Scales by the system display density and drops the fraction, e.g. 20 dp at density 2.625 is
	 * 52.5, returned as 52.
	 */
	public float dp2px(float dp) {
		return (int)(dp*_density);
	}
	public DrawJTipSignalVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DrawJTipSignalVertical(Context context) {
		super(context);
		init(context);
	}
	public DrawJTipSignalVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Colour last used for the bar, written in onDraw and read through getGraphColor, both under
	 * _graphColorMutex.
	 */
	public int _graphColor;
	public String _graphColorMutex = new String("GC");
	public int getGraphColor() {
		synchronized(_graphColorMutex) {
			return _graphColor;
		}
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
		_density = Resources.getSystem().getDisplayMetrics().density;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final boolean black = ThemeUtils.isBlackTheme();
		canvas.getClipBounds(_rcBounds);

		int color;
		int bkcolor;
		if (black)
			bkcolor = Color.BLACK;
		else
			bkcolor = Color.WHITE;
		if (black)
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
		
		float _0ValueY;
		float valueY;
		double d = 0;
		synchronized(_magMutex) {
			if (_maxMag - _minMag > 0.0001) {
				// Screen y grows downward, so the zero mark is measured up from the bottom and
				// values above zero move up. Example: height 300, min 0, max 100, zero 50 and
				// value 80 give the zero mark at 150, d = 0.3 and the value edge at 60.
				_0ValueY = _rcBounds.height() - (float)((_0Mag - _minMag)/(_maxMag-_minMag)*_rcBounds.height());
				valueY = 0;
				d = (_mag - _0Mag)/(_maxMag - _minMag);
				valueY = _0ValueY - (float)(_rcBounds.height()*d);
			}
			else {
				_0ValueY = 0;
				valueY = 0;
			}
		}
		_rcGraphBounds.left = _rcAllGraphBounds.left;
		_rcGraphBounds.right = _rcAllGraphBounds.right;
		// Sort the two y positions so the rectangle is valid for values on either side of zero.
		_rcGraphBounds.top = (_0ValueY < valueY)? _0ValueY : valueY;
		_rcGraphBounds.bottom = (_0ValueY > valueY)? _0ValueY : valueY;
		_paint.setStyle(Style.FILL_AND_STROKE);
		// d = 0.3 picks index 3: bright green on the light theme, dark green on the black one; d =
		// 1 wraps to index 0 through the modulo, and values below zero are grey.
		synchronized(_graphColorMutex) {
			if (d >= 0) {
				_graphColor = bkcolor;
				if (!black) {
					int id = (int)(COLORSWHITE.length*d);
					_graphColor = COLORSWHITE[id % COLORSWHITE.length];
				}
				else if (black){
					int id = (int)(COLORSBLACK.length*d);
					_graphColor = COLORSBLACK[id % COLORSBLACK.length];
				}
			}
			else
				_graphColor = Color.LTGRAY;
		}
		_paint.setColor(_graphColor);
		canvas.drawRect(_rcGraphBounds, _paint);
		_rc0BarBounds.left = _rcAllGraphBounds.left;
		_rc0BarBounds.right = _rcAllGraphBounds.right;
		_rc0BarBounds.top = _0ValueY - 2;
		_rc0BarBounds.bottom = _0ValueY + 2;
		_paint.setColor(color);
		_paint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawRect(_rc0BarBounds, _paint);
		
		// Labels need a range: max at the top, min at the bottom and zero just above its mark,
		// each centred horizontally; the current value is not written.
		if (_magInit) {
			// Draw mags
			_paint.setColor(color);
			_paint.setTextSize(dp2px(20));;
			String txt;
			txt = String.format("%.0f", _maxMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.centerX()-_rcTextBounds.width()/2, _rcBounds.top+_rcTextBounds.height()+5, _paint);
			txt = String.format("%.0f", _minMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.centerX()-_rcTextBounds.width()/2, _rcBounds.bottom-_rcTextBounds.height(), _paint);
			txt = String.format("%.0f", _0Mag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.centerX()-_rcTextBounds.width()/2, _0ValueY-_rcTextBounds.height(), _paint);
			_paint.setTextSize(dp2px(25));;
		}
	}
	/**
	 * Keeps the stored numbers, so only the labels disappear until the next setMag restarts the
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
	/**
	 * Bars are scaled only when maxMag exceeds minMag by more than 0.0001.
	 */
	public void setMags(double mag, double zeroMag, double minMag, double maxMag) {
		synchronized(_magMutex) {
			_mag = mag;
			_0Mag = zeroMag;
			_minMag = minMag;
			_maxMag = maxMag;
			_magInit = true;
		}
		invalidate();
		
	}
}
