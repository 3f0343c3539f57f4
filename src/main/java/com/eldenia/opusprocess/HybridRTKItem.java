/*
 * Holds one point for hybrid RTK processing: a copy of a FileMeta's file, receiver and position
 * metadata plus a point name, default processing settings, and result fields for the coordinate,
 * report, fix state and per-axis RMS.
 */
package com.eldenia.opusprocess;

import com.eldenia.cs.Coordinate;
import com.eldenia.fileparcer.FileMeta;

class HybridRTKItem extends FileMeta {
    private static final long serialVersionUID = 3L;
    Coordinate coordinate;
    String report;
    DPOSProcessSettings settings;
    String point_name;
    boolean isFixed;
    boolean hasRMS;
    double rms_h;
    double rms_n;
    double rms_e;

    /**
     * The new item starts unselected, not fixed and without RMS, whatever the source FileMeta
     * held.
     */
    public HybridRTKItem(String point_name, FileMeta fileMeta){
        this.point_name = point_name;
        settings = new DPOSProcessSettings();

        fileName = fileMeta.fileName;
        fullName = fileMeta.fullName;
        time = fileMeta.time;
        date_year = fileMeta.date_year;
        date_month = fileMeta.date_month;
        date_day = fileMeta.date_day;
        receiver_id = fileMeta.receiver_id;
        latitude = fileMeta.latitude;
        longitude = fileMeta.longitude;
        altitude = fileMeta.altitude;
        number_of_GPS = fileMeta.number_of_GPS;
        number_of_GLONASS = fileMeta.number_of_GLONASS;
        number_of_GAL = fileMeta.number_of_GAL;
        number_of_SBAS = fileMeta.number_of_SBAS;
        isBase = fileMeta.isBase;
        rfi = fileMeta.rfi;
        selected = false;
        hasRMS = false;
        isFixed = false;
    }
}
