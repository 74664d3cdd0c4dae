/*
 * Implements RequestDispatcher by passing each request and callback straight to the wrapped
 * AsyncDispatcher, so callers of the synchronous-looking interface get asynchronous dispatch.
 */
package unnamed;

/**
 * use AsyncDispatcher for dispatch.
 */

public class DispatcherAdapter implements RequestDispatcher {
    private final AsyncDispatcher asyncDispatcher;

    public DispatcherAdapter(AsyncDispatcher asyncDispatcher) {
        this.asyncDispatcher = asyncDispatcher;
    }

    @Override
    public <TRequest extends Request, TResponse extends BaseResult> void dispatch(TRequest request, DispatchCallback<TRequest, TResponse> callback) {
        asyncDispatcher.dispatch(request, callback);
    }
}
