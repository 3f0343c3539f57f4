/*
 * Holds ten nullable Double values that Gson maps to and from JSON objects with the keys cxx, cxy,
 * cxz, cyy, cyz, czz, epoch, x, y and z. Values are set through chained methods that return this
 * or through void setters, and both write the same fields. equals, hashCode and toString all use
 * the ten fields in declaration order. The class does no arithmetic, checks no ranges and never
 * relates one value to another; whatever is set is exactly what comes back.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ObservationsReferenceCoordinate {
  /**
   * Each constant restates the JSON key used in the annotation below it, so a rename has to touch
   * both.
   */
  public static final String SERIALIZED_NAME_CXX = "cxx";

  @SerializedName("cxx")
  private Double cxx;
  public static final String SERIALIZED_NAME_CXY = "cxy";

  @SerializedName("cxy")
  private Double cxy;
  public static final String SERIALIZED_NAME_CXZ = "cxz";

  @SerializedName("cxz")
  private Double cxz;
  public static final String SERIALIZED_NAME_CYY = "cyy";

  @SerializedName("cyy")
  private Double cyy;
  public static final String SERIALIZED_NAME_CYZ = "cyz";

  @SerializedName("cyz")
  private Double cyz;
  public static final String SERIALIZED_NAME_CZZ = "czz";

  @SerializedName("czz")
  private Double czz;
  public static final String SERIALIZED_NAME_EPOCH = "epoch";

  @SerializedName("epoch")
  private Double epoch;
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
   * All ten values start out null.
   */
  public ObservationsReferenceCoordinate() {
  }

  /**
   * Returns this for chaining, for example new
   * ObservationsReferenceCoordinate().x(1.0).y(2.0).z(3.0); the value is kept exactly as passed.
   */
  public ObservationsReferenceCoordinate cxx(Double cxx) {
    this.cxx = cxx;
    return this;
  }

  /**
   * Get cxx
   *
   * @return cxx
   **/
  @javax.annotation.Nullable
  public Double getCxx() {
    return cxx;
  }

  /**
   * Same effect as cxx(...) but returns void, for bean-style callers.
   */
  public void setCxx(Double cxx) {
    this.cxx = cxx;
  }


  public ObservationsReferenceCoordinate cxy(Double cxy) {
    this.cxy = cxy;
    return this;
  }

  /**
   * Get cxy
   *
   * @return cxy
   **/
  @javax.annotation.Nullable
  public Double getCxy() {
    return cxy;
  }

  public void setCxy(Double cxy) {
    this.cxy = cxy;
  }


  public ObservationsReferenceCoordinate cxz(Double cxz) {
    this.cxz = cxz;
    return this;
  }

  /**
   * Get cxz
   *
   * @return cxz
   **/
  @javax.annotation.Nullable
  public Double getCxz() {
    return cxz;
  }

  public void setCxz(Double cxz) {
    this.cxz = cxz;
  }


  public ObservationsReferenceCoordinate cyy(Double cyy) {
    this.cyy = cyy;
    return this;
  }

  /**
   * Get cyy
   *
   * @return cyy
   **/
  @javax.annotation.Nullable
  public Double getCyy() {
    return cyy;
  }

  public void setCyy(Double cyy) {
    this.cyy = cyy;
  }


  public ObservationsReferenceCoordinate cyz(Double cyz) {
    this.cyz = cyz;
    return this;
  }

  /**
   * Get cyz
   *
   * @return cyz
   **/
  @javax.annotation.Nullable
  public Double getCyz() {
    return cyz;
  }

  public void setCyz(Double cyz) {
    this.cyz = cyz;
  }


  public ObservationsReferenceCoordinate czz(Double czz) {
    this.czz = czz;
    return this;
  }

  /**
   * Get czz
   *
   * @return czz
   **/
  @javax.annotation.Nullable
  public Double getCzz() {
    return czz;
  }

  public void setCzz(Double czz) {
    this.czz = czz;
  }


  public ObservationsReferenceCoordinate epoch(Double epoch) {
    this.epoch = epoch;
    return this;
  }

  /**
   * Get epoch
   *
   * @return epoch
   **/
  @javax.annotation.Nullable
  public Double getEpoch() {
    return epoch;
  }

  public void setEpoch(Double epoch) {
    this.epoch = epoch;
  }


  public ObservationsReferenceCoordinate x(Double x) {
    this.x = x;
    return this;
  }

  /**
   * Get x
   *
   * @return x
   **/
  @javax.annotation.Nullable
  public Double getX() {
    return x;
  }

  public void setX(Double x) {
    this.x = x;
  }


  public ObservationsReferenceCoordinate y(Double y) {
    this.y = y;
    return this;
  }

  /**
   * Get y
   *
   * @return y
   **/
  @javax.annotation.Nullable
  public Double getY() {
    return y;
  }

  public void setY(Double y) {
    this.y = y;
  }


  public ObservationsReferenceCoordinate z(Double z) {
    this.z = z;
    return this;
  }

  /**
   * Get z
   *
   * @return z
   **/
  @javax.annotation.Nullable
  public Double getZ() {
    return z;
  }

  public void setZ(Double z) {
    this.z = z;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality means a subclass never equals an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ObservationsReferenceCoordinate observationsReferenceCoordinate =
        (ObservationsReferenceCoordinate) o;
    // Objects.equals relies on Double.equals, which compares bit patterns: NaN equals NaN, but 0.0
    // does not equal -0.0, and 0.1 + 0.2 does not equal 0.3. No tolerance is applied.
    return Objects.equals(this.cxx, observationsReferenceCoordinate.cxx)
        && Objects.equals(this.cxy, observationsReferenceCoordinate.cxy)
        && Objects.equals(this.cxz, observationsReferenceCoordinate.cxz)
        && Objects.equals(this.cyy, observationsReferenceCoordinate.cyy)
        && Objects.equals(this.cyz, observationsReferenceCoordinate.cyz)
        && Objects.equals(this.czz, observationsReferenceCoordinate.czz)
        && Objects.equals(this.epoch, observationsReferenceCoordinate.epoch)
        && Objects.equals(this.x, observationsReferenceCoordinate.x)
        && Objects.equals(this.y, observationsReferenceCoordinate.y)
        && Objects.equals(this.z, observationsReferenceCoordinate.z);
  }

  @Override
  public int hashCode() {
    // Double.hashCode also uses the bit pattern, so it agrees with equals, and 0.0 and -0.0
    // normally hash differently.
    return Objects.hash(cxx, cxy, cxz, cyy, cyz, czz, epoch, x, y, z);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ObservationsReferenceCoordinate {\n");
    // Each value goes through Double.toString, so large or small magnitudes appear in exponent
    // form, for example 12345678.9 prints as 1.23456789E7.
    sb.append("    cxx: ").append(toIndentedString(cxx)).append("\n");
    sb.append("    cxy: ").append(toIndentedString(cxy)).append("\n");
    sb.append("    cxz: ").append(toIndentedString(cxz)).append("\n");
    sb.append("    cyy: ").append(toIndentedString(cyy)).append("\n");
    sb.append("    cyz: ").append(toIndentedString(cyz)).append("\n");
    sb.append("    czz: ").append(toIndentedString(czz)).append("\n");
    sb.append("    epoch: ").append(toIndentedString(epoch)).append("\n");
    sb.append("    x: ").append(toIndentedString(x)).append("\n");
    sb.append("    y: ").append(toIndentedString(y)).append("\n");
    sb.append("    z: ").append(toIndentedString(z)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value is printed as the text "null", so every one of the ten labels always appears.
    if (o == null) {
      return "null";
    }
    // A Double's text has no newline, so for these fields the replacement never changes anything;
    // it only matters for values whose toString spans several lines.
    return o.toString().replace("\n", "\n    ");
  }

}
