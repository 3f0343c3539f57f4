/*
 * Draws a square stakeout display that guides the user from the current position toward a target
 * point or a two-point line, or, in surface mode, shows cut/fill text with a bar graph instead of
 * a map. Callers push data through setters: position and solution type, course, sun azimuth and
 * elevation, scales, targets, nearby points and height difference. Some setters lock monitor
 * objects that onDraw also holds while reading them. onDraw maps every ground coordinate to pixels
 * through initConvertCoordinate and convertCoordinate, which share a centre, a radius and an
 * orientation (north, course or sun up). Taps handled in onTouch switch the orientation, or switch
 * the origin between the position and the target, and recent positions are kept as a trail drawn
 * as fading dots.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * The view registers itself as its own touch listener in the constructor, so taps reach onTouch;
 * it is always measured as a square whose side is the width given at construction.
 */
public class DrawStakeout extends View implements View.OnTouchListener {
    /**
     * A single Paint is reused for every shape and text, so colour, style, stroke width and text
     * size carry over between steps; a step that skips a setter inherits whatever the previous
     * step left.
     */
    public Paint _paint = new Paint();
    public Rect _rcBounds = new Rect();
    public Rect _rcTarget = new Rect();
    public Rect _rcTargetLine = new Rect();
    /**
     * Only its right and bottom are ever set, so the compass square stays anchored at the top-left
     * corner with side len/5; it is also the compass tap area and, in surface mode, the top offset
     * for the cut/fill text.
     */
    public Rect _rcCompass = new Rect();
    public Rect _rcTargetTextSize = new Rect();
    public Rect _rcTextSize = new Rect();
    public Rect _rcText2Size = new Rect();
    public Rect _rcText2RectLeft = new Rect();
    public Rect _rcText2RectRight = new Rect();
    public Rect _rcText4Size = new Rect();
    public Rect _rcText4RectLeft = new Rect();
    public Rect _rcText4RectRight = new Rect();


    /**
     * Latest position, null when none; the setters write it under _mutexCoordinate.
     */
    public Coordinate _coordinate;
    /**
     * Square of side 3 × radiusTarget around the view centre, recomputed on each draw; tapping
     * inside it toggles _isPositionInCenter.
     */
    public Rect _rcCenter = new Rect();

    /**
     * The point being staked; it gets the arrow and the red-labelled marker in every map mode.
     */
    public SelectedPoint _target;
    /**
     * In line stakeout, this and _target_line2 are the two ends drawn as the red segment.
     */
    public SelectedPoint _target_line1;
    public SelectedPoint _target_line2;
    /**
     * Radii of the two reference circles, in the same ground unit as _scale; e.g. _scale 10,
     * _scale2 2 and len 600 give a circle of 2 × 590 / 10 = 118 px.
     */
    public double _scale2 , _scale4;
    public String _scaleTitle , _scaleTitle2, _scaleTitle4;
    public DrawStakeoutMode _drawStakeoutMode = DrawStakeoutMode.POINT_STAKEOUT;
    /**
     * new String creates a distinct object per view, so these locks are not shared with code that
     * locks an interned empty literal; this one guards position and trail, _mutexCourse the
     * course, _mutexDH the surface values.
     */
    public String _mutexCoordinate = new String("");
    public String _mutexCourse = new String("");
    public SurveySettings.NorthType _courseUp = SurveySettings.NorthType.NORTH_UP;
    /**
     * True puts the current position at the screen origin; false puts the target there (see
     * convertCoordinate). Toggled by tapping the centre box.
     */
    public boolean _isPositionInCenter = true;
    /**
     * Only acts in course-up: it swaps the line arrow for the filled arrow of drawArrow2 and adds
     * a turn hint; compass taps cycle it.
     */
    public boolean _isCourseUpCTTArrow = false;
    /**
     * Solution type code from the caller; onDraw colours the position disc red for 1, yellow for 2
     * and 3, green for 4, black otherwise.
     */
    public int _solutionType;
    public double _DH;
    public String _sDH;
    public String _sCutFill;
    public String _mutexDH = new String("");
    public Point point1_draw = new Point();
    public Point point2_draw = new Point();
    public Point point3_draw = new Point();
    /**
     * _path and _rectA are shared by the turn hint and drawArrow2; _path is reset before each use.
     */
    public Path _path = new Path();
    public  RectF _rectA = new RectF();
    /**
     * NaN until setSunAzimuthAndElevation is called; while NaN the sun icon is not drawn and
     * sun-up has no usable orientation.
     */
    public double _sunAzimuthDeg = Double.NaN;
    public double _sunElevationDeg = Double.NaN;
    /**
     * Bounds of the last drawn sun icon, also the tap area that toggles sun-up.
     */
    public Rect _rcSun = new Rect();
    /**
     * The constructor replaces this default with the stored setting.
     */
    public boolean _isShowCoordinateTrail = true;


    /**
     * Stores the course in radians and marks course data present unless it is NaN. The loops fold
     * it into 0..2π, e.g. -π/2 becomes 3π/2 and 5π becomes π; for NaN both comparisons are false,
     * so the loops do nothing and NaN is kept.
     */
    public void setCourse(double courseRad){
        synchronized (_mutexCourse){
            _course = courseRad;
            _hasDataFromCourse = Double.isNaN(_course)  ? false : true;
            while (_course < 0.0){
                _course += 2.0 * Math.PI;
            }
            while (_course > 2.0 * Math.PI){
                _course -= 2.0 * Math.PI;
            }
        }
    }
    public void setCourseUp(SurveySettings.NorthType courseUp){
        // Persists the orientation in the settings singleton so it is shared beyond this view.
        SurveySettings.getInstance()._stakeoutOrientation = courseUp;
        _courseUp = courseUp;
        // North-up and course-up each get their own compass image; sun-up uses the sun-down icon
        // as the dial.
        _imageCompass = getDrawable(courseUp == SurveySettings.NorthType.NORTH_UP ? R.drawable.img_compass_n : courseUp == SurveySettings.NorthType.COURSE_UP ? R.drawable.img_compass :R.drawable.sun_down_icon);
        // Requests a redraw so the new dial and orientation appear at once.
        invalidate();
    }
    /**
     * Only stores the reference; nothing is redrawn until the next draw.
     */
    public void setTarget(SelectedPoint point){
        _target = point;
    }
    /**
     * p becomes _target and keeps its own marker and arrow; past_p and present_p are the ends of
     * the line.
     */
    public void setTargetLine(SelectedPoint p, SelectedPoint past_p, SelectedPoint present_p){
        _target = p;
        _target_line1 = past_p;
        _target_line2 = present_p;

    }

    /**
     * Called when the position is lost: clears _hasData but keeps _coordinate. _hasDataFromCourse
     * stays true only if an old position, a target with coordinates and a non-NaN course all
     * remain, so the map can still be drawn greyed from the last state.
     */
    public void setNoPositionData(){
        _hasData = false;

        _hasDataFromCourse = false;
        synchronized (_mutexCoordinate){
            if (_coordinate != null && _target != null && _target.getCooordinate() != null  && !Double.isNaN(_course) )
                _hasDataFromCourse = true;


        }



    }
    /**
     * scale1 is the ground distance across the view's full side: convertCoordinate puts a point
     * scale1/2 from the origin at radius Rp = len/2. scale2 and scale4 are circle radii in the
     * same unit.
     */
    public void setScales(double scale1, double scale2, double scale4, String title1, String title2, String title4 ){
        _scale = scale1;
        _scale2 = scale2;
        _scale4 = scale4;
        _scaleTitle = title1;
        _scaleTitle2 = title2;
        _scaleTitle4 = title4;
    }
    /**
     * Stores the solution type and position, then appends the position to the trail, null
     * included. The 100-slot array acts as a rolling window: once the index reaches 99, entries
     * shift down by one and the index drops to 98, so at most 98 recent positions are drawn,
     * oldest at index 0.
     */
    public void setPosition(int solutionType, Coordinate coor){
        synchronized (_mutexCoordinate){
            _solutionType = solutionType;
            _coordinate = coor;
            _hasData = coor == null ? false : true;
            if (_isShowCoordinateTrail) {
                int index = _coordinateTrailIndex;
                if (index < _coordinateTrail.length)
                    _coordinateTrail[index] = coor;

                if (index < _coordinateTrail.length)
                    _coordinateTrailIndex++;

                // Trace: after slot 98 is written the index is 99, entries 1..98 move to 0..97 and
                // the index returns to 98; the next position overwrites slot 98 again.
                if (_coordinateTrailIndex == _coordinateTrail.length - 1) {
                    for (index = 1; index < _coordinateTrailIndex; index++) {
                        _coordinateTrail[index - 1] = _coordinateTrail[index];
                    }
                    _coordinateTrailIndex--;
                }
            }
        }

    }
    /**
     * Values for surface mode; colorDH colours the height-difference text and the bar graph.
     */
    public void setDH(double DH, String s_DH, String s_cut_fill, int colorDH){
        synchronized (_mutexDH){
            _DH = DH;
            _sDH = s_DH;
            _sCutFill = s_cut_fill;
            _colorDH = colorDH;
        }
    }

    /**
     * Only stored; onDraw switches its whole layout on this mode.
     */
    public void setStakeoutMode(DrawStakeoutMode mode){

        _drawStakeoutMode = mode;
    }
    /**
     * Degrees; onDraw places the sun at angle 0 at the top and 90 at the right, and any elevation
     * above zero picks the sun-up icon.
     */
    public void setSunAzimuthAndElevation(double azimuthDeg, double elevationDeg) {
        _sunAzimuthDeg = azimuthDeg;
        _sunElevationDeg = elevationDeg;
    }

    public void setShowCoordinateTrail(boolean showTrail){
        _isShowCoordinateTrail = showTrail;
    }
    /**
     * width fixes both measured sides, and widths under 700 px switch to thinner strokes. The
     * course starts as NaN, so course-up has no usable orientation until setCourse gives a value.
     */
    public DrawStakeout(Context context, int width) {
        super(context);
        _context = context;
        _width = width;
        _isSmallScreen = _width < 700? true : false;
        _imageTarget = getDrawable(R.drawable.target);
        _imageTargetLine = getDrawable(R.drawable.target_line);
        _imageCompass = getDrawable(_courseUp == SurveySettings.NorthType.COURSE_UP ? R.drawable.img_compass : R.drawable.img_compass_n);
        _imageSunUp = getDrawable(R.drawable.sun_up_icon);
        // The sun-down image is picked once from the theme here, so a later theme change does not
        // swap it.
        _imageSunDown = getDrawable(ThemeUtils.isBlackTheme() == true ? R.drawable.sun_down_dark_icon : R.drawable.sun_down_icon);

        _hasData = false;
        _hadData = false;
        _hasDataFromCourse = false;
        _course = Double.NaN;
        _scale = 10.0;
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _coordinateTrail = new Coordinate[100];
        _coordinateTrailIndex = 0;
        _isShowCoordinateTrail = SurveySettings.getInstance().isShowStakeoutCoordinateTrail();
        this.setOnTouchListener(this);

    }
    public boolean _isSmallScreen;
    public Drawable _imageTarget;
    public Drawable _imageTargetLine;
    /**
     * Swapped by setCourseUp to match the orientation.
     */
    public Drawable _imageCompass;
    public Drawable _imageSunUp;
    public Drawable _imageSunDown;
    public Context _context;
    public int _width;
    public boolean _hasData;
    /**
     * Set once any position has been drawn and never cleared in this class, so nearby points and
     * the trail keep being drawn (greyed) after the position is lost.
     */
    public boolean _hadData;
    public boolean _hasDataFromCourse;
    public double _course;
    /**
     * Starts at 10 ground units across the view; see setScales.
     */
    public double _scale;
    public Coordinate[] _coordinateTrail;
    /**
     * Number of filled trail slots, which is also the next slot to write.
     */
    public int _coordinateTrailIndex;

    public int _colorDH;

    /**
     * Resolves a resource through the context's theme; returns null when there is no context or no
     * resources.
     */
    public Drawable getDrawable(int id){
        if (_context == null || _context.getResources() == null)
            return null;
        return _context.getResources().getDrawable(id, _context.getTheme());
    }


    /**
     * Always square, ignoring the parent's measure specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(_width, _width);
    }

    /**
     * Drawn in layers, later ones covering earlier: compass and sun, nearby points, scale circles
     * and labels, position disc, trail, line target, then the target arrow, the course arrow and
     * the target marker. Surface mode replaces all of this with text and bars. The bottom scale
     * bar is drawn last in either mode.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float Rp , centerX, centerY;
        boolean hasDesign = false;
        boolean isBlackTheme = ThemeUtils.isBlackTheme();


        // The clip bounds are the drawing area; len is the shorter side, so every size scales with
        // the square.
        canvas.getClipBounds(_rcBounds);
        float len = _rcBounds.width() < _rcBounds.height() ?  _rcBounds.width() : _rcBounds.height();

        centerX = (float) ((_rcBounds.left + _rcBounds.right) / 2.0);
        centerY = (float) ((_rcBounds.top + _rcBounds.bottom) / 2.0);

        if(_drawStakeoutMode != DrawStakeoutMode.SURFACE_STAKEOUT) {
            // The course lock is held over the whole map so setCourse cannot change _course
            // mid-draw; the nested lock taken later on the same monitor is reentrant.
            synchronized (_mutexCourse) {
                // The dial side is a fifth of the view, e.g. 120 px in a 600 px view.
                int compassRadius = (int) (len / 5);


                _rcCompass.right = _rcCompass.bottom = compassRadius;
                _imageCompass.setBounds(_rcCompass);

                if (_courseUp == SurveySettings.NorthType.COURSE_UP || _courseUp == SurveySettings.NorthType.SUN_UP) {
                    double angle = Double.NaN;
                    if (_courseUp == SurveySettings.NorthType.COURSE_UP) {
                        angle = _course;
                    }else {
                        angle = DEG2RAD.Deg2Rad(_sunAzimuthDeg);
                    }

                    if (!Double.isNaN(angle)) {
                        canvas.save();
                        // Turns the dial by the negative orientation angle about its own centre;
                        // with course 90° (east up) it turns 90° anticlockwise, so its north mark
                        // points left, where north now lies.
                        canvas.rotate((float) DEG2RAD.Rad2Deg(-angle), _rcCompass.width() / 2, _rcCompass.height() / 2);
                        _imageCompass.draw(canvas);
                        canvas.restore();
                    }else {
                        // With no course or sun azimuth yet, the dial is drawn unrotated.
                        _imageCompass.draw(canvas);
                    }
                } else {
                    _imageCompass.draw(canvas);

                }

                if (!Double.isNaN(_sunAzimuthDeg)){
                    // Screen angle of the sun: 0 (top) in sun-up, azimuth minus course in
                    // course-up, the plain azimuth in north-up. Example: azimuth 180° and course
                    // 90° give 90°, the right edge.
                    double angle = _courseUp == SurveySettings.NorthType.SUN_UP ? 0.0 : _courseUp == SurveySettings.NorthType.COURSE_UP ? DEG2RAD.Deg2Rad(_sunAzimuthDeg) - _course : DEG2RAD.Deg2Rad(_sunAzimuthDeg);
                    // The icon is centred on the circle of radius len/2, so it straddles the view
                    // edge; its box side is len/5.
                    double r = len / 2;
                    double x =  centerX + r * Math.sin(angle);
                    double y =  centerY - r * Math.cos(angle);
                    _rcSun.left = (int) (x - len / 10);
                    _rcSun.top = (int) (y - len / 10);
                    _rcSun.right = (int) (x + len / 10);
                    _rcSun.bottom = (int) (y + len / 10);
                    // A NaN elevation fails this test and shows the sun-down icon.
                    if (_sunElevationDeg> 0){
                        _imageSunUp.setBounds(_rcSun);
                        _imageSunUp.draw(canvas);
                    } else {
                        _imageSunDown.setBounds(_rcSun);
                        _imageSunDown.draw(canvas);
                    }

                }



                // Half the shorter side: a point _scale/2 from the origin maps to this radius.
                Rp = len / 2;

                // Must run before any convertCoordinate call in this pass, since that method reads
                // these centre and radius values.
                initConvertCoordinate(centerX,centerY, Rp );


                boolean hasCenterPoint = false;

                // A map needs a known orientation: always in north-up, only with course data in
                // course-up, only with a sun azimuth in sun-up.
                if(_courseUp == SurveySettings.NorthType.NORTH_UP ||
                        _courseUp == SurveySettings.NorthType.COURSE_UP && _hasDataFromCourse ||
                        _courseUp == SurveySettings.NorthType.SUN_UP && !Double.isNaN(_sunAzimuthDeg)
                )
                    hasCenterPoint = true;
                else
                    hasCenterPoint = false;



                float x0, y0;

                // The position marker goes where the position maps: the view centre when centred
                // on the position, offset from it when centred on the target. Without a usable
                // orientation it stays at the centre.
                if (hasCenterPoint && _coordinate != null){
                    PointF point = convertCoordinate(_coordinate);
                    x0 = point.x;
                    y0 = point.y;
                } else {
                    x0 = centerX;
                    y0 = centerY;
                }

                // Nearby points are drawn while a position exists, after one has existed, or while
                // course data is kept.
                if (_hasData || _hadData || _hasDataFromCourse) {
                    if (_hasData)
                        _hadData = true;

                    if (_points != null && hasCenterPoint) {
                        // Sizes scale with len, e.g. 24 px markers and 20 px labels in a 600 px
                        // view.
                        float pointSize = len / 25;
                        float textSize = len / 30;
                        _paint.setTextSize(textSize);
                        _paint.setStrokeWidth(2);
                        // _points is a raw list cast here; entries without a coordinate are
                        // skipped, as are those that map to NaN because no origin is known.
                        for (SelectedPoint point : (ArrayList<SelectedPoint>) _points) {
                            if (point != null && point.getCooordinate() != null) {
                                float px, py;
                                PointF p = convertCoordinate(point.getCooordinate());
                                if (Float.isNaN(p.x))
                                    continue;
                                px = p.x;
                                py = p.y;

                                // Colour by source: survey points green, design, catalog and TS
                                // sources yellow, other types light grey; without a live position
                                // every point turns light grey below.
                                if (point.dataSource != null) {
                                    switch (point.dataSource.type) {
                                        case SURVEY:
                                            _paint.setColor(Color.GREEN);
                                            break;
                                        case DESIGN:
                                            _paint.setColor(Color.YELLOW);
                                            break;
                                        case CATALOG:
                                            _paint.setColor(Color.YELLOW);
                                            break;
                                        case TS:
                                            _paint.setColor(Color.YELLOW);
                                            break;
                                        default:
                                            _paint.setColor(Color.LTGRAY);
                                    }
                                }
                                if (!_hasData) {
                                    _paint.setColor(Color.LTGRAY);
                                }

                                // Catalog points become filled triangles of half-width pointSize
                                // in a fixed gold colour; other points are a filled disc ringed in
                                // light grey.
                                if (point.dataSource.type != SelectPointDataSource.DataSourceType.CATALOG) {
                                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    canvas.drawCircle(px, py, pointSize - 2, _paint);
                                    _paint.setStyle(Paint.Style.STROKE);
                                    _paint.setColor(Color.LTGRAY);
                                    canvas.drawCircle(px, py, pointSize, _paint);
                                } else {

                                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    _paint.setColor(Color.rgb(229, 209, 24));
                                    Path path = new Path();
                                    path.setFillType(Path.FillType.EVEN_ODD);
                                    path.moveTo(px - pointSize, py + pointSize);
                                    path.lineTo(px, py - pointSize);
                                    path.lineTo(px + pointSize, py + pointSize);
                                    path.lineTo(px - pointSize, py + pointSize);
                                    path.close();

                                    canvas.drawPath(path, _paint);

                                }

                                _paint.setColor(isBlackTheme == false ? Color.GRAY : Color.WHITE);

                                _paint.getTextBounds(point.name, 0, point.name.length(), _rcTextSize);

                                // The label sits on the side facing the view centre: right of
                                // points left of centre, left of the others, keeping names away
                                // from the edges.
                                if (px < centerX) {
                                    canvas.drawText(point.name, px + pointSize, py - _rcTextSize.height() / 8, _paint);
                                } else {
                                    canvas.drawText(point.name, px - pointSize - _rcTextSize.width(), py - _rcTextSize.height() / 8, _paint);
                                }
                            }
                        }
                    }
                }


                _paint.setStrokeWidth(5);
                if (_isSmallScreen)
                    _paint.setStrokeWidth(3);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(Color.LTGRAY);
                // Circle radius is ground radius times (len - 10) / _scale, close to the
                // len/_scale pixels per unit of convertCoordinate. Both circles are centred on the
                // view, not on the position marker.
                double Rd2 = _scale2 * (len - 10.0) / _scale;
                double Rd4 = _scale4 * (len - 10.0) / _scale;
                canvas.drawCircle((float) centerX, (float) centerY, (float) Rd2, _paint);
                canvas.drawCircle((float) centerX, (float) centerY, (float) Rd4, _paint);


                // The _scaleTitle2 label is drawn twice, at the left and right edges just above
                // the horizontal centre line, on a box in the background colour with text in the
                // contrasting colour so it stays readable over the map.
                if (_scaleTitle2 != null && _scaleTitle2.length() > 0 && !Double.isNaN(_scale)) {

                    _paint.setTextSize(len / 35);

                    _paint.getTextBounds(_scaleTitle2, 0, _scaleTitle2.length(), _rcText2Size);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);

                    _paint.setColor(isBlackTheme ? Color.BLACK : Color.WHITE);
                    _rcText2RectLeft.left = _rcBounds.left;
                    _rcText2RectLeft.top = (_rcBounds.top + _rcBounds.bottom) / 2 - _rcText2Size.height() - 15;
                    _rcText2RectLeft.right = _rcText2RectLeft.left + _rcText2Size.width();
                    _rcText2RectLeft.bottom = _rcText2RectLeft.top + _rcText2Size.height() + 10;
                    canvas.drawRect(_rcText2RectLeft, _paint);
                    _rcText2RectRight.left = _rcBounds.right - _rcText2Size.width();
                    _rcText2RectRight.top = (_rcBounds.top + _rcBounds.bottom) / 2 - _rcText2Size.height() - 15;
                    _rcText2RectRight.right = _rcText2RectRight.left + _rcText2Size.width();
                    _rcText2RectRight.bottom = _rcText2RectRight.top + _rcText2Size.height() + 10;
                    canvas.drawRect(_rcText2RectRight, _paint);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setColor(isBlackTheme == false ? Color.BLACK : Color.WHITE);
                    _paint.setStrokeWidth(1);
                    // The baseline is 5 px above the box bottom.
                    canvas.drawText(_scaleTitle2, _rcText2RectLeft.left, _rcText2RectLeft.bottom - 5, _paint);
                    canvas.drawText(_scaleTitle2, _rcText2RectRight.left, _rcText2RectRight.bottom - 5, _paint);
                }
                // The _scaleTitle4 labels are centred on the two points where the Rd4 circle
                // crosses the horizontal centre line.
                if (_scaleTitle4 != null && _scaleTitle4.length() > 0 && !Double.isNaN(_scale)) {

                    _paint.setTextSize(len / 35);

                    _paint.getTextBounds(_scaleTitle4, 0, _scaleTitle4.length(), _rcText4Size);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);

                    _paint.setColor(isBlackTheme ? Color.BLACK : Color.WHITE);
                    _rcText4RectLeft.left = (int) ((centerX - Rd4) - _rcText4Size.width() / 2);
                    _rcText4RectLeft.top = (_rcBounds.top + _rcBounds.bottom) / 2 - _rcText4Size.height();
                    _rcText4RectLeft.right = _rcText4RectLeft.left + _rcText4Size.width();
                    _rcText4RectLeft.bottom = _rcText4RectLeft.top + _rcText4Size.height() + 10;
                    canvas.drawRect(_rcText4RectLeft, _paint);
                    _rcText4RectRight.left = (int) ((centerX + Rd4) - _rcText4Size.width() / 2);
                    _rcText4RectRight.top = (_rcBounds.top + _rcBounds.bottom) / 2 - _rcText4Size.height();
                    _rcText4RectRight.right = _rcText4RectRight.left + _rcText4Size.width();
                    _rcText4RectRight.bottom = _rcText4RectRight.top + _rcText4Size.height() + 10;
                    canvas.drawRect(_rcText4RectRight, _paint);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setColor(isBlackTheme == false ? Color.BLACK : Color.WHITE);
                    _paint.setStrokeWidth(1);
                    canvas.drawText(_scaleTitle4, _rcText4RectLeft.left, _rcText4RectLeft.bottom - 5, _paint);
                    canvas.drawText(_scaleTitle4, _rcText4RectRight.left, _rcText4RectRight.bottom - 5, _paint);
                }

                // Position disc and target marker share radius len/10; _rcCenter extends 1.5 times
                // that on each side, e.g. a 60 px radius and a 180 px square in a 600 px view.
                float radiusTarget = len / 10;
                _rcCenter.left = (int) (centerX - radiusTarget * 1.5f);
                _rcCenter.right = (int) (centerX + radiusTarget * 1.5f);
                _rcCenter.top = (int) (centerY - radiusTarget * 1.5f);
                _rcCenter.bottom = (int) (centerY + radiusTarget * 1.5f);

                _paint.setStrokeWidth(3);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                switch (_solutionType) {
                    case 1:
                        _paint.setColor(Color.RED);
                        break;
                    case 2:
                        _paint.setColor(Color.YELLOW);
                        break;
                    case 3:
                        _paint.setColor(Color.YELLOW);
                        break;
                    case 4:
                        _paint.setColor(Color.GREEN);
                        break;
                    default:
                        _paint.setColor(Color.BLACK);
                }
                if (!_hasData) {
                    _paint.setColor(Color.LTGRAY);
                }
                // The filled disc comes first, then a grey outline of the same radius over it.
                canvas.drawCircle((float) x0, (float) y0, radiusTarget, _paint);
                _paint.setStrokeWidth(3);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setColor(Color.GRAY);
                canvas.drawCircle((float) x0, (float) y0, radiusTarget, _paint);
                _paint.setColor(Color.YELLOW);
                if (!_hasData) {
                    _paint.setColor(Color.LTGRAY);
                }
                // The crosshair is drawn only when the orientation is known; otherwise a message
                // is centred near the bottom.
                if (hasCenterPoint) {
                    canvas.drawLine((float) (x0 - radiusTarget + 3), (float) y0, (float) (x0 + radiusTarget - 3), (float) y0, _paint);
                    canvas.drawLine((float) x0, (float) (y0 - radiusTarget + 3), (float) x0, (float) (y0 + radiusTarget + 3), _paint);

                }
                if (!hasCenterPoint) {
                    _paint.setStrokeWidth(3);
                    _paint.setStyle(Paint.Style.STROKE);
                    _paint.setColor(isBlackTheme == false ? Color.BLACK : Color.WHITE);
                    String s = "No course!";
                    _paint.setTextSize(radiusTarget);
                    _paint.getTextBounds(s, 0, s.length(), _rcTextSize);
                    canvas.drawText(s, (_rcBounds.left + _rcBounds.right) / 2 - _rcTextSize.width() / 2,
                            _rcBounds.bottom - _rcTextSize.height() - radiusTarget, _paint);
                }

                // Trail dots are 2 px and use the same mapping as everything else, so they move
                // with the origin and orientation.
                if ((_hasData || _hadData || _hasDataFromCourse) && _isShowCoordinateTrail && _coordinateTrail != null) {
                    int hi;
                    int _color;
                    isBlackTheme = ThemeUtils.isBlackTheme();
                    // older trail points fade towards the background colour
                    for (int i = 0; i < _coordinateTrailIndex; i++) {
                        // With 100 slots, i = 0 gives 255 and i = 97 gives 7; in the light theme
                        // the oldest dot is white and the newest near black, and the dark theme
                        // inverts that.
                        _color = (int) (255.0 * (_coordinateTrail.length - i) / _coordinateTrail.length);
                        if (isBlackTheme)
                            hi = 255 - _color;
                        else
                            hi = _color;
                        _paint.setColor(Color.rgb(hi, hi, hi));
                        Coordinate coor = i < _coordinateTrail.length ? _coordinateTrail[i] : null;
                        if (coor != null) {
                            PointF p2 = convertCoordinate(coor);
                            if (p2 == null ||
                                    !Float.isNaN(p2.x)) {
                                canvas.drawCircle(p2.x, p2.y, 2, _paint);
                            }

                        }
                    }

                }

                if (_drawStakeoutMode == DrawStakeout.DrawStakeoutMode.LINE_STAKEOUT  ) {

                    // coor1 serves as a gate: the line is drawn only when both ends, a position
                    // and a known orientation exist.
                    Coordinate coor1 = _target_line1 != null && _target_line2 != null && hasCenterPoint && _coordinate != null ? _target_line2.getCooordinate() : null;


                    if (coor1 != null) {
                        double north1 = _target_line1.getCooordinate().n() - _coordinate.n();
                        double east1 = _target_line1.getCooordinate().e() - _coordinate.e();
                        double north2 = _target_line2.getCooordinate().n() - _coordinate.n();
                        double east2 = _target_line2.getCooordinate().e() - _coordinate.e();
                        double angleLine, arcValue;

                        if (_courseUp == SurveySettings.NorthType.COURSE_UP && !Double.isNaN(_course)) {
                            double x = north1 * Math.cos(_course) + east1 * Math.sin(_course);
                            double y = -north1 * Math.sin(_course) + east1 * Math.cos(_course);
                            north1 = x;
                            east1 = y;
                            x = north2 * Math.cos(_course) + east2 * Math.sin(_course);
                            y = -north2 * Math.sin(_course) + east2 * Math.cos(_course);
                            north2 = x;
                            east2 = y;
                        }
                        else if (_courseUp == SurveySettings.NorthType.SUN_UP && !Double.isNaN(_sunAzimuthDeg)) {
                            double angle = DEG2RAD.Deg2Rad(_sunAzimuthDeg);
                            double x = north1 * Math.cos(angle) + east1 * Math.sin(angle);
                            double y = -north1 * Math.sin(angle) + east1 * Math.cos(angle);
                            north1 = x;
                            east1 = y;
                            x = north2 * Math.cos(angle) + east2 * Math.sin(angle);
                            y = -north2 * Math.sin(angle) + east2 * Math.cos(angle);
                            north2 = x;
                            east2 = y;
                        }

                        angleLine = Math.atan2(east1, north1);
                        arcValue = -Math.atan2(east2, north2);
                        float radiusTarget_Line = len / 15;



                        float target_line_x1;
                        float target_line_y1;
                        float target_line_x2;
                        float target_line_y2;
                        // convertCoordinate returns one shared PointF, so each result is copied
                        // into locals before the next call overwrites it.
                        PointF p2 = convertCoordinate(_target_line1.getCooordinate());
                        target_line_x1 = p2.x;
                        target_line_y1 = p2.y;
                        p2 = convertCoordinate(_target_line2.getCooordinate());

                        target_line_x2 = p2.x;
                        target_line_y2 = p2.y;
                        // Thick red segment between the ends, light grey without a live position;
                        // each end then gets the line-target image in a box of half-side len/15.
                        _paint.setStrokeWidth(20);
                        _paint.setStyle(Paint.Style.STROKE);
                        _paint.setColor(Color.RED);
                        if (!_hasData) {
                            _paint.setColor(Color.LTGRAY);
                        }
                        canvas.drawLine(target_line_x1, target_line_y1, target_line_x2, target_line_y2, _paint);


                        _rcTargetLine.left = (int) (target_line_x1 - radiusTarget_Line);
                        _rcTargetLine.top = (int) (target_line_y1 - radiusTarget_Line);
                        _rcTargetLine.right = (int) (target_line_x1 + radiusTarget_Line);
                        _rcTargetLine.bottom = (int) (target_line_y1 + radiusTarget_Line);

                        _imageTargetLine.setBounds(_rcTargetLine);
                        _imageTargetLine.draw(canvas);


                        _rcTargetLine.left = (int) (target_line_x2 - radiusTarget_Line);
                        _rcTargetLine.top = (int) (target_line_y2 - radiusTarget_Line);
                        _rcTargetLine.right = (int) (target_line_x2 + radiusTarget_Line);
                        _rcTargetLine.bottom = (int) (target_line_y2 + radiusTarget_Line);

                        _imageTargetLine.setBounds(_rcTargetLine);
                        _imageTargetLine.draw(canvas);
                        // Each end is labelled with the same centre-facing placement as nearby
                        // points; a null name gives an empty label.
                        String ID = _target_line1 != null && _target_line1.name != null ? _target_line1.name : "";
                        _paint.getTextBounds(ID, 0, ID.length(), _rcTargetTextSize);
                        _paint.setColor(Color.RED);
                        if (!_hasData) {
                            _paint.setColor(Color.LTGRAY);
                        }
                        _paint.setStyle(Paint.Style.STROKE);
                        _paint.setTextSize(len / 20);
                        _paint.setStrokeWidth(3);
                        if (target_line_x1 < centerX) {
                            canvas.drawText(ID, target_line_x1 + radiusTarget_Line, target_line_y1 - _rcTargetTextSize.height() / 4, _paint);
                        } else {
                            canvas.drawText(ID, target_line_x1 - radiusTarget_Line - _rcTargetTextSize.width(), target_line_y1 - _rcTargetTextSize.height() / 4, _paint);
                        }


                        ID = _target_line2 != null && _target_line2.name != null ? _target_line2.name : "";
                        _paint.getTextBounds(ID, 0, ID.length(), _rcTargetTextSize);
                        _paint.setColor(Color.RED);
                        if (!_hasData) {
                            _paint.setColor(Color.LTGRAY);
                        }
                        _paint.setStyle(Paint.Style.STROKE);
                        _paint.setTextSize(len / 20);
                        _paint.setStrokeWidth(3);
                        if (target_line_x2 < centerX) {
                            canvas.drawText(ID, target_line_x2 + radiusTarget_Line, target_line_y2 - _rcTargetTextSize.height() / 4, _paint);
                        } else {
                            canvas.drawText(ID, target_line_x2 - radiusTarget_Line - _rcTargetTextSize.width(), target_line_y2 - _rcTargetTextSize.height() / 4, _paint);
                        }

                    }

                }





                if (_target != null && _target.getCooordinate() != null) {

                    if (_coordinate != null) {
                        // Ground offsets from position to target; angle is the true bearing, e.g.
                        // 10 north and 10 east give π/4 (45°).
                        double north = _target.getCooordinate().n() - _coordinate.n();
                        double east = _target.getCooordinate().e() - _coordinate.e();
                        double angle, arcValue;

                        angle = Math.atan2(east, north);

                        // Rotates the offset into the current orientation with the same formula as
                        // convertCoordinate; the rotated east later picks the side of the turn
                        // hint.
                        if (_courseUp == SurveySettings.NorthType.COURSE_UP && !Double.isNaN(_course)) {
                            double x = north * Math.cos(_course) + east * Math.sin(_course);
                            double y = -north * Math.sin(_course) + east * Math.cos(_course);
                            north = x;
                            east = y;
                        }
                        else if (_courseUp == SurveySettings.NorthType.SUN_UP && !Double.isNaN(_sunAzimuthDeg)) {
                            double angleSunAz = DEG2RAD.Deg2Rad(_sunAzimuthDeg);
                            double x = north * Math.cos(angleSunAz) + east * Math.sin(angleSunAz);
                            double y = -north * Math.sin(angleSunAz) + east * Math.cos(angleSunAz);
                            north = x;
                            east = y;
                        }

                        arcValue = -Math.atan2(east, north);

                        float target_x, target_y;
                        // Screen point of the target under the current origin and orientation.
                        PointF p2 = convertCoordinate(_target.getCooordinate());
                        target_x = p2.x;
                        target_y = p2.y;



                        _paint.setStrokeWidth(_isSmallScreen ? 15 : 30);
                        _paint.setStyle(Paint.Style.STROKE);
                        int arrowColor;
                        // Difference between course and true bearing, folded into 0..π as the
                        // smaller turn. Example: course 350° and bearing -5° give 355°, folded to
                        // 5°, under π/12 (15°), so the arrow turns green. A NaN course makes diff
                        // NaN and the test false.
                        double diff = Math.abs(_course - angle);
                        if (diff > Math.PI)
                            diff = Math.abs(2 * Math.PI - diff);
                        if (_courseUp == SurveySettings.NorthType.COURSE_UP && _isCourseUpCTTArrow) {
                            arrowColor = Color.BLUE;
                        } else {
                            arrowColor = Color.GRAY;
                        }

                        int color = diff < Math.PI / 12.0 ? Color.GREEN : arrowColor;

                        if (!_hasData)
                            color = Color.LTGRAY;

                        _paint.setColor(color);
                        // In course-up with the arrow option, the filled arrow starts at the
                        // position marker; a curved hint is added when the heading is more than
                        // 15° off.
                        if (_courseUp == SurveySettings.NorthType.COURSE_UP && _isCourseUpCTTArrow) {
                            drawArrow2(canvas, x0, y0, target_x, target_y);
                            if (diff > Math.PI / 12.0) {
                                _paint.setStyle(Paint.Style.STROKE);
                                // turn hint drawn between the two scale circles
                                float radius = (float) (Rd2 + Rd4) / 2.0f;
                                // The arc's box is centred on the view with radius midway between
                                // Rd2 and Rd4.
                                _rectA.left = centerX - radius;
                                _rectA.top = centerY - radius;
                                _rectA.right = centerX + radius;
                                _rectA.bottom = centerY + radius;


                                _path.reset();
                                float startAngle, angle2;
                                float x;
                                float arrowSize = len / 12;
                                // Android arcs start at 3 o'clock and sweep clockwise for positive
                                // angles. With east > 0 the arc runs from -110° by -70° to -180°,
                                // the left end of the horizontal diameter; otherwise from -70° by
                                // +70° to 0°, the right end. The chevron sits at that end with
                                // arms rising arrowSize on both sides.
                                if (east > 0) {
                                    startAngle = -110;
                                    angle2 = -70;
                                    x = centerX - radius;
                                } else {
                                    startAngle = -70;
                                    angle2 = 70;
                                    x = centerX + radius;
                                }
                                // forceMoveTo true starts a new contour for the arc.
                                _path.arcTo(_rectA, startAngle, angle2, true);
                                _path.moveTo(x, centerY);
                                _path.lineTo(x - arrowSize, centerY - arrowSize);
                                _path.lineTo(x, centerY);
                                _path.lineTo(x + arrowSize, centerY - arrowSize);
                                _path.lineTo(x, centerY);
                                canvas.drawPath(_path, _paint);
                            }
                        } else {
                            // Every other case draws the plain line arrow in the chosen colour.
                            drawArrow(canvas, x0, y0, target_x, target_y);
                        }

                        float courseX, courseY;
                        synchronized (_mutexCourse) {
                            if (!Double.isNaN(_course)) {

                                // The course marker lies on radius Rp - 14 around the position
                                // marker, at the course angle relative to the current up
                                // direction: zero (straight up) in course-up, course minus sun
                                // azimuth in sun-up, the course itself in north-up.
                                float radius = Rp - 14;
                                double x = _course;
                                if (_courseUp == SurveySettings.NorthType.COURSE_UP)
                                    x = _course - _course;
                                else if (_courseUp == SurveySettings.NorthType.SUN_UP)
                                    x = _course - DEG2RAD.Deg2Rad(_sunAzimuthDeg);
                                courseX = (float) (x0 + radius * Math.sin(x));
                                courseY = (float) (y0 - radius * Math.cos(x));
                                // hasDesign only records that the course is known; it gates the
                                // separate course arrow below.
                                hasDesign = true;
                            } else {
                                courseX = 0;
                                courseY = 0;
                                hasDesign = false;
                            }
                        }

                        // Only north-up gets a separate course arrow, since the other modes
                        // already rotate the map; it is green when the target arrow is green, blue
                        // otherwise, and grey without a live position.
                        if (hasDesign && _courseUp == SurveySettings.NorthType.NORTH_UP) {
                            _paint.setStrokeWidth(30);
                            if (_isSmallScreen) {
                                _paint.setStrokeWidth(15);
                            }
                            _paint.setStyle(Paint.Style.STROKE);
                            _paint.setColor(color == Color.GREEN ? Color.GREEN : Color.BLUE);
                            if (!_hasData) {
                                _paint.setColor(Color.GRAY);
                            }

                            drawArrow(canvas, x0, y0, courseX, courseY);

                        }



                        // The target image is centred on the target's screen point with half-side
                        // radiusTarget, drawn after the arrows so it covers their tips.
                        _rcTarget.left = (int) (target_x - radiusTarget);
                        _rcTarget.top = (int) (target_y - radiusTarget);
                        _rcTarget.right = (int) (target_x + radiusTarget);
                        _rcTarget.bottom = (int) (target_y + radiusTarget);

                        _imageTarget.setBounds(_rcTarget);
                        _imageTarget.draw(canvas);


                        // Same centre-facing label rule as the line ends, with a thinner stroke on
                        // small screens.
                        String ID = _target != null && _target.name != null ? _target.name : "";
                        _paint.getTextBounds(ID, 0, ID.length(), _rcTargetTextSize);
                        _paint.setColor(Color.RED);
                        if (!_hasData) {
                            _paint.setColor(Color.LTGRAY);
                        }
                        _paint.setStyle(Paint.Style.STROKE);
                        float rSize = len / 20;
                        _paint.setTextSize(rSize);
                        _paint.setStrokeWidth(3);
                        if (_isSmallScreen)
                            _paint.setStrokeWidth(1);
                        if (target_x < centerX) {
                            canvas.drawText(ID, target_x + radiusTarget, target_y - _rcTargetTextSize.height() / 4, _paint);
                        } else {
                            canvas.drawText(ID, target_x - radiusTarget - _rcTargetTextSize.width(), target_y - _rcTargetTextSize.height() / 4, _paint);
                        }
                        _paint.setStrokeWidth(rSize);

                    }
                }
            }
        } else if(_drawStakeoutMode == DrawStakeoutMode.SURFACE_STAKEOUT) {

            synchronized (_mutexDH) {

                if (_sCutFill == null)
                    _sCutFill = "";
                // xText is a fifth of the width: the left strip holds the bar graph and both texts
                // are centred at centerX + xText.
                float xText = _rcBounds.width() / 5.0f;
                // The top offset reuses the compass square's bottom from the last non-surface
                // draw; it is 0 if the map was never drawn.
                int yText = _rcCompass.bottom;
                _paint.setColor(Color.BLACK);
                // Text size shrinks with string length to fill the width left of the strip, e.g.
                // len 800 and xText 160 with a 4-character string give 640 / 4 + 3 = 163 px.
                float sTextSize = (len - xText) / (_sCutFill.length()) + 3;

                _paint.setTextSize(sTextSize);
                _paint.setStrokeWidth(3);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.getTextBounds(_sCutFill, 0, _sCutFill.length(), _rcTextSize);
                canvas.drawText(_sCutFill, (centerX + xText) - _rcTextSize.width() / 2, _rcBounds.top + _rcTextSize.height() + yText, _paint);
                // A null height string is replaced by a placeholder that stays in the field.
                if (_sDH == null)
                    _sDH = "---";

                _paint.setColor(_colorDH);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                sTextSize = (len - xText) / (_sDH.length()) + 3;

                _paint.setTextSize(sTextSize);
                _paint.setStrokeWidth(3);
                _paint.getTextBounds(_sDH, 0, _sDH.length(), _rcTextSize);
                canvas.drawText(_sDH, (centerX + xText) - _rcTextSize.width() / 2, _rcBounds.bottom - _rcTextSize.height() - 10, _paint);


                // Clearing _scaleTitle hides the bottom scale bar in this mode; it stays null
                // until setScales runs again, even after switching back to a map mode.
                _scaleTitle = null;
                if (_sCutFill.length() > 0) {
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    int yText0 = _rcBounds.height() - yText;
                    _paint.setColor(_colorDH);
                    float x1, x2, y1, y2;
                    // Twenty bars narrow by 2 × xStep each; e.g. xText 160 gives xStep 3.875, so
                    // bar 0 is 160 px wide and bar 19 is 12.75 px.
                    float xStep = (float) ((xText - 5) / 40f);
                    float yStep = (float) (yText0 / 40f);
                    for (int i = 0; i < 20; i++) {
                        // DH0 is the magnitude a bar stands for, rising with i when _DH < 0 and
                        // falling when _DH >= 0; bars above _scale/2 take _colorDH, the rest light
                        // grey. Example: _DH = -0.4 and _scale 0.2 give 0.02 × i, coloured for i =
                        // 6..19.
                        double DH0 = _DH < 0.0 ? Math.abs(_DH) * i / 20 : Math.abs(_DH) - i * Math.abs(_DH) / 20;
                        if (DH0 > _scale / 2)
                            _paint.setColor(_colorDH);
                        else
                            _paint.setColor(Color.LTGRAY);
                        // Negative _DH stacks the bars downward from the top offset; zero or
                        // positive _DH places them against the bottom edge.
                        if (_DH < 0) {
                            x1 = _rcBounds.left + i * xStep;
                            y1 = _rcBounds.top + yText + i * yStep;
                            x2 = _rcBounds.left + xText - i * xStep;
                            y2 = _rcBounds.top + yText + (i + 1) * yStep;

                        } else {
                            x1 = _rcBounds.left + (20 - i) * xStep;
                            y1 = _rcBounds.bottom + (20 - i) * yStep;
                            x2 = _rcBounds.left + xText - (20 - i) * xStep;
                            y2 = _rcBounds.bottom - (20 - i - 1) * yStep;
                        }
                        canvas.drawRect(x1, y1, x2, y2, _paint);
                    }


                }
            }
        }

        // The bar spans the full width 5 px above the bottom with 20 px end ticks, so it stands
        // for the whole _scale distance; its title is centred above it.
        if (_scaleTitle != null && _scaleTitle.length() > 0 && !Double.isNaN(_scale)) {

            _paint.setStrokeWidth(3);
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setColor(isBlackTheme ? Color.WHITE : Color.BLACK);
            if (!_hasData) {
                _paint.setColor(Color.LTGRAY);
            }
            canvas.drawLine(_rcBounds.left + 3,_rcBounds.bottom - 5,_rcBounds.right - 3, _rcBounds.bottom - 5, _paint);
            canvas.drawLine(_rcBounds.left + 3,_rcBounds.bottom - 5,_rcBounds.left + 3, _rcBounds.bottom - 25, _paint);
            canvas.drawLine(_rcBounds.right - 3,_rcBounds.bottom - 5,_rcBounds.right - 3, _rcBounds.bottom - 25, _paint);


            _paint.getTextBounds(_scaleTitle, 0, _scaleTitle.length(), _rcTextSize);
            float rSize = len / 30;
            if (_isSmallScreen)
                _paint.setStrokeWidth(1);
            _paint.setTextSize(rSize);
            canvas.drawText(_scaleTitle, (_rcBounds.left + _rcBounds.right) / 2 - _rcTextSize.width() / 2,
                    _rcBounds.bottom - 5 - _rcTextSize.height(), _paint);


        }



    }


    /**
     * Line arrow: shaft from start to stop plus two barbs from the tip to points 80% along the
     * shaft, 20 px either side of it. Example: start (0,0), stop (0,-100) gives a base at (0,-80)
     * and barb ends at (20,-80) and (-20,-80).
     */
    public void drawArrow(Canvas mCanvas, float starX, float startY, float stopX, float stopY) {
        float startEndL = stopX - starX;
        float lineEndX = starX + (startEndL) * 0.8f;

        float lineEndY = startY + (stopY - startY) * 0.8f;

        float xRation = 20f / (float) Math.sqrt(startEndL * startEndL + (stopY - startY) * (stopY - startY));
        float triangleGap1X = xRation * (stopY - startY);
        float triangleGap1Y = xRation* startEndL;


        mCanvas.drawLine(stopX, stopY, lineEndX - triangleGap1X, lineEndY + triangleGap1Y, _paint);
        mCanvas.drawLine(stopX, stopY, lineEndX + triangleGap1X, lineEndY - triangleGap1Y, _paint);

        mCanvas.drawLine(starX, startY, stopX, stopY, _paint);
    }


    /**
     * Filled arrow whose tip is at stop and whose tail base is start minus 0.8 of the vector, with
     * half-width equal to the vector scaled by 80/minWidth. Example: minWidth 800 and vector
     * (0,-200) put the base at start + (0,160) with corners 20 px either side. The path start,
     * stop, corner, start, corner, stop is filled even-odd.
     */
    public void drawArrow2(Canvas mCanvas, float starX, float startY, float stopX, float stopY) {

        int minWidth =_rcBounds.width() < _rcBounds.height() ? _rcBounds.width() : _rcBounds.height();
        float startEndL = stopX - starX;
        float lineEndX = starX - (stopX - starX) * 0.8f;
        float lineEndY = startY - (stopY - startY) * 0.8f;
        float endTriangleL = (float) Math.sqrt(startEndL * startEndL + (stopY - startY) * (stopY - startY));

        float xRation = 80.0f / minWidth;
        float triangleGap1X = xRation * (stopY - startY);
        float triangleGap1Y = xRation* startEndL;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _path.reset();
        _path.setFillType(Path.FillType.EVEN_ODD);
        _path.moveTo(starX, startY);
        _path.lineTo(stopX, stopY);
        _path.lineTo(lineEndX - triangleGap1X, lineEndY + triangleGap1Y);
        _path.lineTo(starX, startY);
        _path.lineTo(lineEndX + triangleGap1X, lineEndY - triangleGap1Y);
        _path.lineTo(stopX, stopY);
        mCanvas.drawPath(_path, _paint);
    }

    /**
     * Surface stakeout replaces the map with cut/fill text and bars; the other two modes share the
     * map, and line mode adds the segment.
     */
    public enum DrawStakeoutMode{
        POINT_STAKEOUT,
        LINE_STAKEOUT,
        SURFACE_STAKEOUT
    }
    public ArrayList _points;

    /**
     * Keeps the caller's list reference without copying or requesting a redraw.
     */
    public void setPoints(ArrayList<SelectedPoint> points){
        _points = points;

    }
    /**
     * Maps a ground coordinate to pixels: offset from the origin, rotated into the current up
     * direction, scaled by Rp/(scale/2). Example: scale 10, Rp 300, a point 5 east in north-up
     * lands 300 px right of centre at the view edge; in course-up with course 90°, 10 east becomes
     * 10 north, straight up.
     */
    public PointF convertCoordinate(Coordinate coor){
        // The result is the shared _p buffer, overwritten on each call; null comes back only if _p
        // has been cleared.
        PointF result = _p;
        if (result == null)
            return null;
        // A null coordinate, like a missing origin below, yields NaN, which callers test with
        // Float.isNaN.
        if (coor == null) {
            result.x = Float.NaN;
            result.y = Float.NaN;
            return result;
        }

        double north = Double.NaN;
        double east = Double.NaN;
        // The origin is the position when centred on it, otherwise the target; a missing origin
        // leaves the offsets NaN.
        if (_isPositionInCenter){
            if (_coordinate != null)
                north = coor.n() - _coordinate.n();
            if (_coordinate != null)
                east = coor.e() - _coordinate.e();
        } else {
            if (_target != null && _target.getCooordinate() != null)
                north = coor.n() - _target.getCooordinate().n();
            if (_target != null && _target.getCooordinate() != null)
                east = coor.e() - _target.getCooordinate().e();
        }

        if (_courseUp == SurveySettings.NorthType.COURSE_UP && !Double.isNaN(_course)) {
            double x = north * Math.cos(_course) + east * Math.sin(_course);
            double y = -north * Math.sin(_course) + east * Math.cos(_course);
            north = x;
            east = y;
        }
        else if (_courseUp == SurveySettings.NorthType.SUN_UP && !Double.isNaN(_sunAzimuthDeg)) {
            double angle = DEG2RAD.Deg2Rad(_sunAzimuthDeg);
            double x = north * Math.cos(angle) + east * Math.sin(angle);
            double y = -north * Math.sin(angle) + east * Math.cos(angle);
            north = x;
            east = y;
        }
        result.x = _centerX + (float)(east * _Rp / (float)(_scale / 2.0));
        result.y = _centerY - (float)(north * _Rp / (float)(_scale / 2.0));
        return result;
    }
    /**
     * _p is the buffer that convertCoordinate fills and returns.
     */
    public PointF _p = new PointF(), _pL1 = new PointF(), _pL2 = new PointF();
    /**
     * Sets the centre and radius read by convertCoordinate; all are 0 until onDraw first calls
     * this.
     */
    public void initConvertCoordinate(float centerX2, float centerY2 , float R){
        _centerX = centerX2;
        _centerY = centerY2;
        _Rp = R;

    }
    public float _centerX = 0, _centerY = 0, _Rp = 0;


    /**
     * Acts only on finger-up. Hit areas are tested in the order sun, compass, centre box, so a tap
     * inside both the sun icon and the compass counts as a sun tap. Always returns true, consuming
     * the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                performClick();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Sun taps toggle between sun-up and north-up and leave the course-up arrow option
                // as it was.
                if (_rcSun.contains(x,y)){
                    if (_courseUp != SurveySettings.NorthType.SUN_UP)
                       setCourseUp(SurveySettings.NorthType.SUN_UP);
                    else
                       setCourseUp(SurveySettings.NorthType.NORTH_UP);

                }
                else if (_rcCompass.contains(x,y)){
                    // Compass taps cycle north-up, course-up, course-up with arrow, then back to
                    // north-up; from sun-up a compass tap only turns the arrow option on and keeps
                    // sun-up.
                    if (_courseUp == SurveySettings.NorthType.NORTH_UP){
                        setCourseUp(SurveySettings.NorthType.COURSE_UP);
                    } else if (!_isCourseUpCTTArrow){
                        _isCourseUpCTTArrow = true;
                    } else {
                        _isCourseUpCTTArrow = false;
                        setCourseUp(SurveySettings.NorthType.NORTH_UP);

                    }
                    // Only compass taps notify the listener.
                    if (_courseUpChangeListener != null)
                        _courseUpChangeListener.courseUpChanged();
                }
                else if (_rcCenter.contains(x, y)){
                    // Switches the origin between the position and the target, then redraws.
                    _isPositionInCenter = !_isPositionInCenter;
                    invalidate();
                }
                break;
        }
        return true;
    }
    /**
     * Optional; when null, compass-driven changes are not reported.
     */
    public OnCourseUpChangeListener _courseUpChangeListener;
    public void setOnCourseUpChangeListener (OnCourseUpChangeListener listener){
        _courseUpChangeListener = listener;
    }



}
