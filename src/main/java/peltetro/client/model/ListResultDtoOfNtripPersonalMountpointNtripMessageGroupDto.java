package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with an empty list, so an answer without "items" gives an empty list, not null.
 */
public class ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto {
  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<NtripPersonalMountpointNtripMessageGroupDto> items = new ArrayList<>();

  public List<NtripPersonalMountpointNtripMessageGroupDto> getItems() {
    return items;
  }
}
