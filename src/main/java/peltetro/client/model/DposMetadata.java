/*
 * Groups three optional nested results under the JSON keys dposJob, dposReport and dposSolution,
 * each read and written by Gson through its @SerializedName constant. Any of them may be null: the
 * fields start null and the getters are marked @Nullable. Fluent methods return this for chaining
 * and setters return nothing. equals, hashCode and toString all use the same three fields, with
 * the solution listed first.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposMetadata {
  public static final String SERIALIZED_NAME_DPOS_JOB = "dposJob";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB)
  private DposJobBackplaneNotification dposJob = null;

  public static final String SERIALIZED_NAME_DPOS_REPORT = "dposReport";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT)
  private DposReportBackplaneNotification dposReport = null;

  public static final String SERIALIZED_NAME_DPOS_SOLUTION = "dposSolution";
  @SerializedName(SERIALIZED_NAME_DPOS_SOLUTION)
  private DposSolutionResult dposSolution = null;


  /**
   * A nested multi-line toString such as "A {\n  x\n}" becomes "A {\n      x\n    }", which keeps
   * it indented under its label inside this object's output.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public DposMetadata dposJob(DposJobBackplaneNotification dposJob) {
    this.dposJob = dposJob;
    return this;
  }

  public DposMetadata dposReport(DposReportBackplaneNotification dposReport) {
    this.dposReport = dposReport;
    return this;
  }

  public DposMetadata dposSolution(DposSolutionResult dposSolution) {
    this.dposSolution = dposSolution;
    return this;
  }

  /**
   * Objects.equals lets two nulls match, so two metadata objects with no fields set are equal. The
   * getClass check rules out subclasses.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposMetadata dposMetadata = (DposMetadata) o;
    return Objects.equals(this.dposSolution, dposMetadata.dposSolution) &&
        Objects.equals(this.dposJob, dposMetadata.dposJob) &&
        Objects.equals(this.dposReport, dposMetadata.dposReport);
  }

  @Nullable
  public DposJobBackplaneNotification getDposJob() {
    return dposJob;
  }

  @Nullable
  public DposReportBackplaneNotification getDposReport() {
    return dposReport;
  }

  @Nullable
  public DposSolutionResult getDposSolution() {
    return dposSolution;
  }

  /**
   * Hashes the same three fields that equals compares, so equal metadata objects produce the same
   * hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(dposSolution, dposJob, dposReport);
  }

  public void setDposJob(DposJobBackplaneNotification dposJob) {
    this.dposJob = dposJob;
  }

  public void setDposReport(DposReportBackplaneNotification dposReport) {
    this.dposReport = dposReport;
  }

  public void setDposSolution(DposSolutionResult dposSolution) {
    this.dposSolution = dposSolution;
  }

  /**
   * A field left null prints as null rather than being skipped, so the output always has three
   * labeled lines.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposMetadata {\n");
    sb.append("    dposSolution: ").append(toIndentedString(dposSolution)).append("\n");
    sb.append("    dposJob: ").append(toIndentedString(dposJob)).append("\n");
    sb.append("    dposReport: ").append(toIndentedString(dposReport)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
