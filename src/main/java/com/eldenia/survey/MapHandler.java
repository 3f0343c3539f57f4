package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.JCSLocalizationProjectParser;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.map.teigha.CadLayersActivity;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The survey map's helper for HomeMapActivity: it places the map fragment (R.id.map) and the
 * MapToolsFragment (R.id.map_tools), loads the job's items into the map, keeps the stakeout mode,
 * follows the receiver position when the map is shown alone, and stores the drawing a DWG import
 * hands over.
 */
public class MapHandler {

	/** Menu item id of "CAD layers", added by the home screen with the DXF provider. */
	public static final int cad_layers_id = 0x0CAD;

	public JavadActivity _activity;
	public boolean _stakeoutMode = false;
	public Timer _timer;
	public Handler _timerHandler;

	public MapHandler(JavadActivity activity) {
		_activity = activity;
	}

	//----
	/**
	 * The identical points of the working system's localization project; empty when the working
	 * system holds none.
	 */
	public static ArrayList getLocalizationPoints() {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		String xml = caf.getCWS() != null ? caf.getCWS().xml : null;
		if (xml == null || xml.indexOf("<LOCALIZATION_PROJECT") == -1)
			return new ArrayList();
		return new JCSLocalizationProjectParser().parseLocalizationProject(xml).identical_points;
	}

	//----
	public void onCreate() {
		_timerHandler = new Handler();
	}

	//----
	public void setActivity(JavadActivity activity) {
		_activity = activity;
	}

	//----
	public Fragment getMapFragment() {
		if (_activity == null)
			return null;
		return _activity.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	//----
	public MapComponent getMapComponent() {
		Fragment fragment = getMapFragment();
		return fragment instanceof MapComponent ? (MapComponent) fragment : null;
	}

	//----
	public MapToolsFragment getMapTools() {
		if (_activity == null)
			return null;
		Fragment fragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map_tools);
		return fragment instanceof MapToolsFragment ? (MapToolsFragment) fragment : null;
	}

	//----
	/**
	 * Adds the map fragment of the chosen provider in the transaction, or shows the one already
	 * there. The stakeout mode is applied later by setStakeoutMode, once the map exists.
	 */
	public void addOrShowMap(FragmentTransaction transaction, boolean isStakeout) {
		_stakeoutMode = isStakeout;
		Fragment map = getMapFragment();
		if (map == null) {
			map = MapFragmentCreator.createMapFragment(null);
			if (map != null)
				transaction.add(R.id.map, map);
		} else
			transaction.show(map);
	}

	//----
	public void addOrShowMapTools(FragmentTransaction transaction) {
		MapToolsFragment tools = getMapTools();
		if (tools == null)
			transaction.add(R.id.map_tools, new MapToolsFragment());
		else
			transaction.show(tools);
	}

	//----
	/**
	 * Removes the map tools and the map in the transaction, for the screens without a map.
	 */
	public void mapTools_removeMapTools(FragmentTransaction transaction) {
		cancelUpdatePositionTimer();
		MapToolsFragment tools = getMapTools();
		if (tools != null)
			transaction.remove(tools);
		Fragment map = getMapFragment();
		if (map != null)
			transaction.remove(map);
	}

	//----
	public void mapTools_hideMapTools(FragmentTransaction transaction) {
		cancelUpdatePositionTimer();
		MapToolsFragment tools = getMapTools();
		if (tools != null)
			transaction.hide(tools);
	}

	//----
	public void mapTools_attach(SetTargetInterface setTarget, UpdateSurveyStakeoutControlsToDraw hider) {
		MapToolsFragment tools = getMapTools();
		if (tools == null)
			return;
		tools.setSetTargetInterface(setTarget);
		tools.setHideSurveyStakeoutToDraw(hider);
	}

	//----
	public void mapTools_init(SetTargetInterface setTarget, UpdateSurveyStakeoutControlsToDraw hider) {
		mapTools_attach(setTarget, hider);
		resetPointsAndMarkers();
		mapTools_updateInterfaceAndPosition();
	}

	//----
	/**
	 * Loads the map and refreshes the tools. Alone on the screen (isMapOnly) the map has no survey
	 * or stakeout controls to update.
	 */
	public void mapTools_showMap(boolean isMapOnly) {
		resetPointsAndMarkers();
		MapToolsFragment tools = getMapTools();
		if (tools == null)
			return;
		tools.updateInterface(!isMapOnly);
		tools.updatePositionButton();
	}

	//----
	public void mapTools_updateInterfaceAndPosition() {
		MapToolsFragment tools = getMapTools();
		if (tools == null || tools.getActivity() == null)
			return;
		tools.updateInterface(true);
		tools.updatePositionButton();
	}

	//----
	public void mapTools_updateAfterUserInteraction() {
		MapToolsFragment tools = getMapTools();
		if (tools != null && tools.getActivity() != null)
			tools.onUpdateMapAfterUserInteraction();
	}

	//----
	public void setStakeoutMode(boolean isStakeout) {
		_stakeoutMode = isStakeout;
		MapComponent map = getMapComponent();
		if (map != null)
			map.setStakeoutMode(isStakeout);
		// Without stakeout the map shows no stakeout target.
		if (!isStakeout && getMapFragment() instanceof StakeoutComponent)
			((StakeoutComponent) getMapFragment()).setStakeTargetType(-1);
	}

	//----
	/**
	 * Reloads the map after the stakeout kind changed, so surface triangles appear or go.
	 */
	public void updateStakeoutMap() {
		setStakeoutMode(_stakeoutMode);
		resetPointsAndMarkers();
	}

	//----
	/**
	 * Hands the job's items, as the map layers select them, to the map, and the map to the
	 * rangefinder.
	 */
	public void resetPointsAndMarkers() {
		MapToolsFragment tools = getMapTools();
		if (tools != null && tools.getActivity() != null)
			tools.resetPoints();
		Fragment map = getMapFragment();
		if (map instanceof RangefinderListener)
			UtilsCommunication.setRangefinderDataListener((RangefinderListener) map);
	}

	//----
	public void clearMapPoints() {
		MapComponent map = getMapComponent();
		if (map != null)
			map.setPoints(null);
	}

	//----
	public void clearActiveAction() {
		OverlayManager.getInstance().setActiveAction(null);
		MapToolsFragment tools = getMapTools();
		if (tools != null && tools.getActivity() != null) {
			tools.updateInterface(true);
			tools.invalidateDrawView();
		}
	}

	//----
	/**
	 * Puts in the map fragment of the chosen provider, unless the one shown already is of that
	 * kind.
	 */
	public void setMapFragment() {
		if (_activity == null)
			return;
		Fragment old = getMapFragment();
		Fragment map = MapFragmentCreator.createMapFragment(old);
		if (map == null || (old != null && old.getClass() == map.getClass()))
			return;
		_activity.getSupportFragmentManager().beginTransaction().replace(R.id.map, map).commitAllowingStateLoss();
	}

	//----
	/**
	 * After a theme change (recreate) the map fragment is made anew; after settings changes only
	 * when the provider changed. The items are loaded again in both cases.
	 */
	public void updateMaps(boolean recreate, JavadActivity activity) {
		setActivity(activity);
		FragmentManager fm = activity.getSupportFragmentManager();
		if (recreate && getMapFragment() != null) {
			Fragment map = MapFragmentCreator.createMapFragment(null);
			if (map != null)
				fm.beginTransaction().replace(R.id.map, map).commitAllowingStateLoss();
		} else
			setMapFragment();
		fm.executePendingTransactions();
		setStakeoutMode(_stakeoutMode);
		resetPointsAndMarkers();
		mapTools_updateInterfaceAndPosition();
	}

	//----
	/**
	 * A DWG (Teigha) map restored with the activity is replaced by a new one.
	 */
	public void restartIfDwg(JavadActivity activity) {
		setActivity(activity);
		if (getMapFragment() instanceof JavadTeighaMapFragment) {
			Fragment map = MapFragmentCreator.createMapFragment(null);
			if (map != null)
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.map, map).commitAllowingStateLoss();
		}
	}

	//----
	public void zoomTo(MapItem item) {
		MapComponent map = getMapComponent();
		if (map != null && item != null)
			map.zoomTo(item);
	}

	//----
	public void onResume() {
		resetPointsAndMarkers();
		mapTools_updateInterfaceAndPosition();
	}

	//----
	public void onPause() {
		cancelUpdatePositionTimer();
	}

	//----
	public void closeActivity() {
		cancelUpdatePositionTimer();
	}

	//----
	/**
	 * After a receiver connects, the map shows the current location and moves to it.
	 */
	public void setPositionOnMapAfterConnect() {
		Fragment map = getMapFragment();
		if (map instanceof MapLocationServices) {
			((MapLocationServices) map).showCurrentLocation(true);
			((MapLocationServices) map).moveToCurrentLocation();
		}
		mapTools_updateInterfaceAndPosition();
	}

	//----
	/**
	 * With the map alone on the screen no survey screen moves the position mark: a timer does it
	 * once a second from the current epoch.
	 */
	public void setUpdatePositionTimer() {
		cancelUpdatePositionTimer();
		if (_timerHandler == null)
			_timerHandler = new Handler();
		final Handler handler = _timerHandler;
		_timer = new Timer();
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updatePosition();
					}
				});
			}
		}, 0, 1000);
	}

	//----
	public void cancelUpdatePositionTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	//----
	public void updatePosition() {
		Fragment map = getMapFragment();
		MapCurrentPositionListener cpl = MapCurrentPositionProvider.getCurrentPositionListener();
		if (!(map instanceof MapLocationServices) || cpl == null)
			return;
		UtilsEpoch epoch = cpl.getCurrentEpoch();
		if (epoch == null)
			return;
		MapLocationServices location = (MapLocationServices) map;
		// A solution type of 0 or below marks the location as wrong instead of moving it.
		if (epoch.solutionType > 0) {
			location.setPositionAndDirection(epoch.latitude, epoch.longitude, epoch.getCourseDeg());
			location.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
			if (epoch.levelq != null && epoch.levelq.hasQ)
				location.setLevels(epoch.levelq);
		} else
			location.setLocationHidden(MapLocationServices.LocationVisibility.WRONG);
		MapToolsFragment tools = getMapTools();
		if (tools != null && tools.getActivity() != null)
			tools.updatePositionButton();
	}

	//----
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == cad_layers_id && _activity != null) {
			_activity.startActivity(new Intent(_activity, CadLayersActivity.class));
			return true;
		}
		return false;
	}

	//----
	/**
	 * Handles the map provider (47) and layer manager results: the map is loaded again. Returns
	 * true when the result was the map's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 47 || (requestCode == MapToolsFragment.LAYER_MANAGER_CODE && resultCode == Activity.RESULT_OK)) {
			setMapFragment();
			if (_activity != null)
				_activity.getSupportFragmentManager().executePendingTransactions();
			setStakeoutMode(_stakeoutMode);
			resetPointsAndMarkers();
			mapTools_updateInterfaceAndPosition();
			return true;
		}
		return false;
	}

	//----
	/**
	 * From the map the job's survey points and its drawing are exported.
	 */
	public ExportDataset[] getSelectedItemsForExport() {
		JobDB db = JobDB.getInstance();
		return new ExportDataset[] { new ExportDataset("Points", db.getSurveyPoints()), new ExportDataset("Drawing", db.getComplexObjects()) };
	}

	//----
	/**
	 * A DWG entity's vertex i (x, y, z in the working system's units) as a coordinate of the
	 * working system; with swap x is the northing.
	 */
	public Coordinate dwgCoordinate(double[] xyz, int i, boolean swap) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID cws = caf.getCWS().csid;
		double north = swap ? xyz[i] : xyz[i + 1];
		double east = swap ? xyz[i + 1] : xyz[i];
		return new Coordinate(cws, caf.ToMeteres(north), caf.ToMeteres(east), caf.ToMeteres(xyz[i + 2]));
	}

	//----
	/**
	 * Stores a DWG entity in the job's current layer: its x, y, z vertices, in the given color,
	 * as a polyline, or as the given type (4: circle, whose fourth value is the radius; 5: arc).
	 */
	public void addComplexToMap(int color, double[] xyz, boolean swap, int type) {
		if (xyz == null || xyz.length < 3)
			return;
		JobDB db = JobDB.getInstance();
		VSComplexObject object = new VSComplexObject(db.findLayerById(db.getCurrentLayerId()));
		object.name = "";
		object.code = "";
		object.comment = "";
		object.type = VSComplexObject.int2ComplexObjectType(type);
		object.vertices = new ArrayList<VSVertex>();
		object.setLineColor(color);
		int end = xyz.length - xyz.length % 3;
		if (type == VSComplexObject.CO_CIRCLE_INT) {
			if (xyz.length < 4)
				return;
			end = 3;
			object.setRadius(ConvertAndFormat.getInstance().ToMeteres(xyz[3]));
		}
		for (int i = 0; i < end; i += 3)
			object.addVertex(new VSVertex(dwgCoordinate(xyz, i, swap)));
		db.storeComplexObject(object, false);
	}

	//----
	public void addComplexToMap(int color, double[] xyz, boolean swap) {
		addComplexToMap(color, xyz, swap, VSComplexObject.CO_POLYLINE_INT);
	}

	//----
	/**
	 * Stores a TIN face of a DWG import (three x, y, z vertices, already in order) as a polygon.
	 */
	public void addTriangleToMap(double[] xyz) {
		if (xyz == null || xyz.length < 9)
			return;
		double[] face = new double[9];
		System.arraycopy(xyz, 0, face, 0, 9);
		addComplexToMap(0xFF808080, face, false, VSComplexObject.CO_POLYGON_INT);
	}
}
