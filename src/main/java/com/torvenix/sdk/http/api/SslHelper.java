/*
 * Builds a fresh TLS socket factory whose trust managers come from the default
 * TrustManagerFactory, so server certificates are checked against the platform's trust store.
 */
package com.torvenix.sdk.http.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory for the SDK's HTTPS connections, trusting the platform's default
 * certificate authorities.
 */
public class SslHelper {

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup errors are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return createSslSocketFactory();
    }
}
