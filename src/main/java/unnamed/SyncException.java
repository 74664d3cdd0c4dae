/*
 * Unchecked wrapper; SyncMessageSender throws it when a value cannot be converted.
 */
package unnamed;

public class SyncException extends RuntimeException {

  public SyncException(Exception cause) {
    super(cause);
  }

  public SyncException(String message, Exception cause) {
    super(message, cause);
  }
}
