package unnamed;

/**
 * A request without data that triggers removal of old records.
 */
@RequestHandler(value = CleanUpHandler.class)
public class CleanUpRequest extends Request {

}
