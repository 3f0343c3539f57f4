/*
 * Imports points from a text file as objects of a class whose name arrives in the launching
 * intent, and lets the user shape the parsing on screen first. The chosen file's lines are split
 * by a regular-expression parser kept as a two-line file (line one the pattern, line two
 * comma-separated column names), and each capture group becomes a table column whose header
 * spinner assigns it to a setter found by reflection. reflectClass must run before updateGridView
 * so the spinners have entries; updateGridView rebuilds the whole table whenever the text, parser
 * or coordinate system changes. doImport runs importMeasurementsFromLines on a worker thread that
 * reports through a Handler; on success the activity finishes and the caller reads the static
 * result list, file name and coordinate-system id, which outlive the activity.
 */
package com.eldenia.stringparcer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.dialogs.UnitsConversionDialog;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the parser-list spinner, for touches on the delimiter drag handles,
 * and for drag events over the table; all three are attached in onCreate and
 * prepareTableForWidthCreation.
 */
public class ImportPointsActivity <E> extends JavadActivity
implements AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnDragListener
{
	/**
	 * Request code for the file selector opened from the file-name label; onActivityResult loads
	 * the chosen file only when this code comes back with RESULT_OK.
	 */
	static final int IMPORT_POINTS = 140;
	
	/**
	 * Sorts a copy by natural order, so the caller's collection is left as it is; an empty
	 * collection gives an empty list.
	 */
	public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
		  List<T> list = new ArrayList<T>(c);
		  java.util.Collections.sort(list);
		  return list;
	}
	
	/**
	 * The result list is static and shared by every instance, so old results stay until this is
	 * called or a new import clears the list at its start.
	 */
	public static void clearResultArray()
	{
		_resultArray.clear();
	}
	
	/**
	 * The imported objects, typed as the caller expects them (points of the kind it asked for).
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> getResultArray()
	{
		// The cast is unchecked: elements are instances of reflectionClass, and asking for a
		// different T only fails with ClassCastException when the caller reads an element.
		return (ArrayList<T>) _resultArray;
	}
	
	/**
	 * Holds the working system's id from onCreate, replaced when the user picks another system; it
	 * is static, so it keeps the last activity's choice.
	 */
	public static CSGUID getSelectedCSID()
	{
		return _selectedCSID;
	}
	
	public static String getSelectedFileName()
	{
		// Full path of the last file picked in onActivityResult; it stays empty until a file has
		// been chosen.
		return selectedFileName;
	}
	
	/**
	 * The runnable runs on the UI thread only after a successful import, and is cleared
	 * afterwards, on failure, and whenever a menu item other than Import is chosen.
	 */
	public static void setCompletion(Runnable completion)
	{
		ImportPointsActivity.completion = completion;
	}
	
	static Runnable completion;
	
	/**
	 * Builds results from the visible table cells rather than the raw lines: a row is used only if
	 * every cell still has a white background, so rows beyond the 100 shown and rows marked pink
	 * never take part.
	 */
	@SuppressWarnings("unchecked")
	private void importMeasurements()
	{
		_resultArray.clear();

		ViewGroup table = (TableLayout) findViewById(R.id.tableLayout);

		// Row 0 is the spinner header, so fewer than two children means no data; the result list
		// then stays empty.
		if (table.getChildCount() < 2)
			return;
		
		// read header of table
		ViewGroup row = (ViewGroup) table.getChildAt(0);
		// The spinner's child 0 is the view of its current item, so its text is the selected
		// action name, one entry per column in order.
		List<String> actions = new ArrayList<String>();
		for (int j = 0; j < row.getChildCount(); j++)
		{
			if (row.getChildAt(j) instanceof Spinner)
			{
				Spinner sp = (Spinner) row.getChildAt(j);
				TextView tv = (TextView) sp.getChildAt(0);
				actions.add(tv.getText().toString());
			}
		}
		
		// filter table line with format
		String formatedLine = "";
		
		// Builds the header line stored as the parser's second line; for actions [Name, < none >,
		// Height] it yields "Name,,Height,", and updateGridView later matches each entry back to a
		// spinner.
		for(String item : actions)
		{
			if(item.equals("< none >"))
				formatedLine += ",";
			else
				formatedLine += item + ",";
		}

		// Rewrites the parser file with the unchanged pattern and the new header, so the column
		// choices are restored the next time this parser is loaded.
		FileFunctions.saveTextToFile(getSelectedFileParser(),
				String.format("%s\n%s", parserLines.get(0), formatedLine));
		
		// read all other table
		for (int i = 1; i < table.getChildCount(); i++)
		{
			row = (TableRow) table.getChildAt(i);
			
			Boolean isGoodLine = true;
			for (int j = 0; j < row.getChildCount(); j++)
			{
				// Any cell whose background is not exactly white, such as a pink cell that failed
				// validation, excludes the whole row; the cast expects plain colour backgrounds as
				// set by updateGridView and parseColumn.
				int colour = ((ColorDrawable) row.getChildAt(j)
						.getBackground()).getColor();
				if (colour != Color.WHITE)
				{
					isGoodLine = false;
					break;
				}
			}
			
			if (!isGoodLine)
				continue;
			
			// read all row
			try
			{
				// One new instance per row through the no-argument constructor; any exception for
				// a row, from parsing or reflection, is printed and only that row is dropped.
				Object o = reflectionClass.newInstance();

				for (int j = 0; j < row.getChildCount(); j++)
				{
					if(actions.get(j).equals("< none >"))
						continue;
					
					TextView tv = (TextView) row.getChildAt(j);
					String s = tv.getText().toString();
					Object obj = null;
					
					// The lookup runs under the mutex because reflectClass can replace
					// reflectionMap when the user changes the coordinate system.
					synchronized (reflectionClassMutex)
					{
						obj = reflectionMap.get(actions.get(j));
					}
					
					if (obj instanceof Field)
					{
						Field f = (Field) obj;
						if (f.getType() == double.class)
						{
							// Strips everything but digits, '.', ',' and '-' before parsing, so
							// "12.5 m" becomes "12.5" and df then applies the chosen decimal
							// separator.
							s = getASCIIString(s.trim());
							
							f.setDouble(o, df.parse(s).doubleValue());
						}
						if (f.getType() == String.class)
							f.set(o, s);
					}
					else if(obj instanceof Method)
					{
						Method m = (Method)obj;
						Class<?>[] paramClasses = m.getParameterTypes();
						// Only setters with exactly one double or String parameter are fed; other
						// parameter shapes are passed over without error.
						if( paramClasses.length == 1 && paramClasses[0] == double.class)
						{
							s = getASCIIString(s.trim());						
							m.invoke(o, df.parse(s).doubleValue());
						}
						if( paramClasses.length == 1 && paramClasses[0] == String.class)
						{
							m.invoke(o, s);
						}						
					}
				}
				_resultArray.add(o);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Activity result codes: SUCCESS has the value of RESULT_OK (-1) and FAIL that of
	 * RESULT_CANCELED (0).
	 */
	static final int FAIL = 0;
	static final int SUCCESS = -1;
	
	/**
	 * Handler message kinds: UPDATE carries an Integer percentage in obj, the other two mark the
	 * end of the worker thread.
	 */
	static final int UPDATE = 1;	

 	static final int THREAD_SUCCESS = 2;
 	static final int THREAD_FAIL = 3;

	/**
	 * Created once in doImport on the UI thread, so messages posted by the worker thread are
	 * handled on the UI thread.
	 */
	Handler _progressHandler;
	/**
	 * Runs on the UI thread from the handler; the intent only carries boolean flags, since the
	 * caller reads the data through the static getters after finish.
	 */
	public void finishAfterImport(boolean success)
	{
		Intent intent = getIntent();
		int result = FAIL;
		
		if(success == true)
		{
			intent.putExtra("ResultArray", true);
			
			if(_selectedCS != null)
				intent.putExtra("SelectedCS", true);
						
			result = SUCCESS;
			// The completion runs before finish so it sees the filled result list, then is cleared
			// so a later import cannot run it twice.
			if(completion != null)
				completion.run();
			
			completion = null;
		}
		
		setResult(result, intent);
		finish();
	}
	
	/**
	 * Runs on the worker thread started by doImport and applies the parser pattern to every loaded
	 * line, not only the 100 shown; returns false, after a warning dialog, when the required
	 * columns are not chosen.
	 */
	private boolean importMeasurementsFromLines()
	{
		_resultArray.clear();

		// The user's measure unit supplies the metre coefficient used for columns marked scalable.
		MeasureUnit usersUnit = ConvertAndFormat.getInstance().getMeasureUnit();
		
		ViewGroup table = (TableLayout) findViewById(R.id.tableLayout);

		if (table.getChildCount() < 2)
			return false;
		
		// read header of table
		ViewGroup row = (ViewGroup) table.getChildAt(0);
		List<String> actions = new ArrayList<String>();
		for (int j = 0; j < row.getChildCount(); j++)
		{
			if (row.getChildAt(j) instanceof Spinner)
			{
				Spinner sp = (Spinner) row.getChildAt(j);
				TextView tv = (TextView) sp.getChildAt(0);
				actions.add(tv.getText().toString());
			}
		}
		
		// filter table line with format
		String formatedLine = "";
		
		// A coordinate import needs a full pair of columns: latitude and longitude, northing and
		// easting, or x and y; the names are matched by substring, so a scalable name ending in
		// "*" still counts.
		if( !_isCodeImport )
		{
			boolean hasLatitude = false;
			boolean hasLongitude = false;
			boolean hasNorthing = false;
			boolean hasEasting = false;
			boolean hasX = false;
			boolean hasY = false;
			for(String item : actions)
			{
				// The else-if chain lets each column count for only the first name it contains, in
				// the order tested here.
				if(item.contains(__("Latitude")))
					hasLatitude = true;
				else if(item.contains(__("Longitude")))
					hasLongitude = true;
				else if(item.contains(__("Northing")))
					hasNorthing = true;
				else if(item.contains(__("Easting")))
					hasEasting = true;
				else if(item.contains(__("x")) || item.contains(__("X")))
					hasX = true;
				else if(item.contains(__("y")) || item.contains(__("Y")))
					hasY = true;
				
				if(item.equals("< none >"))
					formatedLine += ",";
				else
					formatedLine += item + ",";
			}
			
			// For example columns [Name, Northing, Easting] pass through the northing and easting
			// pair, while [Name, Latitude, Height] fails and shows the warning.
			boolean hasAllNecessaryColumns = (hasLatitude && hasLongitude) || (hasNorthing && hasEasting) || (hasX && hasY);
			
			if( !hasAllNecessaryColumns)
			{
		     AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setTitle("Warning!");
		        builder.setMessage(__("Coordinate columns are not selected. Select and try again!"))
		        .setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
		        });
		        builder.create().show();
		        
		        return false;
			}
		}
		else
		{
			// A code import needs only a column whose name contains the Name entry; coordinates
			// are not required.
			String name = __("Name");
			boolean hasName = false;

			for(String item : actions)
				if(item.contains(name))
					hasName = true;
			
			if(!hasName)
			{
			     AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     builder.setTitle("Warning!");
			        builder.setMessage(__("Name column are not selected. Select and try again!"))
			        .setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            }
			        });
			        builder.create().show();
			        
			        return false;				
			}
		}
		
		// The header is saved before any line is parsed, so the column choices are kept even if
		// every line later fails.
		FileFunctions.saveTextToFile(getSelectedFileParser(),
				String.format("%s\n%s", parserLines.get(0), formatedLine));

		// read all other table
		int percentage = 0;
		
		Pattern r = Pattern.compile(parserLines.get(0));
		// Points are tagged with the system picked on screen, or with the working system when none
		// is set.
		CS userCS = _selectedCS == null ? ConvertAndFormat.getInstance().getCWS() : _selectedCS;
		CSGUID csid = userCS.csid;

		for (int i = 0; i < textLines.size(); i++)
		{
			double newPercentage = i * 100.0 / textLines.size();
			if(newPercentage - percentage > 1)
			{
				percentage = (int) newPercentage;
				
				if (_progressHandler != null)
				{
					Message reply = Message.obtain(_progressHandler, UPDATE, percentage);
					if (reply != null)
					{						    		   
					    reply.sendToTarget();
					}
				}
			}
			
			Matcher m = r.matcher(textLines.get(i));
			// groupCount depends only on the pattern, so it equals the number of header spinners
			// built by updateGridView whenever the pattern has groups.
			int group = m.groupCount();
			
			Log.d("Count", String.valueOf(group));
			
			// Lines the pattern does not match, and patterns with no groups, are skipped without
			// any message.
			if(!(group > 0 && m.find()))
				continue;
							
			try 
			{
				Object o = reflectionClass.newInstance();

				// Group j + 1 feeds the setter chosen in spinner j, because group 0 is the whole
				// match.
				for (int j = 0; j < m.groupCount(); j++)
				{
					if(actions.get(j).equals("< none >"))
						continue;
					
					String s = m.group(j + 1);
					// All whitespace is removed from each value, so string setters get "JohnSmith"
					// for "John Smith", just as the table shows it.
					s = s.replaceAll("\\s+", ""); 
					Object obj = null;
					
					synchronized (reflectionClassMutex)
					{
						obj = reflectionMap.get(actions.get(j));
					}
					
					if (obj instanceof Field)
					{
						Field f = (Field) obj;
						if (f.getType() == double.class)
						{
							String asciiString = getASCIIString(s);
							
							f.setDouble(o, df.parse(asciiString.replace(" ", "")).doubleValue());
						}
						if (f.getType() == String.class)
							f.set(o, s);
					}
					else if(obj instanceof Method)
					{
						Method m1 = (Method)obj;
						Class<?>[] paramClasses = m1.getParameterTypes();
						if( paramClasses.length == 1 && paramClasses[0] == double.class)
						{
							double d = 0.0;
							String columnName = actions.get(j);
							
							// Latitude and longitude text is parsed in the lat/lon format chosen
							// on screen; other double columns go through getASCIIString and df.
							if(columnName.contains(__("Latitude")))
								d = CoordinateFormat.stringToLatitude(s, _selectedLatLonFormat);
							else if(columnName.contains(__("Longitude")))
								d = CoordinateFormat.stringToLongitude(s, _selectedLatLonFormat);
							else
							{
								s = getASCIIString(s.replace(" ", ""));							
								d = df.parse(s).doubleValue();
							}
							
							// Scalable values are multiplied by scaleCoef and the user unit's
							// metre coefficient: with scaleCoef 1.0 and a coefficient of 0.3048, a
							// value of 100 becomes 30.48.
							if( m1.isAnnotationPresent(AttrImport.class) )
							{
								boolean isScalable = m1.getAnnotation(AttrImport.class).scalable();
								
								if(isScalable)
								{
									d = d * scaleCoef * usersUnit.toMeterCoefficient;
								}
							}
							
							m1.invoke(o, d);
						}
						if( paramClasses.length == 1 && paramClasses[0] == String.class)
						{
							m1.invoke(o, s);
						}						
					}
				}
				// For coordinate imports each step is optional: setCSID, getCoordinate and
				// setCoordinates are looked up by name, and a missing method only skips its step.
				if(!_isCodeImport)
				{
					Method m1 = null;
					
					try {
						Class<?>[] args = new Class<?>[1];
						args[0] = CSGUID.class;
						
						m1 = reflectionClass.getMethod("setCSID", args);
					}catch (NoSuchMethodException e) {}

					if(m1 != null)
						m1.invoke(o, csid);
										
					m1 = null;
					
					try {
						m1 = reflectionClass.getMethod("getCoordinate", (Class<?>[])null);
					}catch (NoSuchMethodException e) {}

					Method m2 = null;
					
					try {
						Class<?>[] args2 = new Class<?>[1];
						args2[0] = Coordinate.class;

						m2 = reflectionClass.getMethod("setCoordinates", args2);

					}catch (NoSuchMethodException e) {}
					
					if(m1 != null && m2 != null)
					{
						// convert the coordinate in place to the current working system
						Coordinate c = (Coordinate)m1.invoke(o);
										
						// toCWS changes c in place and the result is written back only when it
						// returns true; otherwise the object keeps the coordinates as read and is
						// still added.
						if(ConvertAndFormat.getInstance().toCWS(c))
							m2.invoke(o, c);
					}
				}
				
				_resultArray.add(o);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
				
		return true;
	}
	
	/**
	 * Shows a progress dialog the user cannot cancel, then starts the worker thread; the dialog is
	 * dismissed only when the thread reports success or failure.
	 */
	public void doImport()
	{
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(__("Import / Parsing..."));
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);
		_progressDialog.show();

		if (_progressHandler == null) {
		    // The no-argument Handler binds to the looper of the thread that creates it, which
		    // here is the UI thread.
		    _progressHandler = new Handler() {
				@Override
		        public void handleMessage(Message inputMessage) {
		            int state = inputMessage.what;
		            switch (state) {
		            case UPDATE:
		            	// obj is the percentage boxed by Message.obtain in
		            	// importMeasurementsFromLines.
		            	int perc = (Integer)inputMessage.obj;
		            	if(_progressDialog != null)
		            		_progressDialog.setProgress(perc);
	                break;
		            case THREAD_SUCCESS:
		            	if(_progressDialog != null)
		            		_progressDialog.dismiss();

		            	finishAfterImport(true);
	                break;
		            case THREAD_FAIL:
		            	if(_progressDialog != null)
		            		_progressDialog.dismiss();

			            finishAfterImport(false);
		                break;
		            }
		        }
		    };
		}
	
		Thread t = new Thread() {
		    @Override
		    public void run() {
				// On failure the completion is cleared before reporting, so a later successful
				// import does not run it.
				if(importMeasurementsFromLines() == false)
						{
		               Message reply = Message.obtain(_progressHandler, THREAD_FAIL);
		               
		               completion = null;
		               
		               if (_progressHandler != null && reply != null) {						    		   
		   				   reply.sendToTarget();
		               }
		                
		                return;
						}

                // send "success" message
               Message reply = Message.obtain(_progressHandler, THREAD_SUCCESS);
                if (_progressHandler != null && reply != null) {						    		   
    				reply.sendToTarget();
                }
				}
			};
			
		 t.start();		
	}
    
    
    /**
     * Platform button ids serve as item ids: button1 imports, button2 loads a saved parser,
     * button3 creates one; the findItem check keeps repeated calls from adding duplicates.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
    		if(menu.findItem(android.R.id.button1) == null)
    		{
    			menu.add(0, android.R.id.button1, 1, __("Import")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    			menu.add(0, android.R.id.button2, 1, __("Profile")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    			menu.add(0, android.R.id.button3, 1, __("new Profile")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    		}
    		
    		return super.onCreateOptionsMenu(menu);
    }

	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    if(item.getItemId() == android.R.id.button1)
	    {
	    	doImport();
	    	
	    	return true;
	    }
		else if (item.getItemId() == android.R.id.button2)
		{
			// Only .txt files in the formats folder are offered, matched without regard to case.
			String[] list = FileFunctions.list(
					FileFunctions.getTSFormatsFolder(),
					new FilenameFilter()
					{

						@Override
						public boolean accept(File dir, String filename)
						{
							return filename.toLowerCase().endsWith(".txt");
						}
					});
			
			__("ASCII file *.txt");
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(__("Select Import Type"));
			
			alert.setItems(list, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// A loaded parser is padded to two lines so get(0) and get(1) are always valid
					// for the code that follows.
					File f = new File(FileFunctions.getTSFormatsFolder(), list[which]);
					
					selectFileParser(f);
					parserLines = FileFunctions.readLines(f);
					
					if (parserLines.size() == 0)
						parserLines.add("");
					
					if (parserLines.size() == 1)
						parserLines.add("");
					
					// remember the selected parser
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ImportPointsActivity.this);

					sharedPref.edit()
					.putString("Parser.Name", list[which])
					.commit();
				
					// Reads the delimiter back out of a symbol parser: in "([^;]*)[;]*..." the
					// first "*)" is followed by "[;]", whose middle character ';' is shown.
					Pattern r = Pattern.compile("[*][)](.{3})");
			 		Matcher m = r.matcher(parserLines.get(0));
			 		
			 		m.groupCount();
			 		String delimeter = "";
			 		
			 		if (m.find())
			 			delimeter = String.valueOf(m.group(1).charAt(1));
			 		
		            if(delimeter != null && !delimeter.equals(""))
		            {
		            	TextView parserValue = (TextView)findViewById(R.id.tvDelimSymbol);
		            
		            	if(parserValue != null)
		            		parserValue.setText(delimeter);
		            }
				
					updateGridView();
				}
				}
			);
			alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}				
			});
			
			AlertDialog alertDialog1 = alert.create();
			alertDialog1.show();		
		}
		else if (item.getItemId() == android.R.id.button3)
		{
			
			// Same flow as the spinner's "<--New Parser-->" entry in onItemSelected: an empty name
			// puts the spinner back on its first item, any other name creates the file.
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

			alert1.setTitle(__("Enter Parser Name"));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setHint(__("Parser Name"));
			input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			
			alert1.setView(input);

			alert1.setPositiveButton(__("OK"),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Editable value = input.getText();
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

							if(value.toString().equals(""))
							{
								spinner.setSelection(0);
								return;
							}
 
							// ".txt" is added to the typed name, and the new file holds two empty
							// lines so it loads as an empty pattern and empty header.
							File f = new File(FileFunctions.getTSFormatsFolder(),value+".txt");
							FileFunctions.saveTextToFile( f, "\n\n");
							selectFileParser(f);
							updateGridView();
						}
					});

			alert1.setNegativeButton(__("Cancel"),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
							spinner.setSelection(0);
						}
					});

			alert1.show();			
		}
		
		// Reached by every item except Import, which returns earlier, so browsing parsers or
		// creating one drops the pending completion.
		completion = null;
		return super.onOptionsItemSelected(item);
	}
    

	/**
	 * Static results and choices, read by the launching code after this activity has finished.
	 */
	static ArrayList<Object> _resultArray = new ArrayList<Object>();
	public static CSGUID _selectedCSID = null;
	static String selectedFileName = "";
									
	/**
	 * Tag passed to Log.d by onDrag.
	 */
	private static final String LOGCAT = null;
	

	/**
	 * FILE_IMPORT evaluates to 3 and is the request code used by the two openTxt launchers.
	 */
	final int FILE_CHOOSER = 1;
	final int FILE_IMPORT = FILE_CHOOSER + 2;
		
	/**
	 * Rechecks the double columns after the decimal sign changes: cells are tested with
	 * Double.parseDouble, which reads '.' as the decimal point, so "1.5" gets the neutral
	 * background and "1,5" turns pink.
	 */
	private void parceTable()
	{
		ViewGroup table = (TableLayout) findViewById(R.id.tableLayout);
		
		if (table.getChildCount() < 2)
			return;

		// read header of table
		ViewGroup row = (ViewGroup) table.getChildAt(0);
		List<String> actions = new ArrayList<String>();
		for (int j = 0; j < row.getChildCount(); j++)
		{
			if (row.getChildAt(j) instanceof Spinner)
			{
				Spinner sp = (Spinner) row.getChildAt(j);
				TextView tv = (TextView) sp.getChildAt(0);
				actions.add(tv.getText().toString());
			}
		}
		
		// One type per header column: "< none >" counts as String and is never checked, and a
		// setter contributes its single parameter type.
		List<Class<?>> colTypes = new ArrayList<Class<?>>();
		synchronized (reflectionClassMutex)
		{
			for (String s : actions)
			{
				Class<?> colType = null;
				
				if (s.equals("< none >"))
					colType = String.class;
				else
				{
					Object mapMember = reflectionMap.get(s);
					
					if (mapMember instanceof Field)
					{
						Field f = (Field) mapMember;
						colType = f.getType();
					}
					else if(mapMember instanceof Method)
					{
						Method m = (Method)mapMember;
						Class<?>[] paramClasses = m.getParameterTypes();
						if( paramClasses.length == 1)
							colType = paramClasses[0];
						else
							continue;
					}
					else
						continue;
				}
				
				colTypes.add(colType);
			}
		}
		
		String regexpStr = "^[-+]?\\d*\\" + df.getDecimalFormatSymbols().getDecimalSeparator() + "?\\d+$";
		Pattern.compile(regexpStr);

		for (int i = 1; i < table.getChildCount(); i++)
		{
			row = (TableRow) table.getChildAt(i);

			for (int j = 0; j < row.getChildCount(); j++)
			{
				// Only cells of double columns are checked; other cells keep their current
				// background.
				if (colTypes.size() <= j || colTypes.get(j) != double.class)
					continue;

				if (!(row.getChildAt(j) instanceof TextView))
					continue;

				TextView tv = (TextView) row.getChildAt(j);
				String s = tv.getText().toString().trim();

				try {
					Double.parseDouble(s);
						
					// The neutral colour depends on the theme: dark grey for the black theme,
					// white otherwise.
					if(ThemeUtils.isBlackTheme())
						tv.setBackgroundColor(Color.DKGRAY);
					else
						tv.setBackgroundColor(Color.WHITE);
				} catch (NumberFormatException e) {
					tv.setBackgroundColor(Color.rgb(255, 191, 191));
				}
			}
		}
	}
	
	// marks the cells of one column as valid or invalid for the selected action
	private void parseColumn(int column, String action)
	{
		// The action's type is the field type or the single parameter of its setter; actions not
		// in the map leave it null and are handled like text.
		Class<?> colType = null;
		synchronized (reflectionClassMutex)
		{
			Object mapMember = reflectionMap.get(action);
			
			if (mapMember instanceof Field)
				colType = ((Field) mapMember).getType();
			else if (mapMember instanceof Method)
			{
				Class<?>[] paramClasses = ((Method) mapMember).getParameterTypes();
				if (paramClasses.length == 1)
					colType = paramClasses[0];
			}
		}
		
		// For double columns each cell is cleaned with getASCIIString and parsed with df: with ','
		// chosen, "-12,5" passes, while an empty cell raises ParseException and turns pink.
		if (colType != null && colType == double.class)
		{
			ViewGroup table = (TableLayout) findViewById(R.id.tableLayout);
			
			for (int i = 1; i < table.getChildCount(); i++)
			{
				ViewGroup row = (ViewGroup) table.getChildAt(i);
				
				// Unparsed lines have a single spanning cell, so for any column past 0 those rows
				// have too few children and are skipped.
				if (row.getChildCount() <= column)
					continue;
				
				TextView tv = (TextView) row.getChildAt(column);
				
				if (tv == null)
					continue;
				
				try {
					String s = getASCIIString(tv.getText().toString().trim());
					df.parse(s);
					
					if(ThemeUtils.isBlackTheme())
						tv.setBackgroundColor(Color.DKGRAY);
					else
						tv.setBackgroundColor(Color.WHITE);
				} catch (Exception e) {
					tv.setBackgroundColor(Color.rgb(255, 191, 191));
				}
			}
		}
		else
		{
			// Non-numeric or "< none >" columns are reset to the neutral colour, clearing pink
			// left by an earlier double action.
			ViewGroup table = (TableLayout) findViewById(R.id.tableLayout);
			
			for (int i = 1; i < table.getChildCount(); i++)
			{
				ViewGroup row = (ViewGroup) table.getChildAt(i);
				
				if (row.getChildCount() <= column)
					continue;
				
				View tv = (TextView) row.getChildAt(column);
				
				// skip the cells of unparsed lines spanning the whole row
				if (tv != null && ((TableRow.LayoutParams) tv.getLayoutParams()).span == 1)
				{
					if(ThemeUtils.isBlackTheme())
						tv.setBackgroundColor(Color.DKGRAY);
					else
						tv.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}
	
	/**
	 * The working system's lat/lon format, used for the label and as the default parse format in
	 * onCreate.
	 */
	LatLonFormat _originalCWSLatLonFormat;
	/**
	 * Format used to parse latitude and longitude columns; replaced when the user picks another
	 * entry in the lat/lon dialog.
	 */
	LatLonFormat _selectedLatLonFormat = new LatLonFormat();
	ProgressDialog _progressDialog;
	CSFavorite _selectedCS;
	/**
	 * Parses numbers with the chosen decimal separator and a space as grouping separator; the
	 * decimal dialog changes its symbols in place.
	 */
	DecimalFormat df;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == IMPORT_POINTS && resultCode == RESULT_OK && data != null)
		{
			// Loads every line of the chosen file, labels the picker with its path, and rebuilds
			// the table with the current parser.
			File selectedFile = JavadFileSelector.getSelectedFile(this, data);
			selectedFileName = selectedFile.getPath();
			
			textLines = FileFunctions.readLines(selectedFile);
			
			// replacement characters mean the file is not UTF-8, read it again as windows-1251
			if(hasRussian(textLines))
				textLines = FileFunctions.readLines(selectedFile, "windows-1251");
			
			((TextView)findViewById(R.id.tvFilePicker)).setText(selectedFileName);
			updateGridView();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	// true if any line contains the Unicode replacement character
	public boolean hasRussian(ArrayList<String> list)
	{	
		// Stops at the first line holding code point 65533; an empty list gives false.
		for(int j = 0; j <list.size(); j++)
		{
			String text = list.get(j); 
		for (int i = 0; i < text.length(); i++) { 
			 if ((int)text.charAt(i) == 65533 ) 
		      return true; 
			}
		}
	
		return false;
	}

	private void openTxtWithSystemDialog() {
        // System document picker for any MIME type, answered under FILE_IMPORT.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, FILE_IMPORT);
    }
	
	private void openTxtFile()
	{
        // Opens the chooser activity starting in the job folder, under the FILE_IMPORT request
        // code.
        Intent intent = new Intent(this, FileChooserActivity.class);

        ArrayList<String> extensions = new ArrayList<String>();
        extensions.add(".txt");
        extensions.add(".sdr");
        extensions.add(".pxy");
        extensions.add(".asc");
        extensions.add(".gsi");
        
		intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());

        startActivityForResult(intent, FILE_IMPORT);		
	}

	/**
	 * Set from the CodeImport extra; it switches the required column check from coordinates to
	 * Name and hides three rows of the layout.
	 */
	boolean _isCodeImport = false;
	/**
	 * ".csv" or ".txt" from the Format extra makes onCreate provide a built-in three-column
	 * parser.
	 */
	String _format = "";
	
	ArrayList<String> parserLines;
	
	/**
	 * The parser file that header saves, symbol and width parsers, and the delete button write to
	 * or remove.
	 */
	File selectedParser;

	/**
	 * The parser-list spinner, assigned in selectFileParser when the layout contains it.
	 */
	Spinner spinner;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_import);
		
		// The import system defaults to the working system; reflectClass needs its type to name
		// the coordinate setters.
		_selectedCS = ConvertAndFormat.getInstance().getCWS();
		_selectedCSID = _selectedCS.csid;
		
		if(savedInstanceState != null)
		{
			// After a restart the class name, decimal sign, text, parser lines and file label come
			// from the saved state written by onSaveInstanceState.
			reflectionClassName = savedInstanceState.getString("ReflectionClass");
			
			df = new DecimalFormat("#.##");
			DecimalFormatSymbols customSymbols = df.getDecimalFormatSymbols();
			customSymbols.setDecimalSeparator(savedInstanceState.getChar("DecimalSymbol", '.'));
			customSymbols.setGroupingSeparator(' '); // (english format have comma)
			df.setDecimalFormatSymbols(customSymbols);
			
			textLines = savedInstanceState.getStringArrayList("Text");
			parserLines = savedInstanceState.getStringArrayList("Parser");
			
			((TextView)findViewById(R.id.tvFilePicker)).setText(savedInstanceState.getString("FilePath", __("Tap To Select File Name...")));
		}
		else
		{
			// First start: the class to create comes from the ClassType extra and the decimal sign
			// starts as '.'.
			if (getIntent().hasExtra("ClassType"))
				reflectionClassName = getIntent().getStringExtra("ClassType");
			
			df = new DecimalFormat("#.##");
			DecimalFormatSymbols customSymbols = df.getDecimalFormatSymbols();
			customSymbols.setDecimalSeparator('.');
			customSymbols.setGroupingSeparator(' '); // (english format have comma)
			df.setDecimalFormatSymbols(customSymbols);			
			
			new File(FileFunctions.getAppFolder(), "M_PLATO0.TXT");
		}
		
		if (getIntent().hasExtra("CodeImport"))
			_isCodeImport = getIntent().getBooleanExtra("CodeImport", false);
		
		if(_isCodeImport)
		{
			if (getIntent().hasExtra("Format"))
				_format = getIntent().getStringExtra("Format");
			else
				_format = "";
			
			findViewById(R.id.tableRow2).setVisibility(View.GONE);
			findViewById(R.id.tableRow7).setVisibility(View.GONE);
			findViewById(R.id.tableRow3).setVisibility(View.GONE);
		}
	
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug(String.format("%s:%s", "ReflectionClass", reflectionClassName));
		
		// Without a class name reflectionMap stays null and updateGridView gives the column
		// spinners no entries.
		if( !reflectionClassName.equals(""))
			reflectClass(reflectionClassName);
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug(reflectionMap != null ? String.format("%s:%d", "Reflection Map Size", reflectionMap.size()) : "ReflectionMap empty!");
		
		// create the local code import parser if it does not exist yet
		final SharedPreferences sharedPref = PreferenceManager
		.getDefaultSharedPreferences(this);
		
		String name = sharedPref.getString("Parser.Name", "");

		String csvFormat = "";
		String txtFormat = "";
		
		String localFormatText = "";
		String localFormatName = "";		
		
		// Built-in code parser: three groups split by ';', so "A;B;C" gives A, B and C; the .csv
		// header is Name, Group, Number and the .txt header Number, Name, Description.
		if(_format != null && (_format.equals(".csv") || _format.equals(".txt")))
		{
			if(_format.equals(".csv"))
			{
				csvFormat = 
						"([^;]*)[;]*([^;]*)[;]*([^;]*)\n" +
						__("Name") + "," + __("Group") + "," + __("Number") + ",";
				
				localFormatName = "CSVCodeImport";
				localFormatText = csvFormat;
			}
			
			if(_format.equals(".txt"))
			{
				txtFormat = 
						"([^;]*)[;]*([^;]*)[;]*([^;]*)\n" +
						__("Number") + "," + __("Name") + "," + __("Description") + ",";
				
				localFormatName = "CSVCodeImport";
				localFormatText = txtFormat;
			}
			
			// Both formats use the file name "CSVCodeImport"; it is written only when missing, so
			// later header changes saved into it survive.
			boolean hasToStorePrefs = localFormatName.length() > 0 && (name ==null || !name.equals(localFormatName));
			
			if(hasToStorePrefs)
			{
				File f = new File(FileFunctions.getTSFormatsFolder(), localFormatName);

				// Have to update parser file or not
				if(!f.exists())
					TextFile.saveTextFile(f, localFormatText);
				
				sharedPref.edit()
				.putString("Parser.Name", localFormatName)
				.commit();
			}
		}
				
		// Loads the remembered parser; selectFileParser pads its lines, so even an unreadable or
		// empty choice leaves a usable empty pattern.
		String initialParserFile = sharedPref.getString("Parser.Name", "");
		
		selectFileParser(new File(FileFunctions.getTSFormatsFolder(), initialParserFile));
        
		// Attached after selectFileParser has found the spinner and filled its list.
		spinner.setOnItemSelectedListener(this);
		
		TextView tv = (TextView) findViewById(R.id.tvDecimalSymbol);
		if (df.getDecimalFormatSymbols().getDecimalSeparator() == '.')
			tv.setText(__("Point"));
		else if (df.getDecimalFormatSymbols().getDecimalSeparator() == ',')
			tv.setText(__("Comma"));
		
		// Picking a sign changes df's decimal separator in place and rechecks the table through
		// parceTable.
		findViewById(R.id.tvDecimalSymbol).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final String point = getString(R.string.decimal_point_point);
				final String comma = getString(R.string.decimal_point_comma);
				final String[] types = {point, comma};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
				builder.setTitle(__("Decimal Sign"))
						.setItems(types, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index position
								// of the selected item
								TextView tv = (TextView)findViewById(R.id.tvDecimalSymbol);
								DecimalFormatSymbols customSymbols;
								if (which == 0)
								{
									tv.setText(point);
									customSymbols = df.getDecimalFormatSymbols(); 
									customSymbols.setDecimalSeparator('.');
									df.setDecimalFormatSymbols(customSymbols);
								}
								else
								{
									tv.setText(comma);
									customSymbols = df.getDecimalFormatSymbols(); 
									customSymbols.setDecimalSeparator(',');
									df.setDecimalFormatSymbols(customSymbols);
								}
								
								parceTable();
							}
				});
				builder.show();
			}
		});
		
		findViewById(R.id.tvScaleCoef).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				MeasureUnit usersUnit = ConvertAndFormat.getInstance().getMeasureUnit(); 
				MeasureUnit[] units = ConvertAndFormat.measureUnits();
				Map<String, Double> map = new HashMap<String, Double>();
				for(MeasureUnit unit : units)
				{
					// Each unit maps to its size in the user's unit: with the user in a unit of
					// coefficient 1.0, a unit of 0.3048 maps to 0.3048.
					map.put(unit.name, unit.toMeterCoefficient / usersUnit.toMeterCoefficient);
				}
				
				final UnitsConversionDialog ucd = new UnitsConversionDialog(map, "1.000", new UnitsConversionDialog.ParamRunnable() {
					
					@Override
					public void run(String newVal) {
						// The chosen factor only affects setters marked scalable, during
						// importMeasurementsFromLines.
						scaleCoef = Double.valueOf(newVal.toString()); 
						((TextView)findViewById(R.id.tvScaleCoef)).setText("<" + newVal + ">");
					}
				});				
				ucd.show(getSupportFragmentManager(), "");
			}
		});			
		
		_originalCWSLatLonFormat = ConvertAndFormat.getInstance().getLatLonFormat();
		_selectedLatLonFormat = _originalCWSLatLonFormat;
		
		final String[] llFormatNames = getLatLonFormats();
		// getFormatAsInt indexes the labels of getLatLonFormats, so the label order must match the
		// format numbering.
		final String llFormatName = llFormatNames[_originalCWSLatLonFormat.getFormatAsInt()];
		((TextView)findViewById(R.id.tvLatLonFormat)).setText(llFormatName);
		
		findViewById(R.id.tvLatLonFormat).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{				
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
				builder.setTitle(__("Choose Lat/Lon format"))
						.setItems(llFormatNames, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index position
								// of the selected item
								((TextView)findViewById(R.id.tvLatLonFormat)).setText(llFormatNames[which]);
								
								_selectedLatLonFormat = new LatLonFormat();
								// Entry 0 maps to DD_MM_SS_SSSS, 1 to DDMM_MMMMMM and any other to
								// DD_DDDDD, matching the order of the three labels.
								_selectedLatLonFormat.format = which == 0 ? LatLonFormat.LLFormat.DD_MM_SS_SSSS :
									which == 1 ? LatLonFormat.LLFormat.DDMM_MMMMMM :
										LatLonFormat.LLFormat.DD_DDDDD;
							}
				});
				builder.show();
			}
		});
		
		findViewById(R.id.tvDelimSymbol).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ImportPointsActivity.this);
				alert.setTitle(__("Enter Delimiter Symbol"));
				// A non-empty pattern is replaced by the one built from the symbol, while the
				// header line is kept.
				if (parserLines.get(0).length() > 0)
					alert.setMessage(__("Warning: parser is not empty, applying symbol will overwriting it."));

				// Set an EditText view to get user input
				final EditText input = new EditText(ImportPointsActivity.this);
				input.setHint(__("Delimiter Symbol"));
				input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				
				alert.setView(input);
				
				input.requestFocus();
				
				alert.setPositiveButton(__("OK"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								((TextView)findViewById(R.id.tvDelimSymbol)).setText("<" + input.getText().toString() + ">");
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
								
								// createSymbolParcer itself returns early on an empty delimiter,
								// so an empty entry leaves the parser as it is.
								if(!input.getText().equals(""))
									createSymbolParcer(input.getText().toString());
							}
						});

				alert.setNegativeButton(__("Cancel"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
							}
						});

				alert.show();			
			}
		});
		
		CSFavorites favorites = CSFavorites.getInstance();

		// Names are collected in the same order as the ids, so a list index in the picker selects
		// the matching id.
		final ArrayList<CSGUID> _cses = favorites.getUserCSIDs();
		final ArrayList<String> csnames = new ArrayList<String>(); 
		
		for(CSGUID csid : _cses)
		{
			CSFavorite cs = favorites.findOrAddCSFavorite(csid);
			if(cs != null)
				csnames.add(cs.name);
		}
		
		findViewById(R.id.tvCSPicker).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
				
				String[] names = new String[csnames.size()];
				csnames.toArray(names);
				
				builder.setTitle(__("Choose import CS"))
						.setItems(names, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index position
								// of the selected item
								((TextView)findViewById(R.id.tvCSPicker)).setText(csnames.get(which));

								CSFavorites favorites = CSFavorites.getInstance();

								_selectedCS = favorites.findOrAddCSFavorite(_cses.get(which));
								_selectedCSID = _selectedCS.csid;
								
								// The lat/lon format row is shown only for geographical systems,
								// where latitude and longitude columns are parsed with it.
								if(_selectedCS.isGeographical())
									findViewById(R.id.tableRow9).setVisibility(View.VISIBLE);
								else
									findViewById(R.id.tableRow9).setVisibility(View.GONE);

								// Reflects again because the display names of the Northing,
								// Easting and Height setters depend on the system type, then
								// rebuilds the spinners.
								reflectClass(reflectionClassName);
								updateGridView();
							}
				});
				builder.show();
			}
		});
		
		
	    findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(ImportPointsActivity.this);
				
				final File f = getSelectedFileParser();

				alert.setTitle(__("Delete Parser?"));

				alert.setMessage(f.getName());

				alert.setPositiveButton(__("Yes"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// After deleting, selectFileParser refreshes the spinner list from
								// the folder and pads parserLines.
								FileFunctions.deleteFile(f);
								selectFileParser(f);
							}
						});

				alert.setNegativeButton(__("No"), null);

				alert.show();
			}
		});

		findViewById(R.id.tvParserType).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final String symbol = __("Symbol");
				
				final String[] types = {symbol};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
				builder.setTitle(__("Delimiter Type"))
						.setItems(types, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((TextView)findViewById(R.id.tvParserType)).setText(__("Symbol"));
								findViewById(R.id.tableRow5).setVisibility(View.VISIBLE);
								// "Symbol" is the only type offered; choosing it shows the
								// delimiter row and clears the parser so the table shows raw
								// lines.
								prepareTableForSymbolCreation();
							}
				});
				builder.show();
			}
		});

	    findViewById(R.id.tvFilePicker).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
					// The result returns to onActivityResult under IMPORT_POINTS.
					JavadFileSelector.showFileDialog(ImportPointsActivity.this, null, Arrays.asList(".txt", ".sdr", ".pxy", ".asc", ".gsi"), IMPORT_POINTS);
				}
			});
	    
	    // The image is a drag handle: touching it starts a drag, and the table receives the drag
	    // events that place a delimiter line.
	    findViewById(R.id.imageView1).setOnTouchListener(this);
	    findViewById(R.id.tableLayout).setOnDragListener(this);

		updateGridView();
	}	
	
	/**
	 * Maps display names to public setters, inherited ones included: one double or String
	 * parameter, void return and "set" in the name; with two setters of the same display name the
	 * later one wins.
	 */
	public void reflectClass(String className)
	{
		synchronized (reflectionClassMutex)
		{
			reflectionClass = null;
			try {
				reflectionClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			reflectionMap = new HashMap<String, Object>();
						
			// Long coordinate names for the import system's type replace Northing, Easting and
			// Height in order; missing entries give an empty name.
			String longNames[] = ConvertAndFormat.getInstance().getLongCoordinateNamesForType(_selectedCS.type);
			
			for (Method m : reflectionClass.getMethods()) 
			{
				Class<?>[] paramClasses = m.getParameterTypes();
				
				if (!(paramClasses.length == 1 && m.getName().contains("set") && m.getReturnType().equals(void.class)))
					continue;
				
				if (!(paramClasses[0].equals(double.class) || paramClasses[0].equals(String.class)))
						continue;
				

				// Every "set" in the name is removed, so "setName" becomes "Name" and "setOffset"
				// becomes "Off".
				String s = m.getName().replace("set", "");
				
				if (s.equals("Northing"))
					s = longNames != null && longNames.length > 0 ? longNames[0] : "";
				else if (s.equals("Easting"))
					s = longNames != null && longNames.length > 1 ? longNames[1] : "";
				else if (s.equals("Height"))
					s = longNames != null && longNames.length > 2 ? longNames[2] : "";
				
				boolean isScalable = false;
				
				// AttrImport can supply the display name, and a scalable setter gets a trailing
				// "*", so "Height" shows as "Height*".
				if( m.isAnnotationPresent(AttrImport.class) )
				{
					AttrImport attrib = m.getAnnotation(AttrImport.class);
					if(attrib.name() != "")
						s = __(attrib.name());
					
					isScalable = attrib.scalable();
					if(isScalable)
						s += "*";
				}
				
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug(s);
										
				reflectionMap.put(s, m);				
			}
		}
	}

	public File getSelectedFileParser()
	{
		return selectedParser;
	}
	
	/**
	 * Rebuilds the spinner list from the formats folder plus a final "<--New Parser-->" item,
	 * whose index equals the file count that onItemSelected checks for.
	 */
	private void selectFileParser(File f)
	{
		String[] files = FileFunctions.list(FileFunctions.getTSFormatsFolder());
		files = Arrays.copyOf(files, files.length + 1);
		files[files.length - 1] = "<--New Parser-->";
		
		selectedParser = f; 
		
		if(findViewById(R.id.spinner1) != null)
		{
			spinner = (Spinner)findViewById(R.id.spinner1);
		
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, files);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			
			int spinnerPosition = Arrays.asList(files).indexOf(f.getName());
			
			// Index 0 is already the default selection, so the call is made only for later
			// positions.
			if (spinnerPosition > 0)
				spinner.setSelection(spinnerPosition);
		}
		
		parserLines = FileFunctions.readLines(f);
		
		if (parserLines.size() == 0)
			parserLines.add("");
		
		if (parserLines.size() == 1)
			parserLines.add("");
	}

	/**
	 * Display name to Method; replaced as a whole by reflectClass and read under
	 * reflectionClassMutex.
	 */
	Map<String, Object> reflectionMap;
	/**
	 * new String gives a distinct object, so this lock is not shared with an interned "" literal.
	 */
	String reflectionClassMutex = new String("");

	Class<?> reflectionClass;
	
	
	public String[] getLatLonFormats()
	{
		// Labels in the order used by getFormatAsInt and by the lat/lon dialog's choice mapping.
		return new String[] { "DD°MM'SS.SSSSS\"", "DD°MM.MMMMMM'", "DD.DDDDD°" };
	}

	/**
	 * Every line of the chosen file; import reads all of them, the table shows up to 100.
	 */
	ArrayList<String> textLines = new ArrayList<String>();
	String reflectionClassName = "";
	
	private void writeBufferToFile(byte[] bytes, File file) throws IOException
	{
		// Writes the whole buffer to the file and closes the stream.
		OutputStream os = null;
		os = FileFunctions.newFileOutputStream(file);
		os.write(bytes);
		os.close();
	}
	
	/**
	 * Reads the content URI to its end in pieces of chunkSize bytes and returns everything as one
	 * array; chunkSize must be positive.
	 */
	public byte[] getBytesFromUri(Uri uri, int chunkSize) throws IOException
	{
		InputStream in = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[chunkSize];
		
		while (true)
		{
			int n = in.read(chunk);
			if (n == -1)
				break;
			out.write(chunk, 0, n);
		}
		
		in.close();
		return out.toByteArray();
	}
	
	/**
	 * One group per column, where the count is the largest split over all lines: with ";" and
	 * lines "a;b;c" and "d;e" it builds "([^;]*)[;]*([^;]*)[;]*([^;]*)".
	 */
	public void createSymbolParcer(final String _delimiter)
	{
		String symbol = _delimiter;

		if (symbol.equals(""))
			return;
		
		int maxColumns = 0;
		for (String string : textLines)
		{
			// The delimiter sits inside a character class, so a text like ", " splits on either a
			// comma or a space.
			String[] split = string.split("[" + symbol + "]");
			if (split.length > maxColumns)
				maxColumns = split.length;
		}
		
		String parser = "";
		if (maxColumns > 0)
		{
	 		// The "[;]*" after each group lets runs of delimiters count as one, so "a;;b" still
	 		// splits into a and b.
	 		String currParser = "([^" + symbol + "]*)[" + symbol + "]*";

			for (int i = 0; i < maxColumns - 1; i++)
				parser += currParser;

			parser += "([^" + symbol + "]*)";
			
			if (parserLines.size() > 1)
			{
				String[] split = parserLines.get(1).split("[,]");
				String header = "";
				for (int i = 0; i < maxColumns - 1; i++)
				{
					if (split.length > i && !split[i].equals(""))
						header += split[i];
					header += ",";
				}

				if (split.length > maxColumns - 1 && !split[maxColumns - 1].equals(""))
					header += split[maxColumns - 1];
			}
			else
			{
				String header = "";
				for (int i = 0; i < maxColumns; i++)
					header += ",";
			}
		}

		// Only the pattern line is replaced; the header line is saved unchanged with it, then the
		// table is rebuilt.
		parserLines.remove(0);
		parserLines.add(0, parser);
		FileFunctions.saveTextToFile(getSelectedFileParser(),
				String.format("%s\n%s", parserLines.get(0), parserLines.get(1)));
		updateGridView();
	}
	
	/**
	 * Fixed-width parser: the table's delimiter values are sorted and their differences become
	 * group widths, so [10, 4] gives "(.{4})(.{6})(.*)".
	 */
	public void createLineParser()
	{
		// get delimeter list from table
		ImportTableLayout table = (ImportTableLayout)findViewById(R.id.tableLayout);
		
		ArrayList<Integer> delimeters = table.getDelimiterValues();
		
		if (delimeters.size() == 0)
			return;
		
		Collections.sort(delimeters);
		
		String parser = "(.{" + delimeters.get(0) + "})";
		
		for (int i = 1; i < delimeters.size(); i++)
			parser += "(.{" + String.valueOf(delimeters.get(i) - delimeters.get(i - 1)) + "})";
		
		parser += "(.*)";
		
		parserLines.remove(0);
		parserLines.add(0, parser);
		FileFunctions.saveTextToFile(getSelectedFileParser(),
				String.format("%s\n%s", parserLines.get(0), parserLines.get(1)));
		updateGridView();
	}
	
	/**
	 * An empty pattern has no groups, so updateGridView shows each line as one pink cell over a
	 * single column.
	 */
	public void prepareTableForSymbolCreation()
	{
		parserLines.clear();
		parserLines.add("");
		parserLines.add("");

		updateGridView();
	}
	

	/**
	 * Builds a header with two delimiter handles, Undo and Create, then every line, not only the
	 * first 100, as a pink row; monospace gives each character the same width.
	 */
	public void prepareTableForWidthCreation()
	{
		ViewGroup table = (ViewGroup) findViewById(R.id.tableLayout);
		table.removeAllViews();

		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams rowLayParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rowLayParams.setMargins(2, 2, 2, 2);

		TableRow row = new TableRow(this);
		
		RelativeLayout headerLayout = new RelativeLayout(this);
		
	    ImageView imageLeft = new ImageView(this);
	    imageLeft.setImageResource(R.drawable.delimiter);
	    imageLeft.setPadding(5, 5, 5, 5);
	    
	    android.widget.RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    imageLeft.setMaxHeight(100);
	    
	    final int IMAGE_LEFT_ID = 1000;
	    imageLeft.setId(IMAGE_LEFT_ID);
	    headerLayout.addView(imageLeft, imageParams);
	    imageLeft.setOnTouchListener(this);

	    ImageView imageRight = new ImageView(this);
	    imageRight.setImageResource(R.drawable.delimiter);
	    imageRight.setPadding(5, 5, 5, 5);
	    imageRight.setMaxHeight(100);
	    
	    final int IMAGE_RIGHT_ID = IMAGE_LEFT_ID + 5;
	    android.widget.RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    imageParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    imageRight.setId(IMAGE_RIGHT_ID);
	    headerLayout.addView(imageRight, imageParams2);
	    imageRight.setOnTouchListener(this);
		
	    TextView actionTextView = new TextView(this);
	    actionTextView.setText(__("Create"));

	    actionTextView.setPadding(5, 5, 5, 5);

	    actionTextView.setTextSize(16);
	    final int TV_CREATE_ID = 1001;
	    actionTextView.setId(TV_CREATE_ID);
	    actionTextView.setGravity(android.view.Gravity.CENTER);
	    actionTextView.setTextColor(0xFF33B5E5);
	    actionTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Create asks first when a pattern already exists, since createLineParser replaces
				// it.
				if (parserLines.get(0).length() > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
					
					builder.setTitle(__("Warning!"));
					builder.setMessage(__("Current Parser is not empty. This action will overwrite it!"));
					builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							createLineParser();
						}
					});
					builder.setNegativeButton(__("Cancel"), null);
					builder.show();
				}
				else
					createLineParser();
			}
		});	    
	    android.widget.RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    actionParams.addRule(RelativeLayout.LEFT_OF, IMAGE_RIGHT_ID);
	    actionParams.setMargins(5, 0, 5, 0);
	    headerLayout.addView(actionTextView, actionParams);
	    
	    TextView delTextView = new TextView(this);
	    delTextView.setText(__("Undo"));
	    delTextView.setPadding(5, 5, 5, 5);
	    
	    delTextView.setTextSize(16);
	    final int TV_DEL_ID = TV_CREATE_ID + 1;
	    delTextView.setId(TV_DEL_ID);
	    delTextView.setGravity(android.view.Gravity.CENTER);
	    delTextView.setTextColor(0xFF33B5E5);
	    delTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ImportTableLayout table = (ImportTableLayout)findViewById(R.id.tableLayout);
				// Undo hands the request to the table's deleteLine.
				table.deleteLine();
			}
		});	    
	    android.widget.RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    delParams.addRule(RelativeLayout.LEFT_OF, TV_CREATE_ID);
	    delParams.setMargins(5, 0, 5, 0);
	    headerLayout.addView(delTextView, delParams);
	    
	    TextView genericText = new TextView(this);
	    genericText.setText(__("(Drag&Drop Delimeter)"));
	    genericText.setPadding(5, 5, 5, 5);
	    
	    final int TV_TEXT_ID = TV_DEL_ID + 1;
	    genericText.setId(TV_TEXT_ID);
	    genericText.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
	    android.widget.RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    tvParams.addRule(RelativeLayout.LEFT_OF, TV_DEL_ID);
	    tvParams.addRule(RelativeLayout.RIGHT_OF, IMAGE_LEFT_ID);
	    headerLayout.addView(genericText, tvParams);	    

	    row.addView(headerLayout);
	    table.addView(row, layoutParams);
	    
		for (String string : textLines)
		{
			row = new TableRow(this);
		
			TextView actionTextViewStr = new TextView(this);

			actionTextViewStr.setSingleLine(true);
			actionTextViewStr.setText(string);

			actionTextViewStr.setBackgroundColor(Color.rgb(255, 191, 191));
			actionTextViewStr.setTypeface(Typeface.MONOSPACE);
			TableRow.LayoutParams rowLayParamsCycle = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowLayParamsCycle.setMargins(2, 2, 2, 2);
			row.addView(actionTextViewStr, rowLayParamsCycle);

			table.addView(row, layoutParams);
		}
	}
	
	/**
	 * Saves what onCreate restores; the import system, scale factor and lat/lon format are not
	 * saved and fall back to their defaults after a restart.
	 */
	public void onSaveInstanceState(Bundle state)
	{
		state.putStringArrayList("Text", textLines);
		state.putStringArrayList("Parser", parserLines);
		state.putString("ReflectionClass", reflectionClassName);
		state.putChar("DecimalSymbol", df.getDecimalFormatSymbols().getDecimalSeparator());
		state.putString("FilePath", ((TextView)findViewById(R.id.tvFilePicker)).getText().toString());

		super.onSaveInstanceState(state);
	}

	// keeps only digits, separators and minus signs
	public String getASCIIString(String source)
	{
		// Round-trips the text through UTF-8 bytes and a reader, then keeps only digits, '.', ','
		// and '-', so "N 55.75°" becomes "55.75"; on any exception the input comes back unchanged.
		java.nio.charset.Charset charset = java.nio.charset.Charset.forName("UTF-8");
		InputStream is = new ByteArrayInputStream(source.getBytes(charset));
		InputStreamReader reader = new InputStreamReader(is);
				
        try {
			final int BUFF_SIZE = 128;
            int charsRead = 0;
            char[] buffer = new char[BUFF_SIZE];
             
            StringWriter writer = new StringWriter();
	
            while (true)
            {
                charsRead = reader.read(buffer, 0, BUFF_SIZE);
                if(charsRead == -1)
                	break;
                writer.write(buffer, 0, charsRead);
            }

            reader.close();
            writer.close();
			
            String result = writer.toString();
			source = result.replaceAll("[^\\d.,\\-]", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return source;		
	}

	/**
	 * Rebuilds the whole table: one header spinner per capture group, then up to 100 lines split
	 * into cells, with lines that do not match shown whole in pink.
	 */
	public void updateGridView()
	{
		Pattern r;
		
		try
		{
			// A pattern that does not compile is replaced by the empty pattern, which has no
			// groups, so the table still builds.
			r = Pattern.compile(parserLines.get(0));
		} catch (Exception ex)
		{
			r = Pattern.compile("");
		}
		
		String[] headers = new String[0];
		
		if (parserLines.size() > 1)
			headers = parserLines.get(1).split("[,]");

		ViewGroup table = (ViewGroup) findViewById(R.id.tableLayout);
		
		if(ThemeUtils.isBlackTheme())
			table.setBackgroundColor(Color.TRANSPARENT);
		
		table.removeAllViews();

		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams rowLayParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rowLayParams.setMargins(2, 2, 2, 2);

		if (textLines.size() == 0)
			return;
		
		Matcher m = r.matcher(textLines.get(0));
		// A pattern without groups still gets one column, so the header is never empty.
		int columnCount = m.groupCount() == 0 ? m.groupCount() + 1 : m.groupCount();
		
		TableRow row = new TableRow(this);

		String[] actions = new String[0];
		
		if (reflectionMap != null)
		{
			// "< none >" comes first, then the sorted names, so the spinner positions are stable
			// between rebuilds.
			actions = new String[reflectionMap.keySet().size() + 1];
			
			synchronized (this.reflectionClassMutex)
			{
				String[] entryArray = new String[reflectionMap.keySet().size()];
				entryArray = (String[]) reflectionMap.keySet().toArray(entryArray);
				Arrays.sort(entryArray);
				System.arraycopy(entryArray, 0, actions, 1, reflectionMap.size());
				actions[0] = "< none >";
			}	
		}
		
		for (int j = 0; j < columnCount; j++) 
		{
			Spinner sp = new Spinner(this);
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					actions);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(dataAdapter);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
					ViewGroup table = (ViewGroup) findViewById(R.id.tableLayout);
					
					if (table == null || table.getChildCount() == 0)
						return;
					
					// The column is found from the spinner's position in the header row, since
					// spinners are added in column order.
					final int columnIndex = ((ViewGroup) table.getChildAt(0)).indexOfChild(parentView);
					String s = "";

					if (selectedItemView != null)
						s = ((TextView) selectedItemView).getText().toString();

					parseColumn(columnIndex, s);
				}

				public void onNothingSelected(AdapterView parentView) {
				}
			});

			int spinnerPosition = 0;
			
			if(headers.length > j && !headers[j].equals(""))
			{
				for( int idx = 0; idx < actions.length; idx++)
				{
					String action = actions[idx];
					
					String s = action;
					// The header entry is compared with the part after the last '.', so an action
					// "a.Name" is selected by the entry "Name".
					if (action.contains("."))
						s = action.substring(action.lastIndexOf(".") + 1);
					
					if (headers[j].equals(s))
					{
						spinnerPosition = idx;
						break;
					}				
				}
				
			}
			
			if (spinnerPosition != 0)
				sp.setSelection(spinnerPosition);
			
			sp.setMinimumWidth(30);
			row.addView(sp, rowLayParams);
		}
		table.addView(row, layoutParams);
		
		int numberOfRows = textLines.size();
		
		// Only display is limited; importMeasurementsFromLines still reads every line.
		if (numberOfRows > 100)
		{
			Toast.makeText(this, __("Table could show only first 100 strings"), Toast.LENGTH_SHORT).show();
			numberOfRows = 100;
		}
		
		for (int j = 0; j < numberOfRows; j++)
		{
			row = new TableRow(this);
			m = r.matcher(textLines.get(j));
			
			int group = m.groupCount();
			
			Log.d("Count", String.valueOf(group));
			
			if(group>0 && m.find())
			{
				for (int i = 0; i < m.groupCount(); i++)
				{

					TextView actionTextViewStr = new TextView(this);
					actionTextViewStr.setSingleLine(true);
					// Whitespace is removed for display just as import does, so the table shows
					// the values the setters will get.
					String value = m.group(i + 1).replaceAll("\\s+", ""); 
					actionTextViewStr.setText(value);
					int color = Color.WHITE;
					
					if(!ThemeUtils.isBlackTheme())
						actionTextViewStr.setBackgroundColor(color);
					else
						actionTextViewStr.setBackgroundColor(Color.DKGRAY);
					
					actionTextViewStr.setTypeface(Typeface.MONOSPACE);
					row.addView(actionTextViewStr, rowLayParams);
				}
				table.addView(row, layoutParams);
			}
			else
			{
				TextView actionTextViewStr = new TextView(this);
				actionTextViewStr.setSingleLine(true);
				actionTextViewStr.setText(textLines.get(j));
				actionTextViewStr.setBackgroundColor(Color.rgb(255, 191, 191));
				actionTextViewStr.setTypeface(Typeface.MONOSPACE);
				TableRow.LayoutParams rowLayParamsCycle = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rowLayParamsCycle.setMargins(2, 2, 2, 2);
				// The span makes the unparsed line fill the row; parseColumn checks span to leave
				// these cells pink.
				rowLayParamsCycle.span = columnCount;
				row.addView(actionTextViewStr, rowLayParamsCycle);

				table.addView(row, layoutParams);
			}
		}
		
		table.requestLayout();
		
	}

	/**
	 * Factor from the unit dialog, 1.0 by default, applied to scalable columns on import.
	 */
	double scaleCoef = 1.0;
	
	// start drag and drop
	public boolean onTouch(final View view, MotionEvent motionEvent)
	{
		// Only a press starts the drag, with the touched view as local state; returning true
		// consumes the press.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
			view.startDrag(null, shadowBuilder, view, 0);
            return true;
        }
		
		return false;
	}
	
	@Override
	public boolean onDrag(View v, DragEvent event) 
	{
	    // Defines a variable to store the action type for the incoming event
	    final int action = event.getAction();
	    // Handles each of the expected events
	    String logcat = null;
	    // Drag start asks the table for a new delimiter line at x, each location event moves it,
	    // and the other events are only logged.
	    switch(action) {
	    case DragEvent.ACTION_DRAG_STARTED:
	    	logcat = "Drag event started";
	    	ImportTableLayout table = (ImportTableLayout)findViewById(R.id.tableLayout);
	    	table.createNewLine(event.getX());
	    	break;

	    case DragEvent.ACTION_DRAG_ENTERED:
	    	logcat = "Drag event entered into " + v.toString();
	    	break;

	    case DragEvent.ACTION_DRAG_EXITED:
	    	logcat = "Drag event exited from " + v.toString();
	    	break;
    	
	    case DragEvent.ACTION_DRAG_LOCATION:
	    	logcat = "Drag event moved from " + v.toString();
	    	table = (ImportTableLayout)findViewById(R.id.tableLayout);
	    	table.setLinePosition(event.getX());
	    	break;
	      
	    case DragEvent.ACTION_DROP:
	    	logcat = "Dropped";
	    	break;
	    case DragEvent.ACTION_DRAG_ENDED:
	    	logcat = "Drag ended";
	    	break;
	      
	    default:
	    	;
	    }
	    
 	    if(logcat != null)
 	    {
 	    	Log.d(LOGCAT, logcat);
 	    }

	    // Returns true to the method that called it. This is to validate that the ACTION_DROP event in a View
	    // was handled by this View.
	    return true;
	}
	
    /**
     * Queries the URI's display name and size: the list holds [name] or [name, size], is empty
     * when no row comes back, and the method returns null when the query fails or gives no cursor.
     */
    public ArrayList<Object> getUriMeta(Uri data)
    {
        Cursor cursor = null;
        
        try { cursor = getContentResolver() 
                .query(data, null, null, null, null, null); }
        catch(Exception e)
        {
			e.printStackTrace();
			return null;
        }

        if(cursor == null)
        	return null;
        
        ArrayList<Object> result = new ArrayList<Object>();
        
        try {
            // moveToFirst() returns false if the cursor has 0 rows
            if (cursor.moveToFirst()) {

                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i("JobsActivity", "Display Name: " + displayName);
                result.add(displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // the size is only added when it is known
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    size = cursor.getString(sizeIndex);
                    result.add(size);
                } else {
                    size = "Unknown";
                }
                Log.i("JobsActivity", "Size: " + size);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// The folder listing here includes every file, unlike the .txt-only list of the Profile
		// menu, and matches the spinner list built by selectFileParser.
		final String[] files = FileFunctions.list(FileFunctions.getTSFormatsFolder());
				
		// A position past the last file can only be the "<--New Parser-->" item, which asks for a
		// name instead of loading.
		if(files.length <= pos)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(__("Enter Parser Name"));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setHint(__("Parser Name"));
			input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			
			alert.setView(input);

			alert.setPositiveButton(__("OK"),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Editable value = input.getText();
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

							if(value.toString().equals(""))
							{
								// Moving back to position 0 fires this listener again, so the
								// first parser in the folder is loaded.
								spinner.setSelection(0);
								return;
							}

							File f = new File(FileFunctions.getTSFormatsFolder(),value+".txt");
							FileFunctions.saveTextToFile( f, "\n\n");
							selectFileParser(f);
							updateGridView();
						}
					});

			alert.setNegativeButton(__("Cancel"),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
							spinner.setSelection(0);
						}
					});

			alert.show();			
		}
		else
		{
			// Loads the chosen parser, pads it to two lines, remembers its name for the next
			// start, and rebuilds the table.
			parserLines = FileFunctions.readLines(new File(FileFunctions.getTSFormatsFolder(), files[pos]));
			
			if (parserLines.size() == 0)
				parserLines.add("");
			
			if (parserLines.size() == 1)
				parserLines.add("");
			
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			
			sharedPref.edit()
					.putString("Parser.Name", files[pos])
					.commit();
				
			updateGridView();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
