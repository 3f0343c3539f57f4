/*
 * Draws a bar chart of signal levels per satellite as a fixed-size image view. onDraw first counts
 * the bars to size one slot. It then walks the visible satellites, letting drawSatSignal advance
 * the shared cursor _x and record the highest bar top in _ymin, which label placement reads
 * afterwards. Each bar's height is its level as a percentage of the view height, and the whole
 * chart is lifted by _DY pixels. A gray frame and dashed reference lines at 65, 50, 25 and 10
 * finish the plot; a null _sats draws nothing.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.ImageView;

import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.ThemeUtils;

public class DrawSnR extends ImageView
{
	public Paint		_paint = new Paint();
	public float _signal_width;
	public float _x;
	public float _x0;
	public float _ymin;
	public int			_width;
	public int			_height;
	public int			_DY;
	public Context		_context;
	public boolean		_isLandscape;
	public SatelliteInfo [] _sats = null; 
	/**
	 * Lighting filters multiply and then add per color channel, tinting a satellite's second,
	 * third and fourth bars so that they differ from the first.
	 */
	public LightingColorFilter _filter1 = new LightingColorFilter(0xEEEEEEEE, 0x55777777);
	public LightingColorFilter _filter2 = new LightingColorFilter(0xFFFFFFFF, 0x99999999);
	public LightingColorFilter _filter3 = new LightingColorFilter(0xFFFFFFFF, 0xDDDDDDDD);

	public DashPathEffect _dashe = new DashPathEffect(new float[] { 5, 10 }, 0);
	public Path _dottedPath = new Path();

	public Rect _textSize = new Rect();

	public int	_mask;
	
	public DrawSnR(Context context, int w, int h, boolean isLandscape)
	{
		super(context);
		_context = context;
		_width = w;
		_height = h;
		_isLandscape = isLandscape;
		
		_mask = -1;
		
		// E.g. 900x450 gives size 900 and _DY 200, so the bars stand on y = 250.
		int size = _width < _height ? _height : _width;
		
		// vertical offset of the chart, derived from the larger dimension
		_DY = (int) (size/4.5);
	}

	public int blackColor()
	{
		return ThemeUtils.isBlackTheme() == false ? Color .BLACK: Color .WHITE;
	}

	/**
	 * Draws one dashed reference line at level percent of the height, shifted up by _DY, using the
	 * paint color set by the caller. The line ends where the right margin of three _height/45
	 * widths begins, and the level is printed there in text of at least 10 px; e.g. height 450
	 * puts level 50 at y 225 - _DY.
	 */
	public void drawLine(Canvas canvas,int level)
	{
        int timeTextSize = (int) ( _height / 45 );
        int textSize = timeTextSize;
        if(textSize < 10)
        	textSize = 10;
        
        _paint.setStyle(Paint.Style.STROKE);
		_paint.setPathEffect(_dashe);
		float y = (float)(_height-_height*level/100.0);
		_dottedPath.reset();
		_dottedPath.moveTo(1, y-_DY);
		_dottedPath.lineTo(_width-timeTextSize*3, y-_DY);
	    canvas.drawPath(_dottedPath, _paint);
		_paint.setPathEffect(null);
		
		_paint.setStyle(Paint.Style.FILL);
		_paint.setTextSize((float)textSize);

		canvas.drawText(""+level, _width-timeTextSize*3, y-_DY+textSize/2,_paint);
	}
	
	/**
	 * Non-positive levels draw nothing and do not advance _x, matching the counting in onDraw. The
	 * outline is drawn unfiltered in the system color, then the interior, inset by 1 px, with the
	 * filter; _ymin keeps the smallest, that is the highest, bar top.
	 */
	public void drawSatSignal(Canvas canvas,float level,LightingColorFilter filter)
	{
		if (level <= 0)
			return;
		
		float y = (float) (_height-level*_height/100.0);
		_paint.setColorFilter(null);
		_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(_x, y-_DY, _x+_signal_width, _height-_DY,_paint);
		_paint.setColorFilter(filter);
		_paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(_x+1, y+1-_DY, _x+_signal_width-1, _height-1-_DY,_paint);
		if(y<_ymin)
			_ymin=y;
		
		_x += _signal_width;
	}

	public String getSatSystemStringS(SatelliteInfo.SatelliteSystem satsys)
	{
		String str;
		
		switch (satsys)
		{
		case EST_GPS:
			str = "G";
			break;
		case EST_GLONASS:
			str = "R";
			break;
		case EST_GALLILEO:
			str = "L";
			break;
		case EST_QZSS:
			str = "Q";
			break;
		case EST_SBAS:
			str = "S";
			break;
		case EST_BEIDOU:
			str = "B";
			break;
		case EST_IRNSS:
			str = "I";
			break;
		// Unlisted systems get an empty prefix, leaving the svid alone.
		default:
			str = "";
			break;
		}
		return str;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (_sats == null)
			return;

		float width;
        int timeTextSize = _width/40;
        _paint.setTextSize((float) (timeTextSize));
        
        _paint.setColor(blackColor());
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setStrokeWidth(3);
        _paint.setPathEffect(null);
        _paint.setColorFilter(null);

		// one slot per signal plus a 1.5 slot gap per visible satellite
		float nsignals=0.0f;
		for (SatelliteInfo sat : _sats)
		{
			if (sat.sn1>0)
				++nsignals;
			if (sat.sn2>0)
				++nsignals;
			if (sat.sn3>0)
				++nsignals;
			if (sat.sn4>0)
				++nsignals;
			if (sat.sn5>0)
				++nsignals;
			if (sat.sn6>0)
				++nsignals;
			if (sat.visible)
				nsignals += 1.5;
		}

		// The right margin is kept for the level labels. E.g. width 900 and height 450 give a
		// margin of 30; two visible satellites with two bars and one bar give nsignals 6 and slots
		// of 145 px, and _x starts one slot in.
		int timeTextSize2 = (int) ( _height / 45 );
		width = (_width-timeTextSize2*3) / nsignals;
		_x = width;
		_x0 = width;
		_signal_width = width;
		for (SatelliteInfo sat : _sats)
		{
			if (sat.visible)
			{
				// Reset for each satellite so its label follows its own tallest bar.
				_ymin = _height;
				switch (sat.satsys())
				{
				case EST_GPS:
					_paint.setColor(Color.BLUE);
					break;
				case EST_GLONASS:
					_paint.setColor(Color.RED);
					break;
				case EST_GALLILEO:
					_paint.setColor(Color.GREEN);
					break;
				case EST_QZSS:
					_paint.setColor(Color.MAGENTA);
					break;
				case EST_SBAS:
					_paint.setColor(Color.GRAY);
					break;
				case EST_BEIDOU:
					_paint.setColor(Color.CYAN);
					break;
				case EST_IRNSS:
					_paint.setColor(Color.YELLOW);
					break;
				default:
	                _paint.setColor(blackColor());
					break;
				}
				_x0 = _x;
				_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				drawSatSignal(canvas,sat.sn1,null);
				drawSatSignal(canvas,sat.sn2,_filter1);
				drawSatSignal(canvas,sat.sn3,_filter2);
				drawSatSignal(canvas,sat.sn4,_filter3);
				drawSatSignal(canvas,sat.sn5,null);
				drawSatSignal(canvas,sat.sn6,null);
				// s is the width of this satellite's bars. The label is centered over them, one
				// text height above the tallest bar and lifted by _DY like the bars; a visible
				// satellite with no bars keeps _ymin at the bottom.
				float s = _x-_x0;
				// Adds the 1.5-slot gap that was counted when sizing the slots.
				_x += 1.5*_signal_width;
                _paint.setColorFilter(null);
				_paint.setStyle(Paint.Style.FILL);
				_paint.setTextSize((float) (timeTextSize));
				String satId;
				satId = getSatSystemStringS(sat.satsys())+sat.svid;
				
				_paint.getTextBounds(satId, 0, satId.length(), _textSize); 

				canvas.drawText(satId, _x0+s/2-_textSize.width()/2.0f, _ymin-timeTextSize-_DY, _paint);
			}
		}
		
		_paint.setColor(Color.GRAY);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth((float) 2);
        _paint.setPathEffect(null);
        _paint.setColorFilter(null);
        
        // The frame spans from the 65 percent level down to the bar baseline and stops at the
        // label margin.
        float y = (float) (_height-_height*65.0/100.0);
        
        canvas.drawRect(1, y-_DY, _width-timeTextSize2*3, _height-_DY,_paint);

        drawLine(canvas, 65);
        drawLine(canvas, 50);
        drawLine(canvas, 25);
        drawLine(canvas, 10);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // Reports the constructor's size whatever the parent's constraints.
	    setMeasuredDimension(_width, _height);
	}
}
