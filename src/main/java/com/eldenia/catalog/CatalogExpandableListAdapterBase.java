/*
 * Supplies the parts shared by the catalog list adapters. The group count and group titles come
 * from _listDataHeader, while child lookups read the single point list held by the Catalogs
 * singleton, indexed by child position alone. clearSelection, invertSelection and selectAll change
 * the selected flag on each point in that list and then call notifyDataSetChanged so the visible
 * checkboxes rebind. Subclasses supply the catalog names, saving and point-added handling.
 */
package com.eldenia.catalog;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class CatalogExpandableListAdapterBase extends BaseExpandableListAdapter {
    public List<String> _listDataHeader; // header titles
    /**
     * Set by subclasses through setIsPointsChanged and read back through isPointsChanged.
     */
    public boolean _isPointsChanged = false;
    public CatalogExpandableListAdapterBase(List listDataHeader) {
        this._listDataHeader = listDataHeader;
    }

    public void clearSelection() {
        for(CatalogPoint point : (List<CatalogPoint>) Catalogs.getInstance().getCatalogPoints()) {
            point.setSelected(false);
        }
        notifyDataSetChanged();
    }
    public abstract void setCatalogNames(List<String> catalogNames);

    public abstract void pointAdded();

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Catalogs catalogs = Catalogs.getInstance();
        List points = catalogs.getCatalogPoints();
        // The group position is not used; an index outside the list gives null.
        if(childPosititon >= 0 && childPosititon < points.size())
            return points.get(childPosititon);
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCatalogName(groupPosition);
    }

    public abstract String getCatalogName(int groupPosition);

    @Override
    public int getGroupCount() {
        if (_listDataHeader == null || _listDataHeader.size() == 0) return 0;
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void invertSelection() {
        for(CatalogPoint point : (List<CatalogPoint>) Catalogs.getInstance().getCatalogPoints()) {
            point.setSelected(!point.isSelected());
        }
        notifyDataSetChanged();
    }
    public boolean isPointsChanged() { return _isPointsChanged; }

    public void selectAll() {
        for(CatalogPoint point : (List<CatalogPoint>) Catalogs.getInstance().getCatalogPoints()) {
            point.setSelected(true);
        }
        notifyDataSetChanged();
    }
    public void selectMode() {
        // XOR with true flips the shared mode flag, so each call toggles select mode.
        Catalogs.getInstance()._isInSelectMode ^= true;
        notifyDataSetChanged();
    }
    public abstract void saveCatalogPoints();
    public abstract String getSelectedCatalogName();
    public void setIsPointsChanged(boolean flag) { _isPointsChanged = flag; }
}
