/*
 * Lets the user review and edit a set of localization parameters and choose the coordinate system
 * name they are saved under. The values live in the static _csparameters, so they outlast any one
 * instance of the activity. onResume formats them into the edit fields through the
 * ConvertAndFormat singleton. The Apply button runs checkAndSaveValues, which parses the fields
 * back into the same object and finishes with RESULT_OK only when parsing succeeds. Cancel
 * finishes with RESULT_CANCELED.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSLocalizationParameters;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.LatLonFormat;

/**
 * This class is responsible for asking the user to save his / her localization parameters under some coordinate frame.
 */
public class SaveLocalizationParametersActivity extends JavadActivity
{
	/**
	 * The localization parameters that the user will specify that will be stored as a coordinate frame object.
	 */
	public static CSLocalizationParameters _csparameters = new CSLocalizationParameters();

	/**
	 * Parser and formatter for angles, heights and coordinates. It is set in onResume and again on
	 * demand in checkAndSaveValues, so parsing also works if that method runs first.
	 */
	public ConvertAndFormat _cws;
	
	/**
	 * Checks the validity of the parameters entered by the user.
	 * @return String that describes the error that occurred. If valid, the string is empty.
	 */
	public String checkAndSaveValues()
	{
		// The static field is public and can be set to null from outside, so a fresh default
		// object is created to give the setters below a target.
		if ( _csparameters == null )
			_csparameters = new CSLocalizationParameters();
		
		if ( _cws == null )
			_cws = ConvertAndFormat.getInstance();
		
		EditText latorn = (EditText) findViewById( R.id.editLatitudeOrigin );
		EditText lonore = (EditText) findViewById( R.id.editLongitudeOrigin );
		
		// Geodetic, ECEF and local systems take an angular origin, and every other type takes
		// north and east distances. This test must match the one in onResume, or values written as
		// degrees would be read back as distances.
		CS.CSType cst = _cws.getCWS().type;
		boolean fgeodetic = cst == CS.CSType.GEODETIC || cst == CS.CSType.ECEF || cst == CS.CSType.LOCAL;
		if ( fgeodetic )
		{
			// A missing view reads as empty text. Unlike the ground values below, the origins are
			// stored without an empty or NaN check.
			String strlat = latorn != null ? latorn.getText().toString() : "";
			String strlon = lonore != null ? lonore.getText().toString() : "";
			
			double latdeg = _cws.stringToLatitude( strlat );
			double londeg = _cws.stringToLongitude( strlon );
			
			// Stored in radians: a field reading 45 degrees becomes about 0.7854.
			_csparameters.setLatitudeOrigin( DEG2RAD.Deg2Rad( latdeg ) );
			_csparameters.setLongitudeOrigin( DEG2RAD.Deg2Rad( londeg ) );
		}
		else
		{
			String strnor = latorn != null ? latorn.getText().toString() : "";
			String streor = lonore != null ? lonore.getText().toString() : "";
			
			// North and east origins go through the height parser, so their units agree with
			// heightToStringWithUnits in onResume.
			double north = _cws.stringToHeight( strnor );
			double east = _cws.stringToHeight( streor );
			
			_csparameters.setNorthOrigin( north );
			_csparameters.setEastOrigin( east );
		}
		
		EditText northgnd = (EditText) findViewById( R.id.editNorthGround );
		EditText eastgnd = (EditText) findViewById( R.id.editEastGround );
		
		// These views are read without a null check, so the layout must provide them. Each value
		// is written as soon as it passes, so an error returned further down leaves earlier fields
		// of _csparameters already changed.
		String northground = northgnd.getText().toString();
		double nortgnd = _cws.stringToHeight( northground );
		if ( northground.length() == 0 || Double.isNaN( nortgnd ) )
			return __( "Wrong north!" );
		_csparameters.setNorthGround( nortgnd );
		
		String eastground = eastgnd.getText().toString();
		double estgnd = _cws.stringToHeight( eastground );
		if ( eastground.length() == 0 || Double.isNaN( estgnd ) )
			return __( "Wrong east!" );
		_csparameters.setEastGround( estgnd );
		
		// Rotation, and below it the two inclinations, are stored without any check on the parsed
		// angle.
		String stroffset = ((EditText) findViewById( R.id.editRotation )).getText().toString();
		_csparameters.setRotation( DEG2RAD.Deg2Rad( _cws.stringToAngle( stroffset ) ) );
		
		String strdiff = ((EditText) findViewById( R.id.editScale )).getText().toString();
		double diffd = 0;
		try
		{
			// The field shows the scale factor, not the difference. A comma is accepted as the
			// decimal point, so "1,0002" parses as 1.0002.
			diffd = Double.parseDouble( strdiff.trim().replace( ',', '.' ) );
		}
		catch ( NumberFormatException e ) { }
		
		// Subtracting 1 gives the difference, so only factors from 0.5 to 1.5 pass. For example,
		// 1.0002 gives 0.0002 and is kept, while 1.6 gives 0.6 and is rejected. Text that fails to
		// parse leaves 0, which becomes -1 and is also rejected.
		diffd -= 1.0;
		if ( Math.abs( diffd ) > 0.5 )
			return __( "Wrong scale difference!" );
		
		_csparameters.setScaleDifference( diffd );
		
		String strheightoffset = ((EditText) findViewById( R.id.editHeightOffset )).getText().toString();
		double offdd = _cws.stringToHeight( strheightoffset );
		if ( strheightoffset.length() == 0 || Double.isNaN( offdd ) )
			return __( "Wrong vertical offset!" );
		_csparameters.setVerticalOffset( offdd );
		
		EditText northtilt = (EditText) findViewById( R.id.editNorthInclination );
		EditText easttilt = (EditText) findViewById( R.id.editEastInclination );
		
		String strnorthtilt = northtilt.getText().toString();
		_csparameters.setNorthInclination( DEG2RAD.Deg2Rad( _cws.stringToAngle( strnorthtilt ) ) );
		
		String streasttilt = easttilt.getText().toString();
		_csparameters.setEastInclination( DEG2RAD.Deg2Rad( _cws.stringToAngle( streasttilt ) ) );
		
		EditText edcsname = (EditText) findViewById( R.id.editCSName );
		// The name text becomes the identifier exactly as typed, with no check here for an empty
		// name or one already in use.
		CSGUID cscsid = new CSGUID( edcsname.getText().toString() );
		_csparameters.csid = cscsid;
		
		// An empty string signals success, and the Apply listener tests its length.
		return "";
	}

	/**
	 * Builds a default name from the current system's guid. A guid with neither bracket gets the
	 * job name appended in brackets, and numbered forms are tried until no favorite has that
	 * identifier. With guid UTM and job Site, this gives "UTM [Site]", then "UTM [Site_1]" and so
	 * on. Candidates are checked up to "UTM [Site_98]", and "UTM [Site_99]" is returned unchecked
	 * if all of those exist. A guid that already contains a bracket is returned unchanged.
	 */
	public String generateNewCSName()
	{
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		CSFavorites csf = CSFavorites.getInstance();
		String guid = cws.getCWS().csid.guid;
		
		if ( guid.indexOf( "[" ) == -1 && guid.indexOf( "]" ) == -1 )
		{
			String name = guid + " [" + JobDB.getInstance().getJobName() + "]"; //$NON-NLS-1$
			
			for ( int i = 1; i < 100; i++ )
			{
				if ( csf.findCSFavorite( new CSGUID( name ) ) == null )
					return name;
				
				name = guid + " [" + JobDB.getInstance().getJobName() + "_" + i + "]"; //$NON-NLS-1$
			}
			guid = name;
		}
		
		return guid;
	}

	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState, R.layout.activity_save_localization_parameters );
	}


	@Override
	public void onResume()
	{
		super.onResume();
		
		// Fetched again on each resume, so the type test below reads the current coordinate
		// system.
		_cws = ConvertAndFormat.getInstance();
		
		TextView latorn = (TextView) findViewById( R.id.textLatitudeOrigin );
		EditText edlat = (EditText) findViewById( R.id.editLatitudeOrigin );
		TextView lonore = (TextView) findViewById( R.id.textLongitudeOrigin );
		EditText edlon = (EditText) findViewById( R.id.editLongitudeOrigin );
		
		CS.CSType cst = _cws.getCWS().type;
		boolean fgeodetic = cst == CS.CSType.GEODETIC || cst == CS.CSType.ECEF || cst == CS.CSType.LOCAL;
		if ( fgeodetic )
		{
			latorn.setText( R.string.string_latitude_origin_xml );
			lonore.setText( R.string.string_longitude_origin_string );

			LatLonFormat llf = new LatLonFormat();

			// Parameters hold radians, so they are converted to degrees before formatting, the
			// reverse of checkAndSaveValues.
			edlat.setText( _cws.latitudeToString( DEG2RAD.Rad2Deg( _csparameters.getLatitudeOrigin() ) ) );
			edlon.setText( _cws.longitudeToString( DEG2RAD.Rad2Deg( _csparameters.getLongitudeOrigin() ) ) );
		}
		else
		{
			latorn.setText( R.string.string_north_origin_xml );
			lonore.setText( R.string.string_east_origin_xml );
			
			edlat.setText( _cws.heightToStringWithUnits( _csparameters.getNorthOrigin() ) );
			edlon.setText( _cws.heightToStringWithUnits( _csparameters.getEastOrigin() ) );
		}
		
		EditText northgnd = (EditText) findViewById( R.id.editNorthGround );
		EditText eastgnd = (EditText) findViewById( R.id.editEastGround );
		
		northgnd.setText( _cws.heightToStringWithUnits( _csparameters.getNorthGround() ) );
		eastgnd.setText( _cws.heightToStringWithUnits( _csparameters.getEastGround() ) );
		
		EditText edrotation = (EditText) findViewById( R.id.editRotation );
		edrotation.setText( _cws.angleToString( DEG2RAD.Rad2Deg( _csparameters.getRotation() ) ) );
		
		EditText edscale = (EditText) findViewById( R.id.editScale );
		// Shows the factor as the difference plus 1, by plain string concatenation. A difference
		// of 0.0002 appears as "1.0002", which checkAndSaveValues turns back by subtracting 1.
		edscale.setText( "" + ( _csparameters.getScaleDifference() + 1 ) ); //$NON-NLS-1$
		
		EditText edheight = (EditText) findViewById( R.id.editHeightOffset );
		edheight.setText( _cws.heightToStringWithUnits( _csparameters.getVerticalOffset() ) );
		
		EditText northtilt = (EditText) findViewById( R.id.editNorthInclination );
		EditText easttilt = (EditText) findViewById( R.id.editEastInclination );
		northtilt.setText( _cws.angleToString( DEG2RAD.Rad2Deg( _csparameters.getNorthInclination() ) ) );
		easttilt.setText( _cws.angleToString( DEG2RAD.Rad2Deg( _csparameters.getEastInclination() ) ) );
		
		EditText edcsname = (EditText) findViewById( R.id.editCSName );
		// Regenerated on every resume, so a name typed before the activity paused is replaced.
		edcsname.setText( generateNewCSName() );
		
		hideSoftKeyboard();
		
		Button applybtn = (Button) findViewById( R.id.buttonApply );
		// setOnClickListener replaces any earlier listener, so attaching on every resume does not
		// stack handlers.
		if ( applybtn != null )
			applybtn.setOnClickListener( new View.OnClickListener() {
				@Override public void onClick( View view )
				{
					String val = checkAndSaveValues();
					
					if ( val != null && val.length() > 0 )
						showToastLong( val );
					else
					{
						closeActivity();
						
						// The result intent carries no data; the accepted values stay in the
						// static _csparameters.
						Intent intent = new Intent();
						setResult( Activity.RESULT_OK, intent );

						finish();
					}
				}
			} );
		
		Button cancelbtn = (Button) findViewById( R.id.buttonCancel );
		if ( cancelbtn != null )
			cancelbtn.setOnClickListener( new View.OnClickListener() {
				@Override public void onClick( View view )
				{
					// Cancel parses nothing, but values written into _csparameters by an earlier
					// failed Apply stay there.
					Intent intent = new Intent();
					setResult( Activity.RESULT_CANCELED, intent );
					
					finish();
				}
			} );
	}

}
