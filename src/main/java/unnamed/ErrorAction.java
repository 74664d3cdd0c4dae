package unnamed;

/**
 * An enumeration containing a list of predefined actions.
 */
public enum ErrorAction {

    /**
     * Throw error
     */
    Throw,

    /**
     * Retry operation
     */
    Retry,

    /**
     * Ignore error
     */
    Ignore,

}
