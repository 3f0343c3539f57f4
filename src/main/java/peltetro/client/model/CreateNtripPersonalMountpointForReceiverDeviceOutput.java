/*
 * Holds the four values of a response body, a credentials object, a mountpoint object, a group id
 * and a group name, as a mutable bean mapped to JSON keys by @SerializedName. Gson or a caller
 * fills it through fluent methods or void setters, and equals, hashCode and toString all read the
 * same four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** CreateNtripPersonalMountpointForReceiverDeviceOutput. */
public class CreateNtripPersonalMountpointForReceiverDeviceOutput {

  /**
   * The SERIALIZED_NAME constant fixes the JSON key; changing the string breaks reading of bodies
   * that use the old key.
   */
  public static final String SERIALIZED_NAME_CREDENTIALS = "credentials";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS)
  private ConnectionEndpointCredentials credentials = null;

  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private NtripPersonalMountpointDto mountpoint = null;

  /**
   * This is a boxed Integer, so a body without this key leaves it null rather than 0.
   */
  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME = "ntripMessageGroupName";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME)
  private String ntripMessageGroupName;

  /**
   * The constructor sets nothing, so every getter returns null until a setter or deserialization
   * fills the field.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceOutput() {}

  /**
   * Assigns and returns this for chaining; the value is stored as given, with no null check.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceOutput credentials(
      ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
    return this;
  }

  /**
   * Return true if this CreateNtripPersonalMountpointForReceiverDeviceOutput object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison makes instances of any subclass unequal to this class, keeping
    // equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateNtripPersonalMountpointForReceiverDeviceOutput createNtripPersonalMountpointForReceiverDeviceOutput = (CreateNtripPersonalMountpointForReceiverDeviceOutput) o;
    // Each comparison goes through Objects.equals, so nested objects are compared by their own
    // equals and two null fields count as equal.
    return Objects.equals(this.mountpoint, createNtripPersonalMountpointForReceiverDeviceOutput.mountpoint)
        && Objects.equals(
            this.credentials, createNtripPersonalMountpointForReceiverDeviceOutput.credentials)
        && Objects.equals(
            this.ntripMessageGroupId,
            createNtripPersonalMountpointForReceiverDeviceOutput.ntripMessageGroupId)
        && Objects.equals(
            this.ntripMessageGroupName,
            createNtripPersonalMountpointForReceiverDeviceOutput.ntripMessageGroupName);
  }

  /**
   * Get credentials
   *
   * @return credentials
   */
  @javax.annotation.Nullable
  public ConnectionEndpointCredentials getCredentials() {
    // @Nullable marks that the result may be null, which is the case until credentials are set.
    return credentials;
  }

  /**
   * Get mountpoint
   *
   * @return mountpoint
   */
  @javax.annotation.Nullable
  public NtripPersonalMountpointDto getMountpoint() {
    return mountpoint;
  }

  /**
   * Get ntripMessageGroupId
   *
   * @return ntripMessageGroupId
   */
  @javax.annotation.Nullable
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  /**
   * Get ntripMessageGroupName
   *
   * @return ntripMessageGroupName
   */
  @javax.annotation.Nullable
  public String getNtripMessageGroupName() {
    return ntripMessageGroupName;
  }

  @Override
  public int hashCode() {
    // The same four fields as equals, so objects that compare equal always hash alike.
    return Objects.hash(mountpoint, credentials, ntripMessageGroupId, ntripMessageGroupName);
  }

  public CreateNtripPersonalMountpointForReceiverDeviceOutput mountpoint(
      NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceOutput ntripMessageGroupId(
      Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceOutput ntripMessageGroupName(
      String ntripMessageGroupName) {
    this.ntripMessageGroupName = ntripMessageGroupName;
    return this;
  }

  /**
   * The void setter writes the same field as credentials(...), for callers that do not chain.
   */
  public void setCredentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
  }

  public void setMountpoint(NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }

  public void setNtripMessageGroupName(String ntripMessageGroupName) {
    this.ntripMessageGroupName = ntripMessageGroupName;
  }

  @Override
  public String toString() {
    // Nested objects are printed through toIndentedString so their multi-line output lines up
    // under each label.
    return "class CreateNtripPersonalMountpointForReceiverDeviceOutput {\n"
        + "    mountpoint: " + toIndentedString(mountpoint) + "\n"
        + "    credentials: " + toIndentedString(credentials) + "\n"
        + "    ntripMessageGroupId: " + toIndentedString(ntripMessageGroupId) + "\n"
        + "    ntripMessageGroupName: " + toIndentedString(ntripMessageGroupName) + "\n"
        + "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as null instead of failing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline, so an embedded line B becomes four spaces then B.
    return o.toString().replace("\n", "\n    ");
  }
}
