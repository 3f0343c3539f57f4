package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a photo and lets the user draw on it with a finger. The strokes go into the bitmap given
 * to setNewImage, which first receives a copy of the photo, so that bitmap is the picture to save.
 */
public class DrawableImageView extends AppCompatImageView {
    public Bitmap _bitmap;
    public Canvas _canvas;
    public Paint _paint = new Paint();
    public float _downX, _downY;

    public DrawableImageView(Context context) {
        super(context);
        initPaint();
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void initPaint() {
        _paint.setAntiAlias(true);
        _paint.setColor(Color.GREEN);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeWidth(10);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * alteredBitmap gets the photo drawn into it and is shown and drawn on from now on.
     */
    public void setNewImage(Bitmap alteredBitmap, Bitmap bmp) {
        _bitmap = alteredBitmap;
        _canvas = new Canvas(alteredBitmap);
        _canvas.drawBitmap(bmp, 0, 0, null);
        setImageBitmap(alteredBitmap);
    }

    public void setLineColor(int color) {
        _paint.setColor(color);
    }

    /**
     * The width is in pixels of the picture, not of the screen.
     */
    public void setLineWidth(int width) {
        _paint.setStrokeWidth(width);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Maps a touch point on the view to the picture's pixels through the inverse image matrix.
     */
    public float[] toBitmap(float x, float y) {
        float[] pt = new float[] {x - getPaddingLeft(), y - getPaddingTop()};
        Matrix inverse = new Matrix();
        if (getImageMatrix().invert(inverse))
            inverse.mapPoints(pt);
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_canvas == null)
            return super.onTouchEvent(event);
        float[] pt = toBitmap(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = pt[0];
                _downY = pt[1];
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                _canvas.drawLine(_downX, _downY, pt[0], pt[1], _paint);
                _downX = pt[0];
                _downY = pt[1];
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
