/*
 * Turns one semicolon-separated text line into an array of fields and exposes some of them as a
 * point map item. The constructor splits the line once, and each getter then reads a fixed index
 * from that array. When the line is too short for a getter's index, the getter returns an empty
 * string or a 0,0 position. The other interface methods return fixed values.
 */
package com.eldenia.survey;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;

public class MountPointLine implements ListItem, PointMapItem, Serializable {
    private static final long serialVersionUID = 2;
    /**
     * Fields in line order. The getters read index 1 as name, 3 as comment, 8 as code, 9 as
     * latitude and 10 as longitude.
     */
    String[] _items;
    String[] _items_rounded;

    public MountPointLine(String in) {
        in = in.replace("\";\"", "@#@");
        // String.split drops trailing empty strings, so a line ending in empty fields yields a
        // shorter array, and the length checks in the getters cover that.
        this._items = in.split("\\;");
        for (int n = 0; n < this._items.length; n++) {
            this._items[n] = this._items[n].replace("@#@", ";");
        }
    }

    public String getName() {
        if (this._items == null || this._items.length <= 1) {
            return "";
        }
        return this._items[1];
    }

    public String getComment() {
        if (this._items == null || this._items.length <= 3) {
            return "";
        }
        return this._items[3];
    }

    public String getCode() {
        if (this._items == null || this._items.length <= 8) {
            return "";
        }
        return this._items[8];
    }

    public long getDbId() {
        return 0;
    }

    public int getDbType() {
        return 0;
    }

    public int getDrawableImage() {
        return 0;
    }

    public Coordinate getCoordinateClone() {
        double lat = 0.0d;
        double lon = 0.0d;
        // Both coordinate fields must be present, or the position stays 0,0. Double.parseDouble
        // throws NumberFormatException on non-numeric text, and this method does not catch it.
        if (this._items != null && this._items.length > 10) {
            lat = Double.parseDouble(this._items[9].trim());
            lon = Double.parseDouble(this._items[10].trim());
        }
        return Coordinate.WGS84Coordinate(lat, lon, 0.0d);
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    public BBox getBounds() {
        return null;
    }

    public boolean intersects(Box box) {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public void setSelected(boolean value) {
    }

    public boolean isVisible() {
        return true;
    }

    public String getStatus() {
        return null;
    }

    public long getSize() {
        return 0;
    }

    public String getTime() {
        return null;
    }
}
