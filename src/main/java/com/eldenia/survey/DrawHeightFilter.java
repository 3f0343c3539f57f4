/*
 * Draws a framed label showing the height filter's reference height followed by "±" and its
 * allowed range, in black when the filter is enabled and light gray when not. Tapping asks for
 * confirmation and, on yes, takes the receiver's current position, but only from a fixed solution,
 * as the new reference, stores it in the SurveySettings singleton and redraws. A long press opens
 * HeightFilterSettingsActivity. onDraw reads the settings singleton on every pass, so changes made
 * there elsewhere show on the next redraw.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;

public class DrawHeightFilter extends View
{
    /**
     * Fixed size that onMeasure reports regardless of the parent's measure specs.
     */
    public int _width, _height;
    public JavadActivity _context;
    public Rect _rcBounds;
    public boolean _isSmallScreen = false;
    public int _solutionType = 0;
    /**
     * Reused by onDraw for the measured text box, so no Rect is allocated per frame.
     */
    public Rect _rcTextBounds;

    public Paint _paint = new Paint();

    public DrawHeightFilter(JavadActivity context, int width, int height)
    {
        super(context);

        _context = context;
        _width = width;
        _height = height;

        _isSmallScreen = ScreenSizeUtils.isSmallScreen(_context) || ScreenSizeUtils.isMiddleScreen(_context);

        _paint.setColor(Color.BLACK);

        _rcBounds = new Rect();
        _rcTextBounds = new Rect();

        _solutionType = 0;

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(_context);

                alert.setTitle(_context.__("Height Filter"));
                alert.setMessage(_context.__("Set current height as reference?"));

                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SurveySettings settings = SurveySettings.getInstance();
                        ReceiverModel receiverModel = ReceiverModel.getInstance();
                        GPSEpoch epoch = receiverModel.getEpoch();

                        // pos stays null when there is no epoch, so the check below also rejects a
                        // missing epoch before epoch.solution_type is read.
                        Coordinate pos = null;
                        if(epoch != null)
                            pos = epoch.getCoordinate();

                        // solution type 4 is a fixed solution
                        if(pos != null && epoch.solution_type == 4)
                        {
                            // The raw altitude is stored before toCWS is called on the same
                            // object. The CWS field gets pos.alt() as read after that call, and
                            // that field is the value onDraw displays.
                            settings._heightFilterHeight = pos.alt();

                            ConvertAndFormat.getInstance().toCWS(pos);
                            settings._heightFilterHeightCWS = pos.alt();
                        }
                        else
                        {
                            // On failure the stored reference is left unchanged.
                            if(_context != null) _context.showToastLong(R.string.cant_read_fix_position);
                        }

                        dialog.dismiss();

                        // Runs on success and failure alike, so the label is redrawn from the
                        // current settings either way.
                        invalidate();
                    }
                });

                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Same as cancel
                    }
                });

                alert.setIcon(android.R.drawable.ic_dialog_alert);

                alert.show();
            }
        });

        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Activity activity = _context;
                if(activity != null && !activity.isFinishing())
                {
                    Intent intent = new Intent(_context, HeightFilterSettingsActivity.class);

                    _context.startActivity(intent);
                }

                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Clip bounds give the area to draw in; the 3 px inset below keeps the stroked frame
        // inside it.
        canvas.getClipBounds(_rcBounds);

        ConvertAndFormat formatter = ConvertAndFormat.getInstance();

        SurveySettings settings = SurveySettings.getInstance();

        // Shows the CWS height, not the raw one, e.g. heightToStringShort of the reference, then
        // "±", then heightToStringShort of _heightFilterRange.
        String txt = formatter.heightToStringShort(settings._heightFilterHeightCWS) + "\u00B1" + formatter.heightToStringShort(settings._heightFilterRange);

        _paint.setColor(settings._useHeightFilter ? Color.BLACK : Color.LTGRAY);

        _rcBounds.inset(3, 3);

        _paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(_rcBounds, _paint);

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        _paint.setTextSize(30);

        _paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);

        // Centers the text horizontally: bounds 3..197 have center 100, so text 60 px wide starts
        // at x = 70.
        float xPos = (_rcBounds.left + _rcBounds.right) / 2.0f - _rcTextBounds.width() / 2.0f;

        // The baseline sits 15 px, half of the 30 px text size, below the vertical middle, which
        // roughly centers the glyphs in the frame.
        canvas.drawText(txt, xPos, (_rcBounds.top + _rcBounds.bottom) / 2.0f + 15, _paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(_width, _height);
    }
}
