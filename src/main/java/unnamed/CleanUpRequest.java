package unnamed;

/**
 * A request without data that triggers removal of old records.
 */
@HandledBy(handler = CleanUpHandler.class)
public class CleanUpRequest extends Request {

}
