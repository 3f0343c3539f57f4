/*
 * Fills an about screen with the app name, version, build date, licence state, device id,
 * registration code and hardware details, and refreshes all of them on each resume through
 * updateJobInfo. checkVersionInfo sets the _isJMT and _isJMTR flags from the package name, and
 * checkLicense reads _isJMTR, so version info must be read first. The licence state comes from
 * values in SecurePreferences and from comparing the stored registration code with one computed
 * from the device id. Editing the registration code stores it and reruns the licence check and the
 * summaries.
 */
package com.eldenia.survey.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.Preference;

import com.eldenia.registration.Registration;
import com.eldenia.survey.R;
import com.eldenia.utils.DeviceInfo;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.preferences.SecurePreferences;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JMTInfoPreferenceFragment extends JavadPreferenceFragment {

	public enum Licensed { LICENSED, UNREGISTERED, RESTRICTED_OAF, REGISTERED_BY_CODE, LICENSED_OPTION}
	/**
	 * Stays null until checkLicense sets it, and stays null when _isJMTR is false;
	 * setLicenseString then leaves the licence summary as it is.
	 */
	public Licensed _isLicensed = null;
	
	public boolean _isJMT = false; 
	public boolean _isJMTR = false; 
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.jmt_info);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateJobInfo();

	}

	public String _appName; 
	public String _version; 
	public String _build;
	
	public void checkVersionInfo() {
		_version = ""; _build = "";	_appName = "";
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// Exact package-name matches; a package matching none of them leaves _appName empty.
			_isJMT  = info.packageName.equals("com.eldenia.javadtools");			
			_isJMTR = info.packageName.equals("com.eldenia.javad") || info.packageName.equals("com.eldenia.jmobile");
			if (_isJMT) _appName = __("Javad Mobile Tools for Android"); 
			if (_isJMTR) _appName = __("Javad Mobile Tools for Authorized Receivers for Android");
			
			// get version and build
			long buildVersionCode = 1737148516207L;
			// The build summary is a fixed millisecond time, formatted as yyyy-MM-dd in the
			// default time zone, not a value read from the package.
			Date date = new Date(buildVersionCode);
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			_build = formatter.format(date);
			_version = String.format("%1$s%2$s", info.versionName, "");
		} 
		catch (Exception e) {
			// Any failure is only logged; fields not yet assigned keep the empty strings set at
			// the start.
			e.printStackTrace();
		}
	}
	
	public void checkLicense() {
		
		String regCode = "";
		String lic = ""; 
	
		SecurePreferences sp = SecurePreferences.getInstance(getActivity());
		lic = sp.getString("Licensed4.4");
		regCode = sp.getString("RegistrationCode");
		// Every SecurePreferences use in this class gets the instance and frees it right after the
		// read or write.
		SecurePreferences.freeInstance();
		
		if (_isJMTR) {

			
			readLicense();

			
			_isLicensed = (lic != null && lic.equals("options")) ? Licensed.LICENSED_OPTION : Licensed.RESTRICTED_OAF; 
			_isLicensed = (lic != null && lic.equals("true"))  ? Licensed.LICENSED : Licensed.UNREGISTERED;
			
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// ANDROID_ID is parsed as hex, only its low 32 bits are kept, and they are read as
			// unsigned, e.g. "1ffffffff" gives -1 and then 4294967295.
			long deviceId = Integer.toUnsignedLong( new BigInteger(android_id,16).intValue());
			
			Registration reg = new Registration();
			String testRegCodeString = reg.getRegistration(deviceId);
			
			// A matching registration code overrides the state taken from the stored licence
			// string.
			if (testRegCodeString.equals(regCode)) _isLicensed = Licensed.REGISTERED_BY_CODE;

		}
	}

	public void readLicense() {
		
	}
	
	public void setLicenseString() {
		if (_isLicensed == null) return; 
		String lic = "";
		String state = "";
		
		// Each state maps to fixed English text, which is passed through __ before it is shown.
		switch (_isLicensed) {
		case LICENSED: state = "LICENSED"; lic = __(state); break;
		case UNREGISTERED: state = "UNREGISTERED"; lic = __(state); break;
		case RESTRICTED_OAF: state = "Restricted to Receivers with OAF"; lic = __(state); break;
		case LICENSED_OPTION: state = "LICENSED by In-App Purchase"; lic = __(state); break;
		case REGISTERED_BY_CODE: state = "REGISTERED by Code"; lic = __(state); break;
		}
		
		Preference licPref = findPreference("Jmt.License");
		if (licPref!= null) licPref.setSummary(lic);
	}
	

	public void setRegCodeString() {
		// The registration code row is visible only for _isJMTR packages.
		findPreference("Jmt.RegCode").setVisible(_isJMTR);
		if (_isJMTR) {
			SecurePreferences sp = SecurePreferences.getInstance(getActivity());
			String reg = sp.getString("RegistrationCode");
			findPreference("Jmt.RegCode").setSummary(reg);
			SecurePreferences.freeInstance();

			// Stores the trimmed new code, then recomputes the licence and refreshes both
			// summaries; returning true lets the preference accept the new value.
			findPreference("Jmt.RegCode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference cur, Object nv) {
					JavadEditTextPreference regPref = (JavadEditTextPreference) findPreference("Jmt.RegCode");
					if (regPref==null) return false;
					
					String regCode = nv != null ? nv.toString() : ""; 
					regCode = regCode.trim();
					
					SecurePreferences sp = SecurePreferences.getInstance(getActivity());
					sp.put("RegistrationCode", regCode);
					SecurePreferences.freeInstance();

					
					checkLicense();
					// Re-reads the stored code, so the summary shows the trimmed text, and
					// attaches the listener again.
					setRegCodeString();
					setLicenseString();
					return true;
				}
			});
			
			
		}
	}

	public final void updateJobInfo() {
		checkVersionInfo(); 
		checkLicense(); 

		Preference copyright = findPreference("Jmt.Copyright");
		copyright.setSummary("Acme Geodetics");
		Preference appName = findPreference("Jmt.Name");
		appName.setSummary(_appName);
		findPreference("Jmt.Version").setSummary(_version);
		findPreference("Jmt.Build").setSummary(_build);
		setLicenseString();

		String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Derived the same way as in checkLicense, so the shown id is the one the expected
		// registration code is computed from.
		long deviceId = Integer.toUnsignedLong( new BigInteger(android_id,16).intValue());
		String sDeviceId = "" + deviceId;
		
		findPreference("Jmt.DeviceId").setSummary(sDeviceId);
		findPreference("Jmt.DeviceId").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Copies the summary text, which is the decimal device id set above.
				String deviceId = arg0.getSummary().toString();
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("DeviceID",deviceId);
				clipboard.setPrimaryClip(clip);
				showToast(R.string.device_id_saved_to_clipboard);
				return false;
			}
		});
		
		setRegCodeString();
		
		String manufacturer = Build.MANUFACTURER;
		String device = manufacturer + " " + Build.MODEL;
		
		findPreference("Jmt.Controller").setSummary(device); 
		findPreference("Jmt.Android").setSummary(Build.VERSION.RELEASE);
		// Shows the RAM size from DeviceInfo as text produced by formatSizeString.
		findPreference("Jmt.RAM").setSummary(FileTimeAndSizeConversion.formatSizeString(DeviceInfo.getRAMSize(getActivity())));
		
	}
}
