/*
 * Carries five activity figures as a Gson-mapped value: a last-seen timestamp, latency, byte and
 * message throughput, and uptime. Gson reads and writes the private fields directly under the JSON
 * keys in the SERIALIZED_NAME constants. Application code uses either the chaining methods, which
 * return this, or the void setters. Both kinds write the same field, so the last call wins. Every
 * field starts null and stays null until set, so each getter may return null; equals, hashCode and
 * toString all cover the same five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class NtripActivityMetricsDto {
  /**
   * The JSON key constants are public so other code can name the same keys Gson uses for these
   * fields.
   */
  public static final String SERIALIZED_NAME_LAST_SEEN = "lastSeen";
  @SerializedName(SERIALIZED_NAME_LAST_SEEN)
  private OffsetDateTime lastSeen;

  public static final String SERIALIZED_NAME_LATENCY_MILLS = "latencyMills";
  @SerializedName(SERIALIZED_NAME_LATENCY_MILLS)
  private Integer latencyMills;

  public static final String SERIALIZED_NAME_THROUGHPUT_BYTES = "throughputBytes";
  @SerializedName(SERIALIZED_NAME_THROUGHPUT_BYTES)
  private Integer throughputBytes;

  public static final String SERIALIZED_NAME_THROUGHPUT_MESSAGES = "throughputMessages";
  @SerializedName(SERIALIZED_NAME_THROUGHPUT_MESSAGES)
  private Integer throughputMessages;

  /**
   * This field is a Long, unlike the Integer fields, so values above Integer.MAX_VALUE (2147483647
   * ms, about 24.8 days) still fit.
   */
  public static final String SERIALIZED_NAME_UPTIME_MILLS = "uptimeMills";
  @SerializedName(SERIALIZED_NAME_UPTIME_MILLS)
  private Long uptimeMills;


  /**
   * Returns this so several fields can be set in one expression, e.g. new
   * NtripActivityMetricsDto().latencyMills(20).uptimeMills(5000L).
   */
  public NtripActivityMetricsDto lastSeen(OffsetDateTime lastSeen) {
    
    this.lastSeen = lastSeen;
    return this;
  }

   /**
   * Time of last record
   * @return lastSeen
  **/
  @Nullable
  public OffsetDateTime getLastSeen() {
    return lastSeen;
  }


  public NtripActivityMetricsDto latencyMills(Integer latencyMills) {
    
    this.latencyMills = latencyMills;
    return this;
  }

   /**
   * Observed latency between receiver and caster, in milliseconds.
   * @return latencyMills
  **/
  @Nullable
  public Integer getLatencyMills() {
    return latencyMills;
  }

  public void setLastSeen(OffsetDateTime lastSeen) {
    this.lastSeen = lastSeen;
  }


  public void setLatencyMills(Integer latencyMills) {
    this.latencyMills = latencyMills;
  }


  public void setThroughputBytes(Integer throughputBytes) {
    this.throughputBytes = throughputBytes;
  }


  public void setThroughputMessages(Integer throughputMessages) {
    this.throughputMessages = throughputMessages;
  }


  public void setUptimeMills(Long uptimeMills) {
    this.uptimeMills = uptimeMills;
  }


  public NtripActivityMetricsDto throughputBytes(Integer throughputBytes) {
    
    this.throughputBytes = throughputBytes;
    return this;
  }

   /**
   * Measured throughput in bytes.
   * @return throughputBytes
  **/
  @Nullable
  public Integer getThroughputBytes() {
    return throughputBytes;
  }


  public NtripActivityMetricsDto throughputMessages(Integer throughputMessages) {
    
    this.throughputMessages = throughputMessages;
    return this;
  }

   /**
   * Measured throughput as a message count.
   * @return throughputMessages
  **/
  @Nullable
  public Integer getThroughputMessages() {
    return throughputMessages;
  }


  public NtripActivityMetricsDto uptimeMills(Long uptimeMills) {
    
    this.uptimeMills = uptimeMills;
    return this;
  }

   /**
   * Uptime in milliseconds.
   * @return uptimeMills
  **/
  @Nullable
  public Long getUptimeMills() {
    return uptimeMills;
  }
  
  /**
   * Null becomes the text null. Otherwise each newline in the value's own toString gets four
   * spaces after it, so a nested multi-line value lines up under its field, e.g. "a\nb" becomes
   * "a\n    b".
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

 

  /**
   * Hashes the same five fields that equals compares, so equal objects give equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(latencyMills, uptimeMills, lastSeen, throughputBytes, throughputMessages);
  }

  @Override
  public String toString() {
  
    String sb = "class NtripActivityMetricsDto {\n" +
        "    latencyMills: " + toIndentedString(latencyMills) + "\n" +
        "    uptimeMills: " + toIndentedString(uptimeMills) + "\n" +
        "    lastSeen: " + toIndentedString(lastSeen) + "\n" +
        "    throughputBytes: " + toIndentedString(throughputBytes) + "\n" +
        "    throughputMessages: " + toIndentedString(throughputMessages) + "\n" +
        "}";
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means a subclass instance is never equal to a plain
    // NtripActivityMetricsDto, even with matching fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripActivityMetricsDto instance = (NtripActivityMetricsDto) o;
    // Compares field by field and tolerates nulls. lastSeen uses OffsetDateTime.equals, which also
    // compares the offset, so the same instant written with two different offsets is not equal.
    return Objects.equals(this.latencyMills, instance.latencyMills) && Objects.equals(this.uptimeMills, instance.uptimeMills) && Objects.equals(this.lastSeen, instance.lastSeen)
        && Objects.equals(this.throughputBytes, instance.throughputBytes)
        && Objects.equals(this.throughputMessages, instance.throughputMessages);
  }


}
