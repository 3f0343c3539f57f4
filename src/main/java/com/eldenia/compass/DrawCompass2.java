/*
 * Draws a square compass view whose picture depends on the calibration phase. It shows one of
 * three pictures: a pre-calibration image, a rotate image with two text lines, or a compass dial
 * that, once calibrated, turns against the heading and prints it in the middle. The constructor
 * loads the dial and the pointer chosen by receiver type. The setters then change fields that
 * onDraw reads on each redraw. The phase setters and setRotateImage call invalidate, but setAngle
 * and setIsCalibrated do not, so a caller must invalidate after them to see the change.
 */
package com.eldenia.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.eldenia.levels.R;

import java.util.Locale;

public class DrawCompass2 extends ImageView
{
    /**
     * Selects which drawable set is loaded; in every selector below, any value other than the
     * first two falls through to the third set.
     */
    public enum ReceiverType
    {
        TRIUMPH3,
        TRIUMPH2,
        TRIUMPH1M
    }
    public Context _context;
    public int _width;
    public boolean _isCalibrated;
    public boolean _isInCalibration;
    public Paint _paint = new Paint();
    /**
     * Heading in degrees, set through setAngle, which shifts it by one turn when out of range,
     * e.g. 370 becomes 10 and -30 becomes 330.
     */
    public double _angle_degrees;
    public Drawable _imageBorder;
    public Drawable _imageArrow;
    public Drawable _imageRotate;
    /**
     * Checked first in onDraw and overrides both other flags; only setIsInCalibration clears it.
     */
    public boolean _isInBeforeCalibration = false;
    public Drawable _imageBeforeCalibrtation;
    public ReceiverType _receiverType;

    public DrawCompass2(Context context, int width, ReceiverType receiverType)
    {
        super(context);
        _context = context;
        _width = width;
        _isCalibrated = false;
        _isInCalibration = false;
        _isInBeforeCalibration = false;
        _paint.setColor(Color.BLACK);

        _imageBorder = getDrawable(_context, R.drawable.compass);
        // Chooses the pointer image from the constructor argument, before setReceiverType stores
        // the type for later lookups.
        int imageArrowId =
                receiverType == ReceiverType.TRIUMPH3 ?
                        R.drawable.compass_t3 :
                        (receiverType == ReceiverType.TRIUMPH2 ?
                                R.drawable.compass_t2 :
                                R.drawable.compass_t1);
        _imageArrow = getDrawable(_context, imageArrowId);

        setReceiverType(receiverType);
        setRotateImage(1);
    }
    
    /**
     * Loads a drawable styled with the context's theme; this two-argument Resources.getDrawable
     * needs API level 21 or later.
     */
    public static Drawable getDrawable(Context context, int drawableId)
    {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }

    /**
     * Reused by every onDraw call so drawing allocates no rectangles; rcBounds is overwritten from
     * the clip bounds at the start of each draw.
     */
    public Rect rcBounds = new Rect();
    public Rect rcBounds2 = new Rect();
    public Rect rcArraw = new Rect();
    public Rect rcText = new Rect();
    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.getClipBounds(rcBounds);

        if(_isInBeforeCalibration)
        {
            if(_imageBeforeCalibrtation != null)
            {
                _imageBeforeCalibrtation.setBounds(rcBounds);
                _imageBeforeCalibrtation.draw(canvas);
            }
            return;
        }
        // While calibrating, the rotate image fills the whole area through an offscreen bitmap
        // created anew on each draw, with one text line near the top and one near the bottom.
        if(_isInCalibration && _imageRotate != null)
        {
            rcBounds2.left = rcBounds.left;
            rcBounds2.top = rcBounds.top;
            rcBounds2.right = rcBounds2.left + rcBounds.width();
            rcBounds2.bottom = rcBounds2.top + rcBounds.height();
            _imageRotate.setBounds(rcBounds2);

            Bitmap bitmap = Bitmap.createBitmap(rcBounds2.width(), rcBounds2.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            _imageRotate.draw(canvas2);


            int labelCount = (int)_angle_degrees;
            labelCount  %= 90;


            Matrix mat = new Matrix();
            mat.postRotate(0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

            canvas.drawBitmap(bitmap, mat, _paint);

            // Text size is one eighth of the height; for a height of 800 the size is 100, the
            // first baseline sits 80 below the top and the second at 800 - 100 + 80 = 780.
            float width3 = rcBounds2.height() / 8f;
            _paint.setTextSize(width3);

            String str1 = _context.getString(R.string.rotate_receiver_string);
            String str2 = _context.getString(R.string.rotate_receiver_string2);

            float[] widths = new float[str1.length() + 1];
            _paint.getTextWidths(str1, widths);
            float textWidth = 0f;
            // Summing the per-character advances gives the line width, which centers the line
            // horizontally.
            for(int i = 0; i<widths.length; i++)
                textWidth += widths[i];

            float[] widths2 = new float[str2.length() + 1];
            _paint.getTextWidths(str2, widths2);
            float textWidth2 = 0f;
            for(int i = 0; i<widths2.length; i++)
                textWidth2 += widths2[i];


            float width2 = rcBounds2.height() / 10f;
            canvas.drawText(str1, rcBounds2.left + (rcBounds2.width() - textWidth) / 2, rcBounds2.top + width2, _paint);
            canvas.drawText(str2, rcBounds2.left + (rcBounds2.width() - textWidth2) / 2, rcBounds2.bottom - width3 + width2, _paint);
            return;
        }

        // Reached when calibrating without a rotate image: the dial is shrunk to the top-left
        // quarter of the area.
        if(_isInCalibration)
        {
            rcBounds.right = rcBounds.left + (int)(rcBounds.width()/2.0);
            rcBounds.bottom = rcBounds.top + rcBounds.height()/2;
        }

        _imageBorder.setBounds(rcBounds);

        // The pointer takes the central half in each direction; for 400 by 400 bounds it spans 100
        // to 300 on both axes.
        rcArraw.left = rcBounds.left + rcBounds.width()/4;
        rcArraw.right = rcBounds.right - rcBounds.width()/4;
        rcArraw.top = rcBounds.top + rcBounds.height()/4;
        rcArraw.bottom = rcBounds.bottom - rcBounds.height()/4;

        _imageArrow.setBounds(rcArraw);

        // Only the dial turns, by the negative heading about its center, while the pointer is
        // drawn unrotated on top. The heading text size is one fifth of the pointer width, e.g. 40
        // for a 200-wide pointer. Locale.US keeps a dot as the decimal separator.
        if(_isCalibrated)
        {
            Bitmap bitmap = Bitmap.createBitmap(rcBounds.width(), rcBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);
            _imageBorder.draw(canvas2);

            Matrix mat = new Matrix();
            mat.postRotate(-(float)_angle_degrees, rcBounds.width() / 2, rcBounds.height() / 2);

            canvas.drawBitmap(bitmap, mat, _paint);

            _imageArrow.draw(canvas);

            _paint.setTextSize(rcArraw.width() / 5);
            String str = String.format(Locale.US, "%.1f°", _angle_degrees);
            _paint.getTextBounds(str, 0, str.length(), rcText);

            // The text is shifted half its measured width left of the pointer center and its
            // baseline half its height below it, so the label sits mid-pointer.
            canvas.drawText(str, (rcArraw.left + rcArraw.right) / 2 - rcText.width() / 2, (rcArraw.top + rcArraw.bottom) / 2 + rcText.height() / 2, _paint);
        }
        else
        {
            // An uncalibrated dial is drawn unrotated, with no pointer or text.
            _imageBorder.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Always square, using the constructor width and ignoring the parent's measure specs.
        setMeasuredDimension(_width, _width);
    }


    public void setAngle(double angle)
    {
        _angle_degrees = angle;
        // Applies a single 360-degree shift, so inputs are expected within -360 to 720; exactly
        // 360 is kept as is.
        if(_angle_degrees > 360)
            _angle_degrees = angle - 360;
        if(_angle_degrees < 0)
            _angle_degrees = angle + 360;
    }
    /**
     * Loads the pre-calibration picture for the stored receiver type. From then on onDraw shows
     * only that picture until setIsInCalibration clears the flag.
     */
    public void setIsBeforeCalibration()
    {
        _isInBeforeCalibration = true;

        int id =
                _receiverType == ReceiverType.TRIUMPH3 ?
                        R.drawable.image_compass_triumph3_before_calibration :
                        (_receiverType == ReceiverType.TRIUMPH2 ?
                                R.drawable.image_compass_triumph2_before_calibration :
                                R.drawable.image_compass_triumph1m_before_calibration);

        _imageBeforeCalibrtation = getDrawable(_context, id);

        invalidate();
    }
    public void setIsCalibrated(boolean isCalibrated)
    {
        _isCalibrated = isCalibrated;
    }
    public void setIsInCalibration(boolean isInCalibration)
    {
        _isInCalibration = isInCalibration;
        // Any call here, with true or false, ends the pre-calibration phase.
        _isInBeforeCalibration = false;
        invalidate();
    }
    /**
     * Also reloads the rotate image for axis 1; the pointer image chosen in the constructor is not
     * reloaded.
     */
    public void setReceiverType(ReceiverType receiverType)
    {
        _receiverType = receiverType;
        setRotateImage(1);
    }
    /**
     * Axes 1 to 3 pick the receiver's image for that axis; any other value falls back to a fixed
     * axis-1 image.
     */
    public void setRotateImage(int axis)
    {
        int imageId = 0;

        if(axis == 1)
            imageId =  _receiverType == ReceiverType.TRIUMPH3 ?
                    R.drawable.image_compass_triumph3_rotate_axis1 :
                    (_receiverType == ReceiverType.TRIUMPH2 ?
                            R.drawable.image_compass_triumph2_rotate_axis1 :
                            R.drawable.image_compass_triumph1m_rotate_axis1);
        else if(axis == 2)
            imageId =  _receiverType == ReceiverType.TRIUMPH3 ?
                    R.drawable.image_compass_triumph3_rotate_axis2 :
                    (_receiverType == ReceiverType.TRIUMPH2 ?
                            R.drawable.image_compass_triumph2_rotate_axis2 :
                            R.drawable.image_compass_triumph1m_rotate_axis2);
        else if(axis == 3)
            imageId =  _receiverType == ReceiverType.TRIUMPH3 ?
                    R.drawable.image_compass_triumph3_rotate_axis3 :
                    (_receiverType == ReceiverType.TRIUMPH2 ?
                            R.drawable.image_compass_triumph2_rotate_axis3 :
                            R.drawable.image_compass_triumph1m_rotate_axis3);
        else
            imageId = R.drawable.image_compass_triumph2_rotate_axis1;

        _imageRotate = getDrawable(_context, imageId);

        invalidate();
    }
}
