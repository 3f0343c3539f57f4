/*
 * Maps the integers 1 and 2 to the constants ACK and NACK. The nested Gson adapter reads and
 * writes each constant as that bare number rather than as its name.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposSolutionOverlapping.Adapter.class)
public enum DposSolutionOverlapping {
   ACK(1), NACK(2);

   private Integer value;

   private DposSolutionOverlapping(Integer value) {
      this.value = value;
   }

   /**
    * Any number other than 1 or 2, such as 0, or a null argument, finds no match and throws
    * IllegalArgumentException.
    */
   public static DposSolutionOverlapping fromValue(Integer integer) {
      for (DposSolutionOverlapping overlapping : values()) {
         if (overlapping.value.equals(integer)) {
            return overlapping;
         }
      }

      throw new IllegalArgumentException("Unexpected value '" + integer + "'");
   }

   public Integer getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      // Prints the number, so NACK appears as 2 in DposSolutionMeasuredPoint.toString.
      return String.valueOf(this.value);
   }

   public static class Adapter extends TypeAdapter<DposSolutionOverlapping> {
      public DposSolutionOverlapping read(JsonReader jsonReader) throws IOException {
         // A token that is not a number makes nextInt throw before fromValue runs.
         Integer integer = jsonReader.nextInt();
         return DposSolutionOverlapping.fromValue(integer);
      }

      public void write(JsonWriter jsonWriter, DposSolutionOverlapping overlapping) throws IOException {
         jsonWriter.value(overlapping.getValue());
      }
   }
}
