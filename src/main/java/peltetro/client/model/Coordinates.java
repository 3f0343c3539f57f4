/*
 * Carries a geodetic position (latitude, longitude, altitude and datum name) that Gson maps to the
 * JSON keys lat, lon, alt and datum. Values are set through chainable fluent methods, plain
 * setters, or Gson. The ranges documented on the getters are not checked in this class, so
 * out-of-range numbers are stored as given. equals, hashCode and toString all cover the four
 * fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Geodetic coordinates data transfer object 
 */
public class Coordinates {

    public static final String SERIALIZED_NAME_ALT = "alt";
    public static final String SERIALIZED_NAME_DATUM = "datum";
    public static final String SERIALIZED_NAME_LAT = "lat";
    public static final String SERIALIZED_NAME_LON = "lon";

    @SerializedName(SERIALIZED_NAME_ALT)
    private Double alt;

    @SerializedName(SERIALIZED_NAME_DATUM)
    private String datum;

    @SerializedName(SERIALIZED_NAME_LAT)
    private Double lat;

    @SerializedName(SERIALIZED_NAME_LON)
    private Double lon;

    /**
     * Adds four spaces after each line break so nested output indents inside this block; null
     * prints as the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Stores the value without a range check and returns this, so calls chain, e.g. new
     * Coordinates().lat(10.0).lon(20.0).alt(5.0).
     */
    public Coordinates alt(Double alt) {
        this.alt = alt;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Coordinates coordinates = (Coordinates) o;
        // Objects.equals on Double uses Double.equals, so NaN equals NaN and 0.0 differs from
        // -0.0, unlike comparing with ==.
        return Objects.equals(this.lat, coordinates.lat) &&
                Objects.equals(this.lon, coordinates.lon) &&
                Objects.equals(this.alt, coordinates.alt) &&
                Objects.equals(this.datum, coordinates.datum);
    }

    /**
     * Altitude (height). Should be between 6e6m and -6e6m.
     * minimum: -6000000
     * maximum: 6000000
     * @return alt
     **/
    @javax.annotation.Nullable
    public Double getAlt() {
        return alt;
    }

    /**
     * Name of geodetic datum
     * @return datum
     **/
    @javax.annotation.Nullable
    public String getDatum() {
        return datum;
    }

    /**
     * Latitude in degrees. Should be between 90 and -90
     * minimum: -90
     * maximum: 90
     * @return lat
     **/
    @javax.annotation.Nullable
    public Double getLat() {
        return lat;
    }

    /**
     * Longitude in degrees. Should be between 180 and -180 
     * minimum: -180
     * maximum: 180
     * @return lon
     **/
    @javax.annotation.Nullable
    public Double getLon() {
        return lon;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal coordinates give equal hashes,
        // including the NaN and signed-zero cases.
        return Objects.hash(lat, lon, alt, datum);
    }

    public Coordinates lat(Double lat) {
        this.lat = lat;
        return this;
    }

    public Coordinates lon(Double lon) {
        this.lon = lon;
        return this;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        // Prints lat, lon, alt and datum one per line, with null values shown as the text null.
        return "class Coordinates {\n" +
                "    lat: " + toIndentedString(lat) + "\n" +
                "    lon: " + toIndentedString(lon) + "\n" +
                "    alt: " + toIndentedString(alt) + "\n" +
                "    datum: " + toIndentedString(datum) + "\n" +
                "}";
    }
}
