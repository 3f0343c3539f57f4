// Stand-in for AppIntro of the AppIntro library, which no registry serves: an activity that shows
// the slides a subclass adds, one at a time, with Skip, Next and Done buttons (views built in code).
// Skip calls onSkipPressed, Done (on the last slide) calls onDonePressed; the subclass ends the
// activity there. Moving between slides calls onSlideChanged.
package com.github.appintro;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
	public static final String STATE_CURRENT = "appintro_current";

	public final List<Fragment> _slides = new ArrayList<>();
	public int _current = 0;
	public boolean _colorTransitionsEnabled = true;
	public int _backgroundColor = Color.TRANSPARENT;

	public LinearLayout _root;
	public FrameLayout _container;
	public Button _skipButton;
	public Button _nextButton;
	public Button _doneButton;
	public TextView _indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			_current = savedInstanceState.getInt(STATE_CURRENT, 0);

		_root = new LinearLayout(this);
		_root.setOrientation(LinearLayout.VERTICAL);

		_container = new FrameLayout(this);
		_container.setId(View.generateViewId());
		_root.addView(_container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		bar.setPadding(pad, pad, pad, pad);

		_skipButton = new Button(this);
		_skipButton.setText("Skip");
		_skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkipPressed(currentSlide());
			}
		});
		bar.addView(_skipButton);

		_indicator = new TextView(this);
		_indicator.setGravity(Gravity.CENTER);
		_indicator.setTextColor(Color.WHITE);
		bar.addView(_indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		_nextButton = new Button(this);
		_nextButton.setText("Next");
		_nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlide(_current + 1);
			}
		});
		bar.addView(_nextButton);

		_doneButton = new Button(this);
		_doneButton.setText("Done");
		_doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDonePressed(currentSlide());
			}
		});
		bar.addView(_doneButton);

		_root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(_root);
	}

	// The subclass adds its slides in onCreate, after super.onCreate: the first (or, after a
	// restart, the saved) slide is shown once they are all there.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!_slides.isEmpty())
			showSlide(Math.min(_current, _slides.size() - 1), true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT, _current);
	}

	@Override
	public void onBackPressed() {
		if (_current > 0)
			showSlide(_current - 1);
		else
			super.onBackPressed();
	}

	public void addSlide(Fragment fragment) {
		_slides.add(fragment);
	}

	public void setColorTransitionsEnabled(boolean enabled) {
		_colorTransitionsEnabled = enabled;
	}

	public Fragment currentSlide() {
		return _current < _slides.size() ? _slides.get(_current) : null;
	}

	public void showSlide(int index) {
		showSlide(index, false);
	}

	public void showSlide(int index, boolean first) {
		if (index < 0 || index >= _slides.size())
			return;
		Fragment old = first ? null : currentSlide();
		_current = index;
		Fragment slide = _slides.get(index);
		getSupportFragmentManager().beginTransaction().replace(_container.getId(), slide).commit();

		boolean last = index == _slides.size() - 1;
		_nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
		_doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
		_indicator.setText((index + 1) + " / " + _slides.size());

		if (slide instanceof AppIntroFragment)
			setBackground(((AppIntroFragment) slide).getDefaultBackgroundColor(), !first && _colorTransitionsEnabled);

		if (!first)
			onSlideChanged(old, slide);
	}

	public void setBackground(int color, boolean animate) {
		if (animate && color != _backgroundColor) {
			ValueAnimator animator = ValueAnimator.ofArgb(_backgroundColor, color);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					_root.setBackgroundColor((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		} else {
			_root.setBackgroundColor(color);
		}
		_backgroundColor = color;
	}

	// Called when the user presses Skip; the subclass decides how the intro ends.
	public void onSkipPressed(Fragment currentFragment) {
	}

	// Called when the user presses Done on the last slide; the subclass decides how the intro ends.
	public void onDonePressed(Fragment currentFragment) {
	}

	public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
	}
}
