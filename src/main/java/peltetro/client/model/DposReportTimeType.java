/*
 * Enumerates five time kinds, each tied to a fixed integer that is its JSON form. The nested Gson
 * adapter, attached with @JsonAdapter, writes that integer and reads one back through fromValue.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposReportTimeType.Adapter.class)
public enum DposReportTimeType {
  
  GPS(0),
  
  UTC(1),
  
  Timezone(2),
  
  Unix(3),
  
  GPSSec(4);

  private Integer value;

  DposReportTimeType(Integer value) {
    this.value = value;
  }

  /**
   * Scans the constants in order and matches by equals. An integer with no constant, such as 7, or
   * null, throws IllegalArgumentException.
   */
  public static DposReportTimeType fromValue(Integer value) {
    for (DposReportTimeType b : DposReportTimeType.values()) {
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
    // Returns the integer, so Unix prints as 3 rather than its name; use name() for the constant
    // name.
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposReportTimeType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportTimeType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportTimeType read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return DposReportTimeType.fromValue(value);
    }
  }
}
