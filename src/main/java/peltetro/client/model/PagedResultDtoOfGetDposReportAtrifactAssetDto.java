/*
 * Represents a page of GetDposReportAtrifactAssetDto records as exchanged in JSON through Gson,
 * with the list under "items" and the overall count under "totalCount". The chaining builders
 * (addItemsItem, items, totalCount) and the void setters both mutate the same fields, so an
 * instance can be built either way. equals and hashCode stay consistent because both use exactly
 * items and totalCount.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PagedResultDtoOfGetDposReportAtrifactAssetDto
 */
public class PagedResultDtoOfGetDposReportAtrifactAssetDto {
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<GetDposReportAtrifactAssetDto> items = new ArrayList<GetDposReportAtrifactAssetDto>();

  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  /**
   * Left null by the constructor. getTotalCount therefore returns null until a value is set or
   * deserialized.
   */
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
    // Only line breaks written as "\n" are indented. A lone "\r" passes through unchanged.
    return o.toString().replace("\n", "\n    ");
  }

  public PagedResultDtoOfGetDposReportAtrifactAssetDto() {
  }

  public PagedResultDtoOfGetDposReportAtrifactAssetDto addItemsItem(GetDposReportAtrifactAssetDto itemsItem) {
    // The null check covers lists cleared through setItems or items. On an untouched instance the
    // initial empty list is reused.
    if (this.items == null) {
      this.items = new ArrayList<GetDposReportAtrifactAssetDto>();
    }
    this.items.add(itemsItem);
    return this;
  }

  /**
   * Get items
   * @return items
  **/
  @javax.annotation.Nullable
  public List<GetDposReportAtrifactAssetDto> getItems() {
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
   * The argument becomes the live backing list, so the caller and this object share one list.
   */
  public PagedResultDtoOfGetDposReportAtrifactAssetDto items(List<GetDposReportAtrifactAssetDto> items) {
    this.items = items;
    return this;
  }

  /**
   * Mirrors items(...) for code that expects a void setter.
   */
  public void setItems(List<GetDposReportAtrifactAssetDto> _items) {
    this.items = _items;
  }

  public void setTotalCount(Integer _totalCount) {
    this.totalCount = _totalCount;
  }

  /**
   * Returns this so it can follow other chained calls, e.g. new
   * PagedResultDtoOfGetDposReportAtrifactAssetDto().totalCount(5).addItemsItem(x).
   */
  public PagedResultDtoOfGetDposReportAtrifactAssetDto totalCount(Integer totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A class check rather than instanceof keeps equals symmetric between this class and any
    // subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PagedResultDtoOfGetDposReportAtrifactAssetDto pagedResultDtoOfGetDposReportAtrifactAssetDto = (PagedResultDtoOfGetDposReportAtrifactAssetDto) o;
    // Objects.equals tolerates null on either side, so a null list equals only another null list.
    return Objects.equals(this.items, pagedResultDtoOfGetDposReportAtrifactAssetDto.items) &&
        Objects.equals(this.totalCount, pagedResultDtoOfGetDposReportAtrifactAssetDto.totalCount);
  }

  @Override
  public int hashCode() {
    // For example, an empty list with a null count hashes the same in every such instance,
    // matching equals.
    return Objects.hash(items, totalCount);
  }


  @Override
  public String toString() {
    // Field order in the output follows declaration order: items first, then totalCount.
    return "class PagedResultDtoOfGetDposReportAtrifactAssetDto {\n" +
           "    items: " + toIndentedString(items) + "\n" +
           "    totalCount: " + toIndentedString(totalCount) + "\n" +
           "}";
  }
}
