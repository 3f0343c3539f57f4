/*
 * Lists the survey points recorded against one RTK base, given by a "BaseId" intent extra, inside
 * the shared list, map, calendar, sort and search screen that this activity extends. The parent
 * calls updateItemList to load rows and the create-action methods to build menus. It then passes
 * the chosen numeric id to doMenuActionClicked, which edits, deletes, zooms or opens media. Edits
 * go to SurveyPointActivity, and changed points are written back through the JobDB singleton when
 * the screen closes.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoverPointsFromBaseActivity extends ListWithMapCalendarSortAndSearchActivity {
    /**
     * Stays null when the intent has no "BaseId" extra, and updateItemList then shows an empty
     * list.
     */
    public BaseGUID _baseid;

    /**
     * Looks in the audio folder for a ".3gp" file whose name starts with the point name plus an
     * underscore. The underscore keeps point "P1" from matching "P10_1.3gp" while it still matches
     * "P1_1.3gp".
     */
    public static boolean existsAudioForPoint(String pointName) {
        for (File file : FileFunctions.getAudioFolder().listFiles()) {
            if (file.getName().startsWith(pointName + "_") && file.getName().endsWith(".3gp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same name rule as existsAudioForPoint, applied to ".jpg" files in the photo folder.
     */
    public static boolean existsImagesForPoint(String pointName) {
        for (File file : FileFunctions.getPhotoFolder().listFiles()) {
            if (file.getName().startsWith(pointName + "_") && file.getName().endsWith(".jpg")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rover_points_from_base);

        Intent intent = getIntent();
        _baseid = intent.hasExtra("BaseId") ? (BaseGUID) intent.getSerializableExtra("BaseId") : null;

        RoverRTKBaseParameters base = JobDB.getInstance().findRTKBaseByGUID(_baseid);

        // Falls back to a generic title when no stored base matches the id, including when the id
        // is null.
        String activityName = base != null ? String.format(__("Points from base %1$s id:%2$d"), base.name, base.baseid) : __("Point from base");

        setTitle(activityName);
    }

    @Override
    public void closeActivity() {
        JobDB jobDB = JobDB.getInstance();
        // Saves only when JobDB reports changed points, so closing an unedited list does no write.
        if (jobDB.isPointChanged()) {
            jobDB.saveSurveyPoints();
        }
    }

    @Override
    public void setAdapterForItems(List listItems) {
        super.setAdapterForItems(listItems);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        closeItemListProgress();
        if (getItem() != null) {
            // Keeps the current row's name so it can be picked again after recreation.
            savedInstanceState.putSerializable("item_name", getItem().getName());
        }
        setIsRestored(true);
        View map = getMapView();
        // A missing map view counts as hidden.
        boolean visible = map != null && map.getVisibility() == View.VISIBLE;
        savedInstanceState.putBoolean("ShowMap", visible);
    }

    @Override
    public List updateItemList() {
        JobDB jobDB = JobDB.getInstance();
        // Points come from the base's prepared points. A null id yields an empty list, so no
        // lookup is made.
        List<SurveyObject> surveyObjects = _baseid != null ? jobDB.vbrtkPreparePoints(_baseid) : new ArrayList<SurveyObject>();
        return ListConverter.convertToListItemArrayList(surveyObjects);
    }

    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems() {
        // Each down key is the negated key of the matching up item in getSortUpImageButtonItems,
        // so the sign carries the direction.
        return new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6),
        };
    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems() {
        return new SortImageButtonItem[]{
                new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
                new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
                new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6),
        };
    }

    @Override
    public void createActionNamesAndIds(final ListItem listItem, ArrayList list, ArrayList listIds) {
        final DataSource dataSource = getAdapter();
        String title;
        // In checkmark mode the edit label counts the selected rows, for example "View/Edit 3
        // points".
        if (dataSource.isCheckMark()) {
            final int nSelectedItems = dataSource.getSelectedItems().size();
            title = String.format(__("View/Edit %1$d %2$s"), nSelectedItems, getItemsName());
        } else {
            title = String.format(__("View/Edit %s"), getItemName());
        }
        list.add(title);
        listIds.add(1);
        list.add(String.format(__("Delete %1$s %2$s"), getItemName(), listItem.getName()));
        listIds.add(2);
        if (!isOnMapNow()) {
            list.add(__("View on Map"));
            listIds.add(3);
        }
        // Media entry appears only if a matching image or audio file exists for this row's name.
        if (existsImagesForPoint(listItem.getName()) || existsAudioForPoint(listItem.getName())) {
            list.add(__("View Images/Audios"));
            listIds.add(4);
        }

        int nAll = dataSource.getAllItems().size();
        int nFiltered = dataSource.getItems().size();
        // Offered only while a filter hides rows. With 10 points and 4 shown it reads "Delete 4
        // filtered points (of 10)".
        if (nAll != nFiltered) {
            list.add(String.format(__("Delete %1$d filtered points (of %2$d)"), nFiltered, nAll));
            listIds.add(6);
        }
        if (dataSource.isCheckMark()) {
            int nSelected = dataSource.getSelectedItems().size();
            if (nSelected > 0) {
                list.add(String.format(__("Delete %1$d selected points (of %2$d)"), nSelected, nAll));
                listIds.add(7);
            }
        }
        list.add(__("Close"));
        // Id 9 matches no case in doMenuActionClicked, so choosing Close runs no action.
        listIds.add(9);
    }

    @Override
    public void createActionNamesAndIdsAndBitmaps(final ListItem listItem,
                                                  ArrayList actionNames,
                                                  ArrayList actionClicked,
                                                  ArrayList actionBitmaps) {
        // Row action buttons. Here Delete carries id 7, the selected-points delete, and the Images
        // button is added whether or not media files exist.
        actionNames.add(__("View"));
        actionClicked.add(1);
        actionBitmaps.add(R.drawable.list_edit);
        actionNames.add(__("Delete"));
        actionClicked.add(7);
        actionBitmaps.add(R.drawable.list_delete);

        if (!isOnMapNow()) {
            actionNames.add(__("Map"));
            actionClicked.add(3);
            actionBitmaps.add(R.drawable.list_to_map);
        }

        actionNames.add(__("Images"));
        actionClicked.add(4);
        actionBitmaps.add(R.drawable.list_images_audio);
    }

    @Override
    public void doMenuActionClicked(int id, ListItem selectedItem) {
        SurveyObject item = (SurveyObject) selectedItem;

        Intent intent;

        switch (id) {
            case 1:
                final DataSource dataSource = getAdapter();
                if (dataSource.isCheckMark()) {
                    final List selectedItems = dataSource.getSelectedItems();
                    int nSelected = selectedItems.size();
                    // With two or more checked rows a dialog chooses between batch and single
                    // edit. With zero or one checked row, the clicked row is edited directly.
                    if (nSelected > 1) {
                        askToEditSelected(selectedItems);
                        break;
                    }
                }
                editPoint(item);
                break;
            case 2:
                askToDeleteOneItem(selectedItem);
                break;
            case 3:
                zoomMapTo(item);
                break;
            case 4:
                intent = new Intent(this, ImageGridActivity.class);
                // Uses the activity's current item name rather than the clicked row.
                intent.putExtra("PointName", getItem().getName());
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, AudioRecordingActivity.class);
                intent.putExtra("PointName", getItem().getName());
                intent.putExtra("FilePathName", getItem().getName());
                intent.putExtra("IsRecordDisabled", true);
                startActivity(intent);
                break;
            case 6:
                askToDeleteAllFiltered();
                break;
            case 7:
                askToDeleteAllSelected();
                break;
        }
    }

    public void editPoint(SurveyObject item) {
        Intent intent = new Intent(this, SurveyPointActivity.class);
        intent.putExtra("PointName", item.name);
        intent.putExtra("IsNewPoint", false);
        // Request code 45 is shared with editSelectedPoints, so both edit paths return under the
        // same code.
        startActivityForResult(intent, 45);
    }

    public void editSelectedPoints(List list) {
        Intent intent = new Intent(this, SurveyPointActivity.class);
        ArrayList<String> names = new ArrayList<>();
        for (Object o : list) {
            ListItem item = (ListItem) o;
            // Clears each row's check mark while its name is collected. Rows with a null name are
            // dropped from the batch.
            item.setSelected(false);
            if (item.getName() != null) {
                names.add(item.getName());
            }
        }
        intent.putStringArrayListExtra("PointNames", names);
        intent.putExtra("IsNewPoint", false);
        startActivityForResult(intent, 45);
    }

    public void askToEditSelected(final List list) {
        // The neutral button edits only this first list entry.
        final SurveyObject item = (SurveyObject) list.get(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(__("Edit %d points"), list.size()));
        builder.setMessage(String.format(__("Do you want to edit %d points simultinuously?"), list.size()));
        builder.setPositiveButton(String.format(__("Edit %d points"), list.size()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editSelectedPoints(list);
            }
        });
        builder.setNeutralButton(String.format(__("Edit only point\n%s"), item.getName()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editPoint(item);
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public boolean doEditItem(ListItem listItem) {
        // Routes a direct edit through the same id 1 path as the menu, including the
        // multi-selection dialog.
        doMenuActionClicked(1, listItem);
        return true;
    }

    @Override
    public ListItemAdapter createItemAdapter(final List listOfItems) {
        return new SurveyPointListAdapter(this, listOfItems, this);
    }

    @Override
    public String getConvertAndFormatXml() {
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    @Override
    public String getItemName() {
        // Label switches to "trajectory" when the current row is a trajectory object.
        return __(isTrajectory() ? "trajectory" : "point");
    }

    @Override
    public String getItemsName() {
        return __("points");
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public View getListViewScroll() {
        return findViewById(R.id.listViewScroll);
    }

    @Override
    public ListView getListViewOnly() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public GridView getGridViewOnly() {
        return (GridView) findViewById(R.id.gridView1);
    }

    @Override
    public MapEventListener getMapEventListener() {
        JobDB jobDB = JobDB.getInstance();
        return jobDB;
    }


    @Override
    public List getComplexMapItems() {
        DataSource dataSource = getAdapter();
        // Returns null until the adapter exists.
        if (dataSource != null) {
            return dataSource.getComplexMapItems();
        }
        return null;
    }

    public boolean isTrajectory() {
        ListItem listItem = getItem();
        if (listItem != null) {
            SurveyObject item = (SurveyObject) getItem();
            // Casts the current row to SurveyObject and compares its object type with
            // OBJECT_TRAJECTORY.
            return item != null && item.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.points);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
