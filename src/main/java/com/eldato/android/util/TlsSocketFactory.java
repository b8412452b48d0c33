/*
 * An SSLSocketFactory wrapper that sends every socket creation and cipher suite query to the
 * wrapped factory. It then limits each returned SSLSocket to TLSv1.2 as its only enabled protocol.
 * Callers that accept an SSLSocketFactory can use it in place of the wrapped one. The cipher suite
 * lists come straight from the delegate and are not filtered.
 */
package com.eldato.android.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    final SSLSocketFactory delegate;
    static private final String[] enabledProtocols = new String[]{"TLSv1.2"};

    public TlsSocketFactory(
            SSLSocketFactory factory) {
        this.delegate = factory;
    }

    private Socket enableTls(Socket socket) {
        // Non-SSL sockets from the delegate are returned untouched. setEnabledProtocols throws
        // IllegalArgumentException if the socket does not support TLSv1.2.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // This layered form wraps an already connected socket, and autoClose decides whether
        // closing the TLS socket also closes the underlying one.
        Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);

        // force to use tls 1.2 only:
        return enableTls(sslSocket);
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
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress,
                localPort);
        return enableTls(socket);
    }

}
