/*
 * Shows the graphical stakeout view in a dialog-like activity that does not close on outside
 * touches. The view is sized to two thirds of the screen plus 40 pixels, with height capped at
 * width. On each resume the trail option is read again from the settings.
 */
package com.eldenia.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.eldenia.utils.JavadActivity;

public class StakeoutEyeActivity extends JavadActivity {
	public DrawStakeout _drawStakeout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,  R.layout.activity_eyestakeout);
		setFinishOnTouchOutside(false);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Example: on 1080x1920 the width is 720+40=760 and the height is 1280+40=1320, which is
		// then capped to 760.
		int height = displayMetrics.heightPixels*2/3+40;
		int width = displayMetrics.widthPixels*2/3+40;
		if (height >= width)
			height = width;

		LinearLayout layoutStakeout = (LinearLayout)findViewById(R.id.layoutStakeout);

		if (_drawStakeout != null)
		{
			layoutStakeout.removeView(_drawStakeout);
			_drawStakeout = null;
		}
		_drawStakeout = new DrawStakeout(this, height);
		_drawStakeout.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
		layoutStakeout.addView(_drawStakeout);
		_drawStakeout.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		SurveySettings ss = SurveySettings.getInstance();
		// Read on each resume so that a trail setting changed elsewhere takes effect on return.
		_drawStakeout.setShowCoordinateTrail(ss.isShowStakeoutCoordinateTrail());
	}
}
