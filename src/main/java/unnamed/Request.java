package unnamed;

/**
 * Base of every request dispatched through RequestDispatcher; its class carries @HandledBy.
 */
public class Request {
}
