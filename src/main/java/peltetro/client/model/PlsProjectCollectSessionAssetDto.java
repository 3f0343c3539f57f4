/*
 * Holds one asset record as a Gson-mapped bean: each private field is bound to a JSON key by
 * @SerializedName, and the public SERIALIZED_NAME_ constants repeat those keys as strings. Values
 * go in through chaining methods that return this or through void setters, both writing the same
 * field. They come out through @Nullable getters, since nothing requires any field to be set.
 * equals and hashCode read the same twelve fields in the same order, so instances that compare
 * equal also hash alike, and toString prints them in that order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class PlsProjectCollectSessionAssetDto {
   public static final String SERIALIZED_NAME_ANTENNA = "antenna";
   @SerializedName("antenna")
   private Antenna antenna = null;
   public static final String SERIALIZED_NAME_AWS_S3_BINARY_OBJECT_ID = "awsS3BinaryObjectId";
   /**
    * The ids are boxed Long rather than long, so an unset or absent value stays null instead of
    * becoming 0, and equals and hashCode treat that null as a value of its own.
    */
   @SerializedName("awsS3BinaryObjectId")
   private Long awsS3BinaryObjectId;
   public static final String SERIALIZED_NAME_COLLECT_SESSION_ID = "collectSessionId";
   @SerializedName("collectSessionId")
   private Long collectSessionId;
   public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
   @SerializedName("creationTime")
   private OffsetDateTime creationTime;
   public static final String SERIALIZED_NAME_ID = "id";
   @SerializedName("id")
   private Long id;
   public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
   /**
    * Boolean, not boolean, gives three states: true, false and null when unset; equals treats null
    * as different from false.
    */
   @SerializedName("isDeleted")
   private Boolean isDeleted;
   public static final String SERIALIZED_NAME_NAME = "name";
   @SerializedName("name")
   private String name;
   public static final String SERIALIZED_NAME_OBSERVATIONS_REFERENCE = "observationsReference";
   @SerializedName("observationsReference")
   private ObservationsReferenceCoordinate observationsReference = null;
   public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
   @SerializedName("ownerUserId")
   private Long ownerUserId;
   public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
   @SerializedName("projectId")
   private Long projectId;
   public static final String SERIALIZED_NAME_REF_ID = "refId";
   @SerializedName("refId")
   private UUID refId;
   public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
   @SerializedName("timestamp")
   private OffsetDateTime timestamp;

   /**
    * Turns a value into text for toString: null becomes the word null, and each newline inside a
    * value's text gets four spaces after it, so a nested "class A {\n    x: 1\n}" comes out as
    * "class A {\n        x: 1\n    }" and lines up under its parent field.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   /**
    * Chaining form of setAntenna: it writes the same field and returns this, so calls can be
    * strung together, as in new PlsProjectCollectSessionAssetDto().id(7L).name("a").
    */
   public PlsProjectCollectSessionAssetDto antenna(Antenna antenna) {
      this.antenna = antenna;
      return this;
   }

   public PlsProjectCollectSessionAssetDto awsS3BinaryObjectId(Long awsS3BinaryObjectId) {
      this.awsS3BinaryObjectId = awsS3BinaryObjectId;
      return this;
   }

   public PlsProjectCollectSessionAssetDto collectSessionId(Long collectSessionId) {
      this.collectSessionId = collectSessionId;
      return this;
   }

   public PlsProjectCollectSessionAssetDto creationTime(OffsetDateTime creationTime) {
      this.creationTime = creationTime;
      return this;
   }

   /**
    * Equal only when the other object is exactly this class, not a subclass, and all twelve fields
    * match; these are the fields hashCode reads, which keeps the two methods consistent.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlsProjectCollectSessionAssetDto plsProjectCollectSessionAssetDto = (PlsProjectCollectSessionAssetDto)o;
         // The negated checks give false at the first field that differs and true only when none
         // do. Objects.equals counts two nulls as equal and one null as unequal, and it compares
         // Long and Boolean by value, so id 1000L matches 1000L even when the two Long objects are
         // distinct.
         return !Objects.equals(this.id, plsProjectCollectSessionAssetDto.id)
               || !Objects.equals(this.isDeleted, plsProjectCollectSessionAssetDto.isDeleted)
               || !Objects.equals(this.timestamp, plsProjectCollectSessionAssetDto.timestamp)
               || !Objects.equals(this.creationTime, plsProjectCollectSessionAssetDto.creationTime)
               || !Objects.equals(this.name, plsProjectCollectSessionAssetDto.name)
               || !Objects.equals(this.refId, plsProjectCollectSessionAssetDto.refId)
               || !Objects.equals(this.antenna, plsProjectCollectSessionAssetDto.antenna)
               || !Objects.equals(this.observationsReference, plsProjectCollectSessionAssetDto.observationsReference)
               || !Objects.equals(this.collectSessionId, plsProjectCollectSessionAssetDto.collectSessionId)
               || !Objects.equals(this.projectId, plsProjectCollectSessionAssetDto.projectId)
               || !Objects.equals(this.awsS3BinaryObjectId, plsProjectCollectSessionAssetDto.awsS3BinaryObjectId)
               || !Objects.equals(this.ownerUserId, plsProjectCollectSessionAssetDto.ownerUserId)
               ? false
               : true;
      } else {
         return false;
      }
   }

   /**
    * Getters return the raw field, which may be null; assigning an unset result to a primitive,
    * such as long x = getId(), throws NullPointerException on unboxing.
    */
   @Nullable
   public Antenna getAntenna() {
      return this.antenna;
   }

   @Nullable
   public Long getAwsS3BinaryObjectId() {
      return this.awsS3BinaryObjectId;
   }

   @Nullable
   public Long getCollectSessionId() {
      return this.collectSessionId;
   }

   @Nullable
   public OffsetDateTime getCreationTime() {
      return this.creationTime;
   }

   @Nullable
   public Long getId() {
      return this.id;
   }

   @Nullable
   public Boolean getIsDeleted() {
      return this.isDeleted;
   }

   @Nullable
   public String getName() {
      return this.name;
   }

   @Nullable
   public ObservationsReferenceCoordinate getObservationsReference() {
      return this.observationsReference;
   }

   @Nullable
   public Long getOwnerUserId() {
      return this.ownerUserId;
   }

   @Nullable
   public Long getProjectId() {
      return this.projectId;
   }

   @Nullable
   public UUID getRefId() {
      return this.refId;
   }

   @Nullable
   public OffsetDateTime getTimestamp() {
      return this.timestamp;
   }

   /**
    * Objects.hash starts at 1 and folds each field in as 31 * result + h, with a null field
    * counting 0. The fields are mutable, so changing one after the instance goes into a HashSet or
    * becomes a HashMap key changes its hash, and the entry can no longer be found.
    */
   @Override
   public int hashCode() {
      return Objects.hash(
         this.id,
         this.isDeleted,
         this.timestamp,
         this.creationTime,
         this.name,
         this.refId,
         this.antenna,
         this.observationsReference,
         this.collectSessionId,
         this.projectId,
         this.awsS3BinaryObjectId,
         this.ownerUserId
      );
   }

   public PlsProjectCollectSessionAssetDto id(Long id) {
      this.id = id;
      return this;
   }

   public PlsProjectCollectSessionAssetDto isDeleted(Boolean isDeleted) {
      this.isDeleted = isDeleted;
      return this;
   }

   public PlsProjectCollectSessionAssetDto name(String name) {
      this.name = name;
      return this;
   }

   public PlsProjectCollectSessionAssetDto observationsReference(ObservationsReferenceCoordinate observationsReference) {
      this.observationsReference = observationsReference;
      return this;
   }

   public PlsProjectCollectSessionAssetDto ownerUserId(Long ownerUserId) {
      this.ownerUserId = ownerUserId;
      return this;
   }

   public PlsProjectCollectSessionAssetDto projectId(Long projectId) {
      this.projectId = projectId;
      return this;
   }

   public PlsProjectCollectSessionAssetDto refId(UUID refId) {
      this.refId = refId;
      return this;
   }

   /**
    * Void setters write the same fields as the chaining methods; neither form checks its argument,
    * so passing null clears the field.
    */
   public void setAntenna(Antenna antenna) {
      this.antenna = antenna;
   }

   public void setAwsS3BinaryObjectId(Long awsS3BinaryObjectId) {
      this.awsS3BinaryObjectId = awsS3BinaryObjectId;
   }

   public void setCollectSessionId(Long collectSessionId) {
      this.collectSessionId = collectSessionId;
   }

   public void setCreationTime(OffsetDateTime creationTime) {
      this.creationTime = creationTime;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public void setIsDeleted(Boolean isDeleted) {
      this.isDeleted = isDeleted;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setObservationsReference(ObservationsReferenceCoordinate observationsReference) {
      this.observationsReference = observationsReference;
   }

   public void setOwnerUserId(Long ownerUserId) {
      this.ownerUserId = ownerUserId;
   }

   public void setProjectId(Long projectId) {
      this.projectId = projectId;
   }

   public void setRefId(UUID refId) {
      this.refId = refId;
   }

   public void setTimestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
   }

   public PlsProjectCollectSessionAssetDto timestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
   }

   /**
    * Prints one field per line with four spaces of indent, in the order equals and hashCode use,
    * running each value through toIndentedString so null shows as null and nested multi-line
    * values stay indented.
    */
   @Override
   public String toString() {
      return "class PlsProjectCollectSessionAssetDto {\n    id: "
         + this.toIndentedString(this.id)
         + "\n    isDeleted: "
         + this.toIndentedString(this.isDeleted)
         + "\n    timestamp: "
         + this.toIndentedString(this.timestamp)
         + "\n    creationTime: "
         + this.toIndentedString(this.creationTime)
         + "\n    name: "
         + this.toIndentedString(this.name)
         + "\n    refId: "
         + this.toIndentedString(this.refId)
         + "\n    antenna: "
         + this.toIndentedString(this.antenna)
         + "\n    observationsReference: "
         + this.toIndentedString(this.observationsReference)
         + "\n    collectSessionId: "
         + this.toIndentedString(this.collectSessionId)
         + "\n    projectId: "
         + this.toIndentedString(this.projectId)
         + "\n    awsS3BinaryObjectId: "
         + this.toIndentedString(this.awsS3BinaryObjectId)
         + "\n    ownerUserId: "
         + this.toIndentedString(this.ownerUserId)
         + "\n}";
   }
}
