/*
 * Preference whose dialog uses the dialog_params layout and whose bound view lists parameter names
 * beside their values as table rows. The rows come from two parallel arrays the caller fills
 * before binding.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

class ProjectionParamsPreference extends DialogPreference {
    public ProjectionParamsPreference(Context c, AttributeSet attribute){
		super(c, attribute);
		setDialogLayoutResource(R.layout.dialog_params);
	}
	public String [] m_params;
	public String [] m_titles;
	@Override 
	public void onBindViewHolder(PreferenceViewHolder holder){
		TableLayout layout = (TableLayout)holder.findViewById (R.id.tableLayout);
		// Rows are added only when both arrays are set. The value array sets the row count, and a
		// missing title leaves that row's name cell empty.
		if(m_params != null && m_titles != null){
			for(int i = 0; i< m_params.length; i++){
				TableRow row = new TableRow(layout.getContext());
				TextView tv_name = new TextView(layout.getContext());
				if(m_titles.length > i) tv_name.setText(m_titles[i]);
				row.addView(tv_name);
				TextView tv_value = new TextView(layout.getContext());
				tv_value.setText(m_params[i]);
				row.addView(tv_value);
				layout.addView(row);
			}
		}
		super.onBindViewHolder(holder);
	}
}
