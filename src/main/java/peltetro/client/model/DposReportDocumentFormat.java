/*
 * Keeps one integer code as the server sent it. Through @JsonAdapter, the nested Adapter writes it
 * as a bare JSON number and reads it back the same way.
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
@JsonAdapter(DposReportDocumentFormat.Adapter.class)
public class DposReportDocumentFormat {
  private int value;

  /**
   * Any int is accepted without checking it against the codes the server uses.
   */
  public DposReportDocumentFormat(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof DposReportDocumentFormat) && (((DposReportDocumentFormat) o).value == value);
  }

  /**
   * The code serves directly as the hash, consistent with equals, which compares only the code.
   */
  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposReportDocumentFormat> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportDocumentFormat enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt throws when the token is not an integer that fits an int, such as 1.25 or a boolean.
     */
    @Override
    public DposReportDocumentFormat read(final JsonReader jsonReader) throws IOException {
      return new DposReportDocumentFormat(jsonReader.nextInt());
    }
  }
}
