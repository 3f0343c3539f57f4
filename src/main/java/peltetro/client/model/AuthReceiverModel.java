/*
 * Request model that is filled through setters and only written by Gson. Fields left null are left
 * out of the JSON, because the client's Gson is built without serializeNulls.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * The receiver that signs in: its hardware id, serial number, model and the client kind.
 */
public class AuthReceiverModel {
  public static final String SERIALIZED_NAME_HARDWARE_ID = "hardwareId";
  @SerializedName(SERIALIZED_NAME_HARDWARE_ID)
  private String hardwareId;

  public static final String SERIALIZED_NAME_SERIAL = "serial";
  @SerializedName(SERIALIZED_NAME_SERIAL)
  private String serial;

  public static final String SERIALIZED_NAME_MODEL = "model";
  @SerializedName(SERIALIZED_NAME_MODEL)
  private String model;

  public static final String SERIALIZED_NAME_AGENT = "agent";
  /**
   * Written by enum name, so AuthAgent.JMT goes out as "agent": "JMT".
   */
  @SerializedName(SERIALIZED_NAME_AGENT)
  private AuthAgent agent;

  public void setHardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setAgent(AuthAgent agent) {
    this.agent = agent;
  }
}
