/*
 * Wraps an integer bit mask of access kinds, which Gson reads and writes as a bare JSON number
 * through the nested Adapter. Each named flag is a distinct power of two, so flags combine with
 * bitwise OR and are tested with AND.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Access query, OR of the following values:  # 1 - RINEX Base # 2 - NTRIP Base # 4 - Base # 8 - Rover
 */
@JsonAdapter(ConfigurationScriptQuery.Adapter.class)
public class ConfigurationScriptQuery {
    public static final int None = 0;
    public static final int RinexBase = 1;
    public static final int NtripBase = 2;
    public static final int Base = 4;
    public static final int Rover = 8;
    /**
     * OR of the four flags: 1 | 2 | 4 | 8 gives 15.
     */
    public static final int All = RinexBase | NtripBase | Base | Rover;

    private int value;

    public ConfigurationScriptQuery() {
        this.value = None;
    }

    /**
     * Stores the mask without checks; RinexBase | Rover gives 9, and bits outside All are kept as
     * given.
     */
    public ConfigurationScriptQuery(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<ConfigurationScriptQuery> {
        @Override
        public ConfigurationScriptQuery read(final JsonReader jsonReader) throws IOException {
            // Accepts any integer from JSON without validating it against the flags.
            Integer value = jsonReader.nextInt();
            return new ConfigurationScriptQuery(value);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final ConfigurationScriptQuery enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }
    }
}
