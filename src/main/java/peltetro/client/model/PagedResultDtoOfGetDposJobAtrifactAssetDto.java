/*
 * Wraps a page of GetDposJobAtrifactAssetDto entries together with a totalCount, shaped for Gson
 * through the "items" and "totalCount" keys. State lives in those two fields only. Every mutator
 * writes one of them directly, and the value-based equals, hashCode and toString derive from both,
 * so changing either field changes how instances compare and print.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfGetDposJobAtrifactAssetDto
 */
public class PagedResultDtoOfGetDposJobAtrifactAssetDto {
  /**
   * The key constant is public, so other code can refer to the JSON name without repeating the
   * literal.
   */
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<GetDposJobAtrifactAssetDto> items = new ArrayList<GetDposJobAtrifactAssetDto>();

  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Integer totalCount;

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Handles a null totalCount or a null items list before toString is called on it.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfGetDposJobAtrifactAssetDto() {
  }

  public PagedResultDtoOfGetDposJobAtrifactAssetDto addItemsItem(GetDposJobAtrifactAssetDto itemsItem) {
    // Lazily restores a list when items is null. Otherwise it keeps the existing list and adds the
    // element to it, null elements included.
    if (this.items == null) {
      this.items = new ArrayList<GetDposJobAtrifactAssetDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<GetDposJobAtrifactAssetDto> getItems() {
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
   * Replaces the whole list by reference. Passing null is accepted and leaves items null until
   * addItemsItem recreates it.
   */
  public PagedResultDtoOfGetDposJobAtrifactAssetDto items(List<GetDposJobAtrifactAssetDto> items) {
    this.items = items;
    return this;
  }

  public void setItems(List<GetDposJobAtrifactAssetDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  /**
   * Any Integer is stored as given, including null or a negative value. No range check is made.
   */
  public PagedResultDtoOfGetDposJobAtrifactAssetDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Returns false for null or for any other runtime class before the cast below, so the cast
    // cannot fail.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PagedResultDtoOfGetDposJobAtrifactAssetDto pagedResultDtoOfGetDposJobAtrifactAssetDto = (PagedResultDtoOfGetDposJobAtrifactAssetDto) o;
    // Both fields must match. Two instances with equal items but different totalCount values are
    // unequal.
    return Objects.equals(this.items, pagedResultDtoOfGetDposJobAtrifactAssetDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfGetDposJobAtrifactAssetDto.totalCount);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    // toIndentedString keeps multi-line nested output aligned inside the braces.
    return "class PagedResultDtoOfGetDposJobAtrifactAssetDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
