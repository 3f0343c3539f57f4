/*
 * Draws a polar sky plot of satellites as a fixed-size image view: three rings and a cross, an
 * optional red elevation-mask circle, then one icon and one label per satellite. The constructor
 * fixes the view size and loads three icons for each satellite system. setSats and
 * setElevationMask only store values that the next onDraw reads; neither requests a redraw. Each
 * satellite's distance from the center grows with its zenith angle, and its azimuth sets the
 * direction, with north up and east to the right.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.ThemeUtils;

public class DrawSkyplot extends AppCompatImageView
{
	public Paint		_paint = new Paint();
	public DashPathEffect _dashe = new DashPathEffect(new float[] { 10, 20 }, 0);
	public int			_width;
	public int			_height;
	public int			_size;
	public int			_mask;
	public Context		_context;
	public boolean		_isLandscape;
	
	public SatelliteInfo [] _sats;
	public Drawable [] _imageSats;

	/**
	 * In landscape the height shrinks by a fifth before the square plot side _size is taken as the
	 * smaller dimension; e.g. 1200x1000 in landscape gives height 800 and _size 800. A mask of -1
	 * keeps the mask circle hidden.
	 */
	public DrawSkyplot(Context context, int w, int h,boolean isLandscape)
	{
		super(context);
		_context = context;
		_width = w;
		_height = h;
		_isLandscape = isLandscape;
		if(isLandscape == true)
		{
			_height = _height - _height/5; 
		}
		_size = _width < _height ? _width : _height;
		_mask = -1;
		
		// per system: normal, bad status, not visible
		int resimgs[] =
        {
        		R.drawable.sat_gps,   
        		R.drawable.sat_gpsu,  
        		R.drawable.sat_gpsi,  
        		R.drawable.sat_glns,  
        		R.drawable.sat_glnsu, 
        		R.drawable.sat_glnsi, 
        		R.drawable.sat_gal,   
        		R.drawable.sat_galu,  
        		R.drawable.sat_gali,  
        		R.drawable.sat_beidou, 
        		R.drawable.sat_beidouu,
        		R.drawable.sat_beidoui,
        		R.drawable.sat_qzss,  
        		R.drawable.sat_qzssu, 
        		R.drawable.sat_qzssi, 
        		R.drawable.sat_sbas,  
        		R.drawable.sat_sbasu, 
        		R.drawable.sat_sbasi, 
        		R.drawable.sat_irnss, 
        		R.drawable.sat_irnssu,
        		R.drawable.sat_irnssi,
        };

		// The array keeps the resource order, so system k's icons sit at 3k, 3k+1 and 3k+2, which
		// onDraw indexes directly.
		_imageSats = new Drawable[resimgs.length];
		for(int i=0; i<_imageSats.length; i++)
		{
			_imageSats[i] = getDrawable(_context,resimgs[i]);
		}
	}
	
	public static Drawable getDrawable(Context context, int resId)
	{
	    return context.getResources().getDrawable(resId, context.getTheme());
	}
 
	public double DEG2RAD(double deg)
	{
		return (deg * Math.PI / 180.0);
	}
	
	public int blackColor()
	{
		// Line color that contrasts with the theme: white on the black theme, black otherwise.
		return ThemeUtils.isBlackTheme() == false ? Color .BLACK: Color .WHITE;
	}
	
	/**
	 * Systems outside the listed cases keep the empty prefix, so their label is the svid alone.
	 */
	public String getSatSystemString(SatelliteInfo.SatelliteSystem satsys)
	{
		String str = "";
		
		switch (satsys)
		{
		case EST_GPS:
			str = "GPS";
			break;
		case EST_GLONASS:
			str = "GLO";
			break;
		case EST_GALLILEO:
			str = "GAL";
			break;
		case EST_BEIDOU:
			str = "BD";
			break;
		case EST_QZSS:
			str = "QZSS";
			break;
		case EST_SBAS:
			str = "SBAS";
			break;
		case EST_IRNSS:
			str = "IR";
			break;
		}
		return str;
	}	
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		// The center sits 2 px left of and above _size/2, and the rings add the 2 back; for _size
		// 1040, r = 8-6 = 2 and R = 518, giving ring radii 168, 341 and 514. r is reused below as
		// each satellite's distance.
		int Xc = _size/2-2;
		int Yc = _size/2-2;
		int x;
		int y;
		int r = _size/130-6;
		int R = _size/2-r;
	
		_paint.setColor(blackColor());
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(3);
		_paint.setPathEffect(null);
		canvas.drawCircle((float)(Xc+2),(float)(Yc+2),(float)(R/3-4),_paint);
		canvas.drawCircle((float)(Xc+2),(float)(Yc+2),(float)(2*R/3-4),_paint);
		canvas.drawCircle((float)(Xc+2),(float)(Yc+2),(float)R-4,_paint);
		
		canvas.drawLine((float)r,(float)Yc,(float)(2*Xc-2 * r),(float)Yc,_paint);
		canvas.drawLine((float)Xc,(float)r,(float)Xc,(float)(2*Yc-2 * r-2),_paint);
		
		// A negative mask disables the circle. The radius uses the satellites' zenith scale minus
		// the outer ring's 4 px inset; e.g. mask 10 with R 518 gives 460, then 456.
		if(_mask >= 0)
		{
			_paint.setColor(Color.RED);
			int rm = (90-_mask)*R/90;
			if(rm > 4)
				rm -= 4;
			canvas.drawCircle((float)(Xc+2),(float)(Yc+2),(float)rm,_paint);
		}
		
		// R1 is the icon half-size, a twentieth of the plot radius.
		int R1 = R/20;

        _paint.setTextSize((float)(R/15));

		// Rings and the mask circle are drawn even when no satellite data is set.
		if (_sats == null)
			return;

		for (SatelliteInfo sat : _sats)
		{
			// Elevation 90 lands on the center and 0 on radius R; clamping to R-R1 keeps the whole
			// icon inside the outer circle, also for negative elevations.
			r = (90-sat.elevation)*R/90;
			if(r > R-R1)
			{
				r = R-R1;
			}
			// Azimuth runs clockwise from north: sin gives the east offset, cos the north offset,
			// and y is subtracted because screen y grows downward. E.g. elevation 45, azimuth 90,
			// R 518 gives r 259, a point 259 px right of center.
			x = (int) (r*Math.sin(DEG2RAD(sat.azimuth)));
			y = (int) (r*Math.cos(DEG2RAD(sat.azimuth)));
			x += Xc;
			y = Yc-y;
			
			
			Drawable image = null;

			// The paint color chosen here colors the label. Not-visible is checked after bad
			// status, so its icon wins when both hold.
			switch (sat.satsys())
			{
			case EST_GPS:
				_paint.setColor(Color.BLUE);
				image = _imageSats[0];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[1];
				}
				if(sat.visible == false)
				{
					image = _imageSats[2];
				}

				break;
			case EST_GLONASS:
				_paint.setColor(Color.RED);
				image = _imageSats[3];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[4];
				}
				if(sat.visible == false)
				{
					image = _imageSats[5];
				}
				break;
			case EST_GALLILEO:
				_paint.setColor(Color.GREEN);
				image = _imageSats[6];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[7];
				}
				if(sat.visible == false)
				{
					image = _imageSats[8];
				}
				break;
			case EST_BEIDOU:
				_paint.setColor(Color.CYAN);
				image = _imageSats[9];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[10];
				}
				if(sat.visible == false)
				{
					image = _imageSats[11];
				}
				break;
			case EST_QZSS:
				_paint.setColor(Color.MAGENTA);
				image = _imageSats[12];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[13];
				}
				if(sat.visible == false)
				{
					image = _imageSats[14];
				}
				break;
			case EST_SBAS:
				_paint.setColor(Color.GRAY);
				image = _imageSats[15];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[16];
				}
				if(sat.visible == false)
				{
					image = _imageSats[17];
				}
				break;
			case EST_IRNSS:
				_paint.setColor(Color.YELLOW);
				image = _imageSats[18];
				if(sat.isSatStatusOK() == false)
				{
					image = _imageSats[19];
				}
				if(sat.visible == false)
				{
					image = _imageSats[20];
				}
				break;
			// Unknown systems get no icon, only a black label.
			default:
                _paint.setColor(Color.BLACK);
				break;
			}

			if(image!=null)
			{
				image.setBounds(x-R1, y-R1, x+R1, y+R1);
				image.draw(canvas);
			}

			String satId;
			satId = getSatSystemString(sat.satsys())+sat.svid;
			// Fill style for text; the next onDraw switches back to stroke before drawing the
			// rings.
			_paint.setStyle(Paint.Style.FILL);
			canvas.drawText(satId, x+R1+3, y+R1/2, _paint);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // Reports the constructor's size, with the height already reduced in landscape, whatever
	    // the parent's constraints.
	    setMeasuredDimension(_width, _height);
	}

	public void setElevationMask(int mask)
	{
		_mask = mask;
	}
	/**
	 * Stores the array reference; it appears on the next draw.
	 */
	public void setSats(SatelliteInfo[] sats)
	{
		_sats = sats;
	}
}
