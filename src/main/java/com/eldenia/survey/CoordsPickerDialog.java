/*
 * Dialog for entering the three coordinates of a stakeout point in the current coordinate system.
 * A caller may set an initial coordinate before the dialog is built; it is converted to grid and
 * written into the fields. Labels, input types and filters depend on whether the system is
 * geographical: degree text with DegreeInputFilter, or signed decimal numbers. The Curr.Pos button
 * refills the fields from the receiver's latest epoch without closing the dialog. The Stakeout
 * button calls the listener, which can read the values through getCoordinate; that method parses
 * the fields afresh on each call.
 */
package com.eldenia.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;

public class CoordsPickerDialog extends AppCompatDialogFragment {
    public interface CoordsPickerListener 
    {
        public void onDialogPositiveClick(CoordsPickerDialog dialog);
    }
    
    // Use this instance of the interface to deliver action events
    public CoordsPickerListener mListener;

    public	CoordsPickerDialog(CoordsPickerListener listener)
    {
    	mListener = listener;
    }

    /**
     * onCreateDialog reads this once, so it must be set before the dialog is created for the
     * fields to be prefilled.
     */
    public Coordinate initialCoordinate;

    /**
     * Stores the result of coordinate.clone() after converting it to grid; null clears any earlier
     * value. The boolean from toCWSGrid is not checked, so the clone is kept even when conversion
     * fails.
     */
    public void setInitialCoordinate(Coordinate coordinate)
    {
    	if (coordinate != null)
    	{
    		initialCoordinate = coordinate.clone();
    		
    		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();

    		cwsFormat.toCWSGrid(initialCoordinate);
    	}
    	else
    	{
        	initialCoordinate = null;
    	}
    }
    
    
    /**
     * Builds a new Coordinate tagged with the current system's csid from the three text fields.
     * The dialog must exist, since the fields are found through getDialog().
     */
    public Coordinate getCoordinate()
    {
    	ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
    	
        EditText editCoord0 =  getDialog().findViewById(R.id.coord_editText1);
        EditText editCoord1 =  getDialog().findViewById(R.id.coord_editText2);
        EditText editCoord2 =  getDialog().findViewById(R.id.coord_editText3);

        
        Coordinate c = new Coordinate();
        
        c.csid = cwsFormat.getCWS().csid;

        // Latitude, longitude in degrees, minutes, seconds format
        boolean geographical = cwsFormat.isGeographicalCS();
        
        
        if (geographical)
        {
        	// 37°46'29.76"
        	// 37 46 29.76 N
        	
            try 
            {
            	// Degrees coordinate
            	
            	String latStr = editCoord0.getText().toString();
            	
            	// Splits on degree, minute and second marks and on spaces. For example, "37 46
            	// 29.76 N" gives 37, 46, 29.76 and N, so the value is 37 + 46/60 + 29.76/3600 ≈
            	// 37.774933. Missing parts count as zero.
            	String[] elems = latStr.split("[°'\" ]");
            	
            	int degs = 0;
            	int mins = 0;
            	double secs = 0.0;
            	double sign = 1.0;
            	
            	if (elems.length > 0)
            		degs = Integer.parseInt(elems[0].trim());
            	if (elems.length > 1)
            		mins = Integer.parseInt(elems[1].trim());
            	if (elems.length > 2)
            		secs = Double.parseDouble(elems[2].trim().replace(',', '.'));	// Accept comma as decimal separator
            	
            	if (elems.length > 3 && !elems[3].equalsIgnoreCase("N"))
        		{
            		sign = -1.0;		// Anything but N means south
        		}
            	
            	// Math.abs drops any minus typed on the degrees, so only the hemisphere letter
            	// sets the sign. Minutes and seconds are not range-checked, so 70 minutes adds
            	// about 1.1667 degrees.
            	double v = ((double)Math.abs(degs) + (double)mins / 60.0 + secs / 3600.0) * sign;
            	
                
                c.c[0] = v;
            } 
            catch(NumberFormatException nfe) 
            {
               // If any part fails to parse, nothing is assigned and c.c[0] keeps the value the
               // new Coordinate started with; the error is only printed.
               nfe.printStackTrace();
            }

            try 
            {
            	// Degrees coordinate
            	
            	String lngStr = editCoord1.getText().toString();
            	
            	// Longitude follows the same rules, with E instead of N deciding the sign.
            	String[] elems = lngStr.split("[°'\" ]");
            	
            	int degs = 0;
            	int mins = 0;
            	double secs = 0.0;
            	double sign = 1.0;
            	
            	if (elems.length > 0)
            		degs = Integer.parseInt(elems[0].trim());
            	if (elems.length > 1)
            		mins = Integer.parseInt(elems[1].trim());
            	if (elems.length > 2)
            		secs = Double.parseDouble(elems[2].trim().replace(',', '.'));	// Accept comma as decimal separator
            	
            	if (elems.length > 3 && !elems[3].equalsIgnoreCase("E"))
        		{
            		sign = -1.0;		// Anything but E means west
        		}
            	
            	double v = ((double)Math.abs(degs) + (double)mins / 60.0 + secs / 3600.0) * sign;
            	
                
                c.c[1] = v;
            } 
            catch(NumberFormatException nfe) 
            {
               nfe.printStackTrace();
            }

        }
        else
        {
        	 // Non-geographical systems pass each trimmed string to the ConvertAndFormat parsers;
        	 // a NumberFormatException leaves that component unassigned.
        	 try 
             {
                 double v = ConvertAndFormat.getInstance().stringToLatitude(editCoord0.getText().toString().trim());
                 
                 c.c[0] = v;
             } 
             catch(NumberFormatException nfe) 
             {
                nfe.printStackTrace();
             }

             try 
             {
                 double v = ConvertAndFormat.getInstance().stringToLongitude(editCoord1.getText().toString().trim());
                 
                 c.c[1] = v;
             } 
             catch(NumberFormatException nfe) 
             {
                nfe.printStackTrace();
             }
        }
        

        try 
        {
            double v = ConvertAndFormat.getInstance().stringToHeight(editCoord2.getText().toString().trim());
            

            // A NaN result from the height parser is stored as 0.0.
            if (Double.isNaN(v))
            	v = 0.0;
            
            c.c[2] = v;
        } 
        catch(NumberFormatException nfe) 
        {
           nfe.printStackTrace();
        }
    	

    	return c;
    }
    
    public final void hideSoftKeyboard()
    {
         // Uses the window token of whichever view in the dialog has focus; with no focused view,
         // nothing is hidden.
         View view = this.getDialog().getCurrentFocus();
         if (view != null) 
         {  
			 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
         }  
    }
    


    /**
     * A TextView gets the label as its text and a TextInputLayout gets it as its hint; any other
     * or missing view is left alone.
     */
    public void setLabel(View view, int id, String label)
    {
        View textView1 = view.findViewById(id);

        if (textView1 != null && textView1 instanceof TextView)
        {
	        TextView t = (TextView)textView1;
	        t.setText(label);
        }
        else if (textView1 != null && textView1 instanceof TextInputLayout)
        {
	        TextInputLayout t = (TextInputLayout)textView1;
	        t.setHint(label);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
       JavadActivity activity = (JavadActivity)getActivity();

       // Use the Builder class for convenient dialog construction
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       LayoutInflater inflater = activity.getLayoutInflater();
       View view = inflater.inflate(R.layout.dialog_coordspicker, null);

       builder.setTitle(activity.__("Stakeout Point"))
              .setView(view)
              .setNeutralButton(activity.__("Curr.Pos"), new DialogInterface.OnClickListener() {
                   // Empty on purpose: onStart replaces this button's click listener directly on
                   // the button, which keeps the dialog open after Curr.Pos.
                   public void onClick(DialogInterface dialog, int id) 
                   {
                   }
               })
              .setPositiveButton(activity.__("Stakeout"), new DialogInterface.OnClickListener() 
              {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                   	   // The listener runs before the keyboard is hidden and before AlertDialog
                   	   // dismisses itself, so it can still read the fields through getCoordinate.
                   	   mListener.onDialogPositiveClick(CoordsPickerDialog.this);
                   	hideSoftKeyboard();
                   }
               })
              .setNegativeButton(activity.__("Cancel"), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   hideSoftKeyboard();
                   }
               });
       
       // Create the AlertDialog object and return it
       AlertDialog dialog = builder.create();
       
       ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
       // Labels are the system's long coordinate names in upper case, and only as many labels are
       // set as there are names.
       String[] names = cwsFormat.getCWSLongCoordinateNames();
      
       if (names.length > 0)
    	   setLabel(view, R.id.coord_textView1, names[0].toUpperCase());
       
       if (names.length > 1)
    	   setLabel(view, R.id.coord_textView2, names[1].toUpperCase());
       
       if (names.length > 2)
    	   setLabel(view, R.id.coord_textView3, names[2].toUpperCase());

       // Let user edit value directly
       if (cwsFormat.isGeographicalCS())
       {
           ((EditText)view.findViewById(R.id.coord_editText1)).setFilters(new InputFilter[] { new DegreeInputFilter() });
           ((EditText)view.findViewById(R.id.coord_editText2)).setFilters(new InputFilter[] { new DegreeInputFilter(180) });
           
           ((EditText)view.findViewById(R.id.coord_editText1)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
           ((EditText)view.findViewById(R.id.coord_editText2)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
       }
       else
       {
           ((EditText)view.findViewById(R.id.coord_editText1)).setFilters(new InputFilter[] {  });
           ((EditText)view.findViewById(R.id.coord_editText2)).setFilters(new InputFilter[] {  });
           
           ((EditText)view.findViewById(R.id.coord_editText1)).setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
           ((EditText)view.findViewById(R.id.coord_editText2)).setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
       }
       
        // Prefills the fields only when the formatter returns at least three strings for the
        // stored initial coordinate.
        if (initialCoordinate != null)
        {
        	
	        String[] strs = cwsFormat.coordinateToStrings(initialCoordinate);
	 	   
	        if (strs != null && strs.length > 2)
	        {
	     	   ((EditText)view.findViewById(R.id.coord_editText1)).setText(strs[0]);
	     	   ((EditText)view.findViewById(R.id.coord_editText2)).setText(strs[1]);
	     	   ((EditText)view.findViewById(R.id.coord_editText3)).setText(strs[2]);
	        }
        }
       
       
       return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null)
        {
            // Despite its name, this variable holds the neutral Curr.Pos button. Setting its
            // listener here replaces the builder's, so a tap does not dismiss the dialog.
            Button positiveButton = d.getButton(Dialog.BUTTON_NEUTRAL);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                  	ReceiverModel receiverModel = ReceiverModel.getInstance();
                	
                	// Uses the receiver's latest epoch; with none, the tap does nothing and the
                	// fields keep their text.
                	GPSEpoch epoch = receiverModel.getEpoch();

                	if (epoch == null)
                		return;
                	
                	ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
                	
                	Coordinate c = epoch.getCoordinate();
                   	
                   	// Converts with toCWS, whose result is not checked, and formats whatever
                   	// coordinate comes out.
                   	cwsFormat.toCWS(c);
                   	
                   	String[] strs = cwsFormat.coordinateToStrings(c);
                   	
                   	
                	   EditText editCoord0 =  getDialog().findViewById(R.id.coord_editText1);
                   	
                   	EditText editCoord1 =  getDialog().findViewById(R.id.coord_editText2);
                   	
                   	EditText editCoord2 =  getDialog().findViewById(R.id.coord_editText3);
                   	
                   	// In a geographical system, the degree filters are removed and the input type
                   	// set to plain text while the formatted strings are set, because InputFilters
                   	// also apply to setText and could reject or alter the text. Both are put back
                   	// afterwards.
                   	if (cwsFormat.isGeographicalCS())
                   	{
                   		editCoord0.setInputType(InputType.TYPE_CLASS_TEXT);
                   		editCoord1.setInputType(InputType.TYPE_CLASS_TEXT);
                   		
                        editCoord0.setFilters(new InputFilter[] { });
                        editCoord1.setFilters(new InputFilter[] { });
                   	}
                   	
                   	if (strs.length > 0)
                	   editCoord0.setText(strs[0]);
                   if (strs.length > 1)
                	   editCoord1.setText(strs[1]);
                   if (strs.length > 2)
                	   editCoord2.setText(strs[2]);
                   
                   if (cwsFormat.isGeographicalCS())
                   {
                   		editCoord0.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                   		editCoord1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                   		
                   		editCoord0.setFilters(new InputFilter[] { new DegreeInputFilter() });
                        editCoord1.setFilters(new InputFilter[] { new DegreeInputFilter(180) });
                   }
                   
                	hideSoftKeyboard();
                }
            });
        }
    }
}
