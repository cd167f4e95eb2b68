/*
 * The framework's part in running the plug-in, and no more: loads a settings file into the system
 * properties, builds DIPConfigUpgrade as the framework does (or, with "standalone", from a Map
 * keyed by the Constants names), runs the examine phase and the upgrade, and prints the outcome.
 * Usage: RunUpgrade <settings file> [standalone]
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.dip.Constants;
import oracle.ias.upgrade.config.dip.DIPConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

public class RunUpgrade
{
  private static final String PLUGIN_NAME = "DIP";
  private static final String DISPLAY_NAME = "Directory Integration Platform";

  /**
   * The standalone caller's parameters, taken from the settings.
   */
  public static Map<String, String> standaloneParameters()
  {
    Map<String, String> param = new HashMap<String, String>();
    param.put(Constants.PLUGIN_NAME, PLUGIN_NAME);
    param.put(Constants.DISPLAY_NAME, DISPLAY_NAME);
    param.put(Constants.OID_HOST, System.getProperty("oidHost"));
    param.put(Constants.OID_SSL_PORT, System.getProperty("oidSslPort"));
    param.put(Constants.BIND_DN, Constants.OID_ADMIN);
    param.put(Constants.BIND_PASSWORD, System.getProperty("oidPassword"));
    param.put(Constants.SYS_USER_NAME, "sys");
    param.put(Constants.SYS_USER_PASSWORD, System.getProperty("sysPassword"));
    param.put(Constants.SOURCE_HOME, System.getProperty("sourceHomePath"));
    param.put(Constants.DEST_HOME, System.getProperty("destHomePath"));
    param.put(Constants.HOST_NAME, System.getProperty("sourceHost"));
    param.put(Constants.DB_URL, System.getProperty("idmDatabaseUrl"));
    param.put(Constants.COMPONENT_NAME, System.getProperty("componentName"));
    param.put(Constants.APPLICATION_NAME, "dipapp");
    return param;
  }

  public static void main(String[] args) throws Exception
  {
    StandInServers.loadSettings(args[0]);
    try
    {
      DIPConfigUpgrade upgrade;
      if (args.length > 1 && "standalone".equals(args[1]))
        upgrade = new DIPConfigUpgrade(standaloneParameters(), false);
      else
        upgrade = new DIPConfigUpgrade(PLUGIN_NAME, DISPLAY_NAME);
      upgrade.createUpgradeItems();
      upgrade.doUpgrade(new UpgradeProgress());
      System.out.println("DIP upgrade succeeded.");
    }
    catch (UpgradeException ue)
    {
      System.err.println("DIP upgrade failed: " + ue.getMessage());
      System.exit(1);
    }
  }
}
