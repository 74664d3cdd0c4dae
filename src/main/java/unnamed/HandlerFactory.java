package unnamed;

/**
 * responsible for get special handler of TRequest request.
 */

public interface HandlerFactory {
    <TRequest extends Request, TResponse extends BaseResult> Handler2<TRequest, TResponse> getHandler(TRequest request);
}
