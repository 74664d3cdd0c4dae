package unnamed;

/**
 * receives the response of a dispatched request.
 */


public interface DispatchCallback<TRequest extends Request, TResponse extends BaseResult> {
    /**
     * Called from onPostExecute, and only when the handler threw no RuntimeException.
     */
    void onComplete(TResponse response, TRequest request);// 如果拿不到返回数据的话, response=null
}
