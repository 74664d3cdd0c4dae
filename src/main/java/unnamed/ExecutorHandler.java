/*
 * Runs a handler's work inside a transaction of the given Database unless it was built as
 * synchronous, in which case handleRequest is called directly on the calling thread. Subclasses
 * supply handleRequest, and the response produced inside the transaction is carried back out
 * through a Holder.
 */
package unnamed;

/**
 * handler that runs handleRequest through the executor unless synchronous.
 */

public abstract class ExecutorHandler<TRequest extends Request, TResponse extends BaseResult> extends AbstractHandler<TRequest, TResponse> {
    protected final Database executor;
    private final boolean synchronous;

    public ExecutorHandler(Database executor) {
        // Defaults to running inside a transaction.
        this(executor, false);
    }

    public ExecutorHandler(Database executor, boolean synchronous) {
        this.executor = executor;
        this.synchronous = synchronous;
    }

    /**
     * run handleRequest on transactions.
     */
    @Override
    public TResponse handle(final TRequest request) {
        if (synchronous) {
            return handleRequest(request);
        }
        // The Holder lets the anonymous Runnable hand its result out, since it can only capture
        // final locals; the value is read right after transaction returns.
        final Holder<TResponse> holder = new Holder<TResponse>();
        executor.transaction(new Runnable() {
            @Override
            public void run() {
                holder.setValue(handleRequest(request));
            }
        });

        return holder.getValue();
    }

    /**
     * return special response of TRequest request.
     */
    abstract protected TResponse handleRequest(TRequest request);

}
