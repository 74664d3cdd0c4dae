/*
 * Holds only the status that AuthorizationHandler copies from the auth manager.
 */
package unnamed;

public class AuthorizationResult extends BaseResult {

    public AuthStatus status;
}
