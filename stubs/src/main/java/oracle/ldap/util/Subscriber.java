/*
 * Stand-in for the directory client library's identity management realm (the maker's library is
 * not available).
 */
package oracle.ldap.util;

import javax.naming.directory.DirContext;

public class Subscriber
{
  private final String m_dn;

  Subscriber(String dn)
  {
    m_dn = dn;
  }

  public String getDN(DirContext ctx)
  {
    return m_dn;
  }
}
