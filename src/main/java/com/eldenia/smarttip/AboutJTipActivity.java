/*
 * Shows an about screen whose version text view is filled from the installed package's version
 * name as soon as the activity is created.
 */
package com.eldenia.smarttip;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

public class AboutJTipActivity extends JavadActivity {
	public String getAppVersionInfo() {
		String strVersion = "";
		try {

			PackageInfo pInfo = null;

			// Reads this app's own package info with no flags; any failure is printed and leaves
			// the empty string as the result.
			pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			strVersion = String
					.format(__("Version:%1$s%2$s %3$s"),
							pInfo.versionName, "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVersion;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_about_jtip);
		updateVersionText();
	
	}
	public void updateVersionText() {
		TextView tv = (TextView)findViewById(R.id.textViewVersion);
		tv.setText(getAppVersionInfo());
	}
}
