/*
 * Stand-in for the directory client library's search result list (the maker's library is not
 * available).
 */
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;

public class PropertySetCollection
{
  private final List<PropertySet> m_sets = new ArrayList<PropertySet>();

  void add(PropertySet set)
  {
    m_sets.add(set);
  }

  public PropertySet getPropertySet(int index)
  {
    return m_sets.get(index);
  }
}
