/*
 * Holds one project record as a mutable Gson data object: each field is a nullable boxed value
 * bound to a JSON key through @SerializedName, and each key string is also published as a public
 * constant. Values go in through chainable methods that return the same instance, or through void
 * setters that do the same assignment, and come out through @Nullable getters that return the
 * stored reference. The three groups of accessors share only the private fields, so they can be
 * called in any order and none of them checks or converts a value. equals, hashCode and toString
 * all walk the same 37 fields in the same order, so two instances count as equal exactly when
 * every field matches under Objects.equals.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * Has no declared constructor, so the implicit no-argument one leaves all 37 fields null until a
 * setter, a chainable method or Gson fills them. Because every field is a wrapper or reference
 * type, null always means "no value" and stays distinct from false, 0 or an empty string.
 */
public class PlsProjectDto {
  /**
   * Each SERIALIZED_NAME_ constant is the exact JSON key for the field under it, and the
   * annotation reads that constant. Changing a constant's text therefore renames the key on the
   * wire for both reading and writing, and any other code that uses the constant follows the
   * change.
   */
  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID =
      "coordinateSystemLinkRefId";

  /**
   * Gson matches the incoming and outgoing key to this annotation and not to the Java field name,
   * so the field can be renamed without touching the JSON as long as the annotation keeps its
   * constant.
   */
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID)
  private UUID coordinateSystemLinkRefId;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET =
      "coordinateSystemLinkTarget";

  /**
   * Kept apart from coordinateSystemLinkRefId above, and nothing in this class keeps the two in
   * step: either one can be set, cleared or compared without the other.
   */
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET)
  private EntityReferenceTarget coordinateSystemLinkTarget;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID =
      "coordinateSystemLinkValid";

  /**
   * A Boolean rather than a boolean, so the field can take three states (true, false, or null when
   * the key is missing), and equals treats null and false as different values.
   */
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID)
  private Boolean coordinateSystemLinkValid;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID =
      "coordinateSystemSpcs83ZoneId";

  /**
   * Stored as plain text with no parsing or format check here, so any string, including an empty
   * one, is kept and compared character by character.
   */
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID)
  private String coordinateSystemSpcs83ZoneId;

  public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";

  @SerializedName(SERIALIZED_NAME_CREATION_TIME)
  private OffsetDateTime creationTime;

  public static final String SERIALIZED_NAME_CREATOR_USER_ID = "creatorUserId";

  @SerializedName(SERIALIZED_NAME_CREATOR_USER_ID)
  private Long creatorUserId;

  public static final String SERIALIZED_NAME_DELETER_USER_ID = "deleterUserId";

  /**
   * Nothing here links deleterUserId, deletionTime and isDeleted: each is set on its own, so a
   * record can carry a deletion time while isDeleted is false or null.
   */
  @SerializedName(SERIALIZED_NAME_DELETER_USER_ID)
  private Long deleterUserId;

  public static final String SERIALIZED_NAME_DELETION_TIME = "deletionTime";

  @SerializedName(SERIALIZED_NAME_DELETION_TIME)
  private OffsetDateTime deletionTime;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID =
      "dposProcessingBackendRefId";

  /**
   * Paired with dposProcessingBackendTarget below in the same way as the coordinate system link
   * fields, and likewise neither is checked against the other.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_REF_ID)
  private UUID dposProcessingBackendRefId;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET =
      "dposProcessingBackendTarget";

  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_BACKEND_TARGET)
  private EntityReferenceTarget dposProcessingBackendTarget;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW = "dposProcessingCorsAllow";

  /**
   * The allow and disallow values are each one String, and this class never splits, trims or
   * merges them; whatever text arrives is what is stored, compared and printed.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_ALLOW)
  private String dposProcessingCorsAllow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW =
      "dposProcessingCorsDisallow";

  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_CORS_DISALLOW)
  private String dposProcessingCorsDisallow;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_MODE = "dposProcessingMode";

  /**
   * An enum-typed field. When the JSON key is absent or set to null, the field stays null and
   * getDposProcessingMode returns null.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_MODE)
  private DposProcessingMode dposProcessingMode;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION =
      "dposProcessingTiltCompensation";

  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_TILT_COMPENSATION)
  private Boolean dposProcessingTiltCompensation;

  public static final String SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING =
      "dposProcessingUpSampling";

  @SerializedName(SERIALIZED_NAME_DPOS_PROCESSING_UP_SAMPLING)
  private Boolean dposProcessingUpSampling;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING =
      "dposReportFormatAngleFractionalRounding";

  /**
   * No range check is made, so a negative or very large digit count is stored as given. A value of
   * 3 is stored as the Integer 3, and it is equal to another DTO's 3 because Objects.equals uses
   * Integer.equals.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING)
  private Integer dposReportFormatAngleFractionalRounding;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS =
      "dposReportFormatAngleUnits";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS)
  private DposReportAngleUnits dposReportFormatAngleUnits;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING =
      "dposReportFormatDistanceFractionalRounding";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING)
  private Integer dposReportFormatDistanceFractionalRounding;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS =
      "dposReportFormatDistanceUnits";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS)
  private DposReportDistanceUnits dposReportFormatDistanceUnits;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT =
      "dposReportFormatDocumentFormat";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT)
  private DposReportDocumentFormat dposReportFormatDocumentFormat;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N = "dposReportFormatI18n";

  /**
   * Held as free text with no locale parsing here. The same holds for dposReportFormatTimezone
   * below, which is not checked against any zone list.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N)
  private String dposReportFormatI18n;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE =
      "dposReportFormatReportType";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE)
  private DposReportType dposReportFormatReportType;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE =
      "dposReportFormatTimeType";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE)
  private DposReportTimeType dposReportFormatTimeType;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE = "dposReportFormatTimezone";

  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE)
  private String dposReportFormatTimezone;

  public static final String SERIALIZED_NAME_ID = "id";

  /**
   * Boxed Long, so an unsaved record can carry null while a stored one carries a number. An id of
   * 0 is a real value and does not compare equal to null.
   */
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";

  /**
   * Named isDeleted, so the getter is getIsDeleted and the setter is setIsDeleted. The JSON key is
   * also "isDeleted", taken from the constant above and not from the getter name.
   */
  @SerializedName(SERIALIZED_NAME_IS_DELETED)
  private Boolean isDeleted;

  public static final String SERIALIZED_NAME_LAST_MODIFICATION_TIME = "lastModificationTime";

  @SerializedName(SERIALIZED_NAME_LAST_MODIFICATION_TIME)
  private OffsetDateTime lastModificationTime;

  public static final String SERIALIZED_NAME_LAST_MODIFIER_USER_ID = "lastModifierUserId";

  @SerializedName(SERIALIZED_NAME_LAST_MODIFIER_USER_ID)
  private Long lastModifierUserId;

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

  public static final String SERIALIZED_NAME_REF_ID = "refId";

  /**
   * A UUID kept alongside the numeric id. Both take part in equals, so two records with the same
   * id but different refId values are not equal.
   */
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH =
      "stateArtifactAssetsContentLength";

  /**
   * None of the four state counters is checked for being negative or for matching its partner
   * count; each Long is stored as supplied.
   */
  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH)
  private Long stateArtifactAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT =
      "stateArtifactAssetsCount";

  @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT)
  private Long stateArtifactAssetsCount;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH =
      "stateSourceAssetsContentLength";

  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH)
  private Long stateSourceAssetsContentLength;

  public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";

  @SerializedName(SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT)
  private Long stateSourceAssetsCount;

  /** Convert the given object to string with each line indented by 4 spaces (except the first line). */
  private String toIndentedString(Object o) {
    // A null field prints as the word null, so toString never calls toString on a null reference.
    if (o == null) {
      return "null";
    }

    // Pushes every line after the first four spaces to the right, so a nested object's own
    // multi-line toString stays aligned under its field name. For example, "class X {\n    a:
    // 1\n}" becomes "class X {\n        a: 1\n    }".
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Each chainable method assigns its field and returns this instead of a copy, so calls can be
   * strung together, as in new PlsProjectDto().id(5L).name("a"), and every call in the chain
   * changes the same object.
   */
  public PlsProjectDto coordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
    return this;
  }

  public PlsProjectDto coordinateSystemLinkTarget(
      EntityReferenceTarget coordinateSystemLinkTarget) {
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
    return this;
  }

  public PlsProjectDto coordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
    return this;
  }

  public PlsProjectDto coordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
    return this;
  }

  /**
   * The argument is stored as given with no null check, so passing null clears a value that was
   * set earlier.
   */
  public PlsProjectDto creationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
    return this;
  }

  public PlsProjectDto creatorUserId(Long creatorUserId) {
    this.creatorUserId = creatorUserId;
    return this;
  }

  public PlsProjectDto deleterUserId(Long deleterUserId) {
    this.deleterUserId = deleterUserId;
    return this;
  }

  public PlsProjectDto deletionTime(OffsetDateTime deletionTime) {
    this.deletionTime = deletionTime;
    return this;
  }

  public PlsProjectDto dposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
    return this;
  }

  public PlsProjectDto dposProcessingBackendTarget(
      EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
    return this;
  }

  public PlsProjectDto dposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
    return this;
  }

  public PlsProjectDto dposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
    return this;
  }

  /**
   * Passing null here is the only way to clear the mode through the chain. The enum type limits
   * non-null values to that enum's constants.
   */
  public PlsProjectDto dposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
    return this;
  }

  public PlsProjectDto dposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
    return this;
  }

  public PlsProjectDto dposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
    return this;
  }

  /**
   * Stores the digit count as it is; nothing here clamps it or compares it with
   * dposReportFormatDistanceFractionalRounding.
   */
  public PlsProjectDto dposReportFormatAngleFractionalRounding(
      Integer dposReportFormatAngleFractionalRounding) {
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
    return this;
  }

  public PlsProjectDto dposReportFormatAngleUnits(
      DposReportAngleUnits dposReportFormatAngleUnits) {
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
    return this;
  }

  public PlsProjectDto dposReportFormatDistanceFractionalRounding(
      Integer dposReportFormatDistanceFractionalRounding) {
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
    return this;
  }

  public PlsProjectDto dposReportFormatDistanceUnits(
      DposReportDistanceUnits dposReportFormatDistanceUnits) {
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
    return this;
  }

  public PlsProjectDto dposReportFormatDocumentFormat(
      DposReportDocumentFormat dposReportFormatDocumentFormat) {
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
    return this;
  }

  public PlsProjectDto dposReportFormatI18n(String dposReportFormatI18n) {
    this.dposReportFormatI18n = dposReportFormatI18n;
    return this;
  }

  public PlsProjectDto dposReportFormatReportType(
      DposReportType dposReportFormatReportType) {
    this.dposReportFormatReportType = dposReportFormatReportType;
    return this;
  }

  public PlsProjectDto dposReportFormatTimeType(
      DposReportTimeType dposReportFormatTimeType) {
    this.dposReportFormatTimeType = dposReportFormatTimeType;
    return this;
  }

  /**
   * Any string is accepted, and no zone lookup happens at this point.
   */
  public PlsProjectDto dposReportFormatTimezone(String dposReportFormatTimezone) {
    this.dposReportFormatTimezone = dposReportFormatTimezone;
    return this;
  }

  /** Return true if this PlsProjectDto object is equal to o. */
  @Override
  public boolean equals(Object o) {
    // A shortcut for the same reference, which also makes x.equals(x) true without walking the 37
    // fields.
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // PlsProjectDto, even when every field matches. A null argument returns false here.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlsProjectDto plsProjectDto = (PlsProjectDto) o;
    // Compares all 37 fields with Objects.equals, which counts two nulls as equal and otherwise
    // calls equals on the left value. The && chain stops at the first field that differs. Two
    // fresh instances with only id(5L) set are equal, and setting name("a") on just one of them
    // makes them unequal.
    return Objects.equals(this.id, plsProjectDto.id)
        && Objects.equals(this.creationTime, plsProjectDto.creationTime)
        && Objects.equals(this.creatorUserId, plsProjectDto.creatorUserId)
        && Objects.equals(this.lastModificationTime, plsProjectDto.lastModificationTime)
        && Objects.equals(this.lastModifierUserId, plsProjectDto.lastModifierUserId)
        && Objects.equals(this.isDeleted, plsProjectDto.isDeleted)
        && Objects.equals(this.deleterUserId, plsProjectDto.deleterUserId)
        && Objects.equals(this.deletionTime, plsProjectDto.deletionTime)
        && Objects.equals(this.name, plsProjectDto.name)
        && Objects.equals(this.refId, plsProjectDto.refId)
        && Objects.equals(this.stateSourceAssetsContentLength,
            plsProjectDto.stateSourceAssetsContentLength)
        && Objects.equals(this.stateSourceAssetsCount, plsProjectDto.stateSourceAssetsCount)
        && Objects.equals(this.stateArtifactAssetsContentLength,
            plsProjectDto.stateArtifactAssetsContentLength)
        && Objects.equals(this.stateArtifactAssetsCount, plsProjectDto.stateArtifactAssetsCount)
        && Objects.equals(this.dposProcessingCorsAllow, plsProjectDto.dposProcessingCorsAllow)
        && Objects.equals(this.dposProcessingCorsDisallow, plsProjectDto.dposProcessingCorsDisallow)
        && Objects.equals(this.dposProcessingBackendTarget,
            plsProjectDto.dposProcessingBackendTarget)
        && Objects.equals(this.dposProcessingBackendRefId,
          plsProjectDto.dposProcessingBackendRefId)
        && Objects.equals(this.dposProcessingMode, plsProjectDto.dposProcessingMode)
        && Objects.equals(this.dposProcessingUpSampling, plsProjectDto.dposProcessingUpSampling)
        && Objects.equals(this.dposProcessingTiltCompensation,
            plsProjectDto.dposProcessingTiltCompensation)
        && Objects.equals(this.notifySendEmail, plsProjectDto.notifySendEmail)
        && Objects.equals(this.notifySendAlert, plsProjectDto.notifySendAlert)
        && Objects.equals(this.dposReportFormatReportType,
            plsProjectDto.dposReportFormatReportType)
        && Objects.equals(this.dposReportFormatAngleUnits,
            plsProjectDto.dposReportFormatAngleUnits)
        && Objects.equals(this.dposReportFormatDistanceUnits,
            plsProjectDto.dposReportFormatDistanceUnits)
        && Objects.equals(this.dposReportFormatTimeType,
            plsProjectDto.dposReportFormatTimeType)
        && Objects.equals(this.dposReportFormatDocumentFormat,
            plsProjectDto.dposReportFormatDocumentFormat)
        && Objects.equals(this.dposReportFormatTimezone, plsProjectDto.dposReportFormatTimezone)
        && Objects.equals(this.dposReportFormatI18n, plsProjectDto.dposReportFormatI18n)
        && Objects.equals(this.dposReportFormatAngleFractionalRounding,
            plsProjectDto.dposReportFormatAngleFractionalRounding)
        && Objects.equals(this.dposReportFormatDistanceFractionalRounding,
            plsProjectDto.dposReportFormatDistanceFractionalRounding)
        && Objects.equals(this.coordinateSystemSpcs83ZoneId,
          plsProjectDto.coordinateSystemSpcs83ZoneId)
        && Objects.equals(this.coordinateSystemLinkValid,
          plsProjectDto.coordinateSystemLinkValid)
        && Objects.equals(this.coordinateSystemLinkTarget,
          plsProjectDto.coordinateSystemLinkTarget)
        && Objects.equals(this.coordinateSystemLinkRefId,
          plsProjectDto.coordinateSystemLinkRefId)
        && Objects.equals(this.ownerUserId, plsProjectDto.ownerUserId);
  }

  /** Coordinate system link. */
  @Nullable
  public UUID getCoordinateSystemLinkRefId() {
    // Each getter returns the stored reference with no copy or default value, so a caller must
    // handle null whenever the field was never set.
    return coordinateSystemLinkRefId;
  }

  /** Coordinate system link target info. */
  @Nullable
  public EntityReferenceTarget getCoordinateSystemLinkTarget() {
    return coordinateSystemLinkTarget;
  }

  /** Coordinate system link validity. */
  @Nullable
  public Boolean getCoordinateSystemLinkValid() {
    return coordinateSystemLinkValid;
  }

  /**
   * Returns the zone id text exactly as stored, or null if it was never set.
   */
  @Nullable
  public String getCoordinateSystemSpcs83ZoneId() {
    return coordinateSystemSpcs83ZoneId;
  }

  /** Creation time. */
  @Nullable
  public OffsetDateTime getCreationTime() {
    return creationTime;
  }

  /** Creator user ID. */
  @Nullable
  public Long getCreatorUserId() {
    return creatorUserId;
  }

  /** Deleter user ID. */
  @Nullable
  public Long getDeleterUserId() {
    return deleterUserId;
  }

  /** Deletion time. */
  @Nullable
  public OffsetDateTime getDeletionTime() {
    return deletionTime;
  }

  /** DPOS processing backend DposProcessingBackend instance reference. */
  @Nullable
  public UUID getDposProcessingBackendRefId() {
    return dposProcessingBackendRefId;
  }

  /** DPOS processing backend target. */
  @Nullable
  public EntityReferenceTarget getDposProcessingBackendTarget() {
    return dposProcessingBackendTarget;
  }

  /** DPOS processing CORS allow list. */
  @Nullable
  public String getDposProcessingCorsAllow() {
    return dposProcessingCorsAllow;
  }

  /** DPOS processing CORS disallow list. */
  @Nullable
  public String getDposProcessingCorsDisallow() {
    return dposProcessingCorsDisallow;
  }

  /**
   * Returns null when no mode was set or the JSON held no value for this key.
   */
  @Nullable
  public DposProcessingMode getDposProcessingMode() {
    return dposProcessingMode;
  }

  /** DPOS processing tilt compensation. */
  @Nullable
  public Boolean getDposProcessingTiltCompensation() {
    return dposProcessingTiltCompensation;
  }

  /** DPOS processing dynamic up sampling. */
  @Nullable
  public Boolean getDposProcessingUpSampling() {
    return dposProcessingUpSampling;
  }

  /** Number of fractional digits to use for presentation of report angle units. */
  @Nullable
  public Integer getDposReportFormatAngleFractionalRounding() {
    return dposReportFormatAngleFractionalRounding;
  }

  /**
   * Like the other report format getters below, this returns the stored value and applies no
   * fallback unit when the field is null.
   */
  @Nullable
  public DposReportAngleUnits getDposReportFormatAngleUnits() {
    return dposReportFormatAngleUnits;
  }

  /** Number of fractional digits to use for presentation of report distance units. */
  @Nullable
  public Integer getDposReportFormatDistanceFractionalRounding() {
    return dposReportFormatDistanceFractionalRounding;
  }

  /**
   * Returns the stored distance unit, or null if none was set.
   */
  @Nullable
  public DposReportDistanceUnits getDposReportFormatDistanceUnits() {
    return dposReportFormatDistanceUnits;
  }

  /**
   * Returns the stored document format, or null if none was set.
   */
  @Nullable
  public DposReportDocumentFormat getDposReportFormatDocumentFormat() {
    return dposReportFormatDocumentFormat;
  }

  /** ISO i18n for presentation of text attributes. */
  @Nullable
  public String getDposReportFormatI18n() {
    return dposReportFormatI18n;
  }

  /**
   * Returns the stored report type, or null if none was set.
   */
  @Nullable
  public DposReportType getDposReportFormatReportType() {
    return dposReportFormatReportType;
  }

  /**
   * Returns the stored time type, or null if none was set.
   */
  @Nullable
  public DposReportTimeType getDposReportFormatTimeType() {
    return dposReportFormatTimeType;
  }

  /**
   * Returns the timezone string as stored; the text is not checked against any zone list.
   */
  @Nullable
  public String getDposReportFormatTimezone() {
    return dposReportFormatTimezone;
  }

  /** The ID of this entity. */
  @Nullable
  public Long getId() {
    return id;
  }

  /** True, if this object is soft-deleted. */
  @Nullable
  public Boolean getIsDeleted() {
    // The get prefix is added to the field name isDeleted, which gives getIsDeleted rather than
    // isDeleted. The name isDeleted is already taken by the chainable setter.
    return isDeleted;
  }

  /** Last modification time. */
  @Nullable
  public OffsetDateTime getLastModificationTime() {
    return lastModificationTime;
  }

  /** Last modifier user ID. */
  @Nullable
  public Long getLastModifierUserId() {
    return lastModifierUserId;
  }

  /** Entity's human-readable name. */
  @Nullable
  public String getName() {
    return name;
  }

  /** Send notifications via alerts when true. */
  @Nullable
  public Boolean getNotifySendAlert() {
    return notifySendAlert;
  }

  /** Send notifications via email when true. */
  @Nullable
  public Boolean getNotifySendEmail() {
    return notifySendEmail;
  }

  /** Owner user ID. */
  @Nullable
  public Long getOwnerUserId() {
    return ownerUserId;
  }

  /** Reference ID. */
  @Nullable
  public UUID getRefId() {
    return refId;
  }

  /** Artifact assets content length in bytes. */
  @Nullable
  public Long getStateArtifactAssetsContentLength() {
    // A byte count stored as Long, and nothing caps it. No unit conversion happens here or in the
    // matching setter.
    return stateArtifactAssetsContentLength;
  }

  /** Artifact assets count. */
  @Nullable
  public Long getStateArtifactAssetsCount() {
    return stateArtifactAssetsCount;
  }

  /** Source assets content length in bytes. */
  @Nullable
  public Long getStateSourceAssetsContentLength() {
    return stateSourceAssetsContentLength;
  }

  /** Source assets count. */
  @Nullable
  public Long getStateSourceAssetsCount() {
    return stateSourceAssetsCount;
  }

  /**
   * Hashes the same 37 fields as equals, so equal instances always give equal hash codes.
   */
  @Override
  public int hashCode() {
    // Objects.hash packs the fields into an array and runs Arrays.hashCode, which counts a null
    // element as 0. The result changes whenever any field is set, so an instance used as a HashMap
    // key or HashSet element must not be changed while it is stored there, or lookups will miss
    // it.
    return Objects.hash(id, creationTime, creatorUserId, lastModificationTime, lastModifierUserId,
        isDeleted, deleterUserId, deletionTime, name, refId, stateSourceAssetsContentLength,
        stateSourceAssetsCount, stateArtifactAssetsContentLength, stateArtifactAssetsCount,
        dposProcessingCorsAllow, dposProcessingCorsDisallow, dposProcessingBackendTarget,
        dposProcessingBackendRefId, dposProcessingMode, dposProcessingUpSampling,
        dposProcessingTiltCompensation, notifySendEmail, notifySendAlert,
        dposReportFormatReportType, dposReportFormatAngleUnits,
        dposReportFormatDistanceUnits, dposReportFormatTimeType, dposReportFormatDocumentFormat,
        dposReportFormatTimezone, dposReportFormatI18n, dposReportFormatAngleFractionalRounding,
        dposReportFormatDistanceFractionalRounding, coordinateSystemSpcs83ZoneId,
        coordinateSystemLinkValid, coordinateSystemLinkTarget,
        coordinateSystemLinkRefId, ownerUserId);
  }

  /**
   * Sets the same field as setId and returns this, so a chain can set the id along with other
   * fields in one expression.
   */
  public PlsProjectDto id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * Only sets the flag: deleterUserId and deletionTime are left as they were.
   */
  public PlsProjectDto isDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
    return this;
  }

  public PlsProjectDto lastModificationTime(OffsetDateTime lastModificationTime) {
    this.lastModificationTime = lastModificationTime;
    return this;
  }

  public PlsProjectDto lastModifierUserId(Long lastModifierUserId) {
    this.lastModifierUserId = lastModifierUserId;
    return this;
  }

  public PlsProjectDto name(String name) {
    this.name = name;
    return this;
  }

  public PlsProjectDto notifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
    return this;
  }

  public PlsProjectDto notifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
    return this;
  }

  public PlsProjectDto ownerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
    return this;
  }

  public PlsProjectDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

  /**
   * The void setters make the same assignment as the chainable methods of the same name, just
   * without returning the instance. Calling either form sets the same single field, and the last
   * call wins.
   */
  public void setCoordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {
    this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
  }

  public void setCoordinateSystemLinkTarget(
      EntityReferenceTarget coordinateSystemLinkTarget) {
    this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
  }

  public void setCoordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {
    this.coordinateSystemLinkValid = coordinateSystemLinkValid;
  }

  public void setCoordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {
    this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
  }

  public void setCreationTime(OffsetDateTime creationTime) {
    this.creationTime = creationTime;
  }

  public void setCreatorUserId(Long creatorUserId) {
    this.creatorUserId = creatorUserId;
  }

  public void setDeleterUserId(Long deleterUserId) {
    this.deleterUserId = deleterUserId;
  }

  public void setDeletionTime(OffsetDateTime deletionTime) {
    this.deletionTime = deletionTime;
  }

  public void setDposProcessingBackendRefId(UUID dposProcessingBackendRefId) {
    this.dposProcessingBackendRefId = dposProcessingBackendRefId;
  }

  public void setDposProcessingBackendTarget(
      EntityReferenceTarget dposProcessingBackendTarget) {
    this.dposProcessingBackendTarget = dposProcessingBackendTarget;
  }

  public void setDposProcessingCorsAllow(String dposProcessingCorsAllow) {
    this.dposProcessingCorsAllow = dposProcessingCorsAllow;
  }

  public void setDposProcessingCorsDisallow(String dposProcessingCorsDisallow) {
    this.dposProcessingCorsDisallow = dposProcessingCorsDisallow;
  }

  public void setDposProcessingMode(DposProcessingMode dposProcessingMode) {
    this.dposProcessingMode = dposProcessingMode;
  }

  public void setDposProcessingTiltCompensation(Boolean dposProcessingTiltCompensation) {
    this.dposProcessingTiltCompensation = dposProcessingTiltCompensation;
  }

  public void setDposProcessingUpSampling(Boolean dposProcessingUpSampling) {
    this.dposProcessingUpSampling = dposProcessingUpSampling;
  }

  public void setDposReportFormatAngleFractionalRounding(
      Integer dposReportFormatAngleFractionalRounding) {
    this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
  }

  public void setDposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {
    this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
  }

  public void setDposReportFormatDistanceFractionalRounding(
      Integer dposReportFormatDistanceFractionalRounding) {
    this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
  }

  public void setDposReportFormatDistanceUnits(
      DposReportDistanceUnits dposReportFormatDistanceUnits) {
    this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
  }

  public void setDposReportFormatDocumentFormat(
      DposReportDocumentFormat dposReportFormatDocumentFormat) {
    this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
  }

  public void setDposReportFormatI18n(String dposReportFormatI18n) {
    this.dposReportFormatI18n = dposReportFormatI18n;
  }

  public void setDposReportFormatReportType(DposReportType dposReportFormatReportType) {
    this.dposReportFormatReportType = dposReportFormatReportType;
  }

  public void setDposReportFormatTimeType(
      DposReportTimeType dposReportFormatTimeType) {
    this.dposReportFormatTimeType = dposReportFormatTimeType;
  }

  public void setDposReportFormatTimezone(String dposReportFormatTimezone) {
    this.dposReportFormatTimezone = dposReportFormatTimezone;
  }

  /**
   * Takes a boxed Long, so null is accepted and clears the id.
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Sets only the flag and does not touch the other deletion fields.
   */
  public void setIsDeleted(Boolean isDeleted) {
    this.isDeleted = isDeleted;
  }

  public void setLastModificationTime(OffsetDateTime lastModificationTime) {
    this.lastModificationTime = lastModificationTime;
  }

  public void setLastModifierUserId(Long lastModifierUserId) {
    this.lastModifierUserId = lastModifierUserId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNotifySendAlert(Boolean notifySendAlert) {
    this.notifySendAlert = notifySendAlert;
  }

  public void setNotifySendEmail(Boolean notifySendEmail) {
    this.notifySendEmail = notifySendEmail;
  }

  public void setOwnerUserId(Long ownerUserId) {
    this.ownerUserId = ownerUserId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  /**
   * Stores the length as given, with no check against stateArtifactAssetsCount.
   */
  public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
  }

  public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
  }

  public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
  }

  public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
  }

  /**
   * Stores the value and returns this. Nothing here checks it against the count, so a nonzero
   * length can sit next to a zero count.
   */
  public PlsProjectDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {
    this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    return this;
  }

  public PlsProjectDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {
    this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    return this;
  }

  public PlsProjectDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
    this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
    return this;
  }

  /**
   * The last chainable method. Like the others, it changes this instance and returns it rather
   * than building a new one.
   */
  public PlsProjectDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
    this.stateSourceAssetsCount = stateSourceAssetsCount;
    return this;
  }

  /**
   * Prints every field, null ones included, as "name: value" lines in the same order as equals and
   * hashCode, wrapped in "class PlsProjectDto {" and "}".
   */
  @Override
  public String toString() {
    // Each value goes through toIndentedString, so a nested object that prints over several lines
    // stays indented by four extra spaces inside this block.
    return "class PlsProjectDto {" + "\n" + "    id: " + toIndentedString(id) + "\n" + "    creationTime: " + toIndentedString(creationTime) + "\n" + "    creatorUserId: " + toIndentedString(creatorUserId) + "\n" + "    lastModificationTime: " + toIndentedString(lastModificationTime) + "\n" + "    lastModifierUserId: " + toIndentedString(lastModifierUserId) + "\n" + "    isDeleted: " + toIndentedString(isDeleted) + "\n" + "    deleterUserId: " + toIndentedString(deleterUserId) + "\n" + "    deletionTime: " + toIndentedString(deletionTime) + "\n" + "    name: " + toIndentedString(name) + "\n" + "    refId: " + toIndentedString(refId) + "\n" + "    stateSourceAssetsContentLength: " + toIndentedString(stateSourceAssetsContentLength) + "\n" + "    stateSourceAssetsCount: " + toIndentedString(stateSourceAssetsCount) + "\n" + "    stateArtifactAssetsContentLength: " + toIndentedString(stateArtifactAssetsContentLength) + "\n" + "    stateArtifactAssetsCount: " + toIndentedString(stateArtifactAssetsCount) + "\n" + "    dposProcessingCorsAllow: " + toIndentedString(dposProcessingCorsAllow) + "\n" + "    dposProcessingCorsDisallow: " + toIndentedString(dposProcessingCorsDisallow) + "\n" + "    dposProcessingBackendTarget: " + toIndentedString(dposProcessingBackendTarget) + "\n" + "    dposProcessingBackendRefId: " + toIndentedString(dposProcessingBackendRefId) + "\n" + "    dposProcessingMode: " + toIndentedString(dposProcessingMode) + "\n" + "    dposProcessingUpSampling: " + toIndentedString(dposProcessingUpSampling) + "\n" + "    dposProcessingTiltCompensation: " + toIndentedString(dposProcessingTiltCompensation) + "\n" + "    notifySendEmail: " + toIndentedString(notifySendEmail) + "\n" + "    notifySendAlert: " + toIndentedString(notifySendAlert) + "\n" + "    dposReportFormatReportType: " + toIndentedString(dposReportFormatReportType) + "\n" + "    dposReportFormatAngleUnits: " + toIndentedString(dposReportFormatAngleUnits) + "\n" + "    dposReportFormatDistanceUnits: " + toIndentedString(dposReportFormatDistanceUnits) + "\n" + "    dposReportFormatTimeType: " + toIndentedString(dposReportFormatTimeType) + "\n" + "    dposReportFormatDocumentFormat: " + toIndentedString(dposReportFormatDocumentFormat) + "\n" + "    dposReportFormatTimezone: " + toIndentedString(dposReportFormatTimezone) + "\n" + "    dposReportFormatI18n: " + toIndentedString(dposReportFormatI18n) + "\n" + "    dposReportFormatAngleFractionalRounding: " + toIndentedString(dposReportFormatAngleFractionalRounding) + "\n" + "    dposReportFormatDistanceFractionalRounding: " + toIndentedString(dposReportFormatDistanceFractionalRounding) + "\n" + "    coordinateSystemSpcs83ZoneId: " + toIndentedString(coordinateSystemSpcs83ZoneId) + "\n" + "    coordinateSystemLinkValid: " + toIndentedString(coordinateSystemLinkValid) + "\n" + "    coordinateSystemLinkTarget: " + toIndentedString(coordinateSystemLinkTarget) + "\n" + "    coordinateSystemLinkRefId: " + toIndentedString(coordinateSystemLinkRefId) + "\n" + "    ownerUserId: " + toIndentedString(ownerUserId) + "\n" + "}";
  }
}
