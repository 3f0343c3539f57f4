/*
 * Carries upload limits and accepted types as Gson maps them to and from JSON: a maximum object
 * count, a maximum object size, and lists of accepted MIME types and file types. Values arrive
 * through chainable fluent methods that return the same object, through plain setters, or by Gson
 * through the @SerializedName keys. Both lists start empty, but setters can make them null, so the
 * add methods create a fresh list first when needed. equals, hashCode and toString all cover the
 * same four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Encapsulates settings for AWS S3 adjusted by the API.
 */
public class AwsS3UploadSettingsOpuput {

    public static final String SERIALIZED_NAME_ACCEPT_FILE_TYPES = "acceptFileTypes";
    public static final String SERIALIZED_NAME_ACCEPT_MIME_TYPES = "acceptMimeTypes";
    public static final String SERIALIZED_NAME_MAX_OBJECT_COUNT = "maxObjectCount";
    public static final String SERIALIZED_NAME_MAX_OBJECT_SIZE = "maxObjectSize";

    @SerializedName(SERIALIZED_NAME_MAX_OBJECT_COUNT)
    private Integer maxObjectCount;

    @SerializedName(SERIALIZED_NAME_MAX_OBJECT_SIZE)
    private Integer maxObjectSize;

    @SerializedName(SERIALIZED_NAME_ACCEPT_MIME_TYPES)
    private List<String> acceptMimeTypes = new ArrayList<>();

    @SerializedName(SERIALIZED_NAME_ACCEPT_FILE_TYPES)
    private List<String> acceptFileTypes = new ArrayList<>();

    /**
     * Adds four spaces after each line break so nested output lines up inside this object's
     * toString block; null prints as the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Keeps the given list reference itself, so changes the caller makes later are visible here.
     */
    public AwsS3UploadSettingsOpuput acceptFileTypes(List<String> acceptFileTypes) {
        this.acceptFileTypes = acceptFileTypes;
        return this;
    }

    public AwsS3UploadSettingsOpuput acceptMimeTypes(List<String> acceptMimeTypes) {
        this.acceptMimeTypes = acceptMimeTypes;
        return this;
    }

    /**
     * Recreates acceptFileTypes when a setter left it null, then appends and returns this for
     * chaining.
     */
    public AwsS3UploadSettingsOpuput addAcceptFileTypesItem(String acceptFileTypesItem) {
        if (this.acceptFileTypes == null) {
            this.acceptFileTypes = new ArrayList<>();
        }
        this.acceptFileTypes.add(acceptFileTypesItem);
        return this;
    }

    /**
     * Same null recovery as addAcceptFileTypesItem, applied to acceptMimeTypes.
     */
    public AwsS3UploadSettingsOpuput addAcceptMimeTypesItem(String acceptMimeTypesItem) {
        if (this.acceptMimeTypes == null) {
            this.acceptMimeTypes = new ArrayList<>();
        }
        this.acceptMimeTypes.add(acceptMimeTypesItem);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AwsS3UploadSettingsOpuput awsS3UploadSettingsOpuput = (AwsS3UploadSettingsOpuput) o;
        return Objects.equals(this.acceptMimeTypes, awsS3UploadSettingsOpuput.acceptMimeTypes) &&
                Objects.equals(this.acceptFileTypes, awsS3UploadSettingsOpuput.acceptFileTypes) &&
                Objects.equals(this.maxObjectCount, awsS3UploadSettingsOpuput.maxObjectCount) &&
                Objects.equals(this.maxObjectSize, awsS3UploadSettingsOpuput.maxObjectSize);
    }

    /**
     * Detailed description and supported file extensions
     * @return acceptFileTypes
     **/
    @javax.annotation.Nullable
    public List<String> getAcceptFileTypes() {
        return acceptFileTypes;
    }

    /**
     * List of supported MIME content types
     * @return acceptMimeTypes
     **/
    @javax.annotation.Nullable
    public List<String> getAcceptMimeTypes() {
        return acceptMimeTypes;
    }

    /**
     * The maximum number of objects in the upload bunch
     * @return maxObjectCount
     **/
    @javax.annotation.Nullable
    public Integer getMaxObjectCount() {
        return maxObjectCount;
    }

    /**
     * Max size of a single object in the upload bunch
     * @return maxObjectSize
     **/
    @javax.annotation.Nullable
    public Integer getMaxObjectSize() {
        return maxObjectSize;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals so equal objects hash alike; the result changes if
        // either list is edited afterwards.
        return Objects.hash(acceptMimeTypes, acceptFileTypes, maxObjectCount, maxObjectSize);
    }

    public AwsS3UploadSettingsOpuput maxObjectCount(Integer maxObjectCount) {
        this.maxObjectCount = maxObjectCount;
        return this;
    }

    public AwsS3UploadSettingsOpuput maxObjectSize(Integer maxObjectSize) {
        this.maxObjectSize = maxObjectSize;
        return this;
    }

    public void setAcceptFileTypes(List<String> acceptFileTypes) {
        this.acceptFileTypes = acceptFileTypes;
    }

    public void setAcceptMimeTypes(List<String> acceptMimeTypes) {
        this.acceptMimeTypes = acceptMimeTypes;
    }

    public void setMaxObjectCount(Integer maxObjectCount) {
        this.maxObjectCount = maxObjectCount;
    }

    public void setMaxObjectSize(Integer maxObjectSize) {
        this.maxObjectSize = maxObjectSize;
    }

    @Override
    public String toString() {
        // One field per line in the order mime types, file types, count, size, each routed through
        // toIndentedString.
        return "class AwsS3UploadSettingsOpuput {\n" +
                "    acceptMimeTypes: " + toIndentedString(acceptMimeTypes) + "\n" +
                "    acceptFileTypes: " + toIndentedString(acceptFileTypes) + "\n" +
                "    maxObjectCount: " + toIndentedString(maxObjectCount) + "\n" +
                "    maxObjectSize: " + toIndentedString(maxObjectSize) + "\n" +
                "}";
    }
}
