/*
 * Holds seven optional Double values (x, y, z, lat, lon, hgt, epoch) that Gson reads from and
 * writes to JSON under the keys in the @SerializedName annotations. Each field starts null and
 * stays null when its key is absent, which is why every getter is marked @Nullable. Values are
 * written either through void setters or through fluent methods that return this so calls can
 * chain. equals, hashCode and toString all cover the same seven fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionCoordinate {
   /**
    * Each SERIALIZED_NAME_ constant repeats the JSON key as a code constant. Gson reads only the
    * annotation string, so the two must be kept identical by hand.
    */
   public static final String SERIALIZED_NAME_EPOCH = "epoch";
   @SerializedName("epoch")
   private Double epoch;
   public static final String SERIALIZED_NAME_HGT = "hgt";
   @SerializedName("hgt")
   private Double hgt;
   public static final String SERIALIZED_NAME_LAT = "lat";
   @SerializedName("lat")
   private Double lat;
   public static final String SERIALIZED_NAME_LON = "lon";
   @SerializedName("lon")
   private Double lon;
   public static final String SERIALIZED_NAME_X = "x";
   @SerializedName("x")
   private Double x;
   public static final String SERIALIZED_NAME_Y = "y";
   @SerializedName("y")
   private Double y;
   public static final String SERIALIZED_NAME_Z = "z";
   @SerializedName("z")
   private Double z;

   /**
    * Puts four spaces after every newline so a multi-line value stays nested under its label in
    * toString, and prints null as the text null. A Double holds no newline, so here this comes
    * down to String.valueOf.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   /**
    * Fluent setter: stores the value and returns this instance so calls chain, for example new
    * DposSolutionCoordinate().epoch(1.5).x(2.0).y(3.0).
    */
   public DposSolutionCoordinate epoch(Double epoch) {
      this.epoch = epoch;
      return this;
   }

   @Override
   public boolean equals(Object o) {
      boolean same = true;
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         DposSolutionCoordinate coordinate = (DposSolutionCoordinate)o;
         // Objects.equals falls through to Double.equals, which compares bit patterns: two NaN
         // values count as equal, while 0.0 and -0.0 do not, the reverse of the == operator.
         return Objects.equals(this.x, coordinate.x)
            && Objects.equals(this.y, coordinate.y)
            && Objects.equals(this.z, coordinate.z)
            && Objects.equals(this.lat, coordinate.lat)
            && Objects.equals(this.lon, coordinate.lon)
            && Objects.equals(this.hgt, coordinate.hgt)
            && Objects.equals(this.epoch, coordinate.epoch)
            && same;
      } else {
         return false;
      }
   }

   @Nullable
   public Double getEpoch() {
      return this.epoch;
   }

   @Nullable
   public Double getHgt() {
      return this.hgt;
   }

   @Nullable
   public Double getLat() {
      return this.lat;
   }

   @Nullable
   public Double getLon() {
      return this.lon;
   }

   @Nullable
   public Double getX() {
      return this.x;
   }

   @Nullable
   public Double getY() {
      return this.y;
   }

   @Nullable
   public Double getZ() {
      return this.z;
   }

   @Override
   public int hashCode() {
      // Hashes the same seven fields that equals compares, so equal objects get equal hash codes.
      // Changing a field after the object is stored in a HashSet or used as a map key changes its
      // hash.
      return Objects.hash(new Object[]{this.x, this.y, this.z, this.lat, this.lon, this.hgt, this.epoch});
   }

   public DposSolutionCoordinate hgt(Double hgt) {
      this.hgt = hgt;
      return this;
   }

   public DposSolutionCoordinate lat(Double lat) {
      this.lat = lat;
      return this;
   }

   public DposSolutionCoordinate lon(Double lon) {
      this.lon = lon;
      return this;
   }

   /**
    * Void setters store their argument unchecked, null included; unlike the fluent forms they
    * return nothing.
    */
   public void setEpoch(Double epoch) {
      this.epoch = epoch;
   }

   public void setHgt(Double hgt) {
      this.hgt = hgt;
   }

   public void setLat(Double lat) {
      this.lat = lat;
   }

   public void setLon(Double lon) {
      this.lon = lon;
   }

   public void setX(Double x) {
      this.x = x;
   }

   public void setY(Double y) {
      this.y = y;
   }

   public void setZ(Double z) {
      this.z = z;
   }

   @Override
   public String toString() {
      // Writes one labelled line per field in the order x, y, z, lat, lon, hgt, epoch; for
      // example, x set to 1.0 yields the line "    x: 1.0".
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("class DposSolutionCoordinate {\n");
      stringBuilder.append("    x: ").append(this.toIndentedString(this.x)).append("\n");
      stringBuilder.append("    y: ").append(this.toIndentedString(this.y)).append("\n");
      stringBuilder.append("    z: ").append(this.toIndentedString(this.z)).append("\n");
      stringBuilder.append("    lat: ").append(this.toIndentedString(this.lat)).append("\n");
      stringBuilder.append("    lon: ").append(this.toIndentedString(this.lon)).append("\n");
      stringBuilder.append("    hgt: ").append(this.toIndentedString(this.hgt)).append("\n");
      stringBuilder.append("    epoch: ").append(this.toIndentedString(this.epoch)).append("\n");
      stringBuilder.append("}");
      return stringBuilder.toString();
   }

   public DposSolutionCoordinate x(Double x) {
      this.x = x;
      return this;
   }

   public DposSolutionCoordinate y(Double y) {
      this.y = y;
      return this;
   }

   public DposSolutionCoordinate z(Double z) {
      this.z = z;
      return this;
   }
}
