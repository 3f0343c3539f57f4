/*
 * Holds one NTRIP message-group record that Gson reads from and writes to JSON, using the key
 * names given in its SerializedName annotations. Callers fill it either through the chained
 * builder-style methods, which each set one field and return the same object, or through the void
 * setters. Both write the same private fields, so they can be mixed freely. equals, hashCode and
 * toString all cover the same eight fields, which keeps equal objects hashing alike. No method
 * validates or changes a value, and every field starts out null.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NtripPersonalMountpointNtripMessageGroupDto {
  /**
   * Each SERIALIZED_NAME constant repeats the JSON key used in the annotation below it; editing
   * one string without the other makes code that relies on the constant disagree with what Gson
   * actually writes.
   */
  public static final String SERIALIZED_NAME_CARRIER = "carrier";

  /**
   * Gson matches this JSON key, not the Java field name, so renaming the field leaves the wire
   * format unchanged.
   */
  @SerializedName("carrier")
  private NtripFormatCarrier carrier;
  public static final String SERIALIZED_NAME_CARRIER_STRING = "carrierString";

  @SerializedName("carrierString")
  private String carrierString;
  public static final String SERIALIZED_NAME_FORMAT_DETAILS = "formatDetails";

  @SerializedName("formatDetails")
  private String formatDetails;
  public static final String SERIALIZED_NAME_FORMAT_FAMILY = "formatFamily";

  @SerializedName("formatFamily")
  private NtripFormatFamily formatFamily;
  public static final String SERIALIZED_NAME_FORMAT_NAME = "formatName";

  @SerializedName("formatName")
  private String formatName;
  public static final String SERIALIZED_NAME_ID = "id";

  @SerializedName("id")
  private Integer id;
  public static final String SERIALIZED_NAME_NAME = "name";

  @SerializedName("name")
  private String name;
  public static final String SERIALIZED_NAME_NAV_SYSTEM = "navSystem";

  @SerializedName("navSystem")
  private String navSystem;

  /**
   * Leaves every field null; Gson can use a public no-argument constructor like this one when it
   * builds the object from JSON.
   */
  public NtripPersonalMountpointNtripMessageGroupDto() {
  }

  /**
   * Returns this so calls can be chained, as in new
   * NtripPersonalMountpointNtripMessageGroupDto().id(5).name("a"); passing null clears the field.
   */
  public NtripPersonalMountpointNtripMessageGroupDto carrier(NtripFormatCarrier carrier) {
    this.carrier = carrier;
    return this;
  }

  /**
   * Get carrier
   *
   * @return carrier
   **/
  @javax.annotation.Nullable
  public NtripFormatCarrier getCarrier() {
    return carrier;
  }

  /**
   * Does the same as carrier(...) but returns nothing, for code that expects plain bean setters.
   */
  public void setCarrier(NtripFormatCarrier carrier) {
    this.carrier = carrier;
  }


  public NtripPersonalMountpointNtripMessageGroupDto carrierString(String carrierString) {
    this.carrierString = carrierString;
    return this;
  }

  /**
   * Get carrierString
   *
   * @return carrierString
   **/
  @javax.annotation.Nullable
  public String getCarrierString() {
    return carrierString;
  }

  public void setCarrierString(String carrierString) {
    this.carrierString = carrierString;
  }


  public NtripPersonalMountpointNtripMessageGroupDto formatDetails(String formatDetails) {
    this.formatDetails = formatDetails;
    return this;
  }

  /**
   * Get formatDetails
   *
   * @return formatDetails
   **/
  @javax.annotation.Nullable
  public String getFormatDetails() {
    return formatDetails;
  }

  public void setFormatDetails(String formatDetails) {
    this.formatDetails = formatDetails;
  }


  public NtripPersonalMountpointNtripMessageGroupDto formatFamily(NtripFormatFamily formatFamily) {
    this.formatFamily = formatFamily;
    return this;
  }

  /**
   * Get formatFamily
   *
   * @return formatFamily
   **/
  @javax.annotation.Nullable
  public NtripFormatFamily getFormatFamily() {
    return formatFamily;
  }

  public void setFormatFamily(NtripFormatFamily formatFamily) {
    this.formatFamily = formatFamily;
  }


  public NtripPersonalMountpointNtripMessageGroupDto formatName(String formatName) {
    this.formatName = formatName;
    return this;
  }

  /**
   * Get formatName
   *
   * @return formatName
   **/
  @javax.annotation.Nullable
  public String getFormatName() {
    return formatName;
  }

  public void setFormatName(String formatName) {
    this.formatName = formatName;
  }


  /**
   * Unlike the other getters in this class, getId carries no Nullable annotation, but nothing here
   * prevents id from being null. It stays null when it is never set or when the JSON omits the
   * key.
   */
  public NtripPersonalMountpointNtripMessageGroupDto id(Integer id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   *
   * @return id
   **/
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }


  public NtripPersonalMountpointNtripMessageGroupDto name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Get name
   *
   * @return name
   **/
  @javax.annotation.Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public NtripPersonalMountpointNtripMessageGroupDto navSystem(String navSystem) {
    this.navSystem = navSystem;
    return this;
  }

  /**
   * Get navSystem
   *
   * @return navSystem
   **/
  @javax.annotation.Nullable
  public String getNavSystem() {
    return navSystem;
  }

  public void setNavSystem(String navSystem) {
    this.navSystem = navSystem;
  }


  @Override
  public boolean equals(Object o) {
    // A same-reference check settles the common self-comparison before any field is read.
    if (this == o) {
      return true;
    }
    // Comparing with getClass() rather than instanceof means a subclass instance never equals an
    // instance of this class, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointNtripMessageGroupDto ntripPersonalMountpointNtripMessageGroupDto =
        (NtripPersonalMountpointNtripMessageGroupDto) o;
    // Objects.equals treats two nulls as equal, so two freshly constructed objects compare equal;
    // the enum-typed fields compare by identity through their own equals.
    return Objects.equals(this.id, ntripPersonalMountpointNtripMessageGroupDto.id)
        && Objects.equals(this.name, ntripPersonalMountpointNtripMessageGroupDto.name)
        && Objects.equals(this.formatName, ntripPersonalMountpointNtripMessageGroupDto.formatName)
        && Objects.equals(this.formatDetails,
        ntripPersonalMountpointNtripMessageGroupDto.formatDetails)
        && Objects.equals(this.formatFamily,
        ntripPersonalMountpointNtripMessageGroupDto.formatFamily)
        && Objects.equals(this.carrierString,
        ntripPersonalMountpointNtripMessageGroupDto.carrierString)
        && Objects.equals(this.carrier, ntripPersonalMountpointNtripMessageGroupDto.carrier)
        && Objects.equals(this.navSystem, ntripPersonalMountpointNtripMessageGroupDto.navSystem);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so objects that are equal also hash the
    // same; the argument order changes the hash value but not this rule.
    return Objects.hash(id, name, formatName, formatDetails, formatFamily, carrierString, carrier,
        navSystem);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The output begins with the class name and lists one field per line in the same order as
    // equals, for example "    id: 5".
    sb.append("class NtripPersonalMountpointNtripMessageGroupDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    formatName: ").append(toIndentedString(formatName)).append("\n");
    sb.append("    formatDetails: ").append(toIndentedString(formatDetails)).append("\n");
    sb.append("    formatFamily: ").append(toIndentedString(formatFamily)).append("\n");
    sb.append("    carrierString: ").append(toIndentedString(carrierString)).append("\n");
    sb.append("    carrier: ").append(toIndentedString(carrier)).append("\n");
    sb.append("    navSystem: ").append(toIndentedString(navSystem)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // Writing the literal text "null" keeps the field label followed by a value, and it avoids
    // calling toString on a null reference.
    if (o == null) {
      return "null";
    }
    // Pushes the continuation lines of a nested multi-line value under its label: "a\nb" becomes
    // "a\n    b", while the first line is left as it is.
    return o.toString().replace("\n", "\n    ");
  }

}
