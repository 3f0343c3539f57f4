/*
 * Fragment base with helpers that colour, fade and show or hide survey and stakeout controls
 * according to SurveySettings. Views are looked up in the host activity's whole hierarchy, so any
 * of them may be absent and each is null-checked. showOrHideNameViewDescription is the combined
 * entry point: it sets the status bar, then the text and background colours, then the visibility
 * of the name, description and code views.
 */
package com.eldenia.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadActivity;

public class BaseSurveyStakeoutFragmentWithMapAndImport extends Fragment {

	/**
	 * Searches the activity rather than this fragment's own view, and returns null when the
	 * fragment is not attached.
	 */
	public View findViewById(int id) {
		if (getActivity() != null) 
			return getActivity().findViewById(id);
		
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean 	onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setStatusBarTextColorDependsOnMap(JavadActivity activity) {
		activity.isSmallScreen();
		activity.isMiddleScreen();
		activity.isSmarthoneScreen();
		
		StatusBarUpdater statusBarUpdater = StatusBarUpdater.getInstance();

		// Marks the status bar as being over the map and gives it the same text colour as the
		// controls.
		statusBarUpdater.setIsOnMap(true);
		
		statusBarUpdater.setStatusBarTextColor(textColorForControls());
	}
	
	
	public void setTextControlsDependsOnMap() {
		// One settings colour is applied to the time, epochs and coordinates texts and then to the
		// N, E and H coordinate texts.
		int textColorForControlsNFG = textColorForControls();
		textColorForEdits();
		
		TextView textTime = (TextView)findViewById(R.id.textTime);
		TextView textEpochs = (TextView)findViewById(R.id.textEpochs);
		TextView textCoordinates = (TextView)findViewById(R.id.textCoordinates);
		
		if (textTime != null)
			textTime.setTextColor(textColorForControlsNFG);
		
		if (textEpochs != null)
			textEpochs.setTextColor(textColorForControlsNFG);
		
		if (textCoordinates != null)
			textCoordinates.setTextColor(textColorForControlsNFG);
		
		// The three variables are reused for the coordinate component views.
		textTime = (TextView)findViewById(R.id.textCoordinateN);
		textEpochs = (TextView)findViewById(R.id.textCoordinateE);
		textCoordinates = (TextView)findViewById(R.id.textCoordinateH);
		
		if (textTime != null)
			textTime.setTextColor(textColorForControlsNFG);
		
		if (textEpochs != null)
			textEpochs.setTextColor(textColorForControlsNFG);
		
		if (textCoordinates != null)
			textCoordinates.setTextColor(textColorForControlsNFG);
		
		SurveySettings surveySettings = SurveySettings.getInstance();
		int backgroundColor = surveySettings.getBackgroundColor();
		
		// The settings background colour's RGB is reused below with a different alpha for each
		// panel.
		int red = Color.red(backgroundColor);
		int green = Color.green(backgroundColor);
		int blue = Color.blue(backgroundColor);
		
		for (int id : new int[] { R.id.statusBar, R.id.layoutSurvey, R.id.textCoordinates, R.id.layoutAntennaSettings, R.id.tableStakeoutTexts, 
				R.id.layoutPosition, R.id.layoutOffset }) 
		{
			View view = findViewById(id);
			
			if (view != null) {
				// Translucent mode fades the whole view to 85% opacity on top of any alpha in its
				// background colour.
				view.setAlpha(surveySettings._translucentControls ? (float)0.85 : 1.0f);
				
				// Ids without an override below keep a transparent background in translucent mode;
				// the others use alpha 0xB3 (179), 0x90 (144) or 0xE9 (233) out of 255.
				int color = surveySettings.TRANSPARENT();
				
			
				if (id == R.id.tableLayoutAdditionalViews)
					color = Color.argb(0x00B3, red, green, blue);
						
				if (id == R.id.layoutAntennaSettings)
					color = Color.argb(0x00B3, red, green, blue);
					 
				if (id == R.id.tableStakeoutTexts)
					color = Color.argb(0x0090, red, green, blue);		
						
				if (id == R.id.layoutSurvey)
					color = Color.argb(0x00E9, red, green, blue);
						
				if (id == R.id.layoutOffset)
					color = Color.argb(0x00E9, red, green, blue);
						
				// With translucency off every listed view gets the fully opaque background colour.
				view.setBackgroundColor(!surveySettings._translucentControls ? Color.argb(0x00FF, red, green, blue) : color);
			}
		}
	}


	
	public int	textColorForControls() {
		return SurveySettings.getInstance().getTextColor();
	}
	
	public int	textColorForEdits() {
		return SurveySettings.getInstance().getTextColor2();
	}

	public void showOrHideNameViewDescription(JavadActivity activity) {
		// The colours are set before the visibility, so views shown here already have their
		// colours.
		setStatusBarTextColorDependsOnMap(activity);
		
		setTextControlsDependsOnMap();
		
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		View layoutName = findViewById(R.id.layoutName); 
		
		if (layoutName != null) 
			layoutName.setVisibility(surveySettings._showNameView ? View.VISIBLE : View.GONE);
		
		View layoutDescription = findViewById(R.id.layoutDescription);
		
		if (layoutDescription != null) 
			layoutDescription.setVisibility(surveySettings._showDescriptionView ? View.VISIBLE : View.GONE);
		
		View layoutCode = findViewById(R.id.layoutCode);
		
		if (layoutCode != null) 
			layoutCode.setVisibility(surveySettings._showCodeView ? View.VISIBLE : View.GONE);
	}
	

	
}
