package unnamed;

/**
 * Base of every result a handler returns.
 */
public class BaseResult {
}
