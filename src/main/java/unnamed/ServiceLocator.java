/*
 * Wraps a PicoContainer that builds components by constructor injection and caches each instance
 * once created. Components are added by key with a class or an instance, then fetched with lookup,
 * lookupAll or resolve, which registers an unknown class on first request. The locator binds
 * itself at construction so components can take it as a constructor argument.
 */
package unnamed;

import org.picocontainer.Characteristics;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.Disposable;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.behaviors.Caching;
import org.picocontainer.injectors.ConstructorInjection;
import org.picocontainer.lifecycle.NullLifecycleStrategy;

import java.util.List;
import java.util.Properties;

public class ServiceLocator implements Disposable {
    private MutablePicoContainer container;

    public ServiceLocator() {
        // Caching around ConstructorInjection makes each component built once and then shared;
        // NullLifecycleStrategy applies no start or stop lifecycle.
        container = new DefaultPicoContainer(new Caching().wrap(new ConstructorInjection()),
                new NullLifecycleStrategy(), null);
        bind(ServiceLocator.class, this);

    }

    private void bind(Object key, Object implementation) {
        container.as(new Properties[]{Characteristics.CACHE}).addComponent(key, implementation, (Parameter[])null);
    }

    /**
     * service lookup.
     */
    public <T> T lookup(Class<T> implementation) {
        return (T) container.getComponent(implementation);
    }

    /**
     * dispose container.
     */
    @Override
    public void dispose() {
        // After disposal the container field is null, so the locator must not be used again.
        if (container != null) {
            container.dispose();
            container = null;
        }
    }

    /**
     * bind type to implType with default properties.
     */
    public void bindType(Class<?> type, Class<?> implType) {
        bind(type, implType);
    }

    /**
     * bind type to instance with default properties.
     */
    public void bindInstance(Class<?> type, Object instance) {
        bind(type, instance);
    }

    /**
     * register to container by container.register(type)
     */
    public void register(Object type) {
        container.addComponent(type);

    }

    /**
     * container.bindAs(type, baseType, null)
     */
    public void registerAs(Object type, Class<?> baseType) {
        container.addComponent(baseType, type, (Parameter[]) null);
    }

    /**
     * container.bind(type, instance, null)
     */
    public void registerInstance(Object type, Object instance) {
        container.addComponent(type, instance, (Parameter[]) null);
    }

    /**
     * container.getAll(baseType)
     */
    public <T> List<T> lookupAll(Class<?> baseType) {
        return (List<T>) container.getComponents(baseType);

    }

    /**
     * look up type, registering it first if it is not found.
     */
    synchronized public <T> T  resolve(Class<T> type) {
        // Synchronized so concurrent first requests for one type register it only once.
        T result = lookup(type);
        if (result == null)  {
            // The class becomes its own key, so later lookups of it return the cached instance.
            register(type);
            result = lookup(type);
        }
        return result;
    }

}
