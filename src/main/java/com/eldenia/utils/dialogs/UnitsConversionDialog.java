/*
 * Shows a retained dialog from the dialog_units layout in which the user edits a text value that
 * starts at defaultValue. A spinner built from mapList's keys can fill that text with the value
 * mapped to the picked key; with a null or empty map the spinner is removed from its parent
 * layout. On Ok the soft keyboard is hidden and the text, as typed and not parsed, goes to
 * mCompletion. Every callback looks up views in the one view inflated when the dialog is created.
 */
package com.eldenia.utils.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.eldenia.utils.R;

import java.util.Map;

public class UnitsConversionDialog extends AppCompatDialogFragment {

	public String[] data = {"sele", "two", "three", "four", "five"};
	/**
	 * Raw map whose keys must be Strings and whose values must be Doubles, because of the array
	 * copy and the cast below.
	 */
	public Map mapList;
	public String defaultValue;
	public ParamRunnable mCompletion;
	
	public UnitsConversionDialog(Map mapList, String defaultValue, ParamRunnable mCompletion) {
		super();
		this.mapList = mapList;
		this.defaultValue = defaultValue;
		this.mCompletion = mCompletion;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View view = inflater.inflate(R.layout.dialog_units, null);
	    
	    builder.setTitle("Scale Coefficient").setView(view).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
	    	    EditText editor = (EditText) view.findViewById(R.id.editText1);
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the editor's window token before the callback
				// runs.
				imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
				
				if (mCompletion != null) 
					mCompletion.run(editor.getText().toString());
	    	    
			}
	    	
	    });
	    
	    // The dialog is created before the spinner and text are set up; this works because it
	    // shows the same view object that is configured below.
	    final AlertDialog ad = builder.create();

	    if (mapList == null || mapList.size()==0) {
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
			ViewGroup layout = (ViewGroup) spinner.getParent();
			layout.removeView(spinner);
	    } else {
			// Slot 0 is a placeholder: keys "m" and "km" give {"Select unit...", "m", "km"}.
			String unitsList[] = new String[mapList.keySet().size()+1];
			System.arraycopy(mapList.keySet().toArray(new String[mapList.size()]), 0, unitsList, 1, mapList.size());
			unitsList[0] = "Select unit...";
		
			final Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, unitsList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
				@Override public void onNothingSelected(AdapterView<?> parent) { }
			
				@Override public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
					// A spinner reports its initial position 0 once it is shown; skipping it keeps
					// the default text from being overwritten.
					if (pos > 0) {
						// The row's label is used as the map key, so a key "km" mapped to 1000.0
						// writes "1000.0".
						String s = ((TextView)itemView).getText().toString();
						Double value = (Double) mapList.get(s);
						EditText editor = (EditText) view.findViewById(R.id.editText1);
						editor.setText(String.format(value.toString()));
					}
				}
			});
		}

	    // Set after the spinner setup; only a real unit pick replaces it later.
	    EditText editor = (EditText) view.findViewById(R.id.editText1);
	    editor.setText(defaultValue);

	  
	    return ad;
	}    
	
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        //retained dialog must not be dismissed when its view is destroyed (e.g. on rotation)
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
  
	/**
	 * Receives the raw edited text, which may be empty or not a number.
	 */
	public interface ParamRunnable {
		public void run(String value);
	};

}
