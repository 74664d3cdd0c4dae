/*
 * Outcome states shared by authentication and authorisation results.
 */
package unnamed;

public enum AuthStatus {
    Pending,
    Unauthorised,
    Authorised,
    NotAvailable
}
