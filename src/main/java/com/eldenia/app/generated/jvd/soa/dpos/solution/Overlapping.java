/*
 * Whether a point's data overlaps the reference data, written to JSON as 1 (ACK) or 2 (NACK).
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The nested Adapter replaces Gson's default name-based form, so ACK is written as 1 and NACK as
 * 2, never as text.
 */
@JsonAdapter(Overlapping.Adapter.class)
public enum Overlapping {
	ACK(1), NACK(2);

	private Integer value;

	Overlapping(Integer value) {
		this.value = value;
	}

	/**
	 * Any code not listed, 0 included, throws IllegalArgumentException.
	 */
	public static Overlapping fromValue(Integer value) {
		for (Overlapping b : Overlapping.values()) {
			// The loop tries both constants in declaration order; a null code equals neither, so
			// it reaches the exception instead of a null pointer.
			if (b.value.equals(value)) {
				return b;
			}
		}
		throw new IllegalArgumentException("Unexpected value '" + value + "'");
	}

	public Integer getValue() {
		return value;
	}

	public static class Adapter extends TypeAdapter<Overlapping> {
		@Override
		public void write(final JsonWriter jsonWriter, final Overlapping enumeration) throws IOException {
			jsonWriter.value(enumeration.getValue());
		}

		@Override
		public Overlapping read(final JsonReader jsonReader) throws IOException {
			// Reading 3, for example, matches no constant and throws, so the enclosing parse
			// fails.
			return Overlapping.fromValue(jsonReader.nextInt());
		}
	}
}
