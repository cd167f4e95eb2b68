/*
 * Stand-in for the upgrade framework's datasource description (the application server is not
 * rebuilt). It belongs to the edit that created it and holds its parameters and targets.
 */
package oracle.ias.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ias.upgrade.exception.UpgradeException;

public class DataSourceInfo
{
  private final String m_name;
  private final Map<String, Object> m_parameters = new LinkedHashMap<String, Object>();
  private final List<WLSMBean> m_targets = new ArrayList<WLSMBean>();

  public DataSourceInfo(WLSEdit edit, String name)
  {
    m_name = name;
    edit.add(this);
  }

  public void setDataSourceParam(String name, Object value) throws UpgradeException
  {
    m_parameters.put(name, value instanceof Object[] ? Arrays.asList((Object[])value) : value);
  }

  public void setDriverParam(String name, String value) throws UpgradeException
  {
    m_parameters.put(name, value);
  }

  public void setDriverProperty(String name, String value) throws UpgradeException
  {
    m_parameters.put("property " + name, value);
  }

  public void setPoolParam(String name, Object value) throws UpgradeException
  {
    m_parameters.put(name, value);
  }

  public void addTarget(WLSMBean target)
  {
    m_targets.add(target);
  }

  public String toString()
  {
    return m_name + " " + m_parameters + " targets " + m_targets;
  }
}
