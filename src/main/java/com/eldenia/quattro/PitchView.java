/*
 * Draws a pitch ladder: numbered horizontal lines every 10 units from -90 to 90 and short ticks
 * every 2, shifted vertically so the current pitch sits at the view's centre. setPitch stores the
 * value and requests a redraw. onDraw uses the size recorded by onSizeChanged, so nothing appears
 * before the view has been sized.
 */
package com.eldenia.quattro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PitchView extends FrameLayout {

    public Paint paint;
    public double pitch;
    public int width, height;

    public PitchView(Context context) {
        super(context);
    }

    public PitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(15));
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.STROKE);


    }


    public PitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scales by the horizontal screen dpi over 160; with xdpi 320 the factor is 2, so 15 dp
     * becomes 30 px.
     */
    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().xdpi / 160f;
        return Math.round(dp * density);
    }

    public double getPitch() {
        return pitch;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Each unit of pitch moves the ladder by 5 dp.
        float stepPx = dpToPx(5);

        double angle = -pitch;

        float bigSpacer = dpToPx(80);
        float smallSpacer = dpToPx(60);
        float step = dpToPx(40);


        float x = width / 2;
        float y = height / 2;

        for (int i = -90; i <= 90; i += 10) {

            // Line i lands at the centre minus 5 dp times (i minus pitch); with pitch 10, the line
            // labelled 10 sits exactly at the centre and the 0 line sits 50 dp below it.
            double yi = y - stepPx * (i + angle);


            // While width and height are still 0 this range is empty, so nothing is drawn before
            // onSizeChanged has run.
            if (yi > dpToPx(50) && yi < (height - dpToPx(50)))//restrict drawing for out of box
            {
                float spacer = step;
                // The zero line is widest at 80 dp each side, the ±10 lines are 60 dp and the rest
                // 40 dp; each label is placed 25 dp left of its line.
                if (i == 0) spacer = bigSpacer;
                if (Math.abs(i) == 10) spacer = smallSpacer;
                canvas.drawLine(x - spacer, (float) yi, x + spacer, (float) yi, paint);
                canvas.drawText(String.valueOf(i), x - spacer - dpToPx(25), (float) (yi + dpToPx(5)), paint);
            }
        }
        for (int i = -90; i <= 90; i += 2) {
            double yi = y - stepPx * (i + angle);

            // Minor ticks use a 45 dp margin and run 15 dp to the right of centre.
            if (yi > dpToPx(45) && yi < (height - dpToPx(45)))
                canvas.drawLine(x, (float) yi, x + dpToPx(15), (float) yi, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setPitch(double pitch) {

        // A FrameLayout, being a ViewGroup, skips onDraw by default, so this flag must be cleared
        // for invalidate to repaint the ladder.
        setWillNotDraw(false); //call onDraw()

        this.pitch = pitch;
        invalidate();
        setVisibility(VISIBLE);

    }
}
