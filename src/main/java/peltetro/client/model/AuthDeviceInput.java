package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A receiver's sign-in: c is the device code (from the QR code) and receiver describes the device.
 */
public class AuthDeviceInput {
  public static final String SERIALIZED_NAME_C = "c";
  @SerializedName(SERIALIZED_NAME_C)
  private String c;

  public static final String SERIALIZED_NAME_RECEIVER = "receiver";
  @SerializedName(SERIALIZED_NAME_RECEIVER)
  private AuthReceiverModel receiver;

  public void setC(String c) {
    this.c = c;
  }

  public void setReceiver(AuthReceiverModel receiver) {
    this.receiver = receiver;
  }
}
