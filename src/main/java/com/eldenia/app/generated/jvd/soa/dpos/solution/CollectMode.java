/*
 * How a point was collected, written to JSON as its integer code: 1 base, 2 common, 3 bad.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson uses the nested Adapter for every field of this type, so JSON carries the integer code and
 * not the constant's name.
 */
@JsonAdapter(CollectMode.Adapter.class)
public enum CollectMode {
	Base(1), Common(2), Bad(3);

	private Integer value;

	CollectMode(Integer value) {
		this.value = value;
	}

	/**
	 * Any code not listed, 0 included, throws IllegalArgumentException.
	 */
	public static CollectMode fromValue(Integer value) {
		for (CollectMode b : CollectMode.values()) {
			// Comparing with equals keeps a null argument from throwing here; null matches no
			// constant and falls through to the exception.
			if (b.value.equals(value)) {
				return b;
			}
		}
		throw new IllegalArgumentException("Unexpected value '" + value + "'");
	}

	public Integer getValue() {
		return value;
	}

	public static class Adapter extends TypeAdapter<CollectMode> {
		@Override
		public void write(final JsonWriter jsonWriter, final CollectMode enumeration) throws IOException {
			jsonWriter.value(enumeration.getValue());
		}

		@Override
		public CollectMode read(final JsonReader jsonReader) throws IOException {
			// An unknown number such as 0 or 4 surfaces as IllegalArgumentException from
			// fromValue, failing the whole parse.
			return CollectMode.fromValue(jsonReader.nextInt());
		}
	}
}
