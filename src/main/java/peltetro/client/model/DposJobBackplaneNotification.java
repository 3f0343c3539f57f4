package peltetro.client.model;

/**
 * Carried inside other models only; this client reads none of its members, so Gson skips the
 * keys the server sends for it.
 */
public class DposJobBackplaneNotification {
}
