/*
 * Gathers the results for one measured point into a single JSON object mapped by Gson. It holds
 * text fields such as name, receiver, antenna, fileName and reportText, Double and Integer values,
 * a UUID, an OffsetDateTime, and nested values, among them a DposSolutionCoordinate, a
 * DposSolutionCovarianceMatrix and a list of DposSolutionReferenceData. The
 * DposSolutionOverlapping field uses its own integer adapter, so an overlapping value other than 1
 * or 2 makes parsing fail. Every field starts null except solutions, which starts as an empty
 * list. Fluent methods and void setters both write the fields, and equals, hashCode and toString
 * walk the same seventeen fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposSolutionMeasuredPoint {
   /**
    * As in the other model classes, each SERIALIZED_NAME_ constant must match its annotation
    * string, since Gson reads only the annotation.
    */
   public static final String SERIALIZED_NAME_ANTENNA = "antenna";
   @SerializedName("antenna")
   private String antenna;
   public static final String SERIALIZED_NAME_COLLECT_MODE = "collectMode";
   @SerializedName("collectMode")
   private DposSolutionCollectMode collectMode;
   public static final String SERIALIZED_NAME_COVARIANCE_MATRIX = "covarianceMatrix";
   /**
    * Nested objects start null, so a point parsed without a covarianceMatrix key returns null from
    * getCovarianceMatrix rather than an empty matrix.
    */
   @SerializedName("covarianceMatrix")
   private DposSolutionCovarianceMatrix covarianceMatrix = null;
   public static final String SERIALIZED_NAME_FILE_NAME = "fileName";
   @SerializedName("fileName")
   private String fileName;
   public static final String SERIALIZED_NAME_GEOMETRY_FACTOR = "geometryFactor";
   @SerializedName("geometryFactor")
   private Double geometryFactor;
   public static final String SERIALIZED_NAME_IGS08 = "igs08";
   @SerializedName("igs08")
   private DposSolutionCoordinate igs08 = null;
   public static final String SERIALIZED_NAME_NAME = "name";
   @SerializedName("name")
   private String name;
   public static final String SERIALIZED_NAME_OVERLAPPING = "overlapping";
   @SerializedName("overlapping")
   private DposSolutionOverlapping overlapping;
   public static final String SERIALIZED_NAME_RECEIVER = "receiver";
   @SerializedName("receiver")
   private String receiver;
   public static final String SERIALIZED_NAME_REFERENCE_ID = "referenceId";
   @SerializedName("referenceId")
   private UUID referenceId;
   public static final String SERIALIZED_NAME_REPORT_TEXT = "reportText";
   @SerializedName("reportText")
   private String reportText;
   public static final String SERIALIZED_NAME_RMS = "rms";
   @SerializedName("rms")
   private Double rms;
   public static final String SERIALIZED_NAME_SIGMAS = "sigmas";
   @SerializedName("sigmas")
   private DposSolutionSigmas sigmas = null;
   public static final String SERIALIZED_NAME_SOLUTIONS = "solutions";
   /**
    * Starting with an empty list lets addSolutionsItem and getSolutions work on a new instance
    * without any setup. A solutions key in the JSON replaces this list with the parsed one.
    */
   @SerializedName("solutions")
   private List<DposSolutionReferenceData> solutions = new ArrayList<>();
   public static final String SERIALIZED_NAME_SOLUTION_TYPE = "solutionType";
   @SerializedName("solutionType")
   private DposSolutionResultType solutionType;
   public static final String SERIALIZED_NAME_TIME_SPAN = "timeSpan";
   @SerializedName("timeSpan")
   private Integer timeSpan;
   public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
   /**
    * The timestamp keeps its offset, and OffsetDateTime.equals compares both the local time and
    * the offset; this affects equals below.
    */
   @SerializedName("timestamp")
   private OffsetDateTime timestamp;

   /**
    * Nested objects print across several lines, and putting four spaces after each newline pushes
    * their inner lines one level deeper. For example, a covariance line "    xx: 1.0" appears as "
    * xx: 1.0" inside this dump. Null prints as the text null.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   /**
    * Appends one entry and returns this. The null check rebuilds the list when setSolutions(null)
    * or solutions(null) has cleared it. If the list was passed in by a caller, the add writes into
    * that caller's list, and an unmodifiable list passed in makes add throw
    * UnsupportedOperationException.
    */
   public DposSolutionMeasuredPoint addSolutionsItem(DposSolutionReferenceData solutionsItem) {
      if (this.solutions == null) {
         this.solutions = new ArrayList<>();
      }

      this.solutions.add(solutionsItem);
      return this;
   }

   /**
    * Fluent setters return this, for example new
    * DposSolutionMeasuredPoint().name("P1").rms(0.01).addSolutionsItem(item).
    */
   public DposSolutionMeasuredPoint antenna(String antenna) {
      this.antenna = antenna;
      return this;
   }

   public DposSolutionMeasuredPoint collectMode(DposSolutionCollectMode collectMode) {
      this.collectMode = collectMode;
      return this;
   }

   public DposSolutionMeasuredPoint covarianceMatrix(DposSolutionCovarianceMatrix covarianceMatrix) {
      this.covarianceMatrix = covarianceMatrix;
      return this;
   }

   @Override
   public boolean equals(Object o) {
      boolean same = true;
      // Identity is checked first, so comparing a point with itself skips the seventeen field
      // comparisons.
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         DposSolutionMeasuredPoint point = (DposSolutionMeasuredPoint)o;
         // solutions is compared with List.equals, element by element and in order, so the same
         // entries in a different order make two points unequal. timestamp is compared with
         // OffsetDateTime.equals, so 12:00Z and 13:00+01:00 count as different even though they
         // are the same instant.
         return Objects.equals(this.name, point.name)
            && Objects.equals(this.receiver, point.receiver)
            && Objects.equals(this.antenna, point.antenna)
            && Objects.equals(this.rms, point.rms)
            && Objects.equals(this.timeSpan, point.timeSpan)
            && Objects.equals(this.timestamp, point.timestamp)
            && Objects.equals(this.fileName, point.fileName)
            && Objects.equals(this.collectMode, point.collectMode)
            && Objects.equals(this.overlapping, point.overlapping)
            && Objects.equals(this.solutionType, point.solutionType)
            && Objects.equals(this.geometryFactor, point.geometryFactor)
            && Objects.equals(this.covarianceMatrix, point.covarianceMatrix)
            && Objects.equals(this.sigmas, point.sigmas)
            && Objects.equals(this.solutions, point.solutions)
            && Objects.equals(this.igs08, point.igs08)
            && Objects.equals(this.referenceId, point.referenceId)
            && Objects.equals(this.reportText, point.reportText)
            && same;
      } else {
         return false;
      }
   }

   public DposSolutionMeasuredPoint fileName(String fileName) {
      this.fileName = fileName;
      return this;
   }

   public DposSolutionMeasuredPoint geometryFactor(Double geometryFactor) {
      this.geometryFactor = geometryFactor;
      return this;
   }

   @Nullable
   public String getAntenna() {
      return this.antenna;
   }

   @Nullable
   public DposSolutionCollectMode getCollectMode() {
      return this.collectMode;
   }

   @Nullable
   public DposSolutionCovarianceMatrix getCovarianceMatrix() {
      return this.covarianceMatrix;
   }

   @Nullable
   public String getFileName() {
      return this.fileName;
   }

   @Nullable
   public Double getGeometryFactor() {
      return this.geometryFactor;
   }

   @Nullable
   public DposSolutionCoordinate getIgs08() {
      return this.igs08;
   }

   @Nullable
   public String getName() {
      return this.name;
   }

   @Nullable
   public DposSolutionOverlapping getOverlapping() {
      return this.overlapping;
   }

   @Nullable
   public String getReceiver() {
      return this.receiver;
   }

   @Nullable
   public UUID getReferenceId() {
      return this.referenceId;
   }

   @Nullable
   public String getReportText() {
      return this.reportText;
   }

   @Nullable
   public Double getRms() {
      return this.rms;
   }

   @Nullable
   public DposSolutionSigmas getSigmas() {
      return this.sigmas;
   }

   @Nullable
   public DposSolutionResultType getSolutionType() {
      return this.solutionType;
   }

   /**
    * Returns the stored list itself, not a copy, so changes made through it alter this point and
    * its hashCode.
    */
   @Nullable
   public List<DposSolutionReferenceData> getSolutions() {
      return this.solutions;
   }

   @Nullable
   public Integer getTimeSpan() {
      return this.timeSpan;
   }

   @Nullable
   public OffsetDateTime getTimestamp() {
      return this.timestamp;
   }

   @Override
   public int hashCode() {
      // Hashes the same seventeen fields as equals, so equal points hash alike. Because the list
      // and the nested objects can still be changed, editing them after the point is used as a
      // hash key changes its hash.
      return Objects.hash(new Object[]{
         this.name,
         this.receiver,
         this.antenna,
         this.rms,
         this.timeSpan,
         this.timestamp,
         this.fileName,
         this.collectMode,
         this.overlapping,
         this.solutionType,
         this.geometryFactor,
         this.covarianceMatrix,
         this.sigmas,
         this.solutions,
         this.igs08,
         this.referenceId,
         this.reportText
      });
   }

   public DposSolutionMeasuredPoint igs08(DposSolutionCoordinate igs08) {
      this.igs08 = igs08;
      return this;
   }

   public DposSolutionMeasuredPoint name(String name) {
      this.name = name;
      return this;
   }

   public DposSolutionMeasuredPoint overlapping(DposSolutionOverlapping overlapping) {
      this.overlapping = overlapping;
      return this;
   }

   public DposSolutionMeasuredPoint receiver(String receiver) {
      this.receiver = receiver;
      return this;
   }

   public DposSolutionMeasuredPoint referenceId(UUID referenceId) {
      this.referenceId = referenceId;
      return this;
   }

   public DposSolutionMeasuredPoint reportText(String reportText) {
      this.reportText = reportText;
      return this;
   }

   public DposSolutionMeasuredPoint rms(Double rms) {
      this.rms = rms;
      return this;
   }

   /**
    * Each void setter stores its argument unchecked, null included.
    */
   public void setAntenna(String antenna) {
      this.antenna = antenna;
   }

   public void setCollectMode(DposSolutionCollectMode collectMode) {
      this.collectMode = collectMode;
   }

   public void setCovarianceMatrix(DposSolutionCovarianceMatrix covarianceMatrix) {
      this.covarianceMatrix = covarianceMatrix;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setGeometryFactor(Double geometryFactor) {
      this.geometryFactor = geometryFactor;
   }

   public void setIgs08(DposSolutionCoordinate igs08) {
      this.igs08 = igs08;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setOverlapping(DposSolutionOverlapping overlapping) {
      this.overlapping = overlapping;
   }

   public void setReceiver(String receiver) {
      this.receiver = receiver;
   }

   public void setReferenceId(UUID referenceId) {
      this.referenceId = referenceId;
   }

   public void setReportText(String reportText) {
      this.reportText = reportText;
   }

   public void setRms(Double rms) {
      this.rms = rms;
   }

   public void setSigmas(DposSolutionSigmas sigmas) {
      this.sigmas = sigmas;
   }

   public void setSolutionType(DposSolutionResultType solutionType) {
      this.solutionType = solutionType;
   }

   /**
    * Stores the caller's list without copying it, so later changes to that list show up in this
    * point. Passing null is allowed, and addSolutionsItem then starts a new list.
    */
   public void setSolutions(List<DposSolutionReferenceData> solutions) {
      this.solutions = solutions;
   }

   public void setTimeSpan(Integer timeSpan) {
      this.timeSpan = timeSpan;
   }

   public void setTimestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
   }

   public DposSolutionMeasuredPoint sigmas(DposSolutionSigmas sigmas) {
      this.sigmas = sigmas;
      return this;
   }

   public DposSolutionMeasuredPoint solutionType(DposSolutionResultType solutionType) {
      this.solutionType = solutionType;
      return this;
   }

   /**
    * Like setSolutions, keeps the given list itself rather than a copy, and returns this.
    */
   public DposSolutionMeasuredPoint solutions(List<DposSolutionReferenceData> solutions) {
      this.solutions = solutions;
      return this;
   }

   public DposSolutionMeasuredPoint timeSpan(Integer timeSpan) {
      this.timeSpan = timeSpan;
      return this;
   }

   public DposSolutionMeasuredPoint timestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
   }

   @Override
   public String toString() {
      // Dumps the fields in the same order equals checks them. solutions prints through the list's
      // own toString as [a, b], and nested multi-line values are indented by toIndentedString.
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("class DposSolutionMeasuredPoint {\n");
      stringBuilder.append("    name: ").append(this.toIndentedString(this.name)).append("\n");
      stringBuilder.append("    receiver: ").append(this.toIndentedString(this.receiver)).append("\n");
      stringBuilder.append("    antenna: ").append(this.toIndentedString(this.antenna)).append("\n");
      stringBuilder.append("    rms: ").append(this.toIndentedString(this.rms)).append("\n");
      stringBuilder.append("    timeSpan: ").append(this.toIndentedString(this.timeSpan)).append("\n");
      stringBuilder.append("    timestamp: ").append(this.toIndentedString(this.timestamp)).append("\n");
      stringBuilder.append("    fileName: ").append(this.toIndentedString(this.fileName)).append("\n");
      stringBuilder.append("    collectMode: ").append(this.toIndentedString(this.collectMode)).append("\n");
      stringBuilder.append("    overlapping: ").append(this.toIndentedString(this.overlapping)).append("\n");
      stringBuilder.append("    solutionType: ").append(this.toIndentedString(this.solutionType)).append("\n");
      stringBuilder.append("    geometryFactor: ").append(this.toIndentedString(this.geometryFactor)).append("\n");
      stringBuilder.append("    covarianceMatrix: ").append(this.toIndentedString(this.covarianceMatrix)).append("\n");
      stringBuilder.append("    sigmas: ").append(this.toIndentedString(this.sigmas)).append("\n");
      stringBuilder.append("    solutions: ").append(this.toIndentedString(this.solutions)).append("\n");
      stringBuilder.append("    igs08: ").append(this.toIndentedString(this.igs08)).append("\n");
      stringBuilder.append("    referenceId: ").append(this.toIndentedString(this.referenceId)).append("\n");
      stringBuilder.append("    reportText: ").append(this.toIndentedString(this.reportText)).append("\n");
      stringBuilder.append("}");
      return stringBuilder.toString();
   }
}
