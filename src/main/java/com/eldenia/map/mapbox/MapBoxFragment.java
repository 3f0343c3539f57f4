/*
 * Implements the map component, location and stakeout interfaces on a Mapbox MapView that the
 * fragment creates itself and drives through its lifecycle callbacks. Callers hand it lists of
 * point and complex items, which are kept in mPoints and mComplexObjects and redrawn from there
 * whenever the annotation managers exist, so data set early survives until the style has loaded.
 * Map coordinates go through toLatLng with the ConvertAndFormat from getCAF, and screen positions
 * come from the map's projection, so most methods do nothing or return null while map is null.
 * Selection, snapping and grip placement work in screen pixels through convertToScreen, while
 * position, stake target and stake overlays live in MapLocationObject, MapStakeoutObject and
 * OverlayManager, after which the overlay view is redrawn.
 */
package com.eldenia.map.mapbox;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.eldenia.map.MapLocationObject;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapStakeoutObject;
import com.eldenia.map.MapValues;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Circle;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions;
import com.mapbox.mapboxsdk.plugins.annotation.Line;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Map fragment on the Mapbox SDK. Points are drawn as circles with text labels, complex objects
 * as lines (one manager per line type), text objects as labels; the current position, the stake
 * target and the edit overlays are drawn by the draw view through convertToScreen. MapReadyCallback
 * builds the annotation managers each time a style loads and then draws the stored data.
 */
public class MapBoxFragment extends Fragment implements MapComponent, MapLocationServices, StakeoutComponent {

    /**
     * Placeholder: a Mapbox access token is set at build time by whoever ships this provider.
     */
    public final String MAPBOX_ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    /**
     * MAP, SATELLITE or HYBRID, from the map settings.
     */
    public String _mapType = "MAP";

    /**
     * Created in onCreateView and nulled in onDestroyView; the lifecycle methods forward to it
     * only while it exists.
     */
    public MapView mMapView;
    /**
     * Nulled in onDestroyView; while null, projection, camera and snapshot calls are skipped and
     * conversions to and from the screen return null.
     */
    public MapboxMap map;
    public Style mapStyle;

    /**
     * Point circles; updateItems draws nothing unless both this and symbolManager exist.
     */
    public CircleManager circleManager;
    /**
     * Point labels, drawn at the same position as their circles.
     */
    public SymbolManager symbolManager;
    /**
     * Labels of text objects, complex type 3; updateComplexArray clears it whole each time.
     */
    public SymbolManager symbolManager2;
    /**
     * The total station marker; setTsPositionAndDirection clears it before each redraw.
     */
    public SymbolManager locationManager;
    /**
     * Solid complex lines, also the manager for any line type other than 1, 2 or 3.
     */
    public LineManager complexManager;
    /**
     * Line types 1, 2 and 3 in getLineType go to the dotted, dashed and dash-dot managers in that
     * order.
     */
    public LineManager dotComplexManager;
    public LineManager dashComplexManager;
    public LineManager dashdotComplexManager;
    /**
     * Holds the stake line and the total station line; drawStakeLine deletes everything in it.
     */
    public LineManager stakeoutManager;

    /**
     * Point circles and labels, each to the map item it shows; taps on them go to the item click
     * listener.
     */
    public HashMap itemMap = new HashMap();
    /**
     * The managers the click listeners were last added to; new managers come with each style.
     */
    public Object _clickManager;

    /**
     * The lines of complex objects, each to the manager that drew it.
     */
    public HashMap _complexLines = new HashMap();

    /**
     * The caller's list itself is kept; updateItem and deletePoint change it in place, so the
     * caller sees the change.
     */
    public List mPoints;
    /**
     * Redrawn in full by updateComplex and removeComplex, and searched by selectAtPoint and snap.
     */
    public List mComplexObjects;
    /**
     * Needed by setCurrentSurfaceTriangle to look up the corners of a triangle id.
     */
    public TriangleMesh m_triangles;
    /**
     * Completion handed to setPoints before the view existed; onCreateView passes it on to the
     * ready callback and clears it.
     */
    public Runnable _pendingCompletion;
    /**
     * Null until the first addToSelection; membership uses contains and remove, so it follows
     * equals of the items.
     */
    public ArrayList selectedObjects;

    /**
     * Receives the visible region in onPause.
     */
    public MapEventListener mListener;
    /**
     * When null, taps fall back to the activity if it implements MapItemClickListener.
     */
    public MapItemClickListener _map_item_click_listener;
    /**
     * When null, getCAF uses the ConvertAndFormat singleton.
     */
    public ConvertAndFormat _cws;

    /**
     * Which texts labelFor puts under each point; only the name is on by default.
     */
    public boolean _drawNames = true, _drawCodes = false, _drawHeights = false, _drawDescriptions = false;
    /**
     * 0 does not follow the position; 1 and 2 are read by setPositionAndDirection.
     */
    public int mPositionTracking = 0;
    /**
     * Set by showCurrentLocation; setPositionAndDirection copies it into the location's visibility
     * on each fix.
     */
    public boolean _showCurrentPosition = true;
    public boolean _isStakeoutMode = false;
    public int _stakeoutType = 0;

    /**
     * Translates through the host when it is a JavadActivity; otherwise, or when detached, the
     * text comes back unchanged.
     */
    public String __(String str) {
        FragmentActivity act = getActivity();
        if (act instanceof JavadActivity) return ((JavadActivity) act).__(str);
        return str;
    }

    /**
     * Every coordinate conversion in the fragment goes through this, so a converter set later
     * takes effect on the next redraw.
     */
    public ConvertAndFormat getCAF() {
        return _cws != null ? _cws : ConvertAndFormat.getInstance();
    }

    ////////// lifecycle //////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background type is read from the shared map settings each time the view is built.
        _mapType = MapSettings.MapBoxMapBackground2String(MapSettings.getInstance().getMapBoxMapBackgroundType());
        // The Mapbox singleton has to be set up before a MapView is constructed.
        Mapbox.getInstance(getActivity(), MAPBOX_ACCESS_TOKEN);
        mMapView = new MapView(getActivity());
        // The saved state is forwarded so the view can restore its camera.
        mMapView.onCreate(savedInstanceState);
        // The managers are built when the map is ready; data set before this view existed is
        // drawn then, and its completion runs.
        mMapView.getMapAsync(new MapReadyCallback(this, m_triangles, _pendingCompletion));
        // Cleared so the completion is handed to exactly one ready callback.
        _pendingCompletion = null;
        return mMapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view may not exist yet, or may already be gone after onDestroyView.
        if (mMapView != null) mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    /**
     * Saves the visible region to the listener, so the next map opens on it.
     */
    @Override
    public void onPause() {
        // The region is taken from the view's two opposite corners through the projection.
        if (mListener != null && mMapView != null) {
            Coordinate nw = convertToMap(new Point(0, 0));
            Coordinate se = convertToMap(new Point(mMapView.getWidth(), mMapView.getHeight()));
            // min and max order the corners; with the map turned, the top left corner need not be
            // the north-west one, yet the region still gets north, west, south and east in that
            // order.
            if (nw != null && se != null)
                mListener.setMapRegion(new MapRegion(Math.max(nw.lat(), se.lat()), Math.min(nw.lon(), se.lon()),
                        Math.min(nw.lat(), se.lat()), Math.max(nw.lon(), se.lon())));
        }
        // The region is read before the view pauses.
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMapView != null) mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // After this the map and projection are gone, so all map calls become no-ops until a new
        // view exists.
        if (mMapView != null) mMapView.onDestroy();
        mMapView = null;
        map = null;
        super.onDestroyView();
    }

    ////////// data //////////

    @Override
    public void setPoints(List points) {
        // Only the points are redrawn; complex objects and triangles are left as they are.
        mPoints = points;
        updateItems(points);
    }

    /**
     * Replaces all data; the map reloads its style and draws everything anew, then runs the
     * completion.
     */
    @Override
    public void setPoints(List points, List complexes, TriangleMesh triangles, Runnable completion) {
        // All three lists are stored first so the ready callback and later redraws use them.
        mPoints = points;
        mComplexObjects = complexes;
        m_triangles = triangles;
        // With no view yet only the completion is kept; onCreateView then starts the load with the
        // stored triangles.
        if (mMapView != null) mMapView.getMapAsync(new MapReadyCallback(this, triangles, completion));
        else _pendingCompletion = completion;
    }

    /**
     * Draws each visible point as a circle with its label; both answer taps.
     */
    public void updateItems(List items) {
        // Before the managers exist the points stay in mPoints only and are drawn once the
        // managers have been built.
        if (circleManager == null || symbolManager == null) return;
        circleManager.deleteAll();
        symbolManager.deleteAll();
        itemMap.clear();
        // Click listeners are added once per manager; a new style brings new managers, which then
        // get their own listeners.
        if (_clickManager != circleManager) {
            _clickManager = circleManager;
            circleManager.addClickListener(new OnCircleClickListener() {
                @Override
                public boolean onAnnotationClick(Circle circle) {
                    // Taps on annotations that are not in itemMap give null, which onItemClick
                    // turns down.
                    return onItemClick(itemMap.get(circle));
                }
            });
            symbolManager.addClickListener(new OnSymbolClickListener() {
                @Override
                public boolean onAnnotationClick(Symbol symbol) {
                    return onItemClick(itemMap.get(symbol));
                }
            });
        }
        // A null list still clears the map, leaving no points drawn.
        if (items == null) return;
        // Converts the colour int to the colour string that the circle options take.
        String pointColor = PropertyFactory.lineColor(Color.BLUE).value;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof PointMapItem)) continue;
            PointMapItem item = (PointMapItem) items.get(i);
            // Hidden points and points whose position cannot be converted are left out.
            if (!item.isVisible()) continue;
            LatLng ll = toLatLng(item.getCoordinateClone());
            if (ll == null) continue;
            // Each circle and each label maps to its item, so a tap on either opens the same item.
            itemMap.put(circleManager.create(new CircleOptions().withLatLng(ll)
                    .withCircleRadius(5.0f).withCircleColor(pointColor)), item);
            String label = labelFor(item);
            // An empty label, as when every text switch is off, creates no symbol.
            if (label.length() > 0)
                itemMap.put(symbolManager.create(new SymbolOptions().withLatLng(ll).withTextField(label)
                        .withTextSize(12.0f).withTextOffset(new Float[]{0.0f, 1.2f})), item);
        }
    }

    /**
     * Returns true to consume the tap only when a listener received it; a non-item or a missing
     * listener lets the map handle it.
     */
    public boolean onItemClick(Object item) {
        if (!(item instanceof MapItem)) return false;
        MapItemClickListener listener = _map_item_click_listener;
        if (listener == null && getActivity() instanceof MapItemClickListener)
            listener = (MapItemClickListener) getActivity();
        if (listener == null) return false;
        listener.onMapItemWindowClick((MapItem) item);
        return true;
    }

    /**
     * The texts chosen by setDrawTexts, one a line: name, code, height, description.
     */
    public String labelFor(PointMapItem item) {
        // Example: names and codes on, name P1 and code TREE give P1, newline, TREE.
        ArrayList<String> parts = new ArrayList<String>();
        if (_drawNames && item.getName() != null && item.getName().length() > 0) parts.add(item.getName());
        if (_drawCodes && item.getCode() != null && item.getCode().length() > 0) parts.add(item.getCode());
        if (_drawHeights) {
            Coordinate c = item.getCoordinateClone();
            // The height appears only when the position converts to the grid, in the units
            // ConvertAndFormat formats.
            if (c != null && getCAF().toCWSGrid(c)) parts.add(getCAF().heightToStringWithUnits(c.h()));
        }
        if (_drawDescriptions && item.getComment() != null && item.getComment().length() > 0) parts.add(item.getComment());
        return android.text.TextUtils.join("\n", parts);
    }

    /**
     * Draws every visible complex object: text objects as labels, circles as rings, the others as
     * lines (polygons closed) in the manager of their line type. Selected objects are drawn gray
     * and wider.
     */
    public void updateComplexArray(List complexes) {
        // Before the managers exist nothing is drawn; mComplexObjects keeps the data for later.
        if (complexManager == null) return;
        // Only the lines drawn here are removed: the triangle outlines share the solid manager.
        // Lines of managers replaced by a new style went with their managers.
        for (Object line : _complexLines.keySet()) {
            Object manager = _complexLines.get(line);
            if (manager == complexManager || manager == dotComplexManager
                    || manager == dashComplexManager || manager == dashdotComplexManager)
                ((LineManager) manager).delete((Line) line);
        }
        _complexLines.clear();
        // Text labels have their own manager, so clearing them all is enough.
        if (symbolManager2 != null) symbolManager2.deleteAll();
        if (complexes == null) return;
        for (int i = 0; i < complexes.size(); i++) {
            // Every entry must be a ComplexMapItem, or the cast throws.
            ComplexMapItem item = (ComplexMapItem) complexes.get(i);
            // Hidden objects and objects with no vertices are skipped.
            if (!item.isVisible() || item.getVertices() == null || item.getVertices().size() == 0) continue;
            // Type 3 is shown as its name at the first vertex, coloured like the object.
            if (item.getType() == 3) {
                LatLng ll = toLatLng(((PointMapItem) item.getVertices().get(0)).getCoordinateClone());
                if (ll != null && symbolManager2 != null && item.getName() != null)
                    symbolManager2.create(new SymbolOptions().withLatLng(ll).withTextField(item.getName())
                            .withTextColor(PropertyFactory.lineColor(item.getColor()).value));
                continue;
            }
            // Type 4 is drawn as the ring ringOf builds; other types use their vertices as they
            // are.
            List<LatLng> latLngs = item.getType() == 4 ? ringOf(item) : latLngsOf(item.getVertices());
            // Type 2 is closed by repeating the first point: three vertices give four LatLngs;
            // with two it stays open.
            if (item.getType() == 2 && latLngs.size() > 2) latLngs.add(latLngs.get(0));
            // A single vertex, or vertices that cannot be converted, cannot form a line.
            if (latLngs.size() < 2) continue;
            boolean selected = selectedObjects != null && selectedObjects.contains(item);
            LineManager manager = item.getLineType() == 1 ? dotComplexManager
                    : item.getLineType() == 2 ? dashComplexManager
                    : item.getLineType() == 3 ? dashdotComplexManager : complexManager;
            // A width of zero or less becomes 2; selected objects are 3 wider, so the default
            // gives 5.
            float width = item.getLineWidth() > 0 ? item.getLineWidth() : 2.0f;
            Line line = manager.create(new LineOptions().withLatLngs(latLngs)
                    .withLineColor(PropertyFactory.lineColor(selected ? Color.GRAY : item.getColor()).value)
                    .withLineWidth(selected ? width + 3.0f : width));
            // Recorded so the next redraw deletes just these lines from their managers.
            _complexLines.put(line, manager);
        }
    }

    /**
     * Non-point and unconvertible vertices are dropped, so the result can be shorter than the
     * input.
     */
    public List<LatLng> latLngsOf(List vertices) {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        for (int i = 0; i < vertices.size(); i++) {
            LatLng ll = vertices.get(i) instanceof PointMapItem
                    ? toLatLng(((PointMapItem) vertices.get(i)).getCoordinateClone()) : null;
            if (ll != null) list.add(ll);
        }
        return list;
    }

    /**
     * A circle object: its first vertex is the centre and getAngle() the radius in grid units.
     */
    public List<LatLng> ringOf(ComplexMapItem item) {
        // Returns an empty list when the centre is missing, the radius is not positive or the grid
        // conversion fails.
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        Coordinate center = ((PointMapItem) item.getVertices().get(0)).getCoordinateClone();
        double radius = item.getAngle();
        if (center == null || radius <= 0 || !getCAF().toCWSGrid(center)) return list;
        // 73 points in steps of 5 degrees; k = 72 is a full turn and lands on the first point,
        // closing the ring.
        for (int k = 0; k <= 72; k++) {
            double a = k * Math.PI / 36.0;
            Coordinate c = center.clone();
            // North uses cos and east sin, so k = 0 is due north of the centre; a radius of 10 at
            // k = 18 gives the point 10 east.
            c.setN(center.n() + radius * Math.cos(a));
            c.setE(center.e() + radius * Math.sin(a));
            LatLng ll = toLatLng(c);
            if (ll != null) list.add(ll);
        }
        return list;
    }

    @Override
    public void updateItem(MapItem item) {
        // Nothing happens until a point list has been set.
        if (mPoints == null || item == null) return;
        int idx = indexOfItem(item);
        // A known item is replaced where it stands; an unknown one is appended.
        if (idx != -1) mPoints.set(idx, item);
        else mPoints.add(item);
        updateItems(mPoints);
    }

    @Override
    public void deletePoint(MapItem item) {
        if (mPoints == null || item == null) return;
        int idx = indexOfItem(item);
        if (idx != -1) mPoints.remove(idx);
        updateItems(mPoints);
    }

    /**
     * Items match by database id and type, not by identity; every entry must be a MapItem.
     */
    public int indexOfItem(MapItem item) {
        for (int i = 0; i < mPoints.size(); i++) {
            MapItem poi = (MapItem) mPoints.get(i);
            if (poi.getDbId() == item.getDbId() && poi.getDbType() == item.getDbType()) return i;
        }
        return -1;
    }

    @Override
    public void updateComplex(ComplexMapItem complexMapItem) {
        // The argument is not used: the whole mComplexObjects list is redrawn, so the changed
        // object must already be in it.
        updateComplexArray(mComplexObjects);
    }

    @Override
    public void removeComplex(ComplexMapItem complexMapItem) {
        // Only the selection and the drawing are updated; the object stays drawn while it remains
        // in mComplexObjects.
        if (selectedObjects != null) selectedObjects.remove(complexMapItem);
        updateComplexArray(mComplexObjects);
    }

    @Override
    public void setMapListener(MapEventListener mapListener) {
        mListener = mapListener;
    }

    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {
        _map_item_click_listener = listener;
    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat convertAndFormat) {
        _cws = convertAndFormat;
    }

    @Override
    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights, boolean drawDescriptions) {
        _drawNames = drawNames;
        _drawCodes = drawCodes;
        _drawHeights = drawHeights;
        _drawDescriptions = drawDescriptions;
        // Only point labels depend on these switches, so only points are redrawn.
        updateItems(mPoints);
    }

    ////////// conversion //////////

    /**
     * The WGS84 position of c, or null when it cannot be converted.
     */
    public LatLng toLatLng(Coordinate c) {
        // A null coordinate gives null, so callers can pass getCoordinateClone results unchecked.
        if (c == null) return null;
        // The conversion runs on c.clone(), not on c itself.
        Coordinate w = c.clone();
        if (!getCAF().toWGS84(w)) return null;
        // LatLng throws on out-of-range values; that case gives null as well.
        try {
            return new LatLng(w.lat(), w.lon());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null before the map is ready, or for an object that is not a Coordinate or PointMapItem.
     */
    @Override
    public Point convertToScreen(Object obj) {
        // Accepts a Coordinate or a PointMapItem; anything else gives null.
        Coordinate c = obj instanceof Coordinate ? (Coordinate) obj
                : obj instanceof PointMapItem ? ((PointMapItem) obj).getCoordinateClone() : null;
        LatLng ll = toLatLng(c);
        if (ll == null || map == null) return null;
        PointF p = map.getProjection().toScreenLocation(ll);
        // Pixel positions are truncated to whole pixels.
        return new Point((int) p.x, (int) p.y);
    }

    @Override
    public Coordinate convertToMap(Point point) {
        if (map == null || point == null) return null;
        LatLng ll = map.getProjection().fromScreenLocation(new PointF(point.x, point.y));
        // The result is a WGS84 coordinate with height 0.
        return Coordinate.WGS84Coordinate(ll.getLatitude(), ll.getLongitude(), 0);
    }

    public float dpToPx(float dp) {
        // Example: 20 dp on a density 2 screen is 40 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    ////////// selection and snap //////////

    @Override
    public List getSelectedObjects() {
        // The live list is returned, and it is null before the first addToSelection.
        return selectedObjects;
    }

    /**
     * Toggles the object's selection; null clears the selection. Grips follow the selection.
     */
    @Override
    public void addToSelection(ComplexMapItem item) {
        // Example: adding A, then B, then A again leaves just B selected.
        if (selectedObjects == null) selectedObjects = new ArrayList();
        if (item == null) selectedObjects.clear();
        else if (selectedObjects.contains(item)) selectedObjects.remove(item);
        else selectedObjects.add(item);
        // The redraw shows the new selection in gray and wider.
        updateComplexArray(mComplexObjects);
        updateGrips();
    }

    /**
     * Adds the grip views of the selection to the draw view, centred on their vertices.
     */
    public void updateGrips() {
        // Grips need the activity for their views and for the draw view.
        if (getActivity() == null) return;
        ArrayList gripPoints = GripManager.getGripPoints(selectedObjects, getActivity());
        ViewGroup drawView = (ViewGroup) getActivity().findViewById(R.id.drawView);
        Fragment tools = getActivity().getSupportFragmentManager().findFragmentByTag("maptools");
        for (int i = 0; gripPoints != null && i < gripPoints.size(); i++) {
            GripPoint gp = (GripPoint) gripPoints.get(i);
            Point p = gp == null ? null : convertToScreen(gp.getCoordinate());
            if (p == null) continue;
            // Grips are 60 by 60 px, so a margin of minus 30 centres each on its vertex.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 60);
            params.leftMargin = p.x - 30;
            params.topMargin = p.y - 30;
            // Grips already attached, or hidden with GONE, are not added again.
            if (gp.getParent() == null && gp.getVisibility() != View.GONE && drawView != null)
                drawView.addView(gp, params);
            // Touches on the grips go to the tools fragment tagged maptools when it can take them.
            if (tools instanceof View.OnTouchListener) gp.setOnTouchListener((View.OnTouchListener) tools);
        }
        GripManager.showSideGrips(this);
    }

    /**
     * The first complex object drawn within 20 dp of the coordinate on screen, or null.
     */
    @Override
    public ComplexMapItem selectAtPoint(Coordinate coordinate) {
        // Hit testing is done on screen, so the 20 dp tolerance is the same at every zoom.
        Point p = convertToScreen(coordinate);
        if (p == null || mComplexObjects == null) return null;
        double tolerance = dpToPx(20);
        for (int i = 0; i < mComplexObjects.size(); i++) {
            ComplexMapItem item = (ComplexMapItem) mComplexObjects.get(i);
            if (!item.isVisible() || item.getVertices() == null) continue;
            ArrayList<Point> pts = new ArrayList<Point>();
            // Circles are tested along their drawn ring, not by their vertices.
            List vertices = item.getType() == 4 ? toCoordinates(ringOf(item)) : item.getVertices();
            for (int k = 0; k < vertices.size(); k++) {
                Point q = convertToScreen(vertices.get(k));
                if (q != null) pts.add(q);
            }
            // Polygons get their closing edge here too.
            if (item.getType() == 2 && pts.size() > 2) pts.add(pts.get(0));
            // An object with a single point on screen is hit within the tolerance of that point.
            if (pts.size() == 1 && Math.hypot(pts.get(0).x - p.x, pts.get(0).y - p.y) < tolerance) return item;
            // Objects are tested in list order, and the first hit is returned.
            for (int k = 0; k + 1 < pts.size(); k++)
                if (distanceToSegment(p, pts.get(k), pts.get(k + 1)) < tolerance) return item;
        }
        return null;
    }

    /**
     * The heights are set to 0; only the screen position matters here.
     */
    public List toCoordinates(List<LatLng> latLngs) {
        ArrayList list = new ArrayList();
        for (LatLng ll : latLngs) list.add(Coordinate.WGS84Coordinate(ll.getLatitude(), ll.getLongitude(), 0));
        return list;
    }

    /**
     * Example: p (5, 5) and segment (0, 0) to (10, 0) give t = 0.5, nearest (5, 0), distance 5.
     */
    public static double distanceToSegment(Point p, Point a, Point b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double len2 = dx * dx + dy * dy;
        // A segment of zero length gives t = 0, the distance to a.
        double t = len2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
        // t is clamped, so for p (15, 3) t = 1.5 becomes 1 and the distance is that to (10, 0),
        // about 5.83.
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    @Override
    public void selectAtPoint(Coordinate coordinate, SelectionRunnable runnable) {
        // The result is passed on at once on the calling thread, null included.
        if (runnable != null) runnable.run(selectAtPoint(coordinate));
    }

    /**
     * The point or complex vertex nearest on screen within 35 dp, or null.
     */
    @Override
    public Coordinate snap(Coordinate rawPoint) {
        // Distances are screen pixels, so the 35 dp radius is the same at every zoom.
        Point p = convertToScreen(rawPoint);
        if (p == null) return null;
        ArrayList candidates = new ArrayList();
        // Points come first, then the vertices of every complex object, visible or not.
        if (mPoints != null) candidates.addAll(mPoints);
        if (mComplexObjects != null)
            for (int i = 0; i < mComplexObjects.size(); i++)
                if (((ComplexMapItem) mComplexObjects.get(i)).getVertices() != null)
                    candidates.addAll(((ComplexMapItem) mComplexObjects.get(i)).getVertices());
        Coordinate nearest = null;
        double minD = dpToPx(35);
        for (int i = 0; i < candidates.size(); i++) {
            // Anything that is not a PointMapItem cannot be snapped to.
            if (!(candidates.get(i) instanceof PointMapItem)) continue;
            Point q = convertToScreen(candidates.get(i));
            if (q == null) continue;
            double d = Math.hypot(q.x - p.x, q.y - p.y);
            // With <= an equally near later candidate wins, so a vertex beats a point at the same
            // spot.
            if (d <= minD) {
                minD = d;
                // A clone of the nearest position is returned, as getCoordinateClone gives it.
                nearest = ((PointMapItem) candidates.get(i)).getCoordinateClone();
            }
        }
        return nearest;
    }

    /**
     * The callback runs on the UI thread, and only when something snaps.
     */
    @Override
    public void snap(Coordinate point, final SelectionRunnable runnable) {
        // The search runs on the calling thread; only the callback is posted.
        final Coordinate c = snap(point);
        // No match, no callback or no activity means the callback never runs.
        if (c == null || runnable == null || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runnable.run(c);
            }
        });
    }

    @Override
    public void showSnapPoint(float x, float y) {
        OverlayManager.getInstance().showSnapPoint(getActivity(), x, y);
    }

    @Override
    public void hideSnapPoint() {
        // Hiding only clears the flag; the redraw removes the mark.
        OverlayManager.getInstance().getSnapPoint().visible = false;
        invalidateDrawView();
    }

    @Override
    public void moveGripToPosition(GripPoint grip, Coordinate coordinate) {
        // Centres the grip on the position using its own measured size.
        Point p = convertToScreen(coordinate);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grip.getLayoutParams();
        // No position, or a grip not laid out yet, leaves it where it is.
        if (p == null || params == null) return;
        params.leftMargin = p.x - grip.getWidth() / 2;
        params.topMargin = p.y - grip.getHeight() / 2;
        grip.setLayoutParams(params);
    }

    public BaseAction getActiveAction() {
        return OverlayManager.getInstance().getActiveAction();
    }

    /**
     * Redraws the overlay view with id drawView and repositions the grips.
     */
    public void invalidateDrawView() {
        // A detached fragment has no draw view to redraw.
        if (getActivity() == null) return;
        View drawView = getActivity().findViewById(R.id.drawView);
        if (drawView != null) {
            // Forced visible, since the position, stake and snap marks are drawn on it.
            drawView.setVisibility(View.VISIBLE);
            drawView.invalidate();
        }
        // Point and side grips are moved along with each redraw.
        GripManager.showPointGrips(this);
        GripManager.showSideGrips(this);
    }

    ////////// scale and zoom //////////

    @Override
    public float getMapScale() {
        // The Mapbox zoom level, or 1 before the map exists.
        return map == null ? 1.0f : (float) map.getCameraPosition().zoom;
    }

    @Override
    public double getSnapSize() {
        // Halves with each zoom level: at zoom 10 it is 20 / 1024, about 0.0195.
        return 20.0 / Math.pow(2, getMapScale());
    }

    @Override
    public double getTextSize() {
        // At zoom 10 this is 40000 / 1024, about 39.
        return 40000.0 / Math.pow(2, getMapScale());
    }

    @Override
    public int getCurrentColor() {
        // Stored in MapValues, so every map shares one current colour.
        return MapValues.currentColor;
    }

    @Override
    public void setCurrentColor(int color) {
        MapValues.currentColor = color;
    }

    @Override
    public boolean supportsArcAction() {
        // The arc drawing action is not offered on this map.
        return false;
    }

    @Override
    public void zoomIn() {
        // Zoom steps are animated; the other camera moves jump.
        if (map != null) map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        if (map != null) map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Fits the map to the given bounds in degrees.
     */
    public void zoomToBounds(double north, double east, double south, double west) {
        if (map == null) return;
        // 50 px of padding is kept around the bounds.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.from(north, east, south, west), 50));
        invalidateDrawView();
    }

    /**
     * Fits the map to the points, complex vertices and area corners in the list; a single
     * position is only centred on.
     */
    @Override
    public void zoomTo(List items) {
        // Only complex objects, points, other map items and LatLng values count; anything else is
        // skipped.
        if (items == null) return;
        ArrayList<LatLng> all = new ArrayList<LatLng>();
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof ComplexMapItem) {
                if (((ComplexMapItem) o).getVertices() != null) all.addAll(latLngsOf(((ComplexMapItem) o).getVertices()));
            } else if (o instanceof PointMapItem) {
                LatLng ll = toLatLng(((PointMapItem) o).getCoordinateClone());
                if (ll != null) all.add(ll);
            } else if (o instanceof MapItem) {
                LatLng ll = toLatLng(((MapItem) o).getCoordinateClone());
                if (ll != null) all.add(ll);
            } else if (o instanceof LatLng) all.add((LatLng) o);
        }
        zoomToLatLngs(all);
    }

    public void zoomToLatLngs(List<LatLng> all) {
        if (map == null || all.size() == 0) return;
        // Starting from the opposite extremes means the first position sets all four bounds.
        double n = -90, s = 90, e = -180, w = 180;
        for (LatLng ll : all) {
            n = Math.max(n, ll.getLatitude());
            s = Math.min(s, ll.getLatitude());
            e = Math.max(e, ll.getLongitude());
            w = Math.min(w, ll.getLongitude());
        }
        // When every position is the same there is no box to fit, so the camera is centred and the
        // zoom kept.
        if (n == s && e == w) map.moveCamera(CameraUpdateFactory.newLatLng(all.get(0)));
        else zoomToBounds(n, e, s, w);
    }

    @Override
    public void zoomAllPoints() {
        // Complex objects and the position are left out.
        zoomTo(mPoints);
    }

    /**
     * Fits points, complex objects and the shown current position.
     */
    @Override
    public void zoomAll() {
        ArrayList all = new ArrayList();
        if (mPoints != null) all.addAll(mPoints);
        if (mComplexObjects != null) all.addAll(mComplexObjects);
        // The position counts only while it is shown.
        if (MapLocationObject.isVisible()) {
            LatLng ll = toLatLng(MapLocationObject.getLocation());
            if (ll != null) all.add(ll);
        }
        zoomTo(all);
    }

    @Override
    public void zoomTo(MapItem mapItem) {
        // For a point this only centres the map, since one position gives no bounds.
        zoomTo(Arrays.asList(mapItem));
    }

    /**
     * Centres on the item at the given zoom level.
     */
    @Override
    public void zoomTo(MapItem mapItem, int zoom) {
        // The camera moves only when the map exists and the item's position converts.
        LatLng ll = mapItem == null ? null : toLatLng(mapItem.getCoordinateClone());
        if (map == null || ll == null) return;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
    }

    @Override
    public void zoomMenu() {
        // Choice 0 fits only the points; choice 1 also fits complex objects and the position.
        CharSequence[] items = new CharSequence[]{__("Zoom All Points"), __("Zoom All With Location")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) zoomAllPoints();
                else if (item == 1) zoomAll();
            }
        });
        builder.create().show();
    }

    /**
     * Turns the map so that the given direction points up.
     */
    @Override
    public void setNorthDirection(float azimuth) {
        // The map bearing is set to the azimuth in degrees; NaN leaves it unchanged.
        if (map != null && !Float.isNaN(azimuth)) map.moveCamera(CameraUpdateFactory.bearingTo(azimuth));
    }

    /**
     * Writes a PNG of the map, its longer side 100 px, once the map has drawn.
     */
    @Override
    public void createSnapshot(final String fileName) {
        if (map == null) return;
        map.snapshot(new MapboxMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // An empty snapshot is dropped, since the scale ratio would divide by zero.
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return;
                // Example: 800 by 600 gives ratio 0.125 and a 100 by 75 image; the aspect ratio is
                // kept.
                float ratio = Math.min(100f / bitmap.getWidth(), 100f / bitmap.getHeight());
                Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.round(ratio * bitmap.getWidth()),
                        Math.round(ratio * bitmap.getHeight()), false);
                try {
                    OutputStream out = FileFunctions.newFileOutputStream(new java.io.File(fileName));
                    // PNG is lossless, so the quality value 90 has no effect on it.
                    small.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                } catch (java.io.IOException e) {
                    // A failed write is only printed; no file is promised.
                    e.printStackTrace();
                }
            }
        });
    }

    ////////// location //////////

    @Override
    public int getPositionTracking() {
        return mPositionTracking;
    }

    @Override
    public void setPositionTracking(int positionTracking) {
        mPositionTracking = positionTracking;
        // Leaving tracking turns the map back to north up.
        if (positionTracking == 0 && map != null) map.moveCamera(CameraUpdateFactory.bearingTo(0));
    }

    @Override
    public void setLocationHidden(LocationVisibility locationVisibility) {
        // Only VISIBLE shows the position; any other value hides it.
        MapLocationObject.setVisible(locationVisibility == LocationVisibility.VISIBLE);
        invalidateDrawView();
    }

    @Override
    public void showCurrentLocation(boolean isShow) {
        _showCurrentPosition = isShow;
        // Turning the position off hides it at once; turning it on waits for the next fix.
        if (!isShow) MapLocationObject.setVisible(false);
        invalidateDrawView();
    }

    @Override
    public void moveToCurrentLocation() {
        // Jumps only to a shown position that converts to a LatLng.
        if (map == null || !MapLocationObject.isVisible() || MapLocationObject.getLocation() == null) return;
        LatLng ll = toLatLng(MapLocationObject.getLocation());
        if (ll != null) map.moveCamera(CameraUpdateFactory.newLatLng(ll));
    }

    /**
     * The draw view shows the position; tracking 1 follows it north up, 2 follows it course up.
     */
    @Override
    public void setPositionAndDirection(double lat, double lon, double direction) {
        // The height is set to 0.
        MapLocationObject.setLocation(lat, lon, 0);
        MapLocationObject.direction = direction;
        // The location shows only while showCurrentLocation allows it.
        MapLocationObject.setVisible(_showCurrentPosition);
        if (map != null && mPositionTracking > 0) {
            moveToCurrentLocation();
            // Course up with no direction, NaN, falls back to north up.
            map.moveCamera(CameraUpdateFactory.bearingTo(mPositionTracking == 2 && !Double.isNaN(direction) ? direction : 0));
        }
        // The stake line starts from the position, so it is redrawn on each fix.
        drawStakeLine();
        invalidateDrawView();
    }

    /**
     * A visible total station gets its marker and a line to the measured position; otherwise both
     * are removed.
     */
    @Override
    public void setTsPositionAndDirection(double stationLat, double stationLon, double direction, boolean visible,
                                          double positionLat, double positionLon, boolean isGPSPosition) {
        // Both managers exist only after the style has loaded.
        if (locationManager == null || stakeoutManager == null) return;
        locationManager.deleteAll();
        // Clears stakeoutManager, which also removes the previous station line, and redraws the
        // stake line.
        drawStakeLine();
        if (!visible) return;
        try {
            LatLng station = new LatLng(stationLat, stationLon);
            locationManager.create(new SymbolOptions().withLatLng(station).withTextField("TS")
                    .withIconRotate((float) direction));
            stakeoutManager.create(new LineOptions().withLatLngs(Arrays.asList(station, new LatLng(positionLat, positionLon)))
                    .withLineColor(PropertyFactory.lineColor(Color.rgb(128, 0, 0)).value).withLineWidth(3.0f));
        } catch (IllegalArgumentException e) {
            // An out-of-range position drops the marker or the line; the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void setLevels(LevelQ levels) {
        // Both the activity and a view with id levelView are needed; otherwise nothing happens.
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (v == null) return;
        // Both inclinations pass through DEG2RAD.Rad2Deg before the view gets them.
        v.setLevels(DEG2RAD.Rad2Deg(levels.getInclinationX()), DEG2RAD.Rad2Deg(levels.getInclinationY()));
        v.invalidate();
    }

    @Override
    public void showLevels(boolean show) {
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        // INVISIBLE keeps the view's space in the layout.
        if (v != null) v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setLevelsSettings(boolean isCalibrated, boolean correctX, boolean correctY, boolean correctZ, double maxAngle) {
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (v == null) return;
        v.setIsCalibrated(isCalibrated);
        v.setCorrectMode(correctX, correctY, correctZ);
        v.setMaximumAngle(maxAngle);
    }

    ////////// stakeout //////////

    @Override
    public void setStakeoutMode(boolean b) {
        _isStakeoutMode = b;
        // Any target is hidden on each switch, so setStakePosition must be called again.
        MapStakeoutObject.setVisible(false);
        drawStakeLine();
    }

    /**
     * Type 0 clears the target.
     */
    @Override
    public void setStakeTargetType(int type) {
        // Changing the type also hides the current target.
        _stakeoutType = type;
        MapStakeoutObject.setVisible(false);
        if (type == 0) OverlayManager.getInstance().clearStakeTarget();
        drawStakeLine();
        invalidateDrawView();
    }

    @Override
    public void setStakePosition(Coordinate target) {
        // A null target, or one that does not convert, leaves the old target in place.
        if (target == null) return;
        Coordinate wgs = target.clone();
        if (!getCAF().toWGS84(wgs)) return;
        // Stored as WGS84 with height 0.
        MapStakeoutObject.setTarget(Coordinate.WGS84Coordinate(wgs.lat(), wgs.lon(), 0));
        MapStakeoutObject.setVisible(true);
        drawStakeLine();
        invalidateDrawView();
    }

    /**
     * Methods 1 and 2 stake a line, 3 and 4 a circle, 5 an arc through three points; the draw
     * view shows it.
     */
    @Override
    public void setStakeLine(int type, Coordinate startPt, Coordinate stripePt, Coordinate gcsPt) {
        // Types other than 1 to 5 only redraw.
        switch (type) {
            case 5:
                OverlayManager.getInstance().setStakeArc(startPt, stripePt, gcsPt);
                break;
            case 3:
            case 4:
                OverlayManager.getInstance().setStakeCircle(startPt, stripePt);
                break;
            case 1:
            case 2:
                OverlayManager.getInstance().setStakeLine(startPt, stripePt);
                break;
            default:
                break;
        }
        invalidateDrawView();
    }

    @Override
    public void setCurrentSurfaceTriangle(int tid) {
        // Without triangles nothing is set, but the view is still redrawn.
        if (m_triangles != null)
            OverlayManager.getInstance().setStakeTriangle(m_triangles.getCoordinatesForTriangle(tid));
        invalidateDrawView();
    }

    /**
     * Fits the current position and the stake target.
     */
    @Override
    public void zoomTarget() {
        // One of the two alone is just centred on; with neither, the camera stays.
        ArrayList<LatLng> all = new ArrayList<LatLng>();
        if (MapLocationObject.isVisible() && MapLocationObject.getLocation() != null) {
            LatLng ll = toLatLng(MapLocationObject.getLocation());
            if (ll != null) all.add(ll);
        }
        if (MapStakeoutObject.isVisible() && MapStakeoutObject.getTarget() != null) {
            LatLng ll = toLatLng(MapStakeoutObject.getTarget());
            if (ll != null) all.add(ll);
        }
        zoomToLatLngs(all);
    }

    /**
     * In stakeout, a line from the current position to the target.
     */
    public void drawStakeLine() {
        if (stakeoutManager == null) return;
        stakeoutManager.deleteAll();
        // The line needs stakeout mode and both ends shown; otherwise it stays cleared.
        if (!_isStakeoutMode || !MapStakeoutObject.isVisible() || !MapLocationObject.isVisible()) return;
        LatLng from = toLatLng(MapLocationObject.getLocation());
        LatLng to = toLatLng(MapStakeoutObject.getTarget());
        if (from == null || to == null) return;
        stakeoutManager.create(new LineOptions().withLatLngs(Arrays.asList(from, to))
                .withLineColor(PropertyFactory.lineColor(Color.RED).value).withLineWidth(2.0f));
    }
}
