/*
 * Holds one job record as a plain data object that Gson turns to and from JSON, keyed by the names
 * in the public string constants. Every field is a boxed or reference type with no initializer, so
 * each one stays null until a setter, a fluent method or Gson fills it. Each property can be
 * written in two ways: a fluent method that returns this, so calls can be chained, or a void
 * bean-style setter. equals, hashCode and toString each cover the same set of fields, and toString
 * uses toIndentedString to indent nested values.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * Dpos job data transfer object
 */
public class DposJobDto   {
  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
  @SerializedName(SERIALIZED_NAME_CREATION_TIME)
  private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID = "dposProcessingBackendRefId";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID)
  private UUID dposProcessingBackendRefId;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET = "dposProcessingBackendTarget";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET)
  private EntityReferenceTarget dposProcessingBackendTarget;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW = "dposProcessingCorsAllow";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW)
  private String dposProcessingCorsAllow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW = "dposProcessingCorsDisallow";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW)
  private String dposProcessingCorsDisallow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_MODE = "dposProcessingMode";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_MODE)
  private DposProcessingMode dposProcessingMode;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION = "dposProcessingTiltCompensation";
  /**
   * Boolean is boxed, so a JSON object without this key leaves it null rather than false. Callers
   * that unbox the getter's result, as in if (dto.getDposProcessingTiltCompensation()), throw
   * NullPointerException in that case. The same applies to every Boolean, Long and Integer field
   * here.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION)
  private Boolean dposProcessingTiltCompensation;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING = "dposProcessingUpSampling";
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING)
  private Boolean dposProcessingUpSampling;

  public static final String SERIALIZED_NAME_ID = "id";
  /**
   * Long rather than long, so an id that was never sent stays null and is not read as 0.
   */
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
  @SerializedName(SERIALIZED_NAME_IS_DELETED)
  private Boolean isDeleted;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_NOTIFY_SEND_ALERT = "notifySendAlert";
  @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_ALERT)
  private Boolean notifySendAlert;

  public static final String SERIALIZED_NAME_NOTIFY_SEND_EMAIL = "notifySendEmail";
  @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_EMAIL)
  private Boolean notifySendEmail;

  public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
  @SerializedName(SERIALIZED_NAME_OWNER_USER_ID)
  private Long ownerUserId;

  public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
  @SerializedName(SERIALIZED_NAME_PROJECT_ID)
  private Long projectId;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH = "stateArtifactAssetsContentLength";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH)
  private Long stateArtifactAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT = "stateArtifactAssetsCount";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT)
  private Long stateArtifactAssetsCount;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_MASK = "stateArtifactAssetsMask";
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_MASK)
  private DposArtifactAssetType stateArtifactAssetsMask;

  public static final String SERIALIZED_NAME_STATE_DURATION = "stateDuration";
  @SerializedName(SERIALIZED_NAME_STATE_DURATION)
  private Long stateDuration;

  public static final String SERIALIZED_NAME_STATE_INFO = "stateInfo";
  @SerializedName(SERIALIZED_NAME_STATE_INFO)
  private String stateInfo;

  public static final String SERIALIZED_NAME_STATE_PROGRESS = "stateProgress";
  @SerializedName(SERIALIZED_NAME_STATE_PROGRESS)
  private Integer stateProgress;

  public static final String SERIALIZED_NAME_STATE_SEQ_NO = "stateSeqNo";
  @SerializedName(SERIALIZED_NAME_STATE_SEQ_NO)
  private Integer stateSeqNo;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH = "stateSourceAssetsContentLength";
  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH)
  private Long stateSourceAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";
  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT)
  private Long stateSourceAssetsCount;

  public static final String SERIALIZED_NAME_STATE_STATUS = "stateStatus";
  /**
   * Gson handles this enum through the adapter declared on DposJobExecutionStatus, so it is
   * written as a bare integer code, for example 4 for Success, and not as the constant's name.
   */
  @SerializedName(SERIALIZED_NAME_STATE_STATUS)
  private DposJobExecutionStatus stateStatus;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  @SerializedName(SERIALIZED_NAME_TIMESTAMP)
  private OffsetDateTime timestamp;

  /**
   * Fluent form of setCreationTime. It stores the value and returns this, so calls chain, as in
   * new DposJobDto().name("x").projectId(5L).creationTime(t). Gson fills fields by reflection and
   * calls neither this method nor the setter, so logic added here would not run on deserialized
   * objects.
   */
  public DposJobDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

  @Nullable
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  /**
   * Void bean-style setter. It assigns the same field as the fluent method above and differs only
   * in not returning this.
   */
  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }

  public DposJobDto dposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
    return this;
  }

  @Nullable
  public UUID getDposProcessingBackendRefId() {
    return dposProcessingBackendRefId;
  }

  public void setDposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
  }

  public DposJobDto dposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
    return this;
  }

  @Nullable
  public EntityReferenceTarget getDposProcessingBackendTarget() {
    return dposProcessingBackendTarget;
  }

  public void setDposProcessingBackendTarget(EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
  }

  public DposJobDto dposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
    return this;
  }

  @Nullable
  public String getDposProcessingCorsAllow() {
    return dposProcessingCorsAllow;
  }

  public void setDposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
  }

  public DposJobDto dposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
    return this;
  }

  @Nullable
  public String getDposProcessingCorsDisallow() {
    return dposProcessingCorsDisallow;
  }

  public void setDposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
  }

  public DposJobDto dposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
    return this;
  }

  @Nullable
  public DposProcessingMode getDposProcessingMode() {
    return dposProcessingMode;
  }

  public void setDposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
  }

  public DposJobDto dposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
    return this;
  }

  @Nullable
  public Boolean getDposProcessingTiltCompensation() {
    return dposProcessingTiltCompensation;
  }

  public void setDposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
  }

  public DposJobDto dposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
    return this;
  }

  @Nullable
  public Boolean getDposProcessingUpSampling() {
    return dposProcessingUpSampling;
  }

  public void setDposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
  }

  /**
   * Value equality across every field. A copy of a DTO equals the original only while all of its
   * fields match.
   */
  @Override
  public boolean equals(Object o) {
    // Identity shortcut. An object equals itself without any field being compared.
    if (this == o) {
      return true;
    }
    // The exact-class test, rather than instanceof, means an instance of a subclass never equals a
    // plain DposJobDto, even when every field matches. null is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobDto dposJobDto = (DposJobDto) o;
    // Objects.equals treats two nulls as equal. For example, two DTOs with id 5 and everything
    // else unset are equal, but they stop being equal once either gets name "a". The fields appear
    // in a different order than their declarations, but order does not affect the result. Any
    // field added to the class must be added here and in hashCode together, or equal objects could
    // end up with different hash codes.
    return Objects.equals(id, dposJobDto.id) && Objects.equals(isDeleted, dposJobDto.isDeleted) && Objects.equals(timestamp, dposJobDto.timestamp) && Objects.equals(creationTime, dposJobDto.creationTime) && Objects.equals(name, dposJobDto.name) && Objects.equals(refId, dposJobDto.refId) && Objects.equals(dposProcessingCorsAllow, dposJobDto.dposProcessingCorsAllow) && Objects.equals(dposProcessingCorsDisallow, dposJobDto.dposProcessingCorsDisallow) && Objects.equals(dposProcessingBackendTarget, dposJobDto.dposProcessingBackendTarget) && Objects.equals(dposProcessingBackendRefId, dposJobDto.dposProcessingBackendRefId) && Objects.equals(dposProcessingMode, dposJobDto.dposProcessingMode) && Objects.equals(dposProcessingUpSampling, dposJobDto.dposProcessingUpSampling) && Objects.equals(dposProcessingTiltCompensation, dposJobDto.dposProcessingTiltCompensation) && Objects.equals(notifySendEmail, dposJobDto.notifySendEmail) && Objects.equals(notifySendAlert, dposJobDto.notifySendAlert) && Objects.equals(stateSourceAssetsContentLength, dposJobDto.stateSourceAssetsContentLength) && Objects.equals(stateSourceAssetsCount, dposJobDto.stateSourceAssetsCount) && Objects.equals(stateArtifactAssetsContentLength, dposJobDto.stateArtifactAssetsContentLength) && Objects.equals(stateArtifactAssetsCount, dposJobDto.stateArtifactAssetsCount) && Objects.equals(stateStatus, dposJobDto.stateStatus) && Objects.equals(stateInfo, dposJobDto.stateInfo) && Objects.equals(stateDuration, dposJobDto.stateDuration) && Objects.equals(stateSeqNo, dposJobDto.stateSeqNo) && Objects.equals(stateProgress, dposJobDto.stateProgress) && Objects.equals(stateArtifactAssetsMask, dposJobDto.stateArtifactAssetsMask) && Objects.equals(projectId, dposJobDto.projectId) && Objects.equals(ownerUserId, dposJobDto.ownerUserId);
  }

  /**
   * Chainable form of setId. Like the other fluent methods, it replaces the value even when passed
   * null, which clears the field.
   */
  public DposJobDto id(Long id) {
    this.id = id;
    return this;
  }

  @Nullable
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  /**
   * isDeleted takes part in equals and hashCode. Two otherwise identical records differ when one
   * is flagged deleted and the other is not, or when one has it null.
   */
  public DposJobDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

  @Nullable
  public Boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public DposJobDto name(String name) {
    this.name = name;
    return this;
  }

  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public DposJobDto notifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
    return this;
  }

  @Nullable
  public Boolean getNotifySendAlert() {
    return notifySendAlert;
  }

  public void setNotifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
  }

  public DposJobDto notifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
    return this;
  }

  @Nullable
  public Boolean getNotifySendEmail() {
    return notifySendEmail;
  }

  public void setNotifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
  }

  public DposJobDto ownerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
    return this;
  }

  @Nullable
  public Long getOwnerUserId() {
    return ownerUserId;
  }

  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }

  public DposJobDto projectId(Long projectId) {
    this.projectId = projectId;
    return this;
  }

  @Nullable
  public Long getProjectId() {
    return projectId;
  }

  public void setProjectId(Long projectId) {
    this.projectId = projectId;
  }

  /**
   * refId is a UUID, while id and projectId are Longs. Both identifier kinds are compared
   * separately in equals.
   */
  public DposJobDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

  @Nullable
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  public DposJobDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    return this;
  }

  @Nullable
  public Long getStateArtifactAssetsContentLength() {
    return stateArtifactAssetsContentLength;
  }

  public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
  }

  public DposJobDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    return this;
  }

  @Nullable
  public Long getStateArtifactAssetsCount() {
    return stateArtifactAssetsCount;
  }

  public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
  }

  /**
   * The mask is stored as a single DposArtifactAssetType value and is compared in equals like any
   * other field.
   */
  public DposJobDto stateArtifactAssetsMask(DposArtifactAssetType stateArtifactAssetsMask) {
    this.stateArtifactAssetsMask = stateArtifactAssetsMask;
    return this;
  }

  @Nullable
  public DposArtifactAssetType getStateArtifactAssetsMask() {
    return stateArtifactAssetsMask;
  }

  public void setStateArtifactAssetsMask(DposArtifactAssetType stateArtifactAssetsMask) {
    this.stateArtifactAssetsMask = stateArtifactAssetsMask;
  }

  public DposJobDto stateDuration(Long stateDuration) {
    this.stateDuration = stateDuration;
    return this;
  }

  @Nullable
  public Long getStateDuration() {
    return stateDuration;
  }

  public void setStateDuration(Long stateDuration) {
    this.stateDuration = stateDuration;
  }

  public DposJobDto stateInfo(String stateInfo) {
    this.stateInfo = stateInfo;
    return this;
  }

  @Nullable
  public String getStateInfo() {
    return stateInfo;
  }

  public void setStateInfo(String stateInfo) {
    this.stateInfo = stateInfo;
  }

  public DposJobDto stateProgress(Integer stateProgress) {
    this.stateProgress = stateProgress;
    return this;
  }

  @Nullable
  public Integer getStateProgress() {
    return stateProgress;
  }

  public void setStateProgress(Integer stateProgress) {
    this.stateProgress = stateProgress;
  }

  public DposJobDto stateSeqNo(Integer stateSeqNo) {
    this.stateSeqNo = stateSeqNo;
    return this;
  }

  @Nullable
  public Integer getStateSeqNo() {
    return stateSeqNo;
  }

  public void setStateSeqNo(Integer stateSeqNo) {
    this.stateSeqNo = stateSeqNo;
  }

  public DposJobDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
    return this;
  }

  @Nullable
  public Long getStateSourceAssetsContentLength() {
    return stateSourceAssetsContentLength;
  }

  public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
  }

  public DposJobDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
    return this;
  }

  @Nullable
  public Long getStateSourceAssetsCount() {
    return stateSourceAssetsCount;
  }

  public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
  }

  /**
   * Takes the enum constant itself. The integer code is only produced when Gson writes the object.
   */
  public DposJobDto stateStatus(DposJobExecutionStatus stateStatus) {
    this.stateStatus = stateStatus;
    return this;
  }

  @Nullable
  public DposJobExecutionStatus getStateStatus() {
    return stateStatus;
  }

  public void setStateStatus(DposJobExecutionStatus stateStatus) {
    this.stateStatus = stateStatus;
  }

  /**
   * timestamp is stored independently of creationTime. Setting one does not touch the other, and
   * equals compares them separately.
   */
  public DposJobDto timestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  @Nullable
  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
  }


  /**
   * Hashes the same fields as equals, in the same order, so objects that are equal always produce
   * the same hash, which HashMap and HashSet rely on. Objects.hash accepts null elements, so an
   * all-null DTO still hashes without error. Because every field takes part, changing any field
   * after the object is placed in a hash-based collection leaves it in the wrong bucket.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, dposProcessingCorsAllow, dposProcessingCorsDisallow, dposProcessingBackendTarget, dposProcessingBackendRefId, dposProcessingMode, dposProcessingUpSampling, dposProcessingTiltCompensation, notifySendEmail, notifySendAlert, stateSourceAssetsContentLength, stateSourceAssetsCount, stateArtifactAssetsContentLength, stateArtifactAssetsCount, stateStatus, stateInfo, stateDuration, stateSeqNo, stateProgress, stateArtifactAssetsMask, projectId, ownerUserId);
  }

  @Override
  public String toString() {
    // Builds a multi-line dump with one "    name: value" line per field, in the same order as
    // equals. A DTO with id 5 and stateStatus Success prints "    id: 5" and "    stateStatus: 4",
    // because the enum's toString returns its integer code.
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    isDeleted: ").append(toIndentedString(isDeleted)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    dposProcessingCorsAllow: ").append(toIndentedString(dposProcessingCorsAllow)).append("\n");
    sb.append("    dposProcessingCorsDisallow: ").append(toIndentedString(dposProcessingCorsDisallow)).append("\n");
    // The target is a nested object, so it goes through toIndentedString, which keeps its own line
    // breaks aligned under this block.
    sb.append("    dposProcessingBackendTarget: ").append(toIndentedString(dposProcessingBackendTarget)).append("\n");
    sb.append("    dposProcessingBackendRefId: ").append(toIndentedString(dposProcessingBackendRefId)).append("\n");
    sb.append("    dposProcessingMode: ").append(toIndentedString(dposProcessingMode)).append("\n");
    sb.append("    dposProcessingUpSampling: ").append(toIndentedString(dposProcessingUpSampling)).append("\n");
    sb.append("    dposProcessingTiltCompensation: ").append(toIndentedString(dposProcessingTiltCompensation)).append("\n");
    sb.append("    notifySendEmail: ").append(toIndentedString(notifySendEmail)).append("\n");
    sb.append("    notifySendAlert: ").append(toIndentedString(notifySendAlert)).append("\n");
    sb.append("    stateSourceAssetsContentLength: ").append(toIndentedString(stateSourceAssetsContentLength)).append("\n");
    sb.append("    stateSourceAssetsCount: ").append(toIndentedString(stateSourceAssetsCount)).append("\n");
    sb.append("    stateArtifactAssetsContentLength: ").append(toIndentedString(stateArtifactAssetsContentLength)).append("\n");
    sb.append("    stateArtifactAssetsCount: ").append(toIndentedString(stateArtifactAssetsCount)).append("\n");
    sb.append("    stateStatus: ").append(toIndentedString(stateStatus)).append("\n");
    sb.append("    stateInfo: ").append(toIndentedString(stateInfo)).append("\n");
    sb.append("    stateDuration: ").append(toIndentedString(stateDuration)).append("\n");
    sb.append("    stateSeqNo: ").append(toIndentedString(stateSeqNo)).append("\n");
    sb.append("    stateProgress: ").append(toIndentedString(stateProgress)).append("\n");
    sb.append("    stateArtifactAssetsMask: ").append(toIndentedString(stateArtifactAssetsMask)).append("\n");
    sb.append("    projectId: ").append(toIndentedString(projectId)).append("\n");
    sb.append("    ownerUserId: ").append(toIndentedString(ownerUserId)).append("\n");
    // The closing brace is appended without a trailing newline, so an enclosing toString can add
    // its own line break or indentation after it.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the four letters null, so the output does not show whether the field
    // was never set or was explicitly cleared.
    if (o == null) {
      return "null";
    }
    // Indentation is added after every embedded newline but not before the first line, which
    // already follows "name: ". For example, a nested value whose toString is "class X {\n    a:
    // 1\n}" becomes "class X {\n        a: 1\n    }". Its body is then indented one level deeper
    // than this object's fields.
    return o.toString().replace("\n", "\n    ");
  }

}
