/*
 * Carries the input for submitting a report: a job id plus three nested option objects, each
 * mapped by Gson to the JSON key in its @SerializedName annotation. Fields are set either by
 * fluent methods that return this or by void setters that write the same fields. equals, hashCode
 * and toString cover all four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposReportSubmitInput {
  public static final String SERIALIZED_NAME_COORDINATE_OPTIONS = "coordinateOptions";

  /**
   * The explicit null initializer matches Java's default, so an input built without
   * coordinateOptions carries null here. Gson by default leaves null fields out of the JSON it
   * writes.
   */
  @SerializedName("coordinateOptions") private DposReportCoordinateSystemDto coordinateOptions = null;

  public static final String SERIALIZED_NAME_DPOS_JOB_ID = "dposJobId";

  /**
   * A Long wrapper, so a job id that was never set stays null rather than 0.
   */
  @SerializedName("dposJobId") private Long dposJobId;

  public static final String SERIALIZED_NAME_FORMAT_OPTIONS = "formatOptions";

  @SerializedName("formatOptions") private DposReportFormatOptionsDto formatOptions = null;

  public static final String SERIALIZED_NAME_NOTIFICATION_OPTIONS = "notificationOptions";

  @SerializedName("notificationOptions") private DposNotificationOptionsDto notificationOptions = null;

  /**
   * Stores the given object by reference and returns this. For example, new
   * DposReportSubmitInput().dposJobId(7L).formatOptions(f) yields one object holding both values.
   */
  public DposReportSubmitInput coordinateOptions(DposReportCoordinateSystemDto coordinateOptions) {
    this.coordinateOptions = coordinateOptions;
    return this;
  }

  /**
   * Get coordinateOptions
   * @return coordinateOptions
  */
  @Nullable
  public DposReportCoordinateSystemDto getCoordinateOptions() {
    return coordinateOptions;
  }

  public DposReportSubmitInput dposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
    return this;
  }

  /**
   * Get dposJobId
   * @return dposJobId
  */
  @Nullable
  public Long getDposJobId() {
    return dposJobId;
  }

  public DposReportSubmitInput formatOptions(DposReportFormatOptionsDto formatOptions) {
    this.formatOptions = formatOptions;
    return this;
  }

  /**
   * Get formatOptions
   * @return formatOptions
  */
  @Nullable
  public DposReportFormatOptionsDto getFormatOptions() {
    return formatOptions;
  }

  public DposReportSubmitInput notificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
    return this;
  }

  /**
   * Get notificationOptions
   * @return notificationOptions
  */
  @Nullable
  public DposNotificationOptionsDto getNotificationOptions() {
    return notificationOptions;
  }

  public void setCoordinateOptions(DposReportCoordinateSystemDto coordinateOptions) {
    this.coordinateOptions = coordinateOptions;
  }

  public void setDposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
  }

  public void setFormatOptions(DposReportFormatOptionsDto formatOptions) {
    this.formatOptions = formatOptions;
  }

  public void setNotificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means subclass instances never compare equal to this type.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportSubmitInput dposReportSubmitInput = (DposReportSubmitInput) o;
    // The nested option objects are compared through their own equals methods, and two nulls count
    // as a match.
    return Objects.equals(this.dposJobId, dposReportSubmitInput.dposJobId) &&
        Objects.equals(this.formatOptions, dposReportSubmitInput.formatOptions) &&
        Objects.equals(this.coordinateOptions, dposReportSubmitInput.coordinateOptions) &&
        Objects.equals(this.notificationOptions, dposReportSubmitInput.notificationOptions);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal inputs always hash alike.
    return Objects.hash(dposJobId, formatOptions, coordinateOptions, notificationOptions);
  }


  @Override
  public String toString() {
    // Nested option objects are printed through toIndentedString, so their own multi-line output
    // stays indented under the field name.
    String sb = "class DposReportSubmitInput {\n" +
      "    dposJobId: " + toIndentedString(dposJobId) + "\n" +
      "    formatOptions: " + toIndentedString(formatOptions) + "\n" +
      "    coordinateOptions: " + toIndentedString(coordinateOptions) + "\n" +
      "    notificationOptions: " + toIndentedString(notificationOptions) + "\n" +
      "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Replaces every newline with a newline plus four spaces, so every line after the first of a
    // nested value shifts one level right.
    return o.toString().replace("\n", "\n    ");
  }

}
