/*
 * Maps each job processing status to a fixed integer code from 0 to 5, and Gson reads and writes
 * the status as that bare number through the nested Adapter. fromValue turns a code back into a
 * constant, and toString also prints the code rather than the name.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Job processing status
 */

@JsonAdapter(DposJobExecutionStatus.Adapter.class)
public enum DposJobExecutionStatus {
  
  None(0),
  
  Submitted(1),
  
  Progress(2),
  
  Fail(3),
  
  Success(4),
  
  PartialSuccess(5);

  private Integer value;

  DposJobExecutionStatus(Integer value) {
    this.value = value;
  }

  /**
   * Linear search over the constants. For example, input 4 returns Success, while 7 or null
   * matches nothing and throws IllegalArgumentException.
   */
  public static DposJobExecutionStatus fromValue(Integer input) {
    for (DposJobExecutionStatus b : DposJobExecutionStatus.values()) {
      if (b.value.equals(input)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + input + "'");
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<DposJobExecutionStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposJobExecutionStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposJobExecutionStatus read(final JsonReader jsonReader) throws IOException {
      // A JSON number outside 0 to 5 makes fromValue throw, and that exception aborts the whole
      // deserialization.
      return DposJobExecutionStatus.fromValue(jsonReader.nextInt());
    }
  }
}
