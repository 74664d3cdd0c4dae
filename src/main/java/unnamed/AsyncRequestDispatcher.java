/*
 * Runs each request's handler on an Android AsyncTask and reports the result to the caller's
 * callback on the UI thread. dispatch looks up the handler through the HandlerFactory and starts a
 * DispatchTask. The task's doInBackground calls the handler, and its onPostExecute either rethrows
 * a stored failure or passes the response to the callback.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

/**
 * dispatches a request to its handler on a background task and passes the response to the callback.
 */

public class AsyncRequestDispatcher implements AsyncDispatcher {
    private HandlerFactory handlerFactory;

    public AsyncRequestDispatcher(HandlerFactory factory) {
        handlerFactory = factory;
    }

    @Override
    public <TRequest extends Request, TResponse extends BaseResult> void dispatch(TRequest request, DispatchCallback<TRequest, TResponse> callback) {
        // The handler is looked up on the calling thread, so a HandlerNotFoundException reaches
        // the caller of dispatch directly instead of the background task.
        RequestHandler<TRequest, TResponse> handler = handlerFactory.getHandler(request);
        DispatchTask<TRequest, TResponse> task = new DispatchTask<TRequest, TResponse>(handler, callback, request);
        // Above HONEYCOMB the task goes to the shared thread pool so several dispatches can run in
        // parallel; at HONEYCOMB or below, execute() is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            task.execute(request);
        }
    }

    /**
     * internal task for dispatch request.
     */
    class DispatchTask<TRequest extends Request, TResponse extends BaseResult> extends android.os.AsyncTask<TRequest, Void, TResponse> {
        private DispatchCallback<TRequest, TResponse> callback;
        private RequestHandler<TRequest, TResponse> handler;
        private TRequest request;
        /**
         * Set on the background thread by handle and read on the UI thread by deliverResult, so it
         * carries a handler failure across the two.
         */
        private RuntimeException error = null;

        DispatchTask(RequestHandler<TRequest, TResponse> handler, DispatchCallback<TRequest, TResponse> callback, TRequest request) {
            this.handler = handler;
            this.callback = callback;
            this.request = request;
        }

        /**
         * exec request in handler.
         */
        @Override
        protected TResponse doInBackground(TRequest... params) {
            return handle(params);
        }

        protected TResponse handle(TRequest[] params) {
            // Reset first so a failure from an earlier run does not leak into this one.
            error = null;
            if (params != null) {
                try {
                    // Only the first parameter is handled; a RuntimeException is stored and the
                    // method returns null instead of the response.
                    return handler.handle(params[0]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    error = e;
                }
            }
            return null;
        }

        /**
         * on execute response result.
         */
        @Override
        protected void onPostExecute(TResponse baseResult) {
            deliverResult(baseResult);
        }

        protected void deliverResult(TResponse baseResult) {
            // A stored failure is rethrown on the UI thread before the callback runs, so in that
            // case the callback is not called and the references below are not cleared.
            if (error != null) {
                throw error;
            }
            if (callback != null) {
                callback.onComplete(baseResult, this.request);
            }
            // Drops the handler, callback and request once the result is delivered so the finished
            // task no longer holds them.
            this.handler = null;
            this.callback = null;

            this.request = null;

        }
    }


}
