/*
 * Describes which source assets a job submission draws from: a strategy type plus three ID lists,
 * each bound to a JSON key for Gson. The lists start empty. Callers can replace a whole list
 * through the fluent method or the void setter, or append one element at a time through the
 * add…Item methods, which recreate a list that has been set to null. equals, hashCode and toString
 * all cover the strategy and the three lists. List comparison follows List.equals, so element
 * order matters.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Source Asset selection strategy
 */
public class DposJobSubmitSelectionStrategyDto {
  /**
   * Container IDs as Long values. A new object starts with an empty ArrayList here rather than
   * null, so an unset list prints as [] instead of null.
   */
  public static final String SERIALIZED_NAME_ASSETS_CONTAINER_ID = "assetsContainerId";
  @SerializedName(SERIALIZED_NAME_ASSETS_CONTAINER_ID)
  private List<Long> assetsContainerId = new ArrayList<>();

  /**
   * The two restricted lists hold UUID values and, like the container list, start out empty.
   */
  public static final String SERIALIZED_NAME_RESTRICTED_BASE_IDS = "restrictedBaseIds";
  @SerializedName(SERIALIZED_NAME_RESTRICTED_BASE_IDS)
  private List<UUID> restrictedBaseIds = new ArrayList<>();

  public static final String SERIALIZED_NAME_RESTRICTED_COMM_IDS = "restrictedCommIds";
  @SerializedName(SERIALIZED_NAME_RESTRICTED_COMM_IDS)
  private List<UUID> restrictedCommIds = new ArrayList<>();

  public static final String SERIALIZED_NAME_SELECTION_STRATEGY = "selectionStrategy";
  @SerializedName(SERIALIZED_NAME_SELECTION_STRATEGY)
  private DposJobSubmitSelectionStrategy selectionStrategy;


  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Appends one ID and returns this. If a setter has replaced the list with null, a fresh
   * ArrayList is created first, so addAssetsContainerIdItem(5L) after setAssetsContainerId(null)
   * yields [5]. Otherwise the element is added to whatever list is currently stored, including one
   * supplied by the caller.
   */
  public DposJobSubmitSelectionStrategyDto addAssetsContainerIdItem(Long assetsContainerIdItem) {
    if (this.assetsContainerId == null) {
      this.assetsContainerId = new ArrayList<>();
    }
    this.assetsContainerId.add(assetsContainerIdItem);
    return this;
  }

  public DposJobSubmitSelectionStrategyDto addRestrictedBaseIdsItem(UUID restrictedBaseIdsItem) {
    if (this.restrictedBaseIds == null) {
      this.restrictedBaseIds = new ArrayList<>();
    }
    this.restrictedBaseIds.add(restrictedBaseIdsItem);
    return this;
  }

  public DposJobSubmitSelectionStrategyDto addRestrictedCommIdsItem(UUID restrictedCommIdsItem) {
    if (this.restrictedCommIds == null) {
      this.restrictedCommIds = new ArrayList<>();
    }
    this.restrictedCommIds.add(restrictedCommIdsItem);
    return this;
  }

  /**
   * Stores the given list itself. Later add…Item calls therefore append to the caller's list, and
   * changes the caller makes to that list show up here.
   */
  public DposJobSubmitSelectionStrategyDto assetsContainerId(List<Long> assetsContainerId) {
    this.assetsContainerId = assetsContainerId;
    return this;
  }

  /**
   * The lists are compared with List.equals, so [1, 2] and [2, 1] are unequal, and an empty list
   * does not equal null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobSubmitSelectionStrategyDto dposJobSubmitSelectionStrategyDto = (DposJobSubmitSelectionStrategyDto) o;
    return Objects.equals(this.selectionStrategy, dposJobSubmitSelectionStrategyDto.selectionStrategy) &&
        Objects.equals(this.assetsContainerId, dposJobSubmitSelectionStrategyDto.assetsContainerId) &&
        Objects.equals(this.restrictedBaseIds, dposJobSubmitSelectionStrategyDto.restrictedBaseIds) &&
        Objects.equals(this.restrictedCommIds, dposJobSubmitSelectionStrategyDto.restrictedCommIds);
  }

  /**
   * Returns the stored list itself. Changes made through it alter this object's equality and hash
   * code.
   */
  @Nullable
  public List<Long> getAssetsContainerId() {
    return assetsContainerId;
  }

  @Nullable
  public List<UUID> getRestrictedBaseIds() {
    return restrictedBaseIds;
  }

  @Nullable
  public List<UUID> getRestrictedCommIds() {
    return restrictedCommIds;
  }

  /**
   * Selection strategy type
   * @return selectionStrategy
   */
  @Nullable
  public DposJobSubmitSelectionStrategy getSelectionStrategy() {
    return selectionStrategy;
  }

  /**
   * Hashes the same four fields that equals compares, keeping the two consistent.
   */
  @Override
  public int hashCode() {
    return Objects.hash(selectionStrategy, assetsContainerId, restrictedBaseIds, restrictedCommIds);
  }

  public DposJobSubmitSelectionStrategyDto restrictedBaseIds(List<UUID> restrictedBaseIds) {
    this.restrictedBaseIds = restrictedBaseIds;
    return this;
  }

  public DposJobSubmitSelectionStrategyDto restrictedCommIds(List<UUID> restrictedCommIds) {
    this.restrictedCommIds = restrictedCommIds;
    return this;
  }

  public DposJobSubmitSelectionStrategyDto selectionStrategy(DposJobSubmitSelectionStrategy selectionStrategy) {
    this.selectionStrategy = selectionStrategy;
    return this;
  }

  public void setAssetsContainerId(List<Long> assetsContainerId) {
    this.assetsContainerId = assetsContainerId;
  }

  public void setRestrictedBaseIds(List<UUID> restrictedBaseIds) {
    this.restrictedBaseIds = restrictedBaseIds;
  }

  public void setRestrictedCommIds(List<UUID> restrictedCommIds) {
    this.restrictedCommIds = restrictedCommIds;
  }

  public void setSelectionStrategy(DposJobSubmitSelectionStrategy selectionStrategy) {
    this.selectionStrategy = selectionStrategy;
  }

  /**
   * The strategy prints as its integer code because the enum's toString returns the value. An
   * ArrayList prints in bracket form, such as [1, 2].
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobSubmitSelectionStrategyDto {\n");
    sb.append("    selectionStrategy: ").append(toIndentedString(selectionStrategy)).append("\n");
    sb.append("    assetsContainerId: ").append(toIndentedString(assetsContainerId)).append("\n");
    sb.append("    restrictedBaseIds: ").append(toIndentedString(restrictedBaseIds)).append("\n");
    sb.append("    restrictedCommIds: ").append(toIndentedString(restrictedCommIds)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
