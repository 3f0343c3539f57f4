/*
 * Bundles one page of PlsProjectCollectSessionViewDto values with a totalCount, the structure Gson
 * reads and writes for the keys "items" and "totalCount". Two writing styles coexist: builders
 * that return this for chaining, and setters that return void. Whichever is used, the same pair of
 * fields backs getters, equality, hashing and the multi-line toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfPlsProjectCollectSessionViewDto
 */
public class PagedResultDtoOfPlsProjectCollectSessionViewDto {
  /**
   * Binding names are kept as public constants next to the fields they annotate.
   */
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<PlsProjectCollectSessionViewDto> items = new ArrayList<PlsProjectCollectSessionViewDto>();

  /**
   * The count is kept separately from the list. A page may hold fewer items than totalCount
   * reports, and nothing here checks either value.
   */
  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Integer totalCount;

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Prints null as the text null so toString never fails on an unset field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfPlsProjectCollectSessionViewDto() {
  }

  public PagedResultDtoOfPlsProjectCollectSessionViewDto addItemsItem(PlsProjectCollectSessionViewDto itemsItem) {
    // After setItems(null) or items(null), the first add creates a new ArrayList and then adds to
    // it.
    if (this.items == null) {
      this.items = new ArrayList<PlsProjectCollectSessionViewDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<PlsProjectCollectSessionViewDto> getItems() {
    // May return null if a caller stored null. Otherwise it returns the live list, not a snapshot.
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
   * Same result as setItems, but returning this lets it appear in a chained expression.
   */
  public PagedResultDtoOfPlsProjectCollectSessionViewDto items(List<PlsProjectCollectSessionViewDto> items) {
    this.items = items;
    return this;
  }

  public void setItems(List<PlsProjectCollectSessionViewDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    // Overwrites any earlier count, including with null.
    this.totalCount = _totalCount;
  }

  public PagedResultDtoOfPlsProjectCollectSessionViewDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // An object of a subclass or a different page class fails here even if its fields match.
      return false;
    }
    PagedResultDtoOfPlsProjectCollectSessionViewDto pagedResultDtoOfPlsProjectCollectSessionViewDto = (PagedResultDtoOfPlsProjectCollectSessionViewDto) o;
    // For example, two instances each holding an empty list and totalCount 0 are equal, but 0
    // against null is not.
    return Objects.equals(this.items, pagedResultDtoOfPlsProjectCollectSessionViewDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfPlsProjectCollectSessionViewDto.totalCount);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    // Uses toIndentedString so nested objects that print several lines stay indented within this
    // block.
    return "class PagedResultDtoOfPlsProjectCollectSessionViewDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
