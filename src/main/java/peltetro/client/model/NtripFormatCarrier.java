/*
 * Wraps an int code for a signal carrier and converts it to and from a bare JSON number through
 * its nested Gson adapter. The named constants are plain ints. The constructor and read both
 * accept any int, so values outside the constants pass through unchanged.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Format carriers
 */
@JsonAdapter(NtripFormatCarrier.Adapter.class)
public class NtripFormatCarrier  {

  private int value;

  /**
   * The no-argument constructor starts at UNK, which is 0.
   */
  public NtripFormatCarrier() {
    this.value = UNK;
  }

  /**
   * equals is not overridden, so two instances with the same value are distinct objects; compare
   * their getValue() results instead.
   */
  public NtripFormatCarrier(int value) {
    this.value = value;
  }

  public static final int UNK = 0;
  public static final int L1 = 1;
  public static final int L2 = 2;
  public static final int L5 = 4;

  public int getValue() {
    return value;
  }

  /**
   * Prints only the number, e.g. 2 for L2.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<NtripFormatCarrier> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripFormatCarrier enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public NtripFormatCarrier read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return new NtripFormatCarrier(value);
    }
  }
}
