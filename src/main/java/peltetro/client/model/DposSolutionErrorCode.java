/*
 * Maps a fixed set of integers to named constants. Its nested Gson adapter reads and writes each
 * constant as a bare JSON number rather than as its name, and fromValue rejects any number that is
 * not listed.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposSolutionErrorCode.Adapter.class)
public enum DposSolutionErrorCode {
   ERROR_UNKNOWN(0),
   ERROR_COMMON_DATA(2),
   ERROR_FILE_NOT_EXIST(3),
   ERROR_FILE_IMPORT(4),
   ERROR_SYSTEM_UNSUPPORTED(5),
   ERROR_NOT_IN_RANGE(6),
   INFO_ORBITS_NOT_READY(7),
   ERROR_PROCESSING(8),
   ERROR_FILE_DATA(9),
   ERROR_TIME_INTERVAL(10);

   private Integer value;

   private DposSolutionErrorCode(Integer value) {
      this.value = value;
   }

   /**
    * Searches all constants in turn. An unlisted number such as 1 or 11, or a null argument,
    * matches none and throws IllegalArgumentException, which read passes on to the Gson caller.
    */
   public static DposSolutionErrorCode fromValue(Integer integer) {
      for (DposSolutionErrorCode code : values()) {
         if (code.value.equals(integer)) {
            return code;
         }
      }

      throw new IllegalArgumentException("Unexpected value '" + integer + "'");
   }

   public Integer getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      // Prints the number, so ERROR_FILE_DATA appears as 9 wherever it is printed.
      return String.valueOf(this.value);
   }

   public static class Adapter extends TypeAdapter<DposSolutionErrorCode> {
      public DposSolutionErrorCode read(JsonReader jsonReader) throws IOException {
         // A token that is not a number makes nextInt throw before fromValue is ever reached.
         Integer integer = jsonReader.nextInt();
         return DposSolutionErrorCode.fromValue(integer);
      }

      public void write(JsonWriter jsonWriter, DposSolutionErrorCode errorCode) throws IOException {
         jsonWriter.value(errorCode.getValue());
      }
   }
}
