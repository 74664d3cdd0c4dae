/*
 * Immutable pair of username and password, stored as given with no checks.
 */
package unnamed;

/**
 * Account username and password, used for Basic authentication.
 */
public class Credentials {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
