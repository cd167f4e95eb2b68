/*
 * Stand-in for the upgrade framework's environment (the host program is not rebuilt). Each getter
 * reads the system property named after it, when it is called.
 */
package oracle.ias.upgrade;

public class Environment
{
  private static final Environment s_environment = new Environment();

  public static Environment getEnvironment()
  {
    return s_environment;
  }

  public String getIDMDatabaseUrl()
  {
    return System.getProperty("idmDatabaseUrl");
  }

  /**
   * Null when racSpecs is unset, else one RACDetails per comma-separated connection string.
   */
  public RACDetails[] getRacSpecs()
  {
    String specs = System.getProperty("racSpecs");
    if (specs == null)
      return null;
    String[] connections = specs.split(",");
    RACDetails[] details = new RACDetails[connections.length];
    for (int i = 0; i < connections.length; i++)
      details[i] = new RACDetails(connections[i].trim());
    return details;
  }

  public String getODSPassword()
  {
    return System.getProperty("odsPassword");
  }

  public String getWlsHost()
  {
    return System.getProperty("wlsHost");
  }

  public String getWlsPort()
  {
    return System.getProperty("wlsPort");
  }

  public String getWlsUserName()
  {
    return System.getProperty("wlsUserName");
  }

  public String getWlsPassword()
  {
    return System.getProperty("wlsPassword");
  }
}
