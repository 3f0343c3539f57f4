/*
 * Hosts the base-station settings screen: it places a settings fragment, manages the base receiver
 * link and gates that link on a licence check. Connection callbacks arrive from the communication
 * layer and are reposted to the main looper. There they refresh the status bar and call
 * updateConnectionInfo, which reloads survey settings, refreshes the fragment, checks OAF and runs
 * the licence checks. onResume decides whether to reuse the current link, reconnect by the stored
 * base connection name, or open the connection screen. closeActivity stops the network services
 * and the status bar link, and drops the receiver link when the base and rover connection names
 * differ.
 */
package com.eldenia.survey.preferences;

import android.app.ActionBar;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFCheckListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.receiverfilemanager.FileManagerRTKBaseActivity;
import com.eldenia.registration.Registration;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.update.oaf.OAFUpdater;
import com.eldenia.update.oaf.OAFUpdaterDelegate;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.preferences.SecurePreferences;

import java.io.IOException;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

/**
 * The RTKBaseSettingsActivity keeps instance of RTKBaseSettingsFragment
 */
public class RTKBaseSettingsActivity extends JavadFragmentActivity implements 
	DeviceConnectionListener,
	OAFCheckListener,
	OAFUpdaterDelegate {
	
	/**
	 * Static, so it outlives a single instance; doCheckLicense sets it when the stored
	 * registration code matches the one computed from the device ID, and
	 * checkOAFAndLicenceInBackground treats it as a licence grant.
	 */
	public static boolean _isLicencedByCode = false;
	
	/**
	 * Static; doCheckLicense sets it, on its isJMTR branch only, to whether the secure preference
	 * "Licensed4.4" holds "options".
	 */
	public static boolean _isLicensedOption = false;
	
	/**
	 * Created in onCreate if absent and handed to OAFUpdater on each expiration check.
	 */
	public Handler _oafHandler = null;
	
	/**
	 * Fetched from the StatusBarUpdater singleton in onResume and nulled in closeActivity and
	 * switchToReceiverFileManager; every callback null-checks it for the time in between.
	 */
	public StatusBarUpdater _status_bar_updater;
	
	public boolean isRCVServerStarted = false;
	
	/**
	 * Result of the licence checks; updateConnectionInfo drops the receiver link when this is
	 * false after doCheckLicense.
	 */
	public boolean _isLicensed = false;


	/**
	 * Builds a new OAFUpdater on each call, with this activity as both context and delegate, so
	 * results come back through the OAFUpdaterDelegate methods below.
	 */
	public void checkOAFExperation() {
	    OAFUpdater oafUpdater = new OAFUpdater(this, this);
	    oafUpdater.checkOAFExpiration(_oafHandler);
	}

	@Override
	public Fragment getFragment() {
		return new RTKBaseSettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The layout passed here must provide R.id.fragmentContainer, the container that the
		// replace below and the later lookups in this class use.
		super.onCreate(savedInstanceState, R.layout.activity_rtk_base_settings);
		
		// Only on a fresh start; after recreation the fragment manager restores the previous
		// fragment itself, and adding one here would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (fragment == null || 
					!(fragment instanceof RTKBaseSettingsFragment) ||
					!(fragment instanceof UHFPreferenceFragment) ||
					!(fragment instanceof FHPreferenceFragment) || 
					!(fragment instanceof CSDPreferenceFragment) || 
			      !(fragment instanceof GenericRadioPreferenceFragment) || 
			      !(fragment instanceof RCVBaseStaticIPPreferenceFragment) ||
			      !(fragment instanceof RCVBaseNetHubPreferenceFragment) ||
			      !(fragment instanceof RCVBaseNtripServerPreferenceFragment)
			) {
				Fragment _fragment = getFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, _fragment).commit();
			}
		}
		
		// This is the framework ActionBar, not the AppCompat one; getActionBar returns null when
		// the window has none, hence the check.
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Built on the main thread in onCreate, so work posted to it runs on the main looper.
		if (_oafHandler == null){
			_oafHandler = new Handler();
		}
	}

	@Override
	public void closeActivity() {
		// The status bar is detached and nulled first, so the disconnectFromReceiver call further
		// down skips its setDisconnectedStatus step.
		if (_status_bar_updater != null) {
	    	_status_bar_updater.disconnectFromActivity();
	    	_status_bar_updater = null;
	    }
		
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment != null && (fragment instanceof RTKBaseSettingsFragment)) {
			RTKBaseSettingsFragment rentFragment = (RTKBaseSettingsFragment)fragment;
			// When the fragment has set _shouldReturnRTCM3, the reference frame is reset to the
			// RTCM3 coordinate system before leaving.
			if (rentFragment._shouldReturnRTCM3) {
				ConvertAndFormat cf = ConvertAndFormat.getInstance();
				cf.setRefFrame(new CSGUID("RTCM3"), cf.getRTCM3CSID());
			}
		}
		
		SurveyModel sm = SurveyModel.getInstance();
        // Each of the three network services is stopped only when its status is not already
        // disconnected.
        if (sm.getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED) {
            sm.stopRCVServer();
		}
        if (sm.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED) {
            sm.stopNetHub();
		}
        if (sm.getNtripServerStatus() != NtripServer.ENtripStatus.ENS_DISCONNECTED) {
            sm.stopNtripServer();
		}
        
		// Uses the singleton directly, because _status_bar_updater has already been nulled above.
		StatusBarUpdater statusBarUpdater = StatusBarUpdater.getInstance();
		statusBarUpdater.setNetHubMode(false);
		statusBarUpdater.setStaticIPBaseStatus(false);
		
		String baseConnectionName = PreferenceManager.getDefaultSharedPreferences(this).getString("BaseConnectionName", "");
		String roverConnectionName = PreferenceManager.getDefaultSharedPreferences(this).getString("RoverConnectionName", "");
		ReceiverModel rm = ReceiverModel.getInstance();
		// The link is kept when both preferences hold the same connection name, so a receiver
		// shared with the rover side stays connected.
		if (rm.isWorking() && !(baseConnectionName.equals(roverConnectionName))) {
			disconnectFromReceiver();
		}
		
		// Unregisters this activity as the OAF listener and releases the SecurePreferences
		// singleton before the base class closes.
		rm.setOAFCheckListener(null);
		SecurePreferences.freeInstance();
		
		super.closeActivity();
	}

	@Override
	public void connectedOK(BluetoothSocket btSocket) {
		// Both transport variants end in handleConnectedOK; the socket object itself is not used.
		handleConnectedOK();
	}
	
	@Override
	public void connectedOK(MySocketClient socket) {
		handleConnectedOK();
	}
	
	public void handleConnectedOK() {
		// Connection callbacks may run off the main thread, so the status bar and fragment work is
		// posted to the main looper.
		Handler refresh = new Handler(getMainLooper());
	    refresh.post(new Runnable() {
             public void run() {
            	 if (_status_bar_updater != null) {
            		_status_bar_updater.setNeedReenableMessages(true);
 					_status_bar_updater.connectToActivity(RTKBaseSettingsActivity.this, null);
            	 }
             updateConnectionInfo();
             }
        });
	}
	
	@Override
	public void connectedError(IOException e) {
		// The exception is not inspected; every failure leads to errorOnMainThread.
		Handler refresh = new Handler(getMainLooper());
	    refresh.post(new Runnable() {
             public void run() {
            	 errorOnMainThread();
             }
        });
	}

	@Override
	public void connectedLoginError(MySocketClient socket, final String errorstr) {
		// Same flow as handleConnectedOK, but a non-empty error text is shown first as a long
		// toast; a null or empty text shows nothing.
		Handler refresh = new Handler(getMainLooper());
	    refresh.post(new Runnable() {
             public void run() {
            	 if (_status_bar_updater != null) {
            		_status_bar_updater.setNeedReenableMessages(true);
 					_status_bar_updater.connectToActivity(RTKBaseSettingsActivity.this, null); 
            	 }
            	 if ((errorstr != null) && (errorstr.length() > 0)) {
           			 showToastLong(errorstr);
           		 }
             updateConnectionInfo();
             }
        });
	}	
	
	
	@Override
	public void connectionPrompt(String user) {
		
	}
	@Override
	public void disconnected() {
		// Only the status bar is updated here; no reconnect is attempted.
		Handler refresh = new Handler(getMainLooper());
	    refresh.post(new Runnable() {
             public void run() {
           	 disconnectedMainThread();
             }
        });
	}
	public void disconnectedMainThread() {
		if (_status_bar_updater != null) {
			_status_bar_updater.setDisconnectedStatus(); 
    	}
	}
	
	 	@Override
		public void loadOAFResult(boolean result, String OAFVersion) {
		}
		@Override
		public void checkOAFResult(boolean result, String Version) {
		}
		@Override
		public void oafChecked(int crc) {
			// The CRC is ignored; any OAF check report starts a new expiration check.
			checkOAFExperation();
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The connect toggle is added in code with an empty title and always shown as an action,
		// before super inflates R.menu.rtk_setup; onPrepareOptionsMenu picks its icon.
		MenuItem deconnectItem = menu.add(Menu.NONE, R.id.buttonDisconnect, Menu.FLAG_ALWAYS_PERFORM_CLOSE, __("")); 
        deconnectItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu, R.menu.rtk_setup); 
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icon follows the live receiver state, so the invalidateOptionsMenu calls in this
		// class are what refresh it after a connect or disconnect.
		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking()) {
			menu.findItem(R.id.buttonDisconnect).setIcon(R.drawable.ic_connect_ea_green);
		} else {
			menu.findItem(R.id.buttonDisconnect).setIcon(R.drawable.ic_disconnect_ea_green);
		}
		return super.onPrepareOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.buttonDisconnect) {
			ReceiverModel rm = ReceiverModel.getInstance();
			// A live link is dropped in place; otherwise the connection screen opens in base mode
			// with an empty base name.
			if (rm.isWorking()) {
				disconnectFromReceiver();
           	 	invalidateOptionsMenu();
           	 	return true;
			} else {
				// Marks this activity's own intent so that, once the connection screen returns,
				// onResume reads settings from the receiver.
				getIntent().putExtra("ShouldReadSettingsFromReceiver", true);
				Intent intent = new Intent(this, MainCommunicationActivity.class);
				intent.putExtra("IsBaseConnection", true);
				String baseName = "";
				intent.putExtra("BaseConnectionName", baseName);
				
				startActivity(intent);
           	 	
           	 	return true;
			}
		} else if (item.getItemId() == android.R.id.home) {
	    	// Up navigation: only the checkInputSettings method matching the current fragment's
	    	// type runs before the back handling.
	    	Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	    	if (fr != null || !(fr instanceof RTKBaseSettingsFragment)) {
	    	    // return control to RTKBaseSettingsFragment
	    	    if (fr instanceof UHFPreferenceFragment)
	    	    		((UHFPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof FHPreferenceFragment)
	    	    		((FHPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof CSDPreferenceFragment)
	    	    		((CSDPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof GenericRadioPreferenceFragment)
	    	    		((GenericRadioPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof RCVBaseStaticIPPreferenceFragment)
	    	    		((RCVBaseStaticIPPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof RCVBaseNetHubPreferenceFragment)
	    	    		((RCVBaseNetHubPreferenceFragment)fr).checkInputSettings();
	    	    else if (fr instanceof RCVBaseNtripServerPreferenceFragment)
	    	    		((RCVBaseNtripServerPreferenceFragment)fr).checkInputSettings();
	    	    	
	    	    onBackPressed();
		    	return true;
	    	} 
	    	super.onOptionsItemSelected(item);
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override 
    public void onResume() {
		super.onResume();
		
		// Re-attached in base mode each time the screen comes forward, because leaving the screen
		// detaches it.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(RTKBaseSettingsActivity.this, null);
		_status_bar_updater.setBaseMode();
		
		String baseConnectionName = PreferenceManager.getDefaultSharedPreferences(this).getString("BaseConnectionName", "");
		// With no stored base name, the link state decides: a working receiver prompts to reuse
		// it, otherwise only a wizard launch opens the connection screen.
		if (baseConnectionName.length() == 0) {
			ReceiverModel rm = ReceiverModel.getInstance();
			if (rm.isWorking()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(__("Use existing connection with base station?"));
				alert.setPositiveButton(__("Yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String connectionName = PreferenceManager.getDefaultSharedPreferences(RTKBaseSettingsActivity.this).getString("RoverConnectionName", "");
						// Yes copies the rover connection name into the base name; commit writes
						// synchronously, so later reads see it at once.
						PreferenceManager.getDefaultSharedPreferences(RTKBaseSettingsActivity.this).edit().putString("BaseConnectionName", connectionName).commit();
					}
				});
				alert.setNegativeButton(__("No"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No drops the current link and opens the connection screen in base mode.
						disconnectFromReceiver();
						Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
						intent.putExtra("IsBaseConnection", true);
						String baseName = "";
						intent.putExtra("BaseConnectionName", baseName);
						
						startActivity(intent);
					}
				});
				alert.create().show();
			} else if (getIntent().hasExtra("WizardConnect") && getIntent().getBooleanExtra("WizardConnect", false)) {
				disconnectFromReceiver();
				Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
				intent.putExtra("IsBaseConnection", true);
				String baseName = "";
				intent.putExtra("BaseConnectionName", baseName);
				
				startActivity(intent);
			}
		} else {
			ConnectionConfiguration cc = ConfigurationManager.getInstance(this).getLastConfiguration();
			// The link is reused only when the last configuration carries the stored base name and
			// the receiver is not disconnected; any other case reconnects by name.
			if (cc != null && cc.name != null && cc.name.equals(baseConnectionName) && !ReceiverModel.getInstance().isDisconnected()) {
				//check if we have to read and apply settings
				if (getIntent().hasExtra("ShouldReadSettingsFromReceiver")) {
					// The flag is consumed once, so later resumes do not read settings again.
					getIntent().removeExtra("ShouldReadSettingsFromReceiver");
					RTKBaseSettingsFragment rentFragment = getRTKBaseSettingFrament();
					if (rentFragment != null)
						rentFragment.updateRTKBaseSettings();
				}
			} else {
				// Forces a disconnect first, then sets the flag so the next onResume after
				// connecting refreshes settings from the receiver.
				ReceiverModel.getInstance().disconnect(true, false);
				getIntent().putExtra("ShouldReadSettingsFromReceiver", true);
				// This activity serves as both context and listener, so the outcome returns
				// through connectedOK or connectedError.
				MainCommunicationActivity.connectTo(this, this, this, baseConnectionName, null);
			}
		}
		
		invalidateOptionsMenu();
		
		// Only with a live link; otherwise the connection callbacks call updateConnectionInfo
		// later.
		if (ReceiverModel.getInstance().isWorking())
			updateConnectionInfo();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// Results are forwarded only to a RCVBaseStaticIPPreferenceFragment sitting in the
		// container.
		if (fr != null && (fr instanceof RCVBaseStaticIPPreferenceFragment)) {
			fr.onActivityResult(requestCode, resultCode, data);
		}
		
		// Request code 12 is the file manager started by switchToReceiverFileManager; on RESULT_OK
		// the BaseFile extra and one switch flag are relayed to this activity's caller, which then
		// finishes. SwitchToProcess is checked first and wins when both flags are set.
		if ((requestCode == 12) || (requestCode == 357)) {
			if (resultCode == RESULT_OK) {
				if ((data != null) && data.hasExtra("SwitchToProcess") && data.getBooleanExtra("SwitchToProcess", false)) {
					String baseFileName = data.getStringExtra("BaseFile");
					Intent res = new Intent();
					res.putExtra("BaseFile", baseFileName);
					res.putExtra("SwitchToProcess", true);
				    setResult(RESULT_OK, res); 
				    finish();
				} else if ((data != null) && data.hasExtra("SwitchDownloadRoverFiles") && data.getBooleanExtra("SwitchDownloadRoverFiles", false)) {
					String baseFileName = data.getStringExtra("BaseFile");
					Intent res = new Intent();
					res.putExtra("BaseFile", baseFileName);
					res.putExtra("SwitchDownloadRoverFiles", true);
				    setResult(RESULT_OK, res); 
				    finish();
				}
			}
		}
	}
	
    /**
     * Reads all device parameter and updates UI
     */ 
	public void updateConnectionInfo() {	
		// Survey settings are refreshed before the fragment so it reads the new antenna height and
		// reference frame.
		SurveySettings ss = SurveySettings.getInstance();
		ss.updateAntennaHeight(true);
		ss.updateReferenceFrameAndNadtoWGS();
		
		RTKBaseSettingsFragment rentFragment = getRTKBaseSettingFrament();
		CorrectionSources.freeInstance();
		if (rentFragment != null)
			rentFragment.updateRTKBaseSettings();
		
		invalidateOptionsMenu();
		ConfigurationManager.getInstance(this).getLastConfiguration();
		ConfigurationManager.getInstance(this).getLastSavedConfiguration(true);
        
        ReceiverModel rm = ReceiverModel.getInstance();

        // The expiration check runs only when the receiver reports an expired OAF; the licence
        // computation below always runs.
        if (rm.isOAFExpired()) {
        	checkOAFExperation();
        }
        
        // Runs synchronously and overwrites _isLicensed; doCheckLicense below can only set it to
        // true, never back to false.
        checkOAFAndLicenceInBackground();

    	ReceiverInfo ri = rm.getReceiverInfo();
    	// Receiver info is stored in the job database only when the model and serial number are
    	// both present.
    	if ((ri != null) && (ri.Model != null) && (ri.SN != null)) {
    		JobDB jobdb = JobDB.getInstance();
    		jobdb.setReceiverInfo(ri, false); 		
    	}

		// check licence only if receiver is connected
		boolean receiverConnected = rm.isWorking();
		if (receiverConnected) {
			doCheckLicense();
			// A false result disconnects; isJMTR builds get a dialog, the rest a toast.
			if (receiverConnected && !_isLicensed) {
	    		disconnectFromReceiver();
	    		if (isJMTR()) {
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
			    	ad.setTitle(R.string.jmtr_oaf_title);
			    	ad.setMessage(R.string.jmtr_oaf_message);
			    	ad.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) {											
								}
					});
			        ad.setIcon(android.R.drawable.ic_dialog_alert);
			        ad.show();
	    		} else {
	    			showToastLong(R.string.jmt_license_error);
	    		}
	    	}
		}
	}
	

    
	public void checkOAFAndLicenceInBackground() {
	    boolean isLicensed = false;
	    // The stored "Licensed4.4" value counts as a licence when it is "true" under isJMT or
	    // "options" under isJMTR; _isLicencedByCode grants one in either case.
	    if (isJMT()) {
	    	
	    	String przVersionStored = SecurePreferences.getInstance(this).getString("Licensed4.4");
	    	
	    	if (przVersionStored != null && przVersionStored.equals("true"))
	    		isLicensed = true;
	    } else if (isJMTR()) {
	    	String przVersionStored = SecurePreferences.getInstance(this).getString("Licensed4.4");
	    	
	    	if (przVersionStored != null && przVersionStored.equals("options"))
	    		isLicensed = true;
	    }
	    
	    if (!isLicensed) {
	    	if (_isLicencedByCode) {
	    		isLicensed = true;
	    	}
	    }
	    
	    ReceiverModel rm = ReceiverModel.getInstance();
	    boolean oafSatisfied = true;
	    // With no link the stored licence alone decides.
	    if (!rm.isWorking()) {
	    	oafSatisfied = isLicensed;
	    } else {
	    	// Triumph-3 and Omega receivers without a registration code are not licensed here
	    	boolean licensedForModel = false;
	    	// Example: a Triumph-3 with an OAF for JMT gives licensedForModel false and
	    	// isOAFForJMT true, so oafSatisfied stays true; the same receiver without that OAF
	    	// gives false.
	    	if (!rm.isTriumph3() && (!rm.isOmega() || _isLicencedByCode)) {
	    		licensedForModel = isLicensed;
	    	}
	    	// an OAF for JMT on the receiver counts as licence
	    	if (licensedForModel || !rm.isOAFForJMT()) {
	    		oafSatisfied = licensedForModel;
	    	}
		}
	    _isLicensed = oafSatisfied;
	}
    
	public boolean isJMT() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Compares this app's own package name with one fixed name; any lookup failure is
			// treated as false.
			if (pInfo.packageName.equals("com.eldenia.javadtools"))
				return true;
			else
				return false;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}
	
	public boolean isJMTR() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Accepts either of two fixed package names; failures count as false.
			if (pInfo.packageName.equals("com.eldenia.javad"))
				return true;
			else if (pInfo.packageName.equals("com.eldenia.jmobile"))
				return true;
			else
				return false;
		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}
	
	public final void doCheckLicense() {
		if (isJMTR()) {
			// The singleton is released and fetched again before reading, the same release
			// closeActivity performs.
			SecurePreferences.freeInstance();
			SecurePreferences instance = SecurePreferences.getInstance(this);
			String przVersionStored = instance.getString("Licensed4.4");
			if (przVersionStored != null && przVersionStored.equals("options")) {
				_isLicensedOption = true;
			} else {
				_isLicensedOption = false;
			}
			
			String ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        // The hex ANDROID_ID is cut to its low 32 bits and then read as unsigned; for example
	        // "1ffffffff" becomes intValue -1, then 4294967295. A non-hex ID makes the BigInteger
	        // constructor throw NumberFormatException, and nothing here catches it.
	        int ID1 = new BigInteger(ID, 16).intValue();
	        long d = Integer.toUnsignedLong(ID1);
	        Registration r = new Registration();
	        String correctRegistration = r.getRegistration(d);
	        
	        String registrationCodeStored = instance.getString("RegistrationCode");
	        // A matching code sets both flags; failing that, the "options" value grants the
	        // licence without a code. Otherwise only the code flag is cleared and _isLicensed
	        // keeps its value.
	        if (correctRegistration.equals(registrationCodeStored)) {
	        	_isLicensed = true;
	        	_isLicencedByCode = true;
	        } else if (_isLicensedOption) {
	        	_isLicensed = true;
	        	_isLicencedByCode = false;
	        } else {
	        	_isLicencedByCode = false;
			}
		} else {
			// Outside isJMTR only a stored "true" counts, and it can raise _isLicensed but never
			// lower it.
			String przVersionStored = SecurePreferences.getInstance(this).getString("Licensed4.4");
			boolean isLicensed = false;
			if (przVersionStored != null && przVersionStored.equals("true"))
				isLicensed = true;
			if (isLicensed)
				_isLicensed = true;
		}
	}

	public void errorOnMainThread() {
		// Drops the link and refreshes the icon, then opens the connection screen in base mode,
		// the same launch the toolbar toggle uses.
		disconnectFromReceiver();
		invalidateOptionsMenu();
		Intent intent = new Intent(RTKBaseSettingsActivity.this, MainCommunicationActivity.class);
		intent.putExtra("IsBaseConnection", true);
		String baseName = "";
		intent.putExtra("BaseConnectionName", baseName);
		
		startActivity(intent);
	}

	public void disconnectFromReceiver() {
		ReceiverModel rm = ReceiverModel.getInstance();
        // After a disconnect request, this polls up to three times, 100 ms apart, and stops early
        // once the receiver is no longer working, so the calling thread waits at most about 300
        // ms. An interrupt is printed and the polling continues.
        if (rm.isWorking()) {
        	rm.disconnect(true, true);
        	for (int i = 0; i < 3; ++i) {
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!rm.isWorking())
					break;
			}
        }
        // Runs even when no link was open.
        rm.setReadyToExit(false);
		if (_status_bar_updater != null)
			_status_bar_updater.setDisconnectedStatus();
	}

	public void switchToReceiverFileManager(String baseFileName) {
		// The status bar is detached before the file manager opens; onResume attaches it again on
		// return.
		if (_status_bar_updater != null) {
	    	_status_bar_updater.disconnectFromActivity();
	    	_status_bar_updater = null;
	    }
		
		Intent file_manager_intent = new Intent(RTKBaseSettingsActivity.this, FileManagerRTKBaseActivity.class);
		file_manager_intent.putExtra("IsBase", true);
		if ((baseFileName != null) && (baseFileName.length() > 0))
			file_manager_intent.putExtra("fileToDownload", baseFileName);
    	
		// Request code 12 sends the result back through onActivityResult, which can relay it
		// onward and finish this activity.
		startActivityForResult(file_manager_intent, 12);
	}
	
	public RTKBaseSettingsFragment getRTKBaseSettingFrament() {
		RTKBaseSettingsFragment frg = null;
		// Returns null when the container is empty or holds a sub-fragment, which is why every
		// caller checks for null.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (fragment != null && (fragment instanceof RTKBaseSettingsFragment))
			frg = (RTKBaseSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		return frg;
	}
	
	@Override
	public void beforeCleanNVRAM() {
		
	}
	
}
