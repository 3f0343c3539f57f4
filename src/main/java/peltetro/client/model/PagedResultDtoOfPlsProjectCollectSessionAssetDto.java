/*
 * Models one page of PlsProjectCollectSessionAssetDto items plus a totalCount field, mapped
 * through Gson to the JSON keys "items" and "totalCount". Data enters through the fluent builders,
 * the void setters or Gson, and leaves through the getters or toString. Both getters may return
 * null because every setter accepts null.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfPlsProjectCollectSessionAssetDto
 */
public class PagedResultDtoOfPlsProjectCollectSessionAssetDto {
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<PlsProjectCollectSessionAssetDto> items = new ArrayList<PlsProjectCollectSessionAssetDto>();

  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  /**
   * The Integer type allows an absent count to be kept as null, unlike an int field, which would
   * default to 0.
   */
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Integer totalCount;

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Without this check, printing an instance with a null field would throw NullPointerException.
    if (o == null) {
      return "null";
    }
    // Example: a nested toString of "x {\n  y\n}" becomes "x {\n      y\n    }", each continuation
    // line shifted by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfPlsProjectCollectSessionAssetDto() {
  }

  public PagedResultDtoOfPlsProjectCollectSessionAssetDto addItemsItem(PlsProjectCollectSessionAssetDto itemsItem) {
    // Guards only against a null list. A non-null list set earlier is appended to as is.
    if (this.items == null) {
      this.items = new ArrayList<PlsProjectCollectSessionAssetDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<PlsProjectCollectSessionAssetDto> getItems() {
    // Returns the stored list itself, so edits through it change this object and its hash code.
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
   * Replaces the list reference without copying it.
   */
  public PagedResultDtoOfPlsProjectCollectSessionAssetDto items(List<PlsProjectCollectSessionAssetDto> items) {
    this.items = items;
    return this;
  }

  public void setItems(List<PlsProjectCollectSessionAssetDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  /**
   * Builder counterpart of setTotalCount, returning this to allow chaining.
   */
  public PagedResultDtoOfPlsProjectCollectSessionAssetDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Rejects null and objects of a different runtime class before casting.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PagedResultDtoOfPlsProjectCollectSessionAssetDto pagedResultDtoOfPlsProjectCollectSessionAssetDto = (PagedResultDtoOfPlsProjectCollectSessionAssetDto) o;
    return Objects.equals(this.items, pagedResultDtoOfPlsProjectCollectSessionAssetDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfPlsProjectCollectSessionAssetDto.totalCount);
  }

  @Override
  public int hashCode() {
    // A changed item list changes the hash, so an instance used as a key in a hash set should not
    // be altered afterwards.
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    return "class PagedResultDtoOfPlsProjectCollectSessionAssetDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
