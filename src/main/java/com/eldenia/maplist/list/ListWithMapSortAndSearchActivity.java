/*
 * Adds a map mode to a sortable, searchable list screen, switching in place between the list views
 * and a map layout. List items are converted to map items and handed to a map fragment that
 * MapFragmentCreator builds and places in the R.id.map container. Whether to open on the map comes
 * from the "InitMap" and "ShowMap" intent extras or saved state in onCreate, is applied once the
 * adapter is set, and is saved again from the map's visibility. initMapComponent loads the points
 * and then, in a callback, hooks up the listener, north rotation, zoom-all, location and
 * rangefinder data, which onPause unhooks. Subclasses must supply the transformation XML.
 */
package com.eldenia.maplist.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapFragmentCreator;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.maplist.R;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ListWithMapSortAndSearchActivity extends ListWithSortAndSearchActivity implements UpdateMapAfterUserInteraction, MapItemClickListener{

	/**
	 * Pending request to open on the map; setAdapterForItems uses it once and clears it.
	 */
	public boolean _showMap       = false;
	/**
	 * Only when this is true are the "ShowMap" intent extra and saved state read.
	 */
	public boolean _initMap       = true;
	/**
	 * Fragment last made by setMapFragment; initMapComponent creates it on first use when it is
	 * null.
	 */
	public Fragment _mapFragment  = null;

	@Override
	public void setAdapterForItems(List items)
	{
		super.setAdapterForItems(items);

        // Runs after super so the items exist before initMapComponent reads them. The flag is
        // cleared because switchToMap toggles, so a later adapter refresh would otherwise hide the
        // map again.
        if(_showMap) {
            switchToMap();
            _showMap = false;
        }
	}

	/*
	 * This method is called when ListItem items are added, removed or changed.
	 */
	@Override
	public void itemsHasUpdated(){
		//update map
		refreshMapPoints();
	}

	public MapEventListener getMapEventListener(){
		// A new listener is built on each call. Only getComplexItems and getMapRegion return data;
		// the other callbacks do nothing or return null/false.
		return new MapEventListener(){

			@Override
			public ComplexMapItem getComplexById(int id) {
				return null;
			}
			@Override
			public List getComplexItems() {
				return getComplexMapItems();
			}

			@Override
			public void modifyComplexObjectVertex(ComplexMapItem oldItem, int index, String title, double lat, double lon, double alt) {
			}

			@Override
			public void modifyComplexObjectVertex(ComplexMapItem item, int oldLatInt, int oldLonInt, long newStdTime) {
			}

			@Override
			public boolean setMapRegion(MapRegion region) {
				return false;
			}

			@Override
			public MapItem getItemByTypeId(int typeId, int itemId) {
				return null;
			}

			@Override
			public MapRegion getMapRegion(){
				ConvertAndFormat tempConvertAndFormat = ConvertAndFormat.getInstance();
				Boundary boundary = new Boundary();
				List items= getItems();
				if (items != null) {
					for (int index = 0; index < items.size(); index++) {
						ListItem listItem = (ListItem) items.get(index);
						Coordinate loc = listItem != null? listItem.getCoordinateClone() : null;
						// Items with no coordinate, or whose coordinate fails the WGS84
						// conversion, are left out of the bounds.
						if ( loc != null && tempConvertAndFormat != null && tempConvertAndFormat.toWGS84(loc)){
							boundary.addPoint(loc.lat(),loc.lon(),loc.alt());
						}
					}
				}

				// Arguments are max lat, min lon, min lat, max lon. For points at lat 10 and 12
				// and lon 5 and 8 this gives MapRegion(12, 5, 10, 8).
				return new MapRegion(boundary.getMaxLat(), boundary.getMinLon(), boundary.getMinLat(), boundary.getMaxLon());
			}
		};
	}

	/**
	 * Returns null by default, so getComplexItems in the map listener yields null unless a
	 * subclass overrides this.
	 */
	public List getComplexMapItems(){
		return null;
	}

	public View getMapView(){
		return findViewById(R.id.maplayout);
	}
	/**
	 * The map layout's visibility is the only record of the current mode. Without that layout the
	 * screen always counts as list mode.
	 */
	public boolean isOnMapNow(){
		View mapView = getMapView();
		if(mapView == null)
			return false;
		return(mapView.getVisibility() == View.VISIBLE);
	}

    // re-initialize the map when it is shown again
    @Override
    public void onResume() {
        super.onResume();
		View mapView = getMapView();
		if(mapView == null)
			return;
		// Only re-initialise when the map is showing, which re-registers the rangefinder listener
		// that onPause cleared.
		if (mapView.getVisibility() == View.VISIBLE)
            initMapComponent();
    }

    @Override
    public void onPause() {

		Log.d("Message", "onPause");

		getSupportFragmentManager().findFragmentById(R.id.map);

		// Stops rangefinder data reaching the map while the activity is paused; initMapComponent's
		// callback sets it again.
		UtilsCommunication.setRangefinderDataListener(null);

		super.onPause();
    }

	@Override
	public void onCreate(Bundle savedInstanceState, int layoutResId)
	{
		super.onCreate(savedInstanceState, layoutResId);

		Intent intent = getIntent();
		_initMap = intent.getBooleanExtra("InitMap",true); //init Map flag is true, if no flag is found.
		if(_initMap) {
			_showMap = intent.getBooleanExtra("ShowMap",false);
			if(savedInstanceState != null && savedInstanceState.containsKey("ShowMap")){
				// Saved state wins over the intent extra, so a rotation keeps the mode the user
				// was in.
				_showMap = savedInstanceState.getBoolean("ShowMap",false);
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		View mapView = getMapView();
		boolean isOnMap = mapView != null && mapView.getVisibility() == View.VISIBLE;
		// Written under the same key that onCreate reads back.
		bundle.putBoolean("ShowMap", isOnMap);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu, int menu_id) {
		boolean result = super.onCreateOptionsMenu(menu, menu_id);

		View mapView = getMapView();
		// In list mode the map-only items are removed and the toggle shows the map icon; in map
		// mode the toggle shows the list icon.
		if(mapView == null || !(mapView.getVisibility() == View.VISIBLE)) {

			// map related options are only shown while the map is visible
			menu.removeItem(R.id.action_map_provider);
			menu.removeItem(R.id.action_zoomall);

			MenuItem mapMenuItem = menu.findItem(R.id.action_map);
			if(mapMenuItem != null) {
				mapMenuItem.setIcon(R.drawable.ic_map);
			}
		}else{

			MenuItem mapMenuItem = menu.findItem(R.id.action_map);
			if(mapMenuItem != null) {
				mapMenuItem.setIcon(R.drawable.button_list);
			}
		}
		if (mapView == null || mapView.getVisibility() != View.VISIBLE)
			return result;

		// Map-only items are added in code with order 123 and 124 when the inflated menu lacks
		// them. switchToMap calls invalidateOptionsMenu so this runs again after each switch.
		if (menu.findItem(R.id.action_map_provider) == null) {
			MenuItem item = menu.add(Menu.NONE, R.id.action_map_provider, 123, __("MapProvider"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

        if (menu.findItem(R.id.action_zoomall) == null) {
            MenuItem item = menu.add(Menu.NONE, R.id.action_zoomall, 124, __("Zoom All"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

		return result;
	}


	/**
	 * Prefers the scroll wrapper so the whole scrolling container is hidden, and falls back to the
	 * list or grid view.
	 */
	public View getListViewToShowOrHide() {
		View listViewScroll = getListViewScroll();
		if (listViewScroll != null)
			return listViewScroll;

		return getListOrGridView();
	}
	public void switchToMap()
	{
		View mapView = getMapView();
		if(mapView == null)
			return;
		if(mapView.getVisibility() == View.VISIBLE) {
			mapView.setVisibility(View.GONE);
			View listViewToShowOrHide = getListViewToShowOrHide();
			if (listViewToShowOrHide != null)
				listViewToShowOrHide.setVisibility(View.VISIBLE);
		}
		else
		{
			// The map component is prepared before the map layout becomes visible.
			initMapComponent();

			// hide filter text
			getFilterEditText().setVisibility(View.GONE);

			View listViewToShowOrHide = getListViewToShowOrHide();
			if(listViewToShowOrHide != null)
				listViewToShowOrHide.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			mapView.setFocusable(true);
		}
		invalidateOptionsMenu();
	}

	public void initMapComponent() {
		// Reuses the existing fragment. If none can be created, or it is not a MapComponent, the
		// method returns without doing anything.
		if (_mapFragment == null)
			setMapFragment();

		Fragment mapFragment = _mapFragment;
		if ( mapFragment == null || !(mapFragment instanceof MapComponent) )
			return;

		final MapComponent mapComponent = (MapComponent) mapFragment;
		// Uses getAllItems, whereas refreshMapPoints uses getItems.
		final List items = ListConverter.convertToMapItemArrayList(getAllItems());
		MapSettings mapSetting = MapSettings.getInstance();
		mapComponent.setDrawTexts(mapSetting.isDrawTextNames(), mapSetting.isDrawTextCodes(), mapSetting.isDrawTextHeights(), mapSetting.isDrawTextDescriptions());
		// The remaining setup is passed as a callback to setPoints, not run straight after it.
		mapComponent.setPoints(items, null, null, new Runnable() {
			public void run() {
				mapComponent.setMapListener(getMapEventListener());
				double angle = 0.0;
				String xmlSetting = getConvertAndFormatXml();
				// Rotation is read only for a localization project and is treated as radians. For
				// example, 0.5 becomes about 28.65 degrees of north direction.
				// getConvertAndFormatXml must not return null, since indexOf is called on it.
				if (xmlSetting.indexOf("<LOCALIZATION_PROJECT") != -1) {
					final String c_rotationMarker = "NAME=\"ROTATION\" VALUE=\"";
					angle = extractXMLTag(xmlSetting, c_rotationMarker);
				}
				angle = angle * 180 / Math.PI;

				mapComponent.setNorthDirection((float) angle);

				// display all points
				mapComponent.zoomAllPoints();

                if ( mapComponent instanceof MapLocationServices) {
                    ((MapLocationServices)mapComponent).showCurrentLocation(true);
                }
                if ( mapComponent instanceof RangefinderListener){
                    UtilsCommunication.setRangefinderDataListener((RangefinderListener) mapComponent);
                }
			}
		});
	}

	/*
	 * Extract a value as double from xml data based on following pattern.
	 * xmlTag + value + <">
	 */
	double extractXMLTag(String data, String xmlTag) {

		// Takes the text between the end of the tag and the next double quote. For VALUE="0,5" it
		// reads "0,5", turns it into "0.5" and returns 0.5. A missing tag or closing quote gives
		// NaN, and text that does not parse gives 0.0.
		int start = data.indexOf(xmlTag);
		if (start == -1)
			return Double.NaN;

		start += xmlTag.length();
		int finsh = data.indexOf('"', start);
		if (finsh == -1) {
			return Double.NaN;
		}
		String doubleString = data.substring(start, finsh).replace(",", "."); // accept a decimal comma

		try {
			double result = Double.parseDouble(doubleString);
			return result;
		} catch (NumberFormatException e) {
		}
		return 0.0;
	}

	/*
	 * Returns a string that represents transformation settings XML data.
	 */
	public abstract String getConvertAndFormatXml();
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}

		if (item.getItemId() == R.id.action_map) {
			switchToMap();
			return true;
		}

		if (item.getItemId() == R.id.action_map_provider) {
			Intent intent = new Intent(this, MapProviderActivity.class);
			// Request code 47 is matched in onActivityResult to rebuild the map fragment.
			startActivityForResult(intent, 47);
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			//go back.
			View mapView = getMapView();
			// Back from the map returns to the list instead of leaving the activity.
			if(mapView != null && mapView.getVisibility() == View.VISIBLE) {
				switchToMap();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		if(item.getItemId() == R.id.action_zoomall) {
			// Looks the fragment up in the container instead of using _mapFragment.
			Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
			if ( mapFragment != null && mapFragment instanceof MapComponent) {
				((MapComponent)mapFragment).zoomAllPoints();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 47
				&& resultCode == RESULT_OK) {
			Fragment oldMap = getSupportFragmentManager().findFragmentById(R.id.map);
			// If MapFragmentCreator says the old map fragment requires it, the activity finishes.
			// setMapFragment still runs afterwards.
			if ( oldMap != null && MapFragmentCreator.shouldFinish(oldMap) ) {
				finish();
			}

			setMapFragment();
		}
	}

	public void setMapFragment() {

        // Builds the fragment from whatever is currently in the container, then puts it in place
        // with commitAllowingStateLoss. That allows the swap even when called from
        // onActivityResult after state has been saved.
        Fragment mapFragment = MapFragmentCreator.createMapFragment(getSupportFragmentManager().findFragmentById(R.id.map));
        if(mapFragment != null) {
            _mapFragment = mapFragment;
			if ( mapFragment instanceof StakeoutComponent){
				((StakeoutComponent)mapFragment).setStakeTargetType(-1);
			}
			if ( mapFragment instanceof MapComponent) {
                ((MapComponent) mapFragment).setMapItemClickListener(this);
            }

            getSupportFragmentManager().beginTransaction()
						.replace(R.id.map, mapFragment)
						.commitAllowingStateLoss();
        }
        // activate zoom showing/hiding buttons
        if(findViewById(R.id.buttonZoom)!=null) {
            findViewById(R.id.buttonZoom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show/hide the plus, minus and location buttons
                    Button buttonZoom = ((Button) findViewById(R.id.buttonZoom));
                    buttonZoom.setText(R.string.zoom_button);
                    View plusButton = findViewById(R.id.plusButton);
                    if(plusButton != null) {
                        boolean show = (plusButton.getVisibility() == View.GONE);
                        View[] buttonsToShowOrHide = new View[]{findViewById(R.id.plusButton), findViewById(R.id.minusButton), findViewById(R.id.locButton)};
                        for (View button : buttonsToShowOrHide) {
                            if (button != null)
                                button.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
        }

	}

	@Override
	public void onStartUserMoveAction() {
		// hide draw view while dragging an icon
		View viewToHide = findViewById(R.id.drawView);
		if(viewToHide != null)
			viewToHide.setVisibility(View.GONE);
	}
	@Override
	public void onUpdateMapAfterUserInteraction() {
	}

	public void refreshMapPoints() {
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		if ( mapFragment == null)
			return;
		if (!(mapFragment instanceof MapComponent))
			return;
		MapComponent mapComponent = (MapComponent) mapFragment;
		// The points are cleared first, then the filtered items are loaded, and the text settings
		// are applied again.
		mapComponent.setPoints(null);
		mapComponent.setPoints(ListConverter.convertToMapItemArrayList(getItems()));
		MapSettings mapSetting = MapSettings.getInstance();
		mapComponent.setDrawTexts(mapSetting.isDrawTextNames(), mapSetting.isDrawTextCodes(), mapSetting.isDrawTextHeights(), mapSetting.isDrawTextDescriptions());
	}
	public void updateMapItem(MapItem point) {
		View map = getMapView();
		if(map == null)
			return;
		// Updates are skipped while the list is showing.
		if (map.getVisibility() == View.VISIBLE) {
			Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
			if ( mapFragment instanceof MapComponent) {
				((MapComponent) mapFragment).updateItem(point);
			}
		}
	}

	public void zoomToPoint(MapItem aPoint) {
		Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
		if ( mapFragment != null && (mapFragment instanceof MapComponent) ) {
			{
				((MapComponent)mapFragment).zoomTo(aPoint);
			}
		}

	}

	@Override
	public void doMenuActionClicked(int actionIndex, ListItem listItem) {

	}

	@Override
	public void createActionNamesAndIds(ListItem listItem, ArrayList menuItemNames, ArrayList menuItemResourceIds) {

	}
	/*
	 * Zoom map window to selected points.
	 */
	public void zoomMapTo(List points){
		// switchToMap toggles, so call this only from list mode. The fragment in the container
		// must be a MapComponent, or the cast throws.
		switchToMap();
		MapComponent mapComponent = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapComponent != null) {
			mapComponent.zoomTo(points);
		}

	}

    /*
     * Zoom map window to selected point.
     */
    public void zoomMapTo(MapItem point){
        switchToMap();
        MapComponent mapComponent = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapComponent != null)
            mapComponent.zoomTo(point);
    }

	@Override
	public void onMapItemWindowClick(MapItem item) {
		//Pop up list item details window
		String itemName = item.getName();
		List pointList = getItems();
		for (int i = 0; i < pointList.size(); i++) {
			ListItem lItem = (ListItem) pointList.get(i);
			String lItemName = new File(lItem.getName()).getName();
			if (lItemName.equals(itemName))
			{
				showInfoMenu(lItem, false);
				updateMapItem(item);
			}
		}
	}

}
