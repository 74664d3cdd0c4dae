/*
 * Base class for JSON-over-HTTP service clients. Each subclass picks a path under a service root
 * that a system property can override; buildUrl joins that path with a target. get, post and
 * postWithoutResponse each open a new HttpURLConnection, add Basic authentication when required,
 * send the request and decode the JSON reply through GsonUtils. Any status other than 200, and any
 * I/O failure, surfaces as an unchecked ServiceException, and the finally blocks always
 * disconnect. Credentials come from the Session on the first authenticated request and are then
 * reused.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class RestServiceBase {

    /**
     * Consulted only while credentials is null, so later identity changes in the session are not
     * seen unless setCredentials is called.
     */
    private Session credentialsProvider;
    private Credentials credentials;
    private final String baseUrl;
    private final boolean requiresAuth;

    /**
     * Both timeouts are in milliseconds; subclasses may change them before making a request.
     */
    protected int readTimeout = 20000;
    protected int connectTimeout = 20000;

    public RestServiceBase(String basePath, boolean requiresAuth, Session credentialsProvider)
    {
        // The service root is a setting (system property), so runs can point it at another server.
        baseUrl = System.getProperty("farmmanager.serviceRoot", "https://api.example/farmmanager/services/") + basePath;
        this.requiresAuth = requiresAuth;
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Decodes as UTF-8, drops line breaks, and closes both the reader and the given stream even
     * when reading fails.
     */
    protected static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, "UTF-8"), 8192
        );
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            reader.close();
            in.close();
        }

        return stringBuilder.toString();
    }

    private String basicAuthValue(Credentials credentials) {
        // Joins username and password with a colon and Base64-encodes the result without line
        // wrapping, as Basic authentication expects; the bytes use the default charset.
        String cred = credentials.getUsername() + ":" + credentials.getPassword();
        return Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
    }

    protected <TResponse> TResponse readResponse(Class<TResponse> responseType, HttpURLConnection urlConnection) throws IOException
    {
        final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
        final String json = readStream(in);
        // The reply is decoded with NamingStyle.None, while post encodes its request with
        // UpperCamelCase.
        return GsonUtils.fromJson(responseType, json, GsonUtils.NamingStyle.None);
    }

    protected <TRequest, TResponse> TResponse get(URL url, Class<TResponse> responseType) {

        HttpURLConnection urlConnection = null;
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection();

            // Headers must be set before connect, so authentication is applied first.
            applyAuth(urlConnection);
            urlConnection.setUseCaches(false);
            urlConnection.addRequestProperty("Accept", "application/json");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();

            final int respCode = urlConnection.getResponseCode();
            Log.d("RestServiceBase", "The response is: " + respCode);

            if (respCode != HttpURLConnection.HTTP_OK) {
                // The server's error body is placed in the exception message.
                throw ServiceException.unexpectedResponse(respCode, readStream(urlConnection.getErrorStream()), HttpURLConnection.HTTP_OK);
            }

            return readResponse(responseType, urlConnection);
        }
        catch (final IOException ex)
        {
            // The ServiceException from the status check is a RuntimeException, so it passes
            // through this catch unchanged; only I/O failures are wrapped here.
            throw new ServiceException(ex);
        }
        finally
        {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * statusCode is set before the status check, so the caller sees the code even when a
     * ServiceException follows; it stays unset if the connection itself fails.
     */
    protected <TRequest, TResponse> TResponse post(URL url, TRequest request, Class<TResponse> responseType, Holder<Integer> statusCode)
    {
        HttpURLConnection urlConnection = null;
        try
        {
            urlConnection = (HttpURLConnection) url.openConnection();

            applyAuth(urlConnection);
            urlConnection.setUseCaches(false);
            urlConnection.addRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // getOutputStream opens the connection, so no explicit connect is needed, and all
            // request properties must be set before this point.
            final OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream(), 8192);
            // A null request sends an empty body; otherwise field names are written in
            // UpperCamelCase.
            String json = request != null ? GsonUtils.toJson(request, GsonUtils.NamingStyle.UpperCamelCase) : "";
            out.write(json.getBytes());
            out.flush();
            out.close();

            final int respCode = urlConnection.getResponseCode();
            // Records the code for the caller before any error is thrown.
            statusCode.setValue(respCode);
            if (respCode != HttpURLConnection.HTTP_OK) {
                final String error = readStream(new BufferedInputStream(urlConnection.getErrorStream(), 8192));
                throw ServiceException.unexpectedResponse(respCode, error, HttpURLConnection.HTTP_OK);
            }

            return readResponse(responseType, urlConnection);
        }
        catch (final IOException ex)
        {
            throw new ServiceException(ex);
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    protected URL buildUrl(String target) {
        URL url;
        try {
            // A slash is always inserted, so base path "orders" and target "list" give the service
            // root followed by "orders/list".
            url = new URL(baseUrl + "/" + target);
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
            throw new ServiceException(ex);
        }
        return url;
    }

    protected void setCredentials(Credentials credential) {
        this.credentials = credential;
    }

    protected void applyAuth(HttpURLConnection urlConnection) {

        // With requiresAuth false no header is added and the credentials are never loaded.
        if (!requiresAuth) return;

        if (credentials == null) {
            // Loaded once and kept for every later request of this instance.
            credentials = credentialsProvider.getIdentity().getCredentials();
        }
        addAuthHeader(urlConnection, credentials);
    }

    protected void addAuthHeader(HttpURLConnection urlConnection, Credentials credentials) {

        // Checked again so subclasses calling this directly also honour the flag.
        if (!requiresAuth) return;

        urlConnection.addRequestProperty("Authorization", "Basic " + basicAuthValue(credentials));
    }

    /**
     * Like post, but the request is encoded with NamingStyle.None and the body of a 200 reply is
     * ignored.
     */
    protected <TRequest> void postWithoutResponse(URL url, TRequest request)
    {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            applyAuth(urlConnection);

            urlConnection.setUseCaches(false);
            urlConnection.addRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            final OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream(), 8192);
            out.write(GsonUtils.toJson(request, GsonUtils.NamingStyle.None).getBytes());
            out.flush();
            out.close();

            final int respCode = urlConnection.getResponseCode();
            Log.d("RestServiceBase", "The response is: " + respCode);

            if (respCode != HttpURLConnection.HTTP_OK) {
                throw ServiceException.unexpectedResponse(respCode, readStream(urlConnection.getErrorStream()), HttpURLConnection.HTTP_OK);
            }
        }
        catch (final IOException ex)
        {
            throw new ServiceException(ex);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
