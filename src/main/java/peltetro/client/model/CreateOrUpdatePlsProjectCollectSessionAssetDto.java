/*
 * Carries one six-field record, made of a Long id, a UUID reference, a name, a mode, an antenna
 * object and an observations reference object, as a mutable bean whose fields map to JSON keys
 * through @SerializedName. Callers build it with chained fluent methods or with void setters.
 * Nothing validates the values, so any field may be null. equals and hashCode compare all six
 * fields, and toString prints them in the same order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

/** CreateOrUpdatePlsProjectCollectSessionAssetDto. */
public class CreateOrUpdatePlsProjectCollectSessionAssetDto {

  public static final String SERIALIZED_NAME_ANTENNA = "antenna";
  @SerializedName(SERIALIZED_NAME_ANTENNA)
  private Antenna antenna = null;

  /**
   * A UUID field is read from and written to JSON in Gson's string form; the key constant fixes
   * its name on the wire.
   */
  public static final String SERIALIZED_NAME_AWS_S3_REF_ID = "awsS3RefId";
  @SerializedName(SERIALIZED_NAME_AWS_S3_REF_ID)
  private UUID awsS3RefId;

  public static final String SERIALIZED_NAME_COLLECT_MODE = "collectMode";
  @SerializedName(SERIALIZED_NAME_COLLECT_MODE)
  private DposCollectMode collectMode;

  /**
   * A boxed Long lets the id be absent (null), which is distinct from an id of 0.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_OBSERVATIONS_REFERENCE = "observationsReference";
  @SerializedName(SERIALIZED_NAME_OBSERVATIONS_REFERENCE)
  private ObservationsReferenceCoordinate observationsReference = null;

  /**
   * The constructor assigns nothing, so a new instance has all six fields null.
   */
  public CreateOrUpdatePlsProjectCollectSessionAssetDto() {}

  /**
   * Stores the antenna as given and returns this. For example, new
   * CreateOrUpdatePlsProjectCollectSessionAssetDto().name(n).collectMode(m) sets two fields and
   * leaves four null.
   */
  public CreateOrUpdatePlsProjectCollectSessionAssetDto antenna(Antenna antenna) {
    this.antenna = antenna;
    return this;
  }

  public CreateOrUpdatePlsProjectCollectSessionAssetDto awsS3RefId(UUID awsS3RefId) {
    this.awsS3RefId = awsS3RefId;
    return this;
  }

  public CreateOrUpdatePlsProjectCollectSessionAssetDto collectMode(DposCollectMode collectMode) {
    this.collectMode = collectMode;
    return this;
  }

  /**
   * Return true if this CreateOrUpdatePlsProjectCollectSessionAssetDto object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requiring the exact same class makes a subclass instance never equal to this type, so equals
    // stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreateOrUpdatePlsProjectCollectSessionAssetDto createOrUpdatePlsProjectCollectSessionAssetDto = (CreateOrUpdatePlsProjectCollectSessionAssetDto) o;
    // Objects.equals makes two null fields equal, so two empty instances are equal. The antenna
    // and observationsReference fields are compared through their own equals methods.
    return Objects.equals(this.id, createOrUpdatePlsProjectCollectSessionAssetDto.id)
        && Objects.equals(this.awsS3RefId, createOrUpdatePlsProjectCollectSessionAssetDto.awsS3RefId)
        && Objects.equals(this.name, createOrUpdatePlsProjectCollectSessionAssetDto.name)
        && Objects.equals(this.collectMode, createOrUpdatePlsProjectCollectSessionAssetDto.collectMode)
        && Objects.equals(this.antenna, createOrUpdatePlsProjectCollectSessionAssetDto.antenna)
        && Objects.equals(
            this.observationsReference,
            createOrUpdatePlsProjectCollectSessionAssetDto.observationsReference);
  }

  /**
   * Get antenna
   *
   * @return antenna
   */
  public Antenna getAntenna() {
    return antenna;
  }

  /**
   * Get awsS3RefId
   *
   * @return awsS3RefId
   */
  @javax.annotation.Nullable
  public UUID getAwsS3RefId() {
    // @Nullable flags that the UUID may be missing. The unannotated getters can also return null,
    // because no field is set by default.
    return awsS3RefId;
  }

  /**
   * Get collectMode
   *
   * @return collectMode
   */
  public DposCollectMode getCollectMode() {
    return collectMode;
  }

  /**
   * Get id
   *
   * @return id
   */
  @javax.annotation.Nullable
  public Long getId() {
    // The id is null until setId, id(...) or deserialization supplies one.
    return id;
  }

  /**
   * Get name
   *
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Get observationsReference
   *
   * @return observationsReference
   */
  @javax.annotation.Nullable
  public ObservationsReferenceCoordinate getObservationsReference() {
    return observationsReference;
  }

  @Override
  public int hashCode() {
    // The fields are the same six as equals, which keeps equal objects hashing alike. A change to
    // any field after insertion into a hash-based collection alters the hash.
    return Objects.hash(id, awsS3RefId, name, collectMode, antenna, observationsReference);
  }

  /**
   * Passing null clears the id, since the value is stored as given.
   */
  public CreateOrUpdatePlsProjectCollectSessionAssetDto id(Long id) {
    this.id = id;
    return this;
  }

  public CreateOrUpdatePlsProjectCollectSessionAssetDto name(String name) {
    this.name = name;
    return this;
  }

  public CreateOrUpdatePlsProjectCollectSessionAssetDto observationsReference(
      ObservationsReferenceCoordinate observationsReference) {
    this.observationsReference = observationsReference;
    return this;
  }

  public void setAntenna(Antenna antenna) {
    this.antenna = antenna;
  }

  public void setAwsS3RefId(UUID awsS3RefId) {
    this.awsS3RefId = awsS3RefId;
  }

  public void setCollectMode(DposCollectMode collectMode) {
    this.collectMode = collectMode;
  }

  /**
   * The void setter shares its field with the fluent id(...); use either one.
   */
  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setObservationsReference(ObservationsReferenceCoordinate observationsReference) {
    this.observationsReference = observationsReference;
  }

  @Override
  public String toString() {
    // Prints one field per line, indented four spaces, in the same order that equals checks them.
    return "class CreateOrUpdatePlsProjectCollectSessionAssetDto {\n"
        + "    id: " + toIndentedString(id) + "\n"
        + "    awsS3RefId: " + toIndentedString(awsS3RefId) + "\n"
        + "    name: " + toIndentedString(name) + "\n"
        + "    collectMode: " + toIndentedString(collectMode) + "\n"
        + "    antenna: " + toIndentedString(antenna) + "\n"
        + "    observationsReference: " + toIndentedString(observationsReference) + "\n"
        + "}";
  }

  /** Convert the given object to string with each line indented by 4 spaces (except the first line). */
  private String toIndentedString(Object o) {
    // A null field prints as the text null.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so nested multi-line values nest visibly
    // inside this dump.
    return o.toString().replace("\n", "\n    ");
  }
}
