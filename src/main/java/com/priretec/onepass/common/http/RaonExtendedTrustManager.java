/*
 * Wraps the platform's default X.509 trust manager so it can be handed to an SSL context as an
 * X509ExtendedTrustManager. The constructor looks up the delegate once. Each of the seven
 * overrides passes its arguments on unchanged, and any CertificateException from the delegate
 * reaches the caller and ends the handshake.
 */
package com.priretec.onepass.common.http;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trust manager used by {@link RaonHttpRequest#trustHosts()} for the SDK's HTTPS connections.
 *
 * <p>It delegates every check to the platform's default X.509 trust manager (the system and
 * user CA store), so server certificates are verified as usual; it adds nothing of its own.
 */
public class RaonExtendedTrustManager extends X509ExtendedTrustManager {

    /**
     * Set once by the constructor and never null after that, because the lookup throws rather than
     * return null.
     */
    private final X509ExtendedTrustManager delegate;

    public RaonExtendedTrustManager() {
        delegate = platformTrustManager();
    }

    /**
     * Returns the first X509ExtendedTrustManager the default factory offers. It throws
     * IllegalStateException in two cases: when the factory cannot be built or initialised, where
     * the cause is kept, and when none of its managers has that type.
     */
    private static X509ExtendedTrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The cast
            // picks the KeyStore overload of init, because a bare null would also match the
            // ManagerFactoryParameters one.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509ExtendedTrustManager) {
                    return (X509ExtendedTrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no platform trust manager", e);
        }
        throw new IllegalStateException("no platform X509ExtendedTrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    /**
     * The Socket and SSLEngine variants pass the connection on, so the delegate can apply checks
     * tied to it.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        delegate.checkServerTrusted(chain, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        delegate.checkClientTrusted(chain, authType, engine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        delegate.checkServerTrusted(chain, authType, engine);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
