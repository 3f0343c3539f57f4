/*
 * Custom view that overlays a blue 3-pixel cross through _laserPosition, spanning the full width
 * and height; with no position set it draws only what View draws.
 */
package com.eldenia.jmate.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a cross of lines through the laser position.
 */
public class JMateLaserPositionView extends View {

    public JMateLaserPositionView(Context context) {
        super(context);
        }

    public JMateLaserPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        }

    public JMateLaserPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_laserPosition != null) {
            Paint p = new Paint();
            p.setColor(Color.BLUE);
            p.setStrokeWidth(3);
            p.setStyle(Paint.Style.STROKE);
            // For a position of (40, 25), this draws a horizontal line at y=25 across the whole
            // width and a vertical line at x=40 down the whole height.
            canvas.drawLine(0, _laserPosition.y, getWidth(), _laserPosition.y, p);
            canvas.drawLine(_laserPosition.x, 0, _laserPosition.x, getHeight(), p);
            }
        }

    /**
     * In view pixel coordinates; null hides the cross, and the view must be invalidated to redraw
     * after a change.
     */
    public Point _laserPosition;
    }
