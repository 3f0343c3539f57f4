/*
 * Draws a round colour swatch: a filled circle of the current colour at alpha 200 with radius
 * width/3.2, plus a grey 3-pixel ring of radius width/2.5 while selected. The colour comes from
 * the pick_color2 XML attribute, blue by default, or from setColor. For a 100-pixel-wide view the
 * ring radius is 40 and the fill radius 31.25.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.photoaudio.R;

public class ColorView extends View {
    public int btnColor = Color.BLUE;
    public Paint _paint = new Paint();
    /**
     * Replaces View's own selection state: isSelected and setSelected below read and write only
     * this field and redraw.
     */
    public boolean selected = false;

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView2, 0, 0);
        try {
            btnColor =  a.getInteger(R.styleable.ColorView2_pick_color2, Color.BLUE);
            invalidate();
        } finally {
            // recycle sits in finally so the TypedArray is returned even if reading the attribute
            // throws.
            a.recycle();
        }
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleValue) {
        super(context, attrs, defStyleValue);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selection) {
        selected = selection;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _paint.setColor(Color.rgb(130, 130, 130));
        _paint.setAntiAlias(true);
        _paint.setDither(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3f);

        if (selected) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float)(getWidth() / 2.5), _paint);
        }

        _paint.setColor(btnColor);
        // Applied after setColor, this replaces the colour's own alpha with 200, so even opaque
        // colours draw slightly see-through.
        _paint.setAlpha(200);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float)(getWidth() / 3.2), _paint);
    }

    public void setColor(int value) {
        btnColor = value;
        invalidate();
    }

    public int getColor() {
        return btnColor;
    }
}
