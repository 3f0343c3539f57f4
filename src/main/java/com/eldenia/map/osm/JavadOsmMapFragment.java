/*
 * Shows survey data on an osmdroid map and turns touches on it into selections, snapped
 * coordinates and vertex edits. The MapView is found again through the hosting activity on each
 * use. setPoints rebuilds everything: point and area items become markers in pointOverlay,
 * trajectories and complex items get their own overlays, and a triangle mesh is drawn in light
 * gray. Later changes go through updateItem and updateComplex, and the database-observer callbacks
 * run those on the UI thread. Taps, grip drags and the active action in the shared OverlayManager
 * use the snap routines to move geometry and report vertex changes to mListener. Selection, the
 * ComplexMapItem-to-overlay map, the spatial tree and the isMoving flag are shared by these paths,
 * and a setPoints call made before the map view exists is stored in mapReadyBlock and replayed by
 * onResume.
 */
package com.eldenia.map.osm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationObject;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.TextAction;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.__;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.eldenia.utils.map.WMSSettings;
import com.eldenia.utils.quadtree.PMRQuadTree;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.wms.WMSEndpoint;
import org.osmdroid.wms.WMSLayer;

@SuppressLint({"ClickableViewAccessibility", "InflateParams", "NewApi"})
public class JavadOsmMapFragment extends Fragment implements
        MapComponent, MapLocationServices, TouchReactor, View.OnTouchListener, MapListener,
        JobDbObserver {

    // setPoints sets this to true when no points were stored before the call, which marks a first
    // load that may fit the camera to the data.
    public boolean scaleMap;
    // onTouchMove raises this flag so that onTouchUp treats the gesture as a pan and not a tap.
    // Programmatic camera moves raise it too, and setPositionAndDirection skips its follow
    // animation while the flag is set.
    public boolean isMoving = false;
    // touch-down position of a dragged grip
    public float sx;
    public float sy = 0.0F;
    // selectAtPoint sends point-item taps here; when it is null, the hosting activity gets them if
    // it implements MapItemClickListener.
    public MapItemClickListener _map_item_click_listener;
    // Holds the shared snap marker and alignment line that the touch handlers position and show.
    public OverlayManager overlays = OverlayManager.getInstance();
    /**
     * Currently selected objects
     */
    public ArrayList selectedObjects;
    // 0 means no following, 1 follows the position with north up, and 2 follows and rotates the
    // map by the direction; see setPositionAndDirection.
    public int mPositionTracking = 0;
    // An index into TileSourceFactory.getTileSources(); onCreateView and setMapBackground apply it
    // only when it is within the list.
    public int tileSource = 0;
    /**
     * To store position and direction values - are averaged on demand
     */
    public ArrayList directionValues = new ArrayList<>();
    // updateComplex looks up vertices here by database id so that a drawn shape uses the stored
    // point's coordinate; clearMap sets it back to null.
    public List mPoints = null;
    // The complex items handed to setPoints; selectAtPoint returns null while this is null, and
    // zoomAll reads their vertices.
    public List mComplexObjects = null;
    // Rebuilt by every setPoints call; the snap routines scan its items one by one to find the
    // closest point item.
    public MapItemCollectionOverlay pointOverlay;
    // Each triangle gives nine doubles, three coordinates per corner in the working coordinate
    // system, read at corner*3 offsets.
    public TriangleMesh m_triangles;

    // variables for triangles
    public int _current_triangle = -1;
    // Maps each drawn ComplexMapItem to the osmdroid overlay made for it (Polyline, Polygon or
    // BitmapOverlay); updateComplex removes the old overlay through it before drawing again, and
    // hit tests and grip moves edit that overlay.
    public Map objectMap = null;
    // Maps each MapItem to its MapOverlayItem, or to a Polyline for a trajectory; the zoom helpers
    // walk its keys.
    public Map pointMap = null;
    // The spatial index of complex items used for selection and snapping; setPoints rebuilds it,
    // updateComplex re-inserts a changed item, and while it is null snapToComplexObject scans
    // objectMap instead.
    public PMRQuadTree complex_tree = new PMRQuadTree();
    public ConvertAndFormat _cws;
    // The WMS runnable in addWMSLayer sets this back to false once it has run.
    public boolean isWMSParsing = false;
    // Added back by setPoints after it clears all overlays, when one has been assigned.
    public ScaleBarOverlay mScaleBarOverlay;
    // Receives vertex edits from the grips and stores or supplies the visible map region.
    public MapEventListener mListener;
    // This line and the two markers below are created on demand by setTsPositionAndDirection;
    // moveToCurrentLocation centers on them when no GNSS location is visible.
    public Polyline _tsStationToPositionPoly;
    public IconOverlay _tsStationMarker;
    public IconOverlay _tsPositionMarker;
    // onPause cancels this timer and clears it, and showCurrentLocation(false) cancels it.
    public Timer _timer;
    public boolean showCurrentPosition = true;
    public Handler _timerEpochHandler;


    // The box last computed by zoomAllPoints, read later by the UI-thread runnable that it posts.
    public BoundingBox box;

    // Holds a deferred setPoints call made while the map view did not exist; onResume runs it once
    // and clears it.
    public Runnable mapReadyBlock = null;

    // Only records that the current position should be shown; no timer exists yet, so nothing is
    // cancelled.
    public JavadOsmMapFragment() {
        showCurrentLocation(true);
    }

    // Drops the point list, complex list, tree and mesh and empties both item maps. With
    // complex_tree null, later snaps fall back to the objectMap scan. Every overlay is removed
    // too, including any scale bar that setPoints has just added.
    private void clearMap() {
        mPoints = null;
        complex_tree = null;
        mComplexObjects = null;
        m_triangles = null;
        if (pointMap != null) pointMap.clear();
        if (objectMap != null) objectMap.clear();
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) map.getOverlays().clear();
    }

    // Renders the item's name at 100 px text size. The width is the measured width of the name,
    // and the height is the measured width of "yY", so a "yY" width of 110 px gives a 110 px tall
    // bitmap with the baseline at 88 px. updateComplex calls this only for non-empty names, since
    // a zero width would fail in createBitmap.
    private Bitmap getTextImage(ComplexMapItem mpt, int color) {
        Paint mpaint = new Paint();

        mpaint.setTextSize(100f);
        mpaint.setColor(color);
        mpaint.setStyle(Paint.Style.FILL);

        float metrics = mpaint.measureText("yY");
        int imageWidth = (int) (mpaint.measureText(mpt.getName()));
        int imageHeight = (int) (metrics);
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        float baseline = (float) (metrics * 0.8);
        canvas.drawText(mpt.getName(), 0, baseline, mpaint);
        canvas.restore();
        return bitmap;
    }

    //scales the bitmap down
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Returns null for a missing or zero-sized bitmap, so callers such as createSnapshot write
        // nothing in that case.
        if (realImage == null || realImage.getWidth() == 0 || realImage.getHeight() == 0)
            return null;
        // Taking the smaller ratio fits both sides within maxImageSize and keeps the aspect:
        // 400x200 with a limit of 100 gives a ratio of 0.25 and 100x50. A 50x50 image gets a ratio
        // of 2 and grows to 100x100.
        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    // translates a text through the hosting activity, if it supports it
    public String __(final String text) {
        Activity aactivity = getActivity();
        if (aactivity == null) return text;
        if (aactivity instanceof JavadActivity) return ((JavadActivity) aactivity).__(text);
        else return text;
    }

    // Handles a tap while no drawing action is active. The pixel position becomes a geo position,
    // and a point item within the snap tolerance goes to the click listener. Otherwise the tapped
    // complex item has its selection toggled, and when nothing is hit the selection is cleared and
    // a WFS feature lookup is started at that position. The map is then redrawn on the UI thread.
    private void selectAtPoint(float x, float y) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null) return;
        GeoPoint coord = (GeoPoint) map.getProjection().fromPixels((int) x, (int) y);
        // pointSnap yields a MapItem only for a point-marker hit; null or a Coordinate falls
        // through to the complex hit test below.
        Object snapped = pointSnap(coord);
        if (snapped instanceof MapItem) {
            MapItem item = (MapItem) snapped;
            MapItemClickListener listener = _map_item_click_listener;
            // Without an explicit listener the activity is used, but only when it implements
            // MapItemClickListener; otherwise the tap is dropped.
            if (listener == null) {
                if (getActivity() instanceof MapItemClickListener) {
                    listener = (MapItemClickListener) getActivity();
                    listener.onMapItemWindowClick(item);
                }
            } else
                listener.onMapItemWindowClick(item);
        } else {
            ComplexMapItem item = selectAtPoint(new GeoPoint(coord.getLatitude(), coord.getLongitude()));
            // A null item clears the whole selection in addToSelection before the WFS lookup runs.
            addToSelection(item);
            if (item == null) {
                WfsNetworking.getFeatureBBox(getActivity(), coord.getLatitude(),
                        coord.getLongitude());
            }
        }
        final MapView osmMap = map;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (osmMap != null) osmMap.invalidate();
            }
        });
    }

    // Commits a dragged grip when the finger lifts. The grip view's center is read from its layout
    // margins and converted to WGS84, and every (object, vertex index) pair bound to the grip is
    // reported to mListener. The overlay shapes were already moved during the drag by
    // moveGripToPosition.
    private void setGripPosition(GripPoint _draggedPoint) {
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) _draggedPoint
                .getLayoutParams();
        if (layoutparams == null)
            return;
        Coordinate coordinate = convertToMap(new Point(
                layoutparams.leftMargin + _draggedPoint.getWidth() / 2,
                layoutparams.topMargin + _draggedPoint.getHeight() / 2));
        ConvertAndFormat.getInstance().toWGS84(coordinate);
        final IGeoPoint coord = new GeoPoint(coordinate.lat(), coordinate.lon());

        for (ObjectIndexPair pair : (ArrayList<ObjectIndexPair>) _draggedPoint.objectIndexPairs) {
            ComplexMapItem obj = (ComplexMapItem) pair.object;

            if (mListener != null) {
                mListener.modifyComplexObjectVertex(obj, pair.index, CSGUID.WGS84GUID(),
                        coord.getLatitude(), coord.getLongitude(), 0);
            }
        }
    }

    // Shows the shared color of the selection: for example red, red and blue selected items give
    // 0, which marks mixed colors. An empty selection shows the current drawing color from
    // MapValues.
    private void updateColorButton() {
        int color;
        if (selectedObjects != null && selectedObjects.size() > 0) {
            color = ((ComplexMapItem) selectedObjects.get(0)).getColor();
            for (int i = 1; i < selectedObjects.size(); i++) {
                if (((ComplexMapItem) selectedObjects.get(i)).getColor() != color) {
                    // selection has mixed colors
                    color = 0;
                    break;
                }
            }
        } else {
            color = MapValues.currentColor;
        }
        ColorButton colorButton = (ColorButton) getActivity().findViewById(R.id.colorButton);
        if (colorButton != null) {
            colorButton.setColor(color);
        }
    }

    // Places a 60x60 grip view for each grip that GripManager derives from the selection. The 30
    // px offset is half the size, so the grip centers on its coordinate. A grip is added only
    // while it has no parent and is not GONE, so repeated calls only reposition grips already
    // attached. The "maptools" fragment, when present, becomes the touch handler.
    private void updateGrips() {
        if (getActivity() == null) return;
        for (GripPoint grip : (ArrayList<GripPoint>) GripManager.getGripPoints(selectedObjects, getActivity())) {
            ViewGroup drawView = (FrameLayout) getActivity().findViewById(R.id.drawView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 60);
            // The coordinate is cloned because toWGS84 converts in place and the grip's stored
            // coordinate must stay in its own system.
            Coordinate coordinate = (grip instanceof SideGripPoint ? ((SideGripPoint) grip).getCoordinate()
                    : grip.getCoordinate()).clone();
            ConvertAndFormat.getInstance().toWGS84(coordinate);
            Point screenPoint = convertToScreen(coordinate);
            params.leftMargin = screenPoint.x - 30;
            params.topMargin = screenPoint.y - 30;
            if (grip.getParent() == null && grip.getVisibility() != View.GONE && drawView != null) {
                drawView.addView(grip, params);
            }
            Fragment tools = getActivity().getSupportFragmentManager().findFragmentByTag("maptools");
            if (tools != null) {
                grip.setOnTouchListener((View.OnTouchListener) tools);
            }
        }
    }

    // Toggles one item in the selection and redraws it so the gray highlight follows. Passing null
    // clears the selection instead: items are removed from the end backwards so each remove(i)
    // leaves the lower indices valid, each is redrawn in its own color, the activity is told, and
    // the grips are rebuilt. The null path requires the activity to implement
    // UpdateMapAfterUserInteraction, or the cast fails.
    @Override
    public void addToSelection(ComplexMapItem object) {
        if (selectedObjects == null)
            selectedObjects = new ArrayList<>();
        if (object == null) {
            for (int i = selectedObjects.size() - 1; i >= 0; --i) {
                final ComplexMapItem ob = (ComplexMapItem) selectedObjects.get(i);
                selectedObjects.remove(i);
                updateComplex(ob);
            }
            ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
            updateGrips();
            return;
        }
        // already selected - need to deselect
        if (selectedObjects.contains(object))
            selectedObjects.remove(object);
            // not selected - need to select
        else
            selectedObjects.add(object);
        // Only the toggled item is redrawn here; onTouchUp calls updateGrips afterwards to refresh
        // the handles.
        updateComplex(object);
    }

    // Builds a WMS endpoint with one layer and adds it as a tile overlay on the UI thread. A layer
    // saved as JSON under "General.wmsLayerJson" is reused when its name matches the requested
    // one; otherwise a bare layer with just that name is used. The method returns false in every
    // case, before the overlay is actually added.
    public boolean addWMSLayer(final String wmsUrl, final String wmsLayer,
                               boolean wmsAuth, String wmsUsername, String wmsPassword) {
        final WMSEndpoint finalWmsEndpoint = new WMSEndpoint();
        finalWmsEndpoint.setBaseurl(wmsUrl);
        // get last used layer from Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The empty default means no stored JSON, so the Gson step is skipped.
        String wmsLayerString = "";

        WMSLayer wms = null;
        if (prefs != null) wmsLayerString = prefs.getString("General.wmsLayerJson", "");
        if (wmsLayerString.length() > 0) {
            WMSLayer layer = new Gson().fromJson(wmsLayerString, WMSLayer.class);
            if (layer.getName().equals(wmsLayer)) {
                wms = layer;
            }
        }
        if (wms == null) {
            wms = new WMSLayer();
            wms.setName(wmsLayer);
        }
        finalWmsEndpoint.getLayers().add(wms);

        if (wmsAuth) {
            // usr:password Basic Base64
            String userpass = wmsUsername + ":" + wmsPassword;
            // For example, user "a" and password "b" give "a:b", encoded as "YTpi", so the header
            // value is "Basic YTpi". It goes into the global osmdroid configuration, so every
            // later tile request made through osmdroid carries it.
            byte[] bytesEncoded = Base64.encodeBase64(userpass.getBytes(StandardCharsets.UTF_8));
            String authorization = "Basic " + new String(bytesEncoded);
            org.osmdroid.config.Configuration.getInstance()
                    .getAdditionalHttpRequestProperties().put("Authorization", authorization);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalWmsEndpoint != null) {
                    // Locate selected layer
                    int i = 0;
                    // Only one layer was added above, named wmsLayer, so this search normally
                    // stops at index 0; the fallback below covers a name mismatch.
                    for (i = 0; i < finalWmsEndpoint.getLayers().size(); i++) {
                        if (wmsLayer.equals(finalWmsEndpoint.getLayers().get(i).getName())) {
                            break;
                        }
                    }
                    // fall back to the first layer if the requested one is missing
                    if (i >= finalWmsEndpoint.getLayers().size()) {
                        i = 0;
                    }

                    // Guards against an empty layer list, where index 0 would not exist.
                    if (finalWmsEndpoint.getLayers().size() <= i) {
                        return;
                    }

                    WMSLayer selectedLayer = finalWmsEndpoint.getLayers().get(i);

                    // add map with overlay to fragment
                    MercatorWmsTileSource wmsTiles = MercatorWmsTileSource
                            .createFrom(finalWmsEndpoint, selectedLayer);

                    // Each call creates its own tile provider and overlay, so connecting twice
                    // stacks two WMS overlays.
                    MapTileProviderArray mProvider = new MapTileProviderBasic(getActivity()
                            .getApplicationContext());

                    mProvider.setTileSource(wmsTiles);
                    final TilesOverlay dstOverlay = new TilesOverlay(mProvider, getActivity()
                            .getBaseContext());
                    // A transparent loading background lets the base map show through tiles that
                    // are still loading.
                    dstOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);

                    MapView map = null;
                    if (getActivity() != null) {
                        map = (MapView) getActivity().findViewById(R.id.osmmap);
                    }
                    // osmdroid draws overlays in list order, so index 0 puts the WMS tiles beneath
                    // the points and shapes.
                    map.getOverlayManager().add(0, dstOverlay);
                    map.invalidate();
                }
                isWMSParsing = false;
            }
        });

        return false;
    }

    // Decides whether a geo location touches a complex item. The tolerance scales with zoom:
    // 2,000,000 / 2^zoom gives about 61 at zoom 15 and halves with each zoom level. Type 4 items,
    // drawn as circles by updateComplex, use a degree box around the center and the drawn ring
    // points. All other types go through PolyUtil.isLocationOnPath, an open non-geodesic path
    // through the vertices that uses the tolerance in meters.
    public boolean complexHitTest(GeoPoint location, ComplexMapItem object, MapView map) {
        ArrayList<PointMapItem> vertices = object.getVertices();
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (vertices != null) for (PointMapItem vertex : vertices) {
            Coordinate coords = getWGSCoordinate(vertex);
            points.add(new LatLng(coords.lat(), coords.lon()));
        }

        boolean isOnPolyline = false;
        double eval = 2000000 / Math.pow(2, map.getZoomLevelDouble());
        // For a circle the radius is kept in getAngle(). A zero radius, or one below the degree
        // tolerance, never hits; at zoom 15 that tolerance is about 61 * 50 / 6371009, roughly
        // 0.00048.
        if ((object.getType() == 4) && (points.size() > 0)) {
            double eval2 = eval * 50 / (6371009);
            if (object.getAngle() == 0) return isOnPolyline;
            else if (object.getAngle() < eval2) return isOnPolyline;
            else {
                LatLng arcCenter = points.get(0);
                double firstLat = Math.abs(location.getLatitude() - arcCenter.latitude);
                double firstLon = Math.abs(location.getLongitude() - arcCenter.longitude);
                // First lat second lon
                if (firstLat < eval2 * 2 && firstLon < eval2 * 2) return true;
                else {
                    // Away from the center, the stored ring points are tested with the same box,
                    // so the test covers the drawn circle and not its interior.
                    Object bufo = objectMap.get(object);

                    if (bufo instanceof Polyline) {

                        Polyline polygon = (Polyline) bufo;
                        for (int u = 0; u < polygon.getPoints().size(); u++) {
                            double lat = Math.abs(location.getLatitude()
                                    - polygon.getPoints().get(u).getLatitude());
                            double lon = Math.abs(location.getLongitude()
                                    - polygon.getPoints().get(u).getLongitude());

                            // First lat second lon
                            if (lat < eval2 * 2 && lon < eval2 * 2) return true;
                        }
                    }

                }
            }
        } else {
            LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());

            isOnPolyline = PolyUtil.isLocationOnPath(coordinate, points, false, eval);
        }
        return isOnPolyline;
    }

    /**
     * Adds the WMS layer of the given server URL to the map
     */

    public void connectToWmsServer(String wmsLayerUrl, final String wmsLayer, boolean wmsAuth,
                                   final String wmsUsername, final String wmsPassword) {
        // Keeps only the part before the first '?' and adds the '?' back, so
        // "base?SERVICE=WMS&x=1" becomes "base?". An empty URL returns before any layer is added.
        String splitUrls[] = wmsLayerUrl.split("\\?");
        String url = "";
        if (splitUrls.length > 0) {
            url = splitUrls[0] + "?";
        }
        if (wmsLayerUrl.isEmpty() || url.isEmpty()) return;
        addWMSLayer(url, wmsLayer, wmsAuth, wmsUsername, wmsPassword);
    }

    // Maps a screen pixel to a WGS84 coordinate at height 0 through the current projection.
    // Returns null without an activity, a map view or a point.
    @Override
    public Coordinate convertToMap(Point point) {
        if (getActivity() == null) return null;
        MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
        if (map == null)
            return null;
        if (point == null)
            return null;
        IGeoPoint geo = map.getProjection().fromPixels(point.x, point.y);
        return Coordinate.WGS84Coordinate(geo.getLatitude(), geo.getLongitude(), 0.0);
    }

    // Accepts a Coordinate, a PointMapItem or an IGeoPoint and returns null for any other type.
    // The input is copied before the in-place WGS84 conversion, so the caller's coordinate is not
    // changed.
    @Override
    public Point convertToScreen(Object coordinate) {
        Coordinate wgs = null;
        if (coordinate instanceof Coordinate) wgs = ((Coordinate) coordinate).clone();
        else if (coordinate instanceof PointMapItem)
            wgs = ((PointMapItem) coordinate).getCoordinateClone();
        else if (coordinate instanceof IGeoPoint)
            wgs = Coordinate.WGS84Coordinate(((IGeoPoint) coordinate).getLatitude(),
                    ((IGeoPoint) coordinate).getLongitude(), 0.0);
        if (wgs == null) return null;
        ConvertAndFormat.getInstance().toWGS84(wgs);
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) return map.getProjection().toPixels(
                new GeoPoint(wgs.lat(), wgs.lon()), null);
        else return null;
    }

    // A caller with a static GeoPoint type gets this overload, which projects directly with no
    // conversion.
    public Point convertToScreen(GeoPoint coordinate) {
        if (getActivity() == null) return null;
        MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
        if (map == null) return null;
        return map.getProjection().toPixels(coordinate, null);
    }

    // Saves a PNG image of the map, scaled to fit within 100x100 pixels, to the given path.
    // Nothing is written when the drawing cache cannot be built; PNG ignores the quality argument
    // of 90.
    @Override
    public void createSnapshot(String path) {
        if (getActivity() == null) return;
        View view = getActivity().findViewById(R.id.osmmap);
        if (view == null) return;
        MapView mapview = (MapView) view;
        mapview.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will
        // be null
        mapview.buildDrawingCache();
        // The cache is scaled before caching is turned off, because disabling it releases the
        // cached bitmap.
        Bitmap b = scaleDown(mapview.getDrawingCache(), 100.0f, false);

        mapview.setDrawingCacheEnabled(false);

        if (b != null) {
            try {
                OutputStream fOut = FileFunctions.newFileOutputStream(new File(path));
                b.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Removes the item's marker from the point overlay when it was drawn, then redraws the map.
    @Override
    public void deletePoint(MapItem point) {
        // delete item from point list
        Object existingOverlayItem = null;
        if (pointMap != null && pointMap.containsKey(point)) {
            existingOverlayItem = pointMap.get(point);
            if (pointOverlay != null && existingOverlayItem != null)
                pointOverlay.removeItem((OverlayItem) existingOverlayItem);
        }
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) {
            map.invalidate();
        }
    }

    // Converts density-independent pixels using the horizontal dpi over 160: at 320 dpi, 10 dp
    // becomes 20 px. The result serves as the touch tolerance in the snap and align routines.
    public int dpToPx(int dp) {
        return Math.round(dp * (getActivity().getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    @Override
    public int getCurrentColor() {
        return MapValues.currentColor;
    }

    // Adds the crossing points of two items' segments to intersections and returns how many were
    // found. Both items must have overlapping bounds, be of type 1 or 2, and have 2 to 20
    // vertices; any other pair yields 0. Each consecutive segment of the first item is tested
    // against each of the second, so two 3-vertex lines make 2 x 2 = 4 tests.
    public int getIntersections(ComplexMapItem obj1, ComplexMapItem obj2, ArrayList intersections) {
        if (!obj1.getBounds().intersects(obj2.getBounds())) return 0;
        int fromArea = 0;
        int toArea = 0;
        if (obj1.getType() == 2 || obj1.getType() == 1)
            fromArea = 1;
        if (obj2.getType() == 2 || obj2.getType() == 1)
            toArea = 1;
        if (fromArea == 0 || obj1.getVertices().size() > 20)
            return 0;
        if (toArea == 0 || obj2.getVertices().size() > 20)
            return 0;
        ArrayList<PointMapItem> vertices1 = obj1.getVertices();
        ArrayList<PointMapItem> vertices2 = obj2.getVertices();
        int count = 0;
        if (vertices1.size() < 2 || vertices2.size() < 2) return 0;
        for (int m = 0; m < vertices1.size() - 1; m++) {
            Coordinate fromA = getWGSCoordinate(vertices1.get(m));
            Coordinate fromB = getWGSCoordinate(vertices1.get(m + 1));
            for (int n = 0; n < vertices2.size() - 1; n++) {
                Coordinate toA = getWGSCoordinate(vertices2.get(n));
                Coordinate toB = getWGSCoordinate(vertices2.get(n + 1));
                Coordinate intersection = CoGoMath.IntersectionOfTwoLinesTask(fromA, fromB, toA, toB);
                if (intersection != null) {
                    intersections.add(intersection);
                    count++;
                }
            }
        }
        return count;
    }

    // Collects intersections over every ordered pair (i, j), with i equal to j too. A time budget
    // of 70 ms is checked after each pair, and once it is exceeded the results found so far are
    // returned, so a crowded area can give a partial list.
    public ArrayList getIntersections(ComplexMapItem[] vertices) {
        long startTime = Calendar.getInstance().getTimeInMillis();
        ArrayList intersections = new ArrayList();
        for (int i = 0; i < vertices.length; i++) {
            for (int j = 0; j < vertices.length; j++) {
                getIntersections(vertices[i], vertices[j], intersections);
                long now = Calendar.getInstance().getTimeInMillis();
                if (now - startTime > 70) return intersections;
            }
        }
        return intersections;
    }

    // Returns the zoom level as the "scale", and 1 when there is no map view; getSnapSize depends
    // on this value.
    @Override
    public float getMapScale() {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) {
            float scale = (float) map.getZoomLevelDouble();
            return scale;
        }
        return 1.0f;
    }

    // Supplies the osmdroid user agent; if the package lookup throws, a fixed package name is
    // returned.
    public String getPackageNameString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "com.eldenia.javadtools";
        }
    }

    @Override
    public int getPositionTracking() {
        return mPositionTracking;
    }

    @Override
    public List getSelectedObjects() {
        return selectedObjects;
    }

    // Halves with each zoom level: zoom 10 gives 20 / 1024, about 0.0195.
    @Override
    public double getSnapSize() {
        return (20.0f) / Math.pow(2, getMapScale());
    }

    // Works like getSnapSize with a larger constant: zoom 15 gives 40000 / 32768, about 1.22, and
    // it is 1 without a map view.
    @Override
    public double getTextSize() {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) {
            return 40000.0f / Math.pow(2, map.getZoomLevelDouble());
        } else return 1.0f;
    }

    // Works on a clone so the item's stored coordinate keeps its own coordinate system.
    Coordinate getWGSCoordinate(PointMapItem pnt) {
        Coordinate coord = pnt.getCoordinateClone();
        ConvertAndFormat.getInstance().toWGS84(coord);
        return coord;
    }

    // Only clears the flag; the marker disappears on the next redraw of the draw view.
    @Override
    public void hideSnapPoint() {
        overlays.getSnapPoint().visible = false;
    }

    // Redraws the view that holds the snap marker and grips, then repositions the point and side
    // grips at the current projection. onScroll and onZoom call it so the handles follow the map.
    public void invalidateDrawView() {
        if (getActivity() == null) return;
        View view = getActivity().findViewById(R.id.drawView);
        if (view != null) {
            view.invalidate();
            view.setVisibility(View.VISIBLE);
        }
        GripManager.showPointGrips(this);
        GripManager.showSideGrips(this);
    }

    // Returns a triangle corner as a GeoPoint, or null when there is no mesh, the index is out of
    // range, or the conversion to WGS84 fails. The corner is not range-checked: corner 2 reads the
    // three values starting at offset 6, in the working coordinate system given by the current
    // CWS.
    public GeoPoint latLngForTrianglePoint(int index, int corner) {
        if (m_triangles == null)
            return null;
        if (index < 0)
            return null;
        if (index >= m_triangles.getNumberOfTriangles())
            return null;
        ConvertAndFormat converter = ConvertAndFormat.getInstance();
        double[] nen = m_triangles.getCoordinatesForTriangle(index);
        Coordinate coord = new Coordinate(converter.getCWS().csid,
                nen[corner * 3 + 0], nen[corner * 3 + 1], nen[corner * 3 + 2]);
        if (converter.toWGS84(coord) == false)
            return null;
        return new GeoPoint(coord.lat(), coord.lon());
    }

    // Moves a grip view so that its center is on the coordinate's screen point, then updates the
    // geometry of every object bound to it. For polylines (type 1), polygons (type 2) and bitmap
    // overlays, the overlay's point list is copied, the bound index is replaced and the list is
    // set back. Arcs (type 5) are sent to mListener and redrawn from their vertices. The edit is
    // not stored in the items here; setGripPosition reports it when the drag ends.
    @Override
    public void moveGripToPosition(GripPoint gp, Coordinate coordinate) {
        MapView map = null;
        if (getActivity() != null) map = (MapView) getActivity().findViewById(R.id.osmmap);
        if (map == null)
            return;

        Coordinate clone = coordinate.clone();
        ConvertAndFormat.getInstance().toWGS84(clone);

        Point screenPoint = convertToScreen(clone);
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) gp
                .getLayoutParams();
        if (layoutparams != null) {
            // Subtracting half the view size centers the grip on the point and not on its top-left
            // corner.
            layoutparams.topMargin = screenPoint.y - gp.getHeight() / 2;
            layoutparams.leftMargin = screenPoint.x - gp.getWidth() / 2;
            gp.setLayoutParams(layoutparams);
        }

        if (gp.objectIndexPairs != null && gp.objectIndexPairs.size() > 0) {
            for (ObjectIndexPair pair : (ArrayList<ObjectIndexPair>) gp.objectIndexPairs) {
                ComplexMapItem obj = (ComplexMapItem) pair.object;
                ArrayList<PointMapItem> vertices = obj.getVertices();
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                List geoPoints = null;
                // When nothing has been drawn yet there is no overlay to edit, and the method
                // stops before the final redraw.
                if (objectMap == null) return;
                Object bufo = objectMap.get(obj);
                if (bufo instanceof Polyline && obj.getType() == 1) {
                    Polyline polyline = (Polyline) bufo;
                    geoPoints = polyline.getPoints();
                    points.addAll(geoPoints);
                } else if (bufo instanceof Polygon && obj.getType() == 2) {
                    Polygon polygon = (Polygon) bufo;
                    geoPoints = polygon.getPoints();
                    points.addAll(geoPoints);
                } else if (bufo instanceof Polyline && obj.getType() == 5) {
                    Polyline polygon = (Polyline) bufo;
                    int index = (int) Math.floor(pair.index / 2);
                    int rem = pair.index % 2;
                    PointMapItem origVertex = vertices.get(pair.index);
                    // The arc vertex is reported in the coordinate's own system (csid, n, e, h),
                    // not in the WGS84 clone.
                    mListener.modifyComplexObjectVertex(obj, pair.index,
                            coordinate.csid.guid, coordinate.n(), coordinate.e(),
                            coordinate.h());
                    updateComplex(obj);
                } else if (bufo instanceof BitmapOverlay) {
                    BitmapOverlay overlay = (BitmapOverlay) bufo;
                    points.add((GeoPoint) overlay.getPosition());
                }

                // A BitmapOverlay contributes one point, so only index 0 can move it. For arcs the
                // point list stays empty, so this step is skipped.
                if (points.size() > pair.index) {
                    points.set(pair.index, new GeoPoint(clone.lat(), clone.lon()));
                    if (bufo instanceof Polyline) {
                        Polyline polyline = (Polyline) bufo;
                        polyline.setPoints(points);
                    } else if (bufo instanceof Polygon) {
                        Polygon polygon = (Polygon) bufo;
                        polygon.setPoints(points);
                    } else if (bufo instanceof BitmapOverlay) {
                        BitmapOverlay overlay = (BitmapOverlay) bufo;
                        overlay.setPosition(points.get(pair.index));
                    }
                }
            }
        }
        map.invalidate();
    }

    // Drags the edge between a side grip's two end grips so it stays parallel. For each end, the
    // first extension Coordinate that is not one of the edge's own two coordinates (compared by
    // reference) is taken as the neighbor. The four-point line [neighbor1, p1, p2, neighbor2],
    // where either neighbor may be null, goes to CoGoMath.getParalelAtOffset through the finger
    // position, and its first two results become the new grip positions.
    public final void moveSideGripToPosition(SideGripPoint sgp, double latitude, double longitude) {
        List<Coordinate> points = GripManager.getExtensionPoints(sgp.firstGrip);
        LatLng from1 = null;
        LatLng from2 = null;
        for (Object bo : points) {
            if (!(bo instanceof Coordinate)) continue;
            Coordinate ext = (Coordinate) bo;
            if (ext == sgp.secondGrip.coordinate) continue;
            if (ext == sgp.firstGrip.coordinate) continue;
            if (ext != null) {
                ext = ext.clone();
                ConvertAndFormat.getInstance().toWGS84(ext);
                from1 = new LatLng(ext.lat(), ext.lon());
                break;
            }
        }
        points = GripManager.getExtensionPoints(sgp.secondGrip);
        for (Object bo : points) {
            if (!(bo instanceof Coordinate)) continue;
            Coordinate ext = (Coordinate) bo;
            if (ext == sgp.secondGrip.coordinate) continue;
            if (ext == sgp.firstGrip.coordinate) continue;
            if (ext != null) {
                ext = ext.clone();
                ConvertAndFormat.getInstance().toWGS84(ext);
                from2 = new LatLng(ext.lat(), ext.lon());
                break;
            }
        }

        Coordinate ext1 = null;
        Coordinate ext2 = null;
        // The neighbors are rebuilt as WGS84 coordinates at height 0 so all four points of the
        // line share one system.
        if (from1 != null) ext1 = Coordinate.WGS84Coordinate(from1.latitude, from1.longitude, 0);
        if (from2 != null) ext2 = Coordinate.WGS84Coordinate(from2.latitude, from2.longitude, 0);
        Coordinate p1 = sgp.firstGrip.coordinate.getCoordinateClone();
        Coordinate p2 = sgp.secondGrip.coordinate.getCoordinateClone();

        ConvertAndFormat.getInstance().toWGS84(p1);
        ConvertAndFormat.getInstance().toWGS84(p2);
        Coordinate[] polyline = new Coordinate[]{ext1, p1, p2, ext2};
        Coordinate sp = Coordinate.WGS84Coordinate(latitude, longitude, 0);
        Coordinate[] paralel = CoGoMath.getParalelAtOffset(polyline, sp);
        moveGripToPosition(sgp.firstGrip, Coordinate.WGS84Coordinate(paralel[0].lat(),
                paralel[0].lon(), 0));
        moveGripToPosition(sgp.secondGrip, Coordinate.WGS84Coordinate(paralel[1].lat(),
                paralel[1].lon(), 0));
    }

    // Centers on the first available position: the visible GNSS location, then the far end of the
    // station-to-position line when that line is visible and has two points, then the enabled
    // position marker. The map stays put when none applies. isMoving is raised only during the
    // synchronous setCenter call.
    @Override
    public void moveToCurrentLocation() {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return;
        IGeoPoint geo = null;
        if (MapLocationObject.isVisible()) {
            isMoving = true;
            geo = new GeoPoint(MapLocationObject.getLocation().lat(),
                    MapLocationObject.getLocation().lon());
            map.getController().setCenter(geo);
        } else if (_tsStationToPositionPoly != null && _tsStationToPositionPoly.isVisible()
                && _tsStationToPositionPoly.getPoints() != null
                && _tsStationToPositionPoly.getPoints().size() > 1) {
            isMoving = true;
            geo = (GeoPoint) _tsStationToPositionPoly.getPoints().get(1);
            map.getController().setCenter(geo);
        } else if (_tsPositionMarker != null && _tsPositionMarker.isEnabled()) {
            isMoving = true;
            geo = _tsPositionMarker.getPosition();
            map.getController().setCenter(geo);
        } else {
            return;
        }
        isMoving = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Prepares the osmdroid environment before inflating the map layout. It registers archive
    // readers for the mbtiles and sqlitedb extensions and empties the map folder of files. In
    // tiled mode it then copies the configured underlay file into that folder, where osmdroid,
    // with its base path pointed there, can find it as an offline archive. The map gets
    // multitouch, wheel zoom, the stored tile source, a maximum zoom of 29.9, a start zoom of 5
    // and this fragment as its scroll and zoom listener.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {


        ArchiveFileFactory.registerArchiveFileProvider(MBTilesFileArchive.class, "mbtiles");
        ArchiveFileFactory.registerArchiveFileProvider(JustinFileArchive.class, "sqlitedb");

        File mapFolder = FileFunctions.getMapFolder();
        if (mapFolder.exists()) {
            File[] fls = FileFunctions.listFiles(mapFolder);
            for (int i = 0; i < fls.length; i++) {
                if (fls[i].isFile())
                    FileFunctions.deleteFile(fls[i]);
            }
        }
        if (MapSettings.getInstance().getOSMMode() == MapSettings.OSM_MODE.TILED) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String orthophoto = null;
            // "123" is the default when no underlay is stored; any other value is treated as a
            // file path and is copied only when that file exists.
            if (prefs != null) orthophoto = prefs.getString("General.tileUnderlay", "123");
            if (orthophoto != null && !orthophoto.equals("123")) {
                File orthophotoFile = new File(orthophoto);
                if (orthophotoFile.exists()) FileFunctions.copyFile(orthophotoFile, new File(
                        mapFolder, orthophotoFile.getName()));

            }

        }
        if (org.osmdroid.config.Configuration.getInstance() != null) {
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue(
                    getPackageNameString(getContext()));
            org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(mapFolder);
        }
        View rootView = inflater.inflate(R.layout.osm_layout, container, false);

        final MapView map = (MapView) rootView.findViewById(R.id.osmmap);
        if (map != null) {
            map.setMultiTouchControls(true);
            // mouse wheel zooms the map
            map.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    // Wheel input: a negative vertical scroll zooms out in place, and a positive
                    // one first pans to the pointer and then zooms in. Returning true consumes
                    // only scroll events.
                    if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
                        final int action = event.getAction();
                        if (action == MotionEvent.ACTION_SCROLL) {
                            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                                map.getController().zoomOut();
                            } else {
                                IGeoPoint newPostion = map.getProjection().fromPixels((int) (event.getX()), (int) (event.getY()));
                                map.getController().animateTo(newPostion);
                                map.getController().zoomIn();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            final List<ITileSource> list = TileSourceFactory.getTileSources();
            // An index outside the factory list keeps the map's default tile source.
            if (tileSource < list.size()) map.setTileSource(list.get(tileSource));
            map.setMaxZoomLevel(29.9);
            map.getController().setZoom(5);
            // Registering the fragment routes scroll and zoom events to onScroll and onZoom, which
            // keep the grips aligned.
            map.addMapListener(this);
            map.setBuiltInZoomControls(false);
        }
        return rootView;

    }

    // Clears the shared active drawing action so that the next map instance starts with no action.
    @Override
    public void onDestroy() {
        super.onDestroy();
        OverlayManager.getInstance().setActiveAction(null);
    }

    // Saves the visible region when the fragment is hidden, so setPoints can restore it later.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == true) {
            saveMapRegion();
        }
    }

    // Saves the visible region and stops the position timer; the timer is cancelled and dropped so
    // it cannot fire while the fragment is paused.
    @Override
    public void onPause() {
        super.onPause();
        saveMapRegion();
        _timerEpochHandler = null;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    // Replays a setPoints call that arrived before the map view existed, then clears it so it runs
    // only once.
    @Override
    public void onResume() {
        super.onResume();
        if (mapReadyBlock != null) {
            mapReadyBlock.run();
            mapReadyBlock = null;
        }
    }

    // osmdroid may report scrolling away from the UI thread, so the redraw of the grips is posted
    // to it.
    @Override
    public boolean onScroll(ScrollEvent event) {
        if (getActivity() == null) return false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateDrawView();
            }
        });

        return false;
    }

    // Syncs the underlay file with the map folder again: a configured, non-empty path is copied in
    // when the copy is missing, and otherwise the folder's files are removed. Then it wires the
    // map-type, zoom and location buttons to the map view found at this point and refreshes the
    // toolbar for the active action. Every wiring step checks its view, since the layout may lack
    // any of them.
    @Override
    public void onStart() {
        super.onStart();
        File mapFolder = FileFunctions.getMapFolder();


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String orthophoto = null;
        if (prefs != null) orthophoto = prefs.getString("General.tileUnderlay", "123");
        if (orthophoto != null && !orthophoto.equals("123") && !orthophoto.equals("")) {
            File orthophotoFile = new File(orthophoto);
            File mapFile = new File(mapFolder, orthophotoFile.getName());
            if (!mapFile.exists()) if (orthophotoFile.exists()) FileFunctions.copyFile(
                    orthophotoFile, new File(mapFolder, orthophotoFile.getName()));
        } else {
            File[] fls = FileFunctions.listFiles(mapFolder);
            for (int i = 0; i < fls.length; i++) {
                if (fls[i].isFile())
                    FileFunctions.deleteFile(fls[i]);
            }
        }

        if (getActivity() == null) return;
        final MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
        if (map != null) {
            map.setClickable(true);
        }
        if (map != null) {
            map.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
        if (map != null) map.setBuiltInZoomControls(true);

        // Map type button
        ImageButton mapTypeButton = (ImageButton) getActivity().findViewById(R.id.imageButton1);
        if (mapTypeButton != null) {
            mapTypeButton.setImageResource(R.drawable.sat_icon);
            mapTypeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (map == null) return;

                    final List<ITileSource> list = TileSourceFactory.getTileSources();
                    // switch to the next tile source
                    int currentIndex = list.indexOf(map.getTileProvider().getTileSource()) + 1;
                    // Cycles through the factory tile sources. With three sources and the current
                    // one at index 2, the next index equals the size and wraps to 0 with the
                    // satellite icon. A source not in the list gives indexOf -1, so the next index
                    // is 0 and the map icon is shown.
                    if (currentIndex == list.size()) {
                        ImageButton button = (ImageButton) v;
                        button.setImageResource(R.drawable.sat_icon);
                        currentIndex = 0;
                    } else {
                        ImageButton button = (ImageButton) v;
                        button.setImageResource(R.drawable.map_icon);
                    }
                    if (map != null) map.setTileSource(list.get(currentIndex));
                }
            });
        }

        // + button
        ImageView plusButton = (ImageView) getActivity().findViewById(R.id.plusButton);
        if (plusButton != null) {
            plusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (map != null) map.getController().zoomIn();
                }
            });
        }
        // - button
        ImageView minusButton = (ImageView) getActivity().findViewById(R.id.minusButton);
        if (minusButton != null) {
            minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (map != null) map.getController().zoomOut();
                }
            });
        }
        // loc button
        ImageView locButton = (ImageView) getActivity().findViewById(R.id.locButton);
        if (locButton != null) {
            locButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The location button only pans, animated and with no zoom change, and only
                    // while the GNSS location is visible.
                    if (MapLocationObject.isVisible()) if (map != null) map.getController()
                            .animateTo(
                                    new GeoPoint(MapLocationObject.getLocation().lat(),
                                            MapLocationObject.getLocation().lon()));
                }
            });
        }
        // The toolbar icons and hints depend on the active action, so they are refreshed each time
        // the fragment starts.
        updateInterface();

    }

    // Drives the dragging of grip views and consumes every event it receives. On a move the grip
    // follows the finger and is then pulled to a snap target: a point item, a complex vertex or an
    // intersection, or failing those an alignment with the neighbor segments. An intersection snap
    // is tried for plain grips as well. The overlays are moved live through moveGripToPosition or
    // moveSideGripToPosition, while lifting the finger reports the final position to mListener.
    @Override
    public boolean onTouch(View draggedView, MotionEvent event) {
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) draggedView
                .getLayoutParams();
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return false;

        GripPoint gp;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: // Reposition the grip while dragging
                // sx and sy are the touch point inside the grip at touch-down. Because the view
                // moves with the finger, the event's offset from that point is the drag step: a
                // down at (30,30) followed by a move at (42,25) shifts the grip 12 px right and 5
                // px up.
                layoutparams.topMargin = (int) (layoutparams.topMargin + event.getY() - sy);
                layoutparams.leftMargin = (int) (layoutparams.leftMargin + event.getX() - sx);
                draggedView.setLayoutParams(layoutparams);
                Coordinate coordinate = convertToMap(new Point(layoutparams.leftMargin
                        + draggedView.getWidth() / 2, layoutparams.topMargin
                        + draggedView.getHeight() / 2));
                ConvertAndFormat.getInstance().toWGS84(coordinate);
                GeoPoint geopoint = new GeoPoint(coordinate.lat(), coordinate.lon());
                // The snap test uses the grip's center, not the raw finger position.
                Object snapped = snap(geopoint);
                Point screenPoint = null;
                if (snapped != null && snapped instanceof PointMapItem) {
                    Coordinate snappedCoordinate = getWGSCoordinate((PointMapItem) snapped);
                    screenPoint = convertToScreen(snappedCoordinate);
                } else if (snapped != null && snapped instanceof Coordinate) {
                    Coordinate snappedCoordinate = (Coordinate) snapped;
                    screenPoint = convertToScreen(snappedCoordinate);
                }
                // A snap hit shows the marker and moves the grip onto the target, so the grip
                // visibly jumps there.
                if (screenPoint != null) {
                    overlays.getSnapPoint().x = screenPoint.x;
                    overlays.getSnapPoint().y = screenPoint.y;
                    overlays.getSnapPoint().visible = true;
                    invalidateDrawView();
                    layoutparams.topMargin = screenPoint.y - draggedView.getHeight() / 2;
                    layoutparams.leftMargin = screenPoint.x - draggedView.getWidth() / 2;
                    draggedView.setLayoutParams(layoutparams);
                } else {
                    overlays.getSnapPoint().visible = false;
                    Coordinate original = Coordinate.WGS84Coordinate(geopoint.getLatitude(),
                            geopoint.getLongitude(), 0.0);
                    Coordinate aligned = original;
                    GripPoint gripPoint = ((GripPoint) draggedView);
                    ArrayList<Coordinate> extensionPoints = GripManager
                            .getExtensionPoints(gripPoint);
                    // alignPoint returns an angle greater than -1 when the position lines up with
                    // an extension direction within the snap size; the grip is then placed at
                    // aligned, which also becomes the snap result.
                    int angle = GripManager.alignPoint(gripPoint.getCoordinate(), aligned,
                            extensionPoints, getSnapSize());
                    if (angle > -1) {
                        Point newPosiotion = convertToScreen(new GeoPoint(aligned.lat(),
                                aligned.lon()));
                        layoutparams.topMargin = newPosiotion.y - draggedView.getHeight() / 2;
                        layoutparams.leftMargin = newPosiotion.x - draggedView.getWidth() / 2;
                        draggedView.setLayoutParams(layoutparams);
                        snapped = aligned;
                    }
                    invalidateDrawView();
                }
                draggedView.invalidate();
                // The geo position is taken again from the snap result, so the overlay update
                // below uses the snapped position and not the raw finger position.
                if (snapped != null && snapped instanceof PointMapItem) {
                    Coordinate snappedCoordinate = getWGSCoordinate((PointMapItem) snapped);
                    geopoint = new GeoPoint(snappedCoordinate.lat(), snappedCoordinate.lon());
                } else if (snapped != null && snapped instanceof Coordinate) {
                    Coordinate snappedCoordinate = (Coordinate) snapped;
                    geopoint = new GeoPoint(snappedCoordinate.lat(), snappedCoordinate.lon());
                }
                if (draggedView instanceof SideGripPoint) {
                    gp = (SideGripPoint) draggedView;
                    moveSideGripToPosition((SideGripPoint) draggedView, geopoint.getLatitude(),
                            geopoint.getLongitude());
                } else {
                    gp = (GripPoint) draggedView;
                    // An intersection snap is tried only when no vertex snap is shown, and only
                    // against the complex item under the grip.
                    if (!OverlayManager.getInstance().getSnapPoint().visible) {
                        ComplexMapItem tsnap = selectAtPoint(geopoint);
                        Coordinate raw = Coordinate.WGS84Coordinate(geopoint.getLatitude(),
                                geopoint.getLongitude(), 0.0);
                        Coordinate intersection = GripManager.snapToIntersection(gp, tsnap, raw,
                                getSnapSize());
                        if (intersection != null) {
                            Point intersectionPoint = convertToScreen(intersection);
                            overlays.getSnapPoint().x = intersectionPoint.x;
                            overlays.getSnapPoint().y = intersectionPoint.y;
                            overlays.getSnapPoint().visible = true;
                            invalidateDrawView();
                            layoutparams.topMargin = intersectionPoint.y - draggedView.getHeight()
                                    / 2;
                            layoutparams.leftMargin = intersectionPoint.x - draggedView.getWidth()
                                    / 2;
                            draggedView.setLayoutParams(layoutparams);
                            snapped = intersection;
                        }
                    }
                    // An intersection found above replaces the position again before the overlays
                    // are moved.
                    if (snapped != null && snapped instanceof Coordinate) {
                        Coordinate snappedCoordinate = (Coordinate) snapped;
                        geopoint = new GeoPoint(snappedCoordinate.lat(), snappedCoordinate.lon());
                    }
                    Coordinate raw = Coordinate.WGS84Coordinate(geopoint.getLatitude(),
                            geopoint.getLongitude(), 0.0);
                    moveGripToPosition(gp, raw);
                }
                map.invalidate();
                break;

            case MotionEvent.ACTION_DOWN:

                // Touch-down only records the start point; side grips are hidden while a point
                // grip is dragged, because their edges are about to move.
                draggedView.setLayoutParams(layoutparams);
                sx = event.getX();
                sy = event.getY();
                if (!(draggedView instanceof SideGripPoint))
                    GripManager.hideSideGrips();
                break;

            case MotionEvent.ACTION_UP: // This action triggers when the drag
                // completes (ie. when your finger is
                // lifted)

                if (draggedView instanceof SideGripPoint) {
                    // A side grip moves two vertices, so both end grips are committed and all
                    // grips are shown again.
                    SideGripPoint sgp = (SideGripPoint) draggedView;
                    setGripPosition(sgp.firstGrip);
                    setGripPosition(sgp.secondGrip);
                    GripManager.showSideGrips(this);
                    GripManager.showPointGrips(this);
                } else {
                    // A point grip commits its single position; the snap marker is hidden and the
                    // side grips come back.
                    setGripPosition((GripPoint) draggedView);
                    overlays.getSnapPoint().visible = false;
                    GripManager.showSideGrips(this);
                }
                invalidateDrawView();

                break;
        }
        return true;
    }

    // Only matters while a drawing action is active: it previews where the touch would snap by
    // showing the marker at the snap target's screen point. Without a snap target nothing is
    // shown.
    @Override
    public void onTouchDown(float x, float y) {
        isMoving = false;
        if (OverlayManager.getInstance().getActiveAction() == null)
            return;
        Coordinate coordinate = convertToMap(new Point((int) x, (int) y));
        ConvertAndFormat.getInstance().toWGS84(coordinate);
        Object snapped = snap(new GeoPoint(coordinate.lat(), coordinate.lon()));
        Point screenPoint = null;
        if (snapped != null && snapped instanceof PointMapItem) {
            Coordinate snappedCoordinate = getWGSCoordinate((PointMapItem) snapped);
            screenPoint = convertToScreen(snappedCoordinate);
        } else if (snapped != null && snapped instanceof Coordinate) {
            Coordinate snappedCoordinate = (Coordinate) snapped;
            screenPoint = convertToScreen(snappedCoordinate);
        }
        if (screenPoint != null) {
            OverlayManager.getInstance().getSnapPoint().x = screenPoint.x;
            OverlayManager.getInstance().getSnapPoint().y = screenPoint.y;
            OverlayManager.getInstance().getSnapPoint().visible = true;
            invalidateDrawView();
        }
    }

    // Marks the gesture as a pan, so the coming onTouchUp adds no point and selects nothing.
    @Override
    public void onTouchMove() {
        isMoving = true;
        OverlayManager.getInstance().getSnapPoint().visible = false;
        invalidateDrawView();
    }

    // Finishes a tap, but not a pan, which only clears isMoving. Without an active action it
    // selects at the tap and refreshes the grips. With one, it adds a coordinate: a snapped point
    // item adds its WGS84 coordinate, a snapped vertex or intersection may be moved onto an
    // alignment first, and a free tap on a line that already has points is aligned against the
    // last segment. Every path ends with a redraw of the draw view.
    @Override
    public void onTouchUp(float x, float y) {
        overlays.getSnapPoint().visible = false;
        if (isMoving == true) {
            isMoving = false;
            return;
        }

        if (OverlayManager.getInstance().getActiveAction() == null) {
            this.selectAtPoint(x, y);
            updateGrips();
            if (getActivity() instanceof UpdateMapAfterUserInteraction) {
                ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
            }
        } else {
            MapView map = null;
            if (getActivity() != null) {
                map = (MapView) getActivity().findViewById(R.id.osmmap);
            }
            if (map == null)
                return;
            GeoPoint coord = (GeoPoint) map.getProjection().fromPixels((int) x, (int) y);
            Object snapped = snap(coord);

            if (snapped != null && snapped instanceof PointMapItem) {
                PointMapItem item = (PointMapItem) snapped;
                Coordinate wgs = getWGSCoordinate(item);
                OverlayManager.getInstance().getActiveAction().addCoordinate(wgs);
                // Update align angle
                if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction
                        && ((PolyAction) OverlayManager.getInstance().getActiveAction()).coordinateCount() > 1
                        && ((PolyAction) OverlayManager.getInstance().getActiveAction())
                        .getSnapMode() != 1) {
                    // The last segment's direction in working-system axes becomes the shared
                    // alignment angle, folded into a quarter turn: dx 1 and dy 1 give pi/4, while
                    // a segment pointing along the negative x axis gives pi modulo pi/2, which is
                    // 0, the same as the positive axis.
                    PolyAction line = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    int count = line.coordinateCount();
                    Coordinate start = line.getCoordinateAt(count - 2).clone();
                    Coordinate end = line.getCoordinateAt(count - 1).clone();
                    ConvertAndFormat.getInstance().toCWS(start);
                    ConvertAndFormat.getInstance().toCWS(end);
                    double x1 = end.c[0] - start.c[0];
                    double y1 = end.c[1] - start.c[1];
                    GripManager.alignmentAngle = Math.atan2(y1, x1) % (Math.PI / 2);
                }
            } else if (snapped != null && snapped instanceof Coordinate) {
                Coordinate coordinate = null;
                if (snapped instanceof PointMapItem) coordinate = ((PointMapItem) snapped)
                        .getCoordinateClone();
                else coordinate = (Coordinate) snapped;
                // coordinate and snapped are the same object here, so this in-place conversion to
                // the working system also affects the coordinate added at the end of this branch.
                ConvertAndFormat.getInstance().toCWS(coordinate);
                // Update align angle
                if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction
                        && ((PolyAction) OverlayManager.getInstance().getActiveAction()).coordinateCount() > 1
                        && ((PolyAction) OverlayManager.getInstance().getActiveAction())
                        .getSnapMode() != 1) {
                    PolyAction line = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    int count = line.coordinateCount();
                    Coordinate start = line.getCoordinateAt(count - 1).clone();
                    Coordinate test = line.getCoordinateAt(count - 2).clone();
                    Coordinate raw = coordinate.clone();
                    ConvertAndFormat.getInstance().toCWS(raw);

                    __ alignConstrain = new __(-1);
                    // alignBase may move the last added point onto an alignment with the previous
                    // one within 10 dp; when it returns a Coordinate, that point is replaced and
                    // the guide line is drawn between the aligned, original and previous screen
                    // points.
                    Object lastClick = GripManager.alignBase(this, raw, start, Arrays.asList(test), alignConstrain, dpToPx(10));
                    if (lastClick != null && lastClick instanceof Coordinate) {
                        Coordinate lastCoordinate = (Coordinate) lastClick;
                        line.modifyCoordinateAt(lastCoordinate, line.coordinateCount() - 1);

                        Point alignedPoint = convertToScreen(lastClick);
                        Point originalPoint = convertToScreen(raw);
                        Point startPoint = convertToScreen(test);
                        overlays.showAlignmentLine(getActivity(), alignedPoint.x, alignedPoint.y,
                                originalPoint.x, originalPoint.y, startPoint.x, startPoint.y);
                    }
                }

                // The second argument to addCoordinate differs between the cases in this method: 1
                // for a snapped coordinate, 3 for an alignment that used the previous point, and 2
                // for other alignments.
                if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
                    ((PolyAction) OverlayManager.getInstance().getActiveAction()).addCoordinate(
                            (Coordinate) snapped, 1);
                } else {
                    OverlayManager.getInstance().getActiveAction().addCoordinate(coordinate);
                }
            } else {
                // A free tap on a PolyAction that already has a point is aligned. Only the last
                // point is used when there is one point or the last segment has zero length;
                // otherwise the point before it is passed as well. All three coordinates go into
                // the working system first, because align compares them in grid axes.
                if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction
                        && ((PolyAction) OverlayManager.getInstance().getActiveAction())
                        .coordinateCount() > 0) {
                    PolyAction line = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    int count = line.coordinateCount();
                    Coordinate start = line.getCoordinateAt(count - 1).clone();
                    Coordinate test = (count > 1) ? line.getCoordinateAt(count - 2).clone() : null;
                    Coordinate coordinate = Coordinate.WGS84Coordinate(coord.getLatitude(),
                            coord.getLongitude(), 0);
                    ConvertAndFormat.getInstance().toCWS(start);
                    ConvertAndFormat.getInstance().toCWS(test);
                    ConvertAndFormat.getInstance().toCWS(coordinate);
                    __ alignConstrain = new __(-1);
                    Object aligned = GripManager.align(this, coordinate, start,
                            (line.getLastLength() == 0.0 || test == null) ? null : Arrays.asList(test),
                            alignConstrain, dpToPx(10));
                    if (aligned != null) {
                        boolean angle = (aligned instanceof Coordinate);
                        if (angle) {
                            Point startPoint = convertToScreen(start);
                            Point alignedPoint = convertToScreen(aligned);
                            // alignConstrain stays -1 when align used no constraint from the
                            // previous point; otherwise the guide runs through three points and
                            // the point is tagged with 3.
                            if ((Integer) alignConstrain.g() != -1 && test != null) {
                                Point testPoint = convertToScreen(test);
                                overlays.showAlignmentLine(getActivity(), startPoint.x, startPoint.y,
                                        alignedPoint.x, alignedPoint.y, testPoint.x, testPoint.y);
                                ((PolyAction) OverlayManager.getInstance().getActiveAction())
                                        .addCoordinate((Coordinate) aligned, 3);
                            } else {
                                overlays.showAlignmentLine(getActivity(), startPoint.x, startPoint.y,
                                        alignedPoint.x, alignedPoint.y);
                                ((PolyAction) OverlayManager.getInstance().getActiveAction())
                                        .addCoordinate((Coordinate) aligned, 2);
                            }
                        }
                        if (angle) {
                            double x1 = ((Coordinate) aligned).c[0] - start.c[0];
                            double y1 = ((Coordinate) aligned).c[1] - start.c[1];
                            // The shared alignment angle changes only when the new segment is more
                            // than 0.1 rad off an axis after folding, so axis-parallel segments
                            // keep the previous angle.
                            double anglex = Math.atan2(y1, x1) % (Math.PI / 2);
                            if (Math.abs(anglex) > 0.1)
                                GripManager.alignmentAngle = anglex;
                            Log.d("Angle", String.valueOf(Math.atan2(y1, x1)));
                        } else {
                            OverlayManager.getInstance().getActiveAction().addCoordinate(coordinate);
                        }
                    } else {
                        OverlayManager.getInstance().getActiveAction().addCoordinate(coordinate);
                    }
                } else {
                    // With no line to align against, the tap is added unchanged as a WGS84
                    // coordinate.
                    OverlayManager
                            .getInstance()
                            .getActiveAction()
                            .addCoordinate(
                                    Coordinate.WGS84Coordinate(coord.getLatitude(),
                                            coord.getLongitude(), 0));
                }
            }
            invalidateDrawView();
        }
    }

    // Like onScroll, the redraw of the grips is posted to the UI thread after each zoom step.
    @Override
    public boolean onZoom(ZoomEvent event) {

        if (getActivity() == null) return false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateDrawView();
            }
        });

        return false;
    }

    // Finds a point marker near the position and returns its MapItem. It returns nothing while a
    // CogoIntersection action is active. The tolerance is 10 dp in pixels divided by 2^zoom,
    // tested separately for latitude and longitude, so the hit area is a square: at 320 dpi and
    // zoom 16 it is 20 / 65536, about 0.0003 degrees. The first marker in overlay order wins, and
    // after 100 ms the search gives up with null.
    public Object pointSnap(GeoPoint point) {
        if (OverlayManager.getInstance().getActiveAction() != null
                && OverlayManager.getInstance().getActiveAction() instanceof CogoIntersection)
            return null;
        long startTime = Calendar.getInstance().getTimeInMillis();
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return null;
        double zoom = map.getZoomLevelDouble();
        double dist = dpToPx(10) / (Math.pow(2, zoom));
        // point level test
        if (pointOverlay == null) return Coordinate.WGS84Coordinate(0, 0, 0);
        if (Calendar.getInstance().getTimeInMillis() - startTime > 100)
            return null;
        for (int u = 0; u < pointOverlay.size(); u++) {
            OverlayItem item = pointOverlay.getItem(u);
            if (item instanceof MapOverlayItem) {
                double lat = Math.abs(point.getLatitude()
                        - ((MapOverlayItem) item).getPoint().getLatitude());
                double lon = Math.abs(point.getLongitude()
                        - ((MapOverlayItem) item).getPoint().getLongitude());
                if (lat < dist && lon < dist) {
                    Object o = ((MapOverlayItem) item).pointItem;
                    return o;
                }
            }
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - startTime > 100)
                return null;
        }

        return null;
    }

    // Takes the item's overlay off the map and the item out of the spatial tree, so it can no
    // longer be hit or snapped.
    @Override
    public void removeComplex(ComplexMapItem complex) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null && objectMap != null && objectMap.get(complex) != null) {
            map.getOverlayManager().remove(objectMap.get(complex));
            map.invalidate();
        }
        if (complex_tree != null) {
            complex_tree.removeItem(complex);
        }
    }

    // Database observer callback: the removal is posted to the UI thread, because osmdroid
    // overlays are changed there; null items and a detached fragment are ignored.
    @Override
    public void removeDbComplex(final ComplexMapItem complex) {
        if (getActivity() == null || complex == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeComplex(complex);
            }
        });
    }

    // Same pattern as removeDbComplex for point items, which lose their marker through
    // deletePoint.
    @Override
    public void removeDbItem(final MapItem point) {
        if (getActivity() == null || point == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deletePoint(point);
            }
        });
    }

    // Hands the visible bounding box to mListener as a MapRegion; setPoints reads it back to
    // restore the view. Nothing happens without a listener or a map view.
    public void saveMapRegion() {
        if (mListener != null) {
            MapView map = null;
            if (getActivity() != null) {
                map = (MapView) getActivity().findViewById(R.id.osmmap);
            }
            if (map != null) {
                BoundingBox box = map.getBoundingBox();
                mListener.setMapRegion(new MapRegion(box.getLatNorth(), box.getLonWest(), box
                        .getLatSouth(), box.getLonEast()));
            }
        }
    }

    // Converts a clone of the location to WGS84 before the geo hit test, leaving the caller's
    // coordinate unchanged.
    @Override
    public ComplexMapItem selectAtPoint(Coordinate location) {
        Coordinate geopoint = location.clone();
        ConvertAndFormat.getInstance().toWGS84(geopoint);
        return selectAtPoint(new GeoPoint(geopoint.lat(), geopoint.lon()));
    }

    // Returns the first visible complex item whose shape passes complexHitTest, checking only the
    // neighbors that the spatial tree reports for the location. Returns null when there is no
    // complex list, no map view or no tree, or when nothing is hit.
    public ComplexMapItem selectAtPoint(GeoPoint location) {
        if (mComplexObjects == null)
            return null;
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return null;
        if (complex_tree != null) {

            List objects = new ArrayList();
            complex_tree.getNeighborObjects(location.getLatitude(), location.getLongitude(), objects);
            for (int m = 0; m < objects.size(); m++) {
                if (!(objects.get(m) instanceof ComplexMapItem))
                    continue;
                ComplexMapItem item = (ComplexMapItem) objects.get(m);
                if (!item.isVisible()) continue;
                boolean hitTest = complexHitTest(location, item, map);
                if (hitTest) return item;
            }
        }
        return null;
    }

    @Override
    public void selectAtPoint(Coordinate point, SelectionRunnable complete) {
    }

    @Override
    public void setConvertAndFormat(ConvertAndFormat coordinateSystem) {
        _cws = coordinateSystem;
    }

    @Override
    public void setCurrentColor(int currentColor) {
        MapValues.currentColor = currentColor;
    }

    @Override
    public void setDrawTexts(boolean drawTextCodes, boolean drawTextDescriptions,
                             boolean drawTextHeights, boolean drawTextNames) {
    }

    // The level view takes degrees, while LevelQ gives the inclinations in radians.
    @Override
    public void setLevels(LevelQ levels) {
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (v == null) return;
        v.setLevels(DEG2RAD.Rad2Deg(levels.getInclinationX()), DEG2RAD.Rad2Deg(levels.getInclinationY()));
        v.invalidate();
    }

    // Passes calibration, the per-axis correction modes and the maximum angle to the level view
    // when it exists.
    @Override
    public void setLevelsSettings(boolean isCalibrated, boolean mCorrectX, boolean mCorrectY,
                                  boolean mCorrectZ, double mMaximumAngle) {
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (v != null) {
            v.setIsCalibrated(isCalibrated);
            v.setCorrectMode(mCorrectX, mCorrectY, mCorrectZ);
            v.setMaximumAngle(mMaximumAngle);
        }
    }



    // Each array lists on and off lengths in pixels: the dot pattern is 5 on and 20 off, dashed is
    // 20 on and 20 off, and dash-dot repeats every 65 px as 20 on, 20 off, 5 on, 20 off.
    public static final DashPathEffect dotPattern = new DashPathEffect(new float[]{5, 20}, 0f);
    public static final DashPathEffect dashedPattern = new DashPathEffect(
            new float[]{20, 20}, 0f);
    public static final DashPathEffect dashDotPattern = new DashPathEffect(
            new float[]{20, 20, 5, 20}, 0);

    // Maps a line type to a dash effect: 0 clears it for a solid line, 1 gives dots, 2 dashes and
    // 3 dash-dot.
    public void setLineType(Paint line, int type) {
        DashPathEffect effect = null;
        switch (type) {
            case 3:
                effect = dashDotPattern;
                break;
            case 2:
                effect = dashedPattern;
                break;
            case 1:
                effect = dotPattern;
                break;
            case 0:
                effect = null;
                break;
            default:
                // unknown line types leave the paint unchanged
                return;

        }
        line.setPathEffect(effect);
    }

    // Only VISIBLE shows the location; every other value hides it.
    @Override
    public void setLocationHidden(LocationVisibility hidden) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        MapLocationObject.setVisible(hidden == LocationVisibility.VISIBLE);
        if (map != null) {
            map.invalidate();
        }
    }

    // Stores the tile source index and applies the factory entry at that index. Repeating the
    // current index returns at once, and an index outside the list is stored without changing the
    // map.
    public void setMapBackground(int background) {
        if (background == tileSource) return;
        tileSource = background;
        if (getActivity() == null) return;
        MapView osmMap = (MapView) getActivity().findViewById(R.id.osmmap);
        if (osmMap == null)
            return;
        String url = "https://pkk5.rosreestr.ru/arcgis/rest/services/BaseMaps/BaseMap/MapServer/tile/";
        String name = "OSM_2016";

        OnlineTileSourceBase tileSource = new OnlineTileSourceBase(name, 0, 18, 256, "", new String[]{url}) {
            /**
             * zoom/y/x
             */
            @Override
            public String getTileURLString(long tileIndex) {
                return getBaseUrl()
                        + MapTileIndex.getZoom(tileIndex) + "/" + MapTileIndex.getY(tileIndex)
                        + "/" + MapTileIndex.getX(tileIndex);
            }
        };
        // this.tileSource names the field, because a local variable with the same name is declared
        // above.
        final List<ITileSource> list = TileSourceFactory.getTileSources();
        if (list != null && this.tileSource < list.size()) osmMap.setTileSource(list
                .get(this.tileSource));
    }

    @Override
    public void setMapItemClickListener(MapItemClickListener listener) {
        _map_item_click_listener = listener;
    }

    @Override
    public void setMapListener(MapEventListener listener) {
        mListener = listener;
    }

    @Override
    public void setNorthDirection(float direction) {
    }

    // With only points given, the complex, mesh and options arguments are null; null points as
    // well therefore clear the map.
    @Override
    public void setPoints(final List points) {
        setPoints(points, null, null, null);
    }

    // Rebuilds every overlay from the given data. When the map view does not exist yet, the call
    // is stored and replayed by onResume. Otherwise all overlays are cleared, and the WMS layer
    // and scale bar are added back. The complex items are drawn and indexed, the mesh is drawn and
    // the point markers are created. The camera then goes to the saved region or fits the data,
    // and options runs last.
    @Override
    public void setPoints(final List points, final List mapcomplex,
                          final TriangleMesh triangles, final Runnable options) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null) {
            mapReadyBlock = new Runnable() {
                @Override
                public void run() {
                    setPoints(points, mapcomplex, triangles, options);
                }
            };
            return;
        }
        final MapView osmMap = map;
        // Clearing removes everything this fragment added before, including the total-station
        // markers, which setTsPositionAndDirection recreates once they are missing from the list.
        osmMap.getOverlayManager().clear();
        MapSettings instance = MapSettings.getInstance();
        if (instance.getOSMMode() == MapSettings.OSM_MODE.WMS) {
            {
                if (instance.getWMS() != null) {
                    WMSSettings wms = instance.getWMS();
                    connectToWmsServer(wms.wmsSource, wms.wmsLayer, wms.wmsAuth, wms.wmsUsername,
                            wms.wmsPassword);
                }
            }
        }

        if (mScaleBarOverlay != null) {
            osmMap.getOverlays().add(mScaleBarOverlay);
        }

        // No data at all resets the model state through clearMap; null points with other data stop
        // here, leaving only the WMS and scale-bar overlays.
        if (points == null && mapcomplex == null && triangles == null) {
            clearMap();
            return;
        }
        if (points == null)
            return;
        mComplexObjects = mapcomplex;
        if (objectMap != null) {
            objectMap.clear();
        }
        // A fresh map means updateComplex below finds no old overlay to remove and only adds one.
        objectMap = new HashMap();
        if (mComplexObjects != null && mComplexObjects.size() > 0) {
            if (mapcomplex != null) for (int u = 0; u < mapcomplex.size(); u++) {
                ComplexMapItem obj = (ComplexMapItem) mapcomplex.get(u);
                // A failing item is logged and skipped, so one bad shape does not stop the rest
                // from being drawn.
                try {
                    updateComplex(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The tree is built from the full list after drawing; 16 is passed to initialize along
            // with the list.
            complex_tree = new PMRQuadTree();
            complex_tree.initialize(mComplexObjects, 16);
        }
        _current_triangle = -1;
        m_triangles = triangles;
        ConvertAndFormat instance2 = ConvertAndFormat.getInstance();
        if (m_triangles != null) {
            for (int k = 0; k < m_triangles.getNumberOfTriangles(); k++) {
                double[] nen = m_triangles.getCoordinatesForTriangle(k);
                ArrayList<GeoPoint> points2 = new ArrayList<GeoPoint>();
                for (int corner = 0; corner < 3; corner++) {
                    Coordinate coord = new Coordinate(instance2.getCWS().csid,
                            nen[corner * 3 + 0], nen[corner * 3 + 1], nen[corner * 3 + 2]);
                    instance2.toWGS84(coord);
                    points2.add(new GeoPoint(coord.lat(), coord.lon()));
                }
                // Repeating the first corner closes each triangle outline.
                points2.add(points2.get(0));
                Polyline polyline = new Polyline();
                polyline.setSubDescription(Polyline.class.getCanonicalName());
                polyline.setWidth(5);
                polyline.setPoints(points2);
                polyline.setColor(Color.LTGRAY);
                if (osmMap.getOverlayManager() != null) {
                    osmMap.getOverlayManager().add(polyline);
                }
            }
        }
        // Computed before mPoints is created, so it is true only when no points were stored before
        // this call.
        scaleMap = mPoints == null || mPoints.size() == 0;
        if (mPoints == null) {
            mPoints = new ArrayList();
        }

        // Creating overlay
        pointOverlay = new MapItemCollectionOverlay(new ArrayList<>(),
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    // A long press only shows a toast with the item's title and index and returns
                    // false.
                    @Override
                    public boolean onItemLongPress(int index, OverlayItem item) {
                        ((JavadActivity) getActivity()).showToastLong("Item '" + item.getTitle()
                                + "' (index=" + index + ") got long pressed");
                        return false;
                    }

                    // A tap on a marker is consumed; while a drawing action is active it is
                    // forwarded as a click on the map view.
                    @Override
                    public boolean onItemSingleTapUp(int index, OverlayItem item) {
                        if (OverlayManager.getInstance().getActiveAction() == null) {
                            return true;
                        } else if (osmMap != null) {
                            osmMap.performClick();
                        }
                        return true;
                    }
                }, getActivity());
        pointOverlay.showCode = MapSettings.getInstance().isDrawTextCodes();
        pointOverlay.showDescription = MapSettings.getInstance().isDrawTextDescriptions();
        pointOverlay.showHeight = MapSettings.getInstance().isDrawTextHeights();

        ArrayList<GeoPoint> geopoints = new ArrayList<>();
        if (pointMap != null) pointMap.clear();
        pointMap = new HashMap();
        // pointMap must exist first, because updateItem returns early for point items when it is
        // null.
        for (Object obj : points)
            updateItem((MapItem) obj);
        osmMap.getOverlays().add(pointOverlay);
        // A saved region is restored only when no options runnable is given, since that runnable
        // may place the camera itself.
        if (options == null && mListener != null && mListener.getMapRegion() != null) {
            try {
                MapRegion r = mListener.getMapRegion();
                zoomToBounds(r.north, r.east, r.south, r.west);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (scaleMap) zoomAllPoints(geopoints);
        osmMap.invalidate();
        if (options != null) options.run();
    }

    // Updates the shared location object, shows it, and redraws the grip layer. Tracking mode 2
    // moves the camera to the position at once (0 ms) and rotates the map by the negated
    // direction. Mode 1 does the same with rotation 0. Both are skipped while isMoving is set, so
    // a pan in progress is not overridden.
    @Override
    public void setPositionAndDirection(double latitude, double longitude, double direction) {
        double aposAngle = Double.NaN;
        if (!Double.isNaN(direction)) {
            directionValues.add(Float.valueOf((float) direction));
            aposAngle = CoGoMath.getMeanAngle(directionValues);
        }
        if (directionValues.size() > 0)
            directionValues.remove(0);

        MapLocationObject.setLocation(latitude, longitude, 0);
        MapLocationObject.direction = aposAngle;
        MapLocationObject.setVisible(true);
        invalidateDrawView();

        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null && map.getController() != null)
            if (mPositionTracking == 2) {
                float angleInDegrees = 0;
                if (!Double.isNaN(aposAngle))
                    angleInDegrees = (float) -aposAngle;
                if (!isMoving) {
                    map.getController().animateTo(new GeoPoint(latitude, longitude),
                            map.getZoomLevelDouble(), 0L, angleInDegrees);
                }
            } else if (mPositionTracking == 1) {
                float angleInDegrees = (float) 0;
                if (!isMoving) {
                    map.getController().animateTo(new GeoPoint(latitude, longitude),
                            map.getZoomLevelDouble(), 0L, angleInDegrees);
                }
            }

        if (map != null) map.invalidate();
    }

    // Switching tracking off animates over 500 ms to the current center and zoom with rotation 0,
    // which undoes a heading-up rotation from mode 2.
    @Override
    public void setPositionTracking(int positionTracking) {
        mPositionTracking = positionTracking;

        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (mPositionTracking == 0 && map != null) {
            map.getController().animateTo(map.getMapCenter(), map.getZoomLevelDouble(),
                    500L, 0f);
        }
    }

    @Override
    public void setStakeoutMode(boolean enabled) {
    }

    // Shows a total-station setup: a station marker, a position marker and a line between them.
    // When polyVisible is false it only redraws, leaving existing overlays as they are. A marker
    // is created when it is null or no longer in the overlay list, for example after setPoints
    // cleared the overlays. The line is visible and enabled only for a GNSS position, and if
    // setting its points throws IllegalArgumentException it is hidden.
    @Override
    public void setTsPositionAndDirection(final double stationLat, final double stationLon,
                                          final double direction, final boolean polyVisible, final double positionLat,
                                          final double positionLon, final boolean isGPSPosition) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (!polyVisible) {
            if (map != null) map.invalidate();
            return;
        }
        if (_tsStationMarker == null || map != null
                && !map.getOverlayManager().contains(_tsStationMarker)) {
            if (map != null) {
                try {
                    _tsStationMarker = new IconOverlay(new GeoPoint(stationLat, stationLon),
                            getResources().getDrawable(R.drawable.ic_jmate_1));
                    map.getOverlays().add(_tsStationMarker);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (_tsStationMarker != null) {
            _tsStationMarker.moveTo(new GeoPoint(stationLat, stationLon), map);
            _tsStationMarker.setEnabled(true);
        }

        if (_tsPositionMarker == null || map != null
                && !map.getOverlayManager().contains(_tsPositionMarker)) {
            if (map != null) {
                try {
                    // The position marker starts at the station and is moved to the position just
                    // below.
                    _tsPositionMarker = new IconOverlay(
                            new GeoPoint(stationLat, stationLon),
                            this.getResources().getDrawable(
                                    R.drawable.loc_pos));
                    map.getOverlays().add(_tsPositionMarker);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        if (_tsPositionMarker != null) {
            _tsPositionMarker.moveTo(new GeoPoint(positionLat, positionLon), map);
            _tsPositionMarker.setEnabled(true);
        }

        if (_tsStationToPositionPoly == null
                || !map.getOverlayManager().contains(_tsStationToPositionPoly)) {
            _tsStationToPositionPoly = new Polyline();
            _tsStationToPositionPoly.setColor(Color.DKGRAY);
            _tsStationToPositionPoly.setWidth(5);
            map.getOverlays().add(_tsStationToPositionPoly);
        }
        if (_tsStationToPositionPoly != null) try {
            _tsStationToPositionPoly.setPoints(Arrays.asList(new GeoPoint[]{
                    new GeoPoint(stationLat, stationLon),
                    new GeoPoint(positionLat, positionLon),}));
            _tsStationToPositionPoly.setVisible(isGPSPosition);
            _tsStationToPositionPoly.setEnabled(isGPSPosition);
        } catch (IllegalArgumentException exc) {
            _tsStationToPositionPoly.setVisible(false);
            _tsStationToPositionPoly.setEnabled(false);
        }
        if (map != null) {
            map.invalidate();
        }


    }

    // Stores the flag; turning it off also cancels and purges an existing timer.
    @Override
    public void showCurrentLocation(boolean show) {
        showCurrentPosition = show;
        if (show == false && _timer != null) {
            _timer.cancel();
            _timer.purge();
        }
    }

    // Sets the level view VISIBLE or INVISIBLE; nothing happens without the view.
    @Override
    public void showLevels(boolean show) {
        if (getActivity() == null) return;
        DrawLevels v = (DrawLevels) getActivity().findViewById(R.id.levelView);
        if (v != null && show)
            v.setVisibility(View.VISIBLE);
        else if (v == null) return;
        else
            v.setVisibility(View.INVISIBLE);
    }

    // Shows the snap marker at a screen point and starts a new one-second timer for each call;
    // when it fires, the marker is hidden on the UI thread.
    @Override
    public void showSnapPoint(float x, float y) {
        SnapPoint snapPoint = overlays.getSnapPoint();
        snapPoint.x = x;
        snapPoint.y = y;
        snapPoint.visible = true;

        Timer timer = new Timer();
        TimerTask hideTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        overlays.getSnapPoint().visible = false;
                    }
                });
            }
        };
        timer.schedule(hideTask, 1000);
    }

    // Converts a clone to WGS84 and snaps it. A point-item hit comes back as its WGS84 coordinate,
    // a vertex or intersection as is, and anything else as null.
    @Override
    public Coordinate snap(Coordinate location) {
        Coordinate converted = location.clone();
        ConvertAndFormat.getInstance().toWGS84(converted);
        Object obj = snap(new GeoPoint(converted.lat(), converted.lon()));
        if (obj instanceof PointMapItem) return getWGSCoordinate((PointMapItem) obj);
        else if (obj instanceof Coordinate) return (Coordinate) obj;
        else return null;
    }

    // Tries the point markers first, with the same square tolerance as pointSnap, and then complex
    // vertices and intersections through snapToComplexObject. Returns null during a
    // CogoIntersection action. The 100 ms budget is checked once, after the marker loop, before
    // the complex search starts.
    public Object snap(GeoPoint point) {
        if (OverlayManager.getInstance().getActiveAction() != null
                && OverlayManager.getInstance().getActiveAction() instanceof CogoIntersection)
            return null;
        long startTime = Calendar.getInstance().getTimeInMillis();
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return null;
        double zoom = map.getZoomLevelDouble();
        double dist = dpToPx(10) / (Math.pow(2, zoom));
        // point level test
        if (pointOverlay == null) return Coordinate.WGS84Coordinate(0, 0, 0);
        if (Calendar.getInstance().getTimeInMillis() - startTime > 100)
            return null;
        for (int u = 0; u < pointOverlay.size(); u++) {
            OverlayItem item = pointOverlay.getItem(u);
            if (item instanceof MapOverlayItem) {
                double lat = Math.abs(point.getLatitude()
                        - ((MapOverlayItem) item).getPoint().getLatitude());
                double lon = Math.abs(point.getLongitude()
                        - ((MapOverlayItem) item).getPoint().getLongitude());
                if (lat < dist && lon < dist) {
                    Object o = ((MapOverlayItem) item).pointItem;
                    return o;
                }
            }
        }
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - startTime > 100)
            return null;
        return snapToComplexObject(point, dist);
    }

    // The snap runs at once on the calling thread; only the callback is posted to the UI thread.
    @Override
    public void snap(Coordinate location, final SelectionRunnable complete) {
        final Coordinate snapped = snap(location);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                complete.run(snapped);
            }
        });
    }

    // With a spatial tree that reports neighbors, the first neighbor vertex within dist is
    // returned. Failing that, an intersection among those neighbors within dist is returned, and
    // otherwise null, without the fallback below. With no tree or no neighbors, the drawn overlays
    // whose bounds contain the point are searched vertex by vertex under a 100 ms budget.
    public Coordinate snapToComplexObject(GeoPoint point, double dist) {

        if (complex_tree != null) {
            List objects = new ArrayList();
            complex_tree.getNeighborObjects(point.getLatitude(), point.getLongitude(), objects);
            if (objects.size() > 0) {
                for (int u = 0; u < objects.size(); u++) {
                    // The cast requires that the tree holds only ComplexMapItem instances.
                    ComplexMapItem obj = (ComplexMapItem) objects.get(u);
                    for (int k = 0; k < obj.getVertices().size(); k++) {
                        PointMapItem v = (PointMapItem) obj.getVertices().get(k);
                        Coordinate coord = v.getCoordinateClone();
                        if (coord == null) continue;
                        Coordinate coord1 = coord.clone();
                        // Vertices that cannot be converted to WGS84 are skipped, not compared.
                        if (ConvertAndFormat.getInstance().toWGS84(coord1) == false) continue;
                        double lat1 = Math.abs(point.getLatitude() - coord1.lat());
                        double lon1 = Math.abs(point.getLongitude() - coord1.lon());
                        if (lat1 < dist && lon1 < dist) {
                            return getWGSCoordinate(v);
                        }
                    }
                }
                ComplexMapItem[] objs = new ComplexMapItem[objects.size()];
                for (int m = 0; m < objs.length; m++) {
                    objs[m] = (ComplexMapItem) objects.get(m);
                }
                // The pair rules of getIntersections apply: only types 1 and 2 with at most 20
                // vertices take part, within a 70 ms budget.
                ArrayList intersections = getIntersections(objs);
                for (int u = 0; u < intersections.size(); u++) {
                    Coordinate v = ((Coordinate) intersections.get(u)).clone();
                    if (ConvertAndFormat.getInstance().toWGS84(v) == false)
                        continue;
                    double lat1 = Math.abs(point.getLatitude() - v.lat());
                    double lon1 = Math.abs(point.getLongitude() - v.lon());
                    if (lat1 < dist && lon1 < dist) {
                        return v;
                    }
                }
                return null;
            }
        }
        if (objectMap == null)
            return null;
        long startTime = Calendar.getInstance().getTimeInMillis();
        ArrayList selectedFeatures = new ArrayList();
        Set keys = objectMap.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next == null) continue;
            Object bufo = objectMap.get(next);
            ComplexMapItem key = (ComplexMapItem) next;
            if (bufo instanceof Overlay) {
                Overlay poly = (Overlay) bufo;
                BoundingBox box = poly.getBounds();
                // The overlay bounds only preselect the candidates; the vertices inside them are
                // then tested with the square tolerance.
                boolean isFound = box.contains(point);
                if (isFound) {
                    selectedFeatures.add(next);
                    ArrayList<PointMapItem> vertices = key.getVertices();
                    for (PointMapItem vertex : vertices) {
                        Coordinate coords = vertex.getCoordinateClone();
                        if (coords != null) {
                            coords = coords.clone();
                            if (ConvertAndFormat.getInstance().toWGS84(coords)) {
                                double lat = Math.abs(point.getLatitude() - coords.lat());
                                double lon = Math.abs(point.getLongitude() - coords.lon());
                                if (lat < dist && lon < dist) {
                                    return getWGSCoordinate(vertex);
                                }
                            }
                        }

                        // give up when the search takes too long
                        long now = Calendar.getInstance().getTimeInMillis();
                        // The time budget is checked after each vertex, so a long vertex list ends
                        // the search with null.
                        if (now - startTime > 100) return null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean supportsArcAction() {
        return false;
    }

    // Redraws one complex item: its old overlay is removed and the item is re-inserted in the
    // tree. A new overlay is built by type: 1 polyline, 2 polygon, 5 arcs, 3 text image, 4 circle.
    // It is stored in objectMap and added to the map, in gray when the item is selected. An
    // invisible item returns right after removal, so hiding an item and then calling this removes
    // it from the map. Without an activity nothing happens.
    @Override
    public void updateComplex(ComplexMapItem object) {
        if (getActivity() == null) return;
        MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
        if (map != null) {
            if (objectMap != null && objectMap.get(object) != null) {
                map.getOverlayManager().remove(objectMap.get(object));
            }
        }
        if (!object.isVisible()) return;
        ArrayList<PointMapItem> vertices = object.getVertices();
        ArrayList points = new ArrayList();
        // Removing before inserting keeps the tree from holding two entries for the item after its
        // vertices changed.
        if (complex_tree != null) {
            complex_tree.removeItem(object);
            complex_tree.insertItem(object);
        }
        for (int u = 0; u < vertices.size(); u++) {
            PointMapItem vertex = vertices.get(u);
            // A vertex with no database id, or any vertex when no point list is stored, is drawn
            // from its own coordinate; otherwise the stored point with the same id supplies the
            // position, so edits to that point show up in the shape.
            if (vertex == null
                    || vertex.getDbId() == 0
                    || mPoints == null) {

                Coordinate raw = vertex == null ? null : getWGSCoordinate(vertex);
                if (vertex != null) {
                    // Positions outside the WGS84 ranges (latitude -90 to 90, longitude -180 to
                    // 180) are left out of the drawn shape and not clamped.
                    if (raw.lat() < -90 || raw.lat() > 90)
                        continue;
                    if (raw.lon() < -180 || raw.lon() > 180)
                        continue;
                    points.add(new GeoPoint(raw.lat(), raw.lon()));
                }
                continue;
            }

            // use the stored point with the same database id
            for (int m = 0; m < mPoints.size(); m++) {
                // A vertex whose id matches no stored point is left out of the shape.
                Object bufp = mPoints.get(m);
                MapItem pnt = (MapItem) bufp;
                if (pnt != null && pnt.getDbId() == vertex.getDbId() && pnt instanceof PointMapItem) {
                    Coordinate raw = getWGSCoordinate(((PointMapItem) pnt));
                    if (raw.lat() < -90 || raw.lat() > 90)
                        continue;
                    if (raw.lon() < -180 || raw.lon() > 180)
                        continue;
                    points.add(new GeoPoint(raw.lat(), raw.lon()));
                    break;
                }
            }
        }
        // Only items with at least two vertices are drawn as a line; osmdroid may reject the point
        // list, which is logged and skipped.
        if (object.getVertices().size() > 1
                && object.getType() == 1) {
            try {
                Polyline polyline = new Polyline();
                polyline.setSubDescription(Polyline.class.getCanonicalName());
                polyline.setWidth(5);
                polyline.setPoints(points);
                if (selectedObjects != null && selectedObjects.contains(object)) {
                    polyline.setColor(Color.GRAY);
                } else polyline.setColor(object.getColor());
                setLineType(polyline.getPaint(), object.getLineType());
                if (objectMap != null) objectMap.put(object, polyline);
                if (map != null) {
                    map.getOverlayManager().add(polyline);
                    map.invalidate();
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else if (object.getVertices().size() > 1
                && object.getType() == 2) {
            // The fill is transparent, so only the outline shows and the areas behind stay
            // visible.
            Polygon polygon = new Polygon();
            polygon.setSubDescription(Polyline.class.getCanonicalName());
            polygon.setFillColor(Color.TRANSPARENT);
            polygon.setStrokeWidth(3);
            polygon.setPoints(points);
            if (selectedObjects != null && selectedObjects.contains(object)) {
                polygon.setStrokeColor(Color.GRAY);
            } else polygon.setStrokeColor(object.getColor());
            setLineType(polygon.getOutlinePaint(), object.getLineType());
            if (objectMap != null) objectMap.put(object, polygon);
            if (map != null) map.getOverlayManager().add(polygon);
            else return;
            map.invalidate();
        }

        else if (object.getVertices().size() > 1 && object.getType() == 5) {
            // arcs are stored as start, middle, end vertex triples
            int vertexCount = (int) Math.floor((object.getVertices().size() - 1) / 2);
            // Consecutive arcs share a vertex: arc k uses vertices 2k, 2k+1 and 2k+2, so five
            // vertices give two arcs, (0,1,2) and (2,3,4). Each arc is sampled from its start in
            // steps of about 0.1 rad: a quarter turn of about 1.571 rad gives 15 steps and 16
            // points.
            points.clear();
            for (int ctr = 0; ctr < vertexCount; ++ctr) {
                PointMapItem p1 = (PointMapItem) object.getVertices().get(2 * ctr);
                PointMapItem p2 = (PointMapItem) object.getVertices().get(2 * ctr + 1);
                PointMapItem p3 = (PointMapItem) object.getVertices().get(2 * ctr + 2);
                Coordinate c1 = getWGSCoordinate(p1);
                Coordinate c2 = getWGSCoordinate(p2);
                Coordinate c3 = getWGSCoordinate(p3);

                double o = CoGoMath.countArcBulge(new double[]{c1.c[0], c1.c[1]},
                        new double[]{c3.c[0], c3.c[1]},
                        new double[]{c2.c[0], c2.c[1]});
                double[] center = CoGoMath.countArcCenter(new double[]{c1.c[0], c1.c[1]},
                        new double[]{c3.c[0], c3.c[1]},
                        o);
                double delta_angle = CoGoMath.countArcAngle(o);
                double step = 0.1;
                int number_of_steps = (int) Math.abs(delta_angle / step);
                double[] radius_vector = new double[2];
                radius_vector[0] = c1.c[0] - center[0];
                radius_vector[1] = c1.c[1] - center[1];
                for (int n = 0; n < number_of_steps + 1; n++) {
                    double ms = n * delta_angle / number_of_steps;
                    // Turns the start radius by -ms around the center, so each step moves the
                    // point along the arc from the start vertex toward the end vertex. The first
                    // axis is passed to GeoPoint as latitude and the second as longitude.
                    double x = center[0] + radius_vector[1] * Math.sin(ms) + radius_vector[0] * Math.cos(ms);
                    double y = center[1] + radius_vector[1] * Math.cos(ms) - radius_vector[0] * Math.sin(ms);
                    points.add(new GeoPoint(x, y));
                }
            }
            Polyline polyline = new Polyline();
            polyline.setSubDescription(Polyline.class.getCanonicalName());
            polyline.setWidth(5);
            try {
                polyline.setPoints(points);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            if (selectedObjects != null && selectedObjects.contains(object)) {
                polyline.setColor(Color.GRAY);
            } else polyline.setColor(object.getColor());
            setLineType(polyline.getOutlinePaint(), object.getLineType());
            if (objectMap != null) objectMap.put(object, polyline);
            if (map != null) map.getOverlayManager().add(polyline);
            else return;
            map.invalidate();
        } else if (!object.getName().equals("") && object.getVertices().size() == 1
                && object.getType() == 3) {
            Bitmap image = null;
            if (selectedObjects != null && selectedObjects.contains(object)) {
                image = getTextImage(object, Color.GRAY);
            } else image = getTextImage(object, object.getColor());
            if (getActivity() != null) {

                // points.get(0) requires that the single vertex passed the range filter above.
                BitmapOverlay boverlay = new BitmapOverlay((GeoPoint) points.get(0),
                        object.getLineWidth(),
                        (Drawable) (new BitmapDrawable(getActivity().getResources(), image)));
                boverlay.setBearing(-1 * (float) (object.getAngle() * 180 / Math.PI));
                if (objectMap != null) objectMap.put(object, boverlay);
                if (map != null) map.getOverlayManager().add(boverlay);
                else return;
            }
        } else if (object.getType() == 4) {
            // A circle is built around vertex 0 with the radius taken from getAngle(), in grid
            // units of the working system, not in degrees.
            Polyline polyline = new Polyline();
            polyline.setWidth(5);
            if (selectedObjects != null && selectedObjects.contains(object)) {
                polyline.setColor(Color.GRAY);
            } else polyline.setColor(object.getColor());
            setLineType(polyline.getOutlinePaint(), object.getLineType());
            if (object.getVertices().size() > 0) {
                ArrayList<GeoPoint> circle = new ArrayList<>();
                // Get first point as center, the angle holds the radius
                PointMapItem centerMapItem = (PointMapItem) object.getVertices().get(0);
                // The center and the working point are both converted to grid axes, so the offsets
                // below are in grid units.
                Coordinate center = centerMapItem.getCoordinateClone();
                Coordinate cpoint = centerMapItem.getCoordinateClone();
                ConvertAndFormat.getInstance().toCWSGrid(center);
                ConvertAndFormat.getInstance().toCWSGrid(cpoint);
                double radius = object.getAngle();
                // Twenty-one samples at steps of pi/10 (18 degrees) run from 0 to 2*pi, so the
                // last point repeats the first and closes the ring.
                for (int k = 0; k < 21; k++) {
                    // The previous loop step left cpoint in WGS84, so it is converted back to grid
                    // axes before its values are overwritten and converted out again.
                    ConvertAndFormat.getInstance().toCWSGrid(cpoint);
                    cpoint.c[0] = center.c[0] + Math.cos(Math.PI / 10 * k) * radius;
                    cpoint.c[1] = center.c[1] + Math.sin(Math.PI / 10 * k) * radius;
                    cpoint.c[2] = center.c[2];
                    ConvertAndFormat.getInstance().toWGS84(cpoint);
                    circle.add(new GeoPoint(cpoint.lat(), cpoint.lon()));
                }
                polyline.setPoints(circle);
            }


            if (objectMap != null) objectMap.put(object, polyline);
            if (map != null) map.getOverlayManager().add(polyline);
            else return;
            map.invalidate();
        }
    }

    // Posts the update to the UI thread; null items and a detached fragment are ignored.
    @Override
    public void updateDbItem(final MapItem point) {
        if (getActivity() == null || point == null)
            return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateItem(point);
            }
        });
    }

    // Syncs the toolbar with the active drawing action: the button of the matching action type
    // gets the selected image, the others get the plain one, and line, polyline and text picking
    // show a hint toast. The instanceof checks run in order, so an action matching several types
    // gets the first branch. Then the line, poly and area buttons are shown, the info button is
    // removed and the color button is refreshed.
    void updateInterface() {
        if (getActivity() == null) return;
        if (OverlayManager.getInstance().getActiveAction() instanceof ScrLine) {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.selbtn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
            ((JavadActivity) getActivity()).showToastLong("Pick points on map to measure distance");
        } else if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.selbtn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            if (getActivity().findViewById(R.id.statusView) != null)
                getActivity().findViewById(R.id.statusView).setVisibility(View.INVISIBLE);
        } else if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.selbtn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
            ((JavadActivity) getActivity()).showToastLong("Pick points on map to add line");
        } else if (OverlayManager.getInstance().getActiveAction() instanceof TextAction) {
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.selbtn_text);
            ((JavadActivity) getActivity()).showToastLong("Pick points on map to add text");
        } else {
            if (getActivity().findViewById(R.id.lineButton) != null)
                ((ImageView) getActivity().findViewById(R.id.lineButton))
                        .setImageResource(R.drawable.btn_measline);
            if (getActivity().findViewById(R.id.areaButton) != null)
                ((ImageView) getActivity().findViewById(R.id.areaButton))
                        .setImageResource(R.drawable.btn_measarea);
            if (getActivity().findViewById(R.id.polyButton) != null)
                ((ImageView) getActivity().findViewById(R.id.polyButton))
                        .setImageResource(R.drawable.btn_poly);
            if (getActivity().findViewById(R.id.textButton) != null)
                ((ImageView) getActivity().findViewById(R.id.textButton))
                        .setImageResource(R.drawable.btn_text);
        }
        if (getActivity().findViewById(R.id.lineButton) != null)
            ((ImageView) getActivity().findViewById(R.id.lineButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.polyButton) != null)
            ((ImageView) getActivity().findViewById(R.id.polyButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.areaButton) != null)
            ((ImageView) getActivity().findViewById(R.id.areaButton)).setVisibility(View.VISIBLE);
        if (getActivity().findViewById(R.id.infoButton) != null)
            getActivity().findViewById(R.id.infoButton).setVisibility(View.GONE);
        updateColorButton();
    }

    // Creates or refreshes the map object for one item. Trajectories become green geodesic
    // polylines, updated in place when known. Point items get their marker replaced by a new one
    // at the current WGS84 position. Area items get a marker at their mean coordinate. The marker
    // image comes from a code image file, then the item's drawable resource, and with neither the
    // default marker is kept and a log line is written.
    @Override
    public void updateItem(MapItem point) {
        if (point instanceof TrajectoryMapItem) {
            TrajectoryMapItem trajectory = (TrajectoryMapItem) point;
            if (pointMap != null && pointMap.containsKey(point)) {
                Polyline polyline = (Polyline) pointMap.get(point);
                if (trajectory.getVertexCount() > 0) {
                    ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                    for (int u = 0; u < trajectory.getVertexCount(); u++) {
                        Coordinate coord = trajectory.getVertexCoordinateClone(u);
                        // Vertices that are missing or fail the conversion are left out of the
                        // trajectory line, not stopped on.
                        if (coord != null && ConvertAndFormat.getInstance().toWGS84(coord)) {
                            points.add(new GeoPoint(coord.lat(), coord.lon()));
                        }
                    }
                    polyline.setPoints(points);
                }
            } else {
                MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
                if (trajectory.getVertexCount() > 0) {
                    ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                    for (int u = 0; u < trajectory.getVertexCount(); u++) {
                        Coordinate coord = trajectory.getVertexCoordinateClone(u);
                        if (coord != null && ConvertAndFormat.getInstance().toWGS84(coord)) {
                            points.add(new GeoPoint(coord.lat(), coord.lon()));
                        }
                    }
                    Polyline polyline = new Polyline();
                    polyline.setSubDescription(Polyline.class.getCanonicalName());
                    polyline.setPoints(points);
                    polyline.setColor(Color.GREEN);
                    polyline.setGeodesic(true);
                    BasicInfoWindow infoWindow = new BasicInfoWindow(R.layout.bonuspack_bubble, map);
                    View bubbleLayout = infoWindow.getView();
                    bubbleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((JavadActivity) getActivity()).showToastLong(point.getName());
                        }
                    });
                    pointMap.put(point, polyline);
                    if (map != null) map.getOverlayManager().add(polyline);
                }
            }
            MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
            if (map != null) map.invalidate();
        } else if (point instanceof PointMapItem) {
            // Point items are ignored until setPoints has created the map.
            if (pointMap == null) return;
            MapOverlayItem mcc = null;
            MapItem item = point;
            if (pointMap.containsKey(point)) {
                mcc = (MapOverlayItem) pointMap.get(point);
                if (pointOverlay != null && mcc != null) {
                    try {
                        pointOverlay.removeItem(mcc);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            Coordinate coord = getWGSCoordinate((PointMapItem) point);
            mcc = new MapOverlayItem(item.getName(), null, new GeoPoint(coord.lat(), coord.lon()));
            mcc.pointItem = item;

            Drawable mm = null;
            File path = null;
            // a code image overrides the default marker
            if (item.getCode() != null && !item.getCode().isEmpty())
                path = new File(FileFunctions.getCodeImagesFolder(), item.getCode() + ".png");
            // The code image file is named after the item's code with a .png suffix in the code
            // images folder.
            if (null != path && path.exists()) {
                mm = Drawable.createFromPath(path.getAbsolutePath());
                mcc.setMarker(mm);
                mcc.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            } else {
                // A detached fragment cannot load resources, so the marker is not added at all in
                // that case.
                if (getContext() == null) return;
                final int drawableId = item.getDrawableImage();
                if (drawableId == 0) {
                    Log.d("OSMMap", "pnt=" + item);
                } else {
                    if (getContext() != null) {
                        Drawable dr = getResources().getDrawable(drawableId);
                        mcc.setMarker(dr);
                        mcc.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                    }
                }
            }
            pointOverlay.addItem(mcc);
            pointMap.put(item, mcc);
        } else if (point instanceof AreaMapItem) {

            MapItem item = point;
            AreaMapItem area = (AreaMapItem) item;
            Coordinate mean = area.getMeanCoordinate();
            // Area markers are skipped when the mean is missing, NaN, not convertible to WGS84, or
            // has an exact 0 latitude or longitude.
            if (mean == null || Double.isNaN(mean.lat()) || Double.isNaN(mean.lon()))
                return;
            mean = mean.clone();
            if (!ConvertAndFormat.getInstance().toWGS84(mean)) return;
            if (mean.lat() == 0 || mean.lon() == 0) return;
            MapOverlayItem mcc = new MapOverlayItem(item.getName(), null, new GeoPoint(
                    mean.lat(), mean.lon()));
            mcc.pointItem = item;

            final int drawableId = item.getDrawableImage();
            if (drawableId == 0) {
                Log.d("OSMMap", "pnt=" + item);
            } else {
                if (getContext() != null) {
                    Drawable dr = getResources().getDrawable(drawableId);
                    mcc.setMarker(dr);
                    mcc.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                }
            }
            pointOverlay.addItem(mcc);
            pointMap.put(item, mcc);
        }
    }

    // Fits the camera to all drawn data: point items, area means, every complex vertex and every
    // mesh corner. Nothing moves when no position is collected.
    @Override
    public void zoomAll() {
        ArrayList locations = new ArrayList();
        if (pointMap != null) {
            Set keys = pointMap.keySet();
            if (keys != null) {
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    Object next = iter.next();
                    if (next instanceof TrajectoryMapItem) {
                        TrajectoryMapItem itm = ((TrajectoryMapItem) next);
                        if (itm.getVertexCount() > 0) {
                            for (int n = 0; n < itm.getVertexCount(); n++) {
                                Coordinate coord = itm.getVertexCoordinateClone(n);
                            }
                        }
                    } else if (next instanceof PointMapItem) {
                        Coordinate cord = getWGSCoordinate(((PointMapItem) next));
                        locations.add(new GeoPoint(cord.lat(), cord.lon()));
                    } else if (next instanceof AreaMapItem) {
                        AreaMapItem area = (AreaMapItem) next;
                        Coordinate mean = area.getMeanCoordinate().clone();
                        ConvertAndFormat.getInstance().toWGS84(mean);
                        locations.add(new GeoPoint(mean.lat(), mean.lon()));
                    }
                }
            }
        }
        if (mComplexObjects != null) {
            for (int k = 0; k < mComplexObjects.size(); k++) {
                Object obj = mComplexObjects.get(k);
                if (obj instanceof ComplexMapItem) {
                    ComplexMapItem v = (ComplexMapItem) obj;
                    ArrayList<PointMapItem> bvertices = v.getVertices();
                    if (bvertices == null)
                        continue;
                    for (PointMapItem b : bvertices) {
                        Coordinate raw = getWGSCoordinate(b);
                        if (raw != null) {
                            locations.add(new GeoPoint(raw.lat(), raw.lon()));
                        }
                    }
                }
            }
        }
        if (m_triangles != null) {
            for (int k = 0; k < m_triangles.getNumberOfTriangles(); k++) {
                for (int corner = 0; corner < 3; corner++) {
                    GeoPoint p = latLngForTrianglePoint(k, corner);
                    if (p != null) {
                        locations.add(p);
                    }
                }
            }
        }
        if (locations.size() > 0)
            zoomAllPoints(locations);
    }

    // Fits the camera to pointMap items only. An area is skipped when its mean is missing, fails
    // conversion, or lies exactly at (0, 0), and it is also left out when its latitude is not
    // strictly between -85 and 85.
    @Override
    public void zoomAllPoints() {
        ArrayList points = new ArrayList();
        if (pointMap != null) {
            Set keys = pointMap.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                Object next = iter.next();
                if (next instanceof TrajectoryMapItem) {
                    TrajectoryMapItem itm = ((TrajectoryMapItem) next);
                    if (itm.getVertexCount() > 0) {
                        for (int n = 0; n < itm.getVertexCount(); n++) {
                            Coordinate coord = itm.getVertexCoordinateClone(n);
                        }
                    }

                } else if (next instanceof PointMapItem) {
                    Coordinate cord = getWGSCoordinate(((PointMapItem) next));
                    points.add(new GeoPoint(cord.lat(), cord.lon()));
                } else if (next instanceof AreaMapItem) {
                    Coordinate mean = ((AreaMapItem) next).getMeanCoordinate();
                    if (mean == null)
                        continue;
                    mean = mean.clone();
                    if (!ConvertAndFormat.getInstance().toWGS84(mean))
                        continue;
                    if (mean.lat() == 0 && mean.lon() == 0)
                        continue;
                    if (mean.lat() > -85 && mean.lat() < 85)
                        points.add(new GeoPoint(mean.lat(), mean.lon()));
                }
            }
        }
        zoomAllPoints(points);
    }

    // Fits the camera to the box around the given GeoPoints on the UI thread. Two points (10, 20)
    // and (10.5, 21) give spans of 0.5 by 1.0 centered at (10.25, 20.5), while a single point has
    // zero spans and gets a fixed 0.01 degree span. The box is kept in a field because the
    // runnable reads it later; any failure is logged.
    public void zoomAllPoints(ArrayList points) {
        if (points != null && points.size() > 0) {
            try {
                box = BoundingBox.fromGeoPoints(points);
                if (box == null) return;
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapView map = (MapView) getActivity().findViewById(R.id.osmmap);
                        if (map != null) {
                            isMoving = true;
                            if (box.getLatitudeSpan() == 0 && box.getLongitudeSpan() == 0)
                                map.getController().zoomToSpan(0.01, 0.01);
                            else
                                map.getController().zoomToSpan(box.getLatitudeSpan(), box.getLongitudeSpan());
                            map.getController().animateTo(box.getCenterWithDateLine());
                            map.invalidate();
                            isMoving = false;
                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void zoomIn() {
        if (getActivity() == null) return;
        View osmMap = getActivity().findViewById(R.id.osmmap);
        if (osmMap == null) return;
        ((MapView) osmMap).getController().zoomIn();
    }

    // Shows the two translated choices; index 0 fits to the point items and index 1 to everything
    // drawn.
    @Override
    public void zoomMenu() {
        CharSequence[] options = {__("Zoom All Points"),
                __("Zoom All With Location")};
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(__("Select Zoom"));
        bld.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    zoomAllPoints();
                else if (which == 1) zoomAll();
            }
        });
        AlertDialog dlg = bld.create();
        dlg.show();
    }

    @Override
    public void zoomOut() {
        if (getActivity() == null) return;
        View osmMap = getActivity().findViewById(R.id.osmmap);
        if (osmMap == null) return;
        ((MapView) osmMap).getController().zoomOut();
    }

    // Pans, animated and without changing zoom, to the item: a point's coordinate, a trajectory's
    // first vertex, or the mean of an area or complex item. A trajectory with no vertices, or with
    // a first vertex that cannot be converted, leaves the map still.
    @Override
    public void zoomTo(MapItem point) {
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map == null)
            return;
        if (point instanceof PointMapItem) {
            Coordinate coord = getWGSCoordinate((PointMapItem) point);
            map.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
        } else if (point instanceof TrajectoryMapItem) {
            TrajectoryMapItem itm = (TrajectoryMapItem) point;
            if (itm.getVertexCount() <= 0)
                return;
            Coordinate coord = itm.getVertexCoordinateClone(0);
            if (coord == null)
                return;
            if (!ConvertAndFormat.getInstance().toWGS84(coord))
                return;
            map.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
        } else if (point instanceof AreaMapItem) {
            AreaMapItem area = (AreaMapItem) point;
            if (area == null || area.getMeanCoordinate() == null)
                return;
            Coordinate coord = area.getMeanCoordinate().clone();
            ConvertAndFormat.getInstance().toWGS84(coord);
            map.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
        } else if (point instanceof ComplexMapItem) {
            ComplexMapItem area = (ComplexMapItem) point;
            if (area == null || area.getMeanCoordinate() == null)
                return;
            Coordinate coord = area.getMeanCoordinate().clone();
            ConvertAndFormat.getInstance().toWGS84(coord);
            map.getController().animateTo(new GeoPoint(coord.lat(), coord.lon()));
        }
    }

    @Override
    public void zoomTo(MapItem point, int code) {
    }

    // Zooms to the bounds of the given items, each of which must be a PointMapItem, with 10% of
    // the span added on every side. Latitudes 10 to 11 and longitudes 20 to 22 become north 11.1,
    // south 9.9, west 19.8 and east 22.2. When all items share one position, the zoom is then set
    // to level 17.
    @Override
    public void zoomTo(List pnts) {
        if (pnts == null || pnts.size() == 0) return;
        Coordinate coord = getWGSCoordinate(((PointMapItem) pnts.get(0)));
        double northLimit = coord.lat();
        double southLimit = coord.lat();
        double eastLimit = coord.lon();
        double westLimit = coord.lon();
        for (int u = 1; u < pnts.size(); u++) {
            coord = getWGSCoordinate(((PointMapItem) pnts.get(u)));
            if (southLimit > coord.lat())
                southLimit = coord.lat();
            if (northLimit < coord.lat())
                northLimit = coord.lat();
            if (westLimit > coord.lon())
                westLimit = coord.lon();
            if (eastLimit < coord.lon())
                eastLimit = coord.lon();
        }

        double dLat = northLimit - southLimit;
        double dLon = eastLimit - westLimit;
        double latPadding = dLat * 0.1;
        double lonPadding = dLon * 0.1;
        zoomToBounds(northLimit + latPadding, westLimit - lonPadding, southLimit
                - latPadding, eastLimit + lonPadding);
        if (dLat == 0 && dLon == 0) {
            MapView map = null;
            if (getActivity() != null) {
                map = (MapView) getActivity().findViewById(R.id.osmmap);
            }
            if (map != null) {
                map.getController().setZoom(17);
            }
        }
    }

    // Uses the smaller of the two spans for both axes and then centers on the box: spans of 1.2 by
    // 2.4 degrees zoom as if both were 1.2, so the longer side may extend past the screen.
    // isMoving is raised only during these synchronous calls.
    public void zoomToBounds(double northLimit, double westLimit, double southLimit,
                             double eastLimit) {

        BoundingBox bounds = new BoundingBox(northLimit, eastLimit, southLimit, westLimit);
        MapView map = null;
        if (getActivity() != null) {
            map = (MapView) getActivity().findViewById(R.id.osmmap);
        }
        if (map != null) {
            isMoving = true;
            double minSpan = Math.min(bounds.getLatitudeSpan(), bounds.getLongitudeSpan());
            map.getController().zoomToSpan(minSpan, minSpan);
            map.getController().setCenter(bounds.getCenter());
            isMoving = false;
        }

    }
}
