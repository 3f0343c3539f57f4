/*
 * Enumerates three report types with fixed integer codes 0 to 2. The nested Gson adapter writes
 * and reads these codes instead of the constant names.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposReportType.Adapter.class)
public enum DposReportType {
  
  UNKNOWN(0),
  
  DPOS(1),
  
  DPOSEx(2);

  private Integer value;

  DposReportType(Integer value) {
    this.value = value;
  }

  /**
   * Matches by Integer.equals, so 2 yields DPOSEx, while 5 or null throws
   * IllegalArgumentException.
   */
  public static DposReportType fromValue(Integer value) {
    for (DposReportType b : DposReportType.values()) {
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
    // Returns the code, so DPOS prints as 1.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposReportType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportType read(final JsonReader jsonReader) throws IOException {
      // Reads a numeric token and passes it to fromValue, so an unknown code makes read throw and
      // stops deserialization of the enclosing object.
      Integer value = jsonReader.nextInt();
      return DposReportType.fromValue(value);
    }
  }
}
