/*
 * Holds the settings for one rover-side NTRIP connection: host and IPv4 address strings, a port, a
 * virtual host, credentials, a GGA reporting period, a protocol version, a mountpoint and an input
 * mode. Gson maps it to and from JSON using the SerializedName keys. Fields are filled through
 * chained methods that return this, or through void setters that write the same fields. equals,
 * hashCode and toString each walk all ten fields in one order, starting with host and ending with
 * inputMode. The class stores values exactly as given, without range or format checks.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NtripRoverConfigurationDto {
  /**
   * Every SERIALIZED_NAME constant must match the key in the annotation that follows it, or code
   * using the constant will disagree with the JSON that Gson produces.
   */
  public static final String SERIALIZED_NAME_HOST = "host";

  @SerializedName("host")
  private String host;
  public static final String SERIALIZED_NAME_INPUT_MODE = "inputMode";

  @SerializedName("inputMode")
  private String inputMode;
  public static final String SERIALIZED_NAME_IP4 = "ip4";

  /**
   * ip4 and host are stored separately and nothing here ties them together; either one, both or
   * neither may be set.
   */
  @SerializedName("ip4")
  private String ip4;
  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";

  @SerializedName("mountpoint")
  private String mountpoint;
  public static final String SERIALIZED_NAME_NMEA_GGA_PERIOD_SECONDS = "nmeaGgaPeriodSeconds";

  /**
   * The name suggests a period in seconds, but the value is stored exactly as given; it is never
   * converted and a null is never replaced by a default.
   */
  @SerializedName("nmeaGgaPeriodSeconds")
  private Integer nmeaGgaPeriodSeconds;
  public static final String SERIALIZED_NAME_PASSWORD = "password";

  @SerializedName("password")
  private String password;
  public static final String SERIALIZED_NAME_PORT = "port";

  /**
   * The port is an Integer with no range check; null, 0, negative numbers and numbers above 65535
   * are all kept as given.
   */
  @SerializedName("port")
  private Integer port;
  public static final String SERIALIZED_NAME_PROTOCOL_VERSION = "protocolVersion";

  /**
   * The protocol version is a plain Integer with no restriction to specific values, so any number
   * from the JSON is accepted.
   */
  @SerializedName("protocolVersion")
  private Integer protocolVersion;
  public static final String SERIALIZED_NAME_USERNAME = "username";

  @SerializedName("username")
  private String username;
  public static final String SERIALIZED_NAME_VIRTUAL_HOST = "virtualHost";

  @SerializedName("virtualHost")
  private String virtualHost;

  /**
   * Starts with every field null; a caller must set whatever the connection code needs before
   * handing the object on.
   */
  public NtripRoverConfigurationDto() {
  }

  /**
   * Returns this so settings can be chained, as in new
   * NtripRoverConfigurationDto().host("h").port(2101).mountpoint("m").
   */
  public NtripRoverConfigurationDto host(String host) {
    this.host = host;
    return this;
  }

  /**
   * Get host
   *
   * @return host
   **/
  @javax.annotation.Nullable
  public String getHost() {
    return host;
  }

  /**
   * Same effect as host(...) but returns void, for code that expects ordinary bean setters.
   */
  public void setHost(String host) {
    this.host = host;
  }


  public NtripRoverConfigurationDto inputMode(String inputMode) {
    this.inputMode = inputMode;
    return this;
  }

  /**
   * Get inputMode
   *
   * @return inputMode
   **/
  @javax.annotation.Nullable
  public String getInputMode() {
    return inputMode;
  }

  public void setInputMode(String inputMode) {
    this.inputMode = inputMode;
  }


  public NtripRoverConfigurationDto ip4(String ip4) {
    this.ip4 = ip4;
    return this;
  }

  /**
   * Get ip4
   *
   * @return ip4
   **/
  @javax.annotation.Nullable
  public String getIp4() {
    return ip4;
  }

  public void setIp4(String ip4) {
    this.ip4 = ip4;
  }


  public NtripRoverConfigurationDto mountpoint(String mountpoint) {
    this.mountpoint = mountpoint;
    return this;
  }

  /**
   * Get mountpoint
   *
   * @return mountpoint
   **/
  @javax.annotation.Nullable
  public String getMountpoint() {
    return mountpoint;
  }

  public void setMountpoint(String mountpoint) {
    this.mountpoint = mountpoint;
  }


  public NtripRoverConfigurationDto nmeaGgaPeriodSeconds(Integer nmeaGgaPeriodSeconds) {
    this.nmeaGgaPeriodSeconds = nmeaGgaPeriodSeconds;
    return this;
  }

  /**
   * Get nmeaGgaPeriodSeconds
   *
   * @return nmeaGgaPeriodSeconds
   **/
  @javax.annotation.Nullable
  public Integer getNmeaGgaPeriodSeconds() {
    return nmeaGgaPeriodSeconds;
  }

  public void setNmeaGgaPeriodSeconds(Integer nmeaGgaPeriodSeconds) {
    this.nmeaGgaPeriodSeconds = nmeaGgaPeriodSeconds;
  }


  public NtripRoverConfigurationDto password(String password) {
    this.password = password;
    return this;
  }

  /**
   * Get password
   *
   * @return password
   **/
  @javax.annotation.Nullable
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }


  public NtripRoverConfigurationDto port(Integer port) {
    this.port = port;
    return this;
  }

  /**
   * Get port
   *
   * @return port
   **/
  @javax.annotation.Nullable
  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }


  public NtripRoverConfigurationDto protocolVersion(Integer protocolVersion) {
    this.protocolVersion = protocolVersion;
    return this;
  }

  /**
   * Get protocolVersion
   *
   * @return protocolVersion
   **/
  @javax.annotation.Nullable
  public Integer getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(Integer protocolVersion) {
    this.protocolVersion = protocolVersion;
  }


  public NtripRoverConfigurationDto username(String username) {
    this.username = username;
    return this;
  }

  /**
   * Get username
   *
   * @return username
   **/
  @javax.annotation.Nullable
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }


  public NtripRoverConfigurationDto virtualHost(String virtualHost) {
    this.virtualHost = virtualHost;
    return this;
  }

  /**
   * Get virtualHost
   *
   * @return virtualHost
   **/
  @javax.annotation.Nullable
  public String getVirtualHost() {
    return virtualHost;
  }

  public void setVirtualHost(String virtualHost) {
    this.virtualHost = virtualHost;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass() means only exact NtripRoverConfigurationDto instances can be equal; a
    // subclass with identical fields is not.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripRoverConfigurationDto ntripRoverConfigurationDto = (NtripRoverConfigurationDto) o;
    // All ten fields take part, so two configurations that differ only in password or inputMode
    // are unequal; Objects.equals counts two nulls as a match.
    return Objects.equals(this.host, ntripRoverConfigurationDto.host)
        && Objects.equals(this.ip4, ntripRoverConfigurationDto.ip4)
        && Objects.equals(this.port, ntripRoverConfigurationDto.port)
        && Objects.equals(this.virtualHost, ntripRoverConfigurationDto.virtualHost)
        && Objects.equals(this.username, ntripRoverConfigurationDto.username)
        && Objects.equals(this.password, ntripRoverConfigurationDto.password)
        && Objects.equals(this.nmeaGgaPeriodSeconds,
        ntripRoverConfigurationDto.nmeaGgaPeriodSeconds)
        && Objects.equals(this.protocolVersion, ntripRoverConfigurationDto.protocolVersion)
        && Objects.equals(this.mountpoint, ntripRoverConfigurationDto.mountpoint)
        && Objects.equals(this.inputMode, ntripRoverConfigurationDto.inputMode);
  }

  @Override
  public int hashCode() {
    // Hashes the same ten fields as equals, which keeps equal configurations in the same hash
    // bucket.
    return Objects.hash(host, ip4, port, virtualHost, username, password, nmeaGgaPeriodSeconds,
        protocolVersion, mountpoint, inputMode);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Fields are printed in the order equals compares them, one per line, with every stored value
    // written out in full.
    sb.append("class NtripRoverConfigurationDto {\n");
    sb.append("    host: ").append(toIndentedString(host)).append("\n");
    sb.append("    ip4: ").append(toIndentedString(ip4)).append("\n");
    sb.append("    port: ").append(toIndentedString(port)).append("\n");
    sb.append("    virtualHost: ").append(toIndentedString(virtualHost)).append("\n");
    sb.append("    username: ").append(toIndentedString(username)).append("\n");
    sb.append("    password: ").append(toIndentedString(password)).append("\n");
    // This statement is split over two lines only for length; it builds the same "label: value"
    // line as the others.
    sb.append("    nmeaGgaPeriodSeconds: ").append(toIndentedString(nmeaGgaPeriodSeconds))
        .append("\n");
    sb.append("    protocolVersion: ").append(toIndentedString(protocolVersion)).append("\n");
    sb.append("    mountpoint: ").append(toIndentedString(mountpoint)).append("\n");
    sb.append("    inputMode: ").append(toIndentedString(inputMode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as "null", so every label still shows up in the output.
    if (o == null) {
      return "null";
    }
    // For a multi-line value, each newline gets four spaces after it: "p\nq" prints as "p\n    q".
    return o.toString().replace("\n", "\n    ");
  }

}
