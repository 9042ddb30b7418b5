/*
 * Lazily builds one Apache HttpClient with 30-second connect and read timeouts and a thread-safe
 * connection manager. Every caller gets the same instance.
 */
package cn.ralnodor.footballD.remote.transfer;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One client shared by the downloads, which run on several threads at once.
 */
public class HttpClientHolder {
    private static HttpClient client;

    /**
     * synchronized, so two threads calling at once cannot each build a client. After the first
     * call, it only returns the field.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            DefaultHttpClient plain = new DefaultHttpClient();
            HttpParams params = plain.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            // Reuses the default client's scheme registry, keeping its http and https schemes.
            // ThreadSafeClientConnManager lets concurrent requests share the one client.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
                    plain.getConnectionManager().getSchemeRegistry());
            client = new DefaultHttpClient(manager, params);
        }
        return client;
    }
}
