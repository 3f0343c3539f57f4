/*
 * Describes a length unit by its name, abbreviation and factor to meters. Each factory builds a
 * new instance per call, and fromString picks one by its full name.
 */
package com.eldenia.cs;

public class MeasureUnit {

    public String name;
    public String abbreviation;
    public double toMeterCoefficient;
    public static MeasureUnit METERS(){
        MeasureUnit mu = new MeasureUnit();
        mu.name = "Meters";
        mu.abbreviation = "m";
        mu.toMeterCoefficient	= 1.0;
        return mu;
    }
    public static MeasureUnit US_FEET(){
        MeasureUnit mu = new MeasureUnit();
        mu.name = "US Feet";
        mu.abbreviation = "usft";
        mu.toMeterCoefficient = 0.3048006096;
        return mu;
    }
    public static MeasureUnit INT_FEET(){
        MeasureUnit mu = new MeasureUnit();
        mu.name = "Int.Feet";
        mu.abbreviation = "ift";
        mu.toMeterCoefficient = 0.3048;
        return mu;
    }
    /**
     * Compares against the full name, such as "US Feet", not the abbreviation; unknown text
     * returns null and null text throws.
     */
    public static MeasureUnit fromString(final String text){
        if(text.equals(METERS().name)){
            return METERS();
        }
        else if(text.equals(US_FEET().name)){
            return US_FEET();
        }
        else if(text.equals(INT_FEET().name)){
            return INT_FEET();
        } else return null;
    }
    /**
     * Compares names only. Because it is named equal rather than equals, it does not change how
     * collections or Object.equals treat units.
     */
    public boolean equal(Object o) {
        if (o == null) return false;
        if (!(o instanceof MeasureUnit)) return false;
        String eName = ((MeasureUnit)o).name;
        if (eName == null) return false;
        return eName.equals(name);
    }
}
