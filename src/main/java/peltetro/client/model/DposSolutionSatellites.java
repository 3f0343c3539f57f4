/*
 * Holds per-constellation satellite counts as six nullable Integers, which Gson maps to JSON under
 * the keys gps, glonass, galileo, beidou, irnss and qzss. Each count has a getter, a void setter,
 * and a fluent setter of the same name that returns this. equals, hashCode and toString cover all
 * six in one order starting with gps, while the fields are declared alphabetically; declaration
 * order does not affect any of them.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Solution satellites
 */
public class DposSolutionSatellites {

  public static final String SERIALIZED_NAME_BEIDOU = "beidou";

  public static final String SERIALIZED_NAME_GALILEO = "galileo";

  public static final String SERIALIZED_NAME_GLONASS = "glonass";

  public static final String SERIALIZED_NAME_GPS = "gps";

  public static final String SERIALIZED_NAME_IRNSS = "irnss";

  public static final String SERIALIZED_NAME_QZSS = "qzss";

  /**
   * Null means the count was absent, and equals and toString keep it distinct from 0:
   * Objects.equals(null, 0) is false, and toString prints null.
   */
  @SerializedName(SERIALIZED_NAME_BEIDOU)
  private Integer beidou;

  @SerializedName(SERIALIZED_NAME_GALILEO)
  private Integer galileo;

  @SerializedName(SERIALIZED_NAME_GLONASS)
  private Integer glonass;

  @SerializedName(SERIALIZED_NAME_GPS)
  private Integer gps;

  @SerializedName(SERIALIZED_NAME_IRNSS)
  private Integer irnss;

  @SerializedName(SERIALIZED_NAME_QZSS)
  private Integer qzss;

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Stores the value without range checks, so negative counts are kept as given. It returns this
   * so counts can be chained, for example new DposSolutionSatellites().gps(8).galileo(5).
   */
  public DposSolutionSatellites beidou(Integer beidou) {

    this.beidou = beidou;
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
    DposSolutionSatellites satellites = (DposSolutionSatellites) o;
    // Checking gps first only decides where the comparison can stop early; the order does not
    // change the result.
    return Objects.equals(this.gps, satellites.gps)
           && Objects.equals(this.glonass, satellites.glonass)
           && Objects.equals(this.galileo, satellites.galileo)
           && Objects.equals(this.beidou, satellites.beidou)
           && Objects.equals(this.irnss, satellites.irnss)
           && Objects.equals(this.qzss, satellites.qzss);
  }

  public DposSolutionSatellites galileo(Integer galileo) {

    this.galileo = galileo;
    return this;
  }

  /**
   * Satellites used for BeiDou
   *
   * @return beidou
   */
  @Nullable
  public Integer getBeidou() {
    return beidou;
  }

  /**
   * Satellites used for Galileo
   *
   * @return galileo
   */
  @Nullable
  public Integer getGalileo() {
    return galileo;
  }

  /**
   * Satellites used for GLONASS
   *
   * @return glonass
   */
  @Nullable
  public Integer getGlonass() {
    return glonass;
  }

  /**
   * Satellites used for GPS
   *
   * @return gps
   */
  @Nullable
  public Integer getGps() {
    return gps;
  }

  /**
   * Satellites used for IRNSS
   *
   * @return irnss
   */
  @Nullable
  public Integer getIrnss() {
    return irnss;
  }

  /**
   * Satellites used for QZSS
   *
   * @return qzss
   */
  @Nullable
  public Integer getQzss() {
    return qzss;
  }

  public DposSolutionSatellites glonass(Integer glonass) {

    this.glonass = glonass;
    return this;
  }

  public DposSolutionSatellites gps(Integer gps) {

    this.gps = gps;
    return this;
  }

  @Override
  public int hashCode() {
    // Uses the same six counts as equals, so a count changed through a setter changes the hash as
    // well.
    return Objects.hash(gps, glonass, galileo, beidou, irnss, qzss);
  }

  public DposSolutionSatellites irnss(Integer irnss) {

    this.irnss = irnss;
    return this;
  }

  public DposSolutionSatellites qzss(Integer qzss) {

    this.qzss = qzss;
    return this;
  }

  public void setBeidou(Integer beidou) {
    this.beidou = beidou;
  }

  public void setGalileo(Integer galileo) {
    this.galileo = galileo;
  }

  public void setGlonass(Integer glonass) {
    this.glonass = glonass;
  }

  public void setGps(Integer gps) {
    this.gps = gps;
  }

  public void setIrnss(Integer irnss) {
    this.irnss = irnss;
  }

  public void setQzss(Integer qzss) {
    this.qzss = qzss;
  }

  @Override
  public String toString() {

    // Fields print one per line, each indented four spaces, for example gps: 8. When this object
    // is nested in DposSolutionReferenceData, its lines gain four more spaces.
    String sb = "class DposSolutionSatellites {\n"
                + "    gps: " + toIndentedString(gps) + "\n"
                + "    glonass: " + toIndentedString(glonass) + "\n"
                + "    galileo: " + toIndentedString(galileo) + "\n"
                + "    beidou: " + toIndentedString(beidou) + "\n"
                + "    irnss: " + toIndentedString(irnss) + "\n"
                + "    qzss: " + toIndentedString(qzss) + "\n"
                + "}";
    return sb;
  }
}
