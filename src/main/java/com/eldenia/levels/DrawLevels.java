/*
 * Draws a receiver's tilt as an Android view in one of three forms: a map sign whose circle shifts
 * and changes color with the tilt, a bubble level with two bar gauges and numbered marks, or a
 * calibration screen with an edge picture and advice text. Callers push state through the setters
 * and public fields, and onDraw reads that shared state each frame to pick the form. initLevels
 * must run before drawing, since the bubble-level form uses the drawables it loads and map mode
 * loads none. Only setBeforeCalibration and setIsInCalibration request a redraw themselves. In
 * both drawn forms a tilt of 45 maps to the circle or bubble radius.
 */
package com.eldenia.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class DrawLevels extends View
{
	// ========================================================================
	// =                                                                      =
	// =                                 Fields                               =
	// =                                                                      =
	// ========================================================================

	public enum ReceiverType
	{
		/**
		 * The receiver type picks the calibration edge image set and the layout of the advice
		 * text. In setBeforeCalibration any value other than TRIUMPH3 or TRIUMPH2 falls through to
		 * the TRIUMPH1M images.
		 */
		TRIUMPH3
		,
		TRIUMPH2
		, TRIUMPH1M
	}

	/**
	 * Source of resources and strings; while it is null, getDrawable returns null.
	 */
	public Context				_context;
	/**
	 * Side length that onMeasure reports for both dimensions. Constructors without a width use a
	 * fifth of the display's shorter side.
	 */
	public int					_width;
	/**
	 * One Paint shared by every branch of onDraw. Its color, style, stroke width, text size and
	 * path effect persist between frames, so a value set in one branch is still in force for the
	 * next draw.
	 */
	public Paint				_paint						= new Paint();
	/**
	 * Holds tilt already swapped and negated by setLevels, not the raw values passed in.
	 */
	public double				_level_X					= 0.0D;
	public double				_level_Y					= 0.0D;
	public ReceiverType			_receiverType;
	/**
	 * Chooses map-sign drawing in onDraw, and decides in initLevels whether the level drawables
	 * are loaded at all.
	 */
	public boolean				_isMapMode;

	// Lift and tilt mode
	public boolean				_isLiftAndTilt				= false;

	// If we are setting correction by tilt
	public boolean				_isCorrectByTilt			= false;

	// Reject by tilt mode
	public boolean				_isRejectByTilt				= false;

	// Maximum tilt angle
	public double				_maximumAngle				= 35.0;

	// Whether receiver calibrated
	public boolean				_isCalibrated;

	// Some images are changed according to status of receiver
	// (Before calibration / In calibration)
	public boolean				_isBeforeCalibration;
	/**
	 * If either this or _isBeforeCalibration is set, the bubble-level form skips the levels and
	 * draws the edge image and advice text instead. Map mode ignores both flags.
	 */
	public boolean				_isInCalibration;

	// The current edge of receiver in Calibration
	public int					_currentEdge;

	// A rect used to get painting rect
	public Rect					_rcBounds					= new Rect();

	/**
	 * When non-null, replaces the canvas clip bounds as the drawing area. The reference is kept,
	 * so later edits by the caller show up on the next draw.
	 */
	public Rect					_drawRectangle;

	/**
	 * Read by initLevels to set image alpha, so it must be set before initLevels to affect the
	 * images. onDraw reads it every frame for its colors.
	 */
	public boolean				_isTransparent				= false;

	// ==============================
	public Drawable				_imageBorder1;				// Body Fill
	public Drawable				_imageBorder2;				// outer circle
	public Drawable				_imageBorder3;				// inner circle
	/**
	 * Drawn at _rcMovedBubble rather than at _rcBubble, so it follows the tilt.
	 */
	public Drawable				_imageBubble;
	public Drawable				_imageLevelX;
	public Drawable				_imageLevelY;
	public Drawable				_imageMarkX;
	public Drawable				_imageMarkY;

	/**
	 * Set by setBeforeCalibration; it stays null for edge numbers outside 1 to 6, and then only
	 * the text is drawn.
	 */
	public Drawable				_imageEdge;					// Used for edges drawing (before calibration)

	public Drawable				_imageBorder1white;			// Body Fill
	public Drawable				_imageBorder1green;			// green Fill
	public Drawable				_imageBorder1yellow;		// yellow Fill
	/**
	 * onDraw copies one of these four fills into _imageBorder1 each frame, according to the
	 * warning level.
	 */
	public Drawable				_imageBorder1red;			// red Fill

	/**
	 * Work rectangles reused across frames; onDraw recomputes them from _rcBounds on every draw.
	 */
	public Rect					_rcBubble					= new Rect();
	public Rect					_rcMovedBubble				= new Rect();
	public Rect					_rcLevelXBounds				= new Rect();
	public Rect					_rcLevelYBounds				= new Rect();
	public Rect					_rcMarkX					= new Rect();
	public Rect					_rcMarkY					= new Rect();
	/**
	 * Filled by getTextBounds when the numbers are drawn. On the next frame these areas are
	 * painted over and their widths reset to zero.
	 */
	public Rect					_rcTextX					= new Rect();
	public Rect					_rcTextY					= new Rect();

	// DashPathEffect is used to make dashed lines
	public DashPathEffect		dashPath1					= new DashPathEffect(new float[] { 5.0f, 5.0f }, 1);
	/**
	 * dashPath2 marks lift-and-tilt mode and dashPath1 marks correct-by-tilt mode. With neither
	 * mode set, the path effect is cleared to null.
	 */
	public DashPathEffect		dashPath2					= new DashPathEffect(new float[] { 5.0f, 10.0f }, 1);

	// ========================================================================
	// =                                                                      =
	// =                                Constructors                          =
	// =                                                                      =
	// ========================================================================
	public DrawLevels(Context context)
	{
		super(context);

		// For example, a 1080 by 1920 display gives a 216-pixel square view.
		int width = getScreenSize() / 5;
		initLevels(context, width, ReceiverType.TRIUMPH2, false);
	}

	public DrawLevels(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		int width = getScreenSize() / 5;
		initLevels(context, width, ReceiverType.TRIUMPH2, false);
	}

	public DrawLevels(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		int width = getScreenSize() / 5;
		initLevels(context, width, ReceiverType.TRIUMPH2, false);
	}

	/**
	 * Lets the caller set the size, receiver type and map mode, instead of the defaults of a fifth
	 * of the screen, TRIUMPH2 and bubble-level form.
	 */
	public DrawLevels(Context context, int width, ReceiverType type, boolean isMapMode)
	{
		super(context);

		initLevels(context, width, type, isMapMode);
	}

	public static int getScreenSize()
	{
		// Uses the system display metrics, so the size comes from the whole display and not from
		// the view's parent.
		int widthModule = Resources.getSystem().getDisplayMetrics().widthPixels;
		int heightModule = Resources.getSystem().getDisplayMetrics().heightPixels;

		int result = (widthModule < heightModule ? widthModule : heightModule);

		return result;
	}

	// ========================================================================
	// =                                                                      =
	// =                                Methods                               =
	// =                                                                      =
	// ========================================================================

	// ==== Part 1 : Initialization ====

	/**
	 * @param drawableId
	 * @return the drawable, or null if there are no resources
	 */
	public Drawable getDrawable(int drawableId)
	{
		Drawable drawable = null;

		// Returns null instead of throwing when there is no context or no resources.
		if (_context != null && _context.getResources() != null)
		{
			Resources resources = _context.getResources();
			{
				// Resolves the drawable against the context's theme.
				drawable = resources.getDrawable(drawableId, _context.getTheme());
			}
		}

		return drawable;
	}

	/**
	 * Sets some fields to default value and loads icons
	 * 
	 * @param context
	 * @param width
	 * @param type
	 * @param isMapMode
	 */
	public void initLevels(Context context, int width, ReceiverType type, boolean isMapMode)
	{
		// Initialize some fields to default value

		_context = context;
		_width = width;
		// Black is the starting color for text such as the no-calibration message.
		_paint.setColor(Color.BLACK);
		_isCalibrated = false;
		_isBeforeCalibration = false;
		_isInCalibration = false;
		_currentEdge = 0;

		// Determine Type of Receiver
		setReceiverType(type);

		// Determine Map Sign or Default Levels
		setMapMode(isMapMode);

		// Map mode draws only with the Paint, so it loads no images. Each load here needs a
		// non-null context, because the setAlpha calls below dereference every result.
		if (!_isMapMode)
		{
			// Load and prepare images for default levels

			// Body Fill
			_imageBorder1white = getDrawable(R.drawable.levels_body_white);
			_imageBorder1green = getDrawable(R.drawable.levels_body_green);
			_imageBorder1yellow = getDrawable(R.drawable.levels_body_yellow);
			_imageBorder1red = getDrawable(R.drawable.levels_body_red);

			_imageBorder2 = getDrawable(R.drawable.levels_big_circle);
			_imageBorder3 = getDrawable(R.drawable.levels_little_circle);
			_imageBubble = getDrawable(R.drawable.levels_bubble);
			_imageLevelX = getDrawable(R.drawable.levels_horizontal_level);
			_imageLevelY = getDrawable(R.drawable.levels_verticall_level);
			_imageMarkX = getDrawable(R.drawable.levels_horizontal_level_metka);
			_imageMarkY = getDrawable(R.drawable.levels_vertical_level_metka);

			// The same number serves as a drawable alpha on the 0 to 255 scale and, divided by
			// 100, as the view's alpha. Opaque mode gives each image 100 of 255. Transparent mode
			// gives the view 0.85 and each image 85 of 255.
			int alpha = 100;

			if (this._isTransparent)
			{
				alpha = 34 + 51;

				this.setAlpha((float) alpha / 100);
			}

			// Set alpha for Images
			_imageBorder1white.setAlpha(alpha);
			_imageBorder1green.setAlpha(alpha);
			_imageBorder1yellow.setAlpha(alpha);
			_imageBorder1red.setAlpha(alpha);

			_imageBorder2.setAlpha(alpha);
			_imageBorder3.setAlpha(alpha);
			_imageBubble.setAlpha(alpha);
			_imageLevelX.setAlpha(alpha);
			_imageLevelY.setAlpha(alpha);
			_imageMarkX.setAlpha(alpha);
			_imageMarkY.setAlpha(alpha);
		}
	}

	// ==== Part 2 : Real Drawing ====

	@Override
	public void onDraw(Canvas canvas)
	{
		// Starts from the canvas clip area; the edge branch later stretches this rectangle in
		// place.
		canvas.getClipBounds(_rcBounds);

		// If a drawRectangle was specified, use it instead of the clip bounds
		if (_drawRectangle != null)
		{
			// Copies the values rather than the reference, so the in-place resizing in the edge
			// branch never alters the caller's rectangle.
			_rcBounds.left = _drawRectangle.left;
			_rcBounds.top = _drawRectangle.top;
			_rcBounds.right = _drawRectangle.right;
			_rcBounds.bottom = _drawRectangle.bottom;
		}

		if (_isMapMode)
		{
			if (_isCalibrated)
			{
				// If calibrated draw Map Signs with appropriate sign (Circle with colors)
				// else if not calibrated - draw just text No Calibration

				final float defaultGainToTilt = 45.0F;

				// Pixels per unit of tilt, so that 45 units reach half the width. For a 200-pixel
				// width this gives 100 / 45, about 2.22, so a tilt of 9 moves the circle 20
				// pixels.
				float pixelsPerOneGradus = (float) _rcBounds.width() / 2.0f / defaultGainToTilt;

				float posX = (float) _level_X * pixelsPerOneGradus;
				float posY = (float) _level_Y * pixelsPerOneGradus;
				// For a width of 200 this gives 47.5, which truncates to a posSize of 47. Offsets
				// past 23 (47 / 2 in integers) raise a warning, and offsets past 47 are clamped
				// and marked danger.
				double radius = (float) _rcBounds.width() / 2.0f * 0.95 / 2.0;

				int posSize = (int) (radius);
				boolean isWarning = false;
				boolean isDanger = false;

				// Worked case: a tilt of 12 gives 26.7 pixels, which is over 23, so it warns, but
				// it is under 47, so it is not clamped.
				if (Math.abs(posX) > posSize / 2)
				{
					isWarning = true;
				}
				if (posX > posSize)
				{
					isDanger = true;
					posX = posSize;
				}
				else if (posX < -posSize)
				{
					isDanger = true;
					posX = -posSize;
				}

				if (Math.abs(posY) > posSize / 2)
				{
					isWarning = true;
				}
				if (posY > posSize)
				{
					isDanger = true;
					posY = posSize;
				}
				else if (posY < -posSize)
				{
					isDanger = true;
					posY = -posSize;
				}

				// Colors used in Map Sign
				int colorOK = Color.argb(50, Color.red(Color.GREEN), Color.green(Color.GREEN), Color.blue(Color.GREEN));
				int colorWarning = Color.rgb(255, 255, 28);
				int colorDanger = Color.argb(50, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
				int colorForDrawing = colorOK;

				// Lift-and-tilt replaces the danger and warning colors. The path effect is only
				// touched in these modes, so otherwise the paint keeps whatever effect it already
				// had.
				if (_isRejectByTilt || _isLiftAndTilt)
				{
					if (_isLiftAndTilt)
					{
						// Lift and tilt colors
						colorDanger = _isTransparent ? Color.argb(48, 0xff, 0x00, 0xff) : 0xffff00ff;
						colorWarning = _isTransparent ? Color.argb(48, 60, 250, 160) : Color.rgb(60, 250, 160);
					}

					// Set Correct/Lift and Tilt dash path effect to Paint Tool
					_paint.setPathEffect(_isLiftAndTilt ? this.dashPath2 : _isCorrectByTilt ? this.dashPath1 : null);
				}
				if (isWarning)
				{
					colorForDrawing = colorWarning;
				}
				// Checked after the warning test, so danger always wins over warning.
				if (isDanger)
				{
					colorForDrawing = colorDanger;
				}

				_paint.setStyle(Paint.Style.STROKE);
				_paint.setStrokeWidth(10.0f);
				float cx = (float) _rcBounds.left + (float) (_rcBounds.width() / 2);
				float cy = (float) _rcBounds.top + (float) (_rcBounds.height() / 2);

				_paint.setColor(colorForDrawing);
				// A stroked circle with a radius of a quarter of the width, centered on the area's
				// center plus the clamped offset.
				canvas.drawCircle(cx + posX, cy + posY, (float) _rcBounds.width() / 2.0f / 2.0f, _paint);
			}
			else
			{
				// Drawn with the paint's current color and size at x = 10, 20 pixels above the
				// vertical middle.
				canvas.drawText(_context.getResources().getString(R.string.no_calibration), 10,
						(float) (_rcBounds.height() / 2 - 20), _paint);
			}
			return;
		}
		else
		{
			// Draw default Levels

			// Clear Text
			// If not first time - clear cache
			if (_rcTextX.width() > 0 || _rcTextY.width() > 0)
			{
				_paint.setColor(_isTransparent ? Color.argb(10, 1, 1, 1) : Color.WHITE);
				_paint.setStyle(Paint.Style.FILL);

				canvas.drawRect(_rcTextX, _paint);
				canvas.drawRect(_rcTextY, _paint);

				_rcTextX.left = 0;
				_rcTextX.right = 0;
				_rcTextY.left = 0;
				_rcTextY.right = 0;
			}

			// if OperationMode is "In calibration" or "Before calibration" - only the
			// edge image and the advice text are drawn
			if (_isInCalibration == false && _isBeforeCalibration == false)
			{
				// Create Rectangles representing drawing positions
				int levelYWidth = (int) (0.7 * (double) (_rcBounds.width() / 6));
				// Bounds are split into sixths: the vertical bar sits in the left sixth and the
				// horizontal bar in the bottom sixth, each 70% of a sixth thick, and the bubble
				// takes the rest. For 216 by 216, a sixth is 36, a bar is 25 thick and the bubble
				// area is 180 by 180.
				int levelXHeight = (int) (0.7 * (double) (_rcBounds.height() / 6));

				_rcBubble.left = _rcBounds.left + _rcBounds.width() / 6;
				_rcBubble.top = _rcBounds.top;
				_rcBubble.right = _rcBounds.right;
				_rcBubble.bottom = _rcBounds.bottom - _rcBounds.height() / 6;

				_rcLevelYBounds.left = _rcBounds.left;
				_rcLevelYBounds.top = _rcBounds.top;
				_rcLevelYBounds.right = _rcBounds.left + levelYWidth;
				_rcLevelYBounds.bottom = _rcBounds.bottom - _rcBounds.height() / 6;

				_rcLevelXBounds.left = _rcBounds.left + _rcBounds.width() / 6;
				_rcLevelXBounds.top = _rcBounds.bottom - levelXHeight;
				_rcLevelXBounds.right = _rcBounds.right;
				_rcLevelXBounds.bottom = _rcBounds.bottom;

				// Set bounds for drawing tools and draw the level bars
				_imageBorder1 = _imageBorder1white;
				_imageBorder2.setBounds(_rcBubble);
				_imageBorder3.setBounds(_rcBubble);
				_imageBubble.setBounds(_rcBubble);
				_imageLevelX.setBounds(_rcLevelXBounds);
				_imageLevelY.setBounds(_rcLevelYBounds);
				// The bars are drawn first so the marks and text drawn later land on top of them.
				_imageLevelX.draw(canvas);
				_imageLevelY.draw(canvas);

				if (_isCalibrated)
				{
					final float defaultGainToTilt = 45.0F;

					// Calculating bubble position from levels
					int bubbleRadius = _rcBubble.width() / 2;
					// Scales tilt so that 45 reaches the bubble radius. With a 180-pixel bubble
					// area the radius is 90, so a tilt of 10 gives a 20-pixel offset.
					double posX = _level_X * (double) bubbleRadius / defaultGainToTilt;
					double posY = (double) bubbleRadius * _level_Y / defaultGainToTilt;
					// Usable half-length of the horizontal bar: 0.95 × 180 / 2 = 85.5, truncated
					// to 85.
					int levelXWidth = (int) (0.95 * (double) _rcLevelXBounds.width() / 2.0);
					// mark_size_y (90% of the vertical bar's width, 25 → 22) is the horizontal
					// mark's width, and mark_size_x (90% of the horizontal bar's height) is the
					// vertical mark's height.
					int mark_size_y = (int) ((double) _rcLevelYBounds.width() * 0.9);
					int mark_size_x = (int) ((double) _rcLevelXBounds.height() * 0.90);

					// Red will be used if Moving bubble will be out of body (danger level)
					boolean isRed = false;

					// Yellow will be used if Moving bubble will be in danger area
					boolean isYellow = false;

					// The positive side adds half the mark width before testing. With levelXWidth
					// 85, yellow starts past 42 and red is clamped past 85. A posX of 20 plus 11
					// gives 31, which stays green.
					if (posX + (double) mark_size_y / 2 > levelXWidth / 2)
					{
						isYellow = true;
					}

					if (posX + (double) mark_size_y / 2 > (double) levelXWidth)
					{
						posX = levelXWidth - mark_size_y / 2;
						isRed = true;
					}

					// The negative side tests posX alone, with no half-mark offset.
					if (posX < -levelXWidth / 2)
					{
						isYellow = true;
					}

					if (posX < -levelXWidth)
					{
						posX = -levelXWidth;
						isRed = true;
					}

					int mLevelYHeight = (int) (0.95 * (double) _rcLevelYBounds.height() / 2.0);

					// The Y limits use the X mark width, as the X limits do
					if (posY + (double) mark_size_y / 2 > mLevelYHeight / 2)
					{
						isYellow = true;
					}

					if (posY + (double) mark_size_y / 2 > (double) mLevelYHeight)
					{
						posY = mLevelYHeight - mark_size_y / 2;
						isRed = true;
					}

					if (posY < -mLevelYHeight / 2)
					{
						isYellow = true;
					}

					if (posY < -mLevelYHeight)
					{
						posY = -mLevelYHeight;
						isRed = true;
					}

					// These tests work on the stored tilt values rather than pixels, and they can
					// only set the flags, never clear the ones set by position. In lift-and-tilt,
					// past 5 is yellow and past 15 is red.
					if (_isLiftAndTilt)
					{
						if (Math.abs(_level_X) > 5 || Math.abs(_level_Y) > 5)
							isYellow = true;
						if (Math.abs(_level_X) > 15 || Math.abs(_level_Y) > 15)
							isRed = true;
					}
					else
					{
						if (this._isRejectByTilt)
						{
							// With the default maximum of 35, past 17.5 is yellow and past 35 is
							// red.
							if (Math.abs(_level_X) > _maximumAngle / 2 || Math.abs(_level_Y) > _maximumAngle / 2)
								isYellow = true;

							if (Math.abs(_level_X) > _maximumAngle || Math.abs(_level_Y) > _maximumAngle)
								isRed = true;
						}
					}

					// Green is the default, yellow overrides green, and red overrides both,
					// because of the order of these assignments.
					_imageBorder1 = _imageBorder1green;

					if (isYellow)
					{
						_imageBorder1 = _imageBorder1yellow;
					}
					if (isRed)
					{
						_imageBorder1 = _imageBorder1red;
					}

					double dist;
					{
						// Converts the offset to polar form and caps its length at 1.5 ×
						// levelXWidth / 2 while keeping its direction. With levelXWidth 85 the cap
						// is 63.75, so posX = posY = 60 (length 84.9) becomes an offset of about
						// 45, 45.
						double angle = Math.atan2(posY, posX);
						double danger = (double) 1.5 * (double) levelXWidth / 2;

						dist = Math.sqrt(posX * posX + posY * posY);

						if (dist > danger)
							dist = danger;

						int offsetX = (int) (dist * Math.cos(angle));
						int offsetY = (int) (dist * Math.sin(angle));

						_rcMovedBubble.left = _rcBubble.left + offsetX;
						_rcMovedBubble.top = _rcBubble.top + offsetY;
						_rcMovedBubble.right = _rcBubble.right + offsetX;
						_rcMovedBubble.bottom = _rcBubble.bottom + offsetY;
					}

					// Centers the mark on the bar's midpoint, shifts it by the clamped posX, and
					// insets it 2 pixels from the bar's top and bottom.
					_rcMarkX.left = _rcLevelXBounds.left + _rcLevelXBounds.width() / 2 - mark_size_y / 2 + (int) posX;
					_rcMarkX.top = _rcLevelXBounds.top + 2;
					_rcMarkX.right = _rcMarkX.left + mark_size_y;
					_rcMarkX.bottom = _rcLevelXBounds.bottom - 2;

					_imageMarkX.setBounds(_rcMarkX);

					_rcMarkY.left = _rcLevelYBounds.left + 2;
					// Same centering for the vertical bar, shifted by the clamped posY and inset 2
					// pixels from the bar's sides.
					_rcMarkY.top = _rcLevelYBounds.top + _rcLevelYBounds.height() / 2 - mark_size_x / 2 + (int) posY;
					_rcMarkY.right = _rcLevelYBounds.right - 2;
					_rcMarkY.bottom = _rcMarkY.top + mark_size_x;

					_imageMarkY.setBounds(_rcMarkY);

					// Calculating and Drawing Text (tq values in marks center)
					_imageMarkX.draw(canvas);
					_imageMarkY.draw(canvas);

					_paint.setColor(Color.BLACK);
					float textSize;

					// Text size steps with the vertical mark's width: over 35 gives 25, over 24
					// gives 20, and anything smaller gives 12.
					if (_rcMarkY.width() > 35)
					{
						textSize = 25.0f;
					}
					else if (_rcMarkY.width() > 24)
					{
						textSize = 20.0f;
					}
					else
					{
						textSize = 12.0f;
					}

					_paint.setTextSize(textSize);
					_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

					// X shows the signed value and Y its absolute value. Both are truncated toward
					// zero (-3.7 → -3) and padded to two characters.
					String strX = String.format(Locale.US, "%2d", (int) _level_X);
					String strY = String.format(Locale.US, "%2d", (int) Math.abs(_level_Y));

					// These bounds also become the areas that the next frame clears.
					_paint.getTextBounds(strX, 0, strX.length(), _rcTextX);
					_paint.getTextBounds(strY, 0, strY.length(), _rcTextY);

					// Centers each number on its mark, using integer division on the coordinates
					// before they are converted to float.
					float sX = (_rcMarkX.left + _rcMarkX.right) / 2 - _rcTextX.width() / 2;
					float sY = (_rcMarkX.bottom + _rcMarkX.top) / 2 + _rcTextX.height() / 2;
					canvas.drawText(strX, sX, sY, _paint);

					sX = (_rcMarkY.left + _rcMarkY.right) / 2 - _rcTextY.width() / 2;
					sY = (_rcMarkY.bottom + _rcMarkY.top) / 2 + _rcTextY.height() / 2;

					canvas.drawText(strY, sX, sY, _paint);

					// Drawing Body Fill (white/green/yellow/red)
					{
						// Setting where to draw Body of Levels
						_imageBorder1.setBounds(_rcBubble);

						// Drawn after the bars and marks, and sized to _rcBubble only, so it does
						// not cover them.
						_imageBorder1.draw(canvas);
					}

					// Drawing Moving Bubble
					if (_isCalibrated)
					{
						// Drawn over the body fill so the moving bubble stays visible.
						_imageBubble.setBounds(_rcMovedBubble);
						_imageBubble.draw(canvas);
					}

					// Drawing Correct / Reject / Lift and Tilt figures
					if (_isCorrectByTilt)
					{
						// Correct-by-tilt overlays both circle images at the fixed bubble bounds.
						_imageBorder2.draw(canvas);
						_imageBorder3.draw(canvas);
					}
					if (_isRejectByTilt || _isLiftAndTilt)
					{
						// Setting where and how to draw correct circle
						double angleGain = 45.0D;

						final float r = (float) bubbleRadius;
						// Guide circles scale with the maximum angle over 45. With 35 and r = 90,
						// the outer radius is 70 and the inner 35.
						float outerRadius = (float) (this._maximumAngle / angleGain) * r;
						float innerRadius = (float) (this._maximumAngle / (2 * angleGain)) * r;

						int colorOuter = this._isTransparent ? Color.argb(0x30, 0xff, 0x00, 0x00) : 0xffff0000;
						int colorInner = this._isTransparent ? Color.argb(0x30, 0xff, 0xff, 0x00) : 0xffffff00;

						if (_isLiftAndTilt)
						{
							// Lift-and-tilt uses fixed fractions instead: with r = 90, radii of 30
							// and 10.
							outerRadius = (float) (r / 3.0f);
							innerRadius = (float) (r / 9.0f);

							colorOuter = this._isTransparent ? Color.argb(0x30, 0xff, 0x00, 0xff) : 0xffff00ff;
							colorInner = this._isTransparent ? Color.argb(0x30, 60, 250, 160) : Color.rgb(60, 250, 160);
						}

						_paint.setPathEffect(this._isLiftAndTilt ? this.dashPath2 : this._isCorrectByTilt ? this.dashPath1
								: null);
						_paint.setStyle(Paint.Style.STROKE);
						_paint.setStrokeWidth(5.0f);
						float cx = (float) _rcBubble.left + (float) (_rcBubble.width() / 2);
						float cy = (float) _rcBubble.top + (float) (_rcBubble.height() / 2);

						_paint.setColor(colorOuter);
						canvas.drawCircle(cx, cy, outerRadius, _paint);

						_paint.setColor(colorInner);
						canvas.drawCircle(cx, cy, innerRadius, _paint);
					}
				}
				else
				{
					// When not calibrated, only the two bars and this message are drawn.
					canvas.drawText(_context.getResources().getString(R.string.no_calibration), 10,
							(float) (_rcBounds.height() / 2 - 20), _paint);
				}
				// The edge image and advice text below are reached only in bubble-level mode while
				// before or in calibration.
				return;
			}
		}

		// Draw the calibration edge image and advice text

		String strTop0 = "";
		String strTop1 = "";
		String strTop2 = "";

		// With no edge image for the current edge, only the advice text is drawn.
		if (_imageEdge != null)
		{
			// Draw the requested figure (Levels Image) to calibrate receiver in right position

			double ratio = 1.0D;

			try
			{
				// Anything that is not a BitmapDrawable throws a ClassCastException, which is
				// caught here; the ratio then stays 1.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) _imageEdge;

				double widthTemp = bitmapDrawable.getBitmap().getWidth();
				double heightTemp = bitmapDrawable.getBitmap().getHeight();

				// Requiring both sizes above 1 keeps the division away from a zero height.
				if (widthTemp > 1 && heightTemp > 1)
				{
					ratio = widthTemp / heightTemp;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			int imageWidthTop;
			{
				// Stretches _rcBounds in place to the larger side, with a height that keeps the
				// bitmap's aspect. A 216 by 216 area with a 400 by 300 bitmap becomes 216 by 162,
				// and the text below is placed in this resized rectangle.
				if (_rcBounds.width() > _rcBounds.height())
				{
					imageWidthTop = _rcBounds.width();
				}
				else
				{
					imageWidthTop = _rcBounds.height();
				}
				_rcBounds.right = _rcBounds.left + imageWidthTop;
				_rcBounds.bottom = _rcBounds.top + (int) (imageWidthTop / ratio);
			}

			_imageEdge.setBounds(_rcBounds);
			_imageEdge.draw(canvas);

			// Draw advice text
			strTop1 = _context.getResources().getString(R.string.view_from_top);
			// strTop1 is reassigned below before it is drawn again.
			canvas.drawText(strTop1, _rcBounds.width() / 4, 0, _paint);
		}

		// Prepare tool for showing advice text
		float textSize = (float) _rcBounds.width() / 20f;
		// Text scales with the width: 216 pixels gives 10.8.
		_paint.setTextSize(textSize);

		// Calculate texts
		strTop0 = _context.getString(R.string.top_view_string);
		strTop1 = _context.getString(R.string.top_view_string2);
		strTop2 = _context.getString(R.string.top_view_string3);

		// During calibration TRIUMPH2 and TRIUMPH3 show the do-not-move text on the first line,
		// TRIUMPH1M shows it on the second, and every other line is emptied.
		if (_isInCalibration)
		{
			if (_receiverType == ReceiverType.TRIUMPH2 || _receiverType == ReceiverType.TRIUMPH3)
			{
				strTop0 = _context.getString(R.string.do_not_move_string);
			}
			else
			{
				strTop0 = "";
			}
			if (_receiverType == ReceiverType.TRIUMPH1M)
			{
				strTop1 = _context.getString(R.string.do_not_move_string);
			}
			else
			{
				strTop1 = "";
			}
			strTop2 = "";
		}

		float widthTop0 = 0;
		float widthTop1 = 0;

		{
			float[] widths = new float[strTop0.length() + 1];

			for (int i = 0; i < widths.length; i++)
			{
				widthTop0 += widths[i];
			}
		}

		{
			float[] widths = new float[strTop1.length() + 1];

			for (int i = 0; i < widths.length; i++)
			{
				widthTop1 += widths[i];
			}
		}

		// Line spacing is 1.3 text heights, so 10.8 gives about 14 pixels.
		float delta = 1.3f * textSize;

		// TRIUMPH2 and TRIUMPH3 stack three lines down from the top. The else branch covers
		// TRIUMPH1M, with the second line placed near the bottom edge.
		if (_receiverType == ReceiverType.TRIUMPH2 || _receiverType == ReceiverType.TRIUMPH3)
		{
			canvas.drawText(strTop0, (_rcBounds.left + (_rcBounds.width() - widthTop0) / 2), _rcBounds.top + delta,
					_paint);
			canvas.drawText(strTop1, (_rcBounds.left + (_rcBounds.width() - widthTop1) / 2), _rcBounds.top + 2.0f
					* delta, _paint);
			canvas.drawText(strTop2, (_rcBounds.left + (_rcBounds.width() - widthTop0) / 2), _rcBounds.top + 3.0f
					* delta, _paint);
		}
		else
		{
			canvas.drawText(strTop0, (_rcBounds.left + (_rcBounds.width() - widthTop0) / 2), _rcBounds.top + delta,
					_paint);
			canvas.drawText(strTop1, (_rcBounds.left + (_rcBounds.width() - widthTop1) / 2), _rcBounds.bottom
					- textSize + (int) (1.2 * delta), _paint);
		}

	}

	/**
	 * Ignores the parent's measure specs and always reports a _width by _width square.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view is always a square of _width

		setMeasuredDimension(_width, _width);
	}

	/**
	 * Enters or leaves the pre-calibration state, always clears in-calibration, and picks the edge
	 * image for edges 1 to 6 by receiver type. It then requests a redraw.
	 */
	public void setBeforeCalibration(boolean isBeforeCalibration, int currentEdge)
	{
		// This method is used to determine whether levels is before calibration or not

		_isBeforeCalibration = isBeforeCalibration;
		_isInCalibration = false;

		// currentEdge is used to identify Current Edge where calibration
		// happening

		_currentEdge = currentEdge;
		Drawable drawable = null;
		int drawableId;

		// Pick the edge image for the receiver type
		switch (_currentEdge)
		{
		case 1:
			// Any type other than TRIUMPH3 or TRIUMPH2 takes the TRIUMPH1M image, in this case and
			// in the five below.
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge1
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge1
							: R.drawable.image_levels_triumph1m_edge1;
			drawable = getDrawable(drawableId);

			break;
		case 2:
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge2
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge2
							: R.drawable.image_levels_triumph1m_edge2;
			drawable = getDrawable(drawableId);

			break;
		case 3:
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge3
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge3
							: R.drawable.image_levels_triumph1m_edge3;
			drawable = getDrawable(drawableId);

			break;
		case 4:
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge4
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge4
							: R.drawable.image_levels_triumph1m_edge4;
			drawable = getDrawable(drawableId);

			break;
		case 5:
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge5
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge5
							: R.drawable.image_levels_triumph1m_edge5;
			drawable = getDrawable(drawableId);

			break;
		case 6:
			drawableId = _receiverType == ReceiverType.TRIUMPH3 ? R.drawable.image_levels_triumph3_edge6
					: _receiverType == ReceiverType.TRIUMPH2 ? R.drawable.image_levels_triumph2_edge6
							: R.drawable.image_levels_triumph1m_edge6;
			drawable = getDrawable(drawableId);

			break;
		}

		// Assigned even when null, which drops the previous edge image.
		_imageEdge = drawable;

		invalidate();
	}

	/**
	 * isCut drives reject-by-tilt. No redraw is requested, so the change shows on the next draw.
	 */
	public void setCorrectMode(boolean isCorrect, boolean isCut, boolean isLiftAndTilt)
	{
		_isLiftAndTilt = isLiftAndTilt;
		_isCorrectByTilt = isCorrect;
		_isRejectByTilt = isCut;
	}

	public void setDrawRectangle(Rect rect)
	{
		_drawRectangle = rect;
	}

	public void setIsCalibrated(boolean value)
	{
		// Does not request a redraw.
		_isCalibrated = value;
	}

	public void setIsInCalibration(boolean value)
	{
		_isInCalibration = value;
		// Requests a redraw so the switch to the calibration screen shows at once.
		invalidate();
	}

	public void setLevels(double level_X, double level_Y)
	{
		// Store Levels Data in _level_X and _level_Y fields (axes swapped and negated)
		_level_X = -level_Y;
		_level_Y = -level_X;
	}

	public void setMapMode(boolean value)
	{
		// Called from initLevels before the images load. Calling it later does not load or release
		// images.
		_isMapMode = value;
	}

	public void setMaximumAngle(double angle)
	{
		// Read by the reject-by-tilt thresholds and the guide circle radii on the next draw.
		_maximumAngle = angle;
	}

	public void setReceiverType(ReceiverType type)
	{
		_receiverType = type;
	}

	public void setTransparent(boolean enable)
	{
		// Image alpha changes only at the next initLevels call, while onDraw's colors pick up the
		// change on the next draw.
		_isTransparent = enable;
	}
}
