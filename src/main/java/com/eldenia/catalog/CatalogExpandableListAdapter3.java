/*
 * Drives an expandable list in which each group is a catalog and each child row is a point from
 * the shared Catalogs singleton, with popup dialogs for catalog and point actions. getGroupView
 * and getChildView bind the rows and attach the listeners built in createListeners. Each child row
 * carries a Long tag with the group position in the upper 32 bits and the child position in the
 * lower bits. getCatalogNameForLong, getCatalogPoint and saveUpdatedPoint decode that tag.
 * Expanding a group makes it the current catalog, collapses the group expanded before it and
 * refreshes the host CatalogPointsActivity2, which this adapter casts _context to.
 */
package com.eldenia.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

/**
 * Adapter variant that binds the catalog_list_item3 child layout and keeps select mode and the
 * selected flags in Catalogs, so they survive row recycling.
 */
public class CatalogExpandableListAdapter3 extends CatalogExpandableListAdapter {
    /**
     * Confirmation title for deletion, built when the point dialog opens and passed to
     * askDeleteSelectedCatalogPoints when Delete is chosen.
     */
    public String _deletedSelectedTitle = "";
    /**
     * Confirmation title for add-to-job; in select mode it is only rebuilt when a job target
     * exists.
     */
    public String _addToJobSelectedTitle = "";
    public CatalogExpandableListAdapter3(JavadActivity context, List listDataHeader, ShowOnMapInterface showOnMapInterface) {
        super(context, listDataHeader, showOnMapInterface);
    }
    @Override
    public void OnLastPointEnded(String catalogName) {
        // Each time the last point ends, one new point is appended to the named catalog.
        doAdd(catalogName);
    }
    /**
     * Renames the point to the next free name and appends it to the shared point list, then
     * rebinds the rows.
     */
    public void addToEnd(String catalogName, CatalogPoint point) {
        Catalogs catalogs = Catalogs.getInstance();
        point.name = catalogs.generateNextPointName(point.name);
        catalogs.getCatalogPoints().add(point);
        notifyDataSetChanged();
    }
    @Override
    public void createListeners() {
        // The parent runs first, so the three listeners assigned below replace whatever it set for
        // these fields.
        super.createListeners();
        _catalog_click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the catalog name that getGroupView put on buttonPlus.
                String catalogName = (String) v.getTag();
                if (catalogName == null) return;

                _selected_catalog = catalogName;

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);

                builder.setTitle(
                        String.format(_context.__("What to do with catalog %1$s?"), catalogName)
                );
                Catalogs catalogs = Catalogs.getInstance();
                String currentCatalogName = catalogs.getCurrentCatalogName();
                // Captured once here and read later by the item handler, so the menu text and the
                // action chosen always agree.
                boolean isCurrentCatalog = currentCatalogName.equals(_selected_catalog);

                // Popup menu items...
                CharSequence items[] = new CharSequence[]{
                        _context.__("Delete Catalog"),
                        _context.__("Show on map"),
                        _context.__("Import"),
                        _context.__("Export"),
                        _context.__("Close")
                };

                if (isCurrentCatalog) {
                    // For the current catalog the first entry becomes Edit; case 0 below tests the
                    // same flag, so the current catalog is edited rather than deleted.
                    items[0] = _context.__("Edit Catalog");
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Catalogs catalogs = Catalogs.getInstance();

                        if (_selected_catalog != null) {
                            boolean _inSelectMode = catalogs._isInSelectMode;
                            // Cases follow the order of items; index 4 (Close) has no case, so
                            // choosing it only dismisses the dialog.
                            switch (which) {
                                case 0:
                                    if (isCurrentCatalog) {
                                        editCatalog(_selected_catalog);
                                    } else {
                                        deleteCatalog(_selected_catalog);
                                    }
                                    break;
                                case 1:
                                    showOnMapControlPoint(_selected_point_position);
                                    break;
                                case 2:
                                    doImport(_selected_catalog);
                                    notifyDataSetChanged();
                                    break;
                                case 3:
                                    doExport(_selected_catalog);
                                    break;
                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        };
        _item_click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packed group/child tag that getChildView set on the row's action button.
                Long tag = (Long) v.getTag();

                // Stored so the nested dialog handler can decode the same point after this method
                // returns.
                _selected_point_position = tag;
                String selected_catalog_name = getCatalogNameForLong(tag);
                final CatalogPoint point = getCatalogPoint(tag);
                if (point != null && selected_catalog_name != null) {
                    String title = "";

                    int selected = 0, total = 0;

                    Catalogs catalogs = Catalogs.getInstance();
                    boolean _inSelectMode = catalogs._isInSelectMode;
                    String deleteCaption;
                    String addToJobCaption;
                    boolean addToJobEnabled;

                    // Counts over the whole shared point list; with 10 points and 3 selected, the
                    // title reads "What to do with selected 3 points (of 10)?".
                    if (_inSelectMode) {
                        for(CatalogPoint _point : (List<CatalogPoint>) catalogs.getCatalogPoints()) {
                            ++total;
                            if(_point.isSelected()) ++selected;
                        }

                        title = String.format(_context.__("What to do with selected %1$d points (of %2$d)?"), selected, total);
                        deleteCaption = String.format(_context.__("Delete %1$d selected points (of %2$d)"), selected, total);
                        _deletedSelectedTitle = String.format(_context.__("Do you want to delete %1$d selected points (of %2$d)"), selected, total);
                        // The add-to-job target is the static CatalogPointsActivity2._add_to_job;
                        // while it is null the caption stays empty.
                        addToJobEnabled = CatalogPointsActivity2._add_to_job != null;
                        addToJobCaption = "";
                        if(addToJobEnabled) {
                            addToJobCaption = String.format(_context.__("Add to job %1$s %2$d selected points (of %3$d)"), CatalogPointsActivity2._add_to_job.getCurrentJobName(), selected, total);
                            _addToJobSelectedTitle = String.format(_context.__("Do you want to add to job %1$d selected points (of %2$d)"), selected, total);
                        }
                    } else {
                        title = String.format(_context.__("What to do with point %1$s?"), point.name);
                        deleteCaption = String.format(_context.__("Delete point %1$s"), point.name);
                        _deletedSelectedTitle = String.format(_context.__("Do you want to delete point %1$s"), point.name);
                        _addToJobSelectedTitle = String.format(_context.__("Do you want to add to job point %1$s"), point.name);
                        addToJobEnabled = CatalogPointsActivity2._add_to_job != null;
                        addToJobCaption = "";
                        if(addToJobEnabled) {
                            addToJobCaption = String.format(_context.__("Add point %1$s to job %2$s"), point.name, CatalogPointsActivity2._add_to_job.getCurrentJobName());
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);

                    builder.setTitle(title);

                    // Popup menu items...
                    CharSequence items[] = new CharSequence[] {
                            _context.__("Show on map"),
                            _context.__("Import"),
                            _context.__("Export"),
                            deleteCaption,
                            addToJobCaption,
                            _context.__("Close")
                    };
                    // Cases follow the order of items, so Delete is index 3 and Add to job is
                    // index 4; index 5 (Close) has no case.
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String catalogName;
                            // The catalog name is decoded again from the saved tag at click time
                            // rather than reused from the outer method.
                            catalogName = getCatalogNameForLong(_selected_point_position);
                            Catalogs currentCatalogs = catalogs;

                            if (currentCatalogs != null) {
                                // Select mode is read again at click time and decides whether the
                                // batch or the single-point variant runs.
                                boolean _inSelectMode = currentCatalogs._isInSelectMode;

                                switch (which) {
                                    case 0:
                                        showOnMapControlPoint(_selected_point_position);
                                        break;
                                    case 1:
                                        doImport(catalogName);
                                        break;
                                    case 2:
                                        doExport(catalogName);
                                        break;
                                    case 3:
                                        if(_inSelectMode) {
                                            // The title was built from the selection counts taken
                                            // when the dialog opened.
                                            askDeleteSelectedCatalogPoints(_deletedSelectedTitle);
                                        } else askDeleteCatalogPoint(_selected_point_position);
                                        break;
                                    case 4:
                                        if(_inSelectMode) {
                                            askAddToJobSelectedCatalogPoints(_addToJobSelectedTitle);
                                        } else askAddToJobCatalogPoint(_selected_point_position);
                                        break;
                                }
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        };
        _checkBox_onClick_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                CheckBox cb = (CheckBox) v;
                Long tag = (Long) v.getTag();
                CatalogPoint point = getCatalogPoint(tag);
                if(point != null) {
                    // The model flag is flipped and then copied back onto the checkbox, so the box
                    // always shows the stored state rather than only the widget's own toggle.
                    point.setSelected(!point.isSelected());
                    cb.setChecked(point.isSelected());
                }
            }
        };
    }
    @Override
    public boolean deleteCatalog(String catalogName){
        // A null name returns false before touching Catalogs.
        if(catalogName == null) return false;
        boolean deleted = Catalogs.getInstance().deleteCatalog(catalogName);
        ((CatalogPointsActivity2)_context).prepareListData();
        return deleted;
    }
    public void doAdd(String catalogName) {
        Catalogs catalogs = Catalogs.getInstance();
        // The name is advanced here, and addToEnd advances it once more before appending.
        _newPoint.name = catalogs.generateNextPointName(_newPoint.name);

        // A point without coordinates gets a zero position in the catalog's coordinate system
        if(_newPoint.getCoordinate() == null) {
            Coordinate coordinate = new Coordinate();
            Coordinate _coordinate = new Coordinate();

            // The zero position is tagged with the csid of the catalog's ConvertAndFormat working
            // system.
            coordinate.csid = Catalogs.getInstance().getCatalogConvertAndFormat().getCWS().csid;

            coordinate.setN(0.0);
            coordinate.setE(0.0);
            coordinate.setH(0.0);
            _newPoint.setCoordinates(coordinate);
        }

        addToEnd(catalogName, _newPoint);

        notifyDataSetChanged();
        // Marks unsaved changes for isPointsChanged.
        setIsPointsChanged(true);
    }
    public void doAddPoint() {
        // Pending point edits are saved before the point editor opens.
        saveCatalogPoints();
        Catalogs catalogs = Catalogs.getInstance();
        _newPoint.name = catalogs.generateNextPointName(_newPoint.name);
        String selectedCatalogName = catalogs.getCurrentCatalogName();
        final Intent intent = new Intent(_context, CatalogPointActivity.class);
        // The editor receives only the proposed name and the new-point flag; its result returns to
        // the host activity with request code 163.
        intent.putExtra("PointName", _newPoint.name);
        intent.putExtra("PointType", "catalog");
        intent.putExtra("IsNewPoint", true);
        // request code for adding a new point
        _context.startActivityForResult(intent, 163);
    }
    /**
     * Opens CatalogInfoActivity for the named catalog and returns true once it is launched, or
     * false for a null name.
     */
    public boolean editCatalog(String catalogName){
        if(catalogName == null) return false;
        Intent intent = new Intent(_context, CatalogInfoActivity.class);
        intent.putExtra("Catalog", catalogName);
        // request code for editing the catalog
        _context.startActivityForResult(intent, 162);
        return true;
    }
    @Override
    public String getCatalogNameForLong(Long tag) {
        if(tag == null) return null;
        // Arithmetic shift keeps the upper 32 bits; for group 2 and child 5 the tag is 8589934597,
        // and shifting it by 32 gives 2.
        int group_pos = (int)(tag >> 32);
        return getCatalogName(group_pos);
    }
    @Override
    public CatalogPoint getCatalogPoint(Long tag) {
        if(tag == null) return null;
        // Narrowing to int keeps the lower 32 bits, so tag 8589934597 gives position 5.
        int position = (int) (long) tag;
        String selected_catalog_name = getCatalogNameForLong(tag);
        List points = Catalogs.getInstance().getCatalogPoints();
        // The position indexes the single shared point list; a null tag, a null list or a position
        // past its end gives null.
        if(points != null && position < points.size())
            return (CatalogPoint) points.get(position);
        return null;
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String addNewStr = _context.__("+ Add new control point");

        // Inflation only happens when no recycled row is supplied; a recycled row is rebound in
        // full below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.catalog_list_item3, null);
        }
        Catalogs catalogs = Catalogs.getInstance();

        CatalogPoint sel_cp = (CatalogPoint) getChild(groupPosition, childPosition);

        String name = "";
        String[] strXYZ = {"", "", ""};
        String[] strNEU = {"", "", ""};
        String code = "";
        String description = "";
        boolean selected = false;

        // A null child still binds, with blank texts and an unchecked box.
        if (sel_cp == null) {
            name = "";
            code = "";
            description = "";
            selected = false;
        } else {
            ConvertAndFormat convertAndFormat = catalogs.getCatalogConvertAndFormat();

            Coordinate coordinate = sel_cp.getCoordinate();
            // The point's coordinate is cloned, so the stored point's own coordinate is not handed
            // to the formatter.
            coordinate = coordinate.clone();

            // Indexes 0, 1 and 2 of the result fill the north, east and up fields.
            strXYZ = convertAndFormat.coordinateToStrings(coordinate);
            strNEU = convertAndFormat.getShortCoordinateNamesForCS(coordinate.csid);

            name = sel_cp.name;
            code = sel_cp.getCode();
            description = sel_cp.getComment();
            selected = sel_cp.selected;
        }
        // group position in the upper bits, child position in the lower bits
        final Long tag = ((long)groupPosition << 32) | (childPosition & 0xFFFFFFFL);
        CheckBox cb = (CheckBox) convertView
                .findViewById(R.id.checkbox);
        if(cb != null) {
            // The checkbox is shown only in select mode; it is hidden with GONE, which also frees
            // its space.
            cb.setVisibility(catalogs._isInSelectMode ? View.VISIBLE : View.GONE);
            cb.setChecked(selected);
            cb.setTag(tag);
            // Every row shares one listener, which finds its point through the tag.
            cb.setOnClickListener(_checkBox_onClick_listener);
        }
        ImageButton btnAction = (ImageButton) convertView.findViewById(R.id.buttonAction);
        if(btnAction != null) {
                btnAction.setTag( tag );
                btnAction.setOnClickListener( _item_click_listener );
        }
        TextView editField = (TextView) convertView.findViewById(R.id.editPointName);
        editField.setText(name);

        TextView editFieldX = (TextView) convertView.findViewById(R.id.editPointNorth);
        editFieldX.setText(strXYZ[0]);

        TextView editFieldY = (TextView) convertView.findViewById(R.id.editPointEast);
        editFieldY.setText(strXYZ[1]);

        TextView editFieldZ = (TextView) convertView.findViewById(R.id.editPointUp);
        editFieldZ.setText(strXYZ[2]);

        TextView editFieldCode = (TextView) convertView.findViewById(R.id.editPointCode);
        editFieldCode.setText(code);

        TextView editFieldDescription = (TextView) convertView.findViewById(R.id.editPointDescription);
        editFieldDescription.setText(description);

        Catalogs.getInstance().getCatalogConvertAndFormat().isGeographicalCS();

        editField.setText(name);
        // Empty filter arrays clear any input filters left on a recycled row.
        editFieldX.setFilters(new InputFilter[] {});
        editFieldY.setFilters(new InputFilter[] {});
        editFieldZ.setFilters(new InputFilter[] {});

        editFieldX.setText((strXYZ.length > 0) ? strXYZ[0] : "");
        editFieldY.setText((strXYZ.length >= 1) ? strXYZ[1] : "");
        editFieldZ.setText((strXYZ.length >= 2) ? strXYZ[2] : "");

        // Each field carries the same packed tag, so any field handler can decode its point.
        editField.setTag(tag);
        editFieldX.setTag(tag);
        editFieldY.setTag(tag);
        editFieldZ.setTag(tag);
        editFieldCode.setTag(tag);
        editFieldDescription.setTag(tag);

        // Only non-empty names are kept, so _last_point_name holds the most recently bound named
        // row.
        if(name.length() > 0)
            _last_point_name = name;

        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // With no headers at all, no group has children.
        if (_listDataHeader == null || _listDataHeader.size() == 0) return 0;

        String catalogName = getCatalogName(groupPosition);

        Catalogs catalogs = Catalogs.getInstance();

        return catalogs.getCatalogPointCount(catalogName);
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String catalogName = getCatalogName(groupPosition);
        Catalogs catalogs = Catalogs.getInstance();
        // The header shows the catalog's coordinate system guid in parentheses, taken from
        // getCSIDForCatalog.
        String strGUID = "(" + catalogs.getCSIDForCatalog(catalogName).guid + ")";

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.catalog_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        TextView lblCSCode = (TextView) convertView.findViewById(R.id.lblListHeader2);

        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(catalogName);
        lblCSCode.setText(strGUID);

        Button buttonPlus = (Button) convertView.findViewById(R.id.buttonPlus);
        if(buttonPlus != null) {
            buttonPlus.setFocusable(false); // Don't steal focus!
            buttonPlus.setTag(catalogName);
            buttonPlus.setOnClickListener(_catalog_click_listener);
        }
        // The add-point button shows only while the group is expanded; clicking it starts
        // doAddPoint for the current catalog.
        View buttonAddPointFab = convertView.findViewById(R.id.buttonAddPointFab);
        if(buttonAddPointFab != null) {
            buttonAddPointFab.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            buttonAddPointFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAddPoint();
                }
            });
        }
        return convertView;
    }
    @Override
    public String getSelectedCatalogName() { return _selected_catalog;}
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onGroupExpanded(int groupPosition) {
        String catalogName = getCatalogName(groupPosition);
        if(catalogName == null) return;
        // Expanding a group makes it both the adapter's selected catalog and the current catalog
        // in Catalogs, and the activity then refreshes.
        _selected_catalog = catalogName;
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.setCurrentCatalogName(catalogName);
        CatalogPointsActivity2 activity = (CatalogPointsActivity2)_context;
        activity.doRefresh();

        ExpandableListView expandableListView = (ExpandableListView) _context.findViewById(R.id.listView1);
        // -1 means no group has been expanded yet; otherwise the previous group is collapsed, so
        // at most one group stays open.
        if (previousExpandedGroup != -1) {
            /* Collapse the previously selected (expanded) group(s)*/
            expandableListView.collapseGroup(previousExpandedGroup);
        }
        previousExpandedGroup = groupPosition;
    }
    @Override
    public void pointAdded() {
        notifyDataSetChanged();
    }
    @Override
    public void saveCatalogPoints() {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.getCurrentCatalogName();
        // Catalogs saves its own point list; the adapter holds no point copy of its own.
        catalogs.saveCatalogPoints();
    }
    @Override
    public boolean saveUpdatedPoint(Long tag, CatalogPoint point) {
        String catalogName = getCatalogNameForLong(tag);
        if(catalogName == null) return false;
        Catalogs catalogs = Catalogs.getInstance();
        List points = catalogs.getCatalogPoints();
        // A null tag, an unknown catalog or a position outside the list gives false and changes
        // nothing.
        CatalogPoint old_point = getCatalogPoint(tag);
        if(old_point == null) return false;
        _last_point_name = old_point.name;

        // The new point replaces the old one at the lower-32-bit position of the tag.
        int pos = (int)(long) tag;
        points.set(pos, point);
        // Both the Catalogs change flag and the adapter's own flag are set.
        catalogs._isChanged = true;
        setIsPointsChanged(true);
        return true;
    }
    @Override
    public void setCheckMark(boolean flag) {
        // Only stores the flag in _isCheckMarks.
        _isCheckMarks = flag;
    }
}
