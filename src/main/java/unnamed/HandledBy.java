package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * for find handler with annotation in special object handle-by handler-class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface HandledBy {
    // AnnotationHandlerFactory resolves this through ServiceLocator.resolve, which registers the
    // class on first use.
    Class<?> handler();
}
