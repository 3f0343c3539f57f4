/*
 * Displays live GNSS satellite data from the ReceiverModel singleton in one of three screens: a
 * sortable, filterable satellite table, a skyplot with a signal-to-noise chart, or a position
 * summary with coordinates, RMS and DOP values. The view is chosen from the options menu or from
 * top tabs, and showControlsDependsOnType() then shows the matching layout and switches the
 * receiver's message output to suit it. onResume() starts a Timer whose background task posts a
 * message every 3000 ms to a Handler on the UI thread, and that Handler calls update(), which
 * refreshes only the current view. Table sorting lives in _sortIndex, which is shared by the
 * header click listener, setClickListenersForSort(), setSortTitle() and sortSatellites().
 * closeActivity() stops the timer and disables satellite output.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatsMsgOut;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SatellitesActivity extends JavadActivity {

	/**
	 * View modes that update() and showControlsDependsOnType() branch on; the menu items and the
	 * top tabs set one of them into _current_view.
	 */
	public enum Satellite_View {
		TABLE,
		SKYPLOT,
		PDOPS,
		POSITION
	};

	/**
	 * Static, so the chosen view is shared by every instance of the activity and survives the
	 * activity being recreated; onCreate forces POSITION whenever isPeterUI() is true.
	 */
	public static Satellite_View _current_view = Satellite_View.TABLE;
	/**
	 * Created once by addSkyplotView(); it stays null if layoutSkyplot is missing, and
	 * updateSkyplot() checks for null before using it.
	 */
	public DrawSkyplot _drawSkyplot;
	/**
	 * Chart drawn below or beside the skyplot; it is built and null-checked the same way as
	 * _drawSkyplot.
	 */
	public DrawSnR _drawSnR;
	/**
	 * Display options read by updateTable(): a per-system show flag and groupBySystems; a fresh
	 * instance is made on every onResume().
	 */
	public SatsMsgOut _satsmsgout;
	/**
	 * Receiver elevation mask; it holds -1 until onResume() reads it, and it is passed to the
	 * skyplot only when addSkyplotView() creates it.
	 */
	public int _mask = -1;
	/**
	 * Table sort state: the absolute value picks the column (1 number, 2 health, 3 elevation, 4
	 * azimuth, 5 to 10 the six signal columns, 11 status, 12 antenna), a positive value sorts
	 * ascending with an up arrow, a negative value sorts descending with a down arrow, and 0
	 * leaves the order unsorted.
	 */
	public int _sortIndex = 0;
	/**
	 * Header cell that currently carries the sort arrow, kept so its arrow can be removed when the
	 * user sorts by another column.
	 */
	public TextView _prevSortText;
	public View.OnClickListener _sortSatelliteListener;
	/**
	 * Built on the UI thread in onResume(); it turns the timer's what==1 messages into update()
	 * calls, so every view change happens on the UI thread.
	 */
	public Handler  _update_table_handler;
	public Timer _timer;
	/**
	 * Checked by the timer task on each run, so a task that fires after closeActivity() cancels
	 * itself instead of posting another update.
	 */
	public boolean _timer_canceled;
	/**
	 * Set in onResume() from the receiver type; when true the antenna column is shown, filled and
	 * sortable (tag 12), and otherwise that column is hidden.
	 */
	public boolean _isQuatroOrDuo = false;

	/**
	 * Adds the skyplot and the SNR chart to layoutSkyplot, sized from the full display. In
	 * portrait the skyplot gets the full width and two thirds of the height and the chart gets the
	 * other third; in landscape each gets half the width and the full height. For example, a
	 * 1080x1920 portrait screen gives a 1080x1280 skyplot and a 1080x640 chart. The null checks
	 * make later calls add nothing.
	 */
	public void addSkyplotView() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		boolean landscape = isLandscape();
		
		
		if(null == _drawSkyplot) {
			int width2 = width;
			int height2 = height * 2 / 3;
        	if(landscape) {
        		width2 = width / 2;
        		height2 = height; 
        	}
        	_drawSkyplot = new DrawSkyplot(this, width2, height2, landscape);
        	_drawSkyplot.setElevationMask(_mask);

        	LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSkyplot);
        	if(null != layout) {
        		layout.addView(_drawSkyplot);
        	} else {
        		// Reset so updateSkyplot() does not draw into a view that was never attached.
        		_drawSkyplot = null;
        	}
        }
		
        if(null == _drawSnR) {
        	int width2 = width;
        	int height2 = height * 1 / 3;
        	if(landscape) {
        		width2 = width / 2;
        		height2 = height;
        	}
        	_drawSnR = new DrawSnR(this, width2, height2, landscape);
        	LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSkyplot);
        	if(null != layout) {
        		layout.addView(_drawSnR);
        	} else {
        		_drawSnR = null;
        	}
        }
	}
	
	@Override
	public void closeActivity() {
		_timer_canceled = true;
		if(null != _timer) {
			_timer.cancel();
			_timer = null;
		}
		_update_table_handler = null;
		final ReceiverModel rm = ReceiverModel.getInstance();
		if(null != rm) {
			rm.disableSatellites();
		}
	}

	/**
	 * Maps a data-link correction-type letter to the name shown after the latency figures; any
	 * other letter gives an empty name.
	 */
	public String correctionTypeToString(char type) {
		String rv = "";
		switch(type) {
			case 'C' : rv = "CMR"; break;
			case 'R' : rv = "RTCM 2"; break;
			case 'T' : rv = "RTCM 3"; break;
			case 'J' : rv = "JPS"; break;
			case 'W' : rv = "SISNeT"; break;
		}
			
		return rv;
	}
	
	/**
	 * Builds the latency text from the data link with the smallest delay_time; on a tie the
	 * earlier link in the array is kept. If that link has type 'J' on a port from 'E' to 'I',
	 * nothing is shown. Example: link_quality 97.6, delay 2 and type 'T' give "98%,2s RTCM 3",
	 * while a delay of 999 or more gives "--- RTCM 3". When there are no links, or the array is
	 * null, the result is an empty string.
	 */
	public String getLinkQuality() {
		
		ReceiverMessage_DL.DataLink[] dls = ReceiverModel.getInstance().getLinkQuality();
		ReceiverMessage_DL.DataLink  dl = null;
		if(null != dls) {
			if(dls.length > 0) {
				dl = dls[0];
				for(ReceiverMessage_DL.DataLink dl2 : dls) {
					if(dl2.delay_time < dl.delay_time) {
						dl = dl2;
					}
				}
				// The link chosen above is dropped rather than replaced by the next-best link, so
				// the latency cell goes blank.
				if(dl.correction_type == 'J' && 
						(dl.port >= 'E' && dl.port <= 'I')) {
					dl = null;
				}
			}
		}
		if(null != dl) {
			String latency = correctionTypeToString(dl.correction_type);
			if(dl.delay_time < 999) {
				latency = String.format(Locale.US, "%.0f%%,%ds", dl.link_quality, dl.delay_time) + " " + latency;
			} else {
				latency = "---" + " " + latency;
			}
			return latency;
		}
		
		return "";
	}
	
	/**
	 * Returns "used/tracked" summed over all systems. With a PS message, for example GPS 8 of 10
	 * and GLONASS 6 of 7, the result is "14/17". Without a PS message it falls back to the epoch's
	 * per-system counts and shows the same total on both sides, for example "14/14". With neither
	 * it returns an empty string.
	 */
	public String getSatCounts() {
		
		final ReceiverModel rm = ReceiverModel.getInstance();
		
		ReceiverMessage_PS ps = rm.getSatelliteUsedTracked();
		if (null != ps) {
			String satcounts = "";
			satcounts += (ps.GPS_used + ps.GLO_used + ps.GAL_used + ps.BDU_used + ps.QZSS_used + ps.IRNSS_used + ps.SBASS_used) + "/";
			satcounts += (ps.GPS_available + ps.GLO_available + ps.GAL_available + ps.BDU_available + ps.QZSS_available + ps.IRNSS_available + ps.SBAS_available);
			
			return satcounts;
		}
		else {	    	
			GPSEpoch ge = rm.getEpoch();
			if (null != ge) {
				int total = ge.number_of_GPS + ge.number_of_GLONASS + ge.number_of_GAL + ge.number_of_BDU + ge.number_of_QZSS + ge.number_of_IRNSS + ge.number_of_SBAS;
				String satcounts = total + "/" + total;
				
				return satcounts;
			}
		}
		return "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_satellites);

		if(JMTBranches.isPeterUI())
			_current_view = Satellite_View.POSITION;
		
		TabLayout topTabLayout = (TabLayout)findViewById(R.id.topTabLayout);
		if(null != topTabLayout) {
			topTabLayout.setVisibility(JMTBranches.isPeterUI() ? View.VISIBLE : View.GONE);	
			topTabLayout.setSelectedTabIndicator(0);
			// Tab positions 0, 1 and 2 select position, table and skyplot; other positions keep
			// the current view but still refresh the controls and the menu.
			topTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener(){

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					switch(tab.getPosition()) {
						case 0:
							_current_view = Satellite_View.POSITION;
							break;
						case 1:
							_current_view = Satellite_View.TABLE;
							break;
						case 2:
							_current_view = Satellite_View.SKYPLOT;
							break;
					}
					showControlsDependsOnType();
					invalidateOptionsMenu();					
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
					
				}
				
			});
		}
		
		
		
		_sortSatelliteListener = new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                TextView tv = (TextView)v;
                
                
                Object obj = v.getTag();
                int sortIdx = ((Number)obj).intValue();
                
                if(Math.abs(_sortIndex) == Math.abs(sortIdx)) {
                    _sortIndex = -_sortIndex;
                }
                else {
                    _sortIndex = sortIdx;
                    if(null != _prevSortText) {
                        String title = _prevSortText.getText().toString();

                        title = title.replace("\u2b06", "");
                        title = title.replace("\u2b07", "");
                        _prevSortText.setText(title);
                    }
                }
                _prevSortText = tv;
                setSortTitle(tv);

                // Redraws at once, without waiting for the next timer tick; a rebuild puts the
                // arrow back through setClickListenersForSort().
                updateTable();
            };
        };		
		
		addSkyplotView();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    // The menu resource depends on the UI branch; onPrepareOptionsMenu() then hides the entry
	    // for the view already on screen.
	    return super.onCreateOptionsMenu(menu, JMTBranches.isPeterUI() ? R.menu.satellites_peter : R.menu.satellites);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == R.id.action_table) {
			_current_view = Satellite_View.TABLE;
			
			showControlsDependsOnType();
			invalidateOptionsMenu();
			
			return true;
		} else if(item.getItemId() == R.id.action_skyplot) {
			_current_view = Satellite_View.SKYPLOT;

			showControlsDependsOnType();
			invalidateOptionsMenu();

			return true;

		} else if(item.getItemId() == R.id.action_sat_types) {
			// Opens the screen for choosing satellite types; the table's filter comes from the
			// SatsMsgOut made in onResume().
			Intent intent = new Intent(this, SatelliteTypesActivity.class);
			startActivity(intent);

			return true;
		} else if(item.getItemId() == R.id.action_position) {
			_current_view = Satellite_View.POSITION;

			showControlsDependsOnType();
			invalidateOptionsMenu();

			return true;
		} else if (item.getItemId() == android.R.id.home) {
			closeActivity();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem it_table = menu.findItem(R.id.action_table);
		MenuItem it_skyplot = menu.findItem(R.id.action_skyplot);
		MenuItem it_position = menu.findItem(R.id.action_position);

		if(null != it_table) {
			it_table.setVisible(_current_view != Satellite_View.TABLE);
		}
		if(null != it_skyplot) {
			it_skyplot.setVisible(_current_view != Satellite_View.SKYPLOT);
		}

        return super.onPrepareOptionsMenu(menu);	        
	}

	@Override
	public void onResume() {
		super.onResume();
		
		showControlsDependsOnType();

        final ReceiverModel rm = ReceiverModel.getInstance();

        rm.disableMessagesForStatusBar();
        rm.enableSatellites();
        
        _isQuatroOrDuo = rm.isQuattro() || rm.isDuo();
		
		_mask = rm.getElevationMask();
		
		_satsmsgout = new SatsMsgOut();

		// The no-argument Handler binds to the Looper of the thread that creates it, which here is
		// the UI thread, so handleMessage runs where views can be changed.
		_update_table_handler = new Handler() {
		
				@Override
				public void handleMessage(Message msg)
				{
					// Only messages with what==1, which the timer posts, trigger a refresh.
					if(msg.what == 1) {
						update();
					}
				}		
		};

		final int time_before_first_start = 0;
		final int time_between_the_rest = 3000;
		_timer_canceled = false;
	    _timer = new Timer();
	    
		// Runs on the Timer's own thread, so it touches no views and only posts a message to the
		// UI handler.
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if(!_timer_canceled) {
					Message msg = Message.obtain(_update_table_handler, 1);
					msg.sendToTarget();
				} else {
					cancel();				
				}
			}
		};

		_timer.schedule(timerTask, time_before_first_start, time_between_the_rest);
		
		update();
	}

	/**
	 * Picks one of three icon ids. Visibility is checked first, so a satellite that is not visible
	 * always gets the not-visible icon, whatever its status; a visible one gets the not-OK icon
	 * when isSatStatusOK() is false and the OK icon otherwise.
	 */
	public int imageResourceForSatType(SatelliteInfo sat, int id_ok,
			int id_notok, int id_notvis) {
		int rv;
		
		if(!sat.visible) {
			rv = id_notvis;
		} else if(!sat.isSatStatusOK()) {
			rv = id_notok;
		} else {
			rv = id_ok;		
		}
		return rv;
	}
	
	/**
	 * Chooses the icon family from the satellite's system; a system not listed below keeps the
	 * default GPS icon.
	 */
	public int imageResourceForSatellite(
		final SatelliteInfo sat) {

		int rv = R.drawable.sat_gps;

		switch (sat.satsys()) {
		case EST_GPS:
			rv = imageResourceForSatType(sat,R.drawable.sat_gps,
					R.drawable.sat_gpsu, R.drawable.sat_gpsi);
			break;
		case EST_GLONASS:
			rv = imageResourceForSatType(sat,R.drawable.sat_glns, 
					R.drawable.sat_glnsu, R.drawable.sat_glnsi);
			break;
		case EST_QZSS:
			rv = imageResourceForSatType(sat,R.drawable.sat_qzss, 
					R.drawable.sat_qzssu, R.drawable.sat_qzssi);
			break;
		case EST_GALLILEO:
			rv = imageResourceForSatType(sat,R.drawable.sat_gal, 
					R.drawable.sat_galu, R.drawable.sat_gali);
			break;
		case EST_SBAS:
			rv = imageResourceForSatType(sat,R.drawable.sat_sbas,
					R.drawable.sat_sbasu, R.drawable.sat_sbasi);
			break;
		case EST_BEIDOU:
			rv = imageResourceForSatType(sat,R.drawable.sat_beidou,
					R.drawable.sat_beidouu, R.drawable.sat_beidoui);
			break;
		case EST_IRNSS:
			rv = imageResourceForSatType(sat,R.drawable.sat_irnss,
					R.drawable.sat_irnssu, R.drawable.sat_irnssi);
			break;
		default:
		    break;
		}

		return rv;
	}
	
	/**
	 * Landscape only when the width is strictly greater than the height, so a square display
	 * counts as portrait.
	 */
	public boolean isLandscape()
	{
		boolean landscape = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		if(width > height)
			landscape = true;
		
		return landscape;
	}	
	
	/**
	 * Shows only the layout of the current view; the position layout also needs isPeterUI(). It
	 * also switches the receiver output: POSITION turns satellite messages off and enables survey
	 * messages with false, and every other view disables status-bar messages and enables satellite
	 * messages. It runs on every view change and in onResume().
	 */
	public void showControlsDependsOnType() {

		View table = (View) findViewById(R.id.layoutTable);
		if(null != table) {
			table.setVisibility(_current_view == Satellite_View.TABLE ? View.VISIBLE : View.GONE);
		}

		View skyplot = (View) findViewById(R.id.layoutSkyplot);
		if(null != skyplot) {
			skyplot.setVisibility(_current_view == Satellite_View.SKYPLOT ? View.VISIBLE : View.GONE);
		}
		
		View position = (View) findViewById(R.id.layoutPosition);
		if(null != position) {
			position.setVisibility(_current_view == Satellite_View.POSITION && JMTBranches.isPeterUI() ? View.VISIBLE : View.GONE);
		}

		if (_current_view == Satellite_View.POSITION) {

			ReceiverModel rm = ReceiverModel.getInstance();
						
			rm.disableSatellites();
			rm.enableMessagesForSurvey(false);

		} 
		else {
			ReceiverModel rm = ReceiverModel.getInstance();
			rm.disableMessagesForStatusBar();
			rm.enableSatellites();
		}
	}
    
    /**
     * Turns a receiver navigation status code into text passed through __() for translation; codes
     * not listed give "Undefined". The table's status cell and the status sort both use this text,
     * so changing a string changes the sort order too.
     */
    public String statusToString(int status) {
        String rv;
        switch(status) {
        case 0: rv = "CA/L1 data used for position computation"; break;
        case 1: rv = "P/L1 data used for position computation"; break;
        case 2: rv = "P/L2 data used for position computation"; break;
        case 3: rv = "Ionosphere-free combination used for position computation"; break;
        case 4: rv = "Measurements are not available"; break;
        case 5: rv = "Ephemeris is not available"; break;
        case 6: rv = "Unhealthy SV"; break;
        case 7: rv = "Time-Frequency parameters from the ephemeris data set may be wrong"; break;
        case 8: rv = "Initial conditions (position and velocity vectors) from the ephemeris data set may be wrong"; break;
        case 9: rv = "Almanac SV health indicator is not available for this satellite"; break;
        case 10: rv = "Unhealthy SV"; break;
        case 11: rv = "\"Alert\" flag (from the word \"HOW\") is set"; break;
        case 12: rv = "Navigation accuracy is worse than those specified by /par/pos/SYS/ura/mask parameter"; break;
        case 13: rv = "This SV is excluded from position computation by the user"; break;
        case 14: rv = "SV with this frequency channel number is excluded from position computation by the user"; break;
        case 15: rv = "This SV is excluded from solution since its system number is unknown"; break;
        case 16: rv = "This SV has elevation lower than the specified mask angle"; break;
        case 17: rv = "Reserved"; break;
        case 18: rv = "Ephemeris data is too old"; break;
        case 19: rv = "This SV does not belong to the constellation the user has selected"; break;
        case 20: rv = "No data from reference station are available for given satellite (DGPS mode only)"; break;
        case 21: rv = "Ghost"; break;
        case 22: rv = "Wrong measurements have been detected by RAIM"; break;
        case 23: rv = "SNR below specified minimum level"; break;
        case 24: rv = "Ionospheric and/or tropospheric corrections are not available"; break;
        case 25: rv = "Undefined"; break;
        case 26: rv = "CLL is not settled"; break;
        case 27: rv = "Ionospheric corrections are not received from base"; break;
        case 28: rv = "Coarse code outlier has been detected"; break;
        case 29: rv = "Ephemeris is not available"; break;
        case 30: rv = "Not used in RTK mode"; break;
        case 31: rv = "No data from reference station are available for given satellite (RTK mode only)"; break;
        case 42: rv = "L2C data used for position computation"; break;
        case 45: rv = "L5 data used for position computation"; break;
        case 46: rv = "L1C data used for position computation"; break;
        case 51: rv = "CA/L1 slot is used in RTK processing"; break;
        case 52: rv = "P/L1 slot is used in RTK processing"; break;
        case 53: rv = "P/L2 slot is used in RTK processing"; break;
        case 54: rv = "P/L1 and P/L2 measurements are used in RTK processing"; break;
        case 55: rv = "CA/L1 and P/L2 measurements are used in RTK processing"; break;
        case 56: rv = "L2C slot is used in RTK processing"; break;
        case 57: rv = "P/L1 and L2C measurements are used in RTK processing"; break;
        case 58: rv = "CA/L1 and L2C measurements are used in RTK processing"; break;
        case 71: rv = "L5 slot is used in RTK processing"; break;
        case 72: rv = "CA/L1 and L5 slots are used in RTK processing"; break;
        case 73: rv = "P/L1 and L5 slots are used in RTK processing"; break;
        case 74: rv = "P/L2 and L5 slot are used in RTK processing"; break;
        case 75: rv = "P/L1, P/L2, and L5 slots are used in RTK processing"; break;
        case 76: rv = "CA/L1, P/L2, and L5 slots are used in RTK processing"; break;
        case 77: rv = "L2C and L5 slots are in RTK processing"; break;
        case 78: rv = "P/L1, L2C, and L5 slots are used in RTK processing"; break;
        case 79: rv = "C/A L1, L2C, and L5 slots are used in RTK processing"; break;
        case 80: rv = "L1C and P1 slots are used in RTK processing"; break;
        case 81: rv = "L1C slots are used in RTK processing"; break;
        case 82: rv = "L1C and L5 slots are used in RTK processing"; break;
        case 83: rv = "L1C and CA slots are used in RTK processing"; break;
        case 84: rv = "L1C and P1 slots are used in RTK processing"; break;
        case 85: rv = "L1C and P2 slots are used in RTK processing"; break;
        case 86: rv = "L1C and P/L2 slots are used in RTK processing"; break;
        case 87: rv = "L1C and CA/L1 slots are used in RTK processing"; break;
        case 88: rv = "L1C and L2C slots are used in RTK processing"; break;
        case 63: rv = "Satellite navigation status is undefined"; break;
        default: rv = "Undefined";
        }
        
        return __(rv);
    }
    
	/**
	 * Short system prefix for the satellite number cell; an unknown system gives an empty prefix,
	 * so only the number is shown.
	 */
	public String getSatSystemString(SatelliteInfo.SatelliteSystem satsys){
	    String rv ="";
	    switch(satsys) {
            case EST_GPS: rv = "GPS"; break;
            case EST_GLONASS: rv = "GLO"; break;
            case EST_SBAS: rv = "SBAS"; break;
            case EST_GALLILEO: rv = "GAL"; break;
            case EST_QZSS: rv = "QZSS"; break;
            case EST_BEIDOU: rv = "BD"; break;
            case EST_IRNSS: rv = "IRNSS"; break;
            default: rv = "";
        }
        
        return rv;
	}
	

	
	/**
	 * Fills every cell of one data row from one satellite, skipping cells that the layout lacks.
	 * It serves both new rows and reused rows during an in-place update, so each cell must be
	 * overwritten; an antenna value of 0, for example, sets empty text instead of leaving the old
	 * value.
	 */
	public void updateRowWithSat(TableRow row, SatelliteInfo sat) {
		ImageView satimage  = (ImageView) row.findViewById(R.id.sat_image);
		if(null != satimage) {
			satimage.setImageResource(imageResourceForSatellite(sat));
		}

		TextView antennaText  = (TextView) row.findViewById(R.id.sat_textAntenna);
		if(null != antennaText) {
			if(_isQuatroOrDuo){
				antennaText.setVisibility(View.VISIBLE);
				String antennatext = "";
				if(sat.antenna != 0){
					antennatext = "" + sat.antenna;
				}                            
				antennaText.setText(antennatext);
			}
			else{
				antennaText.setVisibility(View.GONE);
			}
		}
		TextView textNumber = (TextView) row.findViewById(R.id.sat_textNumber);
		if(null != textNumber) {
			int satnumber = sat.svid;
			// Negative ids outside ssid 2 are shifted by 256, so svid -3 is shown as 253; ssid 2
			// keeps its negative numbers as they are.
			if(sat.svid < 0 && sat.ssid != 2){
				satnumber = sat.svid + 256;
			}
			textNumber.setText("" + getSatSystemString(sat.satsys()) + satnumber);
		}
	                    
		TextView textHU = (TextView) row.findViewById(R.id.sat_textHU);
		if(null != textHU) {
			// H when isSatStatusOK() is true, otherwise U; the same translated text is compared by
			// the health sort.
			textHU.setText(__(sat.isSatStatusOK() ? "H " : "U "));
		}

		TextView textEL = (TextView) row.findViewById(R.id.sat_textEL);
		if(null != textEL) {
			textEL.setText("" + sat.elevation);
		}

		TextView textAZ = (TextView) row.findViewById(R.id.sat_textAZ);
		if(null != textAZ) {
			textAZ.setText("" + sat.azimuth);
		}

		TextView textL1CA = (TextView) row.findViewById(R.id.sat_textL1CA);
		if(null != textL1CA) {
			// Each signal cell stays blank when its value is 0 or negative, so a signal that is
			// not tracked shows nothing.
			textL1CA.setText(sat.sn1 > 0 ? ""+sat.sn1 : "");
		}

		TextView textL1P = (TextView) row.findViewById(R.id.sat_textL1P);
		if(null != textL1P) {
			textL1P.setText(sat.sn2 > 0 ? ""+sat.sn2 : "");
		}

		TextView textL2P = (TextView) row.findViewById(R.id.sat_textL2P);
		if(null != textL2P) {
			textL2P.setText(sat.sn3 > 0 ? ""+sat.sn3 : "");
		}

		TextView textL2C = (TextView) row.findViewById(R.id.sat_textL2C);
		if(null != textL2C) {
			textL2C.setText(sat.sn4 > 0 ? ""+sat.sn4 : "");
		}

		TextView textL5 = (TextView) row.findViewById(R.id.sat_textL5);
		if(null != textL5) {
			textL5.setText(sat.sn5 > 0 ? ""+sat.sn5 : "");
		}

		TextView textL1C = (TextView) row.findViewById(R.id.sat_textL1C);
		if(null != textL1C) {
			textL1C.setText(sat.sn6 > 0 ? ""+sat.sn6 : "");
		}
		
		TextView textStatus = (TextView) row.findViewById(R.id.sat_textStatus);
		if(null != textStatus) {
			// Shows the numeric code followed by its text, for example "16 This SV has elevation
			// lower than the specified mask angle".
			textStatus.setText(sat.status + " " + statusToString(sat.status));
		}
		

	}
	/**
	 * Fills a grouped-mode header: the system name with its satellite count, for example "GAL(5)",
	 * and labels for the six signal columns, which vary by system; an empty label means that
	 * column carries nothing for that system. Unlike updateRowWithSat(), it checks no cell for
	 * null, so the header layout must contain all seven views.
	 */
	public void setRowTextsForSystem(int ssid, TableRow row, int count) {
	    String systemname;
        String sig1;
        String sig2;
        String sig3;
        String sig4;
        String sig5;
        String sig6;

	    TextView textView = (TextView) row.findViewById(R.id.sat_textNumber);
        switch (SatelliteInfo.ssid2satsys(ssid)){
            case EST_GPS:
                systemname = "GPS";
                sig1 = "CA";
                sig2 = "P1";
                sig3 = "P2";
                sig4 = "L2C";
                sig5 = "L5";
                sig6 = "L1C";
                break;
            case EST_GLONASS:
                systemname = "GLO";
                sig1 = "CA";
                sig2 = "P1";
                sig3 = "P2";
                sig4 = "L2C";
                sig5 = "L3";
                sig6 = "";
                break;
            case EST_GALLILEO:
                systemname = "GAL";
                sig1 = "E1";
                sig2 = "ABOC";
                sig3 = "E5B";
                sig4 = "E6";
                sig5 = "E5A";
                sig6 = "";
                break;
            case EST_QZSS:
                systemname = "QZSS";
                sig1 = "CA";
                sig2 = "L1S";
                sig3 = "L6";
                sig4 = "L2C";
                sig5 = "L5";
                sig6 = "L1C";
                break;
            case EST_BEIDOU:
                systemname = "BDU";
                sig1 = "B1";
                sig2 = "";
                sig3 = "B2";
                sig4 = "B3";
                sig5 = "B2A";
                sig6 = "B1C";
                break;
            case EST_IRNSS:
                systemname = "IRNSS";
                sig1 = "";
                sig2 = "";
                sig3 = "";
                sig4 = "";
                sig5 = "L5";
                sig6 = "";
                break;

            default:
                systemname = "SatSys";
                sig1 = "CA";
                sig2 = "P1";
                sig3 = "P2";
                sig4 = "L2C";
                sig5 = "L5";
                sig6 = "L1C";
                break;
        }

        textView.setText(systemname + "(" + count + ")");

        textView = (TextView) row.findViewById(R.id.sat_textL1CA);
        textView.setText(sig1);

        textView = (TextView) row.findViewById(R.id.sat_textL1P);
        textView.setText(sig2);

        textView = (TextView) row.findViewById(R.id.sat_textL2P);
        textView.setText(sig3);

        textView = (TextView) row.findViewById(R.id.sat_textL2C);
        textView.setText(sig4);

        textView = (TextView) row.findViewById(R.id.sat_textL5);
        textView.setText(sig5);

        textView = (TextView) row.findViewById(R.id.sat_textL1C);
        textView.setText(sig6);
   }
	
	/**
	 * Tags each header cell with its signed sort index and attaches the shared listener. The tags
	 * must match the cases in sortSatellites() and in the switch below. The antenna cell is tagged
	 * only on a multi-antenna receiver and is hidden otherwise.
	 */
	public void setClickListenersForSort(TableRow row) {
	    TextView tv = (TextView)row.findViewById(R.id.sat_textAntenna);
	    if(_isQuatroOrDuo){
	        tv.setVisibility(View.VISIBLE);
	        tv.setTag(12);
	        tv.setOnClickListener(_sortSatelliteListener);
	    }
	    else{
	        tv.setVisibility(View.GONE);
	    }
	    
	    tv = (TextView)row.findViewById(R.id.sat_textNumber);
	    tv.setTag(1);
	    tv.setOnClickListener(_sortSatelliteListener);

	    tv = (TextView)row.findViewById(R.id.sat_textHU);
	    tv.setTag(2);
	    tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textEL);
        tv.setTag(-3);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textAZ);
        tv.setTag(-4);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL1CA);
        tv.setTag(-5);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL1P);
        tv.setTag(-6);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL2P);
        tv.setTag(-7);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL2C);
        tv.setTag(-8);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL5);
        tv.setTag(-9);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textL1C);
        tv.setTag(-10);
        tv.setOnClickListener(_sortSatelliteListener);

        tv = (TextView)row.findViewById(R.id.sat_textStatus);
        tv.setTag(11);
        tv.setOnClickListener(_sortSatelliteListener);
        
        // A freshly inflated header has no arrow, so the arrow is put back on the cell of the
        // current sort column; with _sortIndex 0 no cell gets one.
        switch(Math.abs(_sortIndex)) {
            case 1:
                tv = (TextView)row.findViewById(R.id.sat_textNumber);
                setSortTitle(tv);
                break;
            case 2:
                tv = (TextView)row.findViewById(R.id.sat_textHU);
                setSortTitle(tv);
                break;
            case 3:
                tv = (TextView)row.findViewById(R.id.sat_textEL);
                setSortTitle(tv);
                break;
            case 4:
                tv = (TextView)row.findViewById(R.id.sat_textAZ);
                setSortTitle(tv);
                break;
            case 5:
                tv = (TextView)row.findViewById(R.id.sat_textL1CA);
                setSortTitle(tv);
                break;
            case 6:
                tv = (TextView)row.findViewById(R.id.sat_textL1P);
                setSortTitle(tv);
                break;
            case 7:
                tv = (TextView)row.findViewById(R.id.sat_textL2P);
                setSortTitle(tv);
                break;
            case 8:
                tv = (TextView)row.findViewById(R.id.sat_textL2C);
                setSortTitle(tv);
                break;
            case 9:
                tv = (TextView)row.findViewById(R.id.sat_textL5);
                setSortTitle(tv);
                break;
            case 10:
                tv = (TextView)row.findViewById(R.id.sat_textL1C);
                setSortTitle(tv);
                break;
            case 11:
                tv = (TextView)row.findViewById(R.id.sat_textStatus);
                setSortTitle(tv);
                break;
            case 12:
                tv = (TextView)row.findViewById(R.id.sat_textAntenna);
                setSortTitle(tv);
                break;
        }
    }
	
	
	/**
	 * Removes both arrow characters and then appends the one that matches the sign of _sortIndex,
	 * so repeated calls never stack arrows; with 0 the arrows are only removed. The cell is
	 * recorded as _prevSortText for the next column change.
	 */
	public void setSortTitle(TextView v) {
	    String str = v.getText().toString();
        
        str = str.replace("\u2b06", "");
        str = str.replace("\u2b07", "");
        
        if (_sortIndex > 0)
            str += "\u2b06";
        else if (_sortIndex < 0)
            str += "\u2b07";
        
        v.setText(str);
        _prevSortText = v;
	}
	
	/**
	 * Sorts the array in place and returns it; with _sortIndex 0 the filtered receiver order is
	 * kept. Arrays.sort on objects is stable, so equal keys keep that receiver order.
	 */
	public SatelliteInfo[] sortSatellites(SatelliteInfo satsi[])
	{
	    if(_sortIndex != 0) {
            Arrays.sort(satsi, new Comparator<SatelliteInfo>() {
                
                @Override
                public int compare(SatelliteInfo t1, SatelliteInfo t2) {
                    SatelliteInfo i1;
                    SatelliteInfo i2;
                    int index = _sortIndex;
                    // A negative index swaps the two arguments, which reverses every comparison
                    // below without each case needing its own sign handling.
                    if(_sortIndex < 0) {
                        i1 = t2;
                        i2 = t1;
                        index = -index;
                    }
                    else {
                        i1 = t1;
                        i2 = t2;
                        index = _sortIndex;
                    }

                    switch(index) {
                        case 1:
                        {
                            // Sorting by number groups by system id first and then orders by
                            // satellite id within each system.
                            if(i1.ssid != i2.ssid)
                                return i1.ssid - i2.ssid;
                            else
                                return i1.svid - i2.svid;
                        }
                        case 2: {
                            String i1str = __(i1.isSatStatusOK() ? "H " : "U ");
                            String i2str = __(i2.isSatStatusOK() ? "H " : "U ");
                            return i1str.compareTo(i2str);
                        }
                        case 3:   return i1.elevation - i2.elevation;
                        case 4:   return i1.azimuth   - i2.azimuth;
                        case 5:	return i1.sn1 - i2.sn1;
                        case 6:	return i1.sn2 - i2.sn2;
                        case 7:	return i1.sn3 - i2.sn3;
                        case 8:	return i1.sn4 - i2.sn4;
                        case 9:	return i1.sn5 - i2.sn5;
                        case 10:	return i1.sn6 - i2.sn6;
                        // Compares the code-prefixed text character by character, so code 16 sorts
                        // before code 3 because '1' comes before '3'.
                        case 11:   {
                            String s1 = i1.status + " " + statusToString(i1.status);
                            String s2 = i2.status + " " + statusToString(i2.status);
                            return s1.compareTo(s2);
                        }
                        case 12:
                            return  (i1.antenna - i2.antenna);
                    }
                    return 0;
                }
            });
	    }
	    
	    return satsi;
	}
	
	/**
	 * Refreshes only the view on screen; hidden views keep their old content until they are chosen
	 * and the next tick arrives.
	 */
	public void update() {
		
		if(_current_view == Satellite_View.TABLE) {
			updateTable();
		}
		if(_current_view == Satellite_View.SKYPLOT) {
			updateSkyplot();
		}

		if(_current_view == Satellite_View.POSITION) {
			updatePosition();
		}
	}
	
	
	/**
	 * Gives the same satellite array to both drawing views and invalidates them so they redraw;
	 * when the receiver has no satellite data yet, both views keep their previous content.
	 */
	public void updateSkyplot() {
		
		ReceiverModel 	rm  = ReceiverModel.getInstance();

		SatelliteInfo[] satsi = rm.getSatellites();
		if(null == satsi) {
			return;
		}
		
		if(_drawSkyplot != null) {
			_drawSkyplot.setSats(satsi);
			_drawSkyplot.invalidate();
		}
		
		if(_drawSnR != null) {
			_drawSnR._sats = satsi;
			_drawSnR.invalidate();
		}
		
	}
	/**
	 * Fills the label and value grid of the position screen. The first rows show solution status,
	 * latency and the used/tracked counts, followed by three components of the lat/lon coordinate.
	 * Next come the name of the current coordinate system and three components of the epoch
	 * coordinate passed to toCWS(), then the RMS and DOP rows. It returns without changes when
	 * there is no epoch or either coordinate is null. The name and string arrays must hold at
	 * least three entries.
	 */
	public void updatePosition() {
		ConvertAndFormat 	caf = ConvertAndFormat.getInstance();

		ReceiverModel 	rm  = ReceiverModel.getInstance();

		GPSEpoch 		epoch = rm.getEpoch();
		if (epoch == null) {
			return;
		}
		Coordinate coordinate1 = epoch.getCoordinateLatLon();
		Coordinate coordinate2 = epoch.getCoordinate();
		
		caf.toCWS(coordinate2);
		
		if (coordinate2 == null || coordinate1 == null) {
			return;
		}
		
		
		String[] longnames1 = caf.getLongCoordinateNamesForCS(coordinate1.csid);
		String[] strings1 = caf.coordinateToStrings(coordinate1);
		
		String[] longnames2 = caf.getLongCoordinateNamesForCS(coordinate2.csid);
		String[] strings2 = caf.coordinateToStrings(coordinate2);


		TextView textview;
				
		// In each pair, the view whose id ends in 1 (or an odd P suffix) gets the label, and the
		// next one gets the value.
		textview = (TextView) findViewById(R.id.textPosition11);
		if(null != textview) {
			textview.setText(__("Status:"));
		}
		textview = (TextView) findViewById(R.id.textPosition12);
		if(null != textview) {
			textview.setText(GPSEpoch.solutionTypeToString(epoch.solution_type));
		}
		
		textview = (TextView) findViewById(R.id.textPosition21);
		if(null != textview) {
			textview.setText(__("Latency:"));
		}
		textview = (TextView) findViewById(R.id.textPosition22);
		if(null != textview) {
			textview.setText(getLinkQuality());
		}
		
		textview = (TextView) findViewById(R.id.textPosition31);
		if(null != textview) {
			textview.setText(__("Used / Tracked:"));
		}
		textview = (TextView) findViewById(R.id.textPosition32);
		if(null != textview) {
			textview.setText(getSatCounts());
		}
		
		textview = (TextView) findViewById(R.id.textPosition41);
		if(null != textview) {
			textview.setText(longnames1[0] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition42);
		if(null != textview) {
			textview.setText(strings1[0]);
		}
		
		textview = (TextView) findViewById(R.id.textPosition51);
		if(null != textview) {
			textview.setText(longnames1[1] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition52);
		if(null != textview) {
			textview.setText(strings1[1]);
		}

		textview = (TextView) findViewById(R.id.textPosition61);
		if(null != textview) {
			textview.setText(longnames1[2] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition62);
		if(null != textview) {
			textview.setText(strings1[2]);
		}
		
		textview = (TextView) findViewById(R.id.textPosition71);
		if(null != textview) {
			textview.setText(__("CS:"));
		}
		textview = (TextView) findViewById(R.id.textPosition72);
		if(null != textview) {
			textview.setText(caf.getCWS().name);
		}
		
		textview = (TextView) findViewById(R.id.textPosition81);
		if(null != textview) {
			textview.setText(longnames2[0] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition82);
		if(null != textview) {
			textview.setText(strings2[0]);
		}
		
		textview = (TextView) findViewById(R.id.textPosition91);
		if(null != textview) {
			textview.setText(longnames2[1] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition92);
		if(null != textview) {
			textview.setText(strings2[1]);
		}

		textview = (TextView) findViewById(R.id.textPosition101);
		if(null != textview) {
			textview.setText(longnames2[2] + ":");
		}
		textview = (TextView) findViewById(R.id.textPosition102);
		if(null != textview) {
			textview.setText(strings2[2]);
		}
		
		textview = (TextView) findViewById(R.id.textPosition111);
		if(null != textview) {
			textview.setText(longnames2[0] + " RMS:");
		}
		textview = (TextView) findViewById(R.id.textPosition112);
		if(null != textview) {
			textview.setText(caf.heightToString(epoch.rms_h));
		}

		textview = (TextView) findViewById(R.id.textPosition121);
		if(null != textview) {
			textview.setText(longnames2[1] + " RMS:");
		}
		textview = (TextView) findViewById(R.id.textPosition122);
		if(null != textview) {
			textview.setText(caf.heightToString(epoch.rms_h));
		}

		textview = (TextView) findViewById(R.id.textPosition131);
		if(null != textview) {
			textview.setText(longnames2[2] + " RMS:");
		}
		textview = (TextView) findViewById(R.id.textPosition132);
		if(null != textview) {
			textview.setText(caf.heightToString(epoch.rms_v));
		}
		
		textview = (TextView) findViewById(R.id.textPositionP11);
		if(null != textview) {
			textview.setText(__("PDOP:"));
		}
		textview = (TextView) findViewById(R.id.textPositionP12);
		if(null != textview) {
			textview.setText(String.format(Locale.US, "%.3f", Math.sqrt(epoch.hdop * epoch.hdop + epoch.vdop * epoch.vdop + epoch.tdop * epoch.tdop)));
		}

		textview = (TextView) findViewById(R.id.textPositionP13);
		if(null != textview) {
			textview.setText(__("HDOP:"));
		}
		textview = (TextView) findViewById(R.id.textPositionP14);
		if(null != textview) {
			textview.setText(String.format(Locale.US, "%.3f", epoch.hdop));
		}

		textview = (TextView) findViewById(R.id.textPositionP21);
		if(null != textview) {
			textview.setText(__("VDOP:"));
		}
		textview = (TextView) findViewById(R.id.textPositionP22);
		if(null != textview) {
			textview.setText(String.format(Locale.US, "%.3f", epoch.vdop));
		}

		textview = (TextView) findViewById(R.id.textPositionP23);
		if(null != textview) {
			textview.setText(__("TDOP:"));
		}
		textview = (TextView) findViewById(R.id.textPositionP24);
		if(null != textview) {
			textview.setText(String.format(Locale.US, "%.3f", epoch.tdop));
		}

		textview = (TextView) findViewById(R.id.textPositionP31);
		if(null != textview) {
			textview.setText(__("GDOP:"));
		}
		textview = (TextView) findViewById(R.id.textPositionP32);
		if(null != textview) {
			textview.setText(String.format(Locale.US, "%.3f", Math.sqrt(epoch.hdop * epoch.hdop)));
		}

	}
	/**
	 * Filters the receiver's satellites by the enabled systems, sorts them, and either rebuilds
	 * the table or updates the existing rows. When no satellite passes the filter, it returns
	 * early and the table keeps its old rows. Example: with 12 satellites and 13 children (one
	 * header plus 12 rows), the rows are updated in place; if 13 satellites arrive, the table is
	 * rebuilt.
	 */
	public void updateTable() {
        SatelliteInfo satis[] = ReceiverModel.getInstance().getSatellites();
        
        if (satis == null) {
            return;
        }
        
        // First pass: count the satellites whose system id (1 to 7) has its show flag set, so the
        // second pass can fill an array of exactly that size.
        int count = 0;
        for (SatelliteInfo info : satis) {
            if(info.ssid == 1 && _satsmsgout.showGPS) {
                ++count;
            } else if(info.ssid == 2 && _satsmsgout.showGLNS) {
                ++count;
            } else if(info.ssid == 3 && _satsmsgout.showSBAS) {
                ++count;
            } else if(info.ssid == 4 && _satsmsgout.showGAL) {
                ++count;
            } else if(info.ssid == 5 && _satsmsgout.showQZSS) {
                ++count;
            } else if(info.ssid == 6 && _satsmsgout.showBeiDou) {
                ++count;
            } else if(info.ssid == 7 && _satsmsgout.showIRNSS) {
                ++count;
            }
         }
        
        if(0 == count)
            return;
        
        int k = 0;
        SatelliteInfo tmp[] = new SatelliteInfo[count];
        // Second pass, with the same conditions as the first; the two must stay identical or k
        // will not match count.
        for(SatelliteInfo info : satis) {
            if(info.ssid == 1 && _satsmsgout.showGPS) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 2 && _satsmsgout.showGLNS) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 3 && _satsmsgout.showSBAS) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 4 && _satsmsgout.showGAL) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 5 && _satsmsgout.showQZSS) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 6 && _satsmsgout.showBeiDou) {
                tmp[k] = info;
                ++k;
            } else if(info.ssid == 7 && _satsmsgout.showIRNSS) {
                tmp[k] = info;
                ++k;
            }
        }
		
		// From here on satis holds only the filtered and sorted satellites.
		satis = sortSatellites(tmp);
		

		TableLayout table = (TableLayout)(findViewById(R.id.tableSatellites));
		if (table == null) {
			return;
		}

        int row_index;

        // Child count minus the single header that the ungrouped layout has.
        row_index = table.getChildCount() - 1;

        if(satis.length != row_index) {

            // Rebuild path: all rows are cleared and inflated again from the dark or light layouts
            // to match the theme.
            table.removeAllViews();

            final boolean bt = isBlackTheme();

            LayoutInflater inflater = LayoutInflater.from(this);

            if(_satsmsgout.groupBySystems) {
                // Walks system ids from GPS's id to IRNSS's id; a system with no satellites gets
                // neither a header nor rows. Each system's satellites are added in sorted order.
                for(int ssid = SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_GPS); ssid <= SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_IRNSS); ssid++) {

                    int sats_num = 0;
                    for (int i = 0; i < satis.length; i++) {
                        SatelliteInfo sat = satis[i];
                        if (sat.ssid == ssid) {
                            ++sats_num;
                        }
                    }
                    if(0 == sats_num)
                        continue;

                    // Inflated with no parent and added to the table afterwards, so each header
                    // gets its own labels, listeners and arrow.
                    TableRow row = (TableRow) inflater.inflate(bt ? R.layout.satellite_row_header_dark : R.layout.satellite_row_header, null, false);

                    setRowTextsForSystem(ssid, row, sats_num);
                    setClickListenersForSort(row);

                    table.addView(row);

                    for (int i = 0; i < satis.length; i++) {
                        SatelliteInfo sat = satis[i];
                        if (sat.ssid != ssid) {
                            continue;
                        }

                        row = (TableRow) inflater.inflate(bt ? R.layout.satellite_row_dark : R.layout.satellite_row, null, false);

                        updateRowWithSat(row, sat);

                        table.addView(row);
                    }
                }
            }
            else {
                // Ungrouped: one header row followed by one row per satellite in sorted order.
                TableRow row = (TableRow) inflater.inflate(bt ? R.layout.satellite_row_header_dark : R.layout.satellite_row_header, null, false);

                setClickListenersForSort(row);

                table.addView(row);

                for (int i = 0; i < satis.length; i++) {

                    SatelliteInfo sat = satis[i];

                    row = (TableRow) inflater.inflate(bt ? R.layout.satellite_row_dark : R.layout.satellite_row , null, false);

                    updateRowWithSat(row, sat);

                    table.addView(row);
                }
            }
        } else {
            // In-place grouped update: walks the children in the same order the rebuild created
            // them, stepping over each system's header before its rows.
            if(_satsmsgout.groupBySystems) {
                int child_index = 0;
                for(int ssid = SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_GPS); ssid <= SatelliteInfo.satsys2ssid(SatelliteInfo.SatelliteSystem.EST_IRNSS); ssid++) {
                    int sats_num = 0;
                    for (int i = 0; i < satis.length; i++) {
                        SatelliteInfo sat = satis[i];
                        if (sat.ssid == ssid) {
                            ++sats_num;
                        }
                    }
                    if(0 == sats_num)
                        continue;

                    // skip the system's header row
                    ++child_index;

                    for(int i = 0; i < satis.length; i++) {

                        SatelliteInfo sat = satis[i];
                        if(sat.ssid != ssid) {
                            continue;
                        }

                        // An index outside the table is logged and that satellite is skipped
                        // rather than read from a missing child.
                        if (child_index < 0 || child_index >= table.getChildCount()) {
                            Log.e("JMT", "row_index=" + row_index + " table.getChildCount()=" + table.getChildCount());
                        } else {
                            TableRow row = (TableRow) table.getChildAt(child_index);

                            updateRowWithSat(row, sat);

                            ++child_index;
                        }
                    }

                }

            }
            else {
                // Child i, counting from 1 after the header, shows satis[i - 1]; the size check
                // above keeps this within range.
                for (row_index = 1; row_index < table.getChildCount(); ++row_index) {

                    TableRow row = (TableRow) table.getChildAt(row_index);

                    updateRowWithSat(row, satis[row_index - 1]);
                }
            }
        }
    }
}
