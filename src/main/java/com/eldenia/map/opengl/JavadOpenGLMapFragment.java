/*
 * Hosts an OpenGL map view and a text canvas view, and acts as the map component the rest of the
 * app talks to, forwarding zoom, selection, snapping, stakeout and data-update calls to one or
 * both views. State set before the views exist is held in fields. Stakeout settings and the click
 * listener are reapplied in onCreateView, points are applied by the next getMapView call, and a
 * full setPoints call is replayed in onStart. Dragging a grip view runs through onTouch, which
 * converts pixels to map coordinates and tries point snapping, then extension alignment, then
 * intersection snapping, using the shared snap marker from the OverlayManager singleton.
 * updateInterface reflects the OverlayManager's active action in the activity's tool buttons.
 */
package com.eldenia.map.opengl;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

/**
 * Most interface methods look up the view through getMapView and do nothing, or return null or 0,
 * when it is absent, so callers must tolerate a fragment whose views are not created yet.
 */
public class JavadOpenGLMapFragment extends Fragment implements MapListener, StakeoutComponent, JobDbObserver, IWindowDrawUpdater,
        MapComponent, MapLocationServices, TouchReactor, View.OnTouchListener {

    /**
     * GL map view taken from the inflated layout, so it is null before onCreateView. Code should
     * normally read it through getMapView, which also flushes pending point data into it.
     */
    public DrawMapOpenGL _mView;
    /**
     * Text canvas drawn alongside the GL view. Point, zoom and delete calls go to both views so
     * their contents stay in step.
     */
    public DrawMapTexts  _mViewTexts;
    /**
     * Built fresh in each onCreateView and handed to both views, so both read the same window
     * parameters. setConvertAndFormat writes into it and needs onCreateView to have run first.
     */
    public DrawWindowParams _drawWindowParams;
    /**
     * Cached so that a GL view created after the listener was set still receives it in
     * onCreateView.
     */
    public MapItemClickListener _map_item_click_listener;

    /**
     * Pending data from setPoints(List) while no view exists. Only the points are filled by that
     * path; getMapView pushes all four pending fields to both views once and then clears them.
     */
    public List          _initPoints;
    public List          _initMapComplex;
    public TriangleMesh  _initTriangles;
    public Runnable      _initCompletition;
    /**
     * True while the pending fields above hold data that has not yet reached the views.
     */
    public boolean _shouldInitMapView = false;

    /**
     * Stakeout state mirrored here by the setters so that onCreateView can reapply it to a newly
     * created view.
     */
    public int        _stakeoutType;
    public Coordinate _target;
    public Coordinate _target_c1;
    public Coordinate _target_c2;
    /**
     * Passed as the isLine flag of the view's setStakeLine. The int-typed setStakeLine sets it
     * true for type 1 and false for type 2.
     */
    public boolean    _target_show_second;
    public boolean    _isStakeuout = false;

    /**
     * Read by updateColorButton, which casts each entry to ComplexMapItem.
     */
    public ArrayList selectedObjects;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public JavadOpenGLMapFragment(){
        showCurrentLocation(true);
    }

    /**
     * Deferred replay of the four-argument setPoints, built when that call finds no view. onStart
     * runs it once and clears it. While one is pending, further such calls are ignored, so the
     * first deferred call wins.
     */
    public Runnable initCompletion = null;
    /**
     * Fits the bitmap inside a maxImageSize square and keeps its aspect ratio by using the smaller
     * of the two axis ratios. For 400x200 with max 100, the ratio is min(0.25, 0.5) = 0.25, giving
     * 100x50. Smaller images are scaled up: 50x20 gives ratio min(2, 5) = 2, giving 100x40.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                       boolean filter) {
            // Rejecting zero sizes keeps the divisions below from producing an infinite ratio.
            if (realImage==null || realImage.getWidth()==0 || realImage.getHeight()==0)
                return null;
            float ratio = Math.min(
                    (float) maxImageSize / realImage.getWidth(),
                    (float) maxImageSize / realImage.getHeight());
            // Rounds to the nearest pixel, so a scaled side of 49.6 becomes 50.
            int width = Math.round((float) ratio * realImage.getWidth());
            int height = Math.round((float) ratio * realImage.getHeight());

            Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                            height, filter);
            return newBitmap;
    }
    /**
     * setRetainInstance keeps this object, and with it every cached field above, across
     * configuration changes such as rotation. onCreateView still runs again and rebuilds the views
     * from those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * Translation helper for UI strings. It returns the input unchanged when the fragment is
         * detached or the activity is not a JavadActivity, and otherwise returns the activity's
         * translation.
         */
        public String __(String str){
            FragmentActivity act = getActivity();
            if( act == null ) return str;
            boolean tr_mode = act instanceof JavadActivity;
            if( tr_mode ){
                str = ((JavadActivity)act).__(str);
            }
            return str;
        }

        /**
         * Wires both views to this fragment as map component and invalidator, and gives them the
         * shared window parameters. It assigns _mView directly rather than through getMapView, so
         * pending points are not pushed here but on the first later getMapView call, for example
         * in onResume.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                                 Bundle savedInstanceState) {

            _drawWindowParams = new DrawWindowParams(ConvertAndFormat.getInstance());

            int canvas_layout = R.layout.canvas_texts_layout;
            View v = inflater.inflate(canvas_layout, parent, false);

            // The text canvas is optional. When the layout lacks it, the field is left unassigned.
            DrawMapTexts canvasObj = (DrawMapTexts) v.findViewById(R.id.drawcanvas);
            if( canvasObj != null ) {
                _mViewTexts = canvasObj;
                _mViewTexts.setMapComponent(this);
                _mViewTexts.setInvalidateWindow(this);
                _mViewTexts.setDrawWindowParams(_drawWindowParams);
            }

            DrawMapOpenGL glDrawer = (DrawMapOpenGL) v.findViewById(R.id.drawopengl);
            _mView = glDrawer;
            if( _mView != null ) {
                    // Must follow the text canvas lookup above, so that the GL view receives the
                    // canvas found in this same layout.
                    _mView._drawMapTexts = _mViewTexts;
                    // Reapplies stakeout values that setters may have cached while no view
                    // existed.
                    _mView.setStakeoutMode(_isStakeuout);
                    _mView.setStakeTargetType(_stakeoutType);
                    _mView.setStakePosition(_target);
                    _mView.setStakeLine(_target_c1, _target_c2, _target_show_second);
                    _mView.setMapComponent(this);
                    _mView.setMapItemClickListener(_map_item_click_listener);
                    _mView.setInvalidateWindow(this);
                    _mView.setDrawWindowParams(_drawWindowParams);
            }

            return v;
        }

    /**
     * A GLSurfaceView must be told of the host's resume and pause so its render thread can restart
     * or stop. Calling getMapView here also applies any pending points.
     */
    @Override
    public void onResume(){
        super.onResume();
        GLSurfaceView gl = getMapView();
        if( gl != null ) gl.onResume();
    }

    /**
     * Pauses the GL render thread along with the fragment.
     */
    @Override
    public void onPause(){
        super.onPause();
        DrawMapOpenGL gl = getMapView();
        if( gl != null ){
            gl.onPause();
        }

    }

    /**
     * The deferred setPoints call runs before the buttons are wired. It is cleared afterwards so
     * it runs at most once.
     */
    @Override
    public void onStart() {
        super.onStart();
        // If the view still does not exist when this replay runs, the replayed call finds
        // initCompletion non-null and so does not queue itself again.
        if( initCompletion != null ) initCompletion.run();
        initCompletion = null;
        if( getActivity() == null ) return;

        // The zoom buttons belong to the activity's layout, not to this fragment's, and missing
        // buttons are skipped. Listeners are attached again on each onStart.
        ImageView plusButton = (ImageView) getActivity().findViewById(R.id.plusButton);
        if( plusButton != null ) {
            plusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    zoomIn();
                }

            });
        }

        ImageView minusButton = (ImageView) getActivity().findViewById(R.id.minusButton);
        if( minusButton != null ) {
            minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    zoomOut();
                }
            });
        }

        // Brings the tool button images in line with whatever action is active when the fragment
        // becomes visible.
        updateInterface();
    }

    /**
     * Returns the GL view, first applying any data stored by setPoints(List) while no view
     * existed. Both views receive the same pending points, complex items, mesh and completion.
     */
    public DrawMapOpenGL getMapView(){
        if( _mView == null ) return null;
        if( _mView != null && _shouldInitMapView ){
            _mView.setPoints(_initPoints, _initMapComplex, _initTriangles, _initCompletition);
            _mViewTexts.setPoints(_initPoints, _initMapComplex, _initTriangles, _initCompletition);
            // Clearing the flag and the references makes the pending data apply only once and
            // releases it afterwards.
            _shouldInitMapView  = false;
            _initPoints         = null;
            _initMapComplex     = null;
            _initTriangles      = null;
            _initCompletition   = null;
        }
        return _mView;
    }

    /////////////// Stakeout Part /////////////

    @Override
    public void setStakeoutMode(boolean on) {
        // This pattern recurs in the stakeout setters: forward to the view when it exists, and
        // always store the value so onCreateView can reapply it.
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setStakeoutMode(on);
        }
        this._isStakeuout = on;
    }

    @Override
    public void setStakeTargetType(int type) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setStakeTargetType(type);
        }
        this._stakeoutType = type;
    }

    @Override
    public void setStakePosition(Coordinate coordinate) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setStakePosition(coordinate);
        }
        this._target = coordinate;
    }

    /**
     * Converts each non-null coordinate with toCWSGrid and drops it to null when the conversion
     * returns false. Then it dispatches on type: 1 and 2 set a line, with the second-point flag
     * only for 1; 3 and 4 go to the two-point arc setter; 5 goes to the three-point arc setter.
     * Any other type changes nothing.
     */
    @Override
    public void setStakeLine(int type, Coordinate line_c1, Coordinate line_c2, Coordinate arc_c) {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        Coordinate line1 = null, line2 = null;
        Coordinate arc_c_co = null;

        if( line_c1 != null ) line1 = line_c1;
        if( line_c2 != null ) line2 = line_c2;
        if( arc_c != null ) arc_c_co = arc_c;

        // The caller's own Coordinate objects are handed to toCWSGrid here, not clones as in
        // convertToScreen.
        if( line1 != null && caf.toCWSGrid(line1) == false ) line1 = null;
        if( line2 != null && caf.toCWSGrid(line2) == false ) line2 = null;
        if( arc_c_co != null && caf.toCWSGrid(arc_c_co) == false ) arc_c_co = null;

        switch( type ){
            case 1:
            case 2:{
                setStakeLine(line1, line2, (type == 1));
                break;
            }
            case 3:
            case 4:{
                setStakeArc2(line1, line2);
                break;
            }
            case 5:{
                setStakeArc3(line1, line2, arc_c_co);
                break;
            }
        }
    }

    /**
     * Sets the line on the view when one exists, and caches both ends and the flag for
     * onCreateView.
     */
    public void setStakeLine(Coordinate line_c1, Coordinate line_c2, boolean isLine) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setStakeLine(line_c1, line_c2, isLine);
        }
        this._target_c1 = line_c1;
        this._target_c2 = line_c2;
        this._target_show_second = isLine;
    }


    public void setStakeArc3(Coordinate line_c1, Coordinate line_c2, Coordinate arc_c) {

    }

    public void  setStakeArc2(Coordinate arc_c1, Coordinate arc_c2) {

    }

    @Override
    public void selectAtPoint(final Coordinate point, final SelectionRunnable run) {
    }

    /**
     * Snaps synchronously on the calling thread, then delivers the result through runOnUiThread.
     * When nothing snaps, the callback is never invoked.
     */
    @Override
    public void snap(final Coordinate point, final SelectionRunnable run) {

        final Coordinate c = snap(point);
        if( c == null ) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                run.run(c);
            }
        });
    }

    /**
     * Returns the complex item the GL view finds at the point, or null without a view.
     */
    @Override
    public ComplexMapItem selectAtPoint(Coordinate point) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            return mapView.selectComplexAtPoint(point);
        }
        return null;
    }

    /**
     * Reports that this component does not offer arc actions.
     */
    @Override
    public boolean supportsArcAction() {
        return  false;
    }

    /**
     * Captures the GL view's drawing cache, scales it so its longer side is 100 px, and writes it
     * as PNG to path. If capture or scaling throws, screen stays null and no file is written.
     */
    @Override
    public void createSnapshot(String path) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView == null ) return ;
        // The drawing cache is enabled only around the capture and is disabled afterwards whatever
        // the outcome.
        mapView.setDrawingCacheEnabled(true);
        Bitmap screen = null;
        try {
            screen = Bitmap.createBitmap(mapView.getDrawingCache());
            // Uses scaleDown with a 100 px box, so a 1080x1920 capture becomes about 56x100.
            screen = scaleDown(screen, 100, false);
        }
        catch(Exception e){}
        mapView.setDrawingCacheEnabled(false);
        if( screen != null ){
            try {
                File image = new File(path);
                OutputStream fout = FileFunctions.newFileOutputStream(image);
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                screen.compress(Bitmap.CompressFormat.PNG, 90, fout);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List getSelectedObjects() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) return mapView.getSelectedObjects();
        return null;
    }

    @Override
    public void addToSelection(ComplexMapItem item){
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.addToSelection(item);
    }

    ////////// converts: lat lon to view ////////////////

    @Override
    public void setConvertAndFormat(ConvertAndFormat caf) {
        // Writes into the window parameters shared by both views, so both pick up the new
        // converter at once.
        _drawWindowParams.setConvertAndFormat(caf);
    }

    /**
     * Accepts a Coordinate, a PointMapItem or an IGeoPoint, and returns null for anything else or
     * when no view exists. Each input is turned into a new Coordinate before grid conversion, so
     * the caller's object is left as it was.
     */
    @Override
    public android.graphics.Point convertToScreen(Object geoPoint) {
        Coordinate c = null;
        // An IGeoPoint carries no height here, so it becomes a WGS84 coordinate at height 0.
        if( geoPoint instanceof Coordinate ) c = ((Coordinate)geoPoint).clone();
        else if( geoPoint instanceof PointMapItem ) c = ((PointMapItem)geoPoint).getCoordinateClone();
        else if( geoPoint instanceof IGeoPoint )
            c = Coordinate.WGS84Coordinate(((IGeoPoint)geoPoint).getLatitude(), ((IGeoPoint)geoPoint).getLongitude(), 0.0);


        if( c == null ) return null;
        DrawMapOpenGL mapView = getMapView();
        if( mapView == null ) return null;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // The boolean result of toCWSGrid is ignored here, whereas setStakeLine discards
        // coordinates that fail it.
        caf.toCWSGrid(c);

        Point3f pt = mapView.convertCoordinateToScreenWithOGL(c);
        if( pt == null ) return null;
        // Casting truncates toward zero, so a projected (12.7, -3.9) becomes pixel (12, -3).
        return new android.graphics.Point((int)pt.x, (int)pt.y);
    }

    /**
     * Maps a screen pixel back to a map coordinate through the GL view. It returns null without a
     * view.
     */
    @Override
    public Coordinate convertToMap(android.graphics.Point pt) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView == null ) return null;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        return mapView.convertScreenToCoordinate(pt.x, pt.y);
    }

    ////////// levels /////////////////

    @Override
    public void setLevels(LevelQ level) {
        // The level view lives in the activity's layout. Inclinations arrive in radians and are
        // shown in degrees, so 0.1 rad becomes about 5.73°.
        if( getActivity() == null ) return;
        DrawLevels drawLevels = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (drawLevels == null) return;
        drawLevels.setLevels(DEG2RAD.Rad2Deg(level.getInclinationX()), DEG2RAD.Rad2Deg(level.getInclinationY()));
        drawLevels.invalidate();
    }

    @Override
    public void setLevelsSettings(boolean isCalibrated, boolean correctModeA, boolean correctModeI, boolean correctModeM, double maxAngle) {
        // Settings are applied only when the level view is present in the activity.
        if( getActivity() == null ) return;
        DrawLevels drawLevels = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if( drawLevels != null) {
            drawLevels.setIsCalibrated(isCalibrated);
            drawLevels.setCorrectMode(correctModeA, correctModeI, correctModeM);
            drawLevels.setMaximumAngle(maxAngle);
        }
    }

    @Override
    public void showLevels(boolean show) {
        // Hiding uses INVISIBLE, which keeps the level view's space in the layout instead of
        // collapsing it.
        if( getActivity() == null ) return;
        DrawLevels drawLevels = ((DrawLevels) getActivity().findViewById(R.id.levelView));

        if( !show || drawLevels == null ) {
            if( drawLevels == null ) return;
            drawLevels.setVisibility(View.INVISIBLE);
            return;
        }
        drawLevels.setVisibility(View.VISIBLE);
    }

    ////////// DRAG: grip onTouch ///////////////
    ////////// setGripPosition(GripPoint point) getExtensionPoints() alignPoint() /////////////////

    public float sx;
    /**
     * Together with sx, this holds the event position inside the touched grip at ACTION_DOWN. Each
     * move adds the difference from it to the grip's margins.
     */
    public float sy = 0.0f;

    /**
     * Drags a grip view on the map. On move it shifts the grip with the finger and converts the
     * grip centre to a map coordinate. It then tries, in order, snapping to a map point, aligning
     * with GripManager's extension points and, for point grips, snapping to an intersection, and
     * finally moves the grip's model. On up it commits grip positions to the GL view and shows the
     * grips again.
     */
    @Override
    public boolean onTouch(View touchedObj, MotionEvent x){
        // The grip views must sit in a FrameLayout, because their position is kept in FrameLayout
        // margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)touchedObj.getLayoutParams();
        DrawMapOpenGL mapView = getMapView();
        if( mapView == null ) return false;

        switch (x.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // With topMargin 100, a down at y=10 and a move at y=25, the new topMargin is 100
                // + 25 - 10 = 115.
                params.topMargin = (int)(params.topMargin + x.getY() - sy);
                params.leftMargin = (int)(params.leftMargin + x.getX() - sx);
                touchedObj.setLayoutParams(params);

                // The grip centre in parent pixels is its margin plus half its size. A leftMargin
                // of 200 with width 40 gives x=220.
                Point convertPosition = new Point(params.leftMargin+touchedObj.getWidth()/2, params.topMargin+touchedObj.getHeight()/2);
                Coordinate currentPosition = convertToMap(convertPosition);

                // The snap result decides which branch follows: a result shows the marker and
                // recentres the grip; null falls through to extension alignment.
                Coordinate newPosition = mapView.snap(currentPosition);
                Point newPoint = null;
                // A snapped PointMapItem is converted through a clone of its coordinate, and any
                // other snapped coordinate is converted directly.
                if( newPosition instanceof PointMapItem){
                    newPoint = convertToScreen(((PointMapItem) newPosition).getCoordinateClone());
                }
                else if( newPosition instanceof Coordinate ){
                    newPoint = convertToScreen(newPosition);
                }

                // Shows the shared snap marker at the snapped pixel and recentres the grip on it,
                // so the grip jumps to the snapped point.
                if( newPoint != null ){
                    OverlayManager.getInstance().getSnapPoint().x = newPoint.x;
                    OverlayManager.getInstance().getSnapPoint().y = newPoint.y;
                    OverlayManager.getInstance().getSnapPoint().visible = true;
                    mapView.invalidateDrawView();
                    params.topMargin = newPoint.y - touchedObj.getHeight()/2;
                    params.leftMargin = newPoint.x - touchedObj.getWidth()/2;
                    touchedObj.setLayoutParams(params);
                }
                else {

                    // Nothing snapped, so the marker is hidden. Its hidden state later enables the
                    // intersection attempt.
                    OverlayManager.getInstance().getSnapPoint().visible = false;

                    /// align by extension
                    android.graphics.Point deltaPoint;
                    Coordinate align = currentPosition.clone();
                    // This cast runs for every dragged view that reaches this branch, side grips
                    // included, so every draggable view must be a GripPoint.
                    GripPoint point = (GripPoint)touchedObj;

                    // align is a clone of the current position and is passed to alignPoint. When
                    // an index above -1 comes back, align is then used as the new position and its
                    // pixel position recentres the grip.
                    ArrayList alignCoords = GripManager.getExtensionPoints(point);
                    int alignIndex = GripManager.alignPoint(point.getCoordinate(), align, alignCoords, getSnapSize());
                    if( alignIndex > -1 ){
                        newPosition = align;
                        // Converting through a GeoPoint built from lat and lon takes the IGeoPoint
                        // branch of convertToScreen, so the height is treated as 0.
                        deltaPoint = convertToScreen(new GeoPoint(align.lat(), align.lon()));
                        params.topMargin = deltaPoint.y - touchedObj.getHeight()/2;
                        params.leftMargin = deltaPoint.x - touchedObj.getWidth()/2;
                        touchedObj.setLayoutParams(params);
                    }
                    mapView.invalidateDrawView();
                }

                touchedObj.invalidate();

                if( newPosition instanceof PointMapItem ){
                    ((PointMapItem)newPosition).getCoordinateClone();
                }

                // grip points
                if( touchedObj instanceof SideGripPoint){
                    // Side grips are handed the unsnapped centre position.
                    mapView.moveSideGripToPosition((SideGripPoint) touchedObj, currentPosition);
                } else {
                    GripPoint point = (GripPoint)touchedObj;
                    // Intersection snapping is tried only when no point snap is showing. It asks
                    // GripManager for an intersection with the complex item under the finger,
                    // within getSnapSize().
                    if( OverlayManager.getInstance().getSnapPoint().visible == false ) {
                        ComplexMapItem complex = mapView.selectComplexAtPoint(currentPosition);
                        // A non-null intersection replaces the position and shows the marker
                        // there.
                        Coordinate intersectCoord = GripManager.snapToIntersection(point, complex, currentPosition.clone(), getSnapSize());
                        if (intersectCoord != null) {
                            android.graphics.Point newPoint3 = convertToScreen(intersectCoord);
                            OverlayManager.getInstance().getSnapPoint().x = newPoint3.x;
                            OverlayManager.getInstance().getSnapPoint().y = newPoint3.y;
                            OverlayManager.getInstance().getSnapPoint().visible = true;
                            mapView.invalidateDrawView();
                            params.topMargin = newPoint3.y - touchedObj.getHeight() / 2;
                            params.leftMargin = newPoint3.x - touchedObj.getWidth() / 2;
                            touchedObj.setLayoutParams(params);
                            newPosition = intersectCoord;

                        }
                    }

                    // Uses a clone of the snapped, aligned or intersected position, and falls back
                    // to the raw centre when all three found nothing.
                    moveGripToPosition(point, (newPosition != null) ? newPosition.clone() : currentPosition);
                }
                mapView.invalidate();
                break;
            }

            // Records the press position for the move deltas. Picking a point grip hides the side
            // grips, while dragging a side grip keeps them.
            case MotionEvent.ACTION_DOWN: {
                touchedObj.setLayoutParams(params);
                sx = x.getX();
                sy = x.getY();

                if( !(touchedObj instanceof SideGripPoint)) GripManager.hideSideGrips();
                break;
            }

            // A side grip commits both end grips it refers to and shows the side and point grips
            // again. Any other grip commits only itself, hides the snap marker and shows the side
            // grips again.
            case MotionEvent.ACTION_UP: {
                if( touchedObj instanceof SideGripPoint ) {
                    SideGripPoint sideGrip = (SideGripPoint)touchedObj;
                    mapView.setGripPosition(sideGrip.firstGrip);
                    mapView.setGripPosition(sideGrip.secondGrip);
                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);
                } else {
                    if( touchedObj instanceof GripPoint ) {
                        mapView.setGripPosition((GripPoint)touchedObj);
                    }

                    OverlayManager.getInstance().getSnapPoint().visible = false;
                    GripManager.showSideGrips(this);
                }
                mapView.invalidateDrawView();
                break;
            }

        }
        // Returning true consumes every event, including actions not handled above. Returning true
        // on ACTION_DOWN is what makes Android keep delivering the later move and up events to
        // this listener.
        return true;
    }

    /**
     * Forwards to the GL view, and does nothing without one.
     */
    @Override
    public void moveGripToPosition(GripPoint point, Coordinate position) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.moveGripToPosition(point, position);
        }
    }

    ////////// Commands ///////////////

    public BaseAction getActiveAction() {
        // The active tool action is held by the OverlayManager singleton, not by this fragment.
        return OverlayManager.getInstance().getActiveAction();
    }
    @Override
    public int getCurrentColor() {
        // The current colour is static in MapValues, so every map component shares it.
        return MapValues.currentColor;
    }
    @Override
    public void setCurrentColor(int tableType) {
        MapValues.currentColor = tableType;
    }

    /**
     * Shows the current colour when nothing is selected, the shared colour when every selected
     * item has the same one, and 0 when they differ. For example, selected colours 5, 5, 7 stop at
     * the third item and show 0.
     */
    public final void updateColorButton() {
        int currentColor = this.getCurrentColor();
        if( selectedObjects != null && selectedObjects.size() > 0){
            currentColor =  ((ComplexMapItem) selectedObjects.get(0)).getColor();

            if( selectedObjects.size()  > 1 ){
                for( int i = 1; i < selectedObjects.size(); i++){
                    if( currentColor != ((ComplexMapItem) selectedObjects.get(i)).getColor()) {
                        currentColor = 0;
                        break;
                    }
                }
            }
        }

        // The colour button is looked up in the activity's layout and updated only if present.
        ColorButton colorButton = (ColorButton)getActivity().findViewById(R.id.colorButton);
        if( colorButton != null ) colorButton.setColor(currentColor);
    }
    @Override
    public void setCurrentSurfaceTriangle(int i) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setCurrentSurfaceTriangle(i);
        }

    }

    /**
     * Text and line visibility flags go only to the GL view.
     */
    @Override
    public void setDrawTexts(boolean drawTextPoints, boolean drawLines, boolean drawTextLines, boolean drawAreas) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setDrawTexts(drawTextPoints, drawLines, drawTextLines, drawAreas);
        }
    }

    //////////  updateItem //////////////

    @Override
    public void updateDbItem(final MapItem item) {
        // Database observer callbacks are dropped when the fragment is detached or the item is
        // null. Otherwise the view update is posted with runOnUiThread, which runs at once when
        // already on the UI thread.
        if( getActivity() == null || item == null ) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateItem(item);
            }
        });
    }

    @Override
    public void removeDbComplex(final ComplexMapItem item) {
        if( getActivity() == null || item == null ) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeComplex(item);
            }
        });

    }

    @Override
    public void removeDbItem(final MapItem item) {
        if( getActivity() == null || item == null ) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deletePoint(item);
            }
        });

    }

    /**
     * Unlike the Db callbacks, this and the following update methods act on the calling thread
     * directly.
     */
    @Override
    public void updateComplex(final ComplexMapItem item) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.updateComplex(item);
    }

    /**
     * Both views are updated so points and their texts stay consistent.
     */
    @Override
    public void updateItem(final MapItem item){
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.updateItem(item);
        if( _mViewTexts != null ) _mViewTexts.updateItem(item);

    }
    @Override
    public void removeComplex(final ComplexMapItem item){
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.removeComplex(item);
    }

    @Override
    public void deletePoint(MapItem item) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.deletePoint(item);
        if( _mViewTexts != null ) _mViewTexts.deletePoint(item);
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onTouchMove() {
    }

    //////////  MapInteractions /////////

    @Override
    public void zoomMenu() {
        // Labels are passed through __ for translation. Choice 0 zooms to all points and choice 1
        // to all including location.
        CharSequence[] items = new CharSequence[]{ __("Zoom All Points"), __("Zoom All With Location")} ;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if( item == 0 ) zoomAllPoints();
                else if ( item == 1 ) zoomAll();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The GL view and the text canvas zoom together so labels stay over their points.
     */
    @Override
    public void zoomIn() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomIn();
        if( _mViewTexts != null ) _mViewTexts.zoomIn();
    }

    @Override
    public void zoomOut() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomOut();
        if( _mViewTexts != null ) _mViewTexts.zoomOut();
        // Zooming out also forces a full redraw of both views, which zoomIn does not do.
        invalidateAll();
    }

    /**
     * Reads _mView directly rather than through getMapView, so it redraws without applying pending
     * points.
     */
    @Override
    public void invalidateAll(){
        if( _mView != null ) {
            _mView.invalidate2();
            _mView.invalidateDrawView();
        }
        if( _mViewTexts != null ) _mViewTexts.invalidate();
    }

    /**
     * Zooms both views to their full extent.
     */
    @Override
    public void zoomAll() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomAll();
        if( _mViewTexts != null ) _mViewTexts.zoomAll();
    }

    @Override
    public void zoomAllPoints() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomAllPoints();
        if( _mViewTexts != null ) _mViewTexts.zoomAllPoints();
    }

    @Override
    public void  setLocationHidden(LocationVisibility locVisible) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.setLocationHidden(locVisible);
    }

    @Override
    public void moveToCurrentLocation() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.moveToCurrentLocation();
    }

    @Override
    public void  setMapListener(MapEventListener _listener) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.setMapListener(_listener);
    }

    /**
     * The listener is cached before forwarding, so a view created later still gets it in
     * onCreateView.
     */
    @Override
    public void setMapItemClickListener(MapItemClickListener map_item_click_listener) {
        _map_item_click_listener = map_item_click_listener;
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.setMapItemClickListener(_map_item_click_listener);
    }

    /**
     * Both views zoom to the same list of points.
     */
    @Override
    public void zoomTo(List points) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomToPoints(points);
        if( _mViewTexts != null ) _mViewTexts.zoomToPoints(points);

    }

    @Override
    public void zoomTo(MapItem item, int iconDroid){

    }

    /**
     * Each view gets its own clone of the item's coordinate, so neither can change the other's
     * copy or the item.
     */
    @Override
    public void zoomTo(MapItem item){
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomTo(item.getCoordinateClone());

        if( _mViewTexts != null ) {
            Coordinate c = item.getCoordinateClone();
            _mViewTexts.zoomTo(c);

        }

    }


    @Override
    public void showCurrentLocation(boolean show) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.showCurrentLocation(show);
    }

    @Override
    public void zoomTarget() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) mapView.zoomTarget();
    }

    @Override
    public void setPoints(List points) {
        // With a view, both views get the points at once. Without one, the points are stored for
        // getMapView, and the other pending fields are cleared, replacing any earlier pending set.
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setPoints(points);
            if( _mViewTexts != null ) _mViewTexts.setPoints(points);
        }
        else {
            _shouldInitMapView      = true;
            _initPoints             = points;
            _initMapComplex         = null;
            _initTriangles          = null;
            _initCompletition       = null;
        }
    }

    @Override
    public void setPoints(final List points, final List mapcomplex, final TriangleMesh triangles, final Runnable completion) {
        // Only the GL view gets the completion; the text canvas is given null, so the completion
        // is not handed to both views.
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setPoints(points, mapcomplex, triangles, completion);
            if( _mViewTexts != null ) _mViewTexts.setPoints(points, mapcomplex, triangles, null);
        }
        else if( initCompletion == null ){
            // This deferral differs from setPoints(List): it is replayed in onStart instead of in
            // getMapView.
            initCompletion = new Runnable() {
                @Override
                public void run() {
                    setPoints(points, mapcomplex, triangles, completion);
                }
            };
        }
    }


    /**
     * Returns 0 when no view exists.
     */
    @Override
    public int getPositionTracking() {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            return mapView.getPositionTracking();
        }
        return 0;
    }

    @Override
    public void setPositionTracking(int val) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setPositionTracking(val);
        }
    }

    @Override
    public void setPositionAndDirection(double lat, double lon, double angle) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setPositionAndDirection(lat, lon , angle);
        }
    }

    @Override
    public void setTsPositionAndDirection(double lat, double lon, double angle, boolean trigger1, double speed, double turnSpeed, boolean trigger2) {
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            mapView.setTsPositionAndDirection(lat, lon, angle, trigger1, speed, turnSpeed, trigger2);
        }
    }

    @Override
    public void setNorthDirection(float v) {
    }

    @Override
    public float getMapScale() {
        DrawMapOpenGL mapView = getMapView();
        // the view's scale is queried but not passed on; callers always get 0
        if( mapView != null ) mapView.getMapScale();
        return 0.0f;
    }


    @Override
    public double getSnapSize() {
        // The snap radius halves with each unit of scale: scale 0 gives 20, scale 1 gives 10, and
        // scale 2 gives 5.
        return 20.0/Math.pow(2.0, getMapScale());
    }

    ///////// SnapPoint ///////////

    @Override
    public void hideSnapPoint(){
        // getMapView is called twice, and a pending point set is applied by the first call.
        if( this.getMapView() != null ) this.getMapView().hideSnapPoint();
    }

    @Override
    public void  showSnapPoint(float x, float y){
        // The marker is shown through the OverlayManager singleton, and only when a GL view
        // exists.
        if( this.getMapView() != null ) {
            OverlayManager.getInstance().showSnapPoint(getActivity(), x, y);
        }
    }

    ///////////// Snap ///////////////////

    @Override
    public Coordinate snap(Coordinate point) {
        // Returns null without a view. The asynchronous snap then skips its callback.
        DrawMapOpenGL mapView = getMapView();
        if( mapView != null ) {
            return mapView.snap(point);
        }
        return  null;
    }

    @Override
    public double getTextSize() {
        // Prefers the text canvas's size, then the GL view's, and falls back to 1.0 when neither
        // exists.
        return (_mViewTexts != null) ? _mViewTexts.getTextSize() : (getMapView() != null) ? getMapView().getTextSize() : 1.0;
    }

    /**
     * Returning false leaves osmdroid scroll and zoom events unconsumed. The GL views handle their
     * own gestures.
     */
    @Override
    public boolean onScroll(ScrollEvent scrollEvent) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent zoomEvent) {
        return false;
    }

    /**
     * Gives the button of the active action its selected image and the other tool buttons their
     * plain image. The line and area actions hide the status view, and the line, poly and text
     * actions show a hint toast. Every branch then makes the line, poly and area buttons visible,
     * removes the info button and refreshes the colour button.
     */
    public void updateInterface(){
        // Every view here is looked up in the activity, so nothing is done when detached.
        if( getActivity() == null ) return;
        BaseAction action = getActiveAction();
        if (action instanceof ScrLine) {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.selbtn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
            // The toast requires the activity to be a JavadActivity.
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
            ((JavadActivity)getActivity()).showToastLong(
                    "Pick points on map to measure distance");
        } else if (action instanceof ScrArea) {
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.selbtn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
        } else if (action instanceof PolyAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);

            ((JavadActivity)getActivity()).showToastLong(
                    "Pick points on map to add line");
        } else if (action instanceof TextAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.selbtn_text);

            ((JavadActivity)getActivity()).showToastLong(
                    "Pick points on map to add text");
        } else {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton)).setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton)).setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton)).setImageResource(R.drawable.btn_text);
        }
        // These visibility changes run after every branch, whatever the action.
        if (getActivity().findViewById(R.id.lineButton) != null)
            ((ImageView) getActivity().findViewById(R.id.lineButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.polyButton) != null)
            ((ImageView) getActivity().findViewById(R.id.polyButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.areaButton) != null)
            ((ImageView) getActivity().findViewById(R.id.areaButton)).setVisibility(View.VISIBLE);
        // GONE removes the info button from the layout entirely, unlike INVISIBLE.
        if (getActivity().findViewById(R.id.infoButton) != null)
            getActivity().findViewById(R.id.infoButton).setVisibility(View.GONE);

        // Runs last so the colour button reflects the current selection after the tool buttons are
        // set.
        updateColorButton();
    }
}
