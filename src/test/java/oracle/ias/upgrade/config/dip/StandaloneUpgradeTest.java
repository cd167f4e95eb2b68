package oracle.ias.upgrade.config.dip;

import static oracle.ias.upgrade.config.dip.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.RunUpgrade;
import standin.StandInServers;

/**
 * The plug-in built from a Map by a caller other than the framework: the framework's OID, home,
 * host and database settings are all wrong, so the run succeeds only on the Map's values.
 */
class StandaloneUpgradeTest
{
  @Test
  void standaloneRunUsesTheMapValues() throws Exception
  {
    StandInServers servers = fresh();
    Map<String, String> param = RunUpgrade.standaloneParameters();
    // A caller names the bind password by its plain key.
    param.put("BIND_PASSWORD", param.remove(Constants.BIND_PASSWORD));
    for (String setting : new String[] { "oidHost", "oidSslPort", "oidPassword", "sysPassword",
                                         "uaHome", "destHomePath", "sourceHomePath", "sourceHost",
                                         "idmDatabaseUrl" })
      System.setProperty(setting, "wrong");

    DIPConfigUpgrade upgrade = new DIPConfigUpgrade(param, false);
    upgrade.createUpgradeItems();
    Progress progress = new Progress();
    upgrade.doUpgrade(progress);

    assertEquals(14, progress.units);
    assertTrue(logged("Url=jdbc:oracle:thin:@localhost:19092:idmdb"));
    assertNotNull(servers.directory.getEntry(
      "cn=ActiveChgImp,cn=templates,cn=profiles,cn=Synchronization," + PRODUCT_DN));
    assertEquals(Arrays.asList("configset1", "configset2"), sortedGroups(servers));
    assertTrue(new File(new File(DIP_CONFIG).getParentFile(), "dipkeystore.jks").exists());
    String config = read(DIP_CONFIG);
    assertTrue(config.contains("<OID_NODE_HOST>localhost</OID_NODE_HOST>"));
    assertTrue(config.contains("<OID_NODE_PORT>13636</OID_NODE_PORT>"));
  }
}
