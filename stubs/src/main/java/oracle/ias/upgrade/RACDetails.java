/*
 * Stand-in for the upgrade framework's description of one RAC database instance (the host program
 * is not rebuilt).
 */
package oracle.ias.upgrade;

public class RACDetails
{
  private final String m_connectionString;

  public RACDetails(String connectionString)
  {
    m_connectionString = connectionString;
  }

  public String getConnectionString()
  {
    return m_connectionString;
  }
}
