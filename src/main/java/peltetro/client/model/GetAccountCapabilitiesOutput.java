/*
 * Groups two nested capability objects, ntrip and dpos, into one JSON-mapped value. Equals,
 * hashCode and toString delegate to those nested objects, and toString embeds their own multi-line
 * output. Each field can be set through a void setter or through a fluent method that returns
 * this.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetAccountCapabilitiesOutput
 */

public class GetAccountCapabilitiesOutput {
  /**
   * The field below is explicitly null until it is set or read, and null is a valid state
   * throughout this class.
   */
  public static final String SERIALIZED_NAME_NTRIP = "ntrip";
  @SerializedName(SERIALIZED_NAME_NTRIP)
  private GetAccountNtripCapabilitiesDto ntrip = null;

  public static final String SERIALIZED_NAME_DPOS = "dpos";
  @SerializedName(SERIALIZED_NAME_DPOS)
  private GetAccountDposCapabilitiesDto dpos = null;

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // For example, a nested "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }",
    // which moves its fields and closing brace one level deeper.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Sets dpos
   * @param dpos
   * @return this instance
   */

  public GetAccountCapabilitiesOutput dpos(GetAccountDposCapabilitiesDto dpos) {
    this.dpos = dpos;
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
    GetAccountCapabilitiesOutput getAccountCapabilitiesOutput = (GetAccountCapabilitiesOutput) o;
    // Relies on the nested types' equals; both nested classes compare field by field.
    return Objects.equals(this.ntrip, getAccountCapabilitiesOutput.ntrip) &&
        Objects.equals(this.dpos, getAccountCapabilitiesOutput.dpos);
  }

   /**
   * Gets dpos
   * @return dpos
  **/
  @Nullable
  public GetAccountDposCapabilitiesDto getDpos() {
    return dpos;
  }

   /**
   * Gets ntrip
   * @return ntrip
  **/
  @Nullable
  public GetAccountNtripCapabilitiesDto getNtrip() {
    return ntrip;
  }

  @Override
  public int hashCode() {
    // Uses Objects.hash over ntrip and then dpos, which stays consistent with equals.
    return Objects.hash(ntrip, dpos);
  }

  /**
   * Sets ntrip
   * @param ntrip
   * @return this instance
   */

  public GetAccountCapabilitiesOutput ntrip(GetAccountNtripCapabilitiesDto ntrip) {
    // Returns this, so output.ntrip(n).dpos(d) builds the object in one expression.
    this.ntrip = ntrip;
    return this;
  }

   /**
   * Sets dpos
   * @param dpos 
  **/
  public void setDpos(GetAccountDposCapabilitiesDto dpos) {
    this.dpos = dpos;
  }

   /**
   * Sets ntrip
   * @param ntrip 
  **/
  public void setNtrip(GetAccountNtripCapabilitiesDto ntrip) {
    this.ntrip = ntrip;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAccountCapabilitiesOutput {\n");
    sb.append("    ntrip: ").append(toIndentedString(ntrip)).append("\n");
    sb.append("    dpos: ").append(toIndentedString(dpos)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
