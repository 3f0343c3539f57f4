/*
 * Posts the formatted-script input through the shared ApiClient and returns the answer parsed as
 * GetConfigurationScriptFormattedOutput.
 */
package peltetro.client.api;

import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.model.GetConfigurationScriptFormattedInput;
import peltetro.client.model.GetConfigurationScriptFormattedOutput;

/**
 * Receiver configuration scripts: one POST to the client's base path.
 */
public class GreisScriptBuilderApi {
  private final ApiClient apiClient;

  public GreisScriptBuilderApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public GetConfigurationScriptFormattedOutput apiOpenV1GreisscriptbuilderGetformattedscriptPost(GetConfigurationScriptFormattedInput input) throws ApiException {
    // A null input still posts an empty body, and an empty 2xx answer returns null rather than an
    // output object.
    return apiClient.invokeAPI("POST", "/api/open/v1/greisscriptbuilder/getformattedscript", input,
        GetConfigurationScriptFormattedOutput.class);
  }
}
