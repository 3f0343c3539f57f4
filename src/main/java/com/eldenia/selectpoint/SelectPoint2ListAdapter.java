/*
 * Adapter that draws point rows for the selection screens and maps chosen points back to their
 * stored objects. getView inflates one of four layouts chosen by the view type and the new-lists
 * flag. It fills the name, north/east/up text, code, description and distance to the current
 * position. Its action button is marked from the static current point name or, for other rows,
 * from the IsInUse callback. The static name is shared by every instance through
 * setSelectedPointName and getCurItemName. setSelected looks up a point's stored object by its
 * data source type and sets its selected flag.
 */
package com.eldenia.selectpoint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.catalog.Catalogs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class SelectPoint2ListAdapter extends ListItemAdapter  {
	/**
	 * Asked for each row's marking; when null every row is treated as NOTHING.
	 */
	public IsInUse _isInUse;
	public SelectPointDataSource _selectedDataSource;
    /**
     * Static, so a name set once applies to all adapters until it is set again.
     */
    public static String _initialSelectedPointName;

    public SelectPoint2ListAdapter(Context listContext, List<ListItem> itemsList, View.OnClickListener clickListener, IsInUse isInUse,
			SelectPointDataSource selectedDataSource) {
		super(listContext, R.layout.list_points_select, itemsList, clickListener);
		_isInUse = isInUse;
		_selectedDataSource = selectedDataSource;
	}

    @Override
    public IDistanceCalculator getDistanceCalculator() {
        return ConvertAndFormat.getInstance();
    }

    @Override
    public boolean doDeleteItem(ListItem item) {
        // Rows can never be deleted through this adapter.
        return false;
    }
    public static Drawable getDrawable(Context context, int id) {
        // Uses the theme-aware Resources.getDrawable(int, Theme) lookup.
        return context.getResources().getDrawable(id, context.getTheme());
    }
    public Coordinate getPointCoordinate(ListItem item) {
        // getView falls back to this hook's result when item.getCoordinateClone gives null.
        return item.getCoordinateClone();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        LayoutInflater inflater =
                (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DataSource.ViewType viewType = getViewType();
        View gridView = null;
        // Only these four view types inflate a row.
        if(viewType == DataSource.ViewType.LIST_DETAILS )
            gridView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_select_list_details2 : R.layout.list_points_select_list_details, parent, false);
        else if(viewType == DataSource.ViewType.LIST_SHORT)
            gridView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_select_list_short2 : R.layout.list_points_select_list_short, parent, false);
        else if(viewType == DataSource.ViewType.ICONS)
            gridView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_select_icons2 : R.layout.list_points_select_icons, parent, false);
        else if(viewType == DataSource.ViewType.GRID)
            gridView = inflater.inflate(ListWithSortAndSearchActivity.isNewLists() ? R.layout.list_points_select_grid2 : R.layout.list_points_select_grid, parent, false);

        ListItem item = getItem(position);
        Button b2 = (Button)gridView.findViewById(R.id.buttonAction);
        TextView tvName = (TextView)gridView.findViewById(R.id.textPointName);

        String currentName = getCurItemName();
        // A null item gets an empty name, so it cannot equal the current name.
        String name = item != null ? item.getName() : "";
        if(b2 != null) {
            b2.setTag(item);
            // Survey trajectories get a hidden, disabled button with no click handler.
            if (item != null && !(item instanceof SurveyTrajectory)) {
                b2.setEnabled(true);
                b2.setVisibility(View.VISIBLE);
                b2.setOnClickListener(_click_listener);
            } else {
                b2.setEnabled(false);
                b2.setVisibility(View.INVISIBLE);
                b2.setOnClickListener(null);
            }

            // Marks and enable state are only changed when a current name is set; otherwise the
            // state set above stands.
            if (currentName != null && currentName.length() > 0) {
                if (currentName.equals(name)) {
                    Drawable drawable = getDrawable(getContext(), android.R.drawable.star_big_on);
                    // setCompoundDrawables draws with the drawable's own bounds, so a 76x76 box
                    // must be set first.
                    drawable.setBounds(0, 0, 76, 76);
                    b2.setCompoundDrawables(drawable, null, null, null);
                } else {
                    IsInUse.IsInUseAction isInUse = _isInUse != null ? _isInUse.isInUse(name) : IsInUse.IsInUseAction.NOTHING;
                    // MARK and MARK_AND_DISABLE show an empty star and MARK2 a checkbox; NOTHING
                    // and DISABLE keep the layout's drawable.
                    if (isInUse == IsInUse.IsInUseAction.MARK || isInUse == IsInUse.IsInUseAction.MARK2 || isInUse == IsInUse.IsInUseAction.MARK_AND_DISABLE) {
                        Drawable drawable = getDrawable(getContext(), isInUse == IsInUse.IsInUseAction.MARK2 ? android.R.drawable.checkbox_on_background : android.R.drawable.btn_star_big_off );
                        drawable.setBounds(0, 0, 76, 76);
                        b2.setCompoundDrawables(drawable, null, null, null);
                    }
                    // DISABLE and MARK_AND_DISABLE turn the button off even for ordinary points.
                    b2.setEnabled(isInUse != IsInUse.IsInUseAction.DISABLE && isInUse != IsInUse.IsInUseAction.MARK_AND_DISABLE);
                }
            }
        }
        ImageView imageView = (ImageView)gridView.findViewById(R.id.imageAction);
        if(imageView != null) {
            if(currentName != null && currentName.equals(name))
                imageView.setImageResource(android.R.drawable.star_big_on);
        }

        TextView tvNorth = (TextView)gridView.findViewById(R.id.textPointNorth);
        TextView tvEast = (TextView)gridView.findViewById(R.id.textPointEast);
        TextView tvUp = (TextView)gridView.findViewById(R.id.textPointUp);
        TextView tvCode = (TextView)gridView.findViewById(R.id.textPointCode);
        TextView tvDescription = (TextView)gridView.findViewById(R.id.textPointDescription);
        TextView tvDistance = (TextView)gridView.findViewById(R.id.textPointDistance);

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        Coordinate coordOriginal = getPointCoordinate(item);

        Coordinate coord = item.getCoordinateClone();
        if(coord != null)
            coord = coord.clone();
        else
            coord = coordOriginal != null ? coordOriginal.clone() : null;
        String[] northEastUp = {"", "", ""};
        String distance = "";
        if(coord != null) {
            double d = 0;
            // Grid conversion runs on a copy; when toCWSGrid returns false, the unconverted coord
            // is formatted instead.
            Coordinate gridCoord = coord.clone();
            if(convertAndFormat.toCWSGrid(gridCoord))
                northEastUp = convertAndFormat.coordinateToStrings(gridCoord);
            else
                northEastUp = convertAndFormat.coordinateToStrings(coord);

            // Distance is taken from gridCoord whether or not conversion succeeded; NaN shows as
            // "---", and a missing coordinate leaves it empty.
            d = getDistanceToCurrentPosition(gridCoord);
            if(!Double.isNaN(d))
                distance = "D:" + convertAndFormat.heightToStringWithUnits(d);
            else
                distance = "---";
        }

        if(b2 != null)
            b2.setText(item.getName());
        if(tvName != null)
            tvName.setText(item.getName());

        // The first three entries of the formatted array are north, east and up.
        tvNorth.setText(northEastUp != null && northEastUp.length > 0 ? northEastUp[0] : "");
        tvEast.setText(northEastUp != null && northEastUp.length >= 1 ?  northEastUp[1] : "");
        tvUp.setText(northEastUp != null && northEastUp.length >= 2 ?  northEastUp[2] : "");
        tvCode.setText(item.getCode());
        tvDescription.setText(item.getComment());
        tvDistance.setText(distance);

        return gridView;
    }
    @Override
    public String getCurItemName() {
        return _initialSelectedPointName;
    }
    public static void setSelectedPointName(String name) {
        _initialSelectedPointName = name;
    }

    @Override
    public String getSaveRestoreItemName() {
        return "SelectedPoints";
    }

    @Override
    public String getSortTypeKey() {
        return "SelectedPoints";
    }

    /**
     * Looks up the stored point by name for the five named source types and by database id for
     * point lists; a null point, null data source, other type or failed lookup changes nothing.
     */
    public void setSelected(SelectedPoint pt, boolean selected) {
        ListItem point = null;
        if(pt !=  null  &&  pt.dataSource != null)
            switch(pt.dataSource.type) {
			case CATALOG:
				point = Catalogs.getInstance().getPoint(pt.name);
				break;
			case DESIGN:
				point = JobDB.getInstance().findDesignPoint(pt.name);
				break;
			case SURVEY:
				point = JobDB.getInstance().findSurveyPoint(pt.name);
				break;
			case TS:
				point = JobDB.getInstance().findTSPoint(pt.name);
				break;
			case RTKBASE:
				point = JobDB.getInstance().findRTKBaseByName(pt.name);
				break;
			case POINT_LIST:
				point = JobDB.getInstance().findComplexObjectById(pt.getDbId());
				break;
            default:
				point = null;
				break;
			}
		if(point != null)
			point.setSelected(selected);

    }

}
