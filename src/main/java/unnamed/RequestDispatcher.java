package unnamed;

/**
 * base dispatcher for service.
 */

public interface RequestDispatcher {
    <TRequest extends Request, TResponse extends BaseResult> void dispatch(TRequest request, Callback2<TRequest, TResponse> callback);
}
