/*
 * Holds two Boolean flags, sendAlert and sendEmail, which Gson maps to JSON keys of the same
 * names. Because the fields are Boolean objects, each flag has three states: true, false, or null
 * when the key was absent or never set. Fluent methods and void setters both assign the fields,
 * and equals, hashCode and toString cover both flags.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Details about notify options
 */
public class DposNotificationOptionsDto {
  /**
   * A boxed Boolean rather than a primitive boolean, so an unset flag stays null instead of
   * defaulting to false. Code that unboxes getSendAlert() directly throws NullPointerException
   * when the flag is null.
   */
  public static final String SERIALIZED_NAME_SEND_ALERT = "sendAlert";
  @SerializedName(SERIALIZED_NAME_SEND_ALERT)
  private Boolean sendAlert;

  public static final String SERIALIZED_NAME_SEND_EMAIL = "sendEmail";
  @SerializedName(SERIALIZED_NAME_SEND_EMAIL)
  private Boolean sendEmail;


  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Null and false are distinct here: a flag set to false does not equal one left null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposNotificationOptionsDto dposNotificationOptionsDto = (DposNotificationOptionsDto) o;
    return Objects.equals(this.sendEmail, dposNotificationOptionsDto.sendEmail) &&
        Objects.equals(this.sendAlert, dposNotificationOptionsDto.sendAlert);
  }

  @Nullable
  public Boolean getSendAlert() {
    return sendAlert;
  }

  @Nullable
  public Boolean getSendEmail() {
    return sendEmail;
  }

  /**
   * Hashes the same two flags that equals compares, so equal option objects share a hash code.
   */
  @Override
  public int hashCode() {
    return Objects.hash(sendEmail, sendAlert);
  }

  public DposNotificationOptionsDto sendAlert(Boolean sendAlert) {
    this.sendAlert = sendAlert;
    return this;
  }

  public DposNotificationOptionsDto sendEmail(Boolean sendEmail) {
    this.sendEmail = sendEmail;
    return this;
  }

  public void setSendAlert(Boolean sendAlert) {
    this.sendAlert = sendAlert;
  }

  public void setSendEmail(Boolean sendEmail) {
    this.sendEmail = sendEmail;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposNotificationOptionsDto {\n");
    sb.append("    sendEmail: ").append(toIndentedString(sendEmail)).append("\n");
    sb.append("    sendAlert: ").append(toIndentedString(sendAlert)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
