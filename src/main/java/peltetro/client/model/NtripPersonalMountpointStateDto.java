/*
 * Holds a snapshot of one mountpoint's state for Gson to map to and from JSON: a last-seen
 * timestamp, timing counters, throughput counters, a session count and a status. Values enter
 * either through the chained methods, which return this, or through the void setters. Both paths
 * write the same fields. equals, hashCode and toString each work over all seven fields in one
 * shared order, starting with latencyMills, so equality and hashing stay consistent. No value is
 * checked, converted or computed, and a field the JSON omits stays null.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.threeten.bp.OffsetDateTime;

public class NtripPersonalMountpointStateDto {
  /**
   * The constant repeats the JSON key written in the annotation below it; the two must be changed
   * together.
   */
  public static final String SERIALIZED_NAME_LAST_SEEN = "lastSeen";

  @SerializedName("lastSeen")
  private OffsetDateTime lastSeen;
  public static final String SERIALIZED_NAME_LATENCY_MILLS = "latencyMills";

  @SerializedName("latencyMills")
  private Integer latencyMills;
  public static final String SERIALIZED_NAME_SESSIONS_COUNT = "sessionsCount";

  @SerializedName("sessionsCount")
  private Integer sessionsCount;
  public static final String SERIALIZED_NAME_STATUS = "status";

  @SerializedName("status")
  private NtripInteractionStatus status;
  public static final String SERIALIZED_NAME_THROUGHPUT_BYTES = "throughputBytes";

  @SerializedName("throughputBytes")
  private Integer throughputBytes;
  public static final String SERIALIZED_NAME_THROUGHPUT_MESSAGES = "throughputMessages";

  @SerializedName("throughputMessages")
  private Integer throughputMessages;
  public static final String SERIALIZED_NAME_UPTIME_MILLS = "uptimeMills";

  @SerializedName("uptimeMills")
  private Long uptimeMills;

  /**
   * All fields start as null; a null counter means "no value" and is distinct from zero.
   */
  public NtripPersonalMountpointStateDto() {
  }

  /**
   * Returns this so one expression can set several fields, for example new
   * NtripPersonalMountpointStateDto().sessionsCount(0).uptimeMills(0L).
   */
  public NtripPersonalMountpointStateDto lastSeen(OffsetDateTime lastSeen) {
    this.lastSeen = lastSeen;
    return this;
  }

  /**
   * Get lastSeen
   *
   * @return lastSeen
   **/
  @javax.annotation.Nullable
  public OffsetDateTime getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(OffsetDateTime lastSeen) {
    this.lastSeen = lastSeen;
  }


  public NtripPersonalMountpointStateDto latencyMills(Integer latencyMills) {
    this.latencyMills = latencyMills;
    return this;
  }

  /**
   * Get latencyMills
   *
   * @return latencyMills
   **/
  @javax.annotation.Nullable
  public Integer getLatencyMills() {
    return latencyMills;
  }

  public void setLatencyMills(Integer latencyMills) {
    this.latencyMills = latencyMills;
  }


  public NtripPersonalMountpointStateDto sessionsCount(Integer sessionsCount) {
    this.sessionsCount = sessionsCount;
    return this;
  }

  /**
   * Get sessionsCount
   *
   * @return sessionsCount
   **/
  @javax.annotation.Nullable
  public Integer getSessionsCount() {
    return sessionsCount;
  }

  public void setSessionsCount(Integer sessionsCount) {
    this.sessionsCount = sessionsCount;
  }


  /**
   * getStatus, unlike the other getters here, has no Nullable annotation, but status is still null
   * until it is set or read from JSON.
   */
  public NtripPersonalMountpointStateDto status(NtripInteractionStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Get status
   *
   * @return status
   **/
  public NtripInteractionStatus getStatus() {
    return status;
  }

  public void setStatus(NtripInteractionStatus status) {
    this.status = status;
  }


  public NtripPersonalMountpointStateDto throughputBytes(Integer throughputBytes) {
    this.throughputBytes = throughputBytes;
    return this;
  }

  /**
   * Get throughputBytes
   *
   * @return throughputBytes
   **/
  @javax.annotation.Nullable
  public Integer getThroughputBytes() {
    return throughputBytes;
  }

  public void setThroughputBytes(Integer throughputBytes) {
    this.throughputBytes = throughputBytes;
  }


  public NtripPersonalMountpointStateDto throughputMessages(Integer throughputMessages) {
    this.throughputMessages = throughputMessages;
    return this;
  }

  /**
   * Get throughputMessages
   *
   * @return throughputMessages
   **/
  @javax.annotation.Nullable
  public Integer getThroughputMessages() {
    return throughputMessages;
  }

  public void setThroughputMessages(Integer throughputMessages) {
    this.throughputMessages = throughputMessages;
  }


  public NtripPersonalMountpointStateDto uptimeMills(Long uptimeMills) {
    this.uptimeMills = uptimeMills;
    return this;
  }

  /**
   * Get uptimeMills
   *
   * @return uptimeMills
   **/
  @javax.annotation.Nullable
  public Long getUptimeMills() {
    return uptimeMills;
  }

  public void setUptimeMills(Long uptimeMills) {
    this.uptimeMills = uptimeMills;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality means a subclass never equals an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointStateDto ntripPersonalMountpointStateDto =
        (NtripPersonalMountpointStateDto) o;
    // OffsetDateTime.equals compares both the local time and the offset, so the same instant
    // written as 12:00Z and 14:00+02:00 makes two states unequal.
    return Objects.equals(this.latencyMills, ntripPersonalMountpointStateDto.latencyMills)
        && Objects.equals(this.uptimeMills, ntripPersonalMountpointStateDto.uptimeMills)
        && Objects.equals(this.lastSeen, ntripPersonalMountpointStateDto.lastSeen)
        && Objects.equals(this.throughputBytes, ntripPersonalMountpointStateDto.throughputBytes)
        && Objects.equals(this.throughputMessages,
        ntripPersonalMountpointStateDto.throughputMessages)
        && Objects.equals(this.status, ntripPersonalMountpointStateDto.status)
        && Objects.equals(this.sessionsCount, ntripPersonalMountpointStateDto.sessionsCount);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals so that equal objects produce equal hashes.
    return Objects.hash(latencyMills, uptimeMills, lastSeen, throughputBytes, throughputMessages,
        status, sessionsCount);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointStateDto {\n");
    // Lines appear in the same field order that equals uses, one "label: value" per line inside
    // braces.
    sb.append("    latencyMills: ").append(toIndentedString(latencyMills)).append("\n");
    sb.append("    uptimeMills: ").append(toIndentedString(uptimeMills)).append("\n");
    sb.append("    lastSeen: ").append(toIndentedString(lastSeen)).append("\n");
    sb.append("    throughputBytes: ").append(toIndentedString(throughputBytes)).append("\n");
    sb.append("    throughputMessages: ").append(toIndentedString(throughputMessages)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    sessionsCount: ").append(toIndentedString(sessionsCount)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text "null" rather than being skipped, so every label always
    // appears.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first of a multi-line value by four spaces: "x\ny" becomes "x\n
    // y".
    return o.toString().replace("\n", "\n    ");
  }

}
