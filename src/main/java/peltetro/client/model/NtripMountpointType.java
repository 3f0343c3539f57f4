/*
 * Assigns mountpoint kinds the codes 0 to 5 in declaration order. The nested Gson adapter maps
 * them to and from bare JSON numbers.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(NtripMountpointType.Adapter.class)
public enum NtripMountpointType {
  
  Core(0),
  Base(1),
  Near(2),
  Relay(3),
  Cors(4),
  Field(5);

  private Integer value;

  NtripMountpointType(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  /**
   * Prints the code rather than the name, e.g. "0" for Core.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Scans all six constants. No match, including null or 6, throws IllegalArgumentException rather
   * than returning null.
   */
  public static NtripMountpointType fromValue(Integer value) {
    for (NtripMountpointType b : NtripMountpointType.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<NtripMountpointType> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripMountpointType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * Reads the number and resolves it through fromValue, e.g. 3 becomes Relay.
     */
    @Override
    public NtripMountpointType read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return NtripMountpointType.fromValue(value);
    }
  }
}
