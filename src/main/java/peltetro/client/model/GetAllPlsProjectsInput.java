/*
 * Holds three optional request values, maxResultCount, skipCount and sorting, which Gson reads and
 * writes under the JSON keys in the public constants. Callers set values through chaining methods
 * that return this or through void setters, and the getters return null for anything never set.
 * equals, hashCode and toString all walk the same three fields, so a new field needs adding to
 * each of them.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetAllPlsProjectsInput
 */

public class GetAllPlsProjectsInput {
  /**
   * The constant's value is the Gson key, so changing it changes the JSON name while the Java
   * field keeps its own name.
   */
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

  public static final String SERIALIZED_NAME_SORTING = "sorting";
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  /**
   * Indents every following line by four spaces so a multi-line value stays under its label;
   * "a\nb" becomes "a\n    b".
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
    // Because exact classes are compared, a subclass instance never equals this one, even with the
    // same values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllPlsProjectsInput getAllPlsProjectsInput = (GetAllPlsProjectsInput) o;
    return Objects.equals(this.maxResultCount, getAllPlsProjectsInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllPlsProjectsInput.skipCount) &&
        Objects.equals(this.sorting, getAllPlsProjectsInput.sorting);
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

  @Override
  public int hashCode() {
    // With all fields null this is 29791: Objects.hash starts at 1 and, for each element,
    // multiplies by 31 and adds 0 for a null.
    return Objects.hash(maxResultCount, skipCount, sorting);
  }

  public GetAllPlsProjectsInput maxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
    return this;
  }

  public void setMaxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
  }

  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }

  public void setSorting(String sorting) {
    this.sorting = sorting;
  }

  public GetAllPlsProjectsInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

  public GetAllPlsProjectsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  @Override
  public String toString() {
    return "class GetAllPlsProjectsInput {\n" +
        "    maxResultCount: " + toIndentedString(maxResultCount) + "\n" +
        "    skipCount: " + toIndentedString(skipCount) + "\n" +
        "    sorting: " + toIndentedString(sorting) + "\n" +
        "}";
  }

}
