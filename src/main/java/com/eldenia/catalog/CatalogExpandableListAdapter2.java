/*
 * Feeds an ExpandableListView in which each group is a catalog and each group has one child: an
 * editable monospace text holding the current catalog's points as comma-separated, space-padded
 * lines. Points live in the Catalogs singleton. getChildView measures column widths from them and
 * setEditText prints them with those widths, while saveUpdatedPoints parses the edited text back
 * into points when editing ends and saves them. Expanding a group makes it the current catalog and
 * collapses the group expanded before. The plus button on a group header opens a dialog of catalog
 * actions, among them a find bar that highlights matches in the text, steps through them and
 * scrolls to the current one.
 */
package com.eldenia.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

public class CatalogExpandableListAdapter2 extends CatalogExpandableListAdapterBase
{
    /**
     * Position of the group expanded last, or -1 while none has been; onGroupExpanded reads it to
     * collapse that group, then replaces it.
     */
    public int previousExpandedGroup = -1;
    public JavadActivity _context;
    public ShowOnMapInterface _showOnMapInterface;
    public String _selected_catalog = null;
    public View _selected_group_view;

    /**
     * Only its name is used: each add generates the next name from the one used before, so names
     * continue across adds.
     */
    public CatalogPoint _newPoint = new CatalogPoint();
    /**
     * Column widths in characters for name, the three coordinates and code, in that order.
     * getChildView recomputes them and setEditText pads with them, so filling the text must come
     * after measuring. Description has no entry.
     */
    public int[] _widths = new int[5];

    public int _foundPosition = 0;
    /**
     * _foundIndex is the zero-based match shown in red; _foundCount is how many matches the last
     * non-empty query had.
     */
    public int _foundIndex = 0;
    public int _foundCount = 0;
    /**
     * The child view built last; startFindInCatalog looks up the find bar and edit text inside it.
     */
    public View _lastItemView;
    public View.OnClickListener _catalog_click_listener;
    public TextView.OnEditorActionListener _editorAction;
    public View.OnFocusChangeListener _focusChangeListener;

    /**
     * Find-bar views, set by startFindInCatalog and nulled by stopFindInCatalog; filter2 does
     * nothing while _editEdit or _textFind is null.
     */
    public View _layoutFind = null;
    public TextView _textFind = null;
    public EditText _editEdit = null;
    public EditText _editFind = null;
    public String _findText;
    /**
     * Text of the edit field when a find starts; saveUpdatedPoints and stopFindInCatalog use it in
     * place of the field's current text, then clear it.
     */
    public String _textBeforeFind;
    /**
     * Last view built for each group position, sized to the catalog list; setCatalogNames
     * reallocates it when the list changes.
     */
    public View[] _groupViews;
    public Handler _filterHandler;

    public CatalogExpandableListAdapter2(JavadActivity context, List<String> header_list,
                                 ShowOnMapInterface showOnMapInterface){
        super(header_list);
        this._context = context;
        _showOnMapInterface = showOnMapInterface;
        _groupViews = new View[header_list.size()];
        // Listeners are built once here and shared by every group and child view, which pass their
        // group position through view tags.
        createListeners();
        _filterHandler = new Handler();
    }

    public void createListeners() {
        _catalog_click_listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the group position stored as an Integer by getGroupView; a tag of
                // another type would throw here.
                int groupPosition = (Integer) v.getTag();
                String goupName = (String) getCatalogName(groupPosition);
                Catalogs catalogs = Catalogs.getInstance();

                _selected_group_view = null;
                if (_groupViews!=null &&
                        groupPosition>=0 &&
                        groupPosition<_groupViews.length)
                {
                    _selected_group_view = _groupViews[groupPosition];
                }
                // Kept in the field because the dialog's click handler runs later and reads the
                // name from there.
                _selected_catalog = goupName;
                if(goupName==null) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                // The title shows the singleton's _catalog_name, not goupName.
                builder.setTitle(String.format(_context.__("What to do with catalog %1$s?"),catalogs._catalog_name));
                boolean isInSelectMOde = catalogs._isInSelectMode;
                // When the clicked group is the current catalog, position 1 reads Edit Catalog
                // instead of Delete Catalog, and the handler acts on the same flag.
                boolean isThisCurrentCatalog = Catalogs.getInstance().getCurrentCatalogName().
                        equals(_selected_catalog);
                CharSequence[] cs = new CharSequence[]{
                        isInFind()?_context.__("Hide Find"):_context.__("Find"),
                        _context.__("Delete Catalog"),
                        _context.__("Show on map"),
                        _context.__("Import Points"),
                        _context.__("Export Points"),
                        _context.__("Select"),
                        _context.__("Close")
                        };
                if(isThisCurrentCatalog){
                    cs[1]= _context.__("Edit Catalog");
                }
                // Select mode shows a longer list, but the same switch below handles both lists by
                // position alone.
                builder.setItems(isInSelectMOde?
                                new CharSequence[]{
                                        _context.__("Find"),
                                        _context.__("Edit Catalog"),
                                        _context.__("Delete Catalog"),
                                        _context.__("Show on map"),
                                        _context.__("Import"),
                                        _context.__("Export"),
                                        _context.__("UnSelect"),
                                        _context.__("Select All"),
                                        _context.__("Clear Select"),
                                        _context.__("Invert Selection"),
                                        _context.__("Close")
                                } :
                                cs,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Catalogs catalogs = Catalogs.getInstance();
                                String goupName = _selected_catalog;
                                if(goupName==null) return;
                                boolean isInSelectMOde = catalogs._isInSelectMode;
                                // Only positions 0, 1, 3, 4 and 5 have a case; choosing any other
                                // item just closes the dialog.
                                switch (which) {
                                    case 0:
                                            if(isInFind()){
                                                stopFindInCatalog();
                                            }else {
                                                startFindInCatalog();
                                            }
                                        break;
                                    case 1:
                                        if(isThisCurrentCatalog){
                                            editCatalog(goupName);
                                        }else{
                                            deleteCatalog(goupName);
                                        }
                                        break;
                                    case 3:
                                        doImport(goupName);
                                        // Import changes the point list, so the views are rebuilt.
                                        notifyDataSetChanged();
                                        break;
                                    case 4:
                                        doExport(goupName);
                                        break;
                                    case 5:
                                        // Toggles select mode on the singleton and rebuilds the
                                        // views so they reflect it.
                                        catalogs._isInSelectMode = !isInSelectMOde;
                                        notifyDataSetChanged();
                                        break;
                                }
                            }
                        });
                builder.create().show();
            }
        };
        _editorAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Next commit the edited text. The tag is the group position as a Long,
                // as set in getChildView. Returning false lets the action's default handling run
                // too.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String newItemName = v.getText().toString();
                    int groupPosition = (int) ((Long) v.getTag()).longValue();
                    String groupName = (String) getCatalogName(groupPosition);
                    if(groupName!=null){
                        saveUpdatedPoints(groupName, newItemName);
                    }
                }
                return false;
            }
        };
        _focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus commits, so the text is parsed once when editing ends rather
                // than on every keystroke.
                if(hasFocus) return;
                if(v instanceof TextView) {
                    String newItemName = ((TextView)v).getText().toString();
                    int groupPosition = (int) ((Long) v.getTag()).longValue();
                    String groupName = (String) getCatalogName(groupPosition);
                    if(groupName!=null){
                        saveUpdatedPoints(groupName, newItemName);
                    }
                }
            }
        };
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding a group makes that catalog current in the singleton and refreshes the
        // activity, so the single child view then shows its points.
        String goupName = (String) getCatalogName(groupPosition);
        if(goupName==null) return;
        _selected_catalog = goupName;
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName(goupName);

        // The context must be a CatalogPointsActivity2; any other JavadActivity makes this cast
        // throw.
        CatalogPointsActivity2 a = (CatalogPointsActivity2) _context;
        a.doRefresh();
        ExpandableListView elv = (ExpandableListView) _context.findViewById(R.id.listView1);
        // only one group stays expanded: collapse the one opened before
        if(previousExpandedGroup != -1 &&
                groupPosition != previousExpandedGroup){
            elv.collapseGroup(previousExpandedGroup);
        }
        this.previousExpandedGroup = groupPosition;
    }

    @Override
    public void setCatalogNames(List<String> names) {
        _listDataHeader = names;
        // Reallocated to the new count, so cached views of old positions are dropped.
        _groupViews = new View[names.size()];
        this.notifyDataSetChanged();
    }


    @Override
    public String getSelectedCatalogName() {
        return _selected_catalog;
    }


    @Override
    public String getCatalogName(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return _listDataHeader.get(index);
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }

    /**
     * Replaces the current catalog's points with those parsed from the text, one point per line,
     * then marks the catalog changed and saves it; always returns true.
     */
    public boolean saveUpdatedPoints(String catalogName, String a_newPointNames){
        // During a find, the snapshot taken at its start wins over the passed text and is then
        // cleared, so it serves one save only.
        if(_textBeforeFind!=null){
            a_newPointNames = _textBeforeFind;
        }
        _textBeforeFind = null;

        String newPointNames = a_newPointNames;
        int lineFrom;
        int lineTo;
        Catalogs catalogs = Catalogs.getInstance();
        ConvertAndFormat cws = catalogs.getCatalogConvertAndFormat();
        List<CatalogPoint> updatedPoints = catalogs.getCatalogPoints();
        // The singleton's list is cleared in place and refilled below.
        updatedPoints.clear();
        // Each pass takes one line up to the next newline or the end; a trailing newline ends the
        // loop because lineFrom then equals the length. Example: "A,1,2,3\nB" gives "A,1,2,3" and
        // "B"; the second has fewer than four fields and is dropped.
        for(lineFrom=0; lineFrom<newPointNames.length(); lineFrom=lineTo+1){
            lineTo = newPointNames.indexOf('\n',lineFrom);
            if(lineTo==-1)
                lineTo = newPointNames.length();
            String pointName = newPointNames.substring(lineFrom, lineTo);
            CatalogPoint cp = parseCatalogPointLine(pointName, cws);
            if(cp!=null){
                updatedPoints.add(cp);
            }
        }
        // Set whether or not any line parsed, so the save below runs even when the result is an
        // empty catalog.
        catalogs._isChanged = true;
        saveCatalogPoints();
        return true;
    }

    /**
     * Saves any pending edit, then opens the point screen for a new point under a generated name,
     * with request code 163, distinct from the 162 of editCatalog.
     */
    public void doAddPoint(){
        saveCatalogPoints();
        Catalogs catalogs = Catalogs.getInstance();
        _newPoint.name = catalogs.generateNextPointName(_newPoint.name);
        Intent intent = new Intent(_context, CatalogPointActivity.class);
        intent.putExtra("PointName", _newPoint.name);
        intent.putExtra("PointType", "catalog");
        intent.putExtra("IsNewPoint", true);
        _context.startActivityForResult(intent, 163);
    }

    public void doImport(String catalogName){
        CatalogPointsActivity2 a = (CatalogPointsActivity2) _context;
        a.importCatalogPoints(catalogName);
    }

    public void doExport(String catalogName){
        CatalogPointsActivity2 a = (CatalogPointsActivity2) _context;
        a.startExportCatalog2(catalogName);
    }

    /**
     * Splits on commas and trims each field. Four or more fields give a name, three coordinate
     * strings in the catalog's coordinate system, then an optional code and description; fields
     * past the sixth are ignored. Example: " P7 , 10.5, 20.25, 3 ,TR" gives name P7, a coordinate
     * from 10.5, 20.25 and 3, code TR and an empty description.
     */
    public CatalogPoint parseCatalogPointLine(String fields, ConvertAndFormat cws){
        String[] sa = fields.split("\\,");
        for(int i=0; i< sa.length; i++){
            sa[i] = sa[i].trim();
        }
        // String.split drops trailing empty fields, and a comma inside a field splits it; fewer
        // than four fields, as on a blank line, give null, so the caller skips the line.
        if(sa.length>=4) {
            CatalogPoint cp = new CatalogPoint();
            cp.name = sa[0];
            String[] coordinates = new String[]{sa[1], sa[2], sa[3]};
            // Parsed with the coordinate system id of the catalog's own settings.
            Coordinate c = cws.stringsToCoordinate(coordinates,
                    cws.getCWS().csid);
            cws.toWGS84(c.clone());
            cp.setCoordinates(c);
            cp.setCode(sa.length>4? sa[4]:"");
            cp.setDescription(sa.length>5? sa[5]:"");
            return cp;
        }else{
            return null;
        }
    }

    /**
     * Deletes through the singleton, then has the activity rebuild its list data; returns the
     * singleton's result, or false for a null name.
     */
    public boolean deleteCatalog(String a_catalogName){
        if(a_catalogName==null) return false;
        Catalogs catalogs = Catalogs.getInstance();
        boolean b = catalogs.deleteCatalog(a_catalogName);
        CatalogPointsActivity2 a = (CatalogPointsActivity2) _context;
        a.prepareListData();
        return b;
    }

    /**
     * Opens the catalog info screen with request code 162.
     */
    public boolean editCatalog(String a_catalogName){
        if(a_catalogName==null) return false;
        Intent i = new Intent(_context, CatalogInfoActivity.class);
        i.putExtra("Catalog",a_catalogName);
        _context.startActivityForResult(i, 162);
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String goupName = (String) getCatalogName(groupPosition);
        Catalogs catalogs = Catalogs.getInstance();
        // The second header label shows the catalog's coordinate system guid in parentheses.
        String guid = "("+catalogs.getCSIDForCatalog(goupName).guid + ")";
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.catalog_list_group, null);
        }
        // Caches the view for the dialog's _selected_group_view; positions beyond the array, which
        // is sized when names are set, are not cached.
        if(groupPosition<_groupViews.length) {
            _groupViews[groupPosition] = convertView;
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        TextView lblListHeader2 = (TextView) convertView
                .findViewById(R.id.lblListHeader2);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(goupName);
        lblListHeader2.setText(guid);

        Button but = (Button) convertView.findViewById(R.id.buttonPlus);
        if(but!=null){
            // Not focusable, so the button does not take focus away from the row, which keeps
            // handling its own clicks for expansion.
            but.setFocusable(false);
            // The position travels in the tag so that one shared listener serves every group.
            but.setTag(groupPosition);
            but.setOnClickListener(_catalog_click_listener);
        }

        View buttonAddPoint = convertView.findViewById(R.id.buttonAddPointFab);
        if(buttonAddPoint!=null) {
            Catalogs c = Catalogs.getInstance();
            goupName.equals(c._catalog_name);
            // The add-point button appears only on the expanded group.
            buttonAddPoint.setVisibility(isExpanded?View.VISIBLE:View.GONE);
            buttonAddPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAddPoint();
                }
            });
        }
        _foundPosition = 0;
        return convertView;
    }

    /**
     * Builds the one child of a group: a monospace column header, the edit text of all points and
     * the find bar, measuring column widths from the current points on every call.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        TextView.OnFocusChangeListener focusChangeListener = _focusChangeListener;
        String addingString = _context.__("+ Add new control point");
        String goupName = (String) getCatalogName(groupPosition);
        Catalogs catalogs = Catalogs.getInstance();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.catalog_list_item2, null);
        }
        // Remembered so startFindInCatalog can find this view's find bar.
        _lastItemView=convertView;
        ConvertAndFormat cws = catalogs.getCatalogConvertAndFormat();
        TextView textHeader = (TextView) convertView.findViewById(R.id.textEditHeader);
        textHeader.setTypeface(Typeface.MONOSPACE);
        String[] headerFields = new String[]{"Name", "Northing","Easting","Height","Code", "Description"};
        // The three coordinate column names come from the catalog's coordinate system and replace
        // Northing, Easting and Height.
        String[] coords = cws.getCWSLongCoordinateNames();
        headerFields[1] = coords[0];
        headerFields[2] = coords[1];
        headerFields[3] = coords[2];

        // Each width starts at its header label's length and grows to the longest value in that
        // column. Example: Name gives 4; points Base1 and P2 raise it to 5.
        for(int li=0; li<_widths.length; li++){
            _widths[li] = headerFields[li].length();
        }
        for(CatalogPoint cp: catalogs.getCatalogPoints()){
            if(cp.name!=null && cp.name.length()>_widths[0]){
                _widths[0] = cp.name.length();
            }
            coords = cws.coordinateToStrings(cp.getCoordinate());
            if(coords[0]!=null && coords[0].length()>  _widths[1]){
                _widths[1] = coords[0].length();
            }
            if(coords[1]!=null && coords[1].length()>  _widths[2]){
                _widths[2] = coords[1].length();
            }
            if(coords[2]!=null && coords[2].length()>  _widths[3]){
                _widths[3] = coords[2].length();
            }
            if(cp.getCode()!=null && cp.getCode().length()>  _widths[4]){
                _widths[4] = cp.getCode().length();
            }
        }
        EditText edit = (EditText) convertView.findViewById(R.id.editEdit);
        edit.setTypeface(Typeface.MONOSPACE);
        TextView textFind = (TextView) convertView.findViewById(R.id.textFind);
        // Filled after the widths above, so the columns use them.
        setEditText(edit);
        // Stored as a Long because both shared listeners unbox the tag as a Long.
        edit.setTag(Long.valueOf(groupPosition));
        edit.setMinLines(10);
        // The search key is consumed here and does nothing else; other actions return false.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                }
                return handled;
            }
        });
        edit.setOnFocusChangeListener(focusChangeListener);
        String header = "";
        // Every header field but the last gets a comma, then those with a width are padded until
        // longer than 1.3 times it. Example: width 5 gives a limit of 6.5, so "Name," grows from 5
        // to 7 characters; Description is not padded.
        for(int li=0; li< headerFields.length; li++) {
            headerFields[li]+= (li!=headerFields.length-1?",":"");
            if(li<_widths.length) {
                while (headerFields[li].length() <= 1.3*_widths[li]) {
                    headerFields[li] += " ";
                }
            }
            header+=headerFields[li];
        }
        textHeader.setText(header);
        EditText editFind = (EditText) convertView.findViewById(R.id.editFind) ;
        if(editFind!=null) {
            // Every change to the query reruns the highlight from the first match.
            editFind.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    CatalogExpandableListAdapter2.this.filter(s);
                }
            });
        }
        Button buttonUp = (Button) convertView.findViewById(R.id.buttonUp);
        if(buttonUp!=null){
            buttonUp.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    findPrev();
                }
            });
        }
        Button buttonDown = (Button) convertView.findViewById(R.id.buttonDown);
        if(buttonDown!=null){
            buttonDown.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    findNext();
                }
            });
        }
        return convertView;
    }

    /**
     * Starts a new query, so the current match goes back to the first one.
     */
    public void filter(CharSequence s){
        final String findText = s.toString();
        _foundIndex = 0;
        _foundPosition = -1;
        filter2(findText);
    }

    public void filter2(final String findText){
        // Stored before the checks so that findPrev and findNext can reapply it; with no active
        // find the views are null and nothing else happens.
        _findText = findText;
        if(_editEdit==null) return;
        if(_textFind==null) return;
        String fullText = _editEdit.getText().toString();
        filterText(_editEdit,_textFind, fullText, findText);
    }

    /**
     * With an empty query the plain text is put back, which drops any highlight; otherwise matches
     * are counted and highlighted, and the field is scrolled to the current one.
     */
    public void filterText(EditText editText, TextView foundTextView, String fullText, final String a_newText){
        CharSequence cs;
        if(a_newText==null ||a_newText.length()<=0) {
            cs = fullText;
            editText.setText(cs);
        }else{
            _foundCount = 0;
            Spannable spanText = new SpannableString(fullText);
            int start = 0;
            int total_fonds = 0;
            int max_lines=0;
            while(start<fullText.length()) {
                // Matches do not overlap, because the next search starts at the end of this one.
                // Example: in "aaa" the query "aa" matches once, at 0.
                int a = fullText.indexOf(a_newText, start);
                if(a < 0) break;
                int end = a + a_newText.length();

                // at most 500 matches get highlighted, the current one in red
                if(total_fonds<500) {
                    spanText.setSpan(
                        new ForegroundColorSpan(
                                _foundIndex ==_foundCount ? 0xffff0000:0xff00ff00),
                        a, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    total_fonds++;
                }
                // max_lines holds the character offset of the current match. If _foundIndex is
                // past the last match it stays 0, and the scroll goes to the top.
                if(_foundIndex ==_foundCount){
                    max_lines = a;
                }
                _foundCount+=1;
                start=end;
            }
            // count the lines before the current match to scroll to it
            int line_no = 0;
            int pos;
            for(pos=0; pos<max_lines; ){
                pos = fullText.indexOf('\n',pos);
                if(pos>=0&&pos<max_lines){
                    pos++;
                    line_no++;
                }else{
                    break;
                }
            }
            editText.setText(spanText);
            final int scrollLine = line_no;
            // Posted so the scroll runs after the new text has been laid out and getLineTop
            // reflects it.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = _editEdit.getLayout();
                    int scrollY = layout.getLineTop(scrollLine);
                    _editEdit.scrollTo(0, scrollY);
                }
            });
            if(foundTextView!=null) {
                // _foundCount counts every match, including those past the 500 highlighted.
                String resultStr = _foundCount > 0 ? String.format(_context.__("Found %d times"), _foundCount) :
                        _context.__("Text Not Found");
                foundTextView.setText(resultStr);
            }
        }
    }

    /**
     * Steps back one match and reruns the highlight; at the first match it does nothing.
     */
    public void findPrev(){
        if(_foundIndex >0){
            _foundIndex -=1;
            _foundPosition = -1;
            if(_findText!=null) filter2(_findText);
            if(_editEdit!=null) {
                if(_foundPosition >=0 && _foundPosition <_editEdit.getText().length()) {
                    _editEdit.requestFocus();
                    _editEdit.setSelection(_foundPosition);
                }
            }
        }
    }

    public void findNext(){
        // The index may reach _foundCount, one past the last match; then no match is red and the
        // field scrolls to the top.
        if(_foundIndex <_foundCount){
            _foundIndex +=1;
            _foundPosition = -1;
            if(_findText!=null) filter2(_findText);
            if(_editEdit!=null) {
                if(_foundPosition >=0 && _foundPosition <_editEdit.getText().length()) {
                    _editEdit.requestFocus();
                    _editEdit.setSelection(_foundPosition);
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int itemIndex) {
        return 1;
    }

    @Override
    public void saveCatalogPoints(){
        Catalogs catalogs = Catalogs.getInstance();
        if(catalogs._isChanged){
            catalogs.saveCatalogPoints();
        }
    }

    public boolean isInFind(){
        // A find is active exactly when the find bar exists and is visible.
        return (_layoutFind!=null?_layoutFind.getVisibility():View.GONE)==View.VISIBLE;
    }

    @Override
    public void pointAdded(){
        EditText editText = (EditText)_context.findViewById(R.id.editEdit);
        TextView textFind = (TextView)_context.findViewById(R.id.textFind);
        if(editText==null || textFind==null) return;
        setEditText(editText);
    }

    public void setEditText(EditText editText){
        // Without a selected catalog the field is left unchanged.
        if(_selected_catalog==null) return;
        Catalogs catalogs = Catalogs.getInstance();
        ConvertAndFormat cws = catalogs.getCatalogConvertAndFormat();
        StringBuffer ssb = new StringBuffer();
        // Writes one line per point: name, three coordinates, code and the point's comment,
        // separated by commas, each but the last padded until longer than its width. Example:
        // width 5 turns "P2," into "P2," plus three spaces, 6 characters.
        for(CatalogPoint p1: catalogs.getCatalogPoints()){
            String[] coords = cws.coordinateToStrings(p1.getCoordinate());
            String piece = p1.name + ",";
            while(piece.length()<=_widths[0]) piece+=" ";
            ssb.append(piece);
            coords[0]+=",";
            while (coords[0].length()<= _widths[1]) coords[0]+=" ";
            ssb.append(coords[0]);
            coords[1]+=",";
            while (coords[1].length()<= _widths[2]) coords[1]+=" ";
            ssb.append(coords[1]);
            coords[2]+=",";
            while (coords[2].length()<= _widths[3]) coords[2]+=" ";
            ssb.append(coords[2]);
            piece = p1.getCode()+",";
            while(piece.length()<= _widths[4])piece+=" ";
            ssb.append(piece);
            ssb.append(p1.getComment());
            ssb.append("\n");
        }
        editText.setText(ssb.toString());
    }

    /**
     * SHOW_IMPLICIT asks for the soft keyboard without forcing it.
     */
    public void showKeyboard(EditText et) {
        if (_context==null) return;
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Looks up the find bar and edit text inside the last child view and returns early if any is
     * missing; the bar then stays hidden, so isInFind stays false.
     */
    public void startFindInCatalog(){
        _layoutFind = (_lastItemView!=null?_lastItemView.findViewById(R.id.layoutFind):null);
        if(_layoutFind==null) return;
        _editEdit = (_lastItemView!=null?(EditText)_lastItemView.findViewById(R.id.editEdit):null);
        if(_editEdit==null)return;
        _textFind = (TextView)_layoutFind.findViewById(R.id.textFind);
        if(_editEdit==null)return;
        _editFind = (EditText) _layoutFind.findViewById(R.id.editFind);
        if(_editFind == null) return;
        // Snapshot of the points text, used instead of the field's text by the next save or stop.
        _textBeforeFind = _editEdit.getText().toString();
        _layoutFind.setVisibility(View.VISIBLE);
        _editFind.setText("");
        showKeyboard(_editEdit);
        _editFind.requestFocus();
    }

    /**
     * Hides the bar and puts back the text from the start of the find, which drops the highlight
     * and any edits typed meanwhile. It then forgets the find views and rebuilds the list.
     */
    public void stopFindInCatalog(){
        if(_layoutFind==null) return;
        _layoutFind.setVisibility(View.GONE);
        if(_editEdit!=null){
            if(_textBeforeFind!=null){
                _editEdit.setText(_textBeforeFind);
            }
        }
        _textBeforeFind=null;
        _layoutFind = null;
        _editEdit = null;
        _editFind = null;
        _textFind = null;
        notifyDataSetChanged();
    }
}
