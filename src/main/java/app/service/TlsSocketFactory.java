package app.service;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HttpClient https socket factory whose sockets come from {@link #sslContext}, so the caller picks
 * the TLS version and trust (NetUtils.createSslConnManager sets a TLSv1.3 context with the
 * platform's default trust managers).
 */
public class TlsSocketFactory extends SSLSocketFactory {

    public SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
