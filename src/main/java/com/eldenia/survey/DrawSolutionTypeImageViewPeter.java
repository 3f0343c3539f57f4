/*
 * Draws a survey solution-type indicator as a triangle whose fill level and colours encode the
 * solution type. onDraw reads the clip bounds and picks colours from the theme, the view's mode
 * and the solution type. It hands each triangle to drawTriangle, which fills a band from the base
 * up to a given fraction of the height and then strokes the outline. For types 3 and 4 outside
 * mode sp in multi-RTK mode, small per-engine triangles, read under the engine mutex, and an
 * engine count replace the main triangle. The hrms label is drawn last, except when the solution
 * type is below 1 or drawing throws.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.utils.ThemeUtils;

/**
 * Overrides only drawing; _solutionType, _mode, _engines, _engineCount, the paint and the
 * rectangles used below are inherited.
 */
public class DrawSolutionTypeImageViewPeter extends DrawSolutionTypeImageView {

    public DrawSolutionTypeImageViewPeter(Context context) {
        super(context);
    }

    public DrawSolutionTypeImageViewPeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scratch corner points that every drawTriangle call overwrites: 1, 3 and 5 are the triangle's
     * corners and 2 and 4 the ends of the fill level, so after a call they hold the last triangle
     * drawn.
     */
    public Point point1_draw=new Point(), point2_draw=new Point(),point3_draw=new Point(),
            point4_draw=new Point(),point5_draw=new Point();

    /**
     * Draws an upward triangle centred on cx, cy with half-width and half-height r, filled with
     * color2 up to the fraction percent of its height and outlined in color1; it leaves the
     * paint's colour, style, stroke width and anti-aliasing changed for the caller.
     */
    public void drawTriangle(Paint _paint, Canvas canvas, int cx, int cy, int r, int color1, int color2, float percent)
    {
        _paint.setStrokeWidth(2);
        _paint.setAntiAlias(true);
        point1_draw.x=cx-r;    point1_draw.y=cy+r;
        point3_draw.x=cx;      point3_draw.y=cy-r;
        point5_draw.x=cx+r;    point5_draw.y=cy+r;

        // Point 2 moves from the bottom-left corner toward the apex by percent, and point 4 moves
        // from the apex toward the bottom-right by 1 minus percent, so both land at the same
        // height; for cx=50, cy=50, r=20, percent=0.3, point 2 is (36,58) and point 4 is (64,58),
        // a level 12 pixels above the base at y=70.
        point2_draw.x=point1_draw.x+(int)(percent*(((float)point3_draw.x)-((float)point1_draw.x)));
        point2_draw.y=point1_draw.y+(int)(percent*(((float)point3_draw.y)-((float)point1_draw.y)));
        point4_draw.x=point3_draw.x+(int)((1.f-percent)*(((float)point5_draw.x)-((float)point3_draw.x)));
        point4_draw.y=point3_draw.y+(int)((1.f-percent)*(((float)point5_draw.y)-((float)point3_draw.y)));

        Path path = new Path();
        {
            path.moveTo(point1_draw.x, point1_draw.y);
            path.lineTo(point3_draw.x, point3_draw.y);
            path.lineTo(point5_draw.x, point5_draw.y);
            path.lineTo(point1_draw.x, point1_draw.y);
            path.close();
        }

        // The fill is the quadrilateral base-left, point 2, point 4, base-right; percent 1 gives
        // the whole triangle and percent 0 collapses it onto the base line, leaving no visible
        // fill.
        Path fillPath = new Path();
        {

            fillPath.setFillType(Path.FillType.EVEN_ODD);

            fillPath.moveTo(point1_draw.x, point1_draw.y);
            fillPath.lineTo(point2_draw.x, point2_draw.y);
            fillPath.lineTo(point4_draw.x, point4_draw.y);
            fillPath.lineTo(point5_draw.x, point5_draw.y);
            fillPath.lineTo(point1_draw.x, point1_draw.y);
            fillPath.close();
        }

        // Fill goes first so the outline stroke stays visible on top of the fill colour.
        _paint.setColor(color2);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, _paint);

        _paint.setColor(color1);
        _paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, _paint);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // All geometry comes from the clip bounds; radius is half the height minus one, so the
        // triangle spans the height less two pixels, its width equals that span, and it is centred
        // horizontally.
        canvas.getClipBounds(_rectAll);
        float rxTextSize = (float) _rectAll.height() * 0.4f;
        _paint.setTextSize(rxTextSize);
        _paint.getTextBounds("hrms", 0, 4, _textBounds);
        int centerX = (_rectAll.left + _rectAll.right) / 2;
        int centerY = (_rectAll.top + _rectAll.bottom) / 2;
        int radius = _rectAll.height() / 2 - 1;

        try {
            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Outline colour follows the theme: white on the black theme, black otherwise.
            boolean bTheme = ThemeUtils.isBlackTheme();
            int bgColor = bTheme ? Color.BLACK : Color.WHITE;
            int fgColor = bTheme ? Color.WHITE : Color.BLACK;

            if (this.getParent() != null && this.getBackground() != null) {
                Drawable background = this.getBackground();
                if (background != null && background instanceof ColorDrawable) {
                    ColorDrawable backColorDrawable = (ColorDrawable) background;
                    bgColor = backColorDrawable.getColor();
                }
            }
            _paint.setColor(bgColor);


            SurveySettings surveySettings = com.eldenia.survey.SurveySettings.getInstance();

            _paint.setStrokeWidth(3);
            // Types below 1 show an empty gray outline with fill fraction 0 and return at once, so
            // the hrms label at the end is not drawn for them.
            if (_solutionType < 1) {
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(Color.GRAY);
                _paint.setStyle(Paint.Style.FILL);
                _paint.setColor(Color.LTGRAY);

                drawTriangle(_paint, canvas, centerX, centerY, radius, Color.GRAY, Color.LTGRAY, 0f);
                return;

            } else {

                float percent;
                // Any non-null mode other than sp picks colour and fill level by type: 1 fills
                // 10%, 2 and 3 fill 30%, 4 fills fully, and any other type is gray at 10%.
                if (_mode != null && !_mode.equals("sp")) {
                    int color1, color2;
                    boolean bSolid = false;
                    boolean bError = false;
                    percent = 0.1f;
                    if (_solutionType == 1) {
                        color1 = fgColor;
                        color2 = Color.rgb(211, 50, 5);
                    } else if (_solutionType == 2) {
                        color1 = fgColor;
                        color2 = Color.rgb(210, 138, 53);
                        percent = 0.3f;
                    } else if (_solutionType == 3) {
                        color1 = fgColor;
                        color2 = Color.rgb(246, 186, 16);
                        bSolid = surveySettings.isMultiRTKMode();
                        percent = 0.3f;
                    } else if (_solutionType == 4) {
                        color1 = fgColor;
                        color2 = bTheme ? Color.WHITE : Color.rgb(143, 211, 0);
                        bSolid = surveySettings.isMultiRTKMode();
                        percent = 1.f;
                        // With type 4 in multi-RTK mode and fewer engines than the configured
                        // minimum, the fill turns pale green and bError makes the engine count
                        // drawn below red.
                        if (surveySettings.isMultiRTKMode() && _engineCount < surveySettings._minimalNumberOfRTKEngines) {
                            color2 = Color.rgb(0xC0, 0xFF, 0xC0);
                            bError = true;
                        }
                    } else {
                        color1 = Color.GRAY;
                        color2 = Color.LTGRAY;
                    }

                    // In multi-RTK mode the per-engine markers replace the main triangle
                    if (!bSolid) {
                        drawTriangle(_paint, canvas, centerX, centerY, radius, color1, color2, percent);
                    }


                    if (bSolid) {
                        int rxDraw = _rectAll.right - radius - 3;

                        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        _paint.setStrokeWidth(1);
                        if(ThemeUtils.isBlackTheme()){
                            _paint.setColor(Color.BLACK);
                        }else{
                            _paint.setColor(Color.WHITE);
                        }

                        int enginesLength;
                        // The engine array is read under _engine_mutex; its length is taken once,
                        // and each index is checked again against the array before the state is
                        // read.
                        synchronized (_engine_mutex) {

                            enginesLength = _engines != null ? _engines.length : 0;
                            for (int iengine = 0; iengine < enginesLength; iengine++) {
                                float per2 = 0.f;
                                ReceiverMessage_mu.MultiEngineState state = null;
                                if (_engines != null && iengine < _engines.length) {
                                    state = _engines[iengine];
                                }

                                int colorStroke = Color.RED;
                                int color = Color.WHITE;
                                // A missing or invalid engine state keeps a red outline around an
                                // empty white triangle; a fixed one is filled fully, and any other
                                // valid state fills 40% in yellow.
                                if (state != null && state.isValid()) {
                                    if (state.isFix()) {
                                        colorStroke = bTheme ? Color.WHITE : Color.rgb(143, 211, 0);
                                        color = bTheme ? Color.WHITE : Color.rgb(143, 211, 0);
                                        per2 = 1.f;
                                    } else {
                                        colorStroke = bTheme ? Color.GRAY : Color.rgb(246, 186, 16);
                                        color = Color.rgb(246, 186, 16);
                                        per2 = 0.4f;
                                    }
                                }
                                _rectOval.left = rxDraw - radius;
                                _rectOval.top = centerY - radius;
                                _rectOval.right = rxDraw + radius;
                                _rectOval.bottom = centerY + radius;
                                _paint.setStyle(Paint.Style.FILL);
                                _paint.setColor(color);
                                // Indexes from 4 up match no case below and keep xc and yc at 0,
                                // so their markers are centred on the canvas origin.
                                int xc = 0, yc = 0;
                                // Markers sit radius to the left or right of the centre and cr
                                // above or below it, with cr at least 5; for radius 20, engine 0
                                // is centred at (centerX-20, centerY-10).
                                int cr = radius / 2;
                                if (cr < 5) cr = 5;
                                // first four engines go to the corners around the center
                                switch (iengine) {
                                    case 0:
                                        xc = centerX - radius;
                                        yc = centerY - cr;
                                        break;
                                    case 1:
                                        xc = centerX + radius;
                                        yc = centerY - cr;
                                        break;
                                    case 2:
                                        xc = centerX - radius;
                                        yc = centerY + cr;
                                        break;
                                    case 3:
                                        xc = centerX + radius;
                                        yc = centerY + cr;
                                        break;
                                }
                                // Each marker is a third of the main radius, never below 5 pixels.
                                int radiusinner = radius / 3;
                                if (radiusinner < 5) radiusinner = 5;

                                drawTriangle(_paint, canvas, xc, yc, radiusinner, colorStroke, color, per2);
                            }
                        }

                        {
                            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            _paint.setStrokeWidth(1);
                            if (bError) _paint.setColor(Color.RED);
                            else
                                _paint.setColor(Color.rgb(143, 211, 0));
                            // The count shows only when at least one engine slot exists; with a
                            // configured minimum it reads count/minimum, such as 3/4, at half the
                            // view height, otherwise the bare count at 0.8 of it.
                            if (bSolid && enginesLength > 0) {
                                String engineCountString = "";
                                if(surveySettings._minimalNumberOfRTKEngines>0)
                                    engineCountString += _engineCount + "/" + surveySettings._minimalNumberOfRTKEngines;
                                else
                                    engineCountString += "" + _engineCount;

                                float rxTextSizeEngines = (float) _rectAll.height() * 0.8f;
                                if(surveySettings._minimalNumberOfRTKEngines>0)
                                    rxTextSizeEngines = (float) _rectAll.height() * 0.5f;
                                _paint.setTextSize(rxTextSizeEngines);
                                _paint.getTextBounds(engineCountString, 0, engineCountString.length(), _textBounds);
                                // Text is centred on the view centre: x backs off half the
                                // measured width, and the baseline sits half the measured height
                                // below centerY.
                                canvas.drawText(engineCountString, centerX - _textBounds.width() / 2 - 1, centerY + _textBounds.height() / 2, _paint);
                            }

                        }
                    }

                } else {
                    // Reached for a null mode or mode sp; because types below 1 have already
                    // returned, the outline is gray and the fill white at the 10% level.
                    int color1=_solutionType>0?Color.WHITE:Color.DKGRAY;
                    int color2= _solutionType>0?Color.GRAY:Color.LTGRAY;
                    float per2=0.1f;
                    if ("pp".equals(_mode)) {
                        if(_solutionType==4)
                        color1=Color.WHITE;
                        else if(_solutionType==1)
                        color1 = Color.rgb(211, 50, 5);
                        else if(_solutionType==3)
                            color1 = Color.rgb(246, 186, 16);
                        per2=0.5f;
                    }

                    drawTriangle(_paint, canvas, centerX, centerY, radius, color2, color1, per2);
                }
            }

            // Text size is reset because the engine count may have changed it; hrms is
            // right-aligned to the clip bounds with its baseline one text height below their
            // bottom edge, in whatever colour the paint last received.
            rxTextSize = (float) _rectAll.height() * 0.4f;
            _paint.setTextSize(rxTextSize);
            _paint.getTextBounds("hrms", 0, 4, _textBounds);

            canvas.drawText("hrms", _rectAll.right - _textBounds.width(), _rectAll.bottom + _textBounds.height(), _paint);

        } catch (Exception e) {
        }
    }
}
