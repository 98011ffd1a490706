/*
 * Stand-in for android.net.http.AndroidHttpClient from Android's optional org.apache.http.legacy
 * library, which no package registry serves. Only the members this module calls are here; the work
 * is handed to the Apache HttpClient's DefaultHttpClient. It is left out of the module's jar: on a
 * device the platform's own class is used.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(ClientConnectionManager manager, HttpParams params) {
        delegate = new DefaultHttpClient(manager, params);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new AndroidHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
