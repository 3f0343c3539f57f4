/*
 * Thin wrappers over one shared ApiClient. Each method fixes the path and the answer type and
 * hands its input model to invokeAPI, so the base path, headers and timeouts all come from that
 * client. Calls with no input still send an empty POST body.
 */
package peltetro.client.api;

import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.model.AuthDeviceInput;
import peltetro.client.model.AuthResult;
import peltetro.client.model.AuthUserInput;
import peltetro.client.model.GetOneTimePasswordOutput;
import peltetro.client.model.RefreshTokenModel;

/**
 * Sign-in of users and receivers by token: each call is one POST to the client's base path.
 */
public class DeviceTokenAuthApi {
  private final ApiClient apiClient;

  public DeviceTokenAuthApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public AuthResult apiOpenV1DevicetokenauthAuthenticatePost(AuthUserInput input) throws ApiException {
    return apiClient.invokeAPI("POST", "/api/open/v1/devicetokenauth/authenticate", input, AuthResult.class);
  }

  public AuthResult apiOpenV1DevicetokenauthConnectdevicePost(AuthDeviceInput input) throws ApiException {
    return apiClient.invokeAPI("POST", "/api/open/v1/devicetokenauth/connectdevice", input, AuthResult.class);
  }

  /**
   * Takes no input model, so the request carries only the client's default headers.
   */
  public GetOneTimePasswordOutput apiOpenV1DevicetokenauthGetonetimepasswordPost() throws ApiException {
    return apiClient.invokeAPI("POST", "/api/open/v1/devicetokenauth/getonetimepassword", null, GetOneTimePasswordOutput.class);
  }

  public void apiOpenV1DevicetokenauthLogoutPost() throws ApiException {
    // With a null answer type, invokeAPI returns null once the status passes. Success means any
    // 2xx status, and an error status still throws.
    apiClient.invokeAPI("POST", "/api/open/v1/devicetokenauth/logout", null, null);
  }

  /**
   * The refresh token goes both as the query parameter and in the body.
   */
  public AuthResult apiOpenV1DevicetokenauthRefreshtokenPost(String refreshToken, RefreshTokenModel input) throws ApiException {
    String path = "/api/open/v1/devicetokenauth/refreshtoken";
    // Example: "a b+c" is sent as "?refreshToken=a%20b%2Bc". A null token leaves the path without
    // a query, and only the body carries it.
    if (refreshToken != null)
      path += "?refreshToken=" + apiClient.escapeString(refreshToken);
    return apiClient.invokeAPI("POST", path, input, AuthResult.class);
  }
}
