/*
 * Shows a retained multi-choice alert dialog over a list of labels, pre-checking the indices in
 * selectedItems, and reports each check toggle to completion on the UI thread as it happens rather
 * than on Ok. Callers configure it through the constructor and public fields, which onCreateDialog
 * reads when it builds the dialog; setting btnTitle adds a neutral button that runs btnCompletion.
 * The Ok button only closes the dialog.
 */
package com.eldenia.utils.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//выбор типа точек
public class ListMultiChooserDialog extends AppCompatDialogFragment {
	
	public interface ParamRunnable {
		public void run(int which, boolean checked);
	};

	public String title = ""; //заголовок диалога выбора точки
	
	/**
	 * Raw list whose elements must be Strings, since it is copied into a String array when the
	 * dialog is built.
	 */
	public List pointItems = new ArrayList(Arrays.asList("Survey Points", "Design Points")); //выбор типов точек
	/**
	 * Holds item indices; null passes no checked array, so nothing starts checked.
	 */
	public List<Integer> selectedItems = null; //"выбранные" точки
	
	public ParamRunnable completion = null; //check(index, en)
	
	public String btnTitle = null;
	public Runnable btnCompletion = null;
	
	public ListMultiChooserDialog(String title, List pointItems, List<Integer> selectedItems, ParamRunnable completion) {
		super();
		this.pointItems = pointItems;
		this.selectedItems = selectedItems;
		this.completion = completion;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the fragment keeps these public fields, which are not saved to the bundle,
		// across activity recreation.
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		//выбираем заполнение
		boolean[] sChecked = null;
		// contains(i) boxes i to an Integer, so it matches by value: three items with
		// selectedItems [0, 2] give {true, false, true}.
		if (selectedItems != null) {
			sChecked = new boolean[pointItems.size()];
			for (int i = 0; i<pointItems.size(); i++)
				if (selectedItems.contains(i)) sChecked[i] = true; else sChecked[i] = false;
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setTitle(title)
	           .setMultiChoiceItems((CharSequence[])pointItems.toArray(new String[0]), sChecked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which,
						final boolean isChecked) {
					if (completion != null) {
						// The toggle is posted to the UI thread before the callback runs.
						getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								completion.run(which, isChecked);

							}
						});
					}
				}
			})
	           .setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{ 
				} 
	           });
	    // The neutral button exists only if btnTitle was set before the dialog was created.
	    if (btnTitle != null) {
	    	builder.setNeutralButton(btnTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{ 
					if (btnCompletion != null) btnCompletion.run();
				} 
	    	});
	    }
	    // Create the AlertDialog object and return it
	    return builder.create();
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

}
