/*
 * Wraps HttpURLConnection and one Gson instance into a single call path. The API classes pass a
 * method, a path and a model to invokeAPI, which joins the path to the base path, adds the default
 * headers, writes the body as JSON and reads the answer back through the same Gson. The base path
 * and the default headers are shared state, set through the chaining setters before calls are
 * made. I/O and JSON failures leave as ApiException, which carries the HTTP status when the server
 * answered.
 */
package peltetro.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends JSON requests to the server at the base path and turns the answers into models. Gson writes
 * and reads OffsetDateTime as ISO-8601 text. Default headers go with every request.
 */
public class ApiClient {
  private String basePath = "";
  private final Map<String, String> defaultHeaderMap = new LinkedHashMap<>();
  private final Gson json;
  /**
   * Used for both the connect and the read timeout, in milliseconds, so each wait may last up to
   * 30 seconds.
   */
  private int timeoutMillis = 30000;

  public ApiClient() {
    json = new GsonBuilder()
        .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter())
        .create();
  }

  public String getBasePath() {
    return basePath;
  }

  /**
   * A trailing "/" is dropped, so paths that start with "/" join cleanly.
   */
  public ApiClient setBasePath(String basePath) {
    // Example: " base// " is trimmed to "base//", and the loop strips both slashes to give "base".
    // A null becomes "", so a later path alone forms the URL.
    String path = (basePath == null) ? "" : basePath.trim();
    while (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    this.basePath = path;
    return this;
  }

  /**
   * A null value removes the header, so it is no longer sent.
   */
  public ApiClient addDefaultHeader(String key, String value) {
    // Setting a key again keeps its first position in the LinkedHashMap but takes the new value.
    if (value == null)
      defaultHeaderMap.remove(key);
    else
      defaultHeaderMap.put(key, value);
    return this;
  }

  public Gson getJSON() {
    return json;
  }

  public String escapeString(String str) {
    try {
      // URLEncoder turns a space into "+", which is rewritten to "%20". A literal "+" has already
      // become "%2B", so it is untouched: "a b+c" gives "a%20b%2Bc". The catch only handles UTF-8
      // being unsupported, and then the text goes out unescaped.
      return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
    } catch (IOException e) {
      return str;
    }
  }

  /**
   * Sends method to basePath + path with body as JSON (none when null) and reads the answer as
   * returnType (nothing when null). Any status outside 2xx throws ApiException with that code.
   */
  public <T> T invokeAPI(String method, String path, Object body, Type returnType) throws ApiException {
    HttpURLConnection con = null;
    try {
      // The path is appended as it is, so it must start with "/" and carry any query already
      // escaped. A malformed result throws MalformedURLException, which is caught below as an
      // IOException.
      URL url = new URL(basePath + path);
      con = (HttpURLConnection) url.openConnection();
      con.setRequestMethod(method);
      con.setConnectTimeout(timeoutMillis);
      con.setReadTimeout(timeoutMillis);
      con.setRequestProperty("Accept", "application/json");
      // Default headers are set after Accept, so a default "Accept" replaces it.
      for (Map.Entry<String, String> header : defaultHeaderMap.entrySet())
        con.setRequestProperty(header.getKey(), header.getValue());
      // POST and PUT always send a body, an empty one with length zero when body is null; other
      // methods send a body only when one is given.
      if (body != null || "POST".equals(method) || "PUT".equals(method)) {
        byte[] bytes = (body == null) ? new byte[0] : json.toJson(body).getBytes(StandardCharsets.UTF_8);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Fixed-length mode must be set before getOutputStream. It uses the byte count, not the
        // character count, so non-ASCII text gets the right Content-Length.
        con.setFixedLengthStreamingMode(bytes.length);
        OutputStream os = con.getOutputStream();
        os.write(bytes);
        os.close();
      }
      // Sends the request if it has not been sent yet and waits, up to the read timeout, for the
      // status.
      int code = con.getResponseCode();
      boolean ok = code >= 200 && code < 300;
      // For an error status getErrorStream may return null, which readAll turns into "".
      String text = readAll(ok ? con.getInputStream() : con.getErrorStream());
      // This throw is not caught by the catch below, since ApiException is neither an IOException
      // nor a JsonParseException. Example: reason "Not Found" with body "gone" gives the message
      // "Not Found: gone".
      if (!ok)
        throw new ApiException(code, con.getResponseMessage() + ((text.length() > 0) ? ": " + text : ""),
            con.getHeaderFields(), text);
      // A 204 or any other empty body returns null, even when a return type was asked for.
      if (returnType == null || text.length() == 0)
        return null;
      return json.fromJson(text, returnType);
    } catch (IOException | JsonParseException e) {
      // Wrapped without a status, so getCode stays 0.
      throw new ApiException(e);
    } finally {
      // Runs after a return and after a throw alike.
      if (con != null)
        con.disconnect();
    }
  }

  /**
   * Reads to the end in 8 KB chunks and decodes as UTF-8, whatever charset the server declares.
   */
  private static String readAll(InputStream is) throws IOException {
    if (is == null)
      return "";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = is.read(buffer)) != -1)
      out.write(buffer, 0, n);
    is.close();
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * OffsetDateTime as ISO-8601 text, for example "2024-05-01T10:15:30+02:00".
   */
  public static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
    @Override
    public void write(JsonWriter out, OffsetDateTime date) throws IOException {
      if (date == null)
        out.nullValue();
      else
        out.value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date));
    }

    @Override
    public OffsetDateTime read(JsonReader in) throws IOException {
      // A JSON null must be consumed with nextNull; otherwise the reader stays on it and the next
      // read fails.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // Text without an offset makes parse throw DateTimeParseException.
      return OffsetDateTime.parse(in.nextString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
  }
}
