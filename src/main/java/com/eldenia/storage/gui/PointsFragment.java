/*
 * Shows the current job's records as a searchable, sortable list tied to a map, one category at a
 * time: survey points, design points, TS points, RTK bases, drawings or stakeout cut sheets. Six
 * static show flags pick the category, and each category button in the options menu sets one flag
 * and clears the other five. updateItemList and createItemAdapter then read the flags in the same
 * order to load the records from JobDB and wrap them in the matching adapter. Long-press menus are
 * built as parallel name and id lists, and doMenuActionClicked dispatches those ids to edit,
 * delete, map, media and catalog actions. Editing goes through getIntentForPoint, and
 * onActivityResult refreshes the list or switches to the map when an editor returns.
 */
package com.eldenia.storage.gui;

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
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchFragment;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.exportreport.StakeoutExportAndReport;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Overrides the base class's hooks for the list view, grid view, filter field, sort buttons,
 * adapter and data loading; getItem and getAdapter come from that base.
 */
public class PointsFragment extends ListWithMapCalendarSortAndSearchFragment {
    public PointsFragment(){
        super(R.layout.content_home_map_points);
    }
    /**
     * Lets a host supply another layout id, which must still contain the views looked up here:
     * listView1, gridView1, inputSearch and buttonActionFab.
     */
    public PointsFragment(int contentId){
        super(contentId);
    }

    /**
     * Shared by every instance and set through setSwitchToMap. When it is null, the View on Map
     * action and the map switch after an editor returns do nothing.
     */
    public static SwitchToMapInterface _switch_to_map;

    /**
     * Opens the editor that matches the item's type, started from the given activity with request
     * code 45. Null arguments, and item types that getIntentForPoint does not map, are ignored
     * without any message.
     */
    public static void editPoint(Activity contect, ListItem item){
        if((contect == null) || (item == null))
            return;

        Intent intent = getIntentForPoint(contect, item);
        if(intent != null)
            contect.startActivityForResult(intent, 45);
    }

    /**
     * Picks the editor activity by runtime type, checked in the order survey object, design point,
     * TS point, RTK base, drawing, so an item that passes several tests gets the first match.
     * Points are identified by name in PointName, while bases and drawings are identified by
     * database id. A drawing whose type is not one of the six handled cases yields null, as does
     * any other item type.
     */
    public static Intent getIntentForPoint(Activity contect, ListItem item) {
        Intent intent = null;
        if (item instanceof SurveyObject) {
            SurveyObject point = (SurveyObject) item;
            intent = new Intent(contect, SurveyPointActivity.class);
            intent.putExtra("PointName", point.name);
            intent.putExtra("PointType", "survey");
        } else if (item instanceof DesignPoint) {
            DesignPoint point = (DesignPoint) item;
            intent = new Intent(contect, DesignPointActivity.class);
            intent.putExtra("PointName", point.name);
            intent.putExtra("PointType", "design");
        } else if (item instanceof TSPoint) {
            TSPoint point = (TSPoint) item;
            intent = new Intent(contect, TSPointActivity.class);
            intent.putExtra("PointName", point.name);
        } else if (item instanceof RTKBase) {
            RTKBase point = (RTKBase) item;
            intent = new Intent(contect, RTKBaseActivity.class);
            intent.putExtra("RTKBaseId", point.dbid);
            intent.putExtra("PointType", "rtkbase");
        } else if (item instanceof VSComplexObject) {
            VSComplexObject point = (VSComplexObject) item;
            switch (point.type) {
                case CO_TEXT:
                    intent = new Intent(contect, ComplexObjectTextActivity.class);
                    break;
                case CO_CIRCLE:
                    intent = new Intent(contect, ComplexObjectCircleActivity.class);
                    break;
                case CO_ARC:
                    intent = new Intent(contect, ComplexObjectArcActivity.class);
                    break;
                // Polylines, polygons and point lists all open the same polygon editor.
                case CO_POLYLINE:
                case CO_POLYGON:
                case CO_POINT_LIST:
                    intent = new Intent(contect, ComplexObjectPolygonActivity.class);
                    break;
            }
            if (intent != null) {
                intent.putExtra("ComplexObjectDbId", point.dbid);
                intent.putExtra("PointType", "complexobject");
                intent.putExtra("IsNewPoint", false);
            }
        }
        // Every non-null intent ends with IsNewPoint set to false; addNewPoint and the drawing
        // dialog set it to true instead.
        if(intent != null)
            intent.putExtra("IsNewPoint", false);
        return intent;
    }

    /**
     * Category flags. They are static, so the chosen category is shared by all instances and kept
     * when the fragment is recreated in the same process. Survey is shown by default.
     * createItemAdapter and updateItemList test the flags in declaration order, so if several were
     * true the first one would win.
     */
    public static boolean _isShowSurvey = true;
    public static boolean _isShowDesign = false;
    public static boolean _isShowTS = false;
    public static boolean _isShowBases = false;
    public static boolean _isShowComplex = false;
    public static boolean _isShowStakeoutReport = false;

    /**
     * Created by startExportStakeoutReport and used again in onActivityResult for request 23, so
     * the export must be started before that result arrives.
     */
    public StakeoutExportAndReport _stakeoutExport;

    /**
     * Set in onCreate from the host intent's ViewMap extra.
     */
    public boolean _switchToMap = false;

    /**
     * Taken from the host intent's FromSurvey extra in onCreate, and left false when that extra is
     * absent.
     */
    public boolean _isFromSurvey;

    /**
     * Stored statically for all instances. When it is null, no catalog actions appear in the
     * long-press menus and addToCatalog always returns false.
     */
    public static void setAddToCatalog(AddToCatalog add_to_catalog) {
        _add_to_catalog = add_to_catalog;
    }


    public static AddToCatalog _add_to_catalog;


    public static void setSwitchToMap(SwitchToMapInterface switch_to_map) {
        _switch_to_map = switch_to_map;
    }


    /**
     * When set from the BaseId extra, the survey list shows the points JobDB prepares for that
     * base instead of all survey points.
     */
    public BaseGUID _baseid;

    /**
     * Instance accessors over the static flags, so every instance reports the same category.
     */
    public boolean isShowSurvey(){
        return _isShowSurvey;
    }

    public boolean isShowDesign(){
        return _isShowDesign;
    }

    public boolean isShowTS(){
        return _isShowTS;
    }

    public boolean isShowBases(){
        return _isShowBases;
    }

    public boolean isShowComplex(){
        return _isShowComplex;
    }

    public boolean isShowStakeoutReport(){
        return _isShowStakeoutReport;
    }


    /**
     * Only turning a flag on refreshes the options menu and reloads the list; turning it off just
     * clears the flag. The menu handlers therefore trigger one reload per switch, from the single
     * setter called with true.
     */
    public void setShowSurvey(boolean showSurvey){
        _isShowSurvey = showSurvey;
        if(showSurvey) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    public void setShowDesign(boolean showDesign){
        _isShowDesign = showDesign;
        if(showDesign) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    public void setShowTS(boolean showTS){
        _isShowTS = showTS;
        if(showTS) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    public void setShowBases(boolean showBases){
        _isShowBases = showBases;
        if(showBases) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    public void setShowComplex(boolean showComplex){
        _isShowComplex = showComplex;
        if(showComplex) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    public void setShowStakeoutReport(boolean showStakeouted){
        _isShowStakeoutReport = showStakeouted;
        if(showStakeouted) {
            getActivity().invalidateOptionsMenu();
            updateItemListWithProgress();
        }
    }

    /**
     * Each category button clears the other five flags and sets its own, shows the add button only
     * for design points, and leaves search mode. The setter given true runs before some flags are
     * cleared. The list and adapter choose the first true flag in the order survey, design, TS,
     * bases, drawings, cut sheets, so a flag still set later in that order does not change the
     * choice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_show_survey){
            setShowDesign(false);
            setShowTS(false);
            setShowBases(false);
            setShowSurvey(true);
            setShowComplex(false);
            setShowStakeoutReport(false);

            updateAddButton();
            removeSearchControl();

            return true;
        }
        if(item.getItemId() == R.id.action_show_design){
            setShowSurvey(false);
            setShowTS(false);
            setShowBases(false);
            setShowDesign(true);
            setShowComplex(false);
            setShowStakeoutReport(false);

            updateAddButton();
            removeSearchControl();

            return true;
        }
        if(item.getItemId() == R.id.action_show_ts){
            setShowSurvey(false);
            setShowDesign(false);
            setShowBases(false);
            setShowTS(true);
            setShowComplex(false);
            setShowStakeoutReport(false);

            updateAddButton();
            removeSearchControl();

            return true;
        }
        if(item.getItemId() == R.id.action_show_bases){
            setShowSurvey(false);
            setShowDesign(false);
            setShowTS(false);
            setShowBases(true);
            setShowComplex(false);
            setShowStakeoutReport(false);

            updateAddButton();
            removeSearchControl();

            return true;
        }
        if(item.getItemId() == R.id.action_show_complex){
            setShowSurvey(false);
            setShowDesign(false);
            setShowTS(false);
            setShowBases(false);
            setShowComplex(true);
            setShowStakeoutReport(false);

            updateAddButton();
            removeSearchControl();

            return true;
        }
        if(item.getItemId() == R.id.action_show_stakeout_report){
            setShowSurvey(false);
            setShowDesign(false);
            setShowTS(false);
            setShowBases(false);
            setShowComplex(false);
            setShowStakeoutReport(true);

            updateAddButton();
            removeSearchControl();

            return true;
        }

        // Add and delete-all are enabled only for design points, and remove-empty is shown only
        // for drawings (see onPrepareOptionsMenu). Any other menu item goes to the base class.
        if(item.getItemId() == R.id.action_add){
            addNewPoint();
            return true;
        }else if(item.getItemId() == R.id.action_delete_all){
            askToDeleteAllPoints();
            return true;
        }else if(item.getItemId() == R.id.action_remove_empty){
            askRemoveEmptyDrawings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delegates to the base implementation only while search mode is active, so switching
     * categories drops any open search field.
     */
    public void removeSearchControl() {
        if(isInSearchMode())
            _impl.removeSearchControl();
    }

    /**
     * The active category's button is disabled and shows its on icon, while the others stay
     * enabled with the off icon. Add and delete-all are enabled only for design points, and
     * remove-empty is visible only for drawings. The null checks allow menus that lack some of
     * these items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemSurvey = menu.findItem(R.id.action_show_survey);
        MenuItem menuItemDesign = menu.findItem(R.id.action_show_design);
        MenuItem menuItemTS = menu.findItem(R.id.action_show_ts);
        MenuItem menuItemBases = menu.findItem(R.id.action_show_bases);
        MenuItem menuItemComplex = menu.findItem(R.id.action_show_complex);
        MenuItem menuItemStakeoutReport = menu.findItem(R.id.action_show_stakeout_report);
        MenuItem menuItemAddPoint = menu.findItem(R.id.action_add);
        MenuItem menuItemDeleteAllPoints = menu.findItem(R.id.action_delete_all);
        MenuItem menuItemRemoveEmptyDrawings = menu.findItem(R.id.action_remove_empty);

        if(menuItemSurvey != null){
            menuItemSurvey.setEnabled(!isShowSurvey());
            menuItemSurvey.setIcon(isShowSurvey() ? R.drawable.show_survey_on : R.drawable.show_survey_off);
        }
        if(menuItemDesign != null){
            menuItemDesign.setEnabled(!isShowDesign());
            menuItemDesign.setIcon(isShowDesign() ? R.drawable.show_design_on : R.drawable.show_design_off);
        }
        if(menuItemTS != null){
            menuItemTS.setEnabled(!isShowTS());
            menuItemTS.setIcon(isShowTS() ? R.drawable.show_ts_on : R.drawable.show_ts_off);
        }
        if(menuItemBases != null){
            menuItemBases.setEnabled(!isShowBases());
            menuItemBases.setIcon(isShowBases() ? R.drawable.show_bases_on : R.drawable.show_bases_off);
        }
        if(menuItemComplex != null){
            menuItemComplex.setEnabled(!isShowComplex());
            menuItemComplex.setIcon(isShowComplex() ? R.drawable.show_complex_on : R.drawable.show_complex_off);
        }
        if(menuItemStakeoutReport != null){
            menuItemStakeoutReport.setEnabled(!isShowStakeoutReport());
            menuItemStakeoutReport.setIcon(isShowStakeoutReport() ? R.drawable.show_stakeout_report_on : R.drawable.show_stakeout_report_off);
        }
        if(menuItemRemoveEmptyDrawings != null){
            menuItemRemoveEmptyDrawings.setVisible(isShowComplex());
        }
        if(menuItemAddPoint != null){
            menuItemAddPoint.setEnabled(isShowDesign());
        }
        if(menuItemDeleteAllPoints != null){
            menuItemDeleteAllPoints.setEnabled(isShowDesign());
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts creating a record for the active category. Design points and RTK bases open their
     * editor directly, drawings first ask which kind to draw, and the TS, survey and cut-sheet
     * lists create nothing. Both direct paths receive the next design point name and PointType
     * design.
     */
    public void addNewPoint(){
        Intent intent = null;
        if(_isShowDesign){
            intent = new Intent(getActivity(), DesignPointActivity.class);
        }else if(_isShowTS){
            // no new points are created in the TS list
        }else if(_isShowBases){
            intent = new Intent(getActivity(), RTKBaseActivity.class);
        }else if(_isShowComplex){
            // Index 0 is Cancel, so the dialog's which value maps 1 to polyline through 6 to point
            // list; a value of 0 leaves intent null and nothing starts.
            String[] alertItems = {getString(android.R.string.cancel), getString(R.string.new_polyline),
                    getString(R.string.new_polygon), getString(R.string.new_text),
                    getString(R.string.new_circle), getString(R.string.new_arc),
                    getString(R.string.new_point_list),};
            new AlertDialog.Builder(getActivity()).setTitle(__("Creare New")).setItems(alertItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String objectType = "";
                    Intent intent = null;
                    switch (which) {
                        case 1:
                            intent = new Intent(getActivity(), ComplexObjectPolygonActivity.class);
                            objectType = "polyline";
                            break;
                        case 2:
                            intent = new Intent(getActivity(), ComplexObjectPolygonActivity.class);
                            objectType = "polygon";
                            break;
                        case 3:
                            intent = new Intent(getActivity(), ComplexObjectTextActivity.class);
                            objectType = "text";
                            break;
                        case 4:
                            intent = new Intent(getActivity(), ComplexObjectCircleActivity.class);
                            objectType = "circle";
                            break;
                        case 5:
                            intent = new Intent(getActivity(), ComplexObjectArcActivity.class);
                            objectType = "arc";
                            break;
                        case 6:
                            intent = new Intent(getActivity(), ComplexObjectPolygonActivity.class);
                            objectType = "pointlist";
                            break;
                    }
                    if(intent != null){
                        // New drawings are named from the design point sequence and carry their
                        // kind in ObjectType, which is how polylines, polygons and point lists are
                        // told apart when they share an editor.
                        intent.putExtra("PointName", getNextPointName());
                        intent.putExtra("ObjectType", objectType);
                        intent.putExtra("IsNewPoint", true);
                        startActivity(intent);
                    }
                        }}).setMessage(__("Export failed")).setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(__("Close"), null).show();
        }

        if(intent != null) {
            intent.putExtra("PointName", getNextPointName());
            intent.putExtra("PointType", "design");
            intent.putExtra("IsNewPoint", true);
            startActivity(intent);
        }
    }

    /**
     * Derives the next name from the last design point's name, and JobDB decides the increment.
     * With no design points the seed is point1.
     */
    public String getNextPointName(){
        String pointName = getLastPointName();
        pointName = JobDB.getInstance().generateNextDesignPointNameForAdd(pointName);
        return pointName;
    }

    /**
     * Takes the last design point in the list JobDB returns, not the highest or newest name.
     * Returns point1 when the list is empty.
     */
    public String getLastPointName(){
        List<DesignPoint> points = JobDB.getInstance().getDesignPoints();
        String lastName = "point1";
        if(points.size() > 0){
            DesignPoint point = points.get(points.size() - 1);
            lastName = point.name;
        }
        return lastName;
    }

    /**
     * Returns the adapter's static display choice only while the cut-sheet adapter is active. In
     * every other category, and when there is no adapter, it falls back to XYZ.
     */
    public StakeoutReportListAdapter.ShowXYZ getXYZ(){
        ListItemAdapter adapter =  getAdapter();
        if(adapter != null){
            if(adapter instanceof StakeoutReportListAdapter) {
                StakeoutReportListAdapter stakeoutAdapter = (StakeoutReportListAdapter) adapter;
                return StakeoutReportListAdapter._showXYZ;
            }
        }
        return StakeoutReportListAdapter.ShowXYZ.XYZ;
    }

    /**
     * The host activity must be a JavadActivity, or the cast fails. The flag passed to the export
     * is true only when the cut-sheet display mode is XYZ. The export object is kept in a field
     * because the chosen file arrives later through onActivityResult with request code 23.
     */
    public void startExportStakeoutReport(){
        _stakeoutExport = new StakeoutExportAndReport((JavadActivity) getActivity());
        List selectedItems = getSelectedItemsForExport();
        _stakeoutExport.startStakeoutReportExport(selectedItems, getXYZ() == StakeoutReportListAdapter.ShowXYZ.XYZ);
    }

    /**
     * Rebinds the floating add button on every resume so its visibility matches the static
     * category, which another instance may have changed.
     */
    @Override
    public void	onResume(){
        super.onResume();
        updateAddButton();
    }

    /**
     * Does nothing before the view exists or when the layout lacks buttonActionFab. The button is
     * visible only for design points, where a tap calls addNewPoint.
     */
    public void updateAddButton(){
        if(getView() != null) {
            FloatingActionButton actionBtn = (FloatingActionButton) getView().findViewById(R.id.buttonActionFab);
            if (actionBtn != null) {
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addNewPoint();
                    }
                });
                actionBtn.setVisibility(_isShowDesign ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void setAdapterForItems(List items) {
        super.setAdapterForItems(items);
    }

	/**
	 * A null list becomes an empty one, so adapters always receive a list. When no flag is set the
	 * survey adapter is used, the same as in survey mode.
	 */
	@Override
	public ListItemAdapter createItemAdapter(List items) {
        if(items == null)
            items = new ArrayList();
		if(_isShowSurvey)
			return new SurveyPointListAdapter(getActivity(), items, this);
		if(_isShowDesign)
			return new DesignPointListAdapter(getActivity(), items, this);
		if(_isShowTS)
			return new TSPointListAdapter(getActivity(), items, this);
		if(_isShowBases)
			return new RTKBaseListAdapter(getActivity(), items, this);
		if(_isShowComplex)
			return new ComplexObjectListAdapter(getActivity(), items, this);
		if(_isShowStakeoutReport)
			return new StakeoutReportListAdapter(getActivity(), items, this);
		return new SurveyPointListAdapter(getActivity(), items, this);
	}

	/**
	 * Builds the long-press menu as two parallel lists, with a label and its action id at the same
	 * index, which doMenuActionClicked dispatches. Ids used: 1 view or edit, 2 delete this item, 3
	 * map, 4 images or audio, 6 delete filtered, 7 delete selected, 8 add selected to catalog, 9
	 * add this item to catalog, 10 close. Returns with both lists untouched when there is no
	 * adapter.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList actionNames, ArrayList actionIds) {
        DataSource adapter = getAdapter();
		if(adapter == null)
			return;

        String nameItems = null;
        // In check-mark mode the label counts the checked items, because the edit action then
        // offers to cover all of them.
        if(adapter.isCheckMark()){
            int countSelected = adapter.getSelectedItems().size();
            nameItems = String.format(__("View/Edit %1$d %2$s"), countSelected, getItemsName());
        }else {
            nameItems = String.format(__("View/Edit %s"), getItemName());
        }
		actionNames.add(nameItems);
		actionIds.add(1);

		nameItems = String.format(__("Delete %1$s %2$s"), getItemName(), item.getName());
		actionNames.add(nameItems);
		actionIds.add(2);
		
		actionNames.add(__("View on Map"));
		actionIds.add(3);

        // Offered only when the photo or audio folder holds a file named for this item; each check
        // lists the whole folder.
        if(existsImagesForPoint(item.getName()) || existsAudioForPoint(item.getName())) {
            actionNames.add(__("View Images/Audios"));
            actionIds.add(4);
        }

        // Appears only while the filtered list is shorter than the full one. For example, 120
        // records filtered down to 15 gives the label "Delete 15 filtered points (of 120)".
        int size = adapter.getAllItems().size();
        int countFiltered = adapter.getItems().size();
        if(size != countFiltered) {
            nameItems = String.format(__("Delete %1$d filtered points (of %2$d)"), countFiltered, size);
            actionNames.add(nameItems);
            actionIds.add(6);
        }

        if(adapter.isCheckMark()) {
            int countSelected = adapter.getSelectedItems().size();
            if (countSelected > 0){
                nameItems = String.format(__("Delete %1$d selected points (of %2$d)"), countSelected, size);
                actionNames.add(nameItems);
                actionIds.add(7);
            }
        }
        // Catalog entries need the catalog callback and are hidden when the current item is a
        // trajectory. In check-mark mode, entry 8 for the selected items appears only when at
        // least one item is checked; otherwise the single-item entry 9 is offered.
        if(_add_to_catalog != null && !isTrajectory()) {
            int countSelected;
            if (adapter.isCheckMark()) {
                countSelected = adapter.getSelectedItems().size();
                if (countSelected > 0){
                    nameItems = String.format(__("Add %1$d selected points to catalog %2$s"), countSelected, _add_to_catalog.getCurrentCatalogName());
                    actionNames.add(nameItems);
                    actionIds.add(8);
                }
            }else{
                nameItems = String.format(__("Add to catalog %s"), _add_to_catalog.getCurrentCatalogName());
                actionNames.add(nameItems);
                actionIds.add(9);
            }
        }

        actionNames.add(__("Close"));
        actionIds.add(10);
	}

	/**
	 * Compact variant with a third parallel list of icon ids. Its Delete uses id 7, the
	 * delete-selected action, and its catalog button uses id 8, the selected-items action. Media
	 * and catalog buttons are left out for drawings.
	 */
	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames, ArrayList actionIds, ArrayList actionBitmaps) {
		if(getAdapter() == null)
			return;

		actionNames.add(__("Edit"));
		actionIds.add(1);
		actionBitmaps.add(R.drawable.list_edit);

		actionNames.add(__("Delete"));
		actionIds.add(7);
		actionBitmaps.add(R.drawable.list_delete);
		
		actionNames.add(__("on Map"));
		actionIds.add(3);
		actionBitmaps.add(R.drawable.list_to_map);

        if(!isShowComplex()){
            if(existsImagesForPoint(item.getName()) || existsAudioForPoint(item.getName())) {
                actionNames.add(__("Images"));
                actionIds.add(4);
                actionBitmaps.add(R.drawable.list_images_audio);
            }
            if(_add_to_catalog != null && !isTrajectory()) {
                actionNames.add(__("to Catalog"));
                actionIds.add(8);
                actionBitmaps.add(R.drawable.list_to_catalog);
            }
        }
	}
	
	/**
	 * True when the photo folder holds a .jpg file whose name starts with the point name plus an
	 * underscore. For example, point P12 matches P12_1.jpg but not P120_1.jpg. The match is case
	 * sensitive and stops at the first hit.
	 */
	public static boolean existsImagesForPoint(String pointName){
		
		File imagesDir = FileFunctions.getPhotoFolder();
		File[] imageFiles = imagesDir.listFiles();
		boolean exists = false;
		for(File file : imageFiles){
			if(file.getName().startsWith(pointName + "_") && file.getName().endsWith(".jpg")){
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * Same prefix rule as existsImagesForPoint, applied to .3gp files in the audio folder.
	 */
	public static boolean existsAudioForPoint(String pointName){

		File audioDir = FileFunctions.getAudioFolder();
		File[] audioFiles = audioDir.listFiles();
		boolean exists = false;
		for(File file : audioFiles){
			if(file.getName().startsWith(pointName + "_") && file.getName().endsWith(".3gp")){
				exists = true;
				break;
			}
		}

		return exists;
	}


	/**
	 * Dispatches the ids built by the two menu builders. Actions 4 and 5 use the base class's
	 * current item from getItem rather than the item passed in, and they are the only ones that
	 * start an activity at the end.
	 */
	@Override
	public void doMenuActionClicked(int action, ListItem item) {
		Intent intent = null;
		DataSource adapter = getAdapter();
		switch(action){
		case 1:
		    if(adapter == null)
		        return;
		    // With more than one checked item, editing asks whether to edit them together; with
		    // one or none checked, only this item is edited.
		    if(adapter.isCheckMark()){
		        List selectedItems = adapter.getSelectedItems();
                if(selectedItems == null)
                    return;
		        if(selectedItems.size() > 1){
		            askToEditSelected(selectedItems);
		            return;
		        }
		    }
            editPoint(getActivity(), item);
			break;
		case 2:
			askToDeleteOneItem(item);
			break;
		case 6:
			askToDeleteAllFiltered();
			break;
		case 7:
			askToDeleteAllSelected();
			break;
		// Only map items can be shown on the map; any other item is ignored.
		case 3:
			if(item instanceof MapItem)
				zoomMapTo((MapItem)item);
			break;
		case 4:
			if(getItem() == null)
				return;
			intent = new Intent(getActivity(), ImageGridActivity.class);
			intent.putExtra("PointName", getItem().getName());
			break;
		case 5:
			if(getItem() == null)
				return;
			intent = new Intent(getActivity(), AudioRecordingActivity.class);
			intent.putExtra("PointName", getItem().getName());
			// The point name doubles as the file path name, and recording is switched off for this
			// screen.
			intent.putExtra("FilePathName", getItem().getName());
			intent.putExtra("IsRecordDisabled", true);
			break;
		// Adds every checked item to the catalog; an empty selection does nothing.
		case 8:
            if(adapter == null)
                return;

            List selectedItems = adapter.getSelectedItems();
            if(selectedItems.size() == 0)
                return;

            addPointsToCatalog(selectedItems);
			break;
		case 9:
            addPointToCatalog(item);
			break;
		}
		if(intent != null)
			startActivity(intent);
	}

    /**
     * Offers three choices: edit all selected items together, edit only the first selected item,
     * or cancel. The first item is the one at index 0 of the selection list.
     */
    public void askToEditSelected(List selectedItems) {
        final ListItem firstItem = (ListItem) selectedItems.get(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(__("Edit %d points"), selectedItems.size()));
        builder.setMessage(String.format(__("Do you want to edit %d points simultinuously?"), selectedItems.size()));
        builder.setPositiveButton(String.format(__("Edit %d points"), selectedItems.size()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editSelectedPoints(selectedItems);
            }
        });
        builder.setNeutralButton(String.format(__("Edit only point\n%s"), firstItem.getName()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editPoint(getActivity(), firstItem);
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The editor is chosen from the first item's type alone, and every non-null name goes into
     * PointNames; each item's checked state is cleared along the way. Nothing starts if the first
     * item's type has no editor. Unlike editPoint, this starts the editor from the fragment, with
     * request code 45.
     */
    public void editSelectedPoints(List selectedItems) {
        if(selectedItems.size() == 0)
            return;

        ListItem firstItem = (ListItem) selectedItems.get(0);
        Intent intent = getIntentForPoint(getActivity(), firstItem);
        if(intent != null) {
            ArrayList<String> pointNames = new ArrayList<String>();
            Iterator iter = selectedItems.iterator();
            while(iter.hasNext()){
                ListItem item = (ListItem) iter.next();
                item.setSelected(false);
                if(item.getName() != null)
                    pointNames.add(item.getName());
            }

            intent.putStringArrayListExtra("PointNames", pointNames);
            intent.putExtra("IsNewPoint", false);
            startActivityForResult(intent, 45);
        }
    }


    /**
     * The count in the message is the number of checked items, or of all listed items when none
     * are checked, and a count of zero shows a toast instead. Confirming runs doDeleteAllItems,
     * which removes every design point in the job and refreshes. The menu entry is enabled only
     * for design points.
     */
    public void askToDeleteAllPoints(){

        final ListItemAdapter adapter = getAdapter();
        if(adapter == null)
            return;

        List selectedItems = adapter.getSelectedItems();
        if(selectedItems.size() == 0)
            selectedItems = adapter.getAllItems();


        if(selectedItems.size() == 0) {
            Toast.makeText(getActivity(), __("No points to delete!"), Toast.LENGTH_SHORT).show();
            return;
        }

        String nameItems = getItemsName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(__("Delete all %s"), nameItems));
        builder.setMessage(String.format(__("Do you want to delete all %1$d %2$s?"), selectedItems.size(), nameItems));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDeleteAllItems();
                String nameItems = getItemsName();
                Toast.makeText(getActivity(), String.format(__("All %s were deleted"), nameItems), Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Counts empty drawings among the checked items, or among all listed items when none are
     * checked, to word the question. Confirming runs doDeleteEmptyDrawings, which works out the
     * set again.
     */
    public void askRemoveEmptyDrawings(){

        final ListItemAdapter adapter = getAdapter();
        if(adapter == null)
            return;

        List selectedItems = adapter.getSelectedItems();
        if(selectedItems.size() == 0)
            selectedItems = adapter.getAllItems();

        int emptyDrawings = 0;
        for(int i = 0; i < selectedItems.size(); i++){
            ListItem item = (ListItem) selectedItems.get(i);
            if(isEmptyDrawing(item))
                ++emptyDrawings;
        }

        if(emptyDrawings == 0) {
            Toast.makeText(getActivity(), __("No drawings to delete!"), Toast.LENGTH_SHORT).show();
            return;
        }

        String nameItems = getItemsName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(__("Delete all %s"), nameItems));
        builder.setMessage(String.format(__("Do you want to delete %1$d %2$s?"), emptyDrawings, nameItems));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDeleteEmptyDrawings();
                String nameItems = getItemsName();
                Toast.makeText(getActivity(), String.format(__("All empty %s were deleted"), nameItems), Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Deletes each empty drawing among the checked items, or among all listed items when none are
     * checked. A null selection list stops before anything is deleted.
     */
    public void doDeleteEmptyDrawings(){
        DataSource adapter = getAdapter();
        if(adapter == null)
            return;

        List selectedItems = adapter.getSelectedItems();
        if(selectedItems == null)
            return;

        if(selectedItems.size() == 0)
            selectedItems = adapter.getAllItems();

        // deleting shrinks the list, so the same index is checked again
        for(int i = 0; i < selectedItems.size(); i++){
            ListItem item = (ListItem) selectedItems.get(i);
            if(isEmptyDrawing(item)) {
                doDeleteOneItem(item);
                --i;
            }
        }
    }

    /**
     * Only drawings can be empty. Polylines and polygons are empty when their perimeter, closed
     * for polygons, is under 0.0001. Circles are empty when the planar distance between the first
     * two vertices after grid conversion is under 0.0001; for vertices at E 100, N 200 and E 103,
     * N 204 the radius is 5. A circle with fewer than two vertices, or whose conversion fails,
     * keeps radius 0 and counts as empty; text, arcs and point lists never do.
     */
    public boolean isEmptyDrawing(ListItem item) {
        boolean isEmpty = false;
        if(item instanceof VSComplexObject){
            VSComplexObject point = (VSComplexObject) item;
            if(point.type == VSComplexObject.ComplexObjectType.CO_POLYLINE || point.type == VSComplexObject.ComplexObjectType.CO_POLYGON){
                double length = ComplexObjectListAdapter.getPerimeter(point.getVertices(), point.type == VSComplexObject.ComplexObjectType.CO_POLYGON);
                if(length < 0.0001)
                    isEmpty = true;
            }else if(point.type == VSComplexObject.ComplexObjectType.CO_CIRCLE){
                double radius = 0.0;
                if(point.getVertices() != null && point.getVertices().size() > 1){
                    Coordinate coord1 = point.getVertices().get(0).getCoordinateClone();
                    Coordinate coord2 = point.getVertices().get(1).getCoordinateClone();
                    if(ConvertAndFormat.getInstance().toCWSGrid(coord1) && ConvertAndFormat.getInstance().toCWSGrid(coord2)) {
                        double distToCenterE = coord1.e() - coord2.e();
                        double distToCenterN = coord1.n() - coord2.n();
                        radius = Math.sqrt(distToCenterE * distToCenterE + distToCenterN * distToCenterN);
                    }
                }
                if(radius < 0.0001)
                    isEmpty = true;
            }
        }
        return isEmpty;
    }

	/**
	 * For survey objects, the adapter's current items are handed to SurveyPointActivity before the
	 * editor opens. Always reports the edit as handled.
	 */
	@Override
	public boolean doEditItem(ListItem item) {
        if(item instanceof SurveyObject && getAdapter() != null)
            SurveyPointActivity.setAllPoints(getAdapter().getItems());
        editPoint(getActivity(), item);
		return true;
	}

	/**
	 * Singular label used in menu texts. In survey mode it reads trajectory when the current item
	 * is one, and design and TS points fall through to point.
	 */
	@Override
	public String getItemName() {
		if(_isShowSurvey){
            if (isTrajectory())
                return __("trajectory");
            else
                return __("point");
		}else if(_isShowBases)
			return __("RTK Base");
		else if(_isShowComplex)
			return __("Drawing");
		else if(_isShowStakeoutReport)
			return __("Cut Sheet");
		else
			return __("point");
	}

	/**
	 * The plural label is points in every category.
	 */
	@Override
	public String getItemsName() {
		return __("points");
	}

	/**
	 * Both view lookups return null until the fragment has a view.
	 */
	@Override
	public GridView getGridViewOnly() {
		if(getView() == null)
			return null;
		return (GridView)getView().findViewById(R.id.gridView1);
	}

	@Override
	public ListView getListViewOnly() {
		if(getView() == null)
			return null;
		return (ListView)getView().findViewById(R.id.listView1);
	}

	/**
	 * Saves pending survey point changes first, then returns the records of the first active
	 * category in flag order, converted to list items. A selected base narrows the survey points
	 * to those JobDB prepares for it. With no flag set, the list is empty.
	 */
	@Override
	public List updateItemList() {
		
		JobDB jdb = JobDB.getInstance();
		if(jdb.isPointChanged()){
			jdb.saveSurveyPoints();
		}
		
		if(_isShowSurvey){
            if(_baseid != null){
                return ListConverter.convertToListItemArrayList(jdb.vbrtkPreparePoints(_baseid));
            }else {
                return ListConverter.convertToListItemArrayList(jdb.getSurveyPointsModifiable());
            }
		}
		if(_isShowDesign)
			return ListConverter.convertToListItemArrayList(jdb.getDesignPointsModifiable());
		if(_isShowTS)
			return ListConverter.convertToListItemArrayList(jdb.getTSPointsModifiable());
		if(_isShowBases)
			return ListConverter.convertToListItemArrayList(jdb.getRTKBasesModifiable());
		if(_isShowComplex)
			return ListConverter.convertToListItemArrayList(jdb.getComplexObjectsModified());
		if(_isShowStakeoutReport)
			return ListConverter.convertToListItemArrayList(jdb.getStakeoutInfos());
		return new ArrayList();
	}

	/**
	 * Removes every design point in the job, whatever the current category or selection, then
	 * reloads the list.
	 */
	public void doDeleteAllItems() {
		JobDB.getInstance().deleteAllDesignPoints();
		doRefresh();
	}

	/**
	 * Looked up in the host activity's layout, not in this fragment's view.
	 */
	@Override
	public TableLayout getControlLayout() {
		return (TableLayout)getActivity().findViewById(R.id.layoutControls);
	}

	@Override
	public EditText getFilterEditText() {
		if(getView() == null)
			return null;
		
		return (EditText)getView().findViewById(R.id.inputSearch);
	}

	/**
	 * Each descending button has a negative code, paired with the same positive code on the
	 * matching ascending button in getSortUpImageButtonItems. Drawings replace code and comment
	 * sorting with area and perimeter sorting.
	 */
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
        if(isShowComplex()) {
            return new SortImageButtonItem[]{
                    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
                    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                    new SortImageButtonItem(R.string.string_area_sort, R.drawable.image_sort_area_down, -11),
                    new SortImageButtonItem(R.string.string_perimeter_sort, R.drawable.image_sort_perimeter_down, -12),
                    new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_down, -8)
            };
        }else {
            return new SortImageButtonItem[]{
                    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
                    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
                    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
                    new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -5),
                    new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -6),
                    new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_down, -8)
            };
        }
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
        if(isShowComplex()) {
            return new SortImageButtonItem[]{
                    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
                    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                    new SortImageButtonItem(R.string.string_area_sort, R.drawable.image_sort_area_up, 11),
                    new SortImageButtonItem(R.string.string_perimeter_sort, R.drawable.image_sort_perimeter_up, 12),
                    new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_up, 8)
            };
        }else {
            return new SortImageButtonItem[]{
                    new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
                    new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
                    new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
                    new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 5),
                    new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 6),
                    new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_up, 8)
            };
        }
	}

	/**
	 * Switches to the survey map before zooming; without the map callback nothing happens.
	 */
	public void zoomMapTo(MapItem item) {
		if(_switch_to_map != null){
			_switch_to_map.switchToMapSurvey();
			_switch_to_map.zoomTo(item);
		}
	}

	/**
	 * Request 23 carries a chosen file for the stakeout export and needs _stakeoutExport from
	 * startExportStakeoutReport. Request 45 is an editor returning: OK with a PointName reloads
	 * the list, result 4 copies the point name and type into the host activity's intent and
	 * switches to the survey map, and any other result is dropped without reaching the base class.
	 * Requests 5 and 1024 reload the list on OK; everything else goes to the base class.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 23 && resultCode == Activity.RESULT_OK){
        	String fileSelected = data.getStringExtra("FILE_SELECTED");
        	boolean isShareFile = data.getBooleanExtra("FILE_SHARING", false);
            _stakeoutExport.setShouldShareFile(isShareFile);
			_stakeoutExport.exportFile(fileSelected);
			return;
		}
        if (requestCode == 45) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null && data.hasExtra("PointName")){
                    doRefresh();
                }
            }else if(resultCode == 4) {

                if(data != null && data.hasExtra("PointName")) {
                    String pointName = data.getStringExtra("PointName");
                    String pointType = data.getStringExtra("PointType");

                    Intent intent = getActivity().getIntent();
                    intent.putExtra("PointName", pointName);
                    intent.putExtra("PointType", pointType);

                    if(_switch_to_map != null)
                        _switch_to_map.switchToMapSurvey();
                }
            }
            return;
        } else if ((requestCode == 5
                || requestCode == 1024)
                && resultCode == Activity.RESULT_OK) {
            doRefresh();
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Reads the host activity's intent for FromSurvey, BaseId and ViewMap; BaseId also sets the
	 * window title from the base's name and id. Without BaseId, the survey list is not tied to a
	 * base. Enabling the options menu here is what makes the framework call onPrepareOptionsMenu
	 * and onOptionsItemSelected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getActivity().getIntent();
		if(intent.hasExtra("FromSurvey"))
			_isFromSurvey  = intent.getBooleanExtra("FromSurvey", false);
		if(intent.hasExtra("BaseId")) {
			_baseid = (BaseGUID) intent.getSerializableExtra("BaseId");
            String title = "";
            RoverRTKBaseParameters base = JobDB.getInstance().findRTKBaseByGUID(_baseid);
            if(base != null){
                // For example, a base named B1 with id 7 gives the title "Points from base B1
                // id:7"; a GUID with no matching base gives the generic title.
                title = String.format(__("Points from base %1$s id:%2$d"), base.name, base.baseid);
            }else {
                title = __("Point from base");
            }
            getActivity().setTitle(title);
        }else
			_baseid = null;

		_switchToMap = false;
		if(intent.hasExtra("ViewMap")){
			boolean viewMap = intent.getBooleanExtra("ViewMap", false);
			if(viewMap){
				_switchToMap = true;
			}
		}
		setHasOptionsMenu(true);
	}

	/**
	 * Tests the base class's current item, not a list entry passed in. Returns false when there is
	 * no current item or it is not a survey object.
	 */
	public boolean isTrajectory() {
		ListItem item = getItem();
		if(item != null && getItem() instanceof SurveyObject){
			SurveyObject point = (SurveyObject) getItem();
			if(point != null && point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
				return true;
			}
		}
			
		return false;
	}

    /**
     * Adds one item and reports the result in a long toast naming the item and, on success, the
     * current catalog.
     */
    public void addPointToCatalog(ListItem item) {
        final boolean addedToCatalogSuccessed = addPointToCatalogImp(item);

        String currentCatalogName = "";
        if(_add_to_catalog != null){
            currentCatalogName = _add_to_catalog.getCurrentCatalogName();
        }

        Toast toast;
        if(addedToCatalogSuccessed){
            toast = Toast.makeText(getActivity(), String.format(__("Point %1$s was successfully added into catalog %2$s"), item.getName(), currentCatalogName), Toast.LENGTH_LONG);
        }else {
            toast = Toast.makeText(getActivity(), String.format(__("Can't add point %s to catalog!"), item.getName()), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Point-like items add their single coordinate. A drawing adds each vertex in turn, and the
     * returned result is that of the last vertex, or false for a drawing with no vertices. Any
     * other type has no coordinate and returns false.
     */
    public boolean addPointToCatalogImp(ListItem item) {
        Coordinate coord = null;
        if(item instanceof SurveyPoint){
            SurveyPoint obj = (SurveyPoint) item;
            coord  = obj.getCoordinateClone();
        }else if(item instanceof DesignPoint){
            DesignPoint obj = (DesignPoint) item;
            coord  = obj.getCoordinateClone();
        }else if(item instanceof TSPoint){
            TSPoint obj = (TSPoint) item;
            coord  = obj.getCoordinateClone();
        }else if(item instanceof RTKBase){
            RTKBase obj = (RTKBase) item;
            coord  = obj.getCoordinateClone();
        }else if(item instanceof VSComplexObject){
            VSComplexObject obj = (VSComplexObject) item;
            ArrayList<PointMapItem> verts = obj.getVertices();
            boolean allSuccessed = false;
            for(int i = 0; i < verts.size(); i++) {
                coord = verts.get(i).getCoordinateClone();
                allSuccessed = addToCatalog(item, coord);
            }
            return allSuccessed;
        }

        return addToCatalog(item, coord);
    }

    /**
     * Returns false without calling the catalog when the coordinate, the item or the catalog
     * callback is missing. Otherwise it passes the item's name, code and comment together with the
     * coordinate.
     */
    public boolean addToCatalog(ListItem item, Coordinate coord){
        if(_add_to_catalog != null) {
            String currentCatalogName = _add_to_catalog.getCurrentCatalogName();
        }

        boolean addToCatalogSuccessed = false;
        if(coord != null && item != null && _add_to_catalog != null)
            addToCatalogSuccessed = _add_to_catalog.addToCatalog(item.getName(), item.getCode(), item.getComment(), coord);

        return addToCatalogSuccessed;
    }

    /**
     * Counts the items whose add succeeded; for example, 5 selected items with 3 added report that
     * 3 points were added. If none succeeded, the toast reports failure.
     */
    public void addPointsToCatalog(List selectedItems){

        int addedToCatalogPointsCount = 0;

        Iterator iter = selectedItems.iterator();
        while(iter.hasNext()){
            ListItem item = (ListItem) iter.next();
            boolean addedToCatalogSuccessed = addPointToCatalogImp(item);
            if (addedToCatalogSuccessed)
                ++addedToCatalogPointsCount;
        }

        String currentCatalogName = "";
        if(_add_to_catalog != null){
            currentCatalogName = _add_to_catalog.getCurrentCatalogName();
        }

        Toast toast;
        if(addedToCatalogPointsCount > 0){
            toast = Toast.makeText(getActivity(), String.format(__("%1$d points were added into catalog %2$s"), addedToCatalogPointsCount, currentCatalogName), Toast.LENGTH_LONG);
        }else {
            toast = Toast.makeText(getActivity(), String.format(__("Can't add points to catalog!")), Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
