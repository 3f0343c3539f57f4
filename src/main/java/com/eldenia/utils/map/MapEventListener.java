package com.eldenia.utils.map;

import java.util.List;

public interface MapEventListener
{
    //---------------------------------------------
    // Methods
    //---------------------------------------------
    /**
     * Is used to set the region over which map is focused
     * @param mapRegion
     */
    boolean setMapRegion(MapRegion mapRegion);
    MapRegion getMapRegion();

    /**
     * Takes an int id, while getDbId returns a long, so callers must narrow it.
     */
    ComplexMapItem getComplexById(int dbId);
    List getComplexItems();
    MapItem getItemByTypeId(int type, int id);
    void modifyComplexObjectVertex(ComplexMapItem item, int vertexIndex, int occurrenceNo, long oldId);
    /**
     * Overload that passes latitude, longitude and altitude directly.
     */
    void modifyComplexObjectVertex(ComplexMapItem item, int vertexIndex, String titleBeg, double lat, double lon, double alt);
}
