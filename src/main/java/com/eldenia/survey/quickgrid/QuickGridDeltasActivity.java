/*
 * Screen for editing the three grid shifts; every method reaches it as the final step. `onResume`
 * shows `_project`'s deltas formatted with units. Next parses them, writes them into `_project`
 * and returns RESULT_OK, after which `QuickGrid1Activity` stores them under code 15.
 */
package com.eldenia.survey.quickgrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.utils.JavadActivity;

public class QuickGridDeltasActivity extends JavadActivity {
	
    /**
     * Returns 0, or the error string id for the first invalid field in N, E, H order. `_project`
     * changes only when all three parse, so a bad E value also leaves dN untouched. Fields are
     * filled by `distanceToStringWithUnits` and read back by `stringToHeight`.
     */
    public int checkAndSaveData()
    {
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        TextView editDeltaN = (EditText) findViewById(R.id.editDN);
		String strDeltaN = editDeltaN.getText().toString();
		double deltaN = convertAndFormat.stringToHeight(strDeltaN);
		if (Double.isNaN(deltaN))
		{
		   return R.string.wrong_dn_error;
		}

        TextView editDeltaE = (EditText) findViewById(R.id.editDE);
		String strDeltaE = editDeltaE.getText().toString();
		double deltaE = convertAndFormat.stringToHeight(strDeltaE);
		if (Double.isNaN(deltaE))
		{
		   return R.string.wrong_de_error;
		}
		
        TextView editDeltaH = (EditText) findViewById(R.id.editDH);
		String strDeltaH = editDeltaH.getText().toString();
		double deltaH = convertAndFormat.stringToHeight(strDeltaH);
		if (Double.isNaN(deltaH))
		{
		   return R.string.wrong_dh_error;
		}
		
		QuickGrid1Activity._project._dN = deltaN;
		QuickGrid1Activity._project._dE = deltaE;
		QuickGrid1Activity._project._dH = deltaH;
	    
		return 0;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_quick_grid_deltas);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        // Creates a project if none exists yet, so the field setup below has an object to read.
        if (QuickGrid1Activity._project==null)
			QuickGrid1Activity._project = new QuickGridProject ();
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        
        EditText editDN = (EditText) findViewById(R.id.editDN);
        editDN.setText(convertAndFormat.distanceToStringWithUnits(QuickGrid1Activity._project._dN));
        
        EditText editDE = (EditText) findViewById(R.id.editDE);
        editDE.setText(convertAndFormat.distanceToStringWithUnits(QuickGrid1Activity._project._dE));

        EditText editDH = (EditText) findViewById(R.id.editDH);
        editDH.setText(convertAndFormat.distanceToStringWithUnits(QuickGrid1Activity._project._dH));
        
        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        if (buttonNext != null) 
        {
        	buttonNext.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// A nonzero result is shown as a toast and the screen stays open for
					// correction.
					int errorTxt = checkAndSaveData();
					if (errorTxt!=0)
					{
						showToastLong(errorTxt);
					}
					else
					{
				        closeActivity();
				           
			        	Intent data = new Intent();
			        	setResult(Activity.RESULT_OK, data);
			    		finish();
					}
					
				}
			});
        }

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        if (buttonCancel != null) 
        {
        	buttonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
			        closeActivity();
			        
		        	Intent data = new Intent();
		        	setResult(Activity.RESULT_CANCELED, data);
		    		finish();
				}
			});
        }
    }    
}
