/*
 * A JSON-mapped record of five settings: three Boolean flags and two Integer limits. The class
 * offers no setters; Gson fills the private fields by their serialized names, and every getter may
 * return null when a key was absent. Equals, hashCode and toString cover all five fields in the
 * same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetAccountDposCapabilitiesDto
 */

public class GetAccountDposCapabilitiesDto {
  /**
   * Boxed types hold three states: true, false, and null for a missing key. Unboxing null, as in
   * if (dto.getDposJobAllowed()), throws NullPointerException.
   */
  public static final String SERIALIZED_NAME_DPOS_JOB_ALLOWED = "dposJobAllowed";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_ALLOWED)
  private Boolean dposJobAllowed;

  public static final String SERIALIZED_NAME_DPOS_JUSTIN_ALLOWED = "dposJustinAllowed";
  @SerializedName(SERIALIZED_NAME_DPOS_JUSTIN_ALLOWED)
  private Boolean dposJustinAllowed;

  public static final String SERIALIZED_NAME_DPOS_GIODIS_ALLOWED = "dposGiodisAllowed";
  @SerializedName(SERIALIZED_NAME_DPOS_GIODIS_ALLOWED)
  private Boolean dposGiodisAllowed;

  public static final String SERIALIZED_NAME_DPOS_JOB_POINTS_LIMIT = "dposJobPointsLimit";
  /**
   * The Integer limits carry no unit or range check here, so a value such as 0 or -1 is kept as
   * read.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_POINTS_LIMIT)
  private Integer dposJobPointsLimit;

  public static final String SERIALIZED_NAME_DPOS_JOB_DATA_SIZE_MB_LIMIT = "dposJobDataSizeMbLimit";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_DATA_SIZE_MB_LIMIT)
  private Integer dposJobDataSizeMbLimit;

  /**
   * Returns "null" for null and otherwise indents continuation lines by four spaces. The indenting
   * only affects multi-line values, and these fields print on one line.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAccountDposCapabilitiesDto getAccountDposCapabilitiesDto = (GetAccountDposCapabilitiesDto) o;
    // Objects.equals compares boxed values by value, so Integer 500 equals another Integer 500
    // even outside the small-integer cache.
    return Objects.equals(this.dposJobAllowed, getAccountDposCapabilitiesDto.dposJobAllowed) &&
        Objects.equals(this.dposJustinAllowed, getAccountDposCapabilitiesDto.dposJustinAllowed) &&
        Objects.equals(this.dposGiodisAllowed, getAccountDposCapabilitiesDto.dposGiodisAllowed) &&
        Objects.equals(this.dposJobPointsLimit, getAccountDposCapabilitiesDto.dposJobPointsLimit) &&
        Objects.equals(this.dposJobDataSizeMbLimit, getAccountDposCapabilitiesDto.dposJobDataSizeMbLimit);
  }

   /**
   * Gets dpos giodis allowed
   * @return dposGiodisAllowed
  **/
  @Nullable
  public Boolean getDposGiodisAllowed() {
    return dposGiodisAllowed;
  }

   /**
   * Gets dpos job allowed
   * @return dposJobAllowed
  **/
  @Nullable
  public Boolean getDposJobAllowed() {
    return dposJobAllowed;
  }

   /**
   * Gets dpos job data size mb limit
   * @return dposJobDataSizeMbLimit
  **/
  @Nullable
  public Integer getDposJobDataSizeMbLimit() {
    return dposJobDataSizeMbLimit;
  }

   /**
   * Gets dpos job points limit
   * @return dposJobPointsLimit
  **/
  @Nullable
  public Integer getDposJobPointsLimit() {
    return dposJobPointsLimit;
  }

   /**
   * Gets dpos justin allowed
   * @return dposJustinAllowed
  **/
  @Nullable
  public Boolean getDposJustinAllowed() {
    return dposJustinAllowed;
  }

  @Override
  public int hashCode() {
    // Hashes the five fields in the order equals checks them, so equal instances hash alike.
    return Objects.hash(dposJobAllowed, dposJustinAllowed, dposGiodisAllowed, dposJobPointsLimit, dposJobDataSizeMbLimit);
  }

  @Override
  public String toString() {
    // Produces output such as "class GetAccountDposCapabilitiesDto {\n    dposJobAllowed: true\n
    // ...}", with absent fields shown as null.
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAccountDposCapabilitiesDto {\n");
    sb.append("    dposJobAllowed: ").append(toIndentedString(dposJobAllowed)).append("\n");
    sb.append("    dposJustinAllowed: ").append(toIndentedString(dposJustinAllowed)).append("\n");
    sb.append("    dposGiodisAllowed: ").append(toIndentedString(dposGiodisAllowed)).append("\n");
    sb.append("    dposJobPointsLimit: ").append(toIndentedString(dposJobPointsLimit)).append("\n");
    sb.append("    dposJobDataSizeMbLimit: ").append(toIndentedString(dposJobDataSizeMbLimit)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
