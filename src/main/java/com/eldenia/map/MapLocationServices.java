/*
 * Position-related operations a map backend offers: tracking mode, showing and moving to the
 * current location, position and heading updates, and display of level data.
 */
package com.eldenia.map;

import com.eldenia.utils.communication.LevelQ;

public interface MapLocationServices {

    int getPositionTracking();
    void setPositionTracking(int positionTracking);

    void setLocationHidden(LocationVisibility locationVisibility);
    void showCurrentLocation(boolean isShow);
    void moveToCurrentLocation();

    void setPositionAndDirection(double lat, double lon, double direction);

    /**
     * This extended form also carries height, speed and flags for whether the direction and
     * inverse values are present.
     */
    void setTsPositionAndDirection(double latitude, double longitude, double height, boolean hasDirection, double direction, double speedMetersPerSecond, boolean hasInverse);


    void setLevels(LevelQ levels);

    void showLevels(boolean show);

    void setLevelsSettings(boolean showLevelsName, boolean showLevelsHeight, boolean showLevelsDetils, boolean showLevelsPointTicks, double deMinimisThreshold);


    /**
     * The visibility states passed to setLocationHidden.
     */
    enum LocationVisibility {
        HIDDEN,
        VISIBLE,
        WRONG
    }
}
