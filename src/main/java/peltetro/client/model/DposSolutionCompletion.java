/*
 * Enumerates three completion outcomes with integer codes 1 to 3. Gson writes and reads these
 * codes through the nested adapter instead of the constant names.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposSolutionCompletion.Adapter.class)
public enum DposSolutionCompletion {
  
  Success(1),
  
  PartialSuccess(2),
  
  Error(3);

  private Integer value;

  DposSolutionCompletion(Integer value) {
    this.value = value;
  }

  /**
   * Scans the constants in order and returns the one whose code equals the argument. 2 gives
   * PartialSuccess, while 0 or null throws IllegalArgumentException.
   */
  public static DposSolutionCompletion fromValue(Integer value) {
    for (DposSolutionCompletion b : DposSolutionCompletion.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Returns the code, so Error prints as 3; use name() to get the constant name.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposSolutionCompletion> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposSolutionCompletion enumeration) throws IOException {
      // Writes the bare integer code, for example 1 for Success.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionCompletion read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return DposSolutionCompletion.fromValue(value);
    }
  }
}
