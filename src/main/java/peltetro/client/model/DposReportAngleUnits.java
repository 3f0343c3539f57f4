/*
 * Carries one integer code exactly as the server sent it. The nested Adapter, bound through
 * @JsonAdapter, reads it from a JSON number and writes the same number back.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The server's integer code, kept as sent and written back unchanged; this client names none of
 * the codes.
 */
@JsonAdapter(DposReportAngleUnits.Adapter.class)
public class DposReportAngleUnits {
  private int value;

  /**
   * Accepts any int, since nothing checks it against a list of codes.
   */
  public DposReportAngleUnits(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof DposReportAngleUnits) && (((DposReportAngleUnits) o).value == value);
  }

  /**
   * Uses the code as the hash, which keeps it in line with equals, since that compares codes
   * alone.
   */
  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposReportAngleUnits> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportAngleUnits enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt throws when the token is not an integer that fits an int, such as 0.5 or false.
     */
    @Override
    public DposReportAngleUnits read(final JsonReader jsonReader) throws IOException {
      return new DposReportAngleUnits(jsonReader.nextInt());
    }
  }
}
