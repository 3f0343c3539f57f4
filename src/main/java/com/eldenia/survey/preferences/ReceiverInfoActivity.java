/*
 * Shows an info screen with three tabs whose first and third labels swap according to a
 * JMTBranches check. Every tab shows its content through the single fragment container R.id.tab1,
 * which is replaced with a new fragment on each tab change. The options menu saves the device log
 * to a file. Behind a password dialog, it also runs debug or reset actions through a static
 * DebugInterface, which has to be set through setDebugInterface first.
 */
package com.eldenia.survey.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.eldenia.survey.DebugInterface;
import com.eldenia.survey.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.io.IOException;

public class ReceiverInfoActivity extends JavadActivity implements OnTabChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.activity_info);
    	
    	int tabToSwitch = 0;
    	Intent intent = getIntent();
    	// The caller may choose the starting tab with the SwitchToTab extra, an index in the order
    	// the tabs are added below. Without the extra, the first tab opens.
    	if(intent.hasExtra("SwitchToTab")){
    		tabToSwitch = intent.getIntExtra("SwitchToTab", 0);
    	}
    	
        TabHost tabs=(TabHost)findViewById(android.R.id.tabhost); 
        tabs.setup();
        
        TabSpec spec=tabs.newTabSpec("tag2");
        
        spec.setContent(R.id.tab2);
        // When the check is true, the first and third labels swap. onTabChanged swaps the
        // fragments for positions 0 and 2 the same way, so each label keeps its matching content.
        spec.setIndicator(JMTBranches.isPeterUI() ? __("JMT") : __("Receiver"));
        tabs.addTab(spec);
        
        

        spec=tabs.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator(__("Job"));
        tabs.addTab(spec);
        
        spec=tabs.newTabSpec("tag4");
        spec.setContent(R.id.tab4);
        spec.setIndicator(JMTBranches.isPeterUI() ? __("Receiver") : __("JMT"));
        tabs.addTab(spec);
    
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Fills the container before the listener is attached, so there is content even when
		// tabToSwitch names the tab that is already current.
		JavadPreferenceFragment currentFragment = JMTBranches.isPeterUI() ? new JMTInfoPreferenceFragment() : new ReceiverInfoPreferenceFragment();
		fragmentTransaction.replace(R.id.tab1, currentFragment).commit(); 
		tabs.setOnTabChangedListener(this);
		tabs.setCurrentTab(tabToSwitch);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.job_info);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	// Only the save-log item returns directly. The debug and reset items open the password
    	// dialog and then fall through to the base handler.
    	if (id == R.id.save_log) {
    		if(saveLogCat())
    			Toast.makeText(ReceiverInfoActivity.this, __("Log file created"), Toast.LENGTH_LONG).show();
    		else
    			Toast.makeText(ReceiverInfoActivity.this, __("Unable to create Log file"), Toast.LENGTH_LONG).show();
    		return true;
    	}
    	else if (id == R.id.debug_window) {
    		showPasswordDialog(1);
    	}
    	else if (id == R.id.reset_parameters) {
    		showPasswordDialog(2);
    	}
    	return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onTabChanged(String tabId) {
		// Positions 0 and 2 pick their fragment with the same check as the labels in onCreate.
		// Position 1 is always the job info. Each change builds a new fragment instance that
		// replaces whatever R.id.tab1 held.
		TabHost tabs=(TabHost)findViewById(android.R.id.tabhost); 
		if(tabs.getCurrentTab() == 0){
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			JavadPreferenceFragment currentFragment = JMTBranches.isPeterUI() ? new JMTInfoPreferenceFragment() : new ReceiverInfoPreferenceFragment();
			fragmentTransaction.replace(R.id.tab1, currentFragment).commit(); 
		}
		else if(tabs.getCurrentTab() == 1){
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			JavadPreferenceFragment currentFragment = new JobInfoPreferenceFragment();
			fragmentTransaction.replace(R.id.tab1, currentFragment).commit(); 
		}
		else{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			JavadPreferenceFragment currentFragment = JMTBranches.isPeterUI() ? new ReceiverInfoPreferenceFragment() : new JMTInfoPreferenceFragment();
			fragmentTransaction.replace(R.id.tab1, currentFragment).commit(); 
		}
	}
	
	
	public boolean saveLogCat(){
		// Writes jmt.log at the root of external storage. The file is created first, so a creation
		// failure returns false before any command runs.
		File file = new File(Environment.getExternalStorageDirectory() + "/jmt.log" );
		try {
			FileFunctions.createNewFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// logcat -d dumps the current log buffer and exits, and -f sends that output to the given
		// file.
		String cmd = "logcat -d -f "+ file.getAbsolutePath();

	    try{
	        // exec starts the process and returns without waiting for it. A true result therefore
	        // means only that the command was launched, not that the file is filled.
	        Runtime.getRuntime().exec(cmd);
	    } catch (IOException e) {
			e.printStackTrace();
			return false;
	    }
	    return true;
	}
	
	/**
	 * action chooses what a matching password triggers: 1 runs debug, and 2 resets parameters to
	 * their defaults. Any other value does nothing after a match.
	 */
	public void showPasswordDialog(final int action){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("PASSWORD");
		alertDialog.setMessage("Enter Password");
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		alertDialog.setView(input);
		alertDialog.setIcon(android.R.drawable.ic_lock_lock);
		alertDialog.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int which) {
		    	// The typed text must equal the fixed string exactly, with no trimming. A match
		    	// does nothing while no DebugInterface has been set.
		    	if(input.getText().toString().equals("DEBUG_PASSWORD")){
		    		if(action == 1){
		    			DebugInterface d = ReceiverInfoActivity._debugInterface;
		    			if(d != null)
		    				d.runDebug();
		    		}
		    		else if(action == 2){
		    			DebugInterface d = ReceiverInfoActivity._debugInterface;
		    			if(d != null)
		    				d.runResetParametersToDefault();
		    		}
		    	}
		        else{
		            // A mismatch only shows a toast, and no action runs.
		            Toast.makeText(getApplicationContext(),"Wrong Password!", Toast.LENGTH_SHORT).show();
		        }
		    }
		});
		alertDialog.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int which) {
		        dialog.cancel();
		    }
		});
		alertDialog.show();
	}
	

	
	/**
	 * Static, so it is shared across every instance of the activity. It stays null until
	 * setDebugInterface is called, and while it is null the password dialog's actions do nothing.
	 */
	public static DebugInterface _debugInterface;
	
	public static void setDebugInterface(DebugInterface debugInterface){
		_debugInterface = debugInterface;
	}
}
