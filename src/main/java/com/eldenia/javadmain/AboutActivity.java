/*
 * Fills the about screen's version text with the package's version name and a build date and time
 * taken from the installed APK, showing empty text if any lookup fails.
 */
package com.eldenia.javadmain;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity extends JavadActivity {
	public String getVersionInfo() {
		DateFormat df; 
		PackageManager pm = getPackageManager(); 
		PackageInfo pi; 
		try { 
			pi = pm.getPackageInfo(getPackageName(), 0); 
			ApplicationInfo ai; 
			ai = pm.getApplicationInfo(this.getPackageName(), 0); 
			// build time is taken from the timestamp of classes.dex inside the APK
			ZipFile zf = new ZipFile(ai.sourceDir); 
			ZipEntry ze = zf.getEntry("classes.dex"); 
			long time = ze.getTime(); 
			zf.close();
			// Short date and time styles in the default locale.
			df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT); 
			return getString(R.string.string_ver)+" "+pi.versionName + getString(R.string.string_build)+" " + df.format(new Date(time));
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			return "";
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_about);
	    // Must follow the layout setup, because updateVersionText finds its TextView by id in that
	    // layout.
	    updateVersionText();
	}
	
	public void updateVersionText() {
		TextView tv=(TextView)findViewById(R.id.textViewVersion);
		tv.setText(getVersionInfo());
	}
	
}
