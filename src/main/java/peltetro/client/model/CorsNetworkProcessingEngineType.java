/*
 * Lists processing engine types with fixed integer codes. Gson reads and writes each type as its
 * bare code through the nested Adapter instead of the constant name.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The type of NTRIP engine, one of: 0 - JUSTIN NTRIP Caster, 1 - Giodis
 */
@JsonAdapter(CorsNetworkProcessingEngineType.Adapter.class)
public enum CorsNetworkProcessingEngineType {
    JUSTIN(0),
    GIODIS(1);

    private Integer value;

    CorsNetworkProcessingEngineType(Integer value) {
        this.value = value;
    }

    /**
     * Scans values() for a matching code: 0 gives JUSTIN and 1 gives GIODIS, while any other
     * number or null throws IllegalArgumentException.
     */
    public static CorsNetworkProcessingEngineType fromValue(Integer value) {
        for (CorsNetworkProcessingEngineType type : CorsNetworkProcessingEngineType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<CorsNetworkProcessingEngineType> {
        @Override
        public CorsNetworkProcessingEngineType read(final JsonReader jsonReader) throws IOException {
            // A token that cannot be read as an int makes nextInt throw before any lookup happens.
            Integer value = jsonReader.nextInt();
            return CorsNetworkProcessingEngineType.fromValue(value);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final CorsNetworkProcessingEngineType enumeration) throws IOException {
            // Writes only the integer code, so GIODIS is sent as 1.
            jsonWriter.value(enumeration.getValue());
        }
    }
}
