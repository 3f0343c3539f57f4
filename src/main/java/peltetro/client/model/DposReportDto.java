/*
 * Holds one report record as a mutable set of nullable values that Gson maps to and from JSON
 * through the @SerializedName keys declared as constants at the top of the class. Callers fill an
 * instance either with chained fluent methods, each of which assigns one field and returns the
 * same instance, or with plain void setters. Both kinds write the same field, so whichever call
 * runs last decides the value. Getters return the stored reference unchanged. equals, hashCode and
 * toString each walk every field in one shared order, so two instances match only when all fields
 * match.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

/**
 * Has no declared constructor, so the implicit no-argument one is what Gson and callers use, and
 * it leaves every field null until something assigns it.
 */
public class DposReportDto {
    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID = "coordinateSystemLinkRefId";
    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET = "coordinateSystemLinkTarget";
    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID = "coordinateSystemLinkValid";
    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID = "coordinateSystemSpcs83ZoneId";
    public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
    public static final String SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_ID = "dposJobArtifactAssetId";
    public static final String SERIALIZED_NAME_DPOS_JOB_ID = "dposJobId";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING = "dposReportFormatAngleFractionalRounding";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS = "dposReportFormatAngleUnits";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING = "dposReportFormatDistanceFractionalRounding";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS = "dposReportFormatDistanceUnits";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT = "dposReportFormatDocumentFormat";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N = "dposReportFormatI18n";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE = "dposReportFormatReportType";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE = "dposReportFormatTimezone";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE = "dposReportFormatTimeType";
    public static final String SERIALIZED_NAME_ID = "id";
    public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
    public static final String SERIALIZED_NAME_NAME = "name";
    public static final String SERIALIZED_NAME_NOTIFY_SEND_ALERT = "notifySendAlert";
    public static final String SERIALIZED_NAME_NOTIFY_SEND_EMAIL = "notifySendEmail";
    public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
    public static final String SERIALIZED_NAME_REF_ID = "refId";
    public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH = "stateArtifactAssetsContentLength";
    public static final String SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT = "stateArtifactAssetsCount";
    public static final String SERIALIZED_NAME_STATE_DURATION = "stateDuration";
    public static final String SERIALIZED_NAME_STATE_INFO = "stateInfo";
    public static final String SERIALIZED_NAME_STATE_PROGRESS = "stateProgress";
    public static final String SERIALIZED_NAME_STATE_SEQ_NO = "stateSeqNo";
    public static final String SERIALIZED_NAME_STATE_STATUS = "stateStatus";
    public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";

    /**
     * All fields are boxed or reference types with no initializer, so a JSON document that lacks a
     * key leaves the matching field null after Gson reads it. Nothing in the class supplies
     * defaults, so every reader must be ready for null in every field.
     */
    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_REF_ID)
    private UUID coordinateSystemLinkRefId;

    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_TARGET)
    private EntityReferenceTarget coordinateSystemLinkTarget;

    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_LINK_VALID)
    private Boolean coordinateSystemLinkValid;

    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID)
    private String coordinateSystemSpcs83ZoneId;

    /**
     * creationTime and timestamp use the ThreeTen backport OffsetDateTime, whose equals compares
     * both the local date-time and the offset. For example, 10:00Z and 12:00+02:00 name the same
     * instant, yet they make two otherwise identical instances unequal here.
     */
    @SerializedName(SERIALIZED_NAME_CREATION_TIME)
    private OffsetDateTime creationTime;

    @SerializedName(SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_ID)
    private Long dposJobArtifactAssetId;

    @SerializedName(SERIALIZED_NAME_DPOS_JOB_ID)
    private Long dposJobId;

    /**
     * Stored exactly as given, with no range check, so a negative number or null passes straight
     * through to the getter, equals and the JSON. The distance rounding field below behaves the
     * same way.
     */
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING)
    private Integer dposReportFormatAngleFractionalRounding;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS)
    private DposReportAngleUnits dposReportFormatAngleUnits;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING)
    private Integer dposReportFormatDistanceFractionalRounding;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS)
    private DposReportDistanceUnits dposReportFormatDistanceUnits;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT)
    private DposReportDocumentFormat dposReportFormatDocumentFormat;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N)
    private String dposReportFormatI18n;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE)
    private DposReportType dposReportFormatReportType;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE)
    private DposReportTimeType dposReportFormatTimeType;

    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE)
    private String dposReportFormatTimezone;

    /**
     * A null id is allowed and is what a new instance starts with. In equals, two instances that
     * both lack an id can still match if every other field matches.
     */
    @SerializedName(SERIALIZED_NAME_ID)
    private Long id;

    /**
     * Has three states: true, false and null. equals treats null and false as different, so an
     * instance read from JSON without this key does not equal one on which false was set.
     */
    @SerializedName(SERIALIZED_NAME_IS_DELETED)
    private Boolean isDeleted;

    @SerializedName(SERIALIZED_NAME_NAME)
    private String name;

    @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_ALERT)
    private Boolean notifySendAlert;

    @SerializedName(SERIALIZED_NAME_NOTIFY_SEND_EMAIL)
    private Boolean notifySendEmail;

    @SerializedName(SERIALIZED_NAME_OWNER_USER_ID)
    private Long ownerUserId;

    @SerializedName(SERIALIZED_NAME_REF_ID)
    private UUID refId;

    @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH)
    private Long stateArtifactAssetsContentLength;

    @SerializedName(SERIALIZED_NAME_STATE_ARTIFACT_ASSETS_COUNT)
    private Long stateArtifactAssetsCount;

    @SerializedName(SERIALIZED_NAME_STATE_DURATION)
    private Long stateDuration;

    @SerializedName(SERIALIZED_NAME_STATE_INFO)
    private String stateInfo;

    /**
     * Nothing in the class bounds stateProgress or stateSeqNo. Whatever Integer the caller or the
     * JSON supplies is kept as it is.
     */
    @SerializedName(SERIALIZED_NAME_STATE_PROGRESS)
    private Integer stateProgress;

    @SerializedName(SERIALIZED_NAME_STATE_SEQ_NO)
    private Integer stateSeqNo;

    @SerializedName(SERIALIZED_NAME_STATE_STATUS)
    private DposReportExportStatus stateStatus;

    @SerializedName(SERIALIZED_NAME_TIMESTAMP)
    private OffsetDateTime timestamp;

    /**
     * Turns one field value into text for toString. A null value becomes the literal word null
     * instead of causing a NullPointerException.
     */
    private String toIndentedString(Object object) {
        if (object == null) {
            return "null";
        }
        // Each line break in the value's own toString output is followed by four spaces, so a
        // multi-line nested object stays indented under its field name. Example: "A\nB" comes back
        // as "A\n    B". Only \n is matched, so a \r in front of it is left as it is.
        return object.toString().replace("\n", "\n    ");
    }

    /**
     * Assigns the field and returns this same instance rather than a copy, so calls can be
     * chained, as in new DposReportDto().id(5L).name("x"). Passing null clears the field. Every
     * method of this shape below works the same way.
     */
    public DposReportDto coordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {

        this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
        return this;
    }

    public DposReportDto coordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {

        this.coordinateSystemLinkTarget = coordinateSystemLinkTarget;
        return this;
    }

    public DposReportDto coordinateSystemLinkValid(Boolean coordinateSystemLinkValid) {

        this.coordinateSystemLinkValid = coordinateSystemLinkValid;
        return this;
    }

    /**
     * The zone id text is stored unchanged, with no format check. An empty string is kept and, in
     * equals, is not the same as null.
     */
    public DposReportDto coordinateSystemSpcs83ZoneId(String coordinateSystemSpcs83ZoneId) {

        this.coordinateSystemSpcs83ZoneId = coordinateSystemSpcs83ZoneId;
        return this;
    }

    /**
     * OffsetDateTime is immutable, so keeping the caller's reference cannot let later changes on
     * the caller's side alter this field.
     */
    public DposReportDto creationTime(OffsetDateTime creationTime) {

        this.creationTime = creationTime;
        return this;
    }

    /**
     * The two job-related ids are plain Long values. The class never checks that they refer to
     * anything, nor that they agree with each other.
     */
    public DposReportDto dposJobArtifactAssetId(Long dposJobArtifactAssetId) {

        this.dposJobArtifactAssetId = dposJobArtifactAssetId;
        return this;
    }

    public DposReportDto dposJobId(Long dposJobId) {

        this.dposJobId = dposJobId;
        return this;
    }

    /**
     * Accepts any Integer, including negative ones and null. It is stored as given and printed as
     * given by toString.
     */
    public DposReportDto dposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {

        this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
        return this;
    }

    public DposReportDto dposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {

        this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
        return this;
    }

    public DposReportDto dposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {

        this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
        return this;
    }

    public DposReportDto dposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {

        this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
        return this;
    }

    public DposReportDto dposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {

        this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
        return this;
    }

    /**
     * The i18n value and the timezone below are free text. No parsing happens here, so an unknown
     * timezone name is accepted and stored silently.
     */
    public DposReportDto dposReportFormatI18n(String dposReportFormatI18n) {

        this.dposReportFormatI18n = dposReportFormatI18n;
        return this;
    }

    public DposReportDto dposReportFormatReportType(DposReportType dposReportFormatReportType) {

        this.dposReportFormatReportType = dposReportFormatReportType;
        return this;
    }

    public DposReportDto dposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {

        this.dposReportFormatTimeType = dposReportFormatTimeType;
        return this;
    }

    public DposReportDto dposReportFormatTimezone(String dposReportFormatTimezone) {

        this.dposReportFormatTimezone = dposReportFormatTimezone;
        return this;
    }

    /**
     * Compares every field by value, using the same field list as hashCode so that equal instances
     * always hash alike. A newly added field must go into equals, hashCode and toString together,
     * or equal instances could hash differently.
     */
    @Override
    public boolean equals(Object object) {
        // The same reference returns true at once, before any field is compared.
        if (this == object) {
            return true;
        }
        // Using getClass rather than instanceof means no subclass instance is ever equal to a
        // DposReportDto, which keeps equals symmetric. A null argument also returns false here.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        // The cast is safe only because the class check above has already run.
        DposReportDto dposReportDto = (DposReportDto) object;
        // Objects.equals is null-safe: two nulls match, but null against a value does not. An
        // unset field therefore differs from one set to false, 0 or "". The && chain stops at the
        // first field that differs.
        return
                Objects.equals(this.id, dposReportDto.id) &&
                        Objects.equals(this.isDeleted, dposReportDto.isDeleted) &&
                        Objects.equals(this.timestamp, dposReportDto.timestamp) &&
                        Objects.equals(this.creationTime, dposReportDto.creationTime) &&
                        Objects.equals(this.name, dposReportDto.name) &&
                        Objects.equals(this.refId, dposReportDto.refId) &&
                        Objects.equals(this.dposReportFormatReportType, dposReportDto.dposReportFormatReportType) &&
                        Objects.equals(this.dposReportFormatAngleUnits, dposReportDto.dposReportFormatAngleUnits) &&
                        Objects.equals(this.dposReportFormatDistanceUnits, dposReportDto.dposReportFormatDistanceUnits) &&
                        Objects.equals(this.dposReportFormatTimeType, dposReportDto.dposReportFormatTimeType) &&
                        Objects.equals(this.dposReportFormatDocumentFormat, dposReportDto.dposReportFormatDocumentFormat) &&
                        Objects.equals(this.dposReportFormatTimezone, dposReportDto.dposReportFormatTimezone) &&
                        Objects.equals(this.dposReportFormatI18n, dposReportDto.dposReportFormatI18n) &&
                        Objects.equals(this.dposReportFormatAngleFractionalRounding, dposReportDto.dposReportFormatAngleFractionalRounding) &&
                        Objects.equals(this.dposReportFormatDistanceFractionalRounding, dposReportDto.dposReportFormatDistanceFractionalRounding) &&
                        Objects.equals(this.notifySendEmail, dposReportDto.notifySendEmail) &&
                        Objects.equals(this.notifySendAlert, dposReportDto.notifySendAlert) &&
                        Objects.equals(this.stateArtifactAssetsContentLength, dposReportDto.stateArtifactAssetsContentLength) &&
                        Objects.equals(this.stateArtifactAssetsCount, dposReportDto.stateArtifactAssetsCount) &&
                        Objects.equals(this.stateStatus, dposReportDto.stateStatus) &&
                        Objects.equals(this.stateInfo, dposReportDto.stateInfo) &&
                        Objects.equals(this.stateDuration, dposReportDto.stateDuration) &&
                        Objects.equals(this.stateSeqNo, dposReportDto.stateSeqNo) &&
                        Objects.equals(this.stateProgress, dposReportDto.stateProgress) &&
                        Objects.equals(this.coordinateSystemSpcs83ZoneId, dposReportDto.coordinateSystemSpcs83ZoneId) &&
                        Objects.equals(this.coordinateSystemLinkValid, dposReportDto.coordinateSystemLinkValid) &&
                        Objects.equals(this.coordinateSystemLinkTarget, dposReportDto.coordinateSystemLinkTarget) &&
                        Objects.equals(this.coordinateSystemLinkRefId, dposReportDto.coordinateSystemLinkRefId) &&
                        Objects.equals(this.dposJobId, dposReportDto.dposJobId) &&
                        Objects.equals(this.dposJobArtifactAssetId, dposReportDto.dposJobArtifactAssetId) &&
                        Objects.equals(this.ownerUserId, dposReportDto.ownerUserId);
    }

    @javax.annotation.Nullable
    public UUID getCoordinateSystemLinkRefId() {
        return coordinateSystemLinkRefId;
    }

    @javax.annotation.Nullable
    public EntityReferenceTarget getCoordinateSystemLinkTarget() {
        return coordinateSystemLinkTarget;
    }

    @javax.annotation.Nullable
    public Boolean getCoordinateSystemLinkValid() {
        return coordinateSystemLinkValid;
    }

    @javax.annotation.Nullable
    public String getCoordinateSystemSpcs83ZoneId() {
        return coordinateSystemSpcs83ZoneId;
    }

    /**
     * Handing out the OffsetDateTime reference is harmless for this object's state because that
     * type is immutable.
     */
    @javax.annotation.Nullable
    public OffsetDateTime getCreationTime() {
        return creationTime;
    }

    @javax.annotation.Nullable
    public Long getDposJobArtifactAssetId() {
        return dposJobArtifactAssetId;
    }

    @javax.annotation.Nullable
    public Long getDposJobId() {
        return dposJobId;
    }

    /**
     * Unboxing this Integer into an int while it is null throws NullPointerException, so check for
     * null first.
     */
    @javax.annotation.Nullable
    public Integer getDposReportFormatAngleFractionalRounding() {
        return dposReportFormatAngleFractionalRounding;
    }

    @javax.annotation.Nullable
    public DposReportAngleUnits getDposReportFormatAngleUnits() {
        return dposReportFormatAngleUnits;
    }

    @javax.annotation.Nullable
    public Integer getDposReportFormatDistanceFractionalRounding() {
        return dposReportFormatDistanceFractionalRounding;
    }

    @javax.annotation.Nullable
    public DposReportDistanceUnits getDposReportFormatDistanceUnits() {
        return dposReportFormatDistanceUnits;
    }

    @javax.annotation.Nullable
    public DposReportDocumentFormat getDposReportFormatDocumentFormat() {
        return dposReportFormatDocumentFormat;
    }

    @javax.annotation.Nullable
    public String getDposReportFormatI18n() {
        return dposReportFormatI18n;
    }

    @javax.annotation.Nullable
    public DposReportType getDposReportFormatReportType() {
        return dposReportFormatReportType;
    }

    @javax.annotation.Nullable
    public DposReportTimeType getDposReportFormatTimeType() {
        return dposReportFormatTimeType;
    }

    @javax.annotation.Nullable
    public String getDposReportFormatTimezone() {
        return dposReportFormatTimezone;
    }

    /**
     * Assigning the result to a primitive long throws NullPointerException when the id was never
     * set.
     */
    @javax.annotation.Nullable
    public Long getId() {
        return id;
    }

    /**
     * Writing if (dto.getIsDeleted()) unboxes the value and throws when it is null.
     * Boolean.TRUE.equals(dto.getIsDeleted()) reads null as not deleted instead.
     */
    @javax.annotation.Nullable
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    @javax.annotation.Nullable
    public String getName() {
        return name;
    }

    /**
     * Both notify getters return Boolean, which may be null. Callers must decide for themselves
     * whether null means no.
     */
    @javax.annotation.Nullable
    public Boolean getNotifySendAlert() {
        return notifySendAlert;
    }

    @javax.annotation.Nullable
    public Boolean getNotifySendEmail() {
        return notifySendEmail;
    }

    /**
     * Gets ownerUserId
     *
     * @return ownerUserId
     */
    @javax.annotation.Nullable
    public Long getOwnerUserId() {
        return ownerUserId;
    }

    /**
     * UUID is immutable and compares by value, so two instances holding equal ids parsed from the
     * same text count as equal in equals.
     */
    @javax.annotation.Nullable
    public UUID getRefId() {
        return refId;
    }

    /**
     * Gets stateArtifactAssetsContentLength
     *
     * @return stateArtifactAssetsContentLength
     */
    @javax.annotation.Nullable
    public Long getStateArtifactAssetsContentLength() {
        return stateArtifactAssetsContentLength;
    }

    /**
     * Gets stateArtifactAssetsCount
     *
     * @return stateArtifactAssetsCount
     */
    @javax.annotation.Nullable
    public Long getStateArtifactAssetsCount() {
        return stateArtifactAssetsCount;
    }

    /**
     * Gets stateDuration
     *
     * @return stateDuration
     */
    @javax.annotation.Nullable
    public Long getStateDuration() {
        return stateDuration;
    }

    /**
     * Gets stateInfo
     *
     * @return stateInfo
     */
    @javax.annotation.Nullable
    public String getStateInfo() {
        return stateInfo;
    }

    /**
     * Gets stateProgress
     *
     * @return stateProgress
     */
    @javax.annotation.Nullable
    public Integer getStateProgress() {
        return stateProgress;
    }

    /**
     * Gets stateSeqNo
     *
     * @return stateSeqNo
     */
    @javax.annotation.Nullable
    public Integer getStateSeqNo() {
        return stateSeqNo;
    }

    /**
     * Gets stateStatus
     *
     * @return stateStatus
     */
    @javax.annotation.Nullable
    public DposReportExportStatus getStateStatus() {
        return stateStatus;
    }

    @javax.annotation.Nullable
    public OffsetDateTime getTimestamp() {
        return timestamp;
    }

    /**
     * Combines exactly the fields equals compares, in the same order, so equal instances give
     * equal hashes. Every field is mutable and feeds the hash, so changing a field while the
     * instance is in a HashSet or serves as a HashMap key leaves it unfindable there. Remove it,
     * change it, then add it back.
     */
    @Override
    public int hashCode() {
        // Objects.hash puts the arguments into an array and applies Arrays.hashCode, so a null
        // field contributes 0. The result also depends on position: swapping the values of two
        // fields of the same type usually changes the hash.
        return Objects.hash(id, isDeleted, timestamp, creationTime, name, refId, dposReportFormatReportType, dposReportFormatAngleUnits, dposReportFormatDistanceUnits, dposReportFormatTimeType, dposReportFormatDocumentFormat, dposReportFormatTimezone, dposReportFormatI18n, dposReportFormatAngleFractionalRounding, dposReportFormatDistanceFractionalRounding, notifySendEmail, notifySendAlert, stateArtifactAssetsContentLength, stateArtifactAssetsCount, stateStatus, stateInfo, stateDuration, stateSeqNo, stateProgress, coordinateSystemSpcs83ZoneId, coordinateSystemLinkValid, coordinateSystemLinkTarget, coordinateSystemLinkRefId, dposJobId, dposJobArtifactAssetId, ownerUserId);
    }

    /**
     * Nothing prevents changing id after the instance has been compared or hashed. equals and
     * hashCode reflect the new value immediately.
     */
    public DposReportDto id(Long id) {

        this.id = id;
        return this;
    }

    /**
     * Passing null here is different from passing false, and equals and toString keep that
     * difference visible.
     */
    public DposReportDto isDeleted(Boolean isDeleted) {

        this.isDeleted = isDeleted;
        return this;
    }

    /**
     * Stored as given, with no trimming or length limit. toString prints it unquoted, so a name
     * containing line breaks is indented by toIndentedString.
     */
    public DposReportDto name(String name) {

        this.name = name;
        return this;
    }

    /**
     * The two notify flags are independent, and no method here checks them against each other.
     */
    public DposReportDto notifySendAlert(Boolean notifySendAlert) {

        this.notifySendAlert = notifySendAlert;
        return this;
    }

    public DposReportDto notifySendEmail(Boolean notifySendEmail) {

        this.notifySendEmail = notifySendEmail;
        return this;
    }

    /**
     * The owner id is a bare Long. Nothing here links it to any user record or checks that it
     * exists.
     */
    public DposReportDto ownerUserId(Long ownerUserId) {

        this.ownerUserId = ownerUserId;
        return this;
    }

    /**
     * refId and coordinateSystemLinkRefId are separate UUID fields. Setting one never touches the
     * other.
     */
    public DposReportDto refId(UUID refId) {

        this.refId = refId;
        return this;
    }

    /**
     * JavaBean-style setter that writes the same field as the fluent method of the same name. It
     * returns void, so it cannot be chained, and it does not check its argument. Every setX method
     * below follows this pattern.
     */
    public void setCoordinateSystemLinkRefId(UUID coordinateSystemLinkRefId) {


        this.coordinateSystemLinkRefId = coordinateSystemLinkRefId;
    }


    public void setCoordinateSystemLinkTarget(EntityReferenceTarget coordinateSystemLinkTarget) {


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


    public void setDposJobArtifactAssetId(Long dposJobArtifactAssetId) {


        this.dposJobArtifactAssetId = dposJobArtifactAssetId;
    }


    public void setDposJobId(Long dposJobId) {


        this.dposJobId = dposJobId;
    }


    public void setDposReportFormatAngleFractionalRounding(Integer dposReportFormatAngleFractionalRounding) {


        this.dposReportFormatAngleFractionalRounding = dposReportFormatAngleFractionalRounding;
    }


    public void setDposReportFormatAngleUnits(DposReportAngleUnits dposReportFormatAngleUnits) {


        this.dposReportFormatAngleUnits = dposReportFormatAngleUnits;
    }


    public void setDposReportFormatDistanceFractionalRounding(Integer dposReportFormatDistanceFractionalRounding) {


        this.dposReportFormatDistanceFractionalRounding = dposReportFormatDistanceFractionalRounding;
    }


    public void setDposReportFormatDistanceUnits(DposReportDistanceUnits dposReportFormatDistanceUnits) {


        this.dposReportFormatDistanceUnits = dposReportFormatDistanceUnits;
    }


    public void setDposReportFormatDocumentFormat(DposReportDocumentFormat dposReportFormatDocumentFormat) {


        this.dposReportFormatDocumentFormat = dposReportFormatDocumentFormat;
    }


    public void setDposReportFormatI18n(String dposReportFormatI18n) {


        this.dposReportFormatI18n = dposReportFormatI18n;
    }


    public void setDposReportFormatReportType(DposReportType dposReportFormatReportType) {


        this.dposReportFormatReportType = dposReportFormatReportType;
    }


    public void setDposReportFormatTimeType(DposReportTimeType dposReportFormatTimeType) {


        this.dposReportFormatTimeType = dposReportFormatTimeType;
    }


    public void setDposReportFormatTimezone(String dposReportFormatTimezone) {


        this.dposReportFormatTimezone = dposReportFormatTimezone;
    }


    /**
     * Equivalent to the fluent id method except that it returns nothing. Mixing the two styles on
     * one instance is fine, because both assign the same field.
     */
    public void setId(Long id) {


        this.id = id;
    }


    /**
     * Accepts null, which returns the flag to its unset state as seen by equals.
     */
    public void setIsDeleted(Boolean isDeleted) {


        this.isDeleted = isDeleted;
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
     * Negative values and null are accepted. The class does not check this count or length against
     * any real content.
     */
    public void setStateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {


        this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
    }


    public void setStateArtifactAssetsCount(Long stateArtifactAssetsCount) {


        this.stateArtifactAssetsCount = stateArtifactAssetsCount;
    }


    public void setStateDuration(Long stateDuration) {


        this.stateDuration = stateDuration;
    }


    public void setStateInfo(String stateInfo) {


        this.stateInfo = stateInfo;
    }


    /**
     * No check keeps the progress within any range. A value above 100 or below 0 is stored
     * unchanged.
     */
    public void setStateProgress(Integer stateProgress) {


        this.stateProgress = stateProgress;
    }


    public void setStateSeqNo(Integer stateSeqNo) {


        this.stateSeqNo = stateSeqNo;
    }


    /**
     * The status and the other state fields are independent. Setting the status does not clear or
     * update stateInfo, stateProgress or stateDuration.
     */
    public void setStateStatus(DposReportExportStatus stateStatus) {


        this.stateStatus = stateStatus;
    }


    /**
     * Replaces the timestamp without touching creationTime. No rule here orders the two times.
     */
    public void setTimestamp(OffsetDateTime timestamp) {


        this.timestamp = timestamp;
    }

    /**
     * The state fluent methods below return this like the earlier ones, so a whole state update
     * can be written as one chain, such as dto.stateStatus(s).stateProgress(50).stateInfo("x").
     */
    public DposReportDto stateArtifactAssetsContentLength(Long stateArtifactAssetsContentLength) {

        this.stateArtifactAssetsContentLength = stateArtifactAssetsContentLength;
        return this;
    }

    public DposReportDto stateArtifactAssetsCount(Long stateArtifactAssetsCount) {

        this.stateArtifactAssetsCount = stateArtifactAssetsCount;
        return this;
    }

    public DposReportDto stateDuration(Long stateDuration) {

        this.stateDuration = stateDuration;
        return this;
    }

    public DposReportDto stateInfo(String stateInfo) {

        this.stateInfo = stateInfo;
        return this;
    }

    /**
     * A chain such as stateProgress(50).stateProgress(null) leaves the field null, because the
     * last call wins.
     */
    public DposReportDto stateProgress(Integer stateProgress) {

        this.stateProgress = stateProgress;
        return this;
    }

    public DposReportDto stateSeqNo(Integer stateSeqNo) {

        this.stateSeqNo = stateSeqNo;
        return this;
    }

    public DposReportDto stateStatus(DposReportExportStatus stateStatus) {

        this.stateStatus = stateStatus;
        return this;
    }

    /**
     * Last fluent method. It behaves like setTimestamp but returns the instance for chaining.
     */
    public DposReportDto timestamp(OffsetDateTime timestamp) {

        this.timestamp = timestamp;
        return this;
    }

    /**
     * Builds a multi-line dump that names every field on its own line, each indented four spaces
     * and passed through toIndentedString. The field order matches equals and hashCode rather than
     * the order of declaration.
     */
    @Override
    public String toString() {
        // For an instance with only id 7 set, the text begins "class DposReportDto {\n    id: 7\n
        // isDeleted: null\n" and every remaining field also prints null. A null field never throws
        // here.
        String sb = "class DposReportDto {\n" +
                "    id: " + toIndentedString(id) + "\n" +
                "    isDeleted: " + toIndentedString(isDeleted) + "\n" +
                "    timestamp: " + toIndentedString(timestamp) + "\n" +
                "    creationTime: " + toIndentedString(creationTime) + "\n" +
                "    name: " + toIndentedString(name) + "\n" +
                "    refId: " + toIndentedString(refId) + "\n" +
                "    dposReportFormatReportType: " + toIndentedString(dposReportFormatReportType) + "\n" +
                "    dposReportFormatAngleUnits: " + toIndentedString(dposReportFormatAngleUnits) + "\n" +
                "    dposReportFormatDistanceUnits: " + toIndentedString(dposReportFormatDistanceUnits) + "\n" +
                "    dposReportFormatTimeType: " + toIndentedString(dposReportFormatTimeType) + "\n" +
                "    dposReportFormatDocumentFormat: " + toIndentedString(dposReportFormatDocumentFormat) + "\n" +
                "    dposReportFormatTimezone: " + toIndentedString(dposReportFormatTimezone) + "\n" +
                "    dposReportFormatI18n: " + toIndentedString(dposReportFormatI18n) + "\n" +
                "    dposReportFormatAngleFractionalRounding: " + toIndentedString(dposReportFormatAngleFractionalRounding) + "\n" +
                "    dposReportFormatDistanceFractionalRounding: " + toIndentedString(dposReportFormatDistanceFractionalRounding) + "\n" +
                "    notifySendEmail: " + toIndentedString(notifySendEmail) + "\n" +
                "    notifySendAlert: " + toIndentedString(notifySendAlert) + "\n" +
                "    stateArtifactAssetsContentLength: " + toIndentedString(stateArtifactAssetsContentLength) + "\n" +
                "    stateArtifactAssetsCount: " + toIndentedString(stateArtifactAssetsCount) + "\n" +
                "    stateStatus: " + toIndentedString(stateStatus) + "\n" +
                "    stateInfo: " + toIndentedString(stateInfo) + "\n" +
                "    stateDuration: " + toIndentedString(stateDuration) + "\n" +
                "    stateSeqNo: " + toIndentedString(stateSeqNo) + "\n" +
                "    stateProgress: " + toIndentedString(stateProgress) + "\n" +
                "    coordinateSystemSpcs83ZoneId: " + toIndentedString(coordinateSystemSpcs83ZoneId) + "\n" +
                "    coordinateSystemLinkValid: " + toIndentedString(coordinateSystemLinkValid) + "\n" +
                "    coordinateSystemLinkTarget: " + toIndentedString(coordinateSystemLinkTarget) + "\n" +
                "    coordinateSystemLinkRefId: " + toIndentedString(coordinateSystemLinkRefId) + "\n" +
                "    dposJobId: " + toIndentedString(dposJobId) + "\n" +
                "    dposJobArtifactAssetId: " + toIndentedString(dposJobArtifactAssetId) + "\n" +
                "    ownerUserId: " + toIndentedString(ownerUserId) + "\n" +
                "}";
        // The returned text ends with the closing brace and no trailing line break.
        return sb;
    }

}
