/*
 * Body of the user sign-in POST, which Gson writes from the two setters. An unset field is left
 * out of the JSON rather than sent as null.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's sign-in by name or e-mail address and password.
 */
public class AuthUserInput {
  public static final String SERIALIZED_NAME_USER_NAME_OR_EMAIL_ADDRESS = "userNameOrEmailAddress";
  @SerializedName(SERIALIZED_NAME_USER_NAME_OR_EMAIL_ADDRESS)
  private String userNameOrEmailAddress;

  public static final String SERIALIZED_NAME_PASSWORD = "password";
  @SerializedName(SERIALIZED_NAME_PASSWORD)
  private String password;

  public void setUserNameOrEmailAddress(String userNameOrEmailAddress) {
    this.userNameOrEmailAddress = userNameOrEmailAddress;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
