/*
 * Hosts one root fragment per screen. On first creation only, onCreate inflates a layout and
 * places the fragment from getFragment under the tag "root". Back and up navigation pop the
 * fragment back stack before finishing the activity.
 */
package com.eldenia.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.utils.internationalization.T;

public class JavadFragmentActivity extends JavadActivity {
	public JavadFragmentActivity() {
		super();
	}
	/**
	 * Supplies the root fragment placed by onCreate. Here it is a blank Fragment, so an override
	 * decides the root content.
	 */
	public  Fragment getFragment() {
		return new Fragment();
	}
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager() == null)
			return;
		
        // With an empty back stack, the closeActivity hook runs and the activity finishes;
        // otherwise only the top fragment is popped. The parent's onBackPressed is never called.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
        	closeActivity();
            finish();
        } else 
        	getSupportFragmentManager().popBackStack();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses the built-in fragment layout and always targets its fragmentContainer view.
		super.onCreate(savedInstanceState, R.layout.layout_fragment);

		// On recreation savedInstanceState is non-null and the fragment manager restores the
		// existing fragments. Adding is skipped then, so no second root is placed.
		if (savedInstanceState == null) {
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, getFragment(), "root").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, int resourceID) {
    	super.onCreate(savedInstanceState, resourceID);

    	if (savedInstanceState == null) {
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            	try {
		           // use the layout's fragment container when present, else the content view
					if (findViewById(R.id.fragmentContainer) != null)
						getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, getFragment(), "root").commit();
					else
						getSupportFragmentManager().beginTransaction().replace(android.R.id.content, getFragment(), "root").commit();
		        } catch (Exception e) {
		    	   	e.printStackTrace();
		        }
            }
    	}
	}
	@SuppressLint("NewApi")
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null)
			return super.onOptionsItemSelected(item);
        // Home goes through this class's onBackPressed, so it pops a fragment before leaving.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
    	return super.onOptionsItemSelected(item);
	}	
	public void translateFragment(PreferenceFragmentCompat preference) {
		// Does nothing without a translation language, and relies on _internationalization having
		// been set by onCreate.
		if (T.getTranslationLanguage() != null)
			_internationalization.translatePreferenceFragment(preference);
	}
}
