/*
 * Hosts stakeout in the home screen and passes nearly every event to a StakeoutRTK helper. The
 * helper is created on the first resume and kept for later ones. The layout depends on two
 * settings: whether stakeout is on the map, and whether survey controls sit on top or bottom. Each
 * forwarding method does nothing, or returns false, while the helper is still null, that is,
 * before the first resume.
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

import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.JavadActivity;

public class StakeoutOnMapFragment extends
		BaseSurveyStakeoutFragmentWithMapAndImport implements
		OnSurveyTypeChangeListener, UpdateSettingButtonListener,
		ShowSurveySettingsInterface {
	public StakeoutRTK _stakeout;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (_stakeout != null)
			_stakeout.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SurveySettings ss = SurveySettings.getInstance();
		// These two settings choose one of four layouts.
		boolean top = (ss._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP);
		int id;
		if (ss._surveyStakeoutOnMap)
			id = top ? R.layout.content_home_map_stakeoutonmap_top
					: R.layout.content_home_map_stakeoutonmap_bottom;
		else
			id = top ? R.layout.activity_stakeout_fragment_top
					: R.layout.activity_stakeout_fragment_bottom;
		View v = inflater.inflate(id, container, false);
		return v;
	}

	/**
	 * The host activity calls this and the method below. They return false when there is no
	 * helper, so the key can be handled elsewhere.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_stakeout != null)
			return _stakeout.onKeyDown(keyCode, event);

		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (_stakeout != null)
			return _stakeout.onKeyUp(keyCode, event);

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (_stakeout != null) {
			if (_stakeout.onOptionsItemSelected(item))
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The helper is closed on each pause but kept, and the next onResume resumes that same
		// object rather than creating a new one.
		if (_stakeout != null)
			_stakeout.closeActivity();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		SurveySettings ss = SurveySettings.getInstance();

		// The next-target item is added only while a next target exists, at order 1, and removed
		// otherwise. Its title shows the helper's next target name.
		if (ss.hasNextTarget()) {
			MenuItem item = menu.findItem(R.id.stakeout_next_target);
			if (item == null) {
				item = menu.add(Menu.NONE, R.id.stakeout_next_target, 1,
						R.string.string_next_target);
				item.setIcon(R.drawable.next_line_target);
			}
			if (_stakeout != null)
				item.setTitle(_stakeout.getNextTargetName());
		} else {
			menu.removeItem(R.id.stakeout_next_target);
		}

		{
			MenuItem item = menu.findItem(R.id.stakeout_eye);
			// The eye item is checked only when a helper exists and uses the stakeout drawing.
			if (item != null)
				item.setChecked((_stakeout != null && _stakeout
						.isUseDrawStakeout()));
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The helper is built with null saved state on the first resume only, and is then resumed
		// on every resume, including the first.
		if (_stakeout == null) {
			_stakeout = new StakeoutRTK((JavadActivity) getActivity(), false,
					false, true);
			_stakeout.onCreate(null);
		}

		if (_stakeout != null)
			_stakeout.onResume();

		showOrHideNameViewDescription((JavadActivity) getActivity());
	}

	public void setTargetFromMap(SelectedPoint target)
	{
		if (_stakeout != null)
			_stakeout.setTargetFromMap(target);
	}

	@Override
	public void showSurveySettings() {
		if (_stakeout != null)
			_stakeout.showSurveySettings();
	}

	@Override
	public void surveyTypeChanged(SurveySettings.SurveyButton oldType,
			SurveySettings.SurveyButton newType) {
		if (_stakeout != null)
			_stakeout.surveyTypeChanged(oldType, newType);
	}

	@Override
	public void updateSurveyingInformation() {
		if (_stakeout != null)
			_stakeout.updateSurveyingInformation();
	}
}
