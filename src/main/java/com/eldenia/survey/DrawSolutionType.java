/*
 * Shows a short solution-type text, centered in the view, in a chosen color.
 * setSolutionTypeAndColor stores both and requests a redraw only when either has changed. onDraw
 * sizes the text from the screen's dpi and centers it on the canvas clip bounds.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.utils.ScreenSizeUtils;

public class DrawSolutionType extends AppCompatImageView
{
	public Paint			_paint;
	public String _solutiuonType = "";
	public	Rect _rectAll = new Rect();
	public Rect _textBounds = new Rect();
	public int _color = Color.WHITE;
	public boolean _isSmallScreen = false;


	public DrawSolutionType(Context context)
	{
		super(context);
		_paint = new Paint(0);
	}	
	 
	public DrawSolutionType(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		_paint = new Paint();
	}
	
	public float dpToPx(float dp)
	{   
		// Scales by the horizontal physical dpi over the 160 dpi baseline and rounds; e.g. 14 dp
		// at 320 xdpi gives 28 px.
		float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);       
		return Math.round(px);
	}

	public void setSmallScreen()
	{
		_isSmallScreen = true;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.getClipBounds(_rectAll);
		int cWidth = (_rectAll.left+ _rectAll.right)/2;
		int cHeight = (_rectAll.top+_rectAll.bottom)/2;
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		int textWidth = _rectAll.height()/2;
        _paint.setStrokeWidth(2); 
        _paint.setColor(_color);
		String text = _solutiuonType;
		// Very small screens use 13 dp for texts of five or more characters.
		if(ScreenSizeUtils.isVerySmallScreen(null)==true && text.length()>=5)
			_paint.setTextSize(dpToPx((float) 13.0)); 
		else
			_paint.setTextSize(dpToPx((float) 14.0)); 
		Typeface oldTypeFace = _paint.getTypeface();
		_paint.getTextBounds(text, 0, text.length(), _textBounds);
		// Subtracts half the measured text width and adds half its height to the baseline to
		// center the text.
		canvas.drawText(text, cWidth-_textBounds.width()/2,cHeight+_textBounds.height()/2,
				_paint); 
		_paint.setTypeface(oldTypeFace);
	}
	
	public void setSolutionTypeAndColor(String solutiuonType,int color)
	{
		// Skips the redraw when neither the color nor the text has changed.
		boolean o = color != _color;
		boolean s = _solutiuonType.equals(solutiuonType);
		if(!o && s)
			return;
		_color = color;
		_solutiuonType = solutiuonType;
		this.invalidate();
	}
}
