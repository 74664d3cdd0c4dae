package unnamed;

import java.util.List;
import java.util.Properties;

public class ServiceLocator implements Disposable {
    private Container container;

    public ServiceLocator() {
        // The locator binds itself, so it can be looked up as ServiceLocator.
        container = new Container(new ContainerBuilder().withModule(new ContainerModule()),
                new ReflectionFactory(), null);
        bindSelf(ServiceLocator.class, this);

    }

    /**
     * Always binds with the DEFAULT properties, unlike registerInstance and registerAs.
     */
    private void bindSelf(Object implementation, Object instance) {
        container.withProperties(new Properties[]{ContainerProperties.DEFAULT}).bind(implementation, instance, (InjectOption[])null);
    }

    /**
     * service lookup.
     */
    public <T> T lookup(Class<?> implementation) {
        return (T) container.getInstance(implementation);
    }

    /**
     * dispose container.
     */
    @Override
    public void dispose() {
        if (container != null) {
            container.dispose();
            container = null;
        }
    }

    /**
     * bind type to implType with default properties.
     */
    public void bindType(Class<?> type, Class<?> implType) {
        bindSelf(type, implType);
    }

    /**
     * bind type to instance with default properties.
     */
    public void bindInstance(Class<?> type, Object instance) {
        bindSelf(type, instance);
    }

    /**
     * register to container by container.register(type)
     */
    public void register(Object type) {
        container.register(type);

    }

    /**
     * container.bindAs(type, baseType, null)
     */
    public void registerAs(Object type, Class<?> baseType) {
        container.bindAs(type, baseType, (InjectOption[]) null);
    }

    /**
     * container.bind(type, instance, null)
     */
    public void registerInstance(Object type, Object instance) {
        container.bind(type, instance, (InjectOption[]) null);
    }

    /**
     * container.getAll(baseType)
     */
    public <T> List<T> lookupAll(Class<?> baseType) {
        return (List<T>) container.getAll(baseType);

    }

    /**
     * look up type, registering it first if it is not found.
     */
    synchronized public <T> T  resolve(Class<T> type) {
        T result = lookup(type);
        if (result == null)  {
            register(type);
            result = lookup(type);
        }
        return result;
    }

}
