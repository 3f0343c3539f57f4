/*
 * Holds a solution report: a title, a processing mode, and two lists, one of base stations and one
 * of measured points, which Gson maps to JSON through the @SerializedName keys. Both lists start
 * empty. Items are appended with the add methods, or a whole list is replaced with the list
 * setters. equals, hashCode and toString cover the same four fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionReport {

  public static final String SERIALIZED_NAME_BASE_STATIONS = "baseStations";

  public static final String SERIALIZED_NAME_MEASURED_POINTS = "measuredPoints";

  public static final String SERIALIZED_NAME_PROCESSING_MODE = "processingMode";

  public static final String SERIALIZED_NAME_TITLE = "title";

  /**
   * Starts as an empty ArrayList, but the list setters can replace it with null or with the
   * caller's own list, which is then shared rather than copied.
   */
  @SerializedName(SERIALIZED_NAME_BASE_STATIONS)
  private List<DposSolutionBaseStation> baseStations = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_MEASURED_POINTS)
  private List<DposSolutionMeasuredPoint> measuredPoints = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_PROCESSING_MODE)
  private DposProcessingMode processingMode;

  @SerializedName(SERIALIZED_NAME_TITLE)
  private String title;

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Recreates the list when it is null, for example after setBaseStations(null), so appending does
   * not fail on a missing list. Duplicates and null items are appended as given, and the method
   * returns this for chaining.
   */
  public DposSolutionReport addBaseStationsItem(DposSolutionBaseStation baseStationsItem) {
    if (this.baseStations == null) {
      this.baseStations = new ArrayList<>();
    }
    this.baseStations.add(baseStationsItem);
    return this;
  }

  public DposSolutionReport addMeasuredPointsItem(DposSolutionMeasuredPoint measuredPointsItem) {
    if (this.measuredPoints == null) {
      this.measuredPoints = new ArrayList<>();
    }
    this.measuredPoints.add(measuredPointsItem);
    return this;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show up in this report, and a
   * following addBaseStationsItem writes into that same list.
   */
  public DposSolutionReport baseStations(List<DposSolutionBaseStation> baseStations) {

    this.baseStations = baseStations;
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
    DposSolutionReport report = (DposSolutionReport) o;
    // Lists compare element by element in order, so the same items in a different order make two
    // reports unequal, and an empty list is not equal to null.
    return Objects.equals(this.title, report.title)
           && Objects.equals(this.processingMode, report.processingMode)
           && Objects.equals(this.baseStations, report.baseStations)
           && Objects.equals(this.measuredPoints, report.measuredPoints);
  }

  /**
   * Array of base stations
   *
   * @return baseStations
   */
  @Nullable
  public List<DposSolutionBaseStation> getBaseStations() {
    // Returns the live list, not a copy, so changes made through it alter this report and its
    // hashCode.
    return baseStations;
  }

  /**
   * Array of measured points
   *
   * @return measuredPoints
   */
  @Nullable
  public List<DposSolutionMeasuredPoint> getMeasuredPoints() {
    return measuredPoints;
  }

  /**
   * Get processingMode
   *
   * @return processingMode
   */
  @Nullable
  public DposProcessingMode getProcessingMode() {
    return processingMode;
  }

  /**
   * Processing title
   *
   * @return title
   */
  @Nullable
  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    return Objects.hash(title, processingMode, baseStations, measuredPoints);
  }

  public DposSolutionReport measuredPoints(List<DposSolutionMeasuredPoint> measuredPoints) {

    this.measuredPoints = measuredPoints;
    return this;
  }

  public DposSolutionReport processingMode(DposProcessingMode processingMode) {

    this.processingMode = processingMode;
    return this;
  }

  public void setBaseStations(List<DposSolutionBaseStation> baseStations) {
    this.baseStations = baseStations;
  }

  public void setMeasuredPoints(List<DposSolutionMeasuredPoint> measuredPoints) {
    this.measuredPoints = measuredPoints;
  }

  public void setProcessingMode(DposProcessingMode processingMode) {
    this.processingMode = processingMode;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public DposSolutionReport title(String title) {

    this.title = title;
    return this;
  }

  @Override
  public String toString() {

    // Each list prints through its own toString, and any line breaks in the element text are
    // indented by toIndentedString.
    String sb = "class DposSolutionReport {\n"
                + "    title: " + toIndentedString(title) + "\n"
                + "    processingMode: " + toIndentedString(processingMode) + "\n"
                + "    baseStations: " + toIndentedString(baseStations) + "\n"
                + "    measuredPoints: " + toIndentedString(measuredPoints) + "\n"
                + "}";
    return sb;
  }
}
