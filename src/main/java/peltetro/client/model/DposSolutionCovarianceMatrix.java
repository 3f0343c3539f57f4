/*
 * Holds six optional Double entries named xx, xy, xz, yy, yz and zz, which Gson maps to and from
 * JSON through the @SerializedName keys. Only these six pairings exist; there is no yx, zx or zy
 * field. Fields start null and stay null for missing keys. Fluent methods and void setters both
 * write the fields, and equals, hashCode and toString all cover the six entries.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionCovarianceMatrix {
   /**
    * Each constant must match the annotation string beside it, because Gson reads only the
    * annotation.
    */
   public static final String SERIALIZED_NAME_XX = "xx";
   @SerializedName("xx")
   private Double xx;
   public static final String SERIALIZED_NAME_XY = "xy";
   @SerializedName("xy")
   private Double xy;
   public static final String SERIALIZED_NAME_XZ = "xz";
   @SerializedName("xz")
   private Double xz;
   public static final String SERIALIZED_NAME_YY = "yy";
   @SerializedName("yy")
   private Double yy;
   public static final String SERIALIZED_NAME_YZ = "yz";
   @SerializedName("yz")
   private Double yz;
   public static final String SERIALIZED_NAME_ZZ = "zz";
   @SerializedName("zz")
   private Double zz;

   /**
    * Puts four spaces after each newline so multi-line values stay indented under their label, and
    * prints null as the text null.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   @Override
   public boolean equals(Object o) {
      boolean same = true;
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         DposSolutionCovarianceMatrix matrix = (DposSolutionCovarianceMatrix)o;
         // Compares the xx, yy and zz entries first, then xy, xz and yz; the order only decides
         // which mismatch ends the check first. Double.equals treats two NaN values as equal and
         // 0.0 as different from -0.0.
         return Objects.equals(this.xx, matrix.xx)
            && Objects.equals(this.yy, matrix.yy)
            && Objects.equals(this.zz, matrix.zz)
            && Objects.equals(this.xy, matrix.xy)
            && Objects.equals(this.xz, matrix.xz)
            && Objects.equals(this.yz, matrix.yz)
            && same;
      } else {
         return false;
      }
   }

   @Nullable
   public Double getXx() {
      return this.xx;
   }

   @Nullable
   public Double getXy() {
      return this.xy;
   }

   @Nullable
   public Double getXz() {
      return this.xz;
   }

   @Nullable
   public Double getYy() {
      return this.yy;
   }

   @Nullable
   public Double getYz() {
      return this.yz;
   }

   @Nullable
   public Double getZz() {
      return this.zz;
   }

   @Override
   public int hashCode() {
      // Hashes the same six entries, in the same order that equals compares them, so equal
      // matrices get equal hash codes.
      return Objects.hash(new Object[]{this.xx, this.yy, this.zz, this.xy, this.xz, this.yz});
   }

   /**
    * Void setters store the value unchecked; passing null clears the entry.
    */
   public void setXx(Double xx) {
      this.xx = xx;
   }

   public void setXy(Double xy) {
      this.xy = xy;
   }

   public void setXz(Double xz) {
      this.xz = xz;
   }

   public void setYy(Double yy) {
      this.yy = yy;
   }

   public void setYz(Double yz) {
      this.yz = yz;
   }

   public void setZz(Double zz) {
      this.zz = zz;
   }

   @Override
   public String toString() {
      // Prints xx, yy, zz and then xy, xz, yz, one labelled line each; an unset entry shows as "
      // xx: null".
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("class DposSolutionCovarianceMatrix {\n");
      stringBuilder.append("    xx: ").append(this.toIndentedString(this.xx)).append("\n");
      stringBuilder.append("    yy: ").append(this.toIndentedString(this.yy)).append("\n");
      stringBuilder.append("    zz: ").append(this.toIndentedString(this.zz)).append("\n");
      stringBuilder.append("    xy: ").append(this.toIndentedString(this.xy)).append("\n");
      stringBuilder.append("    xz: ").append(this.toIndentedString(this.xz)).append("\n");
      stringBuilder.append("    yz: ").append(this.toIndentedString(this.yz)).append("\n");
      stringBuilder.append("}");
      return stringBuilder.toString();
   }

   /**
    * Fluent setters return this, so a matrix can be built in a single chain such as new
    * DposSolutionCovarianceMatrix().xx(1.0).yy(1.0).zz(1.0).
    */
   public DposSolutionCovarianceMatrix xx(Double xx) {
      this.xx = xx;
      return this;
   }

   public DposSolutionCovarianceMatrix xy(Double xy) {
      this.xy = xy;
      return this;
   }

   public DposSolutionCovarianceMatrix xz(Double xz) {
      this.xz = xz;
      return this;
   }

   public DposSolutionCovarianceMatrix yy(Double yy) {
      this.yy = yy;
      return this;
   }

   public DposSolutionCovarianceMatrix yz(Double yz) {
      this.yz = yz;
      return this;
   }

   public DposSolutionCovarianceMatrix zz(Double zz) {
      this.zz = zz;
      return this;
   }
}
