/*
 * Custom Android view that plots received power readings against frequency as coloured bars on a
 * dBm grid, from -140 at the bottom to -40 at the top, with red and blue lines at -80 and -110
 * dBm. setFreqs defines the frequency axis (start, step, count) and clears the readings.
 * addUHFSpectrum then appends readings or averages repeats of the same frequency. Each onDraw
 * measures the clip bounds and hands them to drawGraph. One lock object guards the readings list
 * during adding, clearing and drawing, and horizontal drags shift the grid through _x0 within
 * boundary checks.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class DrawUHFSpectrum extends View
{
	// declare context
	public Context _context;

	// declare width and height
	public int _width, _height;
	/**
	 * Filled from the canvas clip on each onDraw; drawGraph moves its left edge right by
	 * DBM_OFFSET, and the touch handler and loadBitmapFromView read it as the last draw left it.
	 */
	public Rect _rcBounds = new Rect();
	public Rect _rcGraphBounds = new Rect();

	// declare rect to draw strings bounds
	public Rect _rcTextBounds = new Rect();

	// declare paint
	public Paint _paint;

	/**
	 * Frequency labels divide by 1,000,000 and are marked MHz, so these are in Hz; both stay NaN
	 * until setFreqs.
	 */
	public double _freq0, _stepFreq;
	public ArrayList<ReceiverMessage_ms> _spectrum;
	/**
	 * new String gives this view its own lock object rather than the interned empty-string literal
	 * that other code could also lock on.
	 */
	public String _spectrumMutex = new String("");

	public Path _spectrumPath = new Path();
	public Path _trianglePath = new Path();

	// variable to detect swipe move
	public float _scale = 0.0f;
	/**
	 * _x0 is the pan offset subtracted from grid x positions; -1 is a sentinel that onDraw
	 * replaces with the clip's left edge.
	 */
	public float _initialTouchX, _initialTouchX0, _x0 = -1;
	public Bitmap _moveBitmap;

	// frequency list
	public int _freqCount = 100;
	/**
	 * Reused for every bar so drawing allocates no rectangles.
	 */
	public Rect _rcFreq = new Rect();

	// utility function. get screen size
	public static int getScreenSize()
	{
		// Shorter screen side, passed by the constructors as both width and height, e.g. 1080x2340
		// gives 1080.
		Integer screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		Integer screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		return (screenWidth < screenHeight) ? screenWidth : screenHeight;
	}

	public DrawUHFSpectrum(Context context)
	{
		super(context);
		int screenSize = getScreenSize();
		initSpectrum(context, screenSize, screenSize);
	}

	public DrawUHFSpectrum(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int screenSize = getScreenSize();
		initSpectrum(context, screenSize, screenSize);
	}

	public DrawUHFSpectrum(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		int screenSize = getScreenSize();
		initSpectrum(context, screenSize, screenSize);
	}

	public boolean addUHFSpectrum(ReceiverMessage_ms spectrum)
	{
		synchronized (_spectrumMutex)
		{
			if (_spectrum == null)
				return false;
			// Raw power is in tenths, so -905 becomes -90.5.
			float pwr = ((float)spectrum.pwr) / 10;
			ReceiverMessage_ms lastItem = null;
			if (_spectrum.size() > 0)
			{
				lastItem = _spectrum.get(_spectrum.size() - 1);
			}
			// Only the last entry is compared, so a frequency merges only with readings arriving
			// consecutively; returning to an earlier frequency appends a new entry.
			if ((lastItem == null) || (lastItem.frq != spectrum.frq))
			{
				spectrum.n = 1;
				spectrum.average_pwr = pwr;
				_spectrum.add(spectrum);
				return true;
			}
			// update AVG
			lastItem.n++;
			// Running mean without stored samples: average -90 with n=1 plus a new -100 gives n=2
			// and (-90*1 + -100)/2 = -95. This path returns false; true means an entry was
			// appended.
			lastItem.average_pwr = (lastItem.average_pwr * (lastItem.n - 1) + pwr) / lastItem.n;
		}
		return false;
	}

	/**
	 * Pixel width reserved at the left for the dBm labels.
	 */
	public final int DBM_OFFSET = 35;

	/**
	 * Axis bottom is -MIN_DB and it spans DB_SCALE, so dbmToY maps -140 to rect.bottom and -40 to
	 * rect.top.
	 */
	public final float MIN_DB = 140.0f;
	public final float DB_SCALE = 100.0f;

	public void drawGraph(Canvas canvas, Rect rect, int startFreqIndex, int endFreqIndex, double totalFreq)
	{
		float x, y;

		_paint.setStyle(Style.FILL_AND_STROKE);
		_paint.setColor(Color.BLACK);
		_paint.setTextSize(17);
		_paint.setStrokeWidth(2);
		_paint.getTextBounds("dBm", 0, 3, _rcTextBounds);
		canvas.drawText("dBm", _rcTextBounds.left + (DBM_OFFSET - _rcTextBounds.width()) / 2.0f,
				rect.top + _rcTextBounds.height(), _paint);
		for (int i = 1; i < 9; i++)
		{
			// Labels run from 10*1-140 = -130 to 10*8-140 = -60.
			float dB = (DB_SCALE * i / 10) + (-MIN_DB);
			String buf = String.format("%.0f", dB);
			y = dbmToY(dB, rect);
			_paint.getTextBounds(buf, 0, buf.length(), _rcTextBounds);
			canvas.drawText(buf, rect.left + 1, y + _rcTextBounds.height() / 2.0f, _paint);
		}
		// Narrows the caller's Rect itself, so everything after, and later readers of _rcBounds,
		// use the area right of the labels.
		rect.left += DBM_OFFSET;

		_paint.setStyle(Style.STROKE);
		_paint.setColor(Color.LTGRAY);
		_paint.setStrokeWidth(1);

		_paint.setTextSize(17);
		for (double cur = 0; cur < 10; cur++)
		{
			float curx = (float) (rect.width() * cur / 10);
			x = rect.left + curx * _scale - _x0;
			if ((x < rect.left) || (x > rect.right))
				continue;
			boolean drawText = (cur % 2) == 0;
			canvas.drawLine(x, rect.top, x, rect.bottom, _paint);
			if (!drawText)
				continue;
			_paint.setStrokeWidth(2);
			_paint.setStyle(Style.FILL_AND_STROKE);
			_paint.setColor(Color.BLACK);
			// Start plus the line's fraction of the span count*step: start 400 MHz, step 25 kHz,
			// count 100, fraction 0.4 gives 401 MHz, printed "401".
			double freq = totalFreq + (curx / rect.width()) * endFreqIndex * _stepFreq;
			// A breakable block; the label is skipped while the axis is unset (count 0 or NaN
			// start).
			do
			{
				if ((_freqCount <= 0) || Double.isNaN(freq))
					break;
				String buf = String.format("%.0f", freq / 1000000);
				_paint.getTextBounds(buf, 0, buf.length(), _rcTextBounds);

				canvas.drawText(buf, x - _rcTextBounds.width() / 2, rect.bottom - _rcTextBounds.height(), _paint);
			} while (false);
			_paint.setStrokeWidth(1);
			_paint.setColor(Color.LTGRAY);
			_paint.setStyle(Style.STROKE);
		}

		_paint.setStyle(Style.FILL_AND_STROKE);
		_paint.setColor(Color.BLACK);
		_paint.setStrokeWidth(2);
		_paint.setTextSize(17);
		_paint.getTextBounds("MHz", 0, 3, _rcTextBounds);
		canvas.drawText("MHz", rect.left + rect.width() - _rcTextBounds.width() - 4, rect.bottom - _rcTextBounds.height()
				- 25, _paint);
		_paint.setStyle(Style.STROKE);
		_paint.setColor(Color.LTGRAY);
		_paint.setStrokeWidth(1);
		// Fifty lines, every tenth black; over a 100 dB range they are 2 dB apart.
		for (double cur = 0; cur < 50; cur++)
		{
			boolean f = cur % 10 == 0;
			y = (float) (rect.height() * cur / 50);
			if (f)
				_paint.setColor(Color.BLACK);
			canvas.drawLine(rect.left, y, rect.right, y, _paint);
			if (f)
				_paint.setColor(Color.LTGRAY);
		}

		synchronized (_spectrumMutex)
		{
			if ((_spectrum != null) && (endFreqIndex > 0))
			{
				// draw spectrum
				float divx = endFreqIndex > 0 ? (float) rect.width() / endFreqIndex : 0;
				double endFreq = _freqCount * _stepFreq;
				double freq;

				_paint.setStyle(Style.FILL_AND_STROKE);
				float pwr;
				for (int cur = 0; cur < _spectrum.size(); cur++)
				{
					ReceiverMessage_ms spectrum = _spectrum.get(cur);
					// Offset from _freq0 as a fraction of the span; with the numbers above, 401.25
					// MHz gives 0.5, mid-plot.
					freq = (spectrum.frq - _freq0) / endFreq;
					x = endFreqIndex > 0 ? rect.left + (float) (freq * rect.width()) : 0;
					pwr = spectrum.average_pwr; // (dB)
					y = dbmToY(pwr, rect);
					_rcFreq.left = (int) x;
					_rcFreq.right = (int) (x + divx);
					// Bars are 10 pixels tall, centred on the averaged power.
					_rcFreq.top = (int) y - 5;
					_rcFreq.bottom = (int) y + 5;

					int color = Color.RED;
					// Below -110 blue, -110 up to below -80 green, otherwise red, matching the
					// reference lines drawn last over the bars.
					if (pwr < -110)
						color = Color.BLUE;
					else if (pwr < -80)
						color = Color.GREEN;
					_paint.setColor(color);
					canvas.drawRect(_rcFreq, _paint);
				}
			}
		}
		_paint.setStrokeWidth(3);
		float y1 = dbmToY(-80, rect);
		_paint.setColor(Color.RED);
		canvas.drawLine(rect.left, y1, rect.right, y1, _paint);

		y1 = dbmToY(-110, rect);
		_paint.setColor(Color.BLUE);
		canvas.drawLine(rect.left, y1, rect.right, y1, _paint);
	}

	public float dbmToY(float dbm, Rect rect)
	{
		return rect.bottom - rect.height() * ((dbm + MIN_DB) / DB_SCALE);
	}

	public void initSpectrum(Context context, int width, int height)
	{
		_context = context;
		_width = width;
		_height = height;

		_paint = new Paint();

		int color = Color.BLACK;
		if (ThemeUtils.isBlackTheme())
			color = Color.WHITE;
		_paint.setColor(color);

		// NaN and a zero count mark the axis unset, so drawGraph draws no labels or bars until
		// setFreqs.
		_freq0 = Double.NaN;
		_stepFreq = Double.NaN;
		_freqCount = 0;

		_spectrum = new ArrayList<>();

		_scale = 1.0f;
		_x0 = -1.0f;
		// Returns true, consuming every touch event.
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float newx;
				float curx = event.getX();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					_initialTouchX = curx;
					// Moves are measured from the press point and the offset at press time, so
					// each one recomputes the offset rather than adding deltas.
					_initialTouchX0 = _x0;
					_moveBitmap = loadBitmapFromView(DrawUHFSpectrum.this);
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging left raises the offset, moving grid lines left.
					newx = _initialTouchX0 + (_initialTouchX - curx);
					// check boundries
					// left
					float x = 0 * (float) _rcBounds.width() / 100;
					// The move is dropped when 0 scaled minus the new offset lies right of
					// _rcBounds.left, or the full scaled width minus it lies left of
					// _rcBounds.right; the offset then stays unchanged.
					if (x * _scale - newx > _rcBounds.left)
						break;

					x = 100 * (float) _rcBounds.width() / 100;
					if (x * _scale - newx < _rcBounds.right)
						break;

					_x0 = newx;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// Release applies the same limits as a move.
					newx = _initialTouchX0 + (_initialTouchX - curx);
					// check boundries
					// left
					x = 0 * (float) _rcBounds.width() / 100;
					if (x * _scale - newx > _rcBounds.left)
						break;

					x = 100 * (float) _rcBounds.width() / 100;
					if (x * _scale - newx < _rcBounds.right)
						break;

					_x0 = newx;
					invalidate();
					break;
				}
				return true;
			}
		});
	}

	public Bitmap loadBitmapFromView(View view)
	{
		// Bitmap.createBitmap needs both sides above zero, and _rcBounds is only filled by onDraw.
		Bitmap returnedBitmap = Bitmap.createBitmap(_rcBounds.width(), _rcBounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		view.draw(canvas);
		return returnedBitmap;
	}

	public void setFreqs(double freq0, double freqStep, int freqCount)
	{
		_freq0 = freq0;
		_stepFreq = freqStep;
		_freqCount = freqCount;
		synchronized (_spectrumMutex)
		{
			// Readings from the previous range would be placed wrongly on the new axis, so they
			// are dropped.
			_spectrum = new ArrayList<>();
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Re-measured each frame, which also undoes drawGraph's narrowing from the previous one.
		canvas.getClipBounds(_rcBounds);
		if (_x0 == -1.0f)
			_x0 = _rcBounds.left;

		int backColor = Color.WHITE;
		if (ThemeUtils.isBlackTheme())
			backColor = Color.BLACK;
		_paint.setColor(backColor);
		_paint.setStyle(Style.FILL);
		canvas.drawRect(_rcBounds, _paint);

		drawGraph(canvas, _rcBounds, 0, _freqCount, _freq0);
	}
}
