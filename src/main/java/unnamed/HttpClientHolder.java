package unnamed;

import android.content.Context;

/**
 * Holds an HTTP client for the application context. Subclasses configure the client, for example
 * with a ProxyConnector that adds headers.
 */
public class HttpClientHolder {

    /**
     * Client settings: the connector asked to open each connection.
     */
    public static class Client {
        private ProxyConnector proxyConnector;

        public ProxyConnector getProxyConnector() {
            return proxyConnector;
        }

        public void setProxyConnector(ProxyConnector proxyConnector) {
            this.proxyConnector = proxyConnector;
        }
    }

    private final Context context;
    private final Client client = new Client();

    public HttpClientHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Client getClient() {
        return client;
    }
}
