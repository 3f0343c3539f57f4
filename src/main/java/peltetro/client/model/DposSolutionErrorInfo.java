/*
 * Carries an optional error code, a message text and a corsDataAvailability number as one JSON
 * object mapped by Gson. The code field goes through DposSolutionErrorCode's adapter, so it
 * travels as an integer, and an unknown integer makes parsing fail. Fields are set either through
 * fluent methods or through setters. equals, hashCode and toString use code, message and
 * corsDataAvailability in that order.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionErrorInfo {
   public static final String SERIALIZED_NAME_CODE = "code";
   @SerializedName("code")
   private DposSolutionErrorCode code;
   public static final String SERIALIZED_NAME_CORS_DATA_AVAILABILITY = "corsDataAvailability";
   @SerializedName("corsDataAvailability")
   private Double corsDataAvailability;
   public static final String SERIALIZED_NAME_MESSAGE = "message";
   @SerializedName("message")
   private String message;

   /**
    * The message may contain newlines; putting four spaces after each one keeps its continuation
    * lines indented under the message label.
    */
   private String toIndentedString(Object o) {
      return o == null ? "null" : o.toString().replace("\n", "\n    ");
   }

   public DposSolutionErrorInfo code(DposSolutionErrorCode code) {
      this.code = code;
      return this;
   }

   public DposSolutionErrorInfo corsDataAvailability(Double corsDataAvailability) {
      this.corsDataAvailability = corsDataAvailability;
      return this;
   }

   @Override
   public boolean equals(Object o) {
      boolean same = true;
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         DposSolutionErrorInfo info = (DposSolutionErrorInfo)o;
         return Objects.equals(this.code, info.code)
            && Objects.equals(this.message, info.message)
            && Objects.equals(this.corsDataAvailability, info.corsDataAvailability)
            && same;
      } else {
         return false;
      }
   }

   @Nullable
   public DposSolutionErrorCode getCode() {
      return this.code;
   }

   @Nullable
   public Double getCorsDataAvailability() {
      return this.corsDataAvailability;
   }

   @Nullable
   public String getMessage() {
      return this.message;
   }

   @Override
   public int hashCode() {
      // Uses the same three fields as equals, so equal infos always hash alike.
      return Objects.hash(new Object[]{this.code, this.message, this.corsDataAvailability});
   }

   public DposSolutionErrorInfo message(String message) {
      this.message = message;
      return this;
   }

   public void setCode(DposSolutionErrorCode code) {
      this.code = code;
   }

   public void setCorsDataAvailability(Double corsDataAvailability) {
      this.corsDataAvailability = corsDataAvailability;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   @Override
   public String toString() {
      // code is printed through its toString, meaning as its number; for example,
      // ERROR_TIME_INTERVAL gives "    code: 10".
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("class DposSolutionErrorInfo {\n");
      stringBuilder.append("    code: ").append(this.toIndentedString(this.code)).append("\n");
      stringBuilder.append("    message: ").append(this.toIndentedString(this.message)).append("\n");
      stringBuilder.append("    corsDataAvailability: ").append(this.toIndentedString(this.corsDataAvailability)).append("\n");
      stringBuilder.append("}");
      return stringBuilder.toString();
   }
}
