/*
 * Keeps one integer code from the server. @JsonAdapter routes Gson through the nested Adapter, so
 * the code travels as a bare JSON number in both directions.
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
@JsonAdapter(DposCollectMode.Adapter.class)
public class DposCollectMode {
  private int value;

  /**
   * Any int is stored; nothing checks it against the codes the server defines.
   */
  public DposCollectMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof DposCollectMode) && (((DposCollectMode) o).value == value);
  }

  /**
   * The code is the hash, so two instances that equals treats as equal hash alike.
   */
  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposCollectMode> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposCollectMode enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt throws for a token that is not an integer in int range, such as 1.5 or true.
     */
    @Override
    public DposCollectMode read(final JsonReader jsonReader) throws IOException {
      return new DposCollectMode(jsonReader.nextInt());
    }
  }
}
