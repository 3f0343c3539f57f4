// Stand-in for AppIntroFragment of the AppIntro library, which no registry serves: one slide
// (title, image, description on the slide's background colour). The views are built in code.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
	public static final String ARG_TITLE = "title";
	public static final String ARG_DESCRIPTION = "description";
	public static final String ARG_DRAWABLE = "drawable";
	public static final String ARG_BG_COLOR = "bg_color";

	public static AppIntroFragment newInstance(SliderPage sliderPage) {
		Bundle args = new Bundle();
		args.putCharSequence(ARG_TITLE, sliderPage.getTitle());
		args.putCharSequence(ARG_DESCRIPTION, sliderPage.getDescription());
		args.putInt(ARG_DRAWABLE, sliderPage.getImageDrawable());
		args.putInt(ARG_BG_COLOR, sliderPage.getBackgroundColor());
		AppIntroFragment fragment = new AppIntroFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// The slide's background colour; the host activity paints its own background with it.
	public int getDefaultBackgroundColor() {
		Bundle args = getArguments();
		return args != null ? args.getInt(ARG_BG_COLOR) : Color.TRANSPARENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = dp(24);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(getDefaultBackgroundColor());

		CharSequence title = args.getCharSequence(ARG_TITLE);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(requireContext());
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		int drawable = args.getInt(ARG_DRAWABLE);
		if (drawable != 0) {
			ImageView image = new ImageView(requireContext());
			image.setImageResource(drawable);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
			lp.topMargin = lp.bottomMargin = dp(16);
			root.addView(image, lp);
		}

		CharSequence description = args.getCharSequence(ARG_DESCRIPTION);
		if (!TextUtils.isEmpty(description)) {
			TextView descriptionView = new TextView(requireContext());
			descriptionView.setText(description);
			descriptionView.setTextColor(Color.WHITE);
			descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			descriptionView.setGravity(Gravity.CENTER);
			root.addView(descriptionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}

	public int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
