/*
 * Renders each SILine into a list_point_survey_info row, setting the title's text and size and the
 * value's text and colour.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.storage.R;

import java.util.List;

/**
 * Shows SILine rows: the title in its size and the value in its colour. A LARGE title is a section
 * header.
 */
public class SurveyPointSurveyInfoListAdapter extends ArrayAdapter<SILine> {

	public SurveyPointSurveyInfoListAdapter(Context context, List<SILine> lines) {
		super(context, R.layout.list_point_survey_info, lines);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are safe to reuse because the title, size, value and colour present in the
		// layout are all set again on each call.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_point_survey_info, parent, false);
		SILine line = getItem(position);

		TextView tv_title = view.findViewById(R.id.textTitle);
		TextView tv_value = view.findViewById(R.id.textValue);
		// A layout lacking either text view just skips that part of the row.
		if (tv_title != null) {
			tv_title.setText(line.title);
			// LARGE gives 20 sp, SMALL 12 sp, and any other value, null included, 16 sp.
			float size = line.titleTextSize == SILine.TitleTextSize.LARGE ? 20 :
					(line.titleTextSize == SILine.TitleTextSize.SMALL ? 12 : 16);
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
		if (tv_value != null) {
			tv_value.setText(line.value);
			tv_value.setTextColor(line.valueColor);
		}
		return view;
	}
}
