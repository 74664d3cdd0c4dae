package unnamed;

/**
 * Carries no data. Asks for the next docket number for this device and today.
 */
@RequestHandler(handler = DocketNumberHandler.class)
public class DocketNumberRequest extends Request{

}
