/*
 * Builds the home screen of the app as a grid of icon tiles, each row pairing a drawable with a
 * title string, and dispatches a tap on a tile to the matching run method inherited from
 * BaseHomeActivity. Which table feeds the grid depends on the selected bottom-navigation tab, or,
 * without tabs, on whether the surveying device is a GNSS receiver. ImageAdapter hides
 * branch-disabled tiles by recording their raw indexes in the _SKIP_ fields, and both getCount and
 * getIdsForPosition read those fields to map visible positions back to table rows. Tiles are
 * greyed out and made unclickable from connection, licence and receiver-model flags. Connection
 * callbacks, theme changes and tab switches all end in updateGridView or invalidateViews, so every
 * tile is redrawn and its enabled state is checked again.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;

public class HomeActivity extends BaseHomeActivity
{
	/**
	 * Full tile table used without tabs when ReceiverModel reports a GNSS receiver. Each row is
	 * {drawable id, string id}. The string id in column 1 is the key that the click handler,
	 * isEnabled, getView and setSkipIds compare against, and row order is grid order. The skip
	 * logic in getIdsForPosition assumes that jppprover, quick_grid, exchange and dealer_map rows
	 * appear in that order; here they sit at indexes 5, 11, 19 and 39.
	 */
	public Integer IdsGNSS[][] = {
    { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
    { R.drawable.ic_surveypoints_main, R.string.home_title_points },
    { R.drawable.ic_catalog_main, R.string.home_title_catalog },
    { R.drawable.ic_codes_main, R.string.home_title_codes },
	{ R.drawable.ic_rtkrover3_main, R.string.home_title_rtkrover },
	{ R.drawable.ic_rtkrover2_main, R.string.home_title_jppprover },
    { R.drawable.ic_rtkbase2_main, R.string.home_title_rtkbase },
    { R.drawable.ic_rtksurvey_main, R.string.home_title_survey_rtk },
    { R.drawable.ic_stake2_main, R.string.home_title_stakeout },
    { R.drawable.ic_coordinates2_main, R.string.home_title_cs },
    { R.drawable.ic_localize_main, R.string.home_title_localize },
    { R.drawable.ic_q_grid_main, R.string.home_title_quick_grid },
    { R.drawable.ic_geoids_main, R.string.home_title_geoids },
    { R.drawable.ic_cogo_main, R.string.home_title_cogo },
    { R.drawable.ic_settings2_main, R.string.home_title_settings },
	{ R.drawable.ic_wizard_main, R.string.home_title_wizard },
	{ R.drawable.ic_reconnectwifi_main, R.string.home_title_reconnectwifi },
	{ R.drawable.ic_export_main, R.string.home_title_export },
	{ R.drawable.ic_import_main, R.string.home_title_import },
	{ R.drawable.ic_exchange_main, R.string.home_title_exchange },
	{ R.drawable.cut_sheet, R.string.home_title_stakeout_report },
	{ R.drawable.ic_postproc2_main, R.string.home_title_survey_pp },
    { R.drawable.ic_filemanager_main, R.string.home_title_filemanager },
	{ R.drawable.ic_process_main, R.string.home_title_process },
	{ R.drawable.ic_services_main, R.string.home_title_justinlink_server },
	{ R.drawable.ic_satellites_main, R.string.home_title_satellites },
	{ R.drawable.ic_corrections_main, R.string.home_title_corrections },
	{ R.drawable.ic_battery_main, R.string.home_title_power },
	{ R.drawable.ic_calibrate_main, R.string.home_title_calibrate },
	{ R.drawable.ic_laser_main, R.string.home_title_rangefinder },
	{ R.drawable.ic_total_station2_main, R.string.home_title_ts_exchange },
	{ R.drawable.ic_smarttip_main, R.string.home_title_jtip },
	{ R.drawable.ic_radio_main, R.string.home_title_radio },
	{ R.drawable.ic_terminal_main, R.string.home_title_terminal },
	{ R.drawable.ic_reset_main, R.string.home_title_resets },
	{ R.drawable.ic_nmea_main, R.string.home_title_nmea },
	{ R.drawable.ic_quattro_main, R.string.home_title_quattro },
	{ R.drawable.ic_spectrum_main, R.string.home_title_spectrum },
	{ R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
	{ R.drawable.ic_dealer_map2_main, R.string.home_title_dealer_map },
	{ R.drawable.ic_exit_main, R.string.home_title_exit },
    };
	
	/**
	 * Tile table used without tabs when the surveying device is not a GNSS receiver. It has the
	 * same {drawable, string} row layout, and its quick_grid, exchange and dealer_map rows are at
	 * indexes 10, 14 and 21, in the order that getIdsForPosition checks them.
	 */
	public Integer IdsTS[][] = {
    { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
    { R.drawable.ic_surveypoints_main, R.string.home_title_points },
    { R.drawable.ic_catalog_main, R.string.home_title_catalog },
    { R.drawable.ic_codes_main, R.string.home_title_codes },
    { R.drawable.ic_ts_start_station_quick_main, R.string.home_title_start_station_quick },
    { R.drawable.ts_start_station_resection2, R.string.home_title_start_station_resection },
    { R.drawable.ic_tssurvey_main, R.string.home_title_survey },
    { R.drawable.ic_stake2_main, R.string.home_title_stakeout },
    { R.drawable.ic_coordinates2_main, R.string.home_title_cs },
    { R.drawable.ic_localize_main, R.string.home_title_localize },
    { R.drawable.ic_q_grid_main, R.string.home_title_quick_grid },
    { R.drawable.ic_geoids_main, R.string.home_title_geoids },
	{ R.drawable.ic_export_main, R.string.home_title_export },
	{ R.drawable.ic_import_main, R.string.home_title_import },
	{ R.drawable.ic_exchange_main, R.string.home_title_exchange },
	{ R.drawable.cut_sheet, R.string.home_title_stakeout_report },
	{ R.drawable.ic_cogo_main, R.string.home_title_cogo },
	{ R.drawable.ic_settings2_main, R.string.home_title_settings },
	{ R.drawable.ic_smarttip_main, R.string.home_title_jtip },
	{ R.drawable.ic_services_main, R.string.home_title_justinlink_server },
	{ R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
	{ R.drawable.ic_dealer_map_main, R.string.home_title_dealer_map },
	{ R.drawable.ic_terminal_main, R.string.home_title_terminal },
	{ R.drawable.ic_exit_main, R.string.home_title_exit },
    };

	/**
	 * Rows shown for tab 1 of the grouped menu. These are job, data, coordinate-system and file
	 * exchange entries, plus the wizard, the manual and exit.
	 */
	public Integer Ids_Project_GNSS[][] = {
    { R.drawable.ic_jobs2_main, R.string.home_title_jobs },
    { R.drawable.ic_surveypoints_main, R.string.home_title_points },
    { R.drawable.ic_catalog_main, R.string.home_title_catalog },
    { R.drawable.ic_codes_main, R.string.home_title_codes },
    { R.drawable.ic_coordinates2_main, R.string.home_title_cs },
    { R.drawable.ic_geoids_main, R.string.home_title_geoids },
    { R.drawable.ic_localize_main, R.string.home_title_localize },
    { R.drawable.ic_settings2_main, R.string.home_title_settings },
	{ R.drawable.ic_export_main, R.string.home_title_export },
	{ R.drawable.ic_import_main, R.string.home_title_import },
	{ R.drawable.ic_exchange_main, R.string.home_title_exchange },
	{ R.drawable.cut_sheet, R.string.home_title_stakeout_report },
	{ R.drawable.ic_wizard_main, R.string.home_title_wizard },
	{ R.drawable.ic_usermanual_main, R.string.home_title_usermanual },
	{ R.drawable.ic_dealer_map_main, R.string.home_title_dealer_map },
	{ R.drawable.ic_exit_main, R.string.home_title_exit },
    };

	/**
	 * Rows shown for tab 2 of the grouped menu. Most of them are enabled only while a receiver is
	 * connected, as decided in ImageAdapter.isEnabled.
	 */
	public Integer Ids_Device_GNSS[][] = {
	    { R.drawable.ic_rtkrover3_main, R.string.home_title_rtkrover },
	    { R.drawable.ic_rtkrover2_main, R.string.home_title_jppprover },
	    { R.drawable.ic_rtkbase2_main, R.string.home_title_rtkbase },
	    { R.drawable.ic_filemanager_main, R.string.home_title_filemanager },
		{ R.drawable.ic_radio_main, R.string.home_title_radio },
		{ R.drawable.ic_terminal_main, R.string.home_title_terminal },
		{ R.drawable.ic_reset_main, R.string.home_title_resets },
		{ R.drawable.ic_nmea_main, R.string.home_title_nmea },
		{ R.drawable.ic_calibrate_main, R.string.home_title_calibrate },
		{ R.drawable.ic_quattro_main, R.string.home_title_quattro },
		{ R.drawable.ic_spectrum_main, R.string.home_title_spectrum },
    };

	/**
	 * Rows shown for tab 3 of the grouped menu. The cogo row also appears in the tab 4 table, so
	 * the same tile is reachable from two tabs.
	 */
	public Integer Ids_Survey_GNSS[][] = {
	    { R.drawable.ic_rtksurvey_main, R.string.home_title_survey_rtk },
	    { R.drawable.ic_stake2_main, R.string.home_title_stakeout },
        { R.drawable.ic_postproc2_main, R.string.home_title_survey_pp },
        { R.drawable.ic_cogo_main, R.string.home_title_cogo },
        { R.drawable.ic_satellites_main, R.string.home_title_satellites },
        { R.drawable.ic_corrections_main, R.string.home_title_corrections },
        { R.drawable.ic_battery_main, R.string.home_title_power },
    };

	/**
	 * Rows shown for tab 4 of the grouped menu.
	 */
	public Integer Ids_Tools_GNSS[][] = {
	    { R.drawable.ic_cogo_main, R.string.home_title_cogo },
	    { R.drawable.ic_q_grid_main, R.string.home_title_quick_grid },
	    { R.drawable.ic_process_main, R.string.home_title_process },
	    { R.drawable.ic_services_main, R.string.home_title_justinlink_server },
	    { R.drawable.ic_reconnectwifi_main, R.string.home_title_reconnectwifi },
	    { R.drawable.ic_laser_main, R.string.home_title_rangefinder },
	    { R.drawable.ic_total_station2_main, R.string.home_title_ts_exchange },
	    { R.drawable.ic_smarttip_main, R.string.home_title_jtip },
    };

	/**
	 * Picks the table that currently backs the grid. Tabs 1 to 4 return their own table. Index 0,
	 * and any value above 4, falls through to the device check, which returns IdsGNSS for a GNSS
	 * receiver and IdsTS for anything else.
	 */
	public Integer[][] getIds()
	{
		if(_selectedTabIndex>0) {
			if(_selectedTabIndex==1) return Ids_Project_GNSS;
			if(_selectedTabIndex==2) return Ids_Device_GNSS;
			if(_selectedTabIndex==3) return Ids_Survey_GNSS;
			if(_selectedTabIndex==4) return Ids_Tools_GNSS;
		}
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
			return IdsGNSS;
		} else {
			return IdsTS;
		}
	}
	
	/**
	 * Converts a visible grid position into a table row by stepping over each hidden row that lies
	 * at or before it. Each check runs on the already shifted position, so the hidden indexes must
	 * be in ascending order in the same order as the checks. Example in IdsGNSS with quick_grid
	 * (11) and exchange (19) hidden: position 18 becomes 19 after the first check and 20 after the
	 * second, which is the stakeout_report row. Position 10 is below both and stays at
	 * jobs-through-localize row 10.
	 */
	public Integer[] getIdsForPosition(int position)
	{
		Integer[][] ids = getIds();
		if(_SKIP_JPPP_ROVER>=0 && position>=_SKIP_JPPP_ROVER) position++;
		if(_SKIP_QUICK_GRID>=0 && position>=_SKIP_QUICK_GRID) position++;
		if(_SKIP_EXCHANGE_POSITION>=0 && position>=_SKIP_EXCHANGE_POSITION) position++;
		if(_SKIP_TS_POSITION>=0 && position>=_SKIP_TS_POSITION) position++;
		if(_SKIP_DEALER_POSITION>=0 && position>=_SKIP_DEALER_POSITION) position++;
		Integer[] ret = ids[position];
		return ret;
	}
	
	/**
	 * Static, so the first visible grid position saved in onPause survives the activity being
	 * destroyed and recreated, and onResume scrolls back to it.
	 */
	public static int _positionGridView = 0;
	/**
	 * Static, so the chosen tab is kept across instances. setTabs3 normalises it at creation, and
	 * the bottom navigation listener changes it.
	 */
	public static int _selectedTabIndex = 1;// 0 - without tabs, old design; 1 - project; 2 - device; 3 - survey; 4 - tools
	/**
	 * Created in onCreate after setTabs3 has fixed the tab index. It stays null if onCreate
	 * returned early on exit, and the later uses check for that.
	 */
	public ImageAdapter _imageadapter;
	/**
	 * The five _SKIP_ fields hold the raw table index of a row hidden for this branch, or -1 when
	 * nothing is hidden. setSkipIds rewrites them. getCount and getIdsForPosition must read the
	 * same values, or positions and count disagree.
	 */
	public int _SKIP_JPPP_ROVER = -1;
	public int _SKIP_EXCHANGE_POSITION = -1;
	public int _SKIP_TS_POSITION = -1;
	public int _SKIP_DEALER_POSITION = -1;
	public int _SKIP_QUICK_GRID = -1;

	@Override
	public int getActionBarHeight()
	{
		// A phone-sized screen in portrait gets a fixed height of 87. Every other screen keeps the
		// base class value.
		if(!isScreenLandscape() && isVerySmallScreen()) return 87;
		return super.getActionBarHeight();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base onCreate takes the layout id and sets activity_home as the content view.
		super.onCreate(savedInstanceState, R.layout.activity_home);
		
		// When the app is exiting, the method stops before any view is looked up or wired.
		// onResume then sees the same flag and finishes the activity.
		if(MainActivity._isExit) return;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
		// Must run before the adapter is built, because the ImageAdapter constructor calls
		// setSkipIds, which reads _selectedTabIndex through getIds.
		setTabs3();

		GridView gridview = (GridView) findViewById(R.id.gridview);
		// Phones in portrait are forced to four columns. Tablets and landscape screens keep the
		// column count from the layout.
		if (!ScreenSizeUtils.isTablet(this) && !ScreenSizeUtils.isScreenLandscape(this)) {
			int cssize = 4;
			gridview.setNumColumns(cssize);
		}
		_imageadapter = new ImageAdapter(this, ThemeUtils.getTheme());
		gridview.setAdapter(_imageadapter);

		// AbsListView only reports a tap when the adapter's isEnabled returns true for that
		// position, so greyed-out tiles never reach this handler.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Goes through the same position-to-row mapping as getView, so the action always
				// matches the label that is drawn.
				Integer[] currIds = getIdsForPosition(position);

				// The first branch whose string id matches wins. Any id that has no branch does
				// nothing.
				if(currIds!=null && currIds.length>=2) {
					int currAct = currIds[1];
					if(currAct==R.string.home_title_survey_pp) {
						runSurveyPP();
					} else
					if(currAct==R.string.home_title_rtkrover) {
						runRTKRover();
					} else
					if(currAct==R.string.home_title_jppprover) {
						runJPPPRover();
					} else
					if(currAct==R.string.home_title_rtkbase || currAct==R.string.home_title_rtkbase) {
						runRTKBase();
					} else
					if(currAct==R.string.home_title_rtk_work || currAct==R.string.home_title_survey_rtk) {
						runRTKSurvey();
					} else
					if(currAct==R.string.home_title_stakeout) {
						runRTKStakeout();
					} else
					if(currAct==R.string.home_title_map) {
						runMap();
					} else
					if(currAct==R.string.home_title_satellites) {
						runSatellites();
					} else
					if(currAct==R.string.home_title_corrections) {
						runCorrections();
					} else
					if(currAct==R.string.home_title_power) {
						runPower();
					} else 
					if(currAct==R.string.home_title_filemanager) {
						runReceiverFileManager();
					} else 
					if(currAct==R.string.home_title_process) {
						runProcess();
					} else 
					if(currAct==R.string.home_title_catalog) {
						runCatalog();
					} else 
					if(currAct==R.string.home_title_codes) {
						runCodes();
					} else 
					if(currAct==R.string.home_title_points) {
						runPoints();
					} else 
					if(currAct==R.string.home_title_survey_points) {
						runSurveyPoints();
					} else 
					if(currAct==R.string.home_title_design_points) {
						runDesignPoints();
					} else 
					if(currAct==R.string.home_title_ts_points) {
						runTSPoints();
					} else 
					if(currAct==R.string.home_title_stakeout_report) {
						runStakeoutReport();
					} else 
					if(currAct==R.string.home_title_export) {
						runExport();
					} else 
					if(currAct==R.string.home_title_import) {
						runImport();
					} else 
					if(currAct==R.string.home_title_exchange) {
						runExchange();
					} else 
					if(currAct==R.string.home_title_rtkbases) {
						runRTKBases();
					} else 
					if(currAct==R.string.home_title_rtkbase) {
						runRTKBase();
					} else 
					if(currAct==R.string.home_title_jobs) {
						runJobs();
					} else 
					if(currAct==R.string.home_title_cs) {
						runCSes();
					} else 
					if(currAct==R.string.home_title_localize) {
						runLocalize();
					} else 
					if(currAct==R.string.home_title_quick_grid) {
						runQuickGrid();
					} else 
					if(currAct==R.string.home_title_geoids) {
						runGeoids();
					} else 
					if(currAct==R.string.home_title_cogo) {
						runCoGo();
					} else 
					if(currAct==R.string.home_title_quattro) {
						runQuattro();
					} else 
					if(currAct==R.string.home_title_spectrum) {
						runSpectrum();
					} else 
					if(currAct==R.string.home_title_radio) {
						runRadioScreen();
					} else 
					if(currAct==R.string.home_title_ts_exchange) {
						runTSExchange();
					} else 
					if(currAct==R.string.home_title_rangefinder) {
						runLaserRangeFinder();
					} else 
					if(currAct==R.string.home_title_calibrate) {
						runCalibrate();
					} else 
					if(currAct==R.string.home_title_resets) {
						runResets();
					} else 
					if(currAct==R.string.home_title_terminal) {
						runTerminal();
					} else 
					if(currAct==R.string.home_title_reconnectwifi) {
						runReconnectToWifi();
					} else 
					if(currAct==R.string.home_title_jtip) {
						runJTip();
					} else 
					if(currAct==R.string.home_title_jmate) {
						runJMate();
					} else
					if(currAct==R.string.home_title_total_station_measure) {
						runTSMeasure();
					} else 
					if(currAct==R.string.home_title_justinlink_server) {
						runJustinLinkServerSettings();
					} else 
					if(currAct==R.string.home_title_wizard) {
						runWizard();
					} else 
					if(currAct==R.string.home_title_usermanual) {
						runUserManual();
					} else 
					if(currAct==R.string.home_title_settings) {
						runSettings();
					} else 
					if(currAct==R.string.home_title_jcommunity) {
						runJCommunity();
					} else 
					if(currAct==R.string.home_title_spoofing) {
						runSpoofing();
					} else 
					if(currAct==R.string.home_title_survey) {
						runRTKSurvey();
					} else 
					if(currAct==R.string.home_title_start_station_quick) {
						runStationQuick();
					} else 
					if(currAct==R.string.home_title_start_station_resection) {
						runStationResection();
					} else 
					if(currAct==R.string.home_title_nmea) {
						runNMEAOutput();
					} else 
					if(currAct==R.string.home_title_dealer_map) {
						runDealerMap();
					} else 
					if(currAct==R.string.home_title_exit) {
						runExit();
					}
				}
			}
		});

		// The version button doubles as an entry point to receiver information.
		// updateVersionButtonText fills in its label.
		Button btnVersion = (Button)findViewById(R.id.text_version);
		btnVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				runInfoReceiver();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The base class inflates the home menu resource into the given menu.
		return super.onCreateOptionsMenu(menu, R.menu.home);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The base class prepares the menu first, and the connect and disconnect items are then
		// forced into the action bar. Either item may be missing from the menu, so each is
		// null-checked.
		boolean result = super.onPrepareOptionsMenu(menu);
		MenuItem itemDisconnect = menu.findItem(R.id.buttonDisconnect);
		MenuItem itemConnect = menu.findItem(R.id.buttonConnect);
		if(itemDisconnect!=null) itemDisconnect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(itemConnect!=null) itemConnect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return result;
	}

	/**
	 * Inner adapter that reads the outer activity's tables, skip fields and connection flags
	 * directly. It has no data of its own beyond the context and the theme it was built with.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		public Context mContext;
		/**
		 * The theme id captured at construction. onResume compares it with the current theme to
		 * decide whether the activity has to be restyled.
		 */
		public int mTheme;
	    
	    public ImageAdapter(Context c, int theme)
	    {
	        mContext = c;
	        mTheme = theme;
	        // The skip indexes are computed once here. After that they change only through
	        // updateGridView.
	        setSkipIds();
	    }

		/**
		 * Returns true when the given theme differs from the one this adapter was built with.
		 */
		public boolean isDifferentTheme(int theme)
		{
			if(mTheme == theme) return false;
			return true;
		}

	    @Override
	    public boolean isEnabled(int position)
	    {
	    	// Decides both the greyed look in getView and whether a tap is delivered. Any position
	    	// that maps to a row without two entries counts as disabled.
	    	Integer[] currIds = getIdsForPosition(position);
			if(currIds!=null && currIds.length>=2) {
		    	int currAct = currIds[1];
		    	boolean isConnected = false;
		    	// The local isConnected needs both a connection and a licence. Some checks below
		    	// use the bare _isConnected field, which needs only a connection.
		    	if(_isConnected && _isLicensed) isConnected = true;
		    	
	    		// Calibration needs a connection plus compass and level sensors, either in the
	    		// receiver or in the controller, as reported by SurveySettings.
	    		if(currAct==R.string.home_title_calibrate) return _isConnected && (SurveySettings.getInstance().isCompassAndLevelsAvailableInReceiver() || 
	    				SurveySettings.getInstance().isCompassAndLevelsAvailableInController());
	    		if(currAct==R.string.home_title_resets) return _isConnected && _isGNSS;
	    		if(currAct==R.string.home_title_quattro || currAct==R.string.home_title_duo)
	    			return isConnected && (_isQuattro || _isDuo);
	    		if(currAct==R.string.home_title_spectrum)
	    			return isConnected && (_isTriumph3 || _isOmega);
	    		if(currAct==R.string.home_title_terminal) return _isConnected;
	    		if(currAct==R.string.home_title_map) return _isLicensed;
	    		// JPPP rover availability depends only on the receiver model flags, so the tile
	    		// can be enabled even while disconnected.
	    		if(currAct==R.string.home_title_jppprover) return _isTriumph3 || _isTriumph3NR || _isTriumph1MPlus;
	    		// Total-station measure is disabled outright for a branch that has JMATE and S910
	    		// but no TS. Otherwise it needs connection and licence only when isJMTR() is true,
	    		// and is enabled when it is false.
	    		if(currAct==R.string.home_title_total_station_measure) {
	    			if(!JMTBranches.hasTS() && JMTBranches.hasJMATE() && JMTBranches.hasS910()) return false;
	    			if(isJMTR()) return isConnected;
	    			else return true;
	    		}
	    		// These rows are always enabled and work offline. Every row not named above or in
	    		// this list, for example stakeout, RTK survey or satellites, falls to the else
	    		// branch and needs both a connection and a licence.
	    		if(currAct==R.string.home_title_process || currAct==R.string.home_title_rtkbase || currAct==R.string.home_title_rtkrover ||
	    			currAct==R.string.home_title_survey_points || currAct==R.string.home_title_design_points ||
	    			currAct==R.string.home_title_ts_points ||
	    			currAct==R.string.home_title_points || currAct==R.string.home_title_rtkbases || currAct==R.string.home_title_stakeout_report ||
	    			currAct==R.string.home_title_jobs || currAct==R.string.home_title_cs || currAct==R.string.home_title_localize ||
	    			currAct==R.string.home_title_geoids || currAct==R.string.home_title_catalog || currAct==R.string.home_title_codes ||
	    			currAct==R.string.home_title_radio || currAct==R.string.home_title_ts_exchange ||
	    			currAct==R.string.home_title_justinlink_server || 
	    			currAct==R.string.home_title_usermanual || currAct==R.string.home_title_exit || currAct==R.string.home_title_cogo ||
	    			currAct==R.string.home_title_jcommunity || currAct==R.string.home_title_import || currAct==R.string.home_title_export ||
	    			currAct==R.string.home_title_settings || currAct==R.string.home_title_dealer_map || currAct==R.string.home_title_exchange ||
	    			currAct==R.string.home_title_jmate || currAct==R.string.home_title_jtip) {
	    			return true;
	    		} else return isConnected;
		    }
	    	return false;
	    }

	    /**
	     * Rebuilds the hidden-row indexes for the table that getIds currently returns. It must be
	     * called again whenever the tab or the device type changes.
	     */
	    public void setSkipIds()
	    {
	    	Integer[][] ids = getIds();
	    	
	    	// All five fields are reset first, so an index from a previous table can never survive
	    	// into the new one.
	    	_SKIP_JPPP_ROVER = -1;
	    	_SKIP_EXCHANGE_POSITION = -1;
	    	_SKIP_TS_POSITION = -1;
	    	_SKIP_DEALER_POSITION = -1;
	    	_SKIP_QUICK_GRID = -1;
	    	
	    	// If a title appeared twice in a table, the later index would overwrite the earlier
	    	// one.
	    	for(int i=0; i<ids.length; i++) {
	    		if(ids[i][1]==R.string.home_title_jppprover)
	    			_SKIP_JPPP_ROVER = i;
	    		if(ids[i][1]==R.string.home_title_exchange)
	    			_SKIP_EXCHANGE_POSITION = i;
	    		if(ids[i][1]==R.string.home_title_total_station_measure)
	    			_SKIP_TS_POSITION = i;
	    		if(ids[i][1]==R.string.home_title_dealer_map)
	    			_SKIP_DEALER_POSITION = i;
	    		if(ids[i][1]==R.string.home_title_quick_grid)
	    			_SKIP_QUICK_GRID = i;
	    	}
			// The JPPP skip is cleared unconditionally, so the jppprover tile is never hidden.
			// Whether it is usable is left to isEnabled.
			_SKIP_JPPP_ROVER = -1;
	    	// A hidden row is revealed again when the branch supports the feature. A row is
	    	// therefore hidden only when it is in the table and JMTBranches reports the feature
	    	// missing.
	    	if(JMTBranches.hasTS() || JMTBranches.hasJMATE())
	    		_SKIP_TS_POSITION = -1;
	    	if(JMTBranches.hasExchange())
	    		_SKIP_EXCHANGE_POSITION = -1;
	    	if(JMTBranches.hasDealerMap())
	    		_SKIP_DEALER_POSITION = -1;
	    	if(JMTBranches.hasQuickGrid())
	    		_SKIP_QUICK_GRID = -1;
	    }
	    
	    /**
	     * Subtracts one tile for each active skip index. Example: IdsGNSS has 41 rows, and with
	     * quick_grid and exchange hidden the grid shows 39.
	     */
	    public int getCount()
	    {
			int ids_count = getIds().length;
	    	if(_SKIP_JPPP_ROVER>=0) ids_count--;
	    	if(_SKIP_QUICK_GRID>=0) ids_count--;
	    	if(_SKIP_EXCHANGE_POSITION>=0) ids_count--;
	    	if(_SKIP_TS_POSITION>=0) ids_count--;
	    	if(_SKIP_DEALER_POSITION>=0) ids_count--;
	    	return ids_count;
	    }

	    /**
	     * Returns null because nothing calls getItem here; the click handler and getView look rows
	     * up through getIdsForPosition instead.
	     */
	    public Object getItem(int position)
	    {
	        return null;
	    }

	    public long getItemId(int position)
	    {
	        return position;
	    }

	    /**
	     * A new cell is inflated from grid_item on every call.
	     */
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View grid;
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        grid = inflater.inflate(R.layout.grid_item, parent, false);
	        
	        TextView textView = (TextView) grid.findViewById(R.id.grid_item_text);
	        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_item_image);
	        
	    	Integer[] currIds = getIdsForPosition(position);
			if(currIds!=null && currIds.length>=2) {
		    	int imgId = currIds[0];
		    	int textId = currIds[1];
		    	
		    	// The single quattro row shows one of three labels, depending on whether the
		    	// connected receiver is flagged as Quattro, Duo or neither.
		    	if(textId==R.string.home_title_quattro) {
		    		if(_isQuattro)
		    			textId = R.string.home_title_quattro;
		    		else
		    		if(_isDuo)
		    			textId = R.string.home_title_duo;
		    		else
		    			textId = R.string.home_title_quatro_duo;
		    	}
		    	
		    	// On very small screens, shorter strings replace the corrections and rangefinder
		    	// labels.
		    	if(isVerySmallScreen()) {
				    if(textId==R.string.home_title_corrections)
				    	textId = R.string.home_title_corrections_small;
				    if(textId==R.string.home_title_rangefinder)
				    	textId = R.string.home_title_rangefinder_small;
		    	}
		    	
		    	// The RTK survey tile is relabelled as JPPP survey while _isJPPP is set. Tap
		    	// handling still keys on the original string id from the table.
		    	if(textId==R.string.home_title_survey_rtk && _isJPPP) {
		    		textId = R.string.home_title_survey_jppp;
		    	}
		    	
				textView.setText(getString(textId));

				boolean isEnabled = isEnabled(position);
				// Text colours: enabled is black on a light theme and white on the black theme;
				// disabled is grey 192 on a light theme and grey 92 on the black theme.
				int textColor = Color.rgb(0, 0, 0);
				if(!isEnabled) {
					if(!isBlackTheme()) textColor = Color.rgb(192, 192, 192);
					else textColor = Color.rgb(92, 92, 92);
				} else if(isBlackTheme()) {
					textColor = Color.rgb(255, 255, 255);
				}
				textView.setTextColor(textColor);
				
				// Icons are swapped for their theme-specific variants only in branches that have
				// the white/black menu. Other branches draw the table drawable as it is.
				if(JMTBranches.hasWhiteBlackMenu())
					imgId = selectBlackOrWhiteIcon(imgId);
				imageView.setImageResource(imgId);
				// The filter is cleared when the tile is enabled, because a view could otherwise
				// keep a dimming filter set on an earlier pass.
				if(isEnabled) imageView.setColorFilter(null);
				else {
					// Disabled icons are lightened toward near-white on a light white/black-menu
					// theme. Otherwise setColorFilter(int) lays a translucent black over them
					// using the SRC_ATOP mode.
					if(!isBlackTheme() && JMTBranches.hasWhiteBlackMenu())
						imageView.setColorFilter(Color.argb(192, 252, 252, 252), PorterDuff.Mode.LIGHTEN);
					else
						imageView.setColorFilter(Color.argb(100, 0, 0, 0));
				}
			}
	        // extra bottom padding for the items of the last row
	        GridView gridView = (GridView)parent;
	        // Example: 39 tiles in 4 columns give rcount = ceil(9.75) = 10, so positions 36 to 38
	        // (36/4 = 9) are in the last row and get 100 pixels of bottom padding.
	        int count = gridView.getNumColumns();
	        int rcount = (int)Math.ceil((float)getCount()/(float)count);
	        if(position/count == rcount-1) {
		        grid.setPadding(0, 0, 0, 100);
	        }
	        return grid;
	    }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(MainActivity._isExit) {
			finish();
			return;
		}

		// The shared status bar updater is re-attached on every resume, since another activity may
		// have taken it while this one was paused.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);
		int textColor = 0xFFFFFFFF;
		// Status bar text is white, except black for the isPeterUI branch on a light theme.
		if(JMTBranches.isPeterUI() && !ThemeUtils.isBlackTheme()) textColor = 0xFF000000;
		_status_bar_updater.setStatusBarTextColor(textColor);
		
		updateVersionText();
		updateVersionButtonText();

		// When the theme changed while the activity was away, ThemeUtils restyles the activity.
		// Otherwise the adapter's cached theme would keep the old look.
		if(_imageadapter!=null && _imageadapter.isDifferentTheme(ThemeUtils.getTheme()))
			ThemeUtils.changeToTheme(this, ThemeUtils.getTheme());

		// Position 0 is skipped because that is where a new grid already starts.
		if(_positionGridView>0) {
			GridView gridview = (GridView)findViewById(R.id.gridview);
			gridview.setSelection(_positionGridView);
		}

        updateConnectionInfo();
	}

	@Override
	public void onPause()
	{
		GridView gridview = (GridView)findViewById(R.id.gridview);
		// The scroll position is saved before closeActivity and the superclass pause run.
		_positionGridView = gridview.getFirstVisiblePosition();
		
		closeActivity();
		super.onPause();
	}
	
    /**
     * Maps a table drawable to its themed variant. isWhite is false only on a light theme with the
     * white/black menu. When isWhite is true the _dark drawable is returned, and otherwise the
     * _white drawable. Because getView calls this only when hasWhiteBlackMenu is true, the black
     * theme gets _dark icons and a light theme gets _white ones. Example: ic_stake2_main on the
     * black theme gives ic_stake2_main_dark. A drawable with no branch is returned unchanged.
     */
    public int selectBlackOrWhiteIcon(int icon)
    {
    	boolean isWhite = true;
    	if(!isBlackTheme() && JMTBranches.hasWhiteBlackMenu()) isWhite = false;
		if(icon==R.drawable.ic_jobs_main) {
			if(isWhite) return R.drawable.ic_jobs_main_dark;
			return R.drawable.ic_jobs_main_white;
		} else if(icon==R.drawable.ic_jobs2_main) {
			if(isWhite) return R.drawable.ic_jobs2_main_dark;
			return R.drawable.ic_jobs2_main_white;
		} else if(icon==R.drawable.ic_surveypoints_main) {
			if(isWhite) return R.drawable.ic_surveypoints_main_dark;
			return R.drawable.ic_surveypoints_main_white;
		} else if(icon==R.drawable.ic_catalog_main) {
			if(isWhite) return R.drawable.ic_catalog_main_dark;
			return R.drawable.ic_catalog_main_white;
		} else if(icon==R.drawable.ic_codes_main) {
			if(isWhite) return R.drawable.ic_codes_main_dark;
			return R.drawable.ic_codes_main_white;
		} else if(icon==R.drawable.ic_rtkrover_main) {
			if(isWhite) return R.drawable.ic_rtkrover_main_dark;
			return R.drawable.ic_rtkrover_main_white;
		} else if(icon==R.drawable.ic_rtkrover2_main) {
			if(isWhite) return R.drawable.ic_rtkrover2_main_dark;
			return R.drawable.ic_rtkrover2_main_white;
		} else if(icon==R.drawable.ic_rtkrover3_main) {
			if(isWhite) return R.drawable.ic_rtkrover3_main_dark;
			return R.drawable.ic_rtkrover3_main_white;
		} else if(icon==R.drawable.ic_rtkbase_main) {
			if(isWhite) return R.drawable.ic_rtkbase_main_dark;
			return R.drawable.ic_rtkbase_main_white;
		} else if(icon==R.drawable.ic_rtkbase2_main) {
			if(isWhite) return R.drawable.ic_rtkbase2_main_dark;
			return R.drawable.ic_rtkbase2_main_white;
		} else if(icon==R.drawable.ic_rtksurvey_main) {
			if(isWhite) return R.drawable.ic_rtksurvey_main_dark;
			return R.drawable.ic_rtksurvey_main_white;
		} else if(icon==R.drawable.ic_stake_main) {
			if(isWhite) return R.drawable.ic_stake_main_dark;
			return R.drawable.ic_stake_main_white;
		} else if(icon==R.drawable.ic_stake2_main) {
			if(isWhite) return R.drawable.ic_stake2_main_dark;
			return R.drawable.ic_stake2_main_white;
		} else if(icon==R.drawable.ic_coordinates_main) {
			if(isWhite) return R.drawable.ic_coordinates_main_dark;
			return R.drawable.ic_coordinates_main_white;
		} else if(icon==R.drawable.ic_coordinates2_main) {
			if(isWhite) return R.drawable.ic_coordinates2_main_dark;
			return R.drawable.ic_coordinates2_main_white;
		} else if(icon==R.drawable.ic_geoids_main) {
			if(isWhite) return R.drawable.ic_geoids_main_dark;
			else return R.drawable.ic_geoids_main_white;
		} else if(icon==R.drawable.ic_localize_main) {
			if(isWhite) return R.drawable.ic_localize_main_dark;
			else return R.drawable.ic_localize_main_white;
		} else if(icon==R.drawable.ic_q_grid_main) {
			if(isWhite) return R.drawable.ic_q_grid_main_dark;
			else return R.drawable.ic_q_grid_main_white;
		} else if(icon==R.drawable.ic_cogo_main) {
			if(isWhite) return R.drawable.ic_cogo_main_dark;
			else return R.drawable.ic_cogo_main_white;
		} else if(icon==R.drawable.ic_settings_main) {
			if(isWhite) return R.drawable.ic_settings_main_dark;
			else return R.drawable.ic_settings_main_white;
		} else if(icon==R.drawable.ic_settings2_main) {
			if(isWhite) return R.drawable.ic_settings2_main_dark;
			else return R.drawable.ic_settings2_main_white;
		} else if(icon==R.drawable.ic_export_main) {
			if(isWhite) return R.drawable.ic_export_main_dark;
			else return R.drawable.ic_export_main_white;
		} else if(icon==R.drawable.ic_import_main) {
			if(isWhite) return R.drawable.ic_import_main_dark;
			else return R.drawable.ic_import_main_white;
		} else if(icon==R.drawable.ic_exchange_main) {
			if(isWhite) return R.drawable.ic_exchange_main_dark;
			else return R.drawable.ic_exchange_main_white;
		} else if(icon==R.drawable.cut_sheet) {
			if(isWhite) return R.drawable.cut_sheet_dark;
			else return R.drawable.cut_sheet_white;
		} else if(icon==R.drawable.ic_postproc2_main) {
			if(isWhite) return R.drawable.ic_postproc2_main_dark;
			else return R.drawable.ic_postproc2_main_white;
		} else if(icon==R.drawable.ic_filemanager_main) {
			if(isWhite) return R.drawable.ic_filemanager_main_dark;
			else return R.drawable.ic_filemanager_main_white;
		} else if(icon==R.drawable.ic_process_main) {
			if(isWhite) return R.drawable.ic_process_main_dark;
			else return R.drawable.ic_process_main_white;
		} else if(icon==R.drawable.ic_services_main) {
			if(isWhite) return R.drawable.ic_services_main_dark;
			else return R.drawable.ic_services_main_white;
		} else if(icon==R.drawable.ic_satellites_main) {
			if(isWhite) return R.drawable.ic_satellites_main_dark;
			else return R.drawable.ic_satellites_main_white;
		} else if(icon==R.drawable.ic_corrections_main) {
			if(isWhite) return R.drawable.ic_corrections_main_dark;
			else return R.drawable.ic_corrections_main_white;
		} else if(icon==R.drawable.ic_battery_main) {
			if(isWhite) return R.drawable.ic_battery_main_dark;
			else return R.drawable.ic_battery_main_white;
		} else if(icon==R.drawable.ic_calibrate_main) {
			if(isWhite) return R.drawable.ic_calibrate_main_dark;
			else return R.drawable.ic_calibrate_main_white;
		} else if(icon==R.drawable.ic_laser_main) {
			if(isWhite) return R.drawable.ic_laser_main_dark;
			else return R.drawable.ic_laser_main_white;
		} else if(icon==R.drawable.ic_jmate_main) {
			if(isWhite) return R.drawable.ic_jmate_main_dark;
			else return R.drawable.ic_jmate_main_white;
		} else if(icon==R.drawable.ic_total_station_main) {
			if(isWhite) return R.drawable.ic_total_station_main_dark;
			else return R.drawable.ic_total_station_main_white;
		} else if(icon==R.drawable.ic_total_station2_main) {
			if(isWhite) return R.drawable.ic_total_station2_main_dark;
			else return R.drawable.ic_total_station2_main_white;
		} else if(icon==R.drawable.ic_smarttip_main) {
			if(isWhite) return R.drawable.ic_smarttip_main_dark;
			else return R.drawable.ic_smarttip_main_white;
		} else if(icon==R.drawable.ic_services_main) {
			if(isWhite) return R.drawable.ic_services_main_dark;
			else return R.drawable.ic_services_main_white;
		} else if(icon==R.drawable.ic_radio_main) {
			if(isWhite) return R.drawable.ic_radio_main_dark;
			else return R.drawable.ic_radio_main_white;
		} else if(icon==R.drawable.ic_terminal_main) {
			if(isWhite) return R.drawable.ic_terminal_main_dark;
			else return R.drawable.ic_terminal_main_white;
		} else if(icon==R.drawable.ic_reset_main) {
			if(isWhite) return R.drawable.ic_reset_main_dark;
			else return R.drawable.ic_reset_main_white;
		} else if(icon==R.drawable.ic_nmea_main) {
			if(isWhite) return R.drawable.ic_nmea_main_dark;
			else return R.drawable.ic_nmea_main_white;
		} else if(icon==R.drawable.ic_quattro_main) {
			if(isWhite) return R.drawable.ic_quattro_main_dark;
			else return R.drawable.ic_quattro_main_white;
		} else if(icon==R.drawable.ic_spectrum_main) {
			if(isWhite) return R.drawable.ic_spectrum_main_dark;
			else return R.drawable.ic_spectrum_main_white;
		} else if(icon==R.drawable.ic_wizard_main) {
			if(isWhite) return R.drawable.ic_wizard_main_dark;
			else return R.drawable.ic_wizard_main_white;
		} else if(icon==R.drawable.ic_usermanual_main) {
			if(isWhite) return R.drawable.ic_usermanual_main_dark;
			else return R.drawable.ic_usermanual_main_white;
		} else if(icon==R.drawable.ic_reconnectwifi_main) {
			if(isWhite) return R.drawable.ic_reconnectwifi_main_dark;
			else return R.drawable.ic_reconnectwifi_main_white;
		} else if(icon==R.drawable.ic_dealer_map_main) {
			if(isWhite) return R.drawable.ic_dealer_map_main_dark;
			else return R.drawable.ic_dealer_map_main_white;
		} else if(icon==R.drawable.ic_dealer_map2_main) {
			if(isWhite) return R.drawable.ic_dealer_map2_main_dark;
			else return R.drawable.ic_dealer_map2_main_white;
		} else if(icon==R.drawable.ic_exit_main) {
			if(isWhite) return R.drawable.ic_exit_main_dark;
			else return R.drawable.ic_exit_main_white;
		} else if(icon==R.drawable.ic_ts_start_station_quick_main) {
			if(isWhite) return R.drawable.ic_ts_start_station_quick_main_dark;
			else return R.drawable.ic_ts_start_station_quick_main_white;
		} else if(icon==R.drawable.ts_start_station_resection2) {
			if(isWhite) return R.drawable.ts_start_station_resection2_dark;
			else return R.drawable.ts_start_station_resection2_white;
		} else if(icon==R.drawable.ic_tssurvey_main) {
			if(isWhite) return R.drawable.ic_tssurvey_main_dark;
			return R.drawable.ic_tssurvey_main_white;
		}
		// Drawables without a themed pair, and older icon ids absent from the current tables, fall
		// back to the original resource.
		return icon;
    }

    /**
     * Brings the stored tab index in line with the menu mode, then sets up the bottom navigation.
     * Tab 0 means a flat grid with the navigation bar hidden.
     */
    public void setTabs3()
    {
		if(isGroupedMenu() && _selectedTabIndex==0) _selectedTabIndex = 1;
		if(!isGroupedMenu() && _selectedTabIndex!=0) _selectedTabIndex = 0;
		if(!JMTBranches.hasGroupedMenu()) _selectedTabIndex = 0;
		BottomNavigationView bottomNav = (BottomNavigationView) findViewById(R.id.bottomNavView);
		// A layout without the navigation view leaves the tab index as normalised and returns.
		if(bottomNav==null) return;
		if(_selectedTabIndex == 0) {
			bottomNav.setVisibility(View.GONE);
			return;
		}
		final int BOTTOM_NAV_BACK = isBlackTheme() ? R.drawable.bottom_nav_background_dark : R.drawable.bottom_nav_background; 
		bottomNav.setBackgroundColor(BOTTOM_NAV_BACK);// Set Background color
		bottomNav.setOnNavigationItemSelectedListener(
		        new BottomNavigationView.OnNavigationItemSelectedListener() {
		            @Override
		            public boolean onNavigationItemSelected(MenuItem item) {
		            	// Any item other than the four pages leaves the index at 0, which
		            	// updateGridView renders as the flat, device-based table.
		            	_selectedTabIndex = 0;
		                if (item.getItemId() == R.id.page_1) {
		                	_selectedTabIndex = 1;
		                } else if (item.getItemId() == R.id.page_2) {
		                	_selectedTabIndex = 2;
		                } else if (item.getItemId() == R.id.page_3) {
		                	_selectedTabIndex = 3;
		                } else if (item.getItemId() == R.id.page_4) {
		                	_selectedTabIndex = 4;
		                }
		                // Recomputes the skip indexes for the new table before the grid is
		                // redrawn, so getCount and the row mapping match the tab.
		                updateGridView();
		                return true;
		            }
		        });
		// Marks the stored tab as selected, so the navigation bar matches the grid after the
		// activity is recreated.
		int currentTabId = R.id.page_1; 
		switch(_selectedTabIndex) {
		case 1: currentTabId = R.id.page_1; break;
		case 2: currentTabId = R.id.page_2; break;
		case 3: currentTabId = R.id.page_3; break;
		case 4: currentTabId = R.id.page_4; break;
		default: return;
		}
		bottomNav.setSelectedItemId(currentTabId); //Set Selected

    }
    
	/**
	 * Must be used instead of a bare invalidateViews whenever the backing table may have changed,
	 * because only this path reruns setSkipIds. The adapter can be null if onCreate exited early.
	 */
	@Override
	public void updateGridView()
	{
		GridView gridview = (GridView)findViewById(R.id.gridview);
		if(_imageadapter!=null)
			_imageadapter.setSkipIds();
		gridview.invalidateViews();
	}

	@Override
	public void disconnectOnMainThread()
	{
		// A redraw alone is enough here because the table is unchanged. isEnabled is evaluated
		// again in each getView, which greys out connection-dependent tiles.
		GridView gridview = (GridView)findViewById(R.id.gridview);
		gridview.invalidateViews();
		updateVersionText();
		updateVersionButtonText();
		invalidateOptionsMenu();
	}

	@Override
	public void postConnectionOnMainThread()
	{
		// The base class handles the connection first, and this override then refreshes the view.
		super.postConnectionOnMainThread();
		
		// The grid and menu are rebuilt only when the connection state changed since the last
		// call, or always for JMTR. _isPrevConnected records the state that was last drawn.
		if(_isPrevConnected!=_isConnected || isJMTR()) {
			_isPrevConnected = _isConnected;
			updateGridView();
			invalidateOptionsMenu();
		}
		
		updateVersionButtonText();
	}
	
	@Override
	public void postDisconnectionOnMainThread()
	{
		super.postDisconnectionOnMainThread();
		updateVersionButtonText();
	}

	/**
	 * Builds the version button label from _versionText. With a null or empty array, all four
	 * parts are empty strings. A non-empty array must hold at least four entries, since indexes 1
	 * to 3 are read after only a length>0 check.
	 */
	public void updateVersionButtonText()
	{
		Button btnVersion = (Button)findViewById(R.id.text_version);
		
		String versions[] = _versionText;
		String fw = (versions!=null && versions.length>0) ? versions[0] : "";
		String gsvers = (versions!=null && versions.length>0) ? versions[1] : "";
		String mfName = (versions!=null && versions.length>0) ? versions[2] : "";
		String ckName = (versions!=null && versions.length>0) ? versions[3] : "";

		String delimiter = "\n";// vertical
		// Large screens, and any screen in landscape, get a tab-tab gap between the second and
		// third parts. Smaller screens in portrait get a line break there.
		if(!(isMiddleScreen() || isSmallScreen() || isVerySmallScreen()) || isScreenLandscape()) {
			delimiter = "\t\t";// horisontal
		}
		String firstDelimiter = "\n";
		// Smaller screens, and any screen in landscape, get a tab-tab gap after the first part;
		// large screens in portrait get a line break. Example on a small portrait screen: fw,
		// tabs, gsvers, newline, then mfName and ckName.
		if(isMiddleScreen() || isSmallScreen() || isVerySmallScreen() || isScreenLandscape()) {
			firstDelimiter = "\t\t";
		}
		// mfName and ckName are joined with no separator between them.
		btnVersion.setText(fw + firstDelimiter + gsvers + delimiter + mfName + ckName);
	}

	@Override
	public void setupActionBar()
	{
		// The base class sets up its action bar before the status bar header is added.
		super.setupActionBar();
		Toolbar tb =  ((Toolbar)findViewById(com.eldenia.utils.R.id.toolbar));
		
		// The inflater comes from the context that JavadActivity reports as active, not from this
		// activity directly.
		Context activity = JavadActivity.getActiveContext();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The status bar header is inflated with the toolbar as parent for its layout params but
		// not attached, then added explicitly.
		View header = inflater.inflate(R.layout.status_bar, tb, false);
		tb.addView(header);

		// Called after the header is added, so the toolbar is registered as the action bar
		// together with its extra content.
		setSupportActionBar(tb);
	}

}
