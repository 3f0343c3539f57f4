/*
 * Pairs one NtripPersonalMountpointDto with an eoaf value and four Integer index fields as a
 * Gson-mapped list item. Every field has a chaining mutator returning this, a plain setter and a
 * getter. equals, hashCode and toString cover all six fields in declaration order, and toString
 * nests the mountpoint's own multi-line output through toIndentedString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripPersonalMountpointListItemOutput   {
  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  /**
   * Held by reference; equality and hashing of this item call NtripPersonalMountpointDto's equals
   * and hashCode, which compare all twenty-two of its fields.
   */
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private NtripPersonalMountpointDto mountpoint = null;

  public static final String SERIALIZED_NAME_MESSAGE_GROUP_INDEX = "messageGroupIndex";
  @SerializedName(SERIALIZED_NAME_MESSAGE_GROUP_INDEX)
  private Integer messageGroupIndex;

  public static final String SERIALIZED_NAME_CASTER_INDEX = "casterIndex";
  @SerializedName(SERIALIZED_NAME_CASTER_INDEX)
  private Integer casterIndex;

  public static final String SERIALIZED_NAME_SOURCE_INDEX = "sourceIndex";
  @SerializedName(SERIALIZED_NAME_SOURCE_INDEX)
  private Integer sourceIndex;

  public static final String SERIALIZED_NAME_OWNER_INDEX = "ownerIndex";
  @SerializedName(SERIALIZED_NAME_OWNER_INDEX)
  private Integer ownerIndex;

  /**
   * Gson can instantiate through this constructor and then fill only the keys present in the JSON.
   */
  public NtripPersonalMountpointListItemOutput() { 
  }

  /**
   * Returns this so setters chain, as in new
   * NtripPersonalMountpointListItemOutput().mountpoint(m).casterIndex(0).
   */
  public NtripPersonalMountpointListItemOutput casterIndex(Integer casterIndex) {
    
    this.casterIndex = casterIndex;
    return this;
  }

   /**
   * Get casterIndex
   * @return casterIndex
  **/
  public Integer getCasterIndex() {
    return casterIndex;
  }

  public void setCasterIndex(Integer casterIndex) {
    this.casterIndex = casterIndex;
  }


  public NtripPersonalMountpointListItemOutput eoaf(EOAF eoaf) {
    
    this.eoaf = eoaf;
    return this;
  }

   /**
   * Get eoaf
   * @return eoaf
  **/
  @Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }


  public NtripPersonalMountpointListItemOutput messageGroupIndex(Integer messageGroupIndex) {
    
    this.messageGroupIndex = messageGroupIndex;
    return this;
  }

   /**
   * Get messageGroupIndex
   * @return messageGroupIndex
  **/
  public Integer getMessageGroupIndex() {
    return messageGroupIndex;
  }

  public void setMessageGroupIndex(Integer messageGroupIndex) {
    this.messageGroupIndex = messageGroupIndex;
  }


  public NtripPersonalMountpointListItemOutput mountpoint(NtripPersonalMountpointDto mountpoint) {
    
    this.mountpoint = mountpoint;
    return this;
  }

   /**
   * Get mountpoint
   * @return mountpoint
  **/
  @Nullable
  public NtripPersonalMountpointDto getMountpoint() {
    return mountpoint;
  }

  public void setMountpoint(NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
  }


  public NtripPersonalMountpointListItemOutput ownerIndex(Integer ownerIndex) {
    
    this.ownerIndex = ownerIndex;
    return this;
  }

   /**
   * Get ownerIndex
   * @return ownerIndex
  **/
  public Integer getOwnerIndex() {
    return ownerIndex;
  }

  public void setOwnerIndex(Integer ownerIndex) {
    this.ownerIndex = ownerIndex;
  }


  public NtripPersonalMountpointListItemOutput sourceIndex(Integer sourceIndex) {
    
    this.sourceIndex = sourceIndex;
    return this;
  }

   /**
   * Get sourceIndex
   * @return sourceIndex
  **/
  public Integer getSourceIndex() {
    return sourceIndex;
  }

  public void setSourceIndex(Integer sourceIndex) {
    this.sourceIndex = sourceIndex;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() instead of instanceof means a subclass instance is never equal to this class's
    // instances, keeping equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointListItemOutput ntripPersonalMountpointListItemOutput = (NtripPersonalMountpointListItemOutput) o;
    // Null-safe comparison of all six fields; the && chain stops at the first mismatch, and the
    // mountpoint comparison recurses into the nested DTO's equals.
    return Objects.equals(this.eoaf, ntripPersonalMountpointListItemOutput.eoaf) &&
        Objects.equals(this.mountpoint, ntripPersonalMountpointListItemOutput.mountpoint) &&
        Objects.equals(this.messageGroupIndex, ntripPersonalMountpointListItemOutput.messageGroupIndex) &&
        Objects.equals(this.casterIndex, ntripPersonalMountpointListItemOutput.casterIndex) &&
        Objects.equals(this.sourceIndex, ntripPersonalMountpointListItemOutput.sourceIndex) &&
        Objects.equals(this.ownerIndex, ntripPersonalMountpointListItemOutput.ownerIndex);
  }

  @Override
  public int hashCode() {
    // Matches the fields used by equals, so equal items hash alike; mutating the item or its
    // nested mountpoint while it is a hash key breaks lookups.
    return Objects.hash(eoaf, mountpoint, messageGroupIndex, casterIndex, sourceIndex, ownerIndex);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointListItemOutput {\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    // The nested mountpoint block gains four spaces per line, so its field lines print eight
    // spaces in and its closing brace four in.
    sb.append("    mountpoint: ").append(toIndentedString(mountpoint)).append("\n");
    sb.append("    messageGroupIndex: ").append(toIndentedString(messageGroupIndex)).append("\n");
    sb.append("    casterIndex: ").append(toIndentedString(casterIndex)).append("\n");
    sb.append("    sourceIndex: ").append(toIndentedString(sourceIndex)).append("\n");
    sb.append("    ownerIndex: ").append(toIndentedString(ownerIndex)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Inserts four spaces after each newline so nested output stays indented; the first line is
    // left as is because it follows the label on the same line.
    return o.toString().replace("\n", "\n    ");
  }

}
