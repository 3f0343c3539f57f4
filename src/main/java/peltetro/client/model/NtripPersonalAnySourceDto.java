/*
 * Describes a source entry as a Gson-mapped value: a numeric id, a UUID reference, name, position,
 * distance, a display identifier and a country code. Gson reads and writes the private fields
 * under the keys in the SERIALIZED_NAME constants. Application code fills them with the chaining
 * methods, which return this, or with the void setters. Each field starts null. equals and
 * hashCode cover all seven fields, so two entries with the same id but a different distance are
 * not equal.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

public class NtripPersonalAnySourceDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Integer id;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_POSITION = "position";
  @SerializedName(SERIALIZED_NAME_POSITION)
  private Coordinates position = null;

  public static final String SERIALIZED_NAME_DISTANCE = "distance";
  /**
   * Distance is stored as given; nothing here derives it from position.
   */
  @SerializedName(SERIALIZED_NAME_DISTANCE)
  private Double distance;

  public static final String SERIALIZED_NAME_IDENTIFIER = "identifier";
  @SerializedName(SERIALIZED_NAME_IDENTIFIER)
  private String identifier;

  public static final String SERIALIZED_NAME_COUNTRY_CODE = "countryCode";
  @SerializedName(SERIALIZED_NAME_COUNTRY_CODE)
  private String countryCode;


  /**
   * id has no initializer, so this returns null until id is set or read from JSON.
   */
  public  Integer getId() {
    return id;
  }

  /**
   * UUID unique identifier
   * @return refId
  **/
  public UUID getRefId() {
    // refId also starts null and stays null until set or deserialized.
    return refId;
  }


  public NtripPersonalAnySourceDto countryCode(String countryCode) {
    
    this.countryCode = countryCode;
    return this;
  }

   /**
   * Get countryCode
   * @return countryCode
  **/
  @Nullable
  public String getCountryCode() {
    return countryCode;
  }


  public NtripPersonalAnySourceDto distance(Double distance) {
    
    this.distance = distance;
    return this;
  }

   /**
   * Get distance
   * @return distance
  **/
  @Nullable
  public Double getDistance() {
    return distance;
  }


  public NtripPersonalAnySourceDto identifier(String identifier) {
    
    this.identifier = identifier;
    return this;
  }

   /**
   * User friendly
   * @return identifier
  **/
  @Nullable
  public String getIdentifier() {
    return identifier;
  }


  public NtripPersonalAnySourceDto name(String name) {
    
    this.name = name;
    return this;
  }

   /**
   * Name
   * @return name
  **/
  @Nullable
  public String getName() {
    return name;
  }

  /**
   * Stores the Coordinates reference itself, without copying it.
   */
  public NtripPersonalAnySourceDto position(Coordinates position) {
    
    this.position = position;
    return this;
  }

   /**
   * Get position
   * @return position
  **/
  @Nullable
  public Coordinates getPosition() {
    return position;
  }

  /**
   * The chaining form of setId, e.g. new NtripPersonalAnySourceDto().id(7).name(n).
   */
  public NtripPersonalAnySourceDto id(Integer id) {

    this.id = id;
    return this;
  }

  public NtripPersonalAnySourceDto refId(UUID refId) {

    this.refId = refId;
    return this;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }


  public void setDistance(Double distance) {
    this.distance = distance;
  }

  public void setId(Integer id) {
    this.id = id;
  }


  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }


  public void setName(String name) {
    this.name = name;
  }


  public void setPosition(Coordinates position) {
    this.position = position;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  /**
   * Null prints as null. Each newline in a nested value such as position gets four spaces after
   * it, so its lines stay under the field name.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

 

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal entries hash alike.
    return Objects.hash(id, refId, name, position, distance, identifier, countryCode);
  }

  @Override
  public String toString() {
  
    String sb = "class NtripPersonalAnySourceDto {\n" +
        "    id: " + toIndentedString(id) + "\n" +
        "    refId: " + toIndentedString(refId) + "\n" +
        "    name: " + toIndentedString(name) + "\n" +
        "    position: " + toIndentedString(position) + "\n" +
        "    distance: " + toIndentedString(distance) + "\n" +
        "    identifier: " + toIndentedString(identifier) + "\n" +
        "    countryCode: " + toIndentedString(countryCode) + "\n" +
        "}";
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass must match exactly, so subclass instances never equal this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalAnySourceDto instance = (NtripPersonalAnySourceDto) o;
    // distance compares with Double.equals, so NaN matches NaN while 0.0 and -0.0 differ. refId
    // compares UUID values, not instances.
    return Objects.equals(this.id, instance.id) && Objects.equals(this.refId, instance.refId) && Objects.equals(this.name, instance.name) && Objects.equals(this.position, instance.position)
        && Objects.equals(this.distance, instance.distance) && Objects.equals(this.identifier, instance.identifier)
        && Objects.equals(this.countryCode, instance.countryCode);
  }


}
