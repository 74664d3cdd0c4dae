package unnamed;

/**
 * base dispatcher for service.
 */

public interface RequestDispatcher {
    <TRequest extends Request, TResponse extends BaseResult> void dispatch(TRequest request, DispatchCallback<TRequest, TResponse> callback);
}
