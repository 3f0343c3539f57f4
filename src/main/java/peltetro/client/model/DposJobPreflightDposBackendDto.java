/*
 * Carries preflight details for one processing backend: two identifier references, an engine type,
 * a list of processing modes, a nullable SPCS-zone flag and a coverage URL string, each bound to a
 * JSON key by Gson's SerializedName. Single values get a fluent setter that returns this, plus a
 * getter and setter. The mode list also has an add method that recreates the list when a setter
 * has left it null. equals, hashCode and toString all cover the same six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Represents preflight information about certain DPOS Processing Backend.
 */
public class DposJobPreflightDposBackendDto   {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private EntityReferenceIdentifier id = null;

  public static final String SERIALIZED_NAME_CORS_NETWORK_ID = "corsNetworkId";
  @SerializedName(SERIALIZED_NAME_CORS_NETWORK_ID)
  private EntityReferenceIdentifier corsNetworkId = null;

  public static final String SERIALIZED_NAME_ENGINE_TYPE = "engineType";
  @SerializedName(SERIALIZED_NAME_ENGINE_TYPE)
  private CorsNetworkProcessingEngineType engineType;

  /**
   * A newly constructed instance starts with an empty, modifiable mode list rather than null, so
   * getProcessingModes returns a list until a setter replaces it.
   */
  public static final String SERIALIZED_NAME_PROCESSING_MODES = "processingModes";
  @SerializedName(SERIALIZED_NAME_PROCESSING_MODES)
  private List<DposProcessingMode> processingModes = new ArrayList<>();

  /**
   * preferSpcsZone is a boxed Boolean with three states: true, false, and null for unset. Unboxing
   * a null result from the getter into a boolean throws NullPointerException, so test it for null
   * first.
   */
  public static final String SERIALIZED_NAME_PREFER_SPCS_ZONE = "preferSpcsZone";
  @SerializedName(SERIALIZED_NAME_PREFER_SPCS_ZONE)
  private Boolean preferSpcsZone;

  public static final String SERIALIZED_NAME_GEO_JSON_COVERAGE_URL = "geoJsonCoverageUrl";
  @SerializedName(SERIALIZED_NAME_GEO_JSON_COVERAGE_URL)
  private String geoJsonCoverageUrl;

  public DposJobPreflightDposBackendDto id(EntityReferenceIdentifier id) {
    this.id = id;
    return this;
  }

   /**
   * Gets or sets DPOS Backend identifier.
   * @return id
  **/
  @Nullable
  public EntityReferenceIdentifier getId() {
    return id;
  }

  public void setId(EntityReferenceIdentifier id) {
    this.id = id;
  }


  public DposJobPreflightDposBackendDto corsNetworkId(EntityReferenceIdentifier corsNetworkId) {
    this.corsNetworkId = corsNetworkId;
    return this;
  }

   /**
   * Gets or sets CORS Network ID.
   * @return corsNetworkId
  **/
  @Nullable
  public EntityReferenceIdentifier getCorsNetworkId() {
    return corsNetworkId;
  }

  public void setCorsNetworkId(EntityReferenceIdentifier corsNetworkId) {
    this.corsNetworkId = corsNetworkId;
  }


  public DposJobPreflightDposBackendDto engineType(CorsNetworkProcessingEngineType engineType) {
    this.engineType = engineType;
    return this;
  }

   /**
   * Gets or sets processing engine type.
   * @return engineType
  **/
  @Nullable
  public CorsNetworkProcessingEngineType getEngineType() {
    return engineType;
  }

  public void setEngineType(CorsNetworkProcessingEngineType engineType) {
    this.engineType = engineType;
  }


  /**
   * Stores the caller's list object itself rather than a copy, so later changes the caller makes
   * to that list show up in this object. Passing null is accepted and leaves the field null.
   */
  public DposJobPreflightDposBackendDto processingModes(List<DposProcessingMode> processingModes) {
    this.processingModes = processingModes;
    return this;
  }

  public DposJobPreflightDposBackendDto addProcessingModesItem(DposProcessingMode processingModesItem) {
    // The list setters can leave the field null, so the list is recreated here before adding. One
    // call after processingModes(null) yields a one-element list instead of a
    // NullPointerException.
    if (this.processingModes == null) {
      this.processingModes = new ArrayList<>();
    }
    this.processingModes.add(processingModesItem);
    return this;
  }

   /**
   * Gets or sets Processing Modes of the current Backend.
   * @return processingModes
  **/
  @Nullable
  public List<DposProcessingMode> getProcessingModes() {
    // Returns the live list, so adding to or removing from the result changes this object and
    // therefore its equals and hashCode results.
    return processingModes;
  }

  public void setProcessingModes(List<DposProcessingMode> processingModes) {
    this.processingModes = processingModes;
  }


  public DposJobPreflightDposBackendDto preferSpcsZone(Boolean preferSpcsZone) {
    this.preferSpcsZone = preferSpcsZone;
    return this;
  }

   /**
   * Gets or sets a value indicating whether to prefer the SPCS zone.
   * @return preferSpcsZone
  **/
  @Nullable
  public Boolean getPreferSpcsZone() {
    return preferSpcsZone;
  }

  public void setPreferSpcsZone(Boolean preferSpcsZone) {
    this.preferSpcsZone = preferSpcsZone;
  }


  public DposJobPreflightDposBackendDto geoJsonCoverageUrl(String geoJsonCoverageUrl) {
    this.geoJsonCoverageUrl = geoJsonCoverageUrl;
    return this;
  }

   /**
   * Gets or sets URL of the GeoJSON coverage definition.
   * @return geoJsonCoverageUrl
  **/
  @Nullable
  public String getGeoJsonCoverageUrl() {
    return geoJsonCoverageUrl;
  }

  public void setGeoJsonCoverageUrl(String geoJsonCoverageUrl) {
    this.geoJsonCoverageUrl = geoJsonCoverageUrl;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobPreflightDposBackendDto dposJobPreflightDposBackendDto = (DposJobPreflightDposBackendDto) o;
    // List equality is checked element by element in order, so two backends holding the same modes
    // in a different order are not equal.
    return Objects.equals(this.id, dposJobPreflightDposBackendDto.id) &&
        Objects.equals(this.corsNetworkId, dposJobPreflightDposBackendDto.corsNetworkId) &&
        Objects.equals(this.engineType, dposJobPreflightDposBackendDto.engineType) &&
        Objects.equals(this.processingModes, dposJobPreflightDposBackendDto.processingModes) &&
        Objects.equals(this.preferSpcsZone, dposJobPreflightDposBackendDto.preferSpcsZone) &&
        Objects.equals(this.geoJsonCoverageUrl, dposJobPreflightDposBackendDto.geoJsonCoverageUrl);
  }

  @Override
  public int hashCode() {
    // An empty list hashes to 1 and each null to 0. A new instance with only the default empty
    // mode list therefore runs 31, 961 and 29791 for the three nulls, 923522 after the list, then
    // 28629182 and 887504642.
    return Objects.hash(id, corsNetworkId, engineType, processingModes, preferSpcsZone, geoJsonCoverageUrl);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobPreflightDposBackendDto {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    corsNetworkId: ").append(toIndentedString(corsNetworkId)).append("\n");
    sb.append("    engineType: ").append(toIndentedString(engineType)).append("\n");
    // The list prints in square brackets, and toIndentedString then indents any newlines inside
    // the element text so nested output stays aligned.
    sb.append("    processingModes: ").append(toIndentedString(processingModes)).append("\n");
    sb.append("    preferSpcsZone: ").append(toIndentedString(preferSpcsZone)).append("\n");
    sb.append("    geoJsonCoverageUrl: ").append(toIndentedString(geoJsonCoverageUrl)).append("\n");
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
    // A single-line value such as the URL passes through unchanged, because only newline
    // characters are rewritten.
    return o.toString().replace("\n", "\n    ");
  }

}
