/*
 * Holds a base station's position, datum, antenna details and setup as seen from the rover, with a
 * tolerance-based equality test.
 */
package com.eldenia.communication;

public class RoverRTKBaseParameters {
    public String name="";
    public int baseid=0;
    public boolean hasPosition=false;
    public String positionType="";
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public String datum="";
    public String antennaID = "";
    public String antennaSerial ="";
    public double antennaOffsetNorth = 0.0;
    public double antennaOffsetEast = 0.0;
    public double antennaHeight = 0.0;
    public int antennaSetup=0; //0 - Pole, 1 - Tripole, 2 - Tripole with Eleborne, 3 - Offset

    @Override
    public boolean equals(Object other){
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoverRTKBaseParameters)) {
            return false;
        }
        RoverRTKBaseParameters p=(RoverRTKBaseParameters)other;
        if(java.lang.Math.abs(latitude-p.latitude)>1e-9){
            return false;
        }
        if(java.lang.Math.abs(longitude-p.longitude)>1e-9){
            return false;
        }
        if(java.lang.Math.abs(altitude-p.altitude)>1e-4){
            return false;
        }
        if(!antennaID.equals(p.antennaID)){
            return false;
        }
        if(java.lang.Math.abs(antennaHeight-p.antennaHeight)>1e-4){
            return false;
        }
        return true;
    }
}
