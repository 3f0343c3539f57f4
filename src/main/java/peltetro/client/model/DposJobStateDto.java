/*
 * Records a snapshot of a processing job's state: counts and total content lengths for source and
 * artifact assets, an execution status, free-text info, a duration, a sequence number, a progress
 * value and an artifact asset mask. Each of these is bound to a JSON key by Gson's SerializedName.
 * Every field is a boxed number or an object reference, so any of them can be null for a value
 * that was not set, and nothing here checks or defaults them. Each value has a fluent setter
 * returning this, plus a getter and setter. equals, hashCode and toString cover all eleven fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Represents job state information.
 */
public class DposJobStateDto   {
  /**
   * Long rather than long, so an unset id stays null instead of reading as 0. Unboxing a null
   * getter result into a primitive throws NullPointerException.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  /**
   * Lengths and counts are separate fields, and nothing here derives one from another, so each has
   * to be set on its own.
   */
  public static final String SERIALIZED_NAME_SOURCE_ASSETS_CONTENT_LENGTH = "sourceAssetsContentLength";
  @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_CONTENT_LENGTH)
  private Long sourceAssetsContentLength;

  public static final String SERIALIZED_NAME_SOURCE_ASSETS_COUNT = "sourceAssetsCount";
  @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_COUNT)
  private Long sourceAssetsCount;

  public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_CONTENT_LENGTH = "artifactAssetsContentLength";
  @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_CONTENT_LENGTH)
  private Long artifactAssetsContentLength;

  public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_COUNT = "artifactAssetsCount";
  @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_COUNT)
  private Long artifactAssetsCount;

  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  private DposJobExecutionStatus status;

  public static final String SERIALIZED_NAME_INFO = "info";
  @SerializedName(SERIALIZED_NAME_INFO)
  private String info;

  public static final String SERIALIZED_NAME_DURATION = "duration";
  @SerializedName(SERIALIZED_NAME_DURATION)
  private Long duration;

  /**
   * seqNo and progress are Integer, unlike the Long counters above. No range is enforced, so any
   * int value, including negative ones, is accepted.
   */
  public static final String SERIALIZED_NAME_SEQ_NO = "seqNo";
  @SerializedName(SERIALIZED_NAME_SEQ_NO)
  private Integer seqNo;

  public static final String SERIALIZED_NAME_PROGRESS = "progress";
  @SerializedName(SERIALIZED_NAME_PROGRESS)
  private Integer progress;

  /**
   * Holds one DposArtifactAssetType value, which equals and hashCode compare through that type's
   * own equals and hashCode like any other field.
   */
  public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_MASK = "artifactAssetsMask";
  @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_MASK)
  private DposArtifactAssetType artifactAssetsMask;

  /**
   * Fluent setter for chaining, for example new DposJobStateDto().id(7L).progress(50).seqNo(3).
   * Calling it again overwrites the earlier value.
   */
  public DposJobStateDto id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Gets or sets ID.
   * @return id
  **/
  @Nullable
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }


  public DposJobStateDto sourceAssetsContentLength(Long sourceAssetsContentLength) {
    this.sourceAssetsContentLength = sourceAssetsContentLength;
    return this;
  }

   /**
   * Gets or sets summary content length of the source assets.
   * @return sourceAssetsContentLength
  **/
  @Nullable
  public Long getSourceAssetsContentLength() {
    return sourceAssetsContentLength;
  }

  public void setSourceAssetsContentLength(Long sourceAssetsContentLength) {
    this.sourceAssetsContentLength = sourceAssetsContentLength;
  }


  public DposJobStateDto sourceAssetsCount(Long sourceAssetsCount) {
    this.sourceAssetsCount = sourceAssetsCount;
    return this;
  }

   /**
   * Gets or sets number of the source assets.
   * @return sourceAssetsCount
  **/
  @Nullable
  public Long getSourceAssetsCount() {
    return sourceAssetsCount;
  }

  public void setSourceAssetsCount(Long sourceAssetsCount) {
    this.sourceAssetsCount = sourceAssetsCount;
  }


  public DposJobStateDto artifactAssetsContentLength(Long artifactAssetsContentLength) {
    this.artifactAssetsContentLength = artifactAssetsContentLength;
    return this;
  }

   /**
   * Gets or sets summary content length of the resulting artifact assets.
   * @return artifactAssetsContentLength
  **/
  @Nullable
  public Long getArtifactAssetsContentLength() {
    return artifactAssetsContentLength;
  }

  public void setArtifactAssetsContentLength(Long artifactAssetsContentLength) {
    this.artifactAssetsContentLength = artifactAssetsContentLength;
  }


  public DposJobStateDto artifactAssetsCount(Long artifactAssetsCount) {
    this.artifactAssetsCount = artifactAssetsCount;
    return this;
  }

   /**
   * Gets or sets number of the resulting artifact assets.
   * @return artifactAssetsCount
  **/
  @Nullable
  public Long getArtifactAssetsCount() {
    return artifactAssetsCount;
  }

  public void setArtifactAssetsCount(Long artifactAssetsCount) {
    this.artifactAssetsCount = artifactAssetsCount;
  }


  public DposJobStateDto status(DposJobExecutionStatus status) {
    this.status = status;
    return this;
  }

   /**
   * Gets or sets current job execution status.
   * @return status
  **/
  @Nullable
  public DposJobExecutionStatus getStatus() {
    return status;
  }

  public void setStatus(DposJobExecutionStatus status) {
    this.status = status;
  }


  public DposJobStateDto info(String info) {
    this.info = info;
    return this;
  }

   /**
   * Gets or sets additional info about currently processing state.
   * @return info
  **/
  @Nullable
  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }


  /**
   * The duration is stored, compared and printed exactly as given, with no conversion.
   */
  public DposJobStateDto duration(Long duration) {
    this.duration = duration;
    return this;
  }

   /**
   * Gets or sets processing duration.
   * @return duration
  **/
  @Nullable
  public Long getDuration() {
    return duration;
  }

  public void setDuration(Long duration) {
    this.duration = duration;
  }


  public DposJobStateDto seqNo(Integer seqNo) {
    this.seqNo = seqNo;
    return this;
  }

   /**
   * Gets or sets last job state update sequential order number.
   * @return seqNo
  **/
  @Nullable
  public Integer getSeqNo() {
    return seqNo;
  }

  public void setSeqNo(Integer seqNo) {
    this.seqNo = seqNo;
  }


  /**
   * No clamping or bounds check is done, so a value such as 150 or -1 is stored and serialised
   * unchanged.
   */
  public DposJobStateDto progress(Integer progress) {
    this.progress = progress;
    return this;
  }

   /**
   * Gets or sets job processing progress.
   * @return progress
  **/
  @Nullable
  public Integer getProgress() {
    return progress;
  }

  public void setProgress(Integer progress) {
    this.progress = progress;
  }


  public DposJobStateDto artifactAssetsMask(DposArtifactAssetType artifactAssetsMask) {
    this.artifactAssetsMask = artifactAssetsMask;
    return this;
  }

   /**
   * Gets or sets artifact assets mask.
   * @return artifactAssetsMask
  **/
  @Nullable
  public DposArtifactAssetType getArtifactAssetsMask() {
    return artifactAssetsMask;
  }

  public void setArtifactAssetsMask(DposArtifactAssetType artifactAssetsMask) {
    this.artifactAssetsMask = artifactAssetsMask;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // The same-instance shortcut skips comparing all eleven fields one by one.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobStateDto dposJobStateDto = (DposJobStateDto) o;
    // Objects.equals compares boxed numbers by value, not identity. Two ids of 1000L held in
    // separate Long objects are equal here, even though == on them would be false, because 1000
    // lies outside the small range of cached Long values.
    return Objects.equals(this.id, dposJobStateDto.id) &&
        Objects.equals(this.sourceAssetsContentLength, dposJobStateDto.sourceAssetsContentLength) &&
        Objects.equals(this.sourceAssetsCount, dposJobStateDto.sourceAssetsCount) &&
        Objects.equals(this.artifactAssetsContentLength, dposJobStateDto.artifactAssetsContentLength) &&
        Objects.equals(this.artifactAssetsCount, dposJobStateDto.artifactAssetsCount) &&
        Objects.equals(this.status, dposJobStateDto.status) &&
        Objects.equals(this.info, dposJobStateDto.info) &&
        Objects.equals(this.duration, dposJobStateDto.duration) &&
        Objects.equals(this.seqNo, dposJobStateDto.seqNo) &&
        Objects.equals(this.progress, dposJobStateDto.progress) &&
        Objects.equals(this.artifactAssetsMask, dposJobStateDto.artifactAssetsMask);
  }

  @Override
  public int hashCode() {
    // Objects.hash puts these eleven fields into an array and folds them as 31 times the running
    // result plus each field's hash, with null counting as 0. The int arithmetic wraps on
    // overflow.
    return Objects.hash(id, sourceAssetsContentLength, sourceAssetsCount, artifactAssetsContentLength, artifactAssetsCount, status, info, duration, seqNo, progress, artifactAssetsMask);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobStateDto {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    sourceAssetsContentLength: ").append(toIndentedString(sourceAssetsContentLength)).append("\n");
    sb.append("    sourceAssetsCount: ").append(toIndentedString(sourceAssetsCount)).append("\n");
    sb.append("    artifactAssetsContentLength: ").append(toIndentedString(artifactAssetsContentLength)).append("\n");
    sb.append("    artifactAssetsCount: ").append(toIndentedString(artifactAssetsCount)).append("\n");
    // status prints through its own toString, and a null status prints as the word null rather
    // than being left out.
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    // info is free text and may contain newlines. Each following line is indented four spaces so
    // it stays inside this object's block; for example, "a\nb" prints as "a\n    b".
    sb.append("    info: ").append(toIndentedString(info)).append("\n");
    sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
    sb.append("    seqNo: ").append(toIndentedString(seqNo)).append("\n");
    sb.append("    progress: ").append(toIndentedString(progress)).append("\n");
    sb.append("    artifactAssetsMask: ").append(toIndentedString(artifactAssetsMask)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // The null check comes first because calling toString on null would throw. Null values appear
    // as the text null.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
