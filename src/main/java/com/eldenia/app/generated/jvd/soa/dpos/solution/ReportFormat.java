/*
 * The format of a project's report.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The server's value, a number or a name, kept as sent and written back in the same form; this
 * client names none of the values.
 */
@JsonAdapter(ReportFormat.Adapter.class)
public class ReportFormat {

	private final String value;
	private final boolean isNumber;

	public ReportFormat(String value, boolean isNumber) {
		this.value = value;
		this.isNumber = isNumber;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ReportFormat) && value.equals(((ReportFormat) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	public static class Adapter extends TypeAdapter<ReportFormat> {
		@Override
		public void write(final JsonWriter jsonWriter, final ReportFormat item) throws IOException {
			if (item.isNumber)
				jsonWriter.jsonValue(item.value);
			else
				jsonWriter.value(item.value);
		}

		@Override
		public ReportFormat read(final JsonReader jsonReader) throws IOException {
			boolean isNumber = jsonReader.peek() == JsonToken.NUMBER;
			return new ReportFormat(jsonReader.nextString(), isNumber);
		}
	}
}
