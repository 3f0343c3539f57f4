/*
 * Holds a network endpoint as a host name, IPv4 address text and port, mapped to JSON by Gson
 * under the keys in the SERIALIZED_NAME constants. Fields are set through chaining methods or void
 * setters and start null. They are never checked, so host and ip4 may disagree or both be absent.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class NtripCasterEndpoint {
  public static final String SERIALIZED_NAME_HOST = "host";
  @SerializedName(SERIALIZED_NAME_HOST)
  private String host;

  public static final String SERIALIZED_NAME_IP4 = "ip4";
  @SerializedName(SERIALIZED_NAME_IP4)
  private String ip4;

  public static final String SERIALIZED_NAME_PORT = "port";
  @SerializedName(SERIALIZED_NAME_PORT)
  private Integer port;


  /**
   * Returns this for chaining, e.g. new NtripCasterEndpoint().host(h).port(5000).
   */
  public NtripCasterEndpoint host(String host) {
    
    this.host = host;
    return this;
  }

   /**
   * Host
   * @return host
  **/
  @Nullable
  public String getHost() {
    return host;
  }


  public NtripCasterEndpoint ip4(String ip4) {
    
    this.ip4 = ip4;
    return this;
  }

   /**
   * IPv4 address
   * @return ip4
  **/
  @Nullable
  public String getIp4() {
    return ip4;
  }


  public NtripCasterEndpoint port(Integer port) {
    
    this.port = port;
    return this;
  }

   /**
   * Port
   * @return port
  **/
  @Nullable
  public Integer getPort() {
    return port;
  }

  public void setHost(String host) {
    this.host = host;
  }


  public void setIp4(String ip4) {
    this.ip4 = ip4;
  }


  public void setPort(Integer port) {
    this.port = port;
  }
  
  /**
   * Null prints as the word null, and newlines inside a value gain four spaces of indent.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

 

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so the two stay consistent.
    return Objects.hash(host, ip4, port);
  }

  @Override
  public String toString() {
  
    String sb = "class NtripCasterEndpoint {\n" +
        "    host: " + toIndentedString(host) + "\n" +
        "    ip4: " + toIndentedString(ip4) + "\n" +
        "    port: " + toIndentedString(port) + "\n" +
        "}";
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripCasterEndpoint instance = (NtripCasterEndpoint) o;
    // Strings compare by content and case, so host "A" and host "a" make different endpoints.
    return Objects.equals(this.host, instance.host) && Objects.equals(this.ip4, instance.ip4) && Objects.equals(this.port, instance.port);
  }


}
