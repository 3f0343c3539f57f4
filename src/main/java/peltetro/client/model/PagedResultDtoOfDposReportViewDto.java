/*
 * Carries one page of DposReportViewDto results, with the JSON keys "items" and "totalCount" bound
 * through Gson's SerializedName. Callers fill it either through the chaining methods or through
 * the void setters. Both routes write the same two fields, and equality, hashing and printing are
 * built from those fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfDposReportViewDto
 */
public class PagedResultDtoOfDposReportViewDto {
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<DposReportViewDto> items = new ArrayList<DposReportViewDto>();

  /**
   * totalCount is a boxed Integer that stays null until set. Nothing here keeps it in step with
   * items.size(), so the two can differ.
   */
  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Integer totalCount;

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // For example, a nested value printing "a\nb" comes back as "a\n    b", so its later lines sit
    // under the field label in toString.
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfDposReportViewDto() {
  }

  public PagedResultDtoOfDposReportViewDto addItemsItem(DposReportViewDto itemsItem) {
    if (this.items == null) {
      this.items = new ArrayList<DposReportViewDto>();
    }
    // Appends to whatever list is currently stored. If a caller stored an unmodifiable list, add
    // throws UnsupportedOperationException.
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<DposReportViewDto> getItems() {
    return items;
  }

  /**
   * Get totalCount
   * @return totalCount
  **/
  @javax.annotation.Nullable
  public Integer getTotalCount() {
    return totalCount;
  }

  public PagedResultDtoOfDposReportViewDto items(List<DposReportViewDto> items) {
    this.items = items;
    return this;
  }

  /**
   * Same effect as items(...) but returns void instead of this.
   */
  public void setItems(List<DposReportViewDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  public PagedResultDtoOfDposReportViewDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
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
    PagedResultDtoOfDposReportViewDto pagedResultDtoOfDposReportViewDto = (PagedResultDtoOfDposReportViewDto) o;
    // List equality compares elements in order, so the same items in another order are unequal.
    // Two null fields count as equal.
    return Objects.equals(this.items, pagedResultDtoOfDposReportViewDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfDposReportViewDto.totalCount);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    // Output has one indented line per field, e.g. items: [] and totalCount: null for an untouched
    // instance.
    return "class PagedResultDtoOfDposReportViewDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
