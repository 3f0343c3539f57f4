/*
 * Enumerates upload session targets, each paired with a fixed integer code, and has Gson read and
 * write a target as that bare integer instead of the constant name. fromValue maps a code back to
 * its constant by scanning values().
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The target of the AWS S3 upload session that indicates how uploaded files are processed after completing an upload bunch.
 */
@JsonAdapter(AwsS3UploadSessionTarget.Adapter.class)
public enum AwsS3UploadSessionTarget {
    CoordinateSystems(0),
    ProjectObservations(1),
    CorsInfoPicture(2),
    DposJob(3);

    private Integer value;

    AwsS3UploadSessionTarget(Integer value) {
        this.value = value;
    }

    /**
     * Returns the constant whose code equals the argument, e.g. 2 gives CorsInfoPicture; any code
     * outside 0 to 3, or null, matches nothing and throws IllegalArgumentException.
     */
    public static AwsS3UploadSessionTarget fromValue(Integer value) {
        for (AwsS3UploadSessionTarget target : AwsS3UploadSessionTarget.values()) {
            if (target.value.equals(value)) {
                return target;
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

    public static class Adapter extends TypeAdapter<AwsS3UploadSessionTarget> {
        @Override
        public AwsS3UploadSessionTarget read(final JsonReader jsonReader) throws IOException {
            // nextInt throws if the token cannot be read as an int, and an unknown integer then
            // fails inside fromValue.
            Integer value = jsonReader.nextInt();
            return AwsS3UploadSessionTarget.fromValue(value);
        }

        @Override
        public void write(final JsonWriter jsonWriter, final AwsS3UploadSessionTarget enumeration) throws IOException {
            // Writes only the integer code, so DposJob is sent as 3.
            jsonWriter.value(enumeration.getValue());
        }
    }
}
