/*
 * Shared base of the home screens. Creation runs the per-process start work once: the licence
 * check, the background services and the intro. Every create and resume recomputes the licence
 * from the stored answers. Connection state lives in static flags so every home screen sees the
 * same receiver; the connection callbacks can run on a worker thread, as disconnect shows, so they
 * set or clear the flags there and post menu and version-text refreshes to the main looper. The
 * run... methods open the menu items' screens, some after setting static hooks or survey settings
 * first.
 */
package com.eldenia.javadmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.eldenia.catalog.Catalogs;
import com.eldenia.catalog.CatalogsActivity;
import com.eldenia.cogo.CoGoListActivity;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.csgui.CoordinateSystemsActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.csgui.GeoidsActivity;
import com.eldenia.csgui.IdenticalPointsActivity;
import com.eldenia.csgui.IdenticalPointsFromJobActivity;
import com.eldenia.csrepository.UserManualUpdater;
import com.eldenia.exchange.gui.ExchangePage1Activity;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.intro2.IntroActivity;
import com.eldenia.javadmain.license.JavadLicenseCheckerCallback;
import com.eldenia.javadmain.preferences.SettingsActivity;
import com.eldenia.jcommunity.JCommunityDevicesActivity;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jmate.gui.JMateMainActivity;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.justinlink_exchange.gui.DeviceListActivity;
import com.eldenia.opusprocess.FileListActivity;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.pairmodem.FindRangefinderActivity;
import com.eldenia.quattro.QuattroActivity;
import com.eldenia.registration.Registration;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.service_control.BackgroundServicesIni;
import com.eldenia.service_control.BackgroundServicesSetupActivity;
import com.eldenia.smarttip.FindJTipActivity;
import com.eldenia.storage.BackgroundMapInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToJob;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.storage.gui.RTKBasesActivity;
import com.eldenia.storage.gui.StakeoutReportActivity;
import com.eldenia.storage.gui.CodesActivity;
import com.eldenia.survey.CalibrationActivity;
import com.eldenia.survey.CorrectionsActivity;
import com.eldenia.survey.NMEAActivity;
import com.eldenia.survey.PowerActivity;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.SatellitesActivity;
import com.eldenia.survey.SpectrumActivity;
import com.eldenia.survey.SpoofingActivity;
import com.eldenia.survey.StartStationQuickActivity;
import com.eldenia.survey.StartStationResectionActivity;
import com.eldenia.survey.StartSurveyActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.survey.preferences.ReceiverInfoActivity;
import com.eldenia.survey.quickgrid.QuickGrid1Activity;
import com.eldenia.terminallib.TerminalActivity;
import com.eldenia.ts_bluetooth_exchange_lib.TSBluetoothExchangeActivity;
import com.eldenia.update.reset.ResetActivity;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.preferences.SecurePreferences;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;
import com.eldenia.wizard.WizardActivity;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Base of the home screens (HomeActivity, HomeMapActivity, HomePeterActivity). It opens the
 * screens of the menu items (run...), connects and disconnects the receiver from the options
 * menu, keeps the connection and licence state the menus are enabled by, checks the licence at
 * start and starts the background services that BackgroundServicesIni says are on.
 */
public class BaseHomeActivity extends JavadActivity implements DeviceConnectionListener {

	/** Request codes the home screens handle in onActivityResult. */
	public static final int REQUEST_JOBS = 7;
	/**
	 * The REQUEST_SETTINGS and REQUEST_JOBS results are not acted on in this class's
	 * onActivityResult; overriding home screens can react to them.
	 */
	public static final int REQUEST_SETTINGS = 9;
	/**
	 * All three export codes lead to the same export in onActivityResult once a file was chosen.
	 */
	public static final int REQUEST_EXPORT_DXF = 24;
	public static final int REQUEST_EXPORT = 25;
	public static final int REQUEST_EXPORT_DXF2 = 28;

	/**
	 * The app's licensing key is not part of this tree; the check runs against the licensing
	 * library, whose answer alone sets the licence.
	 */
	public static final String LICENSE_PUBLIC_KEY = "";

	/** Licence state, kept in SecurePreferences by the licence callback. */
	public static boolean _isLicensed = false;
	/** Receiver state, set on each connection. */
	public static boolean _isConnected = false;
	/**
	 * The receiver kind of the current connection. These flags are filled in updateConnectionInfo
	 * and cleared together in resetConnectionFlags; they are static, so a screen opened later
	 * reads the same values.
	 */
	public static boolean _isQuattro = false, _isDuo = false, _isTriumph3 = false, _isTriumph3NR = false, _isTriumph1MPlus = false, _isOmega = false;
	public static boolean _isJPPP = false;
	/** Set once the first home screen of this process has started (licence check, services). */
	public static boolean _isLaunched = false;

	/**
	 * True when the surveying device is a GNSS receiver; resetConnectionFlags sets it back to
	 * true, not to false.
	 */
	public boolean _isGNSS = true;
	/**
	 * Written on the main thread after a disconnect, from the value _isConnected holds at that
	 * moment.
	 */
	public boolean _isPrevConnected = false;
	/** Set while MainCommunicationActivity is open; onResume then reads the new connection. */
	public boolean _updateConnectionOnResume = false;
	/** Receiver, job and catalog lines of the version text: [0] app, [1] receiver, [2] job, [3] catalog. */
	public String[] _versionText = null;
	/**
	 * handleConnectedOK reattaches it to this screen when it is set, and skips it when it is null.
	 */
	public StatusBarUpdater _status_bar_updater;
	/** "SURVEY", "STAKEOUT" or "POINTS" (extra "WorkAs"): the mode a map home opens in. */
	public String _workAs = null;
	/**
	 * Created by runExport and read again in onActivityResult when the file picker returns; if it
	 * is still null there, no export runs.
	 */
	public ExportAndReport _export = null;
	/** Job and catalog the screen shows, to notice a change on resume. */
	public String _jobname = null;
	public String _catalogname = null;

	/**
	 * Created by checkLicense, and released and cleared in onDestroy.
	 */
	public LicenseChecker _licenseChecker = null;
	public JavadLicenseCheckerCallback _licenseCheckerCallback = null;

	//-------------------------------------------------------------------------------
	// Stored choices of the start screen (UI.ini beside MainActivity's MenuAtStartup2)
	//-------------------------------------------------------------------------------
	public static boolean isGroupedMenu() {
		// A missing file or key counts as a grouped menu, because the default is true.
		return MainActivity.readUIIniFile().extractIniValueBool("UI", "GroupedMenu", true);
	}

	//-------------------------------------------------------------------------------
	public static void setGroupedMenu(boolean grouped) {
		// The whole file is read, one key is changed and the whole text is written back, so the
		// other keys in UI.ini are kept.
		IniFile ini = MainActivity.readUIIniFile();
		ini.setValue("UI", "GroupedMenu", grouped ? "1" : "0");
		ini.saveIniFile(MainActivity.getUIIniFileName(), ini.getString());
	}

	//-------------------------------------------------------------------------------
	public static boolean isShowIntroAtStartup() {
		// A missing key means the intro is shown.
		return MainActivity.readUIIniFile().extractIniValueBool("UI", "ShowIntro", true);
	}

	//-------------------------------------------------------------------------------
	public static void setShowIntroAtStartup(boolean show) {
		IniFile ini = MainActivity.readUIIniFile();
		ini.setValue("UI", "ShowIntro", show ? "1" : "0");
		ini.saveIniFile(MainActivity.getUIIniFileName(), ini.getString());
	}

	//-------------------------------------------------------------------------------
	/** @return true when the map is the start screen (start mode 1), with its drawer menu */
	public boolean isStartupWithMenu() {
		// Any other start mode, including 0, gives false.
		return MainActivity.isStartupWithMenu() == 1;
	}

	//-------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState, int resourceID) {
		// Read before super.onCreate, so it is already set for whatever runs during the base
		// creation. A subclass that set _workAs earlier keeps its own value.
		if (_workAs == null && getIntent() != null)
			_workAs = getIntent().getStringExtra("WorkAs");
		super.onCreate(savedInstanceState, resourceID);
		// While the app is exiting, all the start work below is skipped.
		if (MainActivity._isExit)
			return;

		// _isLaunched is static, so only the first home screen created in the process checks the
		// licence, starts the services and may show the intro. Later home screens and recreated
		// ones skip this block.
		if (!_isLaunched) {
			_isLaunched = true;
			checkLicense();
			startBackgroundServices();
			if (isShowIntroAtStartup())
				startActivity(new Intent(this, IntroActivity.class));
		}
		// Run on every create, so a screen built after the licence answer was stored shows the
		// stored state.
		readLicenseState();
	}

	//-------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		if (MainActivity._isExit)
			return;

		// Read again on each resume, since the stored answer can change while the screen is away.
		readLicenseState();

		String jobname = JobDB.getInstance().getJobName();
		String catalogname = Catalogs.getInstance().getCurrentCatalogName();
		// A null-aware comparison: null to null is no change, and null to "Job1" is a change. On
		// the first resume both fields are still null, so any open job or catalog counts as a
		// change and the hook runs.
		boolean changed = (_jobname == null ? jobname != null : !_jobname.equals(jobname))
				|| (_catalogname == null ? catalogname != null : !_catalogname.equals(catalogname));
		// Stored even when unchanged, so the next resume compares against what is shown now.
		_jobname = jobname;
		_catalogname = catalogname;
		if (changed)
			updateAfterJobOrCatalogChange();

		// Reads the connection again when the connection screen was opened from here, or when the
		// receiver's working state no longer matches the static _isConnected, for example after it
		// dropped while another screen was in front.
		if (_updateConnectionOnResume || ReceiverModel.getInstance().isWorking() != _isConnected) {
			// Cleared first, so one return from the connection screen gives exactly one refresh.
			_updateConnectionOnResume = false;
			if (ReceiverModel.getInstance().isWorking())
				handleConnectedOK();
			else
				updateInfoAfterDisconnect();
		}
	}

	//-------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// Releases the licensing library's service; clearing the field means a later destroy finds
		// nothing to release.
		if (_licenseChecker != null) {
			_licenseChecker.onDestroy();
			_licenseChecker = null;
		}
		super.onDestroy();
	}

	//-------------------------------------------------------------------------------
	// Licence
	//-------------------------------------------------------------------------------
	/** Asks the licensing library; the callback stores its answer under "Licensed4.4". */
	public void checkLicense() {
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		_licenseCheckerCallback = new JavadLicenseCheckerCallback(this, new Handler(Looper.getMainLooper()));
		_licenseChecker = new LicenseChecker(this,
				new ServerManagedPolicy(this, new AESObfuscator(JavadLicenseCheckerCallback.SALT, getPackageName(), deviceId)),
				LICENSE_PUBLIC_KEY);
		// This call is asynchronous. The answer reaches the callback later, which stores it;
		// readLicenseState reads that stored value, not the result of this call.
		_licenseChecker.checkAccess(_licenseCheckerCallback);
	}

	//-------------------------------------------------------------------------------
	/**
	 * The licence the stored answers give: "Licensed4.4" "true" (or "options" on JMTR), or on JMTR
	 * the stored registration code equal to the one Registration derives from the device id.
	 */
	public void readLicenseState() {
		SecurePreferences sp = SecurePreferences.getInstance(this);
		String lic = sp.getString("Licensed4.4");
		// Outside JMTR only the exact string "true" gives a licence; a missing value gives false.
		boolean licensed = "true".equals(lic);
		if (isJMTR()) {
			// On JMTR this replaces the result above: only "options" counts from the stored
			// answer, and the registration code below can also give a licence.
			licensed = "options".equals(lic);
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String code = sp.getString("RegistrationCode");
			if (androidId != null && code != null) {
				try {
					// The hex id is parsed, cut to its low 32 bits and read as unsigned. For
					// example, "1ff" gives 511, and "100000005" gives 5 because the bit above 32
					// is dropped. An id that is not hex throws, which leaves the licence as the
					// stored answer gave it.
					long id = Integer.toUnsignedLong(new BigInteger(androidId, 16).intValue());
					// Because of |=, a matching code can add a licence but never removes one that
					// the stored answer gave.
					licensed |= code.equals(new Registration().getRegistration(id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// One write at the end holds the combined result of both checks.
		_isLicensed = licensed;
	}

	//-------------------------------------------------------------------------------
	/** JMTR is told by the package name alone. */
	public boolean isJMTR() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Any failure to read the package info counts as not JMTR.
			return info.packageName.equals("com.eldenia.javad") || info.packageName.equals("com.eldenia.jmobile");
		} catch (Exception e) {
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	// Background services
	//-------------------------------------------------------------------------------
	/** Starts the services BackgroundServicesIni stores as on (JustinLink, OPUS mail, JCommunity). */
	public void startBackgroundServices() {
		// The job-info listener is set every time, before the server may be started below.
		JustinLinkServer.setJobInfoListener(new JobInfoListenerImpl());
		// A server that is already running is not started a second time.
		if (BackgroundServicesIni.isJustinLinkServerToRun() && !JustinLinkServer.isJustinLinkServerRun())
			JustinLinkServer.startJustinLinkServer();
		if (BackgroundServicesIni.isOpusMailReaderToRun())
			OPUSMailReader.getInstance().doReadMails();
		if (BackgroundServicesIni.isJCommunityToRun())
			JCommunityServer.getInstance().doSendPosition();
	}

	//-------------------------------------------------------------------------------
	// Connection
	//-------------------------------------------------------------------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu follows "connected or working", so a connection still being set up already
		// offers Disconnect.
		boolean working = ReceiverModel.getInstance().isConnectedOrWorking();
		MenuItem connect = menu.findItem(R.id.buttonConnect);
		MenuItem disconnect = menu.findItem(R.id.buttonDisconnect);
		// Either item may be missing from a home screen's menu, hence the null checks; when both
		// exist, exactly one of them is visible.
		if (connect != null)
			connect.setVisible(!working);
		if (disconnect != null)
			disconnect.setVisible(working);
		return super.onPrepareOptionsMenu(menu);
	}

	//-------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.buttonConnect) {
			// Connect and Disconnect are handled and consumed here; all other items go to the base
			// class.
			connect();
			return true;
		}
		if (item.getItemId() == R.id.buttonDisconnect) {
			disconnect();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//-------------------------------------------------------------------------------
	/** Opens the connection screen; the new connection is read on return. */
	public void connect() {
		// Set before the connection screen opens, so onResume reads the connection again on
		// return, even if it ends in the same state as before.
		_updateConnectionOnResume = true;
		startActivity(new Intent(this, MainCommunicationActivityMain.class));
	}

	//-------------------------------------------------------------------------------
	public void disconnect() {
		final ReceiverModel receiver = ReceiverModel.getInstance();
		// The disconnect runs on a worker thread so the main thread is not blocked; the screen is
		// refreshed afterwards through the post in updateInfoAfterDisconnect.
		new Thread(new Runnable() {
			public void run() {
				receiver.disconnect(true, true);
				updateInfoAfterDisconnect();
			}
		}).start();
	}

	//-------------------------------------------------------------------------------
	public void resetConnectionFlags() {
		// Clears the static receiver flags; _isGNSS goes back to its default of true.
		_isConnected = false;
		_isGNSS = true;
		_isQuattro = _isDuo = false;
		_isTriumph3 = _isTriumph3NR = _isTriumph1MPlus = _isOmega = false;
	}

	//-------------------------------------------------------------------------------
	public void updateInfoAfterDisconnect() {
		// The flags are cleared at once on the calling thread, which can be the disconnect worker;
		// the view work is posted to the main looper.
		resetConnectionFlags();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Subclasses rely on this order: disconnectOnMainThread first, then
				// postDisconnectionOnMainThread.
				disconnectOnMainThread();
				postDisconnectionOnMainThread();
			}
		});
	}

	//-------------------------------------------------------------------------------
	public void handleConnectedOK() {
		// Posted, so this works the same whether a connection callback or onResume calls it; the
		// status bar and the menus are views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (_status_bar_updater != null) {
					// The status bar is reattached to this screen and told to re-enable its
					// messages for the new session.
					_status_bar_updater.setNeedReenableMessages(true);
					_status_bar_updater.connectToActivity(BaseHomeActivity.this, null);
				}
				updateConnectionInfo();
			}
		});
	}

	//-------------------------------------------------------------------------------
	/** Reads the connected receiver's kind; an unlicensed session is closed again. */
	public void updateConnectionInfo() {
		ReceiverModel rm = ReceiverModel.getInstance();
		// The receiver may have dropped between the post and this run; in that case the disconnect
		// path runs instead.
		if (!rm.isWorking()) {
			updateInfoAfterDisconnect();
			return;
		}
		ReceiverInfo info = rm.getReceiverInfo();
		// The receiver info is stored in the job only when both model and serial number are known.
		if (info != null && info.Model != null && info.SN != null)
			JobDB.getInstance().setReceiverInfo(info, false);

		// Read again before the check below, so a licence answered since start counts.
		readLicenseState();
		_isConnected = true;
		_isGNSS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
		_isQuattro = rm.isQuattro();
		_isDuo = rm.isDuo();
		_isTriumph3 = rm.isTriumph3();
		_isTriumph3NR = rm.isTriumph3NR();
		_isTriumph1MPlus = rm.isTriumph1MPlus();
		_isOmega = rm.isOmega();
		// Menus and the version text are refreshed before the licence check; an unlicensed session
		// is then redrawn again by the disconnect path.
		postConnectionOnMainThread();
		if (!_isLicensed) {
			// An unlicensed device can connect, but the session is ended at once with an error
			// toast.
			showToastLong(R.string.jmt_license_error);
			disconnect();
		}
	}

	//-------------------------------------------------------------------------------
	/** Called on the main thread after a connection; the screens refresh their menus. */
	public void postConnectionOnMainThread() {
		updateVersionText();
		// Rebuilding the options menu lets onPrepareOptionsMenu swap Connect for Disconnect.
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------
	/** Called on the main thread after the receiver is gone. */
	public void postDisconnectionOnMainThread() {
		_isPrevConnected = _isConnected;
		updateVersionText();
		updateGridView();
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------
	/** Called on the main thread when the receiver is gone, before postDisconnectionOnMainThread. */
	public void disconnectOnMainThread() {
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------
	/** Redraws the menu grid; the grid screens override it. */
	public void updateGridView() {
		// The default only refreshes the options menu.
		invalidateOptionsMenu();
	}

	//-------------------------------------------------------------------------------
	@Override
	public void connectionPrompt(String message) {
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {
		// Both socket kinds lead to the same refresh; the socket itself is not kept here.
		handleConnectedOK();
	}

	@Override
	public void connectedOK(MySocketClient socketClient) {
		handleConnectedOK();
	}

	@Override
	public void connectedLoginError(MySocketClient socketClient, final String message) {
		// The flags are cleared at once, and the toast and the menu refresh go to the main thread.
		// A null or empty message shows no toast.
		resetConnectionFlags();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (message != null && message.length() > 0)
					showToastLong(message);
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public void connectedError(IOException e) {
		// The exception's message is used, trimmed; with no exception, or no message, the
		// translated "Error!" is shown.
		final String message = e != null && e.getLocalizedMessage() != null ? e.getLocalizedMessage().trim() : __("Error!");
		resetConnectionFlags();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showToastLong(message);
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public void disconnected() {
		// A disconnect from the connection layer takes the same path as the Disconnect menu item.
		updateInfoAfterDisconnect();
	}

	//-------------------------------------------------------------------------------
	// Version text
	//-------------------------------------------------------------------------------
	/** Fills _versionText: app version, receiver (model, firmware), job, catalog. */
	public void updateVersionText() {
		String app = "";
		try {
			// If the package is not found, the app entry stays empty rather than a bare "v".
			app = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String receiver = "";
		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking()) {
			ReceiverInfo info = rm.getReceiverInfo();
			if (info != null)
				receiver = (info.Model != null ? info.Model : "") + (info.FW != null ? " " + info.FW : "");
		}
		String job = JobDB.getInstance().getJobName();
		String catalog = Catalogs.getInstance().getCurrentCatalogName();
		// There are always four entries. A missing job gives "Job: ", the catalog entry is empty
		// when there is no catalog, and otherwise it starts with a tab.
		_versionText = new String[] {
				app,
				__("Rec:") + " " + receiver,
				__("Job:") + " " + (job != null ? job : ""),
				catalog != null && catalog.length() > 0 ? "\t" + __("Catalog:") + " " + catalog : ""
		};
	}

	//-------------------------------------------------------------------------------
	// Hooks the map home overrides
	//-------------------------------------------------------------------------------
	/** Told when the open job or catalog changed while the screen was away. */
	public void updateAfterJobOrCatalogChange() {
		// The base version only resets SurveyModel's previous RTK base parameters.
		SurveyModel.getInstance().resetPreviousRTKBaseParameters();
	}

	//-------------------------------------------------------------------------------
	/** Told after the receiver's OAF was checked: the menus follow the licence. */
	public void updateAfterCheckOAFOnMainThread() {
		// The licence is read again first, so the redrawn grid enables items by the new state.
		readLicenseState();
		updateGridView();
	}

	//-------------------------------------------------------------------------------
	/** Told when the user starts moving the map. */
	public void onStartUserMoveAction() {
	}

	//-------------------------------------------------------------------------------
	/** A watch message no home screen handles here (the map home handles its own paths). */
	public boolean handleWatchMessageEvent(MessageEvent messageEvent) {
		// false means the message was not handled here.
		return false;
	}

	//-------------------------------------------------------------------------------
	/** The items an export writes: the job's survey points. */
	public ExportDataset[] getSelectedItemsForExport() {
		// A single dataset named "Points" holding the job's survey points, collected at the time
		// of the call.
		return new ExportDataset[] { new ExportDataset("Points", JobDB.getInstance().getSurveyPoints()) };
	}

	//-------------------------------------------------------------------------------
	/** Stores the map settings as the job's background map. */
	public void saveMapSettingsToJob() {
		// Copies each map setting into a BackgroundMapInfo, converting enums to the int or string
		// form the job stores. The layers are stored separately afterwards.
		MapSettings config = MapSettings.getInstance();
		BackgroundMapInfo mapInfo = new BackgroundMapInfo();
		mapInfo.filename_tile = config.getTileFileName();
		mapInfo.filename_dwg = config.getDwgFileName();
		mapInfo.provider = MapSettings.MapProvider2Int(config.getMapProvider());
		mapInfo.background_dwg = config.getDwgBackgroundColor();
		mapInfo.googleMapBackgroundType = MapSettings.GoogleMapBackground2String(config.getGoogleMapBackgroundType());
		mapInfo.disableClustering = config.isDisableClustering();
		mapInfo.osmMapBackgroundType = config.getOsmMapBackgroundType();
		mapInfo.mapBoxMapBackground = MapSettings.MapBoxMapBackground2String(config.getMapBoxMapBackgroundType());
		mapInfo.nobackgroundType = config.getNoBackground2D3DType();
		mapInfo.textNames = config.isDrawTextNames();
		mapInfo.textCodes = config.isDrawTextCodes();
		JobDB.getInstance().setBackgroundMap(mapInfo);
		JobDB.getInstance().setMapLayers(config.getMapLayers());
	}

	//-------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the three export codes, a confirmed pick that carries FILE_SELECTED, and
		// an _export left by runExport; anything else is ignored here.
		if ((requestCode == REQUEST_EXPORT || requestCode == REQUEST_EXPORT_DXF || requestCode == REQUEST_EXPORT_DXF2)
				&& resultCode == RESULT_OK && data != null && _export != null && data.hasExtra("FILE_SELECTED")) {
			// The export type chosen earlier in ExportAndReport is reused, but the items are
			// collected again at this point.
			_export.export(getSelectedItemsForExport(), data.getStringExtra("FILE_SELECTED"), _export.exportType, null);
		}
	}

	//-------------------------------------------------------------------------------
	/** Back on a start screen asks before leaving the app. */
	@Override
	public void onBackPressed() {
		// Back opens ExitActivity instead of closing the screen.
		runExit();
	}

	//-------------------------------------------------------------------------------
	/** Back without the exit question: the previous screen. */
	public void onBackPressed2() {
		// For subclasses that need plain back navigation without the exit screen.
		super.onBackPressed();
	}

	//-------------------------------------------------------------------------------
	// Menu items
	//-------------------------------------------------------------------------------
	public void run(Class activityClass) {
		// The plain way to open a menu item's screen, with no extras and no result.
		startActivity(new Intent(this, activityClass));
	}

	//-------------------------------------------------------------------------------
	public void runJobs() {
		// JobActivity and JobsActivity get these hooks through static setters, so they are set
		// again before every start of the jobs list.
		JobActivity.setSelectCSActivityClass(CoordinateSystemsFromJobActivity.class, IdenticalPointsFromJobActivity.class);
		JobsActivity.setIJustinLinkExchange(new IJustinLinkExchange() {
			@Override
			public void showDeviceListDialog(Activity activity) {
				Intent intent = new Intent(activity, DeviceListActivity.class);
				// The device list opens in the job folder and is started for result code 1 on the
				// calling activity.
				intent.putExtra("InitialFolder", com.eldenia.utils.FileFunctions.getJobFolder().getAbsolutePath());
				activity.startActivityForResult(intent, 1);
			}
		});
		JobsActivity.setIsSurveyRunListener(new IsSurveyRunListener() {
			@Override
			public boolean isSurveyRun() {
				// Only the started state counts as a running survey.
				return SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
			}

			@Override
			public void stopSurvey() {
				SurveyModel.getInstance().stopSurvey();
			}
		});
		startActivityForResult(new Intent(this, JobsActivity.class), REQUEST_JOBS);
	}

	//-------------------------------------------------------------------------------
	public void runWorkAs(Class activityClass, String workAs) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("WorkAs", workAs);
		startActivity(intent);
	}

	/**
	 * Each of the point lists opens the map home in POINTS mode.
	 */
	public void runPoints()        { runWorkAs(HomeMapActivity.class, "POINTS"); }
	public void runSurveyPoints()  { runPoints(); }
	public void runDesignPoints()  { runPoints(); }
	public void runTSPoints()      { runPoints(); }
	public void runMap()           { run(HomeMapActivity.class); }
	public void runRTKSurvey()     { run(HomeMapInterfaceActivityRTKSurvey.class); }
	public void runRTKStakeout()   { run(HomeMapInterfaceActivityRTKStakeout.class); }
	public void runCatalog()       { run(CatalogsActivity.class); }
	public void runCodes()         { run(CodesActivity.class); }
	public void runGeoids()        { run(GeoidsActivity.class); }
	public void runLocalize()      { run(IdenticalPointsActivity.class); }
	public void runCoGo()          { run(CoGoListActivity.class); }
	public void runRTKBases()      { run(RTKBasesActivity.class); }
	public void runSatellites()    { run(SatellitesActivity.class); }
	public void runCorrections()   { run(CorrectionsActivity.class); }
	public void runPower()         { run(PowerActivity.class); }
	public void runCalibrate()     { run(CalibrationActivity.class); }
	public void runResets()        { run(ResetActivity.class); }
	public void runTerminal()      { run(TerminalActivity.class); }
	public void runNMEAOutput()    { run(NMEAActivity.class); }
	public void runReceiverFileManager() { run(FileManagerActivity.class); }
	public void runProcess()       { run(FileListActivity.class); }
	public void runExchange()      { run(ExchangePage1Activity.class); }
	public void runStakeoutReport() { run(StakeoutReportActivity.class); }
	public void runRadioScreen()   { run(RadioHomeActivity.class); }
	public void runLaserRangeFinder() { run(FindRangefinderActivity.class); }
	public void runTSExchange()    { run(TSBluetoothExchangeActivity.class); }
	public void runJTip()          { run(FindJTipActivity.class); }
	public void runStationQuick()  { run(StartStationQuickActivity.class); }
	public void runStationResection() { run(StartStationResectionActivity.class); }
	public void runQuattro()       { run(QuattroActivity.class); }
	public void runSpectrum()      { run(SpectrumActivity.class); }
	public void runSpoofing()      { run(SpoofingActivity.class); }
	public void runQuickGrid()     { run(QuickGrid1Activity.class); }
	public void runJCommunity()    { run(JCommunityDevicesActivity.class); }
	public void runJustinLinkServerSettings() { run(BackgroundServicesSetupActivity.class); }
	public void runWizard()        { startActivity(new Intent(this, WizardActivity.class).putExtra("StartWizard", true)); }
	public void runJMate()         { run(JMateMainActivity.class); }
	/**
	 * runTSMeasure opens the same screen as runJMate.
	 */
	public void runTSMeasure()     { run(JMateMainActivity.class); }
	public void runExit()          { run(ExitActivity.class); }

	//-------------------------------------------------------------------------------
	/** The dealer map lives only in the branch that has it (JMTBranches.hasDealerMap). */
	public void runDealerMap() {
		try {
			// The class is looked up by name at run time; when it is absent, the error is printed
			// and nothing opens.
			run(Class.forName("com.eldenia.javadmain.DealerMapActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------------
	public void runCSes() {
		Intent intent = new Intent(this, CoordinateSystemsActivity.class);
		intent.putExtra("fromHomeScreen", true);
		startActivity(intent);
	}

	//-------------------------------------------------------------------------------
	public void runSettings() {
		startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
	}

	//-------------------------------------------------------------------------------
	/** The connected receiver's information, or the program's when none is connected. */
	public void runInfoReceiver() {
		// The choice is made at tap time, by whether a receiver is working.
		run(ReceiverModel.getInstance().isWorking() ? ReceiverInfoActivity.class : AboutActivity.class);
	}

	//-------------------------------------------------------------------------------
	public void runUserManual() {
		new UserManualUpdater().checkUserManualAvailable(this);
	}

	//-------------------------------------------------------------------------------
	/** The Wi-Fi connection the receiver had last time, opened again. */
	public void runReconnectToWifi() {
		ReceiverModel receiver = ReceiverModel.getInstance();
		// Only a disconnected receiver is reconnected, and the flag makes onResume read the
		// result.
		if (receiver.isDisconnected()) {
			_updateConnectionOnResume = true;
			receiver.reconnect(this);
		}
	}

	//-------------------------------------------------------------------------------
	/** RTK rover setup (the survey type RTK), as the start-survey screen opens it. */
	public void runRTKRover() {
		SurveySettings st = SurveySettings.getInstance();
		// The survey settings are a shared instance and are set before the screen opens.
		st._isRTKMode = true;
		st._surveyType = SurveySettings.SurveyType.RTK;
		run(RTKSetupActivity.class);
	}

	//-------------------------------------------------------------------------------
	public void runJPPPRover() {
		SurveySettings st = SurveySettings.getInstance();
		st._isRTKMode = true;
		st._surveyType = SurveySettings.SurveyType.RTK;
		Intent intent = new Intent(this, RTKSetupActivity.class);
		// Same settings as runRTKRover; only the RTK extra set to JPPP differs.
		intent.putExtra("RTK", "JPPP");
		startActivity(intent);
	}

	//-------------------------------------------------------------------------------
	public void runRTKBase() {
		SurveySettings st = SurveySettings.getInstance();
		st._isRTKMode = true;
		// BASE_RTK here, unlike the rover entries.
		st._surveyType = SurveySettings.SurveyType.BASE_RTK;
		run(RTKBaseSettingsActivity.class);
	}

	//-------------------------------------------------------------------------------
	/** Post-processing survey: the start-survey screen, where the static kinds are chosen. */
	public void runSurveyPP() {
		run(StartSurveyActivity.class);
	}

	//-------------------------------------------------------------------------------
	public void runImport() {
		// StoreDataImportInterfaceToJob receives the imported data for the current job; false and
		// 0 are passed as they stand.
		new JavadImport(this, null).startImport(false, 0, new StoreDataImportInterfaceToJob());
	}

	//-------------------------------------------------------------------------------
	public void runExport() {
		// A new ExportAndReport is made on each call and kept in _export, so onActivityResult can
		// run the export once the file picker returns.
		_export = new ExportAndReport(this);
		_export.exportPoints(getSelectedItemsForExport());
	}
}
