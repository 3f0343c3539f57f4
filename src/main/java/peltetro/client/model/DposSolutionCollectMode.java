/*
 * Enumerates three collect modes with integer codes 1 to 3 that stand for them in JSON. The nested
 * adapter, attached with @JsonAdapter, writes the code and maps a code it reads back through
 * fromValue.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposSolutionCollectMode.Adapter.class)
public enum DposSolutionCollectMode {
  
  Base(1),
  
  Common(2),
  
  Bad(3);

  private Integer value;

  DposSolutionCollectMode(Integer value) {
    this.value = value;
  }

  /**
   * No constant has code 0, so 0, like any other unmatched value or null, throws
   * IllegalArgumentException.
   */
  public static DposSolutionCollectMode fromValue(Integer value) {
    for (DposSolutionCollectMode b : DposSolutionCollectMode.values()) {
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
    // Prints the code, so Bad appears as 3.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposSolutionCollectMode> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposSolutionCollectMode enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionCollectMode read(final JsonReader jsonReader) throws IOException {
      // Reads a numeric token; an unknown code makes fromValue throw, which ends the read.
      Integer value = jsonReader.nextInt();
      return DposSolutionCollectMode.fromValue(value);
    }
  }
}
