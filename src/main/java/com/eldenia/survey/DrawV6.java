/*
 * Draws a status panel for a receiver's multi-engine RTK solution and turns taps on it into
 * receiver commands. Callers push data in through setV6Info, setEnginePriorites and
 * setMinimalNumberOfRTKEngines, and onDraw renders it. onDraw draws a header line, then one
 * rounded box per engine. Each box holds satellite flag counts, the engine status, an RMS value
 * and a progress bar. onDraw also records the checkbox, minimum-count label and per-engine hit
 * rectangles. The touch listener later tests those rectangles to toggle multi-RTK, pick a minimum
 * engine count, reset an engine or tracking, or open the engine-signal and large-window
 * activities.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu.MultiEngineState;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

public class DrawV6 extends View {
	/**
	 * Activity that hosts the view; it provides translated strings through __ and starts the
	 * follow-up activities with request codes.
	 */
	public JavadActivity	_context;
	public Paint			_paint;
	/**
	 * Coordinates of the last ACTION_DOWN; both the short-click and the delayed long-press paths
	 * hit-test with these rather than the release point.
	 */
	public float			_initialTouchX;
	public float			_initialTouchY;
	public final int		MAX_V6_ENGINES		= 6;

	public int				_width				= 0;
	public int				_height				= 0;

	public Rect				_rcBounds;
	public RectF			_rcEngineAll;
	public RectF			_rcEngine, _rcEngine2, _rcEngine3, _rcEngineFix;
	public boolean			_enableLargeWindow	= false;
	public boolean			_enableTouchToReset	= false;
	public Rect				_rcTextBounds;
	/**
	 * Four flag slots per engine, reused for every engine on each draw; the branches below lay
	 * them out either as a 2x2 grid or as one row of quarters.
	 */
	public Rect _rcFlags[] = new Rect[4];
	/**
	 * Overall solution code, read only when no per-engine info exists: 4 RTK Fixed, 3 RTK Float, 2
	 * DGPS, 1 Standalone, anything else No Data.
	 */
	public int				_solutionType		= 0;
	/**
	 * Threshold used by the header colour and text; only setMinimalNumberOfRTKEngines changes it,
	 * while the corner label and the dialog read the value held in SurveySettings.
	 */
	public int				_minimalNumberOfRTKEngines = 1;
	public boolean			_isSmallScreen = false;

	public DrawV6(JavadActivity context, int w, int h, boolean enableTouchToReset, boolean enableLargeWindow, V6OnOffListener onoffListener) {
		super(context);

		_context = context;
		_width = w;
		_height = h;
		_enableLargeWindow = enableLargeWindow;
		_enableTouchToReset = enableTouchToReset;
		// Middle screens count as small too, which selects the smaller RMS font and the shorter
		// coordinate formatting of the RMS.
		_isSmallScreen = ScreenSizeUtils.isSmallScreen(_context) || ScreenSizeUtils.isMiddleScreen(_context);

		int color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
		_paint = new Paint();
		_paint.setColor(color);
		_rcBounds = new Rect();
		_rcEngineAll = new RectF();
		_rcEngine = new RectF();
		_rcEngine2 = new RectF();
		_rcEngine3 = new RectF();
		_rcEngineFix = new RectF();

		_rcTextBounds = new Rect();
		for (int i = 0; i < _rcFlags.length; i++)
			_rcFlags[i] = new Rect();

		_solutionType = 0;

		// One hit rectangle per possible engine, filled by onDraw and read by both click handlers;
		// slots that onDraw does not fill keep empty bounds, so they never contain a touch.
		_rects = new RectF[6];
		for (int i = 0; i < _rects.length; i++)
			_rects[i] = new RectF();

		
		_handler = new Handler();
		// Runs 1000 ms after a press; it sets goneFlag first so that the following ACTION_UP does
		// not also fire a short click.
		_LongPressed = new Runnable() {
			public void run() {
				goneFlag = true;			
				longClickToEngine(_initialTouchX, _initialTouchY);
			}
		};
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					_initialTouchX = x;
					_initialTouchY = y;					
					
					// long press opens the engine settings, only when priorities are known
					if(_enginePriorites!=null){
	                // The long press is scheduled only when signal priorities are set, so without
	                // them a press can only ever give a short click.
	                _handler.postDelayed(_LongPressed, 1000);
					}					
					break;

				case MotionEvent.ACTION_UP:
					// Cancelling here turns a release within one second into a short click instead
					// of a long press.
					_handler.removeCallbacks(_LongPressed);
				
					
					// Only horizontal travel of at most 3 px counts as a tap; for example, a press
					// at x=100 released at x=102 triggers shortClickToEngine, while one released
					// at x=110 does not.
					if (Math.abs(x - _initialTouchX) <= 3 && !goneFlag) {
						shortClickToEngine(_initialTouchX, _initialTouchY);
						return false;
					}
					
					break;
				}
				return true;
			}
		});

		// Indexed by navigation system, in the same order as the rows of _enginedata; slots 3 and
		// 4 have no image, and every flag loop skips null entries.
		_imageFlags = new Drawable[7];
		_imageFlags[0] = getDrawable(R.drawable.flag_gps);
		_imageFlags[1] = getDrawable(R.drawable.flag_glo);
		_imageFlags[2] = getDrawable(R.drawable.flag_gal);
		_imageFlags[3] = null;
		_imageFlags[4] = null;
		_imageFlags[5] = getDrawable(R.drawable.flag_bdu);
		_imageFlags[6] = getDrawable(R.drawable.flag_irnss);

		_checkboxOff = getDrawable(R.drawable.ic_check_box_off);
		_checkboxOn = getDrawable(R.drawable.ic_check_box_on);

		_rcCheckBox = new Rect();

		// Snapshot of the receiver's multi-RTK state at construction; after that only the checkbox
		// tap changes it.
		_isMultiRTKOn = ReceiverModel.getInstance().isMultiRTKOn();

		_onoffListener = onoffListener;

		_rcMinEngineCount = new RectF();
	}
	
	/**
	 * Multiplies by the system display density and truncates to whole pixels; for example, 20 dp
	 * at density 2.75 gives 55.
	 */
	public float dp2Px(float dp) {
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Signal counts per engine, stored as 7 systems by 6 signals, so engine i, system k, signal j
	 * sits at i*42 + k*6 + j; for example, engine 2, system 5, signal 1 is byte 115.
	 */
	public byte[] _enginedata;
	/**
	 * When non-null, this switches onDraw to the two-row per-signal flag layout, adds "++" to the
	 * header and enables the long press.
	 */
	public String[] _enginePriorites;
	public void setEnginePriorites(String[] enginePriorites){
		_enginePriorites = enginePriorites;
	}
	
	/**
	 * Stores the references only and does not request a redraw, so the new data appears on the
	 * next onDraw.
	 */
	public void setV6Info(MultiEngineState[] v6info, int solutionType, byte [] enginedata) {
		_v6info = v6info;
		_solutionType = solutionType;
		_enginedata = enginedata;
	}
	
	public void setMinimalNumberOfRTKEngines(int minimalNumberOfRTKEngines) {
		_minimalNumberOfRTKEngines = minimalNumberOfRTKEngines;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the size given to the constructor.
		setMeasuredDimension(_width, _height);
	}

	public RectF []_rects;
	/**
	 * Set by the long-press runnable to stop the release from also acting as a short click.
	 */
	public boolean goneFlag;
	public Handler _handler;
	public Runnable _LongPressed;
	
	public Drawable[] _imageFlags;

	public Drawable _checkboxOff;
	public Drawable _checkboxOn;

	public Rect _rcCheckBox;

	public boolean _isMultiRTKOn;

	public V6OnOffListener _onoffListener;

	public RectF _rcMinEngineCount;
	
	/**
	 * Returns null when there is no context or resources; the draw loops that check for null flags
	 * then skip that system.
	 */
	public Drawable getDrawable(int id){
		if(_context==null || _context.getResources()==null)
			return null;
		return _context.getResources().getDrawable(id, _context.getTheme());
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ConvertAndFormat formatter;
		float engineUnitW;

		MultiEngineState es = null;
		int max_range = 6;
		boolean has_fix = false;
		boolean has_float = false;
		int engineCount = 0;
		int color;

		MultiEngineState[] ml;

		float engine_left, engine_right, engine_top;
		float dp_top, dp_gap, font_size, font_size2, count_font_size;
		float offset, offset2, shortSize;
		float engine_height, radius;

		// Every position below is relative to the current clip bounds, so the layout follows
		// whatever area the canvas is clipped to.
		canvas.getClipBounds(_rcBounds);
		
		
		// The checkbox and the minimum-count label appear only in the small embedded view; their
		// rectangles are recorded here for hit-testing in shortClickToEngine.
		if(!_enableLargeWindow){
			_rcCheckBox.left = _rcBounds.left + 15;
			_rcCheckBox.top = _rcBounds.top + 5;
			_rcCheckBox.right = _rcCheckBox.left + 30;
			_rcCheckBox.bottom = _rcCheckBox.top + 30;
			
			if(_isMultiRTKOn) {
				_checkboxOn.setBounds(_rcCheckBox);
				_checkboxOn.draw(canvas);
			}else {
				_checkboxOff.setBounds(_rcCheckBox);
				_checkboxOff.draw(canvas);
			}
			// The corner label shows the count stored in SurveySettings, which
			// minEngineCountSelected updates.
			String str = "" + SurveySettings.getInstance()._minimalNumberOfRTKEngines;
			color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			_paint.setColor(color);
			canvas.drawRect(_rcBounds, _paint);

			_paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
			color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
			_paint.setColor(color);
			_paint.setTextSize(30);
			canvas.drawText(str, _rcBounds.right - _rcTextBounds.width() - 20, _rcBounds.top + 30, _paint);
			
			// The tappable area for the count runs from the text's left edge to the right border,
			// 30 px tall, at the top of the view.
			_rcMinEngineCount.left = _rcBounds.right - _rcTextBounds.width() - 20;
			_rcMinEngineCount.right = _rcBounds.right;
			_rcMinEngineCount.top = _rcBounds.top;
			_rcMinEngineCount.bottom = _rcBounds.top + 30;			
		}		

		ml = _v6info;
		// Without any engine entries, only a framed label for _solutionType is drawn, and the
		// method returns before the engine layout.
		if (ml == null || ml.length == 0) {
			// no per-engine info: show only the overall solution type
			int frameColor = Color.GREEN;
			int textColor;
			String text;
			if (_solutionType == 4) {
				text = _context.__("RTK Fixed");
				textColor = Color.rgb(0, 128, 0);
			} else if (_solutionType == 3) {
				text = _context.__("RTK Float");
				textColor = Color.rgb(105, 78, 15);
				frameColor = Color.rgb(210, 105, 30);
			} else if (_solutionType == 2) {
				text = _context.__("DGPS");
				textColor = Color.rgb(100, 50, 15);
				frameColor = Color.rgb(200, 100, 25);
			} else if (_solutionType == 1) {
				text = _context.__("Standalone");
				frameColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
				textColor = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			} else {
				text = _context.__("No Data");
				frameColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
				textColor = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			}

			_paint.setColor(frameColor);
			_paint.setStyle(Paint.Style.STROKE);
			// Insets the frame by 3 px so the stroke is not clipped at the view edges.
			_rcBounds.inset(3, 3);
			canvas.drawRect(_rcBounds, _paint);

			_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);
			_paint.setColor(textColor);
			_paint.setTextSize(30);
			canvas.drawText(text, (_rcBounds.left + _rcBounds.right) / 2 - _rcTextBounds.width() / 2, _rcBounds.top + 30, _paint);
			return;
		}

		// Stops at the first fixed engine; has_float matters only when no engine is fixed, because
		// the fixed case takes precedence below.
		for (int i = 0; i < ml.length; i++) {
			es = ml[i];
			if (es.isFix()) {
				has_fix = true;
				break;
			}
			if (es.isFloat()) {
				has_float = true;
			}
		}

		ml = _v6info;
		engineCount = 0;
		// Counts the fixed engines for the header text and for the comparison with the minimum.
		for (int i = 0; i < ml.length; i++) {
			es = ml[i];
			if (es.isFix())
				engineCount++;
		}
		
		boolean black = ThemeUtils.isBlackTheme();
		
		int theColor = black ? Color.WHITE : Color.BLACK;
				
		// Header colour is green when enough engines are fixed, light grey when some are fixed but
		// fewer than the minimum, brown when at least one floats, and the theme's text colour
		// otherwise.
		if (has_fix) {
			theColor = engineCount >= _minimalNumberOfRTKEngines ? Color.rgb(0, 128, 0) : Color.LTGRAY;
		} else if (has_float) {
			theColor = Color.rgb(210, 105, 30);
			theColor = Color.rgb(105, 78, 15);
		} else {
			theColor = black ? Color.WHITE : Color.BLACK;
		}

		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(theColor);

		shortSize = dp2Px(20);
		_paint.setTextSize(shortSize);
		String str = "RTK";
		// Header wording: "RTK" by default, "RTK V6+" with exactly six entries, "RTK V6++"
		// whenever priorities are set, each followed by the fixed and minimum counts.
		if (_v6info.length == 6)
			str = "RTK V6+";
		if(_enginePriorites!=null){
			str = "RTK V6++";
		}
		str += String.format(" (%d Fixed - Min %d)", (int)engineCount, (int)_minimalNumberOfRTKEngines);
		
		_paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
		canvas.drawText(str, (_rcBounds.left + _rcBounds.right)
				/ 2 - _rcTextBounds.width() / 2, _rcBounds.top
				+ _rcTextBounds.height(), _paint);

		// From here engineCount means the number of boxes to draw, capped at 6 so it never exceeds
		// the size of _rects.
		engineCount = _v6info.length;
		if (engineCount < 0)
			engineCount = 0;
		if (engineCount > max_range)
			engineCount = max_range;
		
		// height of a row of satellite flags
		dp_top = _rcBounds.height()>200 ? 25 : 17;
		dp_top = dp2Px(dp_top);
		shortSize = dp2Px(20);
		count_font_size = dp2Px(16);
		dp_gap = dp2Px(3);
		// Box height is what remains below the header line and the gap; the corner radius is one
		// fifteenth of it, e.g. 300 - (55 + 8) = 237 gives a radius of 15.8.
		engine_height = _rcBounds.height() - (shortSize + dp_gap);
		if (engineCount > 0) {
			// The division is integer before the 5 px gap is removed; for example, width 600 with
			// 6 engines gives 100 - 5 = 95 px per box.
			engineUnitW = _rcBounds.width() / engineCount;
			engineUnitW = engineUnitW - 5;
		} else {
			engineUnitW = 0;
		}
		
		radius = engine_height / 15;
		if (_enableLargeWindow){
			font_size = dp2Px(18);
		} else {
			font_size = dp2Px(27);
		}
		
		if (_isSmallScreen){
			font_size2 = dp2Px(15);
		} else {
			font_size2 = dp2Px(18);
		}
		
		// The large window overrides the RMS font size chosen above with bigger values.
		if (_enableLargeWindow){
			font_size2 = dp2Px(_isSmallScreen ? 18 : 30);
		}	

		formatter = ConvertAndFormat.getInstance();

		for (int i = 0; i < engineCount; i++) {
			// Each box is preceded by a 5 px gap; with 95 px boxes, engine 0 starts at left+5,
			// engine 1 at left+105 and engine 5 at left+505, ending at left+600.
			engine_left = _rcBounds.left + (int)(i*engineUnitW + (i + 1) * 5);
			engine_right = engine_left + engineUnitW;
			engine_top = _rcBounds.top + shortSize + dp_gap;

			_rcEngineAll.left = engine_left;
			_rcEngineAll.right = engine_right;
			_rcEngineAll.top = engine_top;
			_rcEngineAll.bottom = _rcBounds.bottom;

			// The hit rectangle covers the whole column, flag rows included, so tapping a flag
			// also selects that engine.
			_rects[i].left = engine_left;
			_rects[i].right = engine_right;
			_rects[i].top = engine_top;
			_rects[i].bottom = _rcBounds.bottom;

			// with priorities two rows of flags sit above the engine box
			float dp_engine_width = (_enginePriorites!=null) ? dp_top * 2 : 0;
			_rcEngine.left = _rcEngineAll.left;
			_rcEngine.right = _rcEngineAll.right;
			_rcEngine.top = _rcEngineAll.top + dp_engine_width;
			_rcEngine.bottom = _rcEngineAll.bottom;

			// Caps the RMS font at a third of the box height; the cap carries over to later boxes,
			// which all share the same height.
			if (font_size2 > _rcEngine.height()/3){
				font_size2 = _rcEngine.height()/3;
			}
					
			boolean valid;
			int drawableSize;
			
			_paint.setColor(Color.DKGRAY);
			canvas.drawRoundRect(_rcEngine, radius, radius, _paint);

			engine_top = _rcBounds.top;
			
			es = null;
			if (ml != null) {
				if (i < ml.length) {
					es = ml[i];
				}
			}
			// An engine counts as valid only when its entry exists and reports valid; otherwise
			// the else branch shows No Data or Reset.
			valid = (es != null && es.isValid());
			if (valid) {
				// Flag cells are one flag row tall, 25 or 17 dp depending on whether the bounds
				// are taller than 200 px.
				drawableSize = (int)dp_top;

				if (_enginePriorites != null) {		
					if(_enginedata != null) {
					
					_paint.setColor(Color.WHITE);
					
					// The four cells form a 2x2 grid over the two flag rows that sit above the
					// engine box.
					_rcFlags[0].left = (int) _rcEngineAll.left;
					_rcFlags[0].right = (int) (_rcEngineAll.left + _rcEngineAll.width() / 2);
					_rcFlags[0].top = (int) _rcEngineAll.top;
					_rcFlags[0].bottom = _rcFlags[0].top + drawableSize;

					_rcFlags[1].left = _rcFlags[0].right;
					_rcFlags[1].right = (int) _rcEngineAll.right;
					_rcFlags[1].top = _rcFlags[0].top;
					_rcFlags[1].bottom = _rcFlags[0].bottom;

					_rcFlags[2].left = (int) _rcEngineAll.left;
					_rcFlags[2].right = (int) (_rcEngineAll.left + _rcEngineAll.width() / 2);
					_rcFlags[2].top = _rcFlags[0].bottom;
					_rcFlags[2].bottom = _rcFlags[2].top + drawableSize;

					_rcFlags[3].left = _rcFlags[2].right;
					_rcFlags[3].right = (int) _rcEngineAll.right;
					_rcFlags[3].top = _rcFlags[2].top;
					_rcFlags[3].bottom = _rcFlags[2].bottom;
					int ddp = (int)dp2Px(3);
					
					// signal names per navigation system, rows indexed like _imageFlags
					String priorites[][] = new String[][]{
						{"ca","p1","p2","l2c","l5","l1c"},
						{"ca","p1","p2","l2c","l3","l1c"},
						{"e1","172e5ab","e5b","e6","e5a","l1c"},
						{"ca","p1","p2","l2c","l5","l1c"},
						{"ca","p1","p2","l2c","l5","l1c"},
						{"b1","b2ab","b2b","b3","b2a","b1c"},
						{"ca","p1","p2","l2c","l5","l1c"},
					};
					// _enginedata holds 7 systems x 6 signals per engine; at most 4 flags fit
					int u = 0;
					// Scans systems, then signals, and fills grid cells in order, stopping once
					// four cells are used; signals with a zero or negative count, or systems
					// without a flag image, take no cell.
					for(int k = 0; k<7 && u<=3; k++){
						for(int j = 0; j<6 && u<=3; j++){
							if(_enginedata[i*7*6 + k*6+j]>0 && _imageFlags[k]!=null){
								_imageFlags[k].setBounds(_rcFlags[u]);
								_imageFlags[k].draw(canvas);
								String str2 = priorites[k][j];
								
								
								// The signal's count is drawn centred on its flag, with the text
								// size equal to the cell height.
								str2 = ""+ _enginedata[i*7*6 + k*6+j];
								_paint.setTextSize(drawableSize);
								_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
								int left2 = (_rcFlags[u].left+_rcFlags[u].right)/2-_rcTextBounds.width()/2;
								canvas.drawText(str2, left2, _rcFlags[u].top+_rcFlags[u].height()/2+drawableSize/2, _paint);
									
								str2 = priorites[k][j];	
								_paint.setTextSize(25);
								_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
								int left3 = _rcFlags[u].left+2;
								int top3 =_rcFlags[u].top+_rcFlags[u].height()/2+12;
								// The signal name is drawn at the cell's left edge only when it
								// ends before the count starts, so the two never overlap.
								if(_rcTextBounds.width()+left3<left2 )
								canvas.drawText(str2, left3, top3, _paint);
								u++;
							}
						}
					}
					}
				} else if (es.ngal <= 0 && es.nbdu <= 0) {
					// When neither Galileo nor BeiDou satellites are counted, only the first and
					// last of four equal cells hold flags, leaving the middle two empty.
					int width = (int) (_rcEngineAll.width() / 4.0f);
					_rcFlags[0].left = (int) _rcEngineAll.left;
					_rcFlags[0].right = _rcFlags[0].left + width;
					_rcFlags[0].top = (int) _rcEngineAll.top;
					_rcFlags[0].bottom = _rcFlags[0].top + drawableSize;

					_rcFlags[1].left = _rcFlags[0].right;
					_rcFlags[1].right = _rcFlags[1].left + width;
					_rcFlags[1].top = _rcFlags[0].top;
					_rcFlags[1].bottom = _rcFlags[0].bottom;

					_rcFlags[2].left = _rcFlags[1].right;
					_rcFlags[2].right = _rcFlags[2].left + width;
					_rcFlags[2].top = _rcFlags[0].top;
					_rcFlags[2].bottom = _rcFlags[0].bottom;

					_rcFlags[3].left = _rcFlags[2].right;
					_rcFlags[3].right = _rcFlags[3].left + width;
					_rcFlags[3].top = _rcFlags[0].top;
					_rcFlags[3].bottom = _rcFlags[0].bottom;

					int ddp = (int)dp2Px(3);

					// Both flags are drawn without a null check, so this layout relies on indices
					// 0 and 1 having loaded images.
					_imageFlags[0].setBounds(_rcFlags[0]);
					_imageFlags[0].draw(canvas);

					_imageFlags[1].setBounds(_rcFlags[3]);
					_imageFlags[1].draw(canvas);

					_paint.setTextSize(count_font_size);
					color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
					_paint.setColor(color);

					String str2 = "" + (int) (es.ngps);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText(str2, _rcFlags[0].centerX() - _rcTextBounds.width()/2, _rcFlags[0].centerY() + _rcTextBounds.height()/2, _paint);

					str2 = "" + (int) (es.nglo);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText(str2, _rcFlags[3].centerX() - _rcTextBounds.width()/2, _rcFlags[3].centerY() + _rcTextBounds.height()/2, _paint);
				} else {
					// Same four equal cells as above, but here every cell gets a flag and a count.
					int width = (int) (_rcEngineAll.width() / 4.0f);
					_rcFlags[0].left = (int) _rcEngineAll.left;
					_rcFlags[0].right = _rcFlags[0].left + width;
					_rcFlags[0].top = (int) _rcEngineAll.top;
					_rcFlags[0].bottom = _rcFlags[0].top + drawableSize;

					_rcFlags[1].left = _rcFlags[0].right;
					_rcFlags[1].right = _rcFlags[1].left + width;
					_rcFlags[1].top = _rcFlags[0].top;
					_rcFlags[1].bottom = _rcFlags[0].bottom;

					_rcFlags[2].left = _rcFlags[1].right;
					_rcFlags[2].right = _rcFlags[2].left + width;
					_rcFlags[2].top = _rcFlags[0].top;
					_rcFlags[2].bottom = _rcFlags[0].bottom;

					_rcFlags[3].left = _rcFlags[2].right;
					_rcFlags[3].right = _rcFlags[3].left + width;
					_rcFlags[3].top = _rcFlags[0].top;
					_rcFlags[3].bottom = _rcFlags[0].bottom;

					int ddp = (int)dp2Px(3);
					

					// flag order: GPS, Galileo, BeiDou, GLONASS
					for (int k = 0; k < 4; k++) {
						// Maps cell position to an _imageFlags index: 0→0, 1→2, 2→5, 3→1.
						int idx = k;
						if (k == 1)
							idx = 2;
						else if (k == 2)
							idx = 5;
						else if (k == 3)
							idx = 1;
						else if (k == 0)
							idx = 0;

						Drawable drawable = _imageFlags[idx];
						if (drawable == null)
							continue;
						drawable.setBounds(_rcFlags[k]);
						drawable.draw(canvas);
					}

					_paint.setTextSize(count_font_size);
					color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
					_paint.setColor(color);

					String str2 = "" + (int) (es.ngps);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText("" + (int) (es.ngps), _rcFlags[0].centerX() - _rcTextBounds.width()/2, _rcFlags[0].centerY() + _rcTextBounds.height()/2, _paint);

					str2 = "" + (int) (es.ngal);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText(str2, _rcFlags[1].centerX() - _rcTextBounds.width()/2, _rcFlags[1].centerY() + _rcTextBounds.height()/2, _paint);
				
					str2 = "" + (int) (es.nbdu);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText(str2, _rcFlags[2].centerX() - _rcTextBounds.width()/2, _rcFlags[2].centerY() + _rcTextBounds.height()/2, _paint);

					str2 = "" + (int) (es.nglo);
					_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
					canvas.drawText(str2, _rcFlags[3].centerX() - _rcTextBounds.width()/2, _rcFlags[3].centerY() + _rcTextBounds.height()/2, _paint);
				}

				// The status text comes from es.status: 0 Fixed, 1 Float, 2 DGPS, 3 Std, and an
				// empty string for any other code.
				String str2 = "Std";
				color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
						
				
				_paint.setColor(color);
				_paint.setTextSize(font_size);

				switch (es.status) {
					case 0:
						str2 = "Fixed";
						break;
					case 2:
						str2 = "DGPS";
						break;
					case 1:
						// Both outcomes give "Float", so the progress value affects only the bar
						// below, not the label.
						str2 = (es.progress == 0) ? "Float" : "Float";
						break;
					case 3:
						str2 = "Std";
						break;
					default:
						str2 = "";
						break;
				}

				_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
				offset = (_rcEngine.left + _rcEngine.right)/2 -_rcTextBounds.width()/2;
				// The status line sits slightly above the vertical middle of the box, and the RMS
				// line sits one font_size lower plus 6 dp.
				offset2 = (_rcEngine.top + _rcEngine.height()/2 - font_size/2 + dp2Px(5));
				canvas.drawText(str2, offset, offset2, _paint);

				_paint.setTextSize(font_size2);
				// Small screens format the RMS with the coordinate formatter, others with height
				// units.
				if(_isSmallScreen){
					str2 = formatter.coordinateToString(es.rms);
				} else {
					str2 = formatter.heightToStringWithUnits(es.rms);
				}
				_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
				offset = (_rcEngine.left + _rcEngine.right)/2 - _rcTextBounds.width()/2;
				offset2 = (_rcEngine.top + _rcEngine.height()/2 - font_size/2 + font_size + dp2Px(3)*2);
				canvas.drawText(str2, offset, offset2, _paint);

				_paint.setTextSize(font_size2);
				str2 = "" + es.epochsSinceReset;
				_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);

				// progress bar at the bottom of the engine box
				_rcEngineFix.left = _rcEngine.left + 5;
				_rcEngineFix.right = _rcEngine.right - 5;
				// The bar is 20 px tall, inset 5 px from the sides and raised above the rounded
				// bottom corner by the radius plus 6 dp.
				_rcEngineFix.bottom = _rcEngine.bottom - dp2Px(3)*2 - radius;
				_rcEngineFix.top = _rcEngineFix.bottom - 20;
				// First drawn full width in the current text colour as the track; the second draw
				// paints the fill over it.
				canvas.drawRect(_rcEngineFix, _paint);

				switch (es.status) {
					case 0:
						_paint.setColor(Color.GREEN);
						break;
					case 1:
						_paint.setColor(Color.rgb(210, 105, 30)); //chocolate
						// A floating engine's bar is scaled to its progress; for example, a track
						// from 10 to 90 with progress 25 ends at 80*25/100 + 10 = 30.
						_rcEngineFix.right = _rcEngineFix.width() * es.progress / 100.0f + _rcEngineFix.left;
						break;
					default:
						break;
				}
				// For statuses other than 0 and 1 the paint is unchanged, so the fill matches the
				// track colour.
				canvas.drawRect(_rcEngineFix, _paint);
			} else {
				// "Reset" means an entry exists but reports invalid; "No Data" means the slot has
				// no entry at all.
				String str2 = _context.__("No Data");
				if (es != null)
					str2 = _context.__("Reset");

				color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;						
				
				_paint.setColor(color);

				_paint.getTextBounds(str2, 0, str2.length(), _rcTextBounds);
				offset = (_rcEngine.left + _rcEngine.right)/2 -_rcTextBounds.width()/2;
				offset2 = _rcEngine.top + _rcEngine.height()/2 - font_size/2;
				canvas.drawText(str2, offset, offset2, _paint);
			}
		}
	}

	/**
	 * Handles a tap at the press position, in priority order: large-window mode, checkbox,
	 * minimum-count label, engine reset, then a full tracking reset.
	 */
	public void shortClickToEngine(float x, float y) {
		ReceiverModel rm;
		MultiEngineState[] ml;

		// In the large window every tap opens V6InfoActivity, so the checkbox and reset actions
		// are not reachable there.
		if (_enableLargeWindow) {
			switchToLargeWindow();
			return;
		}
		

		// This tests the rectangle recorded by the last onDraw; before the first draw it is empty
		// and cannot match.
		if(_rcCheckBox.contains((int)x, (int)y)) {
			_isMultiRTKOn = !_isMultiRTKOn;
			ReceiverModel.getInstance().setMultiRTK(_isMultiRTKOn);
			SurveySettings.getInstance().setMultiRTKMode(_isMultiRTKOn);
			
			if(_isMultiRTKOn) {
				JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click2");
			}else {
				JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click");
			}
			if(_onoffListener!=null) _onoffListener.V6MultiRTKOnOff();
			invalidate();
			return;
		}
		
		// Opens the dialog whose choice goes back through minEngineCountSelected.
		if(_rcMinEngineCount.contains(x, y)) {
			selectMinEngineCount();
			return;
		}

		ml = _v6info;
		if (ml == null)
			return;
		// The null check above means taps are ignored until setV6Info has supplied engine data.
		rm = ReceiverModel.getInstance();

		// engines are numbered from 1 for the receiver
		if (_enableTouchToReset && _rects != null)
		for (int i = 0; i < 6; i++) {
			RectF r1 = _rects[i];
			if (r1 == null)
				continue;
			if (r1.contains(x, y)) {
				// The receiver numbers engines from 1, so hit box i resets engine i + 1.
				rm.resetRTKEngine(i + 1);
				invalidate();
				return;
			}
		}
		// Reached when touch-to-reset is off or the tap misses every engine box, such as a tap on
		// the header.
		rm.resetTracking();
		invalidate();		
	}

	/**
	 * Opens the signal settings for the engine under the press; it runs only when touch-to-reset
	 * is on and engine data is present.
	 */
	public void longClickToEngine(float x, float y) {
		MultiEngineState[] ml;

		ml = _v6info;
		if (ml == null)
			return;

		if (!_enableTouchToReset || _rects == null)
			return;

		for (int i = 0; i < 6; i++) {
			RectF r2 = _rects[i];
			if (r2 == null)
				continue;
			
			// Unlike the reset path, the engine index is passed zero-based to the settings
			// activity.
			if (r2.contains(x, y)) {
				switchToEngineSettings(i);
				return;
			}
		}
	}

	/**
	 * Starts V6InfoActivity with request code 251, asking it to show only the V6 panel.
	 */
	public void switchToLargeWindow() {
		Intent intent = new Intent(_context, V6InfoActivity.class);
		intent.putExtra("showCompass", false);
		intent.putExtra("showLevels", false);
		intent.putExtra("showV6", true);
		_context.startActivityForResult(intent, 251);
	}

	/**
	 * Starts V6EngineSignalsActivity with request code 252, passing the zero-based engine index as
	 * "Engine".
	 */
	public void switchToEngineSettings(int i) {
		Intent intent = new Intent(_context, V6EngineSignalsActivity.class);
		intent.putExtra("Engine", i);
		_context.startActivityForResult(intent, 252);
	}

	public MultiEngineState[] _v6info;

	public void setSecondClickListener(V6ClickListener listener) {
	}

	/**
	 * Writes the count into SurveySettings rather than the view's own field, tells the listener
	 * and redraws; the header keeps its old threshold until setMinimalNumberOfRTKEngines is
	 * called.
	 */
	public void minEngineCountSelected(int minRTKEngines){
		SurveySettings.getInstance()._minimalNumberOfRTKEngines = minRTKEngines;
		if(_onoffListener!=null) _onoffListener.V6MultiRTKOnOff();
		invalidate();
	}
	
	/**
	 * Builds a single-choice dialog listing Cancel plus counts 1 to 6, so a list position equals
	 * the engine count it stands for.
	 */
	public void selectMinEngineCount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);

		final CharSequence[] items = new CharSequence[] { 
				_context.getResources().getString(android.R.string.cancel),
				_context.getResources().getString(R.string.min_erk_engine_at_least_1),
				_context.getResources().getString(R.string.min_erk_engine_at_least_2),
				_context.getResources().getString(R.string.min_erk_engine_at_least_3),
				_context.getResources().getString(R.string.min_erk_engine_at_least_4),
				_context.getResources().getString(R.string.min_erk_engine_at_least_5),
				_context.getResources().getString(R.string.min_erk_engine_at_least_6) };

		// The current setting is used directly as the checked position; for example, a stored 3
		// highlights "at least 3", and a negative value is raised to 0 so it highlights Cancel.
		int current = SurveySettings.getInstance()._minimalNumberOfRTKEngines;
		if (current < 0)
			current = 0;
		
		// item 0 is cancel, items 1..6 are the engine counts
		builder.setTitle( R.string.minimal_rtk_engines)
				.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {			    	
				// Choosing position 0 (Cancel) changes nothing; any other choice is applied, and
				// the dialog closes in both cases.
				if(which > 0)
					minEngineCountSelected(which);
		    	dialog.dismiss();
		    }
		});
		builder.show();
	}
}
