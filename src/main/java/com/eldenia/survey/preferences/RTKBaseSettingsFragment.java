/*
 * Backs the RTK base preference screen. A worker thread reads the receiver's current base setup,
 * and the user then edits antenna, position, logging and correction-source settings. Starting or
 * stopping the base also runs on worker threads, which report through handlers to a single
 * ProgressDialog. saveRTKBaseSettings validates the screen into the static _baseParameters and
 * _serversettings, which setRTKBaseSettingsInThread and startRCVBase then push to the receiver
 * before the base is stored in the job. Workers poll checkTimeAndCancel for the Cancel button and
 * a ten-minute limit, and positions pass through toNAD83 toward the receiver and fromNAD83 on the
 * way back.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.CurrentIPAddresses;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.LANSettings;
import com.eldenia.communication.NtripServerParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.CSDParamResult;
import com.eldenia.communication.ReceiverModel.ESetupUHFResult;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.peltetro.PelteTroDevice;
import com.eldenia.peltetro.PelteTroRegistrator;
import com.eldenia.peltetro.RCVBaseSettingsPELTETRO;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.ServerSettings.ERadioConnectedTo;
import com.eldenia.survey.ntripclient.WLANSettings;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.filters.FileNameInputFilter;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RTKBaseSettingsFragment extends JavadPreferenceFragment implements OnSharedPreferenceChangeListener
{
	
	/**
	 * _h3 and _h4 are built on the thread that starts a base start or stop, which is the UI thread
	 * when the click listeners call them. Worker threads post Message objects with what == 1 and a
	 * String obj to them, and handleMessage forwards that text to showUpdateProgress. _h3 also
	 * runs the final result step of the start flow, and _h4 that of the stop flow.
	 */
	public Handler _h3;
	public Handler _h4;
	/**
	 * Created in startReadReceiverTimer so Timer callbacks, which run on the Timer's own thread,
	 * can hop back to the creating thread before touching preferences; stopReadReceiverTimer sets
	 * it to null.
	 */
	public Handler _timerHandler;
	
	/**
	 * At most one progress dialog exists at a time, and null means none is open.
	 * updateRTKBaseSettings does nothing while this is non-null, and closeProgressDialog is where
	 * it is cleared.
	 */
	public ProgressDialog _progressDialog;
	
	/**
	 * Shared by every instance of this fragment. saveRTKBaseSettings assigns it only after every
	 * check passes. It is read back when the point picker returns, by updateRTKBaseSettings when a
	 * _noUpdate flag is set, and by setRTKBaseSettingsInThread when the base is actually started.
	 */
	public static RTKBaseParameters _baseParameters = null;
	/**
	 * Holds the selected correction source when saveRTKBaseSettings ran with isGeodesy true, and
	 * null otherwise. A null value makes setRTKBaseSettingsInThread skip every radio and internet
	 * setup step.
	 */
	public static ServerSettings    _serversettings = null;
	
	/**
	 * _noUpdateAntenna and _noUpdateBasePosition are raised when the point picker opens. The next
	 * updateRTKBaseSettings then keeps the values already typed on screen instead of reloading
	 * them from the receiver. _noUpdateAntenna is lowered again in that method's UI step.
	 */
	public static boolean _noUpdateFileList     = false;
	public static boolean _noUpdateAntenna      = false;
	public static boolean _noUpdateBasePosition = false;
	
	/**
	 * Last position passed to setCoordinateForPosition, already converted to the current working
	 * coordinate system.
	 */
	public Coordinate _current_coordinate; 
	/**
	 * References to the two antenna-offset preferences, captured in updateRTKBaseSettings. Once
	 * updateAntennaVerticalOffsetControls removes them from their category, findPreference no
	 * longer returns them, so they are re-added from these fields.
	 */
	public Preference _useVerticalOffsetPreference = null;
	public Preference _verticalOffsetPreference = null;
	
	/**
	 * Base parameters gathered on the worker thread of updateRTKBaseSettings, either fresh from
	 * the receiver or taken from the stored _baseParameters. The UI step fills the screen from it,
	 * and startRCVBase passes it to the registrator.
	 */
	public RTKBaseParameters _base;
	public ReceiverInfo _receiverinfo;
	
	/**
	 * True when onCreate found an RTCM3 reference frame active and swapped it, and cleared when
	 * the user picks a frame in the reference-frame list.
	 */
	public boolean _shouldReturnRTCM3;
	/**
	 * Handler created on the thread that called updateRTKBaseSettings; its worker posts the
	 * screen-filling step back through it.
	 */
	public Handler _h;
	/**
	 * Raised by the Cancel button of the progress dialog and lowered whenever showUpdateProgress
	 * builds a new dialog. Worker threads notice it only at their next checkTimeAndCancel call.
	 */
	public boolean _isCanceled;
	/**
	 * _time00 is stamped at the start of setRTKBaseSettingsInThread. MAX_SETUP_TIME is 600 * 1000
	 * ms, so checkTimeAndCancel reports a time out ten minutes after that stamp.
	 */
	public long _time00;
	public final long MAX_SETUP_TIME = 600*1000L; 
	/**
	 * Modem mode string read by readReceiverModemStatus. setSummaryForPreferences compares it with
	 * "off", "uhf" and "fh" to choose the start and stop texts, and keeps the defaults for null or
	 * any other value.
	 */
	public String _gsm;
	/**
	 * Set in onResume from the WizardConnect intent extra; false when the extra is missing.
	 */
	public boolean _isWizard = false;
	/**
	 * Timer driving startReadReceiverTimer; null while no read is running.
	 */
	public Timer _timer;
	/**
	 * _latitude, _longitude, _altitude and _epoch_count are zeroed each time
	 * startReadReceiverTimer begins a new read.
	 */
	public double _latitude;
	public double _longitude;
	public double _altitude;
	public int _epoch_count;
	
	/**
	 * Maps the connection enum to a fixed list position: CONTROLLER 0, WIFI 1, GSM_3G 2, LAN 3.
	 * The position is applied only when the list has more entries than it, so a three-entry list
	 * ignores LAN and keeps its current value. A null enum, or a value not listed, changes
	 * nothing. The caller must pass a non-null list.
	 */
	public static void setConnectedToInternet(ListPreference radioPreference, EInternetConnectedTo to)
    {
    	if(to==null)return;
    	int index = -1;
    	if(to==EInternetConnectedTo.CONTROLLER)index = 0;
    	else if(to==EInternetConnectedTo.WIFI)index = 1;
    	else if(to==EInternetConnectedTo.GSM_3G)index = 2;
    	else if(to==EInternetConnectedTo.LAN)index = 3;
    	
    	int count = 0;
    	if(radioPreference.getEntryValues()!=null)count = radioPreference.getEntryValues().length;
    	if(index>=0 && index<count)radioPreference.setValueIndex(index);
    }
	
    /**
     * Uses the same scheme for radio links: BLUETOOTH_B 0, SERIAL_B 1, INTERNAL 2, applied only
     * when that position exists in the list. Null arguments and unlisted values return without
     * changes.
     */
    public static void setConnectedToRadio(ListPreference radioPreference, ERadioConnectedTo to)
    {
    	if(to==null || radioPreference==null)return;
    	
    	int index = -1;
    	if(to==ERadioConnectedTo.BLUETOOTH_B)index = 0;
    	else if(to==ERadioConnectedTo.SERIAL_B)index = 1;
    	else if(to==ERadioConnectedTo.INTERNAL)index = 2;
    	
    	int count = 0;
    	if(radioPreference.getEntryValues()!=null)count = radioPreference.getEntryValues().length;
    	if(index>=0 && index<count)radioPreference.setValueIndex(index);
    	
    }
    
    /**
     * Chooses the string array of connection targets for the selected correction source and the
     * receiver model, swaps it into the list, and tries to keep the user's previous choice in the
     * new array.
     */
    public static void updateListOfConnectedToItems(ListPreference connected_to)
    {
    	CorrectionSources radios = CorrectionSources.getInstance(false, false);
        
    	ReceiverModel receiver = ReceiverModel.getInstance();
    	boolean isTriumph1 = receiver.isTriumph1();
    	boolean isTriumph2 = receiver.isTriumph2();
    	boolean isTriumph3nr = receiver.isTriumph3NR();
    	boolean isTriumph1MPlus = receiver.isTriumph1MPlus();
    	boolean isTriumph3 = receiver.isTriumph3();
    	boolean isSigma = receiver.isSigma();
    	boolean isMaxor = receiver.isMaxor();
    	
    	ServerSettings currentSource = radios.getSelectedCorrectionSource();
    	boolean isInternet = false;
    	
    	// PROTOCOL_STATIC_IP_BASE, PROTOCOL_NETHUB_BASE and PROTOCOL_NTRIPSERVER_BASE count as
    	// internet. Every other protocol, and having no selected source at all, counts as radio.
    	if(currentSource != null)
    	{
    		EProtocol type = currentSource._protocol;
    		if(type == EProtocol.PROTOCOL_STATIC_IP_BASE || type == EProtocol.PROTOCOL_NETHUB_BASE || type == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
    		{
    			isInternet = true;
    		}
    	}
    	
    	boolean isCSD = false;
    	if(currentSource!=null)
    		isCSD = (currentSource._protocol == EProtocol.PROTOCOL_CSD);
    	
    	boolean isRadio = !isInternet;
    	
    	int resource_id_correction_to_selection = R.array.connected_to_array;
        if(isInternet)
        {
        	resource_id_correction_to_selection = R.array.connected_to_array_internet;
        	// The model checks run one after another without else, so when several model flags are
        	// true the last matching check decides which array is used.
        	if(isTriumph1||isTriumph1MPlus)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_triumph1;
        	if(isTriumph2)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_triumph2;
        	if(isTriumph3nr)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_triumph2;
        	if(isTriumph3)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_triumph3;
        	if(isSigma)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_sigma;
        	if(isMaxor)
        		resource_id_correction_to_selection = R.array.connected_to_array_internet_maxor;
        }
        else if(isRadio)
        {
        	resource_id_correction_to_selection = R.array.connected_to_array_radio;
        	if(isTriumph1||isTriumph1MPlus)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_triumph1;
        	if(isTriumph2)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_triumph2;
        	if(isTriumph3nr)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_triumph2;
        	if(isTriumph3)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_triumph3;
        	if(isSigma)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_sigma;
        	if(isMaxor)
        		resource_id_correction_to_selection = R.array.connected_to_array_radio_maxor;
        }
        else if(isCSD)
        {
        	if(isTriumph1)
        		resource_id_correction_to_selection = R.array.connected_to_array_csd_triumph1;
        	else if(isSigma)
        		resource_id_correction_to_selection = R.array.connected_to_array_csd_sigma;
        	else if(isMaxor)
        		resource_id_correction_to_selection = R.array.connected_to_array_csd_maxor;
        }
        
        // The old value is read before the arrays are replaced, then looked up in the new array. A
        // value that existed only in the previous array gives -1 from findIndexOfValue, so the
        // first entry is selected instead.
        String connected = connected_to.getValue();
        connected_to.setEntries(resource_id_correction_to_selection);
        connected_to.setEntryValues(resource_id_correction_to_selection);
        int proposed_value = connected_to.findIndexOfValue(connected);
        
        if(isCSD && connected_to.getEntryValues().length>0)
        {
        	connected_to.setValueIndex(0);
        }
        
        if(proposed_value == -1)proposed_value = 0;
        if(proposed_value >=0 && proposed_value<connected_to.getEntryValues().length)
        	connected_to.setValueIndex(proposed_value);
        
        // The title switches between the internet and the radio wording to match the array just
        // loaded.
        int new_resources_id = isInternet?R.string.string_internet_from_xml:R.string.connected_to_2;
        connected_to.setTitle(new_resources_id);
    }
	
	/**
	 * Treats a position as unset when the n and e components are both within 1e-5 of zero and h is
	 * within 1e-3. For example, (0.000004, -0.000002, 0.0005) counts as null, while a height of
	 * 0.002 does not. setSummaryForPreferences uses this to show dashes instead of a zero
	 * position.
	 */
	public boolean isNullCoordinate(Coordinate c)
    {
    	double tol_coord = 1.E-5;
    	double tol_alt = 1.E-3;
    	double lat = c.n();
    	double lon = c.e();
    	double ell = c.h();
    	if(Math.abs(lat)<tol_coord && Math.abs(lon)<tol_coord && Math.abs(ell)<tol_alt)
    		return true;
    	return false;
    }
    
    /**
     * Inflates R.xml.rtk_base through the parent's two-argument onCreate. When restoring from
     * saved state it returns right after, so the click listeners, reference-frame selection and
     * antenna lists below are set up only on a fresh creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.xml.rtk_base);
        
        if(savedInstanceState!=null)return;
        
        Preference getCatalogPreference = (Preference)findPreference("getCatalogPreference");
        if(getCatalogPreference!=null)
        {
        	getCatalogPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	{    
        	    @Override
        	    public boolean onPreferenceClick(final Preference preference)
        	    {
        	    	
        	    	if(getActivity()==null)return false;
        	    	
        			// Validates and stores the screen first, with resetWGS and isGeodesy both
        			// true, so _baseParameters holds what is typed before the picker takes over. A
        			// non-empty result is the error text to show, and the picker is then not
        			// opened.
        			String checkStr = saveRTKBaseSettings(true, true);
        			if(checkStr.length()>0)
        			{
        				showToast(checkStr);
        				return false;
        			}
        			
        			// These flags make the next updateRTKBaseSettings run reuse the stored
        			// _baseParameters rather than reloading values from the receiver.
        			_noUpdateAntenna = true;
        			_noUpdateFileList = true;
        			_noUpdateBasePosition = true;
        			
        			Intent nearestPoint = new Intent(getActivity(), SelectPoint2Activity.class);
        			nearestPoint.putExtra("Title", __("Select RTK Base"));
    	        	nearestPoint.putExtra("SelectMode", "RTKBASE");
    	        	// Request code 251 is the one onActivityResult checks for.
    	        	startActivityForResult(nearestPoint, 251);
        			
    	        	return true;
        	    }

				
        	});
        }
        
        Preference getReceiverPreference = (Preference)findPreference("getReceiverPreference");
        if(getReceiverPreference!=null)
        {
        	getReceiverPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	{    
        	    @Override
        	    public boolean onPreferenceClick(final Preference preference)
        	    {
        	    	
        	    	if(getActivity()==null)return false;
        	    	// The button stays disabled until the timer receives an epoch;
        	    	// stopReadReceiverTimer re-enables it.
        	    	showToast(__("Reading Position From Receiver"));
					findPreference("getReceiverPreference").setEnabled(false);
					startReadReceiverTimer();
					return true;
        	    }

        	});
        }

        Preference settingsRadioPreference = (Preference)findPreference("settingsRadioPreference");
        if(settingsRadioPreference!=null)
        {
        	settingsRadioPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            { 
	            	configureCorrectionSourcePressed();
	            	return true;
	            }
	        });
        }
        
        Preference startStationPreference = (Preference)findPreference("startStationPreference");
        if(startStationPreference!=null)
        {
        	startStationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            {
	            	// setRTKBaseSettings only starts a worker thread, so the summary refresh
	            	// posted here runs without waiting for the base to start.
	            	setRTKBaseSettings();
	            	if(getActivity()==null)return false;
	            	Handler h = new Handler(getActivity().getMainLooper());
	            	h.post(new Runnable()
					{	
						@Override
						public void run() 
						{
							RTKBaseSettingsFragment.this.setSummaryForPreferences();
						}
					});
	            	return true;
	            }

	        });
        }
        
        Preference stopStationPreference = (Preference)findPreference("stopStationPreference");
        if(stopStationPreference!=null)
        {
        	stopStationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            { 
	            	stopRTKBaseStation();
	            	if(getActivity()==null)return false;
	            	Handler h = new Handler(getActivity().getMainLooper());
	            	h.post(new Runnable()
					{	
						@Override
						public void run() 
						{
							RTKBaseSettingsFragment.this.setSummaryForPreferences();
						}
					});
	            	return true;
	            }
	        });
        }
        
        
        Preference setCoordinatesPreference = (Preference)findPreference("setCoordinatesPreference");
        if(setCoordinatesPreference!=null)
        {
        	 setCoordinatesPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	 {    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            { 
	            	// Starts the base through the same path as the start button, but with
	            	// shouldRadioBeStarted false. That reaches saveRTKBaseSettings as isGeodesy
	            	// false, so _serversettings stays null and the radio and internet setup is
	            	// skipped. The position, antenna, logging and job steps still run.
	            	setRTKBaseSettingsWithoutRadio();
	            	if(getActivity()==null)return false;
	            	Handler h = new Handler(getActivity().getMainLooper());
	            	h.post(new Runnable()
					{	
						@Override
						public void run() 
						{
							RTKBaseSettingsFragment.this.setSummaryForPreferences();
						}
					});
	            	return true;
	            }
	        });
        }
		
        Preference receiverFilePreference = (Preference)findPreference("receiverFilePreference");
        if(receiverFilePreference!=null)
        {
        	receiverFilePreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
	        {    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            {
	            	if(getActivity()==null)return false;
	            	// The file name typed on this screen is handed to the host activity, which
	            	// must be an RTKBaseSettingsActivity for the cast to succeed.
	            	JavadEditTextPreference fileNamePreference = (JavadEditTextPreference)findPreference("fileNamePreference");
	            	String filename = fileNamePreference.getText();
	            	
	            	RTKBaseSettingsActivity activity = (RTKBaseSettingsActivity)getActivity();
	            	
	            	activity.switchToReceiverFileManager(filename);
	            	
	            	return true;
	            }

	        });
        }
        
        SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
        if(enableRecPreference!=null)
        {
        	enableRecPreference.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	{    
	            @Override
	            public boolean onPreferenceClick(final Preference preference)
	            { 
	            	// Runs on click so the file name and rate fields follow the switch state at
	            	// once.
	            	updateRecControls();
	            	return true;
	            }
	        });
        }
        
        // If the active reference frame is an RTCM3 frame, it is replaced by calling setRefFrame
        // with a null frame and the RTCM3 coordinate system id, then read back. _shouldReturnRTCM3
        // records that this swap happened.
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSGUID ref = caf.getReferenceFrame();
        
        if(ref != null && ref.isRTCM3())
        {
        	caf.setRefFrame(null, caf.getRTCM3CSID());
        	ref = caf.getReferenceFrame();
        	_shouldReturnRTCM3 = true;
        }
        else
        	_shouldReturnRTCM3 = false;
        ListPreference referenceFramePreference = (ListPreference)findPreference("SurveySettings.ReferenceFrame");

        int frame_index = 0;
        // findIndexOfValue gives -1 for a frame missing from the list, and a null ref leaves the
        // index at 0, so both cases select the first entry.
        if(ref != null)frame_index = referenceFramePreference.findIndexOfValue(ref.toString());
        referenceFramePreference.setValueIndex((frame_index>=0)?frame_index:0);
        
        ListPreference antennaIdpreference = (ListPreference)findPreference("BaseSettings.AntennaId");
        
        // Entries are display names and values are ids, taken from AntennaDB as parallel arrays.
        // onSharedPreferenceChanged relies on the same order when it maps the selected position
        // back into getAntennaIds.
        String[] values = AntennaDB.getInstance().getAntennaIds();
        
        antennaIdpreference.setEntries(AntennaDB.getInstance().getAntennaNames());
        antennaIdpreference.setEntryValues(values);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Handles only the RTK base picker (request 251) returning RESULT_OK; cancelled or other
     * results pass through without changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 251 && resultCode==Activity.RESULT_OK)
        {
        	SelectedPoint point = SelectPoint2Activity.getSelectedPoint();
        	if(point!=null && point.getCooordinate()!=null)
        	{
	        	ConvertAndFormat caf = ConvertAndFormat.getInstance();
	        	// Works on a clone, so the picker's own selected point is left untouched. A failed
	        	// WGS84 conversion shows a message and returns before the summaries refresh.
	        	Coordinate coord = point.getCooordinate().clone();
	        	if(!caf.toWGS84(coord))
	        	{
	        		showToast(__("Can't convert selected point coordinate into WGS84!"));
	        		return;
	        	}
	        	
	        	// The picked point is treated as the mark below the antenna, so the antenna
	        	// heights are added to it. For example, with h = 100.0, antennaHeightARP = 1.5 and
	        	// antennaHeightAPC = 1.62, altitude_arp becomes 101.5 and altitude_apc becomes
	        	// 101.62. ARP and APC share latitude and longitude.
	        	toNAD83(coord);
	        	if(_baseParameters != null)
	        	{
	        		_baseParameters.latitude_arp = coord.lat();
	        		_baseParameters.longitude_arp = coord.lon();
	        		_baseParameters.altitude_arp = coord.h()+_baseParameters.antennaHeightARP;
	        		_baseParameters.latitude_apc = coord.lat();
	        		_baseParameters.longitude_apc = coord.lon();
	        		_baseParameters.altitude_apc = coord.h()+_baseParameters.antennaHeightAPC;
	        	}
	        	
	        	// The on-screen coordinate is updated even when _baseParameters is null.
	        	CoordinatePickerPreference coordPref = (CoordinatePickerPreference)findPreference("coordPreference");
	        	setCoordinateForPosition(coordPref, coord);
        	}
            setSummaryForPreferences();
        }
    }

    /**
     * Dispatches on the changed key, and every branch ends by refreshing all summaries. Registered
     * in onResume and removed in onPause; onResume also calls it directly for the wizard.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key)
    {
    	if(key.equals("radioPreference"))
    	{
    		ListPreference correction_source= (ListPreference)findPreference(key);
    		CorrectionSources correction_sources = CorrectionSources.getInstance(false, false);
    		
    		// Keeps the shared CorrectionSources selection in step with the list; an unknown value
    		// gives -1.
    		correction_sources._selected_index = correction_source.findIndexOfValue(correction_source.getValue());
    		
    		if(correction_sources.isNewServerSelected())
    		{
    			//new server selected /save after source type was selected and or configured
    			configureCorrectionSourcePressed();
    		}
    		else
    		{
    			// For an existing source, the last-used source is saved only for protocols other
    			// than the three internet base types. In both cases the reference frame and the
    			// source summary are then refreshed from the selection.
    			ServerSettings current_source = correction_sources.getSelectedCorrectionSource();
    			if(current_source != null)
    			{
    				if( (current_source._protocol !=  EProtocol.PROTOCOL_STATIC_IP_BASE)&& 
	    				(current_source._protocol !=  EProtocol.PROTOCOL_NETHUB_BASE) &&
	    				(current_source._protocol != EProtocol.PROTOCOL_NTRIPSERVER_BASE)
	    				)
    				correction_sources.saveLastCorrectionSource();
    			}
    			updateReferenceFrameFromCorrectionSource();
    			updateCorrectionSourceSummary();
    		}
    	}
    	else if(key.equals("SurveySettings.ReferenceFrame"))
        {
        	String refFrameGUIDStr = ((ListPreference)findPreference(key)).getValue();
        	
        	// The list value is the frame's GUID string. The frame is applied together with the
        	// RTCM3 coordinate system id, SurveySettings is told through
        	// updateReferenceFrameAndNadtoWGS, and the RTCM3 swap flag is cleared.
        	CSGUID refFrameGUID = new CSGUID(refFrameGUIDStr);
        	
        	ConvertAndFormat caf = ConvertAndFormat.getInstance();
        	
        	caf.setRefFrame(refFrameGUID, caf.getRTCM3CSID());
        	SurveySettings surveySettings = SurveySettings.getInstance();
        	surveySettings.updateReferenceFrameAndNadtoWGS();
        	_shouldReturnRTCM3 = false;
        }
    	else if(key.equals("BaseSettings.AntennaId") ||
    			key.equals("BaseSettings.AntennaHeight") ||
    			key.equals("BaseSettings.AntennaHeightType") ||
    			key.equals("BaseSettings.AntennaHeightUnits") ||
    			key.equals("BaseSettings.AntennaVerticalHeightOffset") ||
    			key.equals("BaseSettings.AntennaUseVerticalHeightOffset")
    		)
    	{
    		
    		// Any antenna field change re-validates the whole antenna setup from the current
    		// screen values, so one bad field can reset another.
    		ListPreference antennaIdPreference = (ListPreference)findPreference("BaseSettings.AntennaId");
    		JavadEditTextPreference antennaHeightPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaHeight");
    		ListPreference antennaHeightTypePreference = (ListPreference)findPreference("BaseSettings.AntennaHeightType");
    		JavadEditTextPreference antennaVerticalHeightOffset = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
    		ListPreference antennaHeightUnitsPreference = (ListPreference)findPreference("BaseSettings.AntennaHeightUnits");
    		CheckBoxPreference antennaUseVerticalHeightOffset = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
    		
			boolean useVerticalOffset = false;
			if(antennaUseVerticalHeightOffset!=null)
				useVerticalOffset = antennaUseVerticalHeightOffset.isChecked();
    		
    		SurveySettings surveySettings = SurveySettings.getInstance();
        	// The selected list position indexes getAntennaIds. An out-of-range position leaves
        	// antennaId empty, and params may then come back null.
        	int index = antennaIdPreference.findIndexOfValue(antennaIdPreference.getValue());
        	String[] antennaIds = AntennaDB.getInstance().getAntennaIds();
        	String antennaId ="";
        	if(index>=0 && index<antennaIds.length)antennaId = antennaIds[index];
        	
        	AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaId);
        	
        	ConvertAndFormat caf = ConvertAndFormat.getInstance();
        	
			// When the antenna changes, or the use-offset box is ticked while offsets are in use,
			// the offset field is refilled from the antenna database in display units with pattern
			// "#0.000" (0.025 shows as "0.025"). setText stores the value, so this listener can
			// run again with the offset key.
			if(key.equals("BaseSettings.AntennaId"))
			{
				// Need change text when selecting values
				if(params!=null && useVerticalOffset)
				{
					NumberFormat nf = new DecimalFormat("#0.000");
					if(antennaVerticalHeightOffset!=null)antennaVerticalHeightOffset.setText(nf.format(caf.ToMeasureUnits(params.verticalOffset)));
				}
			}
			if(key.equals("BaseSettings.AntennaUseVerticalHeightOffset"))
			{
				if(useVerticalOffset && params!=null)
				{
					NumberFormat nf = new DecimalFormat("#0.000");
					if(antennaVerticalHeightOffset!=null)antennaVerticalHeightOffset.setText(nf.format(caf.ToMeasureUnits(params.verticalOffset)));
				}
			}
			
			// Text that does not already end in "m" or "t" gets the selected unit's abbreviation
			// appended, so stringToHeight receives a value with units; "1.8" becomes "1.8"
			// followed by that abbreviation. A null unit appends nothing.
			String antennaHeightStr = antennaHeightPreference.getText().toString();
			if(!(antennaHeightStr.endsWith("m") || antennaHeightStr.endsWith("t")))//Without units
    		{
    			MeasureUnit units = caf.getMeasureUnitsByPosition(antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue()));
    			antennaHeightStr += (units!=null)?units.abbreviation:"";
    		}
			
    		double antennaHeight = caf.stringToHeight(antennaHeightStr);
    		boolean isOK = true;
    		// NaN needs its own check because the range test below is false for NaN; the accepted
    		// range is -1000 to 10000.
    		if(Double.isNaN(antennaHeight))
    		{
    			showToast(R.string.wrong_antenna_height);
    			isOK = false;
    		}
    		
    		if(antennaHeight < -1000 || antennaHeight > 10000)
    		{
    			showToast(R.string.wrong_antenna_height);
    			isOK = false;
    		}
    		
    		// Position 0 of the type list means vertical. Any other position, including -1 for an
    		// unknown value, means slant.
    		SurveySettings.AntennaHeightType antennaHeightType = SurveySettings.AntennaHeightType.VERTICAL;
    		if(antennaHeightTypePreference != null)
    			if(antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) != 0)
    				antennaHeightType = SurveySettings.AntennaHeightType.SLANT;
    		
    		double verticalOffset = surveySettings.getAntenaVerticalHeightOffset(true);
    		// Slant needs a known antenna whose isOKSlant accepts the height. For vertical, the
    		// offset is read from its field with the same unit handling and must lie within -100
    		// to 1000. Without the field, the stored offset is kept.
    		if(antennaHeightType == SurveySettings.AntennaHeightType.SLANT)
    		{
    			if(params == null || !params.isOKSlant(antennaHeight))
    			{
    				showToast(getString(R.string.wrong_slant_height));
    				isOK = false;
    			}
    		}
    		else
    		{
    			if(antennaVerticalHeightOffset!=null)
    			{
    				String verticalOffsetStr = antennaVerticalHeightOffset.getText().toString();
    				if(!(verticalOffsetStr.endsWith("m") || verticalOffsetStr.endsWith("t")))//Without units
    	    		{
    	    			MeasureUnit units = caf.getMeasureUnitsByPosition(antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue()));
    	    			verticalOffsetStr += (units!=null)?units.abbreviation:"";
    	    		}
	    			verticalOffset = caf.stringToHeight(verticalOffsetStr);
	    			if(verticalOffset < -100 || verticalOffset> 1000)
	            	{
	            		showToast(R.string.wrong_antenna_vertical_offset);
	            		isOK = false;
	            	}
    			}
    			
    		}
    		
    		
    		// Only a fully valid set is written to SurveySettings. On failure the screen is reset
    		// to a fallback: an invalid height type returns to vertical, an invalid height text
    		// becomes "2.0", and the other keys also reset the type to vertical.
    		if(isOK)
    		{
        		surveySettings.setAntenna(true, antennaId, antennaHeight, antennaHeightType, verticalOffset, useVerticalOffset);
    		}
    		else
    		{
    			if(key.equals("BaseSettings.AntennaHeightType"))
    			{
    				if(antennaHeightTypePreference!=null)antennaHeightTypePreference.setValueIndex(0);
    				updateAntennaVerticalOffsetControls();
    			}
    			else if(key.equals("BaseSettings.AntennaHeight"))
    			{
    				antennaHeightPreference.setText("2.0");
    			}
				else
				{
					if(antennaHeightTypePreference!=null)antennaHeightTypePreference.setValueIndex(0);
    				updateAntennaVerticalOffsetControls();
				}
    		}
    		
    		
    		// Shows or hides the offset fields to match the new type or checkbox state.
    		if(key.equals("BaseSettings.AntennaHeightType") || key.equals("BaseSettings.AntennaUseVerticalHeightOffset"))
    		{
    			updateAntennaVerticalOffsetControls();
    		}
    		
    	}
    	else if(key.equals("SurveySettings.AntennaShowVerticalHeightOffset"))
    	{
    		
    		// This key only toggles whether ConvertAndFormat shows antenna vertical offsets.
    		boolean showOffset = ((CheckBoxPreference)findPreference(key)).isChecked();
    		ConvertAndFormat.getInstance().setShouldShowAntennaVerticalOffsets(showOffset);
    	}
    	
    	setSummaryForPreferences();
    }
    
    /**
     * Opens the configuration screen for the selected correction source. It replaces
     * R.id.fragmentContainer and adds the change to the back stack, so Back returns here. Every
     * opened fragment has _isRover cleared. A type that is none of the listed protocols, or a
     * detached fragment, returns before any transaction.
     */
    public void configureCorrectionSourcePressed()
    {
    	EProtocol current_type = CorrectionSources.getInstance(false, false).getSelectedSourceType();
    	
    	boolean isFH = current_type == EProtocol.PROTOCOL_FH;
    	boolean isUHF = current_type == EProtocol.PROTOCOL_UHF;
    	boolean isCSD = current_type == EProtocol.PROTOCOL_CSD;
    	boolean isStaticIP = current_type == EProtocol.PROTOCOL_STATIC_IP_BASE;
    	boolean isNetHub = current_type == EProtocol.PROTOCOL_NETHUB_BASE;
    	boolean isNtripServer = current_type == EProtocol.PROTOCOL_NTRIPSERVER_BASE;
    	boolean isGenericRadio = current_type == EProtocol.PROTOCOL_GENERIC_RADIO;
    	
    	if(getActivity()==null)return;
    	
    	FragmentTransaction transaction;
    	JavadPreferenceFragment fragment;
    	
    	if(isFH)
    	{
    		transaction = getActivity().getSupportFragmentManager().beginTransaction();
    		transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    		FHPreferenceFragment fhFragment = new FHPreferenceFragment();
    		fragment = fhFragment;
    		fhFragment._isRover = false;
    	}
    	else if(isUHF)
    	{
    		transaction = getActivity().getSupportFragmentManager().beginTransaction();
    		transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    		UHFPreferenceFragment uhfFragment = new UHFPreferenceFragment();
    		fragment = uhfFragment;
    		uhfFragment._isRover = false;
    	}
    	else if(isCSD)
    	{
    		transaction = getActivity().getSupportFragmentManager().beginTransaction();
    		transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    		CSDPreferenceFragment csdFragment = new CSDPreferenceFragment();
    		fragment = csdFragment;
    		csdFragment._isRover = false;
    	}
    	else if(isGenericRadio)
    	{
    		transaction = getActivity().getSupportFragmentManager().beginTransaction();
    		transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    		GenericRadioPreferenceFragment genericFragment = new GenericRadioPreferenceFragment();
    		fragment = genericFragment;
    		genericFragment._isRover = false;
    	}
    	else
    	{
    		// The three internet base fragments share the InternetBasePreferenceFragment type, so
    		// _isRover is cleared once after this branch.
    		InternetBasePreferenceFragment internetFragment;
    		if(isStaticIP)
    		{
    			transaction = getActivity().getSupportFragmentManager().beginTransaction();
    			transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    			internetFragment = new RCVBaseStaticIPPreferenceFragment();
    			fragment = internetFragment;
    		}
    		else if(isNetHub)
    		{
    			transaction = getActivity().getSupportFragmentManager().beginTransaction();
    			transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    			internetFragment = new RCVBaseNetHubPreferenceFragment();
    			fragment = internetFragment;
    		}
    		else
    		{
    			if(!isNtripServer)return;
    			transaction = getActivity().getSupportFragmentManager().beginTransaction();
    			transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    			internetFragment = new RCVBaseNtripServerPreferenceFragment();
    			fragment = internetFragment;
    		}
    		internetFragment._isRover = false;
    	}
    	
    	transaction.replace(R.id.fragmentContainer, fragment);
    	transaction.addToBackStack("tag").commit();
    }
    
    /**
     * Shown after the base stops. If SurveySettings reports file logging on with a file name set,
     * the dialog offers to open the receiver file manager on that file; otherwise it only confirms
     * the stop.
     */
    public void askHybridRTKOrVBRTK()
    {
    	SurveySettings surveySettings = SurveySettings.getInstance();
    	boolean isFileLogging = surveySettings._isFileLogging;
    	final String filename = surveySettings._fileName;
    	
    	AlertDialog.Builder builder;
    	if(isFileLogging && filename != null && filename.length()>0)
    	{
    		builder = new AlertDialog.Builder(getActivity())
    			.setTitle(__("Base Station Stopped"))
    			.setMessage(__("Do you want to switch to FileManager and download raw file?"))
    			.setPositiveButton(R.string.download, new OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					((RTKBaseSettingsActivity)getActivity()).switchToReceiverFileManager(filename);
    					dialog.dismiss();
    				}
    			})
    			.setNegativeButton(R.string.close, new OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					dialog.dismiss();
    				}
    			});
    	}
    	else
    	{
    		builder = new AlertDialog.Builder(getActivity())
    			.setTitle(__("Base Station Stopped"))
    			.setMessage(__("Base Station Stopped"))
    			.setPositiveButton(android.R.string.ok, new OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					dialog.dismiss();
    				}
    			});
    	}
    	builder.setIcon(android.R.drawable.ic_dialog_info).create().show();
    }
    
    /**
     * Runs on the worker thread of updateRTKBaseSettings. Modem 'b' is queried first. If it
     * reports "off", a second modem is tried depending on the model flags: 'c' for one model group
     * and 'a' for another. Other models keep the answer from 'b'.
     */
    public void readReceiverModemStatus()
    {
    	ReceiverModel receiver = ReceiverModel.getInstance();
    	
    	_gsm = receiver.getModemMode('b');
		if(_gsm.equals("off") && receiver.isTriumph1() && !receiver.isTriumph1MPlus())
			_gsm = receiver.getModemMode('c');
		else if(_gsm.equals("off") && (receiver.isOmega()||receiver.isTriumph3()||receiver.isTriumph3NR()||receiver.isTriumph1MPlus()))
			_gsm = receiver.getModemMode('a');
    }
    
    /**
     * Walks every key stored in the default SharedPreferences. For keys with a preference on this
     * screen it writes a summary: the entry text for lists, the text for edit fields, and a
     * three-row table for the coordinate picker. Other preference types are skipped, except that
     * enableRecPreference enables or disables the file name and rate fields. Finally it rebuilds
     * the start and stop titles and summaries.
     */
    @Override
    public void setSummaryForPreferences()
    {
    	Activity activity = getActivity();
    	if(activity==null)return;
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	
    	Iterator<String> iterator = prefs.getAll().keySet().iterator();
    	while(iterator.hasNext())
    	{
    		String key = iterator.next();
    		
    		Preference category = findPreference(key);
    		
    		if(category == null)continue;
    		
    		CharSequence val = null;
    		if(category instanceof ListPreference)
    		{
    			ListPreference connected_to = (ListPreference)category;
    			val = connected_to.getEntry();
    		}
    		else if (category instanceof EditTextPreference)
        	{
    			// EditTextPreference keys on this screen are expected to be
    			// JavadEditTextPreference, as this cast requires.
    			JavadEditTextPreference edittext = (JavadEditTextPreference)category;
    			val = edittext.getText();
        	}
    		else if (category instanceof CoordinatePickerPreference)
    		{
				CoordinatePickerPreference coordpref = (CoordinatePickerPreference)category;
				String[] names = coordpref.getNames();
				String[] coords = coordpref.getPosition();
				// Needs at least three names and three values; otherwise the coordinate summary is
				// left unchanged.
				if(names!=null && coords!=null && names.length>2 && coords.length>2)
				{
    		    	ConvertAndFormat caf = ConvertAndFormat.getInstance();
    		    	// The stored strings are in the working coordinate system. When that system is
    		    	// not WGS84, a WGS84 copy passed through toNAD83 fills a third column, and a
    		    	// near-zero result from isNullCoordinate replaces the working values with
    		    	// "---". When it is WGS84, the third column stays empty.
    		    	Coordinate crd = caf.stringsToCoordinate(coords, caf.getCWS().csid);
    		    	
    		    	String[] wgs = { "", "", "" };
    		    	if(!crd.csid.equals(CSGUID.WGS84GUID()))
    		    	{
	    		    	Coordinate wgs_coord = crd.clone();
	    		    	caf.toWGS84(wgs_coord);
	    		    	toNAD83(wgs_coord);
	    		    	wgs = caf.coordinateToStrings(wgs_coord);
	    		    	if(isNullCoordinate(wgs_coord))
	    		    	{
	    		    		coords = new String[3];
	    		    		coords[0] = "---";
	    		    		coords[1] = "---";
	    		    		coords[2] = "---";
	    		    	}
    		    	}
    		    	
		    		// Each row is the name padded to the width of 16 '!' characters, then ": ",
		    		// the value padded to 25, a space and the WGS column, so the rows line up in
		    		// proportional fonts.
		    		StringBuilder sb = new StringBuilder();
		    		sb.append(strLen(names[0], 16));
		    		sb.append(": ");
		    		sb.append(strLen(coords[0], 25));
		    		sb.append(" ");
		    		sb.append(wgs[0]);
		    		sb.append("\n");
		    		sb.append(strLen(names[1], 16));
		    		sb.append(": ");
		    		sb.append(strLen(coords[1], 25));
		    		sb.append(" ");
		    		sb.append(wgs[1]);
		    		sb.append("\n");
		    		sb.append(strLen(names[2], 16));
		    		sb.append(": ");
		    		sb.append(strLen(coords[2], 25));
		    		sb.append(" ");
		    		sb.append(wgs[2]);
	    			
	    			val = sb.toString();
				}
				else
					continue;
    		}
    		else
    		{
    			if(key.equals("enableRecPreference"))
    			{
    				boolean enabled = prefs.getBoolean("enableRecPreference", false);
    				findPreference("fileNamePreference").setEnabled(enabled);
    				findPreference("recRatePreference").setEnabled(enabled);
    			}
    			continue;
    		}
    		
	    	category.setSummary(val);
    	}
    	
    	
    	// The start title comes from _gsm: "off" gives the start text, while "uhf" and "fh" give a
    	// restart text plus a stop summary naming the radio. Null or other values keep the
    	// default. The summary then appends the source type and its link, so _gsm "off" with a UHF
    	// source on INTERNAL gives "Start station with UHF radio connected to Internal Modem".
    	Preference startStation = (Preference)findPreference("startStationPreference");
    	CorrectionSources correction_sources = CorrectionSources.getInstance(false, false);
    	
    	CharSequence text = __("Start Station");
    	
    	CharSequence stopText = "";
    	
    	if(_gsm!=null && _gsm.equals("off"))text = __("Start station");
    	else if(_gsm!=null && _gsm.equals("uhf")){text = __("Restart station");stopText = stopText + __("Stop station with UHF radio");}
    	else if(_gsm!=null && _gsm.equals("fh")){text = text+__("Restart station");stopText = stopText + __("Stop station with FH radio");}
    	
    	if(startStation!=null)startStation.setTitle(text);
    	
    	StringBuilder start_string = new StringBuilder(text); 
    	
    	EProtocol current_type = correction_sources.getSelectedSourceType();
    	
    	// List position 0 is treated as starting without any radio setup, whatever its protocol.
    	if(correction_sources._selected_index == 0)
    	{
    		start_string
    		.append(" ")
    		.append(__("without radio setup"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_FH)
    	{
    		start_string
    		.append(" ")
    		.append(__("with FH radio"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_UHF)
    	{
    		start_string
    		.append(" ")
    		.append(__("with UHF radio"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_CSD)
    	{
    		start_string
    		.append(" ")
    		.append(__("with Direct Call (CSD)"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_GENERIC_RADIO)
    	{
    		start_string
    		.append(" ")
    		.append(__("with Generic radio"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_STATIC_IP_BASE)
    	{
    		start_string
    		.append(" ")
    		.append(__("with RCV (TCP)"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_NETHUB_BASE)
    	{
    		start_string
    		.append(" ")
    		.append(__("with NetHub/PELTETRO"));
    	}
    	else if(current_type == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
    	{
    		start_string
    		.append(" ")
    		.append(__("with NtripServer"));
    	}
    	
    	// Radio protocols describe the base radio link and internet protocols describe the
    	// internet link. A null source or an unlisted link adds nothing.
    	ServerSettings start_radio = correction_sources.getSelectedCorrectionSource();
    	
    	if(current_type == EProtocol.PROTOCOL_FH ||
		   current_type == EProtocol.PROTOCOL_UHF ||
		   current_type == EProtocol.PROTOCOL_GENERIC_RADIO
		   )
    	{
    		if(start_radio != null)
    		{
    	    	ERadioConnectedTo connected_to = start_radio._base_radio_connected_to;
    	    	if(connected_to == ERadioConnectedTo.BLUETOOTH_B)
    	    	{
    	    		start_string
    	    		.append(" ")
    	    		.append(__("connected to Bluetooth B"));
    	    	}
    	    	else if(connected_to == ERadioConnectedTo.SERIAL_B)
    	    	{
    	    		start_string
    	    		.append(" ")
    	    		.append(__("connected to Serial B"));
    	    	}
    	    	else if(connected_to == ERadioConnectedTo.INTERNAL)
    	    	{
    	    		start_string
    	    		.append(" ")
    	    		.append(__("connected to Internal Modem"));
    	    	}
    		}
    	}
    	else if(current_type == EProtocol.PROTOCOL_STATIC_IP_BASE ||
    			current_type == EProtocol.PROTOCOL_NETHUB_BASE ||
    			current_type == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
    	{
    		
    		if(start_radio!=null)
    		{
	    		EInternetConnectedTo connected_to = start_radio._base_internet_connected_to;
	    		if(connected_to == EInternetConnectedTo.CONTROLLER)
	    		{
	    			start_string
		    		.append(" ")
		    		.append(__("Internet via Android"));
	    		}
	    		else if(connected_to == EInternetConnectedTo.WIFI)
	    		{
	    			start_string
		    		.append(" ")
		    		.append(__("Internet via WiFi"));
	    		}
	    		else if(connected_to == EInternetConnectedTo.GSM_3G)
	    		{
	    			start_string
		    		.append(" ")
		    		.append(__("Internet via 3G/GPRS"));
	    		}
	    		else if(connected_to == EInternetConnectedTo.LAN)
	    		{
	    			start_string
		    		.append(" ")
		    		.append(__("Internet via LAN"));
	    		}
    		}
    	}
    	
    	if(startStation!=null)startStation.setSummary(start_string.toString());
    	
    	// The stop summary stays empty unless _gsm is "uhf" or "fh".
    	Preference stopStation = (Preference)findPreference("stopStationPreference");
    	if(stopStation!=null)stopStation.setSummary(stopText.toString());
    }
    
    /**
     * If the activity is gone or finishing, the reference is dropped without calling dismiss.
     * Otherwise the dialog is dismissed and cleared only when it is showing.
     */
    public final void closeProgressDialog()
    {
    	Activity activity = this.getActivity();
    	if(activity==null || activity.isFinishing())
    	{
    		_progressDialog = null;
    		return;
    	}
    	
    	if(_progressDialog!=null && _progressDialog.isShowing())
    	{
    		_progressDialog.dismiss();
    		_progressDialog = null;
    	}
    }
    
    /**
     * Creates the dialog on the first call and only changes its message on later calls, so workers
     * can stream progress through it. A new dialog resets _isCanceled and ignores back presses and
     * outside taps. Its Cancel button sets the flag and closes the dialog, and the worker stops at
     * its next checkTimeAndCancel. Without a live activity, nothing is shown.
     */
    public final void showUpdateProgress(String message)
	{
		
		if(_progressDialog==null)
		{
			_isCanceled = false;
			Activity activity = getActivity();
			if(activity!=null && !activity.isFinishing())
			{
				_progressDialog = new ProgressDialog(activity);
				
				_progressDialog.setCancelable(false);
				_progressDialog.setCanceledOnTouchOutside(false);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new OnClickListener()
				{
					@Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	_isCanceled = true;
	                	closeProgressDialog();
	                }
	            });
			}
			else
			{
				return;
			}
		}
		else
		{
			_progressDialog.setMessage(message);
			return;
		}
		
		
		_progressDialog.setMessage(message);
		_progressDialog.show();
	}
	
    /**
     * Refreshes the screen from the receiver. A worker thread reads the modem state, receiver info
     * and base parameters, then posts a step to _h that fills every field. Returns at once while a
     * progress dialog is open. Must be called on a thread with a Looper, because new Handler()
     * binds to it.
     */
    public void updateRTKBaseSettings()
    {
    	
    	if(_progressDialog!=null)
    		return;
    	
    	showUpdateProgress(__("Reading setting..."));
    	_h = new Handler();
    	
        new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
		    	readReceiverModemStatus();
		    	
		    	final ReceiverModel receiver = ReceiverModel.getInstance();
		    	_receiverinfo = receiver.getReceiverInfo();
		    	
		    	if(_noUpdateAntenna || _noUpdateBasePosition)
		    	{
		    		// When a _noUpdate flag is set, which happens only when the point picker
		    		// opens, the _baseParameters stored by saveRTKBaseSettings just before are
		    		// reused instead of the receiver's values.
		    		_base = _baseParameters;
		    	}
		    	else
		    	{
		    		 
		    		_base = receiver.getRTKBaseParameters();
		    		
		    		// A receiver that reports no antenna id gets a default id chosen by model
		    		// flag, with the last branch covering every other model.
		    		if(_base.antennaID==null || _base.antennaID.length()==0)
		    		{
		    			if(receiver.isTriumph1() || receiver.isTriumph1M() || receiver.isTriumph1MPlus())
		    				_base.antennaID = "JAV_TRIUMPH-1   NONE"; 
		    			else if(receiver.isTriumph2())
		    				_base.antennaID = "JAVTRIUMPH_2A   NONE";
		    			else if(receiver.isTriumph3NR())
		    				_base.antennaID = "JAVTRIUMPH_3NRA  NONE";
		    			else if(receiver.isTriumph3())
		    				_base.antennaID = "JAVTRIUMPH_3A   NONE";
		    			else if(receiver.isGisMore())
		    				_base.antennaID = "JAVGISMORE      NONE";
		    			else
		    				_base.antennaID = "JAVGRANT_G3     NONE";
		    		}
		    		
		    		JobDB jobDB = JobDB.getInstance();
		    		
		    		// The site name is the next free RTK base name for the prefix "base" plus the
		    		// base id; for example, id "12" gives the prefix "base12".
		    		_base.baseName = jobDB.generateNextRTKBaseName("base"+_base.baseID);
		    	}
		    	
		        _h.post(new Runnable()
		        {
		        	@Override
		            public void run()
		            {
		            	// The source list is filled first, because the frame sync and the summary
		            	// that follow read the selected source.
		            	setCorrectionSources();
		            	
		            	updateReferenceFrameFromCorrectionSource();
	
		            	updateCorrectionSourceSummary();
		            	
		            	int errorRes = 0;
		            	
		            	SurveySettings surveySettings = SurveySettings.getInstance();
		            	
		            	// Copies the receiver's antenna values into SurveySettings. antennaSetup 1
		            	// marks a slant height, converted from the receiver's vertical ARP height
		            	// when the antenna is known. Any other value is the vertical offset in
		            	// millimetres, taken off the height: setup 25 with ARP 1.525 gives offset
		            	// 0.025 and height 1.5.
		            	if(!_noUpdateAntenna)
		            	{		            		
		            		double height = _base.antennaHeightARP;
		            		String antennaId = _base.antennaID;
		            		SurveySettings.AntennaHeightType heightType = SurveySettings.AntennaHeightType.VERTICAL;
		            		AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(_base.antennaID);
		            		double verticalOffset = 0.0;
		            		
		            		if(_base.antennaSetup == 1)
		            		{
		            			if(params!=null)height = params.computeSlantFromVertical(height);
		            			heightType = SurveySettings.AntennaHeightType.SLANT;
		            		}
		            		else
		            		{
		            			verticalOffset = _base.antennaSetup/1000.0;
		            			height = height - verticalOffset;
		            		}
		            		
		            		surveySettings.setAntenna(true, antennaId, height, heightType, verticalOffset, surveySettings.getAntenaUseVerticalHeightOffset(true));
		            	}
		            	else
		            	{
		            		// Keeps the screen values and pushes SurveySettings into _base the
		            		// same way saveRTKBaseSettings does. A slant height is made vertical
		            		// (NaN becomes 0) and the offset is added. The APC height comes from
		            		// computeFullHeightFromVertical unless that is NaN, and an unknown
		            		// antenna uses its plain height. antennaSetup is 1 for slant,
		            		// otherwise the offset times 1000 truncated, so 0.0255 gives 25.
		            		String antennaId = surveySettings.getAntennaID(true);
		            		if(_base!=null)_base.antennaID = antennaId;
		            		
		            		double antennaHeight = surveySettings.getAntennaHeight(true);
		            		double antennaVerticalHeightOffset = surveySettings.getAntenaVerticalHeightOffset(true);
		            		
		            		
		            		double phc = 0.0;
		            		AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(surveySettings.getAntennaID(true));
		            		if(params != null)
		            		{
		            			if(surveySettings.getAntennaHeightType(true)==SurveySettings.AntennaHeightType.SLANT)
		            			{
		            				antennaHeight = params.computeVerticalFromSlant(antennaHeight);
		            			}
		            			if(Double.isNaN(antennaHeight))antennaHeight = 0.0;
		            			
		            			antennaHeight += antennaVerticalHeightOffset;
		            			
		            			double check = params.computeFullHeightFromVertical(antennaHeight, 0.0);
		            			if(!Double.isNaN(check))
		            				phc = check;
		            			
		            		}
		            		else
		            		{
		            			phc = antennaHeight;
		            		}
		            		
		            		if(_base!=null)
		            		{
		            			_base.antennaHeightARP = antennaHeight;
		            			_base.antennaSetup = (surveySettings.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.SLANT)?1:(int)(1000.0*antennaVerticalHeightOffset);
		            			_base.antennaHeightAPC = phc;
		            		}
		            		
		            		// Lowering the flag here makes the next refresh read antenna values
		            		// from the receiver again.
		            		_noUpdateAntenna = false;
		            	}
		            	
		            	PreferenceCategory baseStationCategory = (PreferenceCategory)findPreference("rtkbase.base_station");
		            	String baseStationTitle;
		            	// The category title shows model and serial number when the receiver info
		            	// is complete, and a no-connection text otherwise.
		            	if(_receiverinfo!=null && _receiverinfo.Model!=null && _receiverinfo.SN!=null)
		            		baseStationTitle = __("Base Station: ")+_receiverinfo.Model+" "+_receiverinfo.SN;
		            	else
		            		baseStationTitle = __("Base Station: No connection");
		            	if(baseStationCategory!=null)baseStationCategory.setTitle(baseStationTitle);
		            	
	            		CheckBoxPreference antennaUseVerticalHeightOffsetPreference = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
	            		JavadEditTextPreference antennaVerticalHeightOffsetPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
	            		
	            		// Captured before updateAntennaVerticalOffsetControls might remove these
	            		// preferences from the screen.
	            		_useVerticalOffsetPreference = antennaUseVerticalHeightOffsetPreference;
	            		_verticalOffsetPreference = antennaVerticalHeightOffsetPreference;
	            		
		            	ListPreference antennaId = (ListPreference)findPreference("BaseSettings.AntennaId");
	            		if(antennaId != null)
	            		{
	            			// A stored position outside the list falls back to the first antenna.
	            			int currPos = surveySettings.getAntennaIDPosition(true);
		            		if(currPos>=0 && currPos<antennaId.getEntryValues().length)
		            			antennaId.setValueIndex(currPos);
		            		else 
		            			antennaId.setValueIndex(0);
	            		}
	            		
	            		ConvertAndFormat caf = ConvertAndFormat.getInstance();
	            		
	            		JavadEditTextPreference antennaHeight = (JavadEditTextPreference)findPreference("BaseSettings.AntennaHeight");
	            		double height = surveySettings.getAntennaHeight(true);
	            		if(antennaHeight != null)
	            		{
	            			// Locale.US keeps '.' as the decimal separator whatever the device
	            			// locale.
	            			antennaHeight.setText(String.format(Locale.US, "%.3f", caf.ToMeasureUnits(height)));
	            		}
	            		
	            		ListPreference antennaHeightType = (ListPreference)findPreference("BaseSettings.AntennaHeightType");
	            		if(antennaHeightType != null)
	            		{
	            			int position = surveySettings.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.VERTICAL?0:1;
	            			
		        			int count = 0;
		        			if(antennaHeightType.getEntryValues()!=null)count = antennaHeightType.getEntryValues().length;
		        			if(position>=0 && position<count)antennaHeightType.setValueIndex(position);
		        			
		        			// A stored slant height that the antenna cannot take is reported, and
		        			// the type is switched back to vertical. A missing type list is
		        			// reported as an antenna height error.
		        			if(position==1)
		        			{
		        				String antennaIdStr = surveySettings.getAntennaID(false);
		        				AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaIdStr);
		        				if(params == null || !params.isOKSlant(height))
		        				{
		        					errorRes = R.string.wrong_slant_height;
		        					antennaHeightType.setValueIndex(0);
		        				}
		        			}
	            		}
	            		else
	            			errorRes = R.string.error_with_antenna_height;

	            		updateAntennaVerticalOffsetControls();
	            		
	            		SurveySettings settings = SurveySettings.getInstance();
	            		settings.setUseVerticalOffsetBase();
	            		
	            		if(antennaUseVerticalHeightOffsetPreference != null)
	    	            {
	            			antennaUseVerticalHeightOffsetPreference.setChecked(surveySettings.getAntenaUseVerticalHeightOffset(true));
	    	            }
	            		if(antennaVerticalHeightOffsetPreference != null)
	            		{
	            			NumberFormat nf = new DecimalFormat("#0.000"); 
	            			antennaVerticalHeightOffsetPreference.setText(nf.format(caf.ToMeasureUnits(settings.getAntenaVerticalHeightOffset(true))));
	            		}
	            		
	            		// checkAntenna re-validates what is now on screen. Any error forces the
	            		// type back to vertical and replaces an earlier error.
	            		int checkAntennaError = checkAntenna();
	            		
	            		if(checkAntennaError!=0)
	            		{
	            			if(antennaHeightType!=null)antennaHeightType.setValueIndex(0);
	            			updateAntennaVerticalOffsetControls();
	            			errorRes = checkAntennaError;
	            		}
	            		
	            		
	            		ListPreference coordUintsPreference = (ListPreference)findPreference("BaseSettings.AntennaHeightUnits");
	            		if(coordUintsPreference != null)
	            		{
	            			int currPos = caf.getMeasureUnitsPosition();
		        			
		        			if(currPos>=0 && currPos<coordUintsPreference.getEntryValues().length)coordUintsPreference.setValueIndex(currPos);
	            		}
	            		else
	            		{
	            			caf.getMeasureUnitsPosition();
	            		}
	            		
		            	
		            	JavadEditTextPreference baseIDPreference = (JavadEditTextPreference)findPreference("baseIDPreference");
            			if(baseIDPreference!=null)baseIDPreference.setText(_base.baseID);
            			JavadEditTextPreference siteNamePreference = (JavadEditTextPreference)findPreference("siteNamePreference");
            			if(siteNamePreference!=null)siteNamePreference.setText(_base.baseName);
					    
					    ListPreference recRatePrefernce = (ListPreference)findPreference("recRatePreference");
					    if(recRatePrefernce!=null)
					    {
					    	int rate = surveySettings.getLogginRatePosition();
		        			if(rate>=0 && rate<recRatePrefernce.getEntryValues().length)recRatePrefernce.setValueIndex(rate);
					    } 
					    
					    JavadEditTextPreference fileNamePreference = (JavadEditTextPreference)findPreference("fileNamePreference");
					    if(fileNamePreference!=null)
					    {
					    	TextView tv = fileNamePreference.getEditText();
					    	if(tv!=null)
							{
								// The file name field accepts only what FileNameInputFilter
								// allows, up to 31 characters.
								InputFilter[] filters = new InputFilter[2];
					    		filters[0] = new FileNameInputFilter();
					    		filters[1] = new InputFilter.LengthFilter(31);
								tv.setFilters(filters);
							}
					    	fileNamePreference.setText(surveySettings._fileName);
					    }
					    
					    CoordinatePickerPreference coordPreference = (CoordinatePickerPreference)findPreference("coordPreference");
					    
					    // The position field shows the mark, so the ARP height is subtracted from
					    // the ARP altitude (101.5 - 1.5 = 100.0). fromNAD83 then converts the
					    // point and tags it as WGS84.
					    Coordinate coord = Coordinate.WGS84Coordinate(_base.latitude_arp, _base.longitude_arp, _base.altitude_arp-_base.antennaHeightARP);
					    fromNAD83(coord);
					    if(coordPreference!=null)setCoordinateForPosition(coordPreference, coord);
					    
					    
					    updateCorrectionSourceSummary();
					    
					    // The dialog is closed before any error toast, and summaries are refreshed
					    // last so they reflect the filled fields.
					    closeProgressDialog();
					    
					    if(errorRes!=0)
					    	showToast(errorRes);
					    
					    setSummaryForPreferences();
		            }
		        });
			}
		}).start();
    }
    
	/**
	 * If the selected source carries its own reference frame and it differs from the active one,
	 * that frame is selected in the list (the first entry when missing) and made active. A source
	 * without a frame changes nothing.
	 */
	public void updateReferenceFrameFromCorrectionSource()
    {
    	ServerSettings current = CorrectionSources.getInstance(false, false).getSelectedCorrectionSource();
    	
    	ConvertAndFormat caf = ConvertAndFormat.getInstance();
    	CSGUID current_ref_frame = caf.getReferenceFrame();
    	CSGUID source_ref_frame = null;
    	if(current != null)
    		source_ref_frame = current._refframe;
    	
    	if(source_ref_frame!=null && !source_ref_frame.equals(current_ref_frame))
    	{
    		ListPreference referenceFramePreference = (ListPreference)findPreference("SurveySettings.ReferenceFrame");
    		int frame_index = referenceFramePreference.findIndexOfValue(source_ref_frame.toString());
    		referenceFramePreference.setValueIndex((frame_index>=0)?frame_index:0);
            caf.setRefFrame(source_ref_frame, caf.getRTCM3CSID());
    	}
    	
    }
    
    /**
     * Builds the correction-source summary. For the three internet base types it appends one IP
     * line: for WiFi, 3G or LAN, the receiver's address on that interface if non-empty; otherwise,
     * the address from EthernetEnumerator.
     */
    public void updateCorrectionSourceSummary()
    {
    	CorrectionSources correction_sources = CorrectionSources.getInstance(false, false);
    	String summary = "";
    	
    	summary = correction_sources.getSummaryForCorrectionSource(getActivity());
    	
    	EProtocol current_type = correction_sources.getSelectedSourceType();
    	
    	if(    current_type == EProtocol.PROTOCOL_STATIC_IP_BASE ||
    		   current_type == EProtocol.PROTOCOL_NETHUB_BASE ||
    		   current_type == EProtocol.PROTOCOL_NTRIPSERVER_BASE
    	)
    	{
    		ServerSettings start_radio = correction_sources.getSelectedCorrectionSource();
    		EInternetConnectedTo connected_to = null;
    		if(start_radio!=null)connected_to= start_radio._base_internet_connected_to;
    		
    		boolean isWiFi = false;
    		boolean isGPRS = false;
    		boolean isLAN = false;
    		if(connected_to == EInternetConnectedTo.WIFI)
    		{
    			isWiFi = true;
    		}
    		else if(connected_to == EInternetConnectedTo.GSM_3G)
    		{
    			isGPRS = true;
    		}
    		else if(connected_to == EInternetConnectedTo.LAN)
    		{
    			isLAN = true;
			}
    		
			if(!(isWiFi || isGPRS || isLAN))
			{
				// anything else is treated as internet through the controller
				String ip_address = EthernetEnumerator.getIpAddress();
				summary += __("Android IP Address:")+ip_address+"\n";
			}
			else
			{
				ReceiverModel receiver = ReceiverModel.getInstance();
				CurrentIPAddresses ips = receiver.getCurrentIPAddresses();
				
				if(isWiFi &&
				   ips.wlanIP != null && ips.wlanIP.length()>0
				  )summary += __("WLAN IP Address:")+ips.wlanIP+"\n";
				if(isGPRS &&
    			   ips.gprsIP != null && ips.gprsIP.length()>0
    			  )summary += __("3G IP Address:")+ips.gprsIP+"\n";
				if(isLAN &&
    	 		   ips.lanIP != null && ips.lanIP.length()>0
    	 		  )summary += __("LAN IP Address:")+ips.lanIP+"\n";
			}
    	}
    	
    	Preference preference = findPreference("settingsRadioPreference");
    	if(preference!=null)preference.setSummary(summary);
    }
    
    /**
     * Fills the source list from the CorrectionSources names, used as both entries and values. The
     * shared index is selected when it is in range; an out-of-range index leaves the list's value
     * alone.
     */
    public void setCorrectionSources()
    {
    	CorrectionSources correction_sources = CorrectionSources.getInstance(false, false);
    	ListPreference correction_source_list= (ListPreference)findPreference("radioPreference");
    	if(correction_source_list!=null)
    	{
    		String[] array = new String[correction_sources._servers_names.size()];
	    	array = (String[])correction_sources._servers_names.toArray(array);
	    	correction_source_list.setEntries(array);
	    	correction_source_list.setEntryValues(array);
	    	int current_index = correction_sources._selected_index;
	    	if(current_index >=0 && current_index<array.length)
	    	{
	    		correction_source_list.setValueIndex(current_index);
	    	}
    	}
    }

    /**
     * The file name and rate fields are enabled only while recording is switched on. All three
     * preferences must exist on the screen.
     */
    public void updateRecControls()
    {
    	SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
    	boolean checked = enableRecPreference.isChecked();
    	JavadEditTextPreference fileNamePreference = (JavadEditTextPreference)findPreference("fileNamePreference");
    	fileNamePreference.setEnabled(checked);
    	ListPreference recRatePreference = (ListPreference)findPreference("recRatePreference");
    	recRatePreference.setEnabled(checked);
    }
    
    /**
     * Shows or hides the offset checkbox and value field. Slant (type position 1) removes the
     * checkbox, and vertical re-adds it when absent. The value field is present only for vertical
     * with the box ticked. Removed preferences are not found by findPreference, so the kept
     * references stand in, and the null checks keep either field from being added twice.
     */
    public void updateAntennaVerticalOffsetControls()
    {
    	ListPreference antennaHeightTypePreference = (ListPreference)findPreference("BaseSettings.AntennaHeightType");
    	CheckBoxPreference antennaUseVerticalHeightOffset = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
    	
		boolean slant = false;
    	if(antennaHeightTypePreference != null)	slant = antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) == 1;
		
		// If the checkbox has been removed, its kept reference still supplies the ticked state.
		if(antennaUseVerticalHeightOffset==null)
			antennaUseVerticalHeightOffset = (CheckBoxPreference)_useVerticalOffsetPreference;
		
		boolean useVerticalOffset = false;
		if(antennaUseVerticalHeightOffset!=null)
			useVerticalOffset = antennaUseVerticalHeightOffset.isChecked();
		
		PreferenceCategory category = (PreferenceCategory)findPreference("BaseSettings.Antenna");
		if(category == null)return;
		
		Preference useVertOffsetPref = category.findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
		Preference vertOffsetPref = category.findPreference("BaseSettings.AntennaVerticalHeightOffset");
		
		if(slant)
		{
			if(useVertOffsetPref!=null)category.removePreference(useVertOffsetPref);
		}
		else
		{
			if(useVertOffsetPref==null)
			{
				if(_verticalOffsetPreference!=null)
				{
					category.addPreference(_useVerticalOffsetPreference);
				}
				
			}
		}
		
		if(!slant && useVerticalOffset)
		{
			if(vertOffsetPref==null)
			{
				if(_verticalOffsetPreference!=null)
				{
					category.addPreference(_verticalOffsetPreference);
				}
				
			}
		}
		else
		{
			if(vertOffsetPref!=null)category.removePreference(vertOffsetPref);
		}
    }

    
    
    /**
     * Checks the antenna fields on screen and returns a string resource id for the first problem,
     * or 0. It checks, in order: an unknown antenna; a height that is NaN or outside -1000 to
     * 10000; for slant, isOKSlant and a non-NaN full height; and for vertical with offsets in use,
     * an offset that is NaN or outside -100 to 100. A missing height field counts as NaN.
     */
    public int checkAntenna()
    {
    	
    	SurveySettings surveySettings = SurveySettings.getInstance();
    	
    	ConvertAndFormat caf = ConvertAndFormat.getInstance();
    	
    	ListPreference antennaIdPreference = (ListPreference)findPreference("BaseSettings.AntennaId");
		
    	String antennaIdStr = "";
    	// The antenna id comes from SurveySettings by list position. A missing list leaves it
    	// empty, which fails the database lookup.
    	if(surveySettings!=null && antennaIdPreference!=null)antennaIdStr = surveySettings.antennaIdByPosition(antennaIdPreference.findIndexOfValue(antennaIdPreference.getValue()));
    	
    	AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaIdStr);
    	
    	
    	if(params == null)
    	{
    		return R.string.string_wrong_antenna_id;
    	}
    	
		JavadEditTextPreference antennaHeightPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaHeight");
    	double antennaHeight = Double.NaN;
    	if(antennaHeightPreference!=null)
    	{
    		String antennaHeightStr = antennaHeightPreference.getText().toString();
    		antennaHeight = caf.stringToHeight(antennaHeightStr);
    	}
    	
    	if(Double.isNaN(antennaHeight))
    	{
    		return R.string.wrong_antenna_height;
    	}
    	
    	if(antennaHeight < -1000 || antennaHeight > 10000)
    	{
    		return R.string.wrong_antenna_height;
    	}
    	
		ListPreference antennaHeightTypePreference = (ListPreference)findPreference("BaseSettings.AntennaHeightType");
    	if(antennaHeightTypePreference!=null)
    	{
    		int index = antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue());
    		SurveySettings.AntennaHeightType antennaHeightType = (index==0)?SurveySettings.AntennaHeightType.VERTICAL:SurveySettings.AntennaHeightType.SLANT;
    		
	    	if(antennaHeightType == SurveySettings.AntennaHeightType.SLANT)
			{
				double check = antennaHeight;
				double full = params.computeFullHeightFromSlant(antennaHeight,0.0);
				if(!params.isOKSlant(check) || Double.isNaN(full))
					return R.string.wrong_slant_height;
			}
			else
			{
				JavadEditTextPreference antennaVerticalHeightOffset = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
				double verticalOffset = Double.NaN;
				// Without the offset field, the stored offset is checked instead.
				if(antennaVerticalHeightOffset!=null)verticalOffset = caf.stringToHeight(antennaVerticalHeightOffset.getText().toString());
				else verticalOffset = surveySettings.getAntenaVerticalHeightOffset(true);
				
				CheckBoxPreference antennaUseVerticalHeightOffset = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
				boolean useVertiaclOffset = false;
				
				if(antennaUseVerticalHeightOffset!=null) useVertiaclOffset = antennaUseVerticalHeightOffset.isChecked();
				
				if(useVertiaclOffset)
				{
					if(Double.isNaN(verticalOffset) || verticalOffset <-100 || verticalOffset>100)
						return R.string.wrong_antenna_vertical_offset;
				}
			}
    	}
    	
    	return 0;
    }
        
    /**
     * Converts in place, and only when the coordinate is tagged WGS84. Latitude and longitude are
     * passed to WGS2NAD in radians, with one-element arrays as outputs, and come back in degrees.
     * The system tag stays WGS84, so a second call converts the values again.
     */
    public void toNAD83(Coordinate coord)
    {
    	ConvertAndFormat ca = ConvertAndFormat.getInstance();
    	
    	if(coord.csid.equals(CSFavorite.WGS84GUID()))
    	{
    		double[] latNad = new double[1];
    		double[] lonNad = new double[1];
    		double[] altNad = new double[1];
    		ca.WGS2NAD(DEG2RAD.Deg2Rad(coord.lat()), DEG2RAD.Deg2Rad(coord.lon()), coord.alt(), latNad, lonNad, altNad);
    		coord.setLat(DEG2RAD.Rad2Deg(latNad[0]));
    		coord.setLon(DEG2RAD.Rad2Deg(lonNad[0]));
    		coord.setAlt(altNad[0]);
    	}
    }
    
    /**
     * Reverse step. It runs whatever the coordinate's system tag is, and the result is tagged
     * WGS84. updateRTKBaseSettings applies it to values read from the receiver.
     */
    public void fromNAD83(Coordinate coord)
    {
    	ConvertAndFormat ca = ConvertAndFormat.getInstance();
    	
		double[] latWgs = new double[1];
		double[] lonWgs = new double[1];
		double[] altWgs = new double[1];
		ca.NAD2WGS(DEG2RAD.Deg2Rad(coord.lat()), DEG2RAD.Deg2Rad(coord.lon()), coord.alt(), latWgs, lonWgs, altWgs);
		coord.setLat(DEG2RAD.Rad2Deg(latWgs[0]));
		coord.setLon(DEG2RAD.Rad2Deg(lonWgs[0]));
		coord.setAlt(altWgs[0]);
		coord.csid = CSFavorite.WGS84GUID();
    }
    
    /**
     * Shows a position in the picker as values in the working coordinate system. The row names
     * come from the favorite system matching the point's id, or else from the working system, and
     * are each padded to 16 '!' widths when there are at least three. A null point leaves the
     * picker as it is.
     */
    public void setCoordinateForPosition(CoordinatePickerPreference coordPreference,  Coordinate point)
    {
    	if(point==null)return;
    	
    	ConvertAndFormat caf = ConvertAndFormat.getInstance();
    	
    	Coordinate point_wgs84 = point.clone();
    	Coordinate point_cws = point.clone();
    	
    	caf.toWGS84(point_wgs84);
    	toNAD83(point_wgs84);
    	caf.toCWS(point_cws);
    	
    	String[] coords = caf.coordinateToStrings(point_cws);
    	coordPreference.setPosition(coords[0], coords[1], coords[2]);
    	
    	CS cs = CSFavorites.getInstance().findCSFavorite(point.csid);
    	
    	String[] names;
    	if(cs!=null)
    		names = caf.getLongCoordinateNamesForType(cs.type);
    	else
    		names = caf.getCWSLongCoordinateNames();
    	
    	if(names.length>=3)
    		coordPreference.setNames
    		(
    				new String[]
    				{
    					strLen(names[0], 16),
    					strLen(names[1], 16), 
    					strLen(names[2], 16),
    				}
    		);
    	else
    		coordPreference.setNames(names);
    	
    	_current_coordinate = point_cws;
    }
    
    // pads val with '!' until it is as wide as min_len '!' characters, then turns the padding into spaces
    public String strLen(String val, int min_len)
	{
		// A short name such as "Lat" gets '!' appended until its measured width reaches that of 16
		// '!'. Every '!' then becomes a space, including any already in val. Widths come from a
		// default Paint, not the view's font. The loop stops at 100 characters, and a string that
		// reaches that length first keeps its '!' padding.
		String pattern = "";
		while(pattern.length()<min_len)pattern += "!";
		
		Paint p = new Paint();
		Rect patternSize = new Rect();
		p.getTextBounds(pattern, 0, pattern.length(), patternSize);
		
		Rect stringSize = new Rect();
		
		String checkStr = val;
		
		do
		{
			p.getTextBounds(checkStr, 0, checkStr.length(), stringSize);
			
			if(stringSize.width()>=patternSize.width())
			{
				checkStr = checkStr.replace("!", " ");
				break;
			}
			
			checkStr += "!";
			
		}while(checkStr.length()<100);
		
		return checkStr;
		
	}

	/**
	 * Validates the screen in order and returns the first error text, or "" on success, in which
	 * case it sets _baseParameters and _serversettings and saves SurveySettings. Earlier writes
	 * (units, setAntenna, file name, logging rate, last source) remain when a later check fails.
	 * resetWGS true accepts a position that cannot be converted to WGS84. isGeodesy false skips
	 * the correction port and message setup and leaves _serversettings null.
	 */
	public String saveRTKBaseSettings(boolean resetWGS, boolean isGeodesy)
	{
		
    	RTKBaseParameters base = new RTKBaseParameters();
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	
    	SurveySettings surveySettings = SurveySettings.getInstance();
    	
    	ConvertAndFormat caf = ConvertAndFormat.getInstance();
    	ListPreference antennaHeightUnitsPreference = (ListPreference)findPreference("BaseSettings.AntennaHeightUnits");
		// The unit choice is applied to ConvertAndFormat before any height text is parsed.
		if(antennaHeightUnitsPreference!=null)caf.setMeasureUnitsByPosition(antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue()));
		
    	String antennaHeightStr = ((EditTextPreference)findPreference("BaseSettings.AntennaHeight")).getText().toString();
    	double antennaArpHeight = caf.stringToHeight(antennaHeightStr);
    	
    	// Same height bounds as the change listener: NaN, or a value outside -1000 to 10000, is
    	// rejected.
    	if(Double.isNaN(antennaArpHeight))
    	{
    		return getString(R.string.wrong_antenna_height);
    	}
    	
    	if(antennaArpHeight < -1000 || antennaArpHeight > 10000)
    	{
    		return getString(R.string.wrong_antenna_height);
    	}
    	
    	CheckBoxPreference antennaUseVerticalHeightOffset = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
    	
    	boolean useVerticalOffset = false;
    	if(antennaUseVerticalHeightOffset!=null)
    		useVerticalOffset = antennaUseVerticalHeightOffset.isChecked();
    	
    	EditTextPreference antennaVerticalHeightOffsetPreference = (EditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
    	double verticalOffset;
    	
    	if(antennaVerticalHeightOffsetPreference!=null)
    		verticalOffset = caf.stringToHeight(antennaVerticalHeightOffsetPreference.getText().toString());
    	else
    		verticalOffset = surveySettings.getAntenaVerticalHeightOffset(true);
    	
    	ListPreference antennaIdPreference = (ListPreference)findPreference("BaseSettings.AntennaId");
    	
    	String antennaIdStr = surveySettings.antennaIdByPosition(antennaIdPreference.findIndexOfValue(antennaIdPreference.getValue()));
    	
    	ListPreference antennaHeightTypePreference = (ListPreference)findPreference("BaseSettings.AntennaHeightType");
    	
    	// Any type position other than 0, including an unknown value, means slant; with no type
    	// list, the height is vertical.
    	SurveySettings.AntennaHeightType antennaHeightType = (antennaHeightTypePreference!=null && antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) != 0)?SurveySettings.AntennaHeightType.SLANT:SurveySettings.AntennaHeightType.VERTICAL;
    	
    	// Slant is rejected only when a known antenna refuses the height, so an unknown antenna
    	// passes. Vertical requires an offset within -100 to 1000, read from the field or else
    	// from SurveySettings, whether or not offsets are in use.
    	if(antennaHeightType == SurveySettings.AntennaHeightType.SLANT)
    	{
    		AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaIdStr);
    		if(params != null)
    		{
    			if(!params.isOKSlant(antennaArpHeight))
    			{
    				return getString(R.string.wrong_slant_height);
    			}
    		}
    	}
    	else
    	{
    		if(Double.isNaN(verticalOffset))
    			return getString(R.string.wrong_antenna_vertical_offset);
    		
    		if(verticalOffset < -100 || verticalOffset> 1000)
        	{
        		return getString(R.string.wrong_antenna_vertical_offset);
        	}
    	}
    	
    	if(Double.isNaN(antennaArpHeight))
    	{
    		return getString(R.string.wrong_slant_height);
    	}
    	
    	surveySettings.setAntenna(true, antennaIdStr, antennaArpHeight, antennaHeightType, verticalOffset, useVerticalOffset);
    	
    	// The base id must parse as an int: "0012" passes, while "A1" or an empty string returns
    	// the base id error.
    	base.baseID = prefs.getString("baseIDPreference", "");
		base.baseName = prefs.getString("siteNamePreference", "");
		
		try
		{
			Integer.parseInt(base.baseID);	
		}
		catch(NumberFormatException nfe)
		{
			return getString(R.string.wrong_base_id);
		}
		
    	AntennaDB antennaDB = AntennaDB.getInstance();
    	
		base.antennaID = surveySettings.getAntennaID(true);
		AntennaParameters params = antennaDB.getParametersForAntenna(surveySettings.getAntennaID(true));
						
		double antennaHeight = surveySettings.getAntennaHeight(true);
		// These values are read back from SurveySettings, that is, what setAntenna just stored
		// rather than the raw field text.
		double antennaVerticalHeightOffset = surveySettings.getAntenaVerticalHeightOffset(true);
		//Antenna Height sent to receiver is always vertical antenna height from ground to ARP
		int antennaSetup = (int)(1000*antennaVerticalHeightOffset);
		boolean useSlant = surveySettings.getAntennaHeightType(true) == AntennaHeightType.SLANT;
		if(useSlant)
			antennaSetup = 1;// 1 marks slant height
		// The APC height comes straight from SurveySettings and does not depend on the branch
		// below.
		double phc = surveySettings.getFullAntennaHeightFromAPC(true);
		
		// With a known antenna, a slant height is converted to vertical and a vertical height gets
		// the offset added (1.5 + 0.025 = 1.525).
		if(params!=null)
		{
			if(surveySettings.getAntennaHeightType(true)==AntennaHeightType.SLANT)
			{
				if(!params.isOKSlant(antennaHeight))
				{
					return getResources().getString(R.string.wrong_slant_height);
				}
				else
				{
					antennaHeight = params.computeVerticalFromSlant(antennaHeight);
				}
			}
			else
			{
				antennaHeight += antennaVerticalHeightOffset;
			}
			
			
		}//else leave slant height if antenna is not found in DB
		
		base.antennaHeightARP = antennaHeight;
		base.antennaHeightAPC = phc;
		base.antennaSetup = antennaSetup;

		boolean isGeographicalCS = caf.isGeographicalCS();
		// The coordinate picker stores three strings joined by newlines. The default "\n\n" splits
		// to an empty array, because String.split drops trailing empty strings, so an unset
		// position returns the coordinate error.
		String coordPosition = prefs.getString("coordPreference", "\n\n");
		if(coordPosition==null)coordPosition = "";
		String[] names = coordPosition.split("\n");
		if(names.length < 3)
		{
			return __("Wrong coordinate!");
		}
		
		// Each NaN part is reported with geographic or grid wording, depending on the working
		// system.
		Coordinate coord = caf.stringsToCoordinate(names, caf.getCWS().csid);
		if(Double.isNaN(coord.n()))
		{
			if(isGeographicalCS) return __("Wrong latitude!");
			return __("Wrong northing!");
		}
		if(Double.isNaN(coord.e()))
		{
			if(isGeographicalCS) return __("Wrong longitude!");
			return __("Wrong easting!");
		}
		if(Double.isNaN(coord.h()))
		{
			return __("Wrong height!");
		}
		// Converted on a clone, first to WGS84 and then through toNAD83. ARP and APC share the
		// horizontal position. The altitudes add the vertical ARP height and the APC height to the
		// mark, so a mark of 100.0 with 1.525 gives altitude_arp 101.525.
		Coordinate wgs = coord.clone();
		if(caf.toWGS84(wgs))
		{
			toNAD83(wgs);
			base.latitude_arp = wgs.lat();
			base.longitude_arp = wgs.lon();
			double refPointAltitude = wgs.h();
			base.latitude_apc = base.latitude_arp;
			base.longitude_apc = base.longitude_arp;
			base.altitude_arp = refPointAltitude + antennaHeight;
			base.altitude_apc = refPointAltitude + phc;
		}
		else
		{
			if(!resetWGS)
			{
				return __("Can't convert position to WGS84!");
			}
		}
		
		// The file name, logging rate and selected source are saved here, before the correction
		// checks that can still fail.
		surveySettings._fileName = prefs.getString("fileNamePreference", "");
		
		ListPreference recRatePrefernce = (ListPreference)findPreference("recRatePreference");
		surveySettings.setLoggingRateByPosition(recRatePrefernce.findIndexOfValue(recRatePrefernce.getValue()));
		
		CorrectionSources correction_sources =  CorrectionSources.getInstance(false, false);
		
		ListPreference correction_source_list= (ListPreference)findPreference("radioPreference");
		correction_sources._selected_index = correction_source_list.findIndexOfValue(correction_source_list.getValue());
		
		correction_sources.saveLastCorrectionSource();
		
		ServerSettings start_radio = correction_sources.getSelectedCorrectionSource();
		
		String port = "";
		String corr = "";
		String corrFormat ="";
		
		// Derives the receiver correction settings for the chosen source. corr starts as "cmd",
		// and corrFormat follows the protocol: UHF gives "uhf", CSD gives "slave", and the
		// internet bases give "rcv" or "ntrips".
		if(start_radio != null && isGeodesy)
		{
			ERadioConnectedTo radio_to = start_radio._base_radio_connected_to;
			int index = -1;
			
			if(radio_to == ERadioConnectedTo.BLUETOOTH_B) index = 0;
			else if(radio_to == ERadioConnectedTo.SERIAL_B) index = 1;
			else if(radio_to == ERadioConnectedTo.INTERNAL) index = 2;
			
			ReceiverModel receiver = ReceiverModel.getInstance();
			boolean isSigma = receiver.isSigma();
			boolean isMaxor = receiver.isMaxor();
	    	boolean isOemga = receiver.isOmega();
	    	boolean isTriumph3 = receiver.isTriumph3();
			
	    	corr = "cmd";
			
			if(start_radio._protocol == EProtocol.PROTOCOL_RCV) 	{ corrFormat = "rcv"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_NTRIP) 	{ corrFormat = "ntrip"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE) { corrFormat = "rcv"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_NETHUB_BASE) { corrFormat = "rcv"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE) { corrFormat = "ntrips"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_FH) 	{ corrFormat = "fh"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_UHF) 	{ corrFormat = "uhf"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_CSD) 	{ corrFormat = "slave"; }
			else if(start_radio._protocol == EProtocol.PROTOCOL_GENERIC_RADIO) 	{ corrFormat = "cmd"; }
			
			
			
			if(start_radio._protocol == EProtocol.PROTOCOL_FH ||
			   start_radio._protocol == EProtocol.PROTOCOL_UHF ||
			   start_radio._protocol == EProtocol.PROTOCOL_CSD ||
			   start_radio._protocol == EProtocol.PROTOCOL_GENERIC_RADIO
			  )
			{
				// The radio link position maps to a receiver port: 0 is Bluetooth B and 1 is
				// serial ("dev/ser/a" on one model flag, otherwise "dev/ser/b"). 2 is internal,
				// which starts as "dev/ser/c" and is replaced by receiver.GSM() for CSD or
				// receiver.UHF() for UHF and FH. No link gives an empty port. The messages come
				// from the source's correction type and must not be empty.
				if(index == 0)
				{
					//ERadioConnectedTo.BLUETOOTH_B
					port = "dev/blt/b";
				}
				else if(index == 1)
				{
					//ERadioConnectedTo.SERIAL_B
					port = isMaxor?"dev/ser/a":"dev/ser/b";
				}
				else if(index == 2)
				{
					//ERadioConnectedTo.INTERNAL
					port = "dev/ser/c";

					if(start_radio._protocol == EProtocol.PROTOCOL_CSD)
						port = receiver.GSM();
					if(start_radio._protocol == EProtocol.PROTOCOL_UHF)
						port = receiver.UHF();
					if(start_radio._protocol == EProtocol.PROTOCOL_FH)
						port = receiver.UHF();
					
				}
				else
				{
					port = "";
				}
				corr = start_radio._correction_type;
				if(corr == null || corr.length()==0)
					return __("Wrong corrections!");
			}
			else if(start_radio._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE ||
					start_radio._protocol == EProtocol.PROTOCOL_NETHUB_BASE ||
					start_radio._protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE
					)
			{
				// For internet bases, the last non-empty entry of the TCP list, then of the TCPO
				// list, wins when each is on; TCP {"rtcm3",""} with TCPO {"","cmr"} gives "cmr".
				// That value is used unless _nethub_on is set, in which case corr keeps its "cmd"
				// start. An enabled Ntrip server replaces it with its own corrections and port
				// "dev/tcpcl/a".
				RCVBaseSettings rcvparams = start_radio._rcvbase;
				if(rcvparams!=null)
				{
					String tcpCorr = "";
					if(rcvparams._tcp_on)
					{
						for(String c : rcvparams._tcp_corrections)
						{
							if(c!=null && c.length()>0)tcpCorr=c;
						}
					}
					if(rcvparams._tcpo_on)
					{
						for(String c : rcvparams._tcpo_corrections)
						{
							if(c!=null && c.length()>0)tcpCorr=c;
						}
					}
					if(!rcvparams._nethub_on)corr = tcpCorr;
					if(rcvparams._ntripserver_on)
					{
						corr = rcvparams._ntripserver._corrections;
						port = "dev/tcpcl/a";
					}
					
				}
				else
				{
					corr = "";
				}
				
				if(corr == null || corr.length()==0)
					return __("No corrections at any port!");
			}
			else
			{
				corr = "";
				port = "";
			}
			
			
			// The source records the reference frame active at this save, which
			// updateReferenceFrameFromCorrectionSource can later restore.
			start_radio._refframe = caf.getReferenceFrame();
			
		}
		
		base.correctionSource = corrFormat;
		base.correctionPort = port;
		base.correctionMessages = corr;
		// Without a source, the correction period defaults to 1.0.
		base.correctionPeriod = (start_radio!=null)?start_radio._correction_period:1.0;
		
		// Messages containing "cmr/" restrict the base id to 1 through 14: "14" passes, while "15"
		// and "0" fail.
		if(corr.indexOf("cmr/")!=-1)
		{
			try
			{
				int baseId = Integer.parseInt(base.baseID);
				
				if(baseId<1 ||  baseId>14)
				{
					return getString(R.string.wrong_cmr_base_id);
				}
			}
			catch(NumberFormatException nfe)
			{
				return getString(R.string.wrong_base_id);
			}
		}
		
		// Only a fully checked save reaches this point; the source is kept only when isGeodesy is
		// true.
		_baseParameters = base;
		_serversettings = (isGeodesy == true)?start_radio:null;
		
		surveySettings.saveSettings(getActivity());
		return "";
	}

	/**
	 * Registers this fragment for preference changes (undone in onPause), refreshes the summaries
	 * and the source list, and reads the wizard extras. A WizardCorrectionSourceSelected extra
	 * sets the shared source index, then drives the radioPreference branch of
	 * onSharedPreferenceChanged directly.
	 */
	@Override
	public void onResume()
    {
    	super.onResume();
    	
    	if(getActivity()==null)return;
    	
    	getActivity().setTitle(R.string.rtk_base);
        
    	SharedPreferences sharedPreferences = null;
    	if(getPreferenceScreen()!=null)
    		sharedPreferences = getPreferenceScreen().getSharedPreferences();
    	if(sharedPreferences!=null)
    		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    	
    	setSummaryForPreferences();
    	
		setCorrectionSources();
    	updateCorrectionSourceSummary();
    	
    	_isWizard = false;
    	if(getActivity().getIntent().hasExtra("WizardConnect"))
    	{
    		_isWizard = getActivity().getIntent().getBooleanExtra("WizardConnect", false);
    	}
    	if(getActivity().getIntent().hasExtra("WizardCorrectionSourceSelected"))
    	{
    		int selected = getActivity().getIntent().getIntExtra("WizardCorrectionSourceSelected", -1);
    		
    		CorrectionSources correction_sources = CorrectionSources.getInstance(false, false);
    		correction_sources._selected_index = selected;
    		
    		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
    			onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "radioPreference");
    	}
    }
	
	/**
	 * Unregisters the listener so changes made while paused do not reach this fragment.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		SharedPreferences sharedPreferences = null;
		if(getPreferenceScreen()!=null)
			sharedPreferences = getPreferenceScreen().getSharedPreferences();
		if(sharedPreferences!=null)
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Worker-thread body of a base start. Returns "" on success or the error text of the first
	 * failure. It first validates through saveRTKBaseSettings. If a source of known protocol was
	 * kept, it clears the receiver's port outputs, stops app-side streams, switches modems off,
	 * sets command input and configures the radio or internet link. It then sends the base
	 * parameters, optionally starts logging, waits for internal UHF output and stores the base in
	 * the job.
	 */
	public String setRTKBaseSettingsInThread(boolean shouldRadioBeStarted)
	{
		
		// The ten-minute budget of checkTimeAndCancel counts from here.
		_time00 = System.currentTimeMillis();
		String errString = saveRTKBaseSettings(false, shouldRadioBeStarted);
		
		if(errString != null && errString.length()>0)
			return errString;
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		// With shouldRadioBeStarted false, _serversettings is null and the whole link setup is
		// skipped.
		if(_serversettings!= null && (_serversettings._protocol != EProtocol.PROTOCOL_UNKNWON))
		{
			SurveyModel surveyModel = SurveyModel.getInstance();
			
			receiver.dmWrappedCorrections();
			receiver.dm("/dev/blt/b");
			receiver.dm("/dev/ser/b");
			
			if(!receiver.isTriumph2() && !receiver.isTriumph3NR())
			{
				receiver.dm(receiver.GSM());
				receiver.dm(receiver.UHF());
			}
			
			receiver.dm("/dev/tcpcl/a");
			// Streams run by SurveyModel on the app side are stopped before the receiver's ports
			// are reassigned, and the receiver's TCP client is then turned off.
			surveyModel.stopNtrip();
			surveyModel.stopNetHub();
			surveyModel.stopRCVServer();
			surveyModel.stopNtripServer();
			
			receiver.setTCPClientMode("off");
			
			receiver.exitAIM();
			
			if(checkTimeAndCancel()!=null)
				return checkTimeAndCancel();
			
			boolean isTriumph1 = receiver.isTriumph1();
			boolean isTriumph1M = receiver.isTriumph1M();
			boolean isTriumph2 = receiver.isTriumph2();
			boolean isTriumph3NR = receiver.isTriumph3NR();
			boolean isTriumph1MPlus = receiver.isTriumph1MPlus();
			boolean isSigma = receiver.isSigma();
			boolean isOemga = receiver.isOmega();
			boolean isMaxor = receiver.isMaxor();
			boolean isTriumph3 = receiver.isTriumph3();
			
			// Modems a and b are switched off on every model; c and d only on the listed model
			// flags.
			receiver.setPortMode("modem/a", "off");
			receiver.setPortMode("modem/b", "off");
			if(isTriumph1 || isTriumph1M || isSigma || isMaxor || isOemga || isTriumph3)
			{
				receiver.setPortMode("modem/c", "off");
				receiver.setPortMode("modem/d", "off");
			}
			
			// Command input is set on the TCP client, Bluetooth B and serial B on every model,
			// plus extra serial or modem ports depending on the model flags.
			receiver.setPortInputMode("dev/tcpcl/a", "cmd");
			receiver.setPortInputMode("dev/blt/b", "cmd");
			receiver.setPortInputMode("dev/ser/b", "cmd");
			if(isTriumph1 || isTriumph1M || isSigma || isMaxor)
			{
				receiver.setPortInputMode("dev/ser/c", "cmd");
				receiver.setPortInputMode("dev/ser/d", "cmd");
			}
			if(isOemga || isTriumph3 || isTriumph3NR || isTriumph1MPlus)
			{
				receiver.setPortInputMode("dev/mdm/a", "cmd");
			}
			
			if(checkTimeAndCancel()!=null)
				return checkTimeAndCancel();
			
			if(_baseParameters!=null)
			{
				// pick the receiver modem letter that serves the correction port
				char modem;
				// The tests run in sequence, and later ones override earlier ones. "dev/ser/d"
				// gives 'c', "dev/mdm/a" gives 'a', and "dev/blt/b" gives 'd' or 'b' by model flag
				// or keeps the default 'b'. A port matching none of them, such as "dev/tcpcl/a" or
				// an empty port, gets 'b'.
				if(_baseParameters.correctionPort.equals("dev/ser/c"))
					modem = 'c';
				else
					modem = 'b';
				
				if(_baseParameters.correctionPort.equals("dev/ser/a"))
					modem = 'a';
				
				if(_baseParameters.correctionPort.equals("dev/ser/d"))
					modem = 'c';
				
				if(_baseParameters.correctionPort.equals("dev/blt/b"))
				{
					if(isTriumph1 || isTriumph1M)
						modem = 'd';
					else if(isTriumph2 || isTriumph3NR)
						modem = 'b';
				}
				
				if(_baseParameters.correctionPort.equals("dev/ser/b"))
					modem = 'b';
				
				if(_baseParameters.correctionPort.equals("dev/ser/c"))
					modem = 'c';
				
				if(_baseParameters.correctionPort.equals("dev/mdm/a"))
					modem = 'a';
					
				
				_baseParameters.correctionModem = modem;
				
				if(_serversettings != null)
				{
					if(_serversettings._protocol == EProtocol.PROTOCOL_FH)
					{
						if(_serversettings._fh != null)
						{
							// On two model flags, a serial-C port is swapped for receiver.UHF()
							// after the modem letter has been chosen, so the letter stays 'c'.
							if(_baseParameters.correctionPort.equals("dev/ser/c") && (isTriumph1 || isTriumph1M))
							{
								_baseParameters.correctionPort = receiver.UHF();
							}
							
							_serversettings._fh.makeForBase();
							
							if(!receiver.setFHModemParameters(_serversettings._fh, modem))
								return __("Can't setup FH radio!");
							
							if(checkTimeAndCancel()!=null)
								return checkTimeAndCancel();
							
							boolean started = false;
							
							// Polls the FH modem once a second, up to 60 times. "err" returns the
							// modem's error text, "ready" ends the wait, and running out of tries
							// returns a start failure.
							for(int k=0;k<60;k++)
							{
								String state = receiver.getModemState(modem);
								
								if(state.equals("err"))
								{
									String errorStr = receiver.getModemError(modem);
									return String.format(__("FH radio error! (%s)"), errorStr);
								}
								if(state.equals("ready"))
								{
									started = true;
									break;
								}
								
								if(checkTimeAndCancel()!=null)
									return checkTimeAndCancel();
								
								try { Thread.sleep(1000); } catch (InterruptedException e){ }
							}
							
							if(!started)
							{
								return __("Can't start FH radio");
							}
							
						}
						else
							Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._fh == null");
					}
					
					if(_serversettings._protocol == EProtocol.PROTOCOL_UHF)
					{
						if(_serversettings._uhf != null)
						{
							if(_baseParameters.correctionPort.equals("dev/ser/c") && (isTriumph1 || isTriumph1M))
							{
								_baseParameters.correctionPort = receiver.UHF();
							}
							_serversettings._uhf.makeForBase();
							
							ESetupUHFResult setupUhfResult = receiver.setUHFModemParameters(_serversettings._uhf, modem, true);
							if(setupUhfResult != ESetupUHFResult.OK)
							{
								String errorStr = setupUhfResult.toString();
								return String.format(__("Can't setup UHF radio! (Error=#%s)"), errorStr);
							}
							
							if(checkTimeAndCancel()!=null)
								return checkTimeAndCancel();
							
							boolean started = false;
							String lastState = "";
							// The same wait for UHF, with up to 120 one-second polls; each change
							// of state is also posted to _h3 as progress text.
							for(int k=0;k<120;k++)
							{
								String state = receiver.getModemState(modem);
								
								if(state!=null && state.equals(lastState)==false)
								{
									String msg =__("Starting RTK base station") + " UHF("+ state +") ...";
									Message.obtain(_h3, 1, msg).sendToTarget();
									lastState = state;
								}
								
								if(state.equals("err"))
								{
									String errorStr = receiver.getModemError(modem);
									return String.format(__("UHF radio error! (%s)"), errorStr);
								}
								if(state.equals("ready"))
								{
									started = true;
									break;
								}
								
								if(checkTimeAndCancel()!=null)
									return checkTimeAndCancel();
								
								try { Thread.sleep(1000); } catch (InterruptedException e){ }
								
							}
							
							if(!started)
							{
								return __("Can't start UHF radio");
							}
							
						}
						else
							Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._uhf == null");
					}
					
					if(_serversettings._protocol == EProtocol.PROTOCOL_CSD)
					{
						if(_serversettings._csd != null)
						{
							_serversettings._csd.makeForBase();
							
							CSDParamResult setupCsdResult = receiver.setCSDParameters(_serversettings._csd, modem);
							
							if(setupCsdResult != CSDParamResult.OK)
								return __("Can't setup Direct Call (CSD)!") + __("Error:") + setupCsdResult;
							
							if(checkTimeAndCancel()!=null)
								return checkTimeAndCancel();
							
							boolean started = false;
							
							// CSD polls getModemCurMode instead of the modem state and accepts
							// "slave" or "ready", for up to 120 seconds.
							for(int k=0;k<120;k++)
							{
								String state = receiver.getModemCurMode(modem);
								
								if(state.equals("err"))
								{
									String errorStr = receiver.getModemError(modem);
									return String.format(__("GSM radio error! (%s)"), errorStr);
								}
								if(state.equals("slave") || state.equals("ready"))
								{
									started = true;
									break;
								}
								
								if(checkTimeAndCancel()!=null)
									return checkTimeAndCancel();
								
								try { Thread.sleep(1000); } catch (InterruptedException e){ }
								
							}
							
							if(!started)
							{
								return __("Can't start GSM radio to base mode");
							}
							
						}
						else
							Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._csd == null");
					}
					
					if(_serversettings._protocol == EProtocol.PROTOCOL_GENERIC_RADIO)
					{
						if(_serversettings._generic_radio != null)
						{
							// Generic radios are configured by port string rather than by modem
							// letter, and there is no start wait.
							if(!receiver.setGenericModemParameters(_serversettings._generic_radio, _baseParameters.correctionPort))
								return __("Can't setup Generic radio!");
							
							if(checkTimeAndCancel()!=null)
								return checkTimeAndCancel();
						}
						else
							Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._generic_radio == null");
					}
					
					if(_serversettings._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE ||
					   _serversettings._protocol == EProtocol.PROTOCOL_NETHUB_BASE ||
					   _serversettings._protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE
					  )
					{
						if(_serversettings._rcvbase != null)
						{
							// Internet bases are set up by startRCVBase, and any non-empty result
							// aborts the start.
							String start_result = startRCVBase();
							if(start_result != null &&  start_result.length()>0)
								return start_result;
							
							if(checkTimeAndCancel()!=null)
								return checkTimeAndCancel();
						}
						else
							Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._rcv == null");
					}
					
					
				}
				else
					Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings == null");
			}
		}
    	
    	if(_baseParameters!=null)
    	{
    		// setRTKBaseParameters returns a string resource id, with 0 meaning success.
    		int setResult = receiver.setRTKBaseParameters(_baseParameters);
    		if(setResult != 0)
    			return getString(setResult);
    	}
    	else
    		Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._baseParameters == null");
    	
    	if(checkTimeAndCancel()!=null)
			return checkTimeAndCancel();
    	
    	SurveySettings surveySettings = SurveySettings.getInstance();
    	// Marks the survey as a running RTK base before logging starts.
    	surveySettings._surveyType = SurveySettings.SurveyType.BASE_RTK;
    	
    	SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
    	boolean recordToFile = enableRecPreference.isChecked();
    	
    	// A branch check can force recording off whatever the switch says.
    	if(JMTBranches.isPeterUI())recordToFile = false;
    	
    	if(surveySettings._fileName!=null && surveySettings._fileName.length()>0 && recordToFile)
    	{
    		long size = receiver.getFreeMemory();
    		
    		// Logging needs a file name, the switch on, and at least 1024 units of free memory as
    		// reported by the receiver.
    		if(size<1024)
    		{
    			return __("Not enough memory in the receiver!");
    		}
    		
    		boolean result = receiver.startReceiverFile(surveySettings._fileName, surveySettings._FileLoggingRate);
    		if(!result)
			{
				return __("Can't start logging to receiver file!");
			}
    		
    		if(_baseParameters!=null)
    		{
    			// Start events carry the ARP height in pattern "0.000", so a vertical 1.5 gives
    			// "1.500". For slant with a known antenna, the vertical value is converted back to
    			// slant and suffixed "s", for example "1.600s".
    			NumberFormat frm = new DecimalFormat("0.000");
    			
    			String antennaHeight = frm.format(_baseParameters.antennaHeightARP);
    			
    			if(_baseParameters.antennaSetup == 1)//if slant
    			{
    				AntennaParameters parameters = AntennaDB.getInstance().getParametersForAntenna(_baseParameters.antennaID);
    				if(parameters!=null)
    				{
    					antennaHeight = frm.format(parameters.computeSlantFromVertical(_baseParameters.antennaHeightARP))+"s";
    				}
    			}
    			
    			if(!receiver.writeStartEvents(true, _baseParameters.antennaID, antennaHeight, surveySettings._fileName, "BASESTATION", ""))
    			{
    				return __("Can't write info into receiver file");
    			}
    		}
    		
    	}
    	
    	if(checkTimeAndCancel()!=null)
			return checkTimeAndCancel();
    	
    	SurveyModel.getInstance().writeSurveyInfoNotes();
    	
    	// with an internal UHF radio wait until the modem starts sending corrections
    	if(_serversettings!=null && _serversettings._protocol == EProtocol.PROTOCOL_UHF && shouldRadioBeStarted &&
    	   _serversettings._base_radio_connected_to == ERadioConnectedTo.INTERNAL &&
    	   !(receiver.isTriumph3() && _serversettings._correction_period > 1.0))
    	{
    		// This wait is skipped on one model flag when the correction period exceeds 1 s. A
    		// baseline message count is read from modem 'c', or 'a' on the listed models, then
    		// re-read every 0.7 s up to 50 times (about 35 s) until it grows. A negative baseline
    		// skips the polling, and the method then reports that UHF did not start corrections.
    		char udmModem = 'c';
    		if(receiver.isOmega() || receiver.isTriumph3() || receiver.isTriumph3NR() || receiver.isTriumph1MPlus())
    			udmModem = 'a';
    		
			int mdmCounter = receiver.getUHFInternalMessageCount(udmModem);
			boolean started = false;
			
			if(mdmCounter>=0)
	    	{
	    		for(int k=0;k<50;k++)
	    		{
	    			int newCounter = receiver.getUHFInternalMessageCount(udmModem);
	    			if(newCounter > mdmCounter)
	    			{
	    				started = true;
	    				break;
	    			}
	    			if(checkTimeAndCancel()!=null)
						return checkTimeAndCancel();
	    			try{ Thread.sleep(700); }catch(InterruptedException ie){}
	    		}
	    	}
			
			if(started == false)
			{
				return __("UHF did not initiate corrections.");
			}
    	}
    	
    	//save base to job
    	RTKBase rtkBase = new RTKBase();
    	
    	// In the job record, the name falls back to the base id, and an id that does not parse
    	// becomes 0. The altitude is the mark (ARP altitude minus ARP height), and the GUID is
    	// derived from that position.
    	if(_baseParameters.baseName!=null && _baseParameters.baseName.length()>0)
    		rtkBase.name = _baseParameters.baseName;
    	else
    		rtkBase.name = _baseParameters.baseID;
    	try
		{
			rtkBase.baseid = Integer.parseInt(_baseParameters.baseID);
		}
		catch(NumberFormatException nfe) { rtkBase.baseid = 0; }
    	
    	rtkBase.hasPosition = true;
    	
    	rtkBase.latitude = _baseParameters.latitude_arp;
    	rtkBase.longitude = _baseParameters.longitude_arp;
    	rtkBase.altitude = _baseParameters.altitude_arp-_baseParameters.antennaHeightARP;
    	rtkBase.guid = new BaseGUID(rtkBase.latitude, rtkBase.longitude, rtkBase.altitude);
    	
    	rtkBase.antennaID = _baseParameters.antennaID;
    	rtkBase.antennaHeight = _baseParameters.antennaHeightARP;
    	rtkBase.antennaHeightType = 0;
    	
    	// The stored height uses the form the user chose. Slant with a known antenna is converted
    	// back from vertical; otherwise antennaSetup is decoded as millimetres, so 25 with ARP
    	// 1.525 gives offset 0.025 and height 1.5. A slant base with an unknown antenna keeps the
    	// vertical ARP height, type 0 and its default offset.
    	if(_baseParameters.antennaSetup == 1)//Slant
    	{
    		AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(_baseParameters.antennaID);
    		if(ap != null)
    		{
	    		rtkBase.antennaHeightType = 1;
    			rtkBase.antennaHeight = ap.computeSlantFromVertical(rtkBase.antennaHeight);
    			rtkBase.antennaVerticalHeightOffset = 0.0;
    		}
    	}
    	else
    	{
    		rtkBase.antennaVerticalHeightOffset = _baseParameters.antennaSetup/1000.0;
    		rtkBase.antennaHeight = rtkBase.antennaHeight - rtkBase.antennaVerticalHeightOffset;
    	}
    	
    	rtkBase.jpsfilename = surveySettings._fileName;
    	
    	JobDB jobDB = JobDB.getInstance();
    	
    	if(!jobDB.storeRTKBase(rtkBase))
    	{
    		return __("Can't store RTK Base information into job!");
    	}
    	
    	return "";
	}
	
	/**
	 * Result of the last start or stop worker, written on the worker thread and read in the posted
	 * UI step.
	 */
	public String _errorString = "";
	
	/**
	 * Starts the base with radio setup. It shows the progress dialog, creates _h3 on the calling
	 * thread, runs setRTKBaseSettingsInThread(true) on a new thread and posts the result back
	 * through _h3. Success shows a dialog and, for a static IP base, sets the status bar flag;
	 * failure shows the error text.
	 */
	public void setRTKBaseSettings()
	{
		
		showUpdateProgress(__("Starting RTK base station")+"...");
		_h3 = new Handler()
		{
            @Override
            public void handleMessage (Message msg) 
            {                    
                if(msg.what == 1) //update message
                {
                	String message = (String)msg.obj;
                	showUpdateProgress(message);
                }
            }
        };
		
        new Thread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				
				final boolean shouldRadioBeStarted = true;
				
				_errorString = setRTKBaseSettingsInThread(shouldRadioBeStarted);
				
				_h3.post(new Runnable()
				{
					@Override
		            public void run()
		            {

		            	closeProgressDialog();
		            	
		            	if(_errorString == null || _errorString.length()==0)
		            	{
			            	new AlertDialog.Builder(getActivity())
				                .setTitle(__("Finish"))
				                .setMessage(__("RTK Base started Successfully"))
				                .setNegativeButton(android.R.string.ok, new OnClickListener()
				                {
				                	@Override
				                	public void onClick(DialogInterface dialog, int which)
				                	{
				                		dialog.dismiss();
				                	}
				                })
				                .setIcon(android.R.drawable.ic_dialog_info)
				                .show();
			            	if(_serversettings !=null && _serversettings._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
			            		StatusBarUpdater.getInstance().setStaticIPBaseStatus(true);
		            	}
		            	
		            	else
		            		new AlertDialog.Builder(getActivity())
			                .setTitle(__("Error"))
			                .setMessage(_errorString)
			                .setNegativeButton(android.R.string.ok, new OnClickListener()
			                {
			                	@Override
			                	public void onClick(DialogInterface dialog, int which)
			                	{
			                		dialog.dismiss();
			                	}
			                })
			                .setIcon(android.R.drawable.ic_dialog_alert)
			                .show();
		            }
		        
				});
			}
		}).start();
	}
	
	/**
	 * Same flow with shouldRadioBeStarted false, reporting the result through toasts instead of
	 * dialogs.
	 */
	public void setRTKBaseSettingsWithoutRadio()
	{
		
		showUpdateProgress(__("Starting RTK base station..."));
		_h3 = new Handler()
		{
            @Override
            public void handleMessage (Message msg) 
            {                    
                if(msg.what == 1) //update message
                {
                	String message = (String)msg.obj;
                	showUpdateProgress(message);
                }
            }
        };
		
        new Thread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				
				final boolean shouldRadioBeStarted = false;
				
				_errorString = setRTKBaseSettingsInThread(shouldRadioBeStarted);

				_h3.post(new Runnable()
				{
					@Override
		            public void run()
		            {

		            	closeProgressDialog();
		            	
		            	if(_errorString == null || _errorString.length()==0)
		            	{
		            		showToast(__("RTK Base Started Successfully"));
		            	}
		            	else
		            	{
		            		showToast(_errorString);
		            	}
		            }
		        
				});
			}
		}).start();
	}
	
	/**
	 * Returns null to continue, or the reason to stop, with cancel checked before time out. For
	 * example, with _time00 = T, a call at T + 600001 ms returns the time-out text.
	 */
	public String checkTimeAndCancel()
	{
		if(_isCanceled)
			return __("Cancelled by user");
		if(System.currentTimeMillis() - _time00 > MAX_SETUP_TIME)
		{
			return __("Time out");
		}
		return null;
	}
	
	/**
	 * Sets up an internet base for the link saved in _serversettings. CONTROLLER starts app-side
	 * servers through SurveyModel. WIFI, GSM_3G and LAN bring up that receiver interface, then
	 * program the receiver's TCP outputs, client mode and registry lookup. An unknown link does
	 * nothing. Failures are collected in internal_error, so only the last one is returned; only
	 * cancel or time out end the setup early.
	 */
	public String startRCVBase() 
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		SurveyModel survey = SurveyModel.getInstance();
		
		if(_serversettings == null || _serversettings._rcvbase == null)
		{
			return "Settings error";
		}
		
		int base_connected_to = -1;
		
		if(_serversettings._base_internet_connected_to == EInternetConnectedTo.CONTROLLER)
			base_connected_to = 0;
		else if(_serversettings._base_internet_connected_to == EInternetConnectedTo.WIFI)
			base_connected_to = 1;
    	else if(_serversettings._base_internet_connected_to == EInternetConnectedTo.GSM_3G)
    		base_connected_to = 2;
    	else if(_serversettings._base_internet_connected_to == EInternetConnectedTo.LAN)
    		base_connected_to = 3; 
		
		String internal_error = "";
		
		if(base_connected_to == 0)
		{
			RCVBaseSettings settings = _serversettings._rcvbase;
			// Each enabled server is started; a failure is recorded, but the later servers are
			// still tried.
			if(settings._tcp_on || settings._tcpo_on)
			{
				if(!survey.startRCVServer(_serversettings))
					internal_error = __("RCV Server error!");
			}
			
			if(_serversettings._rcvbase._ntripserver_on)
			{
				if(!survey.startNtripServer(_serversettings))
					internal_error = __("Ntrip Server error!");
			}
			
			if(_serversettings._rcvbase._nethub_on)
			{
				if(!survey.startNetHub(_serversettings))
					internal_error = __("NetHub/PELTETRO Server error!");				
			}
		}
		else if(base_connected_to == 1 || 
			base_connected_to == 2 || 
			base_connected_to == 3)
		{
			// For 3G, modem 'c' is switched off and polled every 0.5 s for up to 5 s until it
			// reports "off", with the modem and PPP states shown as progress.
			if(base_connected_to == 2)
			{
				String message = __("Turn off 3G/GPRS...");
				receiver.setModemMode('c', "off");
				long time = System.currentTimeMillis();
	    		
	    		while(System.currentTimeMillis() - time < 5000)
	    		{
	    			
	    			if(checkTimeAndCancel()!=null)
						return checkTimeAndCancel();
	    			
	    			String pppstate = receiver.getPPPState();
	    			String modemstate = receiver.getModemState('c');
	    			
	    			if(_h3!=null)
	    				Message.obtain(_h3, 1, message+"\n("+modemstate+" / "+pppstate+")").sendToTarget();
	    			
	    			if(modemstate.equals("off"))
	    			{
	    				break;
	    			}
	    			try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
					}
	    			
	    		}
				
	    		
	    		message = __("Activating 3G/GPRS...");
	    		
	    		if(_h3!=null)Message.obtain(_h3, 1, message).sendToTarget();
	    		
	    		// Stored GPRS settings are sent only when the source sets _set_gprs.
	    		if(_serversettings._rcvbase != null && _serversettings._rcvbase._gprs != null && _serversettings._rcvbase._set_gprs)
	    		{
	    			GPRSSettings gprs = new GPRSSettings();
	    			gprs.simCard = _serversettings._rcvbase._gprs.simCard;
	    			gprs.APN = _serversettings._rcvbase._gprs.APN;
	    			gprs.dialupNumber = _serversettings._rcvbase._gprs.dialupNumber;
	    			gprs.userName = _serversettings._rcvbase._gprs.userName;
	    			gprs.password = _serversettings._rcvbase._gprs.password;
	    			
	    			receiver.setGPRSSettings(gprs);
	    		}
	    		
	    		receiver.setModemMode('c', "gprs");
	    		
	    		if(checkTimeAndCancel()!=null)
					return checkTimeAndCancel();
	    		
				// Waits up to five minutes, polling every 0.5 s, for modem "ready", "connect" or
				// "connect_9600" together with PPP "connected", or for "err". Neither an error nor
				// the timeout aborts the setup; they only change the progress text.
				long time2 = System.currentTimeMillis();
				boolean hasError = false;
				while(System.currentTimeMillis() - time2 < 5*60*1000)
				{
					
					if(checkTimeAndCancel()!=null)
						return checkTimeAndCancel();
					
					String pppstate = receiver.getPPPState();
					String modemstate = receiver.getModemState('c');
	    			
	    			if(_h3!=null)
	    				Message.obtain(_h3, 1, message+"\n("+modemstate+" / "+pppstate+")").sendToTarget();
					
					if(modemstate.equals("err"))
					{
						hasError = true;
						break;
					}
					
					boolean ready = modemstate.equals("ready");
					boolean connect = modemstate.equals("connect");
					boolean connect9600 = modemstate.equals("connect_9600");
					
					// The non-short-circuit | on booleans gives the same result as || here.
					if((ready | connect | connect9600) && pppstate.equals("connected"))
					{
						break;
					}
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
					}
				}
				
				if(_h3!=null)
	    			Message.obtain(_h3, 1, hasError ? __("Can't activate 3G/GPRS!\n") : __("Connected to Internet...")).sendToTarget();
			}
			
			else if(base_connected_to == 1)
			{
				
				if(_h3!=null)
	    			Message.obtain(_h3, 1, __("Activating WiFi...")).sendToTarget();
    			
				boolean hasError = false;
				// WiFi is configured only when the receiver reports it off; otherwise the method
				// goes straight to the output setup.
				if(receiver.getWiFiMode().equals("off"))
				{
					if(_serversettings._rcvbase != null && _serversettings._rcvbase._wlan != null && _serversettings._rcvbase._set_gprs)
		    		{
						com.eldenia.communication.WLANSettings settings = new com.eldenia.communication.WLANSettings();
		    			
						// The DHCP enum is mapped between the two WLANSettings types: SERVER and
						// CLIENT keep their meaning, and anything else becomes OFF.
						settings.dhcp = _serversettings._rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? com.eldenia.communication.WLANSettings.DHCP.SERVER : ( _serversettings._rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? com.eldenia.communication.WLANSettings.DHCP.CLIENT : com.eldenia.communication.WLANSettings.DHCP.OFF);
		    			
		    			settings.IP = _serversettings._rcvbase._wlan.IP;
		    			settings.Gateway = _serversettings._rcvbase._wlan.Gateway;
		    			settings.Mask = _serversettings._rcvbase._wlan.Mask;
		    			settings.WLANAPMode = _serversettings._rcvbase._wlan.WLANAPMode;
		    			settings.SSID = _serversettings._rcvbase._wlan.SSID;
		    			settings.Password = _serversettings._rcvbase._wlan.Password;
		    			
		    			receiver.setWLANSettings(settings);
		    		}
					
					
					receiver.setWiFiMode("on");
					
					// On models other than the two listed, turning WiFi on is followed by a
					// receiver reconnect through the host activity. It then waits up to 30 s, in 2
					// s steps, for the receiver to report it is working again.
					if(!receiver.isTriumph3() && !receiver.isOmega())
					{
		    			Message.obtain(_h3, 1, __("Reset receiver...")).sendToTarget();
		    			
		    			if(getActivity()!=null && getActivity() instanceof RTKBaseSettingsActivity)
						{
							receiver.reconnect((RTKBaseSettingsActivity)getActivity());
							
							long time = System.currentTimeMillis();
							
							while(System.currentTimeMillis() - time < 30*1000 && receiver.isWorking() == false)
							{
		    					try { Thread.sleep(2000); } catch (InterruptedException e){ break; }
		    				}
							
							Message.obtain(_h3, 1, receiver.isWorking()?__("Receiver reset ok"):__("Can't reconnect receiver")).sendToTarget();
						}
					}
	    			
					// The WLAN state is then polled every 1.5 s for up to 30 s until it reports
					// "on" or "associated"; "err" only marks the error for the progress text.
					long timeSF = System.currentTimeMillis();
					while(System.currentTimeMillis() - timeSF < 30*1000)
					{
						
						if(checkTimeAndCancel()!=null)
							return checkTimeAndCancel();
						
						String wifiState = receiver.getWLANState();
						if(wifiState.equals("err"))
						{
							hasError = true;
							break;
						}
						
						if(wifiState.equals("on") || wifiState.equals("associated"))
						{
							break;
						}
						
						try{ Thread.sleep(1500); }catch(InterruptedException e){ }
					}
				}
				
				if(_h3!=null)
	    			Message.obtain(_h3, 1, hasError?__("Can't activate WiFi!\n"):__("Connected to WiFi...")).sendToTarget();
			}
			else if(base_connected_to == 3)
			{
				// For LAN, WiFi is switched off first when it is on, and LAN settings are sent
				// under the same _set_gprs flag. When WiFi is already off, nothing is sent.
				if(!receiver.getWiFiMode().equals("off"))
				{
					if(_h3!=null)
		    			Message.obtain(_h3, 1, __("Turning off WLAN to activate LAN...")).sendToTarget();
					
					receiver.setWiFiMode("off");
					
					if(_serversettings._rcvbase != null && _serversettings._rcvbase._wlan != null && _serversettings._rcvbase._set_gprs)
		    		{
		    			LANSettings settings = new LANSettings();
		    			
		    			settings.dhcp = _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.SERVER ? LANSettings.DHCP.SERVER : ( _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.CLIENT ? LANSettings.DHCP.CLIENT : LANSettings.DHCP.OFF);
		    			
		    			settings.IP = _serversettings._rcvbase._wlan.IP;
		    			settings.Gateway = _serversettings._rcvbase._wlan.Gateway;
		    			settings.Mask = _serversettings._rcvbase._wlan.Mask;
		    			
		    			receiver.setLANSettings(settings);
		    		}
				}
				
			}
			
			if(checkTimeAndCancel()!=null)
				return checkTimeAndCancel();
			
			RCVBaseSettings rcvbase = _serversettings._rcvbase;
			
			// For the receiver TCP outputs, the ports become strings and the correction arrays are
			// cloned, so the period adjustment below does not change the source's own arrays.
			RCVBaseParameters params = new RCVBaseParameters();
			
			params.tcp_on = rcvbase._tcp_on;
			params.tcp_networkPort = ""+rcvbase._tcp_port;
			params.tcp_password = rcvbase._tcp_password;
			params.tcp_corrections = rcvbase._tcp_corrections.clone();
			
			params.tcpo_on = rcvbase._tcpo_on;
			params.tcpo_networkPort = ""+rcvbase._tcpo_port;
			params.tcpo_corrections = rcvbase._tcpo_corrections.clone();
			
			// The first TCPO message gets the correction period applied only when the period
			// differs from 1 by more than 0.0001 and exceeds 0.01. So 0.5 is applied, while 1.0
			// and 0.005 are not.
			if(params.tcpo_on && Math.abs(_serversettings._correction_period-1)>0.0001 && _serversettings._correction_period>0.01)
				params.tcpo_corrections[0] = ReceiverModel.applyPeriodToCorrectionMessages(params.tcpo_corrections[0], _serversettings._correction_period);
			
			// Outputs are programmed only when a TCP output is on, but command input on the TCP
			// client is set in every case.
			if((params.tcp_on || params.tcpo_on) && !receiver.setRCVBaseParameters(params))
				internal_error = __("Can't enable output messages to a port!");
			
			if(!receiver.setPortInputMode("dev/tcpcl/a", "cmd"))
				internal_error = __("Can't set tcp input mode!");
			
			if(rcvbase._nethub_on)
			{
				
				if(_h3!=null)
	    			Message.obtain(_h3, 1, __("Connecting to NetHub...")).sendToTarget();
				
				// With _nethub_on set, the receiver's TCP client runs in "rcv" mode with raw
				// output off.
				RCVParameters rcv = new RCVParameters();
				rcv.ipAddress = rcvbase._nethub._address;
				rcv.networkPort = ""+rcvbase._nethub._port;
				rcv.login = rcvbase._nethub._login;
				rcv.password = rcvbase._nethub._password;
				rcv.raw = "off";
				
				if(!receiver.setRCVParameters(rcv))
				internal_error = __("Can't setup NetHub parameters!");
				
				if(!receiver.setTCPClientMode("rcv"))
				internal_error = __("Can't setup NetHub rcv mode!");
			}
			
			
			if(rcvbase._ntripserver_on)
			{
				
	    		if(_h3!=null)
	    			Message.obtain(_h3, 1, __("Connecting to Ntrip Caster...")).sendToTarget();
				
				NtripServerParameters ntripparams = new NtripServerParameters(); 
				ntripparams._address = rcvbase._ntripserver._address;
				if(ntripparams.isIP())
				{
					ntripparams._name = "";
				}
				else
				{
					ntripparams._address = "0.0.0.0";
					ntripparams._name = rcvbase._ntripserver._address;
				}
				ntripparams._port = ""+rcvbase._ntripserver._port;
				ntripparams._user = rcvbase._ntripserver._user;
				ntripparams._password = rcvbase._ntripserver._password;
				ntripparams._mount_point = rcvbase._ntripserver._mount_point;
				ntripparams._host = rcvbase._ntripserver._host;
				ntripparams._protocol_version = rcvbase._ntripserver._protocol_version;
				
				if(!receiver.setNtripServerParameters(ntripparams))
					internal_error = __("Can't setup Ntrip Server parameter!");
				
				if(!receiver.setTCPClientMode("ntrips"))
					internal_error = __("Can't set tcp/mode ntrips!");
				
			}
			
			// With neither client on, the receiver's TCP client is switched off.
			if(!rcvbase._ntripserver_on && !rcvbase._nethub_on)
			{
				if(!receiver.setTCPClientMode("off"))
					internal_error = __("Can't set tcp/mode off!");
				
			}
			
			PelteTroRegistrator registrator = new PelteTroRegistrator();
			
			String receiver_id = receiver.getReceiverId();
			String type = "rtcm3";
			String param = "rtcm3";
			
			// The correction type is split at its first ':' into a type and a parameter with
			// braces removed, so "rtcm3:{1004,1006}" gives "rtcm3" and "1004,1006". With no colon,
			// or a colon at position 0, both stay "rtcm3".
			String corr_type = _serversettings._correction_type;
			
			if(corr_type!=null)
			{
				int index = corr_type.indexOf(":");
				if(index>0)
				{
					type = _serversettings._correction_type.substring(0, index);
					param = _serversettings._correction_type.substring(index+1).replace("{", "").replace("}", "");
				}
			}
			
			PelteTroDevice[] devices = registrator.findDeviceRegistedInPelteTro(receiver_id);
			PelteTroDevice device = null;
			
			// Only the first registered device for this receiver id is used; with none, the group
			// lookup and the configuration read are skipped.
			if(devices!=null && devices.length>0)device = devices[0];
			
			
			if(device!=null)
			{
				int group = registrator.getMessageGroudpId(device, type, param);
				ArrayList bases = new ArrayList<>();
				
				RCVBaseSettingsPELTETRO peltetro = new RCVBaseSettingsPELTETRO();
				
				registrator.readBaseConfiguration(device, _base, group, peltetro, bases);
			}
		}
		
		return internal_error;
	}
	
	/**
	 * Reads a position from the receiver. Epoch collection and WGS84 status-bar messages are
	 * turned on, and a Timer fires at once and then every second, posting to _timerHandler. The
	 * first poll that finds epochs applies each one in turn to the coordinate picker, so the last
	 * one stays, and stops the timer. Must be called on a thread with a Looper.
	 */
	public void startReadReceiverTimer()
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		receiver.setCollectEpochs(true);
		receiver.enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
		
		_epoch_count = 0;
		_latitude = 0.0;
		_longitude = 0.0;
		_altitude = 0.0;
		
		_timer = new Timer();
		_timerHandler = new Handler();
    	_timer.schedule(new TimerTask(){
    		@Override
    		public void run() 
    		{
   			    _timerHandler.post(new Runnable() 
   			    {
   			    	@Override
        	        public void run() 
    			    {
        	        	ReceiverModel receiver = ReceiverModel.getInstance();
    		    		ArrayList<GPSEpoch> epochs = receiver.getEpochs();
    		    		
    		    		if(epochs!=null && epochs.size()>0)
    		    		{
	    		    		for(GPSEpoch epoch : epochs)
	    		    		{
	    		    			CoordinatePickerPreference coordPreference = (CoordinatePickerPreference)findPreference("coordPreference");
	    		    			
	    		    			// A null epoch gives a null coordinate, which
	    		    			// setCoordinateForPosition ignores, but the timer is still
	    		    			// stopped.
	    		    			Coordinate coord = null;
	    		    			
	    		    			if(epoch!=null)
	    		    			{
	    		    				coord = epoch.getCoordinate();
	    		    			}
	    		    			
	    		    			setCoordinateForPosition(coordPreference, coord);
	    		    			
	    		    			setSummaryForPreferences();
	    		    			stopReadReceiverTimer();
	    		    		}
    		    		}
    			    }
   			    });
    		}
    	}, 0L, 1000L);
	}
	
	/**
	 * Turns off status-bar messages and epoch collection, calls getEpochs and discards the result,
	 * cancels the timer and re-enables the read button. Repeated calls leave the timer alone
	 * because of the null check.
	 */
	public void stopReadReceiverTimer()
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.disableMessagesForStatusBar();
		receiver.setCollectEpochs(false);
		receiver.getEpochs();
		
		if(_timer!=null)
		{
			_timer.cancel();
			_timer = null;
		}
		_timerHandler = null;
		
		findPreference("getReceiverPreference").setEnabled(true);
	}
	
	/**
	 * Stops the base. It shows the progress dialog, creates _h4 on the calling thread and runs
	 * stopRTKBaseStationInThread on a new thread. On success it shows the stopped dialog and
	 * clears the static IP status flag; otherwise it shows the error text.
	 */
	public void stopRTKBaseStation()
	{
		showUpdateProgress(__("Stopping RTK base station")+"...");
		_h4 = new Handler()
		{
            @Override
            public void handleMessage (Message msg) 
            {                    
                if(msg.what == 1) //update message
                {
                	String message = (String)msg.obj;
                	showUpdateProgress(message);
                }
            }
        };
		
        new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				_errorString = stopRTKBaseStationInThread();
				
				_h4.post(new Runnable()
				{
					@Override
		            public void run()
		            {
		            	closeProgressDialog();
		            	
		            	if(_errorString == null || _errorString.length()==0)
		            	{
		            		askHybridRTKOrVBRTK();
		            		StatusBarUpdater.getInstance().setStaticIPBaseStatus(false);
		            	}
		            	else
		            		new AlertDialog.Builder(getActivity())
			                .setTitle(__("Error"))
			                .setMessage(_errorString)
			                .setNegativeButton(android.R.string.ok, new OnClickListener()
			                {
			                	@Override
			                	public void onClick(DialogInterface dialog, int which)
			                	{
			                		dialog.dismiss();
			                	}
			                })
			                .setIcon(android.R.drawable.ic_dialog_alert)
			                .show();
		            }
				});
			}
		}).start();
	}
	
	/**
	 * Sets the survey type to OFF, writes the survey notes, stops receiver logging and RTK, and
	 * stops each app-side server that is not already disconnected. It returns "" on every path.
	 */
	public String stopRTKBaseStationInThread()
	{
		SurveySettings.getInstance()._surveyType = SurveySettings.SurveyType.OFF;
		
		SurveyModel surveyModel = SurveyModel.getInstance();
		surveyModel.writeSurveyInfoNotes();
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.stopReceiverFile();
		receiver.stopRTK();
		
		if(surveyModel.getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED)
			surveyModel.stopRCVServer();
		
		if(surveyModel.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED)
			surveyModel.stopNetHub();
		
		if(surveyModel.getNtripServerStatus() != NtripServer.ENtripStatus.ENS_DISCONNECTED)
			surveyModel.stopNtripServer();
		
		StatusBarUpdater.getInstance().setNetHubMode(false);
		
		return "";
	}
}
