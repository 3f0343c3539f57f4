package peltetro.client.model;

/**
 * The kind of client that signs in. Gson writes the name.
 */
public enum AuthAgent {
  JMT
}
