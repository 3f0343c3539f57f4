/*
 * Holds the request body for submitting a job, as an object that Gson maps to and from JSON: a
 * name plus five nested option objects, each stored under the JSON key held in its SERIALIZED_NAME
 * constant. Callers fill it either through the fluent methods, which assign and return this so
 * calls chain, or through the void setters; both kinds write the same field, so the last call
 * wins. equals and hashCode compare the same six fields. toString prints them one per line and
 * passes each through toIndentedString, so a nested object's multi-line output stays indented
 * under its label.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Job submission input details
 */
public class DposJobSubmitInput {
  /**
   * Each SERIALIZED_NAME constant is the JSON key that Gson reads and writes for the field beneath
   * it. Renaming the Java field therefore leaves the wire format unchanged, while editing the
   * constant changes the key on the wire.
   */
  public static final String SERIALIZED_NAME_COLLECT_OPTIONS = "collectOptions";
  @SerializedName(SERIALIZED_NAME_COLLECT_OPTIONS)
  private DposCollectOptionsDto collectOptions = null;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_NOTIFICATION_OPTIONS = "notificationOptions";
  @SerializedName(SERIALIZED_NAME_NOTIFICATION_OPTIONS)
  private DposNotificationOptionsDto notificationOptions = null;

  public static final String SERIALIZED_NAME_PROCESSING_BACKEND = "processingBackend";
  @SerializedName(SERIALIZED_NAME_PROCESSING_BACKEND)
  private EntityReferenceIdentifier processingBackend = null;

  public static final String SERIALIZED_NAME_PROCESSING_OPTIONS = "processingOptions";
  @SerializedName(SERIALIZED_NAME_PROCESSING_OPTIONS)
  private DposProcessingOptionsDto processingOptions = null;

  public static final String SERIALIZED_NAME_SOURCE_ASSETS_SELECTION_STARTEGY = "sourceAssetsSelectionStartegy";
  @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_SELECTION_STARTEGY)
  private DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy = null;


  /**
   * Fits a field's text under its label. Null becomes the literal text null, and every newline
   * gains four spaces. For example, a nested toString of "class X {\n    a: 1\n}" comes out as
   * "class X {\n        a: 1\n    }", so its body sits one level deeper than the parent's lines.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Fluent setter: it assigns the field and returns this, so calls like new
   * DposJobSubmitInput().name(n).collectOptions(c) chain. setCollectOptions writes the same field
   * but returns nothing.
   */
  public DposJobSubmitInput collectOptions(DposCollectOptionsDto collectOptions) {
    this.collectOptions = collectOptions;
    return this;
  }

  /**
   * Two inputs are equal only when they have the same runtime class and all six fields match under
   * Objects.equals, which treats two nulls as equal. Because getClass is compared instead of using
   * instanceof, a subclass instance never equals a base instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobSubmitInput dposJobSubmitInput = (DposJobSubmitInput) o;
    return Objects.equals(this.name, dposJobSubmitInput.name) &&
            Objects.equals(this.sourceAssetsSelectionStartegy, dposJobSubmitInput.sourceAssetsSelectionStartegy) &&
        Objects.equals(this.collectOptions, dposJobSubmitInput.collectOptions) &&
        Objects.equals(this.processingBackend, dposJobSubmitInput.processingBackend) &&
        Objects.equals(this.processingOptions, dposJobSubmitInput.processingOptions) &&
        Objects.equals(this.notificationOptions, dposJobSubmitInput.notificationOptions);
  }

  public DposCollectOptionsDto getCollectOptions() {
    return collectOptions;
  }

  /**
   * Job name
   * @return name
   */
  @Nullable
  public String getName() {
    return name;
  }

  public DposNotificationOptionsDto getNotificationOptions() {
    return notificationOptions;
  }

  public EntityReferenceIdentifier getProcessingBackend() {
    return processingBackend;
  }

  public DposProcessingOptionsDto getProcessingOptions() {
    return processingOptions;
  }

  public DposJobSubmitSelectionStrategyDto getSourceAssetsSelectionStartegy() {
    return sourceAssetsSelectionStartegy;
  }

  /**
   * Hashes exactly the six fields that equals compares, so equal inputs share a hash code.
   * Changing any field after the object is placed in a hash-based collection changes its hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, sourceAssetsSelectionStartegy, collectOptions, processingBackend, processingOptions, notificationOptions);
  }

  /**
   * Like the other fluent methods, this stores the reference it is given and returns this. Passing
   * null clears the field, and toString then prints name: null.
   */
  public DposJobSubmitInput name(String name) {
    this.name = name;
    return this;
  }

  public DposJobSubmitInput notificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
    return this;
  }

  public DposJobSubmitInput processingBackend(EntityReferenceIdentifier processingBackend) {
    this.processingBackend = processingBackend;
    return this;
  }

  public DposJobSubmitInput processingOptions(DposProcessingOptionsDto processingOptions) {
    this.processingOptions = processingOptions;
    return this;
  }

  public void setCollectOptions(DposCollectOptionsDto collectOptions) {
    this.collectOptions = collectOptions;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNotificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
  }

  public void setProcessingBackend(EntityReferenceIdentifier processingBackend) {
    this.processingBackend = processingBackend;
  }

  public void setProcessingOptions(DposProcessingOptionsDto processingOptions) {
    this.processingOptions = processingOptions;
  }

  public void setSourceAssetsSelectionStartegy(DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy) {
    this.sourceAssetsSelectionStartegy = sourceAssetsSelectionStartegy;
  }

  public DposJobSubmitInput sourceAssetsSelectionStartegy(DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy) {
    this.sourceAssetsSelectionStartegy = sourceAssetsSelectionStartegy;
    return this;
  }

  /**
   * Lists the fields in the order equals uses, not the order they are declared. Null fields print
   * as null, and nested objects are indented through toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobSubmitInput {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    sourceAssetsSelectionStartegy: ").append(toIndentedString(sourceAssetsSelectionStartegy)).append("\n");
    sb.append("    collectOptions: ").append(toIndentedString(collectOptions)).append("\n");
    sb.append("    processingBackend: ").append(toIndentedString(processingBackend)).append("\n");
    sb.append("    processingOptions: ").append(toIndentedString(processingOptions)).append("\n");
    sb.append("    notificationOptions: ").append(toIndentedString(notificationOptions)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
