package unnamed;

/**
 * responsible for get special handler of TRequest request.
 */

public interface HandlerFactory {
    <TRequest extends Request, TResponse extends BaseResult> RequestHandler<TRequest, TResponse> getHandler(TRequest request);
}
