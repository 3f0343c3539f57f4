/*
 * Extends FloatingActionButton to draw a progress ring over the button and, when a total is set,
 * an "epochs/total" label in its centre. setPercent stores the values and requests a redraw only
 * when the percent changes, and onDraw reads those fields. The Paint, Rect and Path fields are
 * reused on every draw instead of being allocated each time.
 */
package com.eldenia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button with a progress arc and an optional epochs/total text.
 */
public class FloatingActionButtonWithPercent extends FloatingActionButton
{
    public Paint _paint = new Paint();
    public Rect _rcBounds = new Rect();
    public RectF _rcBoundsF = new RectF();
    public Path _path = new Path();
    public Rect _rcTextSize = new Rect();

    public float _percent; // 0..100%
    public float _prevpercent;
    public int _epochs = 0;
    public int _total  = 0;

    public FloatingActionButtonWithPercent(Context context)
    {
        super(context);
    }

    public FloatingActionButtonWithPercent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FloatingActionButtonWithPercent(Context context, AttributeSet attrs, int defAttr)
    {
        super(context, attrs, defAttr);
    }

    @Override public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_percent > 0) {
            // The clamp is written back into _percent, so the ring never closes: at most 99% of
            // 360, or 356.4 degrees.
            if (_percent >= 99.0f) { _percent = 99.0f; }
            canvas.getClipBounds(_rcBounds);

            _paint.setAntiAlias(true);
            _paint.setStyle(Paint.Style.STROKE); // line like
            _paint.setStrokeWidth(15); // line width

            // change color by percent
            if (_percent < 30.0f) { _paint.setColor(Color.rgb(32, 128, 32)); } else
            if (_percent < 45.0f) { _paint.setColor(Color.rgb(32, 192, 32)); } else
            if (_percent < 60.0f) { _paint.setColor(Color.rgb(32,255,32));} else
            if (_percent < 75.0f) { _paint.setColor(Color.rgb(96,255,96));} else
                                  { _paint.setColor(Color.rgb(128,255,128));}

            // draw arc
            _rcBoundsF.left = _rcBounds.left + 7;
            // The 7 px inset keeps most of the 15 px stroke, which spreads 7.5 px each side of the
            // path, inside the clip bounds.
            _rcBoundsF.top = _rcBounds.top + 7;
            _rcBoundsF.right = _rcBounds.right - 7;
            _rcBoundsF.bottom = _rcBounds.bottom - 7;
            _path.reset();
            // For example 25% gives 25 * 360 / 100 = 90 degrees. A start angle of -90 moves the
            // start from 3 o'clock to 12 o'clock and the sweep runs clockwise.
            float arcDeg = (_percent * 360L) / 100L;
            _path.arcTo(_rcBoundsF, -90, arcDeg, true);  // 0 degree -> 3h00 clock!!!
            canvas.drawPath(_path, _paint);

            // draw epochs/total only if a total is set
            if ( _total > 0)
            {
                _paint.setStyle(Paint.Style.FILL_AND_STROKE); //line & text
                _paint.setStrokeWidth(3); //text stroke
                // The text height scales with the button width; for example a 160 px wide button
                // gives 50 px text.
                _paint.setTextSize(_rcBounds.width() / 3.2f);
                String text = String.valueOf( _epochs) + "/" + String.valueOf( _total);

                _paint.getTextBounds(text, 0, text.length(), _rcTextSize);

                // Half the text width is subtracted to centre it horizontally, and a quarter of
                // its height is added to shift the baseline down.
                canvas.drawText( text,
                                 _rcBounds.centerX() - _rcTextSize.width()  / 2,
                                 _rcBounds.centerY() + _rcTextSize.height() / 4, _paint);
            }
        }   // if( _percent > 0)
    }   // onDraw(...)

    public void setPercent( float percent, int epochs, int total)
    {
        _percent = percent;
        _epochs = epochs;
        _total  = total;
        // A change to only epochs or total does not trigger a redraw; the new text appears only
        // with the next percent change or another invalidation.
        if ( _prevpercent != _percent)
        {
            _prevpercent = _percent;
            invalidate();
        }
    }
}
