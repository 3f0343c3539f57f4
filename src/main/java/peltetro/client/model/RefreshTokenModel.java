/*
 * Body of the token refresh POST: Gson writes it with the single key "refreshToken" and omits that
 * key when it is unset.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenModel {
  public static final String SERIALIZED_NAME_REFRESH_TOKEN = "refreshToken";
  @SerializedName(SERIALIZED_NAME_REFRESH_TOKEN)
  private String refreshToken;

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }
}
