/*
 * Holds the state fields of one report record as a mutable bean that Gson maps to and from JSON by
 * the keys in the @SerializedName annotations. Each field can be filled by a fluent method that
 * returns this for chaining, or by a void setter. Both forms write the same field, so the last
 * call wins. Every field is a nullable wrapper type, so a key absent from the JSON leaves null
 * rather than zero or false. equals, hashCode and toString all cover the same twelve fields, so a
 * new field has to be added to all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposReportStateDto {
  /**
   * Each SERIALIZED_NAME constant repeats the key in the matching field's annotation. Gson uses
   * only the annotation, so changing one without the other makes the constant name a key the JSON
   * no longer carries.
   */
  public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_CONTENT_LENGTH = "artifactAssetsContentLength";

  @SerializedName("artifactAssetsContentLength") private Long artifactAssetsContentLength;

  public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_COUNT = "artifactAssetsCount";

  @SerializedName("artifactAssetsCount") private Long artifactAssetsCount;

  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";

  @SerializedName("creationTime") private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_DPOS_REPORT_ID = "dposReportId";

  @SerializedName("dposReportId") private UUID dposReportId;

  public static final String SERIALIZED_NAME_DURATION = "duration";

  @SerializedName("duration") private Long duration;

  public static final String SERIALIZED_NAME_ID = "id";

  @SerializedName("id") private Long id;

  public static final String SERIALIZED_NAME_INFO = "info";

  @SerializedName("info") private String info;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";

  /**
   * A Boolean rather than a boolean, so null (unknown) stays distinct from false; equals treats
   * null and Boolean.FALSE as different.
   */
  @SerializedName("isDeleted") private Boolean isDeleted;

  public static final String SERIALIZED_NAME_PROGRESS = "progress";

  @SerializedName("progress") private Integer progress;

  public static final String SERIALIZED_NAME_SEQ_NO = "seqNo";

  @SerializedName("seqNo") private Integer seqNo;

  public static final String SERIALIZED_NAME_STATUS = "status";

  @SerializedName("status") private DposReportExportStatus status;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";

  @SerializedName("timestamp") private OffsetDateTime timestamp;

  /**
   * Fluent form of setArtifactAssetsContentLength: it writes the same field and returns this. For
   * example, new DposReportStateDto().id(5L).progress(40) leaves both fields set on one object.
   */
  public DposReportStateDto artifactAssetsContentLength(Long artifactAssetsContentLength) {
    this.artifactAssetsContentLength = artifactAssetsContentLength;
    return this;
  }

  /**
   * Get artifactAssetsContentLength
   * @return artifactAssetsContentLength
  */
  @Nullable
  public Long getArtifactAssetsContentLength() {
    // Unboxing a missing value, as in long n = getArtifactAssetsContentLength(), throws
    // NullPointerException, so callers need a null check first.
    return artifactAssetsContentLength;
  }

  public DposReportStateDto artifactAssetsCount(Long artifactAssetsCount) {
    this.artifactAssetsCount = artifactAssetsCount;
    return this;
  }

  /**
   * Get artifactAssetsCount
   * @return artifactAssetsCount
  */
  @Nullable
  public Long getArtifactAssetsCount() {
    return artifactAssetsCount;
  }

  public DposReportStateDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

  /**
   * Get creationTime
   * @return creationTime
  */
  @Nullable
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  public DposReportStateDto dposReportId(UUID dposReportId) {
    this.dposReportId = dposReportId;
    return this;
  }

  /**
   * Get dposReportId
   * @return dposReportId
  */
  @Nullable
  public UUID getDposReportId() {
    return dposReportId;
  }

  public DposReportStateDto duration(Long duration) {
    this.duration = duration;
    return this;
  }

  /**
   * Get duration
   * @return duration
  */
  @Nullable
  public Long getDuration() {
    return duration;
  }

  public DposReportStateDto id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * @return id
  */
  @Nullable
  public Long getId() {
    return id;
  }

  public DposReportStateDto info(String info) {
    this.info = info;
    return this;
  }

  /**
   * Get info
   * @return info
  */
  @Nullable
  public String getInfo() {
    return info;
  }

  public DposReportStateDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

  /**
   * Get isDeleted
   * @return isDeleted
  */
  @Nullable
  public Boolean getIsDeleted() {
    return isDeleted;
  }

  /**
   * No range check is made, so any Integer, negative or above 100, is stored as given.
   */
  public DposReportStateDto progress(Integer progress) {
    this.progress = progress;
    return this;
  }

  /**
   * Get progress
   * @return progress
  */
  @Nullable
  public Integer getProgress() {
    return progress;
  }

  public DposReportStateDto seqNo(Integer seqNo) {
    this.seqNo = seqNo;
    return this;
  }

  /**
   * Get seqNo
   * @return seqNo
  */
  @Nullable
  public Integer getSeqNo() {
    return seqNo;
  }

  public DposReportStateDto status(DposReportExportStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Get status
   * @return status
  */
  @Nullable
  public DposReportExportStatus getStatus() {
    return status;
  }

  public DposReportStateDto timestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  /**
   * Get timestamp
   * @return timestamp
  */
  @Nullable
  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  /**
   * A void JavaBeans-style setter that writes the same field as the fluent
   * artifactAssetsContentLength method.
   */
  public void setArtifactAssetsContentLength(Long artifactAssetsContentLength) {
    this.artifactAssetsContentLength = artifactAssetsContentLength;
  }

  public void setArtifactAssetsCount(Long artifactAssetsCount) {
    this.artifactAssetsCount = artifactAssetsCount;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }

  public void setDposReportId(UUID dposReportId) {
    this.dposReportId = dposReportId;
  }

  public void setDuration(Long duration) {
    this.duration = duration;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public void setProgress(Integer progress) {
    this.progress = progress;
  }

  public void setSeqNo(Integer seqNo) {
    this.seqNo = seqNo;
  }

  public void setStatus(DposReportExportStatus status) {
    this.status = status;
  }

  public void setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public boolean equals(Object o) {
    // The identity shortcut skips the field-by-field comparison when an object is compared with
    // itself.
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a plain DposReportStateDto, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportStateDto dposReportState = (DposReportStateDto) o;
    // Objects.equals counts two nulls as equal, so two fresh instances with no fields set are
    // equal. Any field dropped from here must also be dropped from hashCode.
    return Objects.equals(this.id, dposReportState.id) &&
        Objects.equals(this.isDeleted, dposReportState.isDeleted) &&
        Objects.equals(this.timestamp, dposReportState.timestamp) &&
        Objects.equals(this.creationTime, dposReportState.creationTime) &&
        Objects.equals(this.artifactAssetsContentLength, dposReportState.artifactAssetsContentLength) &&
        Objects.equals(this.artifactAssetsCount, dposReportState.artifactAssetsCount) &&
        Objects.equals(this.status, dposReportState.status) &&
        Objects.equals(this.info, dposReportState.info) &&
        Objects.equals(this.duration, dposReportState.duration) &&
        Objects.equals(this.seqNo, dposReportState.seqNo) &&
        Objects.equals(this.progress, dposReportState.progress) &&
        Objects.equals(this.dposReportId, dposReportState.dposReportId);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects always give equal hash codes,
    // as HashMap and HashSet require.
    return Objects.hash(id, isDeleted, timestamp, creationTime, artifactAssetsContentLength, artifactAssetsCount, status, info, duration, seqNo, progress, dposReportId);
  }


  @Override
  public String toString() {
    // Builds one line per field. Every value passes through toIndentedString, so multi-line nested
    // values keep their indentation inside this block.
    String sb = "class DposReportStateDto {\n" +
      "    id: " + toIndentedString(id) + "\n" +
      "    isDeleted: " + toIndentedString(isDeleted) + "\n" +
      "    timestamp: " + toIndentedString(timestamp) + "\n" +
      "    creationTime: " + toIndentedString(creationTime) + "\n" +
      "    artifactAssetsContentLength: " + toIndentedString(artifactAssetsContentLength) + "\n" +
      "    artifactAssetsCount: " + toIndentedString(artifactAssetsCount) + "\n" +
      "    status: " + toIndentedString(status) + "\n" +
      "    info: " + toIndentedString(info) + "\n" +
      "    duration: " + toIndentedString(duration) + "\n" +
      "    seqNo: " + toIndentedString(seqNo) + "\n" +
      "    progress: " + toIndentedString(progress) + "\n" +
      "    dposReportId: " + toIndentedString(dposReportId) + "\n" +
      "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing on toString.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline. For example, a nested value printing as "class X {\n
    // a: 1\n}" becomes "class X {\n        a: 1\n    }", so it lines up under its field name.
    return o.toString().replace("\n", "\n    ");
  }

}
