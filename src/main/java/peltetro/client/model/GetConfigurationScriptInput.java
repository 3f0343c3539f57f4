/*
 * Carries up to three Integer ids (rinexBaseId, mountpointId and ntripBaseId) and a
 * ConfigurationScriptQuery, each optional, which Gson writes under the JSON keys in the public
 * constants. The fields are the first four of GetConfigurationScriptFormattedInput, without the
 * format and the two TCP client strings. Values come in through chaining methods or void setters
 * and go out through getters that return null when unset. equals, hashCode and toString all cover
 * the four fields in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetConfigurationScriptInput
 */

public class GetConfigurationScriptInput {
  /**
   * Boxed Integer, so leaving the id unset keeps it null instead of 0.
   */
  public static final String SERIALIZED_NAME_RINEX_BASE_ID = "rinexBaseId";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE_ID)
  private Integer rinexBaseId;

  public static final String SERIALIZED_NAME_MOUNTPOINT_ID = "mountpointId";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_ID)
  private Integer mountpointId;

  public static final String SERIALIZED_NAME_NTRIP_BASE_ID = "ntripBaseId";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE_ID)
  private Integer ntripBaseId;

  public static final String SERIALIZED_NAME_QUERY = "query";
  @SerializedName(SERIALIZED_NAME_QUERY)
  private ConfigurationScriptQuery query;

  /**
   * Null prints as the word null; otherwise each line break gains four spaces, so a multi-line
   * query stays indented under its label.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison means a subclass instance never equals this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptInput getConfigurationScriptInput = (GetConfigurationScriptInput) o;
    // A null field equals only another null, so setting an id to null and leaving it unset compare
    // the same.
    return Objects.equals(this.rinexBaseId, getConfigurationScriptInput.rinexBaseId) &&
        Objects.equals(this.mountpointId, getConfigurationScriptInput.mountpointId) &&
        Objects.equals(this.ntripBaseId, getConfigurationScriptInput.ntripBaseId) &&
        Objects.equals(this.query, getConfigurationScriptInput.query);
  }

  /**
   * Get mountpointId
   * @return mountpointId
   */
  @javax.annotation.Nullable
  public Integer getMountpointId() {
    return mountpointId;
  }

  /**
   * Get ntripBaseId
   * @return ntripBaseId
   */
  @javax.annotation.Nullable
  public Integer getNtripBaseId() {
    return ntripBaseId;
  }

  /**
   * Get query
   * @return query
   */
  @javax.annotation.Nullable
  public ConfigurationScriptQuery getQuery() {
    return query;
  }

  /**
   * Get rinexBaseId
   * @return rinexBaseId
   */
  @javax.annotation.Nullable
  public Integer getRinexBaseId() {
    return rinexBaseId;
  }

  @Override
  public int hashCode() {
    // Built from the same four fields equals checks, so equal inputs always hash alike.
    return Objects.hash(rinexBaseId, mountpointId, ntripBaseId, query);
  }

  /**
   * Returns this so ids and query can be set in one chain, for example new
   * GetConfigurationScriptInput().mountpointId(7).query(q).
   */
  public GetConfigurationScriptInput mountpointId(Integer mountpointId) {
    this.mountpointId = mountpointId;
    return this;
  }

  public GetConfigurationScriptInput ntripBaseId(Integer ntripBaseId) {
    this.ntripBaseId = ntripBaseId;
    return this;
  }

  public GetConfigurationScriptInput query(ConfigurationScriptQuery query) {
    this.query = query;
    return this;
  }

  public GetConfigurationScriptInput rinexBaseId(Integer rinexBaseId) {
    this.rinexBaseId = rinexBaseId;
    return this;
  }

  public void setMountpointId(Integer mountpointId) {
    this.mountpointId = mountpointId;
  }

  public void setNtripBaseId(Integer ntripBaseId) {
    this.ntripBaseId = ntripBaseId;
  }

  public void setQuery(ConfigurationScriptQuery query) {
    this.query = query;
  }

  public void setRinexBaseId(Integer rinexBaseId) {
    this.rinexBaseId = rinexBaseId;
  }

  @Override
  public String toString() {
    // Prints one labelled line per field, in declaration order, between the class line and a
    // closing brace.
    return "class GetConfigurationScriptInput {\n" +
        "    rinexBaseId: " + toIndentedString(rinexBaseId) + "\n" +
        "    mountpointId: " + toIndentedString(mountpointId) + "\n" +
        "    ntripBaseId: " + toIndentedString(ntripBaseId) + "\n" +
        "    query: " + toIndentedString(query) + "\n" +
        "}";
  }

}
