package peltetro.client;

import java.util.List;
import java.util.Map;

/**
 * Thrown by ApiClient when a call fails: code is the HTTP status, or 0 when no answer came (no
 * connection, unreadable body).
 */
public class ApiException extends Exception {
  private int code = 0;
  private Map<String, List<String>> responseHeaders = null;
  private String responseBody = null;

  public ApiException(Throwable throwable) {
    super(throwable);
  }

  public ApiException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
    super(message);
    this.code = code;
    this.responseHeaders = responseHeaders;
    this.responseBody = responseBody;
  }

  /**
   * The HTTP status code; 401 tells the caller to refresh its access token.
   */
  public int getCode() {
    return code;
  }

  public Map<String, List<String>> getResponseHeaders() {
    return responseHeaders;
  }

  public String getResponseBody() {
    return responseBody;
  }
}
