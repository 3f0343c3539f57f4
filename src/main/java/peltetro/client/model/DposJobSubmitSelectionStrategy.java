/*
 * Defines the two selection strategy types and their integer wire codes, 0 and 1. Through
 * @JsonAdapter, Gson uses the nested Adapter to write each constant as its bare integer and to
 * read an integer back through fromValue. JSON therefore carries numbers, never constant names.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Selection strategy type
 */
@JsonAdapter(DposJobSubmitSelectionStrategy.Adapter.class)
public enum DposJobSubmitSelectionStrategy {
  PlsProjectSession(0),
  PlsProject(1);

  private Integer value;

  DposJobSubmitSelectionStrategy(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  /**
   * Returns the code instead of the name, so PlsProject prints as 1 in any enclosing object's
   * toString.
   */
  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Searches values() one by one for a matching code. An unknown code such as 2, or a null value,
   * matches no constant and throws IllegalArgumentException.
   */
  public static DposJobSubmitSelectionStrategy fromValue(Integer value) {
    for (DposJobSubmitSelectionStrategy b : DposJobSubmitSelectionStrategy.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposJobSubmitSelectionStrategy> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposJobSubmitSelectionStrategy enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposJobSubmitSelectionStrategy read(final JsonReader jsonReader) throws IOException {
      // nextInt fails if the next token cannot be read as an int. A readable number that is
      // neither 0 nor 1 then fails inside fromValue.
      Integer value = jsonReader.nextInt();
      return DposJobSubmitSelectionStrategy.fromValue(value);
    }
  }
}
