/*
 * Holds one page of DposJobViewDto results in the form Gson maps to and from JSON, pairing the
 * page's items with a separate totalCount. The fluent methods return this so calls can be chained,
 * while the plain setters return void. equals, hashCode and toString all read the same two fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfDposJobViewDto
 */
public class PagedResultDtoOfDposJobViewDto {
  /**
   * Gson reads and writes this field under the JSON key "items". It starts as an empty list, so a
   * fresh instance reports [] rather than null until a setter stores null.
   */
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<DposJobViewDto> items = new ArrayList<DposJobViewDto>();

  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Integer totalCount;

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfDposJobViewDto() {
  }

  public PagedResultDtoOfDposJobViewDto addItemsItem(DposJobViewDto itemsItem) {
    // Re-creates the list only when items was set to null, so adding after setItems(null) still
    // works.
    if (this.items == null) {
      this.items = new ArrayList<DposJobViewDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<DposJobViewDto> getItems() {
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

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show through
   * getItems.
   */
  public PagedResultDtoOfDposJobViewDto items(List<DposJobViewDto> items) {
    this.items = items;
    return this;
  }

  public void setItems(List<DposJobViewDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  public PagedResultDtoOfDposJobViewDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() means a subclass instance never equals one of this class, even with
    // equal fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PagedResultDtoOfDposJobViewDto pagedResultDtoOfDposJobViewDto = (PagedResultDtoOfDposJobViewDto) o;
    return Objects.equals(this.items, pagedResultDtoOfDposJobViewDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfDposJobViewDto.totalCount);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal instances give equal hash codes.
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    return "class PagedResultDtoOfDposJobViewDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
