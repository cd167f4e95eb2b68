/*
 * Stand-in for the upgrade framework's plug-in base class (the host program is not rebuilt). The
 * framework's inputs come from the system properties named after the getters.
 */
package oracle.ias.upgrade.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class ConfigUpgrade
{
  protected List<ConfigUpgradeItem> m_upgradeItems = new ArrayList<ConfigUpgradeItem>();
  private final Logger m_logger;

  public ConfigUpgrade(String pluginName, String displayName)
  {
    m_logger = Logger.getLogger("oracle.ias.upgrade." + pluginName);
  }

  public abstract void createUpgradeItems() throws UpgradeException;

  public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

  public Logger getLogger()
  {
    return m_logger;
  }

  public String getOidHost()
  {
    return System.getProperty("oidHost");
  }

  public String getOidSslPort()
  {
    return System.getProperty("oidSslPort");
  }

  public String getOidPassword()
  {
    return System.getProperty("oidPassword");
  }

  public String getSysPassword()
  {
    return System.getProperty("sysPassword");
  }

  public String getUaHome()
  {
    return System.getProperty("uaHome");
  }

  public String getComponentName()
  {
    return System.getProperty("componentName");
  }

  public String getComponentDestApplDir()
  {
    return System.getProperty("componentDestApplDir");
  }

  public String getComponentDestApplDir(String component)
  {
    return System.getProperty("componentDestApplDir");
  }

  public String getComponentDestTarget()
  {
    return System.getProperty("componentDestTarget");
  }

  public boolean isRetainPorts()
  {
    return Boolean.getBoolean("retainPorts");
  }

  public void logStartUpgradeItem(String name)
  {
    m_logger.log(ODLLevel.NOTIFICATION, "Starting upgrade item: " + name);
  }

  public void logFinishUpgradeItem(String name)
  {
    m_logger.log(ODLLevel.NOTIFICATION, "Finished upgrade item: " + name);
  }
}
