/*
 * Holds the state of a personal base source as a Gson-mapped bean with eight fields. Each field is
 * bound to its JSON key by @SerializedName and has a getter, a plain setter and a chaining mutator
 * that returns this, so either setting style builds an instance before serialization. equals,
 * hashCode and toString all walk the same eight fields in one fixed order. toString passes each
 * value through toIndentedString so that nested objects print as indented blocks.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripPersonalBaseSourceStateDto   {
  /**
   * Each public SERIALIZED_NAME_ constant is the JSON key that Gson reads and writes for the field
   * annotated below it. Changing the string changes the wire format; renaming the Java field does
   * not.
   */
  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  private NtripInteractionStatus status;

  public static final String SERIALIZED_NAME_METRICS = "metrics";
  @SerializedName(SERIALIZED_NAME_METRICS)
  private NtripActivityMetricsDto metrics = null;

  public static final String SERIALIZED_NAME_APC = "apc";
  @SerializedName(SERIALIZED_NAME_APC)
  private Coordinates apc = null;

  public static final String SERIALIZED_NAME_ARP = "arp";
  @SerializedName(SERIALIZED_NAME_ARP)
  private Coordinates arp = null;

  public static final String SERIALIZED_NAME_POS = "pos";
  @SerializedName(SERIALIZED_NAME_POS)
  private Coordinates pos = null;

  public static final String SERIALIZED_NAME_AVG_POS = "avgPos";
  @SerializedName(SERIALIZED_NAME_AVG_POS)
  private Coordinates avgPos = null;

  /**
   * Boxed Integer rather than int, so an absent or null JSON value stays null instead of becoming
   * 0, and callers must null-check before unboxing.
   */
  public static final String SERIALIZED_NAME_AVG_POS_SAMPLES = "avgPosSamples";
  @SerializedName(SERIALIZED_NAME_AVG_POS_SAMPLES)
  private Integer avgPosSamples;

  public static final String SERIALIZED_NAME_AVG_POS_MILLS = "avgPosMills";
  @SerializedName(SERIALIZED_NAME_AVG_POS_MILLS)
  private Integer avgPosMills;

  /**
   * Gson can build instances through this no-argument constructor; every field starts null and is
   * then filled from the JSON keys that are present.
   */
  public NtripPersonalBaseSourceStateDto() { 
  }

  /**
   * Stores the reference as given and returns this, so calls chain, as in new
   * NtripPersonalBaseSourceStateDto().apc(a).arp(b); later changes made to a through another
   * reference show through this object.
   */
  public NtripPersonalBaseSourceStateDto apc(Coordinates apc) {
    
    this.apc = apc;
    return this;
  }

   /**
   * Antenna Phase Center ECEF &lt;b&gt;km&lt;/b&gt; coordinates
   * @return apc
  **/
  @Nullable
  public Coordinates getApc() {
    return apc;
  }


  public void setApc(Coordinates apc) {
    this.apc = apc;
  }


  public NtripPersonalBaseSourceStateDto arp(Coordinates arp) {
    
    this.arp = arp;
    return this;
  }

  @Nullable
  public Coordinates getArp() {
    return arp;
  }


  public void setArp(Coordinates arp) {
    this.arp = arp;
  }


  public NtripPersonalBaseSourceStateDto avgPos(Coordinates avgPos) {
    
    this.avgPos = avgPos;
    return this;
  }

   /**
   * Exponentially averaged Position/&lt;br&gt;ECEF &lt;b&gt;km&lt;/b&gt;/&lt;b&gt;m&lt;/b&gt; coordinates
   * @return avgPos
  **/
  @Nullable
  public Coordinates getAvgPos() {
    return avgPos;
  }


  public void setAvgPos(Coordinates avgPos) {
    this.avgPos = avgPos;
  }


  public NtripPersonalBaseSourceStateDto avgPosMills(Integer avgPosMills) {
    
    this.avgPosMills = avgPosMills;
    return this;
  }

   /**
   * For how long the exponentioal averaging continues
   * @return avgPosMills
  **/
  @Nullable
  public Integer getAvgPosMills() {
    return avgPosMills;
  }


  public void setAvgPosMills(Integer avgPosMills) {
    this.avgPosMills = avgPosMills;
  }


  public NtripPersonalBaseSourceStateDto avgPosSamples(Integer avgPosSamples) {
    
    this.avgPosSamples = avgPosSamples;
    return this;
  }

   /**
   * The number exponential averaging samples needed to converge
   * @return avgPosSamples
  **/
  @Nullable
  public Integer getAvgPosSamples() {
    return avgPosSamples;
  }

  public void setAvgPosSamples(Integer avgPosSamples) {
    this.avgPosSamples = avgPosSamples;
  }


  public NtripPersonalBaseSourceStateDto metrics(NtripActivityMetricsDto metrics) {
    
    this.metrics = metrics;
    return this;
  }

   /**
   * Get metrics
   * @return metrics
  **/
  @Nullable
  public NtripActivityMetricsDto getMetrics() {
    return metrics;
  }

  public void setMetrics(NtripActivityMetricsDto metrics) {
    this.metrics = metrics;
  }


  public NtripPersonalBaseSourceStateDto pos(Coordinates pos) {
    
    this.pos = pos;
    return this;
  }

   /**
   * Position/&lt;br&gt;ECEF &lt;b&gt;km&lt;/b&gt;/&lt;b&gt;m&lt;/b&gt; coordinates
   * @return pos
  **/
  @Nullable
  public Coordinates getPos() {
    return pos;
  }


  public void setPos(Coordinates pos) {
    this.pos = pos;
  }


  public NtripPersonalBaseSourceStateDto status(NtripInteractionStatus status) {
    
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  public NtripInteractionStatus getStatus() {
    // Unlike the other getters here this one has no @Nullable mark, but nothing in the class
    // enforces a value: JSON without a status key leaves it null.
    return status;
  }

  public void setStatus(NtripInteractionStatus status) {
    this.status = status;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() is used rather than instanceof, so a subclass instance never equals a base
    // instance, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalBaseSourceStateDto ntripPersonalBaseSourceStateDto = (NtripPersonalBaseSourceStateDto) o;
    // Objects.equals treats two nulls as equal and otherwise calls equals on this side's value;
    // the && chain stops at the first field that differs.
    return Objects.equals(this.status, ntripPersonalBaseSourceStateDto.status) &&
        Objects.equals(this.metrics, ntripPersonalBaseSourceStateDto.metrics) &&
        Objects.equals(this.apc, ntripPersonalBaseSourceStateDto.apc) &&
        Objects.equals(this.arp, ntripPersonalBaseSourceStateDto.arp) &&
        Objects.equals(this.pos, ntripPersonalBaseSourceStateDto.pos) &&
        Objects.equals(this.avgPos, ntripPersonalBaseSourceStateDto.avgPos) &&
        Objects.equals(this.avgPosSamples, ntripPersonalBaseSourceStateDto.avgPosSamples) &&
        Objects.equals(this.avgPosMills, ntripPersonalBaseSourceStateDto.avgPosMills);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects hash alike. Because every field
    // is mutable, changing one after the object is stored as a HashMap key or HashSet element
    // leaves it in the wrong bucket.
    return Objects.hash(status, metrics, apc, arp, pos, avgPos, avgPosSamples, avgPosMills);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalBaseSourceStateDto {\n");
    // Lines follow field declaration order, each indented four spaces; a null field prints as the
    // text null.
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    metrics: ").append(toIndentedString(metrics)).append("\n");
    sb.append("    apc: ").append(toIndentedString(apc)).append("\n");
    sb.append("    arp: ").append(toIndentedString(arp)).append("\n");
    sb.append("    pos: ").append(toIndentedString(pos)).append("\n");
    sb.append("    avgPos: ").append(toIndentedString(avgPos)).append("\n");
    sb.append("    avgPosSamples: ").append(toIndentedString(avgPosSamples)).append("\n");
    sb.append("    avgPosMills: ").append(toIndentedString(avgPosMills)).append("\n");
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
    // Adds four spaces after every newline, so a nested multi-line toString sits one level deeper:
    // "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", with its first line
    // staying on the key's line.
    return o.toString().replace("\n", "\n    ");
  }

}
