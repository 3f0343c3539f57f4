/*
 * Carries three JSON-mapped request parameters: a sorting string, a result cap and a skip offset.
 * Each one can be set through a void setter or through a fluent method that returns this. Equals,
 * hashCode and toString all cover the three fields in the order maxResultCount, skipCount,
 * sorting.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetAllDposJobInput
 */

public class GetAllDposJobInput {
  public static final String SERIALIZED_NAME_SORTING = "sorting";
  /**
   * A free-form string whose format is not checked here, so any text, including an empty string,
   * is stored as set.
   */
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  /**
   * Boxed so that null means unset. There is no range check, so 0 or a negative count is kept as
   * given.
   */
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  /**
   * Independent of maxResultCount; this class never derives one from the other.
   */
  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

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
    GetAllDposJobInput getAllDposJobInput = (GetAllDposJobInput) o;
    // Compares by value and treats null as equal to null, so two empty inputs are equal and share
    // a hash.
    return Objects.equals(this.maxResultCount, getAllDposJobInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllDposJobInput.skipCount) &&
        Objects.equals(this.sorting, getAllDposJobInput.sorting);
  }

   /**
   * Gets max result count
   * @return maxResultCount
  **/
  @Nullable
  public Integer getMaxResultCount() {
    return maxResultCount;
  }

   /**
   * Gets skip count
   * @return skipCount
  **/
  @Nullable
  public Integer getSkipCount() {
    return skipCount;
  }

   /**
   * Gets sorting
   * @return sorting
  **/
  @Nullable
  public String getSorting() {
    return sorting;
  }

  @Override
  public int hashCode() {
    return Objects.hash(maxResultCount, skipCount, sorting);
  }

  /**
   * Sets maxResultCount
   * @param maxResultCount
   * @return this instance
   */

  public GetAllDposJobInput maxResultCount(Integer maxResultCount) {
    // The chainable form of setMaxResultCount: new
    // GetAllDposJobInput().maxResultCount(10).skipCount(20).sorting(s) sets all three fields in
    // one expression.
    this.maxResultCount = maxResultCount;
    return this;
  }

   /**
   * Sets max result count
   * @param maxResultCount 
  **/
  public void setMaxResultCount(Integer maxResultCount) {
    // The void form for bean-style callers, with the same effect as the fluent method.
    this.maxResultCount = maxResultCount;
  }

   /**
   * Sets skip count
   * @param skipCount 
  **/
  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }

   /**
   * Sets sorting
   * @param sorting 
  **/
  public void setSorting(String sorting) {
    this.sorting = sorting;
  }

  /**
   * Sets skipCount
   * @param skipCount
   * @return this instance
   */

  public GetAllDposJobInput skipCount(Integer skipCount) {
    this.skipCount = skipCount;
    return this;
  }

  /**
   * Sets sorting
   * @param sorting
   * @return this instance
   */

  public GetAllDposJobInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  @Override
  public String toString() {
    // Prints one indented "name: value" line per field, for example "    skipCount: 20", with null
    // shown as null.
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAllDposJobInput {\n");
    sb.append("    maxResultCount: ").append(toIndentedString(maxResultCount)).append("\n");
    sb.append("    skipCount: ").append(toIndentedString(skipCount)).append("\n");
    sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
