/*
 * Holds three optional configuration objects (rinexBase, ntripBase and ntripRover) and three lists
 * of script lines, which Gson reads and writes under the JSON keys in the public constants. The
 * object fields start null, while each list starts as an empty ArrayList, so a fresh instance can
 * take lines at once through the add methods. The chaining methods and setters store the caller's
 * list reference rather than a copy, and the getters hand that same list back out. equals,
 * hashCode and toString each cover all six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetConfigurationScriptFormattedOutput
 */

public class GetConfigurationScriptFormattedOutput {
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
   * Starts empty rather than null; Objects.equals treats a null list and an empty list as
   * different, so an instance whose list was set to null is not equal to a fresh one.
   */
  public static final String SERIALIZED_NAME_RINEX_BASE_SCRIPT = "rinexBaseScript";
  @SerializedName(SERIALIZED_NAME_RINEX_BASE_SCRIPT)
  private List<String> rinexBaseScript = new ArrayList<>();

  public static final String SERIALIZED_NAME_NTRIP_BASE_SCRIPT = "ntripBaseScript";
  @SerializedName(SERIALIZED_NAME_NTRIP_BASE_SCRIPT)
  private List<String> ntripBaseScript = new ArrayList<>();

  public static final String SERIALIZED_NAME_NTRIP_ROVER_SCRIPT = "ntripRoverScript";
  @SerializedName(SERIALIZED_NAME_NTRIP_ROVER_SCRIPT)
  private List<String> ntripRoverScript = new ArrayList<>();

  /**
   * For a list, the toString result is one bracketed line such as "[a, b]" unless an item holds a
   * line break, which then gets the four-space indent.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * The null check rebuilds the list when a setter or chaining call stored null, so calling this
   * after setNtripBaseScript(null) leaves a one-element list. Items go on the end in call order,
   * and duplicates and null items are kept. A list passed in that cannot grow, such as one from
   * List.of, makes add throw UnsupportedOperationException.
   */
  public GetConfigurationScriptFormattedOutput addNtripBaseScriptItem(String ntripBaseScriptItem) {
    if (this.ntripBaseScript == null) {
      this.ntripBaseScript = new ArrayList<>();
    }
    this.ntripBaseScript.add(ntripBaseScriptItem);
    return this;
  }

  /**
   * Same rebuild-on-null and append-at-end rule as addNtripBaseScriptItem, applied to the rover
   * list.
   */
  public GetConfigurationScriptFormattedOutput addNtripRoverScriptItem(String ntripRoverScriptItem) {
    if (this.ntripRoverScript == null) {
      this.ntripRoverScript = new ArrayList<>();
    }
    this.ntripRoverScript.add(ntripRoverScriptItem);
    return this;
  }

  /**
   * Same rebuild-on-null and append-at-end rule as addNtripBaseScriptItem, applied to the rinex
   * base list.
   */
  public GetConfigurationScriptFormattedOutput addRinexBaseScriptItem(String rinexBaseScriptItem) {
    if (this.rinexBaseScript == null) {
      this.rinexBaseScript = new ArrayList<>();
    }
    this.rinexBaseScript.add(rinexBaseScriptItem);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetConfigurationScriptFormattedOutput getConfigurationScriptFormattedOutput = (GetConfigurationScriptFormattedOutput) o;
    // The lists compare element by element and in order, so the same lines in a different order
    // make the objects unequal.
    return Objects.equals(this.rinexBase, getConfigurationScriptFormattedOutput.rinexBase) &&
        Objects.equals(this.ntripBase, getConfigurationScriptFormattedOutput.ntripBase) &&
        Objects.equals(this.ntripRover, getConfigurationScriptFormattedOutput.ntripRover) &&
        Objects.equals(this.rinexBaseScript, getConfigurationScriptFormattedOutput.rinexBaseScript) &&
        Objects.equals(this.ntripBaseScript, getConfigurationScriptFormattedOutput.ntripBaseScript) &&
        Objects.equals(this.ntripRoverScript, getConfigurationScriptFormattedOutput.ntripRoverScript);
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
   * Get ntripBaseScript
   * @return ntripBaseScript
   */
  @javax.annotation.Nullable
  public List<String> getNtripBaseScript() {
    // Returns the stored list itself, so adding to or removing from the result changes this
    // object, along with its equals and hashCode.
    return ntripBaseScript;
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
   * Get ntripRoverScript
   * @return ntripRoverScript
   */
  @javax.annotation.Nullable
  public List<String> getNtripRoverScript() {
    return ntripRoverScript;
  }

  /**
   * Get rinexBase
   * @return rinexBase
   */
  @javax.annotation.Nullable
  public RinexBaseConfigurationDto getRinexBase() {
    return rinexBase;
  }

  /**
   * Get rinexBaseScript
   * @return rinexBaseScript
   */
  @javax.annotation.Nullable
  public List<String> getRinexBaseScript() {
    return rinexBaseScript;
  }

  @Override
  public int hashCode() {
    // The hash depends on the current list contents, so adding a script line changes it; an
    // instance already held in a hash-based set or map will not be found there afterwards.
    return Objects.hash(rinexBase, ntripBase, ntripRover, rinexBaseScript, ntripBaseScript, ntripRoverScript);
  }

  public GetConfigurationScriptFormattedOutput ntripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
    return this;
  }

  /**
   * Keeps the reference given, so later changes the caller makes to that list show up here;
   * passing null makes the next addNtripBaseScriptItem call start a new list.
   */
  public GetConfigurationScriptFormattedOutput ntripBaseScript(List<String> ntripBaseScript) {
    this.ntripBaseScript = ntripBaseScript;
    return this;
  }

  public GetConfigurationScriptFormattedOutput ntripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
    return this;
  }

  public GetConfigurationScriptFormattedOutput ntripRoverScript(List<String> ntripRoverScript) {
    this.ntripRoverScript = ntripRoverScript;
    return this;
  }

  public GetConfigurationScriptFormattedOutput rinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
    return this;
  }

  public GetConfigurationScriptFormattedOutput rinexBaseScript(List<String> rinexBaseScript) {
    this.rinexBaseScript = rinexBaseScript;
    return this;
  }

  public void setNtripBase(NtripBaseConfigurationDto ntripBase) {
    this.ntripBase = ntripBase;
  }

  public void setNtripBaseScript(List<String> ntripBaseScript) {
    this.ntripBaseScript = ntripBaseScript;
  }

  public void setNtripRover(NtripRoverConfigurationDto ntripRover) {
    this.ntripRover = ntripRover;
  }

  public void setNtripRoverScript(List<String> ntripRoverScript) {
    this.ntripRoverScript = ntripRoverScript;
  }

  public void setRinexBase(RinexBaseConfigurationDto rinexBase) {
    this.rinexBase = rinexBase;
  }

  public void setRinexBaseScript(List<String> rinexBaseScript) {
    this.rinexBaseScript = rinexBaseScript;
  }

  @Override
  public String toString() {
    // Each list prints through toIndentedString, so the script lines appear in brackets after
    // their label, and a null list prints as null.
    return "class GetConfigurationScriptFormattedOutput {\n" +
        "    rinexBase: " + toIndentedString(rinexBase) + "\n" +
        "    ntripBase: " + toIndentedString(ntripBase) + "\n" +
        "    ntripRover: " + toIndentedString(ntripRover) + "\n" +
        "    rinexBaseScript: " + toIndentedString(rinexBaseScript) + "\n" +
        "    ntripBaseScript: " + toIndentedString(ntripBaseScript) + "\n" +
        "    ntripRoverScript: " + toIndentedString(ntripRoverScript) + "\n" +
        "}";
  }

}
