/*
 * Pairs a station name with one nested coordinate value held under the JSON key igs08, both mapped
 * by Gson through @SerializedName. Fluent methods and void setters write the same two fields.
 * equals, hashCode and toString use both fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionBaseStation {
  public static final String SERIALIZED_NAME_IGS08 = "igs08";

  @SerializedName("igs08") private DposSolutionCoordinate igs08 = null;

  public static final String SERIALIZED_NAME_NAME = "name";

  @SerializedName("name") private String name;

  /**
   * Fluent form of setIgs08. It stores the given coordinate by reference and returns this, so
   * later changes to that coordinate show through this station.
   */
  public DposSolutionBaseStation igs08(DposSolutionCoordinate igs08) {
    this.igs08 = igs08;
    return this;
  }

  /**
   * Get igs08
   * @return igs08
  */
  @Nullable
  public DposSolutionCoordinate getIgs08() {
    return igs08;
  }

  public DposSolutionBaseStation name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Get name
   * @return name
  */
  @Nullable
  public String getName() {
    return name;
  }

  public void setIgs08(DposSolutionCoordinate igs08) {
    this.igs08 = igs08;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionBaseStation dposSolutionBaseStation = (DposSolutionBaseStation) o;
    // Two stations are equal only when both name and coordinate match, with two nulls counting as
    // a match. The coordinate comparison uses DposSolutionCoordinate's own equals.
    return Objects.equals(this.name, dposSolutionBaseStation.name) &&
        Objects.equals(this.igs08, dposSolutionBaseStation.igs08);
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal stations always hash alike.
    return Objects.hash(name, igs08);
  }


  @Override
  public String toString() {
    String sb = "class DposSolutionBaseStation {\n" +
      "    name: " + toIndentedString(name) + "\n" +
      "    igs08: " + toIndentedString(igs08) + "\n" +
      "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line of the nested coordinate's text after the first by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
