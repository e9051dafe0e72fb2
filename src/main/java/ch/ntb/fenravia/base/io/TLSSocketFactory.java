/*
 * Builds an SSLSocketFactory from the platform's "TLS" SSLContext and wraps it. Each of the six
 * createSocket overloads passes its arguments unchanged to that delegate and runs the resulting
 * socket through enableTLS before returning it. The cipher suite queries are answered by the
 * delegate as they are. The delegate is set once in the constructor and never replaced, and the
 * constructor throws if the platform has no "TLS" context or cannot initialise it.
 */
package ch.ntb.fenravia.base.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory over a "TLS" SSLContext with the default key and trust managers. Every socket
 * it creates speaks TLSv1.2 and TLSv1.3 where the platform supports them, also where a platform
 * leaves them switched off by default (older Android versions do so for TLSv1.2).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context fall back to the
        // installed defaults.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; with autoClose set, closing the returned
        // socket also closes s.
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Enables exactly the supported protocols out of TLSv1.2 and TLSv1.3.
     */
    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket comes back untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<String>();
            // Only supported names are collected, since setEnabledProtocols rejects an unsupported
            // name with IllegalArgumentException. For example, a platform supporting TLSv1,
            // TLSv1.1 and TLSv1.2 ends up with just TLSv1.2, and one supporting neither gets an
            // empty array.
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }
}
