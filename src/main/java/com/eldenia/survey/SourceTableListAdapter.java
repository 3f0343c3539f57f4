/*
 * Renders source table lines as rows under a header row, works out each mount point's distance
 * from the receiver's last position, and turns a tapped mount point into NTRIP settings. The
 * constructor captures the current position once from ReceiverModel. getView shifts positions by
 * one for the header, fills each row from the line's fields and takes the distance column from
 * distanceStringForLine. Tapping a name runs selectMountPoint and then mountPointClicked, which
 * derives a correction type with detectCorrectionFromSourceTable, writes into the static _server
 * and finishes the hosting activity with the mount point, GGA flag and correction type as its
 * result.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class SourceTableListAdapter extends ListItemAdapter {
	/**
	 * The hosting activity, used to inflate rows, translate strings, and set the result and finish
	 * once a mount point is chosen.
	 */
	public JavadActivity	_context;
	/**
	 * Receiver position at the time the adapter was built; it stays null without a current epoch
	 * or position, and then every distance shows "---".
	 */
	public Coordinate		_cur_coordinate;
	/**
	 * Static, so one ServerSettings is shared by all adapters; mountPointClicked writes into it
	 * only when it is not null.
	 */
	static public ServerSettings		_server;
	
	public SourceTableListAdapter(Context context, List objects, View.OnClickListener onClick_event_listener) {
		super(context, R.layout.source_table_row, objects, onClick_event_listener);
		_context = (JavadActivity) context;
		
		// The position is read only here, so later receiver updates do not change distances until
		// a new adapter is built.
		UtilsEpoch	last_epoch = ReceiverModel.getInstance().getCurrentEpoch();
		if( last_epoch != null ) {
			ConvertAndFormat cws = ConvertAndFormat.getInstance();
			if( last_epoch.hasCoordinate ) {
				// Latitude and longitude are taken with zero height, and toCWSGrid is applied so
				// that distanceForLine can compare northing and easting with the mount points on
				// the same grid.
				_cur_coordinate = Coordinate.WGS84Coordinate(last_epoch.latitude, last_epoch.longitude, 0.0);
				cws.toCWSGrid(_cur_coordinate);
			}
			else if( last_epoch.hasNEH ) {
				// Without latitude and longitude, the epoch's northing, easting and height are
				// used as they are, tagged with the current csid.
				_cur_coordinate = new Coordinate(cws.getCWS().csid, last_epoch.n, last_epoch.e, last_epoch.h);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header and data rows use different layouts, so a fresh view is inflated on every call
		// instead of reusing convertView.
		boolean is_header = (position == 0); 
		int res = is_header ? R.layout.source_table_row_header : R.layout.source_table_row;
	    View rowView = inflater.inflate(res, parent, false);
	    if( position == 0 )
	    	return rowView;

	    // row 0 is the header, so items are shifted by one
	    MountPointLine mount_point_line = (MountPointLine) getItem(position-1);
	    // Each column is filled only if its view exists in the layout and the line has that many
	    // fields, so short lines leave the later columns blank.
	    String[] words = mount_point_line._items_rounded;
	    // The distance is computed before words is null-checked; a null array is caught inside
	    // distanceForLine and shows as "---".
	    String string_distance = distanceStringForLine(words);
	    
	    Button button_name = (Button) rowView.findViewById(R.id.buttonName);
	    if( button_name != null && words != null && words.length > 1 ) {
		    button_name.setTag(mount_point_line);
	    	button_name.setText(words[1]);
	    	// The line is stored as the button's tag so the click handler knows which mount point
	    	// was tapped.
	    	button_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Button button = (Button)view;
					selectMountPoint((ListItem) button.getTag());
				}
			});
	    }
	    
	    TextView text_source = (TextView) rowView.findViewById(R.id.textSource);
	    if( text_source != null && words != null && words.length > 2 ) {
	    	text_source.setText(words[2]);
	    }
	    
	    TextView text_format = (TextView) rowView.findViewById(R.id.textFormat);
	    if( text_format != null && words != null && words.length > 3 ) {
	    	text_format.setText(words[3]);
	    }

	    TextView text_format_messages = (TextView) rowView.findViewById(R.id.textFormatMessages);
	    if( text_format_messages != null && words != null && words.length > 4 ) {
	    	text_format_messages.setText(words[4]);
	    }

	    TextView text_carrier = (TextView) rowView.findViewById(R.id.textCarrier);
	    if( text_carrier != null && words != null && words.length > 5 ) {
	    	text_carrier.setText(words[5]);
	    }

	    TextView text_nav_system = (TextView) rowView.findViewById(R.id.textNavSystem);
	    if( text_nav_system != null && words != null && words.length > 6 ) {
	    	text_nav_system.setText(words[6]);
	    }

	    TextView text_network = (TextView) rowView.findViewById(R.id.textNetwork);
	    if( text_network != null && words != null && words.length > 7 ) {
	    	text_network.setText(words[7]);
	    }
	    
	    TextView text_country = (TextView) rowView.findViewById(R.id.textCountry);
	    if( text_country != null && words != null && words.length > 8 ) {
	    	text_country.setText(words[8]);
	    }
	    
	    // Unlike the other columns, the distance is always set, showing "---" when it cannot be
	    // computed.
	    TextView text_distance = (TextView) rowView.findViewById(R.id.textDistance);
	    if( text_distance != null ) {
	    	text_distance.setText(string_distance);
	    }
	    
	    TextView text_latitude = (TextView) rowView.findViewById(R.id.textLatitude);
	    if( text_latitude != null && words != null && words.length > 9 ) {
	    	text_latitude.setText(words[9]);
	    }
	    TextView text_longitude = (TextView) rowView.findViewById(R.id.textLongitude);
	    if( text_longitude != null && words != null && words.length > 10 ) {
	    	text_longitude.setText(words[10]);
	    }
	    TextView text_gga = (TextView) rowView.findViewById(R.id.textGGA);
	    if( text_gga != null && words != null && words.length > 11 ) {
	    	text_gga.setText(words[11]);
	    }
	    TextView text_vrs = (TextView) rowView.findViewById(R.id.textVRS);
	    if( text_vrs != null && words != null && words.length > 12 ) {
	    	text_vrs.setText(words[12]);
	    }
	    TextView text_generator = (TextView) rowView.findViewById(R.id.textGenerator);
	    if( text_generator != null && words != null && words.length > 13 ) {
	    	text_generator.setText(words[13]);
	    }
	    TextView text_compression = (TextView) rowView.findViewById(R.id.textCompression);
	    if( text_compression != null && words != null && words.length > 14 ) {
	    	text_compression.setText(words[14]);
	    }
	    TextView text_authentication = (TextView) rowView.findViewById(R.id.textAuthentication);
	    if( text_authentication != null && words != null && words.length > 15 ) {
	    	text_authentication.setText(words[15]);
	    }
	    TextView text_fee = (TextView) rowView.findViewById(R.id.textFee);
	    if( text_fee != null && words != null && words.length > 16 ) {
	    	text_fee.setText(words[16]);
	    }
	    if( words.length > 17 ) {
	    	if( words.length >= 17 ) {
			    TextView text_bitrate = (TextView) rowView.findViewById(R.id.textBitrate);
			    if( text_bitrate != null ) {
			    	text_bitrate.setText(words[17]);
			    }
	    	}
	    }
	    if( words.length > 18 ) {
	    	if( words.length >= 18 ) {
			    TextView text_misc = (TextView) rowView.findViewById(R.id.textMisc);
			    if( text_misc != null ) {
			    	text_misc.setText(words[18]);
			    }
	    	}
	    }
	    return rowView;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		return false;
	}

	@Override
	public int getCount() {
		// One extra row is counted for the header that getView draws at position 0.
		return super.getCount() + 1;
	}

	public String distanceStringForLine(String[] words) {
		double distance = distanceForLine(words);
		String string_distance = "";
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// NaN becomes "---"; any other value, 0.0 included, is formatted with units by
		// ConvertAndFormat.
		if( Double.isNaN(distance) ) {
			string_distance = "---";
		}
		else {
			string_distance = cws.distanceToStringWithUnits(distance);
		}
		return string_distance;
	}

	public double distanceForLine(String[] words) {
		// Returns the planar grid distance between the line's position (fields 9 and 10, latitude
		// and longitude) and _cur_coordinate. Both points are placed on the grid, and the northing
		// and easting differences are combined: dn = 3 and de = 4 give 5. The result is NaN with
		// no current position or on any other exception.
		double distance = Double.NaN;
		try {
			if( _cur_coordinate == null ) {
				return distance;
			}
		    String string_latitude = "";
		    if( words.length >= 10 ) {
		    	string_latitude = words[9];
		    }
		    String string_longitude = "";
		    if( words.length >= 11 ) {
		    	string_longitude = words[10];
		    }
		    try {
			    double lat = Double.parseDouble(string_latitude);
			    double lon = Double.parseDouble(string_longitude);
			    Coordinate coord = Coordinate.WGS84Coordinate(lat, lon, 0.0);
			    ConvertAndFormat cws = ConvertAndFormat.getInstance();
				cws.toCWSGrid(coord);
				double dn = coord.n() - _cur_coordinate.n();
				double de = coord.e() - _cur_coordinate.e();
				distance = Math.sqrt(dn*dn+de*de);
		    }
		    catch(NumberFormatException exception) {
		    	// A missing field leaves an empty string, which parseDouble rejects, so such a
		    	// line gets 0.0 rather than NaN.
		    	return 0.0;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}

	@Override
	public String getCurItemName() {
		return "";
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSortTypeKey() {
		return "MountPointLine";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "MountPointLine";
	}

	//string must be in lowercase
	static public String detectCorrectionFromSourceTable(String format, String format_messages) {
		// Maps the format and format-details fields to a correction type index, then to its name
		// through RTKBaseParameters. The first matching branch wins: "rtcm3" and "rtcm 3" are
		// tested before plain "rtcm", which would also match them, and the message numbers
		// followed by "(" are searched in a fixed order. For example "rtcm 3.2" with
		// "1004(1),1012(1)" finds neither 1073 nor 1074, then finds 1004 and 1012 and gives type
		// 4.
		int correction_type;
	    if ((format.indexOf("rtcm3") != -1) || (format.indexOf("rtcm 3") != -1) )
	    {  if (format_messages.indexOf("1073(") != -1)
	          correction_type = 0;
	      else if (format_messages.indexOf("1074(") != -1)
	        if (format_messages.indexOf("1104(") != -1)
	          correction_type = 2;
	        else
	          correction_type = 1;
	      else if (format_messages.indexOf("1004(") != -1)
	        if (format_messages.indexOf("1012(") != -1)
	          correction_type = 4;
	        else
	          correction_type = 3;
	      else if (format_messages.indexOf("1003(") != -1)
	      { correction_type = 3;
	        if (format_messages.indexOf("1011(") != -1)
	        {
	        }
	      }
	      else
	        correction_type = 3;
	    }
	    else if( format.indexOf("cmr") != -1) {
	    	if( (format_messages.indexOf("10(") != -1) && (format_messages.indexOf("0(") != -1) && (format_messages.indexOf("9(") != -1) ) {
	          correction_type = 10;            
	      	}
	    	else
	    		correction_type = 9;
	    }
	    else if( format.indexOf("rtcm") != -1) {
	      // Within the plain RTCM branch, the message sets are tried in this order, and a line
	      // matching none of them falls back to type 6.
	      if( (format_messages.indexOf("1(") != -1) && (format_messages.indexOf("31(") != -1) && (format_messages.indexOf("3(") != -1) )
	        correction_type = 11;
	      else if ((((format_messages.indexOf("9(") != -1) && (format_messages.indexOf("34(") != -1)) && (format_messages.indexOf("3(") != -1)) || (((format_messages.indexOf("41(") != -1) && (format_messages.indexOf("3(") != -1)) ))
	        correction_type = 12;
	      else if( (format_messages.indexOf("18(") != -1) && (format_messages.indexOf("19(") != -1) )
	        correction_type = 5;
	      else if( (format_messages.indexOf("20(") != -1) && (format_messages.indexOf("3(") != -1) )
	        correction_type = 5;
	      else
	        correction_type = 6;
	    }
	    else if( format.indexOf("jps") != -1) {
	    	correction_type = 8;
	    }
	    else {
			// Formats matching none of rtcm, cmr or jps give an empty string, which makes
			// mountPointClicked leave the server's correction type unchanged.
			return "";
	    }
		return RTKBaseParameters.getCorrectionString(correction_type);
	}
	
	public void mountPointClicked(MountPointLine mount_point_line) {
		// Only lines with at least 17 fields are used; shorter lines do nothing and the activity
		// stays open.
		if( mount_point_line._items.length > 16 ) {
		    String string_mount_point = mount_point_line._items[1];
		    String string_format = mount_point_line._items[3];
		    // detectCorrectionFromSourceTable matches lowercase text, so both fields are
		    // lowercased, and a null field becomes an empty string.
		    String string_format_lower_case = "";
		    if( string_format != null )
		    	string_format_lower_case = string_format.toLowerCase();
		    String string_format_messages = mount_point_line._items[4];
		    String string_format_messages_lower_case = "";
		    if( string_format_messages != null )
		    	string_format_messages_lower_case = string_format_messages.toLowerCase();
		    String string_correction_type = detectCorrectionFromSourceTable(string_format_lower_case, string_format_messages_lower_case);
		    String string_gga = mount_point_line._items[11];
		    // Field 11 is the GGA flag; surrounding whitespace is trimmed before parsing.
		    int send_gga = Integer.parseInt(string_gga.trim());
		    if( _server != null ) {
		    	if( _server._ntrip == null ) {
		    		// An NTRIP settings object is created on demand so that the mount point and
		    		// GGA flag have somewhere to go.
		    		_server._ntrip = new NtripSettings();
		    	}
		    	_server._ntrip._mount_point = string_mount_point;
		    	if( string_correction_type.length() > 0 )
		    		_server._correction_type = string_correction_type;
				try {
					_server._ntrip._gga = send_gga;
				} catch (NumberFormatException e) {
				}				    	
		    }
		    // The same values go back to the activity that started this list, and the list
		    // activity then closes.
		    Intent intent = new Intent();
		    intent.putExtra("MOUNT_POINT", string_mount_point);
		    intent.putExtra("GGA", send_gga);
		    intent.putExtra("CORRECTION_TYPE", string_correction_type);
		    _context.setResult(Activity.RESULT_OK, intent);
		    _context.finish();
		}
	}
	
	public void selectMountPoint(ListItem list_item) {
		MountPointLine mount_point_line = (MountPointLine)list_item;
		// A null item or a line without parsed fields cannot be used, so a toast is shown instead.
		if( mount_point_line != null && mount_point_line._items != null ) {
			mountPointClicked(mount_point_line);
		}
		else {
			Toast.makeText(_context, _context.__("Can't parse source table info"), Toast.LENGTH_LONG).show();
		}
	}

}
