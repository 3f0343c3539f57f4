/*
 * Draws a receiver spectrum as a line graph over a grid, with triangle markers for fixed
 * satellite-navigation band frequencies, and lets the user zoom and pan it horizontally. Callers
 * set the frequency axis with setFreqs, which also empties the collected data, then feed message
 * chunks to addSpectrum until it reports the set complete. onDraw fills the background and hands
 * off to drawGraph. Every horizontal position is first computed unscaled and then mapped to the
 * screen as x * _scale - _x0, and the touch handler updates _x0 from the bounds that onDraw last
 * stored in _rcBounds. The _spectrum list is read and replaced only under the _spectrumMutex lock.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

public class DrawSpectrum extends View
{
    /**
     * Every constructor passes the smaller screen dimension as both the width and the height, so
     * the stored size is square.
     */
    public DrawSpectrum(Context context)
    {
        super(context);
        int screensize = getScreenSize();
        initSpectrum(context, screensize, screensize);
    }

    public DrawSpectrum(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int screensize = getScreenSize();
        initSpectrum(context, screensize, screensize);
    }

    public DrawSpectrum(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        int screensize = getScreenSize();
        initSpectrum(context, screensize, screensize);
    }

    /**
     * Takes the smaller of the system display's pixel width and height. For example, a 1080x2340
     * display gives 1080.
     */
    public static int getScreenSize()
    {
        int scrWidth  = Resources.getSystem().getDisplayMetrics().widthPixels;
        int scrHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        return scrWidth < scrHeight ? scrWidth : scrHeight;
    }

    /**
     * Takes the expected layout from the first message that arrives while the list is empty:
     * cursize / nOut messages, using integer division, and that many times nOut points. For
     * example, cursize 1001 and nOut 250 give 4 messages and 1000 points. Returns true once the
     * number of stored messages reaches that expected count. With nOut of 0 the expected count is
     * 0, so it returns true at once.
     */
    public boolean addSpectrum(ReceiverMessage_Sp3 spectrum)
    {
        synchronized (_spectrumMutex) {
            if (_spectrum != null) {
                if (_spectrum.isEmpty()) {
                    _spectrumMessageCount = spectrum.nOut > 0 ? (spectrum.cursize / spectrum.nOut) : 0;
                    _spectrumCount = _spectrumMessageCount * spectrum.nOut;
                }
                _spectrum.add(spectrum);
            }
        }
        return _spectrum.size() >= _spectrumMessageCount;
    }

    public void initSpectrum(Context context, int width, int height)
    {
        _context = context;
        _width = width;
        _height = height;

        _paint = new Paint();
        int color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
        _paint.setColor(color);

        // The frequency axis stays NaN until setFreqs is called. While it is NaN, drawGraph skips
        // the axis labels.
        _freq0 = Double.NaN;
        _stepFreq = Double.NaN;
        _spectrum = new ArrayList();
        _spectrumCount = 0;
        _spectrumMessageCount = 0;
        _scale = 1.0f;
        // A value of -1 means "not yet placed". The first onDraw replaces it with the left edge of
        // the clip bounds.
        _x0 = -1.0f;

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where the drag started and the pan offset at that moment. Each
                        // later MOVE or UP event measures from this start, not from the previous
                        // event.
                        _initialTouchX  = x;
                        _initialTouchX0 = _x0;
                        _moveBitmap = loadBitmapFromView(DrawSpectrum.this);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A finger moving left gives a positive dx, which raises _x0 and shifts
                        // the graph left. The new offset is kept only if the scaled graph, from
                        // -x0 to width*scale - x0, still spans the whole view. For example, with a
                        // width of 1000 and a scale of 2, x0 may range from 0 to 1000. At a scale
                        // of 1, only 0 is allowed.
                        float dx = _initialTouchX - x;
                        float x0 = _initialTouchX0 + dx;
                        float x1 = (0 * _rcBounds.width() / 100.0f) * _scale - x0;
                        float x2 = (_rcBounds.width() * 100.0f / 100.0f) * _scale - x0;
                        // pan only while the scaled graph still covers the whole view
                        if (x1 <= _rcBounds.left && x2 >= _rcBounds.right) {
                            _x0 = x0;
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dx = _initialTouchX - x;
                        x0 = _initialTouchX0 + dx;
                        x1 = (0 * _rcBounds.width() / 100.0f) * _scale - x0;
                        x2 = (_rcBounds.width() * 100.0f / 100.0f) * _scale - x0;
                        if (x1 <= _rcBounds.left && x2 >= _rcBounds.right) {
                            _x0 = x0;
                            invalidate();
                        }
                        break;
                    default:
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Sizes the bitmap from _rcBounds. That rect is only filled by onDraw, so this depends on the
     * view having been drawn at least once.
     */
    public Bitmap loadBitmapFromView(View v)
    {
        Bitmap b = Bitmap.createBitmap(_rcBounds.width(), _rcBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Stores the clip rect in _rcBounds. The touch handler and loadBitmapFromView use it
        // later, between draws.
        canvas.getClipBounds(_rcBounds);

        if (_x0 == -1.0f) {
            _x0 = _rcBounds.left;
        }

        int bkColor = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
        _paint.setColor(bkColor);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(_rcBounds, _paint);

        // Plots from index 0 across _spectrumCount points, which addSpectrum derived from the
        // first message of the current set.
        drawGraph(canvas, _rcBounds, 0, _spectrumCount, _freq0);
    } // onDraw()

    // set frequencies
    // freq0 -- first point spectrum frequency
    // stepFreq -- spectrum step  [Hz]
    public void setFreqs(double freq0, double stepFreq)
    {
        _freq0 = freq0;
        // Stored in MHz so that it matches freq0, the _FreqCenters values and the frequency
        // labels.
        _stepFreq = stepFreq / 1000000.0;   // MHz

        synchronized (_spectrumMutex) {
            // Swaps in a new empty list under the lock. A drawGraph call running at the same
            // moment then finishes on the old list. The counts are reset so that the next
            // addSpectrum recomputes them from its message.
            _spectrum = new ArrayList();    // clear spectrum
        }
        _spectrumCount = 0;
        _spectrumMessageCount = 0;

        invalidate();
    }

    public boolean canZoomIn()
    {
        // Each zoom step multiplies the scale by 1.5, starting from 1: 1.5, 2.25, 3.375, 5.06,
        // 7.59, 11.39. So at most six steps in are allowed. Neither zoom method calls invalidate
        // or adjusts _x0, so the new scale only shows on the next draw.
        return (_scale < 8.0);
    }

    public boolean canZoomOut()
    {
        return (_scale > 1.0);
    }

    public void zoomIn()
    {
        _scale *= 1.5;
    }

    public void zoomOut()
    {
        _scale /= 1.5;
    }

    public void drawGraph(Canvas canvas, Rect rcBounds, int i0, int n, double freq0)
    {
        float x1 = rcBounds.left;

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.LTGRAY);
        _paint.setStrokeWidth(1.0f);
        _paint.setTextSize(17);

        // Vertical grid lines, every 10th one darker and labelled with its frequency
        for (double x = 0.0; x < 100.0; x += 1.0)
        {
            // The grid position is computed as a percentage of the width before scaling. That way
            // the lines, the labels and the data all pan and zoom together.
            float xx0 = (float) ((x * rcBounds.width()) / 100.0);
            float xx = xx0 * _scale - _x0;
            if (xx < rcBounds.left || xx > rcBounds.right) {
                continue;
            }

            boolean isDrawText = (x % 10.0 == 0.0);
            if (isDrawText) {
                _paint.setColor(Color.BLACK);
            }
            canvas.drawLine(xx, rcBounds.top, xx, rcBounds.bottom, _paint);
            if (isDrawText) {
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The label frequency is interpolated across the n points of the data. For
                // example, with freq0 1100, n 1000 and a step of 0.01 MHz, the 50% line reads
                // 1105.
                double freq = freq0 + (xx0 / rcBounds.width()) * n * _stepFreq;
                if (_spectrumCount > 0 && !Double.isNaN(freq)) {
                    String strFreq = String.format("%.0f", freq);
                    _paint.getTextBounds(strFreq, 0, strFreq.length(), _rcTextBounds);
                    canvas.drawText(strFreq, xx - _rcTextBounds.width() / 2, rcBounds.bottom - _rcTextBounds.height(), _paint);
                }
                _paint.setColor(Color.LTGRAY);
                _paint.setStyle(Paint.Style.STROKE);
            }
        }

        // Horizontal grid lines, every 10th one darker
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.LTGRAY);
        _paint.setStrokeWidth(1.0f);

        for (double y = 0.0; y < 50.0; y += 1.0)
        {
            // Fifty rows spaced evenly over the height, with every tenth row drawn darker. These
            // rows get no labels and do not move with zoom or pan.
            double yy = (rcBounds.height() * y) / 50.0;
            boolean isDrawText = (y % 10.0 == 0.0);
            if (isDrawText) {
                _paint.setColor(Color.BLACK);
            }
            canvas.drawLine(rcBounds.left, (float) yy, rcBounds.right, (float) yy, _paint);
            if (isDrawText) {
                _paint.setColor(Color.LTGRAY);
            }
        }

        double freq = freq0;
        // The frequency span covered by the data. A marker is drawn only if its centre lies
        // strictly inside this span and, after scaling, inside the view.
        double freqMax = freq0 + n * _stepFreq;
        float y0 = rcBounds.bottom - 30;

        // Draw Frequencies
        _paint.setColor(Color.RED);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int i = 0; i < _FreqCenters.length; ++i)
        {
            double freqCenter = _FreqCenters[i];
            if (!(freqCenter > freq && freqCenter < freqMax)) {
                continue;
            }
            double freqPercent = (freqCenter - freq) / (n * _stepFreq);
            float x = (float) (rcBounds.left + freqPercent * rcBounds.width());
            x = x * _scale - _x0;
            if (x < rcBounds.left || x > rcBounds.right) {
                continue;
            }

            // The marker is an isosceles triangle 20 px wide and 10 px tall. Its base sits 30 px
            // above the bottom edge.
            float triangleHeight = 10.0f;
            float triangleHalfltx = x - triangleHeight;
            float triangleHalfRgtx = x + triangleHeight;
            float triangleY = y0;
            _trianglePath.reset();
            _trianglePath.setFillType(Path.FillType.EVEN_ODD);
            _trianglePath.moveTo(triangleHalfltx, triangleY);
            _trianglePath.lineTo(triangleHalfRgtx, triangleY);
            _trianglePath.lineTo(x, triangleY - triangleHeight);
            _trianglePath.lineTo(triangleHalfltx, triangleY);
            _trianglePath.close();
            canvas.drawPath(_trianglePath, _paint);

            // freq
            String strFreq = String.format("%.3f", freqCenter);
            _paint.getTextBounds(strFreq, 0, strFreq.length(), _rcTextBounds);
            canvas.drawText(strFreq, triangleHalfRgtx + 2, triangleY - _rcTextBounds.height(), _paint);

            // freq name
            String strFreqName = _FreqNames[i];
            String[] lines = strFreqName.split("\n");
            int lineCount = 0;
            for (String ignored : lines) lineCount++;
            float charHeight = _paint.descent() - _paint.ascent();
            // The name lines are stacked upwards from just above the frequency text. The block
            // starts lineCount line-heights higher and is then drawn downward line by line.
            float textY = triangleY - _rcTextBounds.height();
            textY = textY - lineCount * charHeight;
            for (String s : lines) {
                canvas.drawText(s, triangleHalfRgtx + 2, textY, _paint);
                textY += charHeight;
            }
        }

        _spectrumPath.reset();
        synchronized (_spectrumMutex) {
            // The index i runs across all messages in order, and i2 = i + 1. With i0 = 0, only the
            // points at indices 0 to n-2 satisfy i0 <= i2 < n. Each point in that range moves x1
            // by width / n, so the first plotted point sits at left + dx.
            if (_spectrum != null && n > 0) {
                _freq = freq0;
                float dx = 0.0f;
                if (n > 0) {
                    dx = (float) rcBounds.width() / n;
                }

                float xx0, yy0, xx, yy;
                int i2 = 0;
                int i = 0;
                boolean firstPoint = true;
                for (int m = 0; m < _spectrum.size(); ++m)
                {
                    ReceiverMessage_Sp3 message = (ReceiverMessage_Sp3) _spectrum.get(m);
                    for (int j = 0; j < message.nOut; ++i, ++j)
                    {
                        i2 = i + 1;
                        if (i2 >= i0 && i2 < n)                {
                            int pt = message.points[j];
                            float ptDbh = pt / 100.0f;
                            _freq += _stepFreq;
                            // x1 advances before the visibility check. Points that fall off-screen
                            // while zoomed still take up their slot, so the points after them stay
                            // at the right positions.
                            xx0 = dx + x1;
                            x1 = xx0;
                            xx = xx0 * _scale - _x0;
                            if (xx < rcBounds.left || xx > rcBounds.right) {
                                continue;
                            }

                            // Each point is divided by 100 and then shifted by 70, so -70 lands on
                            // the bottom edge and 0 on the top. For example, -3500 becomes -35 and
                            // is drawn at half the height.
                            yy0 = 70.0f + ptDbh;
                            yy = rcBounds.height() * (yy0 / 70.0f);
                            yy = rcBounds.bottom - yy;

                            // The first visible point starts the path, and each later visible
                            // point is joined to it by a line. If no point is visible, the path
                            // stays empty.
                            if (firstPoint) {
                                firstPoint = false;
                                _spectrumPath.moveTo(xx, yy);
                            } else {
                                _spectrumPath.lineTo(xx, yy);
                            }
                        }

                    }
                }
            }
        }

        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(2.0f);
        canvas.drawPath(_spectrumPath, _paint);
    } // drawGraph()

    //---------------------------------------------------------------------------
    // Var
    //---------------------------------------------------------------------------

    public Context _context;
    public Paint _paint;

    public int _width, _height;
    public double _freq0, _stepFreq;
    public double _freq;

    /**
     * Clip bounds from the latest onDraw. These are read by the touch handler and by
     * loadBitmapFromView.
     */
    public Rect _rcBounds = new Rect();
    public Rect _rcGraphBounds = new Rect();
    public Rect _rcTextBounds = new Rect();

    public Bitmap _moveBitmap;
    public float _initialTouchX, _initialTouchX0;

    /**
     * Marker centre frequencies in MHz. Each one is matched by index to the label in _FreqNames,
     * so the two arrays must keep the same length and order.
     */
    public final double[] _FreqCenters = {
            1575.42,    // Gps L1
            1227.60,    // Gps L2
            1176.45,    // Gps L5
            1602.00,    // GLONASS G1
            1246.00,    // GLONASS G2
            1278.75,    // Galileo E6
            1561.098,   // BeiDou B1
            1207.14,    // Galileo E5b / BeiDou B2
            1268.52,    // BeiDou B3
            1191.705,   // Galileo E5
            1202.025,   // GLONASS G3
    };

    /**
     * Marker labels, where a newline splits a label into stacked lines.
     */
    public final String[] _FreqNames = {
            "Gps1 | SBASL1\nQZSSL1/L1S\nGalE1\nBeiB1",
            "Gps2\nQZSSL2",
            "Gps5 | SBASL5\nGalE5A\nBeiB2A\nQZSSL5S\nIRNSSL5",
            "Gln1",
            "Gln2",
            "GalE6 | QZSS LEX",
            "BeiB1",
            "GalE5B | BeiB2",
            "BeiB3",
            "GalE5",
            "Gln3",
    };

    /**
     * The raw list of ReceiverMessage_Sp3 chunks for the current set. Every read and every
     * replacement of it happens inside a block synchronized on _spectrumMutex.
     */
    public ArrayList _spectrum;
    /**
     * A new String instance used only as the lock object for _spectrum.
     */
    public String _spectrumMutex = new String("");
    public Path _spectrumPath = new Path();
    public int _spectrumMessageCount = 0;
    public int _spectrumCount = 0;

    public Path _trianglePath = new Path();
    /**
     * initSpectrum sets this to 1.0 before any drawing. Screen x is computed as the unscaled x *
     * _scale - _x0.
     */
    public float _scale = 0.0f;
    public float _x0 = -1.0f;
} // class DrawSpectrum
