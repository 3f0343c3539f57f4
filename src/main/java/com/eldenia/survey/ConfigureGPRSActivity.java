/*
 * Screen for the receiver's cellular modem settings. Each resume reads a GPRSSettings from
 * ReceiverModel on a worker thread behind a blocking progress dialog, then fills the spinners and
 * text fields on the main thread. The home button copies the controls back into the same object
 * and writes it to the receiver, leaving the screen only when that succeeds. The Handler field
 * links the worker back to the UI; onSaveInstanceState clears it and closes the dialog, so a read
 * that finishes afterwards no longer updates the controls.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class ConfigureGPRSActivity extends JavadActivity
{

	/**
	 * Non-null only while the reading dialog is shown; showUpdateProgress and closeUpdateProgress
	 * test for null so that a second dialog is never created.
	 */
	public ProgressDialog _progressDialog;
	public GPRSSettings _gprs;
	public Handler _h;
	@Override
	public void closeActivity() 
	{
		
	}

	public ConfigureGPRSActivity()
	{
		super();
		_progressDialog=null;
	}
	
	public final void closeUpdateProgress()
	{
	    if (_progressDialog!=null)
	    {
	    	_progressDialog.dismiss();
	    	_progressDialog=null;
	    }
	}
	
	public final void showUpdateProgress()
	{
		if (_progressDialog==null)
		{
    		// The dialog is skipped while the activity is finishing or destroyed, which leaves
    		// _progressDialog null.
    		boolean valid=!isFinishing() && !isDestroyed();
			if (valid)
			{	
			    // Initialize a new instance of progress dialog

				_progressDialog = new ProgressDialog(this);
			    // The dialog cannot be cancelled, so the user waits until the read posts back and
			    // closes it.
			    _progressDialog.setCancelable(false);
			    _progressDialog.setCanceledOnTouchOutside(false);

			    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// Set progress dialog message
			    _progressDialog.setMessage(__("Reading setting..."));


			    _progressDialog.show();
			}    
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	   	super.onCreate(savedInstanceState, R.layout.activity_configure_gprs2);

	   	_gprs=new GPRSSettings();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    // Closing the dialog and dropping the Handler here makes a background read that is still
	    // running skip its post, so updateSettings does not run after the state is saved.
	    closeUpdateProgress();
		_h=null;

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
    	readFromReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle presses on the action bar items
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// Home saves first; a failed save shows the error and stays on this screen. false is
			// returned in both cases.
			String err=saveSettings();
			if (err.length()==0)
			{
				onBackPressed();
			}	
			else
			{
				showToastLong(err);
			}	
			return false;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The receiver read runs off the main thread and replaces _gprs. The UI update is posted to
	 * the Handler created here on the calling thread, which must have a Looper, such as the main
	 * thread.
	 */
	public void readFromReceiver()
	{
		 showUpdateProgress();
		_h=new Handler();
        new Thread(new Runnable() 
        {
            public void run() 
            {
    	    	ReceiverModel rmData=ReceiverModel.getInstance();
    	    	_gprs=rmData.getGPRSSettings();
    	        // _h is read only when the worker finishes; if onSaveInstanceState has cleared it
    	        // by then, the new settings stay in _gprs but the controls are not refreshed.
    	        if (_h!=null)
    	        {    
    		        _h.post(new Runnable() 
    		        {
    		            public void run() 
    		            {
    		            	updateSettings();
    		            	closeUpdateProgress();
    		            }
    		        });
    	        }    
            }
        }).start();
	}	

	/**
	 * Copies the controls into _gprs and sends it to the receiver, returning an empty string or
	 * the translated error. An unknown registration position falls back to auto, while unknown sim
	 * card or hot start positions keep the values read earlier.
	 */
	public String saveSettings()
	{
    	final Spinner simCard = (Spinner)findViewById(R.id.spinnerSimCard);
    	switch(simCard.getSelectedItemPosition())
    	{
    	case 0:
    		_gprs.simCard=1;
    		break;
    	case 1:
    		_gprs.simCard=2;
    		break;
    	case 2:
    		_gprs.simCard=3;
    		break;
    	}	
    	
    	
    	final Spinner hotStart = (Spinner)findViewById(R.id.spinnerHotStart);
    	switch(hotStart.getSelectedItemPosition())
    	{
    	case 0:
    		_gprs.isHotStart=true;
    		break;
    	case 1:
    		_gprs.isHotStart=false;
    		break;
    	}	
    	
    	 EditText edit=(EditText)findViewById(R.id.editPinCode);
    	 _gprs.pinCode=edit.getText().toString();
    	
    	final Spinner registrationMode = (Spinner)findViewById(R.id.spinnerRegistrationMode);
    	switch(registrationMode.getSelectedItemPosition())
    	{
    	case 0:
    		_gprs.registrationMode="auto";
    		break;
    	case 1:
    		_gprs.registrationMode="2g";
    		break;
    	case 2:
    		_gprs.registrationMode="3g";
    		break;
    	case 3:
    		_gprs.registrationMode="4g";
    		break;
    	default:
    		_gprs.registrationMode="auto";
    	}	
    	
		edit=(EditText)findViewById(R.id.editDialup);
	   	_gprs.dialupNumber=edit.getText().toString();
	   	
		edit=(EditText)findViewById(R.id.editAPN);
	   	_gprs.APN=edit.getText().toString();
	   	
		edit=(EditText)findViewById(R.id.editLogin);
	   	_gprs.userName=edit.getText().toString();
	   	
		edit=(EditText)findViewById(R.id.editPassword);
	   	_gprs.password=edit.getText().toString();
	   	
	   	ReceiverModel rmData=ReceiverModel.getInstance();
	   	if (!rmData.setGPRSSettings(_gprs))
	   	{
			return __("Can't setup 3G parameters");
	   	}
		
		return "";
	}	
	
	/**
	 * Reverse of saveSettings. Sim card 3 or any other number leaves that spinner where it was.
	 * Registration mode "best" selects position 4, which saveSettings would store as auto.
	 */
	public void updateSettings()
	{
    	final Spinner simCard = (Spinner)findViewById(R.id.spinnerSimCard);
    	switch(_gprs.simCard)
    	{
    	case 1:
    		simCard.setSelection(0);;
    		break;
    	case 2:
    		simCard.setSelection(1);
    		break;
    	}	
    	
    	
    	final Spinner hotStart = (Spinner)findViewById(R.id.spinnerHotStart);
    	if (_gprs.isHotStart)
    	{
    		hotStart.setSelection(0);;
    	}
    	else
    	{
    		hotStart.setSelection(1);
    	}	
    	
    	EditText edit=(EditText)findViewById(R.id.editPinCode);
    	edit.setText(_gprs.pinCode);
    	
    	final Spinner registrationMode = (Spinner)findViewById(R.id.spinnerRegistrationMode);
    	if (_gprs.registrationMode.equals("auto"))
    	{
    		registrationMode.setSelection(0);
    	}	
    	else
    	if (_gprs.registrationMode.equals("2g"))
    	{
    		registrationMode.setSelection(1);
    	}	
    	else
    	if (_gprs.registrationMode.equals("3g"))
    	{
    		registrationMode.setSelection(2);
    	}	
    	else
    	if (_gprs.registrationMode.equals("4g"))
    	{
    		registrationMode.setSelection(3);
    	}	
    	else
    	if (_gprs.registrationMode.equals("best"))
    	{
    		registrationMode.setSelection(4);
    	}	
    	
		edit=(EditText)findViewById(R.id.editDialup);
	   	edit.setText(_gprs.dialupNumber);
	   	
		edit=(EditText)findViewById(R.id.editAPN);
	   	edit.setText(_gprs.APN);
	   	
		edit=(EditText)findViewById(R.id.editLogin);
	   	edit.setText(_gprs.userName);
	   	
		edit=(EditText)findViewById(R.id.editPassword);
	   	edit.setText(_gprs.password);
	}	

	
}
