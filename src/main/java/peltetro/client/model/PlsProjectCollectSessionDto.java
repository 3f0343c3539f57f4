/*
 * Holds a session record as a Gson-mapped bean with ten fields, each bound to a JSON key by
 * @SerializedName and mirrored by a public SERIALIZED_NAME_ constant. Fields are written by
 * chaining methods that return this or by void setters, and they are read by @Nullable getters
 * because none is required. equals and hashCode read all ten fields in one order, and toString
 * prints them in that order. PlsProjectCollectSessionViewDto nests an instance of this class and
 * relies on its equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class PlsProjectCollectSessionDto {
   public static final String SERIALIZED_NAME_CREATION_TIME = "creationTime";
   @SerializedName("creationTime")
   private OffsetDateTime creationTime;
   public static final String SERIALIZED_NAME_ID = "id";
   @SerializedName("id")
   private Long id;
   public static final String SERIALIZED_NAME_IS_DELETED = "isDeleted";
   @SerializedName("isDeleted")
   private Boolean isDeleted;
   public static final String SERIALIZED_NAME_NAME = "name";
   @SerializedName("name")
   private String name;
   public static final String SERIALIZED_NAME_OWNER_USER_ID = "ownerUserId";
   @SerializedName("ownerUserId")
   private Long ownerUserId;
   public static final String SERIALIZED_NAME_PROJECT_ID = "projectId";
   @SerializedName("projectId")
   private Long projectId;
   public static final String SERIALIZED_NAME_REF_ID = "refId";
   @SerializedName("refId")
   private UUID refId;
   public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_CONTENT_LENGTH = "stateSourceAssetsContentLength";
   /**
    * The two stateSourceAssets fields are independent Long values: no code here keeps the count
    * and the content length consistent with each other, and either may be null, zero or negative.
    */
   @SerializedName("stateSourceAssetsContentLength")
   private Long stateSourceAssetsContentLength;
   public static final String SERIALIZED_NAME_STATE_SOURCE_ASSETS_COUNT = "stateSourceAssetsCount";
   @SerializedName("stateSourceAssetsCount")
   private Long stateSourceAssetsCount;
   public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
   @SerializedName("timestamp")
   private OffsetDateTime timestamp;

   /**
    * Same helper as in the other model classes: null prints as null, and each embedded newline
    * gets four extra spaces after it, so a value whose text is "a\nb" prints as "a\n    b".
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   /**
    * Chaining form of setCreationTime; it returns this so that several fields can be set in one
    * expression.
    */
   public PlsProjectCollectSessionDto creationTime(OffsetDateTime creationTime) {
      this.creationTime = creationTime;
      return this;
   }

   /**
    * Only an object of exactly this class can be equal; beyond that, all ten fields must match,
    * the same set hashCode reads.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlsProjectCollectSessionDto plsProjectCollectSessionDto = (PlsProjectCollectSessionDto)o;
         // OffsetDateTime.equals compares both the local date-time and the offset, not just the
         // instant. So timestamps of 10:00Z and 12:00+02:00 name the same moment but still make
         // two otherwise identical instances unequal; comparing by instant needs isEqual on the
         // values themselves.
         return !Objects.equals(this.id, plsProjectCollectSessionDto.id)
               || !Objects.equals(this.isDeleted, plsProjectCollectSessionDto.isDeleted)
               || !Objects.equals(this.timestamp, plsProjectCollectSessionDto.timestamp)
               || !Objects.equals(this.creationTime, plsProjectCollectSessionDto.creationTime)
               || !Objects.equals(this.name, plsProjectCollectSessionDto.name)
               || !Objects.equals(this.refId, plsProjectCollectSessionDto.refId)
               || !Objects.equals(
                  this.stateSourceAssetsContentLength, plsProjectCollectSessionDto.stateSourceAssetsContentLength
               )
               || !Objects.equals(this.stateSourceAssetsCount, plsProjectCollectSessionDto.stateSourceAssetsCount)
               || !Objects.equals(this.projectId, plsProjectCollectSessionDto.projectId)
               || !Objects.equals(this.ownerUserId, plsProjectCollectSessionDto.ownerUserId)
               ? false
               : true;
      } else {
         return false;
      }
   }

   @Nullable
   public OffsetDateTime getCreationTime() {
      return this.creationTime;
   }

   @Nullable
   public Long getId() {
      return this.id;
   }

   /**
    * May return null when isDeleted was never set, so a bare if (dto.getIsDeleted()) throws
    * NullPointerException on unboxing; compare with Boolean.TRUE.equals instead.
    */
   @Nullable
   public Boolean getIsDeleted() {
      return this.isDeleted;
   }

   @Nullable
   public String getName() {
      return this.name;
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
   public Long getStateSourceAssetsContentLength() {
      return this.stateSourceAssetsContentLength;
   }

   @Nullable
   public Long getStateSourceAssetsCount() {
      return this.stateSourceAssetsCount;
   }

   @Nullable
   public OffsetDateTime getTimestamp() {
      return this.timestamp;
   }

   /**
    * Hashes the same ten fields equals compares, with null counting 0; changing any of them after
    * the instance is stored in a hash-based collection moves its hash.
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
         this.stateSourceAssetsContentLength,
         this.stateSourceAssetsCount,
         this.projectId,
         this.ownerUserId
      );
   }

   public PlsProjectCollectSessionDto id(Long id) {
      this.id = id;
      return this;
   }

   public PlsProjectCollectSessionDto isDeleted(Boolean isDeleted) {
      this.isDeleted = isDeleted;
      return this;
   }

   public PlsProjectCollectSessionDto name(String name) {
      this.name = name;
      return this;
   }

   public PlsProjectCollectSessionDto ownerUserId(Long ownerUserId) {
      this.ownerUserId = ownerUserId;
      return this;
   }

   public PlsProjectCollectSessionDto projectId(Long projectId) {
      this.projectId = projectId;
      return this;
   }

   public PlsProjectCollectSessionDto refId(UUID refId) {
      this.refId = refId;
      return this;
   }

   /**
    * Setters store whatever they are given, null included, with no range or format check.
    */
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

   public void setOwnerUserId(Long ownerUserId) {
      this.ownerUserId = ownerUserId;
   }

   public void setProjectId(Long projectId) {
      this.projectId = projectId;
   }

   public void setRefId(UUID refId) {
      this.refId = refId;
   }

   public void setStateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
      this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
   }

   public void setStateSourceAssetsCount(Long stateSourceAssetsCount) {
      this.stateSourceAssetsCount = stateSourceAssetsCount;
   }

   public void setTimestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
   }

   /**
    * The two stateSourceAssets chaining methods return this like the rest; setting one leaves the
    * other unchanged.
    */
   public PlsProjectCollectSessionDto stateSourceAssetsContentLength(Long stateSourceAssetsContentLength) {
      this.stateSourceAssetsContentLength = stateSourceAssetsContentLength;
      return this;
   }

   public PlsProjectCollectSessionDto stateSourceAssetsCount(Long stateSourceAssetsCount) {
      this.stateSourceAssetsCount = stateSourceAssetsCount;
      return this;
   }

   public PlsProjectCollectSessionDto timestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
   }

   /**
    * Prints the ten fields one per line in equals order, passing each through toIndentedString so
    * that nulls read as null.
    */
   @Override
   public String toString() {
      return "class PlsProjectCollectSessionDto {\n    id: "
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
         + "\n    stateSourceAssetsContentLength: "
         + this.toIndentedString(this.stateSourceAssetsContentLength)
         + "\n    stateSourceAssetsCount: "
         + this.toIndentedString(this.stateSourceAssetsCount)
         + "\n    projectId: "
         + this.toIndentedString(this.projectId)
         + "\n    ownerUserId: "
         + this.toIndentedString(this.ownerUserId)
         + "\n}";
   }
}
