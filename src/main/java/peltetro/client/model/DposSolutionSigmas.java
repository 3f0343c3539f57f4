/*
 * Holds six nullable Double components named x, y, z, n, e and u, which Gson maps one-to-one to
 * JSON keys with the same names. Each component has a getter, a void setter, and a fluent setter
 * of the same name that returns this. equals, hashCode and toString cover all six in the order x,
 * y, z, n, e, u.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * No component is validated, so negative values and NaN are stored as given.
 */
public class DposSolutionSigmas {

  public static final String SERIALIZED_NAME_E = "e";

  public static final String SERIALIZED_NAME_N = "n";

  public static final String SERIALIZED_NAME_U = "u";

  public static final String SERIALIZED_NAME_X = "x";

  public static final String SERIALIZED_NAME_Y = "y";

  public static final String SERIALIZED_NAME_Z = "z";

  @SerializedName(SERIALIZED_NAME_E)
  private Double e;

  @SerializedName(SERIALIZED_NAME_N)
  private Double n;

  @SerializedName(SERIALIZED_NAME_U)
  private Double u;

  @SerializedName(SERIALIZED_NAME_X)
  private Double x;

  @SerializedName(SERIALIZED_NAME_Y)
  private Double y;

  @SerializedName(SERIALIZED_NAME_Z)
  private Double z;

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Returns this, so components can be chained, for example new
   * DposSolutionSigmas().x(0.01).y(0.02).
   */
  public DposSolutionSigmas e(Double e) {

    this.e = e;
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
    DposSolutionSigmas sigmas = (DposSolutionSigmas) o;
    // Double.equals compares bit patterns, so here NaN equals NaN while 0.0 and -0.0 differ,
    // unlike with the == operator.
    return Objects.equals(this.x, sigmas.x)
           && Objects.equals(this.y, sigmas.y)
           && Objects.equals(this.z, sigmas.z)
           && Objects.equals(this.n, sigmas.n)
           && Objects.equals(this.e, sigmas.e)
           && Objects.equals(this.u, sigmas.u);
  }

  @Nullable
  public Double getE() {
    return e;
  }

  @Nullable
  public Double getN() {
    return n;
  }

  @Nullable
  public Double getU() {
    return u;
  }

  @Nullable
  public Double getX() {
    return x;
  }

  @Nullable
  public Double getY() {
    return y;
  }

  @Nullable
  public Double getZ() {
    return z;
  }

  @Override
  public int hashCode() {
    // Consistent with equals: 0.0 and -0.0 hash differently because Double.hashCode also works on
    // bit patterns.
    return Objects.hash(x, y, z, n, e, u);
  }

  public DposSolutionSigmas n(Double n) {

    this.n = n;
    return this;
  }

  public void setE(Double e) {
    this.e = e;
  }

  public void setN(Double n) {
    this.n = n;
  }

  public void setU(Double u) {
    this.u = u;
  }

  public void setX(Double x) {
    this.x = x;
  }

  public void setY(Double y) {
    this.y = y;
  }

  public void setZ(Double z) {
    this.z = z;
  }

  @Override
  public String toString() {

    // Each component prints through Double.toString, so 0.0125 shows as x: 0.0125 and 0.0001 as x:
    // 1.0E-4.
    String sb = "class DposSolutionSigmas {\n"
                + "    x: " + toIndentedString(x) + "\n"
                + "    y: " + toIndentedString(y) + "\n"
                + "    z: " + toIndentedString(z) + "\n"
                + "    n: " + toIndentedString(n) + "\n"
                + "    e: " + toIndentedString(e) + "\n"
                + "    u: " + toIndentedString(u) + "\n"
                + "}";
    return sb;
  }

  public DposSolutionSigmas u(Double u) {

    this.u = u;
    return this;
  }

  public DposSolutionSigmas x(Double x) {

    this.x = x;
    return this;
  }

  public DposSolutionSigmas y(Double y) {

    this.y = y;
    return this;
  }

  public DposSolutionSigmas z(Double z) {

    this.z = z;
    return this;
  }
}
