/*
 * Collects a job's processing settings: a mode, two Boolean switches, and two strings named
 * corsAllow and corsDisallow, each bound to a JSON key for Gson. The mode is written as its
 * integer code through DposProcessingMode's adapter. Every field is nullable and starts null.
 * Fluent methods chain by returning this, void setters assign without returning, and equals,
 * hashCode and toString use all five fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Details about processing job
 */
public class DposProcessingOptionsDto {
  public static final String SERIALIZED_NAME_CORS_ALLOW = "corsAllow";
  @SerializedName(SERIALIZED_NAME_CORS_ALLOW)
  private String corsAllow;

  public static final String SERIALIZED_NAME_CORS_DISALLOW = "corsDisallow";
  @SerializedName(SERIALIZED_NAME_CORS_DISALLOW)
  private String corsDisallow;

  /**
   * Serialized as a number rather than a name, because DposProcessingMode has its own adapter. A
   * code outside 1 to 4 in the JSON makes reading fail.
   */
  public static final String SERIALIZED_NAME_MODE = "mode";
  @SerializedName(SERIALIZED_NAME_MODE)
  private DposProcessingMode mode;

  /**
   * The boxed Boolean fields keep three states, so null means "not specified" and is distinct from
   * false in equals.
   */
  public static final String SERIALIZED_NAME_TILT_COMPENSATION = "tiltCompensation";
  @SerializedName(SERIALIZED_NAME_TILT_COMPENSATION)
  private Boolean tiltCompensation;

  public static final String SERIALIZED_NAME_UP_SAMPLING = "upSampling";
  @SerializedName(SERIALIZED_NAME_UP_SAMPLING)
  private Boolean upSampling;


  /**
   * Null prints as the text null, and every newline in a nested value gains four spaces.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  public DposProcessingOptionsDto corsAllow(String corsAllow) {
    this.corsAllow = corsAllow;
    return this;
  }

  public DposProcessingOptionsDto corsDisallow(String corsDisallow) {
    this.corsDisallow = corsDisallow;
    return this;
  }

  /**
   * Compares all five fields one by one with Objects.equals and requires an exact class match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposProcessingOptionsDto dposProcessingOptionsDto = (DposProcessingOptionsDto) o;
    return Objects.equals(this.mode, dposProcessingOptionsDto.mode) &&
        Objects.equals(this.tiltCompensation, dposProcessingOptionsDto.tiltCompensation) &&
        Objects.equals(this.upSampling, dposProcessingOptionsDto.upSampling) &&
        Objects.equals(this.corsAllow, dposProcessingOptionsDto.corsAllow) &&
        Objects.equals(this.corsDisallow, dposProcessingOptionsDto.corsDisallow);
  }

  @Nullable
  public String getCorsAllow() {
    return corsAllow;
  }

  @Nullable
  public String getCorsDisallow() {
    return corsDisallow;
  }

  /**
   * Processing mode
   * @return mode
   */
  @Nullable
  public DposProcessingMode getMode() {
    return mode;
  }

  @Nullable
  public Boolean getTiltCompensation() {
    return tiltCompensation;
  }

  @Nullable
  public Boolean getUpSampling() {
    return upSampling;
  }

  /**
   * Hashes the same five fields that equals compares, so equal option objects share a hash code.
   */
  @Override
  public int hashCode() {
    return Objects.hash(mode, tiltCompensation, upSampling, corsAllow, corsDisallow);
  }

  public DposProcessingOptionsDto mode(DposProcessingMode mode) {
    this.mode = mode;
    return this;
  }

  public void setCorsAllow(String corsAllow) {
    this.corsAllow = corsAllow;
  }

  public void setCorsDisallow(String corsDisallow) {
    this.corsDisallow = corsDisallow;
  }

  public void setMode(DposProcessingMode mode) {
    this.mode = mode;
  }

  public void setTiltCompensation(Boolean tiltCompensation) {
    this.tiltCompensation = tiltCompensation;
  }

  public void setUpSampling(Boolean upSampling) {
    this.upSampling = upSampling;
  }

  public DposProcessingOptionsDto tiltCompensation(Boolean tiltCompensation) {
    this.tiltCompensation = tiltCompensation;
    return this;
  }

  /**
   * mode prints as its integer code because the enum's toString returns the value; for example,
   * PJPPS shows as 2.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposProcessingOptionsDto {\n");
    sb.append("    mode: ").append(toIndentedString(mode)).append("\n");
    sb.append("    tiltCompensation: ").append(toIndentedString(tiltCompensation)).append("\n");
    sb.append("    upSampling: ").append(toIndentedString(upSampling)).append("\n");
    sb.append("    corsAllow: ").append(toIndentedString(corsAllow)).append("\n");
    sb.append("    corsDisallow: ").append(toIndentedString(corsDisallow)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  public DposProcessingOptionsDto upSampling(Boolean upSampling) {
    this.upSampling = upSampling;
    return this;
  }
}
