/*
 * Request with no parameters, routed to DocketNumberHandler to obtain the next docket number.
 */
package unnamed;

@HandledBy(handler = DocketNumberHandler.class)
public class DocketNumberRequest extends Request{

}
