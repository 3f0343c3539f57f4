/*
 * Lets a developer step through a list of activity class names and launch any one of them, while
 * showing the app's version and build time. The name list and the current position live in static
 * fields, so an enumerator fills the list once per process and both values survive this screen
 * being recreated. Prev and Next move the position, and the name shown in the text field is what
 * Run starts. Returning from an activity launched here moves to the next name.
 */
package com.eldenia.javadmain;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DebugActivity extends JavadActivity {

    /**
     * Static, so the enumerated names are kept when this screen is recreated; null means not
     * loaded yet, which onCreate checks.
     */
    public static String[] _activities; //cached list of activities
    /**
     * Position into _activities. Next may push it to _activities.length, one past the last name,
     * where setActivityName shows an empty name.
     */
    public static int _activityIndex = -1; //last activity index

    public DebugActivity() { }

    public void updateVersionText() {
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        textViewVersion.setText(getVersionInfo());
    }

    public void setActivityName() {
        // An index at or past the end leaves the field blank, so callActivity then does nothing;
        // e.g. with 3 names and index 3 the text is empty.
        String activityName = "";
        if (_activities != null && _activityIndex < _activities.length)
            activityName = _activities[_activityIndex];
        TextView textViewActivity = findViewById(R.id.editViewActivity);
        textViewActivity.setText(activityName);
    }

    /**
     * Builds text from the version-name resource, versionName, the build resource and a short
     * date-time. The build time is the timestamp of the classes.dex entry inside the installed
     * package file. Any failure, including a missing entry where ze is null, is printed and yields
     * an empty string.
     */
    public String getVersionInfo() {
        String ret = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            ApplicationInfo ai = manager.getApplicationInfo(this.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            zf.close();
            DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String buildDate = sdf.format(new Date(time));
            ret = getString(R.string.string_ver) + " " + info.versionName + getString(R.string.string_build) + " " + buildDate;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //returns from last established activity
        super.onActivityResult(requestCode, resultCode, data);
        // 54321 is the request code that callActivity passes to startActivityForResult, so only
        // returns from activities launched here advance the list.
        if (requestCode == 54321) {
            //go to the next activity, if any
            _activityIndex++;
            setActivityName();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_debug_main);
        updateVersionText();

        // Loads the names only once per process; later creations reuse the cached names and keep
        // the current index.
        if (_activities == null) {
            //loadActivityNames
            ActivityEnumerator enumerator = new ActivityEnumerator();
            _activities = enumerator.enumerateActivities();
            _activityIndex = 0;
        }
        setActivityName();
        //setup events
        Button buttonPrev = findViewById(R.id.buttonPrev);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_activityIndex > 0) {
                    _activityIndex--;
                }
                setActivityName();
            }
        });

        Button buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the index reach length, one past the last name, but not go beyond it, so
                // repeated Next presses end on a blank name.
                if (_activityIndex < _activities.length) {
                    _activityIndex++;
                }
                setActivityName();
            }
        });

        Button buttonRunActivity = findViewById(R.id.buttonRunActivity);
        buttonRunActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity();
            }
        });

    }

    public void callActivity() {
        TextView textViewActivity = findViewById(R.id.editViewActivity);
        // Launches whatever class name the field currently shows. It must be a fully qualified
        // name that Class.forName can resolve, and an empty field is ignored.
        String activityName = textViewActivity.getText().toString();
        if (activityName == null || activityName.length() == 0)
            return;
        try {
            Class cls = Class.forName(activityName);
            Intent intent = new Intent(this, cls);
            startActivityForResult(intent, 54321);
        }
        catch (ClassNotFoundException e) {
            showToastLong("Class not found!");
        }
    }

}
