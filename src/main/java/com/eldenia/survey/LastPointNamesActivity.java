/*
 * Shows the recently used point names from JobDB in a plain ListView and stores the one the user
 * taps. The list is rebuilt in onResume, so names changed elsewhere appear on return. A tap writes
 * the name to SurveySettings._pointName and to JobDB as either the last trajectory name or the
 * last point name, depending on the survey button, and then navigates up.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;

public class LastPointNamesActivity extends JavadActivity {
     public String[] _lastNames;
    @Override
    public void closeActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_last_names);
     }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu, R.menu.antenna);
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       return super.onOptionsItemSelected(item);
    }




    @Override
    public void onResume() {
        super.onResume();
        updateTable();
    }

    public void updateTable() {
        String[] lastNames=JobDB.getInstance().getLastNames();

        // A null result leaves any previously set adapter and the _lastNames field as they were.
        if(lastNames==null) return;
        // Kept in a field so the click listener indexes the same array the adapter displays.
        _lastNames=lastNames;
        ListView listView=(ListView)findViewById(R.id.listview);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lastNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a null array or a position outside it before reading a name.
                if( _lastNames!=null && position>=0 && position<_lastNames.length) {

                    String name=_lastNames[position];
                    SurveySettings.getInstance()._pointName=name;

                    JobDB db= JobDB.getInstance();

                    // Trajectory and fast-trajectory modes record a trajectory name, and all
                    // others record a point name.
                    if(SurveySettings.getInstance()._surveyButton== SurveySettings.SurveyButton.TRAJECTORY ||
                            SurveySettings.getInstance()._surveyButton== SurveySettings.SurveyButton.FAST_TRAJECTORY) {
                        db.setLastTrajectoryName(name);



                    }else{
                        db.setLastPointName(name);
                    }

                    closeActivity();
                    // Returns to the parent activity rather than just finishing this one.
                    navigateUpFromSameTask();
                }
            }
        });
    }


}
