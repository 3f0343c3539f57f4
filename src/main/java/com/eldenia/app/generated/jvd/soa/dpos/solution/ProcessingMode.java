/*
 * The processing mode of a solution, written to JSON as its integer code 1 to 4.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Through the nested Adapter, Gson writes each mode as its code, for example PJPPC as 3, and reads
 * it back the same way.
 */
@JsonAdapter(ProcessingMode.Adapter.class)
public enum ProcessingMode {
	PJPP(1), PJPPS(2), PJPPC(3), PGPP(4);

	private Integer value;

	ProcessingMode(Integer value) {
		this.value = value;
	}

	/**
	 * Any code not listed, 0 included, throws IllegalArgumentException.
	 */
	public static ProcessingMode fromValue(Integer value) {
		for (ProcessingMode b : ProcessingMode.values()) {
			// equals on the boxed value compares numbers, not object identity, so any Integer 1 to
			// 4 matches; null matches none.
			if (b.value.equals(value)) {
				return b;
			}
		}
		throw new IllegalArgumentException("Unexpected value '" + value + "'");
	}

	public Integer getValue() {
		return value;
	}

	public static class Adapter extends TypeAdapter<ProcessingMode> {
		@Override
		public void write(final JsonWriter jsonWriter, final ProcessingMode enumeration) throws IOException {
			jsonWriter.value(enumeration.getValue());
		}

		@Override
		public ProcessingMode read(final JsonReader jsonReader) throws IOException {
			// A number outside 1 to 4, for example 0 or 5, throws IllegalArgumentException from
			// fromValue and stops the parse.
			return ProcessingMode.fromValue(jsonReader.nextInt());
		}
	}
}
