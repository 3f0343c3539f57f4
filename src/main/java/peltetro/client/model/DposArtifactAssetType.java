/*
 * Holds one integer code sent by the server. The nested Adapter, tied to the type by @JsonAdapter,
 * writes it back as a plain JSON number and reads it the same way.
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
@JsonAdapter(DposArtifactAssetType.Adapter.class)
public class DposArtifactAssetType {
  private int value;

  /**
   * Takes any int; nothing compares it with a set of known codes.
   */
  public DposArtifactAssetType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof DposArtifactAssetType) && (((DposArtifactAssetType) o).value == value);
  }

  /**
   * Returns the code as the hash, which agrees with equals because both look only at the code.
   */
  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposArtifactAssetType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposArtifactAssetType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt throws when the token is not an integer that fits an int, for example 2.5 or a
     * string of letters.
     */
    @Override
    public DposArtifactAssetType read(final JsonReader jsonReader) throws IOException {
      return new DposArtifactAssetType(jsonReader.nextInt());
    }
  }
}
