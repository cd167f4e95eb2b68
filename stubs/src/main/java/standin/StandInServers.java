/*
 * The stand-in servers the plug-in talks to, all on this machine, from the settings in the system
 * properties:
 * - directory: UnboundID's in-memory server, LDAPS on oidSslPort with a temporary self-signed
 *   certificate, no schema checking, bind DN cn=orcladmin with oidPassword, the entries of
 *   directoryLdif, and the root DSE attribute orcldirectoryversion read from oidDirectoryVersion;
 * - database: an H2 TCP server on the port of idmDatabaseUrl (host:port:sid) holding the
 *   in-memory database named after the sid, user sys with sysPassword, filled by databaseScript;
 * - JMX endpoint: an RMI registry on wlsPort and a connector server holding the credential store,
 *   refusing other than wlsUserName/wlsPassword.
 * main(settingsFile) loads the settings and runs the servers until stopped.
 */
package standin;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class StandInServers
{
  public final InMemoryDirectoryServer directory;
  public final CredentialStore credentialStore = new CredentialStore();
  private final JMXConnectorServer m_jmx;
  private static StandInServers s_running;

  public StandInServers() throws Exception
  {
    directory = startDirectory();
    startDatabase();
    m_jmx = startJmx(credentialStore);
  }

  public static void loadSettings(String file) throws IOException
  {
    Properties settings = new Properties();
    InputStream in = new FileInputStream(file);
    try
    {
      settings.load(in);
    }
    finally
    {
      in.close();
    }
    for (String name : settings.stringPropertyNames())
      System.setProperty(name, settings.getProperty(name));
  }

  private static InMemoryDirectoryServer startDirectory() throws Exception
  {
    String ldif = System.getProperty("directoryLdif");
    // The naming contexts are the entries of the LDIF whose parent it does not hold.
    Set<DN> dns = new HashSet<DN>();
    LDIFReader reader = new LDIFReader(ldif);
    for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry())
      dns.add(entry.getParsedDN());
    reader.close();
    Set<DN> bases = new HashSet<DN>();
    for (DN dn : dns)
      if (!dns.contains(dn.getParent()))
        bases.add(dn);
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(bases.toArray(new DN[0]));
    config.setSchema(null);
    config.addAdditionalBindCredentials("cn=orcladmin", System.getProperty("oidPassword"));
    // A new temporary self-signed certificate is made at each start, so an LDAPS client connects
    // only if its socket factory accepts a certificate it has not seen before.
    ObjectPair<java.io.File, char[]> certificate =
      SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("standin", "PKCS12");
    SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(certificate.getFirst(), certificate.getSecond(),
                                                     "PKCS12", null), new TrustAllTrustManager());
    // The listener is bound to the loopback address, so the directory answers only on this
    // machine, and oidHost must name it, as localhost does.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig(
      "LDAPS", InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("oidSslPort")),
      ssl.createSSLServerSocketFactory(), null));
    config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor()
    {
      public void processSearchEntry(InMemoryInterceptedSearchEntry result)
      {
        if (result.getSearchEntry().getDN().isEmpty())
        {
          Entry rootDSE = result.getSearchEntry().duplicate();
          rootDSE.setAttribute("orcldirectoryversion", System.getProperty("oidDirectoryVersion"));
          result.setSearchEntry(rootDSE);
        }
      }
    });
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.importFromLDIF(true, ldif);
    server.startListening();
    return server;
  }

  private static void startDatabase() throws Exception
  {
    // For idmDatabaseUrl localhost:1521:db (or localhost:1521/db) this gives [localhost, 1521,
    // db]: the host is ignored, 1521 becomes the TCP port and db the database name.
    String[] address = System.getProperty("idmDatabaseUrl").split("[:/]");
    // DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes.
    Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + address[2]
                                                        + ";DB_CLOSE_DELAY=-1", "sys",
                                                        System.getProperty("sysPassword"));
    RunScript.execute(connection, new FileReader(System.getProperty("databaseScript")));
    connection.close();
    // The TCP server starts last and hands a client asking for mem:db the same in-memory database
    // that this JVM has just filled.
    Server.createTcpServer("-tcpPort", address[1]).start();
  }

  private static JMXConnectorServer startJmx(CredentialStore store) throws Exception
  {
    int port = Integer.parseInt(System.getProperty("wlsPort"));
    LocateRegistry.createRegistry(port);
    MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
    mbeans.registerMBean(store, new ObjectName("com.oracle.jps:type=JpsCredentialStore"));
    final String user = System.getProperty("wlsUserName");
    final String password = System.getProperty("wlsPassword");
    Map<String, Object> environment = new HashMap<String, Object>();
    environment.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
    {
      public Subject authenticate(Object credentials)
      {
        if (credentials instanceof String[] && ((String[])credentials).length == 2
            && user.equals(((String[])credentials)[0]) && password.equals(((String[])credentials)[1]))
          return new Subject();
        throw new SecurityException("Invalid credentials");
      }
    });
    JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
      new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port
                        + "/weblogic.management.mbeanservers.domainruntime"),
      environment, mbeans);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception
  {
    loadSettings(args[0]);
    s_running = new StandInServers();
    System.out.println("Stand-in servers running (directory, database, JMX); stop with Ctrl-C.");
    // Joining its own thread blocks main for ever, so the servers run until the process is killed.
    Thread.currentThread().join();
  }
}
