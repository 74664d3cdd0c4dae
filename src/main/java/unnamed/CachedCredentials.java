/*
 * Holds the password hash that the offline cache serialises and encrypts.
 */
package unnamed;

public class CachedCredentials {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
