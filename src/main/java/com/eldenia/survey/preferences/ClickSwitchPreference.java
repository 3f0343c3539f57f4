/*
 * Switch-style preference built from XML attributes through either constructor, differing from
 * SwitchPreferenceCompat only in its empty onClick override.
 */
package com.eldenia.survey.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class ClickSwitchPreference extends SwitchPreferenceCompat {

	public ClickSwitchPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ClickSwitchPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}    
	
	
	// clicking the preference does not toggle the switch
	@Override
	public void onClick() {
	}
}
