/*
 * Holds a combination of single-bit flags in one int, with one constant per bit. The adapter
 * writes and reads that int unchanged, so the JSON carries just the combined number.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Bit flags, serialized as a plain integer
 */
@JsonAdapter(EOAF.Adapter.class)
public class EOAF {

  /**
   * Each flag below is one distinct bit. Combine flags with |, for example LIST | READ = 1 | 4 =
   * 5, and test one with (value & EDIT) != 0.
   */
  public static final int NONE = 0b0000000000000;
  public static final int LIST = 0b0000000000001;
  public static final int CREATE = 0b0000000000010;
  public static final int READ = 0b0000000000100;
  public static final int EDIT = 0b0000000001000;
  public static final int DELETE = 0b0000000010000;
  public static final int RESTORE = 0b0000000100000;
  public static final int ERASE = 0b0000001000000;
  public static final int PUBLISH = 0b0000010000000;
  public static final int CONCEAL = 0b0000100000000;
  public static final int WATCH = 0b0001000000000;
  public static final int UNWATCH = 0b0010000000000;
  public static final int ACTIVATE = 0b0100000000000;
  public static final int DEACTIVATE = 0b1000000000000;
  /**
   * The OR of all thirteen flags, which is 8191.
   */
  public static final int MASK = 0b1111111111111;

  private int value = NONE;

  public EOAF() {
  }
  /**
   * Stores the int as given; bits outside MASK are not cleared.
   */
  public EOAF(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<EOAF> {
    @Override
    public void write(final JsonWriter jsonWriter, final EOAF enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EOAF read(final JsonReader jsonReader) throws IOException {
      // Applies no masking or validation on read, so 5 becomes an instance holding LIST and READ.
      Integer value = (Integer) jsonReader.nextInt();
      return new EOAF(value);
    }
  }
}
