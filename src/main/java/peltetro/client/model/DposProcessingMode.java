/*
 * Lists four processing modes with integer codes 1 to 4. Through the nested Adapter, Gson writes
 * and reads each mode as that bare integer. No mode uses code 0.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Processing mode
 */
@JsonAdapter(DposProcessingMode.Adapter.class)
public enum DposProcessingMode {
  PJPP(1),
  PJPPS(2),
  PJPPC(3),
  PGPP(4);

  private Integer value;

  DposProcessingMode(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Scans values() for a matching code. A value of 0, 5 or null matches nothing and throws
   * IllegalArgumentException naming the value.
   */
  public static DposProcessingMode fromValue(Integer value) {
    for (DposProcessingMode b : DposProcessingMode.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposProcessingMode> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposProcessingMode enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposProcessingMode read(final JsonReader jsonReader) throws IOException {
      // Reads the next token as an int, which fails before lookup if the token cannot be read that
      // way, then maps it through fromValue.
      Integer value = jsonReader.nextInt();
      return DposProcessingMode.fromValue(value);
    }
  }
}
