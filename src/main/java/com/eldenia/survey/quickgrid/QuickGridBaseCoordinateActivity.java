/*
 * Edit screen for the new base coordinate used by the base shift. `onResume` fills the three
 * fields and their labels from `_project._base`, converted to the CWS. Next validates the fields,
 * stores them as the new `_base` and returns RESULT_OK, after which `QuickGrid1Activity` computes
 * the shift under code 17. Cancel returns RESULT_CANCELED and leaves `_base` as it was.
 */
package com.eldenia.survey.quickgrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.utils.JavadActivity;

public class QuickGridBaseCoordinateActivity extends JavadActivity 
{	
	   /**
	    * Returns 0 on success, or the string resource id for the first field, in N, E, H order,
	    * that `stringToHeight` parses to NaN. `_base` is replaced only when all three fields
	    * parse, built from the raw strings in the current CWS.
	    */
	   public int checkAndSaveData()
	    {
	        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
	        TextView editN = (EditText) findViewById(R.id.editN);
			String strN = editN.getText().toString();
			if (Double.isNaN(convertAndFormat.stringToHeight(strN)))
			    return R.string.wrong_n_error;

	        TextView editE = (EditText) findViewById(R.id.editE);
			String strE = editE.getText().toString();
			if (Double.isNaN(convertAndFormat.stringToHeight(strE)))
			    return R.string.wrong_de_error;
			
	        TextView editH = (EditText) findViewById(R.id.editH);
			String strH = editH.getText().toString();
			if (Double.isNaN(convertAndFormat.stringToHeight(strH)))
			    return R.string.wrong_h_error;
			
			String [] strCoord = {strN, strE, strH};
			QuickGrid1Activity._project._base = convertAndFormat.stringsToCoordinate(strCoord, convertAndFormat.getCWSID());
			
			return 0;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState, R.layout.activity_quick_grid_base);
	    }

	    @Override
	    public void onResume() 
	    {
	        super.onResume();
	        if (QuickGrid1Activity._project==null)
				QuickGrid1Activity._project = new QuickGridProject ();

	        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
	        Coordinate coord_orig = QuickGrid1Activity._project._base;
	        if (coord_orig!=null)
	        {
			 	// Converts the shared `_base` in place to the CWS, so the fields show values in
			 	// the same system the saved text is parsed in. The labels are set only when a base
			 	// exists.
			 	convertAndFormat.toCWS(coord_orig);
			 	String [] strArr1 = convertAndFormat.coordinateToStrings(coord_orig);
			    String [] names = convertAndFormat.getLongCoordinateNamesForCS(coord_orig.csid);
			    EditText editN = (EditText) findViewById(R.id.editN);
			    EditText editE = (EditText) findViewById(R.id.editE);
			    EditText editH = (EditText) findViewById(R.id.editH);
			    
			    TextView textN = (TextView) findViewById(R.id.textN);
			    TextView textE = (TextView) findViewById(R.id.textE);
			    TextView textH = (TextView) findViewById(R.id.textH);
			    
			    editN.setText(strArr1[0]);
			    editE.setText(strArr1[1]);
			    editH.setText(strArr1[2]);
			    textN.setText(names[0]);
			    textE.setText(names[1]);
			    textH.setText(names[2]);
			}
	        
	        Button buttonNext = (Button) findViewById(R.id.buttonNext);
	        if (buttonNext != null) 
	        {
	        	buttonNext.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// A nonzero value is an error message id, and the screen stays open.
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
