/*
 * Picks the handler for a request from the @HandledBy annotation on the request's class and gets
 * the handler instance from the ServiceLocator given at construction.
 */
package unnamed;

public class AnnotationHandlerFactory implements HandlerFactory {
    private final ServiceLocator locator;

    public AnnotationHandlerFactory(ServiceLocator locator) {
        this.locator = locator;
    }

    @Override
    public <TRequest extends Request, TResponse extends BaseResult> RequestHandler<TRequest, TResponse> getHandler(TRequest request) {
        Class<?> requestClass = request.getClass();
        // HandledBy is not marked @Inherited, so the annotation must sit on the request's own
        // runtime class; a subclass of an annotated request is not matched.
        HandledBy annotation = requestClass.getAnnotation(HandledBy.class);
        if (annotation == null || annotation.handler() == null) {
            throw new HandlerNotFoundException("Handler attribute not found for request:" + requestClass.toString());
        }

        Class handlerClass = annotation.handler();

        // resolve registers the handler class with the container on first use, so handlers need no
        // prior registration.
        return (RequestHandler<TRequest, TResponse>) locator.resolve(handlerClass);
    }
}
