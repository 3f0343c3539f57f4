/*
 * Keeps a duration as the server's text, so it round-trips without parsing. The nested Adapter,
 * attached by @JsonAdapter, reads and writes it as a JSON string.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A duration in the server's text form "[-][d.]hh:mm:ss[.fffffff]", kept as sent.
 */
@JsonAdapter(TimeSpan.Adapter.class)
public class TimeSpan {
  private final String value;

  public TimeSpan(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    // Compares the text, not the duration: "1.00:00:00" and "24:00:00" are unequal.
    return (o instanceof TimeSpan) && java.util.Objects.equals(((TimeSpan) o).value, value);
  }

  @Override
  public int hashCode() {
    // A null value hashes to 0, which matches equals treating two null values as equal.
    return (value == null) ? 0 : value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }

  public static class Adapter extends TypeAdapter<TimeSpan> {
    @Override
    public void write(final JsonWriter jsonWriter, final TimeSpan timeSpan) throws IOException {
      // A null value is passed to JsonWriter.value(String), which writes a JSON null.
      jsonWriter.value(timeSpan.value);
    }

    @Override
    public TimeSpan read(final JsonReader jsonReader) throws IOException {
      return new TimeSpan(jsonReader.nextString());
    }
  }
}
