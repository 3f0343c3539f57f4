/*
 * Holds the four values that describe one CORS network in a preflight result, and binds each one
 * to a JSON key through Gson's SerializedName annotation. Each value has a fluent method that
 * stores it and returns this, plus a plain getter and setter. equals, hashCode and toString all
 * read the same four fields, so a field added later has to go into all three to keep them
 * consistent.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Represents information about a CORS Network.
 */
public class DposJobPreflightCorsNetworkDto   {
  /**
   * The annotation below reads this constant, so editing the string changes the JSON key that Gson
   * reads and writes. The constant is public so callers can use the same key names.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private EntityReferenceIdentifier id = null;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_ID = "coordinateSystemId";
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_ID)
  private EntityReferenceIdentifier coordinateSystemId = null;

  public static final String SERIALIZED_NAME_DISPLAY_NAME = "displayName";
  @SerializedName(SERIALIZED_NAME_DISPLAY_NAME)
  private String displayName;

  public static final String SERIALIZED_NAME_SYSTEM_NAME = "systemName";
  @SerializedName(SERIALIZED_NAME_SYSTEM_NAME)
  private String systemName;

  /**
   * Fluent setter: stores the value and returns this instance so calls can be chained, as in new
   * DposJobPreflightCorsNetworkDto().id(a).displayName(name).
   */
  public DposJobPreflightCorsNetworkDto id(EntityReferenceIdentifier id) {
    this.id = id;
    return this;
  }

   /**
   * Gets or sets CORS Network ID.
   * @return id
  **/
  @Nullable
  public EntityReferenceIdentifier getId() {
    return id;
  }

  public void setId(EntityReferenceIdentifier id) {
    this.id = id;
  }


  public DposJobPreflightCorsNetworkDto coordinateSystemId(EntityReferenceIdentifier coordinateSystemId) {
    this.coordinateSystemId = coordinateSystemId;
    return this;
  }

   /**
   * Gets or sets Coordinate System ID.
   * @return coordinateSystemId
  **/
  @Nullable
  public EntityReferenceIdentifier getCoordinateSystemId() {
    return coordinateSystemId;
  }

  public void setCoordinateSystemId(EntityReferenceIdentifier coordinateSystemId) {
    this.coordinateSystemId = coordinateSystemId;
  }


  public DposJobPreflightCorsNetworkDto displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

   /**
   * Gets or sets Display Name.
   * @return displayName
  **/
  @Nullable
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }


  public DposJobPreflightCorsNetworkDto systemName(String systemName) {
    this.systemName = systemName;
    return this;
  }

   /**
   * Gets or sets System Name.
   * @return systemName
  **/
  @Nullable
  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares runtime classes instead of using instanceof, so a subclass instance never equals an
    // instance of this class, and the check stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobPreflightCorsNetworkDto dposJobPreflightCorsNetworkDto = (DposJobPreflightCorsNetworkDto) o;
    // Objects.equals treats two nulls as equal, so two fresh instances with nothing set compare
    // equal.
    return Objects.equals(this.id, dposJobPreflightCorsNetworkDto.id) &&
        Objects.equals(this.coordinateSystemId, dposJobPreflightCorsNetworkDto.coordinateSystemId) &&
        Objects.equals(this.displayName, dposJobPreflightCorsNetworkDto.displayName) &&
        Objects.equals(this.systemName, dposJobPreflightCorsNetworkDto.systemName);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, with null counting as 0. With all four
    // null, the result is 31 to the fourth power, which is 923521.
    return Objects.hash(id, coordinateSystemId, displayName, systemName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobPreflightCorsNetworkDto {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    coordinateSystemId: ").append(toIndentedString(coordinateSystemId)).append("\n");
    sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
    sb.append("    systemName: ").append(toIndentedString(systemName)).append("\n");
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
    // Pushes every line after the first four spaces deeper, so a nested multi-line value lines up
    // under its field name. For example, "class X {\n    a: 1\n}" becomes "class X {\n        a:
    // 1\n    }".
    return o.toString().replace("\n", "\n    ");
  }

}
