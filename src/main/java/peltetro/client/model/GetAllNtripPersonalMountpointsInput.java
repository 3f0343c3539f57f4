/*
 * Holds the optional filters and sort text for a query over personal NTRIP mountpoints, and Gson
 * turns it to and from JSON, putting each field under the key given by its SERIALIZED_NAME_
 * constant. Callers fill it either through the chained methods named after each field, which
 * return this, or through the void setX methods. Both kinds write the same field, so the last call
 * wins. Every field except mountpointTypes starts as null. equals, hashCode and toString read the
 * same eleven fields, so a field added to one of them must be added to the other two.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GetAllNtripPersonalMountpointsInput {
  /**
   * The annotations below take their JSON keys from these constants, so editing a string here
   * renames the key Gson reads and writes for that field.
   */
  public static final String SERIALIZED_NAME_FORMAT_FAMILY_FILTER = "formatFamilyFilter";
  public static final String SERIALIZED_NAME_FORMAT_NAME_FILTER = "formatNameFilter";
  public static final String SERIALIZED_NAME_MOUNTPOINT_TYPES = "mountpointTypes";
  public static final String SERIALIZED_NAME_NAME_FILTER = "nameFilter";
  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  public static final String SERIALIZED_NAME_ONLINE_FILTER = "onlineFilter";
  public static final String SERIALIZED_NAME_OWNED_FILTER = "ownedFilter";
  public static final String SERIALIZED_NAME_POSITION_FILTER = "positionFilter";
  public static final String SERIALIZED_NAME_PUBLIC_FILTER = "publicFilter";
  public static final String SERIALIZED_NAME_RANGE_FILTER = "rangeFilter";
  public static final String SERIALIZED_NAME_SORTING = "sorting";
  @SerializedName(SERIALIZED_NAME_FORMAT_FAMILY_FILTER)
  private NtripFormatFamily formatFamilyFilter;

  @SerializedName(SERIALIZED_NAME_FORMAT_NAME_FILTER)
  private String formatNameFilter;

  /**
   * This is the only field that starts non-null: a new instance holds an empty list, which Gson's
   * default settings write as [], while the null fields are left out of the JSON.
   */
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_TYPES)
  private List<NtripMountpointType> mountpointTypes = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_NAME_FILTER)
  private String nameFilter;

  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  /**
   * The three Boolean filters use the wrapper type, so null (not set, and omitted by Gson's
   * defaults) stays distinct from false; equals also treats null and false as different values.
   */
  @SerializedName(SERIALIZED_NAME_ONLINE_FILTER)
  private Boolean onlineFilter;

  @SerializedName(SERIALIZED_NAME_OWNED_FILTER)
  private Boolean ownedFilter;

  @SerializedName(SERIALIZED_NAME_POSITION_FILTER)
  private Coordinates positionFilter = null;

  @SerializedName(SERIALIZED_NAME_PUBLIC_FILTER)
  private Boolean publicFilter;

  @SerializedName(SERIALIZED_NAME_RANGE_FILTER)
  private Integer rangeFilter;

  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  /**
   * Renders a nested value for toString. null becomes the text null, and every newline in the
   * value's own text is followed by four spaces, so a two-line value a, b prints b on a line
   * indented to match the field labels.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Appends one type, first creating a new list if the field is null, for instance after
   * mountpointTypes(null) or setMountpointTypes(null). A list given to those setters is stored as
   * is, so this adds to the caller's own list, and the add fails if that list is unmodifiable.
   */
  public GetAllNtripPersonalMountpointsInput addMountpointTypesItem(NtripMountpointType mountpointTypesItem) {
    if (this.mountpointTypes == null) {
      this.mountpointTypes = new ArrayList<>();
    }
    this.mountpointTypes.add(mountpointTypesItem);
    return this;
  }

  /**
   * Two inputs are equal only when they are of exactly the same class and all eleven fields match
   * by Objects.equals. The list is compared element by element in order, so [A, B] and [B, A]
   * differ, and an empty list differs from a null one.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllNtripPersonalMountpointsInput getAllNtripPersonalMountpointsInput = (GetAllNtripPersonalMountpointsInput) o;
    return (
      Objects.equals(this.ntripMessageGroupId, getAllNtripPersonalMountpointsInput.ntripMessageGroupId) &&
      Objects.equals(this.formatFamilyFilter, getAllNtripPersonalMountpointsInput.formatFamilyFilter) &&
      Objects.equals(this.formatNameFilter, getAllNtripPersonalMountpointsInput.formatNameFilter) &&
      Objects.equals(this.mountpointTypes, getAllNtripPersonalMountpointsInput.mountpointTypes) &&
      Objects.equals(this.positionFilter, getAllNtripPersonalMountpointsInput.positionFilter) &&
      Objects.equals(this.rangeFilter, getAllNtripPersonalMountpointsInput.rangeFilter) &&
      Objects.equals(this.nameFilter, getAllNtripPersonalMountpointsInput.nameFilter) &&
      Objects.equals(this.publicFilter, getAllNtripPersonalMountpointsInput.publicFilter) &&
      Objects.equals(this.ownedFilter, getAllNtripPersonalMountpointsInput.ownedFilter) &&
      Objects.equals(this.onlineFilter, getAllNtripPersonalMountpointsInput.onlineFilter) &&
      Objects.equals(this.sorting, getAllNtripPersonalMountpointsInput.sorting)
    );
  }

  /**
   * Chained form of setFormatFamilyFilter: it sets the field and returns this instance, so several
   * filters can be set in one expression; the other chained methods work the same way.
   */
  public GetAllNtripPersonalMountpointsInput formatFamilyFilter(NtripFormatFamily formatFamilyFilter) {
    this.formatFamilyFilter = formatFamilyFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput formatNameFilter(String formatNameFilter) {
    this.formatNameFilter = formatNameFilter;
    return this;
  }

  /**
   * Get formatFamilyFilter
   * @return formatFamilyFilter
   */
  @javax.annotation.Nullable
  public NtripFormatFamily getFormatFamilyFilter() {
    return formatFamilyFilter;
  }

  /**
   * Get formatNameFilter
   * @return formatNameFilter
   */
  @javax.annotation.Nullable
  public String getFormatNameFilter() {
    return formatNameFilter;
  }

  /**
   * Get mountpointTypes
   * @return mountpointTypes
   */
  @javax.annotation.Nullable
  public List<NtripMountpointType> getMountpointTypes() {
    // Returns the stored list itself, not a copy, so changes made through it alter this object and
    // its equals and hashCode results.
    return mountpointTypes;
  }

  /**
   * Get nameFilter
   * @return nameFilter
   */
  @javax.annotation.Nullable
  public String getNameFilter() {
    return nameFilter;
  }

  /**
   * Get ntripMessageGroupId
   * @return ntripMessageGroupId
   */
  @javax.annotation.Nullable
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  /**
   * Get onlineFilter
   * @return onlineFilter
   */
  @javax.annotation.Nullable
  public Boolean getOnlineFilter() {
    return onlineFilter;
  }

  /**
   * Get ownedFilter
   * @return ownedFilter
   */
  @javax.annotation.Nullable
  public Boolean getOwnedFilter() {
    return ownedFilter;
  }

  /**
   * Get positionFilter
   * @return positionFilter
   */
  @javax.annotation.Nullable
  public Coordinates getPositionFilter() {
    return positionFilter;
  }

  /**
   * Get publicFilter
   * @return publicFilter
   */
  @javax.annotation.Nullable
  public Boolean getPublicFilter() {
    return publicFilter;
  }

  /**
   * Get rangeFilter
   * @return rangeFilter
   */
  @javax.annotation.Nullable
  public Integer getRangeFilter() {
    return rangeFilter;
  }

  /**
   * Get sorting
   * @return sorting
   */
  @javax.annotation.Nullable
  public String getSorting() {
    return sorting;
  }

  /**
   * Hashes the same eleven fields that equals compares, so equal inputs give equal hash codes. If
   * the list is changed after the object is used as a hash key, the object stays filed under its
   * old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(
      ntripMessageGroupId,
      formatFamilyFilter,
      formatNameFilter,
      mountpointTypes,
      positionFilter,
      rangeFilter,
      nameFilter,
      publicFilter,
      ownedFilter,
      onlineFilter,
      sorting
    );
  }

  /**
   * Keeps the given list reference without copying it. null is accepted, and a later
   * addMountpointTypesItem replaces it with a fresh list.
   */
  public GetAllNtripPersonalMountpointsInput mountpointTypes(List<NtripMountpointType> mountpointTypes) {
    this.mountpointTypes = mountpointTypes;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput nameFilter(String nameFilter) {
    this.nameFilter = nameFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput ntripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput onlineFilter(Boolean onlineFilter) {
    this.onlineFilter = onlineFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput ownedFilter(Boolean ownedFilter) {
    this.ownedFilter = ownedFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput positionFilter(Coordinates positionFilter) {
    this.positionFilter = positionFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput publicFilter(Boolean publicFilter) {
    this.publicFilter = publicFilter;
    return this;
  }

  public GetAllNtripPersonalMountpointsInput rangeFilter(Integer rangeFilter) {
    this.rangeFilter = rangeFilter;
    return this;
  }

  /**
   * Each void setter writes the same field as its chained counterpart but returns nothing, so the
   * two styles can be mixed on one instance.
   */
  public void setFormatFamilyFilter(NtripFormatFamily formatFamilyFilter) {
    this.formatFamilyFilter = formatFamilyFilter;
  }

  public void setFormatNameFilter(String formatNameFilter) {
    this.formatNameFilter = formatNameFilter;
  }

  public void setMountpointTypes(List<NtripMountpointType> mountpointTypes) {
    this.mountpointTypes = mountpointTypes;
  }

  public void setNameFilter(String nameFilter) {
    this.nameFilter = nameFilter;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }

  public void setOnlineFilter(Boolean onlineFilter) {
    this.onlineFilter = onlineFilter;
  }

  public void setOwnedFilter(Boolean ownedFilter) {
    this.ownedFilter = ownedFilter;
  }

  public void setPositionFilter(Coordinates positionFilter) {
    this.positionFilter = positionFilter;
  }

  public void setPublicFilter(Boolean publicFilter) {
    this.publicFilter = publicFilter;
  }

  public void setRangeFilter(Integer rangeFilter) {
    this.rangeFilter = rangeFilter;
  }

  public void setSorting(String sorting) {
    this.sorting = sorting;
  }

  public GetAllNtripPersonalMountpointsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  /**
   * Builds a multi-line text with one name: value line per field, in the order equals uses rather
   * than declaration order. null fields print as null, an empty mountpointTypes prints as [], and
   * nested values are indented by toIndentedString.
   */
  @Override
  public String toString() {
    String sb =
      "class GetAllNtripPersonalMountpointsInput {\n" +
      "    ntripMessageGroupId: " +
      toIndentedString(ntripMessageGroupId) +
      "\n" +
      "    formatFamilyFilter: " +
      toIndentedString(formatFamilyFilter) +
      "\n" +
      "    formatNameFilter: " +
      toIndentedString(formatNameFilter) +
      "\n" +
      "    mountpointTypes: " +
      toIndentedString(mountpointTypes) +
      "\n" +
      "    positionFilter: " +
      toIndentedString(positionFilter) +
      "\n" +
      "    rangeFilter: " +
      toIndentedString(rangeFilter) +
      "\n" +
      "    nameFilter: " +
      toIndentedString(nameFilter) +
      "\n" +
      "    publicFilter: " +
      toIndentedString(publicFilter) +
      "\n" +
      "    ownedFilter: " +
      toIndentedString(ownedFilter) +
      "\n" +
      "    onlineFilter: " +
      toIndentedString(onlineFilter) +
      "\n" +
      "    sorting: " +
      toIndentedString(sorting) +
      "\n" +
      "}";
    return sb;
  }
}
