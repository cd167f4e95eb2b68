package oracle.ias.upgrade.config.dip;

import static oracle.ias.upgrade.config.dip.StandIns.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;

import oracle.ias.upgrade.exception.UpgradeException;

import com.unboundid.ldap.sdk.Entry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServers;

/**
 * The plug-in as the framework runs it: one examine phase, an upgrade refused on a directory that
 * is not 11.1.1, then the upgrade itself; each test checks what its job left behind and then its
 * error paths.
 */
class DIPConfigUpgradeTest
{
  private static StandInServers s_servers;
  private static DIPConfigUpgrade s_upgrade;
  /**
   * Shared by the successful run and the tests that count its items and units; the refused run
   * gets its own Progress so nothing is counted here.
   */
  private static Progress s_progress = new Progress();
  private static UpgradeException s_oldOidRefused;
  /**
   * Saved once right after the run, because later tests rerun items and overwrite the config file.
   */
  private static String s_configAfterUpgrade;

  @BeforeAll
  static void examineAndUpgrade() throws Exception
  {
    // Reloads the settings, restores the directory and copies the example homes, so the run starts
    // from the same state whichever test class ran before.
    s_servers = fresh();
    s_upgrade = new DIPConfigUpgrade(PLUGIN_NAME, DISPLAY_NAME);
    // The examine phase finds the config file and builds the item list that doUpgrade walks, so it
    // must come first.
    s_upgrade.createUpgradeItems();
    System.setProperty("oidDirectoryVersion", "OID 10.1.4.0.1");
    // A 10.1.4 directory version makes doUpgrade throw; the same instance, with the same items,
    // then runs the real upgrade once the version is set to 11.1.1.
    s_oldOidRefused = assertThrows(UpgradeException.class, () -> s_upgrade.doUpgrade(new Progress()));
    System.setProperty("oidDirectoryVersion", "OID 11.1.1.9.0");
    s_upgrade.doUpgrade(s_progress);
    s_configAfterUpgrade = read(DIP_CONFIG);
  }

  @Test
  void examineFindsTheConfigAndListsSevenItemsInOrder()
  {
    assertEquals(Paths.get(DIP_CONFIG).toAbsolutePath(),
                 s_upgrade.getDipConfigFile().toPath().toAbsolutePath());
    // Each item reaches processingConfigDoc once, in this order, so adding, removing or reordering
    // an item changes this list.
    assertEquals(Arrays.asList("DIP DataSource configuration", "DIP Schema Configuration",
                               "DIP Registration", "Template profile Configuration",
                               "Startup Configset", "SSL wallet configuration",
                               "DIP ConfigParameter configuration"), s_progress.items);

    UpgradeException upgraded = assertThrows(UpgradeException.class,
      () -> new DIPConfigUpgrade(PLUGIN_NAME, DISPLAY_NAME).createUpgradeItems());
    assertEquals("DIPUA_ALREADY_UPGRADED", upgraded.getMessage());

    // A destination application folder with no DIP config, and a wrong OID password, each fail the
    // examine phase under their own key.
    assertEquals("DIPUA_INVALID_PARAMETER",
                 examineFailure("componentDestApplDir", "target/example/nodip"));
    assertEquals("DIPUA_INVALID_OID", examineFailure("oidPassword", "wrongPassword"));
  }

  /**
   * The message with which a new examine phase fails while the setting has the given value.
   */
  private static String examineFailure(String setting, String value)
  {
    // The setting must already be set: setProperty rejects a null value, so restoring it in the
    // finally block would throw.
    String kept = System.getProperty(setting);
    System.setProperty(setting, value);
    try
    {
      return assertThrows(UpgradeException.class,
        () -> new DIPConfigUpgrade(PLUGIN_NAME, DISPLAY_NAME).createUpgradeItems()).getMessage();
    }
    finally
    {
      System.setProperty(setting, kept);
    }
  }

  @Test
  void upgradeNeedsOid11gAndCountsFourteenUnits()
  {
    assertTrue(s_oldOidRefused.getMessage().contains("DIPUA_INVALID_OIDVERSION"));
    // The refused run counted into its own Progress, so all 14 units here come from the successful
    // run.
    assertEquals(14, s_progress.units);
  }

  @Test
  void datasourceIsCreatedOnTheTarget() throws Exception
  {
    assertTrue(logged("Committed datasource schedulerDS {JNDINames=[jdbc/schedulerDS]"));
    assertTrue(logged("property user=ODSSM"));
    assertTrue(logged("Url=jdbc:oracle:thin:@localhost:19092:idmdb"));
    assertTrue(logged("MaxCapacity=10"));
    assertTrue(logged("TestTableName=SQL SELECT 1 FROM DUAL} targets [wls_ods1]"));

    // With two RAC connection strings the item makes one member datasource per instance plus a
    // load-balancing datasource that lists them; the second member's URL carries the second spec.
    System.setProperty("racSpecs", "rac1:1521:idm1,rac2:1521:idm2");
    try
    {
      new DIPDataSourceConfigUpgrade(s_upgrade).doUpgrade();
      assertTrue(logged("schedulerDS_1 {JNDINames=[jdbc/schedulerDS_1]"));
      assertTrue(logged("Url=jdbc:oracle:thin:@rac2:1521:idm2"));
      assertTrue(logged("schedulerDS {JNDINames=[jdbc/schedulerDS], AlgorithmType=Load-Balancing, "
                        + "DataSourceList=schedulerDS_1,schedulerDS_2, TestFrequencySeconds=5}"));
    }
    finally
    {
      // Cleared rather than restored because it was unset; getRacSpecs then returns null again,
      // and later runs build a single datasource.
      System.clearProperty("racSpecs");
    }

    System.setProperty("componentDestTarget", "wls_missing");
    try
    {
      assertThrows(UpgradeException.class, () -> new DIPDataSourceConfigUpgrade(s_upgrade).doUpgrade());
      assertTrue(logged("Target server : wls_missing Not Found"));
    }
    finally
    {
      // Restored to the value that the first assertions in this test show the example settings
      // use.
      System.setProperty("componentDestTarget", "wls_ods1");
    }
  }

  @Test
  void schemaUpgradesTheProductAndEverySubscriber() throws Exception
  {
    // PRODUCT_DN sits under the root context with no realm suffix; the entry read next is the same
    // product under the dc=example,dc=com subscriber, which the item created.
    assertTrue(s_servers.directory.getEntry(PRODUCT_DN).getAttributeValue("orclproductversion")
                                  .startsWith("11.1.1"));
    Entry created = s_servers.directory.getEntry(
      "cn=Directory Integration Platform,cn=Products,cn=OracleContext,dc=example,dc=com");
    assertEquals("cn=OracleContext", created.getAttributeValue("orclrootcontext"));
    assertEquals("DIP default realm dc=example,dc=com",
                 s_servers.directory.getEntry("cn=OracleContext,dc=example,dc=com")
                                    .getAttributeValue("description"));
  }

  @Test
  void registrationStoresTheNewPasswordInTheCredentialStore() throws Exception
  {
    String password = s_servers.directory.getEntry("cn=odisrv,cn=Registered Instances," + PRODUCT_DN)
                                         .getAttributeValue("userpassword");
    // Only the form of the generated password is checked, eight or more letters or digits, since
    // it differs on each run; the credential store must hold the same value under dip/cn=odisrv.
    assertTrue(password.matches("[A-Za-z0-9]{8,}"));
    assertEquals(password, s_servers.credentialStore.passwords.get("dip/cn=odisrv"));
  }

  @Test
  void templateProfilesReplaceTheOldOnes() throws Exception
  {
    String templates = "cn=templates,cn=profiles,cn=Synchronization," + PRODUCT_DN;
    // The old template is deleted, and the new templates point at map files under the destination
    // home.
    assertNull(s_servers.directory.getEntry("cn=OldTemplate," + templates));
    assertEquals("target/example/desthome/ldap/odi/conf/activechgimp.map",
                 s_servers.directory.getEntry("cn=ActiveChgImp," + templates)
                                    .getAttributeValue("orclodipprofilemapfile"));
    assertEquals("EXPORT", s_servers.directory.getEntry("cn=OIDToLDIF," + templates)
                                             .getAttributeValue("orclodipprofilesyncmode"));

    // A template with an entry below it is not deleted, so it already exists when created again;
    // a profile file with no name stops the item.
    s_servers.directory.add("dn: cn=child,cn=ActiveChgImp," + templates, "objectclass: top",
                            "cn: child");
    Files.write(Paths.get("target/example/desthome/ldap/odi/conf/NoName.properties"),
                "odip.profile.status=DISABLE\n".getBytes("UTF-8"));
    // Append mode keeps the existing list entries and adds the unnamed profile file at the end.
    try (FileWriter list = new FileWriter("target/example/desthome/ldap/odi/conf/profiles.lst", true))
    {
      list.write("NoName.properties\n");
    }
    assertThrows(UpgradeException.class,
                 () -> new TemplateProfilesConfigUpgradeItem(s_upgrade).doUpgrade());
    assertTrue(logged("Profile:ActiveChgImp already exists.."));
    assertTrue(logged("DIPUA_INVALID_PARAMETER"));
  }

  @Test
  void profileGroupsAreTheRunningConfigsetsOfThisHost() throws Exception
  {
    // sortedGroups sorts the values, so the check does not depend on the order in which the entry
    // returns them; only the config sets running on dip.example.com appear.
    assertEquals(Arrays.asList("configset1", "configset2"), sortedGroups(s_servers));
    assertEquals("UpgradedConfig", s_servers.directory.getEntry("cn=Server Configs," + PRODUCT_DN)
                                                      .getAttributeValue("orclodipdefaultconfigset"));

    // Deleting the entry first makes the item create it again; for a host that runs no config set,
    // the only group is defaultgroup.
    s_servers.directory.delete(UPGRADED_CONFIG_DN);
    s_upgrade.m_diphost = "idle.example.com";
    try
    {
      new UpgradedConfigsetConfigUpgradeItem(s_upgrade).doUpgrade();
      assertEquals(Arrays.asList("defaultgroup"), sortedGroups(s_servers));
    }
    finally
    {
      // m_diphost is a field of the shared upgrade, so leaving it changed would affect every later
      // item run on s_upgrade.
      s_upgrade.m_diphost = "dip.example.com";
    }
  }

  @Test
  void sslWalletBecomesTheDipKeystore() throws Exception
  {
    String configDir = Paths.get(DIP_CONFIG).getParent().toAbsolutePath().toString();
    // Read from the saved text, because this test later reruns the item against changed property
    // files.
    assertTrue(s_configAfterUpgrade.contains("<SSL_MODE>2</SSL_MODE>"));
    assertTrue(s_configAfterUpgrade.contains("<JKS_KEYSTORE_LOCATION>" + configDir
                                             + "/dipkeystore.jks</JKS_KEYSTORE_LOCATION>"));
    KeyStore keystore = KeyStore.getInstance("JKS");
    // The item stored the keystore password under dip/jksKey, and the same value opens both the
    // store and the dipcert key.
    char[] password = s_servers.credentialStore.passwords.get("dip/jksKey").toCharArray();
    try (FileInputStream in = new FileInputStream(configDir + "/dipkeystore.jks"))
    {
      keystore.load(in, password);
    }
    assertNotNull(keystore.getKey("dipcert", password));

    // A wallet that its password does not open stops the item; one with no password file is skipped.
    String odiProperties = "target/example/sourcehome/ldap/odi/conf/odi.properties";
    // A wallet password file that does not match the example wallet, so the item fails.
    Files.write(Paths.get("target/example/badpwd"), "x\nAAAA\n".getBytes("UTF-8"));
    Files.write(Paths.get(odiProperties), ("certWalletFile=target/example/sourcehome/ldap/odi/wallet\n"
                                           + "certWalletPwdF=target/example/badpwd\n").getBytes("UTF-8"));
    assertThrows(UpgradeException.class, () -> new SSLCfgUpgradeItem(s_upgrade).doUpgrade());

    // Removed first, so the null checks below show that the skipped runs store no password.
    s_servers.credentialStore.passwords.remove("dip/jksKey");
    Files.write(Paths.get(odiProperties),
                "certWalletFile=target/example/sourcehome/ldap/odi/wallet\n".getBytes("UTF-8"));
    new SSLCfgUpgradeItem(s_upgrade).doUpgrade();
    assertTrue(logged("Wallet password file is not configured."));
    assertNull(s_servers.credentialStore.passwords.get("dip/jksKey"));

    // A wallet path that does not exist is skipped, with its own log message.
    Files.write(Paths.get(odiProperties), "certWalletFile=target/example/nowallet\n".getBytes("UTF-8"));
    new SSLCfgUpgradeItem(s_upgrade).doUpgrade();
    assertTrue(logged("Skipping wallet migration."));
    assertNull(s_servers.credentialStore.passwords.get("dip/jksKey"));
  }

  @Test
  void configParametersPointAtTheNewOid() throws Exception
  {
    assertTrue(s_configAfterUpgrade.contains("<OID_NODE_HOST>localhost</OID_NODE_HOST>"));
    assertTrue(s_configAfterUpgrade.contains("<OID_NODE_PORT>13636</OID_NODE_PORT>"));

    // Overwrites the config with a document that holds only SSL_MODE, and the item then fails with
    // the message checked below.
    Files.write(Paths.get(DIP_CONFIG), "<dip-config><SSL_MODE>2</SSL_MODE></dip-config>".getBytes("UTF-8"));
    UpgradeException failed = assertThrows(UpgradeException.class,
      () -> new ConfigParameterUpgradeItem(s_upgrade).doUpgrade());
    assertTrue(failed.getMessage().startsWith("Failed to update the configurations"));
  }
}
