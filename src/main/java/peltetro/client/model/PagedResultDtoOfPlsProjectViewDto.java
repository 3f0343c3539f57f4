/*
 * Stores a single page of PlsProjectViewDto entries plus a totalCount, laid out for Gson under
 * "items" and "totalCount". Mutation happens through chaining builders or void setters, which both
 * assign the fields directly without copying or checking values. Reading happens through the
 * nullable getters, and the Object overrides compare, hash and print exactly those two fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfPlsProjectViewDto
 */
public class PagedResultDtoOfPlsProjectViewDto {
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<PlsProjectViewDto> items = new ArrayList<PlsProjectViewDto>();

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
    // The replacement turns each "\n" into "\n" plus four spaces, so only the first line keeps its
    // original indentation.
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfPlsProjectViewDto() {
  }

  public PagedResultDtoOfPlsProjectViewDto addItemsItem(PlsProjectViewDto itemsItem) {
    // The null branch runs only after a caller has stored null, since the field starts out
    // non-null.
    if (this.items == null) {
      this.items = new ArrayList<PlsProjectViewDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<PlsProjectViewDto> getItems() {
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
   * Keeps a reference to the given list. Later changes by either side are visible to the other.
   */
  public PagedResultDtoOfPlsProjectViewDto items(List<PlsProjectViewDto> items) {
    this.items = items;
    return this;
  }

  public void setItems(List<PlsProjectViewDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  /**
   * Accepts null, which later prints as totalCount: null.
   */
  public PagedResultDtoOfPlsProjectViewDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // Rejects null and any other runtime class before the cast.
      return false;
    }
    PagedResultDtoOfPlsProjectViewDto pagedResultDtoOfPlsProjectViewDto = (PagedResultDtoOfPlsProjectViewDto) o;
    // The list comparison is order-sensitive, so [a, b] and [b, a] make the pages unequal.
    return Objects.equals(this.items, pagedResultDtoOfPlsProjectViewDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfPlsProjectViewDto.totalCount);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts nulls, so an instance with both fields null still hashes without error.
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    // The class name is written as a literal, so a renamed class would still print the old name
    // here.
    return "class PagedResultDtoOfPlsProjectViewDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
