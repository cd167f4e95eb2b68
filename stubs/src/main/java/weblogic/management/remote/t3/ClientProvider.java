/*
 * Stand-in for the application server's t3 JMX connector provider (the server is not rebuilt):
 * service:jmx:t3://host:port/jndi/<name> opens the JDK's RMI connector to rmi://host:port/<name>,
 * with the JNDI principal and credentials as the JMX credentials.
 */
package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider
{
  public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment)
    throws IOException
  {
    String name = url.getURLPath().substring("/jndi/".length());
    Map<String, Object> rmiEnvironment = new HashMap<String, Object>(environment);
    rmiEnvironment.remove(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES);
    rmiEnvironment.put(JMXConnector.CREDENTIALS,
                       new String[] { (String)environment.get(Context.SECURITY_PRINCIPAL),
                                      (String)environment.get(Context.SECURITY_CREDENTIALS) });
    return JMXConnectorFactory.newJMXConnector(
      new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort()
                        + "/" + name), rmiEnvironment);
  }
}
