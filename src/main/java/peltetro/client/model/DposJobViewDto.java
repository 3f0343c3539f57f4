/*
 * Carries a view of a job as Gson maps it from JSON: an id, an EOAF value, the nested job object
 * and a user's full name. Each field has a fluent method that returns this for chaining, plus a
 * void setter. Every getter can return null when the key was absent or the field was never set.
 * equals and hashCode use the same four fields, and toString prints them one per line with nested
 * output indented.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Details about the DPOS Job
 */
public class DposJobViewDto {
  /**
   * dposJob is set to null explicitly, which matches the default of the other fields, so a fresh
   * view prints dposJob: null.
   */
  public static final String SERIALIZED_NAME_DPOS_JOB = "dposJob";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB)
  private DposJobDto dposJob = null;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
  @SerializedName(SERIALIZED_NAME_USER_FULL_NAME)
  private String userFullName;


  /**
   * Shifts every line of a nested toString after the first four spaces to the right. Null becomes
   * the text null.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public DposJobViewDto dposJob(DposJobDto dposJob) {
    this.dposJob = dposJob;
    return this;
  }

  public DposJobViewDto eoaf(EOAF eoaf) {
    this.eoaf = eoaf;
    return this;
  }

  /**
   * Matches only an object of exactly the same class whose four fields are all equal under
   * Objects.equals. Two views whose ids are both null but whose other fields match count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobViewDto dposJobViewDto = (DposJobViewDto) o;
    return Objects.equals(this.id, dposJobViewDto.id) &&
        Objects.equals(this.eoaf, dposJobViewDto.eoaf) &&
        Objects.equals(this.dposJob, dposJobViewDto.dposJob) &&
        Objects.equals(this.userFullName, dposJobViewDto.userFullName);
  }

  @Nullable
  public DposJobDto getDposJob() {
    return dposJob;
  }

  @Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  /**
   * Unique identifier of the entity
   * @return id
   */
  @Nullable
  public Long getId() {
    return id;
  }

  /**
   * Specifies user&#39;s full name
   * @return userFullName
   */
  @Nullable
  public String getUserFullName() {
    return userFullName;
  }

  /**
   * Hashes the same four fields that equals compares, so equal views always share a hash code.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, eoaf, dposJob, userFullName);
  }

  public DposJobViewDto id(Long id) {
    this.id = id;
    return this;
  }

  public void setDposJob(DposJobDto dposJob) {
    this.dposJob = dposJob;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setUserFullName(String userFullName) {
    this.userFullName = userFullName;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobViewDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    sb.append("    dposJob: ").append(toIndentedString(dposJob)).append("\n");
    sb.append("    userFullName: ").append(toIndentedString(userFullName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  public DposJobViewDto userFullName(String userFullName) {
    this.userFullName = userFullName;
    return this;
  }
}
