/*
 * Hosts the RTK survey screen: it keeps the display on and hands nearly every lifecycle, menu, key
 * and activity-result callback to a SurveyingRTK helper built in onCreate. The options menu
 * resource is chosen by the shared SurveySettings RTK-mode flag. The list item opens a point list
 * screen and the map item asks the helper for its point map. While a survey is started, a context
 * menu on the action button offers items that adjust shared SurveySettings or SurveyModel state
 * before each calls the helper's static-point button handler. Every pause shuts the helper down
 * through closeActivity.
 */
package com.eldenia.survey.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.eldenia.catalog.Catalogs;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.storage.gui.old.SurveyPointsActivity;
import com.eldenia.survey.BaseSurveyStakeoutFromActivity;
import com.eldenia.survey.R;
import com.eldenia.survey.ShowSurveySettingsInterface;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyingRTK;
import com.eldenia.utils.JavadActivity;

public class SurveyingRTKActivity extends JavadActivity implements ShowSurveySettingsInterface {
    
	public SurveyingRTK _surveying;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_surveying_rtk);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        _surveying = new SurveyingRTK(this, false);
        
        // The helper's own setup runs only after the layout is set and the helper exists, so it
        // can reach this activity's views.
        _surveying.onCreate(savedInstanceState);
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	_surveying.onSaveInstanceState(savedInstanceState);
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	_surveying.onRestoreInstanceState(savedInstanceState);
    }
        
    @Override
    public void onResume() {
		super.onResume();
		_surveying.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The flag is read when the menu is created, so a later change of RTK mode shows up only
    	// once the menu is rebuilt.
    	return super.onCreateOptionsMenu(menu, SurveySettings.getInstance()._isRTKMode ? R.menu.surveying_rtk : R.menu.surveying_main);
	}    
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if( _surveying!=null ) 
			_surveying.onPrepareOptionsMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		// The helper sees each item first; when it reports the item as handled, the list and map
		// handling below and the base class are skipped.
		if( _surveying!=null && _surveying.onOptionsItemSelected(item) ) 
			return true;
		
		if( item.getItemId()==R.id.action_list ) {
					
        	// A static flag is set and the catalog is registered through a static setter before
        	// the point list activity starts, and the two boolean extras go with the intent.
        	BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
			SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());	        	
	        Intent intent = new Intent( this, SurveyPointsFromSurveyActivity.class );
	        intent.putExtra("FromSurvey", true);
			intent.putExtra("ViewList", true);
			startActivity(intent);
		} else 
		if( item.getItemId()==R.id.action_map ) {
			if( _surveying!=null ) 
				_surveying.switchToPointMap();
		} 
		
		// The base class still runs after the list or map item is handled, and its return value
		// becomes the result.
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if( _surveying!=null && _surveying.onKeyUp(keyCode, event) )
    	    return true;
    	
		return super.onKeyUp(keyCode, event);
	}
    
    @Override
    public void onPause() {
        super.onPause();
                                
        // Each pause, not only finishing, calls the helper's closeActivity; onResume then calls
        // the helper's onResume when the screen comes back.
        closeActivity();
    }    
    
	@Override
	public void closeActivity()
	{
		_surveying.closeActivity();
	}


	@Override
	public void showSurveySettings()
	{
		if( _surveying!=null )
			_surveying.showSurveySettings();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		_surveying.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The survey_button menu is added only for the action button and only while SurveyModel
		// reports ESM_STARTED; in every other case the menu holds only what the base class added.
		if( v.getId()==R.id.buttonAction && 
			SurveyModel.getInstance().getSurveyStatus()==SurveyModel.ESurveyMode.ESM_STARTED ) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.survey_button, menu);
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if( item.getItemId()==R.id.survey_accept ) {
			_surveying.onButtonStaticClicked();
		} else
		if( item.getItemId()==R.id.survey_confirm ) {
			SurveySettings settings = SurveySettings.getInstance();
			// Confirm forces point confirmation on for this one button call and then restores the
			// user's saved value.
			boolean oldConfirm = settings._isConfirmPointSurvey;
			
			settings._isConfirmPointSurvey = true;
			_surveying.onButtonStaticClicked();
			settings._isConfirmPointSurvey = oldConfirm;
		} else
		if( item.getItemId()==R.id.survey_cancel ) {
			// Cancel clears the model's collected survey values before the same button handler
			// runs.
			SurveyModel.getInstance().resetSurveyValues();
			_surveying.onButtonStaticClicked();
		}
		
		return super.onContextItemSelected(item);
	}	
}
