package unnamed;

/**
 * this for dispatchRequest.
 */

public abstract class AbstractHandler<TRequest extends Request, TResponse extends BaseResult> implements RequestHandler<TRequest, TResponse> {
    private HandlerFactory handlerFactory;

    /**
     * get special handler from handlerFactory and handle special request.
     */
    protected <TReq extends Request, TRes extends BaseResult> TRes dispatchRequest(TReq request) {
        // Looked up from the global ServiceLocatorHolder on the first dispatch, then kept. TRes is
        // unchecked, so a wrong type fails at the caller.
        if (handlerFactory == null) {
            handlerFactory = ServiceLocatorHolder.getInstance().lookup(HandlerFactory.class);
        }
        return handlerFactory.<TReq, TRes>getHandler(request).handle(request);
    }
}
