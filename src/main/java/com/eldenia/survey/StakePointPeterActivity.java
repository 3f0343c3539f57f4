/*
 * Lets the user choose a stakeout target, either by picking an existing point (from the point
 * list, the map or a staking list) or by typing coordinates, and keeps it as the target in the
 * shared SurveySettings singleton. onResume wires the method spinner and buttons, then fills the
 * ID, coordinate and description fields from the stored target. Pickers are started for results
 * under code 425 (a point) or 427 (a staking list); a picked point is converted to the CWS grid
 * before it becomes the target. On OK the edited fields are written back as the target and the
 * settings are persisted before the activity finishes. Name and description edits also go straight
 * into the stored target through field listeners.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectComplexObjectActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.gui.ComplexObjectPolygonActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.selectpoint.IAddComplexObject;

import java.io.Serializable;

public class StakePointPeterActivity extends JavadActivity {
	/**
	 * Current target coordinate: set from a picked point in onActivityResult, from
	 * getCoordinateClone in setTargetCoordinatesToControls, and from the parsed field text in
	 * saveControlsToSettings, where its csid also chooses the CS for parsing.
	 */
	public Coordinate _coordinate;
	/**
	 * Target point shown in the fields; created on demand in saveControlsToSettings when nothing
	 * was picked, as with typed coordinates.
	 */
	public SelectedPoint _sp;
	public boolean _shouldSave = true;
	
	/**
	 * Read from the launching intent's "InitMap" extra in onResume and handed on to every picker
	 * under the same key.
	 */
	public boolean _initMap = true;
	
	/**
	 * Copies the fields into the target before persisting, so saveSettings writes the values just
	 * stored rather than older ones.
	 */
	@Override
	public void closeActivity() {
		String pointIdT = ((EditText) findViewById(R.id.editPointID)).getText().toString();
		String desc = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
		saveControlsToSettings();
		SurveySettings.getInstance().saveSettings(this);
	}
	
	/**
	 * Opens the point picker in POINTLIST mode only when a staking list is set. StartAddToList
	 * carries the list's dbid only when JobDB returns the list with a non-null, empty vertex list,
	 * otherwise 0: a new list with no points passes its dbid, a list with 5 points passes 0.
	 */
	public void editStakingList() {
		SurveySettings sursettings = SurveySettings.getInstance();
		if(sursettings._target_point_list != null){
			VSComplexObject newp = JobDB.getInstance().findComplexObjectById(sursettings._target_point_list.dbid);
			long ldbid = 0;
			if(newp != null && newp.vertices != null && newp.vertices.size() == 0){
				ldbid = newp.dbid;
			}
			
			// The result comes back under 425 and takes the same path as the other point pickers.
			Intent intent = new Intent(this, SelectPoint2Activity.class);
			intent.putExtra("SelectOnly", "yes"); //here we only want to select the point
			// The prefill name falls back to an empty string, while the displayed selected name
			// below falls back to "---".
			intent.putExtra("PointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:""));
			intent.putExtra("SelectedPointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:"---"));
			intent.putExtra("SelectMode", "POINTLIST");
			intent.putExtra("SelectedDataSource", (sursettings._target_point_list!=null?sursettings._target_point_list.name:"---"));
			intent.putExtra("InitMap", _initMap);
			intent.putExtra("StartAddToList", ldbid);
			startActivityForResult(intent, 425);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 425 and 426 share the point-result handling; 427 is the staking-list chooser.
		switch (requestCode) {
		case 425:
		case 426:
			if(resultCode == RESULT_OK){
				// For every 425 launch, including those of SelectPointActivityIdenticalPoints, the
				// point is read from SelectPoint2Activity.getSelectedPoint().
				if(requestCode == 425){ //ok means the point was selected
					_sp = SelectPoint2Activity.getSelectedPoint();
				}else if(requestCode == 426){
					return;
				}
				// A null point yields a null coordinate, which short-circuits before toCWSGrid and
				// takes the error branch; otherwise toCWSGrid's boolean decides the branch and the
				// same coordinate object is then stored on the point.
				_coordinate = _sp != null?_sp.getCooordinate():null;
				//in case convert to cws
				if(_coordinate == null || !ConvertAndFormat.getInstance().toCWSGrid(_coordinate)){
					Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();;
					// On failure the result is marked cancelled, the activity stays open and the
					// stored target is left as it was.
					setResult(RESULT_CANCELED);
				}else{
					// The coordinate is put back on the point before it becomes the target, and
					// the fields are then refilled from settings.
					_sp.setCooordinate(_coordinate);
					SurveySettings.getInstance().setTarget(_sp);
					setTargetCoordinatesToControls();
					setResult(resultCode);
				}
			}
			// A cancelled picker is passed through as this activity's result and keeps the
			// previous target.
			if(resultCode == RESULT_CANCELED){
				setResult(resultCode);
			}
			break;
		case 427: //Staking list name
			if(resultCode == RESULT_OK){
				SelectedPoint sp = SelectComplexObjectActivity.getSelectedPoint();
				// A zero uniqueId is treated as nothing picked.
				if(sp != null && sp.uniqueId != 0){
					ComplexMapItem vso = JobDB.getInstance().getComplexById((int) sp.uniqueId);
					// Only a VSComplexObject is accepted as a staking list; any other complex item
					// is ignored without a message.
					if(vso != null && vso instanceof VSComplexObject){
						SurveySettings sursettings = SurveySettings.getInstance();
						sursettings._target_point_list = (VSComplexObject) vso;
						// Persisted at once, so the list choice survives even if the user leaves
						// without pressing OK.
						sursettings.saveSettings(this);
						this.updateStakingListName();
						
						// Chains straight into the point picker for the new list, so choosing a
						// list leads on to choosing a point.
						editStakingList();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stake_points_peter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read on every resume, so a new intent value takes effect each time.
		_initMap = getIntent().getBooleanExtra("InitMap", true);
		
		SurveySettings settings = SurveySettings.getInstance();
		
		updateControlEnabilityDependsOnMethod();
		
		Spinner spinner = ((Spinner) findViewById(R.id.spinnerMethod));
		// Position 1 means ENTERED_COORDINATES and position 0 covers every other method, so a
		// stored EXISTING_POINT selects 0.
		spinner.setSelection(settings._stakeoutPointMethod!=SurveySettings.StakeoutPointMethod.ENTERED_COORDINATES?0:1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each change is written straight into settings and the point layout's visibility
				// is updated to match.
				SurveySettings.getInstance()._stakeoutPointMethod = pos==1?SurveySettings.StakeoutPointMethod.ENTERED_COORDINATES:SurveySettings.StakeoutPointMethod.EXISTING_POINT;
				updateControlEnabilityDependsOnMethod();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Each button is looked up with a null check, so a layout may leave it out.
		Button button = (Button) findViewById(R.id.buttonSelectFromPointList);
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveySettings sursettings = SurveySettings.getInstance();
					// Static project and identical-point state in SelectPoint2Activity is reset
					// with nulls before the picker opens.
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intent = new Intent(StakePointPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes"); //here we only want to select the point
					intent.putExtra("SelectType", "design"); //select design/control/peg points, but not design lines, etc.
					intent.putExtra("PointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:""));
					// The picker receives the current CWS id as a string.
					intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					intent.putExtra("SelectedPointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:"---"));
					intent.putExtra("SelectMode", "TARGET");
					intent.putExtra("InitMap", _initMap);
					startActivityForResult(intent, 425);
				}
			});
		}
		
		button = (Button) findViewById(R.id.buttonSelectFromMap);
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveySettings sursettings = SurveySettings.getInstance();
					//use the map
					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intent = new Intent(StakePointPeterActivity.this, SelectPointActivityIdenticalPoints.class);
					intent.putExtra("SelectOnly", "yes"); //here we only want to select the point
					intent.putExtra("SelectType", "design"); //select design/control/peg points, but not design lines, etc.
					intent.putExtra("PointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:""));
					intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
					intent.putExtra("SelectedPointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:"---"));
					intent.putExtra("SelectMode", "TARGET");
					intent.putExtra("InitMap", _initMap);
					// Differs from the point-list button only by this ShowMap extra.
					intent.putExtra("ShowMap", true);
					startActivityForResult(intent, 425);
				}
			});
		}
		
		button = (Button) findViewById(R.id.buttonEditNewStakingList);
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectStakingList();
				}
			});
		}
		
		// Goes straight to the list's points when a list with a nonzero dbid is set; otherwise
		// asks for a list first, after which the 427 result calls editStakingList.
		button = (Button) findViewById(R.id.buttonSelectFromStakingList);
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveySettings sursettings = SurveySettings.getInstance();
					if(sursettings._target_point_list != null && sursettings._target_point_list.dbid != 0){
						selectStakingListPoints();
					}else{
						selectStakingList();
					}
				}
			});
		}
		
		// The staking list label and fields are refreshed from settings on every resume.
		updateStakingListName();
		
		setTargetCoordinatesToControls();
		
		updateDirectionControls();
		
		// Unlike the others this button has no null check, so the layout must contain it.
		Button butt = (Button) findViewById(R.id.buttonSettiings);
		butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStakeoutSettings();
			}
		});
		

		button = (Button) findViewById(R.id.buttonOK);
		if(button != null){
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        _shouldSave = true;

					Intent nwIntent = new Intent();
					// The result is set before finish so the caller receives RESULT_OK;
					// closeActivity stores the fields first.
					setResult(RESULT_OK, nwIntent);
					closeActivity();
					finish();
				}
			});
		}
		
	}
	
	/**
	 * Rebuilds the target from the fields: the method from the spinner, the coordinate parsed from
	 * the N, E and H texts, plus the name and description.
	 */
	public void saveControlsToSettings(){
		ConvertAndFormat crdf = ConvertAndFormat.getInstance();
		SurveySettings sursettings = SurveySettings.getInstance();
			
			sursettings._stakeoutPointMethod = ((Spinner) findViewById(R.id.spinnerMethod)).getSelectedItemPosition()==1?SurveySettings.StakeoutPointMethod.ENTERED_COORDINATES:SurveySettings.StakeoutPointMethod.EXISTING_POINT;
			
			String pointId = ((EditText) findViewById(R.id.editPointID)).getText().toString();
			String pointC[] = new String[3];
			EditText ets[] = {(EditText) findViewById(R.id.editPointN),(EditText) findViewById(R.id.editPointE),(EditText) findViewById(R.id.editPointH)};
			String pointDescription = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
			pointC[0] = ets[0].getText().toString();
			pointC[1] = ets[1].getText().toString();
			pointC[2] = ets[2].getText().toString();
			// Keeps the csid of the current coordinate when there is one, otherwise falls back to
			// the CWS id.
			CSGUID csid = _coordinate != null && _coordinate.csid != null ? _coordinate.csid:crdf.getCWSID();
			_coordinate = crdf.stringsToCoordinate(pointC, csid);
			
			// A new point is made only when none was picked, as when coordinates are typed in.
			if(_sp == null)
				_sp = new SelectedPoint();
			_sp.setCooordinate(_coordinate);
			_sp.name = pointId;
			_sp.description = pointDescription;
			sursettings.setTarget(_sp);
			
				// Records stake point as the current survey button.
				sursettings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
	}
	
	public void selectStakingList() {

		// Static listener that lets the chooser's add action open ComplexObjectPolygonActivity for
		// a new object of the requested type; it is started without a result, so it never reaches
		// onActivityResult.
		SelectComplexObjectActivity.setSurveyPointListener(new IAddComplexObject(){

			@Override
			public void addComplexObject(Activity activity, String objectType) {
				//just create new item and show
				Intent intent = new Intent(activity, ComplexObjectPolygonActivity.class);
				intent.putExtra("IsNewPoint", true);
				intent.putExtra("ObjectType", objectType);
				activity.startActivity(intent);
			}});

		SurveySettings sursettings = SurveySettings.getInstance();
		Intent intent = new Intent(this, SelectComplexObjectActivity.class);
		intent.putExtra("SelectOnly", "yes");
		intent.putExtra("SelectType", "POINT_LIST");
		intent.putExtra("SelectMode", "TARGET");
		// Holds the list dbid as a Long or the string "---" when no list is set; the Serializable
		// cast lets both types use one putExtra overload.
		intent.putExtra("SelectedPointListId", (sursettings._target_point_list!=null?(Serializable) Long.valueOf(sursettings._target_point_list.dbid):"---"));
		intent.putExtra("InitMap", _initMap);

		startActivityForResult(intent, 427);
		
	}

	/**
	 * Like editStakingList, but without the list null check or the StartAddToList extra.
	 */
	public void selectStakingListPoints(){
		SurveySettings sursettings = SurveySettings.getInstance();
		
		Intent intent = new Intent(this, SelectPoint2Activity.class);
		intent.putExtra("SelectOnly", "yes"); //here we only want to select the point
		intent.putExtra("PointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:""));
		intent.putExtra("SelectedPointName", (sursettings.getTarget()!=null?sursettings.getTarget().name:"---"));
		intent.putExtra("SelectMode", "POINTLIST");
		intent.putExtra("SelectedDataSource", (sursettings._target_point_list!=null?sursettings._target_point_list.name:"---"));
		intent.putExtra("InitMap", _initMap);
		startActivityForResult(intent, 425);
	}

	public void setTargetCoordinatesToControls(){
		SurveySettings sursettings = SurveySettings.getInstance();
		EditText tet = (EditText) findViewById(R.id.editPointID);
		// The name is overwritten only when the target has a non-empty name, so otherwise the
		// field text is left alone.
		if(sursettings != null && sursettings.getTarget() != null && sursettings.getTarget().name != null && sursettings.getTarget().name.length() > 0){
				tet.setText(sursettings.getTarget().name);
		}
		// Done or Next commits the name; returning false lets the keyboard's default action still
		// run.
		tet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
		        	String name = v.getText().toString();
		        	stationNameChanged(name);
		        }
		        return false;
		    }
		});
		// Losing focus commits the name as well, covering edits that end without Done or Next.
		tet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	String antenna = ((TextView) v).getText().toString();
		        	stationNameChanged(antenna);
		        }
		    }
		});
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// With no target the labels use the CWS names and the values stay blank.
		String coordinate_names[] = cf.getCWSLongCoordinateNames();
		String coordinate_s[] = new String[]{"","",""};
		if(sursettings != null && sursettings.getTarget() != null && sursettings.getTarget().getCoordinateClone() != null){
			_sp = sursettings.getTarget();
			// The coordinate from getCoordinateClone is passed through toCWS before formatting,
			// and the labels are taken for its resulting csid.
			_coordinate = _sp.getCoordinateClone(); 
			cf.toCWS(_coordinate); //in case different CS
			coordinate_names = cf.getLongCoordinateNamesForCS(_coordinate.csid);
			coordinate_s = cf.coordinateToStrings(_coordinate);
		}
		// _sp may still hold an earlier point even when settings has no target, and its name then
		// fills the field.
		if(_sp != null && _sp.name != null && _sp.name.length() > 0){
			tet.setText(_sp.name);
		}
		TextView tv = (TextView) findViewById(R.id.textPointN);
		// Length checks guard against a CS with fewer than three coordinate names.
		if(tv != null && coordinate_names != null && coordinate_names.length > 0)
			tv.setText(coordinate_names[0]);
		tv = (TextView) findViewById(R.id.textPointE);
		if(tv != null && coordinate_names != null && coordinate_names.length > 1)
			tv.setText(coordinate_names[1]);
		tv = (TextView) findViewById(R.id.textPointH);
		if(tv != null && coordinate_names != null && coordinate_names.length > 2)
			tv.setText(coordinate_names[2]);
		
		EditText ets[] = {(EditText) findViewById(R.id.editPointN),(EditText) findViewById(R.id.editPointE),(EditText) findViewById(R.id.editPointH)};
		if(ets[0] != null && coordinate_s != null && coordinate_s.length > 0){
			ets[0].setText(coordinate_s[0]);
		}
		if(ets[1] != null && coordinate_s != null && coordinate_s.length > 1){
			ets[1].setText(coordinate_s[1]);
		}
		if(ets[2] != null && coordinate_s != null && coordinate_s.length > 2){
			ets[2].setText(coordinate_s[2]);
		}
		
		EditText ettxtDescription = (EditText) findViewById(R.id.editPointDescription);
		if(sursettings != null && _sp != null && _sp.description != null)
			ettxtDescription.setText(_sp.description);
		// Description edits are committed the same way as the name, on Done, Next or loss of
		// focus.
		ettxtDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
		        	String mm = v.getText().toString();
		        	stationDescriptionChanged(mm);
		        }
		        return false;
		    }
		});
		ettxtDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	String antenna = ((TextView) v).getText().toString();
		        	stationDescriptionChanged(antenna);
		        }
		    }
		});
		
	}
	
	/**
	 * A GNSS receiver opens StakeoutSettingsActivity2, any other device
	 * TSStakeoutSettingsActivity; neither is started for a result.
	 */
	public void showStakeoutSettings(){
		Intent intent;
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
			intent = new Intent(this, StakeoutSettingsActivity2.class);
		else
			intent = new Intent(this, TSStakeoutSettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the current list's name behind a translated prefix, or an empty label when no list is
	 * set.
	 */
	public void updateStakingListName() {
		final String def = getString(R.string.string_select_from_staking_list);
		SurveySettings sursettings = SurveySettings.getInstance();
		final String text = sursettings._target_point_list != null ? sursettings._target_point_list.name:null;
		
		TextView view = (TextView) findViewById(R.id.textCurrentStakingList);
		if(view != null)
			view.setText(sursettings._target_point_list != null ? __("Cur.Stake List: ")+(sursettings._target_point_list.name):"");
		
	}

	/**
	 * Unlike the name, an empty description is accepted and stored. A target is created if none
	 * exists.
	 */
	public void stationDescriptionChanged(String text){
		if(text == null)
			return;
		SurveySettings sursettings = SurveySettings.getInstance();
		if(sursettings.getTarget() == null)
			sursettings.setTarget(new SelectedPoint());
		sursettings.getTarget().description = text;
	}
	
	
	
	/**
	 * Empty text is ignored, so clearing the field never blanks the stored name.
	 */
	public void stationNameChanged(String text){
		if(text == null || text.length() == 0)
			return;
		SurveySettings sursettings = SurveySettings.getInstance();
		if(sursettings.getTarget() == null)
			sursettings.setTarget(new SelectedPoint());
		sursettings.getTarget().name = text;
	}
	
	public void updateDirectionControls(){
	}

	public void updateControlEnabilityDependsOnMethod(){
		// For entered coordinates the selected-point layout is GONE, which also frees its space;
		// for other methods it is visible.
		findViewById(R.id.layoutPointSelected).setVisibility(SurveySettings.getInstance()._stakeoutPointMethod==SurveySettings.StakeoutPointMethod.ENTERED_COORDINATES?View.GONE:View.VISIBLE);
	}

}
