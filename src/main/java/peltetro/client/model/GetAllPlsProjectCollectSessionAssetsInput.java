/*
 * Holds five request values (the Long fields projectId and collectSessionId, the Integer fields
 * maxResultCount and skipCount, and the sorting text), which Gson writes under the keys in the
 * SERIALIZED_NAME_ constants. Every field starts null. Each field can be set through a chained
 * method that returns this or through a void setter. equals, hashCode and toString all read the
 * same five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAllPlsProjectCollectSessionAssetsInput {
  public static final String SERIALIZED_NAME_COLLECT_SESSION_ID = "collectSessionId";
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  public static final String SERIALIZED_NAME_SORTING = "sorting";
  /**
   * The Long wrapper lets an id stay null when unset, which keeps it distinct from 0; Gson's
   * default settings leave null fields out of the JSON.
   */
  @SerializedName(SERIALIZED_NAME_COLLECT_SESSION_ID)
  private Long collectSessionId;

  /**
   * Integer rather than int for the same reason: an unset count is null and is not sent as 0.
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
   * null prints as null, and each newline in a value's text gets four spaces after it. Here only a
   * sorting text that contains newlines is affected, since the other fields are numbers.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public GetAllPlsProjectCollectSessionAssetsInput collectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
    return this;
  }

  /**
   * Equal only for exactly the same class with all five fields equal by Objects.equals. A null
   * count differs from 0, so an instance built with skipCount(0) is not equal to one where
   * skipCount was never set.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllPlsProjectCollectSessionAssetsInput getAllPlsProjectCollectSessionAssetsInput = (GetAllPlsProjectCollectSessionAssetsInput) o;
    return (
      Objects.equals(this.maxResultCount, getAllPlsProjectCollectSessionAssetsInput.maxResultCount) &&
      Objects.equals(this.skipCount, getAllPlsProjectCollectSessionAssetsInput.skipCount) &&
      Objects.equals(this.sorting, getAllPlsProjectCollectSessionAssetsInput.sorting) &&
      Objects.equals(this.projectId, getAllPlsProjectCollectSessionAssetsInput.projectId) &&
      Objects.equals(this.collectSessionId, getAllPlsProjectCollectSessionAssetsInput.collectSessionId)
    );
  }

  /**
   * Get collectSessionId
   * @return collectSessionId
   */
  @javax.annotation.Nullable
  public Long getCollectSessionId() {
    return collectSessionId;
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
   * Uses the same five fields as equals, in the same order, so equal instances hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(maxResultCount, skipCount, sorting, projectId, collectSessionId);
  }

  public GetAllPlsProjectCollectSessionAssetsInput maxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
    return this;
  }

  public GetAllPlsProjectCollectSessionAssetsInput projectId(Long projectId) {
    this.projectId = projectId;
    return this;
  }

  public void setCollectSessionId(Long collectSessionId) {
    this.collectSessionId = collectSessionId;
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

  public GetAllPlsProjectCollectSessionAssetsInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

  public GetAllPlsProjectCollectSessionAssetsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  /**
   * Prints maxResultCount, skipCount, sorting, projectId and collectSessionId in that order, not
   * in declaration order, with unset fields shown as null.
   */
  @Override
  public String toString() {
    String sb =
      "class GetAllPlsProjectCollectSessionAssetsInput {\n" +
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
      "    collectSessionId: " +
      toIndentedString(collectSessionId) +
      "\n" +
      "}";
    return sb;
  }
}
