/*
 * Pairs an EntityReferenceTarget kind with a UUID and an isEmpty flag for JSON exchange, with Gson
 * matching fields by their serialized names. Equals, hashCode and toString all cover the same
 * three fields. The fluent target(...) and refId(...) methods return this for chaining, while
 * isEmpty has only a getter in this class.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * EntityReferenceIdentifier
 */

public class EntityReferenceIdentifier {
  public static final String SERIALIZED_NAME_TARGET = "target";
  /**
   * Serialized through the EntityReferenceTarget adapter as its integer code, so User is written
   * as 4.
   */
  @SerializedName(SERIALIZED_NAME_TARGET)
  private EntityReferenceTarget target;

  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_IS_EMPTY = "isEmpty";
  @SerializedName(SERIALIZED_NAME_IS_EMPTY)
  private Boolean isEmpty;

  /**
   * Returns "null" for null and shifts every line after the first four spaces to the right, so a
   * nested multi-line toString stays aligned inside this block.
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntityReferenceIdentifier entityReferenceIdentifier = (EntityReferenceIdentifier) o;
    // Objects.equals treats two nulls as equal, so two freshly created instances compare equal.
    return Objects.equals(this.target, entityReferenceIdentifier.target) &&
        Objects.equals(this.refId, entityReferenceIdentifier.refId) &&
        Objects.equals(this.isEmpty, entityReferenceIdentifier.isEmpty);
  }

   /**
   * Gets is empty
   * @return isEmpty
  **/
  @Nullable
  public Boolean getIsEmpty() {
    return isEmpty;
  }

   /**
   * Gets ref id
   * @return refId
  **/
  @Nullable
  public UUID getRefId() {
    return refId;
  }

   /**
   * Gets target
   * @return target
  **/
  @Nullable
  public EntityReferenceTarget getTarget() {
    return target;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal instances get equal hashes.
    return Objects.hash(target, refId, isEmpty);
  }

  /**
   * Has the same effect as setRefId but returns this, as in new
   * EntityReferenceIdentifier().target(EntityReferenceTarget.Host).refId(id).
   */
  public EntityReferenceIdentifier refId(UUID refId) {
    this.refId = refId;
    return this;
  }

   /**
   * Sets ref id
   * @param refId 
  **/
  public void setRefId(UUID refId) {
    this.refId = refId;
  }

   /**
   * Sets target
   * @param target 
  **/
  public void setTarget(EntityReferenceTarget target) {
    this.target = target;
  }

  public EntityReferenceIdentifier target(EntityReferenceTarget target) {
    this.target = target;
    return this;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntityReferenceIdentifier {\n");
    sb.append("    target: ").append(toIndentedString(target)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    isEmpty: ").append(toIndentedString(isEmpty)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
