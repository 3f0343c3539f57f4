/*
 * Lets the user pick a design point P1 through a point-selection screen and survey a second point
 * P2 with RTK, then return to the caller with RESULT_OK or RESULT_CANCELED. Both points live in
 * the static project held by QuickGrid1Activity, so they survive between screens, and that project
 * is created here if it is still null. The survey finishes through a status listener that stores
 * P2 and refreshes the display on the UI thread. Next is enabled only once P1 and P2 are both set.
 * onCreate must run before onResume, because onResume uses the surveying object without a null
 * check.
 */
package com.eldenia.survey.quickgrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPoint2ListAdapter;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveyStatusChangeListener;
import com.eldenia.survey.SurveyingRTK;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.MapItem;

public class QuickGridIdenticalPointActivity extends JavadActivity {
	public SurveyingRTK	_surveying;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_quick_grid_identical_point);
		// The surveying object is built only once per instance and is started without its service.
		if (_surveying == null) {
			_surveying = new SurveyingRTK(this, false /* startService */);
			_surveying.onCreate(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if( _surveying != null )
			_surveying.closeActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		_surveying.onResume();
		// Creating the shared project here lets every later read of _sp1 and _sp2 skip a null
		// check on the project itself.
		if( QuickGrid1Activity._project == null )
			QuickGrid1Activity._project = new QuickGridProject();

		View buttonFab = findViewById(R.id.buttonActionFab);
		if( buttonFab != null )
			buttonFab.setVisibility(View.GONE);
		buttonFab = findViewById(R.id.buttonEventFab);
		if( buttonFab != null )
			buttonFab.setVisibility(View.GONE);

		// Redraws P1 from the shared project, so a point chosen on an earlier visit is shown again
		// after resume.
		setSelectedPointNameAndCoordinates();
		setSelectPoint1Listener();
		Button button = (Button)findViewById(R.id.buttonSurvey);
		if( button != null )
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// This only starts the static survey; the result arrives later through
					// SurveyStoppedOK in the listener below.
					_surveying.onButtonStaticClicked();
				}
			});
		button = (Button)findViewById(R.id.buttonNext);
		if( button != null )
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The surveying session is closed before finishing so it is released whichever
					// button ends the screen.
					closeActivity();
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);
					finish();
				}
			});
		button = (Button)findViewById(R.id.buttonCancel);
		if( button != null )
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					closeActivity();
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED,returnIntent);
					finish();
				}
			});
		// Of these callbacks, only SurveyStoppedOK does any work; the others are left empty on
		// purpose.
		_surveying.setSecondSurveyStatusListener( new SurveyStatusChangeListener() {

			@Override
			public void SurveyStartingError(int error) {}

			@Override
			public void SurveyStarting() {}

			@Override
			public void SurveyStoppingError(int error) {}

			@Override
			public void SurveyStopping() {}

			@Override
			public void SurveyStartedOK() {}

			@Override
			public void SurveyStoppedOK()
			{
				// Copies name, comment, code, a cloned coordinate and database id from the last
				// surveyed object into a new point whose source is tagged SURVEY.
				SurveyModel sm = SurveyModel.getInstance();
				MapItem mapItem = sm.getLastSurveyedObject();
				SelectedPoint sp;
				sp = new SelectedPoint();
				sp.dataSource = new SelectPointDataSource("SURVEY",SelectPointDataSource.DataSourceType.SURVEY);
				sp.name = mapItem.getName();
				sp.description = mapItem.getComment();
				sp.code = mapItem.getCode();
				sp.setCooordinate(mapItem.getCoordinateClone());
				sp.uniqueId = mapItem.getDbId();
				QuickGrid1Activity._project._sp2 = sp;
				// The callback can arrive off the UI thread, so P2 is stored first and the view
				// update is posted to the UI thread.
				QuickGridIdenticalPointActivity.this.runOnUiThread( new Runnable() {
					public void run()
					{
						Coordinate c = QuickGrid1Activity._project._sp2.getCoordinateClone();
						ConvertAndFormat caf = ConvertAndFormat.getInstance();
						// Converts a clone of P2 to the current working system before formatting;
						// the loop reads exactly three names and values, so both arrays need at
						// least three entries.
						caf.toCWS(c);
						String[] csn = caf.getLongCoordinateNamesForCS(c.csid);
						String[] cvs = caf.coordinateToStrings(c);
						String str = __("Survey Coords:\n");
						for( int i = 0; i < 3; i++ )
						{
							str += csn[i] + "\t:\t" + cvs[i] + "\n";
						}
						((TextView)findViewById(R.id.textSurveyCoordinates)).setText( str );
						updateNextButtonEnability();
					}
				});
			}

			@Override
			public void SurveyNameUpdated() {
			}
		});

		updateNextButtonEnability();
	}

	public void selectP1(SelectedPoint sp) {
		QuickGrid1Activity._project._sp1 = sp;
		setSelectedPointNameAndCoordinates();
	}

	public void setSelectPoint1Listener() {
		Button buttonP1 = (Button) findViewById(R.id.buttonP1);
		buttonP1.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The current P1 name, or an empty string when there is none, goes to the
						// list adapter before the picker opens.
						String prevPointName = "";
						SelectedPoint sp1 = QuickGrid1Activity._project._sp1;
						if (sp1 != null && sp1.name != null) {
							prevPointName = sp1.name;
						}
						SelectPoint2ListAdapter.setSelectedPointName(prevPointName);
						Intent intent = new Intent(QuickGridIdenticalPointActivity.this, SelectPoint2Activity.class);
						intent.putExtra("Title", __("Select Design"));
						intent.putExtra("SelectMode", "DESIGN");
						intent.putExtra("SelectedCS",
								ConvertAndFormat.getInstance().getCWS().csid.toString());
						if( sp1 != null && sp1.name != null )
							intent.putExtra("SelectedPointName", sp1.name);
						// Request code 17 is the one onActivityResult matches to take the picked
						// point as P1.
						startActivityForResult(intent, 17);
					}});
	}

	public void setSelectedPointNameAndCoordinates() {
		SelectedPoint sp = QuickGrid1Activity._project._sp1;
		// With no P1 there is nothing to show, and the labels keep their layout text.
		if( sp == null )
			return;
		Coordinate coordinate = sp.getCooordinate();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// If conversion to the working grid fails, only a toast is shown and the P1 labels and
		// Next button stay as they were.
		if (caf.toCWSGrid(coordinate)) {
			// Stores the converted coordinate back, so P1 is kept in grid form from here on.
			sp.setCooordinate(coordinate);
			String coordinateFs[] = caf.coordinateToStrings(coordinate);
			String coordinateNames[] = caf.getShortCoordinateNamesForCS(coordinate.csid);
			// Produces three "name:value" lines, one per coordinate axis.
			String textCoordinates = String.format("%1$s:%2$s\n%3$s:%4$s\n%5$s:%6$s",
					coordinateNames[0], coordinateFs[0],
					coordinateNames[1], coordinateFs[1],
					coordinateNames[2], coordinateFs[2]);
			TextView textCoordinatesTextView = (TextView) findViewById(R.id.textP1);
			textCoordinatesTextView.setText(textCoordinates);

			Button buttonP1 = (Button) findViewById(R.id.buttonP1);
			String buttonP1Text = String.format("P1\n%1$s\n%2$s",
					SelectPointDataSource.typeToString(sp.dataSource.type),
					sp.name);
			buttonP1.setText(buttonP1Text);

			QuickGrid1Activity._project._sp1 = sp;
			updateNextButtonEnability();
		} else {
			Toast.makeText(this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
		}
	}

	public void updateNextButtonEnability() {
		// Next depends only on both points being non-null, not on their values.
		boolean enabled = QuickGrid1Activity._project._sp1 != null &&
				QuickGrid1Activity._project._sp2 != null;
		Button button = (Button)findViewById(R.id.buttonNext);
		button.setEnabled(enabled);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode ) {
			case 17 : {
				if (resultCode == RESULT_OK) {
					// A cancelled pick leaves P1 unchanged; on success the point is read from a
					// static getter of the picker, not from the intent.
					selectP1(SelectPoint2Activity.getSelectedPoint());
				}
				break;
			}
		}
	}

	@Override
	public void closeActivity(){
		_surveying.closeActivity();
	}
}
