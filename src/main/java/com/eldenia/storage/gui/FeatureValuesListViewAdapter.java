package com.eldenia.storage.gui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.R;

import java.util.List;

/**
 * One row a feature of the chosen code: its name and an editor for its value. An edit is written
 * straight into the matching FeatureCodeFeatureValue, which the activity returns with the code.
 * values and names are parallel lists.
 */
public class FeatureValuesListViewAdapter extends ArrayAdapter<String> {
	public int _resource;
	public List<FeatureCodeFeatureValue> _values;

	public FeatureValuesListViewAdapter(Context context, int resource, List<FeatureCodeFeatureValue> values, List<String> names) {
		super(context, resource, names);
		_resource = resource;
		_values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row each time, so a text watcher never belongs to two rows.
		View view = LayoutInflater.from(getContext()).inflate(_resource, parent, false);
		final FeatureCodeFeatureValue value = _values.get(position);

		TextView tv_name = view.findViewById(R.id.textFieldName);
		if (tv_name != null)
			tv_name.setText(getItem(position));

		EditText et_value = view.findViewById(R.id.editTextValue);
		if (et_value != null) {
			if (value.type == FeatureDomain.DomainType.DOMAIN_INTEGER)
				et_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			else if (value.type == FeatureDomain.DomainType.DOMAIN_NUMBER)
				et_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			et_value.setText(value.value);
			et_value.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					value.value = s.toString();
				}
			});
		}
		return view;
	}
}
