/*
 * Entry screen that sets its layout and up navigation, then at once starts
 * MainCommunicationActivity when ReceiverModel reports disconnected, or PairModemActivity
 * otherwise.
 */
package com.eldenia.pairmodem;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;

public class MainActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupActionBar();

		Intent intent = null;
		if (ReceiverModel.getInstance().isDisconnected()) {
			intent = new Intent(this, MainCommunicationActivity.class);
		}
		else {
			intent = new Intent(this, PairModemActivity.class);
		}
        startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are shown.
		return true;
	}

	public void setupActionBar() {
		ActionBar ab = getActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
	}
}
