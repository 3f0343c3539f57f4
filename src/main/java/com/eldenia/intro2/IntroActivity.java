/*
 * Shows a ten-slide walkthrough of the app's map screen, menus and survey controls, built on the
 * AppIntro library. onCreate creates the translator if needed and picks one background colour from
 * the current theme. It then adds the slides in order, each with a translated title and
 * description, an image and that colour. Pressing Done or Skip closes the activity.
 */
package com.eldenia.intro2;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.internationalization.T;
import com.eldenia.wizard.R;

public class IntroActivity extends AppIntro
{
	/**
	 * Created in onCreate from the package name when still null; until then __ returns its
	 * argument unchanged.
	 */
	public T _internationalization = null;

	/**
	 * Translates only when a translator exists and T.checkIsNonEnglish() is true; otherwise the
	 * English text comes back as is. The second argument to T.__ is always an empty string here.
	 */
	public String __(final String text)
	{
		if (_internationalization == null)
			return text;
		if (!T.checkIsNonEnglish())
			return text;
		return _internationalization.__(text, "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before any slide is built, since every title and description goes through __.
		if (_internationalization == null)
			_internationalization = new T(getPackageName());

		// One colour chosen by theme and shared by all ten slides.
		String screenColor = ThemeUtils.isBlackTheme() ? "#409040" : "#116011";
		int screenColorInt = Color.parseColor(screenColor);

		SliderPage sliderPage1 = new SliderPage();
		sliderPage1.setTitle(__("This is main screen"));
		sliderPage1.setDescription(__("It shows your project data on map and let you do survey and stakeout."));
		sliderPage1.setImageDrawable(R.drawable.intro_map);
		sliderPage1.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage1));

		SliderPage sliderPage2 = new SliderPage();
		sliderPage2.setTitle(__("Want table view?"));
		sliderPage2.setDescription(__("Click this menu item to see the list of points."));
		sliderPage2.setImageDrawable(R.drawable.intro_list_button);
		sliderPage2.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage2));

		SliderPage sliderPage3 = new SliderPage();
		sliderPage3.setTitle(__("Return back to map"));
		sliderPage3.setDescription(__("Click this menu item to return back"));
		sliderPage3.setImageDrawable(R.drawable.intro_list);
		sliderPage3.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage3));

		SliderPage sliderPage4 = new SliderPage();
		sliderPage4.setTitle(__("Connect to GNSS receiver"));
		// Each sentence is translated as its own key, and the two results are concatenated.
		sliderPage4.setDescription(__("Use this menu item to connect / disconnect your receiver.")
				+__("Next time the app connects to last receiver automatically."));
		sliderPage4.setImageDrawable(R.drawable.intro_connect_1);
		sliderPage4.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage4));

		SliderPage sliderPage5 = new SliderPage();
		// This slide sets only a description and an image, no title.
		sliderPage5.setDescription(__("After connection to GNSS receiver, survey/stakeout controls appear on the screen."));
		sliderPage5.setImageDrawable(R.drawable.intro_survey_controls);
		sliderPage5.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage5));

		SliderPage sliderPage6 = new SliderPage();
		sliderPage6.setTitle(__("Organize View"));
		// The whole joined string, newline included, is passed to __ as a single key.
		sliderPage6.setDescription(__("The controls can be placed on bottom or top of the screen.\n"
				+ "Use swipes and Organize View menu item to configure the controls."));
		sliderPage6.setImageDrawable(R.drawable.intro_organize_1);
		sliderPage6.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage6));

		SliderPage sliderPage7 = new SliderPage();
		sliderPage7.setTitle(__("Survey / Stakeout / Offset switch"));
		sliderPage7.setDescription(__("Long press to this button changes survey / stakeout modes."));
		sliderPage7.setImageDrawable(R.drawable.intro_survey_type);
		sliderPage7.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage7));

		SliderPage sliderPage8 = new SliderPage();
		sliderPage8.setTitle(__("Draw on map"));
		sliderPage8.setDescription(__("Long press this button lets you change draw or measure on map.")
				+__("Also some CoGo tasks available from map"));
		sliderPage8.setImageDrawable(R.drawable.intro_draw);
		sliderPage8.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage8));

		SliderPage sliderPage9 = new SliderPage();
		sliderPage9.setTitle(__("Controls"));
		sliderPage9.setDescription(__("All other actions are called from navigation control withe left-top button."));
		// Uses the same drawing image as the previous slide.
		sliderPage9.setImageDrawable(R.drawable.intro_draw);
		sliderPage9.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage9));

		SliderPage sliderPage10 = new SliderPage();
		sliderPage10.setTitle(__("Repeat"));
		sliderPage10.setDescription(__("You can any time repeat this intro with check mark in Show Menu at startup dialog."));
		sliderPage10.setImageDrawable(R.drawable.intro_repeat);
		sliderPage10.setBackgroundColor(screenColorInt);
		addSlide(AppIntroFragment.newInstance(sliderPage10));

		// Turns off colour blending between slides; since all slides share one colour, blending
		// would have nothing to change.
		setColorTransitionsEnabled(false);
	}

	@Override
	public void onDonePressed(Fragment fragment)
	{
		// The parent handler runs first, then finish() closes this activity.
		super.onDonePressed(fragment);
		finish();
	}

	@Override
	public void onSkipPressed(Fragment currentFragment)
	{
		// Skipping closes the activity the same way as Done, so the remaining slides are not
		// shown.
		super.onSkipPressed(currentFragment);
		finish();
	}

	@Override
	public void onSlideChanged(Fragment oldFragment, Fragment newFragment)
	{
		// Adds nothing beyond the library's own slide-change handling.
		super.onSlideChanged(oldFragment, newFragment);
	}

}
