/*
 * Holds the eight values of a request body as a mutable bean whose fields are tied to JSON keys by
 * Gson's @SerializedName. Values arrive either through deserialization or through chained fluent
 * methods and plain setters. All of these write the fields directly, with no validation, so any
 * field can be null. equals and hashCode compare all eight fields, and toString prints them, so
 * the three must change together when a field is added.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/** CreatePersonalNtripFieldMountpointInput. */
public class CreatePersonalNtripFieldMountpointInput {

  /**
   * The key constant is public and final, so other code can name the JSON key without repeating
   * the literal; editing it changes what Gson reads and writes.
   */
  public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
  @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
  private AntennaInputMode antennaInput;

  /**
   * The model is kept as a raw String; no format or length is enforced here.
   */
  public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
  @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
  private String antennaModel;

  /**
   * apc and arp share the Coordinates type; an absent key in the JSON leaves the field at this
   * null value.
   */
  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  /**
   * The flags are Boolean rather than boolean, so unset means null and can be told apart from
   * false.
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
   * A boxed Integer lets the group id be left out; an int would silently default to 0.
   */
  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  /**
   * The empty constructor is the starting point for both Gson and the fluent chain; every field
   * starts null.
   */
  public CreatePersonalNtripFieldMountpointInput() {}

  /**
   * Assigns the value and returns this so that calls chain. For example, new
   * CreatePersonalNtripFieldMountpointInput().apc(a).arp(b) fills two fields and leaves six null.
   */
  public CreatePersonalNtripFieldMountpointInput antennaInput(AntennaInputMode antennaInput) {
    this.antennaInput = antennaInput;
    return this;
  }

  public CreatePersonalNtripFieldMountpointInput antennaModel(String antennaModel) {
    this.antennaModel = antennaModel;
    return this;
  }

  public CreatePersonalNtripFieldMountpointInput apc(Coordinates apc) {
    this.apc = apc;
    return this;
  }

  public CreatePersonalNtripFieldMountpointInput arp(Coordinates arp) {
    this.arp = arp;
    return this;
  }

  /** Return true if this CreatePersonalNtripFieldMountpointInput object is equal to o. */
  @Override
  public boolean equals(Object o) {
    // An identity match returns early and skips the field-by-field work.
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance is never equal to this class, which keeps
    // equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreatePersonalNtripFieldMountpointInput createPersonalNtripFieldMountpointInput = (CreatePersonalNtripFieldMountpointInput) o;
    // Objects.equals handles null on either side, so two instances that both lack a field still
    // match on it. Coordinates values are compared by their own equals.
    return Objects.equals(this.arp, createPersonalNtripFieldMountpointInput.arp)
        && Objects.equals(this.apc, createPersonalNtripFieldMountpointInput.apc)
        && Objects.equals(this.antennaModel, createPersonalNtripFieldMountpointInput.antennaModel)
        && Objects.equals(
            this.ntripMessageGroupId, createPersonalNtripFieldMountpointInput.ntripMessageGroupId)
        && Objects.equals(
            this.isSendEcefOnClientConnect,
            createPersonalNtripFieldMountpointInput.isSendEcefOnClientConnect)
        && Objects.equals(this.antennaInput, createPersonalNtripFieldMountpointInput.antennaInput)
        && Objects.equals(
            this.isConfigurationAutoPropagated,
            createPersonalNtripFieldMountpointInput.isConfigurationAutoPropagated)
        && Objects.equals(
            this.isConfigurationBeingTracked,
            createPersonalNtripFieldMountpointInput.isConfigurationBeingTracked);
  }

  /**
   * Get antennaInput
   *
   * @return antennaInput
   */
  @javax.annotation.Nullable
  public AntennaInputMode getAntennaInput() {
    // Only this getter is annotated @Nullable, but every getter can return null until its field
    // has been set.
    return antennaInput;
  }

  /**
   * Get antennaModel
   *
   * @return antennaModel
   */
  public String getAntennaModel() {
    // The value returns exactly as stored, including null or an empty string.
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
    // Hashes the same eight fields that equals compares, so equal instances get equal hashes.
    // Mutating a field after using the object as a HashMap key changes its hash.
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
   * A null argument puts the flag back into the unset state instead of false.
   */
  public CreatePersonalNtripFieldMountpointInput isConfigurationAutoPropagated(
      Boolean isConfigurationAutoPropagated) {
    this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
    return this;
  }

  public CreatePersonalNtripFieldMountpointInput isConfigurationBeingTracked(
      Boolean isConfigurationBeingTracked) {
    this.isConfigurationBeingTracked = isConfigurationBeingTracked;
    return this;
  }

  public CreatePersonalNtripFieldMountpointInput isSendEcefOnClientConnect(
      Boolean isSendEcefOnClientConnect) {
    this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
    return this;
  }

  /**
   * Stores the id unchecked; a negative or zero id passes through unchanged.
   */
  public CreatePersonalNtripFieldMountpointInput ntripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

  /**
   * The void setter writes the same field as antennaInput(...), for bean-style callers.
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
    // Lists each field on its own line, indented four spaces; nested objects pass through
    // toIndentedString so their extra lines stay aligned.
    return "class CreatePersonalNtripFieldMountpointInput {\n"
        + "    arp: " + toIndentedString(arp) + "\n"
        + "    apc: " + toIndentedString(apc) + "\n"
        + "    antennaModel: " + toIndentedString(antennaModel) + "\n"
        + "    ntripMessageGroupId: " + toIndentedString(ntripMessageGroupId) + "\n"
        + "    isSendEcefOnClientConnect: " + toIndentedString(isSendEcefOnClientConnect) + "\n"
        + "    antennaInput: " + toIndentedString(antennaInput) + "\n"
        + "    isConfigurationAutoPropagated: "
        + toIndentedString(isConfigurationAutoPropagated)
        + "\n"
        + "    isConfigurationBeingTracked: " + toIndentedString(isConfigurationBeingTracked) + "\n"
        + "}";
  }

  /** Convert the given object to string with each line indented by 4 spaces (except the first line). */
  private String toIndentedString(Object o) {
    // A null field prints as the word null rather than failing.
    if (o == null) {
      return "null";
    }
    // Every newline in the nested text is followed by four added spaces. For example, output with
    // lines A and B becomes A, a newline, four spaces, then B.
    return o.toString().replace("\n", "\n    ");
  }
}
