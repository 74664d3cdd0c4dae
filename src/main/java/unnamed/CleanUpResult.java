package unnamed;

/**
 * An empty result type for the clean-up request.
 */
public class CleanUpResult extends BaseResult {

}
