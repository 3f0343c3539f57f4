/*
 * Shows a coordinate system's XML in a text field. The system comes from the "CSID" extra when
 * present, otherwise from the current CWS. On each resume the XML is saved to a .bak file in the
 * favorites folder unless one exists. The restore menu action asks for confirmation and then
 * reloads the field from that file.
 */
package com.eldenia.csgui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;

public class CoordinateSystemInfoActivity extends JavadActivity
{
	/**
	 * Shown system; it is null when the CSID lookup finds no favorite, and the field is then left
	 * empty.
	 */
	public CSFavorite _cs;
	public String _xml;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_csinfo);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.action_restore)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(__("Restore CS"));
			builder.setMessage(__("Do you want to restore CS?"));
			builder.setPositiveButton(__("Restore"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						restoreCS();
					}
			});
			builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		
		Intent intent = getIntent();

		if (intent.hasExtra("CSID")) {
			String csguidStr = intent.getStringExtra("CSID");
			CSGUID csguid = new CSGUID(csguidStr);
			CSFavorites csFavs = CSFavorites.getInstance();
			_cs = csFavs.findCSFavorite(csguid);
		} else
			_cs = cws.getCWS();
		
		if (_cs != null)
		{
			_xml = _cs.xml;
			
			// Keep a backup of the original XML so it can be restored later
			File bakFile = new File(FileFunctions.getCSFavoritesFolder(), _cs.name + ".bak");
			// An existing backup is never overwritten, so restore goes back to the XML from the
			// first time this system was shown.
			if(!bakFile.exists())
				TextFile.saveTextFile(bakFile, _xml);
		}
		else
			_xml = "";
		
		((EditText)findViewById(R.id.editXML)).setText(_xml);
		
		hideSoftKeyboard();
	}

	public void restoreCS()
	{
		if(_cs != null)
		{
			File bakFile = new File(FileFunctions.getCSFavoritesFolder(), _cs.name + ".bak");
			if(bakFile.exists())
			{
				// Restore only reloads _xml and the text field; nothing here writes the favorite
				// itself.
				_xml = TextFile.readFileString(bakFile);
			}
			
			((EditText)findViewById(R.id.editXML)).setText(_xml);
		}
	}
}
