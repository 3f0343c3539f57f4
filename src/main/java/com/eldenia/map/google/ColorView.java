/*
 * Colour swatch view that shows selection: it always fills an inner circle in its colour and adds
 * a grey outline ring only while selected. It redraws whenever the colour or the selection
 * changes. The colour defaults to blue, and when the view is inflated through the two-argument
 * constructor it is read from the pick_color styleable attribute.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.map.R;

public class ColorView extends View {
    public int btnColor;
    /**
     * Holds the view's own selection flag, and the isSelected and setSelected overrides read and
     * write it in place of View's state.
     */
    public boolean selected;

    public ColorView(Context context) {
        super(context);
        this.btnColor = Color.BLUE;
        this.selected = false;
    }

    public ColorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.btnColor = Color.BLUE;
        this.selected = false;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ColorView, 0, 0);
        // The finally block recycles the TypedArray even if reading the attribute throws.
        try {
            this.btnColor = obtainStyledAttributes.getInteger(R.styleable.ColorView_pick_color, Color.BLUE);
            invalidate();
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public ColorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.btnColor = Color.BLUE;
        this.selected = false;
    }

    public int getColor() {
        return this.btnColor;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is created on each draw, so no settings carry over between frames.
        Paint paint = new Paint();
        paint.setColor(Color.rgb(130, 130, 130));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        if (this.selected) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.5d), paint);
        }
        paint.setColor(this.btnColor);
        paint.setAlpha(200);
        paint.setStyle(Paint.Style.FILL);
        // The fill radius is width/3.2 and the ring's is width/2.5, so a width of 96 gives a fill
        // of 30 and a ring of 38.4, leaving a gap between the two.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 3.2d), paint);
    }

    public void setColor(int color) {
        this.btnColor = color;
        invalidate();
    }

    /**
     * Overrides View's method to keep the flag here and force a redraw, so the ring appears or
     * disappears.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
