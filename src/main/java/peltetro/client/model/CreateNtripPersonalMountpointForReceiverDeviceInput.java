/*
 * Holds the eight values of a request body as a mutable bean whose fields map to fixed JSON keys
 * through Gson's @SerializedName. Callers fill it by chaining the fluent methods, which assign a
 * field and return the same instance, or through the void setters. Both paths write the same
 * fields with no checks, so null is accepted for every value. equals, hashCode and toString each
 * read all eight fields, so any field added here must be added to all three to keep them
 * consistent.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** CreateNtripPersonalMountpointForReceiverDeviceInput. */
public class CreateNtripPersonalMountpointForReceiverDeviceInput {

  /**
   * The public constant is the JSON key Gson reads and writes for the field below. Renaming the
   * Java field leaves the wire name unchanged, while editing this string changes it.
   */
  public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
  @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
  private AntennaInputMode antennaInput;

  /**
   * antennaModel is a free String: nothing here checks its content or length.
   */
  public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
  @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
  private String antennaModel;

  /**
   * The explicit null matches the default for an object field, so apc is null until a setter runs
   * or the JSON carries an apc key.
   */
  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  /**
   * These flags are Boolean rather than boolean, so a flag that was never set stays null instead
   * of false and can be told apart from an explicit false.
   */
  public static final String SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED =
      "isConfigurationAutoPropagated";
  @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED)
  private Boolean isConfigurationAutoPropagated;

  public static final String SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED =
      "isConfigurationBeingTracked";
  @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED)
  private Boolean isConfigurationBeingTracked;

  public static final String SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT =
      "isSendEcefOnClientConnect";
  @SerializedName(SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT)
  private Boolean isSendEcefOnClientConnect;

  /**
   * Integer rather than int lets the group id be absent (null) instead of quietly becoming 0.
   */
  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  /**
   * The no-argument constructor leaves every field null; both Gson and the fluent chain start from
   * this empty state.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput() {}

  /**
   * The fluent form assigns and returns this so calls can be chained. For example, new
   * CreateNtripPersonalMountpointForReceiverDeviceInput().antennaModel(m).arp(c) sets two fields
   * on one object and leaves the other six null.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput antennaInput(
      AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput antennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput apc(Coordinates apc) {
    this.apc = apc;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput arp(Coordinates arp) {
    this.arp = arp;
    return this;
  }

  /** Return true if this CreateNtripPersonalMountpointForReceiverDeviceInput object is equal to o. */
  @Override
  public boolean equals(Object o) {
    // The same reference is equal at once, which skips the eight field comparisons.
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof means an instance of a subclass never equals an instance of
    // this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput = (CreateNtripPersonalMountpointForReceiverDeviceInput) o;
    // Objects.equals treats two nulls as equal, so two fresh, empty instances compare equal. The
    // order of the checks only decides how soon a mismatch ends the && chain.
    return Objects.equals(this.arp, createNtripPersonalMountpointForReceiverDeviceInput.arp)
        && Objects.equals(this.apc, createNtripPersonalMountpointForReceiverDeviceInput.apc)
        && Objects.equals(
            this.antennaModel,
            createNtripPersonalMountpointForReceiverDeviceInput.antennaModel)
        && Objects.equals(
            this.ntripMessageGroupId,
            createNtripPersonalMountpointForReceiverDeviceInput.ntripMessageGroupId)
        && Objects.equals(
            this.isSendEcefOnClientConnect,
            createNtripPersonalMountpointForReceiverDeviceInput.isSendEcefOnClientConnect)
        && Objects.equals(
            this.antennaInput, createNtripPersonalMountpointForReceiverDeviceInput.antennaInput)
        && Objects.equals(
            this.isConfigurationAutoPropagated,
            createNtripPersonalMountpointForReceiverDeviceInput.isConfigurationAutoPropagated)
        && Objects.equals(
            this.isConfigurationBeingTracked,
            createNtripPersonalMountpointForReceiverDeviceInput.isConfigurationBeingTracked);
  }

  /**
   * Get antennaInput
   *
   * @return antennaInput
   */
  @javax.annotation.Nullable
  public AntennaInputMode getAntennaInput() {
    // @Nullable appears on this getter only, yet every getter here can return null, since no field
    // holds a value before a setter or deserialization fills it.
    return antennaInput;
  }

  /**
   * Get antennaModel
   *
   * @return antennaModel
   */
  public String getAntennaModel() {
    return antennaModel;
  }

  /**
   * Get apc
   *
   * @return apc
   */
  public Coordinates getApc() {
    return apc;
  }

  /**
   * Get arp
   *
   * @return arp
   */
  public Coordinates getArp() {
    return arp;
  }

  /**
   * Get isConfigurationAutoPropagated
   *
   * @return isConfigurationAutoPropagated
   */
  public Boolean getIsConfigurationAutoPropagated() {
    return isConfigurationAutoPropagated;
  }

  /**
   * Get isConfigurationBeingTracked
   *
   * @return isConfigurationBeingTracked
   */
  public Boolean getIsConfigurationBeingTracked() {
    return isConfigurationBeingTracked;
  }

  /**
   * Get isSendEcefOnClientConnect
   *
   * @return isSendEcefOnClientConnect
   */
  public Boolean getIsSendEcefOnClientConnect() {
    return isSendEcefOnClientConnect;
  }

  /**
   * Get ntripMessageGroupId
   *
   * @return ntripMessageGroupId
   */
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  @Override
  public int hashCode() {
    // Objects.hash covers the same eight fields that equals compares, so equal objects give equal
    // hashes. Changing a field after the object is used as a HashMap key or HashSet element
    // changes its hash, and lookups can then miss it.
    return Objects.hash(
        arp,
        apc,
        antennaModel,
        ntripMessageGroupId,
        isSendEcefOnClientConnect,
        antennaInput,
        isConfigurationAutoPropagated,
        isConfigurationBeingTracked);
  }

  /**
   * Passing null here clears the flag back to the unset state rather than setting it to false.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceInput isConfigurationAutoPropagated(
      Boolean isConfigurationAutoPropagated) {
    this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput isConfigurationBeingTracked(
      Boolean isConfigurationBeingTracked) {
    this.isConfigurationBeingTracked = isConfigurationBeingTracked;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput isSendEcefOnClientConnect(
      Boolean isSendEcefOnClientConnect) {
    this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
    return this;
  }

  public CreateNtripPersonalMountpointForReceiverDeviceInput ntripMessageGroupId(
      Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

  /**
   * The plain setter writes the same field as antennaInput(...) but returns nothing, for
   * bean-style callers.
   */
  public void setAntennaInput(AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
  }

  public void setAntennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
  }

  public void setApc(Coordinates apc) {
    this.apc = apc;
  }

  public void setArp(Coordinates arp) {
    this.arp = arp;
  }

  public void setIsConfigurationAutoPropagated(Boolean isConfigurationAutoPropagated) {
    this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
  }

  public void setIsConfigurationBeingTracked(Boolean isConfigurationBeingTracked) {
    this.isConfigurationBeingTracked = isConfigurationBeingTracked;
  }

  public void setIsSendEcefOnClientConnect(Boolean isSendEcefOnClientConnect) {
    this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }

  @Override
  public String toString() {
    // Builds a multi-line dump with one field per line, each indented four spaces. Values go
    // through toIndentedString so that a multi-line nested value stays aligned under its label.
    return "class CreateNtripPersonalMountpointForReceiverDeviceInput {\n"
        + "    arp: " + toIndentedString(arp) + "\n"
        + "    apc: " + toIndentedString(apc) + "\n"
        + "    antennaModel: " + toIndentedString(antennaModel) + "\n"
        + "    ntripMessageGroupId: " + toIndentedString(ntripMessageGroupId) + "\n"
        + "    isSendEcefOnClientConnect: " + toIndentedString(isSendEcefOnClientConnect) + "\n"
        + "    antennaInput: " + toIndentedString(antennaInput) + "\n"
        + "    isConfigurationAutoPropagated: " + toIndentedString(isConfigurationAutoPropagated) + "\n"
        + "    isConfigurationBeingTracked: " + toIndentedString(isConfigurationBeingTracked) + "\n"
        + "}";
  }

  /** Convert the given object to string with each line indented by 4 spaces (except the first line). */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of failing on a toString call.
    if (o == null) {
      return "null";
    }
    // Each newline inside the nested text gains four spaces. For example, a value that prints as
    // lines A and B becomes A, a newline, four spaces, then B; the first line is not indented
    // because it follows the label.
    return o.toString().replace("\n", "\n    ");
  }
}
