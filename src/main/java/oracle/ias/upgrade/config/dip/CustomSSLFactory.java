/*
 * Forwards every socket and cipher-suite call to one inner TLS socket factory that the constructor
 * builds, so the class changes only the trust decision, which the nested trust manager makes. JNDI
 * gets an instance through the static getDefault method and then calls the createSocket overloads.
 * All of them use the same SSLContext, because the inner factory is assigned once and never
 * replaced.
 */
package oracle.ias.upgrade.config.dip;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * SSL socket factory for the OID connection, handed to JNDI by name in DIPConfigUpgrade.sslbind.
 * Its sockets accept the directory's certificate without checking it, since the directory's
 * certificate is self-signed. The trust manager is an X509ExtendedTrustManager, so the JDK's LDAPS
 * host-name check is not added on top of it.
 */
public class CustomSSLFactory extends SSLSocketFactory
{
  /**
   * Assigned only in the constructor, which throws rather than returning with it unset, so the
   * forwarding methods never see it null.
   */
  private SSLSocketFactory m_factory;

  public CustomSSLFactory()
  {
    try
    {
      SSLContext context = SSLContext.getInstance("TLS");
      // Only the trust managers are supplied; the null key managers and null SecureRandom leave
      // those parts to the provider's defaults.
      context.init(null, new TrustManager[] { new AcceptAllTrustManager() }, null);
      m_factory = context.getSocketFactory();
    }
    catch (GeneralSecurityException gse)
    {
      // Wrapping the checked exception keeps the no-argument constructor free of a throws clause
      // for getDefault, and no instance exists without a working inner factory.
      throw new IllegalStateException(gse);
    }
  }

  /**
   * Called by JNDI to get the factory.
   */
  public static SocketFactory getDefault()
  {
    // Each call builds a new instance with its own SSLContext; nothing is cached between
    // connections.
    return new CustomSSLFactory();
  }

  public String[] getDefaultCipherSuites()
  {
    return m_factory.getDefaultCipherSuites();
  }

  public String[] getSupportedCipherSuites()
  {
    return m_factory.getSupportedCipherSuites();
  }

  public Socket createSocket() throws IOException
  {
    return m_factory.createSocket();
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
  {
    return m_factory.createSocket(socket, host, port, autoClose);
  }

  public Socket createSocket(String host, int port) throws IOException
  {
    return m_factory.createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException
  {
    return m_factory.createSocket(host, port, localHost, localPort);
  }

  public Socket createSocket(InetAddress host, int port) throws IOException
  {
    return m_factory.createSocket(host, port);
  }

  public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                             int localPort) throws IOException
  {
    return m_factory.createSocket(address, port, localAddress, localPort);
  }

  /**
   * A trust manager accepts a chain by returning without throwing, so each empty body accepts any
   * chain, for client or server, whether the handshake runs on a Socket or an SSLEngine.
   */
  private static class AcceptAllTrustManager extends X509ExtendedTrustManager
  {
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
    {
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
    {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
      // Returns an empty array rather than null; the check methods never consult this list, so it
      // does not affect which chains are accepted.
      return new X509Certificate[0];
    }
  }
}
