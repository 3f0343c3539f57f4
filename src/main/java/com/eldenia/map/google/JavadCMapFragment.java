/*
 * Shows survey data on a Google map and lets the user select and reshape it by touch. setPoints
 * stores point items, complex objects and a triangle mesh; once the map is ready it feeds points
 * and areas to the clustering manager, draws complex objects as shapes tracked in complexMap, and
 * moves the camera. Grip views placed over the map by updateGrips are dragged through onTouch,
 * which snaps and aligns them, redraws shapes live through moveGripToPosition and writes vertices
 * back through mComplexListner on release. Stored coordinates are converted to WGS84 with
 * ConvertAndFormat before projection, and most map work waits for getMapAsync, since mMap stays
 * null until a ready callback sets it.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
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
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapLine;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.__;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.osmdroid.views.MapView;

public class JavadCMapFragment extends SupportMapFragment implements
GoogleMap.OnCameraMoveListener, RangefinderListener, View.OnTouchListener, MapComponent,
MapLocationServices, TouchReactor, JobDbObserver {
	public static final PatternItem DOT = new Dot();
	public static final PatternItem DASH = new Dash(20);
	public static final PatternItem GAP = new Gap(20);
	/**
	 * setLineType picks dotPattern for type 1, dashedPattern for 2 and dashDotPattern for 3; every
	 * pattern starts with a 20-pixel gap, and dashes are 20 pixels long.
	 */
	public static final List dotPattern = Arrays.asList(GAP, DOT);
	public static final List dashedPattern = Arrays.asList(GAP, DASH);
	public static final List dashDotPattern = Arrays.asList(GAP, DASH,
			GAP, DOT);
	public ConvertAndFormat _cws;
	public MapItemClickListener _map_item_click_listener;
	/**
	 * Item passed to deletePoint, held here until its map-ready callback removes it from mPoints.
	 */
	public MapItem _point_to_delete;
	public Timer _timer;
	public Handler _timerEpochHandler;
	/**
	 * Triangle edges drawn by addTrianglesToMap; setPoints removes them from the map before
	 * drawing new data.
	 */
	public ArrayList _triangle_polylines;
	public Cluster chosenCluster;
	public ClusterItem chosenMarker;
	public ClusterManager clusterManager;
	public ArrayList extensionPoints;
	/**
	 * Maps each TrajectoryMapItem to the polyline and end MapVertex items drawn for it, so
	 * updateItem can remove them before redrawing; setPoints replaces it with an empty map.
	 */
	public Map itemMap;
	public MapEventListener mComplexListner;
	/**
	 * Loaded point and area items; null means nothing is loaded, and setPoints ignores new data
	 * while this list holds any items.
	 */
	public List mPoints;
	public List m_complexObjects;
	/**
	 * Last averaged direction in degrees given to setCurrentLocationAsync, NaN when none was
	 * given; refreshStakeoutMarkers uses it to rotate the station marker.
	 */
	public double m_direction;
	public TriangleMesh m_triangles;
	/**
	 * Point item hit by the last snap(LatLng), cleared at the start of every snap; when set, a
	 * dropped grip or a tap links to that stored point instead of a free coordinate.
	 */
	public MapItem pointReference;
	/**
	 * Touch position inside the grip view at ACTION_DOWN; each ACTION_MOVE shifts the view margins
	 * by the difference from it.
	 */
	public float sx;
	public Marker tsPosMarker;
	public Marker tsStationMarker;
	/**
	 * Chooses what onTouch shows while a single grip is dragged: MOVE_LINE_POLAR shows the segment
	 * at a single-line grip, MOVE_GRIP_POLAR shows move, angle and area, and any other case shows
	 * nothing.
	 */
	public GripManager.DragGripStatusMode gripStatus = GripManager.DragGripStatusMode.MOVE_GRIP_POLAR;
	public ArrayList selectedObjects = new ArrayList();
	/**
	 * Drawn shape (Polyline, Polygon, Circle or GroundOverlay) for each ComplexMapItem;
	 * updateComplex creates the entry on first draw and restyles the shape afterwards.
	 */
	public Map complexMap = new HashMap();
	/**
	 * Read in setCurrentLocationAsync: with 0 a numeric direction, or with 1 a missing one, makes
	 * it rebuild the stakeout markers first.
	 */
	public int _isPosMarkerWithDirection = -1;
	public Polyline tsStationToCurPosPoly = null;
	/**
	 * Direction samples in degrees averaged by getMeanAngle in setPositionAndDirection; each
	 * position call also removes the oldest sample.
	 */
	public ArrayList directionValues = new ArrayList();
	public boolean disableClusters = false;
	public OverlayManager overlays = OverlayManager.getInstance();
	/**
	 * Remembered map type, so a setMapType call made before the map is ready is applied in the
	 * onCreate ready callback.
	 */
	public int _backgroundType = GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Set by zoomAll(null) when no map exists yet; the next setPoints ready callback clears it and
	 * zooms to all points.
	 */
	public boolean _needZoomAll = false;
	/**
	 * Cleared by zoomTo so a later setPoints does not move the camera away from the item just
	 * zoomed to.
	 */
	public boolean _isNeedFinalZoomToBounds = true;
	/**
	 * Set in the map-ready callbacks of onCreate and setPoints; getMap() returns it, so every null
	 * check on getMap() means the map is not ready yet.
	 */
	public GoogleMap mMap = null;
	public int mPositionTracking = 0;
	public boolean isLevelsCalibrated = false;
	public boolean isLevelsEnabled = false;
	public boolean useLevels = false;
	public LatLng alignedPoint = null;
	/**
	 * Camera bearing in degrees, the negated value given to setNorthDirection;
	 * moveToCurrentLocation and zoomAll apply it.
	 */
	public float m_bearing = 0.0f;
	/**
	 * True from onTouchMove until the camera goes idle, the move is cancelled or onTouchDown runs;
	 * onTouchUp adds a coordinate only while it is false, so a pan never adds one.
	 */
	public boolean isMoving = false;
	public float sy = 0.0f;
	/**
	 * Run once by the next onResume map-ready callback and then cleared.
	 */
	public Runnable mapReadyBlock = null;
	public boolean _isStakeoutMode = false;
	public boolean showCurrentPosition = true;

	/**
	 * Stores the visible map region in the map listener
	 */
	private void saveMapRegion() {
		if (mComplexListner != null && getMap() != null) {
			Projection projection = getMap().getProjection();
			if (projection != null && projection.getVisibleRegion() != null) {
				LatLng p1 = projection.getVisibleRegion().farLeft;
				LatLng p2 = projection.getVisibleRegion().nearRight;
				if (p1 != null && p2 != null) {
					// Built from the far-left and near-right corners: farLeft latitude, nearRight
					// longitude, nearRight latitude, farLeft longitude. With an unrotated camera
					// these are the north, east, south and west edges, the order setPoints passes
					// back into zoomToBounds.
					MapRegion mr = new MapRegion(p1.latitude, p2.longitude,
							p2.latitude, p1.longitude);
					mComplexListner.setMapRegion(mr);
				}
			}
		}
	}

	/**
	 * Scales so the longer side fits maxImageSize while keeping the aspect ratio: 400x200 with 100
	 * gives ratio min(0.25, 0.5) = 0.25 and a 100x50 result. A zero width or height returns null,
	 * and createSnapshot then writes nothing.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		if (realImage.getWidth() == 0 || realImage.getHeight() == 0)
			return null;

		float ratio = Math.min((float) maxImageSize / realImage.getWidth(),
				(float) maxImageSize / realImage.getHeight());
		int width = Math.round((float) ratio * realImage.getWidth());
		int height = Math.round((float) ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				filter);
		return newBitmap;
	}

	/**
	 * Places a 60x60 view centred on each grip's projected WGS84 position inside drawView, hence
	 * the 30-pixel offsets. A grip view is added only when it has no parent and is not GONE, so
	 * views already attached keep their position here; moveGripToPosition moves those.
	 */
	private void updateGrips() {
		ArrayList<GripPoint> gripPoints = (ArrayList<GripPoint>) GripManager.getGripPoints(selectedObjects,
				getActivity());
		FrameLayout.LayoutParams layoutParams = null;
		ViewGroup mainFramelayout = null;
		Point p = null;
		for (GripPoint gp : gripPoints) {
			if (gp == null)
				continue;
			mainFramelayout = (FrameLayout) getActivity().findViewById(
					R.id.drawView);
			layoutParams = new FrameLayout.LayoutParams(60, 60);
			Coordinate c = null;
			if (gp instanceof SideGripPoint)
				c = ((SideGripPoint) gp).getCoordinate();
			else
				c = gp.getCoordinate();
			// Converted on a clone because toWGS84 changes the coordinate it is given, and the
			// grip's own coordinate must stay in its system.
			c = c.clone();
			ConvertAndFormat.getInstance().toWGS84(c);
			p = getMap().getProjection().toScreenLocation(new LatLng(c.lat(), c.lon()));

			layoutParams.leftMargin = p.x - 30;
			layoutParams.topMargin = p.y - 30;
			if (gp.getParent() == null && gp.getVisibility() != View.GONE)
				mainFramelayout.addView(gp, layoutParams);

			// Grips take the "maptools" fragment as touch listener when it exists; otherwise they
			// keep whatever listener they had.
			Fragment mff = getActivity().getSupportFragmentManager().findFragmentByTag("maptools");
			if (mff != null)
				gp.setOnTouchListener((View.OnTouchListener) mff);
		}

		GripManager.showSideGrips(this);
	}

	/**
	 * Translates through the hosting JavadActivity; when the fragment is detached the key itself
	 * is returned.
	 */
	public String __(String key) {
		JavadActivity a = ((JavadActivity) getActivity());
		if (a != null)
			return a.__(key);
		return key;
	}

	/**
	 * Appends area items to the clustering manager, creating it first when the map is known.
	 * Trajectories are left out here, since updateItem draws them as a polyline with end vertices;
	 * areas whose mean is exactly 0,0 or cannot be converted to WGS84 are skipped. Unlike
	 * addPointsToClusters it does not clear existing items.
	 */
	public void addAreasToClusters() {
		if (clusterManager == null && mMap != null)
			initClusterManager(mMap);
		if (clusterManager != null) {
			ArrayList cci = new ArrayList();
			if (mPoints != null) {
				for (MapItem un : (List<MapItem>) mPoints) {
					if (un instanceof AreaMapItem) {
						if (un instanceof TrajectoryMapItem)
							continue;
						AreaMapItem ami = ((AreaMapItem) un);
						Coordinate c = ami.getMeanCoordinate();
						if (c != null && (c.lat() != 0 || c.lon() != 0))
							if (getWGSCoordinate(ami) != null)
								cci.add(new ClusterMapItem(ami));
					}
				}
			}
			if (cci.size() > 0)
				clusterManager.addItems(cci);
		}
	}

	/**
	 * Replaces complexMap with an empty map and draws objects through updateComplex, which records
	 * each new shape in it. Old shapes must already be off the map, as setPoints ensures, because
	 * their entries are dropped here.
	 */
	public void addComplexObjectsToMap(GoogleMap map) {
		if (complexMap != null)
			complexMap.clear();
		complexMap = new HashMap();
		int inc = 1;
		if (m_complexObjects != null && m_complexObjects.size() > 0) {
			// draw at most about 500 objects
			if (m_complexObjects.size() < 500)
				inc = 1;
			else
				inc = (m_complexObjects.size() / 500);
			// Above 500 objects only every inc-th is drawn, with integer division: 1200 objects
			// give inc 2 and 600 drawn, while 999 give inc 1 and all are drawn.
			for (int i = 0; i < m_complexObjects.size(); i += inc)
				updateComplex((ComplexMapItem) m_complexObjects.get(i));
		}
	}

	/**
	 * Rebuilds the clustering manager's items from mPoints: hidden items are skipped, point items
	 * need a WGS84 coordinate and area items a convertible mean that is not exactly 0,0; anything
	 * else is left out. Callers run cluster() afterwards to render the result.
	 */
	public void addPointsToClusters() {
		if (clusterManager == null && mMap != null)
			initClusterManager(mMap);

		if (clusterManager != null) {
			clusterManager.clearItems();
			ArrayList<ClusterMapItem> cci = new ArrayList<ClusterMapItem>();
			if (mPoints != null) {
				for (MapItem un : (List<MapItem>) mPoints) {
					if (!un.isVisible())
						continue;
					ClusterMapItem cm = null;
					if (un instanceof PointMapItem){
						PointMapItem spm = (PointMapItem)un;
						if (getWGSCoordinate(spm) == null)
							continue;
						cm = new ClusterMapItem(spm);
					} else if (un instanceof AreaMapItem){
						AreaMapItem ami = ((AreaMapItem) un);
						if (getWGSCoordinate(ami) != null) {
							cm = new ClusterMapItem(ami);
							if(cm.getPosition().latitude==0&&cm.getPosition().longitude==0)
								continue;
						}
						else
							continue;
					}
					else continue;
					cci.add(cm);
				}
			}
			if (cci.size() > 0)
				clusterManager.addItems(cci);
		}
	}

	/**
	 * Toggles one complex object in the selection, or clears it all when given null. updateComplex
	 * draws selected objects gray, so each object is added to or removed from selectedObjects
	 * before it is redrawn, and the grips are rebuilt last.
	 */
	@Override
	public void addToSelection(ComplexMapItem complex) {
		if (selectedObjects == null)
			selectedObjects = new ArrayList();
		if (complex == null) {
			// Walks backwards so removing by index skips no entry; the hosting activity must
			// implement UpdateMapAfterUserInteraction for the cast after the loop.
			for (int i = selectedObjects.size() - 1; i >= 0; i--) {
				ComplexMapItem c = (ComplexMapItem) selectedObjects.get(i);
				selectedObjects.remove(i);
				updateComplex(c);
			}
			((UpdateMapAfterUserInteraction) getActivity())
					.onUpdateMapAfterUserInteraction();
			updateGrips();
			return;
		}
		if (selectedObjects.contains(complex)) {
			selectedObjects.remove(complex);
		} else {
			selectedObjects.add(complex);
		}
		updateComplex(complex);
		updateGrips();
	}

	/**
	 * Draws each mesh triangle as a closed light-gray outline and keeps the polylines in
	 * _triangle_polylines. Each triangle comes as nine doubles, three per corner, in the current
	 * coordinate system's id and is converted to WGS84; the same 500-item thinning as
	 * addComplexObjectsToMap applies.
	 */
	public void addTrianglesToMap(GoogleMap map) {
		int inc = 1;
		if (m_triangles == null)
			return;
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		_triangle_polylines = new ArrayList();
		if (m_triangles != null) {
			// draw at most about 500 triangles
			if (m_triangles.getNumberOfTriangles() < 500)
				inc = 1;
			else
				inc = (m_triangles.getNumberOfTriangles() / 500);

			for (int i = 0; i < m_triangles.getNumberOfTriangles(); i += inc) {
				ArrayList<LatLng> latLngList = new ArrayList<LatLng>();

				double trCoord[] = m_triangles.getCoordinatesForTriangle(i);

				if (trCoord != null && trCoord.length == 9) {
					Coordinate c = null;
					for (int j = 0; j < 3; j++) {
						c = new Coordinate(cws.getCWS().csid,
								trCoord[j * 3 + 0], trCoord[j * 3 + 1],
								trCoord[j * 3 + 2]);
						// A failed conversion stops this triangle early, leaving fewer than three
						// points, so it is not drawn.
						if (!cws.toWGS84(c))
							break;

						latLngList.add(new LatLng(c.lat(), c.lon()));
					}

				}
				if (latLngList.size() == 3) {
					// Repeating the first corner closes the outline with four points.
					latLngList.add(latLngList.get(0));
					PolylineOptions options = new PolylineOptions();
					options.width(5).color(Color.LTGRAY);
					options.addAll(latLngList);
					Polyline pol = map.addPolyline(options);
					_triangle_polylines.add(pol);
				}
			}
		}

	}

	@Override
	public boolean arrivedNewData(RangefinderListener.DATATYPE type, float value) {
		// Only LENGTH readings pass this check, and the method returns false for every reading
		// type.
		if (type != RangefinderListener.DATATYPE.LENGTH)
			return false;
		OverlayManager.getInstance().getActiveAction();
		return false;
	}

	/**
	 * Empties the point list and every shape on the map, then forgets the markers the clear
	 * removed; refreshStakeoutMarkers recreates them hidden. With mPoints null afterwards,
	 * setPoints accepts new data again.
	 */
	public void clearMap() {
		if (mPoints != null) {
			mPoints.clear();
		}
		if (getMap() != null)
			getMap().clear();
		tsStationMarker = null;
		tsStationToCurPosPoly = null;
		tsPosMarker = null;
		mPoints = null;
		m_complexObjects = null;
		m_triangles = null;
		refreshStakeoutMarkers();
	}

	/**
	 * Adds each point item and initialized area item that has a WGS84 position to builder and
	 * returns how many were added; areas at exactly 0,0 are skipped. With positionCenter set,
	 * items whose squared degree distance exceeds 400, more than 20 degrees away, are left out:
	 * from centre 45,10 a point at 60,10 gives 225 and is kept, one at 45,35 gives 625 and is not.
	 */
	public int computeBounds(LatLngBounds.Builder builder, LatLng positionCenter) {
		LatLng latLng = null;
		Coordinate c = null;
		if (mPoints == null)
			return 0;
		int count = 0;
		for (Object o : mPoints) {
			if (o instanceof PointMapItem) {
				c = getWGSCoordinate((PointMapItem) o);
				if (c == null)
					continue;
				latLng = new LatLng(c.lat(), c.lon());
				if (positionCenter != null) {
					double d = (c.lat() - positionCenter.latitude)
							* (c.lat() - positionCenter.latitude)
							+ (c.lon() - positionCenter.longitude)
							* (c.lon() - positionCenter.longitude);
					if (d > 400)
						continue;
				}
			} else if (o instanceof AreaMapItem) {
				AreaMapItem ami = (AreaMapItem) o;
				if (!ami.isInit())
					continue;

				c = ami.getMeanCoordinate();
				if (c == null)
					continue;

				c = c.clone();
				if (!ConvertAndFormat.getInstance().toWGS84(c))
					continue;
				latLng = new LatLng(c.lat(), c.lon());
				if (latLng.latitude == 0 && latLng.longitude == 0)
					continue;
				if (positionCenter != null) {
					double d = (latLng.latitude - positionCenter.latitude)
							* (latLng.latitude - positionCenter.latitude)
							+ (latLng.longitude - positionCenter.longitude)
							* (latLng.longitude - positionCenter.longitude);
					if (d > 400)
						continue;
				}
			} else
				continue;

			count++;
			builder.include(latLng);
		}
		return count;
	}

	/**
	 * Groups item positions greedily and returns the mean of the group with most members. A
	 * position joins the group whose mean lies at squared degree distance below 20, otherwise it
	 * starts a new group: 0,0 and 1,1 give distance 2 and form one group with mean 0.5,0.5, while
	 * 30,30 starts another. Ties keep the earlier group; a null mPoints gives NaN,NaN.
	 */
	public LatLng computeMostPointCenter() {

		Coordinate c = null;
		double lat = Double.NaN;
		double lon = Double.NaN;
		if (mPoints == null)
			return new LatLng(lat, lon);
		ArrayList<ClusterUra> clusterUra = new ArrayList<ClusterUra>();
		ClusterUra clusterToInclude = null;
		double currentDist = 20;
		double dist = 0;
		for (Object o : mPoints) {
			lat = Double.NaN;
			lon = Double.NaN;
			if (o instanceof PointMapItem) {
				c = getWGSCoordinate((PointMapItem) o);
				if (c != null) {
					lat = c.lat();
					lon = c.lon();
				}
			} else if (o instanceof AreaMapItem) {
				AreaMapItem ami = (AreaMapItem) o;
				if (ami.isInit()) {

					c = ami.getMeanCoordinate();
					if (c != null) {
						c = c.clone();
						if (ConvertAndFormat.getInstance().toWGS84(c)) {
							lat = c.lat();
							lon = c.lon();
						}
					}
				}
			} else
				continue;

			if (Double.isNaN(lat) || Double.isNaN(lon))
				continue;

			clusterToInclude = null;
			currentDist = 20;
			for (ClusterUra ura : clusterUra) {
				dist = ura.distance(lat, lon);
				if (dist < currentDist) {
					currentDist = dist;
					clusterToInclude = ura;
				}
			}
			if (clusterToInclude != null && currentDist < 100)
				clusterToInclude.include(lat, lon);
			else
				clusterUra.add(new ClusterUra(lat, lon));
		}

		ClusterUra ura = clusterUra.get(0);
		for (ClusterUra u : clusterUra) {
			if (u.count > ura.count)
				ura = u;
		}
		return new LatLng(ura.lat, ura.lon);
	}

	/**
	 * Screen pixel to WGS84 coordinate with height 0; null when the map is not ready or no point
	 * is given.
	 */
	@Override
	public Coordinate convertToMap(Point p) {
		if (getMap() == null)
			return null;

		if (p == null)
			return null;

		LatLng ll = getMap().getProjection().fromScreenLocation(p);

		return Coordinate.WGS84Coordinate(ll.latitude, ll.longitude, 0);
	}

	@Override
	public Point convertToScreen(Object o) {
		Coordinate c = null;
		if (o instanceof Coordinate)
			c = (Coordinate) o;
		else if (o instanceof PointMapItem)
			c = ((PointMapItem) o).getCoordinateClone();

		if (c == null)
			return null;

		c = c.clone();
		ConvertAndFormat.getInstance().toWGS84(c);
		if (getMap() == null || getMap().getProjection() == null)
			return new Point();

		return getMap().getProjection().toScreenLocation(new LatLng(c.lat(), c.lon()));
	}

	@Override
	public void createSnapshot(final String filePath) {
		final GoogleMap map = getMap();
		if (map == null)
			return;
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				map.snapshot(new GoogleMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						Bitmap scaledDown = scaleDown(bitmap, 100f, false);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(filePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						if (scaledDown != null && out != null)
							scaledDown.compress(Bitmap.CompressFormat.PNG, 90,
									out);
					}
				});
			}
		});
	}

	@Override
	public void deletePoint(MapItem item) {
		if (item == null)
			return;

		_point_to_delete = item;
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				if (_point_to_delete != null) {
					if (mPoints != null)
						mPoints.remove(_point_to_delete);
				}
				clusterManager.clearItems();
				if (mPoints != null) {
					addPointsToClusters();
				}
				clusterManager.cluster();
			}
		});
	}

	/**
	 * Uses the physical horizontal dpi over the 160 dpi baseline, so 10 dp on a 320 xdpi screen
	 * gives 20 pixels.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getActivity().getResources()
				.getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Renders a drawable resource into a new ARGB bitmap of its intrinsic size; the station marker
	 * icon is made this way.
	 */
	public Bitmap getBitmap(int drawableRes) {
		Drawable drawable = getResources().getDrawable(drawableRes);
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * An instance injected by setConvertAndFormat wins over the shared singleton.
	 */
	ConvertAndFormat getConvertAndFormat() {
		if (_cws != null)
			return _cws;
		return ConvertAndFormat.getInstance();
	}

	@Override
	public int getCurrentColor() {
		return MapValues.currentColor;
	}

	public GoogleMap getMap() {
		if (mMap != null)
			return mMap;
		return null;
	}

	@Override
	public float getMapScale() {
		if (getMap() == null)
			return 1;
		else
			return getMap().getCameraPosition().zoom;
	}

	/**
	 * Averages angles in degrees on the circle by summing unit vectors, so 350 and 10 give 0
	 * rather than 180; the result lies between -180 and 180. An empty list divides zero by zero
	 * and yields NaN.
	 */
	public double getMeanAngle(ArrayList angles) {
		double meanSin = 0;
		double meanCos = 0;
		for (double angle : (ArrayList<Double>) angles) {
			double angleRad = Math.toRadians(angle);
			meanCos += Math.cos(angleRad);
			meanSin += Math.sin(angleRad);
		}
		meanCos = meanCos / angles.size();
		meanSin = meanSin / angles.size();
		return Math.toDegrees(Math.atan2(meanSin, meanCos));
	}

	@Override
	public int getPositionTracking() {
		return 0;
	}

	@Override
	public List getSelectedObjects() {
		if (selectedObjects == null)
			selectedObjects = new ArrayList();
		return selectedObjects;
	}

	public SnapLine getSnapLine() {
		return OverlayManager.getInstance().getSnapLine();
	}

	public SnapPoint getSnapPoint() {
		return OverlayManager.getInstance().getSnapPoint();
	}

	@Override
	public double getSnapSize() {
		if (getMap() == null)
			return 1;
		float scale = getMap().getCameraPosition().zoom;
		return 20 / Math.pow(2, scale);
	}

	/**
	 * Draws the object's name at text size 100 into a bitmap as wide as the measured name. The
	 * height is the measured width of "yY" and the baseline sits at 80% of it, leaving room below
	 * for descenders.
	 */
	public Bitmap getTextImage(ComplexMapItem complexItem, int color) {
		Paint pt = new Paint();
		pt.setTextSize(100);
		pt.setColor(color);
		pt.setStyle(Paint.Style.FILL);
		float text_height = pt.measureText("yY");
		Bitmap bm = Bitmap.createBitmap((int) pt.measureText(complexItem
				.getName()), (int) text_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		canvas.drawText(complexItem.getName(), 0, (float) (text_height * 0.8),
				pt);

		return bm;
	}

	@Override
	public double getTextSize() {
		if (getMap() == null)
			return 1;
		float scale = getMap().getCameraPosition().zoom;
		return 20000 / Math.pow(2, scale);
	}

	/**
	 * Gets the mean coordinate of an area in WGS84 datum
	 * 
	 * @param ami
	 * @return the coordinate or null if it cannot be converted
	 */
	public Coordinate getWGSCoordinate(AreaMapItem ami) {
		// Works on a clone so the area's own mean coordinate keeps its system.
		Coordinate c = ami.getMeanCoordinate();
		if (c == null)
			return null;

		c = c.clone();
		if (ConvertAndFormat.getInstance().toWGS84(c))
			return c;

		return null;
	}

	/**
	 * Gets coordinate in WGS84 datum
	 * 
	 * @param pmi
	 * @return the coordinate or null if it cannot be converted
	 */
	Coordinate getWGSCoordinate(PointMapItem pmi) {
		// Converted in place on the clone the point item hands out; null when the item has no
		// coordinate or conversion fails.
		Coordinate c = pmi.getCoordinateClone();
		if (c == null)
			return null;

		if (ConvertAndFormat.getInstance().toWGS84(c))
			return c;

		return null;
	}

	@Override
	public void hideSnapPoint() {
		overlays.getSnapPoint().visible = false;
		invalidateDrawView();
	}

	/**
	 * Creates the clustering manager for googleMap and routes the map's camera, marker and
	 * info-window events to it. Camera idle reclusters, ends isMoving and redraws the overlay;
	 * this anonymous camera-move listener replaces any camera-move listener set on the map before.
	 */
	public void initClusterManager(final GoogleMap googleMap) {
		clusterManager = new ClusterManager<>(getActivity(), googleMap);
		googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				clusterManager.onCameraIdle();
				isMoving = false;
				invalidateDrawView();
			}
		});
		googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				invalidateDrawView();
			}
		});
		googleMap
				.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
					@Override
					public void onCameraMoveCanceled() {
						isMoving = false;
						invalidateDrawView();
					}
				});
		clusterManager
				.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
					@Override
					public boolean onClusterItemClick(ClusterItem clusterItem) {
						// Every tapped item is remembered for PopupAdapter and the info-window
						// tap. While a drawing action is active, the item's coordinate is added to
						// it and true consumes the tap so no info window opens; with no action,
						// false lets the library handle it.
						chosenMarker = clusterItem;

						if (OverlayManager.getInstance().getActiveAction() != null) {
							if (chosenMarker instanceof PointMapItem) {
								PointMapItem pmi = (PointMapItem) chosenMarker;
								Coordinate c = getWGSCoordinate(pmi);
								if (c == null)
									return true;
								OverlayManager.getInstance()
										.getActiveAction().addCoordinate(c);
								OverlayManager.getInstance()
										.getActiveAction();
							} else if (chosenMarker instanceof MapVertex) {
								// Trajectory end vertices hold only a LatLng, so their coordinate
								// is built as WGS84 with height 0.
								LatLng latLng = ((MapVertex) chosenMarker)
										.getPosition();
								Coordinate coordinate = Coordinate
										.WGS84Coordinate(latLng.latitude,
												latLng.longitude, 0);

								OverlayManager.getInstance()
										.getActiveAction()
										.addCoordinate(coordinate);
							} else
								return true;
							invalidateDrawView();
							return true;
						}
						return false;
					}
				});

		if (clusterManager != null) {
			clusterManager
					.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
						@Override
						public boolean onClusterClick(Cluster clusterItem) {
							chosenCluster = clusterItem;

							return false;
						}
					});
		}

		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// During an active action every marker tap is consumed, which also stops
						// the map's default centring and info window for it.
						if (OverlayManager.getInstance().getActiveAction() != null)
							return true;
						if (clusterManager != null)
							return clusterManager.onMarkerClick(marker);
						else
							return false;
					}
				});

		// OwnIconRendered chooses each marker's icon and decides when groups render as clusters.
		if (clusterManager != null)
			clusterManager.setRenderer(new OwnIconRendered(getActivity(),
					googleMap, clusterManager));

		if (clusterManager != null) {
			clusterManager.getMarkerCollection().setInfoWindowAdapter(
					new PopupAdapter(getActivity().getLayoutInflater()));
			// The map passes info-window requests to the manager's marker manager, which hands
			// those of cluster items to PopupAdapter.
			googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
			googleMap.setOnInfoWindowClickListener(clusterManager);
			clusterManager
					.getMarkerCollection()
					.setOnInfoWindowClickListener(
							new GoogleMap.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick(Marker marker) {
									// The window tap is resolved through chosenMarker, not the
									// tapped marker; the map item goes to _map_item_click_listener
									// when set, otherwise to the activity if it implements
									// MapItemClickListener.
									MapItem mi = null;
									if (chosenMarker instanceof ClusterMapItem) {
										mi = ((ClusterMapItem) chosenMarker)
												.getMapItem();
									} else if (chosenMarker instanceof MapItem) {
										mi = (MapItem) chosenMarker;
									} else
										return;
									marker.hideInfoWindow();
									if (_map_item_click_listener != null)
										_map_item_click_listener
												.onMapItemWindowClick(mi);
									else {
										if (getActivity() instanceof MapItemClickListener)
											((MapItemClickListener) getActivity())
													.onMapItemWindowClick(mi);
									}
								}
							});
		}
	}

	/**
	 * Force the screen render
	 */
	public void invalidateDrawView() {
		// Also makes drawView visible, so a hidden overlay view shows again on any redraw request.
		if (getActivity() == null)
			return;
		View drawView = getActivity().findViewById(R.id.drawView);
		if (drawView != null) {
			drawView.invalidate();
			drawView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isClustersDisabled() {
		return disableClusters;
	}

	public boolean isMoving() {
		return isMoving;
	}

	@Override
	public void moveGripToPosition(GripPoint gripPoint, Coordinate c) {
		if (getMap() == null)
			return;

		Coordinate cWgs = c.clone();
		ConvertAndFormat.getInstance().toWGS84(cWgs);
		Point p = getMap().getProjection().toScreenLocation(
				new LatLng(cWgs.lat(), cWgs.lon()));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gripPoint
				.getLayoutParams();
		if (lp != null) {
			lp.topMargin = p.y - gripPoint.getHeight() / 2;
			lp.leftMargin = p.x - gripPoint.getWidth() / 2;
			gripPoint.setLayoutParams(lp);
		}

		if (gripPoint.objectIndexPairs != null) {
			for (ObjectIndexPair oip : (ArrayList<ObjectIndexPair>) gripPoint.objectIndexPairs) {
				ComplexMapItem cmi = (ComplexMapItem) oip.object;
				ArrayList vertices = cmi.getVertices();
				ArrayList latLngList = new ArrayList();

				Object temp = complexMap.get(cmi);
				if (temp instanceof Polyline&&cmi.getType()==1) {
					latLngList.addAll(((Polyline) temp).getPoints());
				} else if (temp instanceof Polygon&&cmi.getType()==2) {
					latLngList.addAll(((Polygon) temp).getPoints());
				}else if (temp instanceof Polyline&&cmi.getType()==5) {
					// arc: the vertex is changed and the arc redrawn
					Polyline p2d=(Polyline)temp;
					int index = (int) Math.floor((double)oip.index / 2);
					int seq = oip.index%2;
					PointMapItem spmi= (PointMapItem)cmi.getVertices().get(oip.index);
					mComplexListner.modifyComplexObjectVertex(cmi, 
							oip.index, c.csid.guid, c.n(), c.e(), c.h());
					updateComplex(cmi);
				} else if (temp instanceof GroundOverlay) {
					LatLng gnd = ((GroundOverlay) temp).getPosition();
					latLngList.add(gnd);
				} else if (temp instanceof Circle) {
					LatLng crle = ((Circle) temp).getCenter();
					latLngList.add(crle);
				}

				// The bounds check skips indices beyond the drawn points, such as vertices
				// updateComplex dropped because their conversion failed; arcs leave the list empty
				// and skip this block.
				if (latLngList.size() > oip.index) {
					LatLng oldPosition = (LatLng) latLngList.get(oip.index);
					latLngList.set(oip.index, new LatLng(cWgs.lat(), cWgs.lon()));

					if (temp instanceof Polyline&&cmi.getType()==1) {
						((Polyline) temp).setPoints(latLngList);
					}

					if (temp instanceof Polygon&&cmi.getType()==2) {
						((Polygon) temp).setPoints(latLngList);
					}else if (temp instanceof GroundOverlay) {
						((GroundOverlay) temp).setPosition((LatLng) latLngList.get(oip.index));
					}else if (temp instanceof Circle) {
						if (cmi.getVertices().size()==1){
							((Circle) temp).setCenter((LatLng)latLngList.get(oip.index));
						}
					}
				}
			}
		}
	}

	/**
	 * Positions the map over user's location
	 */
	@Override
	public void moveToCurrentLocation() {
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				CameraPosition.Builder cullPos;
				float bearing;
				// Keeps zoom and tilt and moves only the target: first to the visible current
				// location with m_bearing, else to the second point of a visible station-to-target
				// line, which is the target, else to the station marker, both with bearing 0; with
				// none of them the camera stays.
				if (MapLocationObject.isVisible() && getMap() != null) {
					CameraPosition cp = getMap().getCameraPosition();
					cullPos = new CameraPosition.Builder(cp).target(new LatLng(
							MapLocationObject.getLocation().lat(),
							MapLocationObject.getLocation().lon()));
					bearing = m_bearing;
				} else if (tsStationToCurPosPoly != null
						&& tsStationToCurPosPoly.isVisible()
						&& tsStationToCurPosPoly.getPoints() != null
						&& tsStationToCurPosPoly.getPoints().size() > 1) {
					List<LatLng> pointList = tsStationToCurPosPoly.getPoints();
					CameraPosition cp = getMap().getCameraPosition();
					cullPos = new CameraPosition.Builder(cp).target(pointList
							.get(1));
					bearing = 0;
				} else if (tsStationMarker != null && getMap() != null) {
					CameraPosition cp = getMap().getCameraPosition();
					cullPos = new CameraPosition.Builder(cp)
							.target(tsStationMarker.getPosition());
					bearing = 0;
				} else
					return;

				CameraPosition culAnimate = cullPos.bearing(bearing).build();
				getMap().animateCamera(
						CameraUpdateFactory.newCameraPosition(culAnimate));
			}
		});
	}

	public void moveZoomControlToLeft() {
		// Looks up the view with id 1 inside the map's view and, when it sits in a RelativeLayout,
		// pins it to the top-left corner.
		View zoomControls = getView().findViewById(1);
		if (zoomControls != null
				&& zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomControls
					.getLayoutParams();

			// zoom control to top left corner
			lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			int[] rules = lp.getRules();
			// sdp is 10 dp in pixels, so the margins below are 100 dp left and right, 180 dp top
			// and 10 dp bottom; at density 2 that is 200, 360, 200 and 20 pixels.
			int sdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10,
					getResources().getDisplayMetrics());

			// adjust margins : Distance between control and Map corner
			lp.setMargins(sdp * 10, sdp * 18, sdp * 10, sdp);
			zoomControls.setLayoutParams(lp);

		}
	}

	@Override
	public void onCameraMove() {
		// Reclusters and repositions point and side grips for the new camera, then redraws the
		// overlay view.
		if (getMap() != null) {
			getMap().getCameraPosition();
			clusterManager.onCameraIdle();

			GripManager.showPointGrips(this);
			GripManager.showSideGrips(this);
		}
		invalidateDrawView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup happens in this ready callback, which stores mMap; until it runs getMap()
		// returns null and most methods return early.
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				mMap = googleMap;
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				if (ThemeUtils.isBlackTheme() && getActivity() != null) {
					googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
							getActivity(), R.raw.style_map));
				}

				// The major version is the part of versionName before the first dot, so "21.3.4"
				// gives 21; below 15 a toast asks for an update. A missing package or an
				// unparsable name is silently ignored.
				try {
					int version;
					String myVersion = getActivity()
							.getPackageManager()
							.getPackageInfo("com.google.android.gms", 0).versionName;
					version = Integer
							.valueOf(myVersion.split("\\.")[0]);
					if (version < 15) {

						((JavadActivity) getActivity())
								.showToastLong("Update Google GMS Services to new version!");
					}
					Log.i("Tag",
							"Using Map Version: "
									+ getActivity()
											.getPackageManager()
											.getPackageInfo(
													"com.google.android.gms",
													0).versionName);
				} catch (Exception e) {
				}

				// Applies a map type requested through setMapType before the map existed.
				if (getMap().getMapType() != _backgroundType)
					setMapType(_backgroundType);

				// Creates the hidden station marker, target marker and link line on the new map.
				refreshStakeoutMarkers();

				if (googleMap == null) {
					return;
				}

				if (getActivity() == null)
					return;

				if (clusterManager == null) {
					initClusterManager(googleMap);
				}
				// The built-in zoom buttons stay off; the plus and minus buttons wired in onResume
				// zoom instead.
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				moveZoomControlToLeft();

				ImageButton ib = (ImageButton) getActivity().findViewById(
						R.id.imageButton1);
				if (ib != null) {
					ib.setImageResource(R.drawable.sat_icon);
					// Toggles between normal and satellite map, showing the icon of the type the
					// next tap switches to.
					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getMap() == null)
								return;
							if (getMap().getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
								getMap().setMapType(
										GoogleMap.MAP_TYPE_SATELLITE);
								((ImageButton) view)
										.setImageResource(R.drawable.map_icon);
							} else {
								getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
								((ImageButton) view)
										.setImageResource(R.drawable.sat_icon);
							}
						}
					});
				}

				View sb = (View) getActivity()
						.findViewById(R.id.infoButton);
				if (sb != null) {
					// Opens ObjectInfoActivity only when exactly one complex object is selected,
					// passing it through the static field
					// ObjectInfoPreferenceFragment.complexObject.
					sb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getSelectedObjects().size() == 1) {
								if (getSelectedObjects().get(0) instanceof ComplexMapItem) {
									if (complexMap != null) {
										Object temp = complexMap.get(selectedObjects
												.get(0));
										ObjectInfoPreferenceFragment.complexObject = (ComplexMapItem) selectedObjects
												.get(0);
										Intent intent = new Intent(getActivity(),
												ObjectInfoActivity.class);
										startActivity(intent);
									}
								}
							}
						}
					});
				}

				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						Log.d("Pas",
								String.format("%f;%f ", latLng.latitude,
										latLng.longitude));
						// With no drawing action active, a tap selects the complex object under
						// it; when nothing is hit, selectAtPoint returns null and addToSelection
						// clears the whole selection.
						if (OverlayManager.getInstance().getActiveAction() == null) {
							ComplexMapItem complexMapItem = selectAtPoint(new LatLng(
									latLng.latitude, latLng.longitude));
							addToSelection(complexMapItem);
						}
					}
				});

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// OverlayManager is a shared singleton, so the active action is cleared here to keep it
		// from outliving this fragment.
		OverlayManager.getInstance().setActiveAction(null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// The visible region is stored in the map listener, from which setPoints reads a
			// region on a first load.
			saveMapRegion();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		saveMapRegion();
		// The timer is cancelled and both references dropped, so nothing scheduled on them runs
		// while paused.
		_timerEpochHandler = null;
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// A block queued by callers runs once the map is ready and is then cleared, so it
				// runs on one resume only.
				if (mapReadyBlock != null) {
					mapReadyBlock.run();
					moveZoomControlToLeft();
					mapReadyBlock = null;
				}
			}
		});

		// Listeners are set again on every resume; plus and minus each animate the zoom by one
		// level.
		if (getActivity().findViewById(R.id.plusButton) != null)
			((ImageView) getActivity().findViewById(R.id.plusButton))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getMap().animateCamera(
									CameraUpdateFactory.zoomTo(getMap()
											.getCameraPosition().zoom + 1));
						}
					});

		if (getActivity().findViewById(R.id.minusButton) != null)
			((ImageView) getActivity().findViewById(R.id.minusButton))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							getMap().animateCamera(
									CameraUpdateFactory.zoomTo(getMap()
											.getCameraPosition().zoom - 1));
						}
					});
	}

	@Override
	public void onStart() {
		super.onStart();

		MapCurrentPositionListener mcpl = MapCurrentPositionProvider
				.getCurrentPositionListener();
		// Re-enables status bar messages of the current-position listener, including earlier ones.
		if (mcpl != null) {
			mcpl.enableMessagesForStatusBarWithPreviousMessages();
		}
	}

	/**
	 * Drags a grip point and shows its measures in the status view
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		// ACTION_DOWN records where the finger sits in the view, ACTION_MOVE moves the view, snaps
		// and redraws shapes, and ACTION_UP writes the new position back; every event returns true
		// so the grip keeps receiving the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setLayoutParams(lParams);
			sx = event.getX();
			sy = event.getY();

			// Side grips stay visible only while a side grip itself is dragged; the extension
			// points cached here serve alignment on every move.
			if (!(view instanceof SideGripPoint))
				GripManager.hideSideGrips();
			extensionPoints = GripManager
					.getExtensionPoints((GripPoint) view);
			break;
		case MotionEvent.ACTION_UP:
			// A side grip commits both end grips of its side from their view positions, then grips
			// are shown again for the new geometry.
			if (view instanceof SideGripPoint) {
				SideGripPoint sgp = (SideGripPoint) view;
				setGripPosition(sgp.firstGrip);
				setGripPosition(sgp.secondGrip);
				overlays.getSnapPoint().visible = false;
				GripManager.showSideGrips(this);
				GripManager.showPointGrips(this);
			} else {
				GripPoint p = ((GripPoint) view);
				// When the last snap landed on a stored point, the vertex is linked to that point
				// instead of taking the view's free position.
				if (pointReference != null) {
					setGripPosition(p, pointReference);
				} else {
					setGripPosition(p);
				}

				overlays.getSnapPoint().visible = false;
				GripManager.showSideGrips(this);
			}
			invalidateDrawView();
			break;
		case MotionEvent.ACTION_MOVE:
			// Event coordinates are relative to the view, which moves with the finger, so the
			// difference from the down position is the step to apply.
			lParams.topMargin = (int) (lParams.topMargin + event.getY() - sy);
			lParams.leftMargin = (int) (lParams.leftMargin + event.getX() - sx);
			view.setLayoutParams(lParams);

			if (getMap() == null)
				break;

			// Grip centre as a map position, the start for all further snapping.
			LatLng ll = getMap().getProjection().fromScreenLocation(
					new Point(lParams.leftMargin + view.getWidth() / 2,
							lParams.topMargin + view.getHeight() / 2));
			// Snapping to a point or vertex moves the view onto it and shows the snap marker
			// there.
			Coordinate snap = snap(ll);
			if (snap != null) {
				final Point p = getMap().getProjection().toScreenLocation(
						new LatLng(snap.lat(), snap.lon()));
				overlays.getSnapPoint().x = p.x;
				overlays.getSnapPoint().y = p.y;
				overlays.getSnapPoint().visible = true;

				invalidateDrawView();

				lParams.topMargin = p.y - view.getHeight() / 2;
				lParams.leftMargin = p.x - view.getWidth() / 2;

				view.setLayoutParams(lParams);
			} else {
				overlays.getSnapPoint().visible = false;
				Coordinate c = Coordinate.WGS84Coordinate(ll.latitude,
						ll.longitude, 0);
				final double distance = getMap() != null ? 20 / Math.pow(2,
						getMap().getCameraPosition().zoom) : 1;
				// Without a snap, alignPoint tests the position against the extension points
				// within the same zoom-scaled tolerance; a result above -1 means an alignment was
				// found, and c then becomes the position.
				double angle = GripManager.alignPoint(((GripPoint) view).getCoordinate(), c,
						extensionPoints, distance);
				if (angle > -1) {
					final Point p = getMap().getProjection()
							.toScreenLocation(
									new LatLng(c.lat(), c.lon()));
					lParams.topMargin = p.y - view.getHeight() / 2;
					lParams.leftMargin = p.x - view.getWidth() / 2;
					view.setLayoutParams(lParams);
					snap = c;
				}
				invalidateDrawView();
			}

			// A side grip moves its whole side parallel: pk1 and pk4 are the first extension
			// points beyond each end that are not the side's own end coordinates (compared by
			// identity), pk2 and pk3 the side's ends in WGS84. getParalelAtOffset returns new ends
			// for the finger position, and both end grips move there.
			if (view instanceof SideGripPoint) {
				final SideGripPoint _click_grip_point = (SideGripPoint) view;

				// first extension point beyond each end of the dragged side
				LatLng eLatLngP1 = null;
				ArrayList extensionPointsP1 = GripManager
						.getExtensionPoints(_click_grip_point.firstGrip);
				for (Object o : extensionPointsP1) {
					Coordinate templ = null;
					if (o instanceof Coordinate)
						templ = (Coordinate) o;
					if (templ != null) {
						if (templ != _click_grip_point.secondGrip.coordinate
								&& templ != _click_grip_point.firstGrip.coordinate) {
							templ = templ.clone();
							ConvertAndFormat.getInstance().toWGS84(templ);
							if (templ != null)
								eLatLngP1 = new LatLng(templ.lat(),
										templ.lon());
							else
								eLatLngP1 = new LatLng(0, 0);
							break;
						}
					}
				}

				LatLng eLatLngP4 = null;
				ArrayList extensionPointsP4 = GripManager
						.getExtensionPoints(_click_grip_point.secondGrip);
				for (Object o : extensionPointsP4) {
					Coordinate templ = null;
					if (o instanceof Coordinate)
						templ = (Coordinate) o;
					if (templ != null) {
						if (templ != _click_grip_point.secondGrip.coordinate
								&& templ != _click_grip_point.firstGrip.coordinate) {
							templ = templ.clone();
							ConvertAndFormat.getInstance().toWGS84(templ);
							if (templ != null)
								eLatLngP4 = new LatLng(templ.lat(),
										templ.lon());
							else
								eLatLngP4 = new LatLng(0, 0);
							break;
						}
					}
				}

				Coordinate pk1 = (eLatLngP1 != null ? Coordinate.WGS84Coordinate(
						eLatLngP1.latitude, eLatLngP1.longitude, 0) : null);
				Coordinate pk2 = _click_grip_point.firstGrip.coordinate
						.getCoordinateClone();
				Coordinate pk3 = _click_grip_point.secondGrip.coordinate
						.getCoordinateClone();
				ConvertAndFormat.getInstance().toWGS84(pk2);
				ConvertAndFormat.getInstance().toWGS84(pk3);
				Coordinate pk4 = (eLatLngP4 != null ? Coordinate.WGS84Coordinate(
						eLatLngP4.latitude, eLatLngP4.longitude, 0) : null);

				Coordinate[] pks = { pk1, pk2, pk3, pk4 };

				double P2_P3 = pk3.lat() - pk2.lat();
				double P2_PP = pk3.lon() - pk2.lon();

				if (snap != null)
					ll = new LatLng(snap.lat(), snap.lon());

				// Uses the snapped or aligned position when one was found.
				Coordinate[] res = CoGoMath.getParalelAtOffset(pks,
						Coordinate.WGS84Coordinate(ll.latitude, ll.longitude, 0));
				moveGripToPosition(_click_grip_point.firstGrip, Coordinate.WGS84Coordinate(res[0].lat(), res[0].lon(), 0));
				moveGripToPosition(_click_grip_point.secondGrip, Coordinate.WGS84Coordinate(res[1].lat(), res[1].lon(), 0));

				final StatusView stv = (StatusView) getActivity()
						.findViewById(R.id.statusView);

				// Area of the first object with the two moved ends placed at their vertex indices;
				// vertices that cannot be converted are left out.
				final ArrayList areaPoints = new ArrayList();
				if (_click_grip_point != null
						&& _click_grip_point.firstGrip != null
						&& _click_grip_point.firstGrip.objectIndexPairs != null) {
					for (int i = 0; i < ((ComplexMapItem) ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
							.get(0)).object).getVertices().size(); i++) {
						Coordinate vert = null;
						PointMapItem vertICMI = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
								.get(0)).object).getVertices().get(i);
						if (i == ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
								.get(0)).index) {
							vert = Coordinate.WGS84Coordinate(
									res[0].lat(),
									res[0].lon(), 0);
						} else if (i == ((ObjectIndexPair) _click_grip_point.secondGrip.objectIndexPairs
								.get(0)).index) {
							vert = Coordinate.WGS84Coordinate(
									res[1].lat(),
									res[1].lon(), 0);
						} else {
							vert = getWGSCoordinate(vertICMI);
							if (vert == null)
								continue;
						}
						areaPoints.add(vert);
					}
				}

				String rawMeasures;
				ConvertAndFormat cws = getConvertAndFormat();

				String areaResult;

				double areaNew = CoGoMath.getArea(areaPoints);
				rawMeasures = cws.areaToString(areaNew);

				// The move value is the finger's distance from the original side, formatted as a
				// length.
				areaResult = cws
						.heightToStringWithUnits(CoGoMath
								.getDistanceToVector(pk2, pk3,
										Coordinate.WGS84Coordinate(ll.latitude,
												ll.longitude, 0.0)));

				stv.setStatusStrings(
						Arrays.asList(__("Paralel Move:"),
								areaResult, " " + __("Area:"),
								rawMeasures), new StatusView.ParamRunnable() {
							@Override
							public void run(int mode, String value) {
								// the area was edited: move the side to reach it
								if (mode == 3) {
									ConvertAndFormat cws = getConvertAndFormat();
									Coordinate p2i = _click_grip_point.firstGrip.coordinate
											.getCoordinateClone();
									Coordinate p3i = _click_grip_point.secondGrip.coordinate
											.getCoordinateClone();
									cws.toCWSGrid(p2i);
									cws.toCWSGrid(p3i);
									Coordinate p1i = null;
									Coordinate p4i = null;

									for (Object o : GripManager
											.getExtensionPoints(_click_grip_point.firstGrip)) {
										Coordinate templ = null;
										if (o instanceof Coordinate)
											templ = (Coordinate) o;
										if (templ != null) {
											if (templ != _click_grip_point.secondGrip.coordinate
													&& templ != _click_grip_point.firstGrip.coordinate) {
												templ = templ.clone();
												ConvertAndFormat.getInstance()
														.toWGS84(templ);
												if (templ != null)
													cws.toCWSGrid(templ);
												else
													templ = Coordinate
															.WGS84Coordinate(0, 0,
																	0);
												p1i = templ;
												break;
											}
										}
									}

									for (Object o : GripManager
											.getExtensionPoints(_click_grip_point.secondGrip)) {
										Coordinate templ = null;
										if (o instanceof Coordinate)
											templ = (Coordinate) o;
										if (templ != null) {
											if (templ != _click_grip_point.secondGrip.coordinate
													&& templ != _click_grip_point.firstGrip.coordinate) {
												templ = templ.clone();
												ConvertAndFormat.getInstance()
														.toWGS84(templ);
												if (templ != null)
													cws.toCWSGrid(templ);
												else
													templ = Coordinate
															.WGS84Coordinate(0, 0,
																	0);
												p4i = templ;
												break;
											}
										}
									}

									Coordinate[] pointsi = { p1i, p2i, p3i, p4i };

									// getParalelForArea receives the difference between the typed
									// area and the current one, so typing 1500 against 1200 asks
									// for 300 more; it works on the grid coordinates built above,
									// and the results are converted back to WGS84.
									double area = CoGoMath.getArea(areaPoints);

									Coordinate[] res = CoGoMath
											.getParalelForArea(
													pointsi,
													Double.parseDouble(value) - area);

									cws.toWGS84(res[0]);
									cws.toWGS84(res[1]);

									areaPoints.clear();
									if (_click_grip_point != null
											&& _click_grip_point.firstGrip != null
											&& _click_grip_point.firstGrip.objectIndexPairs != null) {
										for (int i = 0; i < ((ComplexMapItem) ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
												.get(0)).object).getVertices()
												.size(); i++) {
											Coordinate vert = null;
											PointMapItem vertICMI = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
													.get(0)).object).getVertices()
													.get(i);
											if (i == ((ObjectIndexPair) _click_grip_point.firstGrip.objectIndexPairs
													.get(0)).index) {
												vert = res[0];
											} else if (i == ((ObjectIndexPair) _click_grip_point.secondGrip.objectIndexPairs
													.get(0)).index) {
												vert = res[1];
											} else {
												vert = getWGSCoordinate(vertICMI);
												if (vert == null)
													continue;
											}
											areaPoints.add(vert);
										}

									}
									CoGoMath.getArea(areaPoints);

									moveGripToPosition(_click_grip_point.firstGrip,
											Coordinate.WGS84Coordinate(
													res[0].lat(), res[0].lon(),
													0));
									moveGripToPosition(_click_grip_point.secondGrip,
											Coordinate.WGS84Coordinate(
													res[1].lat(), res[1].lon(),
													0));

									// Committing both grips writes the new side to the data layer
									// before the side grips are rebuilt.
									setGripPosition(_click_grip_point.firstGrip);
									setGripPosition(_click_grip_point.secondGrip);

									GripManager.showSideGrips(JavadCMapFragment.this);
									return;

								}
							}
						});
				stv.setVisibility(View.VISIBLE);
				// Returning here keeps the single-grip status code below from running for side
				// grips.
				return true;
			}

			final GripPoint gripPoint = (GripPoint) view;

			// Without a point snap, the grip may snap to an intersection with the complex object
			// under the finger, using the same zoom-scaled tolerance.
			if (!overlays.getSnapPoint().visible) {
				ComplexMapItem curComplexSelected = selectAtPoint(ll);
				Coordinate offSnap = null;
				double distance = getMap() != null ? 20 / Math.pow(2,
						getMap().getCameraPosition().zoom) : 1;
				offSnap = GripManager.snapToIntersection(
						gripPoint, curComplexSelected,
						Coordinate.WGS84Coordinate(ll.latitude,
								ll.longitude, 0.0), distance);
				if (offSnap != null) {
					final Point p = getMap().getProjection()
							.toScreenLocation(
									new LatLng(offSnap.lat(), offSnap.lon()));
					overlays.getSnapPoint().x = p.x;
					overlays.getSnapPoint().y = p.y;
					overlays.getSnapPoint().visible = true;
					snap = offSnap;
					invalidateDrawView();
					lParams.topMargin = p.y - view.getHeight() / 2;
					lParams.leftMargin = p.x - view.getWidth() / 2;
					view.setLayoutParams(lParams);
				}
			}

			if (snap != null)
				ll = new LatLng(snap.lat(), snap.lon());

			// Live redraw of every shape sharing this grip at the final position.
			moveGripToPosition(gripPoint,
					Coordinate.WGS84Coordinate(ll.latitude, ll.longitude, 0));

			// call Status bar
			final StatusView stv = (StatusView) getActivity()
					.findViewById(R.id.statusView);
			ConvertAndFormat cws = ConvertAndFormat.getInstance();
			List statusStrings;
			List editableFields;
			StatusView.ParamRunnable statusRunnable;

			// In line mode the bar shows the length and bearing of the segment ending at the
			// grip's vertex, or starting at it for vertex 0, taken from stored vertices in the
			// grid system; the bearing goes from radians to degrees with three decimals.
			if (gripStatus == GripManager.DragGripStatusMode.MOVE_LINE_POLAR
					&& gripPoint.isSingleLineGrip()) {
				if (gripPoint.objectIndexPairs == null)
					return true;

				int index = ((ObjectIndexPair) gripPoint.objectIndexPairs.get(0)).index;
				PointMapItem first, second;
				Coordinate firstC;
				if (index > 0) {
					first = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
							.get(0)).object).getVertices().get(index - 1);
					second = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
							.get(0)).object).getVertices().get(index);
					firstC = first.getCoordinateClone();
				} else {
					first = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
							.get(0)).object).getVertices().get(index);
					second = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
							.get(0)).object).getVertices().get(index + 1);
					firstC = first.getCoordinateClone();
				}

				Coordinate secondC = second.getCoordinateClone();
				ConvertAndFormat.getInstance().toCWSGrid(firstC);
				ConvertAndFormat.getInstance().toCWSGrid(secondC);

				String rawMeasures = cws.heightToStringWithUnits(
						CoGoMath.distanceBetween(firstC.n(), firstC.e(),
								secondC.n(), secondC.e()));
				double r = CoGoMath.InverseTaskBearing(firstC, secondC);
				String angleResult = String.format(Locale.US, "%.3f",
						r * 180.0 / Math.PI);

				statusStrings = Arrays.asList(__("Line:"), rawMeasures,
						__("Angle:"), angleResult, "");
				// Indexes 1 and 3 of the strings hold the length and angle values; a runnable here
				// handles mode 1 as a distance and mode 3 as an angle.
				editableFields = Arrays.asList(1, 3);
				statusRunnable = new StatusView.ParamRunnable() {
					@Override
					public void run(int mode, String value) {
						value.equals("");
					}
				};
			} else {
				// Besides line mode, only MOVE_GRIP_POLAR shows anything: the move from the grip's
				// original coordinate to the current position as distance and bearing in degrees,
				// and the area with this vertex replaced.
				if (gripStatus != GripManager.DragGripStatusMode.MOVE_GRIP_POLAR)
					return true;

				ArrayList areaPoints = new ArrayList();
				if (gripPoint.objectIndexPairs != null) {
					for (int i = 0; i < ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
							.get(0)).object).getVertices().size(); i++) {
						Coordinate vert = null;
						PointMapItem vertICMI = (PointMapItem) ((ComplexMapItem) ((ObjectIndexPair) gripPoint.objectIndexPairs
								.get(0)).object).getVertices().get(i);
						if (i == ((ObjectIndexPair) gripPoint.objectIndexPairs
								.get(0)).index) {
							vert = Coordinate.WGS84Coordinate(
									ll.latitude,
									ll.longitude, 0);
						} else {
							vert = getWGSCoordinate(vertICMI);
							if (vert == null)
								continue;
						}
						areaPoints.add(vert);
					}

				}

				String areaResult, directionResult, distanceResult;

				final Coordinate firstGripCoord = gripPoint.getCoordinate()
						.clone();
				cws.toCWS(firstGripCoord);
				Coordinate legalGripCoord = Coordinate.WGS84Coordinate(ll.latitude,
						ll.longitude, 0);
				cws.toCWS(legalGripCoord);

				areaResult = cws
						.areaToStringWithUnits(CoGoMath.getArea(areaPoints));
				distanceResult = cws
						.heightToStringWithUnits(
								CoGoMath.distanceBetween(firstGripCoord.n(),
										firstGripCoord.e(),
										legalGripCoord.n(),
										legalGripCoord.e()));
				directionResult = String.format(
						Locale.US,
						"%.3f",
						CoGoMath.InverseTaskBearing(
								firstGripCoord, legalGripCoord) * 180.0 / Math.PI);

				statusStrings = Arrays.asList(
						__("Move:"), distanceResult,
						__("Angle:"), directionResult,
						__("Area:"), areaResult);
				editableFields = Arrays.asList(1, 3);
				statusRunnable = new StatusView.ParamRunnable() {
					@Override
					public void run(int mode, String value) {
						// Editing starts from the grip's original coordinate: mode 1 keeps the
						// bearing to the grip's coordinate with the typed distance and keeps that
						// coordinate's height, mode 3 keeps the distance with the typed bearing in
						// degrees, so 90 becomes π/2 radians. The result is shown and committed.
						if (value.equals(""))
							return;
						Coordinate first = firstGripCoord
								.clone();
						Coordinate second = gripPoint.getCoordinate()
								.clone();

						ConvertAndFormat.getInstance().toCWSGrid(firstGripCoord);
						ConvertAndFormat.getInstance().toCWS(first);
						ConvertAndFormat.getInstance().toCWS(second);

						double angleIni = CoGoMath
								.InverseTaskBearing(first, second);
						double distanceIni = CoGoMath
								.InverseTaskDistance(first, second);
						Coordinate d;
						if (mode == 1) {
							// new distance, same direction
							d = CoGoMath.DirectTask(first,
									angleIni, 0,
									Double.valueOf(value), 0);
							d.c[2] = second.c[2];
						} else if (mode == 3) {
							// new direction in degrees, same distance
							d = CoGoMath.DirectTask(first,
									Math.PI * (Double.valueOf(value) / 180),
									0, distanceIni, 0);
						} else
							return;

						moveGripToPosition(gripPoint, d);
						setGripPosition(gripPoint);
					}
				};
			}
			stv.setStatusStringsWithButtons(statusStrings, editableFields,
					statusRunnable);
			break;
		}
		return true;
	}

	@Override
	public void onTouchDown(float x, float y) {
		// While a drawing action is active, shows the snap marker where a tap at x,y would snap,
		// so the target is visible before lifting.
		if (OverlayManager.getInstance().getActiveAction() == null)
			return;
		isMoving = false;
		final float fx = x, fy = y;
		if (getMap() != null) {
			LatLng ll = getMap().getProjection().fromScreenLocation(
					new Point((int) fx, (int) fy));
			Coordinate c = snap(ll);
			if (c != null) {
				// snap returns a point in WGS84 but a vertex in its own system, so the result is
				// converted again before projecting.
				ConvertAndFormat.getInstance().toWGS84(c);
				Point p = getMap().getProjection().toScreenLocation(
						new LatLng(c.lat(), c.lon()));
				overlays.getSnapPoint().x = p.x;
				overlays.getSnapPoint().y = p.y;
				overlays.getSnapPoint().visible = true;
			} else
				overlays.getSnapPoint().visible = false;
			invalidateDrawView();
		}
	}

	@Override
	public void onTouchMove() {
		// A finger move pans the map: the snap marker and all grips are hidden, and isMoving keeps
		// the coming onTouchUp from adding a point.
		isMoving = true;
		overlays.getSnapPoint().visible = false;
		invalidateDrawView();

		GripManager.hidePointGrips();
		GripManager.hideSideGrips();
	}

	@Override
	public void onTouchUp(float x, float y) {
		// A tap with an active action and no pan adds a coordinate. A stored point hit
		// (pointReference set) is added as snapped; with no snap a poly action may align the point
		// with its last coordinates; a snapped vertex is added with mode 1 after possibly moving
		// the previous coordinate onto an aligned intersection.
		final float fx = x, fy = y;
		overlays.getSnapPoint().visible = false;
		invalidateDrawView();
		if (OverlayManager.getInstance().getActiveAction() != null
				&& !isMoving && getMap() != null) {
			LatLng latLng = getMap().getProjection().fromScreenLocation(
					new Point((int) fx, (int) fy));

			Coordinate c = snap(latLng);
			if (pointReference != null && c != null) {
				OverlayManager.getInstance().getActiveAction();
				OverlayManager.getInstance().getActiveAction()
						.addCoordinate(c);

			} else if (c == null) {
				if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction
						&& ((PolyAction) OverlayManager.getInstance()
								.getActiveAction()).coordinateCount() > 0) {
					PolyAction action = ((PolyAction) OverlayManager
							.getInstance().getActiveAction());
					int coordinateCount = action.coordinateCount();
					Coordinate fa = action.getCoordinateAt(
							coordinateCount - 1).clone();
					Coordinate sa = null;
					if (coordinateCount > 1) {
						sa = action.getCoordinateAt(coordinateCount - 2)
								.clone();
					}

					Coordinate cnew = Coordinate.WGS84Coordinate(
							latLng.latitude, latLng.longitude, 0);
					ConvertAndFormat.getInstance().toCWS(fa);
					ConvertAndFormat.getInstance().toCWS(sa);
					ConvertAndFormat.getInstance().toCWS(cnew);

					__ cref = new __(-1);
					// The second-last coordinate joins the alignment only when the last segment
					// has a length.
					List na = action.getLastLength() != 0 && sa != null ? Arrays.asList(sa) : null;
					// The alignment tolerance is 10 dp in pixels.
					Object o = GripManager.align(this, cnew, fa, na, cref, dpToPx(10));

					if (o != null && o instanceof Coordinate) {
						Coordinate c2 = (Coordinate) o;
						Point p1=convertToScreen(fa);
						Point p2=convertToScreen(o);

						// When cref.g() no longer returns -1 and a second-last coordinate exists,
						// a three-point alignment line is drawn and the coordinate added with mode
						// 3; otherwise a two-point line is drawn and mode 2 used.
						if ((Integer) cref.g() != -1 && sa != null) {
							Point p3=convertToScreen(sa);
							overlays.showAlignmentLine(getActivity(),
									p1.x, p1.y, 
									p2.x, p2.y,
									p3.x, p3.y);
							((PolyAction) OverlayManager.getInstance()
									.getActiveAction())
									.addCoordinate(
											c2, 3);
						}else{
							overlays.showAlignmentLine(getActivity(),
									p1.x, p1.y, 
									p2.x, p2.y);
							((PolyAction) OverlayManager.getInstance()
									.getActiveAction())
									.addCoordinate(
											c2, 2);
						}

						// The remainder of the new segment's atan2 angle after division by the
						// constant becomes GripManager.alignmentAngle when its magnitude exceeds
						// 0.1.
						double dx = c2.c[0] - fa.c[0];
						double dy = c2.c[1] - fa.c[1];
						double a = Math.atan2(dy, dx);
						double aligned = a % (1.5707963267948966);
						if (Math.abs(aligned) > 0.1)
							GripManager.alignmentAngle = aligned;

						Log.d("Angle", String.valueOf(a));

					} else {
						OverlayManager.getInstance().getActiveAction()
								.addCoordinate(cnew);
					}
				} else {
					OverlayManager.getInstance().getActiveAction()
							.addCoordinate(
									Coordinate.WGS84Coordinate(
											latLng.latitude,
											latLng.longitude, 0));
				}
			} else {
				// With two or more coordinates and a snap mode other than 1, the line from the
				// snap through its aligned partner is intersected with the last segment, and the
				// last coordinate moves to that intersection.
				if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction
						&& ((PolyAction) OverlayManager.getInstance()
								.getActiveAction()).coordinateCount() > 1
						&& ((PolyAction) OverlayManager.getInstance()
								.getActiveAction()).getSnapMode() != 1) {
					PolyAction action = ((PolyAction) OverlayManager
							.getInstance().getActiveAction());
					int coordinateCount = action.coordinateCount();
					Coordinate fa = action.getCoordinateAt(
							coordinateCount - 1).clone();
					Coordinate sa = action.getCoordinateAt(
							coordinateCount - 2).clone();
					Coordinate cCopy = c.clone();
					ConvertAndFormat.getInstance().toCWS(cCopy);

					Object o = GripManager.align(this, fa, cCopy, null,
							new __(-1), dpToPx(10));

					if (o != null && o instanceof Coordinate) {
						Coordinate c2 = (Coordinate) o;
						ConvertAndFormat.getInstance().toCWS(cCopy);
						ConvertAndFormat.getInstance().toCWS(c2);
						ConvertAndFormat.getInstance().toCWS(fa);
						ConvertAndFormat.getInstance().toCWS(sa);

						Coordinate crefsChanged = CoGoMath
								.IntersectionOfTwoLinesTask(cCopy, c2, fa,
										sa);
						if (crefsChanged != null) {
							((PolyAction) OverlayManager.getInstance()
									.getActiveAction())
									.modifyCoordinateAt(
											crefsChanged,
											((PolyAction) OverlayManager
													.getInstance()
													.getActiveAction())
													.coordinateCount() - 1);
						}
					}
				}

				if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction)
					((PolyAction) OverlayManager.getInstance()
							.getActiveAction()).addCoordinate(c, 1);
				else
					OverlayManager.getInstance().getActiveAction()
							.addCoordinate(c);
			}
			invalidateDrawView();
			OverlayManager.getInstance().getActiveAction();
		}
	}

	public void refreshStakeoutMarkers() {
		// Removes and recreates the station marker, target marker and dotted link line, all hidden
		// at 0,0, so setTsLocationAsync only has to move and show them. The station icon takes
		// m_direction as rotation unless it is NaN; a failure while setting the dot pattern leaves
		// the line solid.
		if (getMap() == null)
			return;

		if (tsStationToCurPosPoly != null) {
			tsStationToCurPosPoly.remove();
			tsStationToCurPosPoly = null;
		}
		if (tsStationMarker != null) {
			tsStationMarker.remove();
			tsStationMarker = null;
		}

		if (tsStationMarker == null) {
			Bitmap bm = getBitmap(R.drawable.ic_jmate_1);
			tsStationMarker = getMap().addMarker(
					new MarkerOptions().position(new LatLng(0, 0)).flat(true)
							.icon(BitmapDescriptorFactory.fromBitmap(bm))
							.anchor(0.5f, 0.5f).visible(false));
			if (!Double.isNaN(m_direction))
				tsStationMarker.setRotation((float) m_direction);
		}

		if (tsPosMarker != null) {
			tsPosMarker.remove();
			tsPosMarker = null;
		}

		if (tsPosMarker == null) {
			tsPosMarker = getMap().addMarker(
					new MarkerOptions().position(new LatLng(0, 0)).flat(true)
							.visible(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.loc_current2))
							.anchor(0.5f, 0.5f));
		}

		if (tsStationToCurPosPoly == null) {
			tsStationToCurPosPoly = getMap().addPolyline(
					new PolylineOptions()
							.add(new LatLng(0, 0), new LatLng(0, 0)).width(5)
							.visible(false).color(Color.DKGRAY));
			try {
				PatternItem dot = new Dot();
				List pattern = Arrays
						.asList(new Gap(5), dot);
				tsStationToCurPosPoly.setPattern(pattern);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void removeComplex(ComplexMapItem complex) {
		// Removes the drawn shape when it is a Polyline, GroundOverlay or Circle; the complexMap
		// entry is kept.
		if (getMap() == null)
			return;

		Object temp = complexMap.get(complex);
		if (temp instanceof Polyline) {
			Polyline popoly = (Polyline) complexMap.get(complex);
			if (popoly != null)
				popoly.remove();
		} else if (temp instanceof GroundOverlay) {
			GroundOverlay popoly = (GroundOverlay) complexMap.get(complex);
			if (popoly != null)
				popoly.remove();
		} else if (temp instanceof Circle) {
			Circle popoly = (Circle) complexMap.get(complex);
			if (popoly != null)
				popoly.remove();
		}

	}

	@Override
	public void removeDbComplex(final ComplexMapItem cmi) {
		if (getActivity() == null || cmi == null)
			return;
		// Observer callbacks are posted to the UI thread, where map shapes may be changed.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeComplex(cmi);
			}
		});
	}

	@Override
	public void removeDbItem(final MapItem item) {
		if (getActivity() == null || item == null)
			return;

		// deletePoint runs on the UI thread and then waits for the map before removing the item.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deletePoint(item);
			}
		});
	}

	public ComplexMapItem selectAtPoint(LatLng p) {
		// Returns the first visible complex object near p in list order. The tolerance is 2000000
		// / 2^zoom, used in metres by PolyUtil, about 61 m at zoom 15. A circle (type 4) is hit
		// within that tolerance of its rim or its centre, comparing grid distances; every object
		// is also tested along its vertex path.
		if (m_complexObjects == null)
			return null;

		double distance = 1;

		if (getMap() != null) {
			float scale = getMap().getCameraPosition().zoom;
			distance = 2000000 / Math.pow(2, scale);
		}

		for (ComplexMapItem i : (List<ComplexMapItem>) m_complexObjects) {
			if (!i.isVisible())
				continue;
			// circle: the radius is kept in the angle
			if (i.getType() == 4&&i.getVertices().size() > 0) {
				double radius = i.getAngle();
				Coordinate first = getWGSCoordinate((PointMapItem)i.getVertices().get(0));
				Coordinate second = Coordinate.WGS84Coordinate(p.latitude,
						p.longitude, 0);
				ConvertAndFormat.getInstance().toCWSGrid(first);
				ConvertAndFormat.getInstance().toCWSGrid(second);
				double dx = first.c[0] - second.c[0];
				double dy = first.c[1] - second.c[1];
				double d = Math.sqrt(dx * dx + dy * dy);
				if (Math.abs(d - radius) < distance||d<distance) {
					return i;
				}
			}
			boolean inPoly;
			ArrayList vertices = i.getVertices();
			ArrayList<LatLng> latLngList = new ArrayList<LatLng>();

			Coordinate c = null;
			for (PointMapItem pmi : (ArrayList<PointMapItem>)vertices) {
				c = getWGSCoordinate(pmi);
				if (c != null)
					latLngList.add(new LatLng(c.lat(), c.lon()));
			}

			// With geodesic false the path is tested along straight segments between the vertices
			// in their order.
			inPoly = PolyUtil.isLocationOnPath(p, latLngList, false, distance);

			if (inPoly) {
				Log.d("Complex",String.valueOf(i.getDbId()));
				return i;
			}

		}

		return null;
	}

	@Override
	public ComplexMapItem selectAtPoint(Coordinate p) {
		// Converted on a clone so the caller's coordinate keeps its system.
		p = p.clone();
		ConvertAndFormat.getInstance().toWGS84(p);
		return selectAtPoint(new LatLng(p.lat(), p.lon()));
	}

	@Override
	public void selectAtPoint(Coordinate p,
			SelectionRunnable selectionRunnable) {
	}

	@Override
	public void setConvertAndFormat(ConvertAndFormat cws) {
		_cws = cws;
	}

	@Override
	public void setCurrentColor(int cco) {
		MapValues.currentColor = cco;
	}

	public void setCurrentLocationAsync(final LatLng pos, final double avg) {

		// Records location and direction once the map is ready. When avg is a number and
		// _isPosMarkerWithDirection is 0, or avg is NaN and it is 1, the stakeout markers are
		// rebuilt first. A numeric avg becomes m_direction and MapLocationObject.direction; NaN
		// clears only m_direction.
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				if (!Double.isNaN(avg) && _isPosMarkerWithDirection == 0
						|| Double.isNaN(avg) && _isPosMarkerWithDirection == 1) {
					refreshStakeoutMarkers();
				}

				MapLocationObject.setLocation(pos.latitude, pos.longitude, 0);
				googleMap.getCameraPosition();

				Projection projection = googleMap.getProjection();

				Point p = projection.toScreenLocation(pos);
				VisibleRegion visibleRegion = googleMap.getProjection()
						.getVisibleRegion();

				Point r = googleMap.getProjection().toScreenLocation(
						visibleRegion.farRight);
				Point l = googleMap.getProjection().toScreenLocation(
						visibleRegion.nearLeft);
				Point center = new Point(r.x / 2, l.y / 2);

				float dx = center.x - p.x;
				float dy = -(center.y - p.y);

				if (!Double.isNaN(avg)) {
					double angleDiff = ((m_direction - avg) * Math.PI / 180.0);

					int rx = (int) (dx * Math.cos(angleDiff) - dy
							* Math.sin(angleDiff));
					int ry = (int) (dx * Math.sin(angleDiff) + dy
							* Math.cos(angleDiff));

					projection.fromScreenLocation(new Point(p.x + rx, p.y - ry));

					WindowManager windowManager = (WindowManager) getActivity()
							.getSystemService(Context.WINDOW_SERVICE);

					Display display = windowManager.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);

					m_direction = avg;
					if (!Double.isNaN(m_direction))
						MapLocationObject.direction = m_direction;
				} else
					m_direction = Double.NaN;
			}
		});
	}

	public void setDisableClusters(boolean disableClusters) {
		this.disableClusters = disableClusters;

		// Reclustering makes the renderer apply the new flag at once.
		if (clusterManager != null) {
			clusterManager.cluster();
		}
	}

	@Override
	public void setDrawTexts(boolean bt, boolean bt2, boolean bt3, boolean bt4) {
	}

	public void setGripPosition(GripPoint gripPoint) {
		// Writes the grip view's centre back as a WGS84 vertex with height 0 for every object the
		// grip belongs to; nothing happens without layout params or a ready map.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) gripPoint.getLayoutParams();
		if (lParams == null)
			return;

		if (getMap() == null)
			return;

		LatLng ll = getMap().getProjection().fromScreenLocation(
				new Point(lParams.leftMargin + gripPoint.getWidth() / 2,
						lParams.topMargin + gripPoint.getHeight() / 2));

		if (gripPoint.objectIndexPairs != null) {
			for (ObjectIndexPair oip : (ArrayList<ObjectIndexPair>) gripPoint.objectIndexPairs) {
				ComplexMapItem cmi = (ComplexMapItem) oip.object;

				if (mComplexListner != null) {
					mComplexListner.modifyComplexObjectVertex(cmi,
							oip.index,
							CSGUID.WGS84GUID(), ll.latitude,
							ll.longitude, 0);
				}
			}
		}
	}

	public void setGripPosition(GripPoint grip, MapItem mapPoint) {
		// Links each of the grip's vertices to pointReference by its database type and id instead
		// of a coordinate; onTouch calls this only when pointReference is set.
		if (grip != null && grip.objectIndexPairs != null) {
			for (ObjectIndexPair oip : (ArrayList<ObjectIndexPair>) grip.objectIndexPairs) {
				ComplexMapItem cmi = (ComplexMapItem) oip.object;

				mComplexListner.modifyComplexObjectVertex(cmi,
						oip.index, pointReference.getDbType(),
						pointReference.getDbId());
			}
		}
	}

	/**
	 * Shows the inclination of the given level vector
	 * 
	 * @param q
	 *            The vector containing level angle and direction information
	 */
	@Override
	public void setLevels(LevelQ q) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		DrawLevels dl = ((DrawLevels) activity.findViewById(R.id.levelView));
		if (dl == null)
			return;
		// Inclinations arrive in radians and are shown in degrees; a missing reading leaves the
		// view unchanged.
		if (q != null && q.hasQ) {
			dl.setLevels(DEG2RAD.Rad2Deg(q.getInclinationX()),
					DEG2RAD.Rad2Deg(q.getInclinationY()));
			dl.invalidate();
		}
	}

	@Override
	public void setLevelsSettings(boolean qCalibrated, boolean correctionX,
			boolean correctionY, boolean correctionPlus,
			double inclinationLimit) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		DrawLevels dl = ((DrawLevels) activity.findViewById(R.id.levelView));
		if (dl != null) {
			dl.setIsCalibrated(qCalibrated);
			dl.setCorrectMode(correctionX, correctionY, correctionPlus);
			dl.setMaximumAngle(inclinationLimit);
		}
	}

	/**
	 * Sets the line type for an OverLay object Valid types are: 1 - dotted 2 -
	 * dashed 3 - dot dash
	 * 
	 * @param polyOverlay
	 * @param type
	 */
	public final void setLineType(Object polyOverlay, int type) {
		// Accepts a live Polyline, Polygon or Circle or their option builders; any type other than
		// 1 to 3 sets a null pattern, giving a solid line, and other objects are left untouched.
		if (polyOverlay instanceof Polyline) {
			Polyline pol = (Polyline) polyOverlay;
			switch (type) {
			case 1:
				pol.setPattern(dotPattern);
				break;
			case 2:
				pol.setPattern(dashedPattern);
				break;
			case 3:
				pol.setPattern(dashDotPattern);
				break;
			default:
				pol.setPattern(null);
				break;
			}
		} else if (polyOverlay instanceof Polygon) {
			Polygon pol = (Polygon) polyOverlay;
			switch (type) {
			case 1:
				pol.setStrokePattern(dotPattern);
				break;
			case 2:
				pol.setStrokePattern(dashedPattern);
				break;
			case 3:
				pol.setStrokePattern(dashDotPattern);
				break;
			default:
				pol.setStrokePattern(null);
				break;
			}
		} else if (polyOverlay instanceof Circle) {
			Circle pol = (Circle) polyOverlay;
			switch (type) {
			case 1:
				pol.setStrokePattern(dotPattern);
				break;
			case 2:
				pol.setStrokePattern(dashedPattern);
				break;
			case 3:
				pol.setStrokePattern(dashDotPattern);
				break;
			default:
				pol.setStrokePattern(null);
				break;
			}
		} else if (polyOverlay instanceof PolylineOptions) {
			PolylineOptions pol = (PolylineOptions) polyOverlay;
			switch (type) {
			case 1:
				pol.pattern(dotPattern);
				break;
			case 2:
				pol.pattern(dashedPattern);
				break;
			case 3:
				pol.pattern(dashDotPattern);
				break;
			default:
				pol.pattern(null);
				break;
			}
		} else if (polyOverlay instanceof PolygonOptions) {
			PolygonOptions pol = (PolygonOptions) polyOverlay;
			switch (type) {
			case 1:
				pol.strokePattern(dotPattern);
				break;
			case 2:
				pol.strokePattern(dashedPattern);
				break;
			case 3:
				pol.strokePattern(dashDotPattern);
				break;
			default:
				pol.strokePattern(null);
				break;
			}
		} else if (polyOverlay instanceof CircleOptions) {
			CircleOptions pol = (CircleOptions) polyOverlay;
			switch (type) {
			case 1:
				pol.strokePattern(dotPattern);
				break;
			case 2:
				pol.strokePattern(dashedPattern);
				break;
			case 3:
				pol.strokePattern(dashDotPattern);
				break;
			default:
				pol.strokePattern(null);
				break;
			}
		}

	}

	@Override
	public void setLocationHidden(MapLocationServices.LocationVisibility visibility) {
		MapLocationObject.setVisible(visibility == MapLocationServices.LocationVisibility.VISIBLE);
	}

	@Override
	public void setMapItemClickListener(MapItemClickListener listener) {
		_map_item_click_listener = listener;
	}

	@Override
	public void setMapListener(MapEventListener mapEventListener) {
		mComplexListner = mapEventListener;
	}

	public void setMapType(int type) {
		if (getMap() == null) {
			_backgroundType = type;
			return;
		}
		getMap().setMapType(type);
		_backgroundType = type;
	}

	@Override
	public void setNorthDirection(float direction) {
		// NaN is ignored; a direction of 30 gives a camera bearing of -30.
		if (!Double.isNaN(direction))
			m_bearing = -direction;
	}

	@Override
	public void setPoints(List l) {
		setPoints(l, null, null, null);
	}

	@Override
	public void setPoints(final List pointMItems,
			final List complexMItems, TriangleMesh trianglesMesh, final Runnable completionBlock) {
		// All three null clears the map. New data is ignored while points are loaded, so callers
		// run clearMap first; the camera moves to a saved region only on a load that follows such
		// a clear.
		if (pointMItems == null && complexMItems == null && trianglesMesh == null) {
			clearMap();
			return;
		}
		if (mPoints != null && mPoints.size() > 0)
			return;
		// True only when nothing was loaded before (mPoints null) and no zoomTo has cleared
		// _isNeedFinalZoomToBounds.
		final boolean zoomToBounds = mPoints == null
				&& _isNeedFinalZoomToBounds;

		this.mPoints = pointMItems;
		itemMap = new HashMap();
		this.m_triangles = trianglesMesh;
		this.m_complexObjects = complexMItems;

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;

				// Shapes from an earlier load are removed before addComplexObjectsToMap replaces
				// complexMap.
				if (complexMap != null) {
					for (Object o : complexMap.values()) {
						if (o instanceof Polyline)
							((Polyline) o).remove();
						else if (o instanceof GroundOverlay)
							((GroundOverlay) o).remove();
						else if (o instanceof Circle)
							((Circle) o).remove();
					}
					complexMap.clear();
				}

				if (_triangle_polylines != null) {
					for (Polyline pol : (ArrayList<Polyline>) _triangle_polylines) {
						pol.remove();
					}
					_triangle_polylines.clear();
				}

				if (mPoints != null) {
					addPointsToClusters();
					addAreasToClusters();
					// Each trajectory is also drawn by updateItem as a polyline with end vertices.
					for (Object o : mPoints){
						if (o instanceof TrajectoryMapItem)
							updateItem((MapItem)o);
					}
					if (clusterManager != null) {
						clusterManager.cluster();
					}
				}
				addComplexObjectsToMap(googleMap);
				if (m_triangles != null)
					addTrianglesToMap(googleMap);
				// A pending zoomAll wins; otherwise a first load restores the saved region, or
				// without one zooms to 13 at the current target when the location is hidden, or to
				// 17 at the location when it lies more than 0.1 degrees from 0,0.
				if (_needZoomAll) {
					_needZoomAll = false;
					zoomAll(googleMap);
				} else if (zoomToBounds && _isNeedFinalZoomToBounds) {
					MapRegion mr = null;
					if (mComplexListner != null)
						mr = mComplexListner.getMapRegion();
					if (mr != null) {
						try {
							zoomToBounds(mr.north, mr.east, mr.south, mr.west);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (zoomToBounds) {

						CameraUpdate cameraUpdate = null;
						if (!MapLocationObject.isVisible()) {
							LatLng ll = googleMap.getCameraPosition().target;
							cameraUpdate = CameraUpdateFactory
									.newLatLngZoom(ll, 13);
							googleMap.moveCamera(cameraUpdate);
						} else {
							Coordinate c = MapLocationObject
									.getLocation();
							if (c != null) {
								LatLng ll = new LatLng(c.lat(), c.lon());
								if (Math.abs(ll.latitude) > 0.1
										|| Math.abs(ll.longitude) > 0.1) {
									cameraUpdate = CameraUpdateFactory
											.newLatLngZoom(ll, 17);
									googleMap.moveCamera(cameraUpdate);
								}
							}
						}
					}
				}
				// Runs after drawing and camera changes.
				if (completionBlock != null)
					completionBlock.run();
			}
		});
	}

	/**
	 * Sets the current position and the averaged direction
	 * 
	 * @param latitude
	 * @param longitude
	 * @param avg
	 */
	@Override
	public void setPositionAndDirection(double latitude, double longitude,
			double avg) {
		double averageDirection = avg;
		// Each call adds the new direction, averages the list and removes the oldest sample, so
		// the list keeps its length; starting empty, 270 is added, averaged alone to -90 and
		// removed. NaN skips the average but still drops a sample.
		if (!Double.isNaN(averageDirection)) {
			directionValues.add(averageDirection);
			averageDirection = getMeanAngle(directionValues);
		} else
			averageDirection = Double.NaN;
		if (directionValues.size() > 0)
			directionValues.remove(0);

		// The location is stored at once; the map-ready work follows in setCurrentLocationAsync.
		MapLocationObject.setLocation(latitude, longitude, 0);
		MapLocationObject.direction = averageDirection;
		MapLocationObject.setVisible(true);
		setCurrentLocationAsync(new LatLng(latitude, longitude),
				averageDirection);
		invalidateDrawView();
	}

	@Override
	public void setPositionTracking(int position_tracking_state) {
	}

	@Override
	public void setStakeoutMode(boolean stakeoutMode) {
		_isStakeoutMode = stakeoutMode;
	}

	/**
	 * Shows the total station, the target and the line between them
	 * 
	 * @param stationPos
	 * @param targetPos
	 * @param avg
	 */
	public void setTsLocationAsync(final LatLng stationPos,
			final LatLng targetPos, final double avg,
			final boolean stationVisibility, final boolean targetVisibility) {
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// A hidden station hides all three shapes and stops. Otherwise the station marker
				// is created or moved, its rotation updated only for a numeric avg, and the target
				// marker and link line are created or moved.
				if (!stationVisibility) {
					if (tsStationMarker != null && !stationVisibility)
						tsStationMarker.setVisible(stationVisibility);
					if (tsPosMarker != null && !stationVisibility)
						tsPosMarker.setVisible(stationVisibility);
					if (tsStationToCurPosPoly != null && !stationVisibility)
						tsStationToCurPosPoly.setVisible(stationVisibility);
					return;
				}
				if (tsStationMarker == null) {
					Bitmap bm = getBitmap(R.drawable.ic_jmate_1);
					tsStationMarker = getMap().addMarker(
							new MarkerOptions().position(stationPos)
									.flat(true).visible(stationVisibility)
									.icon(BitmapDescriptorFactory.fromBitmap(bm))
									.anchor(0.5f, 0.5f).rotation((float) avg));
				} else {
					tsStationMarker.setPosition(stationPos);
					tsStationMarker.setVisible(stationVisibility);
					if (!Double.isNaN(avg))
						tsStationMarker.setRotation((float) avg);
				}

				// A newly created target marker starts at 0,0; the second block below then moves
				// it to targetPos, and it sets the position again when the marker already existed.
				if (tsPosMarker == null) {
					tsPosMarker = getMap().addMarker(
							new MarkerOptions()
									.position(new LatLng(0, 0))
									.flat(true)
									.visible(targetVisibility)
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.loc_pos))
									.anchor(0.5f, 0.5f));
				} else {
					tsPosMarker.setPosition(targetPos);
					tsPosMarker.setVisible(targetVisibility);
				}

				if (tsStationToCurPosPoly == null) {
					tsStationToCurPosPoly = getMap().addPolyline(
							new PolylineOptions()
									.add(new LatLng(0, 0), new LatLng(0, 0))
									.width(5).visible(targetVisibility)
									.color(Color.DKGRAY));
					try {
						PatternItem dot = new Dot();
						List pattern = Arrays.asList(new Gap(5), dot);
						tsStationToCurPosPoly.setPattern(pattern);
					} catch (Exception ex) {
					}
				} else {
					// The link line runs from station to target.
					tsStationToCurPosPoly.setPoints(Arrays.asList(stationPos,
							targetPos));
					tsStationToCurPosPoly.setVisible(targetVisibility);
				}

				if (tsPosMarker == null) {
					tsPosMarker = getMap().addMarker(
							new MarkerOptions()
									.position(new LatLng(0, 0))
									.flat(true)
									.visible(targetVisibility)
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.loc_pos))
									.anchor(0.5f, 0.5f));
				} else {
					tsPosMarker.setPosition(targetPos);
					tsPosMarker.setVisible(targetVisibility);
				}

			}
		});
	}

	/**
	 * Sets the total station position and direction
	 * 
	 * @param tsLatitude
	 *            Station Latitude
	 * @param tsLongitude
	 *            Station Longitude
	 * @param tsDirection
	 *            Station Direction
	 */
	@Override
	public void setTsPositionAndDirection(double tsLatitude,
			double tsLongitude, double tsDirection, boolean stationVisiblity,
			double targetLatitude, double targetLongitude, boolean targetVisiblity) {
		// NaN becomes 0 so the marker rotation stays defined; the oldest direction sample is
		// dropped as in setPositionAndDirection.
		double direction = !Double.isNaN(tsDirection) ? tsDirection : 0.0;
		if (directionValues.size() > 0)
			directionValues.remove(0);

		setTsLocationAsync(new LatLng(tsLatitude, tsLongitude), new LatLng(
				targetLatitude, targetLongitude), direction,
				stationVisiblity, targetVisiblity);

		getView().invalidate();

	}

	@Override
	public void showCurrentLocation(boolean showCurrentLocation) {
		showCurrentPosition = showCurrentLocation;
	}

	@Override
	public void showLevels(boolean showLevelView) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		DrawLevels dl = ((DrawLevels) activity.findViewById(R.id.levelView));
		if (dl != null && showLevelView)
			dl.setVisibility(View.VISIBLE);
		else if (dl != null)
			dl.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showSnapPoint(final float x, final float y) {
		OverlayManager.getInstance().getSnapPoint().x = x;
		OverlayManager.getInstance().getSnapPoint().y = y;
		OverlayManager.getInstance().getSnapPoint().visible = true;
		invalidateDrawView();
	}

	public Coordinate snap(LatLng latLng) {
		// Returns the WGS84 position of the first point item inside the tolerance box and sets
		// pointReference, else falls back to complex-object vertices. The box needs both |dlat|
		// and |dlon| below 20 / 2^zoom degrees, about 0.000076 at zoom 18; the first match in list
		// order wins, not the nearest. A null input gives a 0,0 coordinate.
		if (latLng == null) {
			return Coordinate.WGS84Coordinate(0, 0, 0);
		}
		// should not snap to when Intersection Line is selected
		if (OverlayManager.getInstance().getActiveAction() != null
				&& OverlayManager.getInstance().getActiveAction() instanceof CogoIntersection) {
			return null;
		}
		// Cleared here so only this call decides whether a stored point is referenced.
		pointReference = null;

		double distance = 1;

		if (getMap() != null) {
			float scale = getMap().getCameraPosition().zoom;
			distance = 20 / Math.pow(2, scale);
		}

		if (mPoints != null) {
			for (MapItem mi : (List<MapItem>) mPoints) {
				if (mi == null)
					continue;
				if (!(mi instanceof PointMapItem))
					continue;

				Coordinate pmi = getWGSCoordinate((PointMapItem) mi);
				if (pmi == null)
					continue;
				double dlat = Math.abs(latLng.latitude - pmi.lat());
				double dlon = Math.abs(latLng.longitude - pmi.lon());
				if (dlat < distance && dlon < distance) {
					pointReference = mi;
					return pmi;
				}
			}
		}
		return snapToComplexObject(latLng);
	}

	@Override
	public Coordinate snap(Coordinate coordinate) {
		Coordinate fc = coordinate.clone();
		ConvertAndFormat.getInstance().toWGS84(fc);

		return snap(new LatLng(fc.lat(), fc.lon()));
	}

	@Override
	public void snap(final Coordinate coordinate,
			final SelectionRunnable runnable) {
		// The snap is computed on the calling thread and the result handed to the runnable on the
		// UI thread.
		final Coordinate snap = snap(coordinate);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runnable.run(snap);
			}
		});
	}

	public Coordinate snapToComplexObject(LatLng latLng) {
		// Same tolerance box as snap over every vertex of every complex object, hidden ones
		// included; the match comes back as the vertex's own clone, not in WGS84, and
		// pointReference is not set.
		if (m_complexObjects == null)
			return null;

		double distance = 1;

		if (getMap() != null) {
			float scale = getMap().getCameraPosition().zoom;
			distance = 20 / Math.pow(2, scale);
		}

		for (ComplexMapItem cmi : (List<ComplexMapItem>) m_complexObjects) {
			for (PointMapItem pmi : (ArrayList<PointMapItem>) cmi.getVertices()) {
				Coordinate c = pmi.getCoordinateClone();
				if (c == null)
					continue;
				if (!ConvertAndFormat.getInstance().toWGS84(c))
					continue;
				double dlat = Math.abs(latLng.latitude - c.lat());
				double dlon = Math.abs(latLng.longitude - c.lon());
				if (dlat < distance && dlon < distance) {
					return pmi.getCoordinateClone();
				}

			}
		}
		return null;
	}

	@Override
	public boolean supportsArcAction() {
		return false;
	}

	@Override
	public void updateComplex(ComplexMapItem complex) {
		// Draws a visible complex object on first call and restyles and repositions its shape
		// afterwards; selected objects are gray. Vertices with a database id take the position of
		// the loaded point with the same id, found by a linear search of mPoints, others their own
		// coordinate; vertices that cannot be converted are dropped.
		if (complex == null)
			return;
		if (!complex.isVisible()) {
			return;
		}
		GoogleMap map = getMap();
		if (map == null)
			return;

		if (complexMap == null)
			complexMap = new HashMap();

		if (!complexMap.containsKey(complex)) {
			List vertices = complex.getVertices();
			ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
			for (int i = 0; i < vertices.size(); i++) {
				PointMapItem pointMapItem = (PointMapItem) vertices.get(i);
				LatLng llp;
				Coordinate c;
				if (pointMapItem.getDbId() != 0) {
					// stored vertices take the coordinate of the loaded point
					llp = null;
					for (int j = 0; j < mPoints.size(); j++) {
						if (((MapItem) mPoints.get(j)).getDbId() == pointMapItem
								.getDbId()) {
							MapItem mi = ((MapItem) mPoints.get(j));
							if (!(mi instanceof PointMapItem))
								continue;
							c = getWGSCoordinate((PointMapItem) mi);
							if (c == null)
								break;

							llp = new LatLng(c.lat(), c.lon());
							latLngList.add(llp);
							break;
						}
					}
				} else {
					c = getWGSCoordinate(pointMapItem);
					if (c == null)
						continue;

					llp = new LatLng(c.lat(), c.lon());
					latLngList.add(llp);
				}
			}

			Object object = null;

			// Type 1 draws a polyline from two vertices up, type 2 an unfilled polygon, type 5
			// arcs from three vertices up, type 3 a named single-vertex text overlay and type 4 a
			// circle; anything else draws nothing and adds no entry.
			if (complex.getVertices().size() > 1
					&& complex.getType() == 1) {
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.addAll(latLngList);
				polylineOptions.width(5);
				polylineOptions
						.color(selectedObjects != null
								&& selectedObjects.contains(complex) ? Color.GRAY
								: complex.getColor());
				setLineType(polylineOptions, complex.getLineType());
				object = map.addPolyline(polylineOptions);
			} else if (complex.getVertices().size() > 1
					&& complex.getType() == 2) {

				if (latLngList.size() <= 0)
					return;
				PolygonOptions polygonOptions = new PolygonOptions();
				polygonOptions.addAll(latLngList);
				polygonOptions.strokeWidth(3);
				if (selectedObjects != null && selectedObjects.contains(complex))
					polygonOptions.strokeColor(Color.GRAY);
				else
					polygonOptions.strokeColor(complex.getColor());
				setLineType(polygonOptions, complex.getLineType());
				// Fill color 0 is fully transparent, so only the outline shows.
				polygonOptions.fillColor(0);
				object = map.addPolygon(polygonOptions);
			} else if (complex.getVertices().size() > 2
					&& complex.getType() == 5) {
				// arcs by start, middle and end vertex, drawn in steps of 0.1 rad
				int count = (int) Math.floor((double)(complex.getVertices().size() - 1)/2);
				latLngList.clear();
				for (int i = 0; i < count; i++) {
					PointMapItem first = (PointMapItem) complex.getVertices().get(i * 2);
					PointMapItem mid = (PointMapItem) complex.getVertices().get(i * 2 + 1);
					PointMapItem last = (PointMapItem) complex.getVertices().get(i * 2 + 2);
					Coordinate firstC = getWGSCoordinate(first);
					Coordinate midC = getWGSCoordinate(mid);
					Coordinate lastC = getWGSCoordinate(last);
					double s = CoGoMath.countArcBulge(new double[]{firstC.c[0], firstC.c[1]}, 
							new double[]{lastC.c[0], lastC.c[1]}, 
							new double[]{midC.c[0], midC.c[1]});
					double[] c = CoGoMath.countArcCenter(new double[] {firstC.c[0], firstC.c[1]}, new double[] {lastC.c[0], lastC.c[1]}, s);
					double alfa = CoGoMath.countArcAngle(s);
					int n = (int) Math.abs(alfa / 0.1);
					double[] dr = {firstC.c[0] - c[0], firstC.c[1] - c[1]};
					double northPoint, eastPoint;
					for (int j = 0; j < n + 1; j++) {
						double arcAlfa = (double) j * alfa / (double)n;
						northPoint = c[0] + dr[1] * Math.sin(arcAlfa) + dr[0] * Math.cos(arcAlfa);
						eastPoint = c[1] + dr[1] * Math.cos(arcAlfa) - dr[0] * Math.sin(arcAlfa);
						latLngList.add(new LatLng(northPoint, eastPoint));
					}
				}
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.addAll(latLngList);
				polylineOptions.width(5);
				polylineOptions
						.color(selectedObjects != null
								&& selectedObjects.contains(complex) ? Color.GRAY
								: complex.getColor());
				setLineType(polylineOptions, complex.getLineType());
				object = map.addPolyline(polylineOptions);
			} else if (!complex.getName().equals("")
					&& complex.getVertices().size() == 1
					&& latLngList.size() > 0
					&& complex.getType() == 3) {
				if (latLngList.size() <= 0)
					return;
				Bitmap bitMap = getTextImage(
						complex,
						selectedObjects != null
								&& selectedObjects.contains(complex) ? Color.GRAY
								: complex.getColor());
				// The overlay width is in metres: the bitmap's pixel width times the object's line
				// width.
				object = map.addGroundOverlay(new GroundOverlayOptions()
						.image(BitmapDescriptorFactory.fromBitmap(bitMap))
						.position(latLngList.get(0),
								bitMap.getWidth() * complex.getLineWidth()));
			} else if (complex.getType() == 4) {
				// circle: the radius is kept in the angle
				CircleOptions options = new CircleOptions();

				if (latLngList.size() <= 0)
					return;

				// A circle needs a positive radius, which CircleOptions takes in metres.
				if (complex.getAngle() > 0) {
					LatLng cp = latLngList.get(0);
					options.radius(complex.getAngle());
					options.center(cp);
					options.strokeColor(selectedObjects != null
							&& selectedObjects.contains(complex) ? Color.GRAY
							: complex.getColor());
				} else
					return;

				setLineType(options, complex.getLineType());
				options.strokeWidth(5);
				object = map.addCircle(options);
			} else
				return;
			complexMap.put(complex, object);
		} else {
			Object temp = complexMap.get(complex);
			// An arc's polyline is recomputed from its vertex triples exactly as on first draw.
			if (temp != null && temp instanceof Polyline&&complex.getType()==5){
				ArrayList<LatLng> latLngList = new ArrayList<LatLng>();

				int count = (int) Math.floor((double)(complex.getVertices().size() - 1)/2);
				for (int i = 0; i < count; i++) {
					PointMapItem first = (PointMapItem) complex.getVertices().get(i * 2);
					PointMapItem mid = (PointMapItem) complex.getVertices().get(i * 2 + 1);
					PointMapItem last = (PointMapItem) complex.getVertices().get(i * 2 + 2);
					Coordinate firstC = getWGSCoordinate(first);
					Coordinate midC = getWGSCoordinate(mid);
					Coordinate lastC = getWGSCoordinate(last);
					double s = CoGoMath.countArcBulge(new double[]{firstC.c[0], firstC.c[1]}, 
							new double[]{lastC.c[0], lastC.c[1]}, 
							new double[]{midC.c[0], midC.c[1]});
					double[] c = CoGoMath.countArcCenter(new double[] {firstC.c[0], firstC.c[1]}, new double[] {lastC.c[0], lastC.c[1]}, s);
					double alfa = CoGoMath.countArcAngle(s);
					int n = (int) Math.abs(alfa / 0.1);
					double[] dr = {firstC.c[0] - c[0], firstC.c[1] - c[1]};
					double northPoint, eastPoint;
					for (int j = 0; j < n + 1; j++) {
						double arcAlfa = (double) j * alfa / (double)n;
						northPoint = c[0] + dr[1] * Math.sin(arcAlfa) + dr[0] * Math.cos(arcAlfa);
						eastPoint = c[1] + dr[1] * Math.cos(arcAlfa) - dr[0] * Math.sin(arcAlfa);
						latLngList.add(new LatLng(northPoint, eastPoint));
					}
				}
				Polyline pol = (Polyline)temp;
				pol.setColor(selectedObjects != null
						&& selectedObjects.contains(complex) ? Color.GRAY
						: complex.getColor());
				setLineType((Polyline)temp, complex.getLineType());
				pol.setPoints(latLngList);
			}
			else if (temp != null && temp instanceof Polyline) {
				Polyline pol = (Polyline) temp;
				List vertices = complex.getVertices();

				List<LatLng> latLngList = new ArrayList<LatLng>();
				for (int i = 0; i < vertices.size(); i++) {
					LatLng p = null;
					Coordinate c;
					PointMapItem pmi = (PointMapItem) vertices.get(i);
					if (pmi == null)
						continue;
					if (pmi.getDbId() != 0) {
						p = null;
						for (int j = 0; j < mPoints.size(); j++) {
							if (((MapItem) mPoints.get(j)).getDbId() == pmi
									.getDbId()) {
								MapItem mi = ((MapItem) mPoints.get(j));
								if (!(mi instanceof PointMapItem))
									continue;
								c = getWGSCoordinate((PointMapItem) mi);
								if (c == null)
									break;

								p = new LatLng(c.lat(), c.lon());
								latLngList.add(p);
								break;
							}
						}

					} else {
						c = getWGSCoordinate(pmi);
						if (c == null)
							continue;

						p = new LatLng(c.lat(), c.lon());
						latLngList.add(p);
					}
				}

				pol.setColor(selectedObjects != null
						&& selectedObjects.contains(complex) ? Color.GRAY
						: complex.getColor());
				pol.setPoints(latLngList);
				setLineType(pol, complex.getLineType());
			} else if (temp != null && temp instanceof Polygon) {
				Polygon pol = (Polygon) temp;
				List vertices = complex.getVertices();

				List<LatLng> latLngList = new ArrayList<LatLng>();
				for (PointMapItem pmi : (ArrayList<PointMapItem>) vertices) {
					LatLng p = null;
					Coordinate c;
					if (pmi.getDbId() != 0 && mPoints != null) {
						p = null;
						for (int j = 0; j < mPoints.size(); j++) {
							if (((MapItem) mPoints.get(j)).getDbId() == pmi
									.getDbId()) {
								MapItem mi = ((MapItem) mPoints.get(j));
								if (!(mi instanceof PointMapItem))
									continue;
								c = getWGSCoordinate((PointMapItem) mi);
								if (c == null)
									break;

								p = new LatLng(c.lat(), c.lon());
								latLngList.add(p);
								break;
							}
						}
					} else {
						c = getWGSCoordinate(pmi);
						if (c == null)
							continue;

						p = new LatLng(c.lat(), c.lon());
						latLngList.add(p);
					}
				}

				pol.setStrokeColor(selectedObjects != null
						&& selectedObjects.contains(complex) ? Color.GRAY
						: complex.getColor());
				setLineType(pol, complex.getLineType());

				pol.setPoints(latLngList);
			} else if (temp != null && temp instanceof GroundOverlay) {
				// The text image is rendered again so a changed color or name shows.
				if (complex.getVertices() != null
						&& complex.getVertices().size() > 0
						&& complex.getVertices().get(0) != null) {
					GroundOverlay overLay = (GroundOverlay) temp;
					Coordinate c = ((PointMapItem) complex.getVertices().get(0))
							.getCoordinateClone();
					if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
						LatLng p = new LatLng(c.lat(), c.lon());
						Bitmap bitMap = getTextImage(
								complex,
								selectedObjects != null
										&& selectedObjects.contains(complex) ? Color.GRAY
										: complex.getColor());
						overLay.setImage(BitmapDescriptorFactory.fromBitmap(bitMap));
						overLay.setPosition(p);
					}
				}
			} else if (temp != null && temp instanceof Circle) {
				Circle overLay = (Circle) temp;

				List vertices = complex.getVertices();
				if (vertices.size() <= 0)
					return;

				if (complex.getAngle() == 0)
					return;

				Coordinate c = getWGSCoordinate((PointMapItem) vertices.get(0));
				if (c == null)
					return;
				overLay.setRadius(complex.getAngle());
				overLay.setCenter(new LatLng(c.lat(), c.lon()));

				overLay.setStrokeColor(selectedObjects != null
						&& selectedObjects.contains(complex) ? Color.GRAY
						: complex.getColor());
				setLineType(overLay, complex.getLineType());

			}
		}
	}

	@Override
	public void updateDbItem(final MapItem item) {
		if (getActivity() == null || item == null)
			return;

		// Posting matters here: updateItem returns at once when called off the main thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateItem(item);
			}
		});
	}

	@Override
	public void updateItem(MapItem item) {
		// A trajectory is redrawn from scratch, replacing the polyline and end vertices recorded
		// in itemMap. A point item is added to mPoints when new, and clusters are rebuilt either
		// way so a moved point shows at its new place; other items, and points while mPoints is
		// null, are ignored.
		if (item == null)
			return;
		if (Looper.myLooper() != Looper.getMainLooper())
			return;

		if (item instanceof TrajectoryMapItem){
			// remove the previous line and end vertices of the trajectory
			if (itemMap.containsKey(item)) {
				List items = (List)itemMap.get(item);
				if (items != null){
					for (Object mapItem: items){
						if (mapItem instanceof MapVertex){
							clusterManager.removeItem((MapVertex)mapItem);
						}else if (mapItem instanceof Polyline){
							((Polyline)mapItem).remove();
						}
					}
				}
			}
			TrajectoryMapItem tmi = (TrajectoryMapItem)item;
			ArrayList newAllItems = new ArrayList();

			if (tmi.getVertexCount()>0){

				ArrayList<LatLng> points = new ArrayList<LatLng>();
				LatLng lat = null;
				for (int i=0;i<tmi.getVertexCount();i++){
					Coordinate c = tmi.getVertexCoordinateClone(i);
					if (c != null
							&& ConvertAndFormat.getInstance()
									.toWGS84(c)) {

						lat = new LatLng(
								c.lat(), c.lon());
						points.add(lat);
					}
				}
				// Dark green polyline through the convertible vertices; the first point always
				// gets a MapVertex, the last only when there are two or more points.
				if (getMap()!=null){
					PolylineOptions pol = new PolylineOptions();
					pol.addAll(points).width(5)
							.color(Color.rgb(0, 100, 0));
					newAllItems.add(getMap().addPolyline(pol));
				}
				if (points.size()>0){
					MapVertex endVertex = new MapVertex(points.get(0));
					if (clusterManager != null) {
						clusterManager.addItem(endVertex);
						newAllItems.add(endVertex);
					}
				}
				if (points.size()>1){
					MapVertex endVertex = new MapVertex(points.get(points.size()-1));
					if (clusterManager != null) {
						clusterManager.addItem(endVertex);
						newAllItems.add(endVertex);
					}
				}
			}
			itemMap.put(item, newAllItems);

			if (clusterManager == null)
				return;

		} else if (item instanceof PointMapItem) {

			// if point but not in the map List
			if (mPoints != null && !mPoints.contains(item)) {
				// add to Map List
				mPoints.add(item);
				// add to Map and Cluster Manager
				addPointsToClusters();

				if (clusterManager == null)
					return;
			}
			// if point and is already in the map list
			else if (mPoints != null && mPoints.contains(item)) {
				addPointsToClusters();

				if (clusterManager == null)
					return;
			} else
				return;
		} else
			return;
		// cluster only if clusterManager exists
		clusterManager.cluster();
	}

	/**
	 * Zoom all the points, complex object vertices and the current locations
	 */
	@Override
	public void zoomAll() {
		// Collects loaded points, every complex vertex, and the current and target locations when
		// more than 0.0001 degrees from 0,0, wrapping locations in CoordinateMapItem so
		// zoomTo(List) treats them as points.
		ArrayList<PointMapItem> bounds = new ArrayList<PointMapItem>();

		if (mPoints != null) {
			for (MapItem pMapItem : (List<MapItem>) mPoints) {
				if (pMapItem instanceof PointMapItem)
					bounds.add((PointMapItem) pMapItem);
			}
		}

		if (m_complexObjects != null) {
			for (ComplexMapItem cmi : (List<ComplexMapItem>) m_complexObjects) {
				if (cmi.getVertices() != null) {
					bounds.addAll(cmi.getVertices());
				}
			}
		}

		if (MapLocationObject.isVisible()) {
			LatLng ll = new LatLng(MapLocationObject.getLocation()
					.lat(), MapLocationObject.getLocation()
					.lon());
			if (Math.abs(ll.latitude) > 0.0001
					|| Math.abs(ll.longitude) > 0.0001) {
				Coordinate c = Coordinate.WGS84Coordinate(ll.latitude,
						ll.longitude, 0);
				PointMapItem loca = new CoordinateMapItem(c);
				bounds.add(loca);
			}
		}

		if (tsPosMarker != null) {
			LatLng ll = tsPosMarker.getPosition();
			if (ll != null) {

				if (Math.abs(ll.latitude) > 0.0001
						|| Math.abs(ll.longitude) > 0.0001) {
					Coordinate c = Coordinate.WGS84Coordinate(ll.latitude,
							ll.longitude, 0);
					PointMapItem loca = new CoordinateMapItem(c);
					bounds.add(loca);
				}
			}
		}

		zoomTo(bounds);
	}

	/**
	 * Zooms the map around mPoints
	 */
	public void zoomAll(GoogleMap map) {
		// Without a map the zoom is deferred to the next setPoints. One item centres the camera at
		// the current zoom and then applies m_bearing; several items fit the bounds with 10-pixel
		// padding, and when they span more than 20 degrees only items within 20 degrees of the
		// densest group's centre are kept.
		if (map == null) {
			_needZoomAll = true;
			return;
		}
		if (mPoints == null)
			return;

		LatLngBounds.Builder b = new LatLngBounds.Builder();
		int mapPointCount = computeBounds(b, null);
		if (mapPointCount == 1) {
			try {
				// zoom the selected point
				map.moveCamera(CameraUpdateFactory.newLatLng(b.build()
						.getCenter()));
				if (getMap() != null)
					map.moveCamera(CameraUpdateFactory
							.newCameraPosition(CameraPosition.builder(
									getMap().getCameraPosition()).bearing(
									m_bearing).build()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (mapPointCount > 1) {
			try {
				LatLngBounds bounds = b.build();
				double latSpan = bounds.northeast.latitude
						- bounds.southwest.latitude;
				double lonSpan = bounds.northeast.longitude
						- bounds.southwest.longitude;
				if (Math.abs(latSpan) > 20 || Math.abs(lonSpan) > 20) {
					// in case completely wrong data - keep only the points
					// around the most populated cluster
					LatLng latLng = computeMostPointCenter();
					b = new LatLngBounds.Builder();
					computeBounds(b, latLng);
					bounds = b.build();
					latSpan = bounds.northeast.latitude
							- bounds.southwest.latitude;
					lonSpan = bounds.northeast.longitude
							- bounds.southwest.longitude;
				}

				// A span below 0.00001 on either axis is replaced by a box around the centre whose
				// half-size on each axis is 0.00001 times the sign of the other axis's span.
				if (Math.abs(latSpan) < 0.00001
						|| Math.abs(lonSpan) < 0.00001) {
					double centerLat = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
					double centerLon = (bounds.northeast.longitude + bounds.southwest.longitude) / 2;

					double delta = 0.00001;

					bounds = new LatLngBounds(new LatLng(centerLat
							- Math.signum(lonSpan) * delta, centerLon
							- Math.signum(latSpan) * delta), new LatLng(
							centerLat + Math.signum(lonSpan) * delta, centerLon
									+ Math.signum(latSpan) * delta));

				}
				if (getMap() != null) {
					getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
							10));

					// Now when camera is set we put the bearing
					CameraPosition cp = CameraPosition
							.builder(getMap().getCameraPosition())
							.bearing((float) m_bearing).build();
					// The bearing is applied after fitting, since a camera built by
					// newLatLngBounds has bearing 0.
					getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cp));
					if (clusterManager != null) {
						clusterManager.onCameraIdle();
					}
					invalidateDrawView();
				}
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Zooms around all the points
	 */
	@Override
	public void zoomAllPoints() {
		zoomAll(getMap());
	}

	/**
	 * Zooms the map in with one level
	 */
	@Override
	public void zoomIn() {
		getMap().animateCamera(
				CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom + 1));
	}

	@Override
	public void zoomMenu() {
		// Option 0 fits the loaded points only; option 1 also includes complex vertices and the
		// locations.
		String[] options = { __("Zoom All Points"), __("Zoom All With Location") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(__("Select Zoom"));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					zoomAllPoints();
				} else if (which == 1) {
					zoomAll();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Zooms the map out with one level
	 */
	@Override
	public void zoomOut() {
		getMap().animateCamera(
				CameraUpdateFactory.zoomTo(getMap().getCameraPosition().zoom - 1));
	}

	@Override
	public void zoomTo(MapItem mapItem) {
		// Centres on a point item or an area's mean without changing the zoom; when no WGS84
		// position is found the camera animates to 0,0 at zoom 2 instead. It also stops a later
		// setPoints from moving the camera.
		LatLng ll = null;
		if (mapItem instanceof PointMapItem) {
			Coordinate c = getWGSCoordinate((PointMapItem) mapItem);
			if (c == null)
				ll = new LatLng(0, 0);
			else
				ll = new LatLng(c.lat(), c.lon());
		} else if (mapItem instanceof AreaMapItem) {
			Coordinate c = ((AreaMapItem) mapItem).getMeanCoordinate();
			if (c == null)
				ll = new LatLng(0, 0);
			else {
				c = c.clone();
				if (ConvertAndFormat.getInstance().toWGS84(c))
					ll = new LatLng(c.lat(), c.lon());
				else
					ll = new LatLng(0, 0);
			}
		} else
			ll = new LatLng(0, 0);

		_isNeedFinalZoomToBounds = false;

		final LatLng fll = ll;
		OnMapReadyCallback omrc;
		if (fll.latitude == 0. && fll.longitude == 0.)
			omrc = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							fll, 2));
				}
			};
		else
			omrc = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					getMap().moveCamera(
							CameraUpdateFactory.newLatLng(fll));
				}
			};

		getMapAsync(omrc);
	}

	@Override
	public void zoomTo(MapItem mapItem, int zoomLevel) {
		// As zoomTo(MapItem) but with the given zoom level; the 0,0 fallback still uses zoom 2.
		LatLng ll = null;
		if (mapItem instanceof PointMapItem) {
			Coordinate c = getWGSCoordinate((PointMapItem) mapItem);
			if (c == null)
				ll = new LatLng(0, 0);
			else
				ll = new LatLng(c.lat(), c.lon());
		} else if (mapItem instanceof AreaMapItem) {
			Coordinate c = ((AreaMapItem) mapItem).getMeanCoordinate();
			if (c == null)
				ll = new LatLng(0, 0);
			else {
				c = c.clone();
				if (ConvertAndFormat.getInstance().toWGS84(c))
					ll = new LatLng(c.lat(), c.lon());
				else
					ll = new LatLng(0, 0);
			}
		} else
			ll = new LatLng(0, 0);

		_isNeedFinalZoomToBounds = false;

		final LatLng fll = ll;
		final int fzoomLevel = zoomLevel;
		OnMapReadyCallback omrc;
		if (fll.latitude == 0. && fll.longitude == 0.)
			omrc = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							fll, 2));
				}
			};
		else
			omrc = new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					getMap().moveCamera(
							CameraUpdateFactory.newLatLngZoom(fll,
									fzoomLevel));
				}
			};

		getMapAsync(omrc);
	}

	@Override
	public void zoomTo(List mapItems) {
		// Every element must be a PointMapItem. The box starts at the first convertible item,
		// grows with the rest and is padded by 10% of its span on each side: latitudes 45.0 to
		// 45.2 become 44.98 to 45.22.
		if (mapItems == null || mapItems.size() == 0)
			return;
		Coordinate c = null;

		PointMapItem pmi = null;
		for (int i = 0; i < mapItems.size(); i++) {
			pmi = ((PointMapItem) mapItems.get(i));
			c = getWGSCoordinate(pmi);
			if (c != null)
				break;
		}
		if (c == null)
			return;

		double firstMaxLat = c.lat();
		double firstMaxLon = c.lon();
		double firstMinLat = firstMaxLat;
		double firstMinLon = firstMaxLon;

		for (int i = 1; i < mapItems.size(); i++) {
			c = getWGSCoordinate((PointMapItem) mapItems.get(i));
			if (c == null)
				continue;

			if (firstMinLat > c.lat())
				firstMinLat = c.lat();
			if (firstMaxLat < c.lat())
				firstMaxLat = c.lat();

			if (firstMinLon > c.lon())
				firstMinLon = c.lon();
			if (firstMaxLon < c.lon())
				firstMaxLon = c.lon();
		}

		double addDiffLat = (firstMaxLat - firstMinLat) * 0.1;
		double addDiffLon = (firstMaxLon - firstMinLon) * 0.1;
		zoomToBounds(firstMaxLat + addDiffLat, firstMinLon - addDiffLon,
				(firstMinLat - addDiffLat), (firstMaxLon + addDiffLon));
		// For a single position the zoom is also set to 17 on an osmdroid map view, when the
		// layout holds one.
		if (firstMaxLat - firstMinLat == 0.0
				&& firstMaxLon - firstMinLon == 0.0) {
			MapView view = null;
			if (getActivity() != null)
				view = (MapView) getActivity().findViewById(
						R.id.osmmap);
			if (view != null && view.getController() != null)
				view.getController().setZoom(17.0);
		}
	}

	public void zoomToBounds(double northLat, double eastLon,
			double southLat, double westLon) {

		// Swaps reversed edges and widens any span below 0.001 degrees by 0.001 on each side, so
		// one point at latitude 45 gives 44.999 to 45.001; once the map is ready the camera fits
		// the box with 18 dp padding.
		if (southLat > northLat) {
			double temp = northLat;
			northLat = southLat;
			southLat = temp;
		}
		if (westLon > eastLon) {
			double temp = eastLon;
			eastLon = westLon;
			westLon = temp;
		}

		if (northLat - southLat < 0.001) {
			northLat += 0.001;
			southLat -= 0.001;
		}
		if (eastLon - westLon < 0.001) {
			eastLon += 0.001;
			westLon -= 0.001;
		}
		final LatLngBounds bounds = new LatLngBounds(new LatLng(southLat,
				westLon), new LatLng(northLat, eastLon));
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				try {
					getMap().moveCamera(
							CameraUpdateFactory.newLatLngBounds(bounds,
									dpToPx(18)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public class OwnIconRendered extends DefaultClusterRenderer {
		public GoogleMap mMap;

		public OwnIconRendered(Context context, GoogleMap map,
				ClusterManager clusterManager) {
			super(context, map, clusterManager);
			mMap = map;
		}

		@Override
		public void onBeforeClusterItemRendered(ClusterItem item,
				MarkerOptions markerOptions) {
			// The icon comes from code + ".png" in the code images folder when that file exists,
			// else from the item's drawable, else the marker gets only the item's name as title.
			// Items that are not ClusterMapItem, trajectory end vertices included, end with the
			// point_trajectory icon.
			File codeImage = null;
			if (item instanceof MapItem) {
				MapItem mi = (MapItem) item;
				File miImage = null;
				if (mi.getCode() != null && !mi.getCode().isEmpty())
					miImage = new File(FileFunctions.getCodeImagesFolder(),
							mi.getCode() + ".png");
				int drawableImage = mi.getDrawableImage();
				if (miImage != null && miImage.exists())
					markerOptions.icon(BitmapDescriptorFactory.fromPath(miImage
							.getAbsolutePath())).anchor(0.5f, 0.5f);
				else if (drawableImage == 0)
					markerOptions.title(mi.getName());
				else
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(drawableImage)).anchor(0.5f, 0.5f);
			}
			BitmapDescriptor descriptor;
			if (item instanceof ClusterMapItem) {
				MapItem mi = ((ClusterMapItem) item).getMapItem();
				if (mi.getCode() != null && !mi.getCode().isEmpty())
					codeImage = new File(FileFunctions.getCodeImagesFolder(),
							mi.getCode() + ".png");
				int drawableImage = mi.getDrawableImage();
				if (codeImage != null && codeImage.exists())
					descriptor = BitmapDescriptorFactory.fromPath(codeImage
							.getAbsolutePath());
				else {
					if (drawableImage == 0) {
						markerOptions.title(mi.getName());
						return;
					}
					descriptor = BitmapDescriptorFactory
							.fromResource(drawableImage);
				}
			} else
				descriptor = BitmapDescriptorFactory
						.fromResource(R.drawable.point_trajectory);
			markerOptions.icon(descriptor).anchor(0.5f, 0.5f);
		}

		@Override
		public void setOnClusterItemClickListener(
				ClusterManager.OnClusterItemClickListener listener) {
			super.setOnClusterItemClickListener(listener);
		}

		@Override
		public void setOnClusterItemInfoWindowClickListener(
				ClusterManager.OnClusterItemInfoWindowClickListener listener) {
			super.setOnClusterItemInfoWindowClickListener(listener);
		}

		@Override
		public boolean shouldRenderAsCluster(Cluster cluster) {
			// No clusters without points, or when clustering is disabled and fewer than 1000
			// points are loaded; from 1000 points on the flag has no effect.
			if (mPoints == null
					|| (mPoints.size() < 1000 && disableClusters))
				return false;
			try {
				if (mMap != null && mMap.getCameraPosition() != null) {
					float zoom = mMap.getCameraPosition().zoom;
					mMap.getMaxZoomLevel();
					mMap.getCameraPosition();
					// no clusters at the maximum zoom
					if (mMap.getCameraPosition().zoom == mMap.getMaxZoomLevel())
						return false;
				}
			} catch (Exception e) {
			}
			// Otherwise a group renders as a cluster only with more than 20 items: 21 become one
			// cluster marker, 20 stay separate markers.
			return cluster.getSize() > 20;
		}
	}

	/**
	 * Fills the info window for the item in chosenMarker, set by the cluster item click listener,
	 * rather than for the marker passed in; returning null from getInfoWindow keeps the default
	 * frame around these contents.
	 */
	public class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		public LayoutInflater mInflater;

		public PopupAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public View getInfoContents(Marker marker) {
			CS cs = null;
			View popup = mInflater.inflate(R.layout.map_popup, null);
			MapItem mi = null;
			if (chosenMarker instanceof ClusterMapItem)
				mi = ((ClusterMapItem) chosenMarker).getMapItem();
			else if (chosenMarker instanceof MapItem)
				mi = (MapItem) chosenMarker;
			if (mi == null)
				return null;

			String name;
			Coordinate c;
			String code = null;
			String comment = null;
			// Point items show their own converted coordinate plus code and comment; other items
			// show the marker position and never a code or description row, and only areas get a
			// name.
			if (mi instanceof PointMapItem) {
				PointMapItem pmi = (PointMapItem) mi;
				name = pmi.getName();
				c = getWGSCoordinate(pmi);
				code = pmi.getCode();
				comment = pmi.getComment();
			} else if (mi instanceof AreaMapItem) {
				LatLng ll = marker.getPosition();
				c = Coordinate.WGS84Coordinate(ll.latitude, ll.longitude, 0);
				name = mi.getName();
			} else {
				LatLng ll = marker.getPosition();
				c = Coordinate.WGS84Coordinate(ll.latitude, ll.longitude, 0);
				name = "";
			}

			((TextView) popup.findViewById(R.id.title)).setText(name);
			if (c != null) {
				ConvertAndFormat cws = getConvertAndFormat();
				// The coordinate is converted with toCWS and formatted by coordinateToStrings; the
				// first three strings fill the two position rows and the height row.
				cws.toCWS(c);
				String[] values = cws.coordinateToStrings(c);
				if (c.csid != null)
					cs = CSFavorites.getInstance().findCSFavorite(c.csid);
				if (cs != null)
					cws.getShortCoordinateNamesForType(cs.type);
				else
					cws.getCWSShortCoordinateNames();
				((TextView) popup.findViewById(R.id.snippetLat))
						.setText(String.format("%s", values[0]));
				((TextView) popup.findViewById(R.id.snippetLon))
						.setText(String.format("%s", values[1]));
				((TextView) popup.findViewById(R.id.snippetHeight))
						.setText(String.format("%s", values[2]));
			}

			TextView codeView = (TextView) popup.findViewById(R.id.snippetCode);
			// Code and description rows are hidden when empty.
			if (code != null && code.length() > 0) {
				codeView.setVisibility(View.VISIBLE);
				codeView.setText(String.format("%s: %s", __("Code"), code));
			} else
				codeView.setVisibility(View.GONE);

			TextView descriptionView = (TextView) popup
					.findViewById(R.id.snippetDescription);
			if (comment != null && comment.length() > 0) {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(String.format("%s: %s",
						__("Descr."), comment));
			} else
				descriptionView.setVisibility(View.GONE);

			popup.setClickable(true);
			return popup;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}

	/**
	 * Running group for computeMostPointCenter: a mean position and a member count. distance
	 * returns the squared difference in degrees, without a square root.
	 */
	public class ClusterUra{
		public int count=1;
		public double lat,lon;
		public ClusterUra(double lat, double lon){
			this.lat = lat;
			this.lon = lon;
		}

		public double average(double avg, int n, double newValue){
			return (avg*(n-1)+newValue)/n;
		}

		public double distance(double lat2, double lon2){
			double rLat = lat - lat2;
			double rLon = lon - lon2;
			return rLat*rLat+rLon*rLon;
		}

		public void include (double newLat, double newLon){
			// count is raised before averaging, so a group at latitude 10 including 12 gets count
			// 2 and latitude (10·1 + 12) / 2 = 11.
			count++; 
			lat = average(lat, count, newLat);
			lon = average(lon, count, newLon);
		}
	}

	/**
	 * Cluster item wrapping a point or area item. Its WGS84 position is taken once at
	 * construction, so a moved item needs a new wrapper, as addPointsToClusters builds; it is null
	 * when conversion fails, which callers check first.
	 */
	public class ClusterMapItem implements ClusterItem {

		public LatLng ll;
		public MapItem m;

		public ClusterMapItem(AreaMapItem mapItem) {
			Coordinate c = null;
			if (mapItem != null)
				c = getWGSCoordinate(mapItem);
			ll = (c == null ? null : new LatLng(c.lat(), c.lon()));
			m = mapItem;
		}

		public ClusterMapItem(PointMapItem mapItem) {
			Coordinate c = null;
			if (mapItem != null)
				c = getWGSCoordinate(mapItem);
			ll = (c == null ? null : new LatLng(c.lat(), c.lon()));
			m = mapItem;
		}

		public MapItem getMapItem() {
			return m;
		}

		@Override
		public LatLng getPosition() {
			return ll;
		}

		@Override
		public String getSnippet() {
			if (m != null)
				return m.getCode();
			else
				return "";
		}

		@Override
		public String getTitle() {
			if (m != null)
				return m.getName();
			else
				return "";
		}

		/**
		 * No own z-index: the clustering library draws the item at its default.
		 */
		@Override
		public Float getZIndex() {
			return null;
		}
	}

	/**
	 * Cluster item for a trajectory end that holds only a position, with empty title and snippet.
	 */
	public class MapVertex implements ClusterItem {
		public LatLng mPosition;

		public MapVertex(LatLng position) {
			this.mPosition = position;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public String getSnippet() {
			return "";
		}

		@Override
		public String getTitle() {
			return "";
		}

		/**
		 * No own z-index: the clustering library draws the item at its default.
		 */
		@Override
		public Float getZIndex() {
			return null;
		}

	}

	/**
	 * Minimal point item around a bare coordinate, letting zoomAll pass location positions to
	 * zoomTo(List); it has no name, code or database id and is always visible.
	 */
	public class CoordinateMapItem implements PointMapItem {
		public Coordinate c;

		public CoordinateMapItem(Coordinate c) {
			this.c = c;
		}

		@Override
		public BBox getBounds() {
			return null;
		}

		@Override
		public String getCode() {
			return null;
		}

		@Override
		public String getComment() {
			return null;
		}

		@Override
		public Coordinate getCoordinateClone() {
			if (c != null)
				return c.clone();
			return null;
		}

		@Override
		public long getDbId() {
			return 0;
		}

		@Override
		public int getDbType() {
			return 0;
		}

		@Override
		public int getDrawableImage() {
			return 0;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public boolean intersects(Box box) {
			return false;
		}

		@Override
		public boolean isVisible() {
			return true;
		}
	}

}
