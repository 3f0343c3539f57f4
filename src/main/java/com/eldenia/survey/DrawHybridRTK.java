/*
 * Draws a "Hybrid" / "RTK" tile with a countdown of the hybrid RTK time that remains and, while a
 * survey runs, a green progress bar. Each onDraw recomputes everything from the SurveyModel status
 * and elapsed time and from SurveySettings._hybridRTKTime, so the view keeps no countdown state of
 * its own. The label turns green once surveying has started, and the countdown becomes "Ready"
 * with a full bar when no time remains.
 */
package com.eldenia.survey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.eldenia.utils.JavadActivity;

public class DrawHybridRTK extends ImageView
{
    public int _width;
    public int _height;

    public boolean _isLandscape = false;
    public boolean _isHorizontal = false;
    public int _DY;
    public JavadActivity _context;
    public long _beginTime;
    public Rect _textSize = new Rect();
    public Paint _paint = new Paint();

    public DrawHybridRTK(JavadActivity context, int width, int height, boolean isLandscape)
    {
        super(context);

        _context = context;

        _width = width;
        _height = height;
        _isLandscape = isLandscape;

        _DY = (int)((width < height ? height : width) / 4.5);

        // Decides which side sizes the fonts: the height when the view is wider than tall,
        // otherwise the width.
        _isHorizontal = width > height;

        _beginTime = System.currentTimeMillis()%1000;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // shiftY is the running baseline for the two header lines; y starts at the vertical middle
        // for the time text.
        int shiftY = 0, y = (shiftY + _height/2);

        // frame
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3);

        canvas.drawRect(2, 1, _width, _height, _paint);

        String txt ;

        SurveyModel model = SurveyModel.getInstance();

        boolean isStarted = model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED ? true : false;

        txt = _context.__("Hybrid");

        // Font size scales with the shorter axis over the label length minus two, e.g. "Hybrid" on
        // a 120 px tall horizontal tile gives 120 / 4 = 30.
        float fontSize = (_isHorizontal ? _height : _width) / (txt.length() - 2.0f);

        _paint.setTextSize(fontSize);
        _paint.setStrokeWidth(2);
        _paint.setColor(isStarted ? Color.GREEN : Color.GRAY);

        _paint.getTextBounds(txt, 0, txt.length(), _textSize);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The first baseline sits one text height plus 3 px below the top.
        shiftY = shiftY + _textSize.height() + 3;

        canvas.drawText(txt, (_width - _textSize.width())/2.0f, shiftY, _paint);

        {
            txt = _context.__("RTK");

            _paint.getTextBounds(txt, 0, txt.length(), _textSize);
            // "RTK" reuses the same size and color, 5 px below "Hybrid".
            shiftY = shiftY + _textSize.height() + 5;

            canvas.drawText(txt, (_width - _textSize.width())/2.0f, shiftY, _paint);
        }

        SurveySettings settings = SurveySettings.getInstance();

        // Until surveying starts, the full configured duration is shown.
        long remainSeconds = (long)settings._hybridRTKTime;

        if(isStarted)
        {
            // Integer division drops partial seconds.
            long passTime = model.getSurveyigTimeMills() / 1000;

            remainSeconds -= passTime;
        }

        float percent = 0;

        if(remainSeconds > 0)
        {
            // Percent is the elapsed share, e.g. 450 of 600 s remaining gives 100 - 75 = 25.
            percent = 100 - remainSeconds * 100f / (long)settings._hybridRTKTime;

            txt = "";
            String txtH = "", txtM = "", txtS = "";

            int hours = 0;

            // Strict comparisons: 3725 s gives "1h 2m 5s", but exactly 3600 s skips hours and
            // shows "60m ".
            if(remainSeconds > 3600) // have hours
            {
                hours = (int) (remainSeconds / 3600);

                txtH = String.format(_context.__("%dh "), hours);
            }

            int minutes = 0;

            if(remainSeconds > 60) // have minutes
            {
                minutes = (int) ((remainSeconds - hours * 3600) / 60);

                // Zero parts are omitted, so 3605 s shows "1h 5s".
                if(minutes != 0) txtM = String.format(_context.__("%dm "), minutes);
            }

            int seconds = (int) (remainSeconds - hours * 3600 - minutes * 60);

            if(seconds != 0) txtS = String.format(_context.__("%ds"), seconds);

            txt = txtH + txtM + txtS;

            _paint.setColor(isStarted ? Color.BLACK : Color.GRAY);
        }
        else
        {
            // Any remaining time at or below zero, including a configured time of zero, shows
            // "Ready" with a full bar.
            _paint.setColor(Color.GREEN);

            txt = _context.__("Ready");

            percent = 100;
        }

        y += 6;

        {
            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _paint.setStrokeWidth(2);

            // The time text is a third of the chosen side, with its top 6 px below the middle.
            float timeFontSize = (_isHorizontal ? _height : _width) / 3.0f;

            _paint.setTextSize(timeFontSize);

            _paint.getTextBounds(txt, 0, txt.length(), _textSize);
            canvas.drawText(txt, (_width - _textSize.width())/2.0f, y + _textSize.height(), _paint);

            if(isStarted)
            {
                _paint.setColor(Color.GRAY);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setStrokeWidth(2);

                // The bar ends a tenth of the time text height above the bottom; its height is an
                // eighth of the view height capped at 100 px, e.g. 50 px for a 400 px view.
                float bottom = _height - _textSize.height()/10.0f;

                float top = bottom - (_height / 8.0f > 100 ? 100 : _height / 8.0f);

                _paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(4, top, _width - 6, bottom, _paint);

                _paint.setColor(Color.GREEN);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);

                // Fill width scales with percent: at 25% on a 206 px view, (200 × 0.25) - 1 = 49.
                canvas.drawRect(5, top + 1, (_width - 6) * percent / 100 - 1, bottom - 1, _paint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(_width, _height);
    }
}
