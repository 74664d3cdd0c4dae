/*
 * Probes connectivity at increasing depth: the device network flag, reachability of a public host,
 * an unauthenticated verification endpoint, and one that needs the session's credentials. Each
 * probe returns a plain boolean and swallows its exceptions; the HTTP probes log failures under
 * the same tag.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;

public class ConnectionTester extends RestServiceBase {

    private final NetworkChecker connectivity;
    private final Session session;

    public ConnectionTester(String service, boolean reuse, Session session, NetworkChecker connectivity) {
        super("test", true, session);
        this.connectivity = connectivity;
        this.session = session;
    }

    public boolean isConnected(){
        return connectivity.isOnline();
    }

    public boolean canReachGoogle(){

        try {
            // Resolves the host name and tries to reach it within 10,000 ms; any lookup or I/O
            // failure counts as unreachable.
            InetAddress address = InetAddress.getByName("www.google.com");
            return address.isReachable(10000);
        } catch (Exception ex){
            return false;
        }
    }

    /**
     * Returns true only on HTTP 200. Any other status has its error body read and logged as an
     * unexpected response, and exceptions are logged too; every failure returns false.
     */
    public boolean canReachOpenService(){
        HttpURLConnection con = null;

        try {
            URL url = URI.create("https://api.example/services/verify/open").toURL();
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(readTimeout);
            con.setConnectTimeout(connectTimeout);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                InputStream stream = con.getErrorStream();
                ServiceException ex = ServiceException.unexpectedResponse(status, readStream(stream), HttpURLConnection.HTTP_OK);
                Analytics.logException(ex, "on");
                return false;
            }
        } catch (Exception ex){
            Analytics.logException(ex, "on");
        } finally {
            // con stays null when building or opening the URL fails, so the guard skips
            // disconnecting; otherwise the connection is released on every path.
            if (con != null) {
                con.disconnect();
            }
        }
        return false;
    }

    /**
     * Follows the same flow as canReachOpenService but first adds the session identity's
     * credentials as an auth header. With no identity in the session, the resulting exception is
     * logged and false is returned.
     */
    public boolean canReachSecureService(){
        HttpURLConnection con = null;

        try {
            URL url = URI.create("https://api.example/services/verify/secure").toURL();
            con = (HttpURLConnection) url.openConnection();
            addAuthHeader(con, session.getIdentity().getCredentials());
            con.setReadTimeout(readTimeout);
            con.setConnectTimeout(connectTimeout);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                InputStream stream = con.getErrorStream();
                ServiceException ex = ServiceException.unexpectedResponse(status, readStream(stream), HttpURLConnection.HTTP_OK);
                Analytics.logException(ex, "on");
                return false;
            }
        } catch (Exception ex){
            Analytics.logException(ex, "on");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return false;
    }
}
