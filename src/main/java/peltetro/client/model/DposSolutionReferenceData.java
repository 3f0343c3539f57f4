/*
 * Holds one reference-station summary of a solution as a mutable bean that Gson maps to and from
 * JSON through the @SerializedName key on each field. Each of the eleven fields can be null and is
 * reached three ways: a getter, a void setter, and a fluent method of the same name that returns
 * this for chaining. equals, hashCode and toString all walk the same eleven fields in the same
 * order. toString nests the satellites object's own text through the indent helper. Values are
 * stored exactly as passed in, with no checks and no copies.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * Two instances are equal only when they are of exactly this class and every field matches, so a
 * subclass instance is never equal to a plain one.
 */
public class DposSolutionReferenceData {

  /**
   * Each constant is the JSON key that its matching field is read from and written under, so
   * editing one changes the name on the wire in both directions while the Java field name stays
   * the same.
   */
  public static final String SERIALIZED_NAME_EPOCHS = "epochs";

  public static final String SERIALIZED_NAME_GPS_TIME_BEG = "gpsTimeBeg";

  public static final String SERIALIZED_NAME_GPS_TIME_END = "gpsTimeEnd";

  public static final String SERIALIZED_NAME_MEASURMENTS_TOTAL = "measurmentsTotal";

  public static final String SERIALIZED_NAME_MEASURMENTS_USED = "measurmentsUsed";

  public static final String SERIALIZED_NAME_OBS = "obs";

  public static final String SERIALIZED_NAME_RATIO = "ratio";

  public static final String SERIALIZED_NAME_REFERENCE_STATION_NAME = "referenceStationName";

  public static final String SERIALIZED_NAME_SATELLITES = "satellites";

  public static final String SERIALIZED_NAME_TIME_BEG = "timeBeg";

  public static final String SERIALIZED_NAME_TIME_END = "timeEnd";

  @SerializedName(SERIALIZED_NAME_EPOCHS)
  private Integer epochs;

  /**
   * The GPS-time bounds are plain Doubles kept alongside the OffsetDateTime bounds timeBeg and
   * timeEnd, and nothing here keeps the two pairs consistent or ordered.
   */
  @SerializedName(SERIALIZED_NAME_GPS_TIME_BEG)
  private Double gpsTimeBeg;

  @SerializedName(SERIALIZED_NAME_GPS_TIME_END)
  private Double gpsTimeEnd;

  /**
   * measurmentsUsed is not checked against measurmentsTotal, so a used count above the total is
   * stored as given.
   */
  @SerializedName(SERIALIZED_NAME_MEASURMENTS_TOTAL)
  private Integer measurmentsTotal;

  @SerializedName(SERIALIZED_NAME_MEASURMENTS_USED)
  private Integer measurmentsUsed;

  @SerializedName(SERIALIZED_NAME_OBS)
  private String obs;

  @SerializedName(SERIALIZED_NAME_RATIO)
  private Double ratio;

  @SerializedName(SERIALIZED_NAME_REFERENCE_STATION_NAME)
  private String referenceStationName;

  @SerializedName(SERIALIZED_NAME_SATELLITES)
  private DposSolutionSatellites satellites = null;

  @SerializedName(SERIALIZED_NAME_TIME_BEG)
  private OffsetDateTime timeBeg;

  @SerializedName(SERIALIZED_NAME_TIME_END)
  private OffsetDateTime timeEnd;

  /**
   * Renders one field for toString: null becomes the text null, and any other value has each line
   * break followed by four spaces so a nested object's lines sit one level deeper than the field
   * label.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Example: nested text "class X {\n    gps: 8\n}" becomes "class X {\n        gps: 8\n    }",
    // which lines its fields up under the parent's field.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Stores the value, null included, and returns this so calls such as new
   * DposSolutionReferenceData().epochs(10).ratio(3.5) can be chained; every fluent method below
   * works the same way.
   */
  public DposSolutionReferenceData epochs(Integer epochs) {

    this.epochs = epochs;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof keeps equals symmetric when subclasses exist.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionReferenceData referenceData = (DposSolutionReferenceData) o;
    // Boxed values compare by equals, so two null fields match. For Doubles, Double.equals treats
    // NaN as equal to NaN but 0.0 as unequal to -0.0.
    return Objects.equals(this.referenceStationName, referenceData.referenceStationName)
           && Objects.equals(this.ratio, referenceData.ratio)
           && Objects.equals(this.epochs, referenceData.epochs)
           && Objects.equals(this.measurmentsTotal, referenceData.measurmentsTotal)
           && Objects.equals(this.measurmentsUsed, referenceData.measurmentsUsed)
           && Objects.equals(this.gpsTimeBeg, referenceData.gpsTimeBeg)
           && Objects.equals(this.gpsTimeEnd, referenceData.gpsTimeEnd)
           && Objects.equals(this.timeBeg, referenceData.timeBeg)
           && Objects.equals(this.timeEnd, referenceData.timeEnd)
           && Objects.equals(this.satellites, referenceData.satellites)
           && Objects.equals(this.obs, referenceData.obs);
  }

  /**
   * Number of Epochs used in processing
   *
   * @return epochs
   */
  @Nullable
  public Integer getEpochs() {
    return epochs;
  }

  /**
   * GPS time of first epoch in data set
   *
   * @return gpsTimeBeg
   */
  @Nullable
  public Double getGpsTimeBeg() {
    return gpsTimeBeg;
  }

  /**
   * GPS time of last epoch in data set
   *
   * @return gpsTimeEnd
   */
  @Nullable
  public Double getGpsTimeEnd() {
    return gpsTimeEnd;
  }

  /**
   * Total measurments
   *
   * @return measurmentsTotal
   */
  @Nullable
  public Integer getMeasurmentsTotal() {
    return measurmentsTotal;
  }

  /**
   * Total measurments used
   *
   * @return measurmentsUsed
   */
  @Nullable
  public Integer getMeasurmentsUsed() {
    return measurmentsUsed;
  }

  /**
   * Get obs
   *
   * @return obs
   */
  @Nullable
  public String getObs() {
    return obs;
  }

  /**
   * Ambiguity ratio value
   *
   * @return ratio
   */
  @Nullable
  public Double getRatio() {
    return ratio;
  }

  /**
   * Name of the Reference station
   *
   * @return referenceStationName
   */
  @Nullable
  public String getReferenceStationName() {
    return referenceStationName;
  }

  /**
   * Get satellites
   *
   * @return satellites
   */
  @Nullable
  public DposSolutionSatellites getSatellites() {
    return satellites;
  }

  /**
   * Time of report start point
   *
   * @return timeBeg
   */
  @Nullable
  public OffsetDateTime getTimeBeg() {
    return timeBeg;
  }

  /**
   * Time of report end point
   *
   * @return timeEnd
   */
  @Nullable
  public OffsetDateTime getTimeEnd() {
    return timeEnd;
  }

  public DposSolutionReferenceData gpsTimeBeg(Double gpsTimeBeg) {

    this.gpsTimeBeg = gpsTimeBeg;
    return this;
  }

  public DposSolutionReferenceData gpsTimeEnd(Double gpsTimeEnd) {

    this.gpsTimeEnd = gpsTimeEnd;
    return this;
  }

  @Override
  public int hashCode() {
    // Must list exactly the fields that equals compares; adding a field to one but not the other
    // lets equal objects hash differently and breaks hash-based collections.
    return Objects.hash(referenceStationName, ratio, epochs, measurmentsTotal, measurmentsUsed,
                        gpsTimeBeg, gpsTimeEnd, timeBeg, timeEnd, satellites, obs);
  }

  public DposSolutionReferenceData measurmentsTotal(Integer measurmentsTotal) {

    this.measurmentsTotal = measurmentsTotal;
    return this;
  }

  public DposSolutionReferenceData measurmentsUsed(Integer measurmentsUsed) {

    this.measurmentsUsed = measurmentsUsed;
    return this;
  }

  public DposSolutionReferenceData obs(String obs) {

    this.obs = obs;
    return this;
  }

  public DposSolutionReferenceData ratio(Double ratio) {

    this.ratio = ratio;
    return this;
  }

  public DposSolutionReferenceData referenceStationName(String referenceStationName) {

    this.referenceStationName = referenceStationName;
    return this;
  }

  public DposSolutionReferenceData satellites(DposSolutionSatellites satellites) {

    this.satellites = satellites;
    return this;
  }

  /**
   * Plain setters store the value as given, like the fluent forms, but return nothing.
   */
  public void setEpochs(Integer epochs) {
    this.epochs = epochs;
  }

  public void setGpsTimeBeg(Double gpsTimeBeg) {
    this.gpsTimeBeg = gpsTimeBeg;
  }

  public void setGpsTimeEnd(Double gpsTimeEnd) {
    this.gpsTimeEnd = gpsTimeEnd;
  }

  public void setMeasurmentsTotal(Integer measurmentsTotal) {
    this.measurmentsTotal = measurmentsTotal;
  }

  public void setMeasurmentsUsed(Integer measurmentsUsed) {
    this.measurmentsUsed = measurmentsUsed;
  }

  public void setObs(String obs) {
    this.obs = obs;
  }

  public void setRatio(Double ratio) {
    this.ratio = ratio;
  }

  public void setReferenceStationName(String referenceStationName) {
    this.referenceStationName = referenceStationName;
  }

  public void setSatellites(DposSolutionSatellites satellites) {
    this.satellites = satellites;
  }

  public void setTimeBeg(OffsetDateTime timeBeg) {
    this.timeBeg = timeBeg;
  }

  public void setTimeEnd(OffsetDateTime timeEnd) {
    this.timeEnd = timeEnd;
  }

  public DposSolutionReferenceData timeBeg(OffsetDateTime timeBeg) {

    this.timeBeg = timeBeg;
    return this;
  }

  public DposSolutionReferenceData timeEnd(OffsetDateTime timeEnd) {

    this.timeEnd = timeEnd;
    return this;
  }

  @Override
  public String toString() {

    // Fields print in the order equals checks them, not in declaration order, and the satellites
    // text arrives pre-indented from toIndentedString.
    String sb = "class DposSolutionReferenceData {\n"
                + "    referenceStationName: " + toIndentedString(referenceStationName) + "\n"
                + "    ratio: " + toIndentedString(ratio) + "\n"
                + "    epochs: " + toIndentedString(epochs) + "\n"
                + "    measurmentsTotal: " + toIndentedString(measurmentsTotal) + "\n"
                + "    measurmentsUsed: " + toIndentedString(measurmentsUsed) + "\n"
                + "    gpsTimeBeg: " + toIndentedString(gpsTimeBeg) + "\n"
                + "    gpsTimeEnd: " + toIndentedString(gpsTimeEnd) + "\n"
                + "    timeBeg: " + toIndentedString(timeBeg) + "\n"
                + "    timeEnd: " + toIndentedString(timeEnd) + "\n"
                + "    satellites: " + toIndentedString(satellites) + "\n"
                + "    obs: " + toIndentedString(obs) + "\n"
                + "}";
    return sb;
  }
}
