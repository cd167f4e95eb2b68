/*
 * Stand-in for the upgrade framework's edit session on the application server domain (the server
 * is not rebuilt). The domain's servers are the comma-separated names of the system property
 * wlsServers; commit() logs every datasource of this edit not yet committed.
 */
package oracle.ias.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import oracle.ias.upgrade.exception.UpgradeException;

public class WLSEdit
{
  private static final Logger s_logger = Logger.getLogger("oracle.ias.upgrade.WLSEdit");
  private final List<DataSourceInfo> m_dataSources = new ArrayList<DataSourceInfo>();

  void add(DataSourceInfo dataSource)
  {
    m_dataSources.add(dataSource);
  }

  public WLSMBean lookupTarget(String name)
  {
    String servers = System.getProperty("wlsServers", "");
    return Arrays.asList(servers.split(",")).contains(name) ? new WLSMBean(name) : null;
  }

  public void commit() throws UpgradeException
  {
    for (DataSourceInfo dataSource : m_dataSources)
      s_logger.info("Committed datasource " + dataSource);
    m_dataSources.clear();
  }
}
