/*
 * Maps three status states to the integer codes 0 to 2. The nested Gson adapter converts them to
 * and from bare JSON numbers.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gets or sets status
 */
@JsonAdapter(NtripInteractionStatus.Adapter.class)
public enum NtripInteractionStatus {
  
  None(0),
  Online(1),
  Offline(2);

  private Integer value;

  NtripInteractionStatus(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  /**
   * Yields the code rather than the name, e.g. "1" for Online.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Matches by code with equals, so null finds nothing. Any unmatched code, e.g. 3, throws
   * IllegalArgumentException, which read passes on.
   */
  public static NtripInteractionStatus fromValue(Integer value) {
    for (NtripInteractionStatus b : NtripInteractionStatus.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<NtripInteractionStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripInteractionStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    /**
     * nextInt needs a numeric token, so a JSON string such as "Online" is rejected rather than
     * mapped.
     */
    @Override
    public NtripInteractionStatus read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return NtripInteractionStatus.fromValue(value);
    }
  }
}
