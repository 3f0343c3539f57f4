/*
 * Holds three optional configuration objects (rinexBase, ntripBase and ntripRover), all starting
 * null, which Gson maps to the JSON keys in the public constants. It has the same object fields as
 * GetConfigurationScriptFormattedOutput, without its lists of script lines. Chaining methods and
 * setters write the fields, getters return them as stored, and equals, hashCode and toString each
 * cover all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetConfigurationScriptOutput
 */

public class GetConfigurationScriptOutput {
  public static final String SERIALIZED_NAME_RINEX_BASE = "rinexBase";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE)
  private RinexBaseConfigurationDto rinexBase = null;

  public static final String SERIALIZED_NAME_NTRIP_BASE = "ntripBase";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE)
  private NtripBaseConfigurationDto ntripBase = null;

  public static final String SERIALIZED_NAME_NTRIP_ROVER = "ntripRover";
  @SerializedName(SERIALIZED_NAME_NTRIP_ROVER)
  private NtripRoverConfigurationDto ntripRover = null;

  /**
   * Gives each line after the first in a nested object's toString four more spaces, so it stays
   * under its label; null prints as null.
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
    // Because exact classes are compared, a subclass instance is never equal to this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptOutput getConfigurationScriptOutput = (GetConfigurationScriptOutput) o;
    // Each nested object is compared through its own equals; two nulls count as equal, and null
    // against a set object does not.
    return Objects.equals(this.rinexBase, getConfigurationScriptOutput.rinexBase) &&
        Objects.equals(this.ntripBase, getConfigurationScriptOutput.ntripBase) &&
        Objects.equals(this.ntripRover, getConfigurationScriptOutput.ntripRover);
  }

  /**
   * Get ntripBase
   * @return ntripBase
   */
  @javax.annotation.Nullable
  public NtripBaseConfigurationDto getNtripBase() {
    return ntripBase;
  }

  /**
   * Get ntripRover
   * @return ntripRover
   */
  @javax.annotation.Nullable
  public NtripRoverConfigurationDto getNtripRover() {
    return ntripRover;
  }

  /**
   * Get rinexBase
   * @return rinexBase
   */
  @javax.annotation.Nullable
  public RinexBaseConfigurationDto getRinexBase() {
    return rinexBase;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal outputs hash alike; an instance with all
    // fields null hashes to 29791.
    return Objects.hash(rinexBase, ntripBase, ntripRover);
  }

  /**
   * Returns this so all three objects can be set in one chain.
   */
  public GetConfigurationScriptOutput ntripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
    return this;
  }

  public GetConfigurationScriptOutput ntripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
    return this;
  }

  public GetConfigurationScriptOutput rinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
    return this;
  }

  public void setNtripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
  }

  public void setNtripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
  }

  public void setRinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
  }

  @Override
  public String toString() {
    // Prints the three objects in declaration order, one labelled line each.
    return "class GetConfigurationScriptOutput {\n" +
        "    rinexBase: " + toIndentedString(rinexBase) + "\n" +
        "    ntripBase: " + toIndentedString(ntripBase) + "\n" +
        "    ntripRover: " + toIndentedString(ntripRover) + "\n" +
        "}";
  }

}
