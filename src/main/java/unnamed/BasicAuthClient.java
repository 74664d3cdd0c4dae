package unnamed;

import android.content.Context;
import android.util.Base64;

import java.net.Proxy;

public class BasicAuthClient extends HttpClientHolder {

    private String authHeader;
    public BasicAuthClient(Context context, String username, String password) {
        super(context);
        // The header is built once, so other credentials need a new client. For example, "ann" and
        // "pw" become "Basic YW5uOnB3".
        authHeader = "Basic " + encodeCredentials(username, password);
        // Every plain connection opened by the client gets the Authorization header added.
        getClient().setProxyConnector(new ProxyConnector(){

            @Override
            public Connection openConnection(Proxy proxy, ProxyRequest response) {
                return response.getConnection()
                    .newBuilder()
                    .header("Authorization", authHeader)
                    .build();
            }

            @Override
            public Connection openSecureConnection(Proxy proxy, ProxyRequest response) {
                return null;
            }
        });
    }

    private String encodeCredentials(String username, String password){
        String cred = username+":"+password;
        // NO_WRAP keeps the encoded value on one line, because a line break inside a header value
        // would split the header.
        String encoded = Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
        return encoded;
    }
}
