/*
 * Renders a 2D map on demand with fixed-function OpenGL ES 1.x calls. Setters and data methods
 * store state in fields and then call requestRender, and onDrawFrame later reads those fields on
 * the render thread. Each map-to-screen conversion first goes through toGrid, which clones the
 * coordinate and converts it into the grid of the window's coordinate system, and then through the
 * shared window parameters; a null at either step drops the item instead of failing.
 * onSurfaceChanged sets the pixel projection and gives the window its bounds, and onDrawFrame only
 * clears the screen until the window parameters report that they are initialized. Selection,
 * snapping and grip moves use the same conversions in screen pixels, with tolerances given in dp.
 */
package com.eldenia.map.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.R;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL map view in its plain form: it keeps the map data, the selection and the stakeout
 * values, draws points, lines, the current position and the stake target as flat 2D shapes, and
 * converts between map and screen through the DrawWindowParams it shares with the texts overlay.
 * Texts are drawn by DrawMapTexts. The view redraws only when asked (requestRender).
 */
public class DrawMapOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Holds the scale, gesture pan, current position and coordinate system; most public methods
     * return early, or return a default, while it is null.
     */
    public DrawWindowParams _drawWindowParams;
    public DrawMapTexts _drawMapTexts;
    public MapComponent _mapComponent;
    public MapItemClickListener _mapItemClickListener;
    public IWindowDrawUpdater _invalidator;
    /**
     * Receives the vertex edits made in setGripPosition; while it is null, grip drags write
     * nothing.
     */
    public MapEventListener _component;

    /**
     * Stored by reference, so updateItem and deletePoint edit the caller's list; indexOfItem casts
     * its entries to MapItem, and only PointMapItem or Coordinate entries are drawn.
     */
    public List _points;
    /**
     * ComplexMapItem entries, drawn as open line strips or, for type 2, as closed loops.
     */
    public List _mapcomplex;
    public TriangleMesh _triangles;
    /**
     * Created lazily by addToSelection and null until then, which the drawing and removal code
     * checks.
     */
    public ArrayList _selectedObjects;
    /**
     * -1 means no triangle is highlighted; onDrawFrame skips the highlight for any negative value.
     */
    public int _currentSurfaceTriangle = -1;

    public boolean _isStakeout = false;
    public int _stakeoutType = 0;
    /**
     * While _isStakeout is true, _target is drawn as a red dot, and _targetLine1 with _targetLine2
     * as a red line that needs both ends.
     */
    public Coordinate _target;
    public Coordinate _targetLine1;
    public Coordinate _targetLine2;
    public boolean _showSecondTarget;

    public DrawMapOpenGL(Context context) {
        super(context);
        initMap();
    }

    public DrawMapOpenGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap();
    }

    public void initMap() {
        // The renderer has to be set before the render mode; WHEN_DIRTY draws frames only after
        // requestRender, which is why each state change below ends with that call.
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setMapComponent(MapComponent mapComponent) {
        _mapComponent = mapComponent;
    }

    public void setMapItemClickListener(MapItemClickListener listener) {
        _mapItemClickListener = listener;
    }

    public void setInvalidateWindow(IWindowDrawUpdater invalidator) {
        _invalidator = invalidator;
    }

    public void setDrawWindowParams(DrawWindowParams drawWindowParams) {
        _drawWindowParams = drawWindowParams;
    }

    public void setMapListener(MapEventListener listener) {
        _component = listener;
    }

    ////////// data //////////

    public void setPoints(List points) {
        // Passing nulls also clears complexes and triangles, because all four fields are replaced.
        setPoints(points, null, null, null);
    }

    /**
     * Replaces all data and fits the view to it; the completion runs after the fit.
     */
    public void setPoints(List points, List mapcomplex, TriangleMesh triangles, Runnable completion) {
        _points = points;
        _mapcomplex = mapcomplex;
        _triangles = triangles;
        // Does nothing if the window parameters are not set yet, but the completion still runs.
        zoomAll();
        if (completion != null) completion.run();
    }

    /**
     * Replaces the item with the same db id and type, or appends it.
     */
    public void updateItem(MapItem item) {
        if (_points == null || item == null) return;
        // Matching on db id and db type lets an edited item replace its old entry in place and
        // keep its draw order.
        int idx = indexOfItem(item);
        if (idx != -1) _points.set(idx, item);
        else _points.add(item);
        requestRender();
    }

    public void deletePoint(MapItem item) {
        if (_points == null || item == null) return;
        int idx = indexOfItem(item);
        if (idx != -1) _points.remove(idx);
        requestRender();
    }

    public int indexOfItem(MapItem item) {
        // Linear scan where the first match wins, so a later entry with the same id and type is
        // never found; expects _points to be non-null, which both callers check.
        for (int i = 0; i < _points.size(); i++) {
            MapItem poi = (MapItem) _points.get(i);
            if (poi.getDbId() == item.getDbId() && poi.getDbType() == item.getDbType()) return i;
        }
        return -1;
    }

    /**
     * Complexes are drawn from the caller's list, so a changed or removed one only needs a redraw.
     */
    public void updateComplex(ComplexMapItem item) {
        requestRender();
    }

    public void removeComplex(ComplexMapItem item) {
        // Drops the removed complex from the selection so it is no longer drawn highlighted.
        if (_selectedObjects != null) _selectedObjects.remove(item);
        requestRender();
    }

    public void setCurrentSurfaceTriangle(int triangle) {
        _currentSurfaceTriangle = triangle;
        requestRender();
    }

    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights, boolean drawDescriptions) {
        if (_drawMapTexts != null) _drawMapTexts.setDrawTexts(drawNames, drawCodes, drawHeights, drawDescriptions);
    }

    ////////// stakeout //////////

    public void setStakeoutMode(boolean on) {
        _isStakeout = on;
        requestRender();
    }

    public void setStakeTargetType(int type) {
        _stakeoutType = type;
    }

    public void setStakePosition(Coordinate target) {
        _target = target;
        requestRender();
    }

    public void setStakeLine(Coordinate c1, Coordinate c2, boolean showSecond) {
        _targetLine1 = c1;
        _targetLine2 = c2;
        _showSecondTarget = showSecond;
        requestRender();
    }

    ////////// position //////////

    public void setPositionAndDirection(double lat, double lon, double angle) {
        if (_drawWindowParams == null) return;
        _drawWindowParams.setPositionAndDirection(lat, lon, angle);
        requestRender();
    }

    /**
     * Without a tracker the position is hidden instead of moved.
     */
    public void setTsPositionAndDirection(double lat, double lon, double angle, boolean trackerPresent, double speed, double turnSpeed, boolean prismLock) {
        if (_drawWindowParams == null) return;
        if (trackerPresent) setPositionAndDirection(lat, lon, angle);
        else {
            // Writes the flag directly instead of calling showCurrentLocation, with the same
            // effect.
            _drawWindowParams._isShowCurrentPosition = false;
            requestRender();
        }
    }

    public void showCurrentLocation(boolean show) {
        if (_drawWindowParams == null) return;
        _drawWindowParams._isShowCurrentPosition = show;
        requestRender();
    }

    public void setLocationHidden(MapLocationServices.LocationVisibility visibility) {
        // Any visibility other than HIDDEN shows the position.
        showCurrentLocation(visibility != MapLocationServices.LocationVisibility.HIDDEN);
    }

    public void moveToCurrentLocation() {
        if (_drawWindowParams == null) return;
        // Pan is cleared first so the centring is not shifted by a leftover gesture offset.
        resetPan();
        _drawWindowParams.moveToCurrentLocation();
        requestRender();
    }

    public int getPositionTracking() {
        return _drawWindowParams == null ? 0 : _drawWindowParams.getPositionTracking();
    }

    public void setPositionTracking(int tracking) {
        if (_drawWindowParams != null) _drawWindowParams.setPositionTracking(tracking);
    }

    ////////// zoom //////////

    public double getMapScale() {
        return _drawWindowParams == null ? 0 : _drawWindowParams._scale;
    }

    /**
     * Inversely proportional to the scale, as in the texts overlay.
     */
    public double getTextSize() {
        // For example, a scale of 1000 gives a size of 40.
        return _drawWindowParams == null ? 1.0 : 40000.0 / _drawWindowParams._scale;
    }

    /**
     * Drops the gesture pan and zoom so a fit shows exactly what it computed.
     */
    public void resetPan() {
        // Zero offsets and a factor of 1 are the neutral values; the fit and centring methods
        // below call this before they change the view.
        _drawWindowParams._dEGL = 0.0f;
        _drawWindowParams._dNGL = 0.0f;
        _drawWindowParams._scaleGL = 1.0f;
    }

    public void zoomIn() {
        if (_drawWindowParams == null) return;
        // One step is a factor of 1.5, so zoomIn followed by zoomOut returns to the same scale
        // apart from rounding, for example 1000 to 1500 and back.
        _drawWindowParams._scale *= 1.5;
        requestRender();
    }

    public void zoomOut() {
        if (_drawWindowParams == null) return;
        _drawWindowParams._scale /= 1.5;
        requestRender();
    }

    /**
     * Fits points, complexes and the shown current position.
     */
    public void zoomAll() {
        if (_drawWindowParams == null) return;
        // A fresh boundary is grown by each source in turn, and missing sources are skipped.
        com.eldenia.utils.map.Boundary bnd = new com.eldenia.utils.map.Boundary();
        if (_points != null) _drawWindowParams.updateBoundaryForObjects(_points, bnd);
        if (_mapcomplex != null) _drawWindowParams.updateBoundaryForObjects(_mapcomplex, bnd);
        Coordinate position = _drawWindowParams._currentPosition;
        if (_drawWindowParams._isShowCurrentPosition && position != null)
            bnd.addPoint(position.n(), position.e(), position.h());
        resetPan();
        _drawWindowParams.computeScaleFromBoundary(bnd);
        requestRender();
    }

    public void zoomAllPoints() {
        zoomToPoints(_points);
    }

    public void zoomToPoints(List items) {
        if (_drawWindowParams == null || items == null) return;
        resetPan();
        _drawWindowParams.zoomTo(items);
        requestRender();
    }

    public void zoomTo(Coordinate center) {
        if (_drawWindowParams == null) return;
        resetPan();
        _drawWindowParams.zoomTo(center);
        requestRender();
    }

    /**
     * Fits the current position and the stake target.
     */
    public void zoomTarget() {
        if (_drawWindowParams == null) return;
        // The target is converted to grid here, while the current position is passed as stored; a
        // target that cannot be converted is passed on as null.
        Coordinate target = toGrid(_target);
        resetPan();
        _drawWindowParams.zoomTarget(_drawWindowParams._currentPosition, target);
        requestRender();
    }

    ////////// conversion //////////

    public Coordinate toGrid(Coordinate c) {
        if (c == null || _drawWindowParams == null || _drawWindowParams._cws == null) return null;
        // Works on a clone so the caller's coordinate is unchanged; a null input, missing
        // parameters or coordinate system, or a failed conversion all give null, which callers
        // treat as not drawable.
        Coordinate g = c.clone();
        if (!_drawWindowParams._cws.toCWSGrid(g)) return null;
        return g;
    }

    /**
     * Screen pixel position of c; null when c cannot be converted.
     */
    public Point3f convertCoordinateToScreenWithOGL(Coordinate c) {
        Coordinate g = toGrid(c);
        if (g == null) return null;
        return _drawWindowParams.convertCoordinateToScreenWithOGL(g.n(), g.e(), g.h());
    }

    public Coordinate convertScreenToCoordinate(float x, float y) {
        // Gives null until the window parameters are initialized.
        if (_drawWindowParams == null || !_drawWindowParams.isInitialized()) return null;
        return _drawWindowParams.convertScreenToCoordinate(x, y);
    }

    public float dpToPx(float dp) {
        // For example, 20 dp on a display with density 2 is 40 pixels.
        return dp * getResources().getDisplayMetrics().density;
    }

    ////////// selection and snap //////////

    public List getSelectedObjects() {
        // The live list, not a copy, and null before the first addToSelection.
        return _selectedObjects;
    }

    /**
     * Toggles membership; grips are rebuilt for the new selection.
     */
    public void addToSelection(ComplexMapItem item) {
        if (_selectedObjects == null) _selectedObjects = new ArrayList();
        // A null item leaves membership unchanged but still rebuilds the grips and redraws;
        // contains and remove rely on the items' equals.
        if (item != null) {
            if (_selectedObjects.contains(item)) _selectedObjects.remove(item);
            else _selectedObjects.add(item);
        }
        GripManager.getGripPoints(_selectedObjects, getContext());
        requestRender();
    }

    /**
     * The first complex with a segment within 20 dp of c on screen, or null.
     */
    public ComplexMapItem selectComplexAtPoint(Coordinate c) {
        if (_mapcomplex == null) return null;
        // Hit testing happens in screen pixels, so the tolerance covers the same area on screen at
        // every zoom.
        Point3f p = convertCoordinateToScreenWithOGL(c);
        if (p == null) return null;
        float tolerance = dpToPx(20);
        for (int i = 0; i < _mapcomplex.size(); i++) {
            ComplexMapItem item = (ComplexMapItem) _mapcomplex.get(i);
            float[] xy = toScreenArray(item.getVertices());
            // Vertices that cannot be converted are dropped by toScreenArray, so count can be
            // lower than the number of vertices, and an item with none is never hit.
            int count = xy.length / 2;
            // A polygon (type 2) is also hit on its closing side.
            int segments = item.getType() == 2 ? count : count - 1;
            // A single vertex gives an open item zero segments, so it is tested by its distance to
            // that vertex.
            if (count == 1 && Math.hypot(xy[0] - p.x, xy[1] - p.y) < tolerance) return item;
            for (int k = 0; k < segments; k++) {
                // The index wraps around: for a polygon with 4 vertices, k = 3 pairs with 0 for
                // the closing side, while an open line with 4 vertices tests only 3 segments.
                int k2 = (k + 1) % count;
                if (distanceToSegment(p.x, p.y, xy[2 * k], xy[2 * k + 1], xy[2 * k2], xy[2 * k2 + 1]) < tolerance)
                    return item;
            }
        }
        return null;
    }

    public static double distanceToSegment(float px, float py, float ax, float ay, float bx, float by) {
        // Projects P onto AB as the parameter t and clamps t to 0..1 so the nearest point stays on
        // the segment; a zero-length segment uses t = 0, the distance to A. Example: A(0,0),
        // B(10,0), P(15,3) gives t = 1.5, clamped to 1, and a distance of hypot(5,3) ≈ 5.83.
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
    }

    /**
     * The point or complex vertex nearest to c on screen within 35 dp, as a grid coordinate; null
     * when none is that close.
     */
    public Coordinate snap(Coordinate c) {
        Point3f p = convertCoordinateToScreenWithOGL(c);
        if (p == null) return null;
        // Candidates are the map points plus every complex vertex; entries that are not
        // PointMapItem are skipped below.
        ArrayList candidates = new ArrayList();
        if (_points != null) candidates.addAll(_points);
        if (_mapcomplex != null)
            for (int i = 0; i < _mapcomplex.size(); i++)
                candidates.addAll(((ComplexMapItem) _mapcomplex.get(i)).getVertices());
        Coordinate nearest = null;
        // minD starts at the 35 dp radius and shrinks to each closer hit; because the test is <=,
        // a later candidate at the same distance replaces an earlier one.
        double minD = dpToPx(35);
        for (int i = 0; i < candidates.size(); i++) {
            if (!(candidates.get(i) instanceof PointMapItem)) continue;
            // The result is this grid clone, not the item's own coordinate.
            Coordinate g = toGrid(((PointMapItem) candidates.get(i)).getCoordinateClone());
            if (g == null) continue;
            Point3f q = _drawWindowParams.convertCoordinateToScreenWithOGL(g.n(), g.e(), g.h());
            double d = Math.hypot(q.x - p.x, q.y - p.y);
            if (d <= minD) {
                minD = d;
                nearest = g;
            }
        }
        return nearest;
    }

    public void hideSnapPoint() {
        // Only clears the flag on the shared snap point overlay; no redraw is requested.
        com.eldenia.map.overlays.OverlayManager.getInstance().getSnapPoint().visible = false;
    }

    ////////// grips //////////

    /**
     * Writes the grip's centre as the indexed vertex of each item the grip belongs to.
     */
    public void setGripPosition(GripPoint grip) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) grip.getLayoutParams();
        if (p == null || grip.objectIndexPairs == null) return;
        // The grip centre in pixels is its margin plus half its size; integer division rounds odd
        // sizes down.
        Coordinate c = convertScreenToCoordinate(p.leftMargin + grip.getWidth() / 2, p.topMargin + grip.getHeight() / 2);
        if (c == null || _component == null) return;
        // Each pair names an object and a vertex index, and every pair gets the same position as
        // latitude, longitude and altitude with the coordinate system guid.
        for (int k = 0; k < grip.objectIndexPairs.size(); k++) {
            ObjectIndexPair pair = (ObjectIndexPair) grip.objectIndexPairs.get(k);
            _component.modifyComplexObjectVertex((ComplexMapItem) pair.object, pair.index, c.csid.guid, c.lat(), c.lon(), c.alt());
        }
    }

    /**
     * Places the grip view centred on c.
     */
    public void moveGripToPosition(GripPoint grip, Coordinate c) {
        Point3f p = convertCoordinateToScreenWithOGL(c);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grip.getLayoutParams();
        if (p == null || params == null) return;
        // Offsets by half the size so the grip's centre, not its corner, sits on the point; for
        // example, point (200, 300) with a 40×40 grip gives margins 180 and 280.
        params.leftMargin = (int) (p.x - grip.getWidth() / 2);
        params.topMargin = (int) (p.y - grip.getHeight() / 2);
        grip.setLayoutParams(params);
        requestRender();
    }

    /**
     * Moves the side between the side grip's two grips parallel to itself, so that its midpoint
     * lands on c.
     */
    public void moveSideGripToPosition(SideGripPoint sideGrip, Coordinate c) {
        // All four positions are converted to grid so the shift is applied in north and east
        // units.
        Coordinate mid = toGrid(sideGrip.getCoordinate());
        Coordinate to = toGrid(c);
        Coordinate g1 = toGrid(sideGrip.firstGrip.getCoordinate());
        Coordinate g2 = toGrid(sideGrip.secondGrip.getCoordinate());
        if (mid == null || to == null || g1 == null || g2 == null) return;
        // Only north and east move, and the heights of both ends are kept; for example, mid (100,
        // 50) and c (103, 46) give dN = 3 and dE = -4, which are added to both ends.
        double dN = to.n() - mid.n();
        double dE = to.e() - mid.e();
        g1.setN(g1.n() + dN);
        g1.setE(g1.e() + dE);
        g2.setN(g2.n() + dN);
        g2.setE(g2.e() + dE);
        // Only the two grip views move here; no vertex is written.
        moveGripToPosition(sideGrip.firstGrip, g1);
        moveGripToPosition(sideGrip.secondGrip, g2);
    }

    ////////// redraw //////////

    public void invalidate2() {
        requestRender();
    }

    /**
     * Redraws the overlay view with id drawView and repositions the grips.
     */
    public void invalidateDrawView() {
        // The overlay is looked up by id in the hosting Activity, so this step is skipped for any
        // other context; the view is made visible before it is invalidated.
        if (getContext() instanceof Activity) {
            View view = ((Activity) getContext()).findViewById(R.id.drawView);
            if (view != null) {
                view.setVisibility(VISIBLE);
                view.invalidate();
            }
        }
        // Runs whether or not the overlay view was found.
        GripManager.showPointGrips(_mapComponent);
        GripManager.showSideGrips(_mapComponent);
    }

    ////////// renderer //////////

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Pixel coordinates with y down, as the window parameters give them.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A bottom of height and a top of 0 flip y, so pixel (0,0) is the top-left corner as in
        // Android views; a depth range of -1..1 is enough for flat shapes.
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The window parameters get the new size here, so later conversions use the current
        // surface.
        if (_drawWindowParams != null) _drawWindowParams.setBounds(new Rect(0, 0, width, height));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The background follows the theme, and the foreground colour used for points is its
        // opposite.
        boolean black = ThemeUtils.isBlackTheme();
        int foreground = black ? Color.WHITE : Color.BLACK;
        if (black) gl.glClearColor(0, 0, 0, 1);
        else gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // The clear happens before this check, so an uninitialized view shows a blank background
        // rather than an old frame.
        if (_drawWindowParams == null || !_drawWindowParams.isInitialized()) return;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // Read into a local once, so a setPoints call that replaces the field during the frame
        // does not switch lists halfway through.
        List complexes = _mapcomplex;
        if (complexes != null) {
            for (int i = 0; i < complexes.size(); i++) {
                ComplexMapItem item = (ComplexMapItem) complexes.get(i);
                boolean selected = _selectedObjects != null && _selectedObjects.contains(item);
                // Draw order sets the layering: complexes, the highlighted triangle, points,
                // stakeout marks, and the current position on top. Selected complexes are drawn
                // blue at width 4; others use their own colour at a width of at least 1.
                drawShape(gl, toScreenArray(item.getVertices()), item.getType() == 2 ? GL10.GL_LINE_LOOP : GL10.GL_LINE_STRIP,
                        selected ? Color.BLUE : item.getColor(), selected ? 4 : Math.max(1, item.getLineWidth()));
            }
        }
        if (_triangles != null && _currentSurfaceTriangle >= 0) {
            // Nine values are read as three triples, in the same argument order as the other
            // conversions.
            double[] t = _triangles.getCoordinatesForTriangle(_currentSurfaceTriangle);
            if (t != null && t.length >= 9) {
                float[] xy = new float[6];
                for (int k = 0; k < 3; k++) {
                    Point3f p = _drawWindowParams.convertCoordinateToScreenWithOGL(t[3 * k], t[3 * k + 1], t[3 * k + 2]);
                    xy[2 * k] = p.x;
                    xy[2 * k + 1] = p.y;
                }
                drawShape(gl, xy, GL10.GL_LINE_LOOP, Color.MAGENTA, 2);
            }
        }
        List points = _points;
        // A size of 5 dp converted to pixels keeps the markers the same physical size at any
        // density.
        if (points != null) drawShape(gl, toScreenArray(points), GL10.GL_POINTS, foreground, dpToPx(5));

        if (_isStakeout) {
            float[] line = toScreenArray(coordinatesOf(_targetLine1, _targetLine2));
            // The line is drawn only when both ends convert; otherwise the array holds 2 or 0
            // values and only the target dot appears.
            if (line.length == 4) drawShape(gl, line, GL10.GL_LINES, Color.RED, 2);
            drawShape(gl, toScreenArray(coordinatesOf(_target)), GL10.GL_POINTS, Color.RED, dpToPx(8));
        }
        Coordinate position = _drawWindowParams._currentPosition;
        if (_drawWindowParams._isShowCurrentPosition && position != null) {
            Point3f p = _drawWindowParams.convertCoordinateToScreenWithOGL(position.n(), position.e(), position.h());
            drawShape(gl, new float[]{p.x, p.y}, GL10.GL_POINTS, Color.GREEN, dpToPx(8));
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public List coordinatesOf(Coordinate... coordinates) {
        // Nulls are skipped, so coordinatesOf(null, c) gives a list with one element.
        ArrayList list = new ArrayList();
        for (Coordinate c : coordinates)
            if (c != null) list.add(c);
        return list;
    }

    /**
     * Screen x, y pairs of the items that are PointMapItem or Coordinate; the others and those
     * that cannot be converted are left out.
     */
    public float[] toScreenArray(List items) {
        if (items == null) return new float[0];
        // Sized for every item, then trimmed to the n values actually written.
        float[] xy = new float[items.size() * 2];
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            // An item of another type gives null, which the conversion turns into a skipped entry.
            Coordinate c = o instanceof PointMapItem ? ((PointMapItem) o).getCoordinateClone()
                    : o instanceof Coordinate ? (Coordinate) o : null;
            Point3f p = convertCoordinateToScreenWithOGL(c);
            if (p == null) continue;
            xy[n++] = p.x;
            xy[n++] = p.y;
        }
        float[] result = new float[n];
        System.arraycopy(xy, 0, result, 0, n);
        return result;
    }

    public void drawShape(GL10 gl, float[] xy, int mode, int color, float size) {
        // With fewer than one x, y pair there is nothing to draw.
        if (xy.length < 2) return;
        // Vertex arrays have to be in a direct buffer in native byte order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(xy.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(xy).position(0);
        // Only the RGB parts of the colour are used, and alpha is set to 1.
        gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        // One size sets both point size and line width, so each mode picks up the value it uses.
        gl.glPointSize(size);
        gl.glLineWidth(size);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer);
        gl.glDrawArrays(mode, 0, xy.length / 2);
    }
}
