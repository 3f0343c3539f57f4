/*
 * Maps a solution type between Java constants and the JSON integers 1 to 4 through a Gson adapter,
 * so it is written and read as a bare number.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Solution type
 */
@JsonAdapter(DposSolutionResultType.Adapter.class)
public enum DposSolutionResultType {

  NoSolution(Integer.valueOf(1)),
  StandAlone(Integer.valueOf(2)),
  Fix(Integer.valueOf(3)),
  Float(Integer.valueOf(4));

  private Integer value;

  DposSolutionResultType(Integer value) {
    this.value = value;
  }

  /**
   * Scans the four constants in turn; an unknown code such as 5, or null, matches none and throws
   * IllegalArgumentException with the text Unexpected value '5'.
   */
  public static DposSolutionResultType fromValue(Integer value) {
    for (DposSolutionResultType b : DposSolutionResultType.values()) {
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
    // Prints the numeric code, so Fix shows as 3.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposSolutionResultType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposSolutionResultType enumeration)
        throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionResultType read(final JsonReader jsonReader) throws IOException {
      // Unknown numbers raise the same IllegalArgumentException from fromValue.
      Integer value = jsonReader.nextInt();
      return DposSolutionResultType.fromValue(value);
    }
  }
}
