/*
 * Maps the reference kinds None, Host, Tenant, Group and User to the codes 0 through 4. The
 * adapter writes a constant as its code and reads a code back through fromValue, so the JSON holds
 * only numbers.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * EntityReferenceTarget
 */
@JsonAdapter(EntityReferenceTarget.Adapter.class)
public enum EntityReferenceTarget {

  None(0),
  
  Host(1),
  
  Tenant(2),
  
  Group(3),
  
  User(4);

  private Integer value;

  EntityReferenceTarget(Integer value) {
    this.value = value;
  }

  /**
   * Does a linear scan over the five constants. An unknown code such as 5, or null, throws
   * IllegalArgumentException instead of returning null.
   */
  public static EntityReferenceTarget fromValue(Integer input) {
    for (EntityReferenceTarget target : EntityReferenceTarget.values()) {
      if (target.value.equals(input)) {
        return target;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + input + "'");
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Group prints as "3", not "Group"; use name() to get the identifier.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<EntityReferenceTarget> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntityReferenceTarget enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntityReferenceTarget read(final JsonReader jsonReader) throws IOException {
      Integer value = (Integer) jsonReader.nextInt();
      return EntityReferenceTarget.fromValue(value);
    }
  }
}
