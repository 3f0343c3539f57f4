/*
 * Lists the stored survey styles and manages the name of the active style. Each list row has a
 * name button and a delete button. Tapping the name opens SurveyStyleInformationActivity with
 * request 1004, and if that returns RESULT_OK this activity finishes too. Deleting from a row asks
 * for confirmation, refuses predefined styles, then re-lists. Rename and Duplicate read a name
 * validated by getStyleName and refuse any name whose "<name>.ini" already exists. Then they save
 * the shared SurveySettings instance under that name; rename first removes the old file.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SurveyStylesActivity extends JavadActivity {
	
/////////////////////////////////////////////
public class SyleListAdapter extends ArrayAdapter<String> {
	public JavadActivity _context;
	public String[] _styleNames;
	/**
	 * One listener of each kind serves all rows; the style name comes from the view tag that
	 * getView sets.
	 */
	public View.OnClickListener _selectStyleListener;
	public View.OnClickListener _deleteStyleListener;

	public SyleListAdapter(JavadActivity activity, String[] styleNames) {
		super(activity, ThemeUtils.isBlackTheme() ? R.layout.blacktheme_list_configurations : android.R.layout.simple_list_item_1, styleNames);
		_context = activity;
		_styleNames = styleNames;
		_selectStyleListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag holds the name without ".ini", as set in getView.
				String styleName = (String) view.getTag();
				Intent intent = new Intent(_context, SurveyStyleInformationActivity.class);
				intent.putExtra("StyleName", styleName);
				_context.startActivityForResult(intent, 1004);
			}
		};
		_deleteStyleListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			final String styleName = (String) view.getTag();
				final File setitingsFile = new File(FileFunctions.getSurveySettingsFolder(), styleName + ".ini");
				if (setitingsFile.exists()) {
					// The predefined check runs only after the file is found, so a missing file
					// reports "doesn't exist" instead.
					if (isPredefinedStyle(styleName)) {
						showToastLong(String.format(__("Style %s is predefined. And can't be deleted!"), styleName));
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(_context);
					builder.setTitle(__("Delete Style"));
					builder.setMessage(String.format(__("Do you want to delete style %s?"), styleName));
					builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							boolean fileWasDeleted = FileFunctions.deleteFile(setitingsFile);
							// The name is recovered from the file name by removing ".ini", for
							// example "Static.ini" becomes "Static".
							String deletedFileName = setitingsFile.getName().replace(".ini", "");
							if (fileWasDeleted) showToastLong(String.format("Style %s has deleted", deletedFileName));
							else showToastLong(String.format("Can't delete style %s!", deletedFileName));
							// Calls the outer activity's setStyleList, which enumerates the styles
							// again and installs a new adapter.
							setStyleList();
						}
					});
					builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				
				} else {
					showToastLong(String.format(__("Style %s doesn't exist!"), styleName));
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.style_row, parent, false);
		if (_styleNames != null && position >= 0 && position < _styleNames.length) {
			// Enumerated names may carry the ".ini" extension, and it is stripped before display
			// and tagging.
			String styleName = _styleNames[position].replace(".ini", "");
			Button button = (Button) rowView.findViewById(R.id.buttonStyleRow);
			if (button != null) {
				button.setText(styleName);
				button.setTag(styleName);
				button.setOnClickListener(_selectStyleListener);
			}
			ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.buttonDelete);
			if (deleteButton != null) {
				deleteButton.setTag(styleName);
				deleteButton.setOnClickListener(_deleteStyleListener);
				// GONE hides the delete button for predefined styles and also removes its space
				// from the row.
				deleteButton.setVisibility(isPredefinedStyle(styleName) ? View.GONE : View.VISIBLE);
			}
		}
		return rowView;
	}
	
	/**
	 * A style is predefined if it is "Default Settings" or if "surveysettings/<name>.ini" can be
	 * opened from the app assets. An IOException means it is not predefined and prints a stack
	 * trace. getView calls this for every row it builds.
	 */
	public boolean isPredefinedStyle(String styleName) {
		if (_context == null || styleName == null) return false;
		if (styleName.equals("Default Settings")) return true;
		
		AssetManager assets = _context.getAssets();
		
		InputStream istr = null;
		try {
			istr = assets.open("surveysettings/" + styleName + ".ini");
			istr.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
///////////////////////////////////////////

public void setStyleList() {
	ListView listView = (ListView) findViewById(R.id.listView1);
	
	String styleNames[] = SurveySettings.enumerateSurveyStyles();
	isBlackTheme();
	SyleListAdapter sla = new SyleListAdapter(this, styleNames);
	listView.setAdapter(sla);
	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
		public void onItemClick(AdapterView parent, View view, int pos, long id) {
		}
	});

}

///////////////////////////////////////////
public String getStyleName() {
	// Returns null after a toast if the field is empty or contains a forbidden char. For example,
	// "Base:1" reports ':' and returns null. Because '.', '/' and '\' are all rejected, a valid
	// name cannot add an extension or a path to "<name>.ini".
	EditText styleNameEditText = (EditText) findViewById(R.id.editTextStyleName);
	String styleName = styleNameEditText.getText().toString();
	if (styleName.length() == 0) {
		Toast.makeText(this, __("Style name is empty!"), Toast.LENGTH_LONG).show();
		return null;
	}
	String forbiddenChars = ".:\\/()[]<>*?&$\"'";
	for (int i = 0; i < styleName.length(); i++) {
		char c = styleName.charAt(i);
		if (forbiddenChars.indexOf(c) != -1) {
			Toast.makeText(this, String.format(__("Can't use char '%c' in style name!"), c), Toast.LENGTH_LONG).show();
			return null;
		}
	}
	return styleName;
}
///////////////////////////////////////////
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.activity_survey_styles);
}
///////////////////////////////////////////
@Override
public void onResume() {
	super.onResume();

	
	SurveySettings surveySettings = SurveySettings.getInstance();
	
	// Устанавливаем имя текущего стиля
	EditText styleNameEditText = (EditText) findViewById(R.id.editTextStyleName);
	// Prefills the field with the active style name, which rename and duplicate then act on.
	styleNameEditText.setText(surveySettings.styleName);

	
	Button buttonRename = (Button) findViewById(R.id.buttonRename);
	buttonRename.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_rename, 0, 0);
	buttonRename.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			String styleName = getStyleName();
			if (styleName == null) return;
			// Проверка существует ли стиль с таким же именем
			File newSetitingsFile = new File(FileFunctions.getSurveySettingsFolder(), styleName + ".ini");
			// Refuses the new name before any file is touched, so a rename never overwrites
			// another style.
			if (newSetitingsFile.exists()) {
				Toast.makeText(SurveyStylesActivity.this, String.format(__("Style %s already exists!"), styleName), Toast.LENGTH_LONG).show();
				return;
			}
			SurveySettings currentSettings = SurveySettings.getInstance();
			// The old file is found from the active name and removed. Saving under the new name
			// then leaves one file for the style.
			File oldSetitingsFile = new File(FileFunctions.getSurveySettingsFolder(), currentSettings.styleName + ".ini");
			if (oldSetitingsFile.exists()) FileFunctions.deleteFile(oldSetitingsFile);
			currentSettings.styleName = styleName;
			currentSettings.saveSettings(SurveyStylesActivity.this);
		}
	});

	Button buttonDuplicate = (Button) findViewById(R.id.buttonDuplicate);
	buttonDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate, 0, 0);
	buttonDuplicate.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			String styleName = getStyleName();
			if (styleName == null) return;
			// Проверка существует ли стиль с таким же именем
			File newSetitingsFile = new File(FileFunctions.getSurveySettingsFolder(), styleName + ".ini");
			if (newSetitingsFile.exists()) {
				Toast.makeText(SurveyStylesActivity.this, String.format(__("Style %s already exists!"), styleName), Toast.LENGTH_LONG).show();
				return;
			}
			SurveySettings currentSettings = SurveySettings.getInstance();
			// The shared instance takes the new name, so the copy becomes the active style while
			// the old file stays as it is.
			currentSettings.styleName = styleName;
			currentSettings.saveSettings(SurveyStylesActivity.this);

		}
	});
	setStyleList();
}
///////////////////////////////////////////
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
		case 1004:
			// Only request 1004 is handled; RESULT_OK means a style was selected on the
			// information screen.
			if (resultCode == RESULT_OK) finish();
			break;
	}
}

}
