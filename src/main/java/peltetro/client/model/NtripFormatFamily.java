/*
 * Lists format families, each tied to an integer code. The nested Gson adapter writes and reads
 * each family as a bare JSON number.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(NtripFormatFamily.Adapter.class)
public enum NtripFormatFamily {
  
  NONE(0),
  JPS(1),
  CMR(2),
  RTCM2(3),
  RTCM3(4);

  private Integer value;

  NtripFormatFamily(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  /**
   * Returns the code, not the constant name, e.g. "4" for RTCM3, so the result cannot be passed to
   * valueOf.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Scans the five constants in order. A code with no match, such as 7, or a null throws
   * IllegalArgumentException, and read passes that exception on when the JSON holds an unknown
   * number.
   */
  public static NtripFormatFamily fromValue(Integer value) {
    for (NtripFormatFamily b : NtripFormatFamily.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<NtripFormatFamily> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripFormatFamily enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public NtripFormatFamily read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return NtripFormatFamily.fromValue(value);
    }
  }
}
