package com.evlevio.app.player.advertisement;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An https socket factory whose sockets trust only the certificates in the given key store, and
 * that checks the server's host name against its certificate.
 */
public class FlmaSSLSocketFactory extends SSLSocketFactory {

    public FlmaSSLSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
    }
}
