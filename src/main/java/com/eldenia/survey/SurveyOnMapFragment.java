/*
 * This fragment hosts the survey screen by delegating to a SurveyingRTK object, created on the
 * first onResume and kept across later pauses. onCreateView picks one of four layouts from the
 * survey settings and wires an optional zoom button that toggles the map tools fragment.
 * Lifecycle, activity results, options menu, key events, survey-type changes and the settings
 * request are forwarded to SurveyingRTK. Most forwarding methods do nothing or return false while
 * it is null.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.eldenia.map.MapStakeoutObject;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.JavadActivity;

public class SurveyOnMapFragment extends BaseSurveyStakeoutFragmentWithMapAndImport 
														implements OnSurveyTypeChangeListener, UpdateSettingButtonListener,
														ShowSurveySettingsInterface	{
	/**
	 * Null until the first onResume. It is not recreated on later resumes.
	 */
	public SurveyingRTK		_surveying;

	public View getActionButton() {
		if(_surveying != null)
			return _surveying.getActionButton();
		return null;
	}
	
	public SurveyingRTK getSurveying() {
		return _surveying;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

    	if(_surveying != null)
    		_surveying.onActivityResult(requestCode, resultCode, data);

    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		SurveySettings settings = SurveySettings.getInstance();
		// Layouts with controls on top are used only when the setting is SURVEY_ON_TOP. Any other
		// value selects the bottom layouts.
		boolean existButtonsOnTop = (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP); 
	
		int res = existButtonsOnTop ?	
				R.layout.activity_surveying_rtk_fragment_top :
				R.layout.activity_surveying_rtk_fragment_bottom;
		
		// With _surveyStakeoutOnMap set, a map layout is used. For example, on-map with controls
		// on top inflates content_home_map_surveyonmap_top, and off-map with controls at the
		// bottom inflates activity_surveying_rtk_fragment_bottom.
		final View v = inflater.inflate(
				settings._surveyStakeoutOnMap ? 
						existButtonsOnTop ? 
								R.layout.content_home_map_surveyonmap_top :
								R.layout.content_home_map_surveyonmap_bottom
						  : res,
                container, false);

		// Only some layouts contain the zoom button, so it is wired only if found.
		if(v.findViewById(R.id.buttonZoom) != null)
		{
			v.findViewById(R.id.buttonZoom).setOnClickListener
				(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							((Button)v.findViewById(R.id.buttonZoom)).setText(R.string.zoom_button);
							MapToolsFragment fmap = (MapToolsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map_tools);
							// Visibility is read before switching. If the tools were hidden and
							// are about to show, the label becomes zoom_button2; otherwise it
							// becomes zoom_button.
							boolean boolMapToolsVisible = fmap.isMapToolsVisible();
							((Button)v.findViewById(R.id.buttonZoom)).setText(!boolMapToolsVisible ? R.string.zoom_button2 : R.string.zoom_button);
							fmap.switchMapToolsVisibility();								
						}
					}
				);
		}
	return v;
	}
	
	@Override
	public void onPause() 
	{
    	super.onPause();
    	// Each pause closes the surveying object, and each resume calls its onResume again.
    	if(_surveying != null)
    		_surveying.closeActivity();
	}

	@Override
	public void onResume() 
	{
	    super.onResume();
	 	
	    JavadActivity activity = (JavadActivity) getActivity();
		if(_surveying == null) {
			// Created once with the hosting activity. onCreate gets a null bundle, so no saved
			// state is restored.
			_surveying = new SurveyingRTK(activity, true);
			_surveying.onCreate(null);
		}
		_surveying.onResume();
		
		showOrHideNameViewDescription(activity);
		// Clears any stakeout target whenever this screen resumes.
		MapStakeoutObject.setTarget(null);

		// Keeps the soft keyboard hidden when the screen returns.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


	}

	@Override
	public void surveyTypeChanged(SurveySettings.SurveyButton prev, SurveySettings.SurveyButton cur) {
		_surveying.surveyTypeChanged(prev, cur);	
	}

	@Override
	public void updateSurveyingInformation() {
		if(_surveying != null)
			_surveying.updateSurveyingInformation();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
    	// SurveyingRTK prepares the menu first, then the base class.
    	if(_surveying != null)
    		_surveying.onPrepareOptionsMenu(menu);
    	
    	super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	// The base class handles the item only if SurveyingRTK does not.
    	if(_surveying != null)
    		if(_surveying.onOptionsItemSelected(item))
    			return true;
    		
		return super.onOptionsItemSelected(item);
	}
	

	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	    	// Returns false with no SurveyingRTK, which reports the key as not handled.
	    	if(_surveying != null)
	    		return _surveying.onKeyDown(keyCode, event);
	    	
	    	return false;
	    }
	   
	    public boolean onKeyUp(int keyCode, KeyEvent event) 
	    {
	    	if(_surveying != null)
	    		return _surveying.onKeyUp(keyCode, event);
	    	
	    	return false;
	    }

		@Override
		public void showSurveySettings() {
			// Forwards the settings request to SurveyingRTK. It does nothing before the first
			// onResume has created it.
			if(_surveying != null)
	    		_surveying.showSurveySettings();
			
		}

	   
}
