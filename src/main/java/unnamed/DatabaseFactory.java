/*
 * Creates the locator and publishes it through ServiceLocatorHolder before registering anything.
 * The database pieces are registered as ready instances. bindType maps an interface to its
 * implementation class, and register adds concrete types.
 */
package unnamed;

import android.content.Context;

/**
 * Builds the service locator before sign-in: the database and the services the login screen and
 * its handlers (LoginHandler, RegistrationHandler, AuthorizationHandler) need. Runs on a background
 * thread, so nothing that creates a Handler is built here.
 */
public class DatabaseFactory {

    public static ServiceLocator create(Context appContext, String dbPath) {
        ServiceLocator locator = new ServiceLocator();
        // Published first, so later code that reads the holder sees this same locator.
        ServiceLocatorHolder.setInstance(locator);

        DatabaseHelper helper = new DatabaseHelper(appContext, dbPath);
        locator.registerInstance(Context.class, appContext);
        locator.registerInstance(DatabaseHelper.class, helper);
        // The Database wraps the same helper registered above.
        locator.registerInstance(Database.class, new Database(helper));

        locator.bindType(KeyValueStore.class, FileKeyValuePairStore.class);
        locator.register(StringEncryptor.class);
        locator.register(RegistrationStore.class);
        locator.register(Session.class);
        locator.register(NetworkChecker.class);
        locator.register(OnlineAuthenticator.class);
        locator.register(CachingAuthenticator.class);
        locator.register(AuthManager.class);
        locator.bindType(HandlerFactory.class, AnnotationHandlerFactory.class);
        locator.bindType(AsyncDispatcher.class, AsyncRequestDispatcher.class);
        locator.bindType(RequestDispatcher.class, DispatcherAdapter.class);
        locator.register(MigrationManager.class);
        return locator;
    }
}
