package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line width swatch: a dot in the line color whose size grows with the width, with a gray ring
 * when selected, like ColorView for colors.
 */
public class WidthView extends View {
    public int _lineWidth = 1;
    public int _lineColor = Color.BLACK;
    public Paint _paint = new Paint();
    public boolean selected = false;

    public WidthView(Context context) {
        super(context);
    }

    public WidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Uses its own field rather than View's selected state, then redraws.
     */
    @Override
    public void setSelected(boolean selection) {
        selected = selection;
        invalidate();
    }

    public void setLineWidth(int width) {
        _lineWidth = width;
        invalidate();
    }

    public int getLineWidth() {
        return _lineWidth;
    }

    public void setLineColor(int color) {
        _lineColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 3.2f;

        _paint.setAntiAlias(true);
        if (selected) {
            _paint.setColor(Color.rgb(130, 130, 130));
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(3f);
            canvas.drawCircle(cx, cy, Math.min(getWidth(), getHeight()) / 2.5f, _paint);
        }

        // Width 100 fills the swatch; smaller widths shrink in proportion, but stay visible.
        float radius = Math.max(1.5f, maxRadius * Math.min(_lineWidth, 100) / 100f);
        _paint.setColor(_lineColor);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius, _paint);
    }
}
