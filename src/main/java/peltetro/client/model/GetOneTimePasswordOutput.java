package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A one-time password issued to a signed-in user.
 */
public class GetOneTimePasswordOutput {
  public static final String SERIALIZED_NAME_TOKEN = "token";
  @SerializedName(SERIALIZED_NAME_TOKEN)
  private String token;

  public String getToken() {
    return token;
  }
}
