package peltetro.client.model;

/**
 * Which antenna input of the receiver is used. Gson writes the name ("Internal" or "External").
 */
public enum AntennaInputMode {
  Internal,
  External
}
