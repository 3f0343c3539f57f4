/*
 * Carries a base station setup as a Gson-mapped value: two coordinate sets (arp and apc), antenna
 * model and input mode, and the receiver's host, IPv4 address, port, username and password. Gson
 * fills and reads the private fields under the keys in the SERIALIZED_NAME constants. Application
 * code uses the chaining methods, which return this, or the void setters, which write the same
 * fields. Nothing is validated: each value is stored as given and any field can be null. equals
 * and hashCode use all nine fields, so two configurations match only when every field matches.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripBaseConfigurationDto {
  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
  @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
  private String antennaModel;

  public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
  @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
  private AntennaInputMode antennaInput;

  public static final String SERIALIZED_NAME_RCV_HOST = "rcvHost";
  @SerializedName(SERIALIZED_NAME_RCV_HOST)
  private String rcvHost;

  public static final String SERIALIZED_NAME_RCV_IP4 = "rcvIp4";
  @SerializedName(SERIALIZED_NAME_RCV_IP4)
  private String rcvIp4;

  /**
   * The port is an Integer with no range check. Null means not set, and any int is kept, including
   * values outside 0 to 65535.
   */
  public static final String SERIALIZED_NAME_RCV_PORT = "rcvPort";
  @SerializedName(SERIALIZED_NAME_RCV_PORT)
  private Integer rcvPort;

  public static final String SERIALIZED_NAME_RCV_USERNAME = "rcvUsername";
  @SerializedName(SERIALIZED_NAME_RCV_USERNAME)
  private String rcvUsername;

  public static final String SERIALIZED_NAME_RCV_PASSWORD = "rcvPassword";
  @SerializedName(SERIALIZED_NAME_RCV_PASSWORD)
  private String rcvPassword;

  /**
   * A chaining setter, e.g. new NtripBaseConfigurationDto().rcvHost(h).rcvPort(5000) sets two
   * fields in one expression; it writes the same field as setAntennaInput.
   */
  public NtripBaseConfigurationDto antennaInput(AntennaInputMode antennaInput) {
    
    this.antennaInput = antennaInput;
    return this;
  }

   /**
   * Get antennaInput
   * @return antennaInput
  **/
  @Nullable
  public AntennaInputMode getAntennaInput() {
    return antennaInput;
  }

  public NtripBaseConfigurationDto antennaModel(String antennaModel) {
    
    this.antennaModel = antennaModel;
    return this;
  }

   /**
   * Get antennaModel
   * @return antennaModel
  **/
  @Nullable
  public String getAntennaModel() {
    return antennaModel;
  }

  public NtripBaseConfigurationDto apc(Coordinates apc) {
    
    this.apc = apc;
    return this;
  }

   /**
   * Get apc
   * @return apc
  **/
  @Nullable
  public Coordinates getApc() {
    return apc;
  }

  public NtripBaseConfigurationDto arp(Coordinates arp) {
    
    this.arp = arp;
    return this;
  }

   /**
   * Get arp
   * @return arp
  **/
  @Nullable
  public Coordinates getArp() {
    return arp;
  }

  public NtripBaseConfigurationDto rcvHost(String rcvHost) {
    
    this.rcvHost = rcvHost;
    return this;
  }

   /**
   * Get rcvHost
   * @return rcvHost
  **/
  @Nullable
  public String getRcvHost() {
    return rcvHost;
  }

  public NtripBaseConfigurationDto rcvIp4(String rcvIp4) {
    
    this.rcvIp4 = rcvIp4;
    return this;
  }

   /**
   * Get rcvIp4
   * @return rcvIp4
  **/
  @Nullable
  public String getRcvIp4() {
    return rcvIp4;
  }

  public NtripBaseConfigurationDto rcvPort(Integer rcvPort) {
    
    this.rcvPort = rcvPort;
    return this;
  }

   /**
   * Get rcvPort
   * @return rcvPort
  **/
  @Nullable
  public Integer getRcvPort() {
    return rcvPort;
  }

  public NtripBaseConfigurationDto rcvPassword(String rcvPassword) {
    
    this.rcvPassword = rcvPassword;
    return this;
  }

   /**
   * Get rcvPassword
   * @return rcvPassword
  **/
  @Nullable
  public String getRcvPassword() {
    return rcvPassword;
  }

  public NtripBaseConfigurationDto rcvUsername(String rcvUsername) {
    
    this.rcvUsername = rcvUsername;
    return this;
  }

   /**
   * Get rcvUsername
   * @return rcvUsername
  **/
  @Nullable
  public String getRcvUsername() {
    return rcvUsername;
  }

  /**
   * The void setters sit alongside the chaining methods for bean-style callers; each one writes
   * the same field as its chaining counterpart.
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


  public void setRcvHost(String rcvHost) {
    this.rcvHost = rcvHost;
  }


  public void setRcvIp4(String rcvIp4) {
    this.rcvIp4 = rcvIp4;
  }


  public void setRcvPassword(String rcvPassword) {
    this.rcvPassword = rcvPassword;
  }


  public void setRcvPort(Integer rcvPort) {
    this.rcvPort = rcvPort;
  }


  public void setRcvUsername(String rcvUsername) {
    this.rcvUsername = rcvUsername;
  }

  /**
   * Nested values such as Coordinates print through their own toString. Each of their newlines is
   * followed by four spaces so the nested lines sit under the field name, and null prints as null.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

 

  /**
   * Uses the same nine fields as equals, keeping equal objects at equal hash codes. Changing any
   * field changes the hash, so an instance held as a key in a hash map or set must not be mutated.
   */
  @Override
  public int hashCode() {
    return Objects.hash(arp, apc, antennaModel, antennaInput, rcvHost, rcvIp4, rcvPort, rcvUsername, rcvPassword);
  }

  @Override
  public String toString() {
  
    // Builds one line per field in declaration order, each indented four spaces inside the braces.
    String sb = "class NtripBaseConfigurationDto {\n" +
        "    arp: " + toIndentedString(arp) + "\n" +
        "    apc: " + toIndentedString(apc) + "\n" +
        "    antennaModel: " + toIndentedString(antennaModel) + "\n" +
        "    antennaInput: " + toIndentedString(antennaInput) + "\n" +
        "    rcvHost: " + toIndentedString(rcvHost) + "\n" +
        "    rcvIp4: " + toIndentedString(rcvIp4) + "\n" +
        "    rcvPort: " + toIndentedString(rcvPort) + "\n" +
        "    rcvUsername: " + toIndentedString(rcvUsername) + "\n" +
        "    rcvPassword: " + toIndentedString(rcvPassword) + "\n" +
        "}";
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so a subclass instance never compares equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripBaseConfigurationDto instance = (NtripBaseConfigurationDto) o;
    // Objects.equals treats two nulls as equal and a null against a value as unequal, so an unset
    // field only matches another unset field.
    return Objects.equals(this.arp, instance.arp) && Objects.equals(this.apc, instance.apc) && Objects.equals(this.antennaModel, instance.antennaModel)
        && Objects.equals(this.antennaInput, instance.antennaInput) && Objects.equals(this.rcvHost, instance.rcvHost) && Objects.equals(this.rcvIp4, instance.rcvIp4)
        && Objects.equals(this.rcvPort, instance.rcvPort) && Objects.equals(this.rcvUsername, instance.rcvUsername)
        && Objects.equals(this.rcvPassword, instance.rcvPassword);
  }


}
