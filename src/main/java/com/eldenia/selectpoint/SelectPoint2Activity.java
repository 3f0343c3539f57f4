/*
 * Lets the user pick one point from a chosen point source and returns its name to the activity
 * that started it. createDataSources reads the launching intent (select mode, up to two
 * coordinate-system GUIDs, an initial point name) and builds an ordered list of sources. onResume
 * shows that list in the spinner and keeps the list adapter's selected source in step with the
 * spinner. updateItemList loads the items of that source from the job database, the catalogs or
 * the localization project. A tap or the Select action goes through selectPoint, which stores the
 * result in static fields and finishes with RESULT_OK. Static fields carry the add-point listener,
 * the localization project, the last chosen point and the last source index between callers and
 * between instances.
 */
package com.eldenia.selectpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.catalog.CatalogInfo;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.selectpoint.ISurveyPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the list-with-map behaviour from its base class, the activity answers isInUse itself, so
 * list items can be marked according to the localization project or existing stakeouts.
 */
public class SelectPoint2Activity extends ListWithMapSortAndSearchActivity implements IsInUse{


    /**
     * Static, so it stays set for every later instance until setSurveyPointListener replaces it.
     * While it is null, the add button does nothing.
     */
    public static ISurveyPoint _surveyPointListener = null; // handles adding new points to the selected data source
    /**
     * Only handed back through getSelectedIdenticalPoint; it is set together with _project by
     * setProjectAndIP.
     */
    public static CSIdenticalPoint _ip = null;
    /**
     * Written by selectPoint and read by finishDialogOnPointSelection. Being static, it is still
     * readable through getSelectedPoint after the activity has finished.
     */
    public static SelectedPoint _selected_point = null;
    /**
     * When set, addDesignPoints and addSurveyPoints merge its points into the job lists, and
     * isInUse marks names used by its identical points.
     */
    public static LocalizationProject _project = null;

    /**
     * Id of the point-list object that new points should go into. It is loaded from the
     * "StartAddToList" extra in onResume and overwritten with the chosen source's dbid on each
     * add-button click. A 456 result appends to it and then sets it back to 0.
     */
    public static long _complexObjectIdToAdd = 0;
    /**
     * Static, so the spinner position carries over to the next instance. onResume overrides it
     * when "SelectedDataSource" names an existing source, and any index past the end of the list
     * falls back to 0.
     */
    public static int _lastSelectedDSIndex = 0;

    /**
     * Filter coordinate system from the "SelectedCS" extra. It is null when the extra is absent or
     * the favorite lookup finds nothing. It decides which sources are offered and whether
     * selectPoint converts the chosen coordinate.
     */
    public CSFavorite _selectedCS;
    /**
     * Clone of the chosen point's coordinate, converted to the working system when its csid
     * differs from _selectedCS.
     */
    public Coordinate _selectedCoordinate;
    /**
     * Second filter system from "SelectedCS2". Here it only widens which design, TS and catalog
     * sources are offered; selectPoint never converts against it.
     */
    public CSFavorite _selectedCS2;
    /**
     * Empty string when the intent has no "SelectedPointName"; createItemAdapter passes it on to
     * the adapter.
     */
    public String _initialSelectedPointName;

    /**
     * Set from the "SelectMode" intent string with the same spelling, except that "POINTLIST" maps
     * to POINT_LIST. Any other string, or a missing extra, leaves UNKNOWN.
     */
    public enum SelectMode {
        UNKNOWN,
        DESIGN,
        SURVEY,
        TARGET,
        COGO,
        RTKBASE,
        POINT_LIST,
    }

    public SelectMode _selectMode;
    /**
     * Holds SelectPointDataSource objects. Their order is the spinner order, so a spinner position
     * indexes straight into this list.
     */
    public ArrayList _dataSources; // SelectPointDataSource

    public static CSIdenticalPoint getSelectedIdenticalPoint(){
        return _ip;
    }

    public static SelectedPoint getSelectedPoint(){
        return _selected_point;
    }

    /**
     * Callers set these before starting the activity, because the lists and isInUse read the
     * static fields while it runs.
     */
    public static void setProjectAndIP(LocalizationProject project, CSIdenticalPoint ip){
        _project = project;
        _ip = ip;
    }


    // determine which data source should be available;
    public void createDataSources(){
        // Example with no CS extras and mode SURVEY: survey and RTK-base sources are enabled
        // because _selectedCS is null, and design and TS stay off. No catalogs are added because
        // the mode is neither RTKBASE nor POINT_LIST. "All Points" is added last, giving three
        // entries.
        Intent intent = getIntent();
        CSFavorites csFavorites = CSFavorites.getInstance();
        _dataSources = new ArrayList();
        _selectMode = SelectMode.UNKNOWN;
        // Each comparison runs independently; at most one can match, so the last assignment
        // decides the mode.
        if(intent.hasExtra("SelectMode")) {
            String sSelectMode = intent.getStringExtra("SelectMode");
            if(sSelectMode.equals("SURVEY")){
                _selectMode = SelectMode.SURVEY;
            }
            if(sSelectMode.equals("DESIGN")){
                _selectMode = SelectMode.DESIGN;

            }
            if(sSelectMode.equals("TARGET")){
                _selectMode = SelectMode.TARGET;

            }
            if(sSelectMode.equals("COGO")){
                _selectMode = SelectMode.COGO;

            }
            if(sSelectMode.equals("RTKBASE")){
                _selectMode = SelectMode.RTKBASE;

            }
            if(sSelectMode.equals("POINTLIST")){
                _selectMode = SelectMode.POINT_LIST;

            }
        }

        // Load cs parameter for filter
        _selectedCS = null;
        if(intent.hasExtra("SelectedCS")){
            String sSelectedCS = intent.getStringExtra("SelectedCS");
            _selectedCS = csFavorites.findCSFavorite(new CSGUID(sSelectedCS));
        }
        _selectedCS2 = null;
        if(intent.hasExtra("SelectedCS2")){
            String sSelectedCS2 = intent.getStringExtra("SelectedCS2");
            _selectedCS2 = csFavorites.findCSFavorite(new CSGUID(sSelectedCS2));
        }

        // Surveyed and RTK-base sources appear without a filter system, with a geographical one,
        // or in TARGET and COGO mode. A projected filter system hides them in the other modes.
        final boolean bSurveyPointsEnabled = _selectedCS==null||_selectedCS.isGeographical()||_selectMode == SelectMode.TARGET||_selectMode == SelectMode.COGO;
        if(bSurveyPointsEnabled) {
            SelectPointDataSource dsSurvey = new SelectPointDataSource(__("Surveyed Points"),  SelectPointDataSource.DataSourceType.SURVEY);
            _dataSources.add(dsSurvey);
        }
        if(bSurveyPointsEnabled){
            SelectPointDataSource dsRTKBases = new SelectPointDataSource(__("RTK Bases"),  SelectPointDataSource.DataSourceType.RTKBASE);
            _dataSources.add(dsRTKBases);
        }

        // Insert data source in order: Design Points, TheodoliteSTation Points
        final CSGUID csWork = ConvertAndFormat.getInstance().getCWS().csid;
        // Counts as a match only for a projected system whose id equals the working system's id; a
        // geographical favorite never matches even with the same id.
        boolean bSelectedCsMatchesWorkCS =  _selectedCS != null && _selectedCS.isGeographical() == false && csWork.equals(_selectedCS.csid);
        boolean bSelectedCs2MatchesWorkCS =  _selectedCS2 != null && _selectedCS2.isGeographical() == false && csWork.equals(_selectedCS2.csid);
        // Design and TS sources share this condition, so they are always offered together, with
        // design first.
        boolean bDesignPointsEnabled = (bSelectedCsMatchesWorkCS || bSelectedCs2MatchesWorkCS)||_selectMode == SelectMode.TARGET||_selectMode == SelectMode.COGO;
        if(bDesignPointsEnabled ) {
            SelectPointDataSource dsDesign = new SelectPointDataSource(__("Design Points"),  SelectPointDataSource.DataSourceType.DESIGN);
            _dataSources.add(dsDesign);

        }
        if(bDesignPointsEnabled ) {
            SelectPointDataSource dsTSPoints = new SelectPointDataSource(__("TS Points"),  SelectPointDataSource.DataSourceType.TS);
            _dataSources.add(dsTSPoints);
        }
        // Insert appropriate catalogs into data source list
        if (_selectedCS == null&&_selectedCS2 == null&&_selectMode != SelectMode.COGO) {
            if(_selectMode == SelectMode.RTKBASE){
                ArrayList<CatalogInfo> catalogInfos = Catalogs.getInstance().enumerateCatalogs();
                for (CatalogInfo catalogInfo : catalogInfos) {
                    if(catalogInfo==null||catalogInfo.cs == null) continue;
                    if (_selectedCS == null&&_selectedCS2 == null)
                        _dataSources.add(new SelectPointDataSource(catalogInfo.name, SelectPointDataSource.DataSourceType.CATALOG));
                    else{
                        // If data source CS match cs - so add the data source
                        CS catalogCS = csFavorites.findCSFavorite(catalogInfo.cs);
                        if(catalogCS!=null&&_selectedCS != null && catalogCS.csid != null && _selectedCS.csid.equals(catalogCS.csid))
                            _dataSources.add(new SelectPointDataSource(catalogInfo.name, SelectPointDataSource.DataSourceType.CATALOG));
                        else
                        if(catalogCS!=null&&_selectedCS2 != null && catalogCS.csid != null &&_selectedCS2.csid.equals(catalogCS.csid))
                            _dataSources.add(new SelectPointDataSource(catalogInfo.name, SelectPointDataSource.DataSourceType.CATALOG));
                    }
                }
            }
            else
            if(_selectMode == SelectMode.POINT_LIST){
                // Each point list keeps its database id in ds.dbid. updateItemList uses it to load
                // the list's vertices, and the add button uses it as the target of new points.
                List<VSComplexObject> complexObjects = JobDB.getInstance().getPointLists();
                for(VSComplexObject co: complexObjects){
                    SelectPointDataSource ds = new SelectPointDataSource(co.name, SelectPointDataSource.DataSourceType.POINT_LIST);
                    ds.dbid = co.dbid;
                    _dataSources.add(ds);
                }
            }
        }
        else{
            // If data source CS match cs - so add the data source
            ArrayList<CatalogInfo> catalogInfos = Catalogs.getInstance().enumerateCatalogs();
            for (CatalogInfo catalogInfo : catalogInfos) {
                if(catalogInfo==null||catalogInfo.cs == null) continue;
                CS catalogCS = csFavorites.findCSFavorite(catalogInfo.cs);
                if(catalogCS==null)continue;
                if(catalogCS!=null&&_selectedCS != null &&catalogCS.csid != null && _selectedCS.csid.equals(catalogCS.csid))
                    _dataSources.add(new SelectPointDataSource(catalogInfo.name, SelectPointDataSource.DataSourceType.CATALOG));
                else
                if(catalogCS!=null&&_selectedCS2 != null &&catalogCS.csid != null && _selectedCS2.csid.equals(catalogCS.csid))
                    _dataSources.add(new SelectPointDataSource(catalogInfo.name, SelectPointDataSource.DataSourceType.CATALOG));
            }
        }
        // Insert Whole job points
        if(_selectedCS == null) {
            SelectPointDataSource dsAllJob = new SelectPointDataSource(__("All Points"),  SelectPointDataSource.DataSourceType.ALL);
            _dataSources.add(dsAllJob);
        }

        if(intent.hasExtra("SelectedPointName")){
            _initialSelectedPointName = intent.getStringExtra("SelectedPointName");
        }
        else
            _initialSelectedPointName = "";
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate receives the layout, so the views used below exist. The sources are
        // built here, before onResume reads them.
        super.onCreate(savedInstanceState,R.layout.activity_select_point);

        prepareForPeter();
        createDataSources();
    }

    @Override
    public boolean isMultiSelectEnabled(){
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The base class decides through _initMap whether the map-capable menu is inflated.
        return super.onCreateOptionsMenu(menu, _initMap ? R.menu.select_point : R.menu.select_point_without_map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar home arrow goes through onBackPressed, so it also returns RESULT_CANCELED
        // with "dontUpdate".
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // sort and search are dimmed while the map is shown
        boolean bMapHidden = findViewById(R.id.maplayout).getVisibility() == View.GONE;
        // Sort and search stay enabled in both states; only the icon alpha changes, 255 with the
        // map hidden and 130 while it is shown.
        MenuItem miSort = menu.findItem(R.id.action_sort);
        if(miSort != null)
            miSort.setEnabled(true).getIcon().setAlpha(bMapHidden ? 255 : 130);
        MenuItem miSearch = menu.findItem(R.id.action_search);
        if(miSearch != null)
            miSearch.setEnabled(true).getIcon().setAlpha(bMapHidden ? 255 : 130);
        MenuItem miMap = menu.findItem(R.id.action_map);
        // The map action shows a map icon while the list is visible and a list icon while the map
        // is visible, as a toggle.
        if(miMap != null)
            miMap.setIcon(bMapHidden ? R.drawable.ic_map : R.drawable.button_list);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // "SelectedDataSource" holds a source name, not an index.
        Intent intent = getIntent();
        String sLi = null;
        if(intent.hasExtra("SelectedDataSource")) {
            sLi = intent.getStringExtra("SelectedDataSource");
        }



        Spinner combo = (Spinner) findViewById(R.id.spinnerCatalog);
        ArrayList<String> strsDataSources = new ArrayList<String>();
        if(_dataSources!=null)
        for(int i=0;i<_dataSources.size();i++){
            SelectPointDataSource ds = (SelectPointDataSource)_dataSources.get(i);
            if(ds!=null) {
                strsDataSources.add(ds.name);
                // When several sources share the requested name, the loop keeps going, so the last
                // match wins.
                if(sLi!=null&&sLi.equals(ds.name))
                    _lastSelectedDSIndex = i;
            }
        }
         setSpinnerAdapter(combo, strsDataSources);


        // The listener is attached before setSelection below, so a programmatic selection also
        // updates the adapter and _lastSelectedDSIndex.
        combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _lastSelectedDSIndex = position;
                SelectPointDataSource ds = (SelectPointDataSource)_dataSources.get(position);
                setSelectedDataSource(ds);

                // No refresh until the base class has created the adapter; before that,
                // updateItemList reads the source through the fallback in getSelectedDataSource.
                if(getAdapter() != null){
                    doRefresh();
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        if(_dataSources!=null) {
            int iDefaultIndex = _lastSelectedDSIndex;
            // Example: the static index is 4 from an earlier instance that had five sources, but
            // this one has three, so index 0 is used instead.
            if(iDefaultIndex>=_dataSources.size())iDefaultIndex = 0;
            if (_dataSources.size() > 0){
                 SelectPointDataSource dsDefault = (SelectPointDataSource) _dataSources.get(iDefaultIndex);
                // Also set directly, because the spinner's callback may not fire when the chosen
                // position equals the one it already shows.
                setSelectedDataSource(dsDefault);
                combo.setSelection(iDefaultIndex);
             }
        }
        FloatingActionButton fab = findViewById(R.id.buttonAddFab);
        if(fab!=null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_surveyPointListener != null) {
                        // The index is clamped the same way as in the default selection, because
                        // _lastSelectedDSIndex is static and may come from another source list.
                        int iIndex = _lastSelectedDSIndex;
                        if(iIndex>=_dataSources.size())iIndex = 0;
                        SelectPointDataSource ds = (SelectPointDataSource) _dataSources.get(iIndex);
                        _complexObjectIdToAdd = ds.dbid; // field will be reset by the one who handles points
                        // Only the SURVEY, DESIGN, CATALOG and POINT_LIST types lead to a listener
                        // call; RTK bases, TS points and "All Points" fall to default.
                        switch (ds.type) {
                            case SURVEY:
                                _surveyPointListener.addSurveyPoint(SelectPoint2Activity.this);
                                break;
                            case DESIGN:
                                _surveyPointListener.addDesignPoint(SelectPoint2Activity.this);
                                break;
                            case CATALOG:
                                _surveyPointListener.addCatalogPoint(SelectPoint2Activity.this);
                                break;
                            case POINT_LIST:
                                _surveyPointListener.addPointListPoints(SelectPoint2Activity.this, _complexObjectIdToAdd);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

        // A missing extra yields 0, which skips the automatic add.
        _complexObjectIdToAdd = intent.getLongExtra("StartAddToList",0);
        if(_complexObjectIdToAdd>0) {
            intent.putExtra("StartAddToList",0); // no need to call twice
            // performClick runs the same handler as a tap, so the automatic add also needs a
            // listener and uses the source selected just above.
            if (fab != null) fab.performClick();
        }
}

    public static void setSurveyPointListener(ISurveyPoint sp){
        _surveyPointListener = sp;
    }

    public void onActionClickHandler(View view) {


    }

    /**
     * Does nothing while the adapter does not exist yet; the spinner's selection is then applied
     * when createItemAdapter reads the spinner position.
     */
    public void setSelectedDataSource(SelectPointDataSource ds){
        ListItemAdapter lia = getAdapter();
        if(lia != null){
            SelectPoint2ListAdapter slia = (SelectPoint2ListAdapter)lia;
            slia._selectedDataSource = ds;
        }
    }

    /**
     * Before an adapter exists, the first source stands in, so updateItemList can load items
     * during the first build.
     */
    public SelectPointDataSource getSelectedDataSource(){
        SelectPointDataSource sds = null;
        ListItemAdapter lia = getAdapter();
        if(lia != null){
            SelectPoint2ListAdapter slia = (SelectPoint2ListAdapter)lia;
            sds = slia._selectedDataSource;
        }
        else
        if(_dataSources != null&&_dataSources.size() > 0){
            sds = (SelectPointDataSource)_dataSources.get(0);
        }
        return sds;
    }

    /**
     * Returns null when there is no list item or no source. The coordinate comes from the adapter,
     * while name, code, comment and database id are copied from the item.
     */
    public SelectedPoint makeSelectPointFromListItem(ListItem li){
        if(li == null) return null;
        SelectPointDataSource ds = getSelectedDataSource();
        if(ds == null) return null;
        ListItemAdapter lia = getAdapter();
        SelectPoint2ListAdapter sPoint2LIA = (SelectPoint2ListAdapter) lia;
        Coordinate crd = sPoint2LIA.getPointCoordinate(li);
        SelectedPoint sp = new SelectedPoint();
        sp.setCooordinate(crd);
        sp.dataSource = ds;
        sp.name = li.getName();
        sp.code = li.getCode();
        sp.description = li.getComment();
        sp.uniqueId = li.getDbId();
        return sp;

    }
    @Override
    public boolean doEditItem(ListItem li) {
        // Editing an item in this list means choosing it.
        selectPoint(li);
        return true; // indicates update
    }
    @Override
    public void doMenuActionClicked(int actionId, ListItem li){

        // Id 1 is the "Select" action from both action builders below; any other id does nothing
        // here.
        if(actionId == 1){
            selectPoint(li);
        }

    }

    @Override
    public void doRefresh() {
        super.doRefresh();

    }

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList actionNames,ArrayList actionIds){
        // Example: for point "P12" the format string gives an action labelled with that name,
        // under id 1.
        String sActionFormat = __("Select point %s");
        String sPointName = item.getName();
        String sAction = String.format(sActionFormat,sPointName);
        actionNames.add(sAction);
        actionIds.add(1);

        actionNames.add(__("Close"));
        actionIds.add(7);

    }
    @Override
    public String getConvertAndFormatXml(){
        // The base class receives the working coordinate system's XML description from here.
        return ConvertAndFormat.getInstance().getCWS().xml;
    }

    @Override
    public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames,ArrayList actionIds,ArrayList actionBitmaps){
        String sAction = __("Select");
        actionNames.add(sAction);
        actionIds.add(1);
        actionBitmaps.add(R.drawable.list_select);

    }

    /**
     * Only the point name and the catalog name go back through the intent. Callers read the full
     * point through getSelectedPoint.
     */
    public void finishDialogOnPointSelection() {

        Intent intent = new Intent();
        intent.putExtra("SelectedPoint", _selected_point.name);
        // getCurrentCatalogName reports whichever catalog addCatalogPoints set last, not
        // necessarily the source the point came from.
        intent.putExtra("SelectedCatalog", Catalogs.getInstance().getCurrentCatalogName());
        intent.putExtra("dontUpdate", true);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Cancel also sets "dontUpdate", the same as a successful selection.
        Intent intent = new Intent();
        intent.putExtra("dontUpdate", true);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();

    }


    public void selectPoint(ListItem li){
        // A null result, or a point without a coordinate, leaves the activity open and only
        // replaces the static _selected_point.
        _selected_point = makeSelectPointFromListItem(li);
        if(_selected_point != null&&_selected_point.getCooordinate() != null) {
            _selectedCoordinate = _selected_point.getCooordinate().clone();

            // if the selected coordinate does not belong to _selectedCS, convert it via WGS84 to the working CS
            if (_selectedCS != null && !_selectedCoordinate.csid.equals((_selectedCS.csid))) {
                // The detour goes through the catalog converter to WGS84 and then through
                // ConvertAndFormat.toCWS. Each step works on a clone, so the coordinate inside
                // _selected_point keeps its original system.
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                Coordinate toWGS = _selectedCoordinate.clone();
                Catalogs.getInstance().getCatalogConvertAndFormat().toWGS84(toWGS);
                Coordinate crd = toWGS.clone();
                caf.toCWS(crd);
                _selectedCoordinate = crd;
            }
            finishDialogOnPointSelection();

        }
    }

    @Override
    public void onClick(View v){
        // Rows carry their ListItem as the view tag, so a tap selects the same way as the Select
        // action.
        ListItem li = (ListItem)v.getTag();
        selectPoint(li);
        return;

    }

    @Override
    public IsInUseAction isInUse(String item) {
        // In DESIGN and SURVEY mode, a name is marked when an identical point of _project uses it
        // on the matching side. Without a project nothing is marked.
        SelectMode mode = _selectMode;

        if(mode == SelectMode.DESIGN||mode == SelectMode.SURVEY){
            LocalizationProject lp = _project;
            if(lp == null) return IsInUseAction.NOTHING;
            if(mode == SelectMode.DESIGN) {
                // The first identical point whose design name equals the item ends the search with
                // MARK.
                for (CSIdenticalPoint cip : _project.identical_points) {
                    if (cip.design != null && cip.design.name != null) {
                        if (cip.design.name.equals(item))
                            return IsInUseAction.MARK;
                    }
                }
            }
            else
            if(mode == SelectMode.SURVEY) {
                for (CSIdenticalPoint cip : _project.identical_points) {
                    if(cip.survey != null && cip.survey.name != null){
                        if(cip.survey.name.equals(item))
                            return IsInUseAction.MARK;
                    }
                }
            }
        }
        else
        if(mode == SelectMode.TARGET){
            // In TARGET mode, design and survey sources are checked against existing stakeouts;
            // catalogs, TS points and the other sources always give NOTHING.
            SelectPointDataSource ds = getSelectedDataSource();
            if(ds != null) {
                JobDB job = JobDB.getInstance();
                if (ds.type == SelectPointDataSource.DataSourceType.DESIGN && job.findStakeoutForDesignPoint(ds.type,item) != null)
                    return IsInUseAction.MARK2;
                if (ds.type == SelectPointDataSource.DataSourceType.SURVEY && job.findStakeoutForSurveyPoint(item) != null)
                    return IsInUseAction.MARK2;
            }
        }

        return IsInUseAction.NOTHING;
    }
    @Override
    public void itemsHasUpdated(){
        // Map points are only refreshed while the map layout is visible. If no map fragment exists
        // yet, the map is created instead.
        if(findViewById(R.id.maplayout).getVisibility() != View.GONE){
            if(_mapFragment != null){
                refreshMapPoints();
            }
            else{
                initMapComponent();
            }
        }
    }

    @Override
    public List updateItemList(){

        // The source comes from the adapter, or the first source before an adapter exists. A type
        // not listed below returns null rather than an empty list.
        SelectPointDataSource ds = getSelectedDataSource();
        if(ds == null) return new ArrayList<ListItem>();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if(ds.type == SelectPointDataSource.DataSourceType.ALL){
            // Order for "All Points": survey, design, TS, RTK bases, then the current catalog.
            // Design points are deduplicated against everything already added, survey points
            // included.
            addSurveyPoints(items);
            addDesignPoints(items);
            addTSPoints(items);
            addRTKBases(items);
            addCatalogPoints(items, Catalogs.getInstance().getCurrentCatalogName());

            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.SURVEY){
            addSurveyPoints(items);
            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.DESIGN){
            addDesignPoints(items);
            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.TS){
            addTSPoints(items);
            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.RTKBASE){
            addRTKBases(items);
            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.CATALOG){
            addCatalogPoints(items,ds.name);
            return items;
        }
        else if(ds.type == SelectPointDataSource.DataSourceType.POINT_LIST){
            addPointListPoints(items, ds.dbid);
            return items;
        }
        return null;

    }
    public void addCatalogPoints(ArrayList<ListItem> items,String catalog_name){

        Catalogs catalogs = Catalogs.getInstance();

        // Sets the global current catalog, so it also changes what getCurrentCatalogName returns
        // to finishDialogOnPointSelection and to later callers.
        catalogs.setCurrentCatalogName(catalog_name);
        items.addAll(ListConverter.convertToListItemArrayList(catalogs.getCatalogPoints()));

    }
    public void addPointListPoints(ArrayList<ListItem> items, long dbid){
        JobDB job = JobDB.getInstance();
        // An id with no matching object adds nothing, which leaves an empty list.
        VSComplexObject co = job.findComplexObjectById(dbid);
        if(co != null){
            items.addAll(ListConverter.convertToListItemArrayList(co.vertices));
        }
    }
    public void addDesignPoints(ArrayList<ListItem> items){

        JobDB db = JobDB.getInstance();

        List<DesignPoint> list = db.getDesignPoints();

        // Job design points are added first, so a job point wins over a project point of the same
        // name.
        for (int li = 0; li < list.size(); li++) {
            DesignPoint di = list.get(li);
            items.add(di);
        }

        // add localization project design points that are not in the job yet
        if(_project != null) {
            // Each project design point is compared by name against every item already in the
            // list, an O(n·m) scan. Example: with job points "A" and "B" and project points "B"
            // and "C", only "C" is added.
            for (CSDesignPoint dpi : _project.design_points) {
                boolean found = false;
                String name = dpi.name;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getName().equals(name)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    items.add(dpi);
                }
            }
        }
    }

    public void addSurveyPoints(ArrayList<ListItem> items){

        JobDB db = JobDB.getInstance();

        List<SurveyObject> list = db.getSurveyPoints();

        // Job survey points come first, and project survey points are added only under names not
        // yet in the list.
        for (int li = 0; li < list.size(); li++) {
            SurveyObject di = list.get(li);
            items.add(di);
        }

        // add localization project survey points that are not in the job yet
        if(_project != null) {
            // Same name-based merge as for design points; in "All Points" this runs first, so it
            // only compares against survey points.
            for (CSSurveyPoint spi : _project.survey_points) {
                boolean found = false;
                String name = spi.name;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getName().equals(name)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    items.add(spi);
                }
            }
        }
    }
    public void addRTKBases(ArrayList<ListItem> items){
        JobDB db = JobDB.getInstance();
        // RTK bases are converted with ListConverter so they can share the item list with the
        // other point types.
        items.addAll(ListConverter.convertToListItemArrayList(db.getRTKBases()));
    }
    public void addTSPoints(ArrayList<ListItem> items){
        JobDB db = JobDB.getInstance();
        // TS points are converted with ListConverter so they can share the item list with the
        // other point types.
        items.addAll(ListConverter.convertToListItemArrayList(db.getTSPoints()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // After a 453 result carrying "SURVEYED", the list is rebuilt and the first item with
            // that name is selected, which finishes the activity. Without a match the activity
            // stays open on the refreshed list.
            if (requestCode == 453) {



                if(data != null &&data.hasExtra("SURVEYED")) {
                    String sSurvey = data.getStringExtra("SURVEYED");
                    List items = updateItemList();
                    setAdapterForItems(items);
                    // find survey point and SELECT it
                    for(ListItem li:(List<ListItem>)items){
                        if(li.getName() != null){
                            if(li.getName().equals(sSurvey)){
                                selectPoint(li);
                                return;
                            }
                        }
                    }
                }
            }
            else if(requestCode == 454){



                // After a 454 result, the newest design point is the last one in the job list.
                // Example: with design points "A", "B" and "C", the item named "C" is selected.
                // With no design points, the name "point1" is searched.
                List items = updateItemList();
                setAdapterForItems(items);

                JobDB db = JobDB.getInstance();
                List<DesignPoint> dps = db.getDesignPoints();
                String sNewPoint = "point1";
                if(dps.size() > 0){
                    DesignPoint dp = (DesignPoint)dps.get(dps.size()-1);
                    sNewPoint = dp.name;
                }

                for(ListItem li:(List<ListItem>)items){
                    if(li.getName() != null){
                        if(li.getName().equals(sNewPoint)){
                            selectPoint(li);
                            return;
                        }
                    }
                }
            }
            else
            if (requestCode == 456) {

                // After a 456 result, each point picked in SelectMultiplePointsActivity becomes a
                // vertex that references the source point by type and database id. The object is
                // saved once after all vertices are added.
                ArrayList<ListItem> selectedPoints = SelectMultiplePointsActivity.getSelectedPoints();
                JobDB jobDB =  JobDB.getInstance();
                // here need to add them to a specific complex object
                VSComplexObject co = jobDB.findComplexObjectById(_complexObjectIdToAdd);
                if(co != null){
                    if(selectedPoints != null&&selectedPoints.size() > 0){
                        for (ListItem li:selectedPoints) {
                            VSVertex vertex = new VSVertex(li.getCoordinateClone());
                            vertex.point = new VSPointReference(li.getDbType(),li.getDbId());
                            co.addVertex(vertex);
                        }
                        jobDB.updateComplexObject(co.dbid,co,true);
                        doRefresh();
                    }
                 // Reset only when the object was found, whether or not points were picked; an
                 // unknown id stays in the static field.
                 _complexObjectIdToAdd = 0;
                }
            }
    }


    public void prepareForPeter(){
        // On this branch's UI, the map editing buttons are hidden. Otherwise the two branch-only
        // layouts are hidden instead. Missing views are skipped.
        if(JMTBranches.isPeterUI()){

            final int aIds[] = {
                    R.id.polyButton ,
                    R.id.colorBtnView ,
                    R.id.delButton ,
                    R.id.locButton ,
                    R.id.plusButton ,
                    R.id.minusButton ,
                    R.id.undoButton };
            for(int i = 0;i <aIds.length;i++){
                View v = findViewById(aIds[i]);
                if(v != null)
                    v.setVisibility(View.GONE);
            }

        }else{
            View v = findViewById(R.id.layoutTopPeter);
            if(v != null) v.setVisibility(View.GONE);
            v = findViewById(R.id.layoutPeterMenu);
            if(v != null) v.setVisibility(View.GONE);
        }

    }
    @Override
    public SortImageButtonItem[] getSortDownImageButtonItems(){
        // The descending entries use the negated ids of the ascending list, for example -1 for
        // name descending against 1 for name ascending.
        SortImageButtonItem sorts[] = {
                new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_down, -1),
                new SortImageButtonItem(R.string.string_time_sort,R.drawable.image_sort_time_down, -4),
                new SortImageButtonItem(R.string.string_code_sort,R.drawable.image_sort_code_down, -5),
                new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down, -6),
                new SortImageButtonItem(R.string.string_distance_sort,R.drawable.image_sort_distance_down, -8)
        };
        return sorts;

    }

    @Override
    public SortImageButtonItem[] getSortUpImageButtonItems(){
        // The ids here must stay the positive mirror of getSortDownImageButtonItems for each sort
        // key.
        SortImageButtonItem sorts[] = {
                new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_up, 1),
                new SortImageButtonItem(R.string.string_time_sort,R.drawable.image_sort_time_up, 4),
                new SortImageButtonItem(R.string.string_code_sort,R.drawable.image_sort_code_up, 5),
                new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_up, 6),
                new SortImageButtonItem(R.string.string_distance_sort,R.drawable.image_sort_distance_up, 8)
        };
        return sorts;

    }

    @Override
    public EditText getFilterEditText(){
        // The base class uses this field for its search filter.
        return (EditText) findViewById(R.id.inputSearch);
    }

    @Override
    public String getItemsName(){
        // Plural and singular item words the base class uses for this list.
        return "points";
    }
    @Override
    public String getItemName(){
        return "point";
    }


    @Override
    public ListItemAdapter createItemAdapter(List items){

        // Set statically before the adapter is constructed, so the new adapter sees the requested
        // initial point.
        SelectPoint2ListAdapter.setSelectedPointName(_initialSelectedPointName);

        Spinner combo = (Spinner) findViewById(R.id.spinnerCatalog);
        int iIndex = combo.getSelectedItemPosition();
        // Any spinner position outside the source list falls back to 0. With no source at all, the
        // adapter is built with a null source.
        if(iIndex<0||iIndex>_dataSources.size()) iIndex = 0;
        SelectPointDataSource ds = null;
        if(_dataSources!=null&&iIndex<_dataSources.size())
            ds = (SelectPointDataSource)_dataSources.get(iIndex);
        final SelectPoint2ListAdapter itemAdapter = new SelectPoint2ListAdapter(this,
                items,
                this,
                this,
                ds
        );
        return itemAdapter;
    }

    @Override
    public ListView getListViewOnly(){
        // The list and grid view ids come from the catalog module's resources, not this package's
        // R.
        return (ListView)findViewById(com.eldenia.catalog.R.id.listView1);
    }
    @Override
    public GridView getGridViewOnly(){
        return (GridView)findViewById(com.eldenia.catalog.R.id.gridView1);
    }

    @Override
    public View getListViewScroll(){
        // The base class receives the scroll container that wraps the list from here.
        return findViewById(R.id.listViewScroll);
    }


}
