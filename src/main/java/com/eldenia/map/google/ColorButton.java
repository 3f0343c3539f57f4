/*
 * Round colour swatch view that draws a grey outline ring with a filled circle in the chosen
 * colour inside it, and redraws whenever setColor changes that colour.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorButton extends View {
    /**
     * Starts as red in every constructor, and a value of 0 suppresses the inner fill.
     */
    public int btnColor;
    /**
     * One Paint is reused across draws, and onDraw resets every property it uses before each
     * circle.
     */
    public Paint paint;

    public ColorButton(Context context) {
        super(context);
        this.btnColor = Color.RED;
        this.paint = new Paint();
    }

    public ColorButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.btnColor = Color.RED;
        this.paint = new Paint();
    }

    public ColorButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.btnColor = Color.RED;
        this.paint = new Paint();
    }

    public int getColor() {
        return this.btnColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(Color.rgb(130, 130, 130));
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(3.0f);
        // Circles are centred in the view and sized from its width only, so a width of 100 gives a
        // ring radius of 40 and a fill radius of 31.25.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.5d), this.paint);
        this.paint.setColor(this.btnColor);
        // Because this is set after setColor, the fill is always drawn at alpha 200 of 255,
        // whatever alpha the colour carried.
        this.paint.setAlpha(200);
        this.paint.setStyle(Paint.Style.FILL);
        // 0 is fully transparent, so only the ring is drawn.
        if (this.btnColor != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 3.2d), this.paint);
        }
    }

    public void setColor(int color) {
        this.btnColor = color;
        invalidate();
    }
}
