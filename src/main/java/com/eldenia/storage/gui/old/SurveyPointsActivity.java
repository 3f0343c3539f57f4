/*
 * Shows the job's survey points in a list that also offers a map, sorting and search, and acts on
 * those points. When the launching intent carries a base id, only the points from that RTK base
 * are listed. Each action menu pairs its labels with numeric ids, and doMenuActionClicked switches
 * on those same ids. Edits open SurveyPointActivity with request code 45, and the list refreshes
 * when it returns a point name. Exports run through ExportAndReport. The "ViewMap" and "Export"
 * intent extras set one-shot flags that are used once setAdapterForItems has loaded the items.
 * Pending point changes in the JobDB singleton are saved before each reload and on close.
 */
package com.eldenia.storage.gui.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.exportreport.ExportAndReport;
import com.eldenia.storage.exportreport.ExportIsOverListener;
import com.eldenia.storage.gui.SurveyPointActivity;
import com.eldenia.storage.gui.SurveyPointListAdapter;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SurveyPointsActivity extends ListWithMapCalendarSortAndSearchActivity implements ExportIsOverListener {


    /**
     * Static, so one catalog hook is shared by every instance and is set through setAddToCatalog.
     * While it is null, the "Add to catalog" action is never offered and addPointToCatalog always
     * reports failure.
     */
    public static AddToCatalog _add_to_catalog;
    /**
     * When non-null, updateItemList lists points from this base through vbrtkPreparePoints instead
     * of all survey points. It is set only from the "BaseId" intent extra in onCreate.
     */
    public BaseGUID _baseid;
    /**
     * _isFromSurvey chooses the menu resource and makes Up navigation save and leave. _switchToMap
     * is a one-shot flag that setAdapterForItems clears after switching to the map.
     */
    public boolean _isFromSurvey, _switchToMap = false;
    /**
     * One-shot flag from the "Export" extra; setAdapterForItems clears it and starts runExport
     * once items exist.
     */
    public boolean _isExport = false;
    /**
     * Set after an automatic export starts; exportIsOver only leaves the activity while this is
     * true.
     */
    public boolean _isAfterExport = false;


    public static void setAddToCatalog( AddToCatalog in_add_to_catalog ) {
        _add_to_catalog = in_add_to_catalog;
    }

    /**
     * Replaced on every runExport call. The request-25 result in onActivityResult dereferences it,
     * so runExport must have run before that result arrives.
     */
    public ExportAndReport _export;


    /**
     * Success requires both a hook and a true return from addToCatalog. The catalog name is read
     * before adding, so the message names the catalog that was current at that moment. A toast is
     * shown in both cases.
     */
    public void addPointToCatalog(SurveyPoint point) {

        boolean success = false;
        String catalogname = "", message;
        if (_add_to_catalog != null) {
            catalogname = _add_to_catalog.getCurrentCatalogName();
            Coordinate coord = point.getCoordinate();
            success = _add_to_catalog.addToCatalog(point.name, point.code, point.description, coord);
        }

        if (success)
            message = String.format(__("Point %1$s was successfully added into catalog %2$s"),
                    point.name, catalogname);
        else
            message = String.format(__("Can't add point %s to catalog!"), point.name);
        Toast.makeText(SurveyPointsActivity.this, message, Toast.LENGTH_LONG).show();
    }

    public void askToEditSelected( final List items ) {
        // Precondition: items is non-empty, because the first element is offered as the
        // single-point alternative in the neutral button.
        final SurveyObject first_item = (SurveyObject) items.get(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyPointsActivity.this);
        builder.setTitle(String.format(__("Edit %d points"), items.size()));
        builder.setMessage(String.format(__("Do you want to edit %d points simultinuously?"), items.size()));
        builder.setPositiveButton(String.format(__("Edit %d points"), items.size()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editSelectedPoints(items);
            }
        });

        builder.setNeutralButton(String.format(__("Edit only point\n%s"), first_item.getName()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editPoint(first_item);
            }
        });

        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
        builder.show();
    }

    @Override
    public void closeActivity() {
        // Writes survey points back only when JobDB reports a change, so closing an unchanged list
        // costs nothing.
        JobDB jobdb = JobDB.getInstance();
        if (jobdb.isPointChanged())
            jobdb.saveSurveyPoints();
    }

    @Override
    public void createActionNamesAndIds( ListItem selected,
                                         ArrayList names,
                                         ArrayList ids ) {
        // Names and ids are parallel lists, and each id must match a case in doMenuActionClicked.
        // Example: check marks on, 3 selected, a filter showing 10 of 25, map hidden, no media,
        // catalog set gives ids 1 ("View/Edit 3 points"), 2, 3, 6 ("Delete 10 filtered points (of
        // 25)"), 7 ("Delete 3 selected points (of 25)"), 8 and 9.
        DataSource data = getAdapter();

        String action_name = "";
        if (data.isCheckMark()) {
            int num = data.getSelectedItems().size();
            action_name = String.format( __("View/Edit %1$d %2$s"),
                      num,
                      getItemsName());
        } else
            action_name = String.format( __("View/Edit %s"), getItemName());

        names.add(action_name);
        ids.add(1);

        names.add(String.format( __("Delete %1$s %2$s"), getItemName(), selected.getName()));
        ids.add(2);

        if (!isOnMapNow()) {
            names.add(__("View on Map"));
            ids.add(3);
        }

        // Scans the photo and audio folders each time the menu is built; the entry appears if
        // either holds a file for this point name.
        if (existsImagesForPoint(selected.getName()) || existsAudioForPoint(selected.getName())) {

            names.add(__("View Images/Audios"));
            ids.add(4);
        }
        int num_all = data.getAllItems().size();
        int num_filtered = data.getItems().size();
        // The filtered-delete entry appears only when the filter actually hides items, that is,
        // when the full and visible counts differ.
        if (num_all != num_filtered) {
            names.add(String.format(__("Delete %1$d filtered points (of %2$d)"), num_filtered, num_all));
            ids.add(6);
        }

        if (data.isCheckMark()) {
            int num_selected = data.getSelectedItems().size();
            if (num_selected > 0) {
                names.add(String.format(__("Delete %1$d selected points (of %2$d)"), num_selected, num_all));
                ids.add(7);
            }
        }
        // isTrajectory looks at the activity's current item, so the catalog entry is hidden
        // whenever that item is a trajectory.
        if (_add_to_catalog != null && !isTrajectory()) {
            names.add(String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName()));
            ids.add(8);
        }
        names.add(__("Close"));
        ids.add(9);
    }

    @Override
    public void createActionNamesAndIdsAndBitmaps( ListItem selected,
                                                   ArrayList names,
                                                   ArrayList ids,
                                                   ArrayList images ) {

        // Names, ids and images are three parallel lists and must stay the same length. Delete
        // here uses id 7, so it goes to askToDeleteAllSelected, and Images is always added whether
        // or not media exists.
        names.add(__("View"));
        ids.add(1);
        images.add(R.drawable.list_edit);

        names.add(__("Delete"));
        ids.add(7);
        images.add(R.drawable.list_delete);

        if (!isOnMapNow()) {
            names.add(__("Map"));
            ids.add(3);
            images.add(R.drawable.list_to_map);
        }

        names.add(__("Images"));
        ids.add(4);
        images.add(R.drawable.list_images_audio);
    }

    @Override
    public ListItemAdapter createItemAdapter( List objects ) {
        return new SurveyPointListAdapter(this, objects, this);
    }

    @Override
    public boolean doEditItem( ListItem item ) {
        // Goes through action 1, so editing with several points checked still raises the
        // multi-edit prompt.
        doMenuActionClicked(1, item);
        return true;
    }

    @Override
    public void doMenuActionClicked( int action_id,
                                     final ListItem current_item ) {
        // Every list item is assumed to be a SurveyObject; the cast fails for any other ListItem.
        final SurveyObject current_object = (SurveyObject) current_item;

        switch (action_id) {
            case 1:
                DataSource data = getAdapter();
                if (data.isCheckMark()) {
                    final List<ListItem> selected_items = data.getSelectedItems();
                    // Only more than one checked item triggers the prompt. With zero or one
                    // checked, the tapped item is edited directly.
                    if (selected_items.size() > 1) {
                        askToEditSelected(selected_items);
                        return;
                    }
                }
                editPoint(current_object);
                break;
            case 2:
                askToDeleteOneItem(current_item);
                return;
            case 3:
                zoomMapTo( current_object );
                return;
            case 4:
                Intent intent = new Intent(this, ImageGridActivity.class);
                // Takes the name from getItem(), the activity's current item, not from
                // current_item.
                intent.putExtra("PointName", getItem().getName());
                startActivity(intent);
                return;
            case 5:
                intent = new Intent(this, AudioRecordingActivity.class);
                String pointname = getItem().getName();
                intent.putExtra("PointName", pointname);
                intent.putExtra("FilePathName", pointname);
                // Opens the recorder for playback only, and passes the point name both as the
                // point and as the file path name.
                intent.putExtra("IsRecordDisabled", true);
                startActivity(intent);
                return;
            case 6:
                askToDeleteAllFiltered();
                return;
            case 7:
                askToDeleteAllSelected();
                return;
            case 8:
                // Only SurveyPoint instances can go to a catalog; other SurveyObject types are
                // passed over without a message.
                if (current_object instanceof SurveyPoint)
                    addPointToCatalog((SurveyPoint) current_object);
                return;
            case 9:
                return;
        }
    }

    public void editPoint(SurveyObject current) {
        Intent intent;

        intent = new Intent(this, SurveyPointActivity.class);
        intent.putExtra("PointName", current.name);
        intent.putExtra("IsNewPoint", false);
        // Request code 45 makes onActivityResult refresh the list when this returns RESULT_OK with
        // a "PointName" extra.
        startActivityForResult(intent, 45);
    }


    public void editSelectedPoints( List<ListItem> items ) {
        Intent intent = new Intent(this, SurveyPointActivity.class);
        ArrayList<String> names = new ArrayList<String>();
        for (ListItem item : items) {
            // Selection is cleared on every item before launching. Items with a null name are
            // skipped, so the name list can be shorter than the input.
            item.setSelected(false);
            if (item.getName() != null)
                names.add(item.getName());
        }
        intent.putStringArrayListExtra("PointNames", names);
        intent.putExtra("IsNewPoint", false);
        startActivityForResult(intent, 45);
    }

    @Override
    public void exportIsOver() {

        // Acts only on the automatic-export path, where _isAfterExport was set in
        // setAdapterForItems, and then leaves the activity.
        if (_isAfterExport) {
            _isAfterExport = true;
            onBackPressed();
        }
    }

    @Override
    public List getComplexMapItems() {
        DataSource data = getAdapter();

        // Returns null until an adapter exists.
        return data != null ? data.getComplexMapItems() : null;
    }

    @Override
    public String getConvertAndFormatXml() {
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public GridView getGridViewOnly() {
        return (GridView) findViewById(R.id.gridView1);
    }

    @Override
    public String getItemName() {

        // The singular label depends on the type of the current item, so it can change as the
        // selection moves.
        return __(isTrajectory() ? "trajectory" : "point");
    }

    @Override
    public String getItemsName() {
        return __("points");
    }

    @Override
    public ListView getListViewOnly() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return (View) findViewById(R.id.listViewScroll);
    }

    @Override
    public MapEventListener getMapEventListener() {
        return JobDB.getInstance();
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {

        // initialize sort list
        SortImageButtonItem[] sort_list = new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6)
        };

        return sort_list;
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {

        SortImageButtonItem[] sort_list = new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6)
        };

        return sort_list;
    }

    public boolean isTrajectory() {
        // Returns false both when there is no current item and when the current item is any other
        // object type.
        if (getItem() != null) {
            SurveyObject object = (SurveyObject) getItem();
            if (object != null &&
                    object.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // for export
        if ((requestCode == 25) && (resultCode == Activity.RESULT_OK)) {
            // The chosen path and sharing flag come from the result. Selected items are gathered
            // again at this moment, and the export type comes from the earlier _export. Sharing
            // happens only if the export succeeded.
            String filename = data.getStringExtra("FILE_SELECTED");
            boolean is_sharing = data.getBooleanExtra("FILE_SHARING", false);

            ExportDataset dataset = new ExportDataset("Surveypoints", getSelectedItemsForExport());

            boolean success = _export.export(new ExportDataset[]{dataset},
                    filename, _export.exportType, null);

            if (is_sharing && success) {
                File file = new File(filename);
                ShareFile.share(this, file);
            }

            // On the automatic-export path this closes the activity once the file is written.
            if (_isAfterExport)
                exportIsOver();
        } else if ((requestCode == 45) && (resultCode == Activity.RESULT_OK)) {
            // A result without "PointName" leaves the list as it was.
            if (data.hasExtra("PointName"))
                doRefresh();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The base class takes the layout id and inflates it.
        super.onCreate(savedInstanceState, R.layout.activity_points);

        Intent intent = getIntent();
        // If the extra is absent, _isFromSurvey keeps its default of false.
        if (intent.hasExtra("FromSurvey"))
            _isFromSurvey = (boolean) intent.getBooleanExtra("FromSurvey", false);

        if (intent.hasExtra("BaseId")) {
            _baseid = (BaseGUID) intent.getSerializableExtra("BaseId");

            JobDB job = JobDB.getInstance();
            RoverRTKBaseParameters baseparam = job.findRTKBaseByGUID(_baseid);
            // The title shows the base name and numeric id when the base is found, and a generic
            // title otherwise.
            if (baseparam != null)
                setTitle(String.format(__("Points from base %1$s id:%2$d"), baseparam.name, baseparam.baseid));
            else
                setTitle(__("Point from base"));
        } else {
            _baseid = null;
        }
        // Both flags are derived again from the launching intent on every onCreate, including
        // recreation.
        _switchToMap = false;
        if (intent.hasExtra("ViewMap"))
            if (intent.getBooleanExtra("ViewMap", false))
                _switchToMap = true;

        _isExport = false;
        // Only the presence of the extra matters; its value is never read.
        if (intent.hasExtra("Export"))
            _isExport = true;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The Export item is added by code before the base class inflates the menu resource chosen
        // by _isFromSurvey.
        MenuItem item = menu.add(0, R.id.buttonAction, 1, __("Export"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu, _isFromSurvey ? R.menu.points_from_survey : R.menu.points);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.buttonAction) { // Export
            runExport();
            return true;
        } else if (id == android.R.id.home) {
            // Up is handled here only when launched from a survey: points are saved first and the
            // activity navigates to its parent. Otherwise the base class decides.
            if (_isFromSurvey) {
                closeActivity();
                navigateUpFromSameTask();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Stores the current item's name under "item_name" and whether the map view is visible
        // under "ShowMap", and marks the activity as restored.
        closeItemListProgress();
        if (getItem() != null)
            outState.putSerializable("item_name", getItem().getName());

        setIsRestored(true);
        View view = getMapView();
        boolean b = view != null && view.getVisibility() == View.VISIBLE;
        outState.putBoolean("ShowMap", b);
    }


    public void runExport() {
        // Exports a snapshot of the currently selected items. A fresh ExportAndReport gets this
        // activity as its listener, and its export type is later reused in onActivityResult.
        ExportDataset dataset = new ExportDataset("Surveypoints", getSelectedItemsForExport());

        _export = new ExportAndReport(this);
        _export.exportPoints(new ExportDataset[]{dataset}, this, ConvertAndFormat.getInstance());
    }

    @Override
    public void setAdapterForItems( List list ) {
        // The base class loads the items first, so switching to the map or exporting sees the new
        // list.
        super.setAdapterForItems(list);
        if (_switchToMap) {
            _switchToMap = false;
            switchToMap();
        }

        if (_isExport) {
            _isExport = false;
            runExport();
            // Set only after runExport returns, so a later exportIsOver call knows the export was
            // automatic.
            _isAfterExport = true;
        }
    }


    /**
     * Matches photos named after the point followed by an underscore, ending in ".jpg". Example:
     * "P1" matches "P1_2.jpg", but "P" does not match "P1_2.jpg" because "P_" is required. An
     * unreadable folder listing yields false.
     */
    public static boolean existsImagesForPoint( String pointname ) {

        File[] files = FileFunctions.listFiles(FileFunctions.getPhotoFolder());
        if (files == null)
            return false;

        for (File file : files) {
            String filename = file.getName();
            if (filename.startsWith(pointname + "_") && filename.endsWith(".jpg"))
                return true;
        }
        return false;
    }

    public static boolean existsAudioForPoint( String pointname ) {
        // Same naming rule as for images, but it checks for ".3gp" files in the audio folder.
        File[] files = FileFunctions.listFiles(FileFunctions.getAudioFolder());
        if (files == null)
            return false;

        for (File file : files) {
            String filename = file.getName();
            if (filename.startsWith(pointname + "_") && filename.endsWith(".3gp"))
                return true;
        }
        return false;
    }


    @Override
    public List updateItemList() {

        List objects;

        // Saves pending changes before reading, so the list is built from the saved point set.
        // Then it picks either the points from the chosen base or all modifiable survey points.
        JobDB job = JobDB.getInstance();
        if (job.isPointChanged())
            job.saveSurveyPoints();

        if (_baseid != null)
            objects = ListConverter.convertToListItemArrayList(job.vbrtkPreparePoints(_baseid));
        else
            objects = ListConverter.convertToListItemArrayList(job.getSurveyPointsModifiable());

        return objects;
    }
}
