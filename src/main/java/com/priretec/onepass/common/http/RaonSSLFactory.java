/*
 * An SSLSocketFactory whose five overridden createSocket overloads forward to the socket factory
 * of one SSLContext built in the constructor. That context is initialised with only the supplied
 * RaonTrustManager and no key managers, so server certificate checks go through that trust manager
 * and no client certificate is offered. getSSLContext exposes the same context to callers that
 * need it directly.
 */
package com.priretec.onepass.common.http;

import com.priretec.onepass.common.context.struct.CertInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class RaonSSLFactory extends SSLSocketFactory {
    private SSLContext sslContext = null;

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }

    /**
     * The protocol name passed to SSLContext.getInstance comes from CertInfo.unscramble, and a new
     * SecureRandom seeds the context; an unknown protocol name surfaces as
     * NoSuchAlgorithmException.
     */
    public RaonSSLFactory(RaonTrustManager trustManager, String role) throws KeyManagementException, NoSuchAlgorithmException {
        this.sslContext = SSLContext.getInstance(CertInfo.unscramble(""));
        this.sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    public SSLContext getSSLContext() {
        return this.sslContext;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }
}
