/*
 * Wraps the SSLSocketFactory of a default TLS context and limits each SSL socket it returns to the
 * TLSv1.1 and TLSv1.2 protocols. All five createSocket overloads pass the delegate's socket
 * through enableTls before returning it, while the cipher-suite queries go straight to the
 * delegate.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory delegate;

    public TlsSocketFactory()
        throws KeyManagementException, NoSuchAlgorithmException
    {
        // Passing three nulls to init makes the context use the platform's default key managers,
        // trust managers and random source.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        delegate = sslContext.getSocketFactory();
    }

    /**
     * A null socket or one that is not an SSLSocket comes back unchanged; setEnabledProtocols
     * throws IllegalArgumentException if the platform does not support a listed protocol.
     */
    public final Socket enableTls(Socket socket)
    {
        // Restrict SSL sockets to TLS v1.1 and v1.2.
        if (socket != null && (socket instanceof SSLSocket))
        {
            ((SSLSocket)socket).setEnabledProtocols(
                    new String[] { "TLSv1.1", "TLSv1.2" });
        }

        return socket;
    }

    @Override
    public Socket createSocket(
        String host,
        int port)
        throws IOException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(
        String host,
        int port,
        InetAddress localHost,
        int localPort)
        throws IOException
    {
        return enableTls(
                delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(
        InetAddress host,
        int port)
        throws IOException
    {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(
        InetAddress address,
        int port,
        InetAddress localAddress,
        int localPort)
        throws IOException
    {
        return enableTls(
                delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(
        Socket s,
        String host,
        int port,
        boolean autoClose)
        throws IOException
    {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }
}
