/*
 * Holds five optional values for one entry: two Long ids (id and dposJobId), an EOAF value, a
 * DposArtifactAssetType and a urlOfGet string, each mapped by Gson to the JSON key in its public
 * constant. The chaining methods are spread through the class rather than grouped, with urlOfGet's
 * last, and each writes the same field as the matching void setter. equals, hashCode and toString
 * cover all five fields in declaration order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * GetDposJobAtrifactAssetDto
 */

public class GetDposJobAtrifactAssetDto {
  /**
   * Boxed Long, so an unset id stays null; Objects.equals compares Long values, not references.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_DPOS_JOB_ID = "dposJobId";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_ID)
  private Long dposJobId;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_ASSET_TYPE = "assetType";
  @SerializedName(SERIALIZED_NAME_ASSET_TYPE)
  private DposArtifactAssetType assetType;

  /**
   * Held as a plain string; nothing in the class parses it.
   */
  public static final String SERIALIZED_NAME_URL_OF_GET = "urlOfGet";
  @SerializedName(SERIALIZED_NAME_URL_OF_GET)
  private String urlOfGet;

  /**
   * Null prints as the word null; any line break in a value is followed by four spaces, keeping it
   * under its label.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public GetDposJobAtrifactAssetDto assetType(DposArtifactAssetType assetType) {
    this.assetType = assetType;
    return this;
  }

  /**
   * Returns this so several fields can be set in one chain, for example new
   * GetDposJobAtrifactAssetDto().id(1L).dposJobId(2L).
   */
  public GetDposJobAtrifactAssetDto dposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
    return this;
  }

  public GetDposJobAtrifactAssetDto eoaf(EOAF eoaf) {
    this.eoaf = eoaf;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A subclass instance is never equal here, because exact classes are compared.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetDposJobAtrifactAssetDto getDposJobAtrifactAssetDto = (GetDposJobAtrifactAssetDto) o;
    // The && chain stops at the first differing field, starting with id; eoaf and assetType use
    // their own equals.
    return Objects.equals(this.id, getDposJobAtrifactAssetDto.id) &&
        Objects.equals(this.dposJobId, getDposJobAtrifactAssetDto.dposJobId) &&
        Objects.equals(this.eoaf, getDposJobAtrifactAssetDto.eoaf) &&
        Objects.equals(this.assetType, getDposJobAtrifactAssetDto.assetType) &&
        Objects.equals(this.urlOfGet, getDposJobAtrifactAssetDto.urlOfGet);
  }

  /**
   * Get assetType
   * @return assetType
   */
  @javax.annotation.Nullable
  public DposArtifactAssetType getAssetType() {
    return assetType;
  }

  /**
   * Get dposJobId
   * @return dposJobId
   */
  @javax.annotation.Nullable
  public Long getDposJobId() {
    return dposJobId;
  }

  /**
   * Get eoaf
   * @return eoaf
   */
  @javax.annotation.Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  /**
   * Get id
   * @return id
   */
  @javax.annotation.Nullable
  public Long getId() {
    return id;
  }

  /**
   * Get urlOfGet
   * @return urlOfGet
   */
  @javax.annotation.Nullable
  public String getUrlOfGet() {
    return urlOfGet;
  }

  @Override
  public int hashCode() {
    // Uses exactly the five fields equals compares, so equal entries always share a hash.
    return Objects.hash(id, dposJobId, eoaf, assetType, urlOfGet);
  }

  public GetDposJobAtrifactAssetDto id(Long id) {
    this.id = id;
    return this;
  }

  public void setAssetType(DposArtifactAssetType assetType) {
    this.assetType = assetType;
  }

  public void setDposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setUrlOfGet(String urlOfGet) {
    this.urlOfGet = urlOfGet;
  }

  @Override
  public String toString() {
    // Prints the fields in declaration order, one labelled line each, between the class line and a
    // closing brace.
    return "class GetDposJobAtrifactAssetDto {\n" +
        "    id: " + toIndentedString(id) + "\n" +
        "    dposJobId: " + toIndentedString(dposJobId) + "\n" +
        "    eoaf: " + toIndentedString(eoaf) + "\n" +
        "    assetType: " + toIndentedString(assetType) + "\n" +
        "    urlOfGet: " + toIndentedString(urlOfGet) + "\n" +
        "}";
  }

  /**
   * Chaining form of setUrlOfGet; it stores the string as given and returns this.
   */
  public GetDposJobAtrifactAssetDto urlOfGet(String urlOfGet) {
    this.urlOfGet = urlOfGet;
    return this;
  }

}
