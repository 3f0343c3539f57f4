/*
 * A JSON-mapped record of eleven Ntrip settings. For the relay, near, field and cors mountpoint
 * kinds it holds a Boolean switch and an Integer limit each. It also holds two Double epoch-period
 * bounds and one Boolean for personal field mountpoints. The class has no setters: Gson fills the
 * private fields by their serialized names, and every getter may return null for an absent key.
 * Equals, hashCode and toString each list all eleven fields in one shared order, which differs
 * from the declaration order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetAccountNtripCapabilitiesDto
 */

public class GetAccountNtripCapabilitiesDto {
  public static final String SERIALIZED_NAME_RELAY_MOUNTPOINTS_ALLOWED = "relayMountpointsAllowed";
  /**
   * Each kind pairs a Boolean switch with an Integer limit. Nothing in this class makes the limit
   * depend on the switch, so allowed false with a limit of 5 is kept as read.
   */
  @SerializedName(SERIALIZED_NAME_RELAY_MOUNTPOINTS_ALLOWED)
  private Boolean relayMountpointsAllowed;

  public static final String SERIALIZED_NAME_RELAY_MOUNTPOINTS_PER_TENANT_LIMIT = "relayMountpointsPerTenantLimit";
  /**
   * JSON keys must match these constants exactly; a key spelled differently is skipped by Gson and
   * leaves the field null.
   */
  @SerializedName(SERIALIZED_NAME_RELAY_MOUNTPOINTS_PER_TENANT_LIMIT)
  private Integer relayMountpointsPerTenantLimit;

  public static final String SERIALIZED_NAME_NEAR_MOUNTPOINTS_ALLOWED = "nearMountpointsAllowed";
  @SerializedName(SERIALIZED_NAME_NEAR_MOUNTPOINTS_ALLOWED)
  private Boolean nearMountpointsAllowed;

  public static final String SERIALIZED_NAME_NEAR_MOUNTPOINTS_PER_TENANT_LIMIT = "nearMountpointsPerTenantLimit";
  @SerializedName(SERIALIZED_NAME_NEAR_MOUNTPOINTS_PER_TENANT_LIMIT)
  private Integer nearMountpointsPerTenantLimit;

  public static final String SERIALIZED_NAME_FIELD_MOUNTPOINTS_ALLOWED = "fieldMountpointsAllowed";
  /**
   * The field kind's limit key below is named per user, which makes it the only limit not named
   * per tenant.
   */
  @SerializedName(SERIALIZED_NAME_FIELD_MOUNTPOINTS_ALLOWED)
  private Boolean fieldMountpointsAllowed;

  public static final String SERIALIZED_NAME_FIELD_MOUNTPOINTS_PER_USER_LIMIT = "fieldMountpointsPerUserLimit";
  @SerializedName(SERIALIZED_NAME_FIELD_MOUNTPOINTS_PER_USER_LIMIT)
  private Integer fieldMountpointsPerUserLimit;

  public static final String SERIALIZED_NAME_CORS_MOUNTPOINTS_ALLOWED = "corsMountpointsAllowed";
  @SerializedName(SERIALIZED_NAME_CORS_MOUNTPOINTS_ALLOWED)
  private Boolean corsMountpointsAllowed;

  public static final String SERIALIZED_NAME_CORS_MOUNTPOINTS_PER_TENANT_LIMIT = "corsMountpointsPerTenantLimit";
  @SerializedName(SERIALIZED_NAME_CORS_MOUNTPOINTS_PER_TENANT_LIMIT)
  private Integer corsMountpointsPerTenantLimit;

  public static final String SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MIN_SECONDS = "correctionMessagesEpochPeriodMinSeconds";
  /**
   * Min and max are separate Doubles, and nothing checks that min does not exceed max, so a
   * payload of 10.0 and 1.0 is stored unchanged.
   */
  @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MIN_SECONDS)
  private Double correctionMessagesEpochPeriodMinSeconds;

  public static final String SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MAX_SECONDS = "correctionMessagesEpochPeriodMaxSeconds";
  @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MAX_SECONDS)
  private Double correctionMessagesEpochPeriodMaxSeconds;

  public static final String SERIALIZED_NAME_CAN_CREATE_PERSONAL_NTRIP_FIELD_MOUNTPOINT = "canCreatePersonalNtripFieldMountpoint";
  /**
   * Declared last, but compared, hashed and printed first.
   */
  @SerializedName(SERIALIZED_NAME_CAN_CREATE_PERSONAL_NTRIP_FIELD_MOUNTPOINT)
  private Boolean canCreatePersonalNtripFieldMountpoint;

  /**
   * Returns "null" for null and shifts every line after the first four spaces to the right. For
   * these single-line values it just appends toString(), for example 1.0 for a Double.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison rejects subclasses, so only exact instances of this class can be
    // equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAccountNtripCapabilitiesDto getAccountNtripCapabilitiesDto = (GetAccountNtripCapabilitiesDto) o;
    // Compares all eleven fields and tolerates nulls. For the Doubles, Double.equals compares bit
    // patterns, so 0.0 and -0.0 differ while NaN equals NaN, unlike ==.
    return Objects.equals(this.canCreatePersonalNtripFieldMountpoint, getAccountNtripCapabilitiesDto.canCreatePersonalNtripFieldMountpoint) &&
        Objects.equals(this.correctionMessagesEpochPeriodMaxSeconds, getAccountNtripCapabilitiesDto.correctionMessagesEpochPeriodMaxSeconds) &&
        Objects.equals(this.correctionMessagesEpochPeriodMinSeconds, getAccountNtripCapabilitiesDto.correctionMessagesEpochPeriodMinSeconds) &&
        Objects.equals(this.relayMountpointsAllowed, getAccountNtripCapabilitiesDto.relayMountpointsAllowed) &&
        Objects.equals(this.relayMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.relayMountpointsPerTenantLimit) &&
        Objects.equals(this.nearMountpointsAllowed, getAccountNtripCapabilitiesDto.nearMountpointsAllowed) &&
        Objects.equals(this.nearMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.nearMountpointsPerTenantLimit) &&
        Objects.equals(this.fieldMountpointsAllowed, getAccountNtripCapabilitiesDto.fieldMountpointsAllowed) &&
        Objects.equals(this.fieldMountpointsPerUserLimit, getAccountNtripCapabilitiesDto.fieldMountpointsPerUserLimit) &&
        Objects.equals(this.corsMountpointsAllowed, getAccountNtripCapabilitiesDto.corsMountpointsAllowed) &&
        Objects.equals(this.corsMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.corsMountpointsPerTenantLimit);
  }

   /**
   * Gets can create personal ntrip field mountpoint
   * @return canCreatePersonalNtripFieldMountpoint
  **/
  @Nullable
  public Boolean getCanCreatePersonalNtripFieldMountpoint() {
    // This Boolean may be null, and unboxing it in a condition throws NullPointerException when
    // the key was absent.
    return canCreatePersonalNtripFieldMountpoint;
  }

   /**
   * Gets correction messages epoch period max seconds
   * @return correctionMessagesEpochPeriodMaxSeconds
  **/
  @Nullable
  public Double getCorrectionMessagesEpochPeriodMaxSeconds() {
    // Returns the upper bound exactly as read, with no rounding or clamping.
    return correctionMessagesEpochPeriodMaxSeconds;
  }

   /**
   * Gets correction messages epoch period min seconds
   * @return correctionMessagesEpochPeriodMinSeconds
  **/
  @Nullable
  public Double getCorrectionMessagesEpochPeriodMinSeconds() {
    // Returns null if only the max was sent, since the two bounds can be present independently.
    return correctionMessagesEpochPeriodMinSeconds;
  }

   /**
   * Gets cors mountpoints allowed
   * @return corsMountpointsAllowed
  **/
  @Nullable
  public Boolean getCorsMountpointsAllowed() {
    // Like the other Allowed getters, returns Boolean.TRUE, Boolean.FALSE or null.
    return corsMountpointsAllowed;
  }

   /**
   * Gets cors mountpoints per tenant limit
   * @return corsMountpointsPerTenantLimit
  **/
  @Nullable
  public Integer getCorsMountpointsPerTenantLimit() {
    return corsMountpointsPerTenantLimit;
  }

   /**
   * Gets field mountpoints allowed
   * @return fieldMountpointsAllowed
  **/
  @Nullable
  public Boolean getFieldMountpointsAllowed() {
    return fieldMountpointsAllowed;
  }

   /**
   * Gets field mountpoints per user limit
   * @return fieldMountpointsPerUserLimit
  **/
  @Nullable
  public Integer getFieldMountpointsPerUserLimit() {
    // Returns an Integer that may be null; absence is distinct from an explicit 0.
    return fieldMountpointsPerUserLimit;
  }

   /**
   * Gets near mountpoints allowed
   * @return nearMountpointsAllowed
  **/
  @Nullable
  public Boolean getNearMountpointsAllowed() {
    return nearMountpointsAllowed;
  }

   /**
   * Gets near mountpoints per tenant limit
   * @return nearMountpointsPerTenantLimit
  **/
  @Nullable
  public Integer getNearMountpointsPerTenantLimit() {
    // Returns the limit as read. It is null when the JSON omitted it, which differs from an
    // explicit 0.
    return nearMountpointsPerTenantLimit;
  }

   /**
   * Gets relay mountpoints allowed
   * @return relayMountpointsAllowed
  **/
  @Nullable
  public Boolean getRelayMountpointsAllowed() {
    return relayMountpointsAllowed;
  }

   /**
   * Gets relay mountpoints per tenant limit
   * @return relayMountpointsPerTenantLimit
  **/
  @Nullable
  public Integer getRelayMountpointsPerTenantLimit() {
    // Returns the limit even when relayMountpointsAllowed is false or null; callers decide how the
    // two combine.
    return relayMountpointsPerTenantLimit;
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, in the same order, so equal objects
    // share a hash. Double fields hash by bit pattern, matching Double.equals.
    return Objects.hash(canCreatePersonalNtripFieldMountpoint, correctionMessagesEpochPeriodMaxSeconds, correctionMessagesEpochPeriodMinSeconds, relayMountpointsAllowed, relayMountpointsPerTenantLimit, nearMountpointsAllowed, nearMountpointsPerTenantLimit, fieldMountpointsAllowed, fieldMountpointsPerUserLimit, corsMountpointsAllowed, corsMountpointsPerTenantLimit);
  }

  @Override
  public String toString() {
    // Builds a brace-delimited block with one "    name: value" line per field, for example "
    // corsMountpointsAllowed: null" for an absent key.
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAccountNtripCapabilitiesDto {\n");
    sb.append("    canCreatePersonalNtripFieldMountpoint: ").append(toIndentedString(canCreatePersonalNtripFieldMountpoint)).append("\n");
    sb.append("    correctionMessagesEpochPeriodMaxSeconds: ").append(toIndentedString(correctionMessagesEpochPeriodMaxSeconds)).append("\n");
    sb.append("    correctionMessagesEpochPeriodMinSeconds: ").append(toIndentedString(correctionMessagesEpochPeriodMinSeconds)).append("\n");
    sb.append("    relayMountpointsAllowed: ").append(toIndentedString(relayMountpointsAllowed)).append("\n");
    sb.append("    relayMountpointsPerTenantLimit: ").append(toIndentedString(relayMountpointsPerTenantLimit)).append("\n");
    sb.append("    nearMountpointsAllowed: ").append(toIndentedString(nearMountpointsAllowed)).append("\n");
    sb.append("    nearMountpointsPerTenantLimit: ").append(toIndentedString(nearMountpointsPerTenantLimit)).append("\n");
    sb.append("    fieldMountpointsAllowed: ").append(toIndentedString(fieldMountpointsAllowed)).append("\n");
    sb.append("    fieldMountpointsPerUserLimit: ").append(toIndentedString(fieldMountpointsPerUserLimit)).append("\n");
    sb.append("    corsMountpointsAllowed: ").append(toIndentedString(corsMountpointsAllowed)).append("\n");
    sb.append("    corsMountpointsPerTenantLimit: ").append(toIndentedString(corsMountpointsPerTenantLimit)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
