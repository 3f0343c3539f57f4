/*
 * Draws the solution state as coloured circles and text. setSolutionType stores the mode, type,
 * engine count and engine array and invalidates the view on change, and onDraw renders from those
 * fields. A type below 1 gives a gray circle and a null or "sp" mode a green circle. Other modes
 * draw a short status label at the left and, at the right, either a plain circle or, in multi-RTK
 * mode for types 3 and 4, a pie of engine states with an engine count. The engine array is written
 * and read under _engine_mutex, so the pie loop sees one consistent array.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.utils.ThemeUtils;

public class DrawSolutionTypeImageView1 extends androidx.appcompat.widget.AppCompatImageView {

    public Paint _paint;
    public Rect _rectAll = new Rect();
    public Rect _textBounds = new Rect();
    public RectF _rectOval = new RectF();
    public String _mode;
    public int _solutionType;
    public int _engineCount;
    public ReceiverMessage_mu.MultiEngineState[] _engines;

    public DrawSolutionTypeImageView1(Context con) {
        super(con);
        _paint = new Paint(0);
    }

    public DrawSolutionTypeImageView1(Context con, AttributeSet set) {
        super(con, set);
        _paint = new Paint();
    }

    /**
     * Created with new String so each view has its own lock object rather than one interned
     * literal shared by every view.
     */
    public String _engine_mutex = new String("ENM");
    public boolean _isSmallScreen = false;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(_rectAll);
        int centerX = (_rectAll.left + _rectAll.right) / 2;
        int centerY = (_rectAll.top + _rectAll.bottom) / 2;
        // One pixel less than half the clip height, so the 3-pixel stroke centred on the circle
        // edge stays mostly inside the area: a height of 40 gives r = 19.
        int r = _rectAll.height() / 2 - 1;
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int background = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
        if (getParent() != null) {
            if (getBackground() != null) {
                Drawable drawable = getBackground();
                if (drawable != null && drawable instanceof ColorDrawable)
                    background = ((ColorDrawable) drawable).getColor();
            }
        }
        _paint.setColor(background);

        try {
            final SurveySettings ss = SurveySettings.getInstance();
            _paint.setStrokeWidth(3);
            // Outline first, then a fill of the same radius. The fill covers the inner half of the
            // 3-pixel stroke, leaving a thin gray ring around a light gray disc.
            if (_solutionType < 1) {
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(Color.GRAY);
                canvas.drawCircle(centerX, centerY, r, _paint);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(Color.LTGRAY);
                canvas.drawCircle(centerX, centerY, r, _paint);
                return;
            }
            if (_mode == null || _mode.equals("sp")) {
                // Types below 1 have already returned, so both conditions hold here and this
                // branch always uses the green fill with a gray outline.
                int innerColor = (_solutionType > 0) ? Color.rgb(143, 211, 0) : Color.WHITE;
                int outerColor = (_solutionType > 0) ? Color.GRAY : Color.LTGRAY;
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(outerColor);
                canvas.drawCircle(centerX, centerY, r, _paint);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(innerColor);
                canvas.drawCircle(centerX, centerY, r, _paint);
            } else {
                int innerColor = Color.LTGRAY;
                int outerColor = Color.GRAY;
                int textColor = Color.GRAY;
                String engineStatusStr = "";
                boolean showEngines = false;
                boolean inProgress = false;
                // Types other than 1 to 4 keep the gray defaults and an empty label.
                switch (_solutionType) {
                    case 1: {
                        outerColor = Color.GRAY;
                        innerColor = Color.rgb(211, 50, 5);
                        textColor = Color.rgb(211, 50, 5);
                        engineStatusStr = "Std";
                        break;
                    }
                    case 2: {
                        outerColor = Color.GRAY;
                        innerColor = Color.rgb(210, 138, 53);
                        textColor = innerColor;
                        engineStatusStr = "CD";
                        break;
                    }
                    case 3: {
                        outerColor = Color.GRAY;
                        innerColor = Color.rgb(246, 186, 16);
                        textColor = Color.rgb(255, 204, 51);
                        engineStatusStr = "Flt";
                        showEngines = ss.isMultiRTKMode();
                        break;
                    }
                    case 4: {
                        outerColor = Color.rgb(0, 102, 0);
                        innerColor = Color.rgb(143, 211, 0);
                        textColor = Color.rgb(143, 211, 0);
                        engineStatusStr = "Fix";
                        showEngines = ss.isMultiRTKMode();
                        // In multi-RTK mode a fix counts as complete only once _engineCount
                        // reaches _minimalNumberOfRTKEngines. With 2 against 3, the fill turns
                        // pale, the count turns red and the label is struck through.
                        if (ss.isMultiRTKMode() && _engineCount < ss._minimalNumberOfRTKEngines) {
                            // not enough fixed engines yet
                            innerColor = Color.rgb(192, 255, 192);
                            inProgress = true;
                        }
                        break;
                    }
                }
                // Centre of the right-hand circle, r plus 3 pixels in from the right edge: a right
                // edge of 200 and r of 19 give 178.
                int rightX = _rectAll.right - r - 3;

                if (showEngines) {
                    ///ENGINE STATES
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(1);
                    if (ThemeUtils.isBlackTheme()) {
                        _paint.setColor(Color.BLACK);
                    } else {
                        _paint.setColor(Color.WHITE);
                    }
                    // A theme-coloured disc is painted first so the wedges sit on a plain
                    // background.
                    canvas.drawCircle(rightX, centerY, r, _paint);
                    // Holding the lock while iterating stops setSolutionType from swapping the
                    // array mid-loop; the length is read once and each index is checked again.
                    synchronized (_engine_mutex) {
                        int eCount = (_engines != null) ? _engines.length : 0;
                        for (int i = 0; i < eCount; i++) {
                            ReceiverMessage_mu.MultiEngineState me = ((_engines != null && i < _engines.length) ? _engines[i] : null);
                            int cc;
                            int dc;
                            // A valid engine gets a gray border, with the type's fill if fixed or
                            // yellow if not. A null or invalid engine gets a green border on
                            // white.
                            if (me != null && me.isValid()) {
                                cc = Color.GRAY;
                                dc = (me.isFix()) ? innerColor : Color.YELLOW;
                            } else {
                                cc = Color.GREEN;
                                dc = Color.WHITE;
                            }
                            // Each engine gets an equal wedge, starting at the 3 o'clock position
                            // and going clockwise: with 4 engines, engine 2 starts at 180 degrees
                            // and sweeps 90.
                            float angleDt = 360f * i / eCount;
                            float angleDs = 360f / eCount;
                            _rectOval.left = rightX - r;
                            _rectOval.top = centerY - r;
                            _rectOval.right = rightX + r;
                            _rectOval.bottom = centerY + r;
                            _paint.setStyle(Paint.Style.FILL);
                            _paint.setColor(dc);
                            canvas.drawArc(_rectOval, angleDt, angleDs, true, _paint);
                            _paint.setStyle(Paint.Style.STROKE);
                            _paint.setColor(cc);
                            canvas.drawArc(_rectOval, angleDt, angleDs, true, _paint);
                        }
                    }

                    ///ENGINE COUNT
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(1);
                    if (inProgress)
                        _paint.setColor(Color.RED);
                    else
                        _paint.setColor(Color.GREEN);
                    // An engine count of 2 with a minimum of 3 gives "2/3" at half the height.
                    // With no positive minimum, it gives only "2" at 0.8 of the height.
                    String engStr = "" + _engineCount + ((ss._minimalNumberOfRTKEngines > 0) ? "/" + ss._minimalNumberOfRTKEngines : "");
                    _paint.setTextSize(_rectAll.height() * ((ss._minimalNumberOfRTKEngines > 0) ? 0.5f : 0.8f));
                    _paint.getTextBounds(engStr, 0, engStr.length(), _textBounds);
                    // The text is centred horizontally on rightX less one pixel. Its baseline sits
                    // half the text height below the centre, so the glyphs are roughly centred
                    // vertically.
                    canvas.drawText(engStr, _rectAll.right - r - 3 - _textBounds.width() / 2 - 1, _textBounds.height() / 2 + centerY, _paint);
                } else {
                    _paint.setStyle(Paint.Style.STROKE);
                    _paint.setColor(outerColor);
                    canvas.drawCircle(rightX, centerY, r, _paint);
                    _paint.setStyle(Paint.Style.FILL);
                    _paint.setColor(innerColor);
                    canvas.drawCircle(rightX, centerY, r, _paint);
                }
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setStrokeWidth(1);

                // A bold variant of the current typeface is used only for the label, and the
                // original is restored afterwards so the next draw starts from it.
                Typeface def = _paint.getTypeface();
                Typeface df = Typeface.create(def, Typeface.BOLD);
                _paint.setTypeface(df);
                float h = _rectAll.height();
                if (_isSmallScreen) {
                    // Small screens use 80% of the clip height for the label, others the full
                    // height.
                    _paint.setTextSize((float) (h * 0.8));
                } else {
                    _paint.setTextSize(h);
                }
                // This measurement also gives the label width that the strike-through uses below.
                _paint.getTextBounds(engineStatusStr, 0, engineStatusStr.length(), _textBounds);
                _paint.setColor(textColor);
                canvas.drawText(engineStatusStr, _rectAll.left, _textBounds.height() / 2 + centerY, _paint);
                _paint.setTypeface(def);

                if (inProgress) {
                    // strike through the status text
                    float xx1 = _rectAll.left;
                    // The line spans exactly the measured label width at the vertical centre, 3
                    // pixels thick.
                    float xx2 = xx1 + _textBounds.width();
                    float yy = centerY;
                    _paint.setStrokeWidth(3);
                    _paint.setStyle(Paint.Style.STROKE);
                    _paint.setColor(textColor);
                    canvas.drawLine(xx1, yy, xx2, yy, _paint);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setSmallScreen() {
        _isSmallScreen = true;
    }

    public void setSolutionType(String mode, int solutionType, int engineCount, ReceiverMessage_mu.MultiEngineState[] engines) {
        // A null stored mode always forces a redraw, so the first call always invalidates.
        boolean needInvalidate = (_mode == null || !_mode.equals(mode));
        _mode = mode;
        needInvalidate |= (_solutionType != solutionType);
        _solutionType = solutionType;
        // Count and array are swapped under the lock that onDraw holds while drawing the engine
        // wedges.
        synchronized (_engine_mutex) {
            needInvalidate |= (_engineCount != engineCount);
            _engineCount = engineCount;
            _engines = engines;
        }
        // Tag and content description are set on every call to the decimal text of the solution
        // type, whether or not anything changed.
        setTag("" + solutionType);
        setContentDescription("" + solutionType);
        if (needInvalidate) {
            invalidate();
        }
    }
}
