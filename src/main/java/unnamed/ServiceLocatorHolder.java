/*
 * Keeps a single static ServiceLocator for code that cannot receive one by injection; getInstance
 * returns null until setInstance has been called.
 */
package unnamed;

/**
 * static holder.
 */

public class ServiceLocatorHolder {
    private static ServiceLocator instance;

    /**
     * get static instance.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * static set.
     */
    public static void setInstance(ServiceLocator instance) {
        ServiceLocatorHolder.instance = instance;
    }
}
