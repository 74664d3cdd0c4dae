/*
 * Unchecked exception that Database throws, carrying the storage layer's failure as its cause.
 */
package unnamed;

public class DatabaseException extends RuntimeException {
	public DatabaseException(Throwable cause) {
		super(cause);
	}
}
