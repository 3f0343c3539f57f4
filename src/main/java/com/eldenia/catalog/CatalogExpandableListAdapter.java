/*
 * Drives an expandable list in which each group is a catalog and each child row edits one point of
 * that catalog. Subclasses supply data access through the abstract methods, and this class
 * supplies confirmation dialogs, bulk actions and the shared listeners that row views bind to.
 * Every listener is built once in the constructor and tells rows apart only by the view's tag: a
 * catalog name String for group headers, or a Long point position for point fields. Point edits go
 * to the point returned by getCatalogPoint, or to _newPoint when that returns null. Deletes and
 * job additions act directly on the point list held by the Catalogs singleton and then persist or
 * report the result.
 */
package com.eldenia.catalog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.AddToJob;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.List;

/**
 * Concrete subclasses must implement the data hooks below; everything else here works through them
 * or through the Catalogs singleton.
 */
public abstract class CatalogExpandableListAdapter extends CatalogExpandableListAdapterBase {
    /**
     * Serves as the Context for dialogs and toasts and as the translator through __(...). doImport
     * and doExport cast it to CatalogPointsActivity2, so those two calls need that activity type.
     */
    public JavadActivity _context;

    public boolean _isCheckMarks = false;
    /**
     * Implemented by subclasses; deleteSelectedControlPoints calls setCheckMark(false) after a
     * bulk delete.
     */
    public abstract void setCheckMark(boolean flag);

    /**
     * Starts at -1, a value no list index can take.
     */
    public int previousExpandedGroup = -1;
    /**
     * Set from the tapped header's tag before the action menu opens; the menu's item handler reads
     * it later, when the user picks an entry.
     */
    public String _selected_catalog = null;
    /**
     * The catalog menu's "Show on map" entry passes this value to showOnMapControlPoint.
     */
    public Long _selected_point_position; // selected point position

    /**
     * The description listener compares its identifier with the edited point's identifier to
     * decide whether OnLastPointEnded fires.
     */
    public CatalogPoint _lastPoint;
    public String _last_point_name;

    /**
     * Collects field edits for a row that has no stored point behind it, that is, when
     * getCatalogPoint returns null for the row's tag.
     */
    public CatalogPoint _newPoint = new CatalogPoint();

    /**
     * May be null; showOnMapControlPoint then does nothing.
     */
    public ShowOnMapInterface _showOnMapInterface;

    public abstract boolean deleteCatalog(String catalog_name);
    /**
     * A null result is taken by every field listener to mean "the new-point row" and routes the
     * edit to _newPoint.
     */
    public abstract CatalogPoint getCatalogPoint(Long selected_point_position);
    /**
     * A non-null result lets the description listener go on to decide whether to call
     * OnLastPointEnded with that name.
     */
    public abstract String getCatalogNameForLong(Long position);
    public abstract void OnLastPointEnded(String catalog_name);
    /**
     * Called after a field value actually changes; unchanged text skips the call.
     */
    public abstract boolean saveUpdatedPoint(Long selected_point_position, CatalogPoint p);
    public void doImport(String catalog_name) {
        ((CatalogPointsActivity2)_context).importCatalogPoints(catalog_name);
    }
    public void doExport(String catalog_name) {
        ((CatalogPointsActivity2)_context).startExportCatalog2(catalog_name);
    }

    public CatalogExpandableListAdapter(JavadActivity context,
                                        List list,
                                        ShowOnMapInterface showOnMapInterface) {
        // Hands the list to the base class before the listeners exist, so no listener runs during
        // base construction.
        super(list);
        this._context = context;
        _showOnMapInterface = showOnMapInterface;
        // Must run in the constructor so every listener field is non-null before any row view
        // binds to it.
        createListeners();
    }

    /**
     * Replaces the group list wholesale and redraws; the caller keeps ownership of the list passed
     * in.
     */
    @Override
    public void setCatalogNames(List catalog_names) {
        _listDataHeader = catalog_names;
        notifyDataSetChanged();
    }

    @Override
    public String getCatalogName(int i) {
        return (String) _listDataHeader.get(i);
    }
    /**
     * Resolves the point through the subclass hook, so a null point may reach showOnMap.
     */
    public void showOnMapControlPoint(Long selected_point_position) {
        if (null != _showOnMapInterface) {
            CatalogPoint cp = getCatalogPoint(selected_point_position);
            _showOnMapInterface.showOnMap(cp);
        }
    }
    /**
     * The position indexes the Catalogs point list. Values below zero or at or past its size
     * return silently, with no dialog. The index is captured now and used again when the user
     * confirms, so deletion removes whatever sits at that index at that moment.
     */
    public void askDeleteCatalogPoint(final Long selected_point_position) {
        if (null == _context) return;
        final List<CatalogPoint> cpoints = Catalogs.getInstance().getCatalogPoints();
        CatalogPoint p = (selected_point_position.intValue() >= 0 && selected_point_position.intValue() < cpoints.size()) ?
                cpoints.get(selected_point_position.intValue()) : null;
        if (null == p) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(_context.__("Warning"));

        // The localized template carries one %s, which receives the point name.
        builder.setMessage(String.format(_context.__("Do you want to delete point %s ?"), p.name))
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses first, then deletes; the delete also triggers a list refresh.
                        deleteCatalogPoint(selected_point_position);
                    }
                }).setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
    /**
     * Follows the same pattern as askDeleteCatalogPoint: bounds-check, show a confirm dialog, then
     * act by index on confirm.
     */
    public void askAddToJobCatalogPoint(final Long selected_point_position) {
        if (null == _context) return;
        final List<CatalogPoint> cpoints = Catalogs.getInstance().getCatalogPoints();
        CatalogPoint p = (selected_point_position.intValue() >= 0 && selected_point_position.intValue() < cpoints.size()) ?
                cpoints.get(selected_point_position.intValue()) : null;
        if (null == p) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(_context.__("Warning"));

        builder.setMessage(String.format(_context.__("Do you want to add point %s to job?"), p.name))
                .setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addToJobCatalogPoint(selected_point_position);
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
    /**
     * Removes one point by list index, persists the whole list and redraws. If the index is not
     * below the list size (for example position 3 in a list of 3), or the list is null, it shows
     * an error toast instead.
     */
    public void deleteCatalogPoint(final Long selected_point_position) {
        Catalogs catalogs = Catalogs.getInstance();
        List<CatalogPoint> cpoints = catalogs.getCatalogPoints();
        if (null != cpoints && selected_point_position.intValue() < cpoints.size()) {
            // intValue() selects List.remove(int), which removes by index; passing the Long itself
            // would call remove(Object) instead.
            cpoints.remove(selected_point_position.intValue());
            catalogs.saveCatalogPoints();
            notifyDataSetChanged();
        } else {
            Toast.makeText(_context, _context.__("Error!"), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true only when the job target exists and accepts the point. With no target it
     * returns false and shows no toast, and an out-of-range index shows an error toast. The
     * coordinate is passed exactly as stored, with no system conversion.
     */
    public boolean addToJobCatalogPoint(final Long selected_point_position) {
        List<CatalogPoint> cpoints = Catalogs.getInstance().getCatalogPoints();
        if (null != cpoints && selected_point_position.intValue() < cpoints.size()) {
            CatalogPoint point = cpoints.get(selected_point_position.intValue());
            AddToJob add_to_job = CatalogPointsActivity2._add_to_job;
            if (null != add_to_job) {
                boolean ret = add_to_job.addToJob(point.name, point.getCode(), point.getComment(), point.getCoordinate());
                Toast.makeText(_context, ret ? _context.__("Added OK") : _context.__("Error!"), Toast.LENGTH_LONG).show();
                return ret;

            } else {
                return false;

            }
        } else {
            Toast.makeText(_context, _context.__("Error!"), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * The caller builds the message text, for example with the selected count; confirming runs
     * deleteSelectedControlPoints.
     */
    public void askDeleteSelectedCatalogPoints(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(_context.__("Warning"));

        builder.setMessage(msg)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSelectedControlPoints();
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * The caller builds the message text; confirming runs addToJobSelectedControlPoints.
     */
    public void askAddToJobSelectedCatalogPoints(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(_context.__("Warning"));

        builder.setMessage(msg)
                .setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addToJobSelectedControlPoints();
                    }
                }).setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
    /**
     * Deletes every point whose selected flag is set, saves only if something was removed, reports
     * the count (0 included), leaves check-mark mode and redraws.
     */
    public void deleteSelectedControlPoints() {
        Catalogs catalogs = Catalogs.getInstance();
        catalogs.getCurrentCatalogName();
        List<CatalogPoint> cpoints = catalogs.getCatalogPoints();
        int deleted = 0;
        boolean changed = false;
        for (int i = 0; i < cpoints.size(); i++) {
            CatalogPoint point = cpoints.get(i);
            if (point.selected) {
                cpoints.remove(i);
                changed = true;
                // After a removal the next element shifts into slot i, so i is stepped back to
                // check it too. Example: [A*, B*, C] removes A at i=0, returns to i=0, removes B,
                // then keeps C at i=0.
                i--;
                deleted++;
            }
        }
        if (changed) {
            catalogs.saveCatalogPoints();
        }
        Toast.makeText(_context, String.format(_context.__("%d points were deleted"), deleted), Toast.LENGTH_LONG).show();
        setCheckMark(false);
        notifyDataSetChanged();
    }
    /**
     * Sends each selected point to the current job, converting its coordinate when the catalog's
     * coordinate system differs from the working one. The toast reports the number of selected
     * points and the job name.
     */
    public void addToJobSelectedControlPoints() {
        Catalogs catalogs = Catalogs.getInstance();
        List<CatalogPoint> cpoints = catalogs.getCatalogPoints();
        int added = 0;
        for (int i = 0; i < cpoints.size(); i++) {
            CatalogPoint point = cpoints.get(i);
            if (point.selected) {
                if (null != CatalogPointsActivity2._add_to_job) {
                    // work on a copy of the coordinate
                    Coordinate coord = point.getCoordinateClone();
                    ConvertAndFormat cf_catalog = Catalogs.getInstance().getCatalogConvertAndFormat();
                    ConvertAndFormat cf_cws = ConvertAndFormat.getInstance();
                    // When the csid values differ, the coordinate goes through WGS84: first from
                    // the catalog's system to WGS84, then from WGS84 into the working system.
                    // Matching csid values skip conversion entirely.
                    if (!cf_catalog.getCWS().csid.equals(cf_cws.getCWS().csid)) {
                        cf_catalog.toWGS84(coord);
                        cf_cws.toCWS(coord);
                    }
                    CatalogPointsActivity2._add_to_job.addToJob(point.name, point.getCode(), point.getComment(), coord);
                }
                added++;
            }
        }
        AddToJob add_to_job = CatalogPointsActivity2._add_to_job;
        // With no job target the name in the toast is empty.
        String job_name = (null != add_to_job) ? add_to_job.getCurrentJobName() : "";
        Toast.makeText(_context, String.format(_context.__("%1$d points were added to job %2$s"), added, job_name), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds every shared listener; each one reads the acting row's identity from the view tag set
     * when the row was bound.
     */
    public void createListeners() {
        _catalog_click_listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Header views carry their catalog name as a String tag; an untagged view is
                // ignored.
                String catalog = (String)view.getTag();
                if (null == catalog)
                    return;
                _selected_catalog = catalog;
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setTitle(String.format(_context.__("What to do with catalog %1$s?"), catalog));
                    // Select mode picks the longer menu. Entries 0 to 4 mean the same in both
                    // menus, and entry 4 is the toggle, shown as Select or UnSelect.
                    boolean is_select_mode = Catalogs.getInstance()._isInSelectMode;
                    CharSequence[] items1 =
                            new CharSequence[]{_context.__("Delete Catalog"),
                                    _context.__("Show on map"),
                                    _context.__("Import"),
                                    _context.__("Export"),
                                    _context.__("Select"),
                                    _context.__("Close")};
                    CharSequence[] items2 =
                            new CharSequence[]{_context.__("Delete Catalog"),
                                    _context.__("Show on map"),
                                    _context.__("Import"),
                                    _context.__("Export"),
                                    _context.__("UnSelect"),
                                    _context.__("Select All"),
                                    _context.__("Clear Select"),
                                    _context.__("Invert Selection"),
                                    _context.__("Close")};
                    // In normal mode Close sits at index 5, and case 5 acts only in select mode,
                    // so Close just dismisses. In select mode Close is index 8, which no case
                    // handles.
                    CharSequence[] items = is_select_mode ? items2 : items1;
                    builder.setItems(items,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Catalogs catalogs = Catalogs.getInstance();
                                    if (null != _selected_catalog) {
                                        // Re-read at tap time so the switch uses the mode in force
                                        // when the item is picked, not when the menu was built.
                                        boolean is_select_mode = catalogs._isInSelectMode;
                                        switch (which) {
                                            case 0:
                                                // Deleting the active catalog is refused with a
                                                // toast; return leaves the handler before
                                                // deleteCatalog can run.
                                                if (_selected_catalog.equals(catalogs.getCurrentCatalogName())) {
                                                    Toast.makeText(_context, _context.__("Can't delete currently selected catalog!"), Toast.LENGTH_LONG).show();

                                                    return;
                                                }
                                                deleteCatalog(_selected_catalog);
                                                break;
                                            case 1:
                                                showOnMapControlPoint(_selected_point_position);
                                                break;
                                            case 2:
                                                doImport(_selected_catalog);
                                                // Redraws right after the import call, so the list
                                                // shows whatever state the import has produced by
                                                // then.
                                                notifyDataSetChanged();
                                                break;
                                            case 3:
                                                doExport(_selected_catalog);
                                                break;
                                            case 4:
                                                // Flips the shared mode flag on the singleton; the
                                                // redraw lets rows show or hide their selection
                                                // checkboxes.
                                                is_select_mode = !is_select_mode;
                                                catalogs._isInSelectMode = is_select_mode;
                                                notifyDataSetChanged();
                                                break;
                                            case 5:
                                                if (is_select_mode) {
                                                    selectAll();
                                                }
                                                break;
                                            case 6:
                                                if (is_select_mode) {
                                                    clearSelection();
                                                }
                                                break;
                                            case 7:
                                                if (is_select_mode) {
                                                    invertSelection();
                                                }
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

        // Commits the name on Done or Next only, and always returns false so the IME still
        // performs its default action, such as moving focus on Next.
        _editorActionName = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_name_string = v.getText()
                                .toString();
                        // An empty name is rejected and the old name stays.
                        if (new_name_string.length() == 0) return ret; // not allow empty
                        Long selected_point_position = (Long)v.getTag();
                        CatalogPoint p = getCatalogPoint(selected_point_position);
                        if (null != p) {
                            // Saving happens only on a real change, which avoids persisting when
                            // the text is unchanged.
                            if (!p.name.equals(new_name_string)) {
                                p.name = new_name_string;
                                saveUpdatedPoint(selected_point_position, p);
                            }
                        }
                        else
                            _newPoint.name = new_name_string;
                        break;
                }
                return ret;
            }
        };
        // Applies the same name-commit rules as _editorActionName, but runs when the field loses
        // focus rather than on an IME action.
        _focusChangeListenerName = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_name_string = ((TextView)v).getText()
                            .toString();
                    if (new_name_string.length() == 0) return; // not allow empty
                    Long selected_point_position = (Long)v.getTag();
                    CatalogPoint p = getCatalogPoint(selected_point_position);
                    if (null != p) {
                        if (!p.name.equals(new_name_string)) {
                            p.name = new_name_string;
                            saveUpdatedPoint(selected_point_position, p);
                        }
                    }
                    else
                        _newPoint.name = new_name_string;
                }
            }
        };
        // Edits the first coordinate component. The point's whole coordinate is formatted to
        // strings, only slot 0 is replaced, and the array is parsed back in the point's own csid,
        // so the other components keep their displayed values. Example: ["N0","E0","H0"] with new
        // input "N1" parses ["N1","E0","H0"].
        _editorActionNorth = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_variable_string = v.getText()
                                .toString();
                        Long selected_point_position = (Long)v.getTag();
                        Catalogs catalogs = Catalogs.getInstance();
                        ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                        CatalogPoint existing = getCatalogPoint(selected_point_position);
                        CatalogPoint p = existing;
                        if (null == p) p = _newPoint;

                        String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                        // A null or empty string array, or text identical to slot 0, counts as
                        // unchanged and nothing is written.
                        boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 0 &&
                                !coordinateToStrings[0].equals(new_variable_string));
                        if (changed) {
                            coordinateToStrings[0] = new_variable_string;
                            Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                            // A null parse result leaves the coordinate as it was; a stored point
                            // is still saved below.
                            if (null != coordinate) {
                                cnf.toWGS84(coordinate.clone());
                                p.setCoordinates(coordinate);
                            }
                            // Only stored points are persisted; for the new-point row the parsed
                            // coordinate stays in _newPoint in memory.
                            if (null != existing) {
                                saveUpdatedPoint(selected_point_position, existing);
                            }
                        }
                        break;
                }
                return ret;
            }
        };
        // Runs the north edit on focus loss with the same format, replace and parse steps as
        // _editorActionNorth.
        _focusChangeListenerNorth = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_variable_string = ((TextView)v).getText().toString();
                    Long selected_point_position = (Long)v.getTag();
                    Catalogs catalogs = Catalogs.getInstance();
                    ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                    CatalogPoint existing = getCatalogPoint(selected_point_position);
                    CatalogPoint p = existing;
                    if (null == p) p = _newPoint;

                    String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                    boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 0 &&
                            !coordinateToStrings[0].equals(new_variable_string));
                    if (changed) {
                        coordinateToStrings[0] = new_variable_string;
                        Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                        if (null != coordinate) {
                            cnf.toWGS84(coordinate.clone());
                            p.setCoordinates(coordinate);
                        }
                        if (null != existing) {
                            saveUpdatedPoint(selected_point_position, existing);
                        }
                    }
                }
            }
        };
        // Does the same as the north editor but on slot 1, so it needs at least two formatted
        // components.
        _editorActionEast = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_variable_string = v.getText()
                                .toString();
                        Long selected_point_position = (Long)v.getTag();
                        Catalogs catalogs = Catalogs.getInstance();
                        ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                        CatalogPoint existing = getCatalogPoint(selected_point_position);
                        CatalogPoint p = existing;
                        if (null == p) p = _newPoint;

                        String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                        boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 1 &&
                                !coordinateToStrings[1].equals(new_variable_string));
                        if (changed) {
                            coordinateToStrings[1] = new_variable_string;
                            Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                            if (null != coordinate) {
                                cnf.toWGS84(coordinate.clone());
                                p.setCoordinates(coordinate);
                            }
                            if (null != existing) {
                                saveUpdatedPoint(selected_point_position, existing);
                            }
                        }
                        break;
                }
                return ret;
            }
        };
        // Runs the east edit on focus loss, using slot 1 as _editorActionEast does.
        _focusChangeListenerEast = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_variable_string = ((TextView)v).getText()
                            .toString();
                    Long selected_point_position = (Long)v.getTag();
                    Catalogs catalogs = Catalogs.getInstance();
                    ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                    CatalogPoint existing = getCatalogPoint(selected_point_position);
                    CatalogPoint p = existing;
                    if (null == p) p = _newPoint;

                    String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                    boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 1 &&
                            !coordinateToStrings[1].equals(new_variable_string));
                    if (changed) {
                        coordinateToStrings[1] = new_variable_string;
                        Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                        if (null != coordinate) {
                            cnf.toWGS84(coordinate.clone());
                            p.setCoordinates(coordinate);
                        }
                        if (null != existing) {
                            saveUpdatedPoint(selected_point_position, existing);
                        }
                    }
                }
            }
        };
        // Does the same as the north editor but on slot 2, so it needs at least three formatted
        // components.
        _editorActionHeight = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_variable_string = v.getText()
                                .toString();
                        Long selected_point_position = (Long)v.getTag();
                        Catalogs catalogs = Catalogs.getInstance();
                        ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                        CatalogPoint existing = getCatalogPoint(selected_point_position);
                        CatalogPoint p = existing;
                        if (null == p) p = _newPoint;
                        String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                        boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 2 &&
                                !coordinateToStrings[2].equals(new_variable_string));
                        if (changed) {
                            coordinateToStrings[2] = new_variable_string;
                            Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                            if (null != coordinate) {
                                cnf.toWGS84(coordinate.clone());
                                p.setCoordinates(coordinate);
                            }
                            if (null != existing) {
                                saveUpdatedPoint(selected_point_position, existing);
                            }
                        }
                        break;
                }
                return ret;
            }
        };
        // Runs the height edit on focus loss, using slot 2 as _editorActionHeight does.
        _focusChangeListenerHeight = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_variable_string = ((TextView)v).getText()
                            .toString();
                    Long selected_point_position = (Long)v.getTag();
                    Catalogs catalogs = Catalogs.getInstance();
                    ConvertAndFormat cnf = catalogs.getCatalogConvertAndFormat();
                    CatalogPoint existing = getCatalogPoint(selected_point_position);
                    CatalogPoint p = existing;
                    if (null == p) p = _newPoint;
                    String[] coordinateToStrings = cnf.coordinateToStrings(p.getCoordinate());
                    boolean changed = (null != coordinateToStrings && coordinateToStrings.length > 2 &&
                            !coordinateToStrings[2].equals(new_variable_string));
                    if (changed) {
                        coordinateToStrings[2] = new_variable_string;
                        Coordinate coordinate = cnf.stringsToCoordinate(coordinateToStrings, p.getCoordinate().csid);
                        if (null != coordinate) {
                            cnf.toWGS84(coordinate.clone());
                            p.setCoordinates(coordinate);
                        }
                        if (null != existing) {
                            saveUpdatedPoint(selected_point_position, existing);
                        }
                    }
                }
            }
        };
        // A stored code of null always counts as changed, so the first commit saves even an empty
        // string. For the new-point row this listener does nothing, while the focus listener below
        // does update _newPoint.
        _editorActionCode = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_code_string = v.getText()
                                .toString();
                        Long selected_point_position = (Long)v.getTag();
                        CatalogPoint p = getCatalogPoint(selected_point_position);
                        if (null != p) {
                            if (null == p.getCode() ||
                                    !p.getCode().equals(new_code_string)) {
                                p.setCode(new_code_string);
                                saveUpdatedPoint(selected_point_position, p);
                            }
                        }
                        break;
                }
                return ret;
            }
        };
        // On focus loss a stored point is updated only on change; for the new-point row the text
        // always goes to _newPoint.
        _focusChangeListenerCode = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_code_string = ((TextView)v).getText()
                            .toString();
                    Long selected_point_position = (Long)v.getTag();
                    CatalogPoint p = getCatalogPoint(selected_point_position);
                    if (null != p) {
                        if (null == p.getCode() ||
                                !p.getCode().equals(new_code_string)) {
                            p.setCode(new_code_string);
                            saveUpdatedPoint(selected_point_position, p);
                        }
                    }
                    else {
                        _newPoint.setCode(new_code_string);
                    }
                }
            }
        };
        // Commits the description like the other fields, then may call OnLastPointEnded. That
        // requires a non-null catalog name for the tag, plus either the new-point row or a stored
        // point whose identifier matches _lastPoint's.
        _editorActionDescription = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        String new_desc_string = v.getText()
                                .toString();
                        Long selected_point_position = (Long)v.getTag();
                        CatalogPoint p = getCatalogPoint(selected_point_position);
                        if (null != p) {
                            if (null == p.getComment() ||
                                    !p.getComment().equals(new_desc_string)) {
                                p.setDescription(new_desc_string);
                                saveUpdatedPoint(selected_point_position, p);
                            }
                        }
                        else {
                            _newPoint.setDescription(new_desc_string);
                        }
                        // Looks up a catalog name for the tag; null ends the handling here.
                        String new_name_string = getCatalogNameForLong(selected_point_position);

                        if (null != new_name_string) {
                            // if current editing point is not last point
                            if (null != p) {
                                String identifier = p.identifier;
                                // A stored point with no identifier, or one not matching
                                // _lastPoint, returns without the callback; the new-point row
                                // skips this check.
                                if (null == identifier) return ret;
                                if (null == _lastPoint || !identifier.equals(_lastPoint.identifier)) {
                                    return ret;
                                }
                            }
                            OnLastPointEnded(new_name_string);
                        }
                        break;
                }
                return ret;
            }
        };
        // On focus loss a changed stored point is saved, while the new-point row is both updated
        // and passed to saveUpdatedPoint with the row's tag position.
        _focusChangeListenerDescription = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String new_desc_string = ((TextView)v).getText()
                            .toString();
                    Long selected_point_position = (Long)v.getTag();
                    CatalogPoint p = getCatalogPoint(selected_point_position);
                    if (null != p) {
                        if (null == p.getComment() ||
                                !p.getComment().equals(new_desc_string)) {
                            p.setDescription(new_desc_string);
                            saveUpdatedPoint(selected_point_position, p);
                        }
                    }
                    else {
                        _newPoint.setDescription(new_desc_string);
                        saveUpdatedPoint(selected_point_position, _newPoint);
                    }
                }
            }
        };
        // Toggles the point's selected flag and mirrors it on the checkbox; the bulk delete and
        // add-to-job methods read that flag later.
        _checkBox_onClick_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                Long selected_point_position = (Long)v.getTag();
                CatalogPoint p = getCatalogPoint(selected_point_position);
                p.setSelected(!p.isSelected());
                checkbox.setChecked(p.isSelected());
            }
        };
    }
    /**
     * Assigned once in createListeners and shared by every row view; rows differ only by their
     * tags.
     */
    public View.OnClickListener _catalog_click_listener;
    public TextView.OnEditorActionListener _editorActionName;
    public View.OnFocusChangeListener _focusChangeListenerName;
    public TextView.OnEditorActionListener _editorActionNorth;
    public View.OnFocusChangeListener _focusChangeListenerNorth;
    public TextView.OnEditorActionListener _editorActionEast;
    public View.OnFocusChangeListener _focusChangeListenerEast;
    public TextView.OnEditorActionListener _editorActionHeight;
    public View.OnFocusChangeListener _focusChangeListenerHeight;
    public TextView.OnEditorActionListener _editorActionCode;
    public View.OnFocusChangeListener _focusChangeListenerCode;
    public TextView.OnEditorActionListener _editorActionDescription;
    public View.OnFocusChangeListener _focusChangeListenerDescription;
    public View.OnClickListener _checkBox_onClick_listener;
    public View.OnClickListener _item_click_listener;
}
