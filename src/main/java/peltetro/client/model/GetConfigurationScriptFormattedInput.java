/*
 * Carries rinexBaseId, mountpointId, ntripBaseId and query, the same fields as
 * GetConfigurationScriptInput, plus a ConfigurationScriptFormat and two strings, roverTcpClient
 * and baseTcpClient. Gson maps each field to the JSON key held in the public constant above it.
 * Callers fill it through chaining methods that return this or through void setters that write the
 * same fields. No field is checked or required, so any of them may stay null. equals, hashCode and
 * toString all cover the seven fields in declaration order, so a new field must be added to all
 * three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetConfigurationScriptFormattedInput
 */

public class GetConfigurationScriptFormattedInput {
  /**
   * The ids are boxed Integer, so an unset id stays null rather than 0, and Objects.equals counts
   * two unset ids as equal.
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

  /**
   * Held as given; the class never looks inside the query object, and equals and hashCode defer to
   * its own methods.
   */
  public static final String SERIALIZED_NAME_QUERY = "query";
  @SerializedName(SERIALIZED_NAME_QUERY)
  private ConfigurationScriptQuery query;

  public static final String SERIALIZED_NAME_FORMAT = "format";
  @SerializedName(SERIALIZED_NAME_FORMAT)
  private ConfigurationScriptFormat format;

  public static final String SERIALIZED_NAME_ROVER_TCP_CLIENT = "roverTcpClient";
  @SerializedName(SERIALIZED_NAME_ROVER_TCP_CLIENT)
  private String roverTcpClient;

  public static final String SERIALIZED_NAME_BASE_TCP_CLIENT = "baseTcpClient";
  @SerializedName(SERIALIZED_NAME_BASE_TCP_CLIENT)
  private String baseTcpClient;

  /**
   * Pushes each line after the first in a nested value's toString four spaces right, so "x\ny"
   * prints as "x\n    y" under its label; null prints as the word null.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Returns this so one expression can build and fill an object, for example new
   * GetConfigurationScriptFormattedInput().rinexBaseId(3).baseTcpClient(s).
   */
  public GetConfigurationScriptFormattedInput baseTcpClient(String baseTcpClient) {
    this.baseTcpClient = baseTcpClient;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison keeps equals symmetric: a subclass instance is never equal to a plain
    // one, whatever its values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput = (GetConfigurationScriptFormattedInput) o;
    // The && chain stops at the first differing field; query and format are compared through their
    // own equals, and a null counts as equal only to another null.
    return Objects.equals(this.rinexBaseId, getConfigurationScriptFormattedInput.rinexBaseId) &&
        Objects.equals(this.mountpointId, getConfigurationScriptFormattedInput.mountpointId) &&
        Objects.equals(this.ntripBaseId, getConfigurationScriptFormattedInput.ntripBaseId) &&
        Objects.equals(this.query, getConfigurationScriptFormattedInput.query) &&
        Objects.equals(this.format, getConfigurationScriptFormattedInput.format) &&
        Objects.equals(this.roverTcpClient, getConfigurationScriptFormattedInput.roverTcpClient) &&
        Objects.equals(this.baseTcpClient, getConfigurationScriptFormattedInput.baseTcpClient);
  }

  public GetConfigurationScriptFormattedInput format(ConfigurationScriptFormat format) {
    this.format = format;
    return this;
  }

  /**
   * Get baseTcpClient
   * @return baseTcpClient
   */
  @javax.annotation.Nullable
  public String getBaseTcpClient() {
    return baseTcpClient;
  }

  /**
   * Get format
   * @return format
   */
  @javax.annotation.Nullable
  public ConfigurationScriptFormat getFormat() {
    return format;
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

  /**
   * Get roverTcpClient
   * @return roverTcpClient
   */
  @javax.annotation.Nullable
  public String getRoverTcpClient() {
    return roverTcpClient;
  }

  @Override
  public int hashCode() {
    // Uses exactly the fields equals compares, so equal objects always hash alike; changing any
    // field after the object goes into a hash-based set or map changes its hash.
    return Objects.hash(rinexBaseId, mountpointId, ntripBaseId, query, format, roverTcpClient, baseTcpClient);
  }

  public GetConfigurationScriptFormattedInput mountpointId(Integer mountpointId) {
    this.mountpointId = mountpointId;
    return this;
  }

  public GetConfigurationScriptFormattedInput ntripBaseId(Integer ntripBaseId) {
    this.ntripBaseId = ntripBaseId;
    return this;
  }

  public GetConfigurationScriptFormattedInput query(ConfigurationScriptQuery query) {
    this.query = query;
    return this;
  }

  public GetConfigurationScriptFormattedInput rinexBaseId(Integer rinexBaseId) {
    this.rinexBaseId = rinexBaseId;
    return this;
  }

  public GetConfigurationScriptFormattedInput roverTcpClient(String roverTcpClient) {
    this.roverTcpClient = roverTcpClient;
    return this;
  }

  /**
   * Writes the same field as the chaining baseTcpClient method; the void form exists for callers
   * that set fields one statement at a time.
   */
  public void setBaseTcpClient(String baseTcpClient) {
    this.baseTcpClient = baseTcpClient;
  }

  public void setFormat(ConfigurationScriptFormat format) {
    this.format = format;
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

  public void setRoverTcpClient(String roverTcpClient) {
    this.roverTcpClient = roverTcpClient;
  }

  @Override
  public String toString() {
    // Prints one labelled line per field in declaration order, each indented four spaces, and
    // closes with a brace on its own line.
    return "class GetConfigurationScriptFormattedInput {\n" +
        "    rinexBaseId: " + toIndentedString(rinexBaseId) + "\n" +
        "    mountpointId: " + toIndentedString(mountpointId) + "\n" +
        "    ntripBaseId: " + toIndentedString(ntripBaseId) + "\n" +
        "    query: " + toIndentedString(query) + "\n" +
        "    format: " + toIndentedString(format) + "\n" +
        "    roverTcpClient: " + toIndentedString(roverTcpClient) + "\n" +
        "    baseTcpClient: " + toIndentedString(baseTcpClient) + "\n" +
        "}";
  }

}
