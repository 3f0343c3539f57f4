/*
 * Holds one upload session's data as Gson maps it to and from JSON: a session ID, the sequence
 * number and size of the current bunch, a list of UUID path segments and a list of per-file
 * entries. You can fill the fields in three ways: through fluent methods that set a value and
 * return the same object for chaining, through plain setters, or by Gson via the @SerializedName
 * keys. Both lists start as empty ArrayLists, but setters accept null, so the add methods recreate
 * a list before appending. equals, hashCode and toString all read the same five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Encapsulates a single AWS S3 upload session describing a current bunch of files to upload.
 */
public class AwsS3UploadSessionOutput {

    public static final String SERIALIZED_NAME_FILES = "files";
    public static final String SERIALIZED_NAME_FILES_BUNCH_SEQ_NO = "filesBunchSeqNo";
    public static final String SERIALIZED_NAME_FILES_BUNCH_SIZE = "filesBunchSize";
    public static final String SERIALIZED_NAME_PATH_SEGMENTS = "pathSegments";
    public static final String SERIALIZED_NAME_SESSION_ID = "sessionId";

    @SerializedName(SERIALIZED_NAME_FILES_BUNCH_SEQ_NO)
    private Integer filesBunchSeqNo;

    @SerializedName(SERIALIZED_NAME_FILES_BUNCH_SIZE)
    private Integer filesBunchSize;

    @SerializedName(SERIALIZED_NAME_SESSION_ID)
    private UUID sessionId;

    @SerializedName(SERIALIZED_NAME_PATH_SEGMENTS)
    private List<UUID> pathSegments = new ArrayList<>();

    @SerializedName(SERIALIZED_NAME_FILES)
    private List<AwsS3UploadFileOutput> files = new ArrayList<>();

    /**
     * Indents nested multi-line output by adding four spaces after every line break, so a child
     * object's own toString block sits inside this one; a null value prints as the text null
     * instead of throwing.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Appends to files, first replacing a null list (left by files(null) or setFiles(null)) with a
     * new ArrayList, then returns this for chaining; a null item is appended as is.
     */
    public AwsS3UploadSessionOutput addFilesItem(AwsS3UploadFileOutput filesItem) {
        if (this.files == null) {
            this.files = new ArrayList<>();
        }
        this.files.add(filesItem);
        return this;
    }

    /**
     * Same null recovery as addFilesItem, applied to pathSegments, so adding works even after the
     * list was set to null.
     */
    public AwsS3UploadSessionOutput addPathSegmentsItem(UUID pathSegmentsItem) {
        if (this.pathSegments == null) {
            this.pathSegments = new ArrayList<>();
        }
        this.pathSegments.add(pathSegmentsItem);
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
        AwsS3UploadSessionOutput awsS3UploadSessionOutput = (AwsS3UploadSessionOutput) o;
        return Objects.equals(this.sessionId, awsS3UploadSessionOutput.sessionId) &&
                Objects.equals(this.filesBunchSize, awsS3UploadSessionOutput.filesBunchSize) &&
                Objects.equals(this.filesBunchSeqNo, awsS3UploadSessionOutput.filesBunchSeqNo) &&
                Objects.equals(this.pathSegments, awsS3UploadSessionOutput.pathSegments) &&
                Objects.equals(this.files, awsS3UploadSessionOutput.files);
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through this object and its equals and hashCode.
     */
    public AwsS3UploadSessionOutput files(List<AwsS3UploadFileOutput> files) {
        this.files = files;
        return this;
    }

    public AwsS3UploadSessionOutput filesBunchSeqNo(Integer filesBunchSeqNo) {
        this.filesBunchSeqNo = filesBunchSeqNo;
        return this;
    }

    public AwsS3UploadSessionOutput filesBunchSize(Integer filesBunchSize) {
        this.filesBunchSize = filesBunchSize;
        return this;
    }

    /**
     * Details on specific files in the upload session
     * @return files
     **/
    @javax.annotation.Nullable
    public List<AwsS3UploadFileOutput> getFiles() {
        return files;
    }

    /**
     * The number of the current bunch of files in the upload session
     * @return filesBunchSeqNo
     **/
    @javax.annotation.Nullable
    public Integer getFilesBunchSeqNo() {
        return filesBunchSeqNo;
    }

    /**
     * The total number of files in the bunch
     * @return filesBunchSize
     **/
    @javax.annotation.Nullable
    public Integer getFilesBunchSize() {
        return filesBunchSize;
    }

    /**
     * @return pathSegments
     **/
    @javax.annotation.Nullable
    public List<UUID> getPathSegments() {
        return pathSegments;
    }

    /**
     * The AWS S3 upload session ID
     * @return sessionId
     **/
    @javax.annotation.Nullable
    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal objects' hashes equal;
        // because the lists are mutable, the hash follows their current contents.
        return Objects.hash(sessionId, filesBunchSize, filesBunchSeqNo, pathSegments, files);
    }

    public AwsS3UploadSessionOutput pathSegments(List<UUID> pathSegments) {
        this.pathSegments = pathSegments;
        return this;
    }

    public AwsS3UploadSessionOutput sessionId(UUID sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public void setFiles(List<AwsS3UploadFileOutput> files) {
        this.files = files;
    }

    public void setFilesBunchSeqNo(Integer filesBunchSeqNo) {
        this.filesBunchSeqNo = filesBunchSeqNo;
    }

    public void setFilesBunchSize(Integer filesBunchSize) {
        this.filesBunchSize = filesBunchSize;
    }

    public void setPathSegments(List<UUID> pathSegments) {
        this.pathSegments = pathSegments;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        // Builds a multi-line block with one field per line, passing each value through
        // toIndentedString so nested objects' lines stay indented under this block.
        return "class AwsS3UploadSessionOutput {\n" +
                "    sessionId: " + toIndentedString(sessionId) + "\n" +
                "    filesBunchSize: " + toIndentedString(filesBunchSize) + "\n" +
                "    filesBunchSeqNo: " + toIndentedString(filesBunchSeqNo) + "\n" +
                "    pathSegments: " + toIndentedString(pathSegments) + "\n" +
                "    files: " + toIndentedString(files) + "\n" +
                "}";
    }
}
