/*
 * Pairs a design point with a surveyed point and shows the pair as one list row and as a
 * point-type map item with two vertices. Coordinate, id and time come from the survey side, and
 * from the design side only when survey is null. The type field picks both the map icon and the
 * stored database type, while the selection flag overrides the icon.
 */
package com.eldenia.cws.localization;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.R;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.quadtree.BBox;
import com.eldenia.utils.quadtree.Box;

import java.io.Serializable;
import java.util.ArrayList;

public class CSIdenticalPoint implements ListItem, PointMapItem, ComplexMapItem, Serializable {

    private static final long serialVersionUID = 7;
    public enum Type{
        eNoControl,
        eHorizontal,
        eVertical,
        eHorizontalAndVertical,
        eCheck
    };

    /**
     * New pairs default to eHorizontalAndVertical, which getDbType stores as 1.
     */
    public Type type = Type.eHorizontalAndVertical;
    public CSDesignPoint design;
    public CSSurveyPoint survey;
    public double rx = 0.0, ry = 0.0, rh = 0.0;
    public boolean isSelected = false;
    public boolean isProcessedOK = false;

    public CSIdenticalPoint(){
        design = new CSDesignPoint();
        survey = new CSSurveyPoint();
    }
    @Override
    public String getName() {
        // Joins the two names with " - ", so design "P1" and survey "S1" give "P1 - S1"; if either
        // side or either name is null the result is empty.
        return design != null && design.name != null && survey != null && survey.name != null ?
                ""+design.name+" - "+survey.name : "";
    }

    @Override
    public String getComment() {
        return "";
    }

    @Override
    public int getDrawableImage() {
        // Selection wins over type: a selected pair shows the selected icon whatever its type; for
        // an unselected pair, a null type makes the switch throw NullPointerException.
        if(isSelected)
            return R.drawable.point_localization_selected;
        switch(type){
            case eHorizontal:
                return R.drawable.point_localization_h;
            case eVertical:
                return R.drawable.point_localization_v;
            case eHorizontalAndVertical:
                return R.drawable.point_localization_hv;
            case eNoControl:
            // eNoControl and eCheck share the off icon, so the icon cannot tell them apart, while
            // getDbType stores them as 4 and 5.
            case eCheck:
                return R.drawable.point_localization_off;
            default:
                return R.drawable.point_localization;
        }
    }

    @Override
    public Coordinate getCoordinateClone() {
        // The survey coordinate has priority: the design coordinate is used only when survey is
        // null, even if the survey point returns no coordinate.
        if(survey!=null)
            return survey.getCoordinateClone();
        else if(design!=null)
            return design.getCoordinateClone();
        return null;
    }

    @Override
    public boolean intersects(Box box) {
        return false;
    }

    @Override
    public long getDbId() {
        if(survey!=null)
            return survey.getDbId();
        else if(design!=null)
            return design.getDbId();
        return 0;
    }

    @Override
    public int getDbType() {
        // Stores the type as 1 to 5 in the order horizontal-and-vertical, horizontal, vertical, no
        // control, check, which is not the enum's declaration order, so reordering the enum leaves
        // stored values unchanged.
        switch (type){
            case eHorizontalAndVertical:
                return 1;
            case eHorizontal:
                return 2;
            case eVertical:
                return 3;
            case eNoControl:
                return 4;
            case eCheck:
                return 5;
        }
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public String getTime() {
        if(survey!=null)
            return survey.getTime();
        else if(design!=null)
            return design.getTime();
        return "";
    }

    @Override
    public String getStatus() {
        return "";
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public double getArea() {
        return 0;
    }

    @Override
    public double getAngle() {
        return 0;
    }

    @Override
    public ArrayList<PointMapItem> getGripPoints() {
        return getVertices();
    }

    @Override
    public int getLineType() {
        return 0;
    }

    @Override
    public double getPerimeter() {
        return 0;
    }

    @Override
    public ArrayList<PointMapItem> getVertices() {
        ArrayList<PointMapItem> res = new ArrayList<>();
        // Survey goes first, so with both halves present index 0 is the survey point and index 1
        // the design point; a null half is skipped and the list is shorter.
        if(survey != null)
            res.add(survey);
        if(design != null)
            res.add(design);
        return res;
    }

    @Override
    public int getColor() {
        return Color.BLUE;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected){
        isSelected = selected;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public BBox getBounds() {
        return null;
    }

    @Override
    public float getLineWidth() {
        return 5;
    }

    /**
     * Min, mean and max all return getCoordinateClone, so for this single-location item they
     * coincide at the survey or design coordinate.
     */
    public Coordinate getMinCoordinate() {
        return getCoordinateClone();
    }

    @Override
    public Coordinate getMeanCoordinate() {
        return getCoordinateClone();
    }

    public Coordinate getMaxCoordinate() {
        return getCoordinateClone();
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }
}
