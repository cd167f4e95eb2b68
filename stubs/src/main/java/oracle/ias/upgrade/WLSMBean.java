/*
 * Stand-in for the application server's configuration bean of one server (the server is not
 * rebuilt).
 */
package oracle.ias.upgrade;

public class WLSMBean
{
  private final String m_name;

  public WLSMBean(String name)
  {
    m_name = name;
  }

  public String toString()
  {
    return m_name;
  }
}
