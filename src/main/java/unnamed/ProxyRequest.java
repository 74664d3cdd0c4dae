package unnamed;

/**
 * A request that needs a connection opened again, for example after an authentication challenge.
 * It carries the connection that was used.
 */
public class ProxyRequest {
    private final Connection connection;

    public ProxyRequest(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
