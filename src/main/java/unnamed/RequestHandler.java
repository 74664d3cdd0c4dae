package unnamed;

/**
 * handle with request-param, return response-result.
 */


public interface RequestHandler<TRequest extends Request, TResponse extends BaseResult> {
    /**
     * AsyncRequestDispatcher calls this on a background thread. A RuntimeException here is
     * rethrown at delivery.
     */
    TResponse handle(TRequest request);
}
