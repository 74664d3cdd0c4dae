/*
 * Unchecked exception, so getHandler callers need not declare it; AnnotationHandlerFactory throws
 * it when a request class has no handler.
 */
package unnamed;

/**
 * exception for handler not found.
 */

public class HandlerNotFoundException extends RuntimeException {

    public HandlerNotFoundException() {
    }

    public HandlerNotFoundException(Exception cause) {
        super(cause);
    }

    public HandlerNotFoundException(String message) {
        super(message);
    }

    public HandlerNotFoundException(String message, Exception cause) {
        super(message, cause);
    }
}
