/*
 * Shows the hybrid RTK results handed over in the launching intent and saves the ones the user
 * selects. onResume fills the list from the "FileNames" extra and wires the Save and Cancel
 * buttons. Save calls saveResults, which writes each selected report file and copies the result
 * coordinate, solution type and RMS values into the matching survey point in JobDB. Leaving by
 * Save, by Cancel or by the home button returns RESULT_OK with ReturnBack=yes.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class DPOSProcessHybridRTKResultActivity extends JavadActivity {
	/**
	 * Raw list of HybridRTKItem objects, shared by the list adapter and saveResults.
	 */
	public ArrayList _items;
	public String _json;
	
	@Override
	public void closeActivity() {
		super.closeActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_process_hybrid_rtk_result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle presses on the action bar app icon
	    switch (item.getItemId())
	    {
	        // Unlike the two buttons, this path returns the launching intent itself, with
	        // ReturnBack added to it.
	        case android.R.id.home:
	        {
				closeActivity();

	        	//Go to the previous activity
				Intent data = getIntent();
				data.putExtra("ReturnBack", "yes");
				setResult(RESULT_OK, data);
				finish();

				return true;
	        }

	    }
	   
		return super.onOptionsItemSelected(item);
	}

	@Override 
    public void onResume() { 
    	super.onResume();    // Always call the superclass method first

		//The intent carries a list of files.
		Intent data = getIntent();
		if (data.hasExtra("FileNames")) {
			try {
				_items = (ArrayList)data.getSerializableExtra("FileNames");
				// Removing the extra means a later resume does not rebuild the adapter, and the
				// list and its selections stay as they are.
				data.removeExtra("FileNames");
				HybridRTKResultListAdapter la = new HybridRTKResultListAdapter(this, _items);
				ListView lv = (ListView) findViewById(R.id.listView1);
				lv.setAdapter(la);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Falls back to "" when there is no Result extra.
		if (data.hasExtra("Result"))
			_json = getIntent().getStringExtra("Result");
		else
			_json = "";

		// Set button
		Button buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result keeps the screen open so the user can retry or cancel.
				boolean res = saveResults();
				if (res) {
					Toast.makeText(DPOSProcessHybridRTKResultActivity.this, 
							__("HybridRTK is over"),
							Toast.LENGTH_SHORT).show();
					
					//Go to the previous activity
					Intent data = new Intent();
					data.putExtra("ReturnBack", "yes");
					setResult(RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(DPOSProcessHybridRTKResultActivity.this, 
							__("HybridRTK saved with errors"),
							Toast.LENGTH_SHORT).show();
				}
			}});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonSave);

		// Cancel button
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Go to the previous activity
				Intent data = new Intent();
				data.putExtra("ReturnBack", "yes");
				setResult(RESULT_OK, data);
				finish();
			}});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);
	}

	/**
	 * Returns false only when a selected item with an existing file has no coordinate. Such an
	 * item still gets its report written, and the loop moves on to the other items.
	 */
	public boolean saveResults() {
		JobDB db = JobDB.getInstance();
		boolean res = true;

		for (Object oitem : _items) {
			HybridRTKItem item = (HybridRTKItem)oitem;
			// Items that are unselected, or whose source file is missing, are skipped without
			// changing the result.
			if (item.isSelected() && item.fullName != null && item.fullName.exists()) {
				Coordinate coordinateWGS84 = item.coordinate;
				
				//Save text report to file
				String text = item.report;
				if (text != null && text.length() > 0) {
					File file = OPUSProcessFile.getResultFile(item.fullName, OPUSProcessFile.ProcessType.DPOS);
					// An old result file is deleted before the new report is saved.
					if (file.exists())
						FileFunctions.deleteFile(file);
					TextFile.saveTextFile(file, item.report);
				}
				
				if (coordinateWGS84 != null) {
					// toWGS84 works on a clone so the item's own coordinate is not changed.
					Coordinate coordinateOrigin = coordinateWGS84.clone();
					ConvertAndFormat.getInstance().toWGS84(coordinateOrigin);
	
					//Obtain next object
					SurveyObject sobject = db.findSurveyPointByHybridRTKFilename(item.fullName.getName());
					// The point is looked up by bare file name, and only objects of type
					// OBJECT_POINT are updated.
					if (sobject != null && sobject.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
						//Mark object as accepted and set coordinates
						SurveyPoint spoint = (SurveyPoint)sobject;
						spoint.accepted_epoch_count = 1;
						Coordinate localCoordinate = spoint.position.getCoordinateLatLon();
						// Keeps the point's current position as its origin before it is
						// overwritten, but only the first time, so a later save does not replace
						// the stored origin.
						if (localCoordinate != null && !spoint.position.isHasOriginCoordinate()) {
							//Set "origin" for pending point
							spoint.position.setOriginLatLonHgt(localCoordinate.lat(), 
															  localCoordinate.lon(), 
															  localCoordinate.alt());
						}
						
						//Set WGS-84 coordinate for hybridRTK result
						spoint.position.setLatLonHgt(coordinateOrigin.lat(), 
													 coordinateOrigin.lon(), 
													 coordinateOrigin.alt());
						
						spoint.position.hasNEH = false;
	
						// 4 = fixed, 3 = float solution
						spoint.position.solution_type = item.isFixed ? 4 : 3;
						
						//Set statistics
						if (item.hasRMS) {
							// Horizontal RMS combines north and east errors, for example rms_n
							// 0.03 and rms_e 0.04 give sqrt(0.0009 + 0.0016) = 0.05.
							spoint.position.rms_h = Math.sqrt((item.rms_n * item.rms_n) + (item.rms_e * item.rms_e));
							spoint.position.rms_v = item.rms_h;
						}
					    									
						//Mark as accepted
						spoint.hybridRTKStatus = 1;
	
						//Save report and mark as accepted
						db.updateSurveyPoint(spoint.getName(), spoint);
					}
					
				} else {
					res = false;
				}
			}
		}
		return res;
	}
}
