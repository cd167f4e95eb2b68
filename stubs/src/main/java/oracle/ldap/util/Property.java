/*
 * Stand-in for the directory client library's attribute of a search result (the maker's library
 * is not available).
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

public class Property
{
  private final Attribute m_attribute;

  Property(Attribute attribute)
  {
    m_attribute = attribute;
  }

  public Object getValue(int index)
  {
    try
    {
      return m_attribute.get(index);
    }
    catch (NamingException ne)
    {
      throw new IllegalStateException(ne);
    }
  }
}
