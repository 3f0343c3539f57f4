package com.eldenia.survey;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

/**
 * Hosts SoundSettingsFragment, which pushes the sound preferences to JavadRingtoneManager when
 * it pauses.
 */
public class SoundSettingsActivity extends JavadFragmentActivity {

	@Override
	public Fragment getFragment() {
		return new SoundSettingsFragment();
	}
}
