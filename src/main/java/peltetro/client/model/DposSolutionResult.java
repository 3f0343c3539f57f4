/*
 * Wraps the outcome of a solution request: a version, a completion value, a report, error info and
 * diagnostics, each a nested model that Gson maps to JSON. All five may be set or null in any
 * combination, and the class does not check them against each other, so one result can carry both
 * a report and an error, or neither. equals, hashCode and toString cover the five fields in one
 * fixed order, with nested objects printed one indent level deeper.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionResult {

  public static final String SERIALIZED_NAME_COMPLETION = "completion";

  public static final String SERIALIZED_NAME_DIAGNOSTICS = "diagnostics";

  public static final String SERIALIZED_NAME_ERROR = "error";

  public static final String SERIALIZED_NAME_REPORT = "report";

  public static final String SERIALIZED_NAME_VERSION = "version";

  @SerializedName(SERIALIZED_NAME_COMPLETION)
  private DposSolutionCompletion completion;

  /**
   * The explicit null matches the default, so report, error and diagnostics all start unset, just
   * like completion and version.
   */
  @SerializedName(SERIALIZED_NAME_REPORT)
  private DposSolutionReport report = null;

  @SerializedName(SERIALIZED_NAME_ERROR)
  private DposSolutionErrorInfo error = null;

  @SerializedName(SERIALIZED_NAME_DIAGNOSTICS)
  private DposSolutionDiagnostics diagnostics = null;

  @SerializedName(SERIALIZED_NAME_VERSION)
  private DposSolutionVersion version;

  /**
   * Adds four spaces after each line break in nested toString output so the report's own lines sit
   * under the report label; a null field prints as null.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public DposSolutionResult completion(DposSolutionCompletion completion) {

    this.completion = completion;
    return this;
  }

  public DposSolutionResult diagnostics(DposSolutionDiagnostics diagnostics) {

    this.diagnostics = diagnostics;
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
    DposSolutionResult result = (DposSolutionResult) o;
    // Nested fields compare through their own equals methods, so two results match only if their
    // whole reports match, down to every list item.
    return Objects.equals(this.version, result.version)
           && Objects.equals(this.completion, result.completion)
           && Objects.equals(this.report, result.report)
           && Objects.equals(this.error, result.error)
           && Objects.equals(this.diagnostics, result.diagnostics);
  }

  public DposSolutionResult error(DposSolutionErrorInfo error) {

    this.error = error;
    return this;
  }

  /**
   * Get completion
   *
   * @return completion
   */
  @Nullable
  public DposSolutionCompletion getCompletion() {
    return completion;
  }

  /**
   * Get diagnostics
   *
   * @return diagnostics
   */
  @Nullable
  public DposSolutionDiagnostics getDiagnostics() {
    return diagnostics;
  }

  /**
   * Get error
   *
   * @return error
   */
  @Nullable
  public DposSolutionErrorInfo getError() {
    return error;
  }

  /**
   * Get report
   *
   * @return report
   */
  @Nullable
  public DposSolutionReport getReport() {
    return report;
  }

  /**
   * Get version
   *
   * @return version
   */
  @Nullable
  public DposSolutionVersion getVersion() {
    return version;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares. A nested report's hash includes its lists,
    // so changing those lists after putting this result in a HashSet leaves it in the wrong
    // bucket.
    return Objects.hash(version, completion, report, error, diagnostics);
  }

  public DposSolutionResult report(DposSolutionReport report) {

    this.report = report;
    return this;
  }

  public void setCompletion(DposSolutionCompletion completion) {
    this.completion = completion;
  }

  public void setDiagnostics(DposSolutionDiagnostics diagnostics) {
    this.diagnostics = diagnostics;
  }

  public void setError(DposSolutionErrorInfo error) {
    this.error = error;
  }

  public void setReport(DposSolutionReport report) {
    this.report = report;
  }

  public void setVersion(DposSolutionVersion version) {
    this.version = version;
  }

  @Override
  public String toString() {

    // A populated report expands here into several indented lines under its label.
    String sb = "class DposSolutionResult {\n"
                + "    version: " + toIndentedString(version) + "\n"
                + "    completion: " + toIndentedString(completion) + "\n"
                + "    report: " + toIndentedString(report) + "\n"
                + "    error: " + toIndentedString(error) + "\n"
                + "    diagnostics: " + toIndentedString(diagnostics) + "\n"
                + "}";
    return sb;
  }

  public DposSolutionResult version(DposSolutionVersion version) {

    this.version = version;
    return this;
  }
}
