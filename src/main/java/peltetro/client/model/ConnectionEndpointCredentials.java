/*
 * Holds a login ID and secret pair that Gson maps to the JSON keys id and secret. You can set them
 * through chainable fluent methods or plain setters, and equals and hashCode work by value over
 * both fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Authentication credentials (login and password) 
 */
public class ConnectionEndpointCredentials {

    public static final String SERIALIZED_NAME_ID = "id";
    public static final String SERIALIZED_NAME_SECRET = "secret";

    @SerializedName(SERIALIZED_NAME_ID)
    private String id;

    @SerializedName(SERIALIZED_NAME_SECRET)
    private String secret;

    /**
     * Indents every line after the first by four spaces so nested values align; null prints as the
     * text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConnectionEndpointCredentials connectionEndpointCredentials = (ConnectionEndpointCredentials) o;
        // Equal only when the classes match and both id and secret match under Objects.equals,
        // with two nulls counting as equal.
        return Objects.equals(this.id, connectionEndpointCredentials.id) &&
                Objects.equals(this.secret, connectionEndpointCredentials.secret);
    }

    /**
     * Login name/ID
     * @return id
     **/
    @javax.annotation.Nullable
    public String getId() {
        return id;
    }

    /**
     * Secure password
     * @return secret
     **/
    @javax.annotation.Nullable
    public String getSecret() {
        return secret;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, secret);
    }

    public ConnectionEndpointCredentials id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Sets the secret and returns this, so it can chain with id, e.g. new
     * ConnectionEndpointCredentials().id(a).secret(b).
     */
    public ConnectionEndpointCredentials secret(String secret) {
        this.secret = secret;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        // The printed block includes the secret value verbatim alongside the ID.
        return "class ConnectionEndpointCredentials {\n" +
                "    id: " + toIndentedString(id) + "\n" +
                "    secret: " + toIndentedString(secret) + "\n" +
                "}";
    }
}
