package unnamed;

/**
 * dispatcher that handles requests asynchronously.
 */
public interface AsyncDispatcher {
    <TRequest extends Request, TResponse extends BaseResult> void dispatch(TRequest request, DispatchCallback<TRequest, TResponse> callback);
}
