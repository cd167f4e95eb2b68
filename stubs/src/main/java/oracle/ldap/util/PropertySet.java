/*
 * Stand-in for the directory client library's search result entry (the maker's library is not
 * available).
 */
package oracle.ldap.util;

import javax.naming.directory.Attributes;

public class PropertySet
{
  private final Attributes m_attributes;

  PropertySet(Attributes attributes)
  {
    m_attributes = attributes;
  }

  public Property getProperty(String name)
  {
    return new Property(m_attributes.get(name));
  }
}
