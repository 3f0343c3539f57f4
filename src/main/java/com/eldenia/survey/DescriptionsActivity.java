/*
 * Shows the earlier point descriptions kept by JobDB, sorted by the spinner's choice. Tapping one
 * stores it as SurveySettings' point description and goes up. The delete menu item toggles an edit
 * mode with a different row layout, and its per-row handler removes a description and rewrites
 * Descriptions.txt. updateTable rebuilds the list and adapter on resume, on each sort change and
 * on each mode switch.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.DescriptionsListViewAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DescriptionsActivity extends JavadActivity 
{
	/**
	 * True while rows use the edit layout, which carries the remove handler.
	 */
	public boolean _edit_mode = false;
	/**
	 * Trimmed, non-empty description texts in displayed order, shared by the adapter, clicks and
	 * saving.
	 */
	public ArrayList _descriptions;
	public ArrayAdapter _adapter;
	/**
	 * Spinner position: 0 by text, 1 by date, 2 by count; others keep JobDB's order.
	 */
	public int _sortBy;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_descriptions);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.descriptions);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	        case R.id.action_delete:
	            // Switching mode rebuilds the whole list so the new row layout takes effect.
	            _edit_mode = !_edit_mode;
	    		updateTable();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onResume() 
	{
		super.onResume();
		Spinner spinner = (Spinner) findViewById(R.id.spinnerSort);
		// Read before the first updateTable so the first fill already uses the chosen order.
		_sortBy = spinner.getSelectedItemPosition();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				Spinner spinner = (Spinner) findViewById(R.id.spinnerSort);
				_sortBy = spinner.getSelectedItemPosition();
				updateTable();
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
	    });

		updateTable();
	}
	
	public void updateTable()
	{
		_descriptions = readPreviousDescriptions(_sortBy);
		ListView listView = (ListView) findViewById(R.id.listview);
		//view based on _edit option
		if(_edit_mode)
		    _adapter = new DescriptionsListViewAdapter(this, R.layout.descriptions_edit_row, _descriptions);
		else
	         _adapter = new ArrayAdapter(this, _edit_mode ? R.layout.descriptions_edit_row : R.layout.descriptions_row, _descriptions);

         listView.setAdapter(_adapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				// Guards against a click arriving after the list was rebuilt or emptied.
				if(_descriptions == null || (index < 0) || (index >= _descriptions.size()) )
					return;
				String description = (String)_descriptions.get(index);
				SurveySettings.getInstance()._pointDescription = description;
				closeActivity();
		        navigateUpFromSameTask();
			}
         });
	}
	
	/**
	 * Does no work; the choice is stored in onItemClick before this runs.
	 */
	public void closeActivity()
	{
	}

	/**
	 * Sorts JobDB's entries, then keeps trimmed texts that are not empty. Duplicate texts are
	 * kept.
	 */
	public ArrayList readPreviousDescriptions(int sortBy)
	{
		ArrayList _descriptions = new ArrayList();
		
		JobDB db = JobDB.getInstance();
		DescriptionInfo [] descriptions = db.getLastDescriptions();
		// sort descriptions by the selected order
		Arrays.sort(descriptions, new Comparator<DescriptionInfo>()
		{
			// Reads the _sortBy field, not the parameter; updateTable passes that same field.
			// Texts compare case-insensitively after trimming; any other position returns 0, and
			// the stable object sort keeps the database order.
			public int compare(DescriptionInfo o1, DescriptionInfo o2)
			{
				if (_sortBy == 0)
					return o1.text.trim().compareToIgnoreCase(o2.text.trim());
				else if (_sortBy == 1)
					return o1.date.compareTo(o2.date);
				else if (_sortBy == 2)
					return o1.count - o2.count;
				else
					return 0;
			}			
		});
		
		for (int i = 0; i<descriptions.length; i++)
		{
			if(descriptions[i].text.trim().length()>0)
				_descriptions.add(descriptions[i].text.trim());
		}
		return _descriptions;
	}
	
	public void removeDescriptionOnClickHandler(View view)
	{
	    //Row is clicked but that doesn't matter
		 String item = (String)view.getTag();
	     if (_adapter != null)
	     {
	       int position = _adapter.getPosition(item);
	       if (position >= 0)
	       {
	    	  _descriptions.remove(position);
	    	  _adapter.remove(item);
	          savePreviousDescriptions();  
	       }
	     }
	}
	
	/**
	 * Writes each description as one line to Descriptions.txt in the settings folder, creating the
	 * file if needed, with the platform default encoding. Returns false if an IOException occurs.
	 */
	public boolean savePreviousDescriptions()
	{
		try
		{
		File file = new File(FileFunctions.getSettingsFolder(),"Descriptions.txt");
		if(!file.exists())
			FileFunctions.createNewFile(file);
        OutputStream fout = FileFunctions.newFileOutputStream(file);
        OutputStreamWriter fos_writer = new OutputStreamWriter(fout);
  		  for(int i=0; i<_descriptions.size(); i++)
  			  fos_writer.append((String)_descriptions.get(i)+"\n");
  		  fos_writer.close();
        fout.close();
        return true;
        } catch (IOException e) 
    	{
      		e.printStackTrace();
      		return false; 
    	}

	}
}
