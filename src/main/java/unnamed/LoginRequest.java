/*
 * Mutable holder for the username and password that LoginHandler reads through the getters.
 */
package unnamed;

@HandledBy(handler = LoginHandler.class)
public class LoginRequest extends Request {

    private String username;

    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }
}
