/*
 * Drives a screen that lays out a grid of stakeout points along and beside the line between two
 * chosen points (P1 and P2), and names and stores them. Two toggles set how the grid is specified:
 * the grid type (by line or by extents) and, for points and tracks, whether the field holds a
 * count or a length. Every toggle updates the result and writes the current state to an INI group.
 * computeResultCoordinate checks the inputs and fills the display strings used by
 * getCoGoTaskParamString and getReportData. computePoints builds the coordinates through CoGoMath
 * and gives each one a station-style name.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoGoLineOffsetActivity extends  CoGoBaseActivity {

	/**
	 * Each toggle keeps the text of the mode it leaves here, so switching back restores what the
	 * user typed for that mode.
	 */
	public String _stringNPoints="";
	public String _stringSegmentLength="";
	public String _stringNTracks="";
	public String _stringTrackIncremenet="";
	/**
	 * Display strings filled by computeResultCoordinate and read when building the parameter
	 * string and the report; until that runs they stay null.
	 */
	public String _TracksStr, _OffsetStr, _GridStr, _PointsStr;

    public enum GRID_TYPE {
        GRID_BY_LINE, GRID_BY_EXTENTS;
    }

    public GRID_TYPE _typeGrid = GRID_TYPE.GRID_BY_LINE;

    /**
     * Gives the key written to the INI file; StringToGridType maps it back.
     */
    public String GridTypeToString(GRID_TYPE code) {
        String result = "GRID_BY_LINE";
        switch (code) {
            case GRID_BY_LINE:		result="GRID_BY_LINE"; break;
            case GRID_BY_EXTENTS:	result="GRID_BY_EXTENTS"; break;
        }
        return result;
    }

    /**
     * Null or any unrecognised text falls back to GRID_BY_LINE, so a missing or damaged INI entry
     * still yields a usable grid type.
     */
    public GRID_TYPE StringToGridType(String codeStr) {
        GRID_TYPE result = GRID_TYPE.GRID_BY_LINE;
        if( codeStr==null ) return GRID_TYPE.GRID_BY_LINE;
        if( codeStr.equals("GRID_BY_LINE") ) result = GRID_TYPE.GRID_BY_LINE;
        if( codeStr.equals("GRID_BY_EXTENTS") ) result = GRID_TYPE.GRID_BY_EXTENTS;
        return result;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_line_offset);
        // The controls and their listeners are set up before loadDataFromIni, which then sets
        // their titles and texts from the stored values.
        setGridControls(); setSelectPoint1Listener(); setSelectPoint2Listener(); setSwapPointsListeners();
		setP1P2Table(); setCountControls(); setTrackCountControls();
		loadDataFromIni();
		setCreateButtonListener();
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editNumPoints));
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editNumTracks));
		setChangeResultDependsOnEdit((EditText)findViewById(R.id.editTrackIncremenent));
	}

	public void setGridControls() {
		Button button = (Button) findViewById(R.id.buttonGridType);
		// Each click flips between the two grid types, then setGridType refreshes the button, the
		// track controls, the result and the INI file.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch( _typeGrid ) {
                    case GRID_BY_LINE:		_typeGrid = GRID_TYPE.GRID_BY_EXTENTS; break;
                    case GRID_BY_EXTENTS:	_typeGrid = GRID_TYPE.GRID_BY_LINE; break;
                }
				setGridType();
			}
		});
		setGridTypeControlTitle();
	}

	public void setGridType() {
		String title = titleForGridType();
		Button button = (Button) findViewById(R.id.buttonGridType);
		button.setText(title);
		// The track button's behaviour depends on the grid type, so it is rebuilt on every change
		// of type.
		setTrackCountControls();
		updateResult(); 
		setGridTypeControlTitle();
		saveDataToIni();
	}

	public void setGridTypeControlTitle() {
		ImageView iv = (ImageView)findViewById(R.id.imageResult);
		// The picture and the visibility of the track-increment row follow the grid type; the
		// increment row is shown only for GRID_BY_LINE, the only mode that reads that field.
		iv.setImageResource(_typeGrid == GRID_TYPE.GRID_BY_LINE ? R.drawable.orig_grid_by_line : R.drawable.orig_grid_by_extents);
		View tr = findViewById(R.id.tableRowTrackIncrement);
		tr.setVisibility( _typeGrid == GRID_TYPE.GRID_BY_LINE ? View.VISIBLE : View.GONE );
	}

	public void setCountControls() {
		Button button = (Button) findViewById(R.id.buttonNumPoints);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editNPoints = (EditText) findViewById(R.id.editNumPoints);
				String text = editNPoints.getText().toString();
				// The text is saved into the field for the mode being left, before the mode flips,
				// so the edit box can then be refilled from the field for the new mode.
				if( typeCount == COUNT_TYPE.NPOINTS ) _stringNPoints = text; else _stringSegmentLength = text;
				if( typeCount == COUNT_TYPE.NPOINTS ) typeCount = COUNT_TYPE.SEGMENT_LENGTH; else typeCount = COUNT_TYPE.NPOINTS;
				String title = titleForCount();
				Button button = (Button) findViewById(R.id.buttonNumPoints);
				button.setText(title);
				editNPoints.setText(typeCount == COUNT_TYPE.NPOINTS ? _stringNPoints : _stringSegmentLength );
				updateResult(); 
				saveDataToIni();
			}
		});
		button.setText(titleForCount());
	}

	public void setTrackCountControls() {
		Button button = (Button) findViewById(R.id.buttonNumTracks);
		// In by-line mode the track field is always a count and the spacing comes from the
		// increment row, so the button loses its listener and shows a fixed title.
		if( _typeGrid == GRID_TYPE.GRID_BY_LINE ) {
			button.setOnClickListener(null);
			button.setText(R.string.text_num_tracks);
		} else {
			// In by-extents mode the button flips the track field between a count and a length, in
			// the same way as the points button.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editNTracks = (EditText) findViewById(R.id.editNumTracks);
					String text = editNTracks.getText().toString();
					if( typeTrackCount == COUNT_TYPE.NPOINTS ) _stringNTracks = text; else _stringTrackIncremenet = text;
					if( typeTrackCount == COUNT_TYPE.NPOINTS ) typeTrackCount = COUNT_TYPE.SEGMENT_LENGTH; else typeTrackCount = COUNT_TYPE.NPOINTS;
					String title = titleForTrackCount();
					Button button = (Button) findViewById(R.id.buttonNumTracks);
					button.setText(title);
					editNTracks.setText(typeTrackCount == COUNT_TYPE.NPOINTS ? _stringNTracks : _stringTrackIncremenet );
					updateResult(); 
					saveDataToIni();
				}
			});
			button.setText(titleForTrackCount());
		}
	}

	public String titleForGridType() {
		int gridTypeTitleID = R.string.text_grid_by_line;
		String title = getString(gridTypeTitleID);
		switch( _typeGrid ) {
			case GRID_BY_LINE:		gridTypeTitleID = R.string.text_grid_by_line; title = getString(gridTypeTitleID); break;
			case GRID_BY_EXTENTS:	gridTypeTitleID = R.string.text_grid_by_extents; title = getString(gridTypeTitleID); break;
		}
		return title;
	}

	public String titleForCount() {
		// A null count type is set to SEGMENT_LENGTH here, so the switch below always has a value.
		if( typeCount == null ) typeCount = COUNT_TYPE.SEGMENT_LENGTH;
		String title =  __("Number of points") ;
		switch( typeCount ) {
			case NPOINTS:  title =  __("Number of points") ; break;
			case SEGMENT_LENGTH:  title =  __("Segment length") ; break;
		}
		return title;
	}

	public String titleForTrackCount() {
		// A null track count type is set to SEGMENT_LENGTH in the same way as in titleForCount.
		if( typeTrackCount == null ) typeTrackCount = COUNT_TYPE.SEGMENT_LENGTH;
		String title =  __("Number of tracks") ;
		switch( typeTrackCount ) {
			case NPOINTS:  title =  __("Number of tracks") ; break;
			case SEGMENT_LENGTH:  title =  __("Track length") ; break;
		}
		return title;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDataFromIni() {
		String group = getIniGroup();
		IniFile iniFile = getIniFile();
		// With no stored entry the default key makes the grid type GRID_BY_LINE.
		_typeGrid = StringToGridType( iniFile.extractIniValue(group, "GridType",GridTypeToString(GRID_TYPE.GRID_BY_LINE) ) );
		setGridType();
		_sp1 = getPoint1FromIni(iniFile, group);
		_sp2 = getPoint2FromIni(iniFile, group);
		_stringNPoints = iniFile.extractIniValue(group, "NPoints", "3");
		_stringSegmentLength = iniFile.extractIniValue(group, "SegmentLength", "1.0");
		typeCount = stringToCountType( iniFile.extractIniValue(group, "CountType", "") );
		typeTrackCount = stringToCountType( iniFile.extractIniValue(group, "TrackCountType", "") );
		Button bCount = (Button) findViewById(R.id.buttonNumPoints);
		bCount.setText(titleForCount());
		EditText editNPoints = (EditText) findViewById(R.id.editNumPoints);
		// The edit box shows whichever stored value matches the loaded count type, segment length
		// unless that type is NPOINTS.
		editNPoints.setText(typeCount == COUNT_TYPE.NPOINTS ? _stringNPoints : _stringSegmentLength );

		_stringNTracks = iniFile.extractIniValue(group, "NTracks", "3");
		// An empty stored value is replaced as well, so the tracks box never starts blank.
		if( _stringNTracks==null || _stringNTracks.length()==0 ) _stringNTracks = "3";
		EditText editNTracks = (EditText) findViewById(R.id.editNumTracks);
		editNTracks.setText(_stringNTracks);

		_stringTrackIncremenet = iniFile.extractIniValue(group, "TrackIncrement", "1.0");
		if( _stringTrackIncremenet==null || _stringTrackIncremenet.length()==0 ) _stringTrackIncremenet = "1.0";
		EditText editTrackInrement = (EditText) findViewById(R.id.editTrackIncremenent);
		editTrackInrement.setText(_stringTrackIncremenet);

		// Re-run after the count types are loaded so the button titles and listeners match them.
		setCountControls();setTrackCountControls();
		selectP1(_sp1); selectP2(_sp2);
	}

	@Override
	public void saveDataToIni() {
		String group = getIniGroup();
		IniFile iniFile = getIniFile();
		// The group is cleared first, so only the keys written below remain in it.
		iniFile.removeGroup(group);
		iniFile.setValue(group, "GridType", GridTypeToString(_typeGrid));
		savePoint1ToIniFile(iniFile, group, _sp1);
		savePoint2ToIniFile(iniFile, group, _sp2);
		EditText editNPoints = (EditText) findViewById(R.id.editNumPoints);
		String text = editNPoints.getText().toString();
		// Only the value for the active count type is written; the other key is absent after this
		// save, so the next load gets its default ("3" or "1.0").
		if( typeCount == COUNT_TYPE.NPOINTS ) iniFile.setValue(group, "NPoints", text);
		else if( typeCount == COUNT_TYPE.SEGMENT_LENGTH ) iniFile.setValue(group, "SegmentLength", text);
		iniFile.setValue(group, "CountType", CountTypeToString(typeCount));
		iniFile.setValue(group, "TrackCountType", CountTypeToString(typeTrackCount));
		EditText editNTracks = (EditText) findViewById(R.id.editNumTracks);
		iniFile.setValue(group, "NTracks", editNTracks.getText().toString());
		EditText editTrackInrement = (EditText) findViewById(R.id.editTrackIncremenent);
		iniFile.setValue(group, "TrackIncrement", editTrackInrement.getText().toString());
		iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	public void setResultCoord() {
	}

	@Override
	public String computePoints() {
		String stringPoints = ((EditText) findViewById(R.id.editNumPoints)).getText().toString();
		String stringTracks = ((EditText) findViewById(R.id.editNumTracks)).getText().toString();
		String stringIncrement = ((EditText) findViewById(R.id.editTrackIncremenent)).getText().toString();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// Both point-spacing modes below work from this straight P1–P2 distance.
		double distance = CoGoMath.InverseTaskDistance(_sp1.getCoordinate(), _sp2.getCoordinate());

		int npoints;
		double step;
		if( typeCount == COUNT_TYPE.NPOINTS ) {
			npoints = 0;
			try {
				npoints = Integer.parseInt(stringPoints);
			} catch (NumberFormatException e) {
			}
			if (npoints <= 0) return __("Wrong number of points!");
			// Example: distance 10 and 4 points gives a step of 2, so the points are named at 2,
			// 4, 6 and 8, between the ends.
			step = distance / (npoints + 1);
		} else if( typeCount == COUNT_TYPE.SEGMENT_LENGTH ) {
			step = cf.stringToHeight(stringPoints);
			if (Double.isNaN(step) || step <= 0.0) return __("Wrong segment length!");
			// The count is truncated: distance 10 with step 3 gives 3 points.
			npoints = (int) (distance / step);
		} else {
			npoints = 1;
			step = 1.0;
		}

		int ntracks;
		double stepAcross;
		if( _typeGrid == GRID_TYPE.GRID_BY_EXTENTS ) {
			if( typeTrackCount == COUNT_TYPE.NPOINTS ) {
				ntracks = 1;
				try {
					ntracks = Integer.parseInt(stringTracks);
				} catch (NumberFormatException e) {
					ntracks = 0;
				}
				if (ntracks <= 0) return __("Wrong number of tracks!");
				// With a track count the across spacing is fixed at 1.0, and it is used only to
				// build the names below.
				stepAcross = 1.0;
			} else {
				if( typeTrackCount == COUNT_TYPE.SEGMENT_LENGTH ) {
					stepAcross = cf.stringToHeight(stringTracks);
					if (Double.isNaN(stepAcross) || stepAcross <= 0.0) return __("Wrong track length!");
				} else {
					stepAcross = 1.0;
				}
				// With a track length only the length goes to CoGoMath, so ntracks stays 1 for
				// naming.
				ntracks = 1;
			}
		} else if( _typeGrid == GRID_TYPE.GRID_BY_LINE ) {
			ntracks = 1;
			try {
				ntracks = Integer.parseInt(stringTracks);
			} catch (NumberFormatException e) {
				ntracks = 0;
			}
			if (ntracks <= 0) return __("Wrong number of tracks!");
			stepAcross = cf.stringToHeight(stringIncrement);
			if (Double.isNaN(stepAcross) || stepAcross <= 0.0) return __("Wrong track length!");
		} else {
			stepAcross = 1.0;
			ntracks = 1;
		}

		Coordinate[] coordinates;
		// Each mode pair picks the CoGoMath overload; the boolean after a value tells whether that
		// value is a length (true) or a count (false).
		if( _typeGrid == GRID_TYPE.GRID_BY_EXTENTS ) {
			if( typeCount == COUNT_TYPE.NPOINTS ) {
				if( typeTrackCount == COUNT_TYPE.NPOINTS )
					coordinates = CoGoMath.StakeoutLineTaskByExtends(_sp1.getCoordinate(), _sp2.getCoordinate(), npoints, false, ntracks, false);
				else if( typeTrackCount == COUNT_TYPE.SEGMENT_LENGTH )
					coordinates = CoGoMath.StakeoutLineTaskByExtends(_sp1.getCoordinate(), _sp2.getCoordinate(), npoints, false, stepAcross, true);
				else coordinates = null;
			} else if( typeCount == COUNT_TYPE.SEGMENT_LENGTH ) {
				if( typeTrackCount == COUNT_TYPE.NPOINTS )
					coordinates = CoGoMath.StakeoutLineTaskByExtends(_sp1.getCoordinate(), _sp2.getCoordinate(), step, true, ntracks, false);
				else if( typeTrackCount == COUNT_TYPE.SEGMENT_LENGTH )
					coordinates = CoGoMath.StakeoutLineTaskByExtends(_sp1.getCoordinate(), _sp2.getCoordinate(), step, true, stepAcross, true);
				else coordinates = null;
			} else {
				coordinates = null;
			}
		} else {
			if( typeCount == COUNT_TYPE.SEGMENT_LENGTH )
				coordinates = CoGoMath.StakeoutLineTaskByLine(_sp1.getCoordinate(), _sp2.getCoordinate(), step, true, stepAcross, ntracks);
			else if( typeCount == COUNT_TYPE.NPOINTS )
				coordinates = CoGoMath.StakeoutLineTaskByLine(_sp1.getCoordinate(), _sp2.getCoordinate(), npoints, false, stepAcross, ntracks);
			else coordinates = null;
		}

		// A null result from an unhandled type combination and an empty array both end here.
		if( coordinates == null || coordinates.length == 0 ) return __("Can't compute coordinates!");

		((EditText) findViewById(R.id.editPResName)).getText().toString().trim();
		// Index i still counts coordinates that toCWS rejects, so the names of the later points
		// stay tied to their positions in the array.
		for(int i=0; i<coordinates.length; i++) {
			Coordinate coordinate = coordinates[i];
			if( cf.toCWS(coordinate) ) {
				// Naming reads the array as runs of npoints coordinates, one run per track.
				// Example: npoints 4 and i 5 give track 1 and along (1+1)*step.
				int track = i / npoints;
				double along = (i % npoints + 1) * step;
				double across = track * stepAcross;
				// Point name: station (hundreds + remainder), side of the line, offset across
				int station = (int) (along / 100.0);
				// Example: along 250.5 gives station 2 and rest 50.5; with across 0 the name is
				// "2+50.500R0.000".
				double rest = along - station * 100;
				char side = stepAcross > 0.0 ? 'R' : 'L';
				String name = String.format(Locale.US, "%1$d+%2$.3f%3$c%4$.3f", station, rest, side, across);
				SelectedPoint sp = new SelectedPoint();
				// The formatted name goes through generateNextPointName before it is stored on the
				// point.
				sp.name = generateNextPointName(name, sp);
				sp.setCooordinate(coordinate);
				_resultPoints.add(sp);
			}
		}
		return null;
	}

	@Override
	public String computeResultCoordinate() {
		if( _spres == null ) _spres = new SelectedPoint();
		// The coordinate is cleared first and set to a new Coordinate only at the end, so it is
		// non-null only when every check below has passed.
		_spres.setCooordinate(null);
		_GridStr = GridTypeToString(_typeGrid);

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		EditText editNPoints = (EditText) findViewById(R.id.editNumPoints);
		// Commas are turned into dots before parsing, so a decimal comma is accepted in the points
		// field.
		String stringValue = editNPoints.getText().toString().replace(',', '.').trim();
		if( typeCount == COUNT_TYPE.NPOINTS ) {
			int npoints = 0;
			try {
				npoints = Integer.parseInt(stringValue);
			} catch (NumberFormatException e) {
			}
			// Only zero, which unparsable text also gives, is rejected here; computePoints rejects
			// non-positive counts on its own.
			if (npoints == 0) return __("Wrong number of points!");
			_PointsStr = "" + npoints;
		} else if( typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
			double sl = cf.stringToHeight(stringValue);
			// Lengths below 0.00001, as well as NaN, count as invalid.
			if (Double.isNaN(sl) || sl<0.00001) return __("Wrong segment length!");
			_PointsStr = cf.heightToStringWithUnits(sl);
		}

		EditText editNTracks = (EditText) findViewById(R.id.editNumTracks);
		stringValue = editNTracks.getText().toString();
		if( _typeGrid == GRID_TYPE.GRID_BY_LINE ) {
			int ntracks = 0;
			try {
				ntracks = Integer.parseInt(stringValue);
			} catch (NumberFormatException e) {
			}
			// In by-line mode the track count and the increment are both required and both go into
			// the display strings.
			if (ntracks == 0) return __("Wrong number of tracks!");
			_TracksStr = "" + ntracks;
			EditText editTrackIncremenent = (EditText) findViewById(R.id.editTrackIncremenent);
			String sta = editTrackIncremenent.getText().toString();
			double stepAcross = cf.stringToHeight(sta);
			if (Double.isNaN(stepAcross) || stepAcross<0.00001) return __("Wrong track increment!");
			_OffsetStr = cf.heightToStringWithUnits(stepAcross);
		} else if( _typeGrid == GRID_TYPE.GRID_BY_EXTENTS) {
			// In by-extents mode only one of _TracksStr or _OffsetStr is set, depending on the
			// track count type.
			if( typeTrackCount == COUNT_TYPE.NPOINTS ) {
				int ntracks = 0;
				try {
					ntracks = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
				}
				if (ntracks == 0) return __("Wrong number of tracks!");
				_TracksStr = "" + ntracks;
			} else if( typeTrackCount == COUNT_TYPE.SEGMENT_LENGTH) {
				double sl = cf.stringToHeight(stringValue);
				if (Double.isNaN(sl) || sl<0.00001) return __("Wrong track increment!");
				_OffsetStr = cf.heightToStringWithUnits(sl);
			}
		}
		_spres.setCooordinate(new Coordinate());
		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		// Example of the output: "P1='A';P2='B';GRID_BY_LINE;NPoints=3;Tracks=2;Offset=..." where
		// the offset text comes from heightToStringWithUnits.
		String result = "P1='"+_sp1.name+"';P2='"+_sp2.name+"';";
		result += _GridStr+";";
		if( typeCount == COUNT_TYPE.NPOINTS ) result = result+"NPoints="+_stringNPoints+";";
		else result = result+"SegmentLength="+_stringSegmentLength+";";
		result = result+"Tracks="+_TracksStr+";";
		result = result+"Offset="+_OffsetStr;
		return result;
	}

	@Override
	public String getIniGroup() {
		// Fixed INI group name under which this screen's settings are loaded and saved.
		return "LineOffsets";
	}

	@Override
	public Map getReportData() {
		Map result = super.getReportData();
		result.put("%GRIDTYPE%", _GridStr);
		result.put("%TRACKS%", _TracksStr);
		result.put("%OFFSET%", _OffsetStr);
		// The points label follows the current count type, so the report shows either "Number of
		// points" or "Segment length".
		result.put("%POINTS_TYPE%", titleForCount());
		result.put("%POINTS%", _PointsStr);
		return result;
	}

	/** Return list of objects to draw on the map: the two points, the line between them and the result points. */
	@Override
	public ArrayList getMapObjects() {
		ArrayList al = new ArrayList();
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		al.add(_sp1); al.add(_sp2);
		//Add line from _sp1 and _sp2
		Coordinate P1 = _sp1.getCoordinate().clone(); Coordinate P2 = _sp2.getCoordinate().clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(P1);cf.toWGS84(P2);
		VSComplexObject complexObject = new VSComplexObject();
		complexObject.addVertex(new VSVertex(P1));
		complexObject.addVertex(new VSVertex(P2));
		al.add(complexObject);
		//End add line
		for(int i=0; i<_resultPoints.size();i++) {
			Object o = _resultPoints.get(i);
			// Entries that are not SelectedPoint are skipped; each result point is drawn red,
			// while the two input points are drawn green.
			if (o instanceof SelectedPoint) {
				SelectedPoint sp = (SelectedPoint) o;
				sp.drawableImage = R.drawable.red_circle;
				al.add(sp);
			}
		}
		return al;
	}
}
