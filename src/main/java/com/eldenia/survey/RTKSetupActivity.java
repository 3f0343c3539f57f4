/*
 * Screen for setting up an RTK or JPPP rover. It lists the stored correction sources and lets the
 * user configure, lock, unlock, rename, duplicate or delete them, and it starts or stops the rover
 * and the correction streams on the connected receiver. The static helpers read the current choice
 * from the CorrectionSources instance picked by the shared static _isRover and _isJPPP flags. They
 * route the configure buttons to per-protocol activities or to base preference fragments. On each
 * resume, onResumeRTK rebuilds the controls, and when the receiver is working,
 * updateConnectionInfo refreshes the connection and license state. The connection callbacks reset
 * the receiver-type flags and post their view work to the main looper.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.LANSettings;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WLANSettings;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.communication.gui.SetReceiverModelInterface;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.registration.Registration;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.InternetBasePreferenceFragment;
import com.eldenia.survey.preferences.RCVBaseNetHubPreferenceFragment;
import com.eldenia.survey.preferences.RCVBaseNtripServerPreferenceFragment;
import com.eldenia.survey.preferences.RCVBaseStaticIPPreferenceFragment;
import com.eldenia.update.oaf.OAFUpdater;
import com.eldenia.update.oaf.OAFUpdaterDelegate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.preferences.SecurePreferences;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Connection events arrive through the DeviceConnectionListener methods near the end of the class.
 * The two OAF result callbacks are empty.
 */
public class RTKSetupActivity extends JavadFragmentActivity
		implements ReadCSFromReceiverInterface, DeviceConnectionListener, OAFUpdaterDelegate {

	/**
	 * _rtcm3cs starts as the shared RTCM3 coordinate-system id and is read again in onCreate(),
	 * which also loads the user's favourite CS list into _cses.
	 */
	public CSGUID _rtcm3cs = ConvertAndFormat.getInstance().getRTCM3CSID();
	public ArrayList _cses;
	
	/**
	 * These flags are static, so they outlive one activity instance and can be read by the static
	 * helpers below. _isRover and _isJPPP pick the CorrectionSources instance that most lookups
	 * use. The receiver-type flags are cleared together on disconnect and on connection errors.
	 */
	public static boolean _isQuattro = false, _isDuo = false, _isTriumph3 = false, _isTriumph3NR = false, _isTriumph1MPlus = false, _isOmega = false, _isLicensed, _isRover = true;
	public static boolean _isJPPP = false, _isLicensedOption = false, _isLicencedByCode = false;
	public boolean _isGNSS = true;
	public boolean _isStakeout;
	public boolean _isWizard = false;
	public boolean _isConnected;
	public String _correctionSourceName;
	public boolean _updateConnectionOnResume = false;
	/**
	 * _isNeedConnectionAtResume is cleared after a disconnect or a connection error.
	 * _updateConnectionOnResume is set once the connect screen has been launched.
	 */
	public boolean _isNeedConnectionAtResume = true;
	public StatusBarUpdater _status_bar_updater;
	public String[] _modes;

	/**
	 * _handler is recreated on every resume and dropped in closeActivity. When
	 * _updateHandlerVersion is not null, updateInfoAfterDisconnect posts its main-thread step to
	 * it. _h3 receives the internet description that is built on a worker thread.
	 */
	public Handler _handler;
	public Handler _updateHandlerVersion = null;
	public Handler _h3;
	public Handler _oafHandler;
	
	/**
	 * Created once in onCreate() and shared by the Apply, Cancel and Read CS buttons and by the
	 * survey listener. Menu actions build their own short-lived RTKRoverSetup instead.
	 */
	public RTKRoverSetup _rover;

	/**
	 * Returns the selection from the instance chosen by the static flags. When nothing is
	 * selected, it restores the last saved choice and tries once more. The result is null only
	 * when no instance exists or the restore still leaves nothing selected.
	 */
	public static ServerSettings getSelectedCorrectionSource() {
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		if(css == null)
			return null;
		ServerSettings ss = css.getSelectedCorrectionSource();
		if(ss == null) {
			css.setLastCorrectionSource();
			ss = css.getSelectedCorrectionSource();
		}
		return ss;
	}
	
	/**
	 * Opens the editor that matches the selected source's protocol. Radio protocols get a
	 * per-protocol activity plus a Modem extra, internet rover protocols get their own activity,
	 * and internet base protocols show a preference fragment in place. Any other protocol returns
	 * without doing anything.
	 */
	public static void configureStyle(Activity act, final ServerSettings ss) {
		ServerSettings.EProtocol protocol = CorrectionSources.getInstance(_isRover, _isJPPP).getSelectedSourceType();
		ReceiverModel rm = ReceiverModel.getInstance();
		
		boolean isFH = protocol == ServerSettings.EProtocol.PROTOCOL_FH;
		boolean isUHF = protocol == ServerSettings.EProtocol.PROTOCOL_UHF;
		boolean isCSD = protocol == ServerSettings.EProtocol.PROTOCOL_CSD;
		boolean isNtrip = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == ServerSettings.EProtocol.PROTOCOL_RCV;
		boolean isJPPP = protocol == ServerSettings.EProtocol.PROTOCOL_JPPP;
		boolean isBaseStaticIP = protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		boolean isBaseNetHub = protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		boolean isBaseNtripServer = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		boolean isBaseGenericRadio = protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;

		// For the three internet base types, the base's client type overrides the flags. The
		// isNtrip and isRCV tests come first in the chain below, so a base whose client is NTRIP
		// or RCV opens the rover NTRIP or RCV activity and not the base fragment.
		if (protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE || protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE || protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
			if(ss._rcvbase != null) {
				RCVBaseSettings.ClientType ct = ss._rcvbase._client_type;
				if(ct == RCVBaseSettings.ClientType.NTRIP) {
					isNtrip = true;
					isRCV = false;
				}else if(ct == RCVBaseSettings.ClientType.RCV) {
					isNtrip = false;
					isRCV = true;
				}
			}
		}
		
		boolean isTriumph1 = rm.isTriumph1();
		// Modem letter for the radio editors: a Bluetooth link uses "d" on the two models tested
		// here and "b" otherwise. A serial link uses "d", an internal radio uses the model's own
		// modem char, and any other link keeps the default "b".
		String development_modem = isTriumph1 || rm.isTriumph1M() ? "d" : "b";
		String internal_modem = rm.modemChar(true) + "";
		String modem = "b";

		ServerSettings.ERadioConnectedTo rct = ss._rover_radio_connected_to;
		if (rct == ServerSettings.ERadioConnectedTo.BLUETOOTH_B)
			modem = development_modem;
		else if (rct == ServerSettings.ERadioConnectedTo.SERIAL_B)
			modem = "d";
		else if (rct == ServerSettings.ERadioConnectedTo.INTERNAL)
			modem = internal_modem;

		// newIntent stays null only on the paths that return early, so the putExtra after the
		// chain always has an intent to work on.
		Intent newIntent = null;
		if (isFH) {
			newIntent = new Intent(act, ConfigureFHActivity.class);
			newIntent.putExtra("Modem", modem);
		} else if (isUHF) {
			newIntent = new Intent(act, ConfigureUHFActivity.class);
			newIntent.putExtra("Modem", modem);
		} else if (isCSD) {
			newIntent = new Intent(act, ConfigureCSDActivity.class);
			newIntent.putExtra("Modem", modem);
		} else if (isNtrip) {
			newIntent = new Intent(act, ConfigureNtripActivity.class);
		} else if (isRCV) {
			newIntent = new Intent(act, ConfigureRCVActivity.class);
		} else if (isJPPP) {
			newIntent = new Intent(act, ConfigureJPPPActivity.class);
		} else if(isBaseGenericRadio) {
			newIntent = new Intent(act, ConfigureGenericRadioActivity.class);
		} else if(isBaseStaticIP||isBaseNetHub||isBaseNtripServer) {
			InternetBasePreferenceFragment f = null;
			if(isBaseStaticIP)
				f = new RCVBaseStaticIPPreferenceFragment();
			else if(isBaseNetHub)
				f = new RCVBaseNetHubPreferenceFragment();
			else if(isBaseNtripServer)
				f = new RCVBaseNtripServerPreferenceFragment();
			else
				return;

			// The fragment path returns here because it starts no activity and must not reach the
			// IsRover extra below.
			showBaseSettingFragment(act, f);
			return;
		} else
			return;
			
		// Every activity started here is told it edits a rover source, unlike the base fragments,
		// which showBaseSettingFragment marks as not rover.
		newIntent.putExtra("IsRover", true);
		act.startActivity(newIntent);
	}

	/**
	 * Swaps a base preference fragment into fragmentContainer, over the main layout. It does
	 * nothing unless the activity is a FragmentActivity, because it needs the support fragment
	 * manager.
	 */
	public static void showBaseSettingFragment(Activity act, Fragment fragment)
	{
		if (!(act instanceof FragmentActivity))
			return;

		// The main container is hidden so that only the fragment is visible while it is on top.
		View view = act.findViewById(R.id.mainContainer);
		if(view != null)
			view.setVisibility(View.GONE);

		FragmentActivity fact = (FragmentActivity) act;
		FragmentTransaction transaction = fact.getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

		// Each base fragment type has its own _isRover field, so the flag is set through a cast
		// for each type. Any other fragment is shown unchanged.
		if (fragment instanceof RCVBaseStaticIPPreferenceFragment) {
			RCVBaseStaticIPPreferenceFragment f2 = ((RCVBaseStaticIPPreferenceFragment) fragment);
			f2._isRover = false;
		} else if (fragment instanceof RCVBaseNetHubPreferenceFragment) {
			RCVBaseNetHubPreferenceFragment f2 = ((RCVBaseNetHubPreferenceFragment) fragment);
			f2._isRover = false;
		} else if(fragment instanceof RCVBaseNtripServerPreferenceFragment) {
			RCVBaseNtripServerPreferenceFragment f2 = ((RCVBaseNtripServerPreferenceFragment) fragment);
			f2._isRover = false;
		}

		transaction.replace(R.id.fragmentContainer, fragment);

		// Adding the transaction to the back stack lets Back pop the fragment and return to the
		// previous screen.
		transaction.addToBackStack("tag").commit();
	}

	
	/**
	 * Guards the editor with the source's password. With no password or an empty one it calls
	 * configureStyle directly; otherwise it asks for the password first.
	 */
	public static void configureButtonPressed(final JavadActivity act) {
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null)
			return;

		if(ss._password != null && ss._password.length() > 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(act);

			alert.setTitle(R.string.unock_the_style_string);

			// Set an EditText view to get user input
			final EditText input = new EditText(act);
			input.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			alert.setView(input);

			alert.setPositiveButton(R.string.unlock_string, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The selection is read again on click because it may have changed while the
					// dialog was open. Nothing happens if the new-source slot is now selected or
					// no source remains.
					CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
					ServerSettings ss = getSelectedCorrectionSource();
					if(ss != null && !css.isNewServerSelected()) {
						// The typed text must exactly match the stored password; it is not trimmed
						// and case matters.
						if(input.getText().toString().equals(ss._password)) {
							configureStyle(act, ss);
						} else {
							act.showToastShort(R.string.wrong_password_title);
						}
					}
				}
			});
	
			alert.show();
		} else
			configureStyle(act, ss);
	}

	/**
	 * Opens the settings screen for the receiver's internet link, but only for NTRIP and RCV
	 * sources. JPPP and every other protocol return without action, and so do links other than
	 * Wi-Fi, 3G and LAN, such as the controller.
	 */
	public static void configureInternetButtonPressed(final Activity act) {
		CorrectionSources css = CorrectionSources.getInstance(RTKSetupActivity._isRover, _isJPPP);
		ServerSettings.EProtocol protocol = css.getSelectedSourceType();
		ServerSettings ss = css.getSelectedCorrectionSource();
		if(ss == null) {
			css.setLastCorrectionSource();
			ss = css.getSelectedCorrectionSource();
		}
		if(ss == null)
			return;

		boolean isNtrip = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == ServerSettings.EProtocol.PROTOCOL_RCV;
		
		if(!(isNtrip || isRCV)) 
			return;
		
		ServerSettings.EInternetConnectedTo itct = ss._rover_internet_connected_to;
		
		Intent newIntent = null;
		if(itct == ServerSettings.EInternetConnectedTo.WIFI) {
			newIntent = new Intent(act, ConfigureWiFiActivity.class);
		} else if(itct == ServerSettings.EInternetConnectedTo.GSM_3G) {
			newIntent = new Intent(act, ConfigureGPRSActivity.class);
		} else if(itct == ServerSettings.EInternetConnectedTo.LAN) {
			newIntent = new Intent(act, ConfigureLANActivity.class);
		} else
			return;
	
		newIntent.putExtra("IsRover", true);
		// Only the Wi-Fi screen is started for a result. onActivityResult matches request code 122
		// and reconnects the receiver if the Wi-Fi change left it disconnected.
		if(itct == ServerSettings.EInternetConnectedTo.WIFI)
			act.startActivityForResult(newIntent, 122);
		else
			act.startActivity(newIntent);
	}

	@Override
	public void closeActivity() {
		ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if(ss != null) {
			Spinner s = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
			if(s!= null)
				ss.setMaxWorkingTimeByPosition(s.getSelectedItemPosition());
		}
		
		SurveySettings surveyParams = SurveySettings.getInstance();

		if (_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		
		_handler = null;

		if (_rover != null)
			_rover.closeProgressDialog();
	}
	
    /**
     * Fills a "connected to" spinner with the link choices that fit the selected source's protocol
     * family and the connected receiver model, then selects the entry for the source's stored
     * link. The index mapping below expects radio arrays in the order Bluetooth, serial, internal,
     * and internet arrays in the order controller, Wi-Fi, 3G, LAN.
     */
    public static void updateConnectedToSpinner(Spinner spinner_connection, Context context) {
		boolean isReConfigure = SurveySettings.getInstance()._isReconfigureRTKRover;
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		ServerSettings ss = css.getSelectedCorrectionSource();
		if(ss == null) {
			css.setLastCorrectionSource();
			ss = css.getSelectedCorrectionSource();
		}
		if(ss == null)
			return;
		ServerSettings.EProtocol protocol = css.getSelectedSourceType();
		boolean isFH = protocol == ServerSettings.EProtocol.PROTOCOL_FH;
		boolean isUHF = protocol == ServerSettings.EProtocol.PROTOCOL_UHF;
		boolean isCSD = protocol == ServerSettings.EProtocol.PROTOCOL_CSD;
		boolean isNtrip = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == ServerSettings.EProtocol.PROTOCOL_RCV;
		boolean isJPPP = protocol == ServerSettings.EProtocol.PROTOCOL_JPPP;
		boolean isInternetRover = isNtrip || isRCV || isJPPP;
		boolean isBaseStaticIP = protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		boolean isBaseNetHub = protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		boolean isBaseNtripServer = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		boolean isInternetBase = isBaseStaticIP || isBaseNetHub || isBaseNtripServer;
		boolean isRadio = isFH || isUHF || isCSD || protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;

		// An unknown protocol hides and disables the spinner. It keeps the default
		// connected_to_array, and no stored link is selected because neither family branch below
		// runs.
		boolean isEnable = protocol != ServerSettings.EProtocol.PROTOCOL_UNKNWON;

		spinner_connection.setEnabled(isEnable);

		int spinner_connection_visibility = isEnable ? View.VISIBLE : View.INVISIBLE;
		spinner_connection.setVisibility(spinner_connection_visibility);

		ReceiverModel receiver = ReceiverModel.getInstance();
		boolean isTriumph1 = receiver.isTriumph1();
		boolean isTriumph2 = receiver.isTriumph2();
		boolean isTriumph3NR = receiver.isTriumph3NR();
		boolean isTriumph1MPlus = receiver.isTriumph1MPlus();
		boolean isTriumph3 = receiver.isTriumph3();
		boolean isGisMore = receiver.isGisMore();
		boolean isSigma = receiver.isSigma();
		boolean isOmega = receiver.isOmega();
		
		boolean isDarkTheme = ThemeUtils.isBlackTheme();

		ArrayAdapter<CharSequence> adapter_connection = null;

		int id_connection_internet = R.array.connected_to_array;
		
		// The model tests run in a fixed order and the first match wins. The two models tested
		// first always get their own array, and a model that matches none keeps the generic
		// internet or radio array.
		if(isInternetRover || isInternetBase) {
			id_connection_internet = R.array.connected_to_array_internet;
			if(!isTriumph1 && !isTriumph1MPlus) {
				if (isTriumph2 || isTriumph3NR || isTriumph3NR) {
					id_connection_internet = R.array.connected_to_array_internet_triumph2;
				} else if(isGisMore) {
					id_connection_internet = R.array.connected_to_array_internet_gismore;
				} else if(isSigma) {
					id_connection_internet = R.array.connected_to_array_internet_sigma;
				} else if(isOmega) {
					id_connection_internet = R.array.connected_to_array_internet_omega;
				} else if(isTriumph3) {
					id_connection_internet = R.array.connected_to_array_internet_triumph3;
				}
			}  else
				id_connection_internet = R.array.connected_to_array_internet_triumph1;
			
		} else if (isRadio) {
			int id_connection = R.array.connected_to_array_radio;
			if (!isTriumph1 && !isTriumph1MPlus) {
				if (isTriumph2) {
					id_connection = R.array.connected_to_array_radio_triumph2;
				} else if (isTriumph3NR) {
					id_connection = R.array.connected_to_array_radio_triumph3nr;
				} else if(isGisMore) {
					id_connection = R.array.connected_to_array_radio_gismore;
				}else if(isSigma) {
					id_connection = R.array.connected_to_array_radio_sigma;
				} else if(isOmega) {
					id_connection = R.array.connected_to_array_radio_omega;
				} else if(isTriumph3) {
					id_connection = R.array.connected_to_array_radio_triumph3;
				}
			} else
				id_connection = R.array.connected_to_array_radio_triumph1;
			id_connection_internet = id_connection;
		}

		adapter_connection = ArrayAdapter.createFromResource(context, id_connection_internet,
				android.R.layout.simple_spinner_item);
		adapter_connection.setDropDownViewResource(
				isDarkTheme ? android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_list_item_1);
		spinner_connection.setAdapter(adapter_connection);

		// CSD always goes through the internal modem, so the stored link is forced before the
		// selection is worked out. This only changes the source object in memory; no save is done
		// here.
		if(isCSD)
			ss._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;

		if(isRadio) {
			// Example: a radio source stored as SERIAL_B maps to index 1. If the model's array has
			// only one entry, the count check skips setSelection and the first entry stays shown.
			int ct = 0;
			ServerSettings.ERadioConnectedTo rct = ss._rover_radio_connected_to;
			if(rct == ServerSettings.ERadioConnectedTo.BLUETOOTH_B)
				ct = 0;
			else if(rct == ServerSettings.ERadioConnectedTo.SERIAL_B)
				ct = 1;
			else if(rct == ServerSettings.ERadioConnectedTo.INTERNAL)
				ct = 2;

			if(spinner_connection.getCount() > ct)
				spinner_connection.setSelection(ct);
		} else
		if(isInternetRover || isInternetBase) {
			int ct = 0;
			ServerSettings.EInternetConnectedTo itct = ss._rover_internet_connected_to;
			if(itct == ServerSettings.EInternetConnectedTo.CONTROLLER)
				ct = 0;
			else if(itct == ServerSettings.EInternetConnectedTo.WIFI)
				ct = 1;
			else if(itct == ServerSettings.EInternetConnectedTo.GSM_3G)
				ct = 2;
			else if(itct == ServerSettings.EInternetConnectedTo.LAN)
				ct = 3;

			// Internet links use the same guard: LAN maps to index 3, so a three-entry array
			// leaves the spinner on its first item.
			int count = spinner_connection.getCount();
			if(spinner_connection.getCount() > ct)
				spinner_connection.setSelection(ct);
		}
		
		// Without reconfigure, the spinner still shows the stored choice but is disabled, which
		// overrides the earlier enable.
		if(!isReConfigure) {
			spinner_connection.setEnabled(false);
		}
	}
    
    /**
     * Maps the selected position to a period value. Lists with more than three entries read 1,
     * 0.5, 0.2, 2 and 5 for positions 0 to 4; shorter lists read 1, 2 and 5. Any other position,
     * including -1 for no selection, gives 1.0. updateCorrectionPeriodSpinner must stay in step
     * with this table.
     */
    public static double getCorrectionPeriodFromSpinner(Spinner spinner) {
		double cp = 1.0d;
		int i = spinner.getSelectedItemPosition();
		if(spinner.getCount() > 3) {
			if (i == 1) {
				cp = 0.5d;
			} else if (i == 2) {
				cp = 0.2d;
			} else if (i == 3) {
				cp = 2d;
			} else if (i == 4) {
				cp = 5d;
			}
		} else {
			if (i == 1) {
				cp = 2d;
			} else if (i == 2) {
				cp = 5d;
			} 
		} 
		return cp;
	}
    
    /**
     * Inverse of getCorrectionPeriodFromSpinner, using a 0.0001 tolerance for floating-point
     * values. Example: cp 0.2 on a five-entry list selects index 2. On a three-entry list it
     * matches nothing and selects 0, which reads back as 1.0.
     */
    public static void updateCorrectionPeriodSpinner(Spinner spinner, double cp) {
    	int index = 0;
    	if(spinner.getCount() > 3) {
	    	if (Math.abs(cp - 0.5d) < 0.0001)
				index = 1;
			else if (Math.abs(cp - 0.2d) < 0.0001)
				index = 2;
			else if (Math.abs(cp - 2d) < 0.0001)
				index = 3;
			else if (Math.abs(cp - 5d) < 0.0001)
				index = 4;
    	} else {
    		if (Math.abs(cp - 2d) < 0.0001)
				index = 1;
			else if (Math.abs(cp - 5d) < 0.0001)
				index = 2;
    	}
		spinner.setSelection(index);
    }
    
	/**
	 * Shows or enables the configure, internet, action and max-working-time controls for the
	 * selected source, and starts a background build of the internet description. The configure
	 * and internet buttons, the action button and the max-working-time spinner are null-checked,
	 * so layouts without them still work.
	 */
	public void enableControlsDependsOnCorrectionSource() {
		CorrectionSources css = CorrectionSources.getInstance(_isRover, RTKSetupActivity._isJPPP);
		ServerSettings ss = null;
		if(css != null) 
			ss = css.getSelectedCorrectionSource();
		if(ss == null) {
			css.setLastCorrectionSource();
			ss = css.getSelectedCorrectionSource();
		}
		// With no selected source, the protocol is treated as unknown. This hides the configure
		// button and disables the controls that depend on the source.
		ServerSettings.EProtocol protocol = ss != null ? ss._protocol : ServerSettings.EProtocol.PROTOCOL_UNKNWON;
		
		boolean isUnknown = protocol == ServerSettings.EProtocol.PROTOCOL_UNKNWON;
		
		Button buttonConfigure = (Button) findViewById(R.id.buttonConfigure);
		if(buttonConfigure != null) {
			buttonConfigure.setEnabled(!isUnknown);
			buttonConfigure.setVisibility(isUnknown ? View.GONE : View.VISIBLE);
		}
		
		Button internetButton = (Button) findViewById(R.id.buttonConfigureInternet);
		boolean isNtrip = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP;
		boolean isRCV = protocol == ServerSettings.EProtocol.PROTOCOL_RCV;
		// JPPP counts as internet only when its source setting exists and is not "beam". The chain
		// of null checks keeps this test from failing on a partly filled source.
		boolean isJPPP = protocol == ServerSettings.EProtocol.PROTOCOL_JPPP && ss != null && ss._jppp != null && ss._jppp.src != null && !ss._jppp.src.equals("beam");
		boolean isEnabledConfigureInternetButton = isNtrip || isRCV || isJPPP;
		
		// The internet button also needs a link other than CONTROLLER, because
		// configureInternetButtonPressed has nothing to open for that link.
		boolean isInternetEnabled = isEnabledConfigureInternetButton && ss != null && ss._rover_internet_connected_to != ServerSettings.EInternetConnectedTo.CONTROLLER;
		
		if(internetButton != null) {
			internetButton.setEnabled(isInternetEnabled);
			internetButton.setVisibility(isInternetEnabled? View.VISIBLE : View.GONE);
		}
		
		if(isInternetEnabled) {
			// The handler binds to the calling thread's looper, normally the main thread, so the
			// worker's message is delivered there. Message code 1 carries the description string.
			_h3 = new Handler() {
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						String text = (String)msg.obj;
						
					}
				}
			};
			
			
			// The description reads the receiver's settings, so it is built on a separate thread.
			// If _h3 is null by the time the thread finishes, the result is dropped.
			new Thread(new Runnable() {
				public void run() {
					String text = getInternetDescriptionString(RTKSetupActivity.this);

					if(_h3 != null)
						Message.obtain(_h3, 1, text).sendToTarget();		
				}
			}).start();
		}
		
		// The action button and the max-working-time spinner need both the reconfigure option and
		// a known protocol.
		boolean isReConfigure = SurveySettings.getInstance()._isReconfigureRTKRover;
		boolean isEnabled = !isUnknown;
		View b = (View)findViewById(R.id.buttonCorrectionSourceAction);
		if(b != null)
			b.setEnabled(isReConfigure && isEnabled);

		Spinner s = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		if(s!= null)
			s.setEnabled(isReConfigure && isEnabled);
	}
		
	/**
	 * Builds a one-line summary of the receiver's internet link, using one format string for each
	 * link type and the receiver model's Wi-Fi, GPRS or LAN settings. A null activity, no source,
	 * or a controller or unknown link gives an empty string.
	 */
	static public String getInternetDescriptionString(JavadActivity act) {
		if(act == null)
			return "";
		ReceiverModel rm = ReceiverModel.getInstance();
		CorrectionSources css = CorrectionSources.getInstance(RTKSetupActivity._isRover, _isJPPP);
		ServerSettings ss = css.getSelectedCorrectionSource();
		if(ss == null) {
			css.setLastCorrectionSource();
			ss = css.getSelectedCorrectionSource();
		}
		if(ss == null)
			return "";
		
		ServerSettings.EInternetConnectedTo itct = ss._rover_internet_connected_to;
		
		if(itct == ServerSettings.EInternetConnectedTo.WIFI) {
			String wiFiMode = rm.getWiFiMode();
			WLANSettings s = rm.getWLANSettings();
			String internetStr;
			String dhcpClientTranslated = act.__("client");
			String dhcpServerTranslated = act.__("server");
			String dhcpOffTranslated = act.__("off");
			
			String ssid = s.SSID;
			// When the current SSID differs from the configured one, both are shown. Example:
			// configured "Field" and current "Office" give "Office(Field)". An empty current SSID
			// shows only the configured one.
			if(s.CurSSID != null && s.CurSSID.length() != 0 && !s.SSID.equals(s.CurSSID)) {
				ssid = s.CurSSID + "(" + s.SSID + ")";
			}
			
			// Any DHCP value other than client or server is shown as off, using the translated
			// word.
			String dhcp = s.dhcp == WLANSettings.DHCP.CLIENT ? dhcpClientTranslated : 
				(s.dhcp == WLANSettings.DHCP.SERVER ? dhcpServerTranslated : dhcpOffTranslated);
			internetStr = String.format(act.getString(R.string.setup_internet_wifi_format), wiFiMode, ssid, s.WLANAPMode, dhcp);
			return internetStr;
		} else if(itct == ServerSettings.EInternetConnectedTo.GSM_3G) {
			String internetStr;
			GPRSSettings st = rm.getGPRSSettings();
			String simCard = st.simCard + "";
			String _csd = st.APN;
			
			internetStr = String.format(act.getString(R.string.setup_internet_3g_format), st.registrationMode, simCard, _csd);
			return internetStr;
		} else if(itct == ServerSettings.EInternetConnectedTo.LAN) {
			String internetStr;
			LANSettings s = rm.getLANSettings();
			String dhcpClientTranslated = act.__("client");
			String dhcpServerTranslated = act.__("server");
			String dhcpOffTranslated = act.__("off");

			String dhcp = s.dhcp == LANSettings.DHCP.CLIENT ? dhcpClientTranslated : 
				(s.dhcp == LANSettings.DHCP.SERVER ? dhcpServerTranslated : dhcpOffTranslated);
			internetStr = String.format(act.getString(R.string.setup_internet_lan_format), s.IP, dhcp);
			return internetStr;
		} else
			return "";
	}

	
	/**
	 * Uses the default layout, then runs the shared setup in onCreate().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_rtk_setup);

		onCreate();
	}

	/**
	 * Lets a subclass supply its own layout; the shared setup still runs after the layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);

		onCreate();
	}
	
	/**
	 * Shared setup for both onCreate overloads. It attaches the status bar updater, resets the
	 * static mode flags, reads the launch extras, loads the CS ids and creates _rover. The flags
	 * are reset first because they are static and may still hold values from an earlier instance.
	 */
	public void onCreate() {
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);

		
		_isJPPP = false;
		_isRover = true;
		// JPPP mode is on only when the RTK extra is exactly "JPPP". A missing or different value
		// leaves the screen in RTK rover mode.
		if(getIntent().hasExtra("RTK"))
			_isJPPP = getIntent().getStringExtra("RTK") != null && getIntent().getStringExtra("RTK").equals("JPPP");
		
		_isStakeout = getIntent().getBooleanExtra("RTKStakeout", false);
		_rtcm3cs = ConvertAndFormat.getInstance().getRTCM3CSID();
		_cses = CSFavorites.getInstance().getUserCSList();

		_rover = new RTKRoverSetup(this, this);
		
		if(_isJPPP) {
			String jppp = getString(R.string.jppp_rover_title);
			setTitleActionBar(jppp);
		}

	}

	/**
	 * Clears the connection and receiver-type flags. It touches no views, so it can run on the
	 * worker thread that updateInfoAfterDisconnect starts.
	 */
	public void postDisconnectionOnBackgroundThread() {
		_isConnected = false;
		_isGNSS = true;
		_isQuattro = false;
		_isDuo = false;

		_isTriumph3 = _isTriumph3NR = _isTriumph1MPlus = _isOmega = false;
	}

	/**
	 * View work that must run on the main thread after a disconnect: it rebuilds the options menu,
	 * hides the status bar and frees the CorrectionSources instance.
	 */
	public void postDisconnectionOnMainThread() {
		invalidateOptionsMenu();
		View titleBar = findViewById(R.id.status_bar_container);
		if (titleBar != null)
			titleBar.setVisibility(View.GONE);

		CorrectionSources.freeInstance();
	}

	public void updateFileLoggingInfo() {
		SurveySettings pf = SurveySettings.getInstance();

		if (pf._isFileLogging) {

			ReceiverModel rm = ReceiverModel.getInstance();
			
			// Runs only when logging is on and the configured log file already exists on the
			// receiver; a new name is then derived from the job name.
			if (rm.isFileExist(pf._fileName)) {
				int max_size;

				JobDB db = JobDB.getInstance();
				String job_name = db.getJobName();

				// A job name containing Cyrillic letters gets a 15-character limit (30 / 2)
				// instead of 31, because each of those letters takes two bytes in UTF-8, Android's
				// default charset.
				boolean h = hasRussian(job_name);
				if (h)
					max_size = 30 / 2;
				else
					max_size = 31;

				int l = getFileNameLength(job_name);

				// Truncation needs both the byte length and the character length to reach the
				// limit. Example: a 40-character ASCII name is cut to 31 characters, and a
				// 20-letter Cyrillic name (40 bytes) is cut to 15.
				if (l >= max_size && job_name.length() >= max_size) {
					job_name = job_name.substring(0, max_size);
				}

				// Each bad character is replaced everywhere at once. replace() keeps the length,
				// so the loop index stays valid.
				for (int i = 0; i < job_name.length(); i++) {
					char c = job_name.charAt(i);
					if (!isFileNameCharOK(c)) {
						job_name = job_name.replace(c, '_');
					}
				}

				int n;

				int N = 20;

				// Tries the cleaned name and then up to 20 generated successors, stopping at the
				// first name the receiver does not already have. If all 20 are taken, the last
				// generated name is used anyway.
				for (n = 0;; n++) {
					if (!rm.isFileExist(job_name)) {
						break;
					}

					if (n >= N)
						break;

					String new_job_name = NameGenerator.generateNextName(job_name);
					job_name = new_job_name;
				}

				pf._fileName = job_name;
			}
		}
	}

	/**
	 * Rejects space, comma, braces, parentheses, @, &, double quote, both slashes, colon and angle
	 * brackets. Every other character is accepted, including non-ASCII ones.
	 */
	public boolean isFileNameCharOK(char c) {
		String incorrect_char = " ,{}()@&\"/\\:<>";
		for (int i = 0; i < incorrect_char.length(); i++) {
			char cc = incorrect_char.charAt(i);
			if (c == cc)
				return false;
		}
		return true;
	}

	/**
	 * Length in bytes under the platform default charset, not in characters.
	 */
	public int getFileNameLength(String s) {
		return s.getBytes().length;
	}

	public boolean hasRussian(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (isRussianChar(c))
				return true;
		}

		return false;
	}

	/**
	 * Covers the basic Cyrillic capital and small letters U+0410 to U+044F; letters outside that
	 * range, such as U+0401, do not count.
	 */
	public boolean isRussianChar(char c) {
		if (c >= '\u0410' && c <= '\u042f')
			return true;

		if (c >= 0x430 && c <= 0x44f)
			return true;

		return false;
	}

	/**
	 * Works out which receiver options the selected source needs and shows a toast listing any the
	 * receiver lacks. With no selected source it does nothing.
	 */
	public void checkReceiverOptionsForCorrectionSource() {
		CorrectionSources css = CorrectionSources.getCurrentInstance();
		ServerSettings ss = css.getSelectedCorrectionSource();

		if(ss == null)
			return;
		
		// PDIF is always checked; the other codes depend on the protocol, the link and the
		// correction type.
		ArrayList<String> codes = new ArrayList<String>();
		codes.add("PDIF");
		if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_UHF && ss._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL) {
			codes.add("_UHF");
		}
		boolean isNtrip = ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP
				|| ss._protocol == ServerSettings.EProtocol.PROTOCOL_RCV;
		if (isNtrip && ss._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G) {
			codes.add("_GSM");
		}

		// rtcm3 is tested before rtcm because every "rtcm3" string also contains "rtcm". In the
		// other order, RTCM3 sources would be checked for RTMI.
		if (ss._correction_type != null) {
			if (ss._correction_type.indexOf("rtcm3") != -1) {
				codes.add("RM3I");
			} else if (ss._correction_type.indexOf("cmr") != -1) {
				codes.add("CMRI");
			} else if (ss._correction_type.indexOf("rtcm") != -1) {
				codes.add("RTMI");
			}
		}

		ReceiverModel rm = ReceiverModel.getInstance();

		String arr[] = codes.toArray(new String[0]);
		String left_options = "";
		ArrayList<OAFItem> oafs = (ArrayList<OAFItem>) rm.getOAFForOptions(arr);
		// An option whose cur is below 1 is missing, and the missing titles are joined with
		// commas. Example: missing options A and B give a toast of "No options:" followed by a
		// line reading "A,B".
		for (OAFItem oafItem : oafs) {
			if (oafItem.cur < 1) {
				if (left_options.length() > 0)
					left_options += ",";

				left_options += oafItem.title;
			}
		}
		if (left_options.length() > 0) {
			String s = __("No options:") + "\n";
			s += left_options;
			showToastLong(s);
		}
	}

	/**
	 * Starts an OAF expiration check that reports to _oafHandler, passing this activity as both
	 * context and delegate.
	 */
	public void checkOAF() {
		OAFUpdater u = new OAFUpdater(this, this);
		u.checkOAFExpiration(_oafHandler);
	}

	/**
	 * Deletes the selected stored source and resets the list. It returns false when nothing is
	 * selected or the file could not be deleted.
	 */
	public boolean deleteStyle() {
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null)
			return false;
		
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		// The new-source slot has no file, so only a stored source is deleted from disk. A missing
		// file also counts as a failure and leaves the list untouched.
		if(!css.isNewServerSelected()) {
			File f = new File(FileFunctions.getCorrectionSourcesFolder(), ss._name + ".ini");
			boolean isSaved = false;
			if(f.exists())
				isSaved = FileFunctions.deleteFile(f);

			if(!isSaved) {
				String fmt = __("Can not delete correction source %1$s \n( file %2$s )");
				String msg = String.format(fmt, ss._name, f.getAbsolutePath());
				showToastLong(msg);
				return false;
			}
		}

		// The list is reloaded from disk and reset to index 0. The spinner is then rebuilt, which
		// also runs correctionSourceChanged again.
		css.createValues();
		css._selected_index = 0;
		setSourceToUnknown();

		updateSpinnerCorrectionSource();
		
		return true;
	}

	/**
	 * Asks for confirmation before deleting; deleteStyle reads the selection again when the user
	 * confirms.
	 */
	public void deleteStylePressed() {
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null)
			return;

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(String.format(__("Delete style %s"), ss._name));
		alert.setMessage(String.format(__("Do you want to delete style %s?\nThe action can be undone!"), ss._name));

		alert.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteStyle();
			}
		});

		alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	/**
	 * Asks twice for a new password and saves it into the selected source's file. It returns false
	 * without a dialog when nothing is selected or the new-source slot is selected.
	 */
	public boolean lockStylePressed() {
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null || css.isNewServerSelected())
			return false;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
        alert.setTitle(__("Lock Correction source from modification by password"));


        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        
        // Set an EditText view to get user input 
        final EditText input1 = new EditText(this);
        input1.setHint(__("Password"));
        lay.addView(input1);
        
        final EditText input2 = new EditText(this);
        input2.setHint(__("Confirm"));
        lay.addView(input2);
        alert.setView(lay);

        alert.setPositiveButton(__("Lock"), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	String pass1 = input1.getText().toString();
        	String pass2 = input2.getText().toString();

        	// Two empty fields match and save an empty password; every check in this class treats
        	// an empty password as unlocked.
        	if(!pass1.equals(pass2)) {
        		showToastLong("Password mismatch!");
        		return;
        	}
        	
        	CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
        	ServerSettings ss = getSelectedCorrectionSource();
        	ss._password = pass1;
        	ss.saveToFile();
        	showToastShort(__("Style has locked of modification"));
        }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // Canceled.
        }
        });

        alert.show();
		
        return true;
	}

	/**
	 * Clears the password and saves the source when the typed text matches. A wrong entry only
	 * shows a toast, and the stored password stays.
	 */
	public boolean unlockStylePressed() {
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		ServerSettings ss = getSelectedCorrectionSource();
		if(ss == null || css.isNewServerSelected())
			return false;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(__("Unock the style with password"));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		alert.setView(input);

		alert.setPositiveButton(__("Unlock"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
				ServerSettings ss = getSelectedCorrectionSource();
				if(ss != null && !css.isNewServerSelected()) {
					String msg;
					if(input.getText().toString().equals(ss._password)) {
						msg = "Style has been unlocked.";
						ss._password = null;
						ss.saveToFile();
					} else
						msg = "Wrong password!";

					showToastShort(__(msg));
				}
			}
		});

		alert.show();

		return true;
	}

	/**
	 * Asks for a new name and saves the selected source under it, then selects the new copy.
	 */
	public void duplicateStylePressed() {
		final ServerSettings ss = getSelectedCorrectionSource();
		if (ss == null)
			return;

		String serverName = ss._name;

		String msg = __("Duplicate Correction Source");

		String ok = __("Duplicate");

		showEditTextDialog(serverName, msg, ok,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new HandleValueListener() {
					public String handleInputValue(String value) {
						// Copies by renaming the in-memory settings and saving them under the new
						// name. The old file stays on disk, so both sources exist afterwards and
						// the copy becomes the selection.
						final ServerSettings ss = getSelectedCorrectionSource();
						if (ss == null) {
							return __("Error");
						}
						if (value.equals(ss._name))
							return __("The same value!");

						// Rejects a name whose .ini file already exists, so the duplicate does not
						// overwrite another source.
						File f = new File(FileFunctions.getCorrectionSourcesFolder(), value + ".ini");
						if (f.exists())
							return __("Such correction source name already exists!");

						ss._name = value;
						boolean isSaved = ss.saveToFile();

						CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
						css.createValues();
						css._selected_index = 0;
						// After reloading, the list is scanned for the new name so it can be
						// selected. If the name is not found, index 0 stays selected.
						for (int i = 0; i < css._servers_names.size(); i++) {
							String name = (String) css._servers_names.get(i);
							if (name.equals(value)) {
								css._selected_index = i;
								break;
							}
						}
						css.updateServerSettingsFor(ss);

						updateSpinnerCorrectionSource();

						// A null return tells showEditTextDialog the input was accepted; any text
						// is shown as an error toast.
						if (isSaved)
							return null;
						else
							return __("Can't duplicate style!");
					}
				});
	}

	/**
	 * Asks for a new name, saves the selected source under it and removes the old file.
	 */
	public void renameStylePressed() {
		final ServerSettings ss = getSelectedCorrectionSource();
		if (ss == null)
			return;

		String serverName = ss._name;

		String msg = __("Rename Correction Source");

		String ok = __("Rename");

		showEditTextDialog(serverName, msg, ok,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, new HandleValueListener() {
					public String handleInputValue(String value) {
						final ServerSettings ss = getSelectedCorrectionSource();
						if (ss == null) {
							return __("Error");
						}
						if (value.equals(ss._name))
							return __("The same value!");

						File f = new File(FileFunctions.getCorrectionSourcesFolder(), value + ".ini");
						if (f.exists())
							return __("Such correction source name already exists!");

						// The old path is taken before the name changes, and the old file is
						// deleted only after the save under the new name succeeds, so a failed
						// save leaves it in place.
						File old = new File(FileFunctions.getCorrectionSourcesFolder(), ss._name + ".ini");
						ss._name = value;
						boolean isSaved = ss.saveToFile();

						boolean isDeletedOld = false;
						if (isSaved) 
							isDeletedOld = FileFunctions.deleteFile(old);
						
						CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
						css.createValues();
						css._selected_index = 0;
						for (int i = 0; i < css._servers_names.size(); i++) {
							String name = (String) css._servers_names.get(i);
							if (name.equals(value)) {
								css._selected_index = i;
								break;
							}
						}
						css.updateServerSettingsFor(ss);

						updateSpinnerCorrectionSource();

						// Success needs both the save and the delete. If the delete fails, both
						// files exist and the error is still reported.
						if (isSaved && isDeletedOld)
							return null;
						else
							return __("Can't rename style!");
					}
				});
	}

	/**
	 * True only when all four hold: reconfigure is on, the source has received a datum, grid or
	 * geoid from the stream, the protocol is NTRIP or RCV, and its CS is unset, empty or RTCM3. It
	 * decides whether the Read CS button is shown.
	 */
	public boolean isRTCM3CS() {
		SurveySettings sp = SurveySettings.getInstance();

		CorrectionSources css = CorrectionSources.getCurrentInstance();
		ServerSettings ss = css.getSelectedCorrectionSource();

		boolean isRotatedWGS84CS = ss != null
				&& (ss._rtcm3_datum_got || ss._rtcm3_grid_got || ss._rtcm3_geoid_got);
		boolean isNTRIP = ss != null
				&& (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP
						|| ss._protocol == ServerSettings.EProtocol.PROTOCOL_RCV);
		boolean isRTCM3 = ss != null
				&& (ss._rtcm3cs == null || ss._rtcm3cs.isNull() || ss._rtcm3cs.isRTCM3());

		return sp._isReconfigureRTKRover && isRotatedWGS84CS && isNTRIP && isRTCM3;
	}

	/**
	 * Rebuilds the source spinner from the current list, reattaches its listener and restores the
	 * stored index.
	 */
	public void updateSpinnerCorrectionSource() {
		Spinner spinner_server = (Spinner) findViewById(R.id.spinnerCorrectionSource);
		boolean isDarkTheme = isBlackTheme();

		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		ArrayAdapter<String> adapter = css.getSpinnerAdapter(this, isDarkTheme);

		spinner_server.setAdapter(adapter);
		if(adapter != null) {
			spinner_server.setAdapter(adapter);
		}
		spinner_server.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				correctionSourceChanged();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Android does not call onItemSelected when the position does not change, so
		// correctionSourceChanged is also called directly to refresh the dependent controls. It
		// may therefore run twice.
		spinner_server.setSelection(css._selected_index);
		
		correctionSourceChanged();
	}
	
	/**
	 * Copies the spinner position into the shared selection. For the new-source slot it opens the
	 * editor; otherwise it saves the choice and refreshes the controls and option checks. The
	 * reference frame and the Read CS button are refreshed in both cases.
	 */
	public void correctionSourceChanged() {
		Spinner spinner_server = (Spinner) findViewById(R.id.spinnerCorrectionSource);
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		css._selected_index = spinner_server.getSelectedItemPosition();
		if(css.isNewServerSelected()) {
			configureButtonPressed(this);
		} else {
	        css.saveLastCorrectionSource();
		    enableControlsDependsOnCorrectionSource();
			checkReceiverOptionsForCorrectionSource();
		}
		updateReferenceFrameAndCSFromCorrectionSource();
	}
	
	/**
	 * Tells _rover the reference frame may have changed, and shows the Read CS button only for the
	 * RTCM3 case that isRTCM3CS detects. With no source the button is hidden.
	 */
	public void updateReferenceFrameAndCSFromCorrectionSource() {
	    SurveySettings sp = SurveySettings.getInstance();

		ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
		if (ss != null) {
			if (_rover != null)
				_rover.refFrameChanged();
			{
				boolean isRTCM3 = isRTCM3CS();

				String vrsName;
				NtripSettings n = ss._ntrip;
				if(n != null)
					vrsName = getVRSName(n._address, n._port);
				else
					vrsName = __("VRS");
				
				Button button = (Button)findViewById(R.id.buttonReadCS);
				if(button != null) {
					button.setVisibility(isRTCM3 ? View.VISIBLE : View.GONE);
				}
			}
		} else {
			Button button = (Button)findViewById(R.id.buttonReadCS);
			if(button != null)
				button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves off the new-source slot to index 0 and leaves a stored-source selection as it is.
	 */
	public void setSourceToUnknown() {
		CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
		if(css.isNewServerSelected())
			css._selected_index = 0;
	}

	
	/**
	 * Enables the source spinner and the configure button from the reconfigure option alone. The
	 * action button and the max-working-time spinner also need a selected position above 0. The
	 * source spinner, configure button and action button are used without null checks, so the
	 * layout must contain them.
	 */
	public void enableControlsDependsOnReconfigureCheck() {
		boolean isReConfigure = SurveySettings.getInstance()._isReconfigureRTKRover;

		Spinner spinner_server = (Spinner) findViewById(R.id.spinnerCorrectionSource);
		Button buttonConfigure = (Button) findViewById(R.id.buttonConfigure);
		spinner_server.setEnabled(isReConfigure);
		buttonConfigure.setEnabled(isReConfigure);
		
		boolean isEnabled = spinner_server.getSelectedItemPosition() > 0;
		
		View b = (View)findViewById(R.id.buttonCorrectionSourceAction);
		b.setEnabled(isReConfigure && isEnabled);
		
		Spinner s = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		// The max-working-time choices come from a fixed string array.
		ArrayAdapter<String> adapter_server = new ArrayAdapter<String>(this, R.layout.my_spinner_item,
				this.getResources().getStringArray(R.array.max_working_time_array));
		if(s!= null) {
			s.setAdapter(adapter_server);
			s.setEnabled(isReConfigure && isEnabled);
		}

		b = (View)findViewById(R.id.checkBetterSettings);
		if(b != null)
			b.setEnabled(isReConfigure);
	}

	@Override
	public void onResume() {
		super.onResume();

		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);

		onResumeRTK();
		
		invalidateOptionsMenu();

		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking()) {
			updateConnectionInfo();
		}
	}

	/**
	 * Reads the cached source table for the caster and port, takes the text after the "Server: "
	 * key up to the end of that line, and keeps at most its first two words. Example: "Server:
	 * Alpha Caster 2.1" gives "Alpha Caster", while "Server: Alpha Caster" with a single space
	 * gives "Alpha". With no file, no key or no newline after it, the name stays "VRS".
	 */
	public String getVRSName(String caster, int port) {
		File file = NtripClient.getSourceTableFileName(caster, port);
		String name = "VRS";
		if (file.exists()) {
			String data = TextFile.readFileString(file);
			if (data != null && data.length() > 0) {
				String key = "Server: ";
				int i = data.indexOf(key);
				if (i > 0) {
					int start = i + key.length();
					int end = data.indexOf('\n', start);
					if (end > 0) {
						String server = data.substring(start, end);
						i = server.indexOf(' ');
						if (i > 0) {
							end = server.indexOf(' ', i+1);
							if(end > 0) {
								server = server.substring(0, end);
							} else
								server = server.substring(0, i);
						}
						name = server;
					}
				}
			}
		}
		
		return name;
	}

	/**
	 * Runs the receiver disconnect on a worker thread and polls isWorking on the calling thread up
	 * to 300 / 100 = 3 times, 100 ms apart. It therefore blocks for at most about 300 ms, then
	 * resets the flags whether or not the disconnect has finished.
	 */
	public void disconnectFromReceiver() {
		final ReceiverModel receiver = ReceiverModel.getInstance();
		if (receiver.isWorking()) {

			new Thread(new Runnable() {
				public void run() {
					receiver.disconnect(true, true);
				}
			}).start();

			int n;
			int ms = 100;
			int n_all = 300;
			for(n = 0; n < n_all / ms; n++) {
				try {
					TimeUnit.MILLISECONDS.sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!receiver.isWorking())
					break;
			}
		}

		// setReadyToExit(false) and the flag reset also happen when the receiver was not working.
		receiver.setReadyToExit(false);

		_isConnected = false;
		_isGNSS = true;
		_isQuattro = false;
		_isDuo = false;

		_isTriumph3 = _isTriumph3NR = _isTriumph1MPlus = _isOmega = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);

		MenuItem disconnectMenuItem = menu.findItem(R.id.buttonDisconnect);
		MenuItem connectMenuItem = menu.findItem(R.id.buttonConnect);

		// When the receiver is working, the plain Disconnect item is removed and the Connect
		// item's submenu carries the actions. When it is not working, the Connect item is removed
		// instead.
		if(disconnectMenuItem != null || connectMenuItem != null) {
			ReceiverModel receiver = ReceiverModel.getInstance();
			if(receiver.isWorking()) {
				if(disconnectMenuItem != null)
					menu.removeItem(R.id.buttonDisconnect);

				if(connectMenuItem != null) {
					SubMenu submenu = connectMenuItem.getSubMenu();
					
					CorrectionSources css = CorrectionSources.getInstance(true, _isJPPP);
					ServerSettings ss = css.getSelectedCorrectionSource();
					_correctionSourceName = ss != null ? ss._name : "";
					// Each item is looked up before it is added, so repeated invalidateOptionsMenu
					// calls add no duplicates. Existing start items only get their titles
					// refreshed with the source name.
					if(submenu.findItem(R.id.buttonDisconnectItem) == null)
						submenu.add(0, R.id.buttonDisconnectItem, 0, getString(R.string.string_disconnect_2));

					if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {

						MenuItem menuItem = submenu.findItem(R.id.buttonRTKStart);
						if(menuItem != null)
							menuItem.setTitle(getString(R.string.string_rtk_start) + "\n("+_correctionSourceName+")");
						else
							submenu.add(0, R.id.buttonRTKStart, 1, getString(R.string.string_rtk_start) + "\n("+_correctionSourceName+")");

						
						if(submenu.findItem(R.id.buttonRTKStop) == null)
							submenu.add(0, R.id.buttonRTKStop, 2, getString(R.string.string_rtk_stop));

						
						menuItem = submenu.findItem(R.id.buttonCorrectionsStart);
						if(menuItem != null)
							menuItem.setTitle(getString(R.string.string_corrections_start) + "\n("+_correctionSourceName+")");
						else
							submenu.add(0, R.id.buttonCorrectionsStart, 3, getString(R.string.string_corrections_start) + "\n("+_correctionSourceName+")");

						
						if(submenu.findItem(R.id.buttonCorrectionsStop) == null)
							submenu.add(0, R.id.buttonCorrectionsStop, 4, getString(R.string.string_corrections_stop));
					} else {
						MenuItem menuItem;

						menuItem = submenu.findItem(R.id.buttonRTKStart);
						if(menuItem != null)
							menuItem.setTitle(getString(R.string.string_start_station_string));
						else
							submenu.add(0, R.id.buttonRTKStart, 1, getString(R.string.string_start_station_string));

						menuItem = submenu.findItem(R.id.buttonRTKStop);
						if(menuItem != null)
							menuItem.setTitle(getString(R.string.string_resection_station_string));
						else
							submenu.add(0, R.id.buttonRTKStop, 2, getString(R.string.string_resection_station_string));

						if(submenu.findItem(R.id.buttonCorrectionsStart) != null)
							submenu.removeItem(R.id.buttonCorrectionsStart);
						
						if(submenu.findItem(R.id.buttonCorrectionsStop) != null)
							submenu.removeItem(R.id.buttonCorrectionsStop);
					}

					// getItem() on the submenu returns the Connect item itself, which is pinned to
					// the action bar.
					MenuItem item = submenu.getItem();
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			} else {
				if(connectMenuItem != null)
					menu.removeItem(R.id.buttonConnect);
			}
		}
		

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// In wizard mode only Home is handled: it returns RESULT_OK, tidies up and finishes. Other
		// items fall through to the base class.
		if (_isWizard) {
			if (item.getItemId() == android.R.id.home) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				closeActivity();
				finish();
				return true;
			}
		} else {
			// For a GNSS receiver these ids mean start and stop the RTK rover; for other devices
			// they mean quick station setup and resection, matching the titles set in
			// onCreateOptionsMenu.
			boolean isRTK = id == R.id.buttonRTKStart;
			boolean isStopRTK = id == R.id.buttonRTKStop;

			
			if (id == R.id.buttonDisconnect) {
				menuItemConnectClicked(item);
				invalidateOptionsMenu();
				return true;
			} else if (id == R.id.buttonDisconnectItem) {
				disconnectFromReceiver();
				invalidateOptionsMenu();
				return true;
			} else if ((isRTK)) {
				if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
	    			
	    	    	SurveySettings surveyParams = SurveySettings.getInstance();
	    	    	boolean isReConfigure = true;
	    	    	 
	    	    	// The menu start always reconfigures, whatever the checkbox says, and uses the
	    	    	// stored max working time and recommended-settings choice.
	    	    	new RTKRoverSetup(this, this).startRTKRover(isReConfigure, surveyParams.maxWorkingTimePosition, surveyParams._isBetterSettingsRTKRover);
				} else {
					runStationQuick();
				}

				return true;
			}else if ((isStopRTK)) {
				if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
					new RTKRoverSetup(this, this).stopRTK(false);
				} else {
					runStationResection();
				}
				return true;
			}

			else if (id == R.id.buttonCorrectionsStart) {
				RTKRoverSetup roverSetup = new RTKRoverSetup(this, this);
				CorrectionSources css = CorrectionSources.getCurrentInstance();
				ServerSettings ss = css.getSelectedCorrectionSource();
				if (ss != null) {
					roverSetup.startCorrections(ss);
				}
				return true;
			} else if (id == R.id.buttonCorrectionsStop) {
				RTKRoverSetup roverSetup = new RTKRoverSetup(this, this);
				
				// Stopping passes the source that is active now, as worked out by
				// getCorrectionSource, not the selected style.
				roverSetup.stopCorrections(getCorrectionSource());
				return true;
			}
		}
		
		invalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the Wi-Fi screen (request 122) triggers a reconnect, and
		// only when the receiver is disconnected.
		if (resultCode == Activity.RESULT_OK && requestCode == 122) {
			ReceiverModel receiver = ReceiverModel.getInstance();
			if (receiver.isDisconnected()) {
				receiver.reconnect(null);
			}
		}
	}

	/**
	 * Clears the state right away, then resets the receiver flags on a worker thread and hands the
	 * view work to the main thread.
	 */
	public void updateInfoAfterDisconnect() {
		_isConnected = false;
		_isGNSS = true;
		_isNeedConnectionAtResume = false;

		new Thread(new Runnable() {
			public void run() {
				RTKSetupActivity.this.postDisconnectionOnBackgroundThread();
				// The main-thread step runs only when _updateHandlerVersion is set; the flags are
				// reset either way.
				if (_updateHandlerVersion == null)
					return;

				_updateHandlerVersion.post(new Runnable() {
					public void run() {
						RTKSetupActivity.this.postDisconnectionOnMainThread();
					}
				});
			}
		}).start();
	}

	@Override
	public void connectedOK(MySocketClient client) {
		handleConnectedOK();
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("HERE");
		alert.show();

		handleConnectedOK();
	}
	
    /**
     * Posts to the main looper so the status bar re-attach and updateConnectionInfo run on the
     * main thread, whatever thread calls this method.
     */
    public void handleConnectedOK() {
		new Handler(getMainLooper()).post(new Runnable() {
			public void run() {
				if (_status_bar_updater != null) {
					_status_bar_updater.setNeedReenableMessages(true);
					_status_bar_updater.connectToActivity(RTKSetupActivity.this, null);
				}

				updateConnectionInfo();
			}
		});
	}
    
    
	public CorrectionSourceData getCorrectionSource() {
		ReceiverModel rm = ReceiverModel.getInstance();
		
		CorrectionSourceData cs;
		SurveyModel sm = SurveyModel.getInstance();
		
		// An active NTRIP session on the controller takes precedence, and its protocol decides
		// between "ntrip" and "rcv". Otherwise the receiver's base data is used when it reports
		// being a base, and its rover data when it does not.
		if(sm.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED) {
			cs = new CorrectionSourceData();
			cs.source = CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER;
			ServerSettings.EProtocol protocol = sm.getNtripProtocol();
			cs.internetSource = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP ? "ntrip" : "rcv";
		} else {
			cs = rm.getCorrectionSourceBase();
			if (!cs.isBase) {
				cs = rm.getCorrectionSourceRover();
			}
		}
		
		return cs;
	}
    
	@Override
	public void beforeCleanNVRAM() {
	}

	@Override
	public void connectionPrompt(String prompt) {
	}

	@Override
	public void connectedError(IOException e) {
		// A null exception or message falls back to a translated "Error!"; any other message is
		// trimmed.
		String errorstr = e != null ? e.getLocalizedMessage() : __("Error!");
		if(errorstr == null)
			errorstr = __("Error!");
		else
			errorstr = errorstr.trim();

		_isConnected = false;
		_isGNSS = true;
		_isQuattro = false;
		_isDuo = false;
		_isTriumph3 = _isTriumph3NR = _isTriumph1MPlus = _isOmega = false;
		_isNeedConnectionAtResume = false;

		final String errStr = errorstr;
		Handler h = new Handler(getMainLooper());
		final JavadActivity activity = this;
		h.post(new Runnable() {
			public void run() {
				if (_status_bar_updater != null) {
					_status_bar_updater.setNeedReenableMessages(true);
					_status_bar_updater.connectToActivity(activity, null);
				}

				String str = errStr;

				// One known socket read-failure text is replaced with the app's localized
				// connection error string.
				if (str != null && str.indexOf("read failed, socket might closed or timeout") != -1)
					str = getString(R.string.connection_error_str);

				showToastLong(str);
				
				invalidateOptionsMenu();
			}
		});
	}
    
    
	@Override
	public void connectedLoginError(final MySocketClient client, final String errorstr) {
		Handler h = new Handler(getMainLooper());
		h.post(new Runnable() {
			public void run() {
				if (_status_bar_updater != null) {
					_status_bar_updater.setNeedReenableMessages(true);
					_status_bar_updater.connectToActivity(RTKSetupActivity.this, null);
				}

				if (errorstr != null && errorstr.length() > 0) {
					showToastLong(errorstr);
				}

				_isConnected = false;
				_isGNSS = true;
				_isQuattro = false;
				_isDuo = false;

				_isTriumph3 = _isTriumph3NR = _isTriumph1MPlus = _isOmega = false;
				
				invalidateOptionsMenu();
			}
		});
	}
    
    /**
     * Refreshes the antenna height and reference frame from the receiver, checks OAF expiry,
     * stores the receiver identity, waits for the connection to settle and then checks the
     * license.
     */
    public void updateConnectionInfo() {
    	SurveySettings sp = SurveySettings.getInstance();
    	
    	sp.updateAntennaHeight(true);
		sp.updateReferenceFrameAndNadtoWGS();
		CorrectionSources.freeInstance();
    	ReceiverModel rm = ReceiverModel.getInstance();
		invalidateOptionsMenu();

		ConfigurationManager manager = ConfigurationManager.getInstance(RTKSetupActivity.this);
		ConnectionConfiguration config = manager.getLastConfiguration();

		rm = ReceiverModel.getInstance();
		if (rm.isOAFExpired()) {
			checkOAF();
		}

		// The receiver model and serial are written to the job database only when both are known.
		ReceiverInfo info = rm.getReceiverInfo();
		if (info != null && info.Model != null && info.SN != null) {
			JobDB db = JobDB.getInstance();
			db.setReceiverInfo(info, false);
		}

		// isWorking is captured before the waits below, so the license check relies on the state
		// seen at this point.
		boolean isWorking = rm.isWorking();
		
		ConfigurationManager.getInstance(RTKSetupActivity.this)
				.getLastSavedConfiguration(true);
		
		// wait until the connection attempt has finished
		while(rm.isConnecting())
			rm = ReceiverModel.getInstance();
		
		// Keeps re-reading the model while it is connected but not yet working. Both loops spin on
		// the calling thread without sleeping.
		while(rm.isConnectedOrWorking() && !rm.isWorking())
			rm = ReceiverModel.getInstance();
		

		// A working receiver without a license is disconnected at once. One package family gets an
		// explanatory dialog; the others get a toast.
		if(isWorking) {
			doCheckLicense();

			if (isWorking && !_isLicensed) {
				disconnectFromReceiver();

				if (isJMTR()) {
					AlertDialog.Builder adb = new AlertDialog.Builder(RTKSetupActivity.this);

					adb.setTitle(R.string.jmtr_oaf_title);
					adb.setMessage(R.string.jmtr_oaf_message);

					adb.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					});

					adb.setIcon(android.R.drawable.ic_dialog_alert);
					adb.show();
				} else
					showToastLong(R.string.jmt_license_error);
			}
		}

	}
    
    /**
     * Sets the static license flags from the stored preferences and, for the packages detected by
     * isJMTR, from a registration code tied to this device.
     */
    public final void doCheckLicense() {
		if (isJMTR()) {
			SecurePreferences.freeInstance();
			SecurePreferences sp = SecurePreferences.getInstance(this);
			// For those packages, a stored value of "options" grants a license.
			String licStr = sp.getString("Licensed4.4");
			_isLicensedOption = licStr!= null && licStr.equals("options");
			
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// The Android ID is parsed as hex, cut to its low 32 bits by intValue and widened as
			// unsigned. Example: low bits FFFFFFFF give -1 from intValue and then 4294967295.
			Integer i = new BigInteger(android_id, 16).intValue();
			long l = Integer.toUnsignedLong(i);

			Registration r = new Registration();
			String licenseAtDevice = r.getRegistration(l);
			String licenseAtPreferances = sp.getString("RegistrationCode");
			// The registration code derived from that number must equal the stored code exactly.
			if(licenseAtDevice.equals(licenseAtPreferances)) {
				_isLicensed = true;
				_isLicencedByCode = true;
			} else
				_isLicencedByCode = false;
			
			// This method only ever sets _isLicensed to true and never clears it, so a license
			// found once stays in the static flag.
			if(_isLicensedOption)
				_isLicensed = true;

		} else {
			SecurePreferences sp = SecurePreferences.getInstance(this);
			String licStr = sp.getString("Licensed4.4");

			boolean isLicensed = false;
			// For other packages, the stored value must be exactly "true".
			if (licStr != null && licStr.equals("true")) {
				isLicensed = true;
			} else {
				isLicensed = false;
			}

			if (isLicensed)
				_isLicensed = true;
		}
   }

	/**
	 * Compares this app's package name with two fixed names; a lookup failure counts as false.
	 */
	public boolean isJMTR() {
        try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			if (info.packageName.equals("com.eldenia.javad") || info.packageName.equals("com.eldenia.jmobile"))
				return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	/**
	 * Compares this app's package name with one fixed name; a lookup failure counts as false.
	 */
	public boolean isJMT() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			if (info.packageName.equals("com.eldenia.javadtools"))
				return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	/**
	 * Callback for showEditTextDialog: return null or an empty string to accept the value, or a
	 * message to show as an error.
	 */
	public interface HandleValueListener {
		public String handleInputValue(String value);
	}

	/**
	 * Shows a one-field input dialog with the given text, title and OK label, and hands the
	 * trimmed input to the listener.
	 */
	public void showEditTextDialog(String defaultText, String title, String ok, int inputType,
			final HandleValueListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(title);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);

		input.setText(defaultText);
		// The cursor goes to the end and the whole text is selected on focus, so typing replaces
		// the old value.
		if(defaultText != null) {
			input.setSelection(defaultText.length());
			input.setSelectAllOnFocus(true);
		}
		input.setInputType(inputType);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		alert.setView(input);
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The input is trimmed before the listener sees it, so leading and trailing spaces
				// never reach a file name.
				String value = input.getText().toString().trim();
				String errorMessage = listener.handleInputValue(value);
				if (errorMessage == null || errorMessage.length() == 0)
					dialog.cancel();
				else
					showToastLong(errorMessage);
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	
	/**
	 * The Connect menu item last clicked. After a disconnect, the dialog resets its title to
	 * connect.
	 */
	public MenuItem _item; 
	/**
	 * Acts on the receiver's state. When it is working, a rover action list is shown; when it is
	 * disconnected or connected without a receiver, the connection screen opens; any other state
	 * is treated as a connection in progress.
	 */
	public void menuItemConnectClicked(MenuItem item) {
		_item = item;
		
		_status_bar_updater = StatusBarUpdater.getInstance();
		if (_status_bar_updater != null) {
			_status_bar_updater.setNeedReenableMessages(true);
		}

		{

			final ReceiverModel rm = ReceiverModel.getInstance();

			if (rm.isWorking()) {
				
				CorrectionSources css = CorrectionSources.getInstance(true, _isJPPP);
				ServerSettings ss = css.getSelectedCorrectionSource();
				if(ss != null) {
					String serverName = ss._name;
					String mode0 = __("DISCONNECT");
					String mode1 = __("Start RTK Rover") + "\n("+serverName+")";
					String mode2 = __("Stop RTK Rover");
					String mode3 = __("Start Corrections") + "\n("+serverName+")";
					String mode4 = __("Stop Corrections");
					String mode5 = __("CLOSE");
					// The dialog position is the action code the listener uses: 0 disconnect, 1
					// start rover, 2 stop rover, 3 start corrections, 4 stop corrections, 5 close.
					// Without a source, only DISCONNECT and CLOSE are shown.
					_modes = new String[] { mode0, mode1, mode2, mode3, mode4, mode5};
				} else
					_modes = new String[] { __("DISCONNECT"), __("CLOSE")};

				int selectedMode = -1;

				String dialogTitle = __(getString(R.string.rtk_rover));
				showSelectDialog(_modes, selectedMode, dialogTitle,
						new DialogInterface.OnClickListener() {
					
							public void onClick(final DialogInterface dialog, int item) {
					CorrectionSources css = CorrectionSources.getInstance(true, _isJPPP);
					ServerSettings ss = css.getSelectedCorrectionSource();
					// With no source only position 0 acts; position 1 is CLOSE in the short list
					// and just returns.
					if(ss == null) {
						if(item == 0) { 
							disconnectFromReceiver();
							
							if(_item != null)
								_item.setTitle(R.string.string_connect);
						}
						return;
					}

					RTKRoverSetup roverSetup = new RTKRoverSetup(RTKSetupActivity.this, null);
					SurveySettings surveyParams = SurveySettings.getInstance();
					boolean isReConfigure = true;

					if (item == 0) {
						disconnectFromReceiver();
						
						if(_item != null)
							_item.setTitle(R.string.string_connect);
					} else if (item == 1) {
						roverSetup.startRTKRover(isReConfigure, surveyParams.maxWorkingTimePosition, surveyParams._isBetterSettingsRTKRover); 
					} else if (item == 2) {
						roverSetup.stopRTK(false);
					} else if (item == 3) {
						// Starting corrections uses the selection at click time and does nothing
						// if none remains.
						ServerSettings ss2 = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
						if (ss2 == null)
							return;
						roverSetup.startCorrections(ss2);
					} else if (item == 4) {
						roverSetup.stopCorrections(getCorrectionSource());
					}
					}
				});
			} else if (rm.isDisconnected() || rm.isConnectedWithoutReceiver()) {
				// The receiver model setter is registered before the connection screen starts, and
				// _updateConnectionOnResume records that a connect was launched.
				MainCommunicationActivity.SetSetReceiverModelInterface(getSetReceiverModelInterface());

				Intent connectIntent = new Intent(this, MainCommunicationActivity.class);
				// Only the package matched by isJMT gets the IsTSAvailable extra.
				if (!isJMT()) {
				} else
					connectIntent.putExtra("IsTSAvailable", true);

				startActivity(connectIntent);
				_updateConnectionOnResume = true;

			} else {
				// Offers to stop the pending connection or keep waiting.
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle(__("Connection in progress...!"));
				build.setMessage(__("Choose action"));
				
				build.setPositiveButton(__("Stop connection"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ReceiverModel rm = ReceiverModel.getInstance();
						rm.stopConnection(RTKSetupActivity.this);
					}
				});

				build.setNegativeButton(__("Wait"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				build.show();
			}
		}
	}

	/**
	 * Single-choice dialog that forwards the tapped position and closes at once, so one tap both
	 * chooses and dismisses. A selectedMode of -1 starts with nothing checked.
	 */
	public void showSelectDialog(String[] modes, int selectedMode, String dialogTitle,
			final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(dialogTitle).setSingleChoiceItems(modes, selectedMode,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int item) {
						if(listener != null)
							listener.onClick(dialog, item);
						dialog.cancel();
					}
				});

		alert.show();
	}
	/**
	 * Returns the setter the connection screen calls once a device type is chosen.
	 */
	public SetReceiverModelInterface getSetReceiverModelInterface() {
		SetReceiverModelInterface rm = new SetReceiverModelInterface() {
			@Override
			public void setReceiverModel(ConnectionConfiguration.DeviceType deviceType, ConnectionConfiguration.TSType tsType, String rn) {
				if (deviceType == ConnectionConfiguration.DeviceType.JMATE) {
					// A JMATE device installs a JMateModel as the TS surveying device; every other
					// type is set up by MainCommunicationActivity.
					ReceiverModel.setSurveyingDevice(new JMateModel(), ReceiverModel.SurveyingDevice.TS, "JMATE", ConnectionConfiguration.TSType.JAVAD);
				} else {
					MainCommunicationActivity.setReceiverModel(deviceType, tsType, rn);
				}
			}
		};

		return rm;
	}

	/**
	 * Leaving the screen always runs closeActivity, which onResume undoes by reattaching the
	 * status bar and rebuilding the controls.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closeActivity();

	}

	/**
	 * Sets the shared static survey result to BACKSIGHT and starts the quick station activity by
	 * class name. If that class is not present, only a stack trace is printed.
	 */
	public void runStationQuick() {
		JMateSurveyActivity.ESurveyResult r = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
		JMateSurveyActivity._surveyResult = r;

		try {
			Class c = Class.forName("com.eldenia.survey.StartStationQuickActivity");
			Intent intent = new Intent(this, c);
			
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as runStationQuick, but starts the resection activity.
	 */
	public void runStationResection() {
		JMateSurveyActivity.ESurveyResult r = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
		JMateSurveyActivity._surveyResult = r;

		try {
			Class c = Class.forName("com.eldenia.survey.StartStationResectionActivity");
			Intent intent = new Intent(this, c);
			
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares the RTK survey settings and starts the survey through SurveyModel, with a listener
	 * that reports errors or finishes the start.
	 */
	@Override
	public void setupSurvey() {
		SurveySettings surveyParams = SurveySettings.getInstance();
		surveyParams._surveyType = SurveySettings.SurveyType.RTK;
		surveyParams._isRTKMode = true;
		// The point name is advanced before the start, so the next point gets a new name.
		surveyParams._pointName = SurveySettings.generateNextSiteName(surveyParams._pointName);
		
		final ResultListener listener = new ResultListener() {
			public void resultError(int errorID) {
				 
				if (_rover != null) {
					_rover.closeProgressDialog();
				}

				String msg = getString(errorID);
				AlertDialog.Builder alert = new AlertDialog.Builder(RTKSetupActivity.this);

				if (_isJPPP)
					alert.setTitle(__("JPPP Setup Error"));
				else
					alert.setTitle(__("RTK Setup Error"));
				alert.setMessage(msg);

				alert.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();
			}

			// Runs after a successful start. It sets up base-correction logging, closes the
			// progress dialog, turns on the status bar messages and ends the screen in wizard
			// mode.
			public void resultOK(String correctionPortName) {
				String correctionPort;
				if(_rover != null)
					correctionPort = _rover._correctionPort;
				else
					correctionPort = null;
				
				SurveySettings sp = SurveySettings.getInstance();

				boolean isLogging = false;

				ReceiverModel rm = ReceiverModel.getInstance();

				// Base corrections are written into the receiver log only when logging is on with
				// a non-empty file name, base-correction logging is chosen and the correction port
				// is known. Otherwise, with a known port, wrapping is turned off explicitly.
				if (sp._isFileLogging && sp._fileName != null && sp._fileName.length() > 0 && correctionPort != null) {
					if (sp._isLogBaseCorrection) {
						isLogging = true;
						rm.wrapBaseCorrectionIntoReceiverFile(correctionPort);
					}
				}

				if (!isLogging && correctionPort != null)
					rm.dontWrapBaseCorrectionIntoReceiverFile(correctionPort);

				if (_rover != null)
					_rover.closeProgressDialog();

				showToastLong(__(_isJPPP ? "JPPP Started Successfully" : "RTK Started Successfully"));

				rm.enableMessagesForStatusBar(sp._isUseCSFromVRS, false, false);
				
				// In wizard mode, a successful start ends the screen with RESULT_OK.
				if(_isWizard) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					closeActivity();
					finish();
				}
			}
		};

		SurveyModel sm = SurveyModel.getInstance();

		// The log file name is checked first; a bad name stops here after a toast, and no survey
		// starts.
		if (!checkReceiverFileName())
			return;

		sm.doStartSurvey(this, listener);
	}

	/**
	 * Returns true when logging is off or the log file name passes the settings check.
	 */
	public boolean checkReceiverFileName() {
		SurveySettings sp = SurveySettings.getInstance();
		if (!sp._isFileLogging)
			return true;
		
		SurveySettings.ReceiverFileCheck rc = sp.isReceiverFileNameCorrect(sp._fileName);
		// Empty, too long or wrong-character names are rejected with a translated toast; any other
		// check result passes.
		if (rc == SurveySettings.ReceiverFileCheck.EMPTY || rc == SurveySettings.ReceiverFileCheck.TOO_LONG
				|| rc == SurveySettings.ReceiverFileCheck.WRONG_CHAR) {
			String errorStr = "Receiver file name";

			if (rc == SurveySettings.ReceiverFileCheck.EMPTY)
				errorStr += " empty!";
			else if (rc == SurveySettings.ReceiverFileCheck.TOO_LONG)
				errorStr += " is too long!";
			else if (rc == SurveySettings.ReceiverFileCheck.WRONG_CHAR)
				errorStr += " has wrong chars!";

			errorStr = __(errorStr);

			Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Starts the rover with the checkbox value and the spinner position, using 0 when the spinner
	 * is missing. The layout must contain the reconfigure checkbox.
	 */
	public void saveRTKSettings() {
		SurveySettings sp = SurveySettings.getInstance();

		CheckBox b = (CheckBox)findViewById(R.id.checkReConfigure);
		boolean isReConfigure = b.isChecked();
		
		Spinner s = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);

		int maxWorkingTimePosition = s != null ? s.getSelectedItemPosition() : 0;

		if(_rover != null)
			_rover.startRTKRover(isReConfigure, maxWorkingTimePosition, sp._isBetterSettingsRTKRover);
	}
	
	/**
	 * Rebuilds the setup screen on every resume: the receiver label, reconfigure checkbox, source
	 * spinner, action popup, buttons, max working time, logging, recommended settings and wizard
	 * extras. Listeners are set again each time, replacing the earlier ones.
	 */
	public void onResumeRTK() {
		_handler = new Handler();

		if(_isJPPP) {
			Button cancel = (Button) findViewById(R.id.buttonCancel);
			Button apply = (Button) findViewById(R.id.buttonApply);
			if(cancel != null)
				cancel.setText(R.string.button_stop_jppp);
			if(apply != null)
				apply.setText(R.string.button_start_jppp);
		}
		
		ReceiverModel rm = ReceiverModel.getInstance();
		ReceiverInfo info = rm.getReceiverInfo();
		String connection_receiver = "";
		if (info != null && info.Model != null && info.SN != null)
			connection_receiver = __("Receiver: ") + info.Model + " " + info.SN;
		else
			connection_receiver = __("Receiver: No connection");

		TextView viewConnectedto = (TextView) findViewById(R.id.textConnectedTo);
		if (viewConnectedto != null) {
			viewConnectedto.setText(connection_receiver);
		}

		CheckBox b = (CheckBox) findViewById(R.id.checkReConfigure);
		SurveySettings sp = SurveySettings.getInstance();
		// The checkbox mirrors the shared reconfigure setting and writes changes back to it.
		b.setChecked(sp._isReconfigureRTKRover);

		b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SurveySettings sp = SurveySettings.getInstance();
				sp._isReconfigureRTKRover = isChecked;
				enableControlsDependsOnReconfigureCheck();
			}
		});

		updateSpinnerCorrectionSource();

 		View buttonCorrectinSourceAction = findViewById(R.id.buttonCorrectionSourceAction);
 		buttonCorrectinSourceAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final PopupMenu popup = new PopupMenu(RTKSetupActivity.this, v);
				popup.getMenuInflater().inflate(R.menu.correction_source_actions, popup.getMenu());
				
				ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
				
				// Lock appears only for sources without a password and Unlock only for locked
				// ones; with no source both are removed.
				boolean isRemoveLock = ss == null || (ss._password != null && ss._password.length() > 0);
				boolean isRemoveUnlock = ss == null || ss._password == null || ss._password.length() <= 0;
				if(isRemoveLock)
					popup.getMenu().removeItem(R.id.lockStyle);
				
				if(isRemoveUnlock)
					popup.getMenu().removeItem(R.id.unlockStyle);

				popup.show();
				
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if(item.getItemId() == R.id.renameStyle)
							renameStylePressed();
						else if(item.getItemId() == R.id.duplicateStyle)
							duplicateStylePressed();
						else if(item.getItemId() == R.id.deleteStyle)
							deleteStylePressed();
						else if(item.getItemId() == R.id.lockStyle)
							lockStylePressed();
						else if(item.getItemId() == R.id.unlockStyle)
							unlockStylePressed();
						return true;
					}
				});

				
			}
		});

	Button buttonConfigure = (Button)findViewById(R.id.buttonConfigure);
	buttonConfigure.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			configureButtonPressed(RTKSetupActivity.this);
		}
	});

	Button buttonConfigureInternet = (Button)findViewById(R.id.buttonConfigureInternet);
	buttonConfigureInternet.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			configureInternetButtonPressed(RTKSetupActivity.this);
		}
	});
	
	// Restores the stored max-working-time position only when it lies within the spinner's range.
	ServerSettings ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
	if(ss != null) {
		Spinner MaxWorkingTime = (Spinner)findViewById(R.id.spinnerMaxWorkingTime);
		if(MaxWorkingTime != null) {
			int pos = ss.getMaxWorkingTimePosition();
			if(pos >= 0 && pos < MaxWorkingTime.getCount())
				MaxWorkingTime.setSelection(pos);
		}
	}
	
	Button _buttonLogging = (Button)findViewById(R.id.buttonLogging);
	if(_buttonLogging != null) {
		_buttonLogging.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RTKSetupActivity.this, FileLoggingActivity.class);
				startActivity(intent);
			}
		});
	}

	// Refreshes the log name from the job name when the old log file already exists on the
	// receiver.
	updateFileLoggingInfo();

// Better settings for Receiver start
	CheckBox _checkBetterSettings = (CheckBox) findViewById(R.id.checkBetterSettings);
	// The recommended-settings option appears only for the receiver models tested in this chain;
	// they are tested in order and the first match labels the box. For any other model the box is
	// unchecked and hidden.
	if (_checkBetterSettings != null) {
		String receiverStr = "";
		if(rm.isTriumph1M())
			receiverStr = "TRIUMPH-1M";
		else if(rm.isTriumph1())
			receiverStr = "TRIUMPH-1";
		else if(rm.isTriumph2())
			receiverStr = "TRIUMPH-2";
		else if(rm.isTriumph3NR())
			receiverStr = "TRIUMPH-3NR";
		else if(rm.isTriumph3())
			receiverStr = "TRIUMPH-3";
		else if(rm.isTriumph1MPlus())
			receiverStr = "TRIUMPH-1M+";

		if(!receiverStr.isEmpty()) {
			_checkBetterSettings.setVisibility(View.VISIBLE);
			_checkBetterSettings.setText(__(String.format("Use Recommended Settings for %s Receiver", receiverStr)));
			_checkBetterSettings.setChecked(sp._isBetterSettingsRTKRover);
			_checkBetterSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox b = (CheckBox) findViewById(R.id.checkBetterSettings);
					// Writes straight to the shared settings on every click.
					sp._isBetterSettingsRTKRover = b.isChecked();
				}
			});
		} else {
			_checkBetterSettings.setChecked(false);
			_checkBetterSettings.setVisibility(View.GONE);
		}
	}
// Better settings for Receiver end

		Button _buttonReadCS = (Button)findViewById(R.id.buttonReadCS);
		if(_buttonReadCS != null) {
			_buttonReadCS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(_rover != null) 
						_rover.buttonCSClicked(false);
				}
			});
		}

		Button buttonApply = (Button) findViewById(R.id.buttonApply);
		if (buttonApply != null) {
			buttonApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveySettings surveyParams = SurveySettings.getInstance();
	
					CheckBox b = (CheckBox)findViewById(R.id.checkReConfigure);
					surveyParams._isReconfigureRTKRover = b.isChecked();
	
					CorrectionSources css = CorrectionSources.getInstance(_isRover, _isJPPP);
					ServerSettings ss = css.getSelectedCorrectionSource();
					
					// With reconfigure on and no source selected, the user must confirm before the
					// rover starts anyway.
					if(surveyParams._isReconfigureRTKRover && ss == null) {
						AlertDialog.Builder adb = new AlertDialog.Builder(RTKSetupActivity.this);
						adb.setTitle(__("Warning"));
						
						String message = __("You didn't select a correction source.") + "\n" +
								__("Do you want to continue anyway?");
								
				        adb.setMessage(message);
				        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	saveRTKSettings();				        }});
				        adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        // Canceled.
				        }
				        });

				        adb.setIcon(android.R.drawable.ic_dialog_alert);
				        adb.show();
					} else {
						saveRTKSettings();
					}
					
				}
			});
		}

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_rover.stopRTK(false);
				}
			});
		}

		enableControlsDependsOnReconfigureCheck();

		
		_isWizard = false;
		
		// A wizard launch switches Home to the finish-with-result path in onOptionsItemSelected.
		if (getIntent().hasExtra("WizardConnect")) {
			_isWizard = getIntent().getBooleanExtra("WizardConnect", false);
		}
		
		// A wizard can preselect a source position. Selecting a different position fires the
		// spinner listener and so runs correctionSourceChanged.
		if(getIntent().hasExtra("WizardCorrectionSourceSelected")) {
			int pos = getIntent().getIntExtra("WizardCorrectionSourceSelected", -1);
			Spinner serv = (Spinner)findViewById(R.id.spinnerCorrectionSource);
			if(serv != null) {
				serv.setSelection(pos);
			}
		}

		// Tells _rover the reference frame may have changed once all controls are in place.
		if(_rover != null) {
			_rover.refFrameChanged();
		}
}
	
	@Override
	public void loadOAFResult(boolean res, String errorstr) {
	}

	@Override
	public void checkOAFResult(boolean res, String errorstr) {

	}

	/**
	 * A receiver disconnect runs the same reset as the menu disconnect path, split between a
	 * worker thread and the main thread.
	 */
	@Override
	public void disconnected() {
		updateInfoAfterDisconnect();
	}
	

}
