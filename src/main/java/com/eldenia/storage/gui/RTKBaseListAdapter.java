/*
 * Builds the row views for a list of RTK bases and fills each row with the base's name, id,
 * coordinates, antenna text, log file name and processing status. getView inflates a row and
 * passes it to setItemControls. setItemControls first converts a base from NAD83 when its
 * reference frame is set and is not WGS84. It then shows the position as WGS84 and as projected
 * coordinates in the current system of ConvertAndFormat. The checkbox, action button and text
 * views are tagged with their base, so the shared click listener from the constructor can tell
 * which base was touched. Deletion and the map item list are delegated to the JobDB singleton.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.List;

public class RTKBaseListAdapter extends ListItemAdapter {

	public JavadActivity _context = null;
	
    public RTKBaseListAdapter(Context context, List objects, View.OnClickListener click_listener) {
        super(context, R.layout.list_rtkbases, objects, click_listener);
        // The context must be a JavadActivity; passing any other Context makes this cast throw
        // ClassCastException.
        _context = (JavadActivity) context;
    }

	@Override
	public String getSaveRestoreItemName() {
		return "RTKBase";
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public String getSortTypeKey() {
		return "RTKBases";
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// The item must be an RTKBase or the cast throws; the job database's boolean result is
		// returned unchanged.
		return JobDB.getInstance().deleteRTKBase((RTKBase) item);
	}

    @Override
    public List getComplexMapItems() {
        return JobDB.getInstance().getComplexItems();
    }

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }

	/**
	 * Overwritten on every getView call that reaches an RTKBase item, so it holds the base of the
	 * most recently bound row.
	 */
	public RTKBase _lastRTKBase = null;
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View rowView = null;
    	int layout = 0;
    	
        // convertView is never reused, so every call inflates a fresh row.
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        DataSource.ViewType type = getViewType();
        
        // Each of the four view types has an old and a new layout, chosen by isNewLists(); for any
        // other type rowView stays null and no controls are filled.
        if(type == DataSource.ViewType.LIST_DETAILS) { 
        	layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_rtkbases_list_details2 : R.layout.list_rtkbases_list_details;
        	rowView = inflater.inflate(layout, parent, false);
        } else if(type == DataSource.ViewType.LIST_SHORT) { 
            layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_rtkbases_list_short2 : R.layout.list_rtkbases_list_short;
            rowView = inflater.inflate(layout, parent, false);
        } else if(type == DataSource.ViewType.ICONS) {
            layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_rtkbases_icons2 : R.layout.list_rtkbases_icons;
        	rowView = inflater.inflate(layout, parent, false);
        } else if(type == DataSource.ViewType.GRID) {
            layout = ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_rtkbases_grid2 : R.layout.list_rtkbases_grid;
            rowView = inflater.inflate(layout, parent, false);
        }

        ListItem listitem = getItem(position);
        
        // Null or non-RTKBase items get the bare inflated row with no data filled in.
        if(listitem == null || (listitem instanceof RTKBase) == false)
        	return rowView;
        
        RTKBase rtkbase = (RTKBase) listitem;
        
        _lastRTKBase = rtkbase;
        
        if(rowView != null)
        	setItemControls(rowView, rtkbase);
        
      	return rowView;
    }
    
	/**
	 * Checks the log files folder for the file name with ".opus.html" and ".dpos.html" appended.
	 * For a jpsfilename of "b1" it looks for b1.opus.html and b1.dpos.html and returns "OPUS+DPOS"
	 * when both exist. It returns "" when the name is null, empty, or neither file exists.
	 */
	public String isFileProcessed(RTKBase rtkbase) {
		
		if(rtkbase.jpsfilename == null || rtkbase.jpsfilename.length() == 0)
			return "";

		File file1 = new File(FileFunctions.getLogFilesFolder(), rtkbase.jpsfilename + ".opus.html");
        File file2 = new File(FileFunctions.getLogFilesFolder(), rtkbase.jpsfilename + ".dpos.html");

        boolean opus = file1.exists();
        boolean dpos = file2.exists();
        
        if(opus && dpos)
        	return "OPUS+DPOS";
        else if(opus)
        	return "OPUS";
        else if(dpos)
        	return "DPOS";
        
        return "";
	}
	
	/**
	 * The checkbox and action button are null-checked, but every text view is dereferenced
	 * directly, so each layout used here must define all of these ids or a NullPointerException
	 * follows.
	 */
	public void setItemControls(View rowView, RTKBase rtkbase) {
		
        CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
        if(checkbox != null) {
        	// The checkbox is visible only in check-mark mode, and its tag lets the shared click
        	// listener map a click back to this base.
        	checkbox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);
        	checkbox.setChecked(rtkbase.isSelected());
        	checkbox.setTag(rtkbase);
            checkbox.setOnClickListener(_click_listener);
        }
        
        ImageButton action = (ImageButton) rowView.findViewById(R.id.buttonAction);
        if(action != null) {
        	action.setTag(rtkbase);
        	action.setOnClickListener(_click_listener);
        }
        
        TextView textName = (TextView) rowView.findViewById(R.id.textName);
        TextView textId = (TextView) rowView.findViewById(R.id.textId);
        
        TextView textCS = (TextView) rowView.findViewById(R.id.textCS);
        TextView textNorth = (TextView) rowView.findViewById(R.id.textNorth);
        TextView textEast = (TextView) rowView.findViewById(R.id.textEast);
        TextView textUp = (TextView) rowView.findViewById(R.id.textUp);
        
        TextView textCSNad= (TextView) rowView.findViewById(R.id.textCSNad);
        TextView textLatitude = (TextView) rowView.findViewById(R.id.textLatitude);
        TextView textLongitude = (TextView) rowView.findViewById(R.id.textLongitude);
        TextView textAltitude = (TextView) rowView.findViewById(R.id.textAltitude);
        
        TextView textCSWGS = (TextView) rowView.findViewById(R.id.textCSWGS);
        TextView textLatitudeWGS = (TextView) rowView.findViewById(R.id.textLatitudeWGS);
        TextView textLongitudeWGS = (TextView) rowView.findViewById(R.id.textLongitudeWGS);
        TextView textAltitudeWGS = (TextView) rowView.findViewById(R.id.textAltitudeWGS);
        
        TextView textAntenna = (TextView) rowView.findViewById(R.id.textAntenna);
        TextView textJpsFile = (TextView) rowView.findViewById(R.id.textJpsFile);
        TextView textProcess = (TextView) rowView.findViewById(R.id.textProcess);
        
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        
        textName.setText(rtkbase.name);
        textId.setText(""+rtkbase.baseid);
        
        // a non-empty reference frame other than WGS84 is treated as NAD83
    	boolean isnad = rtkbase.referenceFrame != null && rtkbase.referenceFrame.length() > 0 && !rtkbase.referenceFrame.equals("CSG_WGS_84");
    	
    	// c1 keeps the stored values for the NAD83 rows. c2 starts as a clone, so for WGS84 bases
    	// the WGS rows show the stored position directly.
    	Coordinate c1 = rtkbase.getCoordinate(), c2 = c1.clone();
    	
    	double lat = rtkbase.latitude, lon = rtkbase.longitude, h = rtkbase.altitude; 
    	
    	if(isnad) {
    		
    	    // One-element arrays serve as output parameters for NAD2WGS, which takes and returns
    	    // radians; if it returns false, lat, lon and h keep the stored degrees.
    	    double[] templ = new double[1], temlon = new double[1], temh = new double[1];
    	    
    	    if(cf.NAD2WGS(DEG2RAD.Deg2Rad(lat), DEG2RAD.Deg2Rad(rtkbase.longitude), rtkbase.altitude, templ, temlon, temh)) {
    	    	lat = DEG2RAD.Rad2Deg(templ[0]);
    	    	lon = DEG2RAD.Rad2Deg(temlon[0]);
    	    	h = temh[0];
    	    }
            
    		String[] crd = cf.coordinateToStrings(c1);
            
            textCSNad.setVisibility(View.VISIBLE);
            textLatitude.setVisibility(View.VISIBLE);
            textLongitude.setVisibility(View.VISIBLE);
            textAltitude.setVisibility(View.VISIBLE);

            textCSNad.setText("NAD83(2011)");
            textLatitude.setText(crd != null && crd.length > 0 ? crd[0] : "");
            textLongitude.setText(crd != null && crd.length >= 1 ? crd[1] : "");
            textAltitude.setText(crd != null && crd.length >= 2 ? crd[2] : "");
            
            // The converted degrees build a WGS84 coordinate at the current epoch, which replaces
            // c2 for both the WGS84 and the projected rows.
            c2 = Coordinate.WGS84Coordinate(lat, lon, h, cf.getCurrentEpoch());
        
    	} else {
            // WGS84 bases hide the NAD83 rows entirely rather than leaving them blank.
            textCSNad.setVisibility(View.GONE);
            textLatitude.setVisibility(View.GONE);
            textLongitude.setVisibility(View.GONE);
            textAltitude.setVisibility(View.GONE);
    	}

        String[] crdwgs = cf.coordinateToStrings(c2);

        textCSWGS.setText("WGS84(IGS08)");
        textLatitudeWGS.setText(crdwgs != null && crdwgs.length > 0 ? crdwgs[0] : "");
        textLongitudeWGS.setText(crdwgs != null && crdwgs.length >= 1 ? crdwgs[1] : "");
        textAltitudeWGS.setText(crdwgs != null && crdwgs.length >= 2 ? crdwgs[2] : "");
		
    	// toCWS converts c3 in place into the current coordinate system, and working on a clone
    	// leaves c2 unchanged.
    	Coordinate c3 = c2.clone();
    	cf.toCWS(c3);

        String[] crdproj = cf.coordinateToStrings(c3);
        
        textCS.setText(cf.getCWS().name);
        textNorth.setText(crdproj != null && crdproj.length > 0 ? crdproj[0] : "");
        textEast.setText(crdproj != null && crdproj.length >= 1 ? crdproj[1] : "");
        textUp.setText(crdproj != null && crdproj.length >= 2 ? crdproj[2] : "");
        
        // Only an antennaHeightType of 1 sets the boolean flag; every other value passes false.
        textAntenna.setText(cf.antennaToString(rtkbase.antennaID, rtkbase.antennaHeight, rtkbase.antennaHeightType == 1, rtkbase.antennaVerticalHeightOffset));

        String filename = "";
        
        // Only the last path component is displayed, and a null name leaves the field empty.
        if(rtkbase.jpsfilename != null) {
            File file = new File(rtkbase.jpsfilename);
            filename = file.getName();
        }
        
        textJpsFile.setText(filename);
        
        textProcess.setText(isFileProcessed(rtkbase));
        
        // Every text view carries the base as its tag, so a click on any field can be resolved to
        // the same RTKBase.
        textName.setTag(rtkbase);
        textNorth.setTag(rtkbase);
        textEast.setTag(rtkbase);
        textUp.setTag(rtkbase);
        
        textLatitude.setTag(rtkbase);
        textLongitude.setTag(rtkbase);
        textAltitude.setTag(rtkbase);
        
        textLatitudeWGS.setTag(rtkbase);
        textLongitudeWGS.setTag(rtkbase);
        textAltitudeWGS.setTag(rtkbase);
        
        textAntenna.setTag(rtkbase);
        
        textJpsFile.setTag(rtkbase);
        textProcess.setTag(rtkbase);
	}
}
