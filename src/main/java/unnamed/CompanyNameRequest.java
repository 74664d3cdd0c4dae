/*
 * Request with no fields; the annotation routes it to CompanyNameRequestHandler.
 */
package unnamed;

@HandledBy(handler=CompanyNameRequestHandler.class)
public class CompanyNameRequest extends Request {
}
