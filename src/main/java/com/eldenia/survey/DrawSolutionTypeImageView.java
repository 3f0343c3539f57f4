/*
 * Shows a solution-type icon. setSolutionType stores the mode, the solution type and the engine
 * array with its count, and it invalidates the view only when one of these has changed. onDraw
 * then picks a drawable from those fields and centres it in the canvas clip bounds. A type below 1
 * draws a gray icon, and a null or "sp" mode draws one icon for every type. Any other mode picks a
 * drawable by type 1 to 4 or 6 to 8, and other types draw nothing. Exceptions thrown while drawing
 * are caught inside onDraw.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.utils.ThemeUtils;

public class DrawSolutionTypeImageView extends androidx.appcompat.widget.AppCompatImageView {

    public Paint _paint;
    /**
     * Reused for the canvas clip bounds on every draw, so onDraw allocates no new Rect per frame.
     */
    public Rect _rectAll = new Rect();
    public Rect _textBounds = new Rect();
    public RectF _rectOval = new RectF();
    public String _mode;
    /**
     * Values below 1 select the gray icon. In a mode other than null or "sp", only 1 to 4 and 6 to
     * 8 draw an icon.
     */
    public int _solutionType;
    public int _engineCount;
    public ReceiverMessage_mu.MultiEngineState[] _engines;

    public DrawSolutionTypeImageView(Context con) {
        super(con);
        _paint = new Paint(0);
    }

    public DrawSolutionTypeImageView(Context con, AttributeSet set) {
        super(con, set);
        _paint = new Paint();
    }

    /**
     * Created with new String so each view owns a distinct lock object; a string literal would be
     * one interned instance shared by every view and by any other code locking on that literal.
     */
    public String _engine_mutex = new String("ENM");
    public boolean _isSmallScreen = false;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip bounds, not the view's measured size, give the area the icon is centred in.
        canvas.getClipBounds(_rectAll);
        int centerX = (_rectAll.left + _rectAll.right) / 2;
        int centerY = (_rectAll.top + _rectAll.bottom) / 2;
        int r = _rectAll.height() / 2;
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The default follows the theme and is replaced by the view background's colour only when
        // that background is a plain ColorDrawable; any other drawable type keeps the theme
        // colour.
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

            // Bounds span from centerY - h to centerY + h, so the gray icon is stretched to twice
            // its intrinsic height around the centre: a 20x24 icon at centre (50, 30) gets bounds
            // (40, 6, 60, 54).
            if (_solutionType < 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_gray, null);
                int h = drawable.getIntrinsicHeight();
                int w = drawable.getIntrinsicWidth();
                int ox = centerX - w / 2;
                int oy = centerY - h;
                drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                drawable.draw(canvas);
                return;
            }

            if (_mode == null || _mode.equals("sp")) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_sp, null);
                // Halving the height first makes the bounds exactly the intrinsic size: a 20x24
                // icon at (50, 30) gets (40, 18, 60, 42).
                int h = drawable.getIntrinsicHeight() / 2;
                int w = drawable.getIntrinsicWidth();
                int ox = centerX - w / 2;
                int oy = centerY - h;
                drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                drawable.draw(canvas);
            } else {
                // Types 1 and 6 share one drawable, as do 3 and 7, and 4 and 8. Type 5 and any
                // other value match no case and draw nothing.
                switch (_solutionType) {
                    case 1: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_std, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                    case 2: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_dgps, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                    case 3: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_float, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                    case 4: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_fixed, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        boolean isMultiMode = ss.isMultiRTKMode();
                        break;
                    }
                    case 6: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_std, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                    case 7: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_float, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                    case 8: {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_solution_pd_fixed, null);
                        int h = drawable.getIntrinsicHeight();
                        int w = drawable.getIntrinsicWidth();
                        int ox = centerX - w / 2;
                        int oy = centerY - h;
                        drawable.setBounds(ox, oy, ox + w, oy + h * 2);
                        drawable.draw(canvas);
                        break;
                    }
                }
                int rightX = _rectAll.right - r - 3;
            }
        } catch (Exception e) {
        }
    }

    public void setSmallScreen() {
        _isSmallScreen = true;
    }

    public void setSolutionType(String mode, int solutionType, int engineCount, ReceiverMessage_mu.MultiEngineState[] engines) {
        // A null stored mode always forces a redraw, even when the new mode is also null, so the
        // first call always invalidates.
        boolean needInvalidate = (_mode == null || !_mode.equals(mode));
        _mode = mode;
        needInvalidate |= (_solutionType != solutionType);
        _solutionType = solutionType;
        // The array and its fix count are replaced under the same lock, so code holding
        // _engine_mutex sees them change together.
        synchronized (_engine_mutex) {
            _engines = engines;
            // the engine count is taken from the number of engines with a fixed solution
            int fixCount = 0;
            if (engines != null) {
                for (ReceiverMessage_mu.MultiEngineState state : engines) {
                    if (state != null && state.isFix())
                        fixCount++;
                }
            }
            needInvalidate |= (_engineCount != fixCount);
            _engineCount = fixCount;
        }
        // Tag and content description are set on every call, even when nothing changed, to the
        // decimal text of the solution type.
        setTag("" + solutionType);
        setContentDescription("" + solutionType);
        // Skipping invalidate avoids a redraw on repeated identical updates; a different engine
        // array with the same fix count also causes no redraw.
        if (needInvalidate) {
            invalidate();
        }
    }
}
