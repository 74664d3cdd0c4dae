/*
 * A request with no parameters; @HandledBy routes it to WorkTypeHandler.
 */
package unnamed;

@HandledBy(handler = WorkTypeHandler.class)
public class WorkTypeRequest extends Request {
}
