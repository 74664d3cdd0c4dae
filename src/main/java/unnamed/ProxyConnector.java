package unnamed;

import java.net.Proxy;
import java.net.UnknownHostException;

public interface ProxyConnector {

    /**
     * Opens a plain connection through the given proxy.
     */
    Connection openConnection(Proxy remote, ProxyRequest request) throws UnknownHostException;

    /**
     * Secure variant of openConnection through the same proxy.
     */
    Connection openSecureConnection(Proxy remote, ProxyRequest request) throws UnknownHostException;

}
