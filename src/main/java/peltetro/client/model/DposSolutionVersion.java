/*
 * Maps solution versions to the integer codes 1, 2 and 3 and converts between the two forms. The
 * nested adapter, bound through the JsonAdapter annotation, writes each constant as its bare
 * number and reads a number back through fromValue.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Solution version
 */
@JsonAdapter(DposSolutionVersion.Adapter.class)
public enum DposSolutionVersion {

  V1(1),
  V2(2),
  V3(3);

  private Integer value;

  DposSolutionVersion(Integer value) {
    this.value = value;
  }

  /**
   * Scans the constants in order and returns the first one whose code is equal. An input of 4, or
   * null, matches none and throws IllegalArgumentException.
   */
  public static DposSolutionVersion fromValue(Integer input) {
    for (DposSolutionVersion version : DposSolutionVersion.values()) {
      if (version.value.equals(input)) {
        return version;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + input + "'");
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Yields the code rather than the constant name, so V2 prints as "2".
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposSolutionVersion> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposSolutionVersion enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionVersion read(final JsonReader jsonReader) throws IOException {
      Integer value = (Integer) jsonReader.nextInt();
      return DposSolutionVersion.fromValue(value);
    }
  }
}
