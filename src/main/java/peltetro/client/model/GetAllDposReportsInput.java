/*
 * Holds a set of optional query values, namely paging counts, a sort string, a free-text filter,
 * exact-match filters and paired min/max bounds, as a plain mutable object whose fields Gson maps
 * to JSON keys through the SERIALIZED_NAME constants. Every field starts as null and stays null
 * until a caller sets it. Each field can be set two ways: a void setter, or a same-named method
 * that returns this so calls can be chained. Getters return the stored value as is. The equals,
 * hashCode and toString methods all walk the same 27 fields in the same order, and toString uses
 * toIndentedString to format each value.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * No constructor is declared, so the implicit no-argument one is used both by callers and by Gson
 * when it reads JSON into this type. Nothing here validates values or ties fields together, so any
 * combination of set and unset fields is a legal instance.
 */
public class GetAllDposReportsInput {
    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID_FILTER = "coordinateSystemSpcs83ZoneIdFilter";
    public static final String SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_NAME_FILTER = "dposJobArtifactAssetNameFilter";
    public static final String SERIALIZED_NAME_DPOS_JOB_NAME_FILTER = "dposJobNameFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS_FILTER = "dposReportFormatAngleUnitsFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS_FILTER = "dposReportFormatDistanceUnitsFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT_FILTER = "dposReportFormatDocumentFormatFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N_FILTER = "dposReportFormatI18nFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE_FILTER = "dposReportFormatReportTypeFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE_FILTER = "dposReportFormatTimezoneFilter";
    public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE_FILTER = "dposReportFormatTimeTypeFilter";
    /**
     * Unlike the other keys this one has no prefix, so it is the only key here that does not name
     * the property it would match.
     */
    public static final String SERIALIZED_NAME_FILTER = "filter";
    public static final String SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER = "maxDposReportFormatAngleFractionalRoundingFilter";
    public static final String SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER = "maxDposReportFormatDistanceFractionalRoundingFilter";
    public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
    public static final String SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER = "maxStateArtifactAssetsContentLengthFilter";
    public static final String SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_COUNT_FILTER = "maxStateArtifactAssetsCountFilter";
    public static final String SERIALIZED_NAME_MAX_STATE_DURATION_FILTER = "maxStateDurationFilter";
    public static final String SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER = "minDposReportFormatAngleFractionalRoundingFilter";
    public static final String SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER = "minDposReportFormatDistanceFractionalRoundingFilter";
    public static final String SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER = "minStateArtifactAssetsContentLengthFilter";
    public static final String SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_COUNT_FILTER = "minStateArtifactAssetsCountFilter";
    public static final String SERIALIZED_NAME_MIN_STATE_DURATION_FILTER = "minStateDurationFilter";
    public static final String SERIALIZED_NAME_OWNED_FILTER = "ownedFilter";
    public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
    public static final String SERIALIZED_NAME_SORTING = "sorting";
    public static final String SERIALIZED_NAME_STATE_STATUS_FILTER = "stateStatusFilter";
    public static final String SERIALIZED_NAME_USER_FULL_NAME_FILTER = "userFullNameFilter";
    /**
     * With Gson's default settings a field left null is omitted when the object is written to
     * JSON. A key missing from incoming JSON leaves the field null.
     */
    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID_FILTER)
    private String coordinateSystemSpcs83ZoneIdFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_NAME_FILTER)
    private String dposJobArtifactAssetNameFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_JOB_NAME_FILTER)
    private String dposJobNameFilter;
    /**
     * Boxed Integer rather than int, so null can mean "not set" and 0 stays a real value that a
     * caller can send.
     */
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS_FILTER)
    private Integer dposReportFormatAngleUnitsFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS_FILTER)
    private Integer dposReportFormatDistanceUnitsFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT_FILTER)
    private Integer dposReportFormatDocumentFormatFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N_FILTER)
    private String dposReportFormatI18nFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE_FILTER)
    private Integer dposReportFormatReportTypeFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE_FILTER)
    private Integer dposReportFormatTimeTypeFilter;
    @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE_FILTER)
    private String dposReportFormatTimezoneFilter;
    /**
     * Kept as a single free string with no structure imposed here. Whatever is stored is sent
     * unchanged.
     */
    @SerializedName(SERIALIZED_NAME_FILTER)
    private String filter;
    /**
     * The max and min forms of each bound are separate, independent fields. No code in this class
     * compares a pair, so a max below its min is stored and sent without complaint.
     */
    @SerializedName(SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER)
    private Integer maxDposReportFormatAngleFractionalRoundingFilter;
    @SerializedName(SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER)
    private Integer maxDposReportFormatDistanceFractionalRoundingFilter;
    /**
     * Together with skipCount this is a page window. For example, skipCount 20 with maxResultCount
     * 10 asks for the third block of ten. Both are stored as given, with no range check.
     */
    @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
    private Integer maxResultCount;
    /**
     * The content length, asset count and duration bounds are Long while the rounding bounds are
     * Integer. A caller must pass the matching boxed type, since Java will not widen an Integer
     * argument into a Long parameter.
     */
    @SerializedName(SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER)
    private Long maxStateArtifactAssetsContentLengthFilter;
    @SerializedName(SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_COUNT_FILTER)
    private Long maxStateArtifactAssetsCountFilter;
    @SerializedName(SERIALIZED_NAME_MAX_STATE_DURATION_FILTER)
    private Long maxStateDurationFilter;
    /**
     * The min side of the rounding bounds, matching the max fields above in type and in the lack
     * of any check.
     */
    @SerializedName(SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER)
    private Integer minDposReportFormatAngleFractionalRoundingFilter;
    @SerializedName(SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER)
    private Integer minDposReportFormatDistanceFractionalRoundingFilter;
    @SerializedName(SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER)
    private Long minStateArtifactAssetsContentLengthFilter;
    @SerializedName(SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_COUNT_FILTER)
    private Long minStateArtifactAssetsCountFilter;
    @SerializedName(SERIALIZED_NAME_MIN_STATE_DURATION_FILTER)
    private Long minStateDurationFilter;
    /**
     * A boxed Boolean has three states: true, false, and null for not set. Only null drops the key
     * from default Gson output.
     */
    @SerializedName(SERIALIZED_NAME_OWNED_FILTER)
    private Boolean ownedFilter;
    /**
     * Offset count for paging, stored with no lower bound. A negative value is kept as given.
     */
    @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
    private Integer skipCount;
    /**
     * Free string passed through unchanged. The class gives it no syntax.
     */
    @SerializedName(SERIALIZED_NAME_SORTING)
    private String sorting;
    /**
     * The only field whose type is declared outside this file. Its equality, hash and text form
     * come from that type's own methods, which equals, hashCode and toString call.
     */
    @SerializedName(SERIALIZED_NAME_STATE_STATUS_FILTER)
    private DposReportExportStatus stateStatusFilter;
    /**
     * Last field by name, but it also comes last in equals, hashCode and toString. The order of
     * these fields only affects the toString layout and the hash value, not equality.
     */
    @SerializedName(SERIALIZED_NAME_USER_FULL_NAME_FILTER)
    private String userFullNameFilter;

    /**
     * Formats one value for toString and is the only place that converts field values to text. Any
     * nested line breaks get an extra four-space indent so a multi-line value stays aligned under
     * its label.
     */
    private String toIndentedString(Object o) {
        // Handles null here so toString never calls toString() on a missing value. Unset fields
        // print as the word null.
        if (o == null) {
            return "null";
        } else {
            // For example, a value whose text is "a\nb" becomes "a\n    b", so its second line
            // lines up with the field labels. A value with no newline is returned unchanged.
            return o.toString().replace("\n", "\n    ");
        }
    }

    /**
     * Chainable form of setCoordinateSystemSpcs83ZoneIdFilter. It writes the same field and
     * returns this instance, not a copy, so a chain like new
     * GetAllDposReportsInput().filter(x).skipCount(5) builds one object.
     */
    public GetAllDposReportsInput coordinateSystemSpcs83ZoneIdFilter(String coordinateSystemSpcs83ZoneIdFilter) {
        this.coordinateSystemSpcs83ZoneIdFilter = coordinateSystemSpcs83ZoneIdFilter;
        return this;
    }

    public GetAllDposReportsInput dposJobArtifactAssetNameFilter(String dposJobArtifactAssetNameFilter) {
        this.dposJobArtifactAssetNameFilter = dposJobArtifactAssetNameFilter;
        return this;
    }

    public GetAllDposReportsInput dposJobNameFilter(String dposJobNameFilter) {
        this.dposJobNameFilter = dposJobNameFilter;
        return this;
    }

    /**
     * Passing null clears the field back to "not set", exactly as the matching setter does.
     */
    public GetAllDposReportsInput dposReportFormatAngleUnitsFilter(Integer dposReportFormatAngleUnitsFilter) {
        this.dposReportFormatAngleUnitsFilter = dposReportFormatAngleUnitsFilter;
        return this;
    }

    public GetAllDposReportsInput dposReportFormatDistanceUnitsFilter(Integer dposReportFormatDistanceUnitsFilter) {
        this.dposReportFormatDistanceUnitsFilter = dposReportFormatDistanceUnitsFilter;
        return this;
    }

    public GetAllDposReportsInput dposReportFormatDocumentFormatFilter(Integer dposReportFormatDocumentFormatFilter) {
        this.dposReportFormatDocumentFormatFilter = dposReportFormatDocumentFormatFilter;
        return this;
    }

    /**
     * Stores the string reference as given. Since String is immutable, later changes by the caller
     * cannot alter it.
     */
    public GetAllDposReportsInput dposReportFormatI18nFilter(String dposReportFormatI18nFilter) {
        this.dposReportFormatI18nFilter = dposReportFormatI18nFilter;
        return this;
    }

    public GetAllDposReportsInput dposReportFormatReportTypeFilter(Integer dposReportFormatReportTypeFilter) {
        this.dposReportFormatReportTypeFilter = dposReportFormatReportTypeFilter;
        return this;
    }

    public GetAllDposReportsInput dposReportFormatTimeTypeFilter(Integer dposReportFormatTimeTypeFilter) {
        this.dposReportFormatTimeTypeFilter = dposReportFormatTimeTypeFilter;
        return this;
    }

    public GetAllDposReportsInput dposReportFormatTimezoneFilter(String dposReportFormatTimezoneFilter) {
        this.dposReportFormatTimezoneFilter = dposReportFormatTimezoneFilter;
        return this;
    }

    /**
     * Two instances are equal when all 27 fields match pairwise. The getClass test means a
     * subclass instance is never equal to a plain one, even with identical fields.
     */
    public boolean equals(Object o) {
        // Same reference short-circuits the field walk and returns true at once.
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            // The cast cannot fail here, because the branch is reached only when both runtime
            // classes are identical.
            GetAllDposReportsInput getAllDposReportsInput = (GetAllDposReportsInput) o;
            // Reads as "not (any field differs)", which is the same as all fields equal. Because
            // of short-circuit evaluation it stops at the first mismatch. Objects.equals treats
            // two nulls as equal and a null against a set value as unequal, so one instance with
            // skipCount null and another with skipCount 0 compare as different.
            return !(!Objects.equals(this.maxResultCount, getAllDposReportsInput.maxResultCount) || !Objects.equals(this.skipCount, getAllDposReportsInput.skipCount) || !Objects.equals(this.sorting, getAllDposReportsInput.sorting) || !Objects.equals(this.filter, getAllDposReportsInput.filter) || !Objects.equals(this.ownedFilter, getAllDposReportsInput.ownedFilter) || !Objects.equals(this.dposReportFormatReportTypeFilter, getAllDposReportsInput.dposReportFormatReportTypeFilter) || !Objects.equals(this.dposReportFormatAngleUnitsFilter, getAllDposReportsInput.dposReportFormatAngleUnitsFilter) || !Objects.equals(this.dposReportFormatDistanceUnitsFilter, getAllDposReportsInput.dposReportFormatDistanceUnitsFilter) || !Objects.equals(this.dposReportFormatTimeTypeFilter, getAllDposReportsInput.dposReportFormatTimeTypeFilter) || !Objects.equals(this.dposReportFormatDocumentFormatFilter, getAllDposReportsInput.dposReportFormatDocumentFormatFilter) || !Objects.equals(this.dposReportFormatTimezoneFilter, getAllDposReportsInput.dposReportFormatTimezoneFilter) || !Objects.equals(this.dposReportFormatI18nFilter, getAllDposReportsInput.dposReportFormatI18nFilter) || !Objects.equals(this.maxDposReportFormatAngleFractionalRoundingFilter, getAllDposReportsInput.maxDposReportFormatAngleFractionalRoundingFilter) || !Objects.equals(this.minDposReportFormatAngleFractionalRoundingFilter, getAllDposReportsInput.minDposReportFormatAngleFractionalRoundingFilter) || !Objects.equals(this.maxDposReportFormatDistanceFractionalRoundingFilter, getAllDposReportsInput.maxDposReportFormatDistanceFractionalRoundingFilter) || !Objects.equals(this.minDposReportFormatDistanceFractionalRoundingFilter, getAllDposReportsInput.minDposReportFormatDistanceFractionalRoundingFilter) || !Objects.equals(this.maxStateArtifactAssetsContentLengthFilter, getAllDposReportsInput.maxStateArtifactAssetsContentLengthFilter) || !Objects.equals(this.minStateArtifactAssetsContentLengthFilter, getAllDposReportsInput.minStateArtifactAssetsContentLengthFilter) || !Objects.equals(this.maxStateArtifactAssetsCountFilter, getAllDposReportsInput.maxStateArtifactAssetsCountFilter) || !Objects.equals(this.minStateArtifactAssetsCountFilter, getAllDposReportsInput.minStateArtifactAssetsCountFilter) || !Objects.equals(this.stateStatusFilter, getAllDposReportsInput.stateStatusFilter) || !Objects.equals(this.maxStateDurationFilter, getAllDposReportsInput.maxStateDurationFilter) || !Objects.equals(this.minStateDurationFilter, getAllDposReportsInput.minStateDurationFilter) || !Objects.equals(this.coordinateSystemSpcs83ZoneIdFilter, getAllDposReportsInput.coordinateSystemSpcs83ZoneIdFilter) || !Objects.equals(this.dposJobNameFilter, getAllDposReportsInput.dposJobNameFilter) || !Objects.equals(this.dposJobArtifactAssetNameFilter, getAllDposReportsInput.dposJobArtifactAssetNameFilter) || !Objects.equals(this.userFullNameFilter, getAllDposReportsInput.userFullNameFilter));
        } else {
            // Null or an object of any other class ends up here.
            return false;
        }
    }

    /**
     * Chainable counterpart of setFilter. Like the other chain methods it mutates and returns this
     * same instance.
     */
    public GetAllDposReportsInput filter(String filter) {
        this.filter = filter;
        return this;
    }

    @Nullable
    public String getCoordinateSystemSpcs83ZoneIdFilter() {
        return this.coordinateSystemSpcs83ZoneIdFilter;
    }

    @Nullable
    public String getDposJobArtifactAssetNameFilter() {
        return this.dposJobArtifactAssetNameFilter;
    }

    @Nullable
    public String getDposJobNameFilter() {
        return this.dposJobNameFilter;
    }

    /**
     * Assigning this to an int unboxes it and throws NullPointerException when the field is unset,
     * so callers should test for null first.
     */
    @Nullable
    public Integer getDposReportFormatAngleUnitsFilter() {
        return this.dposReportFormatAngleUnitsFilter;
    }

    @Nullable
    public Integer getDposReportFormatDistanceUnitsFilter() {
        return this.dposReportFormatDistanceUnitsFilter;
    }

    @Nullable
    public Integer getDposReportFormatDocumentFormatFilter() {
        return this.dposReportFormatDocumentFormatFilter;
    }

    @Nullable
    public String getDposReportFormatI18nFilter() {
        return this.dposReportFormatI18nFilter;
    }

    @Nullable
    public Integer getDposReportFormatReportTypeFilter() {
        return this.dposReportFormatReportTypeFilter;
    }

    @Nullable
    public Integer getDposReportFormatTimeTypeFilter() {
        return this.dposReportFormatTimeTypeFilter;
    }

    @Nullable
    public String getDposReportFormatTimezoneFilter() {
        return this.dposReportFormatTimezoneFilter;
    }

    @Nullable
    public String getFilter() {
        return this.filter;
    }

    @Nullable
    public Integer getMaxDposReportFormatAngleFractionalRoundingFilter() {
        return this.maxDposReportFormatAngleFractionalRoundingFilter;
    }

    @Nullable
    public Integer getMaxDposReportFormatDistanceFractionalRoundingFilter() {
        return this.maxDposReportFormatDistanceFractionalRoundingFilter;
    }

    /**
     * Returns the boxed value as stored. Null here means no limit was given, not zero.
     */
    @Nullable
    public Integer getMaxResultCount() {
        return this.maxResultCount;
    }

    @Nullable
    public Long getMaxStateArtifactAssetsContentLengthFilter() {
        return this.maxStateArtifactAssetsContentLengthFilter;
    }

    @Nullable
    public Long getMaxStateArtifactAssetsCountFilter() {
        return this.maxStateArtifactAssetsCountFilter;
    }

    @Nullable
    public Long getMaxStateDurationFilter() {
        return this.maxStateDurationFilter;
    }

    @Nullable
    public Integer getMinDposReportFormatAngleFractionalRoundingFilter() {
        return this.minDposReportFormatAngleFractionalRoundingFilter;
    }

    @Nullable
    public Integer getMinDposReportFormatDistanceFractionalRoundingFilter() {
        return this.minDposReportFormatDistanceFractionalRoundingFilter;
    }

    @Nullable
    public Long getMinStateArtifactAssetsContentLengthFilter() {
        return this.minStateArtifactAssetsContentLengthFilter;
    }

    @Nullable
    public Long getMinStateArtifactAssetsCountFilter() {
        return this.minStateArtifactAssetsCountFilter;
    }

    @Nullable
    public Long getMinStateDurationFilter() {
        return this.minStateDurationFilter;
    }

    /**
     * Unboxing a null here into a boolean throws. Use Boolean.TRUE.equals(...) to treat null as
     * false.
     */
    @Nullable
    public Boolean getOwnedFilter() {
        return this.ownedFilter;
    }

    @Nullable
    public Integer getSkipCount() {
        return this.skipCount;
    }

    @Nullable
    public String getSorting() {
        return this.sorting;
    }

    /**
     * Returns the exact reference held, not a copy.
     */
    @Nullable
    public DposReportExportStatus getStateStatusFilter() {
        return this.stateStatusFilter;
    }

    @Nullable
    public String getUserFullNameFilter() {
        return this.userFullNameFilter;
    }

    /**
     * Kept consistent with equals by hashing exactly the same 27 fields. Any field added to one of
     * the two methods must be added to the other, or equal objects could hash differently.
     */
    public int hashCode() {
        // Objects.hash boxes the fields into an array and hashes it, with null counted as 0.
        // Because every setter changes the inputs, changing a field after the object is put in a
        // HashSet or used as a HashMap key makes it impossible to find there.
        return Objects.hash(this.maxResultCount, this.skipCount, this.sorting, this.filter, this.ownedFilter, this.dposReportFormatReportTypeFilter, this.dposReportFormatAngleUnitsFilter, this.dposReportFormatDistanceUnitsFilter, this.dposReportFormatTimeTypeFilter, this.dposReportFormatDocumentFormatFilter, this.dposReportFormatTimezoneFilter, this.dposReportFormatI18nFilter, this.maxDposReportFormatAngleFractionalRoundingFilter, this.minDposReportFormatAngleFractionalRoundingFilter, this.maxDposReportFormatDistanceFractionalRoundingFilter, this.minDposReportFormatDistanceFractionalRoundingFilter, this.maxStateArtifactAssetsContentLengthFilter, this.minStateArtifactAssetsContentLengthFilter, this.maxStateArtifactAssetsCountFilter, this.minStateArtifactAssetsCountFilter, this.stateStatusFilter, this.maxStateDurationFilter, this.minStateDurationFilter, this.coordinateSystemSpcs83ZoneIdFilter, this.dposJobNameFilter, this.dposJobArtifactAssetNameFilter, this.userFullNameFilter);
    }

    /**
     * Sets only the upper angle rounding bound. The lower bound is a separate call, and neither
     * call reads the other field.
     */
    public GetAllDposReportsInput maxDposReportFormatAngleFractionalRoundingFilter(Integer maxDposReportFormatAngleFractionalRoundingFilter) {
        this.maxDposReportFormatAngleFractionalRoundingFilter = maxDposReportFormatAngleFractionalRoundingFilter;
        return this;
    }

    public GetAllDposReportsInput maxDposReportFormatDistanceFractionalRoundingFilter(Integer maxDposReportFormatDistanceFractionalRoundingFilter) {
        this.maxDposReportFormatDistanceFractionalRoundingFilter = maxDposReportFormatDistanceFractionalRoundingFilter;
        return this;
    }

    /**
     * Caps the result count. The value is stored as given, so zero or a negative number is not
     * rejected here.
     */
    public GetAllDposReportsInput maxResultCount(Integer maxResultCount) {
        this.maxResultCount = maxResultCount;
        return this;
    }

    public GetAllDposReportsInput maxStateArtifactAssetsContentLengthFilter(Long maxStateArtifactAssetsContentLengthFilter) {
        this.maxStateArtifactAssetsContentLengthFilter = maxStateArtifactAssetsContentLengthFilter;
        return this;
    }

    public GetAllDposReportsInput maxStateArtifactAssetsCountFilter(Long maxStateArtifactAssetsCountFilter) {
        this.maxStateArtifactAssetsCountFilter = maxStateArtifactAssetsCountFilter;
        return this;
    }

    /**
     * Long parameter: an int literal autoboxes to Long, but an Integer variable does not, so it
     * must be converted first.
     */
    public GetAllDposReportsInput maxStateDurationFilter(Long maxStateDurationFilter) {
        this.maxStateDurationFilter = maxStateDurationFilter;
        return this;
    }

    /**
     * Lower angle rounding bound. It is independent of the max field set by the method above.
     */
    public GetAllDposReportsInput minDposReportFormatAngleFractionalRoundingFilter(Integer minDposReportFormatAngleFractionalRoundingFilter) {
        this.minDposReportFormatAngleFractionalRoundingFilter = minDposReportFormatAngleFractionalRoundingFilter;
        return this;
    }

    public GetAllDposReportsInput minDposReportFormatDistanceFractionalRoundingFilter(Integer minDposReportFormatDistanceFractionalRoundingFilter) {
        this.minDposReportFormatDistanceFractionalRoundingFilter = minDposReportFormatDistanceFractionalRoundingFilter;
        return this;
    }

    public GetAllDposReportsInput minStateArtifactAssetsContentLengthFilter(Long minStateArtifactAssetsContentLengthFilter) {
        this.minStateArtifactAssetsContentLengthFilter = minStateArtifactAssetsContentLengthFilter;
        return this;
    }

    public GetAllDposReportsInput minStateArtifactAssetsCountFilter(Long minStateArtifactAssetsCountFilter) {
        this.minStateArtifactAssetsCountFilter = minStateArtifactAssetsCountFilter;
        return this;
    }

    public GetAllDposReportsInput minStateDurationFilter(Long minStateDurationFilter) {
        this.minStateDurationFilter = minStateDurationFilter;
        return this;
    }

    /**
     * Stores true, false or null. Null removes the key from default Gson output.
     */
    public GetAllDposReportsInput ownedFilter(Boolean ownedFilter) {
        this.ownedFilter = ownedFilter;
        return this;
    }

    /**
     * Void form of the chain method above. Both forms write the same field, so a maintainer
     * changing one should change the other.
     */
    public void setCoordinateSystemSpcs83ZoneIdFilter(String coordinateSystemSpcs83ZoneIdFilter) {
        this.coordinateSystemSpcs83ZoneIdFilter = coordinateSystemSpcs83ZoneIdFilter;
    }

    public void setDposJobArtifactAssetNameFilter(String dposJobArtifactAssetNameFilter) {
        this.dposJobArtifactAssetNameFilter = dposJobArtifactAssetNameFilter;
    }

    public void setDposJobNameFilter(String dposJobNameFilter) {
        this.dposJobNameFilter = dposJobNameFilter;
    }

    /**
     * Same field as dposReportFormatAngleUnitsFilter(Integer). This form returns nothing, which
     * suits bean-style frameworks.
     */
    public void setDposReportFormatAngleUnitsFilter(Integer dposReportFormatAngleUnitsFilter) {
        this.dposReportFormatAngleUnitsFilter = dposReportFormatAngleUnitsFilter;
    }

    public void setDposReportFormatDistanceUnitsFilter(Integer dposReportFormatDistanceUnitsFilter) {
        this.dposReportFormatDistanceUnitsFilter = dposReportFormatDistanceUnitsFilter;
    }

    public void setDposReportFormatDocumentFormatFilter(Integer dposReportFormatDocumentFormatFilter) {
        this.dposReportFormatDocumentFormatFilter = dposReportFormatDocumentFormatFilter;
    }

    public void setDposReportFormatI18nFilter(String dposReportFormatI18nFilter) {
        this.dposReportFormatI18nFilter = dposReportFormatI18nFilter;
    }

    public void setDposReportFormatReportTypeFilter(Integer dposReportFormatReportTypeFilter) {
        this.dposReportFormatReportTypeFilter = dposReportFormatReportTypeFilter;
    }

    public void setDposReportFormatTimeTypeFilter(Integer dposReportFormatTimeTypeFilter) {
        this.dposReportFormatTimeTypeFilter = dposReportFormatTimeTypeFilter;
    }

    public void setDposReportFormatTimezoneFilter(String dposReportFormatTimezoneFilter) {
        this.dposReportFormatTimezoneFilter = dposReportFormatTimezoneFilter;
    }

    /**
     * Replaces any earlier value. There is no append or merge.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setMaxDposReportFormatAngleFractionalRoundingFilter(Integer maxDposReportFormatAngleFractionalRoundingFilter) {
        this.maxDposReportFormatAngleFractionalRoundingFilter = maxDposReportFormatAngleFractionalRoundingFilter;
    }

    public void setMaxDposReportFormatDistanceFractionalRoundingFilter(Integer maxDposReportFormatDistanceFractionalRoundingFilter) {
        this.maxDposReportFormatDistanceFractionalRoundingFilter = maxDposReportFormatDistanceFractionalRoundingFilter;
    }

    /**
     * Same effect as maxResultCount(Integer) without returning this.
     */
    public void setMaxResultCount(Integer maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    public void setMaxStateArtifactAssetsContentLengthFilter(Long maxStateArtifactAssetsContentLengthFilter) {
        this.maxStateArtifactAssetsContentLengthFilter = maxStateArtifactAssetsContentLengthFilter;
    }

    public void setMaxStateArtifactAssetsCountFilter(Long maxStateArtifactAssetsCountFilter) {
        this.maxStateArtifactAssetsCountFilter = maxStateArtifactAssetsCountFilter;
    }

    public void setMaxStateDurationFilter(Long maxStateDurationFilter) {
        this.maxStateDurationFilter = maxStateDurationFilter;
    }

    public void setMinDposReportFormatAngleFractionalRoundingFilter(Integer minDposReportFormatAngleFractionalRoundingFilter) {
        this.minDposReportFormatAngleFractionalRoundingFilter = minDposReportFormatAngleFractionalRoundingFilter;
    }

    public void setMinDposReportFormatDistanceFractionalRoundingFilter(Integer minDposReportFormatDistanceFractionalRoundingFilter) {
        this.minDposReportFormatDistanceFractionalRoundingFilter = minDposReportFormatDistanceFractionalRoundingFilter;
    }

    public void setMinStateArtifactAssetsContentLengthFilter(Long minStateArtifactAssetsContentLengthFilter) {
        this.minStateArtifactAssetsContentLengthFilter = minStateArtifactAssetsContentLengthFilter;
    }

    public void setMinStateArtifactAssetsCountFilter(Long minStateArtifactAssetsCountFilter) {
        this.minStateArtifactAssetsCountFilter = minStateArtifactAssetsCountFilter;
    }

    public void setMinStateDurationFilter(Long minStateDurationFilter) {
        this.minStateDurationFilter = minStateDurationFilter;
    }

    public void setOwnedFilter(Boolean ownedFilter) {
        this.ownedFilter = ownedFilter;
    }

    /**
     * Overwrites the offset. Null restores "not set".
     */
    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    /**
     * Stores the reference as given. Null clears the status filter.
     */
    public void setStateStatusFilter(DposReportExportStatus stateStatusFilter) {
        this.stateStatusFilter = stateStatusFilter;
    }

    public void setUserFullNameFilter(String userFullNameFilter) {
        this.userFullNameFilter = userFullNameFilter;
    }

    /**
     * Chainable twin of setSkipCount. The returned value is this same object.
     */
    public GetAllDposReportsInput skipCount(Integer skipCount) {
        this.skipCount = skipCount;
        return this;
    }

    /**
     * Stores the sort string unchanged and returns this.
     */
    public GetAllDposReportsInput sorting(String sorting) {
        this.sorting = sorting;
        return this;
    }

    /**
     * Chainable twin of setStateStatusFilter, writing the same field.
     */
    public GetAllDposReportsInput stateStatusFilter(DposReportExportStatus stateStatusFilter) {
        this.stateStatusFilter = stateStatusFilter;
        return this;
    }

    /**
     * Builds a multi-line text form with one line per field in the same order as equals and
     * hashCode. It is meant for logs and debugging, not for JSON.
     */
    public String toString() {
        // Each field is rendered through toIndentedString, so an unset field shows as null and a
        // set one shows its toString(). For example, with only skipCount set to 5, the second line
        // reads "    skipCount: 5" and every other line ends in null. String values are printed
        // without quotes.
        return "class GetAllDposReportsInput {\n    maxResultCount: " + this.toIndentedString(this.maxResultCount) + "\n    skipCount: " + this.toIndentedString(this.skipCount) + "\n    sorting: " + this.toIndentedString(this.sorting) + "\n    filter: " + this.toIndentedString(this.filter) + "\n    ownedFilter: " + this.toIndentedString(this.ownedFilter) + "\n    dposReportFormatReportTypeFilter: " + this.toIndentedString(this.dposReportFormatReportTypeFilter) + "\n    dposReportFormatAngleUnitsFilter: " + this.toIndentedString(this.dposReportFormatAngleUnitsFilter) + "\n    dposReportFormatDistanceUnitsFilter: " + this.toIndentedString(this.dposReportFormatDistanceUnitsFilter) + "\n    dposReportFormatTimeTypeFilter: " + this.toIndentedString(this.dposReportFormatTimeTypeFilter) + "\n    dposReportFormatDocumentFormatFilter: " + this.toIndentedString(this.dposReportFormatDocumentFormatFilter) + "\n    dposReportFormatTimezoneFilter: " + this.toIndentedString(this.dposReportFormatTimezoneFilter) + "\n    dposReportFormatI18nFilter: " + this.toIndentedString(this.dposReportFormatI18nFilter) + "\n    maxDposReportFormatAngleFractionalRoundingFilter: " + this.toIndentedString(this.maxDposReportFormatAngleFractionalRoundingFilter) + "\n    minDposReportFormatAngleFractionalRoundingFilter: " + this.toIndentedString(this.minDposReportFormatAngleFractionalRoundingFilter) + "\n    maxDposReportFormatDistanceFractionalRoundingFilter: " + this.toIndentedString(this.maxDposReportFormatDistanceFractionalRoundingFilter) + "\n    minDposReportFormatDistanceFractionalRoundingFilter: " + this.toIndentedString(this.minDposReportFormatDistanceFractionalRoundingFilter) + "\n    maxStateArtifactAssetsContentLengthFilter: " + this.toIndentedString(this.maxStateArtifactAssetsContentLengthFilter) + "\n    minStateArtifactAssetsContentLengthFilter: " + this.toIndentedString(this.minStateArtifactAssetsContentLengthFilter) + "\n    maxStateArtifactAssetsCountFilter: " + this.toIndentedString(this.maxStateArtifactAssetsCountFilter) + "\n    minStateArtifactAssetsCountFilter: " + this.toIndentedString(this.minStateArtifactAssetsCountFilter) + "\n    stateStatusFilter: " + this.toIndentedString(this.stateStatusFilter) + "\n    maxStateDurationFilter: " + this.toIndentedString(this.maxStateDurationFilter) + "\n    minStateDurationFilter: " + this.toIndentedString(this.minStateDurationFilter) + "\n    coordinateSystemSpcs83ZoneIdFilter: " + this.toIndentedString(this.coordinateSystemSpcs83ZoneIdFilter) + "\n    dposJobNameFilter: " + this.toIndentedString(this.dposJobNameFilter) + "\n    dposJobArtifactAssetNameFilter: " + this.toIndentedString(this.dposJobArtifactAssetNameFilter) + "\n    userFullNameFilter: " + this.toIndentedString(this.userFullNameFilter) + "\n}";
    }

    /**
     * Chainable twin of setUserFullNameFilter. It writes the same field and returns this.
     */
    public GetAllDposReportsInput userFullNameFilter(String userFullNameFilter) {
        this.userFullNameFilter = userFullNameFilter;
        return this;
    }
}
