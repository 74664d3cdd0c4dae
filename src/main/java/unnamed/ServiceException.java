/*
 * Unchecked exception the service clients throw for I/O failures and unexpected HTTP statuses.
 * unexpectedResponse builds a message holding the expected and received codes and the server's
 * error text.
 */
package unnamed;

public class ServiceException extends RuntimeException {
    public ServiceException(Exception ex) {
        super(ex);
    }

    public ServiceException(String message) {
        super(message);
    }

    public static ServiceException unexpectedResponse(int received, String error, int expected) {
        return new ServiceException("Expected response:" + expected + " but received:" + received + ". Details: " + error);
    }
}
