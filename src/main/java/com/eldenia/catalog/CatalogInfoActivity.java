/*
 * Edits an existing catalog's name, measure units and lat/lon format, or creates a new catalog
 * with a chosen coordinate system. onResume reads the optional "Catalog" intent extra. With it the
 * screen is in edit mode: the CS spinner is disabled and Delete and Duplicate are shown. Without
 * it the screen creates a catalog and shows only Create. The original name, CS and spinner indexes
 * are kept in fields so saveCatalog can tell what changed. Results to the caller are RESULT_OK on
 * save or Up, RESULT_FIRST_USER after delete, +1 after a successful duplicate and +2 after a
 * failed one.
 */
package com.eldenia.catalog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.LatLonFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CatalogInfoActivity extends JavadActivity
{
	/**
	 * An empty value means create mode; the code tests this with length() throughout.
	 */
	public String						_original_catalog_name = "";
	public CSGUID						_original_catalog_cs = null;
	/**
	 * -1 until onResume reads the catalog's or the global settings.
	 */
	public int							_original_units_index = -1;
	public int							_original_lat_lon_index = -1;
	/**
	 * User CS ids in the same order as the spinner's names; saveCatalog and the lat/lon visibility
	 * check index it by spinner position.
	 */
	public ArrayList					_cses;

	//---------------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_catalog_edit);
	}
	//---------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Up navigation closes without saving but still reports RESULT_OK.
		if(id == android.R.id.home)
		{
			closeActivity();
			
			setResult(RESULT_OK);
			finish();
			return true;
		}	
		return super.onOptionsItemSelected(item);
	}
	//---------------------------------------------------------------------------------------
	public void onResume()
	{
		super.onResume();
		
		EditText editCatalogName = (EditText)findViewById(R.id.editCatalogName);

		// The current working CS is the default; in create mode it only preselects the spinner.
		CSGUID cs = ConvertAndFormat.getInstance().getCWS().csid;
		
		if(getIntent().hasExtra("Catalog"))
		{
			String cat_name = getIntent().getStringExtra("Catalog");
			editCatalogName.setText(cat_name);
			_original_catalog_name = cat_name;
			
			File csFile = Catalogs.getInstance().getCatalogCSFileName(cat_name);
			// A catalog without a CS file is treated as WGS84.
			if(csFile != null)
			{
				cs = new CSGUID(csFile);
			}
			else
			{
				cs = CSFavorite.WGS84GUID();
			}
			_original_catalog_cs = cs;
		}
		else
		{
			editCatalogName.setText(__("New Catalog"));
		}

		CSFavorites csFavs = CSFavorites.getInstance();
		_cses = csFavs.getUserCSIDs();
		ArrayList names = new ArrayList<String>();
		for(int i = 0; i < _cses.size(); i++)
		{
			CS cws = csFavs.findOrAddCSFavorite((CSGUID)_cses.get(i));
			if(cws != null)
			{
				names.add(cws.name);
			}
			else
			{
				// Ids that no favourite resolves are dropped so _cses and names stay aligned. The
				// i-- rechecks the element that shifted into slot i.
				_cses.remove(i);
				i--;
			}
		}

		Spinner spinnerCs = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
		
		// Stays -1 when the catalog's CS is not among the user's ids.
		int cs_position = -1;
		for(int i = 0; i < _cses.size(); i++)
		{
			CSGUID id = (CSGUID)_cses.get(i);
			if(id.equals(cs))
			{
				cs_position = i;
				break;
			}
		}
		
		setSpinnerAdapter(spinnerCs, names);
		spinnerCs.setSelection(cs_position);
		
		// An existing catalog keeps its CS; only a new one can choose it.
		spinnerCs.setEnabled(_original_catalog_name.length() > 0 ? false : true);
		spinnerCs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				updateLatLonSpinnerEnabilityDependsOnCS();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		// Called directly so the lat/lon group matches the initial selection without waiting for
		// the listener.
		updateLatLonSpinnerEnabilityDependsOnCS ();

		// The catalog's own format settings win; the global ones are used when Catalogs has none.
		ConvertAndFormat cws = Catalogs.getInstance()._catalog_cws;
		if(cws == null)
			cws = ConvertAndFormat.getInstance();			
		
		Spinner spinnerUnits = (Spinner)findViewById(R.id.spinnerMeasureUnits);
		_original_units_index = cws.getMeasureUnitsPosition();
		spinnerUnits.setSelection(_original_units_index);

		Spinner spinnerLatLon = (Spinner)findViewById(R.id.spinnerLatLonFormat);
		// Format ints are 1-based and spinner positions 0-based, so format 2 selects position 1. A
		// null format selects position 0. setMeasureUnitsAndLatLonFormat adds the 1 back.
		_original_lat_lon_index = cws.getLatLonFormat() != null ? cws.getLatLonFormat().getFormatAsInt() - 1 : 0;
		spinnerLatLon.setSelection(_original_lat_lon_index);
		
		Button buttonDeleteCatalog = (Button)findViewById(R.id.buttonDeleteCatalog);
		Button buttonDuplicateCatalog = (Button)findViewById(R.id.buttonDuplicateCatalog);
		Button buttonCreate = (Button)findViewById(R.id.buttonCreate);
		if(_original_catalog_name.length() > 0)
		{
			buttonDeleteCatalog.setVisibility(View.VISIBLE);
			buttonDuplicateCatalog.setVisibility(View.VISIBLE);
			buttonCreate.setVisibility(View.GONE);
			buttonDeleteCatalog.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AlertDialog.Builder adb =new AlertDialog.Builder(CatalogInfoActivity.this);  
					adb.setTitle(String.format(__("Delete catalog %s"), _original_catalog_name));  
					adb.setMessage(String.format(__("Do you want to delete catalog %s?\nThe action can be undone!"), _original_catalog_name));  
					adb.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog,int which)
						{  
							Catalogs.getInstance().deleteCatalog(_original_catalog_name);
							
							// RESULT_FIRST_USER tells the caller a catalog was deleted.
							setResult(RESULT_FIRST_USER);
							finish();
						}  
					});  
					adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					adb.show();
				}
			});
			buttonDuplicateCatalog.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					EditText editCatalogName = (EditText)findViewById(R.id.editCatalogName);
					final String new_catalog_name = editCatalogName.getText().toString();
					// The copy needs a name that differs from the original and is not already a
					// catalog.
					if(new_catalog_name.equals(_original_catalog_name))
					{
						showToastLong(__("Type new name for the catalog copy!"));
						editCatalogName.requestFocus();
						return;
					}
					
					if(Catalogs.getInstance().isCatalogExist(new_catalog_name))
					{
						showToastLong(String.format(__("Catalog %s already exist!"), new_catalog_name));
						editCatalogName.requestFocus();
						return;
					}
					
					AlertDialog.Builder adb =new AlertDialog.Builder(CatalogInfoActivity.this);  
					adb.setTitle(String.format(__("Duplicate catalog")));  
					adb.setMessage(String.format(__("Do you want to duplicate catalog %1$s as ?\nThe action can be undone!"), _original_catalog_name));  
					adb.setPositiveButton(__("Duplicate"), new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog,int which)
						{  
							Catalogs.getInstance();
							File oldCatalogFolder = FileFunctions.getCatalogFolder(_original_catalog_name);
							File newCatalogFolder = FileFunctions.getCatalogFolder(new_catalog_name);
							
							// A leftover folder under the target name is removed first, and a
							// failure to delete it is ignored.
							if(newCatalogFolder.exists())
							try
							{
								FileFunctions.deleteFolder(newCatalogFolder);
							} catch (IOException e)
							{
							}

							try
							{
								FileFunctions.copyFolder(oldCatalogFolder, newCatalogFolder);
								setResult(RESULT_FIRST_USER + 1);
								finish();
								// Returning here keeps a successful copy from falling through to
								// the failure result.
								return;
							} catch (IOException e)
							{
								try
								{
									// A failed copy removes the partial folder before reporting
									// RESULT_FIRST_USER + 2.
									FileFunctions.deleteFolder(newCatalogFolder);
								} catch (IOException e1)
								{
								}
							}
							
							setResult(RESULT_FIRST_USER + 2);
							finish();
						}  
					});  
					adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					adb.show();
				}
			});
		}
		else
		{
			buttonDeleteCatalog.setVisibility(View.GONE);
			buttonDuplicateCatalog.setVisibility(View.GONE);
			buttonCreate.setVisibility(View.VISIBLE);
			buttonCreate.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					saveCatalogAndClose();
				}
			});
		}
	}
	//---------------------------------------------------------------------------------------
	/** 
	 *	Check catalog name
	 * @return error string if the name is empty, too long or already exists, else ""
	 */
	public String checkCatalogName()
	{
		EditText editCatalogName = (EditText)findViewById(R.id.editCatalogName);
		// Trimmed, so "  A " is checked and saved as "A".
		String new_catalog_name = editCatalogName.getText().toString().trim();
		
		if(new_catalog_name.length() == 0)
			return __("Catalog name is empty!");

		// A 41-character name is rejected; 40 is accepted.
		if(new_catalog_name.length() > 40)
			return __("Catalog name is too long!\nLimit it up to 40 chars, please");

		ArrayList catalogs = Catalogs.getInstance().enumerateCatalogNames();
		// Keeping the original name in edit mode is accepted before the scan, so a catalog does
		// not clash with itself. Matching uses String.equals and is case-sensitive.
		if(_original_catalog_name.equals(new_catalog_name))
			return "";
		for(String name : (ArrayList<String>)catalogs)
			if(new_catalog_name.equals(name))
				return String.format(__("Catalog %s already exists!"), new_catalog_name);
		return "";
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Create catalog or rename it and save settings
	 * @return false if the name is invalid or the catalog can't be renamed or created
	 */
	public boolean saveCatalog ()
	{
		Toast toast = null;
		EditText editCatalogName = (EditText)findViewById(R.id.editCatalogName);
		String new_catalog_name = editCatalogName.getText().toString().trim();
		String error = checkCatalogName();
		if(error != null && error.length() > 0)
		{
			toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		Catalogs cats = Catalogs.getInstance();
		boolean name_changed = false;
		// Edit mode renames first, and a failed rename returns before any setting is written.
		if(_original_catalog_name.length() != 0)
		{
			if(!new_catalog_name.equals(_original_catalog_name))
			{
				if(cats.renameCatalog(_original_catalog_name, new_catalog_name))
				{
					Toast.makeText(this, String.format(__("Catalog %1$s has been renamed to %2$s"), _original_catalog_name, new_catalog_name), Toast.LENGTH_LONG).show();
					name_changed = true;
				}
				else
				{
					error = String.format(__("Can't rename catalog %1$s to %2$s!"), _original_catalog_name, new_catalog_name);
					Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					return false;
				}
			}

			Spinner spinnerUnits = (Spinner)findViewById(R.id.spinnerMeasureUnits);
			int units_index = spinnerUnits.getSelectedItemPosition();
			Spinner spinnerLatLon = (Spinner)findViewById(R.id.spinnerLatLonFormat);
			int lat_lon_index = spinnerLatLon.getSelectedItemPosition();

			boolean cws_changed = false;
			// A rename alone also rewrites units, format, settings and points, even when neither
			// spinner moved.
			if(name_changed || _original_units_index != units_index || _original_lat_lon_index != lat_lon_index)
			{
				setMeasureUnitsAndLatLonFormat();
				cws_changed = true;
			}

			if(name_changed || cws_changed)
				saveCatalogSettingsAndPoints();
			return true;
		}
		
		Spinner spinnerCs = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
		int cs_position = spinnerCs.getSelectedItemPosition();

		CS cws = ConvertAndFormat.getInstance().getCWS();
		
		CSGUID id = cws.csid;
		// In create mode a position outside _cses, such as -1 with nothing selected, falls back to
		// the current working CS.
		if(cs_position >= 0 && cs_position < _cses.size())
		{
			id = (CSGUID)_cses.get(cs_position);
		}

		CSFavorite newCs = CSFavorites.getInstance().setUserCS(id);
		// If the chosen CS cannot be made the user CS, no catalog is created.
		if(newCs == null)
		{
			error = String.format(__("Can't set CS %s"), cws.name);
			toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		
		boolean added = cats.addCatalog(new_catalog_name, newCs);
		if(added)
		{
			// The new catalog becomes current before its settings are applied.
			// setMeasureUnitsAndLatLonFormat and saveCatalogSettingsAndPoints work on Catalogs'
			// _catalog_name and _catalog_cws.
			cats.setCurrentCatalogName(new_catalog_name);
		}

		if(added)
		{
			Toast.makeText(this, String.format(__("Catalog %s has been created"), new_catalog_name), Toast.LENGTH_LONG).show();

			setMeasureUnitsAndLatLonFormat();
			saveCatalogSettingsAndPoints();
			return true;
		}
		
		error = String.format(__("Can't create catalog %s!"), new_catalog_name);
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		return false;
	}
	//---------------------------------------------------------------------------------------
	public void saveCatalogAndClose()
	{
		// On failure saveCatalog has already shown its own message, so a second, generic toast
		// follows and the activity stays open.
		if(saveCatalog())
		{
			closeActivity();
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			showToastLong(R.string.cant_create_catalog);
		}
	}
	//---------------------------------------------------------------------------------------
	public void saveCatalogSettingsAndPoints()
	{
		Catalogs cats = Catalogs.getInstance();
		// Saves under whatever name and format object Catalogs currently holds, not the text typed
		// on this screen.
		cats.saveCatalogSettings(cats._catalog_name, cats._catalog_cws);
		cats.saveCatalogPoints();
	}
	//---------------------------------------------------------------------------------------
	public void setMeasureUnitsAndLatLonFormat ()
	{
		Catalogs cats = Catalogs.getInstance();

		Spinner spinnerUnits = (Spinner)findViewById(R.id.spinnerMeasureUnits);
		// Spinner choices are written straight into Catalogs' _catalog_cws object.
		cats._catalog_cws.setMeasureUnitsByPosition(spinnerUnits.getSelectedItemPosition());

		Spinner spinnerLatLon = (Spinner)findViewById(R.id.spinnerLatLonFormat);
		LatLonFormat llf = new LatLonFormat();
		// Adds 1 to turn the 0-based spinner position back into the 1-based format int read in
		// onResume.
		llf.setFormatFromInt(spinnerLatLon.getSelectedItemPosition() + 1);
		cats._catalog_cws.setLatLonFormat(llf);
	}
	//---------------------------------------------------------------------------------------
	public void updateLatLonSpinnerEnabilityDependsOnCS()
	{
		Spinner spinnerCs = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
		int cs_position = spinnerCs.getSelectedItemPosition();
		// With no list or an invalid selection the group's visibility is left unchanged.
		if(_cses == null || cs_position < 0 || cs_position >= _cses.size())
			return;
		
		CSGUID id = (CSGUID)_cses.get(cs_position);
		CS cs = CSFavorites.getInstance ().findCSFavorite(id);
		
		View groupLatLonFormat = (View)findViewById(R.id.groupLatLonFormat);
		if(groupLatLonFormat != null)
		{
			// The lat/lon format group shows for a geodetic CS or an id no favourite resolves, and
			// is hidden for any other CS type.
			boolean enabled = (cs == null || cs.type == CS.CSType.GEODETIC ? true : false);
			groupLatLonFormat.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}
	//---------------------------------------------------------------------------------------
}
