/*
 * Holds the result of a personal NTRIP mountpoint query, which Gson turns to and from JSON: five
 * lists and one credentials object, each under the key from its SERIALIZED_NAME_ constant. Each
 * list can be replaced whole, through its chained method or its void setter, or grown one element
 * at a time with its addXItem method. The addXItem methods recreate a list that was set to null.
 * equals, hashCode and toString all read the same six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GetAllNtripPersonalMountpointsOutput {
  public static final String SERIALIZED_NAME_CASTERS = "casters";
  public static final String SERIALIZED_NAME_CREDENTIALS = "credentials";
  public static final String SERIALIZED_NAME_MESSAGE_GROUPS = "messageGroups";
  public static final String SERIALIZED_NAME_MOUNTPOINTS = "mountpoints";
  public static final String SERIALIZED_NAME_OWNERS = "owners";
  public static final String SERIALIZED_NAME_SOURCES = "sources";
  /**
   * Every list here starts empty, so a new instance has no null lists. A list becomes null only
   * when null is passed to its chained method or setter.
   */
  @SerializedName(SERIALIZED_NAME_CASTERS)
  private List<NtripCasterEndpoint> casters = new ArrayList<>();

  /**
   * The only non-list field, explicitly null until set, so a caller of getCredentials must allow
   * for null.
   */
  @SerializedName(SERIALIZED_NAME_CREDENTIALS)
  private ConnectionEndpointCredentials credentials = null;

  @SerializedName(SERIALIZED_NAME_MESSAGE_GROUPS)
  private List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_MOUNTPOINTS)
  private List<NtripPersonalMountpointListItemOutput> mountpoints = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_OWNERS)
  private List<NtripPersonalMountpointOwnerDto> owners = new ArrayList<>();

  @SerializedName(SERIALIZED_NAME_SOURCES)
  private List<NtripPersonalAnySourceDto> sources = new ArrayList<>();

  /**
   * Same helper as in the input models: four spaces follow each newline of a nested value's text,
   * so list elements whose text spans lines stay indented under their field label; null prints as
   * null.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Appends to casters, first creating an empty list if the field is null; the other addXItem
   * methods below follow the same rule for their own lists. If an unmodifiable list was stored by
   * casters(...) or setCasters, the add fails.
   */
  public GetAllNtripPersonalMountpointsOutput addCastersItem(NtripCasterEndpoint castersItem) {
    if (this.casters == null) {
      this.casters = new ArrayList<>();
    }
    this.casters.add(castersItem);
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addMessageGroupsItem(
    NtripPersonalMountpointNtripMessageGroupDto messageGroupsItem
  ) {
    if (this.messageGroups == null) {
      this.messageGroups = new ArrayList<>();
    }
    this.messageGroups.add(messageGroupsItem);
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addMountpointsItem(
    NtripPersonalMountpointListItemOutput mountpointsItem
  ) {
    if (this.mountpoints == null) {
      this.mountpoints = new ArrayList<>();
    }
    this.mountpoints.add(mountpointsItem);
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addOwnersItem(NtripPersonalMountpointOwnerDto ownersItem) {
    if (this.owners == null) {
      this.owners = new ArrayList<>();
    }
    this.owners.add(ownersItem);
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addSourcesItem(NtripPersonalAnySourceDto sourcesItem) {
    if (this.sources == null) {
      this.sources = new ArrayList<>();
    }
    this.sources.add(sourcesItem);
    return this;
  }

  /**
   * Stores the caller's list reference as is, so later changes the caller makes to that list show
   * through this object.
   */
  public GetAllNtripPersonalMountpointsOutput casters(List<NtripCasterEndpoint> casters) {
    this.casters = casters;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput credentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
    return this;
  }

  /**
   * Equal only for exactly the same class with all six fields equal by Objects.equals. Lists
   * compare element by element in order, so the same mountpoints in a different order make two
   * outputs unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllNtripPersonalMountpointsOutput getAllNtripPersonalMountpointsOutput = (GetAllNtripPersonalMountpointsOutput) o;
    return (
      Objects.equals(this.sources, getAllNtripPersonalMountpointsOutput.sources) &&
      Objects.equals(this.mountpoints, getAllNtripPersonalMountpointsOutput.mountpoints) &&
      Objects.equals(this.owners, getAllNtripPersonalMountpointsOutput.owners) &&
      Objects.equals(this.casters, getAllNtripPersonalMountpointsOutput.casters) &&
      Objects.equals(this.messageGroups, getAllNtripPersonalMountpointsOutput.messageGroups) &&
      Objects.equals(this.credentials, getAllNtripPersonalMountpointsOutput.credentials)
    );
  }

  /**
   * Get casters
   * @return casters
   */
  @javax.annotation.Nullable
  public List<NtripCasterEndpoint> getCasters() {
    // Returns the live list, not a copy; adding to or removing from it changes this object.
    return casters;
  }

  /**
   * Get credentials
   * @return credentials
   */
  @javax.annotation.Nullable
  public ConnectionEndpointCredentials getCredentials() {
    return credentials;
  }

  /**
   * Get messageGroups
   * @return messageGroups
   */
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointNtripMessageGroupDto> getMessageGroups() {
    return messageGroups;
  }

  /**
   * Get mountpoints
   * @return mountpoints
   */
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointListItemOutput> getMountpoints() {
    return mountpoints;
  }

  /**
   * Get owners
   * @return owners
   */
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointOwnerDto> getOwners() {
    return owners;
  }

  /**
   * Get sources
   * @return sources
   */
  @javax.annotation.Nullable
  public List<NtripPersonalAnySourceDto> getSources() {
    return sources;
  }

  /**
   * Hashes the same six fields that equals compares, so equal outputs give equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(sources, mountpoints, owners, casters, messageGroups, credentials);
  }

  public GetAllNtripPersonalMountpointsOutput messageGroups(
    List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups
  ) {
    this.messageGroups = messageGroups;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput mountpoints(List<NtripPersonalMountpointListItemOutput> mountpoints) {
    this.mountpoints = mountpoints;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput owners(List<NtripPersonalMountpointOwnerDto> owners) {
    this.owners = owners;
    return this;
  }

  public void setCasters(List<NtripCasterEndpoint> casters) {
    this.casters = casters;
  }

  public void setCredentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
  }

  public void setMessageGroups(List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups) {
    this.messageGroups = messageGroups;
  }

  public void setMountpoints(List<NtripPersonalMountpointListItemOutput> mountpoints) {
    this.mountpoints = mountpoints;
  }

  public void setOwners(List<NtripPersonalMountpointOwnerDto> owners) {
    this.owners = owners;
  }

  public void setSources(List<NtripPersonalAnySourceDto> sources) {
    this.sources = sources;
  }

  public GetAllNtripPersonalMountpointsOutput sources(List<NtripPersonalAnySourceDto> sources) {
    this.sources = sources;
    return this;
  }

  /**
   * Prints one line per field in the order sources, mountpoints, owners, casters, messageGroups,
   * credentials. Each list appears through its own toString, for example [a, b], with continuation
   * lines indented by toIndentedString.
   */
  @Override
  public String toString() {
    String sb =
      "class GetAllNtripPersonalMountpointsOutput {\n" +
      "    sources: " +
      toIndentedString(sources) +
      "\n" +
      "    mountpoints: " +
      toIndentedString(mountpoints) +
      "\n" +
      "    owners: " +
      toIndentedString(owners) +
      "\n" +
      "    casters: " +
      toIndentedString(casters) +
      "\n" +
      "    messageGroups: " +
      toIndentedString(messageGroups) +
      "\n" +
      "    credentials: " +
      toIndentedString(credentials) +
      "\n" +
      "}";
    return sb;
  }
}
