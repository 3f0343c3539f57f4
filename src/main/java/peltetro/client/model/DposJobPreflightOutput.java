/*
 * Gathers a whole preflight result: a list of CORS network DTOs, a list of backend DTOs, and three
 * single values for the last-used or default backend reference, processing options and
 * notification options, all bound to JSON keys by Gson's SerializedName. The two lists start
 * empty, and each has an add method that recreates the list if a setter has made it null. The
 * three single references start null. equals, hashCode and toString walk the same five fields, and
 * for the lists they call into each element DTO's own equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Represents output model for the DPOS Job Preflight.
 */
public class DposJobPreflightOutput   {
  /**
   * Both lists are initialised to empty ArrayLists, so a newly constructed instance holds empty
   * lists rather than null for them.
   */
  public static final String SERIALIZED_NAME_CORS_NETWORKS = "corsNetworks";
  @SerializedName(SERIALIZED_NAME_CORS_NETWORKS)
  private List<DposJobPreflightCorsNetworkDto> corsNetworks = new ArrayList<>();

  public static final String SERIALIZED_NAME_DPOS_BACKENDS = "dposBackends";
  @SerializedName(SERIALIZED_NAME_DPOS_BACKENDS)
  private List<DposJobPreflightDposBackendDto> dposBackends = new ArrayList<>();

  /**
   * Stores an identifier reference of the same type as a backend DTO's id, not one of the DTOs
   * held in dposBackends.
   */
  public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_BACKEND = "lastOrDefaultDposJobProcessingBackend";
  @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_BACKEND)
  private EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend = null;

  public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_OPTIONS = "lastOrDefaultDposJobProcessingOptions";
  @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_OPTIONS)
  private DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions = null;

  public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_NOTIFICATION_OPTIONS = "lastOrDefaultNotificationOptions";
  @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_NOTIFICATION_OPTIONS)
  private DposNotificationOptionsDto lastOrDefaultNotificationOptions = null;

  /**
   * Replaces the whole list with the caller's own object, without copying, so later changes the
   * caller makes to that list appear here too.
   */
  public DposJobPreflightOutput corsNetworks(List<DposJobPreflightCorsNetworkDto> corsNetworks) {
    this.corsNetworks = corsNetworks;
    return this;
  }

  public DposJobPreflightOutput addCorsNetworksItem(DposJobPreflightCorsNetworkDto corsNetworksItem) {
    // Guards against a null list left by corsNetworks(null) or setCorsNetworks(null). Without this
    // check, add would throw NullPointerException.
    if (this.corsNetworks == null) {
      this.corsNetworks = new ArrayList<>();
    }
    this.corsNetworks.add(corsNetworksItem);
    return this;
  }

   /**
   * Gets or sets the list of the CORS Networks.
   * @return corsNetworks
  **/
  @Nullable
  public List<DposJobPreflightCorsNetworkDto> getCorsNetworks() {
    // Returns the stored list itself, so a caller who modifies it changes this object's state,
    // including its hashCode.
    return corsNetworks;
  }

  public void setCorsNetworks(List<DposJobPreflightCorsNetworkDto> corsNetworks) {
    this.corsNetworks = corsNetworks;
  }


  public DposJobPreflightOutput dposBackends(List<DposJobPreflightDposBackendDto> dposBackends) {
    this.dposBackends = dposBackends;
    return this;
  }

  public DposJobPreflightOutput addDposBackendsItem(DposJobPreflightDposBackendDto dposBackendsItem) {
    // Same null guard as for the network list. It means a sequence of add calls works whether or
    // not a setter ran first.
    if (this.dposBackends == null) {
      this.dposBackends = new ArrayList<>();
    }
    this.dposBackends.add(dposBackendsItem);
    return this;
  }

   /**
   * Gets or sets the list of the DPOS Processing Backends.
   * @return dposBackends
  **/
  @Nullable
  public List<DposJobPreflightDposBackendDto> getDposBackends() {
    // Live list again: elements added through this reference count in equals and toString straight
    // away.
    return dposBackends;
  }

  public void setDposBackends(List<DposJobPreflightDposBackendDto> dposBackends) {
    this.dposBackends = dposBackends;
  }


  public DposJobPreflightOutput lastOrDefaultDposJobProcessingBackend(EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend) {
    this.lastOrDefaultDposJobProcessingBackend = lastOrDefaultDposJobProcessingBackend;
    return this;
  }

   /**
   * Gets or sets the last used or default DPOS Job Processing Backend.
   * @return lastOrDefaultDposJobProcessingBackend
  **/
  @Nullable
  public EntityReferenceIdentifier getLastOrDefaultDposJobProcessingBackend() {
    return lastOrDefaultDposJobProcessingBackend;
  }

  public void setLastOrDefaultDposJobProcessingBackend(EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend) {
    this.lastOrDefaultDposJobProcessingBackend = lastOrDefaultDposJobProcessingBackend;
  }


  public DposJobPreflightOutput lastOrDefaultDposJobProcessingOptions(DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions) {
    this.lastOrDefaultDposJobProcessingOptions = lastOrDefaultDposJobProcessingOptions;
    return this;
  }

   /**
   * Gets or sets the last used or default DPOS Job processing options.
   * @return lastOrDefaultDposJobProcessingOptions
  **/
  @Nullable
  public DposProcessingOptionsDto getLastOrDefaultDposJobProcessingOptions() {
    return lastOrDefaultDposJobProcessingOptions;
  }

  public void setLastOrDefaultDposJobProcessingOptions(DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions) {
    this.lastOrDefaultDposJobProcessingOptions = lastOrDefaultDposJobProcessingOptions;
  }


  public DposJobPreflightOutput lastOrDefaultNotificationOptions(DposNotificationOptionsDto lastOrDefaultNotificationOptions) {
    this.lastOrDefaultNotificationOptions = lastOrDefaultNotificationOptions;
    return this;
  }

   /**
   * Gets or sets the last used or default DPOS Job notification options.
   * @return lastOrDefaultNotificationOptions
  **/
  @Nullable
  public DposNotificationOptionsDto getLastOrDefaultNotificationOptions() {
    return lastOrDefaultNotificationOptions;
  }

  public void setLastOrDefaultNotificationOptions(DposNotificationOptionsDto lastOrDefaultNotificationOptions) {
    this.lastOrDefaultNotificationOptions = lastOrDefaultNotificationOptions;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobPreflightOutput dposJobPreflightOutput = (DposJobPreflightOutput) o;
    // Lists compare by size and then pairwise in order, using each element DTO's field-by-field
    // equals. Two outputs with the same backends in a different order are therefore not equal.
    return Objects.equals(this.corsNetworks, dposJobPreflightOutput.corsNetworks) &&
        Objects.equals(this.dposBackends, dposJobPreflightOutput.dposBackends) &&
        Objects.equals(this.lastOrDefaultDposJobProcessingBackend, dposJobPreflightOutput.lastOrDefaultDposJobProcessingBackend) &&
        Objects.equals(this.lastOrDefaultDposJobProcessingOptions, dposJobPreflightOutput.lastOrDefaultDposJobProcessingOptions) &&
        Objects.equals(this.lastOrDefaultNotificationOptions, dposJobPreflightOutput.lastOrDefaultNotificationOptions);
  }

  @Override
  public int hashCode() {
    // With both default empty lists, each hashing to 1, and the three references null, the hash is
    // 29582463. The running value goes 1 to 32, then 993 after the two lists, then 30783, 954273
    // and 29582463 for the three nulls.
    return Objects.hash(corsNetworks, dposBackends, lastOrDefaultDposJobProcessingBackend, lastOrDefaultDposJobProcessingOptions, lastOrDefaultNotificationOptions);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobPreflightOutput {\n");
    
    // Each element's multi-line text is indented here, so a network's own fields print four spaces
    // deeper than this object's fields.
    sb.append("    corsNetworks: ").append(toIndentedString(corsNetworks)).append("\n");
    sb.append("    dposBackends: ").append(toIndentedString(dposBackends)).append("\n");
    sb.append("    lastOrDefaultDposJobProcessingBackend: ").append(toIndentedString(lastOrDefaultDposJobProcessingBackend)).append("\n");
    sb.append("    lastOrDefaultDposJobProcessingOptions: ").append(toIndentedString(lastOrDefaultDposJobProcessingOptions)).append("\n");
    sb.append("    lastOrDefaultNotificationOptions: ").append(toIndentedString(lastOrDefaultNotificationOptions)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Nested DTOs apply the same rule in their own toString, so each level of nesting adds another
    // four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
