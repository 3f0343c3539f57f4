package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a sign-in or token refresh: the tokens and the tenant they belong to.
 */
public class AuthResult {
  public static final String SERIALIZED_NAME_ACCESS_TOKEN = "accessToken";
  @SerializedName(SERIALIZED_NAME_ACCESS_TOKEN)
  private String accessToken;

  public static final String SERIALIZED_NAME_REFRESH_TOKEN = "refreshToken";
  @SerializedName(SERIALIZED_NAME_REFRESH_TOKEN)
  private String refreshToken;

  public static final String SERIALIZED_NAME_TENANT_ID = "tenantId";
  /**
   * Boxed: an answer without a tenant leaves null, and unboxing it to int throws.
   */
  @SerializedName(SERIALIZED_NAME_TENANT_ID)
  private Integer tenantId;

  public static final String SERIALIZED_NAME_TENANT_NAME = "tenantName";
  @SerializedName(SERIALIZED_NAME_TENANT_NAME)
  private String tenantName;

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public Integer getTenantId() {
    return tenantId;
  }

  public String getTenantName() {
    return tenantName;
  }
}
