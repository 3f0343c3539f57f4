/*
 * Runs the home screen, which holds one fragment at a time in the points_or_survey container: the
 * points list, or survey or stakeout, each with or without a map. It swaps these fragments with
 * fragment transactions and saves the chosen mode through LastMode. The _mode field tracks the
 * intended screen, while switchFrame compares it with the fragment actually present and then calls
 * switchToMapSurvey, switchToPoints or switchToSurveyStakeoutWithoutMap. Map work goes to a
 * MapHandler that setMapHandler creates lazily and that is set to null whenever a screen without a
 * map is shown, so every map call checks for null first. Results from child activities arrive in
 * onActivityResult, which sets flags that onResume reads to rebuild or move the survey controls;
 * receiver connection and licence state decide whether survey fragments and action listeners are
 * installed.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.examples.java.helloar.HelloArActivity;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.gui.DwgImportDelegate;
import com.eldenia.importexport.gui.ExportDelegate;
import com.eldenia.javadmain.preferences.SettingsFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.OpenJobInterface;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.storage.gui.SwitchToMapInterface;
import com.eldenia.survey.BaseSurveyStakeoutFragmentWithMapAndImport;
import com.eldenia.survey.BaseSurveyStakeoutFromActivity;
import com.eldenia.survey.LastMode;
import com.eldenia.survey.MapHandler;
import com.eldenia.survey.OnSurveyTypeChangeListener;
import com.eldenia.survey.SetTargetInterface;
import com.eldenia.survey.ShowSurveySettingsInterface;
import com.eldenia.survey.StakeoutOnMapFragment;
import com.eldenia.survey.StakeoutWithoutMapFragment;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveyOnMapFragment;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.SurveyButton;
import com.eldenia.survey.SurveySettings.SurveyControlOrientation;
import com.eldenia.survey.SurveyWithoutMapFragment;
import com.eldenia.survey.UpdateSurveyStakeoutControlsToDraw;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.opendesign.android.IRelaunchActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements many callback interfaces so that fragments, import and export helpers and map tools
 * can call back into the activity; most of these callbacks pass the call on to the fragment in
 * points_or_survey or to _mapHandler.
 */
public class HomeMapActivity extends BaseHomeActivity implements
		NavigationView.OnNavigationItemSelectedListener, OnSurveyTypeChangeListener,
		DwgImportDelegate, ImportDelegate, UpdateMapAfterUserInteraction,
		UpdateSurveyStakeoutControlsToDraw, SwitchToMapInterface,
		UpdateSettingButtonListener, SetTargetInterface, ShowSurveySettingsInterface, IRelaunchActivity, OpenJobInterface {

	/**
	 * Screen mode last set by setAndSaveMode. onCreate resets it to UNKNOWN, and it can differ
	 * from getCurrentMode, which reads the fragment type instead.
	 */
	public LastMode.Mode _mode = LastMode.Mode.UNKNOWN;
	/**
	 * Null whenever no map screen is active: switchToSurveyStakeoutWithoutMap and switchToPoints
	 * clear it, and setMapHandler creates it again, so callers must check for null.
	 */
	public MapHandler _mapHandler;
	/**
	 * Set by checkAfterOrganizeView and read and cleared by onResume; when true, onResume rebuilds
	 * the whole survey frame with or without a map.
	 */
	public boolean _needChangeSurveyFrame = false;
	/**
	 * Set when the survey control orientation changed; onResume then removes and re-adds the
	 * survey fragment so the controls are laid out again.
	 */
	public boolean _needRelocateControls = false;
	/**
	 * Set when translucency, description or code visibility changed; onResume only clears it
	 * together with the relocation flag.
	 */
	public boolean _needChangeSurveyControls = false;
	/**
	 * True only when the activity was started with a work-as value of POINTS; onBackPressed then
	 * leaves the activity instead of returning from the list to the map.
	 */
	public boolean _initialPoints = false;
	/**
	 * These five fields capture settings just before OrganizeViewActivity is started, so that
	 * checkAfterOrganizeView can detect which of them the user changed.
	 */
	public SurveyControlOrientation _prevSurveyControlOrientation;
	public boolean _prevSurveyStakeoutOnMap;
	public boolean _prevTransfluency;
	public boolean _prevUseDescriptions;
	public boolean _prevUseCodes;
	/**
	 * Static so the last applied theme survives recreation of the activity. The first onResume in
	 * the process only records it, and later resumes compare it with the current theme.
	 */
	public static boolean _g_PrevThemeBlack;
	public static boolean changeTheme;
	public static boolean is_g_PrevThemeBlackFirstTime = true;
	/**
	 * Set in onResume from ARCore availability and read by onPrepareOptionsMenu to show or hide
	 * the AR stakeout item.
	 */
	public boolean _enableAr = false;
	/**
	 * Scroll position of the points list, captured in switchToMapSurvey1 and given to a new
	 * PointsFragment in switchToPoints so the list reopens where it was left.
	 */
	public int _lastTopItemIndex = 0;
	public int _lastTopItemPosition = 0;
	/**
	 * Set by runImport when the import is not started from the points list; while it is set,
	 * onResume skips the final MapHandler resume, and importCompleted clears it.
	 */
	public boolean _isInImport = false;
	/**
	 * When true, switchToMapSurvey2 shows only the map with no survey or stakeout fragment and
	 * starts the position timer, and switchToMapSurvey turns stakeout mode off on the map.
	 */
	public boolean _isMapOnly = false;
	/**
	 * Holds the survey map fragment only when switchToMapSurvey2 created a survey fragment, and
	 * null when it created a stakeout one; the camera permission result uses it.
	 */
	public SurveyOnMapFragment _surveyOnMapFrag;

	/**
	 * True only while onCreate runs, so the toast helpers below can route their calls through
	 * runOnUiThread during setup.
	 */
	public boolean _isOnCreate = false;

	/**
	 * Shows a long toast from a string resource, directly outside onCreate and through
	 * runOnUiThread during onCreate.
	 */
	public void ShowToastLong(final int atextRes) 
	{
		if(!_isOnCreate)
		{
			showToastLong(atextRes);
		}
		else
		{		
		 this.runOnUiThread(new Runnable()
		 {				        
		     @Override
		     public void run()
		     {				
		    	 showToastLong(atextRes);
		     }
		 });		
		}
	}

	/**
	 * Same as the resource variant, but for a ready-made message string.
	 */
	public void ShowToastLong(final String textmsg) 
	{
		if(!_isOnCreate)
		{
			showToastLong(textmsg);
		}
		else
		{		
		 HomeMapActivity.this.runOnUiThread(new Runnable()
		 {				        
		     @Override
		     public void run()
		     {				
		    	 showToastLong(textmsg);
		     }
		 });
		}
	}


	/**
	 * Saves whether the activity was in map-only mode under the key "Map".
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
		outState.putBoolean("Map", _isMapOnly);
    }

	/**
	 * Besides the base and map-handler shutdown, remembers the scroll offset of the visible
	 * additional-views strip in the static BaseSurveyStakeoutFromActivity field so the next survey
	 * screen can restore it. A horizontal scroller gives its X offset and a vertical one its Y
	 * offset.
	 */
	@Override
	public void closeActivity() {
		super.closeActivity(); //from base

		if(_mapHandler != null)
		{
			_mapHandler.closeActivity();
		}
		View view = findViewById(com.eldenia.survey.R.id.scrollAdditionalViews);
		if (view != null && view.getVisibility() == View.VISIBLE) {
			int scroll = 0;
			if(view instanceof HorizontalScrollView)
			{
				scroll = ((HorizontalScrollView)view).getScrollX();
				BaseSurveyStakeoutFromActivity._lastAdditionalViewPosition = scroll;
			}
			else if(view instanceof ScrollView)
			{
				scroll = ((ScrollView)view).getScrollY();
				BaseSurveyStakeoutFromActivity._lastAdditionalViewPosition = scroll;
			}
		}
		// The second container is checked after the first, so if both are visible its offset
		// overwrites the first; the early return keeps the earlier value when this view is neither
		// scroller type.
		view = findViewById(com.eldenia.survey.R.id.scrollAdditionalViewsV);
		if (view != null && view.getVisibility() == View.VISIBLE) {
			int scroll = 0;
			if(view instanceof HorizontalScrollView)
			{
				scroll = ((HorizontalScrollView)view).getScrollX();
			}
			else if(view instanceof ScrollView)
			{
				scroll = ((ScrollView)view).getScrollY();
			}
			else
			{
				return;
			}
			BaseSurveyStakeoutFromActivity._lastAdditionalViewPosition = scroll;
		}
	}

	/**
	 * On disconnect, marks the status bar disconnected and refreshes the header text.
	 * hideSurveyOrStakeoutBar removes the survey or stakeout fragment, and the map tools then
	 * redraw without a live position.
	 */
	@Override
	public void disconnectOnMainThread() {
		StatusBarUpdater.getInstance().setDisconnectedStatus();
		updateVersionText();

		hideSurveyOrStakeoutBar();
		if(_mapHandler != null)
		{
			_mapHandler.mapTools_updateInterfaceAndPosition();
		}
	}

	/**
	 * While the screen is locked, every touch is consumed (true) and only a lock sound plays. An
	 * Error thrown while the view hierarchy dispatches is printed and the touch is reported as
	 * unhandled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(SurveySettings.getInstance().isScreenLocked()) {
			JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenLock");
			return true;
		}
		try
		{
		    return super.dispatchTouchEvent(ev);
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public OnSwipeTouchListener _swipeListener;

	/**
	 * Prefers the floating action button and falls back to the plain action button; it returns
	 * null when the layout has neither.
	 */
	public View getActionButton()
	{
		View buttonAction = findViewById(com.eldenia.survey.R.id.buttonActionFab);
		if(buttonAction != null) return buttonAction;
		return findViewById(com.eldenia.survey.R.id.buttonAction);
	}

	/**
	 * Derives the mode from the fragment in the container rather than from _mode. The checks run
	 * in order and the first matching type wins, and an empty container gives UNKNOWN.
	 */
	public LastMode.Mode getCurrentMode() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (fragment != null && fragment instanceof PointsFragment) {
			return LastMode.Mode.POINTS;
		}
		if (fragment != null && fragment instanceof SurveyOnMapFragment) {
			return LastMode.Mode.SURVEYONMAP;
		}
		if (fragment != null && fragment instanceof StakeoutOnMapFragment) {
			return LastMode.Mode.STAKEOUTONMAP;
		}
		if (fragment != null && fragment instanceof SurveyWithoutMapFragment) {
			return LastMode.Mode.SURVEY;
		}
		if (fragment != null && fragment instanceof StakeoutWithoutMapFragment) {
			return LastMode.Mode.STAKEOUT;
		}
		return LastMode.Mode.UNKNOWN;
	}

	/**
	 * The ask and filename arguments are not used. Reloads points and markers, zooms the map to
	 * the job's region and refreshes the points list if that is the visible screen.
	 */
	@Override
	public void importCompleted(boolean ask, String filename) {
		_isInImport = false;
		if (_mapHandler != null) {
			_mapHandler.resetPointsAndMarkers();
			MapRegion region = JobDB.getInstance().getMapRegion();
			_mapHandler.zoomTo(region);
		}

		Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (pointsOrSurvey != null && pointsOrSurvey instanceof PointsFragment) {
			PointsFragment pointsFragment = (PointsFragment)pointsOrSurvey;
			pointsFragment.getAdapter().notifyDataSetChanged();
			pointsFragment.doRefresh();
		}
	}

	/**
	 * First half of switching to a map screen. It makes sure a MapHandler exists, records the list
	 * scroll position, removes any non-map fragment and lets the handler add or show the map
	 * fragment in the same transaction.
	 */
	public void switchToMapSurvey1() {
		setMapHandler();

		boolean isStakeoutOnMap = SurveySettings.getInstance().isStakeout();

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentById(R.id.points_or_survey);
		if (fragment != null && fragment instanceof PointsFragment) {
			PointsFragment lf = (PointsFragment) fragment;
			lf.setTopItemIndexAndPosition();
			_lastTopItemIndex = lf.getLastTopItemIndex();
			_lastTopItemPosition = lf.getLastTopItemPosition();
		}
		FragmentTransaction fTransaction = fragmentManager.beginTransaction();
		if (fragment != null && (fragment instanceof PointsFragment || fragment instanceof SurveyWithoutMapFragment || fragment instanceof StakeoutWithoutMapFragment)) {
			fTransaction.remove(fragment);
		}
		
		if(_mapHandler != null) {
			_mapHandler.addOrShowMap(fTransaction, isStakeoutOnMap);
		}
		
		// The pending transactions are executed at once so switchToMapSurvey2 finds the container
		// in its new state instead of the old fragment.
		fTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Second half of the map switch: adds the map tools and, when the receiver works and is
	 * licensed and the mode is not map-only, a survey or stakeout fragment on top of the map.
	 */
	public void switchToMapSurvey2() {
		SurveySettings st = SurveySettings.getInstance();
		boolean isStakeoutOnMap = st.isStakeout();
		// Example: pressing the map item while _mode is POINTS opens the survey map even if the
		// settings say stakeout, because the flag is forced to false here.
		if (_mode == LastMode.Mode.POINTS)
			isStakeoutOnMap = false; //in POINTS MODE JUST SHOW MAP

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if(_mapHandler != null)
			_mapHandler.addOrShowMapTools(transaction);
		
		if (isConnectedAndLicencedWithoutToast() && !_isMapOnly) {
			BaseSurveyStakeoutFragmentWithMapAndImport surveyOnMapFrag;
			if (!isStakeoutOnMap) {
				surveyOnMapFrag = new SurveyOnMapFragment();
				_surveyOnMapFrag = (SurveyOnMapFragment)surveyOnMapFrag;
			} else {
			    _surveyOnMapFrag = null;
				surveyOnMapFrag = new StakeoutOnMapFragment();
			}
			
		    // The fragment is added when switchToMapSurvey1 left the container empty, for example
		    // after removing the points list, and replaced when a map fragment is still there.
		    if(fragmentManager.findFragmentById(R.id.points_or_survey) == null) {
		    	transaction.add(R.id.points_or_survey, surveyOnMapFrag);
		    } else {
		    	transaction.replace(R.id.points_or_survey, surveyOnMapFrag);	    	
		    }
		}
		
		// Allowing state loss lets the switch proceed when it happens after the activity state has
		// been saved, for example from onResume paths.
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		// Map controls are shown again here because switchToSurveyStakeoutWithoutMap hides them.
		View view = findViewById(R.id.layout_map_controls);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		//show map
		if(_mapHandler != null)
		{
			_mapHandler.mapTools_attach(this, this);
			_mapHandler.mapTools_showMap(_isMapOnly);
		}

		if (ReceiverModel.getInstance().isWorking()) {
			showStatusBar();
		}
		if(isConnectedAndLicencedWithoutToast()) {
			setOnActionLongClickListener();
		}

		// Persists the resulting map mode and puts the shared settings in RTK mode.
		setAndSaveMode(isStakeoutOnMap ? LastMode.Mode.STAKEOUTONMAP : LastMode.Mode.SURVEYONMAP);
		st._isRTKMode = true;

		// In map-only mode no survey fragment drives position updates, so the handler's own
		// position timer is started.
		if(_isMapOnly && _mapHandler != null) {
			_mapHandler.setUpdatePositionTimer();
		}
	}

	/**
	 * Saves the requested mode first and switches fragments only if the fragment type differs.
	 * Example: the current fragment gives SURVEYONMAP and the request is STAKEOUTONMAP, so the
	 * mode is saved but no fragment is swapped, because both are map modes. Requests for SURVEY or
	 * STAKEOUT always rebuild when the modes differ.
	 */
	public void switchFrame(LastMode.Mode mode) {
		LastMode.Mode lastMode = getCurrentMode();
		
		setAndSaveMode(mode);
		if (lastMode != mode) {
			if (mode == LastMode.Mode.SURVEYONMAP || mode == LastMode.Mode.STAKEOUTONMAP) {
				if (lastMode != LastMode.Mode.SURVEYONMAP && lastMode != LastMode.Mode.STAKEOUTONMAP) {
					switchToMapSurvey();
				}
			} else if (mode == LastMode.Mode.POINTS) {
				if (lastMode != LastMode.Mode.POINTS) {
					switchToPoints();
				}
			} else if (mode == LastMode.Mode.SURVEY || mode == LastMode.Mode.STAKEOUT) {
				switchToSurveyStakeoutWithoutMap();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context is registered and the flag set before anything else so that toasts shown
		// during setup go through the UI-thread route.
		setActiveContext(this);
		_isOnCreate = true;
		
		// Without an application folder on a first launch there is nothing to work with, so the
		// activity finishes before any layout is inflated.
		if (!_isLaunched && FileFunctions.getAppFolder() == null) {
			this.finish();
			return;
		}
		
		// On a fresh launch a saved POINTS or UNKNOWN mode is replaced by survey, on or off the
		// map according to settings, so the app opens on a survey screen unless a work-as value
		// asks otherwise.
		if (!_isLaunched) { //at first time new APP is lunched after destroying the old one
			LastMode.Mode mode = LastMode.readLastMode();

			if (mode == LastMode.Mode.POINTS || mode == LastMode.Mode.UNKNOWN)
			{ //start app in survey mode
				SurveySettings st = SurveySettings.getInstance();
				mode = st._surveyStakeoutOnMap ? LastMode.Mode.SURVEYONMAP : LastMode.Mode.SURVEY;
				LastMode.saveMode(mode, st._surveyStakeoutOnMap); //save current mode
			}
		}
		// Reset so that no earlier value of the field affects menus before switchFrame sets the
		// real mode.
		_mode = LastMode.Mode.UNKNOWN;
		
		// The base class inflates the layout. If an exit was requested meanwhile, setup stops
		// here.
		super.onCreate(savedInstanceState, R.layout.activity_home_map);

		if(MainActivity._isExit)
			return;

		_isMapOnly = false;

		// After a restore, the handler is asked to restart its drawing map if one was in use.
		if (savedInstanceState != null) {
			if(_mapHandler != null) {
				_mapHandler.restartIfDwg(this);
			}
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// The drawer, toggle and navigation header are only set up when the app starts with the
		// menu; the other paths check that the drawer view exists.
		if (isStartupWithMenu()) {
			// To show home button ( back button )
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
			
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
						// When the drawer starts settling while the receiver works and no version
						// text is present yet, the text is fetched so the header is filled when
						// the drawer opens.
						@Override
						public void onDrawerStateChanged(int newState) {
							if (newState == DrawerLayout.STATE_SETTLING && ReceiverModel.getInstance().isWorking()) {
								if(_versionText == null || _versionText.length == 0) {
									updateVersionText();
								}
							}
						}
			};
			drawer.addDrawerListener(toggle);
			toggle.syncState();

			NavigationView navigationView = findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			
			View headerView = navigationView.getHeaderView(0);
			Button info = headerView.findViewById(R.id.nav_header_textView);
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runInfoReceiver();
				}
			});

			updateNavigationDrawlerMenu();
		}

		// A work-as value overrides the saved mode. Example: STAKEOUT with the survey button on a
		// survey type sets the button to STAKEOUT_POINT and picks STAKEOUTONMAP or STAKEOUT
		// according to the on-map setting.
		_initialPoints = false;
		LastMode.Mode mode = LastMode.readLastMode();
		if (_workAs != null && _workAs.length() > 0) {
			SurveySettings st = SurveySettings.getInstance();
			if (_workAs != null && _workAs.equals("SURVEY")) {
				mode = st._surveyStakeoutOnMap ? LastMode.Mode.SURVEYONMAP : LastMode.Mode.SURVEY;
				if(st.isStakeout())
					st._surveyButton = SurveySettings.SurveyButton.POINT;
			} else if (_workAs != null && _workAs.equals("STAKEOUT")) {
				mode = st._surveyStakeoutOnMap ? LastMode.Mode.STAKEOUTONMAP : LastMode.Mode.STAKEOUT;
				if(!st.isStakeout())
					st._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
			} else if (_workAs != null && _workAs.equals("POINTS")){
				mode = LastMode.Mode.POINTS;
				_initialPoints = true;
			}
			setAndSaveMode(mode);
		}
		// switchFrame compares against the fragment actually in the container, which after a
		// restore may already match the mode, so a second copy is not added.
		switchFrame(mode);
		_isOnCreate = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Any mode not listed, including UNKNOWN, keeps the survey-on-map menu.
		int menuID;
		menuID = R.menu.home_map_surveyonmap;
		switch (_mode) {
		case SURVEYONMAP:
			menuID = R.menu.home_map_surveyonmap;
			break;
		case STAKEOUTONMAP:
			menuID = R.menu.home_map_stakeoutonmap;
			break;
		case SURVEY:
			menuID = R.menu.home_map_survey;
			break;
		case STAKEOUT:
			menuID = R.menu.home_map_stakeout;
			break;
		case POINTS:
			menuID = R.menu.home_map_points;
			break;
		default:
			break;
		}
		
		// With a DXF map provider a CAD layers item is added with the handler's shared id, which
		// MapHandler.onOptionsItemSelected can then recognise.
		if(MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF) {
			int id = MapHandler.cad_layers_id;
			MenuItem item = menu.add(0, id, 123, __("CAD layers"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu, menuID);
	}

	@Override
	public View onCreateView( String name,  Context context, AttributeSet attrs) {
		return super.onCreateView( name, context, attrs);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The AR stakeout item is shown according to _enableAr from the last onResume.
		boolean result = super.onPrepareOptionsMenu(menu);
		MenuItem arItem = menu.findItem(R.id.stakeout_ar);
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		boolean isTriumphFamily = receiverModel.isTriumph3() || receiverModel.isTriumph3NR() || receiverModel.isTriumph1MPlus();
		if (arItem != null) {
			arItem.setVisible(_enableAr);
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
			// Request 103: when the camera is granted, the survey map fragment's surveying object
			// opens the photo screen; when it is denied, a toast is shown.
			case 103: { // camera for photo
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					BaseSurveyStakeoutFromActivity sso = _surveyOnMapFrag.getSurveying();
					if(sso != null) {
						sso.showTakePhotoActivity();
					}
				} else {
					Toast.makeText(this, __("Permission denied to access to camera"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// Request 104 only reports a denial; a grant needs no further step here.
			case 104: { // camera for AR
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					Toast.makeText(this, __("Permission denied to access to camera"), Toast.LENGTH_SHORT).show();
				}
				return;
		    }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}

	/**
	 * ARCore availability is checked on every resume. An installed, outdated or not-yet-installed
	 * ARCore enables the AR item, and the other results leave the flag as it was.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Check availability of ARCore.
		ArCoreApk.Availability availability = ArCoreApk
				.getInstance().checkAvailability(this);
		if (availability == ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD ||
				availability == ArCoreApk.Availability.SUPPORTED_INSTALLED) {
			_enableAr = true;
		}
		else
		{
			if(availability == ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED)
			{
				_enableAr = true;
			}
		}

		// An exit requested elsewhere closes this activity as soon as it comes to the foreground.
		if(MainActivity._isExit)
		{
			this.finish();
			return;
		}

		// Example: a resume with the black theme active while _g_PrevThemeBlack is false records
		// true and calls changeToTheme with 2; a change to the light theme uses 1.
		if (is_g_PrevThemeBlackFirstTime) {
			_g_PrevThemeBlack = ThemeUtils.isBlackTheme();
			is_g_PrevThemeBlackFirstTime = false;
		} else if (ThemeUtils.isBlackTheme() != _g_PrevThemeBlack) {
			_g_PrevThemeBlack = ThemeUtils.isBlackTheme();
			ThemeUtils.changeToTheme(this, _g_PrevThemeBlack ? 2 : 1);
		}

		// In every survey or stakeout mode a handler is ensured and resumed, even without a map.
		if (_mode == LastMode.Mode.SURVEYONMAP || _mode == LastMode.Mode.STAKEOUTONMAP || _mode == LastMode.Mode.SURVEY || _mode == LastMode.Mode.STAKEOUT) {
			setMapHandler();
			if(_mapHandler != null) {
				_mapHandler.onResume();
			}

			// A rebuilt frame already lays out the controls again, so all three organize-view
			// flags are cleared together.
			if (_needChangeSurveyFrame) {
				SurveySettings st = SurveySettings.getInstance();
				if (st._surveyStakeoutOnMap)
					switchToMapSurvey();
				else
					switchToSurveyStakeoutWithoutMap();
				_needChangeSurveyFrame = false;
				_needRelocateControls = false;
				_needChangeSurveyControls = false;
			}
			
			// Moving controls is done by removing the survey fragment and adding it back; a change
			// to the controls alone leads to no rebuild and only clears the flags.
			if(_needRelocateControls || _needChangeSurveyControls) {
				if (_needRelocateControls) 
				{//location of controls to draw should be changed
					LastMode.Mode ftype = _mode;
					if(ftype == LastMode.Mode.SURVEYONMAP || ftype == LastMode.Mode.STAKEOUTONMAP || ftype == LastMode.Mode.SURVEY || ftype == LastMode.Mode.STAKEOUT) {	
						hideSurveyOrStakeoutBar();
						showStatusBar();
						showSurveyOrStakeoutBar();
					}
				}
				_needRelocateControls = false;
				_needChangeSurveyControls = false;
			}
			
			// The long-click menu, status bar and, in map modes, the map tools are only installed
			// when the receiver is working and licensed.
			if(isConnectedAndLicencedWithoutToast()) {
				setOnActionLongClickListener();
				showStatusBar();

				LastMode.Mode ftype = _mode;
				if (ftype == LastMode.Mode.SURVEYONMAP || ftype == LastMode.Mode.STAKEOUTONMAP) {
					if (_mapHandler != null) {
						_mapHandler.mapTools_init(this, this);
					}
				}
			}
		}
		
		// During an import the final handler resume is skipped; importCompleted clears the flag.
		if (_isInImport)
			return;
		
		if(_mapHandler != null)
			_mapHandler.onResume();
	}

	@Override
	public void onStartUserMoveAction() {
	}

	/**
	 * After the user pans or zooms, the map tools are attached again and refreshed to the new
	 * view.
	 */
	@Override
	public void onUpdateMapAfterUserInteraction() {
		if(_mapHandler != null) {
			_mapHandler.mapTools_attach(this, this);
			_mapHandler.mapTools_updateAfterUserInteraction();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(_mapHandler != null)
			_mapHandler.onPause();
	}

	/**
	 * After a connection, the header text and drawer items are refreshed and, in map modes, the
	 * map is placed on the received position.
	 */
	@Override
	public void postConnectionOnMainThread() {
		super.postConnectionOnMainThread();
		versionTextChanged();

		updateNavigationDrawlerMenu();
		
		if (_mode == LastMode.Mode.SURVEYONMAP || _mode == LastMode.Mode.STAKEOUTONMAP) {
			if(_mapHandler != null)
				_mapHandler.setPositionOnMapAfterConnect();
		}
	}

	/**
	 * After a disconnection, the drawer items are refreshed for the new device state and the
	 * survey or stakeout fragment is removed.
	 */
	@Override
	public void postDisconnectionOnMainThread() {
		super.postDisconnectionOnMainThread();

		updateNavigationDrawlerMenu();

		hideSurveyOrStakeoutBar();
	}

	/**
	 * Keeps the field and the persisted mode in step; the on-map setting is saved together with
	 * the mode.
	 */
	public void setAndSaveMode(LastMode.Mode mode) {
		_mode = mode;
		LastMode.saveMode(mode, SurveySettings.getInstance()._surveyStakeoutOnMap);
	}
	
	/**
	 * The two halves must run in this order: the first places the map fragment and the second adds
	 * tools and the survey fragment on top. The handler is then set to match stakeout, which is
	 * forced off in map-only mode.
	 */
	@Override
	public void switchToMapSurvey() {
		this.switchToMapSurvey1();
		switchToMapSurvey2();
		if(_mapHandler != null) {
			_mapHandler.setStakeoutMode(_isMapOnly ? false : SurveySettings.getInstance().isStakeout());
			_mapHandler.resetPointsAndMarkers();
		}
	}

	/**
	 * Survey or stakeout is chosen from _mode. A survey or stakeout fragment without a map that is
	 * already present is reused; any other fragment is replaced by a new one of the chosen kind.
	 */
	public void switchToSurveyStakeoutWithoutMap() {
		boolean isStakeout = (_mode == LastMode.Mode.STAKEOUT || _mode == LastMode.Mode.STAKEOUTONMAP);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.points_or_survey);
		Fragment surveyWOMapFrag;
		if ((fragment == null) || !(fragment instanceof SurveyWithoutMapFragment || fragment instanceof StakeoutWithoutMapFragment)) {
			surveyWOMapFrag = isStakeout ? new StakeoutWithoutMapFragment() : new SurveyWithoutMapFragment();
		} else {
			surveyWOMapFrag = fragment;
		}

		View mapControlsContainer;
		FragmentTransaction fTransaction = fragmentManager.beginTransaction();
		// Map controls are hidden and the map tools are removed in the same transaction as the
		// fragment change, so no map UI remains under the map-less screen.
		mapControlsContainer = findViewById(R.id.layout_map_controls);
		if (mapControlsContainer != null) {
			mapControlsContainer.setVisibility(View.GONE);
		}

		if (_mapHandler != null) {
			_mapHandler.mapTools_removeMapTools(fTransaction);
		}

		// A fragment of another type is removed and the new one added; a reused fragment of the
		// same type goes through replace.
		if (fragment != null) {
			if (fragment instanceof SurveyWithoutMapFragment || fragment instanceof StakeoutWithoutMapFragment) {
				fTransaction.replace(R.id.points_or_survey, surveyWOMapFrag);
			} else {
				fTransaction.remove(fragment);
				fTransaction.add(R.id.points_or_survey, surveyWOMapFrag);
			}
		} else {
			fTransaction.add(R.id.points_or_survey, surveyWOMapFrag);
		}

		fTransaction.commit();

		fragmentManager.executePendingTransactions();
		if (ReceiverModel.getInstance().isWorking()) {
			showStatusBar();
		}
		if(isConnectedAndLicencedWithoutToast()) {
			setOnActionLongClickListener();
		}

		setAndSaveMode(isStakeout ? LastMode.Mode.STAKEOUT : LastMode.Mode.SURVEY);

		// Clearing the handler makes later map calls no-ops until a map screen calls setMapHandler
		// again.
		_mapHandler = null;
	}

	/**
	 * closeActivity runs first so the handler is shut down and the additional-views scroll offset
	 * is saved before the survey fragment goes away.
	 */
	public void switchToPoints() {
		closeActivity();

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.points_or_survey);
		PointsFragment lf;
		// A new list starts at the saved top item and offset; a list that is already shown is kept
		// as it is.
		if ((fragment == null) || !(fragment instanceof PointsFragment)) {
			lf = new PointsFragment(R.layout.content_home_map_points);
			lf.setTopItem(_lastTopItemIndex, _lastTopItemPosition);
		} else {
			lf = (PointsFragment)fragment;
		}

		hideStatusBarOnly();

		FragmentTransaction fTransaction = fragmentManager.beginTransaction();

		if (_mapHandler != null) {
			// Map tools are only hidden here, not removed as in switchToSurveyStakeoutWithoutMap.
			_mapHandler.mapTools_hideMapTools(fTransaction);
		}
		if (fragment != null) {
			if (fragment instanceof PointsFragment) {
				fTransaction.replace(R.id.points_or_survey, lf);
			} else {
				fTransaction.remove(fragment);
				fTransaction.add(R.id.points_or_survey, lf);
			}
		} else {
			fTransaction.add(R.id.points_or_survey, lf);
		}

		fTransaction.commit();

		fragmentManager.executePendingTransactions();

		_mapHandler = null;
		// Static hooks let the list switch back to the map and add items to the catalog.
		PointsFragment.setSwitchToMap(this);
		PointsFragment.setAddToCatalog(Catalogs.getInstance());
		setAndSaveMode(LastMode.Mode.POINTS);
	}
	
	/**
	 * In survey mode without a map, asks that fragment to show its own point map; other screens
	 * are not changed.
	 */
	public void switchToSurveyPointsMap(){
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if (fragment != null && fragment instanceof SurveyWithoutMapFragment) {
				((SurveyWithoutMapFragment)fragment).switchToPointMap();
			}		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The list item always opens the points screen, whatever the current mode.
		if (id == R.id.action_list) {
	    	switchToPoints();
	    	return true;
	    }
		// From the points list this opens the map survey, and from a survey or stakeout screen
		// without a map it opens that fragment's point map; in map modes nothing changes, but the
		// item is still reported as handled.
		if(id == R.id.action_map) {
	    	if (_mode == LastMode.Mode.POINTS) {
	    		switchToMapSurvey();
			} else if (_mode == LastMode.Mode.SURVEY || _mode == LastMode.Mode.STAKEOUT) {
				switchToSurveyPointsMap();
	    	}
	    	return true;
	    }
		if (item.getItemId() == com.eldenia.survey.R.id.action_import) {
			// open import dialog
			runImport();
			return true;
		}
		if (item.getItemId() == com.eldenia.survey.R.id.action_export) {
			// open export dialog
			runExport();
			return true;
		}

		// Settings are captured before the organize screen opens; request 31 makes
		// onActivityResult call checkAfterOrganizeView, which compares them.
		if (id == R.id.organize_view) {
			SurveySettings st = SurveySettings.getInstance();

			_prevSurveyStakeoutOnMap = st._surveyStakeoutOnMap;
			_prevSurveyControlOrientation = st._surveyControlOrientation;
			_prevTransfluency = st._translucentControls;
			_prevUseDescriptions = st._showDescriptionView;
			_prevUseCodes = st._showCodeView;

			Intent myIntent = new Intent(this, OrganizeViewActivity.class);
			this.startActivityForResult(myIntent, 31);
			return true;
		}

		// The map handler gets the item before theme and AR handling, and if it handles it,
		// processing stops.
		if(_mapHandler != null && _mapHandler.onOptionsItemSelected(item)) {
			return true;
		}

	    // Dark theme: when the theme is already black, the item is returned unhandled. Otherwise
	    // the static flags are set, the base class applies the theme and the maps are redrawn, and
	    // false is still returned.
	    if (item.getItemId() == R.id.action_theme_dark) {
			if(ThemeUtils.isBlackTheme())
				return false;
	    	_g_PrevThemeBlack = true;
	    	changeTheme = true;
	    	super.onOptionsItemSelected(item);
			if(_mapHandler != null) {
				_mapHandler.updateMaps(true, this);
			}
			return false;
	    }
	    // Light theme mirrors dark, but here the maps are redrawn before the base class applies
	    // the theme.
	    if (item.getItemId() == R.id.action_theme_light) {
			if(!ThemeUtils.isBlackTheme())
				return false;
			_g_PrevThemeBlack = false;
			changeTheme = true;
			if(_mapHandler != null) {
				_mapHandler.updateMaps(true, this);
			}
			super.onOptionsItemSelected(item);
			return false;
		}

		// For AR stakeout, the current epoch position and a copy of the target are converted to
		// grid coordinates. The target is copied so the conversion does not change the stored
		// target.
		if(item.getItemId() == R.id.stakeout_ar) {
			Intent myIntent = new Intent(this, HelloArActivity.class);

			ReceiverModel readerModel = ReceiverModel.getInstance();
			GPSEpoch epoch = readerModel.getEpoch();
			Coordinate init = null;
			Coordinate target = null;

			if (epoch != null) {
				init = epoch.getCoordinate();
			}
			ConvertAndFormat.getInstance().toCWSGrid(init);

			if (SurveySettings.getInstance().getTarget() != null) {
				target = SurveySettings.getInstance().getTarget().getCooordinate().clone();
			}

			if(target != null)
			{
				ConvertAndFormat.getInstance().toCWSGrid(target);
			}

			// Deltas are target minus current position per axis. Example: target (105, 210, 12)
			// and position (100, 200, 10) give dX 5, dY 10, dZ 2, sent with both absolute
			// positions. Without both points the AR screen starts with no extras.
			if(init != null && target != null)
			{
				double dX = target.c[0] - init.c[0];
				double dY = target.c[1] - init.c[1];
				double dZ = target.c[2] - init.c[2];
				
				myIntent.putExtra("dX", dX);
				myIntent.putExtra("dY", dY);
				myIntent.putExtra("dZ", dZ);
				myIntent.putExtra("TargetX", target.c[0]);
				myIntent.putExtra("TargetY", target.c[1]);
				myIntent.putExtra("TargetZ", target.c[2]);
				myIntent.putExtra("InitX", init.c[0]);
				myIntent.putExtra("InitY", init.c[1]);
				myIntent.putExtra("InitZ", init.c[2]);
				
				JobDB.getInstance().getSurveyPoints();
				JobDB.getInstance().getDesignPoints();
				new ArrayList<SelectedPoint>();
				this.startActivity(myIntent);
			}
			else
			{
				this.startActivity(myIntent);
			}
		}

		// The AR branch has no return of its own, so its item also reaches the base handler.
		return super.onOptionsItemSelected(item);
	}
		
	/**
	 * Maps a popup item to a survey button and an offset type and saves them. Plain survey types
	 * and stakeout types use offset type 0, the six offset methods use 1 to 6, and stakeout items
	 * also switch the stakeout kind in the settings.
	 */
	public void onMenuItemClickAction(MenuItem item) {
		SurveySettings st = SurveySettings.getInstance();
		SurveyButton nsave = SurveyButton.OFF;
		int offset_type = 0;
		if (item.getItemId() == com.eldenia.survey.R.id.offsetPoint || item.getItemId() == com.eldenia.survey.R.id.offsetTrajectory || item.getItemId() == com.eldenia.survey.R.id.offsetFastTrajectory) {
			if (item.getItemId() == com.eldenia.survey.R.id.offsetPoint) {
				nsave = SurveyButton.POINT;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetTrajectory) {
				nsave = SurveyButton.TRAJECTORY;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetFastTrajectory) {
				nsave = SurveyButton.FAST_TRAJECTORY;
			}
			// Stored offset points are cleared on every selection, so a new offset always starts
			// without earlier picks.
			st._offset_type = 0;
			st._offset_p1 = null;
			st._offset_p2 = null;
		} else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutPoint || item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutLine
				|| item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutSurface) {
			if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutPoint) {
				st.setPointStakeoutMode();
				nsave = SurveyButton.STAKEOUT_POINT;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutLine) {
				st.setLineStakeoutMode();
				nsave = SurveyButton.STAKEOUT_LINE;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetStakeoutSurface) {
				st.setSurfaceStakeoutMode();
				nsave = SurveyButton.STAKEOUT_SURFACE;
			}
			st._offset_type = 0;
			st._offset_p1 = null;
			st._offset_p2 = null;
		} else {
			if (item.getItemId() == com.eldenia.survey.R.id.offsetOffLine) {
				nsave = SurveyButton.OFFSET_OFF_LINE;
				offset_type = 1;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetAlongLine) {
				nsave = SurveyButton.OFFSET_ALONG_LINE;
				offset_type = 2;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetIntersection) {
				nsave = SurveyButton.OFFSET_INTERSECTION;
				offset_type = 3;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetTraverse) {
				nsave = SurveyButton.OFFSET_TRAVERSE;
				offset_type = 4;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetPerpendicular) {
				nsave = SurveyButton.OFFSET_PERPENDICULAR;
				offset_type = 5;
			} else if (item.getItemId() == com.eldenia.survey.R.id.offsetAverage) {
				nsave = SurveyButton.OFFSET_AVERAGE;
				offset_type = 6;
			}
			st._offset_type = offset_type;
			st._offset_p1 = null;
			st._offset_p2 = null;
		}
		st._surveyButton = nsave;
		st.saveSettings(this);
	}

	
	
	/**
	 * Shows or hides drawer entries for the current device and build. Example: with a TS device
	 * the TS group is shown and the device, RTK, post-processing and receiver groups are hidden;
	 * nav_ts_measure is visible only when the build has TS and the device is not TS.
	 */
	public void updateNavigationDrawlerMenu() {
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		Menu m = navigationView.getMenu();
		// Each item is looked up and checked for null first, so menus that lack an entry are left
		// alone.
		if(m != null) {
			boolean isTs = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

			if(m.findItem(R.id.nav_ts_measure) != null) {
				m.findItem(R.id.nav_ts_measure).setVisible(JMTBranches.hasTS() && !isTs);

			}
			if(m.findItem(R.id.nav_device_group) != null) {
				m.findItem(R.id.nav_device_group).setVisible(!isTs);
			}
			if(m.findItem(R.id.nav_ts_group) != null) {
				m.findItem(R.id.nav_ts_group).setVisible(isTs);
			}
			if(m.findItem(R.id.nav_rtk_group) != null) {
				m.findItem(R.id.nav_rtk_group).setVisible(!isTs);
			}
			if(m.findItem(R.id.nav_jpp_group) != null) {
				// The JPP group needs a non-TS device and one of the three receiver-model flags
				// kept by the base class.
				m.findItem(R.id.nav_jpp_group).setVisible(!isTs && (_isTriumph3 || _isTriumph3NR || _isTriumph1MPlus));

			}
			if(m.findItem(R.id.nav_post_proc_group) != null) {
				m.findItem(R.id.nav_post_proc_group).setVisible(!isTs);

			}
			if(m.findItem(R.id.nav_receiver_group) != null) {
				m.findItem(R.id.nav_receiver_group).setVisible(!isTs);
			}
			if (m.findItem(R.id.nav_exchange) != null) {
				m.findItem(R.id.nav_exchange).setVisible(JMTBranches.hasExchange());
			}
			if (m.findItem(R.id.nav_dealer_map) != null) {
				m.findItem(R.id.nav_dealer_map).setVisible(JMTBranches.hasDealerMap());
			}
			if (m.findItem(R.id.nav_quick_grid) != null) {
				m.findItem(R.id.nav_quick_grid).setVisible(JMTBranches.hasQuickGrid());
			}

		}
	}

	/**
	 * Starts the screen for the chosen drawer entry. Entries that need the receiver go through
	 * isConnected or isConnectedAndLicenced, which show a toast and skip the action when the check
	 * fails.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_wizard) {
			runWizard();
		}
		else if (id == R.id.nav_postproc) {
			if(isConnectedAndLicenced())
				runSurveyPP();
		} else if (id == R.id.nav_wizard) {
			if(isConnectedAndLicenced())
				runWizard();
		}
		else if (id == R.id.nav_project) {
			runJobs();
		} else if (id == R.id.nav_cs) {
			runCSes();
		} else if (id == R.id.nav_localize) {
			runLocalize();
		} else if (id == R.id.nav_catalog) {
			runCatalog();
		} else if (id == R.id.nav_codes) {
			runCodes();
		} else if (id == R.id.nav_cogo) {
			runCoGo();
		} else if (id == R.id.nav_postproc) {
			if(isConnectedAndLicenced())
				runSurveyPP();
		} else if (id == R.id.nav_receiver_files) {
			if(isConnectedAndLicenced())
				runReceiverFileManager();
		} else if (id == R.id.nav_process) {
			runProcess();
		} else if (id == R.id.nav_rtkrover) {
			if(isConnectedAndLicenced())
				runRTKRover();
		} else if (id == R.id.nav_rtkbase) {
			runRTKBase();
		} else if (id == R.id.nav_jppprover) {
			if(isConnectedAndLicenced())
				runJPPPRover();
		} else if (id == R.id.nav_satellites) {
			if(isConnected())
				runSatellites();
		} else if (id == R.id.nav_corrections) {
			if(isConnected())
				runCorrections();
		} else if (id == R.id.nav_power) {
			if(isConnected())
				runPower();
		} else if (id == R.id.nav_compass_levels_calibration) {
			// Calibration shows its own toast and returns before the drawer is closed, so the
			// drawer stays open in that case.
			if(!isConnected()) {
				showToastLong(R.string.receiver_is_not_connected);
			    return true;
			}
			runCalibrate();
		} else if (id == R.id.nav_control) {
			if(isConnected())
				runResets();
		} else if (id == R.id.nav_terminal) {
			if(isConnected())
				runTerminal();
		} else if (id == R.id.nav_reconnectwifi) {
			if(isConnected())
				runReconnectToWifi();
		}else if (id == R.id.nav_radio) {
			runRadioScreen();
		} else if (id == R.id.nav_ts_exchange) {
			runTSExchange();
		} else if (id == R.id.nav_rangefinder) {
			if(isConnected())
				runLaserRangeFinder();
		} else if (id == R.id.nav_duo_quattro) {
			if(isConnected())
				runQuattro();
		} else if (id == R.id.nav_spectrum) {
			if(isConnected())
				runSpectrum();
		} else if (id == R.id.nav_jtip) {
			runJTip();
		} else if (id == R.id.nav_quick_grid) {
			if(isConnectedAndLicenced())
				runQuickGrid();
		} else if (id == R.id.nav_dealer_map) {
			runDealerMap();
		} else if (id == R.id.nav_stakeout_report) {
			runStakeoutReport();
		} else if (id == R.id.nav_ts_measure) {
			if(isConnectedAndLicenced())
				runTSMeasure();
		} else if (id == R.id.nav_settings) {
			runSettings();
		} else if (id == R.id.nav_nmea) {
			runNMEAOutput();
		} else if (id == R.id.nav_export) {
			runExport();
		} else if (id == R.id.nav_import) {
			runImport();
		} else if (id == R.id.nav_exchange) { 
			runExchange();
		} else if (id == R.id.nav_justinlinkserver) { 
			runJustinLinkServerSettings();
		} else if (id == R.id.nav_user_manual) { 
			runUserManual();
		} else if (id == R.id.nav_ts_station) {
			if(isConnectedAndLicenced())
				runStationQuick();
		} else if (id == R.id.nav_ts_resection) {
			if(isConnectedAndLicenced())
				runStationResection();
		} else if (id == R.id.nav_geoids) {
			runGeoids();
		} else if (id == R.id.nav_exit) {
			runExit();
		}
		
		// In every other case the drawer is closed and the selection is reported as handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Without the startup menu, back from the points list returns to the map unless the app
		// was started on the list; every other case uses the base class's alternative back
		// handling.
		boolean passMenu = isStartupWithMenu();
		if (!passMenu) {
			if (_mode == LastMode.Mode.POINTS && !_initialPoints) {
				switchToMapSurvey();
			} else {
				 super.onBackPressed2();
			}
			return;
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// With the menu, back first closes an open drawer and only then leaves.
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A survey or stakeout map fragment gets the key first; the base class handles it only if the
	 * fragment does not.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);

		if (fragment != null && fragment instanceof SurveyOnMapFragment) {
			SurveyOnMapFragment fr = (SurveyOnMapFragment)fragment;
			if(fr.onKeyUp(keyCode, event)) {
				return true;
			}
		} else if (fragment != null && fragment instanceof StakeoutOnMapFragment) {
			StakeoutOnMapFragment fr = (StakeoutOnMapFragment)fragment;
			if(fr.onKeyUp(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);

		if (fragment != null && fragment instanceof SurveyOnMapFragment) {
			SurveyOnMapFragment fr = (SurveyOnMapFragment)fragment;
			if(fr.onKeyDown(keyCode, event)) {
				return true;
			}
		} else if (fragment != null && fragment instanceof StakeoutOnMapFragment) {
			StakeoutOnMapFragment fr = (StakeoutOnMapFragment)fragment;
			if(fr.onKeyDown(keyCode, event)) {
				return true;
			}
		}

        // Volume-down and D-pad-down toggle the touch lock when the setting allows it; the key is
        // then consumed so the volume does not change.
        boolean isLockKey = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
		if(isLockKey) {
            SurveySettings st = SurveySettings.getInstance();
            if(st.iUseVolumeButtonToLockScreenTouch()) {
            	TextView lock = findViewById(R.id.textLockScreen);
                if(st.isScreenLocked()) {
                    st.unlockScreen();
					JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenUnlocked");
					if(lock != null) {
						lock.setVisibility(View.GONE);
					}
                } else {
                    st.lockScreen();
					JavadRingtoneManager.getInstance().playSettingsRingtone("General.screenLocked");
					// The lock label is brought to the front so it shows above the map and
					// controls while the lock is on.
					if(lock != null) {
						lock.bringToFront();
						lock.setVisibility(View.VISIBLE);
					}
                }
                return true;
            }
        }

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the offset and survey-type popup anchored on the action button. The PopupMenu field
	 * mPopup is reached by reflection and setForceShowIcon(true) is called on it; if that fails,
	 * the error is printed and the menu appears without icons.
	 */
	public boolean showOffsetMenu2() {
		View anchorView = getActionButton();

		PopupMenu popupMenu = new PopupMenu(this, anchorView);

		// force the popup to show item icons
		try {
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The menu resource matches the theme so the icons contrast with the background.
		popupMenu.inflate(ThemeUtils.isBlackTheme() ? com.eldenia.survey.R.menu.offsets2_with_stakeout_dark : com.eldenia.survey.R.menu.offsets2_with_stakeout);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SurveySettings st = SurveySettings.getInstance();
				// The previous button is saved before onMenuItemClickAction overwrites it.
				// surveyTypeChanged then receives the new button as its first argument and the
				// previous one as its second.
				SurveyButton surveyButtonTemp = st._surveyButton;
				onMenuItemClickAction(item);
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = fragmentManager.findFragmentById(R.id.points_or_survey);
				
				surveyTypeChanged(st._surveyButton, surveyButtonTemp);
				return true;
			}
		});

		popupMenu.show();
		return true;
	}
	
	/**
	 * Hides or shows the status bar together with the survey bar, stakeout bar and stakeout text
	 * table, skipping any of them the layout lacks.
	 */
	@Override
	public void hideSurveyStakeoutControlsToDraw(boolean hide)
	{
		if(hide)
		{
			hideStatusBarOnly();
		}
		else
		{
			showStatusBarOnly();
		}
		
		View surveying_bar = findViewById(R.id.surveying_bar);
		if(surveying_bar != null)
			surveying_bar.setVisibility(hide ? View.GONE : View.VISIBLE);
		
		View stakeout_bar = findViewById(R.id.stakeout_bar);
		if(stakeout_bar != null)
			stakeout_bar.setVisibility(hide ? View.GONE : View.VISIBLE);	
		
		View stakeoutTexts = findViewById(R.id.tableStakeoutTexts);
		if(stakeoutTexts != null)
			stakeoutTexts.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void hideStatusBarOnly()
	{
		View statusBar = findViewById(R.id.statusBar);
		if(statusBar != null)
			statusBar.setVisibility(View.GONE);
	}
	
	@Override
	public void showStatusBarOnly()
	{
		View statusBar = findViewById(R.id.statusBar);
		if(statusBar != null)
			statusBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Any fragment other than the points list is removed at once. Allowing state loss lets this
	 * happen after the state is saved, and an exception from the immediate execution is only
	 * printed.
	 */
	public void hideSurveyOrStakeoutBar()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		Fragment fragment = fragmentManager.findFragmentById(R.id.points_or_survey);
		if (fragment != null && !(fragment instanceof PointsFragment)) {
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			try {
				fragmentManager.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// INVISIBLE rather than GONE keeps the level view's space in the layout.
		View surveyOfSt = findViewById(R.id.levelView);
		if(surveyOfSt != null)
			surveyOfSt.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing without a licence or on the points screen. It re-adds the survey or stakeout
	 * fragment when the container is empty, for example after hideSurveyOrStakeoutBar, and
	 * otherwise refreshes the name and description views.
	 */
	public void showSurveyOrStakeoutBar()
	{
		if(!_isLicensed)
			return;
		
		if(_mode == LastMode.Mode.POINTS)
		{
			return;
		}
		
		boolean isStakeout = false;
		if(_mode == LastMode.Mode.STAKEOUTONMAP || _mode == LastMode.Mode.STAKEOUT) {
			isStakeout = true;
		}
		SurveySettings st = SurveySettings.getInstance();
		// In stakeout with the survey button still on POINT, the button is changed to the matching
		// stakeout kind, checked in the order surface, line, point.
		if(isStakeout && st._surveyButton == SurveyButton.POINT) {
			if(st.isSurfaceStakeout())
				st._surveyButton = SurveyButton.STAKEOUT_SURFACE;
			else if(st.isLineStakeout())
				st._surveyButton = SurveyButton.STAKEOUT_LINE;
			else if(st.isPointStakeout())
				st._surveyButton = SurveyButton.STAKEOUT_POINT;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment pointsOrSurvey = fragmentManager.findFragmentById(R.id.points_or_survey);
		
		if (pointsOrSurvey == null) {
			// The new fragment follows the settings' stakeout flag, not _mode, and always uses the
			// map variant.
			pointsOrSurvey = st.isStakeout() ? new StakeoutOnMapFragment() : new SurveyOnMapFragment();
			fragmentManager.beginTransaction().add(R.id.points_or_survey, pointsOrSurvey).commitAllowingStateLoss();
			try {
				fragmentManager.executePendingTransactions();
			} catch (Exception e){
				e.printStackTrace();
			}
			setOnActionLongClickListener();
		} else
		if (pointsOrSurvey instanceof BaseSurveyStakeoutFragmentWithMapAndImport) {
			BaseSurveyStakeoutFragmentWithMapAndImport fr = (BaseSurveyStakeoutFragmentWithMapAndImport) pointsOrSurvey;
			fr.showOrHideNameViewDescription(this);
		}
		if(_mapHandler != null) {
			_mapHandler.mapTools_updateInterfaceAndPosition();
		}
	}

	
	/**
	 * oldSurvey is true when the container holds a StakeoutOnMapFragment; the assignment on the
	 * stakeout branch shows that StakeoutWithoutMapFragment is also such a fragment. oldStake
	 * tests whether the first argument is a stakeout button.
	 */
	@Override
	public void surveyTypeChanged(SurveyButton osave, SurveyButton nsave) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.points_or_survey);
		boolean oldSurvey = fragment instanceof StakeoutOnMapFragment;
		boolean oldStake = osave == SurveyButton.STAKEOUT_POINT || osave == SurveyButton.STAKEOUT_LINE || osave == SurveyButton.STAKEOUT_SURFACE;
		SurveySettings st = SurveySettings.getInstance();
		boolean newSurvey = st._surveyStakeoutOnMap;
		// Example: from the popup, choosing STAKEOUT_LINE while a survey map fragment is shown
		// gives oldStake true and oldSurvey false, so a stakeout fragment replaces it and the mode
		// becomes STAKEOUTONMAP or STAKEOUT according to the on-map setting.
		if (oldStake && !oldSurvey) {
			StakeoutOnMapFragment surveyWOMapFrag = newSurvey ? new StakeoutOnMapFragment() : new StakeoutWithoutMapFragment();
			fragmentManager.beginTransaction().replace(R.id.points_or_survey, surveyWOMapFrag).commit();
			fragmentManager.executePendingTransactions();

			setAndSaveMode(newSurvey ? LastMode.Mode.STAKEOUTONMAP : LastMode.Mode.STAKEOUT);
			setOnActionLongClickListener();
			if(_mapHandler != null) {
				_mapHandler.setStakeoutMode(true);
			}
		} else if (oldSurvey && !oldStake) {
			SurveyOnMapFragment surveyWOMapFrag = newSurvey ? new SurveyOnMapFragment() : new SurveyWithoutMapFragment();
			fragmentManager.beginTransaction().replace(R.id.points_or_survey, surveyWOMapFrag).commit();
			fragmentManager.executePendingTransactions();
			
			setAndSaveMode(newSurvey ? LastMode.Mode.SURVEYONMAP : LastMode.Mode.SURVEY);
			setOnActionLongClickListener();
			if(_mapHandler != null) {
				_mapHandler.setStakeoutMode(false);
			}
		}

		// Surface triangles are loaded when the settings are now in surface stakeout and the
		// second argument is not STAKEOUT_SURFACE, and cleared in the opposite case; when both
		// agree nothing is loaded or cleared.
		SurveySettings ms = SurveySettings.getInstance();
        boolean oldS = nsave == SurveySettings.SurveyButton.STAKEOUT_SURFACE;
        boolean newS = ms.isSurfaceStakeout();
        if ((oldS && !newS) || (newS && !oldS)) {
            if (newS) {
				JobDB.getInstance().loadSurfaceTriangles();
			} else if (oldS) {
				JobDB.getInstance().clearSurfaceTriangles();
			}
			if (_mapHandler != null) {
				_mapHandler.updateStakeoutMap();
			}
        }
		// The fragment is looked up again because the branches above may have replaced it; then
		// the next point name is generated and any pending map action is cleared.
		Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);

		if (pointsOrSurvey != null && pointsOrSurvey instanceof OnSurveyTypeChangeListener) {
			((OnSurveyTypeChangeListener)pointsOrSurvey).surveyTypeChanged(osave, nsave);
		}
		ms.generateNextPointOrTrajectoryName();
		if(_mapHandler != null) {
			_mapHandler.clearActiveAction();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful result for request 5 or 1024 counts as a finished import and skips all the
		// other handling below.
		if(resultCode == RESULT_OK && (requestCode == 5 || requestCode == 1024)) {
			importCompleted(true, null);
			return;
		}
		// Request 7 (jobs): when the job changed, the next name continues from the last trajectory
		// for trajectory buttons and from the last point otherwise, and the map markers are
		// reloaded.
		if(requestCode == 7) { // jobs
			if (resultCode == RESULT_OK && data.hasExtra("JobChanged")) {
				boolean isJobChanged = data.getBooleanExtra("JobChanged", false);
				if (isJobChanged) {
					JobDB db = JobDB.getInstance();
					SurveySettings st = SurveySettings.getInstance();

					st._pointName = st._surveyButton == SurveySettings.SurveyButton.TRAJECTORY || st._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY ? db.getLastTrajectoryName() : db.getLastPointName();
					if (_mapHandler != null) {
						_mapHandler.resetPointsAndMarkers();
					}
				}
			}
		}
		
		if(data != null && data.hasExtra("RefreshMap")) {
			if(_mapHandler != null) {
				_mapHandler.resetPointsAndMarkers();
			}
		}
		
		// Request 31 (organize view) only sets flags here; onResume applies them.
		if(requestCode == 31) { // organize view
			checkAfterOrganizeView();
		}
		
		// Request 125 stores the point chosen in the selection screen as the reference point.
		if(requestCode == 125 && resultCode == RESULT_OK) { // reference point selected
			SelectedPoint basePoint = SelectPoint2Activity.getSelectedPoint();
			SurveySettings st = SurveySettings.getInstance();
			st._reference_point = basePoint;
		}
		
		// Request 47 (layer manager) saves the map settings to the job and redraws the maps,
		// clearing map points when the result asks for refreshed layers.
		if(requestCode == 47) // layer manager
		{
			saveMapSettingsToJob();
			if(_mapHandler != null) {
				_mapHandler.updateMaps(false, this);
			}
			
			if(data != null && data.hasExtra("RefreshLayers") && data.getBooleanExtra("RefreshLayers", false)) {
				if(_mapHandler != null) {
					_mapHandler.clearMapPoints();
				}
			}
		}
		
		// Request 9 (settings): a map change redraws the maps, an organize-view change sets the
		// rebuild flags, and a changed start screen finishes the activity.
		if(requestCode == 9){ // settings
			if(SettingsFragment.isMapChanged()) {
				saveMapSettingsToJob();
				if(_mapHandler != null) {
					_mapHandler.updateMaps(false, this);
				}
			}
			if(SettingsFragment.isOrganizeViewChanged()) {
				checkAfterOrganizeView();
			}
			if(SettingsFragment.isStartAtChanged()) {
				this.finish();
			}
		}
		
		// If the handler handles a layer-manager result, the map fragments refresh their name and
		// description views and the method returns before the result reaches the container
		// fragment.
		if(_mapHandler != null) {
			boolean done = _mapHandler.onActivityResult(requestCode, resultCode, data);
			if(done && requestCode == 47) {
				Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
				if (pointsOrSurvey != null && pointsOrSurvey instanceof SurveyOnMapFragment) {
					((SurveyOnMapFragment) pointsOrSurvey).showOrHideNameViewDescription(this);
				}
				if (pointsOrSurvey != null && pointsOrSurvey instanceof StakeoutOnMapFragment) {
					((StakeoutOnMapFragment) pointsOrSurvey).showOrHideNameViewDescription(this);
				}
				return;
			}
		}
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if(fragment != null)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		
		// After the jobs screen, the maps are redrawn only when a CAD map fragment is shown or the
		// provider is DXF.
		if(requestCode == 7) {
			Fragment map = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
			if((map != null && map instanceof JavadTeighaMapFragment) || MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF) {
				if(_mapHandler != null) {
					_mapHandler.updateMaps(false, this);
				}
			}
		}
	}

	/**
	 * Passes the update on to the container fragment when it listens for setting-button changes.
	 */
	@Override
	public void updateSurveyingInformation() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (fragment != null && fragment instanceof UpdateSettingButtonListener) {
			((UpdateSettingButtonListener) fragment).updateSurveyingInformation();
		}
	}

	/**
	 * DWG import is not handled here and always reports false.
	 */
	@Override
	public boolean importDwg(String fileName, boolean organizeForSpeed, int importObjectType) {
		return false;
	}

	@Override
	public void prepareForDwgImport() {
		// When the map shows the CAD fragment, the provider setting is changed and the handler
		// replaces the map fragment; pending transactions are run so the swap is complete before
		// the import starts.
		Fragment mapFr = getSupportFragmentManager().findFragmentById(com.eldenia.survey.R.id.map);
		if(mapFr instanceof JavadTeighaMapFragment ) {
			MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.GOOGLE);
			if(_mapHandler != null) {
				_mapHandler.setMapFragment();
			}
			getSupportFragmentManager().executePendingTransactions();
		}
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored values of "2" for these two import preferences are reset to "1" before every DWG
		// import.
		if (preference.getString("Dwg.ImportObjects", "").equals("2")) {
			SharedPreferences.Editor e = preference.edit();
			e.putString("Dwg.ImportObjects", "1");
			e.commit();
		}
		
		if (preference.getString("Import.ImportObjects", "").equals("2")) {
			SharedPreferences.Editor e = preference.edit();
			e.putString("Import.ImportObjects", "1");
			e.commit();
		}
		
	}

	/**
	 * From the points list, importing is refused while survey or base points are shown, and the
	 * object-type argument is 1 for the TS view and 0 otherwise. Any other screen passes 3 and
	 * sets _isInImport.
	 */
	@Override
	public void runImport()
	{
		int importObjectForDwg;
		Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if(pointsOrSurvey != null && pointsOrSurvey instanceof PointsFragment) {
			PointsFragment list = (PointsFragment)pointsOrSurvey;
			
			if(list.isShowSurvey() || list.isShowBases()) //don't import Survey and Bases points
			{
				showToastLong(__("You can't import Survey points!") + "\n" + __("Please, switch to design or TS points from top menu to import data!"));
				return;
			}
			
			if(list.isShowTS())
				importObjectForDwg = 1;
			else
				importObjectForDwg = 0;
		}
		else
		{
			_isInImport = true;
			importObjectForDwg = 3;
		}

		JavadImport handler = new JavadImport(this, this);
		handler.startImport(false, importObjectForDwg, new StoreDataImportInterfaceToJob());
	}

	/**
	 * Does nothing when the layout has no status bar. Otherwise it shows the container and the
	 * bar, and the survey fragment adjusts the text colour to the map underneath.
	 */
	public void showStatusBar()
	{
		View statusBar = findViewById(R.id.statusBar);
		if(statusBar == null) return;
		SurveySettings.getInstance();
		
		View surveyStakeoutWithoutMap = findViewById(R.id.status_bar_container);
		if (surveyStakeoutWithoutMap != null) {		
			if (surveyStakeoutWithoutMap instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout)surveyStakeoutWithoutMap;
				layout.setVisibility(View.VISIBLE);
			}
			else if (surveyStakeoutWithoutMap instanceof FrameLayout) {
				FrameLayout layout = (FrameLayout)surveyStakeoutWithoutMap;
				layout.setVisibility(View.VISIBLE);
			}
		}
			
		statusBar.setVisibility(View.VISIBLE);

		Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (pointsOrSurvey != null) {
			if (pointsOrSurvey instanceof BaseSurveyStakeoutFragmentWithMapAndImport) {
				BaseSurveyStakeoutFragmentWithMapAndImport fr = (BaseSurveyStakeoutFragmentWithMapAndImport) pointsOrSurvey;
				fr.setStatusBarTextColorDependsOnMap(this);
			}
		}
	}

	/**
	 * Refreshes the text held by the base class, then writes it into the drawer header.
	 */
	@Override
	public void updateVersionText() {
		super.updateVersionText();
		versionTextChanged();
	}

	/**
	 * The three strings come from the first three entries of the version array when it is
	 * non-empty; a null or empty array leaves all three blank.
	 */
	public void versionTextChanged() {
		String title1 = _versionText != null && _versionText.length > 0 ? _versionText[0] : "";
		String title2 = _versionText != null && _versionText.length > 0 ? _versionText[1] : "";
		String title3 = _versionText != null && _versionText.length > 0 ? _versionText[2] : "";

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		View headerView = navigationView.getHeaderView(0);

		TextView versionTxt = (TextView) headerView.findViewById(R.id.nav_header_version_info);

		versionTxt.setText("Javad Mobile Tools\n" + title1);
		Button version = (Button) headerView.findViewById(R.id.nav_header_textView);

		version.setText(title2 + "\n" + title3);
	}

	/**
	 * From the points list, a nonzero export-objects setting exports all survey points for PNEZ,
	 * and the selected points plus drawing objects for other formats; otherwise only the
	 * selection. Other screens ask the map handler, and with neither an empty array is returned.
	 */
	@Override
	public ExportDataset[] getSelectedItemsForExport() {
		Fragment pointsOrSurvey = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (pointsOrSurvey != null && pointsOrSurvey instanceof PointsFragment) {
			PointsFragment list = (PointsFragment)pointsOrSurvey;
			if(_export != null && _export._exportObjects != 0) {
				if(_export.exportType == ExportDelegate.ExportFormat.PNEZ) {
					return new ExportDataset[] { new ExportDataset("Points", JobDB.getInstance().getSurveyPoints())};
				}
				else {
					return new ExportDataset[] { new ExportDataset("Points", list.getSelectedItemsForExport()), new ExportDataset("Drawing", JobDB.getInstance().getComplexObjects())};
				}
			}
			else
			{
				return new ExportDataset[] { new ExportDataset("Points", list.getSelectedItemsForExport())};				
			}
		}
		
		if(_mapHandler != null) {
			return _mapHandler.getSelectedItemsForExport();
		}
		return new ExportDataset[] {};
	}

	/**
	 * Opens survey settings through the container fragment when it supports that.
	 */
	@Override
	public void showSurveySettings() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		
		if (fragment != null && fragment instanceof ShowSurveySettingsInterface) {
			((ShowSurveySettingsInterface) fragment).showSurveySettings();
		}
	}

	/**
	 * This method and the three below pass drawing and zoom requests to the map handler and do
	 * nothing when no map screen is active.
	 */
	@Override
	public void addTriangleToMap(double[] point) {
		if(_mapHandler != null) {
			_mapHandler.addTriangleToMap(point);
		}
	}

	@Override
	public void addComplexToMap(int id, double[] points, boolean isPolygon) {
		if(_mapHandler != null) {
			_mapHandler.addComplexToMap(id, points, isPolygon);
		}
	}

	@Override
	public void addComplexToMap(int id, double[] points, boolean isPolygon, int cadColor) {
		if(_mapHandler != null) {
			_mapHandler.addComplexToMap(id, points, isPolygon, cadColor);
		}
	}
	
	@Override
	public void zoomTo(MapItem cadItem)
	{
		if(_mapHandler != null) {
			_mapHandler.zoomTo(cadItem);
		}
	}

	//Message handling from watch
	@Override
	public boolean handleWatchMessageEvent(MessageEvent messageEvent) {
		// The base class sees the watch message first. Both survey paths click the action button
		// of a survey map fragment and are reported as handled even when no fragment reacted.
		if(super.handleWatchMessageEvent(messageEvent)) return true;

		final String path = messageEvent.getPath();

		if(path.equals("/startSurvey") || path.equals("/stopSurvey")) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if (fragment != null && fragment instanceof SurveyOnMapFragment) {
				SurveyOnMapFragment f = (SurveyOnMapFragment) fragment;
				f.getActionButton().performClick();
			}
			if (fragment != null && fragment instanceof StakeoutOnMapFragment) {
				StakeoutOnMapFragment f = (StakeoutOnMapFragment) fragment;
			}
			return true;
		}
		return false;
	}

	/**
	 * Reports whether the receiver is working and shows a device-specific not-connected toast when
	 * it is not.
	 */
	public boolean isConnected() {
		boolean connected = ReceiverModel.getInstance().isWorking();
		if(!connected) {
			ShowToastLong(ReceiverModel.isJMATE() ? R.string.jmate_is_not_connected_string : R.string.receiver_is_not_connected);
		}
		return connected;
	}

	/**
	 * Needs both connection and licence; when neither holds, only the not-connected toast appears.
	 */
	public boolean isConnectedAndLicenced() {
		boolean connected = ReceiverModel.getInstance().isWorking();
		if(!connected) {
			ShowToastLong(ReceiverModel.isJMATE() ? R.string.jmate_is_not_connected_string : R.string.receiver_is_not_connected);
		} else if(!_isLicensed) {
			ShowToastLong(__("Receiver is not licensed!"));
		}                         
		return connected && _isLicensed;
	}

	/**
	 * Silent version used where a missing connection must only change the layout, not notify the
	 * user.
	 */
	public boolean isConnectedAndLicencedWithoutToast() {
		boolean connected = ReceiverModel.getInstance().isWorking();

		return connected && _isLicensed;
	}

	/**
	 * Any mode other than STAKEOUT goes through switchFrame to STAKEOUTONMAP; from SURVEYONMAP
	 * this saves the mode without swapping fragments, as described at switchFrame. The target then
	 * goes to a stakeout map fragment, and surveyTypeChanged runs with POINT as the second
	 * argument.
	 */
	@Override
	public void setTargetFromMap(SelectedPoint target) {
		if (_mode != LastMode.Mode.STAKEOUT) {
			switchFrame(LastMode.Mode.STAKEOUTONMAP);
		}
		
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
		if (fragment != null && fragment instanceof StakeoutOnMapFragment) {
			((StakeoutOnMapFragment)fragment).setTargetFromMap(target);
		}
		SurveySettings st = SurveySettings.getInstance();
		surveyTypeChanged(st._surveyButton, SurveyButton.POINT);
	}

	/**
	 * In landscape, the status bar layout is inflated into the toolbar and the toolbar is set
	 * again as the action bar.
	 */
	@Override
	public void setupActionBar() {
		super.setupActionBar();
		Toolbar toolbar = findViewById(com.eldenia.utils.R.id.toolbar);
		toolbar.getContext().setTheme(R.style.StatusSimple);
		
		if(isScreenLandscape()){
			Context context = JavadActivity.getActiveContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			toolbar.addView(inflater.inflate(R.layout.status_bar, toolbar, false));
			setSupportActionBar(toolbar);
		}
	}
	
	/**
	 * A long press on the action button opens the offset popup while no survey runs. During a
	 * survey it turns on point confirmation and stops the survey.
	 */
	public void setOnActionLongClickListener()
	{
		View view = getActionButton();
		if(view != null) {
			view.setOnLongClickListener(new View.OnLongClickListener() {					
	    		public boolean onLongClick(View view2) {		
	    			SurveyModel m = SurveyModel.getInstance();
	    			if(m.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED) {
	    				return showOffsetMenu2();
	    			} else {
	                	SurveySettings st = SurveySettings.getInstance();
	    				// _isClearConfirmPointSurvey is set only when confirmation was off before,
	    				// recording that it was turned on by this long press.
	    				if(!st._isConfirmPointSurvey) {
	    					st._isClearConfirmPointSurvey = true;
	    				}
	                	st._isConfirmPointSurvey = true;
	                	
	                	final boolean isWriteDebug = SurveyDebug.shouldWriteSurveyDebug();
						if(isWriteDebug)
						{
							SurveyDebug.writeSurveyDebug("before stopSurvey HomeMapActivity buttonAction.setOnLong");
						}
						SurveyModel.getInstance().stopSurvey();
	    			}				
	    			
	    			return true;
	    		}
	    	});
		}

		// The swipe listener is created once and reused on each call; turning gestures off drops
		// it and detaches it from the texts layout.
		SurveySettings st = SurveySettings.getInstance();
		View l = findViewById(R.id.layoutTexts);
		if(l != null) {
			if(st.isHandleGestures()) {
				if (_swipeListener == null) {
					_swipeListener = new OnSwipeTouchListener(this) {
						@Override
						public void onSwipeDown() {
							SurveySettings st = SurveySettings.getInstance();
							if(st._surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_BOTTOM) {
								if(st._showAditionalView) {
									View additionalView = findViewById(R.id.tableLayoutAdditionalViews);
									additionalView.setVisibility(View.GONE);
									st._showAditionalView = false;
								} else {
									if(st._showMoreSurveyControls) {
										View frameLayoutTS2 = findViewById(R.id.layoutAntennaSettings);
										frameLayoutTS2.setVisibility(View.GONE);
										st._showMoreSurveyControls = false;
									} else {
										return;
									}
								}
							}
							else if(st._surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_TOP) {
								if(!st._showMoreSurveyControls) {
									View frameLayoutTS2 = findViewById(R.id.layoutAntennaSettings);
									frameLayoutTS2.setVisibility(View.VISIBLE);
									st._showMoreSurveyControls = true;
								} else {
									if(st._showAditionalView) {
										return;
									} else {
										View additionalView = findViewById(R.id.tableLayoutAdditionalViews);
										additionalView.setVisibility(View.VISIBLE);
										st._showAditionalView = true;
									}
								}
							} else {
								return;
							}
							st.saveSettings(null);
						}

						@Override
						public void onSwipeUp() {
							SurveySettings st = SurveySettings.getInstance();
							if (st._surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_BOTTOM) {
								if (!st._showMoreSurveyControls) {
									View frameLayoutTS2 = findViewById(R.id.layoutAntennaSettings);
									frameLayoutTS2.setVisibility(View.VISIBLE);
									st._showMoreSurveyControls = true;
								} else {
									if(st._showAditionalView) {
										return;
									} else {
										View additionalView = findViewById(R.id.tableLayoutAdditionalViews);
										additionalView.setVisibility(View.VISIBLE);
										st._showAditionalView = true;
									}
								}
							} else if (st._surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_TOP) {
								if (st._showAditionalView) {
									View additionalView = findViewById(R.id.tableLayoutAdditionalViews);
									additionalView.setVisibility(View.GONE);
									st._showAditionalView = false;
								} else {
									if(st._showMoreSurveyControls) {
										View frameLayoutTS2 = findViewById(R.id.layoutAntennaSettings);
										frameLayoutTS2.setVisibility(View.GONE);
										st._showMoreSurveyControls = false;
									} else {
										return;
									}
								}
							} else {
								return;
							}
							st.saveSettings(null);
						}
					};
				}
				l.setOnTouchListener(_swipeListener);
			} else {
				_swipeListener = null;
				l.setOnTouchListener(null);
			}
		}
	}
	
	/**
	 * Compares current settings with the values captured before the organize screen and sets flags
	 * for onResume. It never clears them itself, so changes from several screens add up until the
	 * next resume.
	 */
	public void checkAfterOrganizeView() {
		SurveySettings st = SurveySettings.getInstance();

		if (st._surveyStakeoutOnMap != _prevSurveyStakeoutOnMap) {
			_needChangeSurveyFrame = true; //need rebuild screen, switch between map and list
		}

		if (st._surveyControlOrientation != _prevSurveyControlOrientation) {
			_needRelocateControls = true; //location of SurveyControlsToDraw should be changed
		}

		if (st._translucentControls != _prevTransfluency ||	st._showDescriptionView != _prevUseDescriptions || st._showCodeView != _prevUseCodes) {
			 _needChangeSurveyControls = true; //background, descriptions, icons
		}
	}

	/**
	 * Finishes this instance on the UI thread and then queues the start of a new one.
	 */
	@Override
	public void relaunchActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeMapActivity.this.finish();
				HomeMapActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent activity = new Intent(HomeMapActivity.this, HomeMapActivity.class);
						HomeMapActivity.this.startActivity(activity);
					}
				});
			}
		});
	}

	/**
	 * After a job is opened, the map markers are reloaded from it.
	 */
	@Override
	public void jobOpened() {
		if (_mapHandler != null) {
			_mapHandler.resetPointsAndMarkers();
		}
	}

	/**
	 * The markers are reloaded only when both a job and a catalog name are set, the points list is
	 * refreshed when it is shown, and the stored RTK base parameters are always reset.
	 */
	@Override
	public void updateAfterJobOrCatalogChange() {
		if(_mapHandler != null && _jobname != null && _catalogname != null) {
			_mapHandler.resetPointsAndMarkers();
		}
		
		if(_mode == LastMode.Mode.POINTS) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_or_survey);
			if(fragment != null && fragment instanceof PointsFragment)
			{
				((PointsFragment)fragment).doRefresh();
			}
		}
		
		//reset previous rtk base parameters
		SurveyModel.getInstance().resetPreviousRTKBaseParameters();
	}

	/**
	 * Creates and initialises the handler only once; later calls just rebind it to this activity.
	 */
	public void setMapHandler() {
		if (_mapHandler == null) {
			_mapHandler = new MapHandler(this);
			_mapHandler.onCreate();
		} else {
			_mapHandler.setActivity(this);
		}		
	}

	/**
	 * Applies the licence result in survey and stakeout modes. With a licence the status bar and
	 * survey fragment are shown; without one the fragment is removed and, in modes without a map,
	 * the action button is hidden. Map modes then refresh the map tools.
	 */
	@Override
	public void updateAfterCheckOAFOnMainThread() {
		LastMode.Mode ftype = _mode;
		if(ftype == LastMode.Mode.SURVEYONMAP || ftype == LastMode.Mode.STAKEOUTONMAP || ftype == LastMode.Mode.SURVEY || ftype == LastMode.Mode.STAKEOUT) {			
			if(BaseHomeActivity._isLicensed) {
				showStatusBar();
				showSurveyOrStakeoutBar();
			}
			else
			{
				hideSurveyOrStakeoutBar();
				if(_mode == LastMode.Mode.SURVEY || _mode == LastMode.Mode.STAKEOUT)
				{
					View view = getActionButton();
					if(view != null)
					{
						view.setVisibility(View.GONE);
					}					
				}
			}
			
			ftype = _mode;
			if (ftype == LastMode.Mode.SURVEYONMAP || ftype == LastMode.Mode.STAKEOUTONMAP) {
				if(_mapHandler != null) {
					_mapHandler.mapTools_updateInterfaceAndPosition();
				}
			}
		}
	}

}
