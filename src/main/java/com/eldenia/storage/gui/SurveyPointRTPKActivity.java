/*
 * Shows the RTPK text stored with one survey point in an edit box. The point's dbid arrives as the
 * "SurveyPointDbid" intent extra, and a missing or empty extra, a failed lookup, or an object that
 * is not a point leaves the box empty.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;

public class SurveyPointRTPKActivity extends JavadActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.activity_point_rtpk);

		Intent intent = getIntent();
		String dbid = null;
        if(intent.hasExtra("SurveyPointDbid"))
        	dbid = intent.getStringExtra("SurveyPointDbid");
        String RTPK = "";
        if(dbid!=null && dbid.length()>0) {
	        JobDB jobDB = JobDB.getInstance();
	        SurveyObject object = jobDB.findSurveyPoint(dbid);
	        if(object!=null && object.objectType == SurveyObject.EObjectType.OBJECT_POINT)
	        	RTPK = ((SurveyPoint) object).RTPK;
        }
        EditText editbox_rtpk = findViewById(R.id.editRTPK);
        // Windows-style line breaks become plain newlines before display.
        RTPK = RTPK.replace("\r\n", "\n");
        editbox_rtpk.setText(RTPK);
    }
}
