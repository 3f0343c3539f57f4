/*
 * List adapter for ListItem rows that keeps a full list, _items, and an optional filtered list,
 * _filtered_items. getItems returns the filtered list whenever it is non-null, so counting, item
 * lookup and all selection methods act on what is shown. Sort and view choices are saved per
 * subclass key in ini files in the settings folder and read back in the constructor. Sorting goes
 * through SortItemComparator and always ends by moving the item named by getCurCurItemName to the
 * front. Deletion combines the subclass's doDeleteItem with removal from both lists, wrapped in
 * overridable transaction hooks. An inner Filter builds the filtered list by text match.
 */
package com.eldenia.maplist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.SortItemComparator.Sort;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ProgressListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the click listener for row check boxes, and each box's tag must hold its ListItem.
 */
public abstract class DataSource extends ArrayAdapter<ListItem> implements View.OnClickListener {
    /**
     * The caller's list itself, not a copy: constructor sorting, setSort and deletes change it in
     * place. It is null when the constructor got null, and getCount then reports 0.
     */
    public List _items;
    /**
     * Non-null once a filter result is published. While it is set, the adapter shows and selects
     * from it instead of _items. Only setItems resets it to null.
     */
    public ArrayList _filtered_items = null;

    /**
     * Only read and written through isCheckMark and setCheckMark here.
     */
    public boolean _isCheckMarks = false;
    /**
     * filter() does nothing while this is null, for example if creating it failed in the
     * constructor.
     */
    public ListItemFilter _filter;
    public abstract String getSaveRestoreItemName();
    /**
     * Saved to the ini file by constant name. indexToViewType maps the positions 1 to 4 onto these
     * four values.
     */
    public static enum ViewType {LIST_DETAILS,LIST_SHORT,ICONS,GRID};

    public Sort _sort_type = Sort.Name_Up;
    public ViewType _viewType = ViewType.LIST_DETAILS;

    public DataSource(Context context, int textViewResourceId,
                      List objects) {
        // The superclass gets an empty list in place of null, while _items keeps whatever was
        // passed in.
        super(context, textViewResourceId,(objects!=null?objects:new ArrayList()));
        // Both calls reach the abstract getSortTypeKey during construction, so subclass overrides
        // run before the subclass's own field initializers.
        _sort_type = getCurrentSortType();
        _viewType = getCurrentViewType();
        try{
            SortItemComparator sortItemComparator = getSortItemComparator();
            // Sorting is skipped for null lists, for lists of 10000 or more items, and when no
            // comparator is available, such as a distance sort with no position. A comparator
            // exception is printed and the list is left as it stands.
            if(sortItemComparator != null && objects != null &&
                    objects.size() < 10000) {
                Collections.sort(objects, sortItemComparator);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs after sorting so the current item is first whatever the order.
        setCurrentItemAtTop(objects);
        _items = objects;
        try{
            _filter = new ListItemFilter();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public abstract String getSortTypeKey();
    /**
     * One Sort.ini is shared by all data sources, with entries under section Sort keyed by
     * getSortTypeKey.
     */
    public File getSortTypeFile(){
        File d = FileFunctions.getSettingsFolder();
        return new File(d,"Sort.ini");
    }
    /**
     * Shared like Sort.ini, but the entries sit under section View.
     */
    public File getViewTypeFile(){
        File d = FileFunctions.getSettingsFolder();
        return new File(d,"ViewTypes.ini");
    }


    /**
     * A null key skips the file and gives Name_Up. A missing entry also resolves through the
     * default string Name_Up.
     */
    public Sort getCurrentSortType(){
        String key = getSortTypeKey();
        if(key == null){
            return Sort.Name_Up;
        }
        File sortfile = getSortTypeFile();
        IniFile ini = new IniFile();
        ini.readTextFile(sortfile);
        String sortTypeString = ini.extractIniValue("Sort", key, "Name_Up");
        return SortItemComparator.stringToSortType(sortTypeString);
    }

    /**
     * Reads the whole file first so that other sources' keys survive when the file is written
     * back. A null key saves nothing.
     */
    public void saveCurrentSortType(){
        String stype = SortItemComparator.sortTypeToString(_sort_type);
        String key = getSortTypeKey();
        if(key == null){
            return;
        }
        File sortfile = getSortTypeFile();
        IniFile ini = new IniFile();
        ini.readTextFile(sortfile);
        ini.setValue("Sort", key, stype);
        ini.saveIniFile(sortfile,ini.getString());
    }

    /**
     * Null or unrecognised names, such as the LIST fallback from viewTypeToString, resolve to
     * LIST_DETAILS.
     */
    public static ViewType stringToViewType(String type){
        if(type == null){
            return ViewType.LIST_DETAILS;
        }
        if(type.equals("LIST_DETAILS"))
            return ViewType.LIST_DETAILS;
        if(type.equals("LIST_SHORT")){
            return ViewType.LIST_SHORT;
        }
        if(type.equals("ICONS")){
            return ViewType.ICONS;
        }
        if(type.equals("GRID")){
            return ViewType.GRID;
        }
        return ViewType.LIST_DETAILS;
    }

    public static String viewTypeToString(ViewType type){
        switch(type){
            case LIST_DETAILS:
                return "LIST_DETAILS";
            case LIST_SHORT:
                return "LIST_SHORT";
            case ICONS:
                return "ICONS";
            case GRID:
                return "GRID";
        }
        // Stored names outside the four cases read back as LIST_DETAILS through stringToViewType.
        return "LIST";
    }

    public ViewType getViewType(){
        return _viewType;
    }
    /**
     * Saves the choice at once but does not refresh the adapter.
     */
    public void setViewType(ViewType viewType){
        _viewType = viewType;
        saveCurrentViewType();
    }

    /**
     * The index is 1-based: 1 gives LIST_DETAILS and 4 gives GRID, and 0 or any other value falls
     * back to LIST_DETAILS.
     */
    public static ViewType indexToViewType(int index){
        switch(index){
            case 1:
                return ViewType.LIST_DETAILS;
            case 2:
                return ViewType.LIST_SHORT;
            case 3:
                return ViewType.ICONS;
            case 4:
                return ViewType.GRID;
        }
        return ViewType.LIST_DETAILS;
    }

    public ViewType getCurrentViewType(){
        String key = getSortTypeKey();
        if(key == null){
            return ViewType.LIST_DETAILS;
        }
        File sortfile = getViewTypeFile();
        IniFile ini = new IniFile();
        ini.readTextFile(sortfile);
        // The default is the enum name LIST_DETAILS, which matches stringToViewType. This local
        // shadows the field, and the field is left unchanged.
        String _viewType = ini.extractIniValue("View", key, ViewType.LIST_DETAILS.toString());
        return stringToViewType(_viewType);
    }
    public void saveCurrentViewType(){
        String stype = viewTypeToString(_viewType);
        String key = getSortTypeKey();
        if(key == null){
            return;
        }
        File sortfile = getViewTypeFile();
        IniFile ini = new IniFile();
        ini.readTextFile(sortfile);
        ini.setValue("View", key, stype);
        ini.saveIniFile(sortfile,ini.getString());
    }
    /**
     * Null is ignored. The new type is saved before the comparator is built, so a distance sort
     * with no position is still remembered, but the lists are neither re-sorted nor refreshed.
     */
    public void setSort(Sort sort_type) {
        if(sort_type == null){
            return;
        }
        _sort_type = sort_type;
        saveCurrentSortType();
        SortItemComparator sic = getSortItemComparator();
        if(sic == null){
            return;
        }
        // Both lists use the same comparator, and the current item is then moved to the front of
        // each.
        Collections.sort(_items, sic);
        if(_filtered_items != null) {
            Collections.sort(_filtered_items, sic);
        }
        // The cast requires _items to be an ArrayList at this point.
        setCurrentItemAtTop((ArrayList)_items);
        if(_filtered_items != null) {
            setCurrentItemAtTop(_filtered_items);
        }
        notifyDataSetChanged();
    }
    /**
     * Counts the visible list, which is the filtered one when present.
     */
    @Override
    public int getCount() {
        List l = getItems();
        if(l == null){
            return 0;
        }
        return l.size();
    }
    public Sort getSortType(){
        return _sort_type;
    }

    public abstract String getCurItemName();

    public abstract IDistanceCalculator getDistanceCalculator();


    /**
     * Distance sorts need both the current position and a distance calculator. Without either,
     * this returns null and callers skip sorting.
     */
    public SortItemComparator getSortItemComparator(){
        SortItemComparator sc = new SortItemComparator(_sort_type);
        if(_sort_type == Sort.Distance_Down  ||
                _sort_type == Sort.Distance_Up){
            Coordinate cur = getCurrentPosition();
            IDistanceCalculator distanceCalculator = getDistanceCalculator();
            if(cur == null || distanceCalculator == null){
                return null;
            }
            sc.setDistanceTo(cur, distanceCalculator);
        }
        return sc;
    }
    /**
     * An out-of-range position gives null instead of throwing.
     */
    @Override
    public ListItem getItem(int position) {
        List l = getItems();
        if(position >= 0 && position < l.size()){
            return (ListItem)l.get(position);
        }
        return null;
    }

    /**
     * The id is the position, so ids change when the list is sorted or filtered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // moves the item named by getCurItemName() to the top of the list
    public void setCurrentItemAtTop(List items){
        // Lists of zero or one item are left as they are.
        if(items == null || items.size() <= 1) {
            return;
        }
        String _cur_item = getCurItemName();
        if(_cur_item == null || _cur_item.length() == 0){
            return;
        }
        // Only the first match is moved, and the rest keep their order: [A,B,C] with current item
        // C becomes [C,A,B].
        for(int i=0;i<items.size();i++){
            ListItem item = (ListItem)items.get(i);
            String name = item.getName();
            if(_cur_item.equals(name)){
                items.remove(i);
                items.add(0, item);
                return;
            }
        }
    }

    public List getItems() {
        if(_filtered_items != null) {
            return _filtered_items;
        }else{
            return _items;
        }
    }

    public List getAllItems() {
        return _items;
    }

    /**
     * Null becomes an empty list, and any filter is dropped. No refresh is sent, so the caller
     * must call notifyDataSetChanged.
     */
    public void setItems(List items) {
        if(items == null) {
            items = new ArrayList<>();
        }
        _items = items;
        _filtered_items = null;
    }

    /**
     * Appends to both lists, so the new line is visible even if it does not match the active
     * filter.
     */
    public void addToEnd(ListItem line) {
        if(_items != null){
            _items.add(line);
        }
        if(_filtered_items != null){
            _filtered_items.add(line);
        }
        notifyDataSetChanged();
    }

    /**
     * Called on click of the associated CheckBox. Toggles the selected state
     * of the item and the CheckBox.
     */
    @Override
    public void onClick(View v) {
        // The item's selected flag is flipped first, and the check box then mirrors it, keeping
        // both in step.
        CheckBox checkBox = (CheckBox) v;
        ListItem listItem = (ListItem) v.getTag();
        listItem.setSelected(!listItem.isSelected());
        checkBox.setChecked(listItem.isSelected());
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Clears the whole bundle first. Lists that are not an ArrayList, or hold 1000 or more
        // items, are not saved.
        bundle.clear();
        if(_items != null && _items instanceof ArrayList && _items.size() < 1000){
            String item_name = "Items_"+getSaveRestoreItemName();
            bundle.putSerializable(item_name, (ArrayList) _items);
        }
        if(_filtered_items != null && _filtered_items instanceof ArrayList && _filtered_items.size() < 1000){
            String item_name = "FilteredItems_"+getSaveRestoreItemName();
            bundle.putSerializable(item_name, (ArrayList) _filtered_items);
        }

    }

    /**
     * A missing or non-list entry becomes a new empty list for each field. Keys carry the
     * getSaveRestoreItemName suffix.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        String item_name = "Items_"+getSaveRestoreItemName();
        Serializable ser = bundle.getSerializable(item_name);
        _items = ser instanceof ArrayList ? (ArrayList)ser : new ArrayList();
        item_name = "FilteredItems_"+getSaveRestoreItemName();
        ser = bundle.getSerializable(item_name);
        _filtered_items = ser instanceof ArrayList ? (ArrayList)ser : new ArrayList();
    }

    public abstract boolean doDeleteItem(ListItem item);

    /**
     * Both lists are updated whatever doDeleteItem reports, and the subclass's result is returned.
     */
    public boolean deleteItemInternal(ListItem item) {
        boolean ok = doDeleteItem(item);
        removeItemInArray(_items, item);
        removeItemInArray(_filtered_items, item);
        return ok;
    }

    /**
     * Matches by name, so every item with the same name goes, as do null items and items with a
     * null name. A null list counts as success. The i-- revisits the index that the next item slid
     * into.
     */
    public boolean removeItemInArray(List item_array, ListItem item){
        if(item_array == null){
            return true;
        }
        boolean removed = false;
        for(int i=0;i<item_array.size();i++) {
            ListItem array_item = (ListItem)item_array.get(i);
            if(array_item == null || array_item.getName() == null ||
                    array_item.getName().equals(item.getName())){
                item_array.remove(i--);
                removed = true;
            }
        }
        return removed;
    }
    public void updateAfterDelete() {
        // no post delete actions for the standard impl
    }

    public void beginDeleteItemsTransaction() {
        // nothing for the default implementation
    }

    public void confirmDeleteItemsTransaction() {
        // nothing for the default implementation
    }

    /**
     * Delete specified line item, and then call updateAfterDelete() to allow
     * post-delete actions to be performed.
     */
    public boolean deleteItem(ListItem item) {
        // Deletes a single item without the transaction hooks, then lets subclasses react and
        // refreshes the adapter.
        boolean success = deleteItemInternal(item);
        updateAfterDelete();
        notifyDataSetChanged();
        return success;
    }

    public boolean deleteItems(List items){
        return deleteItems(items,null);
    }

    /**
     * Delete the given items, committing the delete transaction every 300
     * items and reporting progress to the listener if one is given.
     */
    public boolean deleteItems(List items,ProgressListener progressListener) {
        this.beginDeleteItemsTransaction();
        boolean success = true;
        // The minimum of 1 avoids dividing by zero when computing progress for an empty list.
        long n = 1;
        if(items.size() > 0){
            n = items.size();
        }
        long prev_progress = 0;
        int nDeleted = 0;
        for (int i = 0; i < items.size(); ++i) {
            if(i<items.size()) {
                ListItem item = (ListItem)items.get(i);
                int l1 = items.size();
                // Once an item fails, success stays false for the rest of the run.
                if (!deleteItemInternal(item) || !success) {
                    success = false;
                } else {
                    success = true;
                }
                // If items is one of the adapter's own lists, such as the one from getItems, each
                // delete shrinks it. For example, with 3 items, removing index 0 leaves 2, i drops
                // to -1 and the loop revisits index 0.
                int l3 = items.size();
                if(l3 < l1){// the list shrank, so revisit this index
                    i--;
                }
                // Counts attempts, not successful deletes, and drives both the commit interval and
                // progress.
                ++nDeleted;
                if(nDeleted%300 == 0){
                    this.confirmDeleteItemsTransaction();
                    this.beginDeleteItemsTransaction();
                }
                if(progressListener == null){
                    continue;
                }
                // Progress is a whole percentage: with n = 400, three deletes give 0.75, stored as
                // 0, and four give 1. A listener is only called when the value changes.
                long progress = (long)((nDeleted*100)/((double)n));
                // Cancellation is checked after the current item is deleted, and the final commit
                // still runs after the break.
                if (progressListener.isCancelled()) {
                    break;
                }
                if (progress != prev_progress) {
                    progressListener.onProgress(progress);
                    prev_progress = progress;
                }
            }
        }
        this.confirmDeleteItemsTransaction();

        // With a listener, onComplete replaces updateAfterDelete and the refresh, so the listener
        // side must refresh the list.
        if(progressListener != null){
            progressListener.onComplete();
            return success;
        }

        updateAfterDelete();
        notifyDataSetChanged();
        return success;
    }

    /**
     * A null or empty list is returned as is, not copied. Otherwise the first pass counts to size
     * the new list and the second fills it in list order.
     */
    public List getSelectedItems() {
        List items = getItems();
        if (items == null || items.size() == 0) {
            return items;
        }
        int nSelected = 0;
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null && item.isSelected()) {
                ++nSelected;
            }
        }

        List selectedItems = new ArrayList(nSelected);
        if (nSelected == 0) {
            return selectedItems;
        }
        int j = 0;
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null && item.isSelected()) {
                selectedItems.add(j++, item);
            }
        }
        return selectedItems;
    }

    /**
     * Null entries are skipped. An empty or missing list gives 0.
     */
    public int getSelectedCount(){
        List items = getItems();
        if (items == null) {
            return 0;
        }
        int nSelected = 0;
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null && item.isSelected()) {
                ++nSelected;
            }
        }
        return nSelected;
    }
    /**
     * An empty list reports false. Null entries are not counted as unselected.
     */
    public boolean isHasUnselected(){
        List items = getItems();
        if (items == null || items.size() == 0) {
            return false;
        }
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null && !item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This and the other select methods change item flags only, so the caller must refresh the
     * view.
     */
    public void setSelectAll() {
        List items = getItems();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null) {
                item.setSelected(true);
            }
        }
    }

    public void setSelectNone() {
        List items = getItems();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    public void setSelectInverse() {
        List items = getItems();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem)items.get(i);
            if (item != null) {
                item.setSelected(!item.isSelected());
            }
        }
    }
    public boolean isCheckMark(){
        return _isCheckMarks;
    }

    public void setCheckMark(boolean set_check_marks) {
        _isCheckMarks = set_check_marks;
    }

    /**
     * Prefers latitude and longitude as a WGS84 coordinate with height 0, and otherwise uses local
     * NEH values. It returns null with no communication, no epoch, or neither kind of position.
     */
    public Coordinate getCurrentPosition() {
        Coordinate position = null;
        CommunicationInterface com = UtilsCommunication.getCommunication();
        UtilsEpoch epoch = com != null ? com.getCurrentEpoch() : null;
        if(epoch != null){
            if(epoch.hasCoordinate){
                position = Coordinate.WGS84Coordinate(epoch.latitude, epoch.longitude,0.0);
            }else if(epoch.hasNEH){
                position = new Coordinate(new CSGUID("LOCAL"),epoch.n,epoch.e,epoch.h);
            }
        }

        return position;
    }

    /**
     * Returns NaN when the calculator, coordinate or current position is missing, so callers must
     * check with Double.isNaN.
     */
    public double getDistanceToCurrentPosition(Coordinate coord){
        com.eldenia.cs.Coordinate pos = getCurrentPosition();
        IDistanceCalculator calculator = getDistanceCalculator();
        if(calculator == null || coord == null || pos == null){
            return Double.NaN;
        }
        return calculator.computeDistance(coord, pos);
    }
    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    public void filter(CharSequence c) {
        if (_filter != null) {
            _filter.filter(c);
        }
    }

    public List getComplexMapItems(){
        return null;
    }

    public class ListItemFilter extends Filter {
        @SuppressWarnings("unchecked")
        @Override
        public FilterResults performFiltering(CharSequence s) {
            // Lowercased with the default locale, which the field comparisons below also use.
            String constraint = s.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Always filters from the full list, so each new constraint starts over and does not
            // narrow the previous result.
            List items = _items;
            ArrayList f_result = new ArrayList();
            for(int i=0;i<items.size();i++){
                ListItem m = (ListItem) items.get(i);
                String name = m.getName();
                // Size and time are matched as formatted text, so the user can type what is
                // displayed.
                String size = FileTimeAndSizeConversion.formatSizeString(m.getSize());
                String time = FileTimeAndSizeConversion.
                        formatTimeString(m.getTime(), ConvertAndFormat.getInstance().getDateTimeFormat());
                String code = m.getCode();
                String comment = m.getComment();
                String status = m.getStatus();
                // A match in any one field keeps the item. An empty constraint keeps every item
                // with at least one non-null field.
                if ((name != null && name.toLowerCase(Locale.getDefault()).contains(constraint))
                        || (size != null && size.toLowerCase(Locale.getDefault()).contains(constraint))
                        || (time != null && time.toLowerCase(Locale.getDefault()).contains(constraint))
                        || (code != null && code.toLowerCase(Locale.getDefault()).contains(constraint))
                        || (comment != null && comment.toLowerCase(Locale.getDefault()).contains(constraint))
                        || (status != null && status.toLowerCase(Locale.getDefault()).contains(constraint))) {
                    f_result.add(m);
                }
            }
            // The current item is promoted in the result as well, as in sorted lists.
            setCurrentItemAtTop(f_result);
            results.values = f_result;
            results.count = f_result.size();
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The published list replaces any earlier one and stays until the next filter or
            // setItems.
            _filtered_items = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
