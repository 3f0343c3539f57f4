/*
 * Wraps one integer code from the server. The nested Adapter, attached through @JsonAdapter, reads
 * and writes it as a bare JSON number wherever the type appears.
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
@JsonAdapter(ApiCapabilitiesEnumDto.Adapter.class)
public class ApiCapabilitiesEnumDto {
  private int value;

  /**
   * Any int is accepted; nothing checks the code against a list.
   */
  public ApiCapabilitiesEnumDto(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof ApiCapabilitiesEnumDto) && (((ApiCapabilitiesEnumDto) o).value == value);
  }

  /**
   * The code itself is the hash, which stays consistent with equals comparing codes only.
   */
  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<ApiCapabilitiesEnumDto> {
    @Override
    public void write(final JsonWriter jsonWriter, final ApiCapabilitiesEnumDto enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt throws if the token is not a number that fits an int, such as 1.5 or true.
     */
    @Override
    public ApiCapabilitiesEnumDto read(final JsonReader jsonReader) throws IOException {
      return new ApiCapabilitiesEnumDto(jsonReader.nextInt());
    }
  }
}
