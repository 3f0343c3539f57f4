/*
 * Makes two POST calls through the shared ApiClient. One lists the message groups and takes no
 * input; the other posts an input model for a receiver device. Both return the answer parsed into
 * their model.
 */
package peltetro.client.api;

import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceInput;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceOutput;
import peltetro.client.model.ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto;

/**
 * Personal NTRIP mount points: each call is one POST to the client's base path.
 */
public class NtripPersonalMountpointsApi {
  private final ApiClient apiClient;

  public NtripPersonalMountpointsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPost() throws ApiException {
    // An empty answer body returns null here, not a result with an empty list, so callers must
    // check for null before calling getItems.
    return apiClient.invokeAPI("POST", "/api/open/v1/ntrippersonalmountpoints/getallntripmessagegroups", null,
        ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto.class);
  }

  public CreateNtripPersonalMountpointForReceiverDeviceOutput apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePost(
      CreateNtripPersonalMountpointForReceiverDeviceInput input) throws ApiException {
    // The input is sent as JSON. A null input posts an empty body, and an empty 2xx answer returns
    // null.
    return apiClient.invokeAPI("POST", "/api/open/v1/ntrippersonalmountpoints/getorcreateprivatentrippersonalmountpointforreceiverdevice",
        input, CreateNtripPersonalMountpointForReceiverDeviceOutput.class);
  }
}
