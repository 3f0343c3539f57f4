/*
 * Wraps an integer format code that Gson reads and writes as a bare JSON number through the nested
 * Adapter. Unlike an enum, it accepts any int, so unknown or combined codes are kept; GREIS is 1.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Postprocessor format; use one or combination of the following:  # 1 - GREIS format 
 */
@JsonAdapter(ConfigurationScriptFormat.Adapter.class)
public class ConfigurationScriptFormat {
    public static final int GREIS = 1;

    private int value;

    /**
     * Starts at 0, which matches no named constant here.
     */
    public ConfigurationScriptFormat() {
        this.value = 0;
    }

    public ConfigurationScriptFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<ConfigurationScriptFormat> {
        @Override
        public ConfigurationScriptFormat read(final JsonReader jsonReader) throws IOException {
            // Keeps whatever integer is read, with no check against known codes; a non-numeric
            // token makes nextInt throw.
            Integer value = jsonReader.nextInt();
            return new ConfigurationScriptFormat(value);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final ConfigurationScriptFormat enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }
    }
}
