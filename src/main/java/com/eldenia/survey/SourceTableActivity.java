/*
 * Shows the STR records of an NTRIP source table as a sortable, filterable table of mount points
 * and returns the one the user picks. onResume reads the table text from the file named by the
 * SourceTableFile extra and takes the receiver's current position as grid coordinates. updateTable
 * then keeps the STR lines, sorts them through MountPointLine.compareTo and hands them to
 * updateTable2, which fills one TableRow per accepted record via updateRowWithMountPoint. The
 * shared _sortType and _filterStr set order and visibility: the sort dialog changes _sortType
 * through setSortType, which reparses the whole string, while typing in the search box only reruns
 * updateTable2. Tapping a mount point writes its settings into the static _server and finishes
 * with a MOUNT_POINT result; the refresh action instead finishes with REFRESH_SOURCE_TABLE.
 */
package com.eldenia.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.UtilsEpoch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SourceTableActivity
        extends JavadActivity
    {
    /**
     * Sort keys paired with a direction; indexToSortType maps signed button values onto these, and
     * a negative value gives the DOWN variant.
     */
    public enum Sort {SORT_BY_NAME_UP, SORT_BY_NAME_DOWN
                     ,SORT_BY_DISTANCE_UP, SORT_BY_DISTANCE_DOWN
                     ,SORT_BY_COUNTRY_UP, SORT_BY_COUNTRY_DOWN
                     ,SORT_BY_FORMAT_UP, SORT_BY_FORMAT_DOWN
                     };

    /**
     * Current ordering read by every MountPointLine.compareTo; it starts as ascending name and is
     * changed through setSortType.
     */
    public Sort _sortType = Sort.SORT_BY_NAME_UP;

    /**
     * Wraps one raw STR record so Collections.sort can order it; as an inner class it reads the
     * activity's _sortType and current position on each comparison, so the list must be sorted
     * again after either changes.
     */
    public class MountPointLine implements Comparable
        {
        public MountPointLine(String line){this.line = line;}
        public String line;

        /**
         * Splits both records on semicolons and compares the field chosen by _sortType: 1 is the
         * mount point name, 3 the format and 8 the country, while 9 and 10 feed the distance. A
         * record too short for the field compares as an empty string, so it sorts first ascending
         * and last descending. DOWN variants swap the operands instead of negating the result.
         */
        public int compareTo(MountPointLine some)
            {
            String this_coordinates[] = this.line.split("\\;");
            String some_coordinates[] = some.line.split("\\;");
            
            if(_sortType == Sort.SORT_BY_NAME_UP)
                {
                String this_name = this_coordinates.length  >= 2 ? this_coordinates[1] : "";
                String some_name = some_coordinates.length  >= 2 ? some_coordinates[1] : "";
                
                return this_name.compareTo(some_name);
                }

            else if(_sortType == Sort.SORT_BY_NAME_DOWN)
                {
                String this_name = this_coordinates.length  >= 2 ? this_coordinates[1] : "";
                String some_name = some_coordinates.length  >= 2 ? some_coordinates[1] : "";
                
                return some_name.compareTo(this_name);
                }

            else if(_sortType == Sort.SORT_BY_DISTANCE_UP)
                {
                // The difference is truncated to int, e.g. 1500.7 and 200.2 give (int)1300.5 =
                // 1300, so the first sorts after the second; with no current position both are NaN
                // and (int)NaN is 0, so all records compare equal.
                double this_dist = distanceForLine(this_coordinates);
                double some_dist = distanceForLine(some_coordinates);
                return (int)(this_dist - some_dist);
                }

            else if(_sortType == Sort.SORT_BY_DISTANCE_DOWN)
                {
                double this_dist = distanceForLine(this_coordinates);
                double some_dist = distanceForLine(some_coordinates);
                return (int)(some_dist - this_dist);
                }

            else if(_sortType == Sort.SORT_BY_COUNTRY_UP)
                {
                String this_country = this_coordinates.length  >= 9 ? this_coordinates[8] : "";
                String some_country = some_coordinates.length  >= 9 ? some_coordinates[8] : "";
                
                return this_country.compareTo(some_country);
                }

            else if(_sortType == Sort.SORT_BY_COUNTRY_DOWN)
                {
                String this_country = this_coordinates.length  >= 9 ? this_coordinates[8] : "";
                String some_country = some_coordinates.length  >= 9 ? some_coordinates[8] : "";
                
                return some_country.compareTo(this_country);
                }

            else if(_sortType == Sort.SORT_BY_FORMAT_UP)
                {
                String this_format = this_coordinates.length  >= 4 ? this_coordinates[3] : "";
                String some_format = some_coordinates.length  >= 4 ? some_coordinates[3] : "";
                
                return this_format.compareTo(some_format);
                }

            else if(_sortType == Sort.SORT_BY_FORMAT_DOWN)
                {
                String this_format = this_coordinates.length  >= 4 ? this_coordinates[3] : "";
                String some_format = some_coordinates.length  >= 4 ? some_coordinates[3] : "";
                
                return some_format.compareTo(this_format);
                }

            // Reached only when _sortType matches none of the eight constants, e.g. null; the
            // whole line then decides.
            return this.line.compareTo(some.line);
            }
			/**
			 * Raw Comparable entry point used by Collections.sort; the cast relies on the list
			 * holding only MountPointLine objects, which is how updateTable fills it.
			 */
			@Override
			public int compareTo(Object arg0) {
				return compareTo((MountPointLine)arg0);
			}
        }
    
    /**
     * Returns the planar grid distance between a record's position (fields 9 and 10, read as WGS84
     * latitude and longitude) and _cur_coordinate. NaN means no current position or an unexpected
     * exception; 0 means the latitude or longitude is missing or not a number, since parsing an
     * empty string throws NumberFormatException. Example: dN = 300 and dE = 400 give sqrt(90000 +
     * 160000) = 500.
     */
    public double distanceForLine(String []coordinates)
        {
        try
            {
            if(_cur_coordinate==null) 
                return Double.NaN;

            // get latitude and longitude
            String slatitude="", slongitude="";
            if(coordinates.length>=10)
                slatitude = coordinates[9];
            if(coordinates.length>=11)
                slongitude = coordinates[10];

            double latitude, longitude;
            try 
                {
                latitude = Double.parseDouble(slatitude);
                longitude = Double.parseDouble(slongitude);
                Coordinate wgs84 = Coordinate.WGS84Coordinate(latitude, longitude, 0);
                // n() and e() are then read from wgs84 itself, the same pattern onResume uses for
                // _cur_coordinate.
                ConvertAndFormat.getInstance().toCWSGrid(wgs84);
                double dN = wgs84.n() - _cur_coordinate.n();
                double dE = wgs84.e() - _cur_coordinate.e();
                return Math.sqrt(dN * dN + dE * dE);
                } 
            catch (NumberFormatException e) 
                {
                }
            
            return 0;
            } 
        catch (Exception e) 
            {
            e.printStackTrace();
            return Double.NaN;
            }
        }
    
    /**
     * Formats distanceForLine with ConvertAndFormat's distance units; NaN is shown as three
     * dashes, while a record with an unparsable position shows a zero distance.
     */
    public String distanceStringForLine(String []coordinates)
        {
        double d = distanceForLine(coordinates);
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        return Double.isNaN(d) ? "---" : convert.distanceToStringWithUnits(d);
        }
    
    /**
     * Receiver position in grid coordinates, set in onResume from the current epoch; null until an
     * epoch with a position is seen, which makes every distance NaN.
     */
    public Coordinate _cur_coordinate;
    
    
    /**
     * Created anew in each onResume and released in closeActivity.
     */
    public Handler _update_table_handler;
    
    /**
     * MountPointLine objects for the STR records in the current sort order; updateTable2 maps
     * table child i to element i - 1.
     */
    public ArrayList _lines;
    
    /**
     * Toggled by the search menu action; while false, filter accepts every record whatever
     * _filterStr holds.
     */
    public boolean _isSearchFilterMode = false;
    /**
     * Text of the search box, updated on each keystroke by the watcher added in onResume.
     */
    public String _filterStr;
        
    
    /**
     * Full source table text; onResume resets it to empty first, so a missing or unreadable file
     * leaves no rows rather than old text.
     */
    public String _source_table_string;
    /**
     * Static settings that a mount point click writes into; it must be assigned before a row is
     * clicked, because its fields are dereferenced there without a null check.
     */
    public static ServerSettings _server;
    
    public EditText getFilterEditText()
        {
        return (EditText) findViewById(R.id.editSearch);
        }
    
    
    /**
     * Shows the search box and forces the soft keyboard when filter mode is on. Turning the mode
     * off clears the text before hiding the box, and once the watcher from onResume is attached
     * that clear also resets _filterStr.
     */
    public void updateFilterEditTextStatus()
        {
        EditText edit = getFilterEditText();
        if( edit==null )
            return;

        if(_isSearchFilterMode)
            {
            edit.setVisibility(View.VISIBLE);
            // The keyboard is requested only if the box actually took focus.
            if(edit.requestFocus())
                {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                edit.requestFocus();
                }
            }
        else
            {
            edit.setText("");
            edit.setVisibility(View.GONE);
            }
        }
    
    /**
     * Set to false each time the sort dialog is created.
     */
    public boolean _isRestored = false;
    
    /**
     * Fills a row's views from one STR record and returns false, leaving the row untouched, when
     * the record has fewer than 17 fields or fails the search filter. Because String.split drops
     * trailing empty strings, a record ending in empty fields can fall below 17 and be rejected.
     * The name button keeps the whole record as its tag for the click handler.
     */
    public boolean updateRowWithMountPoint(TableRow row, String line)
        {
        String coordinates[] = line.split("\\;");
        if(coordinates.length<17)
            return false;
        
        // Filtering happens here, so both table-building paths in updateTable2 apply the search
        // text through this return value.
        if(filter(coordinates)==false)
            return false;

        String distance = distanceStringForLine(coordinates);

        View view = null;
        TextView textView = null;

        view = (Button)row.findViewById(R.id.buttonName);
        if(view!=null)
            {
            ((Button)view).setTag(line);
            ((Button)view).setText(coordinates[1]);
            ((Button)view).setOnClickListener(new View.OnClickListener()
                {
                // Reparses the tagged record, writes the mount point settings into _server and
                // finishes with the name as MOUNT_POINT.
                @Override
                public void onClick(View view)
                    {
                    Button button = (Button)view;
                    String line = (String)button.getTag();
                    if(line==null || line.length()<=0)
                        {
                        Toast.makeText(SourceTableActivity.this, __("Can't parse source table info"), Toast.LENGTH_LONG).show();
                        return;
                        }

                    String coordinates[] = line.split("\\;");
                    // Same 17-field minimum as the row check, since fields 1 to 11 are read below.
                    if(coordinates.length<=16)
                        {
                        Toast.makeText(SourceTableActivity.this, __("Can't parse source table info"), Toast.LENGTH_LONG).show();
                        return;
                        }

                    String mount_point = coordinates[1];
                    String format = coordinates[3] != null ? coordinates[3].toLowerCase() : "";
                    String format2 = coordinates[4] != null ? coordinates[4].toLowerCase() : "";
                    // Fields 3 and 4 are lowercased so detection does not depend on letter case;
                    // an empty result keeps the server's previous correction type.
                    String ctype = SourceTableListAdapter.detectCorrectionFromSourceTable(format, format2);

                    // Settings are changed in place on the static object; only the mount point
                    // name goes back in the result intent.
                    if(_server._ntrip==null)
                        _server._ntrip = new NtripSettings();
                    _server._ntrip._mount_point = mount_point;
                    if(ctype.length() > 0)
                        _server._correction_type = ctype;

                    try 
                        {
                        // Field 11 is trimmed and parsed as an int; a blank or non-numeric value
                        // leaves the previous _gga unchanged.
                        int g = Integer.parseInt(coordinates[11].trim());
                        _server._ntrip._gga = g;
                        } 
                    catch (NumberFormatException e) 
                        {
                        }
                    
                    Intent intent = new Intent();
                    intent.putExtra("MOUNT_POINT", mount_point);
                    
                    setResult(RESULT_OK, intent);

                    finish();
                    finish();

                    }
                });
            }
        
        // Fields 2 to 16 go into their views in record order, with the computed distance between
        // country and latitude; any view missing from the inflated layout is skipped.
        textView = (TextView)row.findViewById(R.id.textSource);
        if(textView!=null)
            {
            textView.setText(coordinates[2]);
            }

        textView = (TextView)row.findViewById(R.id.textFormat);
        if(textView!=null)
            {
            textView.setText(coordinates[3]);
            }

        textView = (TextView)row.findViewById(R.id.textFormatMessages);
        if(textView!=null)
            {
            textView.setText(coordinates[4]);
            }

        textView = (TextView)row.findViewById(R.id.textCarrier);
        if(textView!=null)
            {
            textView.setText(coordinates[5]);
            }

        textView = (TextView)row.findViewById(R.id.textNavSystem);
        if(textView!=null)
            {
            textView.setText(coordinates[6]);
            }

        textView = (TextView)row.findViewById(R.id.textNetwork);
        if(textView!=null)
            {
            textView.setText(coordinates[7]);
            }

        textView = (TextView)row.findViewById(R.id.textCountry);
        if(textView!=null)
            {
            textView.setText(coordinates[8]);
            }

        textView = (TextView)row.findViewById(R.id.textDistance);
        if(textView!=null)
            {
            textView.setText(distance);
            }

        textView = (TextView)row.findViewById(R.id.textLatitude);
        if(textView!=null)
            {
            textView.setText(coordinates[9]);
            }

        textView = (TextView)row.findViewById(R.id.textLongitude);
        if(textView!=null)
            {
            textView.setText(coordinates[10]);
            }

        textView = (TextView)row.findViewById(R.id.textGGA);
        if(textView!=null)
            {
            textView.setText(coordinates[11]);
            }

        textView = (TextView)row.findViewById(R.id.textVRS);
        if(textView!=null)
            {
            textView.setText(coordinates[12]);
            }

        textView = (TextView)row.findViewById(R.id.textGenerator);
        if(textView!=null)
            {
            textView.setText(coordinates[13]);
            }

        textView = (TextView)row.findViewById(R.id.textCompression);
        if(textView!=null)
            {
            textView.setText(coordinates[14]);
            }

        textView = (TextView)row.findViewById(R.id.textAuthentication);
        if(textView!=null)
            {
            textView.setText(coordinates[15]);
            }

        textView = (TextView)row.findViewById(R.id.textFee);
        if(textView!=null)
            {
            textView.setText(coordinates[16]);
            }

        // These guards are needed because split may return only 17 or 18 fields.
        if(coordinates.length>17)
            {
            textView = (TextView)row.findViewById(R.id.textBitrate);
            if(textView!=null)
                {
                textView.setText(coordinates[17]);
                }
            }

        if(coordinates.length>18)
            {
            textView = (TextView)row.findViewById(R.id.textMisc);
            if(textView!=null)
                {
                textView.setText(coordinates[18]);
                }
            }
        
        return true;
        }
    
    /**
     * Sorts in place with Collections.sort, which is stable, so records with equal keys keep their
     * source table order; returns the same list.
     */
    public ArrayList sortLines(ArrayList lines)
        {
        if(lines.isEmpty()==false)
            {
            Collections.sort(lines);
            }        
        return lines;
        }
    
    /**
     * Rebuilds _lines from the raw text: splits on newlines and keeps only lines that start with
     * STR, dropping other record types such as CAS, NET and ENDSOURCETABLE. With no STR line it
     * returns without calling updateTable2, so the rows on screen stay as they were.
     */
    public void updateTable(String source_table)
        {
        _lines = new ArrayList();
        String []lines = source_table.split("\\\n");
        for(String line : lines)
            {
            if(line.indexOf("STR")==0)
                {
                _lines.add(new MountPointLine(line));
                }
            }

        if(_lines.size()==0)
            return;
        
        _lines = sortLines(_lines);

        updateTable2();
        }
    
    /**
     * Brings the TableLayout in line with _lines, whose first child is the header row. If the row
     * count differs from _lines.size(), the table is cleared and rebuilt with only the records
     * that updateRowWithMountPoint accepts; otherwise the existing rows are refilled in place.
     * Example: 10 records with 3 matching the filter give a header plus 3 rows, so the next call
     * sees 3 != 10 and rebuilds again; only a build that kept every record allows reuse.
     */
    public void updateTable2()
        {
        TableLayout table = (TableLayout) findViewById(R.id.tableSourceTable);
        if(table==null)
            return;
        
        if(table.getChildCount()-1 != _lines.size())
            {
            table.removeAllViews();

            // Dark and light themes use separate header and row layouts.
            boolean isBlack = isBlackTheme();
            
            LayoutInflater inflater = LayoutInflater.from(this);
            TableRow row = null;
            
            row = (TableRow)inflater.inflate(isBlack ? R.layout.source_table_row_header_dark : R.layout.source_table_row_header, null, false);
            table.addView(row);
            
            for(int i = 0; i < _lines.size(); ++i)
                {
                MountPointLine mountline = (MountPointLine) _lines.get(i);
                String line = mountline.line;

                if(isBlack)
                    row = (TableRow)inflater.inflate(R.layout.source_table_row_dark, null, false);
                else
                    row = (TableRow)inflater.inflate(R.layout.source_table_row, null, false);

                if( updateRowWithMountPoint(row, line))
                    {
                    table.addView(row);
                    }
                }
            }
        else
            {
            // Starts at 1 to skip the header; child i shows _lines element i - 1, which holds
            // because rows were added in list order and the counts match.
            for(int i = 1; i < table.getChildCount(); ++i)
                {
                TableRow row = (TableRow) table.getChildAt(i);
                
                MountPointLine mountline = (MountPointLine) _lines.get(i-1);
                String line = mountline.line;
                // rows rejected by the filter are hidden instead of keeping stale content
                if(updateRowWithMountPoint(row, line))
                    row.setVisibility(View.VISIBLE);
                else
                    row.setVisibility(View.GONE);
                }
            }
        }
    
    /**
     * Accepts a record when any of its fields contains _filterStr as a case-sensitive substring,
     * e.g. RTCM matches every record whose format field contains RTCM; with filter mode off or an
     * empty filter every record passes.
     */
    public boolean filter(String []lines)
        {
        if(_isSearchFilterMode == false)
            return true;
        
        if(_filterStr==null || _filterStr.length() == 0)
            return true;
        
        int index = 0;
        for(String line : lines)
            {
            index = line.indexOf(_filterStr);
            if(index != -1)
                return true;
            }
        
        return false;
        }
    
    /**
     * The layout is handed to the JavadActivity overload of onCreate; the table itself is filled
     * in onResume.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	    {
	    super.onCreate(savedInstanceState, R.layout.activity_source_table);
        }
    /**
     * Runs the full load on every resume: read the file named by SourceTableFile, take the current
     * position, build the table, then attach the search watcher. The position is set before
     * updateTable because distance sorting and the distance column read _cur_coordinate.
     */
    @Override
    public void onResume()
        {
        super.onResume();

        Intent intent = getIntent();
        
        // read from the source table file:
        _source_table_string = "";

        if(intent.hasExtra("SourceTableFile"))
            {
            String file_name = getIntent().getStringExtra("SourceTableFile");
            File file = new File(file_name);
            TextFile text_file = new TextFile();
            if(text_file.readTextFile(file))
                _source_table_string = text_file.getString();
            }
        
        ReceiverModel m = ReceiverModel.getInstance();
        UtilsEpoch curEpoch = m.getCurrentEpoch();
        if(curEpoch!=null)
            {
            ConvertAndFormat convert = ConvertAndFormat.getInstance();
            // A latitude/longitude fix is converted to the grid; otherwise an N/E/H fix is used
            // directly with the current coordinate system's id. With neither, or with no epoch,
            // _cur_coordinate keeps its earlier value.
            if(curEpoch.hasCoordinate)
                {
                Coordinate wgs84 = Coordinate.WGS84Coordinate(curEpoch.latitude, curEpoch.longitude, 0);
                _cur_coordinate = wgs84;
                convert.toCWSGrid(wgs84);
                }
            else if(curEpoch.hasNEH)
                {
                _cur_coordinate = new Coordinate(convert.getCWS().csid, curEpoch.n, curEpoch.e, curEpoch.h);
                }
            }
        
        updateFilterEditTextStatus();
        
        // Final reference so the anonymous handler and watcher can call back into this activity.
        final SourceTableActivity activity = this;
        
        // message 1 rebuilds the table from the source table string
        _update_table_handler = new Handler()
            {
            @Override
            public void handleMessage(Message msg)
                {
                switch (msg.what)
                    {
                    case 1:
                        {
                        activity.updateTable(_source_table_string);
                        break;
                        }
                    default:
                        break;
                    }
                }
            };

        // Initial build; later refreshes come from the watcher, the sort dialog or handler message
        // 1.
        updateTable(_source_table_string);
        
        TextView text = getFilterEditText();
        
        if(text!=null)
            {
            text.addTextChangedListener(new TextWatcher()
                {
                public void afterTextChanged(Editable s){}
                public void beforeTextChanged(CharSequence s, int start,int count, int after){}
                // Each keystroke updates _filterStr and reruns updateTable2 without reparsing or
                // sorting again.
                public void onTextChanged(CharSequence s, int start,int before, int count)
                    {
                    _filterStr = s.toString();
                    activity.updateTable2();
                    }
                });
            }
        }
    
    /**
     * Releases the handler reference; onResume creates a new one.
     */
    @Override
    public void closeActivity()
        {
        _update_table_handler = null;
        }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
        {
        return super.onCreateOptionsMenu(menu, R.menu.source_table);
        }
    
    public Dialog _sortDialog;
    public SortOnClickListener _sortClicker;
    
    /**
     * Handles taps on the sort dialog buttons: the Integer tag set in setupSortButtons is mapped
     * through indexToSortType and applied with setSortType. The dialog is then dismissed and
     * nulled, so the next showSortDialog builds a fresh one that highlights the new choice.
     */
    public class SortOnClickListener implements View.OnClickListener 
        {
        public SourceTableActivity _parent;
        
        public SortOnClickListener(SourceTableActivity parent)
            {
            _parent = parent;
            }

       @Override
       public void onClick(View view)
            {
            // setupSortButtons sets an Integer tag on every button it shows.
            int index = ((Integer)view.getTag()).intValue();         
            Sort type = indexToSortType(index);
            
            _parent.setSortType( type );
            
            if(_sortDialog != null)
                {
                _sortDialog.dismiss();
                _sortDialog = null;
                }
            }
       }

    /**
     * Decodes a signed button value: the magnitude picks the key (1 name, 2 distance, 3 country, 4
     * format) and a negative sign picks descending, e.g. -2 gives SORT_BY_DISTANCE_DOWN. Any other
     * value falls back to ascending name.
     */
    public static Sort    indexToSortType(int sort_index)
        {
        switch( sort_index )
            {
            case  1: return Sort.SORT_BY_NAME_UP;
            case -1: return Sort.SORT_BY_NAME_DOWN;
            case  2: return Sort.SORT_BY_DISTANCE_UP;
            case -2: return Sort.SORT_BY_DISTANCE_DOWN;
            case  3: return Sort.SORT_BY_COUNTRY_UP;
            case -3: return Sort.SORT_BY_COUNTRY_DOWN;
            case  4: return Sort.SORT_BY_FORMAT_UP;
            case -4: return Sort.SORT_BY_FORMAT_DOWN;
            default: return Sort.SORT_BY_NAME_UP;
            }
        }
    
    /**
     * Highlighted drawable for the button of the given sort, used by setCurSortImage.
     */
    public int selectedSortResource(Sort sort)
        {
        switch( sort )
            {
            case SORT_BY_NAME_UP: return R.drawable.sort_name_up_selected;
            case SORT_BY_NAME_DOWN: return R.drawable.sort_name_down_selected;
            case SORT_BY_DISTANCE_UP: return R.drawable.sort_distance_up_selected;
            case SORT_BY_DISTANCE_DOWN: return R.drawable.sort_distance_down_selected;
            case SORT_BY_COUNTRY_UP: return R.drawable.sort_country_up_selected;
            case SORT_BY_COUNTRY_DOWN: return R.drawable.sort_country_down_selected;
            case SORT_BY_FORMAT_UP: return R.drawable.sort_format_up_selected;
            case SORT_BY_FORMAT_DOWN: return R.drawable.sort_format_down_selected;

            default: return R.drawable.sort_name_up_selected;
            }
        }
    
    /**
     * Ascending items carry values 1 to 4 and descending ones -1 to -4, matching indexToSortType;
     * each call returns new objects, so marking one as selected does not affect later calls.
     */
    public SortImageButtonItem[] getSortUpImageButtonItems()
        {
        return new SortImageButtonItem[]
            {
            new SortImageButtonItem(R.string.string_name_sort, R.drawable.sort_name_up, 1),
            new SortImageButtonItem(R.string.string_distance_sort, R.drawable.sort_distance_up, 2),
            new SortImageButtonItem(R.string.string_country_sort, R.drawable.sort_country_up, 3),
            new SortImageButtonItem(R.string.string_format_sort, R.drawable.sort_format_up, 4)
            };
        }
    
    public SortImageButtonItem[] getSortDownImageButtonItems()
        {
        return new SortImageButtonItem[]
            {
            new SortImageButtonItem(R.string.string_name_sort, R.drawable.sort_name_down, -1),
            new SortImageButtonItem(R.string.string_distance_sort, R.drawable.sort_distance_down, -2),
            new SortImageButtonItem(R.string.string_country_sort, R.drawable.sort_country_down, -3),
            new SortImageButtonItem(R.string.string_format_sort, R.drawable.sort_format_down, -4)
            };
        }
    
    /**
     * Swaps in the selected drawable for the first item whose value maps to _sortType; the up and
     * down arrays are passed separately, and only one of them can contain the current sort.
     */
    public void setCurSortImage(SortImageButtonItem []buttonItems)
        {
        Sort curSort = _sortType;
        for(SortImageButtonItem item : buttonItems)
            {
            Sort sort = SourceTableActivity.indexToSortType(item.value);
            
            if(sort == curSort)
                {
                item.resource = selectedSortResource(sort);
                break;
                }
            }
        }
    
    /**
     * Sort opens the dialog, search toggles filter mode and the box, and refresh finishes with
     * REFRESH_SOURCE_TABLE set to true, leaving any new download to the activity that receives the
     * result.
     */
    @Override
    public boolean    onOptionsItemSelected(MenuItem item)
        {
        if(item.getItemId()==R.id.action_sort)
            {
            showSortDialog();
            return true;
            }
        
        if(item.getItemId()==R.id.action_search)
            {
            _isSearchFilterMode = !_isSearchFilterMode;
            updateFilterEditTextStatus();

            return true;
            }

        if(item.getItemId()==R.id.action_refresh)
            {
            Intent intent = new Intent();
            intent.putExtra("REFRESH_SOURCE_TABLE", true);
            setResult(RESULT_OK, intent);
            finish();
            
            return true;
            }

        return super.onOptionsItemSelected(item);
        }
    
    /**
     * A new click listener is made on each call, but the dialog is built only when _sortDialog is
     * null. A dialog closed without a choice is shown again as it was, whereas a choice nulls it
     * so its replacement shows the new sort.
     */
    public void showSortDialog()
        {
        _sortClicker = new SortOnClickListener(this);
        
        if(_sortDialog==null)
            {
            _sortDialog =  new Dialog(this, R.style.AppTheme)
                {
                @Override
                public void onCreate(Bundle savedInstanceState)
                    {
                    super.onCreate(savedInstanceState);
                    
                    _isRestored = false;
                    
                    setContentView(R.layout.activity_sort_2);
                    
                    setTitle(__("Sort by"));
                    
                    // The layout has seven label and button slots per direction while there are
                    // four sort keys, so setupSortButtons hides slots 4 to 6.
                    int[] text_res = new int[]{R.id.textName, R.id.textType, R.id.textSize, R.id.textTime
                                              ,R.id.textCS, R.id.textCode, R.id.textComment
                                              };
                    
                    //Buttons:
                    int[] up_res = new int[]{R.id.buttonSortNameUp, R.id.buttonSortTypeUp, R.id.buttonSortSizeUp, R.id.buttonSortTimeUp
                                            ,R.id.buttonSortCSUp, R.id.buttonSortCodeUp, R.id.buttonSortCommentUp
                                            };
                    
                    int[] down_res = new int[]{R.id.buttonSortNameDown, R.id.buttonSortTypeDown, R.id.buttonSortSizeDown, R.id.buttonSortTimeDown
                                              ,R.id.buttonSortCSDown, R.id.buttonSortCodeDown, R.id.buttonSortCommentDown
                                              };
                    
                    // Both directions share the same labels, so the second call sets the same text
                    // again.
                    setupSortButtons(up_res, text_res, getSortUpImageButtonItems());
                    setupSortButtons(down_res, text_res, getSortDownImageButtonItems());
                    }

                // Pairs slot i with item i: shows the item's drawable on an ImageButton or as a
                // left drawable on a Button, tags the view with its signed value for
                // SortOnClickListener, and hides any slot without an item. setCurSortImage runs
                // first so the current sort's button shows its selected drawable.
                public void setupSortButtons(int []button_res, int []text_res, SortImageButtonItem[] buttonItems)
                    {
                    setCurSortImage(buttonItems);
                    
                    for(int i=0; i<button_res.length; i++)
                        {
                        int button_resource = button_res[i];
                        TextView text = (TextView)findViewById(text_res[i]);
                        View view = findViewById(button_resource);
                        // Slots whose label or button is absent from the layout are skipped
                        // entirely.
                        if(view==null || text==null)
                            continue;
                        
                        if(i < buttonItems.length)
                            {
                            SortImageButtonItem buttonItem = buttonItems[i];
                            
                            if(view instanceof ImageButton)
                                {
                                ((ImageButton)view).setImageResource(buttonItem.resource);
                                }

                            else if(view instanceof Button)
                                {
                                ((Button)view).setCompoundDrawablesWithIntrinsicBounds(buttonItem.resource, 0, 0, 0);
                                }
                            
                            view.setOnClickListener(_sortClicker);
                            view.setTag(Integer.valueOf( buttonItem.value ));
                            
                            text.setText(buttonItem.text_resource);

                            view.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            }
                        else
                            {
                            view.setVisibility(View.GONE);
                            text.setVisibility(View.GONE);
                            }
                        }
                    }
                };
            }
        
        _sortDialog.show();
        
        }
    
    /**
     * Reparses the whole source table instead of sorting _lines again, then updateTable2 refills
     * the table; when the previous build kept every record, the existing rows are refilled in
     * place.
     */
    public void setSortType(Sort type)
        {
        _sortType = type;
        updateTable(_source_table_string);
        }
    
    }
