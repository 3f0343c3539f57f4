/*
 * Holds four request values (maxResultCount, skipCount, sorting and projectId), which Gson reads
 * and writes under the keys in the SERIALIZED_NAME_ constants. It mirrors
 * GetAllPlsProjectCollectSessionAssetsInput without collectSessionId. All fields start null, and
 * each has a chained method returning this and a void setter. equals, hashCode and toString read
 * the same four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAllPlsProjectCollectSessionsInput {
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  public static final String SERIALIZED_NAME_SORTING = "sorting";
  /**
   * Wrapper types let an unset count or id stay null rather than 0, and Gson's default settings
   * omit null fields from the JSON.
   */
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  @SerializedName(SERIALIZED_NAME_PROJECT_ID)
  private Long projectId;

  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  /**
   * Prints null as null and puts four spaces after each newline, which only matters for a sorting
   * text containing line breaks.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  /**
   * Exact class match plus all four fields equal by Objects.equals. Two instances that both have
   * maxResultCount(10) differ if only one of them also has sorting set.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput = (GetAllPlsProjectCollectSessionsInput) o;
    return (
      Objects.equals(this.maxResultCount, getAllPlsProjectCollectSessionsInput.maxResultCount) &&
      Objects.equals(this.skipCount, getAllPlsProjectCollectSessionsInput.skipCount) &&
      Objects.equals(this.sorting, getAllPlsProjectCollectSessionsInput.sorting) &&
      Objects.equals(this.projectId, getAllPlsProjectCollectSessionsInput.projectId)
    );
  }

  /**
   * Get maxResultCount
   * @return maxResultCount
   */
  @javax.annotation.Nullable
  public Integer getMaxResultCount() {
    return maxResultCount;
  }

  /**
   * Get projectId
   * @return projectId
   */
  @javax.annotation.Nullable
  public Long getProjectId() {
    return projectId;
  }

  /**
   * Get skipCount
   * @return skipCount
   */
  @javax.annotation.Nullable
  public Integer getSkipCount() {
    return skipCount;
  }

  /**
   * Get sorting
   * @return sorting
   */
  @javax.annotation.Nullable
  public String getSorting() {
    return sorting;
  }

  /**
   * Hashes the same four fields that equals compares, so equal instances give equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(maxResultCount, skipCount, sorting, projectId);
  }

  public GetAllPlsProjectCollectSessionsInput maxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
    return this;
  }

  public GetAllPlsProjectCollectSessionsInput projectId(Long projectId) {
    this.projectId = projectId;
    return this;
  }

  public void setMaxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
  }

  public void setProjectId(Long projectId) {
    this.projectId = projectId;
  }

  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }

  public void setSorting(String sorting) {
    this.sorting = sorting;
  }

  public GetAllPlsProjectCollectSessionsInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

  public GetAllPlsProjectCollectSessionsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  /**
   * Lists maxResultCount, skipCount, sorting and projectId one per line in that order, printing
   * unset fields as null.
   */
  @Override
  public String toString() {
    String sb =
      "class GetAllPlsProjectCollectSessionsInput {\n" +
      "    maxResultCount: " +
      toIndentedString(maxResultCount) +
      "\n" +
      "    skipCount: " +
      toIndentedString(skipCount) +
      "\n" +
      "    sorting: " +
      toIndentedString(sorting) +
      "\n" +
      "    projectId: " +
      toIndentedString(projectId) +
      "\n" +
      "}";
    return sb;
  }
}
