package com.eldenia.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one catalog point, new or existing. A save ends with RESULT_OK. A confirmed delete ends
 * with RESULT_FIRST_USER and the name in "PointName", and the caller carries out the removal.
 */
public class CatalogPointActivity	extends JavadActivity
{
	public CatalogPoint	_point;
	public String[]		_initialPointCoordinates;
	public String			_initialPointName;
	
	public boolean			_isFirstTime;
	public boolean			_isNewPoint;
	public ArrayList		_cses;

	/**
	 * Returns "" when the name is acceptable, otherwise the message to show. The name is trimmed
	 * before checking, so "  A  " is tested as "A" (length 1).
	 */
	public String	checkPointName()
	{
		EditText			e	=(EditText)findViewById(R.id.editPointName);
		String pointName		=e.getText().toString().trim();
		CatalogPoint	point;
		
		// Point name must not be empty
		if(pointName.length()==0) return __("Point name is empty!");
		
		// Char limit: 40
		if(pointName.length()>40) return __("Point name is too long!\nLimit it up to 40 chars, please");
		
		// No changes are good changes.
		if(!_isNewPoint && pointName.equals(_initialPointName))	return "";

		// Wrong characters restricted
		boolean	isWrongChar	=false;
		for(int i=0; i<pointName.length(); i++)
		{
			char c	=pointName.charAt(i);
			if(c=='\'' ||  c==',' || c==';' || c=='\"')
			{
				isWrongChar	=true;
				break;
			}
		}
		 
		if(isWrongChar)	return __("Wrong char in point name!");
		
		// There must be no catalog point with the same NAME
		point	=findCatalogPoint(pointName);
		// Duplicates are matched case-sensitively, so "P1" and "p1" can both exist.
		if(point!=null) return String.format(__("Point %s already exists!"), pointName);
		
		return "";		// OK, all test are passed.
	}
	
	
	/**
	 * Linear scan returning the first exact name match, or null when none matches.
	 */
	public CatalogPoint	findCatalogPoint(String pointName)
	{
		// Look up the catalog point with the given NAME
		List<CatalogPoint>	catalogPoints	=Catalogs.getInstance().getCatalogPoints();
		for(int i=0; i<catalogPoints.size(); i++)
		{
			CatalogPoint point		=catalogPoints.get(i);
			if(point.name.equals(pointName)) return point;
		}
		
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_catalog_point);
		
        // Apply button Callback
		Button btn	=(Button)findViewById(R.id.buttonApply);
		if(btn!=null)
			btn.setOnClickListener(new android.view.View.OnClickListener()
									{
										@Override
										public void onClick( View v )
										{
											savePoint();
										}
									});
		
		// Cancel button Callback
		btn	=(Button)findViewById(R.id.buttonCancel);
		if(btn!=null)
			btn.setOnClickListener(new android.view.View.OnClickListener()
										{
											@Override
											public void onClick( View v )
											{
												finish();
											}
										});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ return super.onCreateOptionsMenu(menu, R.menu.catalog_point); }
	
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int id	=item.getItemId();
		if(id == R.id.action_delete_point)
		{
			// Does nothing when there is no initial name. New points also lose this item in
			// onPrepareOptionsMenu.
			if(	_initialPointName!=null
			&&	_initialPointName.length()>0)
			new AlertDialog.Builder(this).setTitle(R.string.action_delete_point_catalog)
										 .setMessage(String.format(__("Do you want to delete %s"), _initialPointName))
										 .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
											 											{
											 												@Override
											 												public void onClick(DialogInterface dialog, int which)
											 												{
											 													Intent intent	=new Intent();
											 													intent.putExtra("PointName", _initialPointName);
											 													setResult(RESULT_FIRST_USER, intent);
											 													finish();
											 												}
											 											})
												.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
												 											{
												 												@Override
												 												public void onClick(DialogInterface dialog, int which)
												 												{
												 													// Do nothing
												 												}
												 											})
										 									.setIcon(android.R.drawable.ic_dialog_alert)
										 									.show();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if(menu.findItem(R.id.action_delete_point)!=null && _isNewPoint)
			menu.removeItem(R.id.action_delete_point);
		
		return super.onPrepareOptionsMenu(menu);
	}
	

	/**
	 * The point is rebuilt on every resume. When "IsNewPoint" is absent, the screen treats the
	 * point as new.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		String				pointName;
		Catalogs			catalogs			=Catalogs.getInstance();
		CatalogPoint	point;
		Intent				intent				=getIntent();
	
		
		_isNewPoint			=true;
		if(intent.hasExtra("IsNewPoint"))
			_isNewPoint			=intent.getBooleanExtra("IsNewPoint", false);

		pointName	=intent.hasExtra("PointName") ? intent.getStringExtra("PointName") : "";
		// A null or empty name falls through to a generated name.
		if(pointName==null || pointName.length()<=0)	pointName	="";
		
		//! Get the name for the new record
		if(pointName.length()==0)
			pointName	=catalogs.generateNextPointName("1");

		CSGUID				csguid	=catalogs.getCatalogConvertAndFormat().getCWS().csid;
		// Initial coordinate is (0, 0, 0) in the current working system.
		Coordinate		coord				=new Coordinate(csguid, .0, .0, .0);
		point				=new CatalogPoint();

		// Investigate coordinate init
		if(	intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ"))
		{
			double x, y, z;
			if(intent.hasExtra("InitX"))
			{
				x	=intent.getDoubleExtra("InitX", .0);
				coord.c[0]	=x;
			}
			
			if(intent.hasExtra("InitY"))
			{
				y	=intent.getDoubleExtra("InitY", .0);
				coord.c[1]	=y;
			}
			
			if(intent.hasExtra("InitZ"))
			{
				z	=intent.getDoubleExtra("InitZ", .0);
				coord.c[2]	=z;
			}
			
			// Create point
			point	=new CatalogPoint();
			point.name				=catalogs.generateNextPointName(pointName);
			point.setCoordinates(coord);
		}
		else
		{
			// Get catalog point with the name and create it if there's no such point.
			_initialPointName	=pointName;
			// An unknown name gets an empty point under that name.
			point			=findCatalogPoint(pointName);
			if(point==null)
			{
				// New point! Fill the point with the EMPTY data
				point	=new CatalogPoint();
				point.name			=pointName;
				point.setCoordinates(coord);
			}
		}
		
		_point				=point;
		
		// "AllDone" is put on the activity's own intent at the end of the first resume. Later
		// resumes therefore skip refilling the fields and keep what the user typed.
		boolean			justGotBack	=intent.hasExtra("AllDone");
		if(!justGotBack)
		{
			//! Text fields bindings, then the coordinates of the point
			//!	in the current format.
			String			description	=point.getComment();
			String			code		=point.getCode();
			
			((EditText)findViewById(R.id.editPointName)).setText(pointName);
			((EditText)findViewById(R.id.editPointDescription)).setText(description);
			((EditText)findViewById(R.id.editPointCode)).setText(code);
			setCoordinates(point);
		}
		
		
		//! Coordinate sequence/format
		Spinner sp			=(Spinner)findViewById(R.id.spinnerCoordinateSystem);
		CSFavorites	favorites	=CSFavorites.getInstance();

		// Pull out the favorite CS's
		_cses	=favorites.getUserCSIDs();
		ArrayList<String>	stringCSes	=new ArrayList<String>();
		
		int i;
		for(i=0; i<_cses.size(); i++)
		{
			CSGUID csid	=(CSGUID)_cses.get(i);
			CS cs		=favorites.findOrAddCSFavorite(csid);
			if(cs==null)
			{
				// Stepping i back keeps it on the element that shifted into this slot. _cses and
				// stringCSes must stay index-aligned, because the spinner position indexes _cses
				// in the listener and in savePoint.
				_cses.remove(i);
				i--;
				continue;
			}
			
			stringCSes.add(cs.name);
		}
		
		setSpinnerAdapter(sp, stringCSes);
		
		
		// Get the position of the current CS
		csguid			=Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;
		// Stays -1 when the current system is not among the favorites.
		int csPos		=-1;
		for(i=0; i<_cses.size(); i++)	// Compare CSes.
		{
			CSGUID	csGuid2	=(CSGUID)_cses.get(i);
			if(csguid!=null && csGuid2!=null && csguid.equals(csGuid2))
			{
				csPos		=i;
				break;
			}
		}
		
		// And set the coordinates when the value is chosen.
		// The first selection callback after setting up the spinner is skipped.
		_isFirstTime	=true;
		sp.setSelection(csPos);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
										 			{
										 				@Override
										 				public void onItemSelected(AdapterView parent, View view, int position, long id)
										 				{
										 					if(_isFirstTime)
										 					{
										 						// Do nothing
										 						_isFirstTime	=false;
										 						return;
										 					}

										 					// The shared formatter is switched only while
										 					// redrawing and then restored. Choosing a system
										 					// changes the display only, not the catalog's
										 					// working system.
										 					ConvertAndFormat convertAndFormat =Catalogs.getInstance().getCatalogConvertAndFormat();
										 					CSGUID csGuid	=convertAndFormat.getCWS().csid;
										 					convertAndFormat.setCWS((CSGUID)_cses.get(position));
										 					setCoordinates(_point);
										 					convertAndFormat.setCWS(csGuid);
										 				}
										 				
										 				@Override
										 				public void onNothingSelected(AdapterView parent)
										 				{
										 					// Do nothing
										 				}
										 			});
		
		// Hide the soft keyboard first
		hideSoftKeyboard();
		
		if(!justGotBack)
			// Mark that activity is not first time called
			intent.putExtra("AllDone", true);
	}
	

	/**
	 * Builds a fresh point. _dbid stays 0 and the antenna fields stay empty. For an existing point
	 * only the selection flag is carried over.
	 */
	public void savePoint()
	{
		CatalogPoint		p;
		Catalogs		catalog		=Catalogs.getInstance(); 
		
		String			pointName	=((EditText)findViewById(R.id.editPointName)).getText().toString();
		String			ermg		=checkPointName();
		
		if(ermg!=null && ermg.length()>0)
		{
			Toast.makeText(this, ermg, Toast.LENGTH_LONG).show();
			return;
		}
		
		p				=new CatalogPoint();
		if(!_isNewPoint && _point!=null)	// Keep the flag "Selected"
			p.selected	=_point.selected;

		p.name	=pointName;
		p.setDescription(((EditText)findViewById(R.id.editPointDescription)).getText().toString());
		p.setCode(((EditText)findViewById(R.id.editPointCode)).getText().toString());
		
		
		// Read the coordinates in the CS selected in the spinner
		ConvertAndFormat convertAndFormat					=Catalogs.getInstance().getCatalogConvertAndFormat();
		EditText easting										=(EditText)findViewById(R.id.editPointEast);
		EditText northing										=(EditText)findViewById(R.id.editPointNorth);
		EditText height											=(EditText)findViewById(R.id.editPointHeight);
		// Northing, easting, height: the same order setCoordinates writes and stores as the
		// baseline.
		String[] strings									=new String[]{northing.getText().toString(), easting.getText().toString(), height.getText().toString()};
		String[] iStrings									=_initialPointCoordinates;
		// False when no baseline was recorded or it lacks three entries. The baseline is reset on
		// every spinner change, so switching systems alone counts as unchanged.
		boolean			isCoordinatesChanged					=	iStrings!=null
																&& iStrings.length==3
																&&(		!iStrings[0].equals(strings[0])
																	||	!iStrings[1].equals(strings[1])
																	||	!iStrings[2].equals(strings[2])
																  );

		// What coordinates to save: new ones for a new point or when
		// the coordinate strings were changed, otherwise the old ones.
		if(	_isNewPoint
		|| !_isNewPoint && isCoordinatesChanged)
		{
			// Save new coordinate according to (possible new) coordinate sequence
			Spinner 		sp			=(Spinner)findViewById(R.id.spinnerCoordinateSystem);
			int				csPosition	=sp.getSelectedItemPosition();
			// With no valid spinner position, the new point keeps the constructor's default
			// coordinate.
			if(csPosition>=0 && csPosition < _cses.size())
			{
				Coordinate	coord2;
				CSGUID		csGuid	=convertAndFormat.getCWS().csid;
				
				// 1. Set THE NEW CWS
				convertAndFormat.setCWS((CSGUID)_cses.get(csPosition));
				
				// 2. toCWS: create coordinate from the strings
				coord2	=convertAndFormat.stringsToCoordinate(strings, convertAndFormat.getCWS().csid);
				
				// 3. Convert a copy to WGS and store the parsed coordinate
				if(coord2!=null)
				{
					convertAndFormat.toWGS84(coord2.clone());
					p.setCoordinates(coord2);
				}
				
				// The caller's working system must be restored whether or not parsing succeeded.
				convertAndFormat.setCWS(csGuid);	
			}
		}
		else if(!_isNewPoint)
		{
			// Reuses the existing Coordinate object itself, since getCoordinate returns the field.
			if(_point!=null)
				p.setCoordinates(_point.getCoordinate());
		}

		// 2. Return to the parent activity
		boolean isSuccessful	=false;
		// Updating by the initial name lets a rename find the stored record.
		if(_isNewPoint)
			isSuccessful	=catalog.addPoint(p);
		else
			isSuccessful	=catalog.updatePoint(_initialPointName, p);
		
		if(isSuccessful)
		{
			closeActivity();
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			showToastLong(__("Can't add point"));
		}
	}
		
		
	/**
	 * Converts a clone, so the point's stored coordinate is never changed. A null point shows
	 * zeros in the working system. The strings shown become the baseline for change detection in
	 * savePoint.
	 */
	public void setCoordinates(CatalogPoint p)
	{
		ConvertAndFormat convertAndFormat					=Catalogs.getInstance().getCatalogConvertAndFormat();
		Coordinate		coordinate;
		
		// Get all ingredients based on the CWS only
		if(p!=null)
		{
			coordinate			=p.getCoordinate().clone();			// Get the coordinate clone and
			convertAndFormat.toCWS(coordinate);						// Convert it to CWS
		}
		else
		{
			coordinate		=new Coordinate(convertAndFormat.getCWS().csid,
																	0., 0., 0.);
		}
		
		String[] names									=convertAndFormat.getLongCoordinateNamesForCS(coordinate.csid);
		String[] strings									=convertAndFormat.coordinateToStrings(coordinate);
		TextInputLayout	hintNC					=(TextInputLayout)findViewById(R.id.textPointNorth);
		TextInputLayout	hintEC					=(TextInputLayout)findViewById(R.id.textPointEast);
		TextInputLayout	hintHC					=(TextInputLayout)findViewById(R.id.textPointHeight);
		EditText	letterNC					=(EditText)findViewById(R.id.editPointNorth);
		EditText	letterEC					=(EditText)findViewById(R.id.editPointEast);
		EditText	letterHC					=(EditText)findViewById(R.id.editPointHeight);

		// Set coordinate names (or remain the same default as they are now)
		if(names!=null && names.length>=3)
		{
			hintNC.setHint(names[0]);
			hintEC.setHint(names[1]);
			hintHC.setHint(names[2]);
		}

		// Set coordinate strings (or keep the current ones)
		if(strings!=null && strings.length>=3)
		{
			// Remove filters
			letterNC.setFilters(new InputFilter[]{});
			letterEC.setFilters(new InputFilter[]{});
			letterHC.setFilters(new InputFilter[]{});
			
			// Set coordinate values
			letterNC.setText(strings[0]);
			letterEC.setText(strings[1]);
			letterHC.setText(strings[2]);
			
			// Apply right filters and/or masks
			if(convertAndFormat.isGeographicalCS(coordinate.csid))
			{
				// Geographical coordinates use the degree input filter
				letterNC.setFilters(new InputFilter[]{new DegreeInputFilter()});
				letterEC.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
				letterHC.setFilters(new InputFilter[]{});
				
				// Geographic values are formatted text with non-digit signs, so a text keyboard is
				// used. The visible-password variation and no-suggestions flag keep the keyboard
				// from suggesting words.
				letterNC.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				letterEC.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			}
			else
			{
				// Other coordinates have no extra signs.
				letterNC.setFilters(new InputFilter[]{});
				letterEC.setFilters(new InputFilter[]{});
				letterHC.setFilters(new InputFilter[]{});
				letterNC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				letterEC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			
			// Always decimal/signed
			letterHC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

			_initialPointCoordinates	=strings;
		}
	}

}
