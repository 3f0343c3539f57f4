/*
 * Edits the display options held in the SurveySettings singleton: the map or non-map layout,
 * survey button place and color, stakeout info layout and text, panel checkboxes, and a grid of 15
 * DrawWhiteBox tiles that pick the additional views. onCreate builds the map radio buttons and the
 * tiles. onResume copies the settings into the controls. closeActivity reads the controls back,
 * rebuilds the list of additional view indexes, saves, and moves the stored LastMode to the map or
 * non-map variant. The map radio buttons and the additional-views spinner save at once, while the
 * other controls are only written by closeActivity.
 */
package com.eldenia.javadmain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;

import com.eldenia.survey.DrawWhiteBox;
import com.eldenia.survey.LastMode;
import com.eldenia.survey.LastMode.Mode;
import com.eldenia.survey.SelectWhiteBoxActivity;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.NE_AlongAcross;
import com.eldenia.survey.SurveySettings.StakeoutInfoDetails;
import com.eldenia.survey.SurveySettings.SurveyControlOrientation;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class OrganizeViewActivity extends JavadActivity   {
	/**
	 * Copies the current state of every control into the shared settings, saves them, then brings
	 * the stored last mode in line with the map flag. It reads _av, so it needs onCreate to have
	 * run first. A tile tap also calls it, so edits are kept before another screen opens.
	 */
	@Override
	public void closeActivity() {
		
		SurveySettings settings = SurveySettings.getInstance();
		
		Spinner spinnerSurveyButtonLocation			= (Spinner) findViewById(R.id.spinnerSurveyButtonLocation);
		// Position 0 means bottom and any other position means top, the reverse of onResume, which
		// selects 1 only for SURVEY_ON_TOP.
		if (spinnerSurveyButtonLocation.getSelectedItemPosition() == 0)
			settings._surveyControlOrientation = SurveyControlOrientation.SURVEY_ON_BOTTOM;
		else
			settings._surveyControlOrientation = SurveyControlOrientation.SURVEY_ON_TOP;

		Spinner spinnerSurveyButtonColor			= (Spinner) findViewById(R.id.spinnerSurveyButtonColor);
		// Positions 1 to 4 store green, red, yellow and gray. Position 0 and any unlisted position
		// store 0, and because 0 matches none of the four colors, onResume shows it again as
		// position 0.
		switch (spinnerSurveyButtonColor.getSelectedItemPosition()) {
			case 0: 
				settings._surveyButtonColor = 0;
				break;
			case 1:
				settings._surveyButtonColor = Color.GREEN;
				break;
			case 2:
				settings._surveyButtonColor = Color.RED;
				break;
			case 3:
				settings._surveyButtonColor = Color.YELLOW;
				break;
			case 4:
				settings._surveyButtonColor = Color.GRAY;
				break;
			default:
				settings._surveyButtonColor = 0; 
				break;
		}

		Spinner spinnerStakeoutInfo					= (Spinner) findViewById(R.id.spinnerStakeoutInfo);
		// The eight positions form a table of three settings: 0 to 3 use ALL and 4 to 7 use
		// ALONG_ACROSS_ONLY, odd positions turn plus/minus on, and positions 2, 3, 6 and 7 pick
		// dNdE. For example, position 5 gives ALONG_ACROSS_ONLY, plus/minus true and ALONG_ACROSS.
		// onResume reads the same table in reverse.
		switch (spinnerStakeoutInfo.getSelectedItemPosition()) {
			case 0:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALL);
				settings._stakeoutViewPlusMinus = false;
				settings.setDNDEAlongAccross(NE_AlongAcross.ALONG_ACROSS);
				break;
			case 1:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALL);
				settings._stakeoutViewPlusMinus = true;
				settings.setDNDEAlongAccross(NE_AlongAcross.ALONG_ACROSS);
				break;
			case 2:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALL);
				settings._stakeoutViewPlusMinus = false;
				settings.setDNDEAlongAccross(NE_AlongAcross.dNdE);
				break;
			case 3:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALL);
				settings._stakeoutViewPlusMinus = true;
				settings.setDNDEAlongAccross(NE_AlongAcross.dNdE);
				break;
			case 4:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALONG_ACROSS_ONLY);
				settings._stakeoutViewPlusMinus = false;
				settings.setDNDEAlongAccross(NE_AlongAcross.ALONG_ACROSS);
				break;
			case 5:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALONG_ACROSS_ONLY);
				settings._stakeoutViewPlusMinus = true;
				settings.setDNDEAlongAccross(NE_AlongAcross.ALONG_ACROSS);
				break;
			case 6:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALONG_ACROSS_ONLY);
				settings._stakeoutViewPlusMinus = false;
				settings.setDNDEAlongAccross(NE_AlongAcross.dNdE);
				break;
			case 7:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALONG_ACROSS_ONLY);
				settings._stakeoutViewPlusMinus = true;
				settings.setDNDEAlongAccross(NE_AlongAcross.dNdE);
				break;
			// Unlike the listed cases, this leaves the along/across choice as it was.
			default:
				settings.setStakeoutInfoDetails(StakeoutInfoDetails.ALL);
				settings._stakeoutViewPlusMinus = false;
				break;
		}

		Spinner spinnerStakeoutTextSize					= (Spinner) findViewById(R.id.spinnerStakeoutTextSize);
		// The raw spinner position is stored as the size value, and onResume puts an out-of-range
		// stored value back to position 0.
		settings.setStakeoutInfoTextSize(spinnerStakeoutTextSize.getSelectedItemPosition());

		Spinner spinnerStakeoutTextLabels				= (Spinner) findViewById(R.id.spinnerStakeoutTextLabels);
		settings.setStakeoutInfoTextLabels(spinnerStakeoutTextLabels.getSelectedItemPosition());

		CheckBox checkBoxTranslucency					= (CheckBox) findViewById(R.id.checkBoxTranslucency);
		settings._translucentControls = checkBoxTranslucency.isChecked();

		CheckBox checkBoxHandleGestures					= (CheckBox) findViewById(R.id.checkBoxHandleGestures);
		settings.setIsHandleGestures(checkBoxHandleGestures.isChecked());

		CheckBox checkBoxViewName				        = (CheckBox) findViewById(R.id.checkBoxViewName);
		settings._showNameView = checkBoxViewName.isChecked();

		CheckBox checkBoxViewDescription 	            = (CheckBox) findViewById(R.id.checkBoxViewDescription);
		settings._showDescriptionView = checkBoxViewDescription.isChecked();

		CheckBox checkBoxExpandDescription 	            = (CheckBox) findViewById(R.id.checkBoxExpandDescription);
		settings._expandDescriptionView = checkBoxExpandDescription.isChecked();

		CheckBox checkBoxViewCode 	                    = (CheckBox) findViewById(R.id.checkBoxViewCode);
		settings._showCodeView = checkBoxViewCode.isChecked();

		CheckBox checkBoxViewMoreSurveyControls 	    = (CheckBox) findViewById(R.id.checkBoxViewMoreSurveyControls);
		settings._showMoreSurveyControls = checkBoxViewMoreSurveyControls.isChecked();

        CheckBox checkBoxViewSurveyingInfo 	            = (CheckBox) findViewById(R.id.checkBoxViewSurveyingInfo);
		settings._showSurveyingInfo = checkBoxViewSurveyingInfo.isChecked();

        CheckBox checkBoxViewCoordinatesInSurveying 	= (CheckBox) findViewById(R.id.checkBoxViewCoordinatesInSurveying);
		settings._showCoordinatesInSurveying = checkBoxViewCoordinatesInSurveying.isChecked();

        CheckBox checkBoxViewCompassLevels 	            = (CheckBox) findViewById(R.id.checkBoxViewCompassLevels);
		settings.setShowCompassAndLevels(checkBoxViewCompassLevels.isChecked());

        CheckBox checkBoxViewV6Engines 	                = (CheckBox) findViewById(R.id.checkBoxViewV6Engines);
        // The layout may not contain this checkbox, and when it is absent the stored value is left
        // unchanged. The same holds for the trail checkbox below.
        if (checkBoxViewV6Engines != null)
            settings.setShowV6Engines(checkBoxViewV6Engines.isChecked());

        CheckBox checkBoxViewStakeoutCoordinateTrail 	= (CheckBox) findViewById(R.id.checkBoxViewStakeoutCoordinateTrail);
        if (checkBoxViewStakeoutCoordinateTrail != null)
            settings.setShowStakeoutCoordinateTrail(checkBoxViewStakeoutCoordinateTrail.isChecked());

        Spinner spinnerAdditionalViews					= (Spinner) findViewById(R.id.spinnerAdditionalViews);
		
		// Position 0 turns the additional views off, and position p sets p + 1 indexes on screen.
		// For example, position 2 gives shown = true and 3 indexes, while position 0 gives shown =
		// false and 1.
		settings._showAditionalView = spinnerAdditionalViews.getSelectedItemPosition() > 0;
        settings._additionalIndexesOnScreen = spinnerAdditionalViews.getSelectedItemPosition() + 1;
        // The list is cleared and refilled from the tiles in grid order, keeping only non-empty
        // values. Empty tiles are therefore dropped and later tiles move up, so tiles "a", "", "b"
        // are stored as ["a", "b"].
        ArrayList<String> array = settings.getAdditionalViewIndexes();
        array.clear();
        for(int i = 0; i < _av.length; i++) {
            String s = _av[i].getWhatAsString();
            if (s != null && s.length() > 0) {
                if (s.length() > 0)
                    array.add(s);
            }
        }
        // Pads with empty strings up to the number of indexes on screen. With 2 filled tiles and 3
        // on screen, the list becomes ["a", "b", ""].
        while (array.size() < settings._additionalIndexesOnScreen) {
            array.add("");
        }
        // The list is never empty here, since the on-screen count is at least 1. This step makes
        // sure it ends with an empty entry: with 3 filled tiles and 3 on screen, a fourth "" is
        // added.
        if (array.get(array.size() - 1).length() > 0) {
            array.add("");
        }

		// Settings are saved before the mode is changed, and the mode change reads the map flag
		// from them.
		settings.saveSettings(this);

        // Switch the last mode to its map or non-map variant to match the setting
        Mode lastMode = LastMode.readLastMode();
        // Only the four survey and stakeout modes change, and only when their map variant
        // disagrees with the flag. For example, SURVEY with the map flag on becomes SURVEYONMAP,
        // and any other mode is left as it was.
        if (lastMode == Mode.SURVEY && settings._surveyStakeoutOnMap) {
            LastMode.saveMode(Mode.SURVEYONMAP, settings._surveyStakeoutOnMap);
        } else if (lastMode == Mode.STAKEOUT && settings._surveyStakeoutOnMap) {
            LastMode.saveMode(Mode.STAKEOUTONMAP, settings._surveyStakeoutOnMap);
        } else if (lastMode == Mode.SURVEYONMAP && !settings._surveyStakeoutOnMap) {
            LastMode.saveMode(Mode.SURVEY, settings._surveyStakeoutOnMap);
        } else if (lastMode == Mode.STAKEOUTONMAP && !settings._surveyStakeoutOnMap) {
            LastMode.saveMode(Mode.STAKEOUT, settings._surveyStakeoutOnMap);
        }
	}
	
	/**
	 * Sets up the controls that need listeners or a size computed from the screen. Loading values
	 * into the other controls is left to onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_organize_view);

        final SurveySettings settings = SurveySettings.getInstance();

        RadioButton radioWithoutMap                 = (RadioButton) findViewById(R.id.radioWithoutMap);
        RadioButton radioWithMap 					= (RadioButton) findViewById(R.id.radioWithMap);

        radioWithoutMap.setChecked(!settings._surveyStakeoutOnMap);
        radioWithMap.setChecked(settings._surveyStakeoutOnMap);

        // Each radio button writes the map flag and saves right away, then saves the current last
        // mode again together with the new flag, so this choice does not wait for closeActivity.
        radioWithoutMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                settings._surveyStakeoutOnMap = false;
                settings.saveSettings(OrganizeViewActivity.this);
                LastMode.saveMode(LastMode.readLastMode(), settings._surveyStakeoutOnMap);
                updateControlsDependsOnMapRadioButton();
            }
        });

        radioWithMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                settings._surveyStakeoutOnMap = true;
                settings.saveSettings(OrganizeViewActivity.this);
                LastMode.saveMode(LastMode.readLastMode(), settings._surveyStakeoutOnMap);
                updateControlsDependsOnMapRadioButton();
            }
        });

        updateControlsDependsOnMapRadioButton();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int m = metrics.widthPixels;
        // The tile side is the screen width minus 12 pixels, divided by 6, which leaves room
        // around five tiles per row. For example, a width of 1080 gives (1080 - 12) / 6 = 178
        // pixels.
        int n = (m - 12) / 6;

        final TableRow row0 = (TableRow) findViewById(R.id.tableRow21);
        final TableRow row1 = (TableRow) findViewById(R.id.tableRow22);
        final TableRow row2 = (TableRow) findViewById(R.id.tableRow23);

        // On a tap, the current edits are first stored through closeActivity. The tapped tile is
        // then handed over through the static field SelectWhiteBoxActivity._selectedItem, and the
        // selection screen opens with request code WHITE_BOX_SELECT_CODE.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
                SelectWhiteBoxActivity._selectedItem = (DrawWhiteBox) v;
                Intent myIntent = new Intent(OrganizeViewActivity.this, SelectWhiteBoxActivity.class);
                startActivityForResult(myIntent, DrawWhiteBox.WHITE_BOX_SELECT_CODE);
            }
        };

        // Always creates 15 tiles. Tile i shows the stored value at index i, or "" when the stored
        // list is shorter, and its tag holds i.
        ArrayList<String> array = settings.getAdditionalViewIndexes();
        int count = 15;
        int i = 0;
        _av = new DrawWhiteBox[count];
        for (i = 0; i < count; ++i) {
            String s = "";
            if (i < array.size())
                s = array.get(i);

            DrawWhiteBox whiteBox = new DrawWhiteBox(OrganizeViewActivity.this, n, n, s);
            whiteBox.setShowNameMode(true);
            whiteBox.setTag(Integer.valueOf(i));
            whiteBox.setOnClickListener(listener);
            // Indexes 0 to 4 go in the first row, 5 to 9 in the second and 10 to 14 in the third.
            if (i < 5)
                row0.addView(whiteBox);
            else if (i < 10)
                row1.addView(whiteBox);
            else
                row2.addView(whiteBox);
            _av[i] = whiteBox;
        }
    }

    /**
     * Reloads every control from the shared settings each time the screen resumes, so values
     * changed elsewhere show up here.
     */
    @Override
    public void onResume() {
        super.onResume();

        final SurveySettings settings = SurveySettings.getInstance();

        Spinner spinnerSurveyButtonLocation 			= (Spinner) findViewById(R.id.spinnerSurveyButtonLocation);
        if (settings._surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_TOP)
            spinnerSurveyButtonLocation.setSelection(1);
        else
            spinnerSurveyButtonLocation.setSelection(0);

        Spinner spinnerSurveyButtonColor 				= (Spinner) findViewById(R.id.spinnerSurveyButtonColor);
        // Reverses the color table in closeActivity, and any color not listed falls back to
        // position 0. The bounds check skips the selection when the spinner has fewer entries than
        // the index.
        int colorIndex = 0;
        if (settings._surveyButtonColor == Color.GREEN)
            colorIndex = 1;
        else if (settings._surveyButtonColor == Color.RED)
            colorIndex = 2;
        else if (settings._surveyButtonColor == Color.YELLOW)
            colorIndex = 3;
        else if (settings._surveyButtonColor == Color.GRAY)
            colorIndex = 4;
        if (colorIndex >= 0 && colorIndex < spinnerSurveyButtonColor.getCount())
            spinnerSurveyButtonColor.setSelection(colorIndex);

        Spinner spinnerStakeoutInfo 					= (Spinner) findViewById(R.id.spinnerStakeoutInfo);
        NE_AlongAcross alongAcross = settings.getDNDEAlongAccross();
        // The variable is reused for the stakeout position. Its default of 0 covers ALL with
        // plus/minus off and ALONG_ACROSS, and also any combination not in the table.
        colorIndex = 0;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALL &&
                settings._stakeoutViewPlusMinus == true &&
                alongAcross == NE_AlongAcross.ALONG_ACROSS)
            colorIndex = 1;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALL &&
                settings._stakeoutViewPlusMinus == false &&
                alongAcross == NE_AlongAcross.dNdE)
            colorIndex = 2;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALL &&
                settings._stakeoutViewPlusMinus == true &&
                alongAcross == NE_AlongAcross.dNdE)
            colorIndex = 3;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALONG_ACROSS_ONLY &&
                settings._stakeoutViewPlusMinus == false &&
                alongAcross == NE_AlongAcross.ALONG_ACROSS)
            colorIndex = 4;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALONG_ACROSS_ONLY &&
                settings._stakeoutViewPlusMinus == true &&
                alongAcross == NE_AlongAcross.ALONG_ACROSS)
            colorIndex = 5;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALONG_ACROSS_ONLY &&
                settings._stakeoutViewPlusMinus == false &&
                alongAcross == NE_AlongAcross.dNdE)
            colorIndex = 6;
        if (settings.getStakeoutInfoDetails() == StakeoutInfoDetails.ALONG_ACROSS_ONLY &&
                settings._stakeoutViewPlusMinus == true &&
                alongAcross == NE_AlongAcross.dNdE)
            colorIndex = 7;
        if (colorIndex >= 0 && colorIndex < spinnerStakeoutInfo.getCount())
            spinnerStakeoutInfo.setSelection(colorIndex);

        Spinner spinnerStakeoutTextSize 				= (Spinner) findViewById(R.id.spinnerStakeoutTextSize);

        // A stored size below 0 or past the last entry shows position 0. The labels spinner below
        // follows the same rule.
        if (settings.getStakeoutInfoTextSize() < 0 || settings.getStakeoutInfoTextSize() >= spinnerStakeoutTextSize.getCount())
            spinnerStakeoutTextSize.setSelection(0);
        else
            spinnerStakeoutTextSize.setSelection(settings.getStakeoutInfoTextSize());

        Spinner spinnerStakeoutTextLabels 				= (Spinner) findViewById(R.id.spinnerStakeoutTextLabels);

        if (settings.getStakeoutInfoTextLabels() < 0 || settings.getStakeoutInfoTextLabels() >= spinnerStakeoutTextLabels.getCount())
            spinnerStakeoutTextLabels.setSelection(0);
        else
            spinnerStakeoutTextLabels.setSelection(settings.getStakeoutInfoTextLabels());

        CheckBox checkBoxTranslucency					= (CheckBox) findViewById(R.id.checkBoxTranslucency);
        checkBoxTranslucency.setChecked(settings._translucentControls);

        CheckBox checkBoxHandleGestures					= (CheckBox) findViewById(R.id.checkBoxHandleGestures);
        checkBoxHandleGestures.setChecked(settings.isHandleGestures());

        CheckBox checkBoxViewMoreSurveyControls			= (CheckBox) findViewById(R.id.checkBoxViewMoreSurveyControls);
        checkBoxViewMoreSurveyControls.setChecked(settings._showMoreSurveyControls);

        CheckBox checkBoxViewSurveyingInfo			    = (CheckBox) findViewById(R.id.checkBoxViewSurveyingInfo);
        checkBoxViewSurveyingInfo.setChecked(settings._showSurveyingInfo);

        CheckBox checkBoxViewCoordinatesInSurveying		= (CheckBox) findViewById(R.id.checkBoxViewCoordinatesInSurveying);
        checkBoxViewCoordinatesInSurveying.setChecked(settings._showCoordinatesInSurveying);

        CheckBox checkBoxViewName					    = (CheckBox) findViewById(R.id.checkBoxViewName);
        checkBoxViewName.setChecked(settings._showNameView);

        CheckBox checkBoxViewDescription			    = (CheckBox) findViewById(R.id.checkBoxViewDescription);
        checkBoxViewDescription.setChecked(settings._showDescriptionView);
        checkBoxViewDescription.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateExpandDescriptionDependsOnView();
            }
        });

        CheckBox checkBoxExpandDescription 	            = (CheckBox) findViewById(R.id.checkBoxExpandDescription);
        checkBoxExpandDescription.setChecked(settings._expandDescriptionView);
        updateExpandDescriptionDependsOnView();

        CheckBox checkBoxViewCode					    = (CheckBox) findViewById(R.id.checkBoxViewCode);
        checkBoxViewCode.setChecked(settings._showCodeView);

        CheckBox checkBoxViewCompassLevels				= (CheckBox) findViewById(R.id.checkBoxViewCompassLevels);
        // When the compass and levels come from neither the receiver nor the controller, the
        // option is forced off and its checkbox disabled. closeActivity then stores false from the
        // unchecked box.
        boolean haveCompass = settings.isUseCompassAndLevelsFromReceiver() || settings.isUseCompassAndLevelsFromController();
        if (!haveCompass) {
            settings.setShowCompassAndLevels(false);
            checkBoxViewCompassLevels.setEnabled(false);
        }
        checkBoxViewCompassLevels.setChecked(settings.isShowCompassAndLevels());

        CheckBox checkBoxViewV6Engines				= (CheckBox) findViewById(R.id.checkBoxViewV6Engines);
        if (checkBoxViewV6Engines != null)
            checkBoxViewV6Engines.setChecked(settings.isShowV6Engines());

        CheckBox checkBoxViewStakeoutCoordinateTrail 	= (CheckBox) findViewById(R.id.checkBoxViewStakeoutCoordinateTrail);
        if (checkBoxViewStakeoutCoordinateTrail != null)
            checkBoxViewStakeoutCoordinateTrail.setChecked(settings.isShowStakeoutCoordinateTrail());

        Spinner spinnerAdditionalViews = (Spinner) findViewById(R.id.spinnerAdditionalViews);
        // A selection saves at once with a null argument and enables or disables the tiles.
        // Position 0 only turns the views off and keeps the previous count, while closeActivity
        // later stores 1 for that same position.
        spinnerAdditionalViews.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                settings._showAditionalView = arg2 > 0;
                if (arg2 > 0)
                    settings._additionalIndexesOnScreen = arg2 + 1;
                settings.saveSettings(null);
                updateWhiteBoxesDependsOnCheckBox();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The count is kept at 2 or more, so an enabled setting always maps to a position of at
        // least 1. For example, a stored count of 1 with the views shown becomes 2 and selects
        // position 1.
        if (settings._additionalIndexesOnScreen < 2)
            settings._additionalIndexesOnScreen = 2;
        // Reverses closeActivity: a shown setting selects count - 1, and a hidden one selects 0.
        spinnerAdditionalViews.setSelection(settings._showAditionalView ? (settings._additionalIndexesOnScreen - 1) : 0);
        updateWhiteBoxesDependsOnCheckBox();
    }

    /**
     * Enables all 15 tiles only when the additional-views spinner is past position 0. It depends
     * on _av from onCreate.
     */
    public void updateWhiteBoxesDependsOnCheckBox() {
        Spinner spinnerAdditionalViews   				= (Spinner) findViewById(R.id.spinnerAdditionalViews);
        boolean checked = spinnerAdditionalViews.getSelectedItemPosition() > 0;
        for(int i = 0; i < _av.length; i++)
            _av[i].setEnabled(checked);
    }

    /**
     * The expand option can only be changed while the description view is checked. It runs once in
     * onResume and again on every change of that checkbox.
     */
    public void updateExpandDescriptionDependsOnView() {
        CheckBox checkBoxViewDescription 	            = (CheckBox) findViewById(R.id.checkBoxViewDescription);
        CheckBox checkBoxExpandDescription 	            = (CheckBox) findViewById(R.id.checkBoxExpandDescription);
        boolean enable = checkBoxViewDescription.isChecked();
        checkBoxExpandDescription.setEnabled(enable);
    }

    public void updateControlsDependsOnMapRadioButton() {
    }

    /**
     * The tiles in grid order, with index i matching each tile's tag. They are created in onCreate
     * and read by closeActivity to rebuild the list of additional view indexes.
     */
    public DrawWhiteBox []  _av;

}
