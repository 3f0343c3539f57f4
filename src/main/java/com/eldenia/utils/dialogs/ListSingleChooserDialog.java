/*
 * Shows a retained single-choice alert dialog with selectedItem pre-selected and reports through
 * completion: switchPush on each pick, okPush with the last stored pick on Ok, and optionsPush
 * from a neutral button shown only when optionsTitle is set. Setup goes through the constructor,
 * or through init on a no-arg instance, before the dialog is created. Subclasses can override
 * adaptate to change the builder after all buttons are set and just before the dialog is built.
 * Cancel only closes the dialog.
 */
package com.eldenia.utils.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

//выбор типа точек
public class ListSingleChooserDialog extends AppCompatDialogFragment {
	
	public interface ParamRunnable {
		public void switchPush(int which);
		public void okPush(int which);
		public void optionsPush();
	};

	public String title = ""; //заголовок диалога выбора точки
	
	public CharSequence[] pointItems = {"Survey Points", "Design Points"}; //выбор типов точек
	/**
	 * -1 leaves no row checked; okPush then receives -1 if the user never picks a row.
	 */
	public int  selectedItem = -1; //"выбранная" точка
	
	public ParamRunnable completion = null;
	
	public String optionsTitle = null;
	
	public ListSingleChooserDialog(CharSequence[] pointItems, int selectedItem, String title, ParamRunnable completion) {
		super();
		init(pointItems, selectedItem, title, completion);
	}

	public ListSingleChooserDialog() {
		super();
	}

	/**
	 * Must run before onCreateDialog, which reads these fields.
	 */
	public void init(CharSequence[] pointItems, int selectedItem, String title, ParamRunnable completion) {
		this.title = title;
		this.pointItems = pointItems;
		this.selectedItem = selectedItem;
		this.completion = completion;
	}
	
	/**
	 * Empty by default; called after every button is added, so an override can replace any of
	 * them.
	 */
	public void adaptate(AlertDialog.Builder builder, Activity activity) {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		FragmentActivity activity = getActivity();
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	    builder.setTitle(title).setSingleChoiceItems(pointItems, selectedItem, new DialogInterface.OnClickListener() {

	    	@Override
	    	public void onClick(DialogInterface dialog, final int which) {
	    		if (completion != null) {
	    			getActivity().runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					// The pick is stored only inside this posted runnable, and only when
	    					// completion is set, so okPush sees it after the runnable has run.
	    					selectedItem = which;
	    					completion.switchPush(selectedItem);
	    				}
	    			});
	    		}
	    	}
	    })
	           .setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{ 
					if (completion != null) completion.okPush(selectedItem);
					dialog.dismiss();
				} 
	           })
	           .setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					} 
		           });
	    if (optionsTitle != null) {
	    	builder.setNeutralButton(optionsTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{ 
					if (completion != null) completion.optionsPush();
				} 
	    	});	
	    }
	    
	    adaptate(builder, activity);
	    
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
