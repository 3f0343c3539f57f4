/*
 * Entry screen that immediately launches another activity: the connection screen when
 * ReceiverModel reports disconnected, otherwise FileManagerActivity. It turns on the action bar's
 * up arrow when an action bar exists, and its options menu adds no items.
 */
package com.eldenia.receiverfilemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupActionBar();
		
		final ReceiverModel mdl = ReceiverModel.getInstance();
		
		Intent chosenIntent;
		
		if (mdl.isDisconnected())
			chosenIntent = new Intent(this, MainCommunicationActivity.class);
		else 
			chosenIntent = new Intent(this, FileManagerActivity.class);
		
		startActivity(chosenIntent);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
