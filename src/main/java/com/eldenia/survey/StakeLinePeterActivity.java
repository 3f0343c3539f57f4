/*
 * Edits the parameters for staking out a straight line, a road alignment, a three-point arc or a
 * two-point arc, and keeps them in the SurveySettings singleton that the stakeout code reads.
 * onResume fills each tab's controls from settings. Point pickers and file choosers report back
 * through onActivityResult by request code: 425 to 431 for points, 435 and 436 for files. Point
 * names typed by hand are looked up in JobDB. Field edits return to settings through
 * saveControlsToSettings, which most picker buttons call before launching so that onResume can
 * refill the fields without losing them, and closeActivity writes the settings to disk. A
 * StakeOffsetImpl helper receives resume and result events and handles closing on the alignment
 * tab.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.survey.SurveySettings.StakeoutLineMethod;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.Arrays;

/**
 * The activity keeps little state of its own: the tab index, the InitMap flag, the helper and two
 * scratch fields for picker results. The values it edits live in SurveySettings.getInstance(), so
 * methods read that object again each time instead of caching it. Tabs are numbered from 1 in
 * _selectedTabIndex but from 0 in TabLayout, and the tab listener and onResume convert between the
 * two.
 */
public class StakeLinePeterActivity extends JavadActivity {

	// State attributes

	/**
	 * Используемые в диалоге данные о точке.
	 */
	public SelectedPoint _sp;
	/**
	 * Используемые в диалоге данные о точке.
	 */
	public Coordinate _coordinate;
	/**
	 * Нужно ли сохранять данные при выходе из окна.
	 */
	public boolean _shouldSave = true;
	/**
	 * Нужно ли инициализировать карту.
	 */
	public boolean _initMap = true;
	/**
	 * Номер выбранной пользователем закладки (с единицы): 1 - линия, 2 - трасса,
	 * 3 - дуга по трем точкам, 4 - дуга по двум точкам.
	 */
	public int _selectedTabIndex = 1;
	/**
	 * Вспомогательный объект, которому передаются события экрана.
	 */
	public StakeOffsetImpl _impl;

	// Methods

	/**
	 * Записывает все несохраненные изменения, выполняет сохранение на диск тех
	 * компонентов, что не сразу обновляют объект настроек в оперативной памяти.
	 */
	public void closeActivity()
	{
		// On the alignment tab (index 2) the helper does all the saving. The other tabs first copy
		// the on-screen fields into settings and only then persist them; otherwise values still
		// sitting in text fields would not be written.
		if (_selectedTabIndex == 2) {
			_impl.closeActivity();
		} else {
			saveControlsToSettings();
			SurveySettings.getInstance().saveSettings(this);
		}
	}

	/**
	 * Возвращает выбранный пользователем тип трассы (план или профиль).
	 * 
	 * @return тип трассы
	 */
	public AlignmentType getAlignmentType()
	{
		// Position 0 maps to HORIZONTAL. Any other position maps to VERTICAL, including
		// AdapterView.INVALID_POSITION (-1) when nothing is selected, so the spinner's item order
		// must match the enum's.
		Spinner spinnerAlignment = (Spinner) this.findViewById(R.id.spinnerAlignment);
		int selected = spinnerAlignment.getSelectedItemPosition();
		if (selected == 0) {
			return AlignmentType.HORIZONTAL;
		} else {
			return AlignmentType.VERTICAL;
		}
	}

	/**
	 * Виды трассы дороги, в порядке пунктов выпадающего списка.
	 */
	public static enum AlignmentType {
		/** План трассы (файл осевой линии). */
		HORIZONTAL,
		/** Профиль трассы (файл профиля). */
		VERTICAL
	}

	/**
	 * Every result goes to the helper first, whatever its request code, so codes handled by the
	 * helper reach it even though the branches below ignore them. Codes 425 to 431 come from the
	 * point pickers on the line and arc tabs, and 435 and 436 come from the centerline and profile
	 * file choosers.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (_impl != null) {
			_impl.onActivityResult(requestCode, resultCode, data);
		}
		if ((requestCode == 425) || (requestCode == 426) || (requestCode == 427) || (requestCode == 428)
				|| (requestCode == 429) || (requestCode == 430) || (requestCode == 431)) {
			if (resultCode == RESULT_OK) {

				// The picker returns its choice through a static getter, not through the Intent,
				// so data is not read on this path. The coordinate is converted in place to the
				// current CWS grid and set back on the point before the point is stored.
				_sp = SelectPoint2Activity.getSelectedPoint();

				_coordinate = _sp.getCooordinate();
				// When conversion fails, the slot in settings keeps its previous point, a toast is
				// shown, and this activity's result becomes RESULT_CANCELED.
				if (ConvertAndFormat.getInstance().toCWSGrid(_coordinate)) {
					_sp.setCooordinate(_coordinate);

					SurveySettings settings = SurveySettings.getInstance();

					// Each request code names one slot: 425 and 426 are the line's first and
					// second points, 427 to 429 are the three arc points, and 430 and 431 are the
					// arc's PC and PT. After a point is stored, that tab's name fields are
					// refreshed.
					if (requestCode == 425) {
						settings._target_line1 = _sp;
						setLineTargetCoordinatesToControls();
					} else if (requestCode == 426) {
						settings._target_line2 = _sp;
						setLineTargetCoordinatesToControls();
					}
					if (requestCode == 427) {
						settings._target_arc3_1 = _sp;
						setArc3TargetCoordinatesToControls();
					} else if (requestCode == 428) {
						settings._target_arc3_2 = _sp;
						setArc3TargetCoordinatesToControls();
					} else if (requestCode == 429) {
						settings._target_arc3_3 = _sp;
						setArc3TargetCoordinatesToControls();
					}
					if (requestCode == 430) {
						settings._target_arc2_pc = _sp;
						setArc2TargetCoordinatesToControls();
					} else if (requestCode == 431) {
						settings._target_arc2_pt = _sp;
						setArc2TargetCoordinatesToControls();
					}
					// Passes the picker's RESULT_OK on as this activity's own result.
					this.setResult(resultCode);
				} else {
					Toast.makeText(this, this.__("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();
					this.setResult(RESULT_CANCELED);
				}
			}
			// A cancelled picker leaves settings untouched and only marks this activity's result
			// as cancelled.
			if (resultCode == RESULT_CANCELED)
				this.setResult(resultCode);
		} else if ((requestCode == 435) || (requestCode == 436)) {
			// A file is accepted only when the chooser returned data and the path exists. Code 435
			// stores it as the centerline file and 436 as the profile file. Settings are saved to
			// disk at once rather than waiting for closeActivity.
			if ((resultCode == RESULT_OK) && (data != null)) {
				File file = JavadFileSelector.getSelectedFile(this, data);
				if ((file != null) && (file.exists())) {

					SurveySettings settings = SurveySettings.getInstance();
					if (requestCode == 435) {
						settings._target_road_centerline_file = file.getPath();
					}
					if (requestCode == 436) {
						settings._target_road_profile_file = file.getPath();
					}
					settings.saveSettings(this);
					// Refreshes the label that shows the chosen file for the current alignment
					// type.
					updateControlEnabilityDependsOnAlignementType();
				}
			}
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// The layout id goes to the base class's onCreate overload. The helper is created here,
		// once, so the onResume and closeActivity paths can rely on _impl being set.
		super.onCreate(savedInstanceState, R.layout.activity_stake_line_peter);

		_impl = new StakeOffsetImpl(this);
	}

	/**
	 * All wiring happens here rather than in onCreate, so controls are refilled from settings
	 * every time the activity comes back, including after a picker returns. The helper's onResume
	 * runs after all four tabs have been filled.
	 */
	public void onResume()
	{
		super.onResume();

		Intent intent = getIntent();
		// The caller may pass InitMap=false. The flag is read only to be forwarded to the point
		// pickers.
		_initMap = intent.getBooleanExtra("InitMap", true);

		TabLayout topTabLayout = (TabLayout) findViewById(com.eldenia.storage.R.id.topTabLayout);

		if (topTabLayout != null) {
			topTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {

				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					// TabLayout positions start at 0 and _selectedTabIndex starts at 1, so
					// position 2 (the third tab) gives index 3, the three-point arc.
					_selectedTabIndex = tab.getPosition() + 1;

					SurveySettings settings = SurveySettings.getInstance();
					StakeoutLineMethod method = null;
					switch (_selectedTabIndex) {
					case 1: {
						// On the line tab the method depends on the line spinner: position 1 means
						// point and azimuth, and any other position means two points. Each of the
						// other tabs maps to one fixed method.
						Spinner spinnerLineMethod = (Spinner) findViewById(R.id.spinnerLineMethod);
						method = (spinnerLineMethod.getSelectedItemPosition() == 1) ? StakeoutLineMethod.POINT_AND_AZIMUTH
								: StakeoutLineMethod.TWO_POINTS;
						settings._stakeoutLineMethod = method;
						break;
					}
					case 2:
						method = StakeoutLineMethod.ALIGNMENET;
						settings._stakeoutLineMethod = method;
						break;
					case 3:
						method = StakeoutLineMethod.ARC3;
						settings._stakeoutLineMethod = method;
						break;
					case 4:
						method = StakeoutLineMethod.ARC2_PC_PT;
						settings._stakeoutLineMethod = method;
						break;
					}
					updateControlsByTabLayout();
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{
				}

			});
		}

		// The saved method chooses the starting tab: the two line methods give tab 0, alignment
		// gives 1, the three-point arc 2 and the two-point arc 3. Any other value falls back to
		// tab 0.
		SurveySettings settings = SurveySettings.getInstance();
		int initialTabIndex = 0;
		if ((settings._stakeoutLineMethod == StakeoutLineMethod.TWO_POINTS)
				|| (settings._stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH)) {
			initialTabIndex = 0;
		} else if (settings._stakeoutLineMethod == StakeoutLineMethod.ALIGNMENET) {
			initialTabIndex = 1;
		} else if (settings._stakeoutLineMethod == StakeoutLineMethod.ARC3) {
			initialTabIndex = 2;
		} else if (settings._stakeoutLineMethod == StakeoutLineMethod.ARC2_PC_PT) {
			initialTabIndex = 3;
		}
		// The listener is registered above so that select() can set _selectedTabIndex and the
		// method. If the tab is already selected, TabLayout reports a reselection instead, which
		// the listener ignores, so the index keeps its current value.
		TabLayout.Tab selectedTab = topTabLayout.getTabAt(initialTabIndex);
		selectedTab.select();

		// Called directly because the reselection case above never reaches
		// updateControlsByTabLayout.
		updateControlsByTabLayout();

		// All four tabs are filled even though only one is visible, so switching tabs later shows
		// current values without loading anything more.
		onResumeLine();
		onResumeAlignment();
		onResumeArc3();
		onResumeArc2();

		_impl.onResume();
		
		// Button captions depend on screen orientation, so they are set again on each resume.
		updateSelectButtonsForPortrait();

		// Поля станции и смещений.
		onResumeStation();

		// Opens the settings screen that matches the connected surveying device; see
		// showStakeoutSettings.
		final Button buttonSettiings = (Button) this.findViewById(R.id.buttonSettiings);
		buttonSettiings.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0)
			{
				showStakeoutSettings();
			}
		});

		final Button buttonOK = (Button) this.findViewById(R.id.buttonOK);
		if (buttonOK != null) {
			buttonOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					// The result is set before closeActivity and finish, so the caller receives
					// RESULT_OK with an empty Intent, and closeActivity saves settings before the
					// activity ends.
					_shouldSave = true;

					Intent intentOK = new Intent();
					setResult(RESULT_OK, intentOK);

					closeActivity();

					finish();
				}
			});
		}
	}

	/**
	 * Связывает поля и кнопки на вкладке ввода дороги с дорожными данными в
	 * настройках.
	 */
	public void onResumeAlignment()
	{
		// The alignment type is read back from this spinner whenever it is needed, so picking an
		// item only refreshes the file button's caption and the file label.
		final Spinner spinnerAlignment = (Spinner) this.findViewById(R.id.spinnerAlignment);
		spinnerAlignment.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SurveySettings.getInstance();
				updateControlEnabilityDependsOnAlignementType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Sets the caption and label for the current item now, without waiting for the listener.
		updateControlEnabilityDependsOnAlignementType();

		final Button buttonSelectCenterlineFile = (Button) this.findViewById(R.id.buttonSelectCenterlineFile);
		if (buttonSelectCenterlineFile != null) {
			buttonSelectCenterlineFile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					// The chooser is filtered by extension and tagged with a request code: .cl
					// files with 435 for the horizontal plan, .pro files with 436 for the profile.
					// onActivityResult routes the chosen file by that code.
					if (getAlignmentType() == AlignmentType.HORIZONTAL) {
						JavadFileSelector
								.showFileDialog(StakeLinePeterActivity.this, null, Arrays.asList(".cl"), 435);
					} else {
						JavadFileSelector.showFileDialog(StakeLinePeterActivity.this, null, Arrays.asList(".pro"),
								436);
					}
				}
			});
		}
	}

	/**
	 * Fills the two-point arc's PC and PT name fields and wires a list picker and a map picker for
	 * each point. The PC buttons use request code 430 and the PT buttons 431, which
	 * onActivityResult maps back to _target_arc2_pc and _target_arc2_pt.
	 */
	public void onResumeArc2()
	{
		SurveySettings settings = SurveySettings.getInstance();

		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc2);
		// A stored point without a coordinate shows as an empty field, the same as no point at
		// all.
		editPointID1
				.setText((settings._target_arc2_pc == null) || (settings._target_arc2_pc.getCooordinate() == null) ? ""
						: settings._target_arc2_pc.name);
		final EditText editPointID2 = (EditText) this.findViewById(R.id.editPointID3Arc2);
		editPointID2
				.setText((settings._target_arc2_pt == null) || (settings._target_arc2_pt.getCooordinate() == null) ? ""
						: settings._target_arc2_pt.name);

		// List picker for the PC point.
		final Button buttonSelectFromPointList1 = (Button) this.findViewById(R.id.buttonSelectFromPointList1Arc2);
		if (buttonSelectFromPointList1 != null) {
			buttonSelectFromPointList1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					// The picker is opened in select-only mode for design points and marked as a
					// target choice. It gets the current CWS id and the current point name, which
					// is empty or '---' when the slot holds no point.
					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc2_pc == null) ? ""
							: settings._target_arc2_pc.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc2_pc == null) ? "---" : settings._target_arc2_pc.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Saves on-screen edits first, because onResume refills every field from
					// settings when the picker returns.
					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 430);
				}
			});
		}

		// Same request as the list button above plus ShowMap, which asks the picker to open on its
		// map. The result comes back under the same code, 430.
		final Button buttonSelectFromMap1 = (Button) this.findViewById(R.id.buttonSelectFromMap1Arc2);
		if (buttonSelectFromMap1 != null) {
			buttonSelectFromMap1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc2_pc == null) ? ""
							: settings._target_arc2_pc.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc2_pc == null) ? "---" : settings._target_arc2_pc.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 430);
				}
			});
		}

		// List picker for the PT point; it uses code 431.
		final Button buttonSelectFromPointList2 = (Button) this.findViewById(R.id.buttonSelectFromPointList3Arc2);
		if (buttonSelectFromPointList2 != null) {
			buttonSelectFromPointList2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc2_pt == null) ? ""
							: settings._target_arc2_pt.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc2_pt == null) ? "---" : settings._target_arc2_pt.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 431);
				}
			});
		}

		final Button buttonSelectFromMap2 = (Button) this.findViewById(R.id.buttonSelectFromMap2Arc2);
		if (buttonSelectFromMap2 != null) {
			buttonSelectFromMap2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc2_pt == null) ? ""
							: settings._target_arc2_pt.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc2_pt == null) ? "---" : settings._target_arc2_pt.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					startActivityForResult(intentSelectPoint2Activity, 431);
				}
			});
		}
	}

	/**
	 * Fills the three arc point names and wires a list picker and a map picker for each. Request
	 * codes 427, 428 and 429 choose the first, second and third points; the map variants differ
	 * from the list ones only by the ShowMap extra.
	 */
	public void onResumeArc3()
	{
		SurveySettings settings = SurveySettings.getInstance();

		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc3);
		editPointID1
				.setText((settings._target_arc3_1 == null) || (settings._target_arc3_1.getCooordinate() == null) ? ""
						: settings._target_arc3_1.name);
		final EditText editPointID2 = (EditText) this.findViewById(R.id.editPointID2Arc3);
		editPointID2
				.setText((settings._target_arc3_2 == null) || (settings._target_arc3_2.getCooordinate() == null) ? ""
						: settings._target_arc3_2.name);
		final EditText editPointID3 = (EditText) this.findViewById(R.id.editPointID3Arc3);
		editPointID3
				.setText((settings._target_arc3_3 == null) || (settings._target_arc3_3.getCooordinate() == null) ? ""
						: settings._target_arc3_3.name);

		// List picker for the first arc point, code 427.
		final Button buttonSelectFromPointList1 = (Button) this.findViewById(R.id.buttonSelectFromPointList1Arc3);
		if (buttonSelectFromPointList1 != null) {
			buttonSelectFromPointList1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_1 == null) ? ""
							: settings._target_arc3_1.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_1 == null) ? "---" : settings._target_arc3_1.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					startActivityForResult(intentSelectPoint2Activity, 427);
				}
			});
		}

		// Map variant for the first arc point, also code 427.
		final Button buttonSelectFromMap1 = (Button) this.findViewById(R.id.buttonSelectFromMap1Arc3);
		if (buttonSelectFromMap1 != null) {
			buttonSelectFromMap1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_1 == null) ? ""
							: settings._target_arc3_1.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_1 == null) ? "---" : settings._target_arc3_1.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 427);
				}
			});
		}

		// List picker for the second arc point, code 428.
		final Button buttonSelectFromPointList2 = (Button) this.findViewById(R.id.buttonSelectFromPointList2Arc3);
		if (buttonSelectFromPointList2 != null) {
			buttonSelectFromPointList2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_2 == null) ? ""
							: settings._target_arc3_2.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_2 == null) ? "---" : settings._target_arc3_2.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 428);
				}
			});
		}

		final Button buttonSelectFromMap2 = (Button) this.findViewById(R.id.buttonSelectFromMap2Arc3);
		if (buttonSelectFromMap2 != null) {
			buttonSelectFromMap2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_2 == null) ? ""
							: settings._target_arc3_2.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_2 == null) ? "---" : settings._target_arc3_2.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 428);
				}
			});
		}

		// List picker for the third arc point, code 429.
		final Button buttonSelectFromPointList3 = (Button) this.findViewById(R.id.buttonSelectFromPointList3Arc3);
		if (buttonSelectFromPointList3 != null) {
			buttonSelectFromPointList3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_3 == null) ? ""
							: settings._target_arc3_3.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_3 == null) ? "---" : settings._target_arc3_3.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 429);
				}
			});
		}

		final Button buttonSelectFromMap3 = (Button) this.findViewById(R.id.buttonSelectFromMap3Arc3);
		if (buttonSelectFromMap3 != null) {
			buttonSelectFromMap3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_arc3_3 == null) ? ""
							: settings._target_arc3_3.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_arc3_3 == null) ? "---" : settings._target_arc3_3.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 429);
				}
			});
		}
	}

	/**
	 * Инициализация кнопок, связанных с положением и направлением линии.
	 */
	public void onResumeLine()
	{
		// Sets up the line tab: the method spinner, four picker buttons using code 425 for the
		// first point and 426 for the second, then the point names and the azimuth and distance
		// readout.
		SurveySettings settings = SurveySettings.getInstance();

		// Field visibility is set from the saved method before the spinner is positioned, so the
		// fields match settings even before the spinner's listener runs.
		updateControlEnabilityDependsOnLineMethod();

		Spinner spinnerLineMethod = (Spinner) findViewById(R.id.spinnerLineMethod);
		// Spinner position 1 stands for point and azimuth. Every other method, including the
		// non-line ones, shows position 0.
		int selectedPosition = (settings._stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH) ? 1 : 0;
		spinnerLineMethod.setSelection(selectedPosition);
		spinnerLineMethod.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SurveySettings settings = SurveySettings.getInstance();
				// Choosing an item writes the method straight into settings and toggles the
				// direction fields, so the choice holds even if controls are never saved
				// afterwards.
				settings._stakeoutLineMethod = (position == 1) ? StakeoutLineMethod.POINT_AND_AZIMUTH
						: StakeoutLineMethod.TWO_POINTS;
				updateControlEnabilityDependsOnLineMethod();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Кнопки выбора точек линии.
		final Button buttonSelectFromPointList1 = (Button) this.findViewById(R.id.buttonSelectFromPointList1);
		// List picker for the line's first point; the result comes back under 425.
		if (buttonSelectFromPointList1 != null) {
			buttonSelectFromPointList1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_line1 == null) ? ""
							: settings._target_line1.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_line1 == null) ? "---" : settings._target_line1.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Saves the line tab's typed values before leaving, since onResume refills the
					// fields from settings when the picker returns.
					saveControlsToSettings();
					startActivityForResult(intentSelectPoint2Activity, 425);
				}
			});
		}

		// Map variant for the first line point, also code 425.
		final Button buttonSelectFromMap1 = (Button) this.findViewById(R.id.buttonSelectFromMap1);
		if (buttonSelectFromMap1 != null) {
			buttonSelectFromMap1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_line1 == null) ? ""
							: settings._target_line1.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_line1 == null) ? "---" : settings._target_line1.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();

					startActivityForResult(intentSelectPoint2Activity, 425);
				}
			});
		}

		// List picker for the second line point, code 426.
		final Button buttonSelectFromPointList2 = (Button) this.findViewById(R.id.buttonSelectFromPointList2);
		if (buttonSelectFromPointList2 != null) {
			buttonSelectFromPointList2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_line2 == null) ? ""
							: settings._target_line2.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_line2 == null) ? "---" : settings._target_line2.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					saveControlsToSettings();

					startActivityForResult(intentSelectPoint2Activity, 426);
				}
			});
		}

		// Map variant for the second line point, code 426.
		final Button buttonSelectFromMap2 = (Button) this.findViewById(R.id.buttonSelectFromMap2);
		if (buttonSelectFromMap2 != null) {
			buttonSelectFromMap2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();

					SelectPoint2Activity.setProjectAndIP(null, null);
					Intent intentSelectPoint2Activity = new Intent(StakeLinePeterActivity.this,
							SelectPointActivityIdenticalPoints.class);

					intentSelectPoint2Activity.putExtra("SelectOnly", "yes");
					intentSelectPoint2Activity.putExtra("SelectType", "design");
					intentSelectPoint2Activity.putExtra("PointName", (settings._target_line2 == null) ? ""
							: settings._target_line2.name);
					// Идентификатор текущей системы координат.
					intentSelectPoint2Activity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid
							.toString());
					intentSelectPoint2Activity.putExtra("SelectedPointName",
							(settings._target_line2 == null) ? "---" : settings._target_line2.name);
					// Признак, что точка - целевая.
					intentSelectPoint2Activity.putExtra("SelectMode", "TARGET");
					// Нужно ли инициализировать карту.
					intentSelectPoint2Activity.putExtra("InitMap", _initMap);

					// Сразу показать карту.
					intentSelectPoint2Activity.putExtra("ShowMap", true);

					saveControlsToSettings();

					startActivityForResult(intentSelectPoint2Activity, 426);
				}
			});
		}

		// Names are filled after the buttons are wired. setLineTargetCoordinatesToControls already
		// refreshes the azimuth and distance, and updateDirectionValue below refreshes them again.
		setLineTargetCoordinatesToControls();
		updateDirectionControls();

		// Азимут и расстояние между точками линии.
		updateDirectionValue();
	}

	/**
	 * Wires the station and offset panel: the offset checkbox, station name, distance along,
	 * offset across with its left/right side, the interval, and the Next and Prev buttons. Edits
	 * to along, offset and side update settings as soon as they are made and recompute the target
	 * through settings.setLineArcTargetBySettings.
	 */
	public void onResumeStation()
	{
		final SurveySettings settings = SurveySettings.getInstance();

		final CheckBox checkBoxOffset = (CheckBox) this.findViewById(R.id.checkBoxOffset);
		// The checkbox starts from settings._hasOffsets. Clicking it only shows or hides the
		// offset layout; saveControlsToSettings reads its checked state later.
		checkBoxOffset.setChecked(settings._hasOffsets);
		checkBoxOffset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view)
			{
				updateOffsetControls();
			}
		});
		updateOffsetControls();

		// When the target has no name, it is recomputed from the line or arc settings so the
		// station field has something to show.
		if ((settings.getTarget() == null) || (settings.getTarget().name == null)
				|| (settings.getTarget().name.length() == 0)) {
			settings.setLineArcTargetBySettings();
		}
		final EditText editStation = (EditText) this.findViewById(R.id.editStation);
		// Shows the target's name, or the prefix from targetLinePrefixName when that name is
		// missing or empty.
		editStation.setText((settings.getTarget() != null) && (settings.getTarget().name != null)
				&& (settings.getTarget().name.length() > 0) ? settings.getTarget().name : settings
				.targetLinePrefixName());
		// Both the keyboard's Done or Next action and loss of focus apply the typed station, so
		// the value is taken whether the user confirms it or simply moves on. Returning false
		// leaves the keyboard's default handling in place.
		editStation.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					String s = view.getText().toString();
					stationNameChanged(s);
				}
				return false;
			}
		});
		editStation.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (!hasFocus) {
					String s = ((TextView) view).getText().toString();
					stationNameChanged(s);
				}
			}
		});

		ConvertAndFormat converter = ConvertAndFormat.getInstance();

		final EditText editAlong = (EditText) this.findViewById(R.id.editAlong);
		// Along uses the converter's height parsing and formatting, the same conversion used for
		// heights.
		editAlong.setText(converter.heightToString(settings._target_line_along));
		editAlong.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					EditText editAlong = (EditText) findViewById(R.id.editAlong);
					String s = editAlong.getText().toString();
					SurveySettings settings = SurveySettings.getInstance();
					// Stores the new along value and recomputes the target. The activity's
					// setLineArcTargetBySettings then recomputes once more and writes the
					// resulting name into the station field.
					settings._target_line_along = ConvertAndFormat.getInstance().stringToHeight(s);
					settings.setLineArcTargetBySettings();
					setLineArcTargetBySettings();
				}
				return false;
			}
		});
		editAlong.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (!hasFocus) {
					EditText editAlong = (EditText) findViewById(R.id.editAlong);
					String s = editAlong.getText().toString();
					SurveySettings settings = SurveySettings.getInstance();
					settings._target_line_along = ConvertAndFormat.getInstance().stringToHeight(s);
					settings.setLineArcTargetBySettings();
					setLineArcTargetBySettings();
				}
			}
		});

		final EditText editOffset = (EditText) this.findViewById(R.id.editOffset);
		// The field shows only the size of the across offset; the left/right spinner below holds
		// its sign.
		editOffset.setText(converter.heightToString(Math.abs(settings._target_line_accross)));
		editOffset.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					EditText editOffset = (EditText) findViewById(R.id.editOffset);
					String s = editOffset.getText().toString();
					SurveySettings settings = SurveySettings.getInstance();
					settings._target_line_accross = ConvertAndFormat.getInstance().stringToHeight(s);
					settings.setLineArcTargetBySettings();
					setLineArcTargetBySettings();
				}
				return false;
			}
		});
		editOffset.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (!hasFocus) {
					EditText editOffset = (EditText) findViewById(R.id.editOffset);
					String s = editOffset.getText().toString();
					SurveySettings settings = SurveySettings.getInstance();
					settings._target_line_accross = ConvertAndFormat.getInstance().stringToHeight(s);
					settings.setLineArcTargetBySettings();
					setLineArcTargetBySettings();
				}
			}
		});

		final Spinner spinnerLR = (Spinner) this.findViewById(R.id.spinnerLR);
		// A positive offset selects item 0, the side that an R in a station name produces. Zero
		// and negative offsets select item 1; for example, -1.5 shows '1.5' with item 1.
		spinnerLR.setSelection((settings._target_line_accross > 0) ? 0 : 1);
		spinnerLR.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Changing the side keeps the size and only flips the sign: with 2.0 stored, item
				// 1 gives -2.0 and item 0 gives 2.0 again.
				settings._target_line_accross = (position == 0) ? Math.abs(settings._target_line_accross)
						: -Math.abs(settings._target_line_accross);
				settings.setLineArcTargetBySettings();
				setLineArcTargetBySettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		final EditText editInterval = (EditText) this.findViewById(R.id.editInterval);
		// Next and Prev move the along distance by the stored _target_line_step.
		editInterval.setText(converter.heightToString(settings._target_line_step));

		// Кнопки Далее и Назад. Автоматическая смена целевой точки и вывод
		// на экран.
		View buttonNext = this.findViewById(R.id.buttonNext);
		if (buttonNext != null) {
			buttonNext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();
					// When offsets are checked, saveControlsToSettings first copies the along
					// field into settings, so the step starts from the value on screen. For
					// example, along 100 with step 20 gives 120 here.
					saveControlsToSettings();
					settings._target_line_along += settings._target_line_step;
					EditText editAlong = (EditText) findViewById(R.id.editAlong);
					editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
					setLineArcTargetBySettings();
				}
			});
		}

		View buttonPrev = this.findViewById(R.id.buttonPrev);
		if (buttonPrev != null) {
			buttonPrev.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					SurveySettings settings = SurveySettings.getInstance();
					saveControlsToSettings();
					// Mirror of Next: along 100 with step 20 gives 80. Repeated presses can take
					// the value below zero.
					settings._target_line_along -= settings._target_line_step;
					EditText editAlong = (EditText) findViewById(R.id.editAlong);
					editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
					setLineArcTargetBySettings();
				}
			});
		}
	}

	/**
	 * Copies what is on screen into settings without saving to disk. It takes the method from the
	 * tab and the line spinner, the typed distance and azimuth in point-and-azimuth mode, and the
	 * station values when offsets are checked, and it marks STAKEOUT_LINE as the survey button.
	 * Picker buttons call it before leaving, and closeActivity calls it before persisting.
	 */
	public void saveControlsToSettings()
	{
		SurveySettings settings = SurveySettings.getInstance();

		Spinner spinnerLineMethod = (Spinner) this.findViewById(R.id.spinnerLineMethod);
		boolean pointAndAzimuth = spinnerLineMethod.getSelectedItemPosition() == 1;
		StakeoutLineMethod method = null;
		// Mirrors the tab listener in onResume, so the stored method matches the visible tab even
		// if that listener never ran for it. The line spinner is read on every tab, but only tab 1
		// uses it.
		switch (_selectedTabIndex) {
		case 1: {
			method = pointAndAzimuth ? StakeoutLineMethod.POINT_AND_AZIMUTH : StakeoutLineMethod.TWO_POINTS;
			settings._stakeoutLineMethod = method;
			break;
		}
		case 2:
			method = StakeoutLineMethod.ALIGNMENET;
			settings._stakeoutLineMethod = method;
			break;
		case 3:
			method = StakeoutLineMethod.ARC3;
			settings._stakeoutLineMethod = method;
			break;
		case 4:
			method = StakeoutLineMethod.ARC2_PC_PT;
			settings._stakeoutLineMethod = method;
			break;
		}

		ConvertAndFormat converter = ConvertAndFormat.getInstance();

		// The distance and azimuth edit fields are visible only in point-and-azimuth mode, so they
		// are read only then. setPointAndAzimuthT2 runs after both values are stored, so it works
		// with the new pair.
		if (settings._stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH) {
			final EditText editHorizontalValue = (EditText) this.findViewById(R.id.editHorizontalValue);
			final EditText editNorthAzimuthValue = (EditText) this.findViewById(R.id.editNorthAzimuthValue);
			settings._target_line_distance = converter.stringToHeight(editHorizontalValue.getText().toString());
			settings._target_line_azimuth = converter.stringToAngle(editNorthAzimuthValue.getText().toString());
			settings.setPointAndAzimuthT2();
		}

		final CheckBox checkBoxOffset = (CheckBox) this.findViewById(R.id.checkBoxOffset);
		// The station, along and across fields are read only while offsets are checked. Otherwise
		// settings keep whatever the field listeners last applied.
		if (checkBoxOffset.isChecked()) {
			final EditText editStation = (EditText) this.findViewById(R.id.editStation);
			SelectedPoint target = settings.getTarget();
			if (target != null) {
				// The typed station text renames the current target even if it does not parse as a
				// station. With no target, nothing is renamed.
				target.name = editStation.getText().toString();
			}

			EditText editAlong = (EditText) findViewById(R.id.editAlong);
			if (editAlong != null) {
				settings._target_line_along = converter.stringToHeight(editAlong.getText().toString());
			}
			EditText editOffset = (EditText) findViewById(R.id.editOffset);
			if (editOffset != null) {
				settings._target_line_accross = converter.stringToHeight(editOffset.getText().toString());
			}

			settings.setLineArcTargetBySettings();
		}

		settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;
	}

	/**
	 * Преобразует точку съемки в выбранную точку.
	 * 
	 * @param objectSurveyPoint
	 *            объект съемки
	 * @return выбранная точка или null, если объект не является точкой съемки
	 */
	public SelectedPoint selectedPointFromSurveyPoint(SurveyObject objectSurveyPoint)
	{
		// Only SurveyPoint objects are converted; null or any other SurveyObject subtype gives
		// null. The result copies name, code and description, marks its data source as SURVEY, and
		// takes its coordinate from getCoordinateClone.
		SelectedPoint result = null;

		if (objectSurveyPoint != null) {
			if (objectSurveyPoint instanceof SurveyPoint) {
				SurveyPoint surveyPoint = (SurveyPoint) objectSurveyPoint;
				result = new SelectedPoint();
				result.name = surveyPoint.name;
				result.code = surveyPoint.code;
				result.description = surveyPoint.description;
				result.dataSource = new SelectPointDataSource("SURVEY", SelectPointDataSource.DataSourceType.SURVEY);
				Coordinate cPointClone = surveyPoint.getCoordinateClone();
				result.setCooordinate(cPointClone);
			}
		}
		return result;
	}

	/**
	 * Вызывается при вводе имени первой точки дуги по двум точкам; найденная
	 * точка сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setArc2Point1(String pointName)
	{
		// Looks the typed name up in JobDB. A match replaces the PC point in settings; no match
		// empties the field but leaves the stored point as it was.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_arc2_pc = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc2);
		editPointID1.setText(pointName);
	}

	/**
	 * Вызывается при вводе имени второй точки дуги по двум точкам; найденная
	 * точка сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setArc2Point2(String pointName)
	{
		// Same lookup for the PT point, whose name is shown in editPointID3Arc2.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_arc2_pt = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID3Arc2);
		editPointID1.setText(pointName);
	}

	/**
	 * Shows the stored PC and PT names and attaches listeners that look up typed names. A missing
	 * or empty stored name leaves the field's text as it is. Calling this again replaces the
	 * listeners, since each setOn… call keeps only the latest one.
	 */
	public void setArc2TargetCoordinatesToControls()
	{
		final SurveySettings settings = SurveySettings.getInstance();

		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc2);
		if ((settings != null) && (settings._target_arc2_pc != null) && (settings._target_arc2_pc.name != null)
				&& (settings._target_arc2_pc.name.length() > 0)) {
			editPointID1.setText(settings._target_arc2_pc.name);
		}
		if (editPointID1 != null) {
			editPointID1.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					// Done and Next both trigger a lookup. Next also moves focus, so the focus
					// listener below may run the same lookup again, with the same outcome.
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setArc2Point1(s);
					}
					return false;
				}
			});
			editPointID1.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setArc2Point1(s);
					}
				}
			});
		}

		final EditText editPointID2 = (EditText) this.findViewById(R.id.editPointID3Arc2);
		if ((settings != null) && (settings._target_arc2_pt != null) && (settings._target_arc2_pt.name != null)
				&& (settings._target_arc2_pt.name.length() > 0)) {
			editPointID2.setText(settings._target_arc2_pt.name);
		}
		if (editPointID2 != null) {
			editPointID2.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setArc2Point2(s);
					}
					return false;
				}
			});
			editPointID2.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setArc2Point2(s);
					}
				}
			});
		}
	}

	/**
	 * Вызывается при вводе имени первой точки дуги по трем точкам; найденная
	 * точка сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setArc3Point1(String pointName)
	{
		// Typed-name lookup for the first arc point. A name not found in JobDB clears the field
		// and keeps the previous point.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_arc3_1 = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc3);
		editPointID1.setText(pointName);
	}

	/**
	 * Вызывается при вводе имени второй точки дуги по трем точкам; найденная
	 * точка сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setArc3Point2(String pointName)
	{
		// Same lookup for the second arc point, shown in editPointID2Arc3.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_arc3_2 = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID2Arc3);
		editPointID1.setText(pointName);
	}

	/**
	 * Вызывается при вводе имени третьей точки дуги по трем точкам; найденная
	 * точка сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setArc3Point3(String pointName)
	{
		// Same lookup for the third arc point, shown in editPointID3Arc3.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_arc3_3 = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID3Arc3);
		editPointID1.setText(pointName);
	}

	/**
	 * Same pattern as the two-point arc version, for the three arc points; each field calls its
	 * own setArc3PointN.
	 */
	public void setArc3TargetCoordinatesToControls()
	{
		final SurveySettings settings = SurveySettings.getInstance();

		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1Arc3);
		if ((settings != null) && (settings._target_arc3_1 != null) && (settings._target_arc3_1.name != null)
				&& (settings._target_arc3_1.name.length() > 0)) {
			editPointID1.setText(settings._target_arc3_1.name);
		}
		if (editPointID1 != null) {
			editPointID1.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setArc3Point1(s);
					}
					return false;
				}
			});
			editPointID1.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setArc3Point1(s);
					}
				}
			});
		}

		final EditText editPointID2 = (EditText) this.findViewById(R.id.editPointID2Arc3);
		if ((settings != null) && (settings._target_arc3_2 != null) && (settings._target_arc3_2.name != null)
				&& (settings._target_arc3_2.name.length() > 0)) {
			editPointID2.setText(settings._target_arc3_2.name);
		}
		if (editPointID2 != null) {
			editPointID2.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setArc3Point2(s);
					}
					return false;
				}
			});
			editPointID2.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setArc3Point2(s);
					}
				}
			});
		}

		final EditText editPointID3 = (EditText) this.findViewById(R.id.editPointID3Arc3);
		if ((settings != null) && (settings._target_arc3_3 != null) && (settings._target_arc3_3.name != null)
				&& (settings._target_arc3_3.name.length() > 0)) {
			editPointID3.setText(settings._target_arc3_3.name);
		}
		if (editPointID3 != null) {
			editPointID3.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setArc3Point3(s);
					}
					return false;
				}
			});
			editPointID3.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setArc3Point3(s);
					}
				}
			});
		}
	}

	/**
	 * Пересчитывает целевую точку по настройкам линии/дуги и выводит её имя
	 * в поле станции.
	 */
	public void setLineArcTargetBySettings()
	{
		(SurveySettings.getInstance()).setLineArcTargetBySettings();

		// Recomputes the target in settings, then shows its name. Unlike onResumeStation, an empty
		// name is shown as it is; only a null name falls back to the prefix.
		final EditText editStation = (EditText) this.findViewById(R.id.editStation);
		SurveySettings settings = SurveySettings.getInstance();
		editStation.setText((settings.getTarget() != null) && (settings.getTarget().name != null) ? settings
				.getTarget().name : settings.targetLinePrefixName());
	}

	/**
	 * Вызывается при вводе имени первой точки линии; найденная точка
	 * сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setLinePoint1(String pointName)
	{
		// Lookup for the line's first point. When the name is not found, the field is cleared and
		// _target_line1 stays unchanged.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_line1 = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1);
		editPointID1.setText(pointName);
	}

	/**
	 * Вызывается при вводе имени второй точки линии; найденная точка
	 * сохраняется в настройках.
	 * 
	 * @param pointName
	 *            имя точки
	 */
	public void setLinePoint2(String pointName)
	{
		// Same lookup for the line's second point, shown in editPointID2.
		JobDB db = JobDB.getInstance();
		SurveyObject objectSurveyPoint = db.findSurveyPoint(pointName);
		if (objectSurveyPoint != null) {
			SurveySettings settings = SurveySettings.getInstance();
			settings._target_line2 = selectedPointFromSurveyPoint(objectSurveyPoint);
		} else {
			pointName = "";
		}
		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID2);
		editPointID1.setText(pointName);
	}

	/**
	 * Besides showing the stored names and attaching lookup listeners, this refreshes the azimuth
	 * and distance, which is why onActivityResult calls it after codes 425 and 426.
	 */
	public void setLineTargetCoordinatesToControls()
	{
		final SurveySettings settings = SurveySettings.getInstance();

		final EditText editPointID1 = (EditText) this.findViewById(R.id.editPointID1);
		if ((settings != null) && (settings._target_line1 != null) && (settings._target_line1.name != null)
				&& (settings._target_line1.name.length() > 0)) {
			editPointID1.setText(settings._target_line1.name);
		}
		if (editPointID1 != null) {
			editPointID1.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setLinePoint1(s);
					}
					return false;
				}
			});
			editPointID1.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setLinePoint1(s);
					}
				}
			});
		}

		final EditText editPointID2 = (EditText) this.findViewById(R.id.editPointID2);
		if ((settings != null) && (settings._target_line2 != null) && (settings._target_line2.name != null)
				&& (settings._target_line2.name.length() > 0)) {
			editPointID2.setText(settings._target_line2.name);
		}
		if (editPointID2 != null) {
			editPointID2.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
				{
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
						String s = view.getText().toString();
						setLinePoint2(s);
					}
					return false;
				}
			});
			editPointID2.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					if (!hasFocus) {
						String s = ((TextView) view).getText().toString();
						setLinePoint2(s);
					}
				}
			});
		}

		// Refreshes the readout from the two stored line points.
		updateDirectionValue();
	}

	/**
	 * A GNSS receiver opens StakeoutSettingsActivity2; any other surveying device opens
	 * TSStakeoutSettingsActivity. The screen is started without expecting a result.
	 */
	public void showStakeoutSettings()
	{
		Intent intentStakeoutSettings = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) ? new Intent(
				this, StakeoutSettingsActivity2.class) : new Intent(this, TSStakeoutSettingsActivity.class);
		startActivity(intentStakeoutSettings);
	}

	/**
	 * Обрабатывает ввод имени станции целиком. Если имя оказалось задано
	 * корректно, настройки линии/дуги обновляются полностью, как будто
	 * пользователь установил все значения отдельными полями.
	 * 
	 * @param name
	 *            имя станции
	 */
	public void stationNameChanged(String name)
	{
		// Parses station text of the form S+D, S+DRx or S+DLx, where S is a whole number of
		// hundreds and D and x are decimals. For example, '12+34.5' gives along 1234.5 and across
		// 0, '12+34.5R2' gives along 1234.5 and across 2, and '12+34,5L2' gives across -2, since
		// commas count as decimal points. A null or empty name is ignored.
		if ((name == null) || (name.length() == 0))
			return;

		SurveySettings settings = SurveySettings.getInstance();
		if (settings.getTarget() == null)
			settings.setTarget(new SelectedPoint());

		// The raw text always becomes the target name, even if the parse below fails or is
		// skipped.
		settings.getTarget().name = name;

		int ikks = name.indexOf("+");
		// A '+' at position 0, a '+' as the last character, or no '+' at all (-1) skips parsing,
		// so '+5' and '12+' only rename the target.
		if ((ikks < 1) || (ikks >= name.length() - 1)) {
		} else {
			String station = name.substring(0, ikks);
			int ir = name.indexOf("R");
			int il = name.indexOf("L");
			// R and L are searched for in the whole text. With neither present, everything after
			// '+' is the along part and the across offset is reset to 0.
			if (((ir == -1) && (il == -1))) {
				name = name.substring(ikks + 1);
				try {
					double along;

					// The station part must be an integer: '12.5+3' throws NumberFormatException,
					// and the catch leaves along and across unchanged.
					along = Integer.parseInt(station) * 100;
					// Trimming and replacing the comma let '12+ 34,5' parse as 1200 + 34.5 =
					// 1234.5.
					along += Double.parseDouble(name.trim().replace(',', '.'));

					settings._target_line_along = along;
					settings._target_line_accross = 0;
				} catch (NumberFormatException exception) {
				}
			} else {
				// R is checked first, so text containing both letters uses R unless R is the first
				// or last character. R gives a positive across offset and L a negative one.
				if ((ir > 0) && (ir < name.length() - 1)) {
					String sAlong = name.substring(ikks + 1, ir).trim().replace(',', '.');
					String sAccross = name.substring(ir + 1).trim().replace(',', '.');
					try {
						double along;
						double accross;

						// For example, '3+20.5R1.25' gives along 300 + 20.5 = 320.5 and across
						// 1.25.
						along = Integer.parseInt(station) * 100;
						along += Double.parseDouble(sAlong);
						accross = Double.parseDouble(sAccross);

						settings._target_line_along = along;
						settings._target_line_accross = accross;
					} catch (NumberFormatException exception) {
					}
				} else if ((il > 0) && (il < name.length() - 1)) {
					String sAlong = name.substring(ikks + 1, il).trim().replace(',', '.');
					String sAccross = name.substring(il + 1).trim().replace(',', '.');
					try {
						double along;
						double accross;

						along = Integer.parseInt(station) * 100;
						along += Double.parseDouble(sAlong);
						accross = Double.parseDouble(sAccross);

						settings._target_line_along = along;
						// The L branch stores the parsed offset negated: '3+20.5L1.25' gives
						// across -1.25.
						settings._target_line_accross = -accross;
					} catch (NumberFormatException exception) {
					}
				}
			}
		}

		// The fields and the side spinner are refreshed from settings whether or not parsing
		// succeeded, so a failed parse shows the previous values again.
		EditText editAlong = (EditText) this.findViewById(R.id.editAlong);
		editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));

		EditText editOffset = (EditText) this.findViewById(R.id.editOffset);
		editOffset.setText(CoordinateFormat.lengthToString(settings._target_line_accross));

		Spinner spinnerLR = (Spinner) this.findViewById(R.id.spinnerLR);
		// Zero across selects item 1, the same rule as in onResumeStation.
		int selection = (settings._target_line_accross > 0) ? 0 : 1;
		spinnerLR.setSelection(selection);
	}

	/**
	 * Обновляет надпись кнопки выбора файла и имя выбранного файла в
	 * зависимости от типа трассы.
	 */
	public void updateControlEnabilityDependsOnAlignementType()
	{
		// It changes no enabled state. It only switches the button caption between centerline and
		// profile and shows the stored path for the current type, or an empty string when there is
		// none.
		AlignmentType alignmentType = getAlignmentType();
		SurveySettings settings = SurveySettings.getInstance();
		
		Button buttonSelectCenterlineFile = (Button) findViewById(R.id.buttonSelectCenterlineFile);
		if (buttonSelectCenterlineFile != null) {
			String buttonText = (alignmentType == AlignmentType.HORIZONTAL) ? getString(R.string.string_select_centerline_file) : getString(R.string.string_select_profile_file);
			buttonSelectCenterlineFile.setText(buttonText);
		}
		
		TextView textCenterlineValue = (TextView) findViewById(R.id.textCenterlineValue);
		if (textCenterlineValue != null) {
			String value = (alignmentType == AlignmentType.HORIZONTAL) ? settings._target_road_centerline_file : settings._target_road_profile_file;
			textCenterlineValue.setText((value == null) ? "" : value);
		}
	}

	/**
	 * In two-points mode, the second-point row and the read-only azimuth and distance texts are
	 * visible and their edit fields are hidden. In any other method, the row and texts are hidden
	 * and the edit fields are shown for typing distance and azimuth.
	 */
	public void updateControlEnabilityDependsOnLineMethod()
	{
		SurveySettings settings = SurveySettings.getInstance();

		View layoutLinePoint2 = findViewById(R.id.layoutLinePoint2);
		layoutLinePoint2.setVisibility((settings._stakeoutLineMethod == StakeoutLineMethod.TWO_POINTS) ? View.VISIBLE
				: View.GONE);

		View editHorizontalValue = findViewById(R.id.editHorizontalValue);
		View textHorizontalValue = findViewById(R.id.textHorizontalValue);
		View editNorthAzimuthValue = findViewById(R.id.editNorthAzimuthValue);
		View textNorthAzimuthValue = findViewById(R.id.textNorthAzimuthValue);
		textHorizontalValue.setVisibility((settings._stakeoutLineMethod == StakeoutLineMethod.TWO_POINTS) ? View.VISIBLE
				: View.GONE);
		textNorthAzimuthValue.setVisibility((settings._stakeoutLineMethod == StakeoutLineMethod.TWO_POINTS) ? View.VISIBLE
				: View.GONE);
		editHorizontalValue.setVisibility((settings._stakeoutLineMethod != StakeoutLineMethod.TWO_POINTS) ? View.VISIBLE
				: View.GONE);
		editNorthAzimuthValue.setVisibility((settings._stakeoutLineMethod == StakeoutLineMethod.TWO_POINTS) ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Обновляет видимость полей ввода разных закладок в соответствии
	 * с выбранной закладкой.
	 */
	public void updateControlsByTabLayout()
	{
		// Exactly one of the four layouts is visible for indices 1 to 4; any other index hides all
		// four.
		findViewById(R.id.layoutLine).setVisibility(_selectedTabIndex == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutAlignment).setVisibility(_selectedTabIndex == 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutArc3).setVisibility(_selectedTabIndex == 3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutArc2).setVisibility(_selectedTabIndex == 4 ? View.VISIBLE : View.GONE);
	}

	public void updateDirectionControls()
	{
	}

	/**
	 * Выводит азимут и расстояние между двумя точками линии.
	 */
	public void updateDirectionValue()
	{
		// Computes the azimuth and horizontal distance from the first line point to the second,
		// using coordinates from getCoordinateClone converted to the CWS grid. The bearing comes
		// back in radians and is converted to degrees for angleToString. If either point or
		// coordinate is missing, or a conversion fails, the readouts show '---'.
		SurveySettings settings = SurveySettings.getInstance();
		String textAzimuth = "---";
		String textDistance = "---";
		String textHeightDifference = "---";
		if ((settings._target_line1 != null) && (settings._target_line2 != null)
				&& (settings._target_line1.getCoordinateClone() != null)
				&& (settings._target_line2.getCoordinateClone() != null)) {
			Coordinate c1 = settings._target_line1.getCoordinateClone();
			Coordinate c2 = settings._target_line2.getCoordinateClone();
			ConvertAndFormat converter = ConvertAndFormat.getInstance();
			if (converter.toCWSGrid(c1) && converter.toCWSGrid(c2)) {
				double azimuth = DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(c1, c2));
				textAzimuth = converter.angleToString(azimuth);

				double distance = CoGoMath.InverseTaskDistance(c1, c2);
				textDistance = converter.heightToString(distance);

				double heightDifference = c2.h() - c1.h();
				textHeightDifference = converter.heightToString(heightDifference);
			}
		}
		// The same text goes to both the read-only view and the edit field, so whichever one
		// updateControlEnabilityDependsOnLineMethod shows has the current value. In
		// point-and-azimuth mode this replaces whatever is in the edit fields.
		TextView textNorthAzimuthValue = (TextView) findViewById(R.id.textNorthAzimuthValue);
		if (textNorthAzimuthValue != null) {
			textNorthAzimuthValue.setText(textAzimuth);
		}
		EditText editNorthAzimuthValue = (EditText) findViewById(R.id.editNorthAzimuthValue);
		if (editNorthAzimuthValue != null) {
			editNorthAzimuthValue.setText(textAzimuth);
		}
		TextView textHorizontalValue = (TextView) findViewById(R.id.textHorizontalValue);
		if (textHorizontalValue != null) {
			textHorizontalValue.setText(textDistance);
		}
		EditText editHorizontalValue = (EditText) findViewById(R.id.editHorizontalValue);
		if (editHorizontalValue != null) {
			editHorizontalValue.setText(textDistance);
		}
	}

	/**
	 * Visibility follows only the checkbox's current state; settings._hasOffsets is not read or
	 * written here.
	 */
	public void updateOffsetControls()
	{
		final CheckBox checkBoxOffset = (CheckBox) this.findViewById(R.id.checkBoxOffset);
		View layoutOffsets = findViewById(R.id.layoutOffsets);
		boolean checked = checkBoxOffset.isChecked();
		layoutOffsets.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Меняет надписи кнопок выбора точки из списка в зависимости от ориентации экрана.
	 */
	public void updateSelectButtonsForPortrait() {
		// Point-list buttons across three tabs. An id with no matching view gives null, which the
		// loop skips.
		int[] resIdArray = new int[] {
				R.id.buttonSelectFromPointList1,
				R.id.buttonSelectFromPointList2, 
				R.id.buttonSelectFromPointList1Arc3, 
				R.id.buttonSelectFromPointList2Arc3, 
				R.id.buttonSelectFromPointList3Arc3,
				R.id.buttonSelectFromPointList1Arc2,
				R.id.buttonSelectFromPointList2Arc2 };
		// Landscape gets the normal caption and portrait gets the portrait-specific one.
		String caption = isScreenLandscape() ? getString(R.string.string_select_from_point_list) : getString(R.string.string_select_from_point_list_portrait);
		for (int index = 0; index < resIdArray.length; index++) {
			int resId = resIdArray[index];
			View view = findViewById(resId);
			if ((view != null) && (view instanceof TextView)) {
				((TextView) view).setText(caption);
			}
		}
	}
}
